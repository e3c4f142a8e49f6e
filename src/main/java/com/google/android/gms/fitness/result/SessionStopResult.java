/*
 * Pairs a Status with a list of Session objects and parcels them as status id 2 and sessions id 3,
 * with no field using id 1. The constructor wraps the session list as unmodifiable, so getSessions
 * gives callers a read-only view. equals, hashCode and toString all use the status and the
 * sessions.
 */
package com.google.android.gms.fitness.result;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.H;
import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.q;
import com.google.android.gms.common.internal.s;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.y;
import com.google.android.gms.fitness.data.Session;

import java.util.Collections;
import java.util.List;

@SafeParcelable.a(creator = "SessionStopResultCreator")
@SafeParcelable.f_2({4, 1000})
public class SessionStopResult extends AbstractSafeParcelable implements q {
    @RecentlyNonNull
    public static final Parcelable.Creator<SessionStopResult> CREATOR = new SessionStopResultCreator();

    @SafeParcelable.c_2(getter = "getStatus", id = 2)
    private final Status a_4;

    @SafeParcelable.c_2(getter = "getSessions", id = 3)
    private final List<Session> b;

    @SafeParcelable.b
    @y
    public SessionStopResult(@RecentlyNonNull @SafeParcelable.e_2(id = 2) Status status, @RecentlyNonNull @SafeParcelable.e_2(id = 3) List<Session> list) {
        this.a_4 = status;
        // Collections.unmodifiableList throws NullPointerException on null, so a null list fails
        // at construction rather than at a later read.
        this.b = Collections.unmodifiableList(list);
    }

    @RecentlyNonNull
    public List<Session> getSessions() {
        return this.b;
    }

    @Override
    public boolean equals(@H Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionStopResult)) {
            return false;
        }
        SessionStopResult sessionStopResult = (SessionStopResult) obj;
        // The status is compared by calling equals on this instance's field, so it is expected to
        // be non-null; the sessions go through s.b.
        if (!this.a_4.equals(sessionStopResult.a_4) || !s.b(this.b, sessionStopResult.b)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return s.c(this.a_4, this.b);
    }

    @Override // com.google.android.gms.common.api.q
    @RecentlyNonNull
    public Status getStatus() {
        return this.a_4;
    }

    @Override // java.lang.Object
    @RecentlyNonNull
    public String toString() {
        return s.d(this).a("status", this.a_4).a("sessions", this.b).toString();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(@RecentlyNonNull Parcel parcel, int i) {
        int a2 = com.google.android.gms.common.internal.safeparcel.a.a(parcel);
        // The ids 2 and 3 here must match the field annotations, and they are written in ascending
        // order.
        com.google.android.gms.common.internal.safeparcel.a.S(parcel, 2, getStatus(), i, false);
        com.google.android.gms.common.internal.safeparcel.a.d0(parcel, 3, getSessions(), false);
        com.google.android.gms.common.internal.safeparcel.a.b(parcel, a2);
    }
}
