/*
 * Wraps the support-library fingerprint manager. checkFingerprintAvailability reports through one
 * HardwareCallback method either why authentication cannot run or that it can. authenticate starts
 * a scan and forwards its outcomes to an AuthCallback. The latest scan's CancellationSignal is
 * kept in a static field so cancelAuthentication can stop it from elsewhere. Each authenticate
 * call replaces that signal, so only the most recent scan can be cancelled this way. A null
 * callback is allowed everywhere and simply receives nothing.
 */
package co.pelvozo.pay.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

public class Fingerprint {

    public interface HardwareCallback {
        public void onNoHardware();
        public void onKeyguardMissing();
        public void onNoFingerprints();
        public void onAvailable();
    }

    public interface AuthCallback {
        public void onFailed();
        public void onCancelled();
        public void onError(int errorCode, CharSequence errorText);
        public void onHelp(int helpID, CharSequence helpText);
        public void onSucceeded(FingerprintManagerCompat.AuthenticationResult result);
    }

    /**
     * Null until the first authenticate call; before then cancelAuthentication does nothing.
     */
    public static CancellationSignal cancellation;

    public static void cancelAuthentication() {
        if (cancellation != null) {
            cancellation.cancel();
        }
    }

    /**
     * 指纹认证
     */
    public static void authenticate(Context context, final AuthCallback callback) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        cancellation = new CancellationSignal();
        if (callback != null){
            // Registered before scanning starts, so cancelling through the static field reaches
            // this call's onCancelled.
            cancellation.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {
                    callback.onCancelled();
                }
            });
        }
        // Passes no crypto object, flags 0 and a null Handler. Each method below forwards only
        // when the callback is non-null.
        manager.authenticate(null, 0, cancellation, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                if (callback != null){
                    callback.onError(errMsgId, errString);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // Reports a finger that did not match; the scan keeps running, whereas
                // onAuthenticationError ends it.
                if (callback != null){
                    callback.onFailed();
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                if (callback != null){
                    callback.onHelp(helpMsgId, helpString);
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                if (callback != null){
                    callback.onSucceeded(result);
                }
            }
        },null);
    }

    /**
     * 是否支持指纹识别
     *
     * @param context
     * @param callback
     */
    public static void checkFingerprintAvailability(Context context, HardwareCallback callback) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        // The checks run in order and stop at the first failure, so a device without hardware
        // reports only onNoHardware even if it also lacks a secure lock screen.
        if (!manager.isHardwareDetected()) {
            if (callback != null)
                callback.onNoHardware();
            return;
        }

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // isKeyguardSecure exists only from API 16, so older versions skip this check and go on to
        // enrolled fingerprints.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                !keyguardManager.isKeyguardSecure()) {
            if (callback != null)
                callback.onKeyguardMissing();
            return;
        }

        if (!manager.hasEnrolledFingerprints()) {
            if (callback != null)
                callback.onNoFingerprints();
            return;
        }
        
        if (callback != null)
            callback.onAvailable();
    }
}
