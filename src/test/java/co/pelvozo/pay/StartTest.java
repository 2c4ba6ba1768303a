/*
 * Checks what the app shows at launch and after a session is lost. A first launch shows sign-in,
 * and a user kept on the device is met with the PIN page, which opens the three main tabs. When
 * the server expires the sessions, the next client-info refresh brings up a timeout dialog, and
 * its OK restarts MainActivity on sign-in.
 */
package co.pelvozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.fragment.LoginNewFragment;
import co.pelvozo.pay.fragment.MainFragment;
import co.pelvozo.pay.fragment.VerifyPinLoginFragment;
import co.pelvozo.pay.view.ComplexEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** S1 start and S2 session expiry. */
public class StartTest extends AppTestCase {

    @Test
    public void freshStartShowsSignIn() {
        MainActivity main = launch();
        assertTrue(shown(main) instanceof LoginNewFragment);
    }

    @Test
    public void storedUserUnlocksWithPinIntoTheThreeTabs() {
        // Only the activity is finished, so the signed-in user stays stored and the next launch
        // asks for the PIN.
        signInNewDevice().finish();
        MainActivity main = launch();
        assertTrue(shown(main) instanceof VerifyPinLoginFragment);
        ((ComplexEditText) main.findViewById(R.id.cxPin)).setEditText("1234");
        main.findViewById(R.id.btnConfirm).performClick();
        waitFor("the main tabs", () -> shown(main) instanceof MainFragment);
        assertTrue(main.findViewById(R.id.mainPageItem01).isShown());
        assertTrue(main.findViewById(R.id.mainPageItem02).isShown());
        assertTrue(main.findViewById(R.id.mainPageItem03).isShown());
    }

    @Test
    public void expiredSessionAsksToSignInAgain() {
        MainActivity main = signInNewDevice();
        co.pelvozo.pay.stubserver.MerchantServer.state().expireSessions();
        // Any request now meets an expired session; the client-info refresh is the one used to
        // trigger the timeout.
        UserManager.getInstance(main).refreshClientInfo(null);
        waitFor("the timeout dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.user_login_timeout)));
        dialog.findViewById(R.id.btnOK).performClick();
        waitFor("the restart", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent is launched by hand, because Robolectric starts no activity on its
        // own.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertTrue(shown(again) instanceof LoginNewFragment);
    }
}
