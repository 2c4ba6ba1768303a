/*
 * With nothing overridden, a row creates null, binds nothing and reports type 0. ItemListAdapter
 * reads the row's data through getData and hands it back as the data argument. A row that
 * overrides createView, bindView or viewType directly never reaches the other name of that pair.
 */
package co.pelvozo.pay.view.adapter;

import android.content.Context;
import android.view.View;

/**
 * One row of an ItemListAdapter, holding the data it shows. The adapter calls createView for a
 * new row and bindView to refill a reused one. Rows are written under either of two names for
 * each step, so the defaults delegate: createView to getView, bindView to updateView and
 * viewType to getViewType. A row overrides one name of each pair.
 */
public abstract class AdapterItem {
    private Object data;

    public AdapterItem(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public View createView(Context context, int position, Object data) {
        return getView(context, position, data);
    }

    public View getView(Context context, int position, Object data) {
        // ItemListAdapter returns this view to the ListView, so a row must override one of the two
        // create methods to produce a real view.
        return null;
    }

    public void bindView(Context context, int position, View view, Object data) {
        updateView(context, position, view, data);
    }

    public void updateView(Context context, int position, View view, Object data) {
    }

    /**
     * Must stay below the view type count given to the adapter.
     */
    public int viewType() {
        return getViewType();
    }

    public int getViewType() {
        return 0;
    }
}
