/*
 * Base for a titled, described group of samples that supplies its own icon and URI and sorts by an
 * integer order, then by title.
 */
package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

abstract class SampleSection implements Comparable {

    private final String title;
    private final String description;
    private final int order;

    SampleSection(String title, String description, int order) {
        this.title = title;
        this.description = description;
        this.order = order;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public abstract Drawable createIcon(Context context);

    /**
     * Lower order comes first, and equal orders fall back to the title, e.g. two sections with
     * order 1 titled "B" and "A" put "A" first. Any object that is not a SampleSection compares as
     * equal.
     */
    @Override
    public int compareTo(Object o) {
        if (!(o instanceof SampleSection)) {
            return 0;
        }
        if (order == ((SampleSection) o).order) {
            return title.compareTo(((SampleSection) o).title);
        } else {
            return Integer.compare(order, ((SampleSection) o).order);
        }
    }

    public abstract Uri getUri();
}
