/*
 * Base fragment for editor screens that keeps a weak link to its EditorActivity and listens to two
 * Rx streams only between resume and pause. One stream delivers content update flags to
 * onUpdateFlags. The other delivers preset states, filtered to loaded ones, to
 * onPresetStateChanged on the main thread. Editing-active callbacks fire on resume (true), on
 * pause (false) and on every menu visibility change, so subclasses can get repeated values.
 */
package org.lansaza.lib.editor

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Predicate
import java.lang.ref.WeakReference
import androidx.annotation.CallSuper
import androidx.annotation.MainThread
import org.lansaza.app.KActivity
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.ContentUpdater
import org.lansaza.lib.EditorPrefs
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag

/**
 * Base class for fragment in [EditorActivity]
 */
abstract class EditorFragment : Fragment() {

    private var activityRef: WeakReference<EditorActivity>? = null
    private var renderSubscription: Disposable? = null
    private var presetSubscription: Disposable? = null

    /**
     * Uses the cached weak reference when it is still alive. Otherwise it casts the current
     * activity and caches it, which throws if the fragment is detached or hosted by another
     * activity type.
     */
    val editorActivity: EditorActivity
        get() {
            activityRef?.get()?.let {
                return it
            }
            val activity = activity as EditorActivity
            activityRef = WeakReference(activity)
            return activity
        }

    val editorConfig: EditorPrefs
        get() = editorActivity.getEditorConfig()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is EditorActivity) {
            activityRef = WeakReference(context)
        }
    }


    /**
     * Menu visibility is reported as editing activity, so a page that becomes visible or hidden is
     * told without a lifecycle change.
     */
    @CallSuper
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        onEditingActiveChanged(menuVisible)
    }

    override fun onResume() {
        super.onResume()
        renderSubscription?.takeIf { !it.isDisposed }?.dispose()
        // Errors are only logged, which ends this subscription until the next resume creates a new
        // one.
        renderSubscription = ContentUpdater.getInstance()
                .observeFlags(500)
                .subscribe(
                        { updateFlags -> onUpdateFlags(updateFlags) },
                        { throwable -> Logger.error(logTag(), "Error on update", throwable) })

        presetSubscription?.takeIf { !it.isDisposed }?.let { renderSubscription?.dispose() }
        // Only PRESET_LOADED states pass the filter. They are moved to the main thread, so
        // overrides can touch views.
        presetSubscription = EditorPresetManager.getInstance(editorActivity)
                .getStateObservable()
                .filter(PresetLoadedPredicate)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onPresetStateChanged(it) }

        // Called after both subscriptions exist, so an override can rely on updates already
        // flowing.
        onEditingActiveChanged(true)
    }

    override fun onPause() {
        super.onPause()

        // Editing is marked inactive before the subscriptions are disposed.
        onEditingActiveChanged(false)

        renderSubscription?.takeIf { !it.isDisposed }?.dispose()

        presetSubscription?.takeIf { !it.isDisposed }?.dispose()
    }

    /**
     * Called when preset is loaded
     */
    @CallSuper
    protected open fun onPresetStateChanged(state: EditorPresetState) {

    }

    /**
     * Called when editing becomes active / not active to this fragment
     */
    protected open fun onEditingActiveChanged(active: Boolean) {

    }


    /**
     * Called when the event bus notifies an update
     */
    @CallSuper
    protected open fun onUpdateFlags(updateFlags: ContentFlags) {

    }

    /**
     * Null by default, meaning the fragment supplies no subtitle.
     */
    open fun getSubtitle(context: Context): String? {
        return null
    }

    @MainThread
    protected fun showSnackBar(
        message: String? = null,
        @StringRes
        messageId: Int = 0,
        e: Throwable? = null
    ): Unit? {
        // Returns null and shows nothing when the host activity is not a KActivity.
        return (activity as? KActivity)?.showSnackBar(message, messageId, e)
    }

    private object PresetLoadedPredicate : Predicate<EditorPresetState> {
        override fun test(state: EditorPresetState): Boolean {
            // Compares by identity, which is enough because the state is an enum constant.
            return state.getState() === EditorPresetState.State.PRESET_LOADED
        }
    }
}
