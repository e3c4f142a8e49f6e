/*
 * Holds the total and partial date-times of an eclipse as a mutable holder. Each setter stores the
 * Calendar reference it is given, and toString prints each field as a Date, or as null when unset.
 */
package org.lansaza.lib.astro.model;

import java.util.Calendar;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Represents a upcoming eclipse
 */
public class Eclipse {

    private Calendar total;
    private Calendar partial;

    /**
     * Returns the total eclipse datetime
     */
    public Calendar getTotal() {
        return total;
    }

    /**
     * Returns the partial eclipse datetime
     */
    public Calendar getPartial() {
        return partial;
    }

    @Override
    public String toString() {
        // Each Calendar becomes a Date only when it is non-null, so an unset field prints as null
        // instead of throwing.
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("total", total == null ? null : total.getTime())
                .append("partial", partial == null ? null : partial.getTime());

        return tsb.toString();
    }

    public void setPartial(Calendar t) {
        this.partial = t;
    }

    public void setTotal(Calendar t) {
        this.total = t;
    }
}
