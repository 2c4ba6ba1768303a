/*
 * Shows a row of sub-partner names with a divider beneath, and the user taps one to choose it.
 * setData or setDataWithFlag renders the given list directly, or loads one through UserManager
 * when the list is null or empty. In both cases SelectCallback reports whether data arrived, along
 * with the current selectedId. A tap stores the item's client id, recolors the names so only the
 * tapped one uses the theme color, and passes the id to OnPartnerSelectListener. When no user or
 * client is signed in, or the load fails, the view hides itself.
 */
package co.pelvozo.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.bean.SubPartner;
import co.pelvozo.pay.bean.UserInfo;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class PartnerView extends LinearLayout {

	LinearLayout partnersContainer;
	List<SubPartner> subPartners;
	List<TextView> nameViews;
	/**
	 * Starts empty and changes only on a tap, so a callback fired right after populating reports
	 * an empty id even though the first name is drawn highlighted.
	 */
	String selectedId = "";
	private Context context;
	SelectCallback callback;
	OnPartnerSelectListener selectListener;
	/**
	 * When false, populateItems drops the first entry of the list before it builds the items.
	 */
	private boolean includeAll=true;

	public PartnerView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public PartnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public PartnerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.component_partner, null, false);
		partnersContainer = (LinearLayout) view
				.findViewById(R.id.scrollPartners);
		setOrientation(VERTICAL);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		addView(view);

		View minLine = new View(context);
		int dpHeight = context.getResources().getDimensionPixelSize(
				R.dimen.divider_height);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dpHeight);
		minLine.setLayoutParams(lp2);
		minLine.setBackgroundColor(context.getResources().getColor(
				R.color.window_bg));
		addView(minLine);
	}

	private void highlightSelected(TextView textView) {
		if (nameViews == null || nameViews.isEmpty()) {
			return;
		}
		for (TextView nameTxt : nameViews) {
			// Names are matched by hashCode; the tapped name gets the theme color and every other
			// name gets the default name color.
			if (nameTxt.hashCode() != textView.hashCode()) {
				nameTxt.setTextColor(getResources().getColor(
						R.color.generic_name_color));
			} else {
				nameTxt.setTextColor(getResources().getColor(
						R.color.theme_color));
			}
		}
	}

	private void bindItemClick(final String clientId, View itemView,
			final TextView textView) {
		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is stored before highlighting and notifying, so the listener sees the new
				// selectedId.
				selectedId = clientId;
				highlightSelected(textView);
				if (selectListener != null) {
					selectListener.onSelected(selectedId);
				}
			}
		});
	}

	/**
	 * Replaces the items in the container. The copy keeps the caller's list unchanged.
	 */
	private void populateItems(List<SubPartner> subPartners) {
		// Clearing first makes repeated calls replace the rendered items instead of appending to
		// them.
		partnersContainer.removeAllViews();
		nameViews = new ArrayList<>();
		List<SubPartner> data=new ArrayList<>();
		data.addAll(subPartners);
		if(!includeAll && !data.isEmpty()){
			// Drops the first entry.
			data.remove(0);
		}
		// Counts rendered items so that only the first one shown, after any drop, starts in the
		// theme color; for example, with includeAll false and partners A, B, C, item B is shown
		// first and highlighted.
		int index = 0;
		for (SubPartner subPartner : data) {
			View item = LayoutInflater.from(getContext()).inflate(
					R.layout.list_item_partner, null, false);
			TextView nameTxt = (TextView) item.findViewById(R.id.txtName);

			nameTxt.setText(subPartner.getShort_name());
			partnersContainer.addView(item);

			nameViews.add(nameTxt);
			String clientId = subPartner.getClientId();
			bindItemClick(clientId, item, nameTxt);
			if (index == 0) {
				nameTxt.setTextColor(getResources().getColor(
						R.color.theme_color));
			}
			index++;
		}

	}

	private void getSubPartners() {
		// Cleared before loading, so old items are not visible while the request is pending or
		// after it fails.
		partnersContainer.removeAllViews();
		UserInfo user = UserManager.getInstance(getContext()).getUserInfo();
		if (user == null || user.getClient() == null) {
			setVisibility(View.GONE);
			if (callback != null) {
				callback.onResult(false, selectedId);
			}
			return;
		}
		UserManager.getInstance(getContext()).loadSubPartners(
				new ResultCallback<List<SubPartner>>() {
					@Override
					public void onSuccess(final List<SubPartner> subPartners) {
						populateItems(subPartners);
						if (callback != null) {
							callback.onResult(true, selectedId);
						}
					}

					@Override
					public void onFailure(String errorCode, String errorMessage) {
						setVisibility(View.GONE);
						if (callback != null) {
							callback.onResult(false, selectedId);
						}
					}

				});
	}

	public void setData(List<SubPartner> subList, SelectCallback callback,
			OnPartnerSelectListener selectListener) {
		this.selectListener = selectListener;
		subPartners = subList;
		this.callback = callback;
		if (subPartners == null || subPartners.isEmpty()) {
			getSubPartners();
		} else {
			populateItems(subPartners);
			if (callback != null) {
				callback.onResult(true, selectedId);
			}
		}
	}
	
	public void setDataWithFlag(List<SubPartner> subList, SelectCallback callback,
										boolean includeAll,OnPartnerSelectListener selectListener) {
		this.selectListener = selectListener;
		subPartners = subList;
		this.callback = callback;
		this.includeAll=includeAll;
		// Follows the same flow as setData, but sets includeAll before rendering, so the flag
		// applies both to a given list and to a loaded one.
		if (subPartners == null || subPartners.isEmpty()) {
			getSubPartners();
		} else {
			populateItems(subPartners);
			if (callback != null) {
				callback.onResult(true, selectedId);
			}
		}
	}

	public static abstract class SelectCallback {
		public abstract void onResult(boolean hasData, String id);
	}

	public static abstract class OnPartnerSelectListener {
		public abstract void onSelected(String clientId);
	}
}
