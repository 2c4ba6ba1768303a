/*
 * Keeps its own list of ItemObj rows. Callers add to it with addItems, empty it with clearItems
 * and redraw with refresh; none of these notify the RecyclerView on their own. Each row's type
 * field serves as its view type and is passed to createItemHolder.
 */
package co.pelvozo.pay.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import co.pelvozo.pay.bean.ItemObj;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over ItemObj rows: the row's type is its view type, the subclass makes a
 * holder for each type, and a tap on a row reports that row's ItemObj.
 */
public abstract class MultiTypeAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    protected Context context;
    private List<ItemObj> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public MultiTypeAdapter(Context context) {
        this.context = context;
    }

    public abstract ItemViewHolder createItemHolder(ViewGroup parent, int viewType);

    public void addItems(List<? extends ItemObj> items) {
        // The elements are appended into this adapter's own list, so later changes to the caller's
        // list do not show here.
        this.items.addAll(items);
    }

    public void clearItems() {
        items.clear();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final ItemObj item = items.get(position);
        // Through the raw holder type, bind takes any ItemObj, so the holder made for a type must
        // accept that row's item; hence the suppressed unchecked warning.
        holder.bind(item);
        // A new listener on each bind captures this position's item, so a recycled view reports
        // the item it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, item);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Object item);
    }
}
