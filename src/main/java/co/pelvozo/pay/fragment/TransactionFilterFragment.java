/*
 * Builds the transaction filter screen: the user picks a channel, a gateway method, a status, a
 * sub-partner and a date range, and the choices are saved into the TransactionQueryManager
 * singleton. onCreateView reads the saved settings first so each grid can highlight the stored
 * option. Each grid then uses the same pattern: a list of ListItem objects wrapped in FilterItem
 * cells, where a tap clears every selected flag, marks one item, copies its name into the matching
 * field and redraws the grid. The begin and end dates are kept in two Calendar fields and two
 * millisecond fields, which are shared by the date picker, the quick-range grid and
 * initDateButtons. The OK button writes every field to the manager, posts an Event on the default
 * EventBus and finishes the hosting activity.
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
import co.pelvozo.pay.api.TransactionQueryManager;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransactionFilterFragment extends BaseFragment {

  private GridView channelGrid;
  private GridView methodGrid;
  private GridView statusGrid;
  private GridView partnerGrid;
  private GridView timeGrid;

  private LinearLayout partnerLayout;

  /**
   * Working dates behind the two date buttons. initDateButtons and the quick-range grid replace
   * them with new instances, and showDatePicker opens the dialog on whichever one is current.
   */
  Calendar beginCalendar = Calendar.getInstance();
  Calendar endCalendar = Calendar.getInstance();

  Button beginButton;
  Button endButton;
  Button okButton;


  /**
   * The dates that applyFilter actually stores. initDateButtons treats them as saved only when
   * both are greater than zero.
   */
  private long beginMillis;
  private long endMillis;

  /**
   * Defaults that loadSettings overwrites in onCreateView before any grid is built.
   */
  private String channel = "ALL";
  private String method = "ALL";
  private String status = "ALL";
  private String partnerId ="";
  /**
   * Starts as null, so no quick-range cell is highlighted at first, because a literal's
   * equals(null) is false. applyFilter does not save it, so it resets each time the view is
   * created.
   */
  private String selectedTimeKey;

  /**
   * One listener is shared by the three buttons and dispatches on the view id.
   */
  View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      switch (v.getId()) {
        case R.id.btnBegin:

          showDatePicker(true);

          break;
        case R.id.btnEnd:
          showDatePicker(false);
          break;
        case R.id.btnOK:

          applyFilter();

          break;
      }
    }
  };

  /**
   * The dialog opens on the year, month and day of the chosen calendar. Calendar.set(year, month,
   * day) leaves the hour and minute unchanged, so the stored millis keep the time of day the
   * calendar already had.
   */
  private void showDatePicker(final boolean isBegin){

    Calendar calendar = isBegin ? beginCalendar : endCalendar;

    // Sets the process-wide default locale to the one in the current resource configuration before
    // the dialog is built. This affects all later default-locale formatting, not only this picker.
    Locale.setDefault(getResources().getConfiguration().locale);
    DatePickerDialog dialog = new DatePickerDialog(getContext(), DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // isBegin is captured as final, so one listener class serves both buttons and writes only
        // to the calendar, button and millis field on its side.
        if(isBegin){
          beginCalendar.set(year,monthOfYear,dayOfMonth);
          beginButton.setText( Logger.formatDate(beginCalendar.getTime()));

          beginMillis = beginCalendar.getTimeInMillis();

        }else{
          endCalendar.set(year,monthOfYear,dayOfMonth);
          endButton.setText( Logger.formatDate(endCalendar.getTime()));

          endMillis = endCalendar.getTimeInMillis();
        }

      }
    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

    dialog.show();

  }

  /**
   * This must run after loadSettings so that this.channel already holds the saved code. Each
   * item's name is the code that gets stored and its value is the label shown. If the saved code
   * matches no name, no cell starts highlighted.
   */
  private void initChannelList() {
    List<ListItem> items = new ArrayList<>();
    items.add(new ListItem("WECHAT", getString(R.string.transaction_filter_ch_wechat)));
    items.add(new ListItem("ALIPAY", getString(R.string.transaction_filter_ch_alipay)));
    items.add(new ListItem("ALIPAYONLINE", getString(R.string.transaction_filter_ch_alipay_ol)));
    items.add(new ListItem("ALIPAYPLUS", getString(R.string.transaction_filter_ch_alipay_plus)));
    items.add(new ListItem("ALL", getString(R.string.transaction_filter_all)));

    final ItemListAdapter adapter = new ItemListAdapter(getContext());
    List<AdapterItem> filteredAdapterItems = new ArrayList<>();
    for (ListItem item: items){
      if(item.name.equals(this.channel)){
        item.selected = true;
      }
      filteredAdapterItems.add(new FilterItem(item));
    }
    adapter.setItems(filteredAdapterItems);

    channelGrid.setAdapter(adapter);

    channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The grid cells read the selected flag from these same ListItem objects each time they
        // are drawn. Clearing every flag and then calling notifyDataSetChanged therefore leaves
        // exactly one highlighted cell.
        for(ListItem item:items){
          item.selected = false;
        }

        items.get(position).selected = true;

        TransactionFilterFragment.this.channel = items.get(position).name;
        adapter.notifyDataSetChanged();

      }
    });


  }

  /**
   * When both saved dates are positive, the buttons show them in yyyy-MM-dd form. Otherwise both
   * calendars and both millis are set to the same current instant, so an unfiltered first visit
   * gives a range of today to today.
   */
  private void initDateButtons(){

    if(beginMillis>0 && endMillis >0){
      beginButton.setText(Logger.formatDate(beginMillis,"yyyy-MM-dd"));
      endButton.setText(Logger.formatDate(endMillis,"yyyy-MM-dd"));
    }else{

      Date now = new Date();
      endCalendar = Calendar.getInstance();
      endCalendar.setTime(now);
      beginCalendar = Calendar.getInstance();
      beginCalendar.setTime(now);

      beginButton.setText( Logger.formatDate(beginCalendar.getTime()));
      endButton.setText( Logger.formatDate(endCalendar.getTime()));

      this.beginMillis = beginCalendar.getTimeInMillis();
      this.endMillis = endCalendar.getTimeInMillis();
    }
  }

  /**
   * Each getter's result replaces the matching field. onCreateView calls this before the init
   * methods because they compare item names against these fields to pick the highlighted cell.
   */
  private void loadSettings(){

    this.channel = TransactionQueryManager.getInstance(getContext()).getChannel();
    this.method = TransactionQueryManager.getInstance(getContext()).getGatewayApp();
    this.status = TransactionQueryManager.getInstance(getContext()).getStatus();
    this.beginMillis = TransactionQueryManager.getInstance(getContext()).getBeginDate();
    this.endMillis = TransactionQueryManager.getInstance(getContext()).getEndDate();
    this.partnerId = TransactionQueryManager.getInstance(getContext()).getAppClientIds();
  }

  /**
   * Each name string, including comma-joined ones, is passed to setGatewayApp exactly as written.
   */
  private void initMethodList() {


    List<ListItem> items = new ArrayList<>();
    items.add(new ListItem("2,7", getString(R.string.transaction_filter_mt_qr)));
    items.add(new ListItem("0,1", getString(R.string.transaction_filter_mt_store)));
    items.add(new ListItem("5,6", getString(R.string.transaction_filter_mt_api)));
    items.add(new ListItem("3", getString(R.string.transaction_filter_mt_api_ol)));
    items.add(new ListItem("4", getString(R.string.transaction_filter_mt_h5)));
    items.add(new ListItem("ALL", getString(R.string.transaction_filter_all)));


    final ItemListAdapter adapter = new ItemListAdapter(getContext());


    List<AdapterItem> filteredAdapterItems = new ArrayList<>();
    for (ListItem item: items){
      if(item.name.equals(this.method)){
        item.selected = true;
      }
      filteredAdapterItems.add(new FilterItem(item));
    }
    adapter.setItems(filteredAdapterItems);

    methodGrid.setAdapter(adapter);

    methodGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        for(ListItem item:items){
          item.selected = false;
        }
        items.get(position).selected = true;
        TransactionFilterFragment.this.method = items.get(position).name;
        adapter.notifyDataSetChanged();

      }
    });
  }

  /**
   * With no sub-partners, both the partner section and its grid are hidden. partnerId keeps
   * whatever loadSettings returned, and applyFilter still writes it back. Otherwise each partner
   * becomes an item whose name is its client id and whose label is its short name.
   */
  private void initPartnerList(){

    List<SubPartner> partners = UserManager.getInstance(getContext()).getSubPartners();

    if(partners==null || partners.isEmpty()){

      // hide the partner grid
      partnerLayout.setVisibility(View.GONE);
      partnerGrid.setVisibility(View.GONE);

    }else {

      List<ListItem> items = new ArrayList<>();

      for(SubPartner s:partners){
        items.add(new ListItem(s.getClientId(),s.getShort_name()));
      }

      final ItemListAdapter adapter = new ItemListAdapter(getContext());


      List<AdapterItem> filteredAdapterItems = new ArrayList<>();
      for (ListItem item: items){
        if(item.name.equals(this.partnerId)){
          item.selected = true;
        }
        filteredAdapterItems.add(new FilterItem(item));
      }
      adapter.setItems(filteredAdapterItems);

      partnerGrid.setAdapter(adapter);

      partnerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          for(ListItem item:items){
            item.selected = false;
          }
          items.get(position).selected = true;
          TransactionFilterFragment.this.partnerId = items.get(position).name;
          adapter.notifyDataSetChanged();

        }
      });

    }

  }

  /**
   * Picking a quick range rewrites both calendars, both buttons and both millis fields, replacing
   * any earlier date-picker choice. A later date-picker choice can change either end again.
   */
  private void initTimeList(){
    List<ListItem> items = new ArrayList<>();
    items.add(new ListItem("1", getString(R.string.statistic_filter_month_last)));
    items.add(new ListItem("2", getString(R.string.statistic_filter_month_this)));
    items.add(new ListItem("3", getString(R.string.statistic_filter_year_this)));


    final ItemListAdapter adapter = new ItemListAdapter(getContext());


    List<AdapterItem> filteredAdapterItems = new ArrayList<>();
    for (ListItem item: items){
      if(item.name.equals(this.selectedTimeKey)){
        item.selected = true;
      }
      filteredAdapterItems.add(new FilterItem(item));
    }
    adapter.setItems(filteredAdapterItems);

    timeGrid.setAdapter(adapter);

    timeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        for(ListItem item:items){
          item.selected = false;
        }
        items.get(position).selected = true;
        TransactionFilterFragment.this.selectedTimeKey = items.get(position).name;
        adapter.notifyDataSetChanged();

        final Date now = new Date();

        // In each case both calendars keep the current time of day. Example on 31 March: begin
        // goes back one month, which Calendar clamps to the last day of February, and then moves
        // to 1 February. End is set to 1 March and then moved back one day to the last day of
        // February. Setting the day before subtracting is what lands end on the previous month's
        // final day.
        if(items.get(position).name.equals("1")){


          beginCalendar = Calendar.getInstance();
          beginCalendar.setTime(now);
          beginCalendar.add(Calendar.MONTH,-1);  // previous month
          beginCalendar.set(Calendar.DAY_OF_MONTH, 1);

          beginButton.setText(Logger.formatDate(beginCalendar.getTime()));

          // last day of the previous month
          endCalendar = Calendar.getInstance();
          endCalendar.setTime(now);
          endCalendar.set(Calendar.DAY_OF_MONTH,1);
          endCalendar.add(Calendar.DAY_OF_MONTH,-1);

          endButton.setText(Logger.formatDate(endCalendar.getTime()));

        }else if(items.get(position).name.equals("2")){


          // The range runs from the first day of the current month to now.
          beginCalendar = Calendar.getInstance();
          beginCalendar.setTime(now);
          beginCalendar.set(Calendar.DAY_OF_MONTH, 1);  // this month

          beginButton.setText(Logger.formatDate(beginCalendar.getTime()));

          endCalendar = Calendar.getInstance();
          endCalendar.setTime(now);

          endButton.setText(Logger.formatDate(endCalendar.getTime()));

        }else if(items.get(position).name.equals("3")){

          // Setting DAY_OF_YEAR to 1 moves begin to 1 January of the current year, and end stays
          // at now.
          beginCalendar = Calendar.getInstance();
          beginCalendar.setTime(now);
          beginCalendar.set(Calendar.DAY_OF_YEAR, 1);   // this year

          beginButton.setText(Logger.formatDate(beginCalendar.getTime()));

          endCalendar = Calendar.getInstance();
          endCalendar.setTime(now);

          endButton.setText(Logger.formatDate(endCalendar.getTime()));
        }
        // Every branch assigns both calendars, so the millis follow whichever range was chosen.
        beginMillis = beginCalendar.getTimeInMillis();
        endMillis = endCalendar.getTimeInMillis();

      }
    });
  }

  /**
   * Same pattern as the channel grid: the name is the stored status code and the value is the
   * label.
   */
  private void initStatusList() {

    List<ListItem> items = new ArrayList<>();
    items.add(new ListItem("SUCCESS", getString(R.string.transaction_filter_st_success)));
    items.add(new ListItem("ALL_REFUNDED", getString(R.string.transaction_filter_st_refunded)));
    items.add(new ListItem("ALL", getString(R.string.transaction_filter_all)));




    final ItemListAdapter adapter = new ItemListAdapter(getContext());


    List<AdapterItem> filteredAdapterItems = new ArrayList<>();
    for (ListItem item: items){
      if(item.name.equals(this.status)){
        item.selected = true;
      }
      filteredAdapterItems.add(new FilterItem(item));
    }

    adapter.setItems(filteredAdapterItems);

    statusGrid.setAdapter(adapter);

    statusGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        for(ListItem item:items){
          item.selected = false;
        }

        items.get(position).selected = true;

        TransactionFilterFragment.this.status = items.get(position).name;
        adapter.notifyDataSetChanged();

      }
    });

  }


  /**
   * All six settings are written before the Event is posted, so any subscriber that reads the
   * manager when the event arrives sees the new values. Finishing the activity closes the filter
   * screen.
   */
  private void applyFilter(){

    TransactionQueryManager manager = TransactionQueryManager.getInstance(getContext());
    manager.setChannel(channel);
    manager.setStatus(status);
    manager.setGatewayApp(method);
    manager.setBeginDate(beginMillis);
    manager.setEndDate(endMillis);
    manager.setAppClientIds(partnerId);

    Event event = new Event(1006);
    EventBus.getDefault().post(event);

    getActivity().finish();

  }



  /**
   * The order matters here. Every view must be found before the init methods use it. loadSettings
   * must run before the grid builders so they can highlight the saved options, and before
   * initDateButtons so it can tell whether dates were saved.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_transaction_filter, container, false);

    setupToolbar(view);

    channelGrid = (GridView) view.findViewById(R.id.gvChannel);
    methodGrid = (GridView) view.findViewById(R.id.gvMethod);
    statusGrid = (GridView) view.findViewById(R.id.gvStatus);
    partnerGrid = (GridView) view.findViewById(R.id.gvPartners);
    timeGrid = (GridView) view.findViewById(R.id.gvSelectTime);

    partnerLayout = (LinearLayout)view.findViewById(R.id.llPartner);

    beginButton = (Button)view.findViewById(R.id.btnBegin);
    beginButton.setOnClickListener(clickListener);

    endButton = (Button)view.findViewById(R.id.btnEnd);
    endButton.setOnClickListener(clickListener);

    okButton = (Button)view.findViewById(R.id.btnOK);
    okButton.setOnClickListener(clickListener);

    loadSettings();
    initChannelList();
    initMethodList();
    initStatusList();
    initPartnerList();
    initDateButtons();
    initTimeList();

    return view;

  }

  /**
   * Grid cell for one ListItem. Selected items get white text on a blue button background, and
   * others get the generic name color on gray.
   */
  public class FilterItem extends AdapterItem {

    public FilterItem(Object item) {
      super(item);
    }

    @Override
    public View getView(Context context, int position, Object data) {

      // The inflater comes from the fragment's context rather than the context parameter, and the
      // cell is inflated without a parent.
      LayoutInflater inflater = LayoutInflater.from(TransactionFilterFragment.this.getContext());

      View view = inflater.inflate(R.layout.list_item_transaction_filter, null, false);

      TextView nameView = (TextView) view.findViewById(R.id.txtName);

      ListItem item = (ListItem)data;

      nameView.setText(item.value);

      nameView.setTextColor(item.selected?getResources().getColor(R.color.white):getResources().getColor(R.color.generic_name_color));
      view.setBackgroundResource(item.selected?R.drawable.btn_generic_blue:R.drawable.btn_generic_gray);

      return view;
    }



    /**
     * Reapplies the selection styling to an existing cell. This lets notifyDataSetChanged move the
     * highlight after a tap.
     */
    @Override
    public void bindView(Context context, int position, View view, Object data) {

      ListItem item = (ListItem)data;

      TextView nameView = (TextView) view.findViewById(R.id.txtName);
      nameView.setTextColor(item.selected?getResources().getColor(R.color.white):getResources().getColor(R.color.generic_name_color));
      view.setBackgroundResource(item.selected?R.drawable.btn_generic_blue:R.drawable.btn_generic_gray);


    }
  }
}
