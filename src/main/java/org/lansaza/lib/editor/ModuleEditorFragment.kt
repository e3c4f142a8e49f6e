package org.lansaza.lib.editor

import android.content.Context
import android.os.Bundle
import org.lansaza.lib.ApiUtils
import org.lansaza.lib.KContext
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.render.RenderModule

/**
 * Base class module editing fragment in [EditorActivity]
 */
abstract class ModuleEditorFragment : EditorFragment() {

    private var module: RenderModule? = null

    /**
     * Prefers the module's own context, otherwise the editor-wide one.
     */
    val kContext: KContext
        get() {
            getModule()?.kContext?.let {
                return it
            }
            return EditorContext.getInstance(editorActivity)
        }

    protected val isAnimationsAvailable: Boolean
        get() = ApiUtils.getCurrent().hasAnimations()

    val isOnRoot: Boolean
        get() = getModule()?.onRoot() ?: false

    /**
     * False when there is no module or no root.
     */
    protected val isRootReadOnly: Boolean
        get() = getModule() != null && getModule()?.root?.isReadOnly() ?: false

    val moduleId: String?
        get() = arguments?.getString("org.lansaza.args.editor.MODULE_ID")

    val renderModule: RenderModule?
        get() = getModule()

    val renderModuleId: String?
        get() = moduleId

    /**
     * The module whose settings this fragment reads and writes.
     */
    open val settings: RenderModule?
        get() = getModule()

    /**
     * Rows are views built on the editor activity.
     */
    val editorContext: Context
        get() = editorActivity

    val isEditorReady: Boolean
        get() = activity != null && EditorContext.getInstance(editorActivity).isReady()

    /**
     * Listens to the module while editing is active here.
     */
    protected open fun setListening(start: Boolean) {
    }

    override fun onEditingActiveChanged(active: Boolean) {
        super.onEditingActiveChanged(active)
        setListening(active)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only logs; the module is resolved again on later getModule calls.
        if (getModule() == null) {
            Logger.warn(logTag(), "Null module ID:"+moduleId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the module is looked up by id again once the view is recreated.
        this.module = null
    }

    /**
     * Title shown in the editor toolbar while this fragment is on top; null for the default.
     */
    open fun getTitle(context: Context): String? = getModule()?.title

    fun getModule(): RenderModule? {
        // Resolved lazily and cached; stays null while no activity is attached.
        if (module == null && activity != null) {
            val context = EditorContext.getInstance(activity!!)
            module = context.getModule(moduleId)
        }
        return module
    }
}
