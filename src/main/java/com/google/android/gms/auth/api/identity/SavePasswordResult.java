/*
 * Wraps the PendingIntent returned for a save-password request and carries it across a Parcel
 * under field id 1. The single field is final and set in the public constructor, so the intent is
 * fixed at creation. equals and hashCode both depend on that one intent.
 */
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.H;

import com.google.android.gms.common.internal.s;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.u;

/**
 * 表示 {@link SavePasswordRequest} 的输出信息。
 */
@SafeParcelable.a(creator = "SavePasswordResultCreator")
public class SavePasswordResult extends AbstractSafeParcelable {

    /**
     * Points the Parcelable framework at a SavePasswordResultCreator instance for rebuilding
     * objects.
     */
    public static final Parcelable.Creator<SavePasswordResult> CREATOR = new SavePasswordResultCreator();

    /**
     * 保存密码结果所带的 {@link PendingIntent}（必填）。
     */
    @SafeParcelable.c_2(id = 1, getter = "getPendingIntent")
    private final PendingIntent pendingIntent;

    @SafeParcelable.b
    public SavePasswordResult(@SafeParcelable.e_2(id = 1) PendingIntent pendingIntent) {
        this.pendingIntent = u.k(pendingIntent);
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    @Override
    public boolean equals(@H Object o) {
        if (!(o instanceof SavePasswordResult)) {
            return false;
        }
        SavePasswordResult that = (SavePasswordResult) o;
        return s.b(this.pendingIntent, that.pendingIntent);
    }

    @Override
    public int hashCode() {
        return s.c(this.pendingIntent);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = com.google.android.gms.common.internal.safeparcel.a.a(dest);
        // Passes the caller's flags on because the intent is itself a Parcelable.
        com.google.android.gms.common.internal.safeparcel.a.S(dest, 1, getPendingIntent(), flags, false);
        com.google.android.gms.common.internal.safeparcel.a.b(dest, start);
    }
}
