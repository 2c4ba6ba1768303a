/*
 * Shows a single-row selector whose title opens a SelectPopWindow list, either of sub-partners
 * loaded through UserManager or of a date list the caller supplies. Callers choose a mode through
 * showSubPartnerSelect or showDateSelect, which store the pop-up type, the includeFirst flag and
 * the listener before the list is built, because the click handler and popListener read those
 * fields later. The view hides itself whenever fewer than two choices remain. On a pick,
 * popListener updates the title and passes a string to the listener: the date for SELECT_DATA, the
 * client id for SUBMERCHANT.
 */
package co.pelvozo.pay.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.AbstractSelect;
import co.pelvozo.pay.bean.DateSelect;
import co.pelvozo.pay.bean.SubPartner;
import co.pelvozo.pay.bean.UserInfo;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class UKSubMerchantSelectView extends LinearLayout {

    private TextView leftTitleView;

    private View merchantNameLayout;

    private SelectPopWindow popWindow;

    private Context context;

    /**
     * When false, the first entry is dropped before display; the two loaders differ in when they
     * drop it.
     */
    private boolean includeFirst = true;

    /**
     * Public, and read by popListener at selection time, so changing it after the list is built
     * changes how a pick is cast and reported.
     */
    public SubMerchantSelectView.PopWindowType type;


    public UKSubMerchantSelectView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public UKSubMerchantSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public UKSubMerchantSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated without a parent and added below, so the layout's root becomes this view's only
        // child.
        View view = LayoutInflater.from(context).inflate(R.layout.view_merchant2, null, false);

        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        leftTitleView = (TextView) view.findViewById(R.id.tv_sub_merchantname);

        merchantNameLayout = view.findViewById(R.id.layout_merchantname);

        addView(view);
    }

    /**
     * The load is asynchronous and the click handler is attached only in onSuccess, so tapping the
     * row does nothing until the result arrives.
     */
    private void getSubPartners() {

        UserInfo userInfo = UserManager.getInstance(getContext()).getUserInfo();
        // With no user info or no client, no request is made and the view is hidden.
        if (userInfo == null || userInfo.getClient() == null){
            setVisibility(View.GONE);
            return;
        }
        UserManager.getInstance(getContext()).loadSubPartners(new ResultCallback<List<SubPartner>>() {
            @Override
            public void onFailure(String code, String message) {
                setVisibility(View.GONE);
                Logger.logDebugPair("", "----->onFailure");
            }

            @Override
            public void onSuccess(List<SubPartner> result) {
                // One entry or none leaves nothing to choose, so the row is hidden.
                if (result == null || result.size() <= 1) {
                    setVisibility(View.GONE);
                    return;
                }

                // A new list, so removing the first entry below leaves the result list untouched;
                // the SubPartner objects are shared, so the selected flags are reset on the same
                // objects the result holds.
                final List<SubPartner> subPartnersAll = new ArrayList<>(result);

                //重置选中状态
                for (SubPartner subPartner : subPartnersAll) {
                    subPartner.setSelected(false);
                }

                // When includeFirst is false, a leading entry with client id 0 is dropped.
                if (!includeFirst){
                    if (result != null && result.size() > 0 && subPartnersAll.get(0).getClient_id() == 0){
                        subPartnersAll.remove(0);
                    }
                }

                // Checked again after the drop. Three partners whose first has client id 0, with
                // includeFirst false, leave two and the row is shown; two such partners leave one
                // and the row is hidden.
                if (subPartnersAll.size() <= 1) //已经只有自己
                {
                    setVisibility(View.GONE);
                    return;
                }

                merchantNameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int[] location = new int[2];
                        leftTitleView.getLocationOnScreen(location);
                        // Space from the bottom of the title down to DialogHelper.designHeight.
                        // For example, 1920 minus a screen top of 300 minus a title height of 60
                        // gives 1560 for the pop-up.
                        int available_height = DialogHelper.designHeight - location[1] - leftTitleView.getHeight();
                        // A new pop-up is built on every tap from the captured list, so every tap
                        // shows the list fixed when the load returned.
                        popWindow = new SelectPopWindow((Activity) context, ViewGroup.LayoutParams.MATCH_PARENT, available_height);
                        popWindow.setData(type, subPartnersAll);
                        popWindow.setOnSelectListener(popListener);
                        popWindow.show(leftTitleView);
                    }
                });

            }
        });
    }


    private SubMerchantSelectView.OnClientSelectListener callback;

    /**
     * Unlike the partner loader, this also sets the title to the first remaining date and drops
     * the first entry without checking what it holds.
     */
    private void setDate(List<DateSelect> dateSelects) {
        if(dateSelects == null || dateSelects.size() == 0) {
            setVisibility(View.GONE);
            return;
        }

        // Copied before the flags are reset and the first entry is dropped, so the caller's list
        // keeps its length.
        final List<DateSelect> datesAll = new ArrayList<>(dateSelects);
        for (DateSelect date : datesAll) {
            date.setSelected(false);
        }
        // When includeFirst is false, the first date is always dropped, whatever it holds.
        if (!includeFirst){
            if (dateSelects != null && dateSelects.size() > 0){
                datesAll.remove(0);
            }
        }
        // Three dates with includeFirst false leave two and the row is shown; two dates leave one
        // and the row is hidden.
        if(datesAll.size() <= 1) {
            setVisibility(View.GONE);
            return;
        }
        if(datesAll.size() > 0) {
            DateSelect date = datesAll.get(0);
            leftTitleView.setText(date.getDate());
        }
        merchantNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                leftTitleView.getLocationOnScreen(location);
                int available_height = DialogHelper.designHeight - location[1] - leftTitleView.getHeight();
                popWindow = new SelectPopWindow((Activity) context, ViewGroup.LayoutParams.MATCH_PARENT, available_height);
                popWindow.setData(type, datesAll);
                popWindow.setOnSelectListener(popListener);
                popWindow.show(leftTitleView);
            }
        });
    }

    /**
     * Shared by both modes; the cast follows type, so type has to match the kind of items the
     * pop-up was given.
     */
    SelectPopWindow.OnSelectListener popListener = new SelectPopWindow.OnSelectListener() {

        @Override
        public void onSelect(AbstractSelect result) {
            String targetName = "";

            switch (type){
                case SELECT_DATA:
                    DateSelect date = (DateSelect) result;
                    leftTitleView.setText(date.getDate());
                    targetName = date.getDate();
                    if(callback != null){
                        callback.onSelected(targetName);
                    }
                    break;
                case SUBMERCHANT:
                    SubPartner subPartner = (SubPartner) result;
                    leftTitleView.setText(subPartner.getShort_name());
                    // For partners the listener gets the client id, while the title shows the
                    // short name.
                    targetName = subPartner.getClientId();
                    if(callback != null){
                        callback.onSelected(targetName);
                    }
                    break;
            }
        }
    };


    /**
     * The fields are stored before setDate runs because the click handler and popListener read
     * them later.
     */
    public void showDateSelect(SubMerchantSelectView.PopWindowType type, List<DateSelect> dates, boolean includeFirst, final SubMerchantSelectView.OnClientSelectListener callback) {
        this.type = type;
        this.includeFirst = includeFirst;
        this.callback = callback;
        setDate(dates);
    }

    /**
     * Stores the mode and listener, then starts the partner load; the row's visibility and click
     * handler are settled only when the load returns.
     */
    public void showSubPartnerSelect(SubMerchantSelectView.PopWindowType type, boolean includeFirst, final SubMerchantSelectView.OnClientSelectListener callback) {

        this.type = type;
        this.includeFirst = includeFirst;
        this.callback = callback;

        getSubPartners();

    }

    public SubMerchantSelectView.PopWindowType getType() {
        return type;
    }

    /**
     * A later pick overwrites this, and in date mode setDate replaces it with the first date.
     */
    public void setLeftTitle(String title) {
        leftTitleView.setText(title);
    }

    public void setType(SubMerchantSelectView.PopWindowType type) {
        this.type = type;
    }
}
