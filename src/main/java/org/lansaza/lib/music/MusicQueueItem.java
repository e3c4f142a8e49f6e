/*
 * Copies the title, subtitle and icon out of a MediaSession queue item into final fields at
 * construction. Gson serializes the title and subtitle under the names title and sub_title, while
 * the transient icon bitmap is left out of serialized output.
 */
package org.lansaza.lib.music;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.media.session.MediaSession;

import com.google.gson.annotations.SerializedName;

public class MusicQueueItem {

	@SerializedName("title")
	private final String mTitle;

	@SerializedName("sub_title")
	private final String mSubTitle;

	private final transient Bitmap mIcon;

	public MusicQueueItem(MediaSession.QueueItem queueItem) {
		// queueItem must be non-null or this call throws NullPointerException; its description,
		// however, may be null.
		MediaDescription description = queueItem.getDescription();

		// A null description or null title yields an empty string, so getTitle and getSubTitle
		// never return null; the icon, by contrast, may be null.
		mTitle = description != null && description.getTitle() != null ? description.getTitle().toString() : "";
		mSubTitle = description != null && description.getSubtitle() != null ? description.getSubtitle().toString() : "";
		mIcon = description != null ? description.getIconBitmap() : null;
	}

	public Bitmap getIcon() {
		return mIcon;
	}

	public String getSubTitle() {
		return mSubTitle;
	}


	public String getTitle() {
		return mTitle;
	}
}
