/*
 * Builds the popup's content in code: a shaded FrameLayout with a white ListView at its top, fed
 * by an ItemListAdapter. setData has to run before show for the list to have entries, and it also
 * sets the type that label uses to pick each entry's text. Each entry becomes an AdapterItem whose
 * TextView colour follows the entry's selected flag. The list is kept by reference, so the flags
 * live on the caller's own objects and carry over whenever the same list is passed again.
 */
package co.pelvozo.pay.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import co.pelvozo.pay.bean.AbstractSelect;
import co.pelvozo.pay.bean.DateSelect;
import co.pelvozo.pay.bean.SubPartner;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.view.adapter.AdapterItem;
import co.pelvozo.pay.view.adapter.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list under an anchor for choosing one sub-partner (its short name) or one date. The
 * chosen entry is marked selected and highlighted the next time the list opens. Tapping an entry
 * reports it and closes the list; tapping the shaded area below only closes it.
 */
public class SelectPopWindow<T extends AbstractSelect> {
    /**
     * Opaque ARGB text colours for the selected entry and for all other entries.
     */
    private static final int COLOR_SELECTED = 0xFF2F80ED;
    private static final int COLOR_NORMAL = 0xFF333333;

    private final PopupWindow popupWindow;
    private final ItemListAdapter adapter;
    private SubMerchantSelectView.PopWindowType type;
    /**
     * setData replaces this with the caller's list itself, so setting selected flags changes the
     * caller's objects.
     */
    private List<T> data = new ArrayList<>();
    private OnSelectListener onSelectListener;

    public SelectPopWindow(Activity activity, int width, int height) {
        FrameLayout root = new FrameLayout(activity);
        // Half-transparent black shows around the list; the root's click listener turns a tap
        // there into a dismiss.
        root.setBackgroundColor(0x80000000);
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        // WRAP_CONTENT keeps the list only as tall as its rows, leaving the rest of the root as
        // the tappable shade.
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter = new ItemListAdapter(activity);
        listView.setAdapter(adapter);
        popupWindow = DialogHelper.createPopupWindow(activity, root, width, height);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every flag is cleared first, so exactly one entry is marked after the tap.
                for (T item : data) {
                    item.setSelected(false);
                }
                T chosen = data.get(position);
                chosen.setSelected(true);
                // The list is dismissed before the listener is told, so the callback runs with the
                // list already closed.
                popupWindow.dismiss();
                if (onSelectListener != null) {
                    onSelectListener.onSelect(chosen);
                }
            }
        });
    }

    /**
     * type tells what the entries are: SubPartner for SUBMERCHANT, DateSelect for SELECT_DATA.
     */
    public void setData(SubMerchantSelectView.PopWindowType type, List<T> data) {
        this.type = type;
        this.data = data;
        List<AdapterItem> items = new ArrayList<>();
        // One AdapterItem per entry; the entry is the item's data, which ItemListAdapter passes
        // back to createView and bindView.
        for (T item : data) {
            items.add(new AdapterItem(item) {
                @Override
                public View createView(Context context, int position, Object item) {
                    TextView text = new TextView(context);
                    // 14dp converted to pixels for this screen, e.g. 42 px at density 3.
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
                    text.setPadding(padding, padding, padding, padding);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    // A new row gets its text and colour from the same code that refills a reused
                    // row, so both look alike.
                    bindView(context, position, text, item);
                    return text;
                }

                @Override
                public void bindView(Context context, int position, View view, Object item) {
                    AbstractSelect select = (AbstractSelect) item;
                    ((TextView) view).setText(label(select));
                    ((TextView) view).setTextColor(select.isSelected() ? COLOR_SELECTED : COLOR_NORMAL);
                }
            });
        }
        // setItems copies the list but does not notify the ListView, so the notify call is made
        // here.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private String label(AbstractSelect item) {
        // The cast follows the type given to setData, so entries must be of the class that type
        // names or the cast throws ClassCastException; any other type, null included, falls back
        // to String.valueOf.
        if (type == SubMerchantSelectView.PopWindowType.SELECT_DATA) {
            return ((DateSelect) item).getDate();
        }
        if (type == SubMerchantSelectView.PopWindowType.SUBMERCHANT) {
            return ((SubPartner) item).getShort_name();
        }
        return String.valueOf(item);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Opens the list right below the anchor.
     */
    public void show(View anchor) {
        // With no offsets, the popup's top-left corner sits at the anchor's bottom-left corner.
        popupWindow.showAsDropDown(anchor);
    }

    public interface OnSelectListener {
        void onSelect(AbstractSelect select);
    }
}
