/*
 * A bottom-sheet dialog for choosing transaction filters: channel, gateway method, status,
 * sub-partner, date range and clearing status. createDialog inflates the layout, reads the stored
 * filter values from TransactionQueryManager, and builds one single-choice chip grid per filter
 * that writes the tapped item's key into a field. The date buttons and time presets update the
 * begin and end calendars and millis. OK writes every field back to the manager, posts Event 1006
 * on the default EventBus and dismisses the dialog. The setup methods and FilterItem need context
 * and the view fields set by createDialog first.
 */
package co.pelvozo.pay.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.bean.ListItem;
import co.pelvozo.pay.bean.SubPartner;
import co.pelvozo.pay.api.TransactionQueryManager;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.view.adapter.AdapterItem;
import co.pelvozo.pay.view.adapter.ItemListAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransactionFilterDialog {


    private GridView channelGrid;
    private GridView methodGrid;
    private GridView timeGrid;
    private GridView statusGrid;
    private GridView clearingGrid;
    private GridView partnerGrid;
    private View topView;
    private Context context;
    private LinearLayout partnerLayout;

    Button beginButton;
    Button endButton;
    Button okButton;

    /**
     * Seed values for the date pickers. A time preset replaces them with new instances.
     */
    Calendar beginCalendar = Calendar.getInstance();
    Calendar endCalendar = Calendar.getInstance();

    private String channel = "ALL";
    private String method = "ALL";
    private String status = "ALL";
    /**
     * Never loaded from the manager, so it starts null and no time chip is highlighted when the
     * dialog opens.
     */
    private String timeRange;
    /**
     * Zero means no date is set. refreshDateButtons only writes button text for values above zero.
     */
    private long beginMillis;
    private long endMillis;
    /**
     * Keys that do not match a chip key leave every chip in that grid unhighlighted.
     */
    private String partner = "";
    private String clearingStatus = "";

    Dialog dialog;

    /**
     * Shows one chip per payment channel and marks the chip whose key equals the loaded channel. A
     * tap clears every mark, marks the tapped chip and stores its key.
     */
    private void setupChannelGrid() {

        final List<ListItem> items = new ArrayList<ListItem>();
        items.add(new ListItem("WECHAT", context.getString(R.string.transaction_filter_ch_wechat)));
        items.add(new ListItem("ALIPAY", context.getString(R.string.transaction_filter_ch_alipay)));
        items.add(new ListItem("ALIPAYONLINE", context.getString(R.string.transaction_filter_ch_alipay_ol)));
        items.add(new ListItem("ALIPAYPLUS", context.getString(R.string.transaction_filter_ch_alipay_plus)));
        items.add(new ListItem("ALL", context.getString(R.string.transaction_filter_all)));

        final ItemListAdapter adapter = new ItemListAdapter(context);
        final List<AdapterItem> adapterItems = new ArrayList<AdapterItem>();

        for (ListItem item : items) {
            if (item.name.equals(channel))
                item.selected = true;
            // FilterItem is given the same ListItem object, not a copy, so changing selected in
            // the click handler changes what the item draws after notifyDataSetChanged.
            adapterItems.add(new FilterItem(item));
        }

        adapter.setItems(adapterItems);

        channelGrid.setAdapter(adapter);

        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clearing every mark first keeps the grid to a single choice.
                for (ListItem item : items) {
                    item.selected = false;
                }
                items.get(i).selected = true;
                channel = items.get(i).name;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Opens a date picker that starts on the begin or end calendar. Choosing a date updates that
     * calendar, its button text and its millis field together.
     */
    private void showDatePicker(final boolean isBegin) {

        Calendar initCalendar;

        if (isBegin)
            initCalendar = beginCalendar;
        else
            initCalendar = endCalendar;

        // Sets the JVM default locale for the whole process, not just for this picker, to the
        // locale of the context's configuration.
        Locale.setDefault(context.getResources().getConfiguration().locale);

        DatePickerDialog datePickerDialog =
                new DatePickerDialog(
                        context, DatePickerDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                if (isBegin) {
                                    // Calendar.set changes only the date fields and keeps the time
                                    // of day already held. The month is 0-based, as DatePicker
                                    // supplies it.
                                    beginCalendar.set(year, month, dayOfMonth);
                                    beginButton.setText(Logger.formatDate(beginCalendar.getTime()));
                                    beginMillis = beginCalendar.getTimeInMillis();
                                } else {
                                    endCalendar.set(year, month, dayOfMonth);
                                    endButton.setText(Logger.formatDate(endCalendar.getTime()));
                                    endMillis = endCalendar.getTimeInMillis();
                                }
                            }
                        }, initCalendar.get(Calendar.YEAR), initCalendar.get(Calendar.MONTH), initCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Only dates above zero are written, so an unset date leaves the button with its layout text.
     */
    private void refreshDateButtons() {

        if (beginMillis > 0) {
            beginButton.setText(Logger.formatDate(beginMillis, "yyyy-MM-dd"));
        }
        if (endMillis > 0) {
            endButton.setText(Logger.formatDate(endMillis, "yyyy-MM-dd"));
        }
    }

    /**
     * Reads each stored value from the manager into the matching field before the grids are built,
     * so the grids can highlight it.
     */
    private void loadSavedFilters() {
        channel = TransactionQueryManager.getInstance(context).getChannel();
        method = TransactionQueryManager.getInstance(context).getGatewayApp();
        status = TransactionQueryManager.getInstance(context).getStatus();
        beginMillis = TransactionQueryManager.getInstance(context).getBeginDate();
        endMillis = TransactionQueryManager.getInstance(context).getEndDate();
        partner = TransactionQueryManager.getInstance(context).getAppClientIds();
        clearingStatus = TransactionQueryManager.getInstance(context).getClearingStatus();
    }

    /**
     * The keys are whole strings, compared as written, so a stored value of "7,2" would not match
     * the "2,7" chip.
     */
    private void setupMethodGrid() {

        final List<ListItem> items = new ArrayList<ListItem>();
        items.add(new ListItem("2,7", context.getString(R.string.transaction_filter_mt_qr)));
        items.add(new ListItem("0,1", context.getString(R.string.transaction_filter_mt_store)));
        items.add(new ListItem("5,6", context.getString(R.string.transaction_filter_mt_api)));
        items.add(new ListItem("3", context.getString(R.string.transaction_filter_mt_api_ol)));
        items.add(new ListItem("4", context.getString(R.string.transaction_filter_mt_h5)));
        items.add(new ListItem("ALL", context.getString(R.string.transaction_filter_all)));

        final ItemListAdapter adapter = new ItemListAdapter(context);
        final List<AdapterItem> adapterItems = new ArrayList<AdapterItem>();

        for (ListItem item : items) {
            if (item.name.equals(method))
                item.selected = true;
            adapterItems.add(new FilterItem(item));
        }

        adapter.setItems(adapterItems);

        methodGrid.setAdapter(adapter);

        methodGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for (ListItem item : items) {
                    item.selected = false;
                }
                items.get(i).selected = true;
                method = items.get(i).name;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds one chip per sub-partner, with the client id as key and the short name as label.
     */
    private void setupPartnerGrid() {

        List<SubPartner> subPartners = UserManager.getInstance(context).getSubPartners();

        // With no sub-partners the whole section is hidden and partner keeps the value loaded from
        // the manager.
        if (subPartners == null || subPartners.isEmpty()) {
            partnerLayout.setVisibility(View.GONE);
            partnerGrid.setVisibility(View.GONE);
            return;
        }
        final List<ListItem> items = new ArrayList<ListItem>();
        for (SubPartner subPartner : subPartners) {
            items.add(new ListItem(subPartner.getClientId(), subPartner.getShort_name()));
        }

        final ItemListAdapter adapter = new ItemListAdapter(context);
        final List<AdapterItem> adapterItems = new ArrayList<AdapterItem>();

        for (ListItem item : items) {
            if (item.name.equals(partner))
                item.selected = true;
            adapterItems.add(new FilterItem(item));
        }

        adapter.setItems(adapterItems);

        partnerGrid.setAdapter(adapter);

        partnerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for (ListItem item : items) {
                    item.selected = false;
                }
                items.get(i).selected = true;
                partner = items.get(i).name;
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * The labels are literal text, not string resources. There is no "all" chip, so an empty
     * loaded value leaves nothing highlighted.
     */
    private void setupClearingGrid() {

        final List<ListItem> items = new ArrayList<ListItem>();
        items.add(new ListItem("0", "Ready To Clear"));
        items.add(new ListItem("1", "Cleared"));
        items.add(new ListItem("2", "Pre-authorization"));

        final ItemListAdapter adapter = new ItemListAdapter(context);
        final List<AdapterItem> adapterItems = new ArrayList<AdapterItem>();

        for (ListItem item : items) {
            if (item.name.equals(clearingStatus))
                item.selected = true;
            adapterItems.add(new FilterItem(item));
        }

        adapter.setItems(adapterItems);

        clearingGrid.setAdapter(adapter);

        clearingGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for (ListItem item : items) {
                    item.selected = false;
                }
                items.get(i).selected = true;
                clearingStatus = items.get(i).name;
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * A preset overwrites both calendars, both button texts and both millis values, replacing any
     * dates picked by hand.
     */
    private void setupTimeGrid() {

        final List<ListItem> items = new ArrayList<ListItem>();
        items.add(new ListItem("1", context.getString(R.string.statistic_filter_month_last)));
        items.add(new ListItem("2", context.getString(R.string.statistic_filter_month_this)));
        items.add(new ListItem("3", context.getString(R.string.statistic_filter_year_this)));

        final ItemListAdapter adapter = new ItemListAdapter(context);
        final List<AdapterItem> adapterItems = new ArrayList<AdapterItem>();

        for (ListItem item : items) {
            if (item.name.equals(timeRange))
                item.selected = true;
            adapterItems.add(new FilterItem(item));
        }

        adapter.setItems(adapterItems);

        timeGrid.setAdapter(adapter);

        timeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for (ListItem item : items) {
                    item.selected = false;
                }
                items.get(i).selected = true;
                timeRange = items.get(i).name;
                adapter.notifyDataSetChanged();

                Date date = new Date();
                if (items.get(i).name.equals("1")) {
                    //Last Month
                    beginCalendar = Calendar.getInstance();
                    beginCalendar.setTime(date);
                    // The calendar goes back one month and then to day 1. Run on the 15th of month
                    // M, this gives the 1st of month M-1.
                    beginCalendar.add(Calendar.MONTH, -1);
                    beginCalendar.set(Calendar.DATE, 1);
                    beginButton.setText(Logger.formatDate(beginCalendar.getTime()));

                    endCalendar = Calendar.getInstance();
                    endCalendar.setTime(date);
                    // Going to the 1st of this month and then back one day gives the last day of
                    // the previous month. In January this rolls back into December of the previous
                    // year.
                    endCalendar.set(Calendar.DATE, 1);
                    endCalendar.add(Calendar.DATE, -1);
                } else if (items.get(i).name.equals("2")) {
                    //This Month
                    beginCalendar = Calendar.getInstance();
                    beginCalendar.setTime(date);
                    beginCalendar.set(Calendar.DATE, 1);
                    beginButton.setText(Logger.formatDate(beginCalendar.getTime()));

                    // For "this month" and "this year" the end is the current moment.
                    endCalendar = Calendar.getInstance();
                    endCalendar.setTime(date);
                } else if (items.get(i).name.equals("3")) {
                    //This Year
                    beginCalendar = Calendar.getInstance();
                    beginCalendar.setTime(date);
                    // Day 1 of the year is the 1st of January of the current year.
                    beginCalendar.set(Calendar.DAY_OF_YEAR, 1);
                    beginButton.setText(Logger.formatDate(beginCalendar.getTime()));

                    endCalendar = Calendar.getInstance();
                    endCalendar.setTime(date);
                }
                // Shared by all three presets. Both millis values keep the current time of day,
                // because only date fields were changed.
                endButton.setText(Logger.formatDate(endCalendar.getTime()));
                beginMillis = beginCalendar.getTimeInMillis();
                endMillis = endCalendar.getTimeInMillis();
            }
        });
    }

    /**
     * The keys are SUCCESS, ALL_REFUNDED and PAID. A loaded status outside these three, such as
     * the field's starting "ALL", highlights nothing.
     */
    private void setupStatusGrid() {

        final List<ListItem> items = new ArrayList<ListItem>();
        items.add(new ListItem("SUCCESS", context.getString(R.string.transaction_filter_st_success)));
        items.add(new ListItem("ALL_REFUNDED", context.getString(R.string.transaction_filter_st_refunded)));
        items.add(new ListItem("PAID", context.getString(R.string.transaction_filter_all)));

        final ItemListAdapter adapter = new ItemListAdapter(context);
        final List<AdapterItem> adapterItems = new ArrayList<AdapterItem>();

        for (ListItem item : items) {
            if (item.name.equals(status))
                item.selected = true;
            adapterItems.add(new FilterItem(item));
        }

        adapter.setItems(adapterItems);

        statusGrid.setAdapter(adapter);

        statusGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for (ListItem item : items) {
                    item.selected = false;
                }
                items.get(i).selected = true;
                status = items.get(i).name;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Dispatches on the clicked view's id. The top area dismisses the dialog without saving
     * anything.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnBegin:
                    showDatePicker(true);
                    break;
                case R.id.btnEnd:
                    showDatePicker(false);
                    break;
                case R.id.btnOK:
                    submitFilter();
                    break;
                case R.id.view_top:
                    dialog.dismiss();
                default:
                    break;
            }
        }
    };

    /**
     * Stores all seven fields in the manager before posting the event, so a subscriber that reads
     * the manager when it gets event 1006 sees the new values.
     */
    private void submitFilter() {

        TransactionQueryManager transactionManager = TransactionQueryManager.getInstance(context);

        transactionManager.setChannel(channel);
        transactionManager.setStatus(status);
        transactionManager.setGatewayApp(method);
        transactionManager.setBeginDate(beginMillis);
        transactionManager.setEndDate(endMillis);
        transactionManager.setAppClientIds(partner);
        transactionManager.setClearingStatus(clearingStatus);

        // 1006 is the event code posted to EventBus subscribers.
        Event event = new Event(1006);
        EventBus.getDefault().post(event);

        // Dismisses last, so the dialog stays open until the values are stored and the event is
        // posted.
        dialog.dismiss();
    }

    /**
     * Must run before any other method, because it sets context, finds every view, loads the
     * stored values and then builds the grids.
     */
    public Dialog createDialog(LayoutInflater inflater, Context context) {

        // Stored first, because every setup method and FilterItem read this field.
        this.context = context;
        View contentView = inflater.inflate(R.layout.dialog_transaction_filter, null, false);

        topView = contentView.findViewById(R.id.view_top);
        channelGrid = (GridView) contentView.findViewById(R.id.gvChannel);
        methodGrid = (GridView) contentView.findViewById(R.id.gvMethod);
        statusGrid = (GridView) contentView.findViewById(R.id.gvStatus);
        partnerGrid = (GridView) contentView.findViewById(R.id.gvPartners);
        timeGrid = (GridView) contentView.findViewById(R.id.gvSelectTime);
        clearingGrid = (GridView) contentView.findViewById(R.id.gvClearingStatus);

        partnerLayout = (LinearLayout) contentView.findViewById(R.id.llPartner);


        beginButton = (Button) contentView.findViewById(R.id.btnBegin);
        beginButton.setOnClickListener(clickListener);
        endButton = (Button) contentView.findViewById(R.id.btnEnd);
        endButton.setOnClickListener(clickListener);
        okButton = (Button) contentView.findViewById(R.id.btnOK);
        okButton.setOnClickListener(clickListener);
        topView.setOnClickListener(clickListener);

        // Has to come before the grid setup, or the grids would highlight the field defaults
        // instead of the stored values.
        loadSavedFilters();

        setupChannelGrid();
        setupMethodGrid();
        setupStatusGrid();
        setupPartnerGrid();

        // Fills the date buttons from the loaded millis.
        refreshDateButtons();
        setupTimeGrid();
        setupClearingGrid();
        // The returned dialog is kept so the OK and top-area clicks can dismiss it.
        dialog = DialogHelper.showBottomDialog(context, contentView);
        return dialog;
    }

    /**
     * An inner class, so it uses the outer dialog's context for inflating views and reading
     * resources, not the context argument.
     */
    public class FilterItem extends AdapterItem {
        public FilterItem(Object data) {
            super(data);
        }

        @Override
        public View createView(Context context, int position, Object object) {
            // Draws a chip with its label. A selected chip gets white text on the blue background,
            // and an unselected one gets the generic name colour on grey.
            View view = LayoutInflater.from(TransactionFilterDialog.this.context).inflate(R.layout.list_item_transaction_filter, null, false);
            TextView txtName = (TextView) view.findViewById(R.id.txtName);
            ListItem item = (ListItem) object;
            txtName.setText(item.value);
            txtName.setTextColor(item.selected ? TransactionFilterDialog.this.context.getResources().getColor(R.color.white) : TransactionFilterDialog.this.context.getResources().getColor(R.color.generic_name_color));
            view.setBackgroundResource(item.selected ? R.drawable.btn_generic_blue : R.drawable.btn_generic_gray);
            return view;
        }

        @Override
        public void bindView(Context context, final int position, View view, Object object) {
            ListItem item = (ListItem) object;

            TextView txtName = (TextView) view.findViewById(R.id.txtName);
            txtName.setTextColor(item.selected ? TransactionFilterDialog.this.context.getResources().getColor(R.color.white) : TransactionFilterDialog.this.context.getResources().getColor(R.color.generic_name_color));
            view.setBackgroundResource(item.selected ? R.drawable.btn_generic_blue : R.drawable.btn_generic_gray);

        }
    }

}
