/*
 * A download request whose content is a bitmap; it only changes the reported update flag from the
 * text flag to FLAG_UPDATE_CONTENT_BITMAP.
 */
package org.lansaza.lib.content;

import android.content.Context;

import org.lansaza.lib.KUpdateFlags;

public class BitmapDownloadRequest extends DownloadRequest {

    public BitmapDownloadRequest(Context context, String uri, int widgetId, int filter) {
        super(context, uri, widgetId, filter);
    }

    @Override
    public KUpdateFlags getFlags() {
        return KUpdateFlags.FLAG_UPDATE_CONTENT_BITMAP;
    }
}
