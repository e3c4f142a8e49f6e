/*
 * Base Fragment for AppIntro slides that are created through a Builder. Each Builder subclass
 * collects the id, title, description, permissions and left-button options, and build() calls the
 * protected constructor, which turns them into the arguments Bundle. Every getter reads its value
 * back from arguments, so a slide recreated through the no-argument constructor keeps them. As an
 * ISlidePolicy, the slide blocks moving forward until arePermissionsGranted passes. If the user
 * tries anyway, onUserIllegallyRequestedNextPage requests the stored permissions.
 */
package org.lansaza.lib.intro

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.paolorotolo.appintro.ISlideBackgroundColorHolder
import com.github.paolorotolo.appintro.ISlidePolicy
import com.github.paolorotolo.appintro.ISlideSelectionListener
import org.lansaza.lib.KConfig
import org.lansaza.lib.KLog
import org.lansaza.lib.R
import org.lansaza.lib.permission.Permission
import org.lansaza.lib.utils.ThemeUtils
import org.lansaza.lib.utils.UniqueStaticID

/**
 * AppIntro slide contents.
 */
abstract class IntroSlide<T> : Fragment, ISlideSelectionListener, ISlideBackgroundColorHolder, ISlidePolicy, KustomSlide {

    override fun getDefaultBackgroundColor(): Int {
        return ThemeUtils.getThemeColor(context!!, R.attr.colorPrimaryDark)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.kw_intro_base, container, false)
    }

    override fun onSlideDeselected() {
        KLog.d(logTag, "OnSlideDeselected: %s", title)
    }

    override fun onSlideSelected() {
        KLog.d(logTag, "OnSlideSelected: %s", title)
    }

    override fun setBackgroundColor(backgroundColor: Int) {
        if (view != null) {
            view!!.findViewById<View>(R.id.main).setBackgroundColor(backgroundColor)
        }
    }

    override fun isPolicyRespected(): Boolean {
        return arePermissionsGranted()
    }

    override fun onUserIllegallyRequestedNextPage() {
        // The permissions getter falls back to an empty array, so this block runs for every slide.
        // The request code is the companion's slideId, which is the same value for all slides.
        permissions?.let { permissions ->
            ActivityCompat.requestPermissions(activity!!, permissions, slideId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.findViewById<View>(R.id.title) as TextView).text = title
        (view.findViewById<View>(R.id.desc) as TextView).text = description
    }

    override fun isSkippable(): Boolean {
        // The literal key matches ARG_ALWAYS_LEFT_BUTTON. arguments!! throws for a slide that has
        // no arguments.
        return arguments!!.getBoolean("always_show_left_button")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun toString(): String {
        return title
    }

    /**
     * The fields are only held until buildBundle copies them. Subclasses override buildBundle,
     * call super and then add their own keys.
     */
    abstract class Builder<out T>(private val title: String, private val desc: String) {
        private var slideId = 0
        private var permissions: Array<String>? = null
        private var leftButtonText: String? = null
        private var alwaysShowLeftButton: Boolean = false

        fun setId(id: Int): Builder<T> {
            this.slideId = id
            return this
        }

        internal open fun buildBundle(): Bundle {
            val bundle = Bundle()
            bundle.putInt(ARG_ID, slideId)
            bundle.putString(ARG_TITLE, title)
            bundle.putString(ARG_DESC, desc)
            // A null array is stored as null, and the permissions getter later turns it into an
            // empty array.
            bundle.putStringArray(ARG_PERMISSIONS, permissions)
            bundle.putString(ARG_LEFT_BUTTON_TEXT, leftButtonText)
            bundle.putBoolean(ARG_ALWAYS_LEFT_BUTTON, alwaysShowLeftButton)
            return bundle
        }

        fun setPermissions(permissions: Array<String>): Builder<T> {
            this.permissions = permissions
            return this
        }

        fun setLeftButtonText(text: String): Builder<T> {
            this.leftButtonText = text
            return this
        }

        fun setAlwaysShowLeftButton(alwaysShow: Boolean): Builder<T> {
            this.alwaysShowLeftButton = alwaysShow
            return this
        }

        abstract fun build(): T
    }

    protected val title: String
        get() = arguments?.getString(IntroSlide.ARG_TITLE) ?: ""

    protected val description: String
        get() = arguments?.getString(IntroSlide.ARG_DESC) ?: ""

    /**
     * Never null despite the nullable type; an empty array means there are no permissions to
     * check.
     */
    val permissions: Array<String>?
        get() = arguments?.getStringArray(IntroSlide.ARG_PERMISSIONS) ?: emptyArray()

    override fun getSkipText(): String {
        // Order of fallback: the explicit builder text, then the resource string if there is a
        // context, then the literal "SKIP".
        return arguments!!.getString(ARG_LEFT_BUTTON_TEXT)
                ?: context?.getString(R.string.app_intro_skip_button)
                ?: "SKIP"
    }

    override fun getSlideId(): Int {
        return arguments?.getInt(ARG_ID) ?: 0
    }

    @SuppressLint("ValidFragment")
    protected constructor(builder: Builder<T>) : super() {
        // The Bundle is attached at construction, before the fragment is added, so every getter
        // can read it later.
        arguments = builder.buildBundle()
    }

    /**
     * Used when the framework recreates the fragment; the arguments are then restored by the
     * framework.
     */
    constructor() : super() {}

    /**
     * Checked in order: the location group, then the usage-stats group, then each permission one
     * by one. The first group that matches decides the result on its own.
     */
    private fun arePermissionsGranted(): Boolean {
        val permissions = permissions ?: return true
        if (Permission.LOCATION.matchesAnyPermission(permissions)) {
            // Without location permissions the slide only blocks if the first location option needs them
            return Permission.LOCATION.hasAllPermissions(context!!) ||
                    !KConfig.getInstance(context!!)
                            .getLocationOption(0).requiresPermission()
        }
        // Usage stats access is checked through Permission.USAGE_STATS instead of
        // checkSelfPermission.
        if (Permission.USAGE_STATS.matchesAnyPermission(permissions)) {
            return Permission.USAGE_STATS.hasAllPermissions(context!!)
        }

        // A single denied permission gives false. For example, if CAMERA and RECORD_AUDIO are
        // listed and only CAMERA is granted, the result is false.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context!!, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    companion object {
        /**
         * Computed once, when the companion is initialized, and shared by every IntroSlide
         * instance.
         */
        val slideId = UniqueStaticID.nextId()
        private const val ARG_ID = "id"
        private const val ARG_TITLE = "title"
        private const val ARG_DESC = "desc"
        private const val ARG_PERMISSIONS = "permissions"
        private const val ARG_LEFT_BUTTON_TEXT = "left_button"
        private const val ARG_ALWAYS_LEFT_BUTTON = "always_show_left_button"

        private val logTag = KLog.makeLogTag(IntroSlide::class.java)
    }
}
