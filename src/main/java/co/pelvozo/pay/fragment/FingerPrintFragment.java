/*
 * Shows a fingerprint login screen and reports the result through the EventBus. Authentication
 * starts as soon as the view is created. A successful scan posts event code 1000, saves the
 * current time under a per-client key in secure preferences, and stops the sensor. The change link
 * stops the sensor and posts code 1007 instead. Failures, errors and help hints appear as toasts,
 * and authentication is cancelled again when the view is destroyed.
 */
package co.pelvozo.pay.fragment;

import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Fingerprint;
import co.pelvozo.pay.util.SecurePrefs;

import de.greenrobot.event.EventBus;

public class FingerPrintFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_finger, container, false);

        view.findViewById(R.id.txtChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the scan started in onCreateView before posting code 1007, so the sensor
                // is no longer listening while the other login choice is handled.
                Fingerprint.cancelAuthentication();
                EventBus.getDefault().post(new Event(1007));
            }
        });

        Fingerprint.authenticate(getContext(), new Fingerprint.AuthCallback() {
            @Override
            public void onSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                EventBus.getDefault().post(new Event(1000));
                // Remember the time of the last successful fingerprint unlock per client
                String key= "app_finger_print_time_last_time_"+UserManager.getInstance(getContext()).getClientId();
                // The stored value is the epoch time in milliseconds as a decimal string. With a
                // client id of 42, the key would end in "_last_time_42".
                SecurePrefs.putSecureValue(getContext(),key,String.valueOf(System.currentTimeMillis()));
                Fingerprint.cancelAuthentication();
            }

            @Override
            public void onFailed() {
                DialogHelper.showToastById(getContext(), R.string.my_settings_finger_unlock_fail);
            }

            @Override
            public void onError(int errMsgId, CharSequence errString) {
                DialogHelper.showToast(getContext(), String.valueOf(errString));
            }

            // Cancellation is deliberately silent, unlike the failure, error and help callbacks.
            @Override
            public void onCancelled() {
            }

            @Override
            public void onHelp(int helpMsgId, CharSequence helpString) {
                DialogHelper.showToast(getContext(), String.valueOf(helpString));
            }
        });


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A scan that neither succeeded nor was switched away from is still running at this point,
        // so it is stopped together with the view.
        Fingerprint.cancelAuthentication();
    }
}
