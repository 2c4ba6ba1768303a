/*
 * Keeps the varargs array as given, so each index matches the order the views were passed in.
 */
package co.pelvozo.pay.view.adapter;

import android.view.View;

/**
 * Row views kept in a row's tag, so a reused row finds them by index without findViewById.
 */
public class ItemViewHolder2 {
    private View[] views;

    public ItemViewHolder2(View... views) {
        this.views = views;
    }

    public View[] getViews() {
        return views;
    }
}
