/*
 * Edits the settlement filter: a begin date, an end date and one sub-partner, each starting from
 * the values SettlementManager already holds. Tapping a date button opens a picker that updates
 * the matching calendar and millisecond field, and taps on the grid move the single selection. OK
 * writes all three values back to SettlementManager, posts event 1020 on the default EventBus and
 * finishes the host activity. loadFilterState has to run before setupPartnerGrid and
 * initDateButtons, since both read the state it loads.
 */
package co.pelvozo.pay.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.SettlementManager;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.ListItem;
import co.pelvozo.pay.bean.SubPartner;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.view.adapter.AdapterItem;
import co.pelvozo.pay.view.adapter.ItemListAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SettlementFilterFragment extends BaseFragment {

    Button beginButton;
    Button endButton;
    Button okButton;
    private GridView partnerGrid;
    private LinearLayout partnerContainer;
    /**
     * Both calendars start at the current time and are moved to the saved dates when those exist;
     * the pickers open on their dates.
     */
    Calendar beginCalendar = Calendar.getInstance();
    Calendar endCalendar = Calendar.getInstance();
    /**
     * Zero or less counts as no date chosen, both when labelling the buttons here and when the
     * value is read back from SettlementManager.
     */
    private long beginMillis;
    private long endMillis;
    private String selectedPartner = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settlement_filter, container, false);
        setupToolbar(view);
        partnerGrid = (GridView) view.findViewById(R.id.gvPartners);
        partnerContainer = (LinearLayout) view.findViewById(R.id.llPartner);

        beginButton = (Button) view.findViewById(R.id.btnBegin);
        beginButton.setOnClickListener(clickListener);
        endButton = (Button) view.findViewById(R.id.btnEnd);
        endButton.setOnClickListener(clickListener);
        okButton = (Button) view.findViewById(R.id.btnOK);
        okButton.setOnClickListener(clickListener);

        loadFilterState();
        setupPartnerGrid();
        initDateButtons();
        return view;
    }

    /**
     * isStart decides which calendar, button and millisecond field the chosen date goes into.
     */
    private void showDatePicker(final boolean isStart) {
        Calendar c;
        if (isStart) {
            c = beginCalendar;
        } else {
            c = endCalendar;
        }
        // This sets the process-wide default locale from the resource configuration, which affects
        // all later locale-dependent formatting and not only this dialog.
        Locale.setDefault(getResources().getConfiguration().locale);

        DatePickerDialog dialog = new DatePickerDialog(getContext(), DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                if (isStart) {
                    // set(year, month, day) keeps the calendar's current time of day, so the
                    // stored milliseconds include the time-of-day from creation or from the saved
                    // value. Cancelling the dialog leaves the fields unchanged.
                    beginCalendar.set(year, month, day);
                    beginButton.setText(Logger.formatDate(beginCalendar.getTime()));
                    beginMillis = beginCalendar.getTimeInMillis();
                } else {
                    endCalendar.set(year, month, day);
                    endButton.setText(Logger.formatDate(endCalendar.getTime()));
                    endMillis = endCalendar.getTimeInMillis();
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnOK:
                    submitFilter();
                    break;
                case R.id.btnBegin:
                    showDatePicker(true);
                    break;
                case R.id.btnEnd:
                    showDatePicker(false);
                    break;
            }
        }
    };

    /**
     * Shows saved dates as yyyy-MM-dd; unset dates get the placeholder text in the summary colour.
     */
    private void initDateButtons() {
        if (beginMillis > 0) {
            beginButton.setText(Logger.formatDate(beginMillis, "yyyy-MM-dd"));
        } else {
            beginButton.setText(R.string.start_date);
            beginButton.setTextColor(getResources().getColor(R.color.generic_summary_color));
        }
        if (endMillis > 0) {
            endButton.setText(Logger.formatDate(endMillis, "yyyy-MM-dd"));
        } else {
            endButton.setText(R.string.end_date);
            endButton.setTextColor(getResources().getColor(R.color.generic_summary_color));
        }

    }

    private void loadFilterState() {
        beginMillis = SettlementManager.getInstance(getContext()).getBeginTime();
        endMillis = SettlementManager.getInstance(getContext()).getEndTime();
        selectedPartner = SettlementManager.getInstance(getContext()).getAppClientIds();
        // The pickers open at the saved dates.
        if (beginMillis > 0) {
            beginCalendar.setTimeInMillis(beginMillis);
        }
        if (endMillis > 0) {
            endCalendar.setTimeInMillis(endMillis);
        }
    }

    /**
     * With no sub-partners the grid is hidden and selectedPartner keeps its saved value, which is
     * still submitted on OK.
     */
    private void setupPartnerGrid() {
        List<SubPartner> subPartners = UserManager.getInstance(getContext()).getSubPartners();
        if (subPartners == null || subPartners.isEmpty()) {
            partnerContainer.setVisibility(View.GONE);
            partnerGrid.setVisibility(View.GONE);
            return;
        }
        final List<ListItem> items = new ArrayList<>();
        for (SubPartner subPartner : subPartners) {
            ListItem item = new ListItem(subPartner.getClientId(), subPartner.getShort_name());
            items.add(item);
        }

        final ItemListAdapter adapter = new ItemListAdapter(getContext());

        List<AdapterItem> adapterItems = new ArrayList<>();
        for (ListItem item : items) {
            // A saved partner is highlighted only when it equals ListItem.name, while the grid
            // shows ListItem.value; if nothing matches, no cell is highlighted and the saved value
            // is kept.
            if (item.name.equals(selectedPartner)) {
                item.selected = true;
            }
            PartnerItem partnerItem = new PartnerItem(item);
            adapterItems.add(partnerItem);
        }
        adapter.setItems(adapterItems);

        partnerGrid.setAdapter(adapter);
        partnerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // All flags are cleared before the tapped one is set, so at most one partner is
                // marked, and notifyDataSetChanged redraws the cells through bindView.
                for (ListItem item : items) {
                    item.selected = false;
                }

                items.get(position).selected = true;
                selectedPartner = items.get(position).name;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * All three values are written even if unchanged, and the event goes out before the activity
     * closes.
     */
    private void submitFilter() {
        SettlementManager sm = SettlementManager.getInstance(getContext());
        sm.setBeginTime(beginMillis);
        sm.setEndTime(endMillis);
        sm.setAppClientIds(selectedPartner);

        Event event = new Event(1020);
        EventBus.getDefault().post(event);
        getActivity().finish();
    }

    /**
     * Grid cell for one partner: the selected one gets the red background and white text, the
     * others gray with the name colour. createView and bindView apply the same styling, so reused
     * cells follow the current flags.
     */
    public class PartnerItem extends AdapterItem {

        public PartnerItem(Object o) {
            super(o);
        }

        @Override
        public View createView(Context context, int position, Object o) {
            View view = LayoutInflater.from(SettlementFilterFragment.this.getContext()).inflate(R.layout.list_item_transaction_filter, null, false);
            TextView nameView = (TextView) view.findViewById(R.id.txtName);
            ListItem listItem = (ListItem) o;
            nameView.setText(listItem.value);
            view.setBackgroundResource(listItem.selected ? R.drawable.btn_red_radius_selected : R.drawable.btn_gray_radius_nm);
            nameView.setTextColor(listItem.selected ? SettlementFilterFragment.this.getResources().getColor(R.color.white) : SettlementFilterFragment.this.getResources().getColor(R.color.generic_name_color));
            return view;
        }

        @Override
        public void bindView(Context context, int position, View view, Object o) {
            ListItem listItem = (ListItem) o;
            view.setBackgroundResource(listItem.selected ? R.drawable.btn_red_radius_selected : R.drawable.btn_gray_radius_nm);
            TextView nameView = (TextView) view.findViewById(R.id.txtName);
            nameView.setText(listItem.value);
            nameView.setTextColor(listItem.selected ? SettlementFilterFragment.this.getResources().getColor(R.color.white) : SettlementFilterFragment.this.getResources().getColor(R.color.generic_name_color));

        }
    }
}
