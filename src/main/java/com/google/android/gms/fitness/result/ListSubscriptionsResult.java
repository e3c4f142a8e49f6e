/*
 * Holds a Status and a list of Subscription objects, parcelled as id 1 for the list and id 2 for
 * the status. H1 builds a status-only result with an empty list, and G1 picks out the
 * subscriptions for one DataType. The list is stored as passed, so getSubscriptions returns the
 * caller's list, while G1 returns a new unmodifiable one. equals, hashCode and toString use both
 * fields.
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
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
@SafeParcelable.a(creator = "ListSubscriptionsResultCreator")
@SafeParcelable.f_2({3, 1000})
public class ListSubscriptionsResult extends AbstractSafeParcelable implements q {
    @RecentlyNonNull
    public static final Parcelable.Creator<ListSubscriptionsResult> CREATOR = new ListSubscriptionsResultCreator();

    @SafeParcelable.c_2(getter = "getSubscriptions", id = 1)
    private final List<Subscription> a_4;

    @SafeParcelable.c_2(getter = "getStatus", id = 2)
    private final Status b;

    @SafeParcelable.b
    @y
    public ListSubscriptionsResult(@RecentlyNonNull @SafeParcelable.e_2(id = 1) List<Subscription> list, @RecentlyNonNull @SafeParcelable.e_2(id = 2) Status status) {
        // Stored without wrapping, unlike DataSourcesResult, so a caller who keeps the list can
        // still change this result's contents.
        this.a_4 = list;
        this.b = status;
    }

    @RecentlyNonNull
    @y
    public static ListSubscriptionsResult H1(@RecentlyNonNull Status status) {
        return new ListSubscriptionsResult(Collections.emptyList(), status);
    }

    @RecentlyNonNull
    public List<Subscription> getSubscriptions() {
        return this.a_4;
    }

    // Calls equals on dataType rather than on each L1(), so a subscription whose L1() is null is
    // just skipped; a null dataType throws on the first element, but on an empty list the loop
    // never runs and an empty list is returned.
    @RecentlyNonNull
    public List<Subscription> G1(@RecentlyNonNull DataType dataType) {
        ArrayList arrayList = new ArrayList();
        for (Subscription subscription : this.a_4) {
            if (dataType.equals(subscription.L1())) {
                arrayList.add(subscription);
            }
        }
        return Collections.unmodifiableList(arrayList);
    }

    @Override
    public boolean equals(@H Object obj) {
        // Beyond identity, the status is checked first and the list only if the statuses are
        // equal.
        if (this != obj) {
            if (!(obj instanceof ListSubscriptionsResult)) {
                return false;
            }
            ListSubscriptionsResult listSubscriptionsResult = (ListSubscriptionsResult) obj;
            if (!this.b.equals(listSubscriptionsResult.b) || !s.b(this.a_4, listSubscriptionsResult.a_4)) {
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return s.c(this.b, this.a_4);
    }

    @Override // com.google.android.gms.common.api.q
    @RecentlyNonNull
    public Status getStatus() {
        return this.b;
    }

    @Override // java.lang.Object
    @RecentlyNonNull
    public String toString() {
        return s.d(this).a("status", this.b).a("subscriptions", this.a_4).toString();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(@RecentlyNonNull Parcel parcel, int i) {
        int a2 = com.google.android.gms.common.internal.safeparcel.a.a(parcel);
        // The list is written first with id 1 and the status second with id 2, matching the field
        // annotations.
        com.google.android.gms.common.internal.safeparcel.a.d0(parcel, 1, getSubscriptions(), false);
        com.google.android.gms.common.internal.safeparcel.a.S(parcel, 2, getStatus(), i, false);
        com.google.android.gms.common.internal.safeparcel.a.b(parcel, a2);
    }
}
