/*
 * Changes the logged-in user's password using old, new and confirm fields. The user info is read
 * once when the view is created. submit checks for a login, then that each field is filled, then
 * that the new password matches the confirmation, and shows a toast for the first check that
 * fails. It then calls changePassword with the account id. On success the user is logged out and
 * the app restarts, and on failure the server's message is shown.
 */
package co.pelvozo.pay.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.UserInfo;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.DialogHelper;

public class MyPasswordModifyFragment extends BaseFragment {

    View rootView;
    EditText oldPwdInput;
    EditText newPwdInput;
    EditText confirmPwdInput;
    /**
     * Captured once in onCreateView, so submit sees the user info as it was when the view was
     * created.
     */
    UserInfo userInfo;

    private void submit() {
        // Without a client there is no account id to send, so the user is asked to log in and
        // nothing is submitted.
        if(userInfo == null || userInfo.getClient() == null) {
            DialogHelper.showToastById(getContext(), R.string.my_settings_pwd_need_login);
            return;
        }
        String passwordOld = oldPwdInput.getText().toString();
        String password = newPwdInput.getText().toString();
        String passwordCheck = confirmPwdInput.getText().toString();

        // The checks run in order and stop at the first failure. For example, with the old
        // password filled and the new one empty, only my_settings_pwd_new is shown.
        if (TextUtils.isEmpty(passwordOld)) {
            DialogHelper.showToastById(getContext(), R.string.my_settings_pwd_old);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            DialogHelper.showToastById(getContext(), R.string.my_settings_pwd_new);
            return;
        }

        if (TextUtils.isEmpty(passwordCheck)) {
            DialogHelper.showToastById(getContext(), R.string.my_settings_pwd_new_check);
            return;
        }

        // Only the new password and its confirmation are compared here, and the old password is
        // not checked locally.
        if (!password.equals(passwordCheck)) {
            DialogHelper.showToastById(getContext(), R.string.my_settings_pwd_check_fail);
            return;
        }

        final Dialog loadingDialog = DialogHelper.showLoadingDialog(getContext());
        // The account id comes from the client checked non-null at the start of submit.
        String accountId = userInfo.getClient().getAccount_id();

        UserManager.getInstance(getContext()).changePassword(accountId, passwordOld, password, new ResultCallback<String>() {

            @Override
            public void onSuccess(String msg) {
                DialogHelper.showToastById(getContext(), R.string.my_settings_pwd_modify_success);
                loadingDialog.dismiss();
                // After a successful change the session ends through logoutAndRestart, once the
                // loading dialog is dismissed.
                UserManager.getInstance(getContext()).logoutAndRestart(getContext());
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                loadingDialog.dismiss();
                DialogHelper.showToast(getContext(), errorMessage);
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_password_update, container, false);
        setupToolbar(rootView);
        oldPwdInput = (EditText) rootView.findViewById(R.id.edtOldPwd);
        newPwdInput = (EditText) rootView.findViewById(R.id.edtNewPwd);
        confirmPwdInput = (EditText) rootView.findViewById(R.id.edtPwdCheck);

        DialogHelper.bindClearButton(getContext(), oldPwdInput, false);
        DialogHelper.bindClearButton(getContext(), newPwdInput, false);
        DialogHelper.bindClearButton(getContext(), confirmPwdInput, false);

        userInfo = UserManager.getInstance(getContext()).getUserInfo();
        rootView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return rootView;
    }
}
