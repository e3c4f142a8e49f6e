package org.lansaza.lib.loader.data

import app.config.ConfigFeatured.FeaturedItem

/**
 * Entry for a Featured Preset item
 */
class FeaturedPresetEntry(
    featuredItem: FeaturedItem,
    license: License
) : FeaturedEntry(featuredItem, license)
