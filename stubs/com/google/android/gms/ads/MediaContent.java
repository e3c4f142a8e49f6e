// Stand-in for Google Mobile Ads (play-services-ads, not served): only the members the app calls. No ad is ever loaded.
package com.google.android.gms.ads;

public interface MediaContent {
}
