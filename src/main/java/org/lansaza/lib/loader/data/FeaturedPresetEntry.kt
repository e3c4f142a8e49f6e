package org.lansaza.lib.loader.data

import app.remoteconfig.ConfigFeatured.FeaturedItem

/**
 * Entry for a Featured Preset item
 */
class FeaturedPresetEntry(
    featuredItem: FeaturedItem,
    license: PackLicense
) : FeaturedEntry(featuredItem, license)
