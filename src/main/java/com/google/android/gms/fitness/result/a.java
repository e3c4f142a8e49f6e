/*
 * Extends p for DataReadResult and forwards each of its five calls to the matching method on f().
 * Every call therefore reads from that one object: the buckets, one data set by source or by type,
 * all data sets, and the status.
 */
package com.google.android.gms.fitness.result;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.p;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.List;

public class a extends p<DataReadResult> {
    @RecentlyNonNull
    public List<Bucket> i() {
        return f().C1();
    }

    /**
     * j and k both yield a single DataSet from the same object, chosen by source in j and by type
     * in k.
     */
    @RecentlyNonNull
    public DataSet j(@RecentlyNonNull DataSource dataSource) {
        return f().G1(dataSource);
    }

    @RecentlyNonNull
    public DataSet k(@RecentlyNonNull DataType dataType) {
        return f().H1(dataType);
    }

    @RecentlyNonNull
    public List<DataSet> l() {
        return f().L1();
    }

    @RecentlyNonNull
    public Status q() {
        return f().t();
    }
}
