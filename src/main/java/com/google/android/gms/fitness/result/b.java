/*
 * Extends p for SessionReadResult and passes every call to the matching method on f(). Callers get
 * the data sets for one session, optionally narrowed to a DataType, the full session list, and the
 * status.
 */
package com.google.android.gms.fitness.result;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.p;
import com.google.android.gms.common.internal.y;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;

import java.util.List;

public class b extends p<SessionReadResult> {
    @y
    public b() {
    }

    @RecentlyNonNull
    public List<DataSet> i(@RecentlyNonNull Session session) {
        return f().C1(session);
    }

    /**
     * Takes the same session lookup as i, adding a DataType to narrow the returned data sets.
     */
    @RecentlyNonNull
    public List<DataSet> j(@RecentlyNonNull Session session, @RecentlyNonNull DataType dataType) {
        return f().G1(session, dataType);
    }

    @RecentlyNonNull
    public List<Session> k() {
        return f().H1();
    }

    @RecentlyNonNull
    public Status l() {
        return f().t();
    }
}
