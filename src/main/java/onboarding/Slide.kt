package onboarding

import android.content.Context
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import org.lansaza.app.R

/**
 * One onboarding page: [imageResId] is the layout drawn above the title and description.
 * [shouldShowFn] gets the context and whether the slide was already shown; by default a slide
 * shows until it has been shown once. [nextBtnFn] runs on the next button: true advances the page.
 */
data class Slide(
    val slideId: String? = null,
    @LayoutRes val imageResId: Int = 0,
    @StringRes val titleResId: Int = 0,
    @StringRes val descriptionResId: Int = 0,
    val description: String? = null,
    val scrollTitleToActionBar: Boolean = true,
    val showNextButton: Boolean = true,
    val showPageIndicator: Boolean = true,
    @StringRes val nextBtnTextResId: Int = R.string.action_next,
    val shouldShowFn: (Context, Boolean) -> Boolean = { _, alreadyShown -> !alreadyShown },
    val nextBtnFn: (() -> Boolean)? = null,
)
