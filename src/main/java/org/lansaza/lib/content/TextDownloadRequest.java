/*
 * Holds a downloaded text file as a string, either as is or with HTML markup removed through
 * Html.fromHtml, depending on the raw flag. The text is reread whenever the base class reports the
 * file dirty, and onUpdateComplete rereads it right after a download.
 */
package org.lansaza.lib.content;

import android.content.Context;
import android.text.Html;

import java.io.IOException;

import org.lansaza.lib.KLog;

public class TextDownloadRequest extends DownloadRequest {

    private static final String logTag = KLog.makeLogTag(TextDownloadRequest.class);

    private final boolean raw;
    private String textData = null;

    public TextDownloadRequest(Context context, String uri, int widgetId, int filter, boolean raw) {
        super(context, uri, widgetId, filter);
        this.raw = raw;
    }

    public String getTextData() {
        if ((textData == null || isDirty()) && isCached()) {
            synchronized (this) {
                try {
                    String data = getData();
                    textData = raw ? data : Html.fromHtml(data).toString();
                    // A read error skips clearDirty, so the next call tries again. Meanwhile the
                    // last good text, or 'Loading...', is returned.
                    clearDirty();
                } catch (IOException e) {
                    KLog.w(logTag, "Unable to read data from download request");
                }
            }
        }

        return textData != null ? textData : "Loading...";
    }

    @Override
    protected void onUpdateComplete() {
        getTextData();
    }
}
