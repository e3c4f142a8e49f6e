/*
 * Base for editor fragments bound to one render module, whose id comes from the fragment
 * arguments. The module is looked up lazily through the activity's editor context and cached until
 * the view is destroyed. getKContext prefers the module's own context over the editor's.
 */
package org.lansaza.lib.editor

import android.content.Context
import android.os.Bundle
import org.lansaza.lib.KContext
import org.lansaza.lib.KEnv
import org.lansaza.lib.KLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.render.RenderModule
import java.util.HashMap

/**
 * Class that extends BaseFragment to support modules
 */
abstract class BaseModuleFragment : BaseFragment() {

    private var viewCache: HashMap<*, *>? = null

    val moduleId: String?
        get() = arguments?.getString("org.lansaza.args.editor.MODULE_ID")

    /**
     * Resolved on first read once an activity exists; while none is attached it stays null and the
     * lookup is retried on the next read.
     */
    var renderModule: RenderModule? = null
        get() {
            if (field == null) {
                activity?.let {
                    field = EditorKContext.getInstance(it).findModule(moduleId)
                }
            }
            return field
        }
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Reading renderModule here triggers the lookup; a null result is only logged.
        if (renderModule == null) {
            KLog.warn(logTag(), "Null module ID:" + moduleId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the cached module makes the next read look it up again.
        renderModule = null
        clearViewCache()
    }

    val isRootModule: Boolean
        get() = renderModule?.onRoot() == true

    protected val isRootLayerActive: Boolean
        get() = renderModule?.root?.isActive() == true

    protected val isProFeatureEnabled: Boolean
        get() = KEnv.getEnv().isProFeatureEnabled()

    fun getKContext(): KContext {
        // Prefer the underlying module's KContext
        renderModule?.let {
            it.kContext?.let { kContext ->
                return kContext
            }
        }
        // Otherwise use the editor's KContext
        return EditorKContext.getInstance(editorActivity)
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

}
