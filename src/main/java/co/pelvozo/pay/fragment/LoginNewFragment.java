/*
 * Login screen that checks permissions before acting on any tap. The verification image fetches a
 * fresh image and key. The login button validates the account and password, then hands the result
 * to page 4000. The other controls open the merchant application page or the password recovery
 * page. The fragment registers with EventBus in onCreateView and unregisters in onDestroy; between
 * those calls it receives every posted event but reacts only to an Event with code 1000.
 */
package co.pelvozo.pay.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.pelvozo.pay.MainActivity;
import co.pelvozo.pay.R;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.SignPwdResult;
import co.pelvozo.pay.bean.VCodeInfo;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.PermissionUtils;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.view.ComplexEditText;
import co.pelvozo.pay.event.Event;

import de.greenrobot.event.EventBus;

public class LoginNewFragment extends BaseFragment {

    ComplexEditText accountInput;
    ComplexEditText passwordInput;
    ImageView verifyImage;

    private Button loginButton;
    private Button openAccountButton;
    private TextView forgotPasswordView;
    /**
     * Key returned with the latest verification image; each successful fetch replaces it.
     */
    private String verifyKey;

    /**
     * Fetches a verification image, decoded from base64, together with its key. If decoding yields
     * null, the previous image stays on screen. A failure only toasts the server's description.
     */
    private void loadVerifyCode(){
        UserManager.getInstance(getContext()).getVerificationCode(new ResultCallback<VCodeInfo>() {
            @Override
            public void onSuccess(VCodeInfo result) {
                verifyKey = result.getKey();
                Bitmap bitmap = Logger.decodeBase64Bitmap(result.getImg(), false);
                if(bitmap != null)
                verifyImage.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(String errorCode, String errorDesc) {
                DialogHelper.showToast(getContext(), errorDesc);
            }
        });
    }
    /**
     * Opens this app's system details page, where permissions can be granted by hand, using
     * request code 123.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 123);
    }
    /**
     * The account is checked before the password, so with both empty only the account prompt
     * appears. On success, page 4000 opens with the result in obj and the typed account and
     * password in arg3 and arg4.
     */
    private void login(){

        final String account = accountInput.getEditTextStr();
        final String password = passwordInput.getEditTextStr();

        if(TextUtils.isEmpty(account)){
            DialogHelper.showToastById(getContext(), R.string.user_login_need_account);
            return;
        }
        if(TextUtils.isEmpty(password)){
            DialogHelper.showToastById(getContext(), R.string.user_login_need_pwd);
            return;
        }

        showDefaultLoading();
        UserManager.getInstance(getContext()).login(account,password,
                new ResultCallback<SignPwdResult>() {
                    @Override
                    public void onSuccess(SignPwdResult result) {
                        dismissLoading();
                        Action action = new Action(4000);
                        action.what = 1;
                        action.obj = result;
                        action.arg3 = account;
                        action.arg4 = password;
                        openPage(action);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorDesc) {
                        dismissLoading();
                        DialogHelper.showToast(getContext(), errorDesc);
                    }
                });
    }
    private void onPermissionsGranted(){
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_new, container, false);
        // Must stay paired with the unregister in onDestroy; greenrobot EventBus throws if the
        // same subscriber registers twice.
        EventBus.getDefault().register(this);
        accountInput = (ComplexEditText) view.findViewById(R.id.tiAccount);
        passwordInput = (ComplexEditText) view.findViewById(R.id.tiPassword);

        ComplexEditText valInput = (ComplexEditText) view.findViewById(R.id.verifyText);
        verifyImage = (ImageView) view.findViewById(R.id.verifyImg);
        loginButton = (Button)view.findViewById(R.id.btnLogin);
        openAccountButton = (Button)view.findViewById(R.id.btnOpenAccount);
        forgotPasswordView = (TextView)view.findViewById(R.id.tv_Forgotten_Password);
        verifyImage.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        openAccountButton.setOnClickListener(clickListener);
        forgotPasswordView.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * greenrobot EventBus calls this method on the main thread because of its name. The Object
     * parameter means every posted type arrives, so anything that is not an Event is ignored. Code
     * 1000 closes the host activity unless it is MainActivity.
     */
    public void onEventMainThread(Object event) {

        if (event instanceof Event) {
            Event busEvent = (Event) event;
            switch (busEvent.code) {
                case 1000:
                    if(!(getActivity() instanceof MainActivity)) {
                        getActivity().finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Delegates to PermissionUtils. A grant calls onPermissionsGranted and a denial does
        // nothing, so the user must tap again.
        PermissionUtils.handlePermissionResult(
                getActivity(),
                requestCode,
                permissions,
                grantResults,
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode) {
                        onPermissionsGranted();
                    }

                    @Override
                    public void onDenied(int requestCode) {
                    }
                });
    }
    /**
     * Opens page 1031 with the merchant application address in arg3.
     */
    private void openMerchantApplication(){
        Action action = new Action(1031);
        action.what = 1;
        action.arg3 = "https://portal.example/merchant_application.html";
        openPage(action);
    }
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Each tap first checks the permissions in phoneStoragePermissions and requests any
            // that are missing with request code 1. While any are missing, the tap's own action is
            // dropped and a rights dialog is shown. That dialog is given two actions: opening the
            // app settings page, and showing a tip dialog with the necessary-permissions message.
            boolean hasPermission = PermissionUtils.checkAndRequestPermissions(getActivity(), PermissionUtils.phoneStoragePermissions,1);
            Log.d("MERCHANT_APP", "requestLoginPermissions permission has : " + hasPermission);
            if (!hasPermission) {
                // 没有权限时弹出权限说明对话框
                PermissionUtils.showRightsDialog(getActivity(),
                        new Runnable() {
                            @Override
                            public void run() {
                                openAppSettings();
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                DialogHelper.showMessageDialog(getContext(), R.string.dialog_title_tip,
                                        getString(R.string.request_necessary_permissions_lark));
                            }
                        }
                );
            } else {
                switch (v.getId()) {
                    case R.id.verifyImg:
                        loadVerifyCode();
                        break;
                    case R.id.btnLogin:
                        login();
                        break;
                    case R.id.btnOpenAccount:
                        openMerchantApplication();
                        break;
                    case R.id.tv_Forgotten_Password:
                        // Forgot-password opens page 10401 with only what set.
                        Action action = new Action(10401);
                        action.what = 1;
                        openPage(action);
                        break;
                }
            }
        }
    };
}
