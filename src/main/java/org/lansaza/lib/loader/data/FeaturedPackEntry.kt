package org.lansaza.lib.loader.data

import app.remoteconfig.ConfigFeatured.FeaturedItem

/**
 * Entry for a Featured Pack item
 */
class FeaturedPackEntry(
    featuredItem: FeaturedItem,
    license: PackLicense
) : FeaturedEntry(featuredItem, license)
