/*
 * Confirms a sign-in by QR code. A button tap checks camera permissions and, when they are
 * granted, sends the last path segment of the opening Action's arg3 to the sign-in call. A loading
 * indicator covers the request. Success shows a toast and closes the activity; failure shows the
 * message and leaves the screen open for another try.
 */
package co.pelvozo.pay.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.PermissionUtils;

public class QRCodeLoginFragment extends BaseFragment {
    private void confirmLogin(String filePath) {
        // Takes the part after the last slash, falling back to the last backslash. With neither,
        // index is -1 and substring(0) keeps the whole string. Example: a/b/code.png gives
        // code.png.
        int index = filePath.lastIndexOf("/");
        if (index < 0) {
            index = filePath.lastIndexOf("\\");
        }
        String fileName = filePath.substring(index + 1);
        // The loading indicator is shown before the request, and both callbacks dismiss it.
        showDefaultLoading();
        UserManager.getInstance(getContext()).signInByQrCode(fileName, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                dismissLoading();
                DialogHelper.showToastById(getContext(), R.string.user_login_success);
                getActivity().finish();
            }

            @Override
            public void onFailure(String error, String msg) {
                dismissLoading();
                // On failure the screen stays open, so the user can tap submit again.
                DialogHelper.showToast(getContext(), msg);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_qrcode_login_confirm, container, false);
        Action action = (Action) getActionArg();
        // arg3 is read once when the view is created and captured for the click listener.
        final String argument = action.arg3;
        View btnSubmit = viewRoot.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses request code 1. confirmLogin runs only when the check returns true;
                // otherwise this tap does nothing more.
                boolean hasPermission = PermissionUtils.checkAndRequestPermissions(getActivity(),
                        PermissionUtils.cameraPermissions, 1);
                Log.d("GLOBE_PAY", "QRCodeLoginFragment#camera permission has : " + hasPermission);
                if (hasPermission) {
                    confirmLogin(argument);
                }
            }
        });
        return viewRoot;
    }
}
