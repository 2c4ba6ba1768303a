/*
 * Subclasses fill itemView from one item in bind, which MultiTypeAdapter calls each time the row
 * shows a position.
 */
package co.pelvozo.pay.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A RecyclerView row of a MultiTypeAdapter that shows one item.
 */
public abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item);
}
