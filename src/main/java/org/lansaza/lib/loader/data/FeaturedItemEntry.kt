/*
 * Wraps a remote-config featured item and its pack license as a FeaturedEntry.
 */
package org.lansaza.lib.loader.data

import app.remoteconfig.ConfigFeatured

class FeaturedItemEntry(
    featuredItem: ConfigFeatured.FeaturedItem,
    license: PackLicense
) : FeaturedEntry(featuredItem, license)
