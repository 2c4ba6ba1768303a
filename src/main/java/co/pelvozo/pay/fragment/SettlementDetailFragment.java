/*
 * Shows one settlement: a row of channel tabs linked to a ViewPager with one detail page per
 * channel. onCreateView reads the settlement id and totals from the Action argument, shows a
 * loading view and calls loadDetail. A successful response is parsed into a SettlementDetail and
 * handed to bindDetail. bindDetail puts a built-in "ALL" entry first, then builds the pages and
 * tabs in the same order. Because of that shared order, a tab's index is also its page index when
 * clicks and swipes keep the highlight in step.
 */
package co.pelvozo.pay.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.SettlementManager;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.SettlementDetail;
import co.pelvozo.pay.bean.SettlementDetailWarp;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.view.bar.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettlementDetailFragment extends BaseFragment {

    /**
     * Kept from onCreateView so that bindDetail can inflate tab views after the response arrives.
     */
    private LayoutInflater inflater;
    private View rootView;
    private String[] channelNames = new String[0];
    /**
     * Holds each tab's TextView in channel order, so index n matches page n of the pager.
     */
    private List<View> tabViews;
    private List<BaseFragment> pageFragments;
    private List<SettlementDetail.ChannelsBean.Channel> channels;
    private LinearLayout channelLayout;

    private String settlementId;
    private String grossAmount;
    private String totalCharge;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;


    /**
     * Returns when the fragment is no longer attached, because the rest needs resources and the
     * fragment manager. Example: two channels from the server give three tabs and pages, with
     * "ALL" at index 0.
     */
    private void bindDetail(SettlementDetail result) {
        if (this.getActivity() == null) {
            return;
        }
        channels = new ArrayList<>();
        // The "ALL" entry uses the gross amount and total charge from the opening Action, not
        // values from the response.
        SettlementDetail.ChannelsBean.Channel all = new SettlementDetail.ChannelsBean.Channel();
        all.setChannel("ALL");
        all.setGross_amount(grossAmount);
        all.setTotal_charge(totalCharge);
        channels.add(all);
        if (result.getChannelList() != null && !result.getChannelList().isEmpty()) {
            for (SettlementDetail.ChannelsBean.Channel channel : result.getChannelList()) {
                this.channels.add(channel);
            }
        }
        this.tabViews = new ArrayList<>();
        channelNames = new String[channels.size()];
        pageFragments = new ArrayList<>();


        // One shared list goes to every page. It holds a credit header row of type "1" followed by
        // the credit items, then a debit header row of type "2" followed by the debit items.
        List<SettlementDetailWarp> list = new ArrayList<>();
        list.add(new SettlementDetailWarp("1", getString(R.string.settlement_tip_type_credit)));
        for (int i = 0; result != null && i < result.getCredit().size(); i++) {
            list.add(new SettlementDetailWarp(result.getCredit().get(i)));
        }
        list.add(new SettlementDetailWarp("2", getString(R.string.settlement_tip_type_debit)));
        for (int i = 0; result.getDebit() != null && i < result.getDebit().size(); i++) {
            list.add(new SettlementDetailWarp(result.getDebit().get(i)));

        }

        for (int i = 0; i < this.channels.size(); i++) {
            SettlementDetail.ChannelsBean.Channel channelBean = this.channels.get(i);
            channelNames[i] = channelBean.getChannel();
            pageFragments.add(SettlementDetailItemFragment.newInstance(channelBean.getChannel(), list, channelBean, this.settlementId));
        }
        pagerAdapter = new ViewPagerAdapter(this.getFragmentManager(), pageFragments);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current page alive, so switching between
        // nearby tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);

        for (int i = 0; i < channels.size(); i++) {
            View view = inflater.inflate(R.layout.view_channel, null, false);
            TextView channel = (TextView) view.findViewById(R.id.txt_channel);
            channel.setText(channels.get(i).getChannel());
            // The first tab starts highlighted because the pager opens on page 0.
            if (i == 0) {
                channel.setBackgroundResource(R.drawable.generic_btn_shape);
                channel.setTextColor(getResources().getColor(R.color.white));
            }
            tabViews.add(channel);
            final int finalI = i;
            final TextView finalChannel = channel;
            // Resets every tab, highlights the clicked one and moves the pager to that page.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int n = 0; n < tabViews.size(); n++) {
                        TextView channel = (TextView) tabViews.get(n);
                        channel.setTextColor(getResources().getColor(R.color.generic_name_color));
                        channel.setBackgroundResource(R.drawable.btn_generic_white);
                    }
                    finalChannel.setTextColor(getResources().getColor(R.color.white));
                    finalChannel.setBackgroundResource(R.drawable.generic_btn_shape);
                    viewPager.setCurrentItem(finalI);
                }
            });
            channelLayout.addView(view);
        }
        // Keeps the tab highlight in step when pages change by swiping. It resets every tab and
        // then highlights the one at the selected position.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int n = 0; n < tabViews.size(); n++) {
                    TextView channel = (TextView) tabViews.get(n);
                    channel.setTextColor(getResources().getColor(R.color.generic_name_color));
                    channel.setBackgroundResource(R.drawable.btn_generic_white);

                    if (n == position) {
                        channel.setTextColor(getResources().getColor(R.color.white));
                        channel.setBackgroundResource(R.drawable.generic_btn_shape);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Replaces the loading view in the content layout with the root view on success, or with the
     * failure view on error. When the JSON cannot be parsed, the error is printed and no tabs or
     * pages are built.
     */
    private void loadDetail() {
        SettlementManager.getInstance(getContext())
                .queryTransactionLog(settlementId, new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        getContentLayout().removeAllViews();
                        getContentLayout().addView(rootView);
                        try {
                            JSONObject json = new JSONObject(result);
                            SettlementDetail detail = new SettlementDetail(json);
                            bindDetail(detail);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(String code, String message) {
                        getContentLayout().removeAllViews();
                        getContentLayout().addView(getFailureView());
                    }
                });
    }


    /**
     * The Action argument supplies arg3 as the settlement id, arg4 as the gross amount and arg5 as
     * the total charge. The content layout, not rootView, is returned, so loadDetail can swap its
     * contents later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_settlementdetail_new, container, false);
        channelLayout = (LinearLayout) rootView.findViewById(R.id.layout_pay_channel);
        this.setupToolbar(rootView);
        this.getContentLayout().addView(getLoadingView());
        Action action = (Action) this.getActionArg();
        this.settlementId = action.arg3;
        this.grossAmount = action.arg4;
        this.totalCharge = action.arg5;


        action.obj.toString();
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        this.loadDetail();
        return this.getContentLayout();
    }

}
