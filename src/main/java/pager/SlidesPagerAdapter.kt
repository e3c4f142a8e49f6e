/*
 * Builds one SlideFragment per onboarding slide for a ViewPager, with no other page state. getItem
 * copies a slide's resource ids and text into the fragment's arguments, and SlideFragment rebuilds
 * its view from those arguments alone, so the adapter can recreate a page from saved state. A zero
 * id means the slide has none of that part.
 */
package pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import onboarding.Slide
import org.lansaza.app.R

/** One page a slide: its layout above its title and description. */
class SlidesPagerAdapter(fm: FragmentManager, private val slides: List<Slide>) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = slides.size

    /**
     * Everything the page needs goes into the arguments, because a fragment the adapter restores
     * from state keeps its arguments but not the Slide it was built from.
     */
    override fun getItem(position: Int): Fragment = SlideFragment().apply {
        val slide = slides[position]
        arguments = Bundle().apply {
            putInt(ARG_LAYOUT, slide.imageResId)
            putInt(ARG_TITLE, slide.titleResId)
            putString(ARG_DESCRIPTION, slide.description)
            putInt(ARG_DESCRIPTION_RES, slide.descriptionResId)
        }
    }

    /**
     * Gives null for a position outside the list, e.g. -1 or slides.size, instead of throwing.
     */
    fun getSlideId(position: Int): String? = slides.getOrNull(position)?.slideId

    class SlideFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
            val args = requireArguments()
            val view = inflater.inflate(R.layout.k_onboarding_slide, container, false)
            val content = view.findViewById<FrameLayout>(R.id.onboarding_slide_content)
            // The slide's layout is inflated into the content frame and attached there; with id 0,
            // e.g. a slide with no image, the frame stays empty.
            args.getInt(ARG_LAYOUT).takeIf { it != 0 }?.let { inflater.inflate(it, content, true) }
            view.findViewById<TextView>(R.id.onboarding_slide_title)?.apply {
                // With no title resource the title view keeps whatever text the slide layout gives
                // it.
                args.getInt(ARG_TITLE).takeIf { it != 0 }?.let { setText(it) }
            }
            view.findViewById<TextView>(R.id.onboarding_slide_desc)?.apply {
                // A string description wins over the resource id; with neither, e.g. a null string
                // and id 0, the text is set to null and the view shows nothing.
                text = args.getString(ARG_DESCRIPTION)
                    ?: args.getInt(ARG_DESCRIPTION_RES).takeIf { it != 0 }?.let { getString(it) }
            }
            return view
        }
    }

    private companion object {
        const val ARG_LAYOUT = "layout"
        const val ARG_TITLE = "title"
        const val ARG_DESCRIPTION = "description"
        const val ARG_DESCRIPTION_RES = "description_res"
    }
}
