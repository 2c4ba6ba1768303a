/*
 * Drives the real screens under Robolectric and checks both what they show and the server-side
 * state read back through serverField and serverCode. Screens are chained by taking the next
 * started Intent from the application shadow and building that activity. Steps that depend on a
 * server answer wait with waitFor for a visible result before asserting.
 */
package co.pelvozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.fragment.LoginNewFragment;
import co.pelvozo.pay.fragment.MainFragment;
import co.pelvozo.pay.fragment.MyFragment;
import co.pelvozo.pay.view.ComplexEditText;

import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A1 (its code and PIN screens), A2, A6, A8, A10, A13 (verify), Y1 and the sign-in error path. */
public class AccountTest extends AppTestCase {

    /**
     * Waits until an activity start is queued, requires it to be MainActivity, and builds that
     * activity from the Intent, as happens after sign-out or a password change.
     */
    private MainActivity restarted() {
        waitFor("the restart", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, restart).setup().get();
    }

    @Test
    public void signOutReturnsToSignIn() throws Exception {
        GenericActivity settings = openMe(signInNewDevice(), R.id.rlSettings);
        settings.findViewById(R.id.txtExitLogin).performClick();
        // Sign-out must restart into the sign-in fragment and also mark every device the server
        // knows as signed out.
        assertTrue(shown(restarted()) instanceof LoginNewFragment);
        Map<String, JsonObject> devices = serverField("devices");
        // Keeps an empty map from passing the loop below with nothing checked.
        assertFalse(devices.isEmpty());
        for (JsonObject d : devices.values()) {
            assertFalse(d.get("signed_in").getAsBoolean());
        }
    }

    @Test
    public void tappingTheCaptchaShowsTheServersImage() {
        MainActivity main = launch();
        ImageView image = (ImageView) main.findViewById(R.id.verifyImg);
        // The test passes only once the ImageView holds a BitmapDrawable after the tap.
        image.performClick();
        waitFor("the captcha", () -> image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        MainActivity main = launch();
        // Checked without waiting, so the click must raise the empty-account toast at once.
        main.findViewById(R.id.btnLogin).performClick();
        assertEquals(main.getString(R.string.user_login_need_account), ShadowToast.getTextOfLatestToast());
        ((ComplexEditText) main.findViewById(R.id.tiAccount)).setEditText("teahouse");
        ((ComplexEditText) main.findViewById(R.id.tiPassword)).setEditText("wrong-one");
        main.findViewById(R.id.btnLogin).performClick();
        // The server's own message text is expected word for word, not an app string.
        waitFor("the error toast", () -> "Incorrect account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(main) instanceof LoginNewFragment);
        // A failed sign-in stays on the sign-in fragment and starts no other activity.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void changePasswordChangesItOnTheServer() throws Exception {
        GenericActivity modify = openLoginSetting(R.id.rlPassword);
        ((EditText) modify.findViewById(R.id.edtOldPwd)).setText("Tea#2024pz");
        ((EditText) modify.findViewById(R.id.edtNewPwd)).setText("Green#2025");
        ((EditText) modify.findViewById(R.id.edtPwdCheck)).setText("Green#2025");
        // A successful change signs the user out: the app restarts into sign-in, and the server
        // now holds the new password.
        modify.findViewById(R.id.btnSubmit).performClick();
        assertTrue(shown(restarted()) instanceof LoginNewFragment);
        assertEquals(modify.getString(R.string.my_settings_pwd_modify_success), ShadowToast.getTextOfLatestToast());
        JsonObject account = serverField("account");
        assertEquals("Green#2025", account.get("password").getAsString());
    }

    @Test
    public void accountPageShowsTheMerchant() {
        MainActivity main = signInNewDevice();
        main.findViewById(R.id.mainPageItem03).performClick();
        // The tab switch does not finish at once, so the test waits until a visible MyFragment has
        // a view.
        waitFor("the me tab", () -> me(main) != null && me(main).getView() != null);
        TextView name = (TextView) me(main).getView().findViewById(R.id.txtName);
        waitFor("the merchant's name", () -> "PelvoZo Tea House".equals(name.getText().toString()));
        // The partner id string holds a {0} placeholder that the screen fills with the merchant
        // id.
        assertEquals(main.getString(R.string.my_partner_id).replace("{0}", "PZ01"),
                ((TextView) me(main).getView().findViewById(R.id.txtID)).getText().toString());
    }

    /**
     * Searches only the child fragments of the shown fragment, returning the visible MyFragment or
     * null while none is visible.
     */
    private static MyFragment me(MainActivity main) {
        for (Fragment f : shown(main).getChildFragmentManager().getFragments()) {
            if (f instanceof MyFragment && f.isVisible()) {
                return (MyFragment) f;
            }
        }
        return null;
    }

    @Test
    public void refundPasswordIsVerifiedAndPassedOn() {
        signInNewDevice();
        Action open = new Action(3003);
        open.what = 1;
        // Opens the verify page for this action directly, without going through the menus.
        GenericActivity verify = openPage(open, "");
        int[] boxes = {R.id.edit_password1, R.id.edit_password2, R.id.edit_password3, R.id.edit_password4,
                R.id.edit_password5, R.id.edit_password6};
        String password = "135790";
        // One digit per box, left to right; filling the last box submits without any button press.
        for (int i = 0; i < 6; i++) {
            ((EditText) verify.findViewById(boxes[i])).setText(password.substring(i, i + 1));
        }
        waitFor("the reset page", () -> shadowOf(app).peekNextStartedActivity() != null);
        Action next = (Action) shadowOf(app).getNextStartedActivity().getSerializableExtra("EXTRA_ACTION");
        // The verified password is passed on to the next page in arg3, and the verify page
        // finishes itself.
        assertEquals(3004, next.fragIndex);
        assertEquals(password, next.arg3);
        assertTrue(verify.isFinishing());
    }

    @Test
    public void changedPhoneIsPrefilledAsSavedOnTheNextEdit() throws Exception {
        GenericActivity settings = openMe(signInNewDevice(), R.id.rlSettings);
        settings.findViewById(R.id.rlLoginSetting).performClick();
        GenericActivity login = openNextStarted(GenericActivity.class);
        login.findViewById(R.id.rlChangePhone).performClick();
        GenericActivity phone = openNextStarted(GenericActivity.class);
        // The field starts out holding the phone number the server has on record.
        assertEquals("7700900123", ((EditText) phone.findViewById(R.id.edit_phone)).getText().toString());
        ((EditText) phone.findViewById(R.id.edit_nation_code)).setText("33");
        ((EditText) phone.findViewById(R.id.edit_phone)).setText("612345678");
        phone.findViewById(R.id.btnConfirm).performClick();
        waitFor("the code screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        GenericActivity code = openNextStarted(GenericActivity.class);
        ((EditText) code.findViewById(R.id.edit_password)).setText(serverCode());
        waitFor("the change", () -> code.isFinishing());
        JsonObject account = serverField("account");
        assertEquals("612345678", account.get("mobile").getAsString());
        assertEquals("33", account.get("nation_code").getAsString());
        // Reopening from the same login settings page must show the new nation code and number,
        // not the ones that page was first given.
        login.findViewById(R.id.rlChangePhone).performClick();
        GenericActivity again = openNextStarted(GenericActivity.class);
        assertEquals("33", ((EditText) again.findViewById(R.id.edit_nation_code)).getText().toString());
        assertEquals("612345678", ((EditText) again.findViewById(R.id.edit_phone)).getText().toString());
    }

    @Test
    public void signInOutlivesARedrawnCodeScreenAndTakesOnlyAFourDigitPin() throws Exception {
        MainActivity main = launch();
        ((ComplexEditText) main.findViewById(R.id.tiAccount)).setEditText("teahouse");
        ((ComplexEditText) main.findViewById(R.id.tiPassword)).setEditText("Tea#2024pz");
        main.findViewById(R.id.btnLogin).performClick();
        waitFor("the code choice", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Chooses the email route for the code.
        openNextStarted(GenericActivity.class).findViewById(R.id.layout_email).performClick();
        waitFor("the code screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        GenericActivity code = openNextStarted(GenericActivity.class);
        Fragment screen = shown(code);
        // Detaching and reattaching the fragment destroys and recreates its view, so code entry
        // must still work on the new view.
        code.getSupportFragmentManager().beginTransaction().detach(screen).commitNow();
        code.getSupportFragmentManager().beginTransaction().attach(screen).commitNow();
        ((EditText) code.findViewById(R.id.edit_password)).setText(serverCode());
        waitFor("the PIN screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        GenericActivity pin = openNextStarted(GenericActivity.class);
        ((ComplexEditText) pin.findViewById(R.id.cxPin)).setEditText("12");
        ((ComplexEditText) pin.findViewById(R.id.cxPinConfirm)).setEditText("12");
        // Cleared so the wait below sees only a toast raised by this press.
        ShadowToast.reset();
        pin.findViewById(R.id.btnConfirm).performClick();
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        // A two-digit PIN is refused, and no device is registered on the server.
        assertTrue(AppTestCase.<Map<?, ?>>serverField("devices").isEmpty());
        ((ComplexEditText) pin.findViewById(R.id.cxPin)).setEditText("1234");
        ((ComplexEditText) pin.findViewById(R.id.cxPinConfirm)).setEditText("1234");
        pin.findViewById(R.id.btnConfirm).performClick();
        // A four-digit PIN completes sign-in: the original main activity switches to the tab
        // fragment and the code screen finishes.
        waitFor("the main tabs", () -> shown(main) instanceof MainFragment);
        assertTrue(code.isFinishing());
    }

    @Test
    public void clearingThePhoneKeepsTheFieldsLeftIcon() {
        GenericActivity phone = openLoginSetting(R.id.rlChangePhone);
        EditText field = phone.findViewById(R.id.edit_phone);
        // As a layout's drawableLeft would give it.
        Drawable icon = new ColorDrawable(Color.GRAY);
        icon.setBounds(0, 0, 20, 20);
        // setCompoundDrawables uses the bounds exactly as set, which is why they are given first;
        // index 0 is the left slot.
        field.setCompoundDrawables(icon, null, null, null);
        field.requestFocus();
        field.setText("612345678");
        // Non-empty text in a focused field shows a clear icon in the right slot, index 2.
        assertTrue(field.getCompoundDrawables()[2] != null);
        long t = SystemClock.uptimeMillis();
        // getPaddingRight excludes the right drawable's width, so a point just inside that edge
        // falls on the clear icon.
        int x = field.getWidth() - field.getPaddingRight() - 2;
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 10, 0));
        assertEquals("", field.getText().toString());
        // Clearing resets the compound drawables, and the left icon must come back as the same
        // object.
        assertEquals(icon, field.getCompoundDrawables()[0]);
    }
}
