/*
 * Pairs a Status with a DataType that may be null and parcels them under field ids 1 and 3,
 * leaving id 2 unused. G1 builds a status-only instance with a null type, and getDataType passes
 * that null on to callers. equals and hashCode compare the same status and type, and toString
 * prints both.
 */
package com.google.android.gms.fitness.result;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.H;
import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.q;
import com.google.android.gms.common.internal.s;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.y;
import com.google.android.gms.fitness.data.DataType;

@Deprecated
@SafeParcelable.a(creator = "DataTypeResultCreator")
@SafeParcelable.f_2(1000)
public class DataTypeResult extends AbstractSafeParcelable implements q {
    @RecentlyNonNull
    public static final Parcelable.Creator<DataTypeResult> CREATOR = new DataTypeResultCreator();

    /**
     * Declared before the status field but written with id 3; the id, not the declaration order,
     * fixes its slot in the parcel.
     */
    @H
    @SafeParcelable.c_2(getter = "getDataType", id = 3)
    private final DataType b;

    @SafeParcelable.c_2(getter = "getStatus", id = 1)
    private final Status a_4;

    @SafeParcelable.b
    @y
    public DataTypeResult(@RecentlyNonNull @SafeParcelable.e_2(id = 1) Status status, @H @SafeParcelable.e_2(id = 3) DataType dataType) {
        this.a_4 = status;
        this.b = dataType;
    }

    @RecentlyNonNull
    @y
    public static DataTypeResult G1(@RecentlyNonNull Status status) {
        return new DataTypeResult(status, null);
    }

    @RecentlyNullable
    public DataType getDataType() {
        return this.b;
    }

    @Override
    public boolean equals(@H Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DataTypeResult)) {
            return false;
        }
        DataTypeResult dataTypeResult = (DataTypeResult) obj;
        // The status is compared by calling equals on this instance's field, while the type, which
        // G1 leaves null, is compared through s.b instead.
        if (!this.a_4.equals(dataTypeResult.a_4) || !s.b(this.b, dataTypeResult.b)) {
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
        return s.d(this).a("status", this.a_4).a("dataType", this.b).toString();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(@RecentlyNonNull Parcel parcel, int i) {
        int a2 = com.google.android.gms.common.internal.safeparcel.a.a(parcel);
        com.google.android.gms.common.internal.safeparcel.a.S(parcel, 1, getStatus(), i, false);
        // getDataType can return null here when the instance came from G1.
        com.google.android.gms.common.internal.safeparcel.a.S(parcel, 3, getDataType(), i, false);
        com.google.android.gms.common.internal.safeparcel.a.b(parcel, a2);
    }
}
