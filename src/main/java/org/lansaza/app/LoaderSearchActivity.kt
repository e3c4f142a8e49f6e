package org.lansaza.app

import android.content.Intent
import android.os.Bundle
import java.util.EnumSet
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.loader.data.PresetFeatureEnum
import org.lansaza.lib.loader.data.BaseItem
import org.lansaza.lib.loader.model.filter.PresetSearchFilter
import org.lansaza.lib.widget.DebouncedEditText

class LoaderSearchActivity : LoaderPresetListActivity() {

    private val searchListener: SearchListener = SearchListener()

    override val analyticsName: String
        get() = "loader"

    override fun onFilterChanged(feature: PresetFeatureEnum?) {
        super.onFilterChanged(feature)
        // The typed query is read back so changing the feature keeps the current search text.
        val query = findViewById<DebouncedEditText>(R.id.loader_search).text.toString()
        // No selected feature gives an empty set, so only the query filters; a feature gives a
        // one-element set.
        val featureSet = feature?.let { EnumSet.of(it) } ?: EnumSet.noneOf(PresetFeatureEnum::class.java)
        setFilter(PresetSearchFilter(query, featureSet))
    }

    override fun onPackSelected(pack: BaseItem) {
        val intent = Intent()
        intent.data = pack.uri
        // Returns the chosen pack's uri as the intent data under result code 2.
        setResult(RESULT_PRESET_PICKED, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.k_loader_search_activity)
        findViewById<DebouncedEditText>(R.id.loader_search).attachCallback(searchListener, lifecycle)
        findViewById<DebouncedEditText>(R.id.loader_search).debounceDelay = 200L
        findViewById<DebouncedEditText>(R.id.loader_search).requestFocus()
        // Start with an empty query and no features.
        setFilter(PresetSearchFilter(""))
    }

    private inner class SearchListener : DebouncedEditText.Callback<String> {
        override fun onResult(result: String) {
            // Keep the currently selected features while changing the query
            val features = (currentFilter as? PresetSearchFilter)?.featureSet
                ?: EnumSet.noneOf(PresetFeatureEnum::class.java)
            setFilter(PresetSearchFilter(result, features), true)
        }

        override fun convert(text: String?): String {
            // A null text becomes an empty query, so the filter never gets null.
            return text ?: ""
        }
    }

    companion object {

        const val RESULT_PRESET_PICKED = 2

        @JvmStatic
        fun createIntent(variant: PresetVariant, packageName: String): Intent {
            return Intent("org.lansaza.APP_LOADER_SEARCH").apply {
                putExtra("kustom.loader.extra.PRESET_EXTENSION", variant.fileExtension)
                // Limits the intent to activities in the given package.
                setPackage(packageName)
            }
        }
    }

}
