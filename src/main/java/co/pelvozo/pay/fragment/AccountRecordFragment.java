/*
 * Account screen for one client id, showing balance, total and withdrawn amounts, with two pager
 * tabs for cashback records and withdrawals. clientId starts empty, and choosing a partner from
 * the popup list replaces it. refreshAll then reloads the amounts and passes the new id to both
 * child fragments through onMessage. An EventBus Event with code 1005 triggers the same refresh.
 * Withdrawing is gated by HttpHeaders.withdrawPermitted, and what it opens depends on whether
 * partners were loaded.
 */
package co.pelvozo.pay.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.AccountApi;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.AccountInfo;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.SubPartner;
import co.pelvozo.pay.bean.UserInfo;
import co.pelvozo.pay.callback.HttpHeaders;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.StatusBarUtils;
import co.pelvozo.pay.view.OverlayPopup;
import co.pelvozo.pay.view.adapter.AdapterItem;
import co.pelvozo.pay.view.adapter.ItemListAdapter;
import co.pelvozo.pay.view.adapter.ItemViewHolder2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AccountRecordFragment extends BaseFragment {

    /**
     * Index 0 is the cashback page and index 1 is the withdrawal page. These positions match the
     * tab tags, the page titles and refreshAll.
     */
    private List<BaseFragment> fragments;
    private ViewPager viewPager;
    private ImageView partnerIcon;
    private TextView balanceText, accumulatedText,withdrawnText;
    /**
     * Empty until a partner is picked. Whatever it holds is sent to getAccountInfo and to both
     * child fragments.
     */
    private String clientId = "";
    /**
     * Stays null until loadPartners gets a non-empty result. Its order matches the popup rows one
     * for one.
     */
    private List<SubPartner> partners;
    /**
     * Built on the first showPartnerPopup and then reused, so its rows reflect partners as they
     * were at that moment.
     */
    private OverlayPopup partnerPopup;

    /**
     * Shared by four views. The balance text and the withdraw icon both lead to openWithdraw.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    getActivity().finish();
                    break;
                case R.id.cmd:
                    showPartnerPopup(v);
                    break;
                case R.id.txtBalance:
                case R.id.ivWithdraw:
                    openWithdraw();
                    break;
            }
        }
    };

    /**
     * The page index comes from the tag set in setupTabs on the tab's text view ("0" or "1"). The
     * tab then drives the pager and is recoloured.
     */
    private void selectTab(TabLayout.Tab tab, boolean select) {

        LinearLayout layout = (LinearLayout) tab.getCustomView();
        TextView txt = (TextView) layout.getChildAt(0);
        int index = Integer.valueOf(txt.getTag().toString());

        viewPager.setCurrentItem(index);

        if (select) {
            txt.setTextColor(this.getResources().getColor(R.color.theme_color));
        } else {
            txt.setTextColor(this.getResources().getColor(R.color.generic_name_color));
        }
    }

    /**
     * Expects the TabLayout to already hold two tabs, so getTabAt(0) and getTabAt(1) are non-null.
     * It must therefore run after setupWithViewPager. Each tab's default view is swapped for a
     * custom one whose tag is its page index.
     */
    private void setupTabs(TabLayout tabLayout) {

        View v1 = LayoutInflater.from(getContext()).inflate(R.layout.tab_item, null);
        View v2 = LayoutInflater.from(getContext()).inflate(R.layout.tab_item, null);

        TextView txt1 = ((TextView) v1.findViewById(R.id.tab));
        txt1.setText(this.getResources().getString(R.string.account_tab_cashback));

        TextView txt2 = ((TextView) v2.findViewById(R.id.tab));
        txt2.setText(this.getResources().getString(R.string.account_tab_withdrawal));


        txt1.setTag("0");
        txt2.setTag("1");

        tabLayout.getTabAt(0).setCustomView(v1);
        tabLayout.getTabAt(1).setCustomView(v2);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                selectTab(tab, false);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab, true);
            }
        });

        // The listener was attached after tab 0 was already selected, so this call colours tab 0
        // and sets the pager by hand.
        selectTab(tabLayout.getTabAt(0), true);
    }

    /**
     * Builds one adapter row per partner, in list order. Each row is a name coloured by its
     * selected flag, with the view holder kept as the row view's tag.
     */
    private void setupPartnerList(ListView listView) {

        final ItemListAdapter adapter = new ItemListAdapter(getContext());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes partners directly because the rows were added in the same
                // order.
                SubPartner selected = partners.get(position);
                for (SubPartner p : partners) {
                    // Every flag is cleared first so that exactly one partner ends up selected
                    // before the adapter redraws.
                    p.setSelected(false);
                }

                selected.setSelected(true);
                adapter.notifyDataSetChanged();
                // clientId is set before refreshAll, so both the amounts and the child pages load
                // for the new partner.
                clientId = selected.getClientId();
                refreshAll();

                if (partnerPopup != null && partnerPopup.isShowing()) {
                    partnerPopup.dismiss();
                }
            }
        });

        List<AdapterItem> items = new ArrayList<>();

        for (final SubPartner p : partners) {
            AdapterItem item = new AdapterItem(p) {
                @Override
                public View createView(Context context, int position, Object data) {
                    View view = LayoutInflater.from(context).inflate(R.layout.list_item_partner_simple, null, false);
                    TextView txtName = (TextView) view.findViewById(R.id.txtName);
                    ItemViewHolder2 holder = new ItemViewHolder2(txtName);
                    view.setTag(holder);
                    bindView(context, position, view, data);
                    return view;
                }

                @Override
                public void updateView(Context context, int position, View view, Object data) {
                    bindView(context, position, view, data);
                }

                public void bindView(Context context, int position, View view, Object data) {

                    ItemViewHolder2 holder = (ItemViewHolder2) view.getTag();
                    TextView txtName = (TextView) holder.getViews()[0];
                    SubPartner p = (SubPartner) data;
                    txtName.setText(p.getShort_name());

                    if (p.isSelected()) {
                        txtName.setTextColor(getResources().getColor(R.color.theme_color));
                    } else {
                        txtName.setTextColor(getResources().getColor(R.color.generic_name_color));
                    }
                }
            };

            items.add(item);
        }

        adapter.setItems(items);
        listView.setAdapter(adapter);
    }

    /**
     * Shows a toast instead of a popup while partners is null or empty. Otherwise the popup is
     * built once and dropped below the tapped view.
     */
    private void showPartnerPopup(View parent) {

        if (partners == null || partners.isEmpty()) {
            DialogHelper.showToastById(getContext(), R.string.account_parter_need);
            return;
        }

        if (partnerPopup == null) {
            View contentView = getLayoutInflater().inflate(R.layout.popup_partenr, null);
            ListView partnerList = (ListView) contentView.findViewById(R.id.lvPartner);
            setupPartnerList(partnerList);
            partnerPopup = DialogHelper.createFloatPopup(getActivity(), contentView, 1.f, 0.9f);
            partnerPopup.resetBounds();

            // Any touch that reaches the content view closes the popup. Returning false leaves the
            // event unconsumed.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    partnerPopup.dismiss();
                    return false;
                }
            });
        }

        partnerPopup.showAsDropDown(parent);
    }

    /**
     * Shows a loading dialog that both outcomes dismiss. Success formats the three amounts with
     * the default currency. Failure sets all three to "0.00" rather than leaving the previous
     * values.
     */
    private void loadAccountInfo() {

        final Dialog dialog = DialogHelper.showLoadingDialog(getContext());
        AccountApi.getInstance(getContext()).getAccountInfo(clientId, new ResultCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo result) {
                dialog.dismiss();

                balanceText.setText(Logger.formatCurrencySymbol(Logger.getDefaultCurrency(getContext()), result.getBalanceAmount()));
                accumulatedText.setText(Logger.formatCurrencySymbol(Logger.getDefaultCurrency(getContext()), result.getTotalAmount()));
                withdrawnText.setText(Logger.formatCurrencySymbol(Logger.getDefaultCurrency(getContext()), result.getDrawAmount()));
            }

            @Override
            public void onFailure(String code, String error) {
                dialog.dismiss();

                balanceText.setText("0.00");
                accumulatedText.setText("0.00");
                withdrawnText.setText("0.00");
            }
        });
    }

    /**
     * Asynchronous. A failure clears any existing partners and hides the partner icon. A non-empty
     * result replaces the list with a fresh copy. An empty or null result only hides the icon.
     */
    private void loadPartners() {
        UserManager.getInstance(getContext()).loadSubPartners(new ResultCallback<List<SubPartner>>() {
            @Override
            public void onFailure(String code, String error) {
                if (partners != null) {
                    partners.clear();
                }
                partnerIcon.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(List<SubPartner> result) {

                if (result == null || result.isEmpty()) {

                    partnerIcon.setVisibility(View.GONE);
                } else {
                    partners = new ArrayList<>();
                    partners.addAll(result);
                    // Marks the first partner selected so its popup row is highlighted. clientId
                    // itself is left unchanged.
                    partners.get(0).setSelected(true);
                }
            }
        });
    }


    /**
     * Needs fragments filled by onCreateView. Each child receives clientId through onMessage,
     * including the empty id.
     */
    private void refreshAll() {

        loadAccountInfo();
        fragments.get(0).onMessage(clientId);
        fragments.get(1).onMessage(clientId);
    }

    private void openWithdraw() {

        // Withdrawing is blocked unless HttpHeaders.withdrawPermitted is set.
        if (!HttpHeaders.withdrawPermitted) {
            DialogHelper.showToastById(getContext(), R.string.view_without_permission);
            return;
        }


        // With no partners loaded, the page opens for the logged-in user's own client id. If there
        // is no user or client, a toast is shown instead.
        if (partners == null || partners.isEmpty()) {


                Action action = null;
                UserInfo userInfo = UserManager.getInstance(getContext()).getUserInfo();
                if (userInfo != null && userInfo.getClient() != null) {
                    // The withdraw page is opened through Action code 1016 with what set to 1 and
                    // the client id as arg3, the same values used below.
                    action = new Action(1016);
                    action.what = 1;
                    action.arg3 = String.valueOf(userInfo.getClient().getClient_id());

                    openPageWithTitleRes(action, R.string.account_title_withdraw);
                } else {
                    DialogHelper.showToastById(getContext(), R.string.account_parter_need);
                }

            return;
        }

        Action action = new Action(1016);
        action.what = 1;
        action.arg3 = clientId;

        // no partner chosen: offer all sub partners except the first
        if (TextUtils.isEmpty(action.arg3)) {
            // For example, partners A, B and C give obj B and C. The copy leaves partners itself
            // unchanged.
            List<SubPartner> p = new ArrayList<>();
            p.addAll(partners);
            p.remove(0);
            action.obj = p;
        }

        openPageWithTitleRes(action, R.string.account_title_withdraw);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_account_money, container, false);

        View topLayout = v.findViewById(R.id.layout_top);

        StatusBarUtils.fitStatusBar(getContext(), topLayout);

        // Registration is paired with unregister in onDestroy, not in onDestroyView, so a view
        // rebuilt for the same fragment finds it still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        balanceText =  (TextView) v.findViewById(R.id.txtBalance);
        accumulatedText = (TextView) v.findViewById(R.id.txtAccumulatedIncome);
        withdrawnText = (TextView) v.findViewById(R.id.txtAlreadyExtracted);

        // The list must be filled before the adapter is set, because getItem reads from it. Both
        // children start with the current clientId.
        fragments = new ArrayList<>();
        fragments.add(CashbackRecordFragment.newInstance(clientId));
        fragments.add(CashListFragment.newInstance(clientId));
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // A limit of 3 with only two pages keeps both children alive, so refreshAll's onMessage
        // reaches each one.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new SampleFragmentPagerAdapter(getChildFragmentManager(), getContext()));

        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.sliding_tabs);
        // Creates the two tabs from the adapter's count and titles. setupTabs then replaces their
        // views.
        tabLayout.setupWithViewPager(viewPager);
        setupTabs(tabLayout);

        partnerIcon = (ImageView)  v.findViewById(R.id.cmd);

        v.findViewById(R.id.back).setOnClickListener(clickListener);
        v.findViewById(R.id.txtBalance).setOnClickListener(clickListener);
        v.findViewById(R.id.ivWithdraw).setOnClickListener(clickListener);
        partnerIcon.setOnClickListener(clickListener);

        // Both loads run in the background and clientId is still empty at this point. The amounts
        // therefore load for the empty id first.
        loadAccountInfo();
        loadPartners();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreateView so that events stop once the fragment itself is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for every posted object. Only an Event with code 1005
     * acts, and it triggers a full refresh.
     */
    public void onEventMainThread(Object o) {
        if (o instanceof Event) {
            switch (((Event) o).code) {
                case 1005:
                    refreshAll();
                    break;
            }
        }
    }

    /**
     * Pages come from the fragments list. The count is fixed at 2 to match that list.
     */
    public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {

        public SampleFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public BaseFragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * The child fragment manager may hand back a page it still holds (a rebuilt view, a
         * restored activity) without calling getItem; that page replaces the list entry, so
         * refreshAll reaches the fragment on screen.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }


        @Override
        public CharSequence getPageTitle(int position) {

            // Position 0 gets the cashback title and every other position gets the withdrawal
            // title.
            if (position == 0) {
                return getResources().getString(R.string.account_tab_cashback);
            }

            return getResources().getString(R.string.account_tab_withdrawal);
        }

    }
}
