/*
 * Builds a dialog for choosing a settlement date range and one partner. It starts from the values
 * stored in SettlementManager. On OK it writes the choices back, posts an Event with code 1020 on
 * the default EventBus, and dismisses. createDialog must run first, because it sets the context
 * and the views that the click handlers and adapter rely on. Dates are held twice: Calendars seed
 * the pickers, and millisecond values are what is shown and saved, where zero or less means unset.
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
import co.pelvozo.pay.api.SettlementManager;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.ListItem;
import co.pelvozo.pay.bean.SubPartner;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.view.adapter.AdapterItem;
import co.pelvozo.pay.view.adapter.ItemListAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SettlementFilterDialog {
	Dialog dialog;
	private Context context;
	private GridView partnerGrid;
	private LinearLayout partnerLayout;
	Button beginButton;
	Button endButton;
	Button okButton;

	/**
	 * Both calendars start at the current moment, so an unset date opens the picker on today.
	 */
	Calendar beginCalendar = Calendar.getInstance();
	Calendar endCalendar = Calendar.getInstance();
	/**
	 * Values at zero or below count as unset and show the placeholder text instead of a date.
	 */
	private long beginMillis;
	private long endMillis;
	/**
	 * Compared with each partner item's name to preselect it, and saved unchanged if no partner is
	 * tapped.
	 */
	private String selectedPartnerId = "";


	/**
	 * A single listener shared by the three buttons, dispatching on the clicked view's id.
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
					saveFilter();
					break;
			}

		}
	};

	/**
	 * Reads only the millisecond fields, so it must follow loadFilterPrefs; unset dates get the
	 * placeholder string and summary colour.
	 */
	private void updateDateLabels() {
		if (beginMillis > 0) {
			beginButton.setText(Logger.formatDate(beginMillis, "yyyy-MM-dd"));
		} else {
			beginButton.setText(R.string.start_date);
			beginButton.setTextColor(context.getResources().getColor(R.color.generic_summary_color));
		}

		if (endMillis > 0) {
			endButton.setText(Logger.formatDate(endMillis, "yyyy-MM-dd"));
		} else {
			endButton.setText(R.string.end_date);
			endButton.setTextColor(context.getResources().getColor(R.color.generic_summary_color));
		}
	}

	private void showDatePicker(final boolean isBegin) {
		Calendar cal = isBegin?beginCalendar:endCalendar;
		// Changes the process-wide default locale to the resource configuration's locale before
		// the picker dialog is built.
		Locale.setDefault(context.getResources().getConfiguration().locale);
		new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						if (isBegin) {
							// set keeps the calendar's existing time of day, so the saved millis
							// carry the hour and minute from when the calendar was created or
							// restored. Cancelling the picker leaves both fields unchanged.
							beginCalendar.set(year, monthOfYear, dayOfMonth);
							beginButton.setText(Logger.formatDate(beginCalendar.getTime()));
							beginMillis = beginCalendar.getTimeInMillis();

						} else {
							endCalendar.set(year, monthOfYear, dayOfMonth);
							endButton.setText(Logger.formatDate(endCalendar.getTime()));
							endMillis = endCalendar.getTimeInMillis();
						}
					}
				},
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH))
				.show();
	}

	private void loadFilterPrefs(){
		// All three values come from the same manager instance that saveFilter writes to.
		beginMillis = SettlementManager.getInstance(context).getBeginTime();
		endMillis = SettlementManager.getInstance(context).getEndTime();
		selectedPartnerId = SettlementManager.getInstance(context).getAppClientIds();		
		// The pickers open at the saved dates.
		if (beginMillis > 0) {
			beginCalendar.setTimeInMillis(beginMillis);
		}
		if (endMillis > 0) {
			endCalendar.setTimeInMillis(endMillis);
		}
	}
	private void loadPartners(){
		// A null list is handled the same way as an empty one.
		List<SubPartner> partners = UserManager.getInstance(context).getSubPartners();
		// With no partners, both partner views are hidden and the stored partner id is kept
		// unchanged.
		if(partners == null || partners.isEmpty()){
			partnerLayout.setVisibility(View.GONE);
			partnerGrid.setVisibility(View.GONE);
			return;
		}
		final List<ListItem> items = new ArrayList<>();
		for(SubPartner partner : partners)
			items.add(new ListItem(partner.getClientId(), partner.getShort_name()));
		// Each FilterAdapter wraps the same ListItem object held in items, so changing selected on
		// items changes what the adapter draws.
		final ItemListAdapter adapter = new ItemListAdapter(context);
		List<AdapterItem> adapterItems = new ArrayList<>();
		for(ListItem item : items){
			// An item's name is what gets compared and saved as the partner id; its value is only
			// displayed.
			if(item.name.equals(selectedPartnerId)){
				item.selected = true;
			}
			adapterItems.add(new FilterAdapter(item));
		}

		adapter.setItems(adapterItems);
		partnerGrid.setAdapter(adapter);		
		partnerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Single selection: every item is cleared, then the tapped one is marked. The
				// position indexes items because the adapter list was built in the same order.
				for(ListItem item: items)
					item.selected = false;
				items.get(position).selected = true;
				selectedPartnerId = items.get(position).name;
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Values are stored before the event is posted, so subscribers handling code 1020 read the new
	 * filter.
	 */
	private void saveFilter(){
		SettlementManager manager = SettlementManager.getInstance(context);
		manager.setBeginTime(beginMillis);
		manager.setEndTime(endMillis);
		manager.setAppClientIds(selectedPartnerId);
		Event event = new Event(1020);
		EventBus.getDefault().post(event);
		dialog.dismiss();
	}

	public Dialog createDialog(LayoutInflater inflater, Context context) {
		this.context = context;

		View view = inflater.inflate(R.layout.dialog_settlement_filter, null, false);
		partnerGrid = (GridView)view.findViewById(R.id.gvPartners);
		partnerLayout = (LinearLayout)view.findViewById(R.id.llPartner);
		beginButton = (Button)view.findViewById(R.id.btnBegin);
		beginButton.setOnClickListener(clickListener);
		endButton = (Button)view.findViewById(R.id.btnEnd);
		endButton.setOnClickListener(clickListener);
		okButton = (Button) view.findViewById(R.id.btnOK);
		okButton.setOnClickListener(clickListener);
		// Prefs load before partners because preselection reads selectedPartnerId, and before the
		// labels because those read the millis.
		loadFilterPrefs();
		loadPartners();
		updateDateLabels();

		dialog = DialogHelper.createViewDialog(context, view);
		return dialog;
	}


	/**
	 * Draws one partner cell: createView inflates and styles a new cell, and updateView restyles a
	 * reused one. Both use the dialog's context rather than the context parameter.
	 */
	public class FilterAdapter extends AdapterItem {
		public FilterAdapter(Object data) {
			super(data);
		}

		@Override
		public View createView(Context context, int position, Object data) {
			View view = LayoutInflater.from(SettlementFilterDialog.this.context)
					.inflate(R.layout.list_item_transaction_filter, null, false);
			TextView txtName = (TextView) view.findViewById(R.id.txtName);
			ListItem item = (ListItem) data;
			txtName.setText(item.value);

			// A selected item gets the red background with white text; the others get gray with
			// the name colour.
			view.setBackgroundResource(item.selected ? R.drawable.btn_red_radius_selected
					: R.drawable.btn_gray_radius_nm);

			txtName.setTextColor(item.selected ?
					SettlementFilterDialog.this.context.getResources().getColor(R.color.white)
					: SettlementFilterDialog.this.context.getResources().getColor(R.color.generic_name_color));

			return view;
		}

		@Override
		public void updateView(Context context, int position, View view, Object data) {
			ListItem item = (ListItem) data;
			view.setBackgroundResource(item.selected ? R.drawable.btn_red_radius_selected
					: R.drawable.btn_gray_radius_nm);

			TextView txtName = (TextView) view.findViewById(R.id.txtName);
			txtName.setText(item.value);
			txtName.setTextColor(item.selected ?
					SettlementFilterDialog.this.context.getResources().getColor(R.color.white)
					: SettlementFilterDialog.this.context.getResources().getColor(R.color.generic_name_color));
		}
	}
}
