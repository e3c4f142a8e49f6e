package org.lansaza.lib.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.lansaza.lib.R
import org.lansaza.lib.extensions.setVisible

/**
 * A specialized custom view extending FrameLayout that provides a debounced edit text input functionality.
 *
 * This view integrates an EditText with a debounce mechanism, a clear text button, and a progress bar.
 * It also supports customization of text appearance, hint, and colors.
 *
 * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
 * @param attrs The attributes of the XML tag that is inflating the view.
 * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that supplies default values for the view. Can be 0 to not look for defaults.
 */
class DebouncedEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    context, attrs, defStyleAttr
), TextWatcher {
    private var debounceJob: Job? = null
    private var callback: DebouncedEditTextCallback<*>? = null
    private var lifecycleScope: CoroutineScope? = null
    var debounceTimeMillis: Long = 500L

    init {
        inflate(context, R.layout.k_debounced_edit_text, this)
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.DebouncedEditText, defStyleAttr, 0
        )
        // The text appearance is applied before the explicit colors, so a primary color set in XML
        // overrides the appearance's text color.
        setInputTextAppearance(
            typedArray.getResourceId(
                R.styleable.DebouncedEditText_debouncedInputTextAppearance, 0
            )
        )
        // The text watcher is attached at the end of init, so the initial text never starts a
        // search.
        setInputText(
            typedArray.getString(
                R.styleable.DebouncedEditText_debouncedInputText
            ) ?: ""
        )
        // A color of 0 is treated as "not set" by every color setter, so fully transparent black
        // cannot be applied this way.
        setPrimaryColor(
            typedArray.getColor(
                R.styleable.DebouncedEditText_debouncedInputPrimaryColor,
                0
            )
        )
        setHintColor(
            typedArray.getColor(
                R.styleable.DebouncedEditText_debouncedInputHintColor,
                0
            )
        )
        setHint(
            typedArray.getString(
                R.styleable.DebouncedEditText_debouncedInputHint
            ) ?: ""
        )
        setProgressColor(
            typedArray.getColor(
                R.styleable.DebouncedEditText_debouncedInputProgressColor,
                0
            )
        )
        setSecondaryColor(
            typedArray.getColor(
                R.styleable.DebouncedEditText_debouncedInputSecondaryColor,
                0
            )
        )
        // Recycled only after every attribute has been read.
        typedArray.recycle()
        // Clear input when drawable clear text is clicked
        findViewById<ImageView>(R.id.input_debounced_drawable_clear_text)!!.setOnClickListener { clearInput() }
        // Debounced job on input change
        findViewById<AppCompatEditText>(R.id.input_debounced_text)!!.addTextChangedListener(this)
    }

    /**
     * Going through setText fires onTextChanged, so clearing also starts a debounced search with
     * an empty string.
     */
    private fun clearInput() {
        setInputText("")
    }

    /**
     * Shows the progress bar while loading; otherwise shows the clear button when there is text to clear.
     */
    private fun setLoading(loading: Boolean) {
        val clearTextButton: View = findViewById(R.id.input_debounced_drawable_clear_text)!!
        // The clear button is hidden while loading, because the progress bar takes its place. It
        // is also hidden when the text is blank, where there is nothing to clear.
        clearTextButton.setVisible(
            !loading && findViewById<AppCompatEditText>(R.id.input_debounced_text)!!.text.toString().isNotBlank()
        )
        val progressBar: View = findViewById(R.id.input_debounced_progress_bar)!!
        progressBar.setVisible(loading)
    }

    /**
     * Sets the hint text for this edit text view.
     *
     * @param inputHint The hint text to display when the EditText is empty.
     */
    fun setHint(inputHint: CharSequence) {
        findViewById<AppCompatEditText>(R.id.input_debounced_text)!!.hint = inputHint
    }

    /**
     * Retrieves the hint text of the view.
     *
     * @return The hint text of the view.
     */
    fun getHint(): CharSequence {
        return findViewById<AppCompatEditText>(R.id.input_debounced_text)!!.hint
    }

    /**
     * Sets the input text for this edit text view.
     *
     * @param text The text to display in the EditText.
     */
    fun setInputText(text: CharSequence) {
        findViewById<AppCompatEditText>(R.id.input_debounced_text)!!.setText(text)
    }

    /**
     * Retrieves the input text from the AppCompatEditText.
     *
     * @return The text input.
     */
    fun getInputText(): CharSequence {
        // Returns a String snapshot rather than the live Editable, so later edits do not change
        // the returned value.
        return findViewById<AppCompatEditText>(R.id.input_debounced_text)!!.text.toString()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        debounceJob?.cancel()
        // Each change cancels the pending job and starts a new one, so only the last edit in a
        // burst reaches search. With 500 ms and keystrokes every 200 ms, search runs once, 500 ms
        // after the final keystroke. With no callback or scope bound, debounceJob becomes null and
        // nothing runs. The cast to Any? lets the result of search pass to onResult without
        // knowing T.
        debounceJob = (callback as? DebouncedEditTextCallback<Any?>)?.let { callback ->
            lifecycleScope?.launch {
                // The delay is cancellable, so an edit within the window cancels the job before
                // loading is shown or any callback is called.
                delay(debounceTimeMillis)
                setLoading(true)
                try {
                    callback.onSearchStart()
                    // Only search runs on the IO dispatcher. onSearchStart, onResult, onError and
                    // the loading changes run on the scope's dispatcher.
                    val result = withContext(Dispatchers.IO) {
                        callback.search(s?.toString())
                    }
                    callback.onResult(result)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    callback.onError(e)
                } finally {
                    // Runs on success, error and cancellation, so the progress bar never stays
                    // visible after a job ends.
                    setLoading(false)
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    /**
     * Binds a callback to perform debounced operations and aligns it with the lifecycle.
     *
     * @param callback The callback that defines the logic to be executed on text changes.
     * @param lifecycle The lifecycle that defines the lifetime of the coroutine scope.
     */
    fun bindCallback(callback: DebouncedEditTextCallback<*>, lifecycle: Lifecycle) {
        // Cancels a pending job so the previous callback never fires. The new callback runs only
        // after the next text change.
        debounceJob?.cancel()
        this.callback = callback
        lifecycleScope = lifecycle.coroutineScope
    }

    /**
     * Applies specified text appearance to the input text view, representing its primary style.
     *
     * @param textAppearance The resource ID of the text appearance style to be applied.
     */
    fun setInputTextAppearance(@StyleRes textAppearance: Int) {
        // A resource ID of 0 means no appearance, and the current style is left unchanged.
        if (textAppearance != 0) {
            TextViewCompat.setTextAppearance(
                findViewById<TextView>(R.id.input_debounced_text)!!, textAppearance
            )
            // Reuses the text color that comes from the appearance to tint the left icon, so the
            // icon matches the text.
            setPrimaryColor(findViewById<AppCompatEditText>(R.id.input_debounced_text)!!.textColors.defaultColor)
        }
    }

    /**
     * Sets the primary color for the edit text.
     *
     * @param primaryColor The color value to be used for the text and the left drawable.
     */
    fun setPrimaryColor(@ColorInt primaryColor: Int) {
        if (primaryColor != 0) {
            // Set text colors
            findViewById<AppCompatEditText>(R.id.input_debounced_text)!!.setTextColor(
                primaryColor
            )
            // Set drawable colors
            val colorStateList = ColorStateList.valueOf(primaryColor)
            // SRC_ATOP keeps the icon's alpha shape and fills it with the tint color.
            val mode: PorterDuff.Mode = PorterDuff.Mode.SRC_ATOP
            val drawableLeft: ImageView = findViewById(R.id.input_debounced_drawable_left)!!
            ImageViewCompat.setImageTintList(drawableLeft, colorStateList)
            ImageViewCompat.setImageTintMode(drawableLeft, mode)
        }
    }

    /**
     * Sets the hint color for the EditText.
     *
     * @param hintColor The color to be used for the hint text, specified as an int in ARGB format.
     * If the value is 0, the hint color will not be changed.
     */
    fun setHintColor(@ColorInt hintColor: Int) {
        if (hintColor != 0) {
            findViewById<AppCompatEditText>(R.id.input_debounced_text)!!.setHintTextColor(
                hintColor
            )
        }
    }

    /**
     * Sets the progress color for the loading indicator.
     *
     * @param progressColor The color to be applied to the loading indicator.
     */
    fun setProgressColor(@ColorInt progressColor: Int) {
        if (progressColor != 0) {
            val progressBar: ContentLoadingProgressBar =
                findViewById(R.id.input_debounced_progress_bar)!!
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(progressColor))
            progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP)
        }
    }


    /**
     * Sets the secondary color for the input controls.
     *
     * @param secondaryColor The color to set for the secondary elements.
     */
    fun setSecondaryColor(@ColorInt secondaryColor: Int) {
        if (secondaryColor != 0) {
            val colorStateList: ColorStateList = ColorStateList.valueOf(secondaryColor)
            val mode: PorterDuff.Mode = PorterDuff.Mode.SRC_ATOP
            val clearTextButton: ImageView =
                findViewById(R.id.input_debounced_drawable_clear_text)!!
            ImageViewCompat.setImageTintList(clearTextButton, colorStateList)
            ImageViewCompat.setImageTintMode(clearTextButton, mode)
        }
    }

    /**
     * Callback interface for handling debounced input events in an EditText.
     *
     * This interface provides methods for running a search, starting a search, handling responses, and errors.
     *
     * @param T the type of the result produced by the search method
     */
    interface DebouncedEditTextCallback<T> {
        /**
         * Runs a search based on the provided query text.
         *
         * @param queryText The text used for searching.
         * @return The search result of type T.
         */
        fun search(queryText: String?): T

        /**
         * Invoked when a search operation is initiated.
         *
         * This method is called before the search action is executed. By default it does nothing.
         */
        fun onSearchStart() {
        }

        /**
         * Invoked when a search operation successfully completes, providing the search results.
         *
         * @param t The search result of type `T`.
         */
        fun onResult(t: T)

        /**
         * Handles errors encountered during the search operation. By default it does nothing.
         *
         * @param error The throwable that represents the error which occurred during the search process.
         */
        fun onError(error: Throwable) {
        }
    }
}
