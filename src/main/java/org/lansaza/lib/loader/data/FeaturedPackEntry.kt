package org.lansaza.lib.loader.data

import app.config.ConfigFeatured.FeaturedItem

/**
 * Entry for a Featured Pack item
 */
class FeaturedPackEntry(
    featuredItem: FeaturedItem,
    license: License
) : FeaturedEntry(featuredItem, license)
