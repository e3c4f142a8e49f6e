/*
 * Hosts a colour picker screen. It opens on a colour passed in the intent and lets the user change
 * it with a wheel, a saturation/value box with a hue slider, an opacity slider, a text field or
 * suggestion chips, then returns the result as an ARGB string. All inputs funnel into setColor or
 * setOpacity, and these call updateViews only when the value actually changes. updateViews
 * detaches each view's listener before writing it and reattaches it afterwards, so programmatic
 * updates never feed back into themselves. The chosen mode, the suggestion source and the recent
 * colours are kept in preferences across launches.
 */
package org.lansaza.app

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.core.graphics.alpha

import app.color.ColorHarmony
import app.color.HsvColor
import app.color.toHsvColor

import kotlin.math.floor

import android.widget.EditText
import android.view.View

import org.lansaza.app.core.res.R
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.extensions.addKeyboardVisibilityListener
import org.lansaza.lib.extensions.parseColorOrDefault
import org.lansaza.lib.extensions.parseColorOrNull
import org.lansaza.lib.extensions.setVisible
import org.lansaza.lib.extensions.themeColor
import org.lansaza.lib.extensions.toArgbString
import org.lansaza.lib.extensions.withAlpha
import org.lansaza.lib.utils.DisplayUtils
import org.lansaza.lib.widget.ColorBoxView
import org.lansaza.lib.widget.ColorPickerSVBoxView
import org.lansaza.lib.widget.ColorPickerView
import org.lansaza.lib.widget.ColorSliderView
import org.lansaza.lib.widget.ColorSuggestionView
import org.lansaza.lib.widget.HorizontalChipGroup
import java.util.Locale

class ColorPickerActivity : LegacyThemedActivity(), TextWatcher {

    /**
     * Placeholder that onCreate replaces with the initial colour.
     */
    // The layout's views (the synthetic view properties the file was written with).
    private val color_picker_input by lazy { findViewById<EditText>(R.id.color_picker_input)!! }
    private val color_picker_opacity_percentage by lazy { findViewById<TextView>(R.id.color_picker_opacity_percentage)!! }
    private val color_picker_opacity_slider by lazy { findViewById<ColorSliderView>(R.id.color_picker_opacity_slider)!! }
    private val color_picker_wheel by lazy { findViewById<ColorPickerView>(R.id.color_picker_wheel)!! }
    private val color_picker_svbox by lazy { findViewById<ColorPickerSVBoxView>(R.id.color_picker_svbox)!! }
    private val color_picker_hue_value by lazy { findViewById<TextView>(R.id.color_picker_hue_value)!! }
    private val color_picker_hue_slider by lazy { findViewById<ColorSliderView>(R.id.color_picker_hue_slider)!! }
    private val color_picker_before_after by lazy { findViewById<ColorBoxView>(R.id.color_picker_before_after)!! }
    private val color_picker_suggestions by lazy { findViewById<LinearLayout>(R.id.color_picker_suggestions)!! }
    private val color_picker_apply by lazy { findViewById<View>(R.id.color_picker_apply)!! }
    private val color_picker_opacity by lazy { findViewById<View>(R.id.color_picker_opacity)!! }
    private val color_picker_hue by lazy { findViewById<View>(R.id.color_picker_hue)!! }
    private val color_picker_style by lazy { findViewById<HorizontalChipGroup>(R.id.color_picker_style)!! }
    private val color_picker_suggestions_section by lazy { findViewById<HorizontalChipGroup>(R.id.color_picker_suggestions_section)!! }
    private val color_picker_suggestions_divider by lazy { findViewById<View>(R.id.color_picker_suggestions_divider)!! }

    /**
     * If the initial colour converts to this same HSV value, setColor skips updateViews, but
     * onResume still calls updateViews after onCreate, so the views are filled either way.
     */
    private var currentColor = 0xFFFF0000.toInt().toHsvColor()
    /**
     * Opacity is a fraction from 0 to 1. It is scaled by 255 for the alpha byte and by 100 for the
     * label, so 0.5 gives alpha 127 (127.5 truncated) and "50%".
     */
    private var opacity = 1f
    /**
     * Recent colours are stored as ARGB strings rather than ints. Unparseable entries are dropped
     * when they are read back.
     */
    private var recentColorsArgb by KActivity.StringSetPreference(
        PREF_RECENT_COLORS,
        setOf(
            "#7700FF00",
            "#FFFF00FF",
            "#99FF0000"
        ),
        MAX_RECENT_COLORS
    )
    private var lastColorMode by KActivity.StringPreference(PREF_LAST_COLOR_MODE, "wheel")
    /**
     * The stored value is the enum ordinal, so reordering the constants changes which source a
     * saved preference selects.
     */
    private var lastSuggestionSourceOrdinal by KActivity.IntPreference(PREF_LAST_SUGGESTION_SOURCE, 0)

    /**
     * Each source maps the current ARGB colour and the set of recent colours to a list of
     * suggestions. The chip ids are the constant names and are resolved back through valueOf.
     */
    @Keep
    private enum class ColorSuggestionsSource(
        @StringRes val titleRes: Int,
        val fetchColors: (Int, Set<Int>) -> List<Int>
    ) {
        // Ignores the current colour and returns the recent set in its iteration order.
        RECENT(
            R.string.dialog_color_mode_recent,
            { _: Int, recent: Set<Int> -> recent.toList() }
        ),
        COMPLIMENTARY(
            R.string.dialog_color_mode_complementary,
            { color: Int, _: Set<Int> ->
                mutableListOf(ColorHarmony.complement(color)).apply {
                    addAll(ColorHarmony.splitComplements(color))
                }
            }
        ),
        ANALOGOUS(
            R.string.dialog_color_mode_analogous,
            { color: Int, _: Set<Int> ->
                ColorHarmony.analogousBefore(color).toList().toMutableList().apply {
                    addAll(ColorHarmony.analogousAfter(color).toList())
                }
            }
        )
    }

    /**
     * Fits as many 60dp entries as the screen width allows after a 40dp margin. For example, at
     * density 1 a 400px-wide screen gives floor(360 / 60) = 6.
     */
    private val maxColorSuggestions: Int by lazy {
        val availableWidth = DisplayUtils.fetchScreenSize(this).x.toFloat()
        val minSize = 60.dpToPx()
        floor((availableWidth - 40.dpToPx()) / minSize).toInt()
    }

    /**
     * Uses the same alpha scaling as updateViews, so the returned string matches what the input
     * field showed.
     */
    private fun finishWithResult() {
        val color = currentColor.argb
        val argb = color.withAlpha((255 * opacity).toInt()).toArgbString()
        val extras = Intent().apply {
            putExtra("org.lansaza.extra.VALUE_PICKER_RESULT", argb)
        }
        setResult(Activity.RESULT_OK, extras)

        // Kotlin's toSet keeps the first occurrence, so prepending moves an existing equal string
        // to the front instead of adding a duplicate.
        recentColorsArgb = recentColorsArgb.toMutableList().apply {
            add(0, argb)
        }.toSet()
        finish()
    }

    private fun isAlphaEnabled(): Boolean {
        // When the extra is absent, alpha editing is enabled.
        return intent.getBooleanExtra("org.lansaza.extra.COLOR_PICKER_ENABLE_ALPHA", true)
    }

    private fun getSuggestionSource(): ColorSuggestionsSource {
        // A stored ordinal outside the enum's range falls back to RECENT.
        return ColorSuggestionsSource.values().getOrNull(lastSuggestionSourceOrdinal)
            ?: ColorSuggestionsSource.RECENT
    }

    /**
     * Parsing and then building a set merges strings that describe the same colour into one int.
     */
    private fun getRecentColorValues() = recentColorsArgb.mapNotNull { it.parseColorOrNull() }.toSet()

    private fun getInitialColor(): Int {
        val extraColor = intent.getStringExtra("org.lansaza.extra.COLOR_PICKER_COLOR")
        // Without the colour extra the picker starts on magenta. When alpha is disabled, the alpha
        // is forced to 255, so the before box is always opaque.
        val color = if (extraColor != null) { extraColor.parseColorOrDefault() } else { Color.MAGENTA }
        return if (!isAlphaEnabled()) {
            color.withAlpha(255)
        } else {
            color
        }
    }

    private fun updateViews() {
        // Update color input field
        color_picker_input.removeTextChangedListener(this)
        // While the field has focus the user is typing, so the field is not overwritten. The
        // listener is removed around setText so that this write does not re-enter
        // afterTextChanged.
        if (!color_picker_input.hasFocus()) {
            color_picker_input.setText(
                (currentColor.argb.withAlpha((opacity * 255).toInt()).toArgbString())
            )
        }
        color_picker_input.addTextChangedListener(this)

        // Update opacity
        color_picker_opacity_percentage.text = String.format("%d%%", (opacity * 100f).toInt())
        // Clearing the listener stops the position write below from calling setOpacity again.
        color_picker_opacity_slider.onPositionChangeListener = null
        color_picker_opacity_slider.endColor = currentColor.argb
        color_picker_opacity_slider.position = opacity
        color_picker_opacity_slider.onPositionChangeListener = { setOpacity(it) }

        // Update color wheel
        color_picker_wheel.onColorChangedListener = null
        // The wheel works in ARGB and the box works in HsvColor, so the wheel's callback converts
        // the colour back before calling setColor.
        color_picker_wheel.color = currentColor.argb
        color_picker_wheel.onColorChangedListener = { setColor(it.toHsvColor()) }

        // Update spectrum box
        color_picker_svbox.onColorChangedListener = null
        color_picker_svbox.selectedColor = currentColor
        color_picker_svbox.onColorChangedListener = { setColor(it) }

        // update hue
        color_picker_hue_value.text = String.format("%d", currentColor.hue.toInt())
        color_picker_hue_slider.onPositionChangeListener = null
        // Hue from 0 to 359 maps onto slider positions from 0 to 1. For example, hue 180 gives
        // about 0.501, and the listener turns a position back into hue by multiplying by 359.
        color_picker_hue_slider.position = currentColor.hue * (1 / 359f)
        color_picker_hue_slider.onPositionChangeListener = { setColor(currentColor.copy(hue = it * 359f)) }

        // update before/after
        color_picker_before_after.setColors(
            getInitialColor(),
            currentColor.argb.withAlpha((255 * opacity).toInt())
        )

        // Suggestions are rebuilt on every update because the harmony sources depend on the
        // current colour.
        showSuggestions()
    }


    @SuppressLint("InflateParams")
    private fun showSuggestions(source: ColorSuggestionsSource? = null) {
        val suggestionColors = (source ?: getSuggestionSource()).fetchColors
            .invoke(currentColor.argb, getRecentColorValues())
            .take(maxColorSuggestions)

        val container = color_picker_suggestions
        container.removeAllViews()
        suggestionColors.forEach { color ->
            val view =
                layoutInflater.inflate(R.layout.k_color_suggestion_entry, null) as LinearLayout
            // Clicking an entry applies both its RGB and its alpha through setColorArgb.
            view.setOnClickListener { setColorArgb(color) }
            view.findViewById<ColorSuggestionView>(R.id.color_suggestion)!!.boxColor = color
            view.findViewById<TextView>(R.id.color_value)!!.text = color.toArgbString()
            container.addView(
                view,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

    private fun setColorArgb(@ColorInt color: Int) {
        setColor(color.toHsvColor())
        // Alpha 128 gives about 0.502. When alpha is disabled, the suggestion's alpha is ignored
        // and the colour stays opaque.
        setOpacity(if (isAlphaEnabled()) (color.alpha * (1 / 255f)) else 1f)
    }

    private fun setColor(color: HsvColor) {
        // The equality check ends the chain when a view reports back the value it was just given.
        if (currentColor != color) {
            currentColor = color
            updateViews()
        }
    }

    private fun setOpacity(alpha: Float) {
        if (opacity != alpha) {
            opacity = alpha
            updateViews()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Only recolours the text to show whether it parses; the colour itself is applied in
     * afterTextChanged.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val color = s?.toString()?.parseColorOrNull()
        if (color != null) {
            color_picker_input.setTextColor(
                themeColor(R.attr.kColorHighEmphasis)
            )
        } else {
            color_picker_input.setTextColor(
                themeColor(R.attr.kColorError)
            )
        }
    }

    /**
     * Text that does not parse leaves the current colour and opacity unchanged.
     */
    override fun afterTextChanged(s: Editable?) {
        s?.let {
            s.toString().parseColorOrNull()?.let { argb ->
                setColorArgb(argb)
            }
        }

    }

    override val analyticsName: String
        get() = "color_picker"

    override fun onResume() {
        super.onResume()
        // Refreshes the screen on every resume, including the first one after onCreate.
        updateViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.k_color_picker_activity)
        setToolBarTitle(
            getString(R.string.editor_settings_color),
            KActivityToolbarTitleStyle.SMALL
        )

        // Applying saves the colour to the recent list and closes the screen with RESULT_OK.
        color_picker_apply.setOnClickListener {
            finishWithResult()
        }

        (color_picker_before_after).setLabels(getString(R.string.action_before), getString(R.string.action_after))
        (color_picker_before_after).setColors(getInitialColor(), getInitialColor())

        // With alpha disabled, the opacity section is hidden and opacity stays at 1, because
        // getInitialColor returns an opaque colour.
        color_picker_opacity.setVisible(isAlphaEnabled())

        // Style section header
        run {
            val modeWheel = R.string.dialog_color_mode_wheel
            val modeSpectrum = R.string.dialog_color_mode_spectrum

            // The chip ids are the string resource ids rendered as text, and the callback compares
            // against them.
            color_picker_style.entries = (
                listOf(
                    HorizontalChipGroup.ChipEntry(modeWheel.toString(), getString(modeWheel)),
                    HorizontalChipGroup.ChipEntry(modeSpectrum.toString(), getString(modeSpectrum))
                )
            )
            color_picker_style.onChipCheckedStateChangeCallback = (
                { entry ->
                    val isWheel = entry?.id == modeWheel.toString()
                    color_picker_wheel.setVisible(isWheel)
                    color_picker_svbox.setVisible(!isWheel)
                    color_picker_hue.setVisible(!isWheel)
                    this.lastColorMode = if (isWheel) "wheel" else "spectrum"
                }
            )

            color_picker_style.selectEntry(
                if (lastColorMode.toLowerCase(Locale.US) == "spectrum") {
                    modeSpectrum.toString()
                } else {
                    modeWheel.toString()
                }
            )
        }

        // Suggestions section header
        run {
            color_picker_suggestions_section.entries = (
                ColorSuggestionsSource.values().map {
                    HorizontalChipGroup.ChipEntry(it.name, getString(it.titleRes))
                }
            )

            color_picker_suggestions_section.onChipCheckedStateChangeCallback = (
                { entry ->
                    entry?.id?.let {
                        // Saves the choice as an ordinal, then rebuilds the suggestions with that
                        // source.
                        ColorSuggestionsSource.valueOf(it).run {
                            lastSuggestionSourceOrdinal = ordinal
                            showSuggestions(this)
                        }
                    }
                }
            )
            // Preselects the chip for the saved source, which is RECENT if the stored ordinal is
            // out of range.
            color_picker_suggestions_section.selectEntry(getSuggestionSource().name)
        }


        // While the keyboard is up, the sections below the input are hidden to leave room for it.
        addKeyboardVisibilityListener { keyboardVisible ->
            color_picker_style.setVisible(!keyboardVisible)
            color_picker_suggestions.setVisible(!keyboardVisible)
            color_picker_suggestions_section.setVisible(!keyboardVisible)
            color_picker_suggestions_divider.setVisible(!keyboardVisible)
            if (!keyboardVisible) {
                // Dropping focus when the keyboard closes lets updateViews rewrite the input field
                // again.
                color_picker_input.clearFocus()
            }
        }

        // The colour is set before the opacity, and both run after every listener and chip above
        // has been wired.
        setColor(getInitialColor().toHsvColor())
        setOpacity((getInitialColor().alpha * (1 / 255f)))
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Any touch while a view holds focus hides the soft keyboard before the touch is passed on
        // as usual.
        if (currentFocus != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        /**
         * These are the preference keys behind the delegated properties above. MAX_RECENT_COLORS
         * is passed along with the recent-colours key.
         */
        const val PREF_RECENT_COLORS = "colorpicker_recent_colors"
        const val PREF_LAST_COLOR_MODE = "colorpicker_last_color_mode"
        const val PREF_LAST_SUGGESTION_SOURCE = "colorpicker_last_suggestion_source"
        const val MAX_RECENT_COLORS = 10
    }
}
