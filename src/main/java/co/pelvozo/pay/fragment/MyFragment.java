/*
 * Shows the "my" page: the client's name, id line and logo, and a menu of rows that each open
 * another page. onCreateView reads the cached user info, derives the role (role 3 hides the bank
 * row) and routes row clicks to onClick. It then draws the cached client info at once and starts a
 * refresh that redraws on success. showClientInfo also grows the icon's container to the logo's
 * diagonal, once, after layout gives the logo a size.
 */
package co.pelvozo.pay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.UserClientInfo;
import co.pelvozo.pay.bean.UserInfo;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.DraweeHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.StatusBarUtils;

import com.facebook.drawee.view.SimpleDraweeView;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    SimpleDraweeView logoView;
    TextView nameText;
    TextView idText;
    UserInfo userInfo;
    LinearLayout iconLayout;
    /**
     * Stays -1 when there is no user info or no client, which never matches the hidden-bank-row
     * check.
     */
    private int role = -1;

    private void showClientInfo(UserClientInfo clientInfo) {
        // A null info or a null client leaves the views as they are.
        if (clientInfo != null && clientInfo.getClient() != null) {
            nameText.setText(clientInfo.getClient().getShort_name());
            // Fills the id string's placeholder with the client moniker.
            idText.setText(Logger.replacePlaceholders(getResources().getString(R.string.my_partner_id),
                    new String[]{clientInfo.getClient().getClient_moniker()}));
            Logger.logDebug("----->info.getClient().getLogo_url()" + clientInfo.getClient().getLogo_url());
            DraweeHelper.getInstance(getContext()).loadImageWithAspectRatio(clientInfo.getClient().getLogo_url(), logoView, 0);

            // Each call adds a new listener with its own layoutDone counter, so drawing cached and
            // then refreshed info registers two.
            logoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                int layoutDone = 0;

                @Override
                public void onGlobalLayout() {
                    Logger.logDebug("----->onGlobalLayout");
                    int width = logoView.getWidth();
                    int height = logoView.getHeight();

                    // A height under 10 px means the logo has not been sized yet, so the listener
                    // waits for a later layout pass.
                    if (height < 10 || layoutDone > 0) {//确保只响应一次改变,由于下面的requestLayout又会触发onGlobalLayout,所以需要避免多次调用
                        return;
                    }
                    // Uses the logo's diagonal so that the rectangle fits inside a square
                    // container of that side; for example, a 120x90 logo gives sqrt(14400+8100) =
                    // 150, so the container becomes 150x150.
                    double diameter = Math.sqrt(width * width + height * height);

                    iconLayout.getLayoutParams().width = (int) diameter;
                    iconLayout.getLayoutParams().height = (int) diameter;
                    // Fixes the logo's params at its measured size, so the layout requested below
                    // keeps those dimensions.
                    logoView.getLayoutParams().height = height;
                    logoView.getLayoutParams().width = width;
                    iconLayout.requestLayout();
                    layoutDone++;
                }
            });
        }
    }

    private void refreshClientInfo() {
        UserManager.getInstance(getContext()).refreshClientInfo(new ResultCallback<UserClientInfo>() {
            @Override
            public void onSuccess(UserClientInfo data) {
                showClientInfo(data);
            }

            // A failed refresh is ignored, so the cached info drawn in onCreateView stays on
            // screen.
            @Override
            public void onFailure(String errorCode, String errorMessage) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Rows that don't set a title, settings and about us, open under the settings title.
        int titleRes = R.string.my_settings_title;
        Action action;
        switch (v.getId()) {
            case R.id.rlPartner:
                action = new Action(1022);
                action.what = 1;
                titleRes = R.string.my_menu_partner;
                break;
            case R.id.rlSurcharge:
                action = new Action(1024);
                action.what = 1;
                titleRes = R.string.my_surcharge_title;
                break;
            case R.id.rlQRCode:
                action = new Action(1012);
                action.what = 1;
                titleRes = R.string.payment_title_partner_qrcode;
                break;
            case R.id.rlBank:
                action = new Action(1025);
                action.what = 1;
                titleRes = R.string.my_bank_title;
                break;
            case R.id.rlSettings:
                action = new Action(1026);
                action.what = 1;
                break;
            case R.id.rlAboutUs:
                action = new Action(3001);
                action.what = 1;
                break;
            case R.id.rlPaySetting:
                Action paySettingAction = new Action(3005);
                paySettingAction.what = 1;
                // The pay setting page opens with an empty title and returns early, skipping the
                // shared call below.
                openPageWithTitle(paySettingAction, "");
                return;
            default:
                // Ids not listed here open nothing.
                return;
        }
        openPageWithTitleRes(action, titleRes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my, container, false);
        UserInfo info = UserManager.getInstance(getContext()).getUserInfo();
        if (info != null) {
            role = UserManager.getInstance(getContext()).getUserInfo().getClient() != null ? UserManager.getInstance(getContext()).getUserInfo().getClient().getRole() : -1;
        }

        StatusBarUtils.setStatusBarStyle(getActivity(), true);

        iconLayout = (LinearLayout) rootView.findViewById(R.id.layout_ivIcon);

        rootView.findViewById(R.id.rlPartner).setOnClickListener(this);
        rootView.findViewById(R.id.rlSurcharge).setOnClickListener(this);
        rootView.findViewById(R.id.rlQRCode).setOnClickListener(this);
        rootView.findViewById(R.id.rlBank).setOnClickListener(this);
        rootView.findViewById(R.id.rlAboutUs).setOnClickListener(this);
        rootView.findViewById(R.id.rlPaySetting).setOnClickListener(this);
        if (UserManager.getInstance(getContext()).getUserInfo() != null) {
            role = UserManager.getInstance(getContext()).getUserInfo().getClient() != null ? UserManager.getInstance(getContext()).getUserInfo().getClient().getRole() : -1;
        }

        // Role 3 never sees the bank row.
        if (role == 3) {
            rootView.findViewById(R.id.rlBank).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.rlSettings).setOnClickListener(this);

        logoView = (SimpleDraweeView) rootView.findViewById(R.id.ivIcon);
        nameText = (TextView) rootView.findViewById(R.id.txtName);
        idText = (TextView) rootView.findViewById(R.id.txtID);
        userInfo = UserManager.getInstance(getContext()).getUserInfo();
        refreshClientInfo();
        // Draws the cached client info now; the refresh started above redraws over it when its
        // result arrives.
        showClientInfo(userInfo != null ? userInfo.getClient() : null);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
