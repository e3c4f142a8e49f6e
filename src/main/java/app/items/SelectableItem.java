/*
 * Extends three adapter interfaces and fixes their related item type arguments to SelectableItem.
 * It then redeclares their inherited members with @Override, so each signature keeps this item's
 * own type T and holder type VH.
 */
package app.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.h_2;
import com.mikepenz.fastadapter.m_2;
import com.mikepenz.fastadapter.r_2;

import java.util.List;

/**
 * An item whose related item types are all {@link SelectableItem}, to allow the chaining by any
 * instance.
 */
public interface SelectableItem<T, VH extends RecyclerView.h0_2> extends m_2<T, VH>, h_2<T, SelectableItem>, r_2<SelectableItem, SelectableItem> {

    @Override
    boolean a();

    @Override
    T b(boolean expanded);

    @Override
    void d(VH holder);

    @Override
    T e(boolean selected);

    @Override
    Object getTag();

    @Override
    int getType();

    @Override
    void i(VH holder, List<Object> payloads);

    @Override
    boolean isEnabled();

    @Override
    View j(Context ctx);

    @Override
    boolean m();

    @Override
    int n();

    @Override
    VH o(ViewGroup parent);

    @Override
    View p(Context ctx, ViewGroup parent);

    boolean withIdentifier(long identifier);

}
