/*
 * Shows a titled row with the current choice and, on a tap, opens a SelectPopWindow below the row
 * listing sub-partners or dates. getSubPartners loads sub-partners through UserManager, while
 * setDate takes a list of dates directly. Both clear the selected flags, may drop the first entry,
 * hide the view when one or no option is left, show the first option and wire the tap that opens
 * the popup. A choice in the popup goes to popSelectListener, which uses type to update the shown
 * text and pass an id or a date to OnClientSelectListener. The view hides itself when no user or
 * client is signed in or the load fails.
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
import co.pelvozo.pay.bean.AbstractSelect;
import co.pelvozo.pay.bean.DateSelect;
import co.pelvozo.pay.bean.SubPartner;
import co.pelvozo.pay.bean.UserInfo;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SubMerchantSelectView extends LinearLayout {
    private TextView selectedText;
    private TextView titleText;
    private Context context;
    private SelectPopWindow popWindow;
    private View nameLayout;
    public PopWindowType type;
    /**
     * When false, the first entry is removed before display; for sub-partners this happens only if
     * its client id is 0.
     */
    private boolean includeFirst=true;

    public SubMerchantSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SubMerchantSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_merchant, null, false);
        setOrientation(VERTICAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(lp);
        selectedText = (TextView) view.findViewById(R.id.tv_sub_merchantname);
        titleText = (TextView) view.findViewById(R.id.tv_merchant_title);
        nameLayout = view.findViewById(R.id.layout_merchantname);
        addView(view);
    }


    private void getSubPartners() {

        UserInfo user = UserManager.getInstance(getContext()).getUserInfo();
        if (user == null || user.getClient() == null) {
            setVisibility(View.GONE);
            return;
        }
        UserManager.getInstance(getContext()).loadSubPartners(
                new ResultCallback<List<SubPartner>>() {
                    @Override
                    public void onSuccess(final List<SubPartner> subPartners) {
                        // A single option leaves nothing to choose, so the row is hidden for a
                        // list of size 0 or 1, just as for null.
                        if (subPartners == null || subPartners.size() <= 1) {
                            setVisibility(GONE);
                            return;
                        } else {
                            // The new list holds the same SubPartner objects, so clearing the
                            // selected flags also clears them in the loaded list.
                            final List<SubPartner> subPartnerList = new ArrayList(subPartners);
                            for (SubPartner subPartner : subPartnerList) {
                                subPartner.setSelected(false);
                            }
                            if(!includeFirst) {
                                if (subPartners != null && subPartners.size() > 0) {
                                    SubPartner subPartner = subPartnerList.get(0);
                                    // Only an entry with client id 0 is dropped; any other first
                                    // entry stays.
                                    if (subPartner.getClient_id() == 0) {
                                        subPartnerList.remove(0);
                                    }
                                }
                            }

                            // Checked again after the drop: if the first entry is removed from a
                            // list of two, one option is left and the row is hidden.
                            if (subPartnerList.size() <= 1) {
                                setVisibility(GONE);
                                return;
                            } else {
                                if (subPartnerList.size() > 0) {
                                    SubPartner subPartnerFirst = subPartnerList.get(0);
                                    selectedText.setText(subPartnerFirst.getShort_name());
                                }
                            }
                            // The listener captures subPartnerList, so each popup shows the list
                            // as it stood at load time, and every tap builds a new
                            // SelectPopWindow.
                            nameLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int[] location = new  int[2] ;
                                    nameLayout.getLocationOnScreen(location);
                                    // The height is the space between the row's bottom edge and
                                    // DialogHelper.designHeight; for example, a design height of
                                    // 1920 with the row's top at 300 and a height of 100 gives
                                    // 1520.
                                    int screenHeight=DialogHelper.designHeight-location[1]-nameLayout.getHeight();
                                    // context is cast to Activity, so the view must be created
                                    // from an Activity for the tap to work.
                                    popWindow = new SelectPopWindow<>((Activity) context, ViewGroup.LayoutParams.MATCH_PARENT,screenHeight);
                                    popWindow.setData(type, subPartnerList);
                                    popWindow.setOnSelectListener(popSelectListener);
                                    popWindow.show(nameLayout);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        setVisibility(View.GONE);
                        Logger.logDebugPair("","----->onFailure");
                    }

                });
    }

    private void setDate(List<DateSelect> dataList) {
        if (dataList == null || dataList.size() == 0) {
            setVisibility(GONE);
            return;
        } else {
            // Handled like the sub-partner list, except that the first date is dropped whenever
            // includeFirst is false, whatever it holds.
            final List<DateSelect> dateList = new ArrayList(dataList);

            for (DateSelect dateSelect : dateList) {
                dateSelect.setSelected(false);
            }

            if(!includeFirst) {
                if (dataList != null && dataList.size() > 0) {
                    dateList.remove(0);

                }
            }

            if (dateList.size() <= 1) {
                setVisibility(GONE);
                return;
            } else {
                if (dateList.size() > 0) {
                    DateSelect dateSelectFirst = dateList.get(0);
                    selectedText.setText(dateSelectFirst.getDate());
                }
            }
            nameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] location = new  int[2] ;
                    nameLayout.getLocationOnScreen(location);
                    int screenHeight=DialogHelper.designHeight-location[1]-nameLayout.getHeight();
                    popWindow = new SelectPopWindow<>((Activity) context, ViewGroup.LayoutParams.MATCH_PARENT,screenHeight);
                    popWindow.setData(type, dateList);
                    popWindow.setOnSelectListener(popSelectListener);
                    popWindow.show(nameLayout);
                }
            });
        }


    }

    public PopWindowType getType() {
        return type;
    }

    public void setLeftTitle(String title) {
        titleText.setText(title);
    }


    public void setType(PopWindowType type) {
        this.type = type;
    }

    /**
     * type must be set before a choice arrives, because switching on a null enum throws
     * NullPointerException; CURRENCY_SELECT falls to default and changes nothing.
     */
    SelectPopWindow.OnSelectListener popSelectListener = new SelectPopWindow.OnSelectListener() {
        @Override
        public void onSelect(AbstractSelect select) {
            switch (type) {
                case SUBMERCHANT:
                    SubPartner subPartner = (SubPartner) select;
                    selectedText.setText(subPartner.getShort_name());
                    if (onSelectListener != null) {
                        // Reports the client id, not the name that is shown.
                        onSelectListener.onSelected(subPartner.getClientId());
                    }
                    break;
                case SELECT_DATA:
                    DateSelect dateSelect = (DateSelect) select;
                    selectedText.setText(dateSelect.getDate());
                    if (onSelectListener != null) {
                        // For dates, the value passed as clientId is the date text itself.
                        onSelectListener.onSelected(dateSelect.getDate());
                    }
                    break;
                default:
                    break;

            }
        }
    };
    OnClientSelectListener onSelectListener;

    public enum PopWindowType {
        SUBMERCHANT, SELECT_DATA, CURRENCY_SELECT
    }

    public static abstract class OnClientSelectListener {
        public abstract void onSelected(String clientId);
    }

}
