/*
 * Shows the about-us screen and wires its contact entries. One entry opens a dialog showing a QR
 * image. Another opens a customer-service page, the email text starts a mail chooser, and the
 * phone text dials after a permission check. onCreateView stores the inflated layout in rootView,
 * which the click handlers and dialPhone read later. Reading rootView before it is set throws. A
 * permission granted after the prompt reaches dialPhone through onRequestPermissionsResult.
 */
package co.pelvozo.pay.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.PermissionUtils;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class AboutUsFragment extends BaseFragment {

    /**
     * Set only in onCreateView. getRootView and dialPhone throw if they run while it is still
     * null.
     */
    public View rootView;

    /**
     * Builds the URI from "tel:" plus the shown phone text, so "555 0100" becomes "tel:555 0100".
     * ACTION_CALL places the call without a dialer step, which is why callers run it only after
     * the permission check succeeds.
     */
    private final void dialPhone() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);

        StringBuilder builder = new StringBuilder();
        View view = this.rootView;
        if(view != null) {
            builder.append("tel:").append(((TextView) view.findViewById(R.id.txt_phone)).getText().toString());
            Uri data = Uri.parse(builder.toString());
            intent.setData(data);
            startActivity(intent);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            // Never reached, because the previous call always throws. It only ends the branch for
            // Java's flow analysis.
            throw null;
        }
    }

    /**
     * wechat is a drawable resource id that is loaded into the QR image view. The dialog is shown
     * before its views are wired. Its close icon dismisses it through DismissClickListener.
     */
    public final void showWechatDialog(int wechat) {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        View view = inflater.inflate(R.layout.dialog_show_wechat, null, false);

        Dialog dialog = DialogHelper.createViewDialog(getContext(), view);
        dialog.show();

        View closeView = view.findViewById(R.id.iv_colse);

        // Throws if the dialog layout has no close icon. The failure is raised here instead of as
        // a null cast below.
        Intrinsics.checkExpressionValueIsNotNull(closeView, "content.findViewById(R.id.iv_colse)");
        ImageView bt = (ImageView)closeView;
        ImageView qrcodeView = (ImageView)view.findViewById(R.id.iv_qrcode);

        bt.setOnClickListener(new DismissClickListener(dialog));
        qrcodeView.setImageResource(wechat);
    }

    private HashMap _$_findViewCache;
    /**
     * Empties the lookup cache if one exists; onDestroyView calls it after the view is torn down.
     */
    public void _$_clearFindViewByIdCache() {
        if(this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    /**
     * Returns the inflated layout, or throws when onCreateView has not yet run.
     */
    public final View getRootView() {
        View view = this.rootView;
        if(view != null) {
            return view;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View inflated = inflater.inflate(R.layout.fragment_my_about_us, container, false);
        Intrinsics.checkExpressionValueIsNotNull(inflated, "inflater.inflate(R.layou…out_us, container, false)");
        rootView = inflated;
        if(rootView != null) {
            setupToolbar(rootView);
            View child = rootView.findViewById(R.id.iv_CustomerService);
            Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.iv_CustomerService)");
            TextView txtOfficialAccount = (TextView)child;

            child = rootView.findViewById(R.id.rlOfficialAccount);
            RelativeLayout layoutOfficialAccount = (RelativeLayout)child;
            layoutOfficialAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    showWechatDialog(R.drawable.aboutus_wechat_officialaccount);
                }
            });
            child = rootView.findViewById(R.id.rlCustomerService);
            RelativeLayout layoutCustmerService = (RelativeLayout)child;
            layoutCustmerService.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Opens the customer-service page by handing openPageWithTitleRes an Action
                    // with code 3006 and what set to 1.
                    Action action = new Action(3006);
                    action.what = 1;
                    openPageWithTitleRes(action, R.string.my_settings_aboutus_CustomerService);
                }
            });
            rootView.findViewById(R.id.txt_email).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The message/rfc822 type narrows the chooser to apps that handle email. The
                    // single recipient is read from the on-screen email text at click time.
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("message/rfc822");
                    String[] emails = new String[1];
                    View root = getRootView();
                    emails[0] = ((TextView) root.findViewById(R.id.txt_email)).getText().toString();
                    intent.putExtra("android.intent.extra.EMAIL", emails);
                    startActivity(Intent.createChooser(intent, "Select email application."));
                }
            });
            rootView.findViewById(R.id.txt_phone).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {

                    // Request code 2 is the one later passed to handlePermissionResult. When this
                    // returns false nothing is dialed here, and a dial then depends on
                    // onRequestPermissionsResult.
                    boolean hasPermission =  PermissionUtils.checkAndRequestPermissions(getActivity(), PermissionUtils.phoneCallPermissions, 2);
                    System.out.println("----->hasPermission:"+hasPermission);
                    if(hasPermission)
                    {
                        dialPhone();
                    }
                }
            });
            return rootView;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.handlePermissionResult(getActivity(), requestCode, permissions, grantResults, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                dialPhone();
            }

            @Override
            public void onDenied(int requestCode) {
            }
        });
    }
}
