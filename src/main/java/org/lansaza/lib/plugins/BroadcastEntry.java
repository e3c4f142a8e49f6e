/*
 * Holds one named string value along with the times it was last written and last read, which
 * together decide when it expires. The fields carry Gson JSON names, and they are also written to
 * a Parcel and read back in a fixed order.
 */
package org.lansaza.lib.plugins;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A single named broadcast value
 */
public class BroadcastEntry implements Parcelable {

    @SerializedName("updated")
    private long updated;

    @SerializedName("user")
    private long lastUsed = 0;

    @SerializedName("name")
    private String name;

    @SerializedName("value")
    private String value;

    protected BroadcastEntry(String name, String value) {
        this.name = name;
        setValue(value);
    }

    protected long getUpdated() {
        return updated;
    }

    public String getName() {
        return name;
    }

    /**
     * Reading counts as use: it stamps lastUsed, which isExpired weighs, and a null value comes
     * back as an empty string.
     */
    public String getValue() {
        lastUsed = System.currentTimeMillis();
        return value != null ? value : "";
    }


    public boolean isExpired(Long now) {
        // An entry expires six days (518,400,000 ms) after its last write or read, whichever is
        // later.
        return Math.max(updated, lastUsed) + (DateUtils.DAY_IN_MILLIS * 6) < now;
    }

    /**
     * True when the value holds a '$' followed later by another '$', with the first one not in the
     * last two characters. For example, "a$x$" gives true, while "ab$$" gives false because its
     * first '$' sits at index 2 of a length-4 string.
     */
    public boolean hasVariable() {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        int firstIndex = value.indexOf('$');
        if (firstIndex < 0 || firstIndex >= value.length() - 2) {
            return false;
        }
        return value.substring(firstIndex + 1).indexOf('$') >= 0;
    }

    /**
     * Set the value returning true if value has changed.
     */
    protected boolean setValue(String value) {
        // Counts as changed whenever the old value is null, even if the new one is null too, so
        // the constructor's call always reports a change.
        boolean changed = this.value == null || !this.value.equals(value);
        this.value = value;
        // The timestamp moves forward on every call, whether or not the value changed.
        this.updated = System.currentTimeMillis();
        return changed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these four fields back in this same order, so the two must
        // be edited together.
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeLong(this.updated);
        dest.writeLong(this.lastUsed);
    }

    protected BroadcastEntry(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
        this.updated = in.readLong();
        this.lastUsed = in.readLong();
    }

    public static final Parcelable.Creator<BroadcastEntry> CREATOR = new Parcelable.Creator<BroadcastEntry>() {
        @Override
        public BroadcastEntry createFromParcel(Parcel source) {
            return new BroadcastEntry(source);
        }

        @Override
        public BroadcastEntry[] newArray(int size) {
            return new BroadcastEntry[size];
        }
    };
}
