/*
 * Covers resetting the refund password against the server, the fingerprint switch in settings,
 * fingerprint unlock at launch, and the callbacks of Fingerprint.authenticate. The fingerprint
 * tests give the device its fingerprint capability through Robolectric's shadows: hardware, an
 * enrolled finger and a secure lock screen. Success is checked on the server's account, in toasts,
 * in the switch's tag and in which fragment MainActivity shows.
 */
package co.pelvozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.fragment.FingerPrintFragment;
import co.pelvozo.pay.fragment.MainFragment;
import co.pelvozo.pay.fragment.VerifyPinLoginFragment;
import co.pelvozo.pay.util.Fingerprint;
import co.pelvozo.pay.util.SecurePrefs;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** A13 (reset the refund password), Y3 (fingerprint toggle), A4 (fingerprint unlock). */
public class FingerprintTest extends AppTestCase {

    /**
     * The six one-digit boxes of the password pages, in entry order.
     */
    private static final int[] BOXES = {R.id.edit_password1, R.id.edit_password2, R.id.edit_password3,
            R.id.edit_password4, R.id.edit_password5, R.id.edit_password6};

    /**
     * Fills one box per digit. digits needs at least six characters, or substring throws. The page
     * reacts once the sixth box is filled, so each call is one complete entry.
     */
    private static void type(GenericActivity page, String digits) {
        for (int i = 0; i < 6; i++) {
            ((EditText) page.findViewById(BOXES[i])).setText(digits.substring(i, i + 1));
        }
    }

    @Test
    public void refundPasswordIsResetAfterTheCurrentOneIsVerified() throws Exception {
        signInNewDevice();
        // The verify page is opened directly by its Action rather than through the menus; what is
        // set to 1 before it is opened.
        Action open = new Action(3003);
        open.what = 1;
        GenericActivity verify = openPage(open, "");
        // The current password the server was seeded with. The reset page opens only after the
        // server accepts it.
        type(verify, "135790");
        waitFor("the reset page", () -> shadowOf(app).peekNextStartedActivity() != null);
        GenericActivity reset = openNextStarted(GenericActivity.class);
        type(reset, "246800");
        // The first entry sets the new password and the second confirms it. A confirmation that
        // differs is rejected with a toast and changes nothing on the server.
        type(reset, "246811");
        assertEquals(reset.getString(R.string.my_settings_change_pwd_confirm_tip), ShadowToast.getTextOfLatestToast());
        type(reset, "246800");
        // A finishing page is how a successful reset shows; the server's stored value is then
        // checked.
        waitFor("the reset", () -> reset.isFinishing());
        JsonObject account = serverField("account");
        assertEquals("246800", account.get("refund_password").getAsString());
    }

    @Test
    public void refundPasswordResetOpenedWithoutTheCurrentOneLeavesItToTheServer() throws Exception {
        signInNewDevice();
        Action open = new Action(3004);
        open.what = 1;
        // Opened straight at the reset step, without the current password ever being verified.
        GenericActivity reset = openPage(open, "");
        type(reset, "246800");
        type(reset, "246800");
        // The server refuses with its own message, and its stored password stays the seeded one.
        waitFor("the refusal", () -> "Missing refund_password".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject account = serverField("account");
        assertEquals("135790", account.get("refund_password").getAsString());
    }

    /** Gives the device fingerprint hardware, an enrolled finger and a secure lock screen. */
    private ShadowFingerprintManager fingerprintReady() {
        // The app's check sees all four: the system feature, detected hardware, an enrolled finger
        // and a secure keyguard.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        fingerprints.setHasEnrolledFingerprints(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        return fingerprints;
    }

    private String fingerSetting() {
        // The switch is stored per signed-in client, under a key that ends in the client id.
        return SecurePrefs.getSecureValue(app, "app_finger_check_settings_" + UserManager.getInstance(app).getClientId());
    }

    @Test
    public void fingerprintUnlockIsSwitchedOnWhereTheDeviceSupportsIt() {
        MainActivity main = signInNewDevice();
        GenericActivity settings = openMe(main, R.id.rlSettings);
        ImageView toggle = (ImageView) settings.findViewById(R.id.ivFingerPrint);
        // Before fingerprintReady the device lacks support, so the click only toasts and the tag
        // stays "0". The tag holds the switch's state.
        toggle.performClick();
        assertEquals(settings.getString(R.string.my_settings_finger_support_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("0", toggle.getTag());
        fingerprintReady();
        toggle.performClick();
        assertEquals("1", toggle.getTag());
        assertEquals("1", fingerSetting());
    }

    @Test
    public void fingerprintUnlocksTheApp() {
        signInNewDevice();
        // The setting is switched on directly, as the toggle would, before the next launch reads
        // it.
        SecurePrefs.putSecureValue(app, "app_finger_check_settings_" + UserManager.getInstance(app).getClientId(), "1");
        ShadowFingerprintManager fingerprints = fingerprintReady();
        // A new launch in the same signed-in process starts at the fingerprint screen instead of
        // the account form.
        MainActivity main = launch();
        assertTrue(shown(main) instanceof FingerPrintFragment);
        // The link says where it leads: the PIN screen.
        TextView change = main.findViewById(R.id.txtChange);
        assertEquals("Log in with PIN instead", change.getText().toString());
        change.performClick();
        waitFor("the PIN screen", () -> shown(main) instanceof VerifyPinLoginFragment);

        // A second launch checks the success path, starting from the fingerprint screen again.
        MainActivity again = launch();
        assertTrue(shown(again) instanceof FingerPrintFragment);
        fingerprints.authenticationSucceeds();
        waitFor("the main tabs", () -> shown(again) instanceof MainFragment);
    }

    @Test
    public void aScanIsNotReportedCancelledBeforeItBegins() {
        ShadowFingerprintManager fingerprints = fingerprintReady();
        List<String> told = new ArrayList<>();
        Fingerprint.authenticate(app, new Fingerprint.AuthCallback() {
            public void onFailed() { told.add("failed"); }
            public void onCancelled() { told.add("cancelled"); }
            public void onError(int errorCode, CharSequence errorText) { told.add("error"); }
            public void onHelp(int helpID, CharSequence helpText) { told.add("help"); }
            public void onSucceeded(FingerprintManagerCompat.AuthenticationResult result) { told.add("succeeded"); }
        });
        // Starting a scan must report nothing at once, not even a cancellation.
        assertEquals(new ArrayList<String>(), told);
        fingerprints.authenticationSucceeds();
        waitFor("the scan", () -> !told.isEmpty());
        assertEquals(Arrays.asList("succeeded"), told);
    }
}
