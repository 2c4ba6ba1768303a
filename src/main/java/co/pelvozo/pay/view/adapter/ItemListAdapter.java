/*
 * Keeps a private list of AdapterItems and answers BaseAdapter's questions from it: count, item,
 * type and row view. Each position serves as its id. When the ListView has no row to recycle, the
 * item at that position creates one; otherwise that item refills the recycled row.
 */
package co.pelvozo.pay.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over AdapterItems: each item makes and fills its own row. Lists mixing row layouts
 * pass their number of view types, and each item reports its type through viewType().
 */
public class ItemListAdapter extends BaseAdapter {
    private Context context;
    private int viewTypeCount;
    private List<AdapterItem> items = new ArrayList<>();

    public ItemListAdapter(Context context) {
        // With a single view type, any recycled row can be reused at any position.
        this(context, 1);
    }

    public ItemListAdapter(Context context, int viewTypeCount) {
        this.context = context;
        this.viewTypeCount = viewTypeCount;
    }

    /**
     * Replaces all items. The caller notifies the list.
     */
    public void setItems(List<? extends AdapterItem> items) {
        // A copy is kept, so later changes to the caller's list reach the adapter only through
        // another setItems.
        this.items = new ArrayList<>(items);
    }

    /**
     * Appends items after the current ones. The caller notifies the list.
     */
    public void addItems(List<? extends AdapterItem> items) {
        this.items.addAll(items);
    }

    public int getDataSize() {
        return items.size();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdapterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a different item after the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView hands back only a row of the same type as convertView, so a row's bindView can
        // rely on its own layout.
        return items.get(position).viewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterItem item = items.get(position);
        if (convertView == null) {
            return item.createView(context, position, item.getData());
        }
        item.bindView(context, position, convertView, item.getData());
        return convertView;
    }
}
