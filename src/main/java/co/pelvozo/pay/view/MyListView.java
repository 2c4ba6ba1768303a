/*
 * Adds nothing to NoScrollListView; it only supplies the constructor that layout inflation calls.
 */
package co.pelvozo.pay.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The full-height list under the name the bill screens use.
 */
public class MyListView extends NoScrollListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
