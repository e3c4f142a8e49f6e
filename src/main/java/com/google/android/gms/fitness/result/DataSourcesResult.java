/*
 * Holds a Status together with a list of DataSource objects and carries both across process
 * boundaries as a Parcelable. The constructor wraps the list in an unmodifiable view, so
 * getDataSources and the filter G1 read it but nothing can write to it through this object.
 * writeToParcel puts the list under field id 1 and the status under id 2, matching the ids on the
 * field and constructor annotations. equals, hashCode and toString all use the same two fields.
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
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SafeParcelable.a(creator = "DataSourcesResultCreator")
@SafeParcelable.f_2(1000)
public class DataSourcesResult extends AbstractSafeParcelable implements q {
    @RecentlyNonNull
    public static final Parcelable.Creator<DataSourcesResult> CREATOR = new DataSourcesResultCreator();

    @SafeParcelable.c_2(getter = "getDataSources", id = 1)
    private final List<DataSource> a_4;

    @SafeParcelable.c_2(getter = "getStatus", id = 2)
    private final Status b;

    @SafeParcelable.b
    @y
    public DataSourcesResult(@RecentlyNonNull @SafeParcelable.e_2(id = 1) List<DataSource> list, @RecentlyNonNull @SafeParcelable.e_2(id = 2) Status status) {
        // The view still shows later changes made to the passed list by whoever keeps it; it only
        // blocks writes through this object.
        this.a_4 = Collections.unmodifiableList(list);
        this.b = status;
    }

    @RecentlyNonNull
    public List<DataSource> getDataSources() {
        return this.a_4;
    }

    /**
     * Builds a new list of the sources whose H1() equals dataType, in their stored order, and
     * returns it unmodifiable; when nothing matches, an empty list comes back.
     */
    @RecentlyNonNull
    public List<DataSource> G1(@RecentlyNonNull DataType dataType) {
        ArrayList arrayList = new ArrayList();
        for (DataSource dataSource : this.a_4) {
            // H1() is the receiver of equals here, so the check depends on each source's H1()
            // being non-null.
            if (dataSource.H1().equals(dataType)) {
                arrayList.add(dataSource);
            }
        }
        return Collections.unmodifiableList(arrayList);
    }

    @Override
    public boolean equals(@H Object obj) {
        // Beyond identity, the other object must be a DataSourcesResult whose status is equal and
        // for which s.b returns true on the two lists.
        if (this != obj) {
            if (obj instanceof DataSourcesResult) {
                DataSourcesResult dataSourcesResult = (DataSourcesResult) obj;
                if (!this.b.equals(dataSourcesResult.b) || !s.b(this.a_4, dataSourcesResult.a_4)) {
                    return false;
                }
                return true;
            }
            return false;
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
        return s.d(this).a("status", this.b).a("dataSources", this.a_4).toString();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(@RecentlyNonNull Parcel parcel, int i) {
        // a2 from a(parcel) is handed back to b(parcel, a2) after both fields, so every field
        // write must stay between these two calls.
        int a2 = com.google.android.gms.common.internal.safeparcel.a.a(parcel);
        com.google.android.gms.common.internal.safeparcel.a.d0(parcel, 1, getDataSources(), false);
        com.google.android.gms.common.internal.safeparcel.a.S(parcel, 2, getStatus(), i, false);
        com.google.android.gms.common.internal.safeparcel.a.b(parcel, a2);
    }
}
