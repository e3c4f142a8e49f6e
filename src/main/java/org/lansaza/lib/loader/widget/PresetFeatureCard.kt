/*
 * A full-span filter card with one Chip per PresetFeatureEnum constant, reporting the user's pick
 * through a single callback. init builds the chips once. updateChips must then be called with the
 * current selection to set their checked state and attach click handlers, and unbind removes those
 * handlers.
 */
package org.lansaza.lib.loader.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.util.EnumSet
import org.lansaza.lib.loader.data.PresetFeatureEnum
import resources.R

@SuppressLint("InflateParams")
class PresetFeatureCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LoaderCard(context, attrs, defStyleAttr) {

    private var featureCallback: ((PresetFeatureEnum?) -> Unit)? = null

    /**
     * These initializers run after LoaderCard's init has stored the XML values through the
     * overridden setters, so this card ends up with both flags true whatever the XML says.
     */
    override var hasNoMargin = true
    override var isFullSpan = true

    /**
     * Only init reads this, so changing it later neither adds nor removes chips.
     */
    var activeFeatures: EnumSet<PresetFeatureEnum> = EnumSet.allOf(PresetFeatureEnum::class.java)

    init {
        val inflater = LayoutInflater.from(context)
        // The layout is inflated into this card, and the group is emptied so only the generated
        // chips remain.
        val rootView = inflater.inflate(R.layout.k_loader_card_preset_features_filter, this)
        rootView.findViewById<ChipGroup>(R.id.loader_card_features_filter)!!
            .removeAllViews()
        activeFeatures.forEach { feature ->
            inflater.inflate(R.layout.k_loader_dialog_chip_entry, null)
                .let { chip ->
                    chip as Chip
                    chip.text = feature.label(context)
                    // updateChips uses the tag to map a chip back to its feature.
                    chip.tag = feature
                    rootView.findViewById<ChipGroup>(R.id.loader_card_features_filter)!!
                        .addView(
                            chip,
                            FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT
                            )
                        )
                }
        }
    }

    override fun unbind() {
        super.unbind()
        val chipGroup = findViewById<ChipGroup>(R.id.loader_card_features_filter)!!
        for (i in 0 until chipGroup.childCount) {
            chipGroup.getChildAt(i).setOnClickListener(null)
        }
    }

    fun getOnFeatureSelected(): ((PresetFeatureEnum?) -> Unit)? {
        return featureCallback
    }

    fun setOnFeatureSelected(listener: ((PresetFeatureEnum?) -> Unit)?) {
        this.featureCallback = listener
    }

    fun updateChips(selected: EnumSet<PresetFeatureEnum>) {
        val chipGroup = findViewById<ChipGroup>(R.id.loader_card_features_filter)!!
        for (i in 0 until chipGroup.childCount) {
            (chipGroup.getChildAt(i) as Chip).let { chip ->
                val value = chip.tag as? PresetFeatureEnum
                value?.let { v ->
                    val isSelected = selected.contains(v)
                    chip.isChecked = isSelected
                    chip.setOnClickListener {
                        // Tapping the selected feature reports null, which clears the filter;
                        // tapping another chip reports that feature. featureCallback is read at
                        // click time, so a listener set after this call still fires.
                        featureCallback?.invoke(if (isSelected) null else v)
                    }
                }
            }
        }
    }
}
