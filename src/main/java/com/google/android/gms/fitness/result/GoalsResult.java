/*
 * Carries a Status and a list of Goal objects as a Parcelable, with the status under id 1 and the
 * goals under id 2. Unlike DataSourcesResult and SessionStopResult, the list is kept exactly as
 * passed, so getGoals hands back the caller's own list and later changes to it show up in reads
 * and in what writeToParcel writes. The class overrides none of equals, hashCode or toString.
 */
package com.google.android.gms.fitness.result;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.q;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.y;
import com.google.android.gms.fitness.data.Goal;

import java.util.List;

@Deprecated
@SafeParcelable.a(creator = "GoalsResultCreator")
@SafeParcelable.f_2(1000)
public class GoalsResult extends AbstractSafeParcelable implements q {
    @RecentlyNonNull
    public static final Parcelable.Creator<GoalsResult> CREATOR = new GoalsResultCreator();

    @SafeParcelable.c_2(getter = "getGoals", id = 2)
    private final List<Goal> b;

    @SafeParcelable.c_2(getter = "getStatus", id = 1)
    private final Status a_4;

    @SafeParcelable.b
    @y
    public GoalsResult(@RecentlyNonNull @SafeParcelable.e_2(id = 1) Status status, @RecentlyNonNull @SafeParcelable.e_2(id = 2) List<Goal> list) {
        this.a_4 = status;
        // No copy or wrapper: the list object is shared with the caller.
        this.b = list;
    }

    @RecentlyNonNull
    public List<Goal> getGoals() {
        return this.b;
    }

    @Override // com.google.android.gms.common.api.q
    @RecentlyNonNull
    public Status getStatus() {
        return this.a_4;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(@RecentlyNonNull Parcel parcel, int i) {
        // The status goes first with id 1, then the goals with id 2, so the write order follows
        // the ids.
        int a2 = com.google.android.gms.common.internal.safeparcel.a.a(parcel);
        com.google.android.gms.common.internal.safeparcel.a.S(parcel, 1, getStatus(), i, false);
        com.google.android.gms.common.internal.safeparcel.a.d0(parcel, 2, getGoals(), false);
        com.google.android.gms.common.internal.safeparcel.a.b(parcel, a2);
    }
}
