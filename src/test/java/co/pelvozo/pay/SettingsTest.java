/*
 * Drives the settings and account-security screens through Robolectric against the in-process
 * merchant server, and checks both what the screens show and what the server then holds. Each test
 * signs in or launches the app through AppTestCase helpers, taps views by id, and polls with
 * waitFor until the asynchronous reply lands. serverRecord and serverField read the server's
 * current JSON, so a test can check it after a UI step or change it beforehand. Toasts, dialogs
 * and started activities are read through Robolectric shadows, and the next started intent is
 * taken to open each following page.
 */
package co.pelvozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.callback.HttpHeaders;
import co.pelvozo.pay.stubserver.MerchantServer;
import co.pelvozo.pay.view.ComplexEditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings jobs Y2, Y6, Y8-Y13 and the account-security jobs A5, A7, A9, A11, A12. */
public class SettingsTest extends AppTestCase {

    /** One of the stand-in's JSON records (client, account, bank) as the server holds it now. */
    private static JsonObject serverRecord(String name) throws Exception {
        return serverField(name);
    }

    /**
     * The switch's state is read from the view tag, "0" for off and "1" for on. The first wait
     * makes sure the settings have loaded before the tap, so the tap turns the switch on. After
     * expireSessions the second tap is refused: the loading dialog closes, and neither the tag nor
     * the server's require_remark goes back to false.
     */
    @Test
    public void requireRemarkFlipsOnTheServersSuccess() throws Exception {
        GenericActivity settings = openMe(signInNewDevice(), R.id.rlSettings);
        ImageView remark = (ImageView) settings.findViewById(R.id.ivRequireRemark);
        waitFor("the settings", () -> "0".equals(remark.getTag()));
        remark.performClick();
        waitFor("the switch", () -> "1".equals(remark.getTag()));
        assertTrue(serverRecord("client").get("require_remark").getAsBoolean());
        MerchantServer.state().expireSessions();
        remark.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the refusal", () -> !loading.isShowing());
        assertEquals("1", remark.getTag());
        assertTrue(serverRecord("client").get("require_remark").getAsBoolean());
    }

    /**
     * Unlike the test above, the tap comes straight after the page opens, with a failure set on
     * the surcharge path and no wait for the loaded tag. The switch must still end on "1", and the
     * server must store true.
     */
    @Test
    public void requireRemarkTappedBeforeTheSettingsLoadIsSwitchedOn() throws Exception {
        MainActivity main = signInNewDevice();
        MerchantServer.failNext("/retail/surcharge");
        GenericActivity settings = openMe(main, R.id.rlSettings);
        ImageView remark = (ImageView) settings.findViewById(R.id.ivRequireRemark);
        remark.performClick();
        waitFor("the switch", () -> "1".equals(remark.getTag()));
        assertTrue(serverRecord("client").get("require_remark").getAsBoolean());
    }

    /**
     * The rate dialog rejects 3.5 with the range toast and stays open, so the same input and OK
     * button are used again. 2.54321 is then accepted, stored as "2.5432" and shown as "2.5432%":
     * four decimals in both places.
     */
    @Test
    public void customerSurchargeIsSetWithinItsBounds() throws Exception {
        GenericActivity rates = openMe(signInNewDevice(), R.id.rlSurcharge);
        // The whole window is searched because the current rate and the channel list both arrive
        // by request.
        waitFor("the rates", () -> screen(rates.getWindow().getDecorView()).contains("1.0000%"));
        TextView rate = (TextView) rates.findViewById(R.id.txtSurchargeRate);
        String shown = screen(rates.findViewById(R.id.lvChannels));
        assertTrue(shown, shown.contains("Wechat") && shown.contains("1.80%"));
        rates.findViewById(R.id.rlUpdateSurcharge).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.edtRate);
        input.setText("3.5");
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals(rates.getString(R.string.my_surcharge_avail_rate_need), ShadowToast.getTextOfLatestToast());
        input.setText("2.54321");
        dialog.findViewById(R.id.btnOK).performClick();
        waitFor("the new rate", () -> "2.5432%".equals(rate.getText().toString()));
        assertFalse(dialog.isShowing());
        assertEquals("2.5432", serverRecord("client").get("customer_surcharge_rate").getAsString());
    }

    /**
     * The server's channel array is emptied in place before the page opens, so the rates request
     * finds none and the channel list's layout height must be 0.
     */
    @Test
    public void merchantWithNoChannelsShowsAnEmptyRateList() throws Exception {
        MainActivity main = signInNewDevice();
        JsonArray channels = serverField("channels");
        while (channels.size() > 0) {
            channels.remove(0);
        }
        GenericActivity rates = openMe(main, R.id.rlSurcharge);
        waitFor("the rates", () -> screen(rates.getWindow().getDecorView()).contains("1.0000%"));
        assertEquals(0, rates.findViewById(R.id.lvChannels).getLayoutParams().height);
    }

    /**
     * Tapping a row of the information list opens an edit page prefilled with the server's value.
     * Submitting finishes that page, writes company_phone on the server and makes the list, still
     * open underneath, reload with the new number.
     */
    @Test
    public void merchantFieldIsEditedFromTheInformationPage() throws Exception {
        GenericActivity info = openMe(signInNewDevice(), R.id.rlPartner);
        waitFor("the information", () -> screen(info.findViewById(R.id.recyclerView)).contains("Trading name"));
        View list = info.findViewById(R.id.recyclerView);
        assertTrue(texts(list).contains("PelvoZo Tea House"));
        TextView label = find(list, "Company phone");
        ((View) label.getParent()).performClick();
        GenericActivity edit = openPage();
        EditText value = (EditText) edit.findViewById(R.id.et_value);
        assertEquals("02079460000", value.getText().toString());
        value.setText("02079461111");
        edit.findViewById(R.id.btnSubmit).performClick();
        waitFor("the edit", () -> edit.isFinishing());
        assertEquals("02079461111", serverRecord("client").get("company_phone").getAsString());
        waitFor("the reloaded list", () -> screen(list).contains("02079461111"));
    }

    /**
     * The same edit as above, but the user backs out and the edit page is destroyed before the
     * server answers.
     */
    @Test
    public void merchantFieldEditLeftBeforeTheAnswerStillReloadsTheList() throws Exception {
        GenericActivity info = openMe(signInNewDevice(), R.id.rlPartner);
        waitFor("the information", () -> screen(info.findViewById(R.id.recyclerView)).contains("Trading name"));
        View list = info.findViewById(R.id.recyclerView);
        ((View) find(list, "Company phone").getParent()).performClick();
        // Built by hand rather than through openPage, so the test owns the controller and can
        // pause, stop and destroy the page itself.
        ActivityController<GenericActivity> edit = Robolectric.buildActivity(GenericActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ((EditText) edit.get().findViewById(R.id.et_value)).setText("02079461111");
        synchronized (MerchantServer.state()) { // the backend answers only once the user has left
            edit.get().findViewById(R.id.btnSubmit).performClick();
            edit.get().onBackPressed();
            edit.pause().stop().destroy();
        }
        // The server's reply can only come after the lock above is released. This wait therefore
        // shows that the list still reloads when the answer lands after the edit page was
        // destroyed.
        waitFor("the reloaded list", () -> screen(list).contains("02079461111"));
        assertEquals("02079461111", serverRecord("client").get("company_phone").getAsString());
    }

    /**
     * A malformed address is refused with the verify toast. A valid one leads to a code page,
     * where setting the text from serverCode is enough to submit it; both the code page and the
     * email page then finish.
     */
    @Test
    public void emailIsChangedWithTheCodeSentToIt() throws Exception {
        GenericActivity email = openLoginSetting(R.id.rlChangeEmail);
        ComplexEditText input = (ComplexEditText) email.findViewById(R.id.cxNewEmail);
        input.setEditText("not-an-address");
        email.findViewById(R.id.btnConfirm).performClick();
        assertEquals(email.getString(R.string.my_settings_email_verify), ShadowToast.getTextOfLatestToast());
        input.setEditText("tea@pelvozo.test");
        email.findViewById(R.id.btnConfirm).performClick();
        // peek leaves the intent queued for openNextStarted, and waiting on it covers the request
        // that sends the code.
        waitFor("the code screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        GenericActivity code = openNextStarted(GenericActivity.class);
        ((EditText) code.findViewById(R.id.edit_password)).setText(serverCode());
        waitFor("the change", () -> code.isFinishing());
        assertTrue(email.isFinishing());
        assertEquals("tea@pelvozo.test", serverRecord("account").get("email").getAsString());
    }

    /**
     * Dots and a plus sign in the local part must pass the page's check and reach the server
     * unchanged.
     */
    @Test
    public void emailWithADotAndAPlusIsChanged() throws Exception {
        GenericActivity email = openLoginSetting(R.id.rlChangeEmail);
        ((ComplexEditText) email.findViewById(R.id.cxNewEmail)).setEditText("tea.house+pay@pelvozo.test");
        email.findViewById(R.id.btnConfirm).performClick();
        waitFor("the code screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        GenericActivity code = openNextStarted(GenericActivity.class);
        ((EditText) code.findViewById(R.id.edit_password)).setText(serverCode());
        waitFor("the change", () -> code.isFinishing());
        assertEquals("tea.house+pay@pelvozo.test", serverRecord("account").get("email").getAsString());
    }

    /**
     * The confirm button is unclickable until a PIN is entered. A wrong PIN brings up a dialog
     * with the try-again view and the refusal text, and starts no page. The right PIN opens the
     * new-PIN page; confirming a matching pair there finishes both pages and stores the new PIN.
     */
    @Test
    public void pinIsResetAfterTheCurrentOneIsChecked() throws Exception {
        GenericActivity check = openLoginSetting(R.id.rlResetPin);
        assertFalse(check.findViewById(R.id.btnConfirm).isClickable());
        ((ComplexEditText) check.findViewById(R.id.cxPin)).setEditText("4321");
        assertTrue(check.findViewById(R.id.btnConfirm).isClickable());
        check.findViewById(R.id.btnConfirm).performClick();
        waitFor("the refusal", () -> shownDialog(R.id.txt_try_again));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Incorrect PIN"));
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        ((ComplexEditText) check.findViewById(R.id.cxPin)).setEditText("1234");
        check.findViewById(R.id.btnConfirm).performClick();
        waitFor("the new PIN screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        GenericActivity pin = openNextStarted(GenericActivity.class);
        ((ComplexEditText) pin.findViewById(R.id.cxPin)).setEditText("5678");
        ((ComplexEditText) pin.findViewById(R.id.cxPinConfirm)).setEditText("5678");
        pin.findViewById(R.id.btnConfirm).performClick();
        waitFor("the reset", () -> pin.isFinishing());
        assertTrue(check.isFinishing());
        assertEquals("5678", serverRecord("account").get("pin").getAsString());
    }

    /**
     * Walks the whole forgotten-password path from the launch screen, not signed in: email page,
     * switch to SMS, phone page, code page and new-password page. Each page is opened from the
     * intent the previous one started.
     */
    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.tv_Forgotten_Password).performClick();
        GenericActivity byEmail = openNextStarted(GenericActivity.class);
        byEmail.findViewById(R.id.tv_to_sms).performClick();
        GenericActivity byPhone = openNextStarted(GenericActivity.class);
        ((EditText) byPhone.findViewById(R.id.edit_nation_code)).setText("44");
        ((EditText) byPhone.findViewById(R.id.edit_phone)).setText("7700900123");
        byPhone.findViewById(R.id.btnConfirm).performClick();
        waitFor("the code screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        GenericActivity code = openNextStarted(GenericActivity.class);
        // The code page's tip joins the nation code and number as "+<code> <number>".
        assertTrue(texts(code.findViewById(R.id.tv_tip)).contains("+44 7700900123"));
        ((EditText) code.findViewById(R.id.edit_password)).setText(serverCode());
        waitFor("the new password screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        GenericActivity reset = openNextStarted(GenericActivity.class);
        ((ComplexEditText) reset.findViewById(R.id.cxPwd)).setEditText("Leaf#2026");
        ((ComplexEditText) reset.findViewById(R.id.cxPwdConfirm)).setEditText("Leaf#2027");
        reset.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Password not match", ShadowToast.getTextOfLatestToast());
        ((ComplexEditText) reset.findViewById(R.id.cxPwdConfirm)).setEditText("Leaf#2026");
        reset.findViewById(R.id.btnConfirm).performClick();
        waitFor("the success", () -> shownDialog(R.id.ivCloseDialog));
        assertEquals("Leaf#2026", serverRecord("account").get("password").getAsString());
        // Advancing the main looper 4 seconds lets steps the app scheduled for later run; after
        // that, all four pages of the chain must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(reset.isFinishing() && code.isFinishing() && byPhone.isFinishing() && byEmail.isFinishing());
    }

    /**
     * Opens the new-password page directly, with the code and code key taken from server calls
     * rather than the UI. After success, the dialog is closed and the page is backed out of and
     * destroyed. The looper is then advanced 4 seconds, so work the page still scheduled runs
     * against a destroyed page; an exception there fails the test, and the password must still be
     * stored.
     */
    @Test
    public void newPasswordPageLeftDuringItsCountdown() throws Exception {
        JsonObject phone = new JsonObject();
        phone.addProperty("mobile", "7700900123");
        phone.addProperty("nationCode", "44");
        server("resetCode", phone);
        phone.addProperty("verifyCode", serverCode());
        // GenericActivity reads this action from EXTRA_ACTION; arg3 carries the code key that the
        // verify call returned.
        Action open = new Action(10403);
        open.what = 1;
        open.arg3 = ((JsonObject) server("resetVerify", phone)).get("codeKey").getAsString();
        ActivityController<GenericActivity> reset = Robolectric.buildActivity(GenericActivity.class,
                new Intent(app, GenericActivity.class).putExtra("EXTRA_TITLE_NAME", "").putExtra("EXTRA_ACTION", open)).setup();
        ((ComplexEditText) reset.get().findViewById(R.id.cxPwd)).setEditText("Leaf#2026");
        ((ComplexEditText) reset.get().findViewById(R.id.cxPwdConfirm)).setEditText("Leaf#2026");
        reset.get().findViewById(R.id.btnConfirm).performClick();
        waitFor("the success", () -> shownDialog(R.id.ivCloseDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.ivCloseDialog).performClick();
        reset.get().onBackPressed();
        reset.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Leaf#2026", serverRecord("account").get("password").getAsString());
    }

    /**
     * The email page alone sends a reset link. The success dialog must hold the sent string, and
     * the server must then hold exactly one reset key.
     */
    @Test
    public void forgottenPasswordLinkGoesToTheRegisteredEmail() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.tv_Forgotten_Password).performClick();
        GenericActivity byEmail = openNextStarted(GenericActivity.class);
        ((ComplexEditText) byEmail.findViewById(R.id.cxEmail)).setEditText("alex@pelvozo.test");
        byEmail.findViewById(R.id.btnConfirm).performClick();
        waitFor("the success", () -> shownDialog(R.id.ivCloseDialog));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(byEmail.getString(R.string.reset_password_email_send_success)));
        assertEquals(1, AppTestCase.<java.util.Set<?>>serverField("resetKeys").size());
    }

    /**
     * The QR login is created on the server before this device signs in. Its id reaches the scan
     * screen inside a link, as if read from a code, and stays pending until Submit on the confirm
     * page.
     */
    @Test
    public void scannedSignInOfAnotherDeviceIsConfirmed() throws Exception {
        String qr = MerchantServer.state().newQrLogin();
        MainActivity main = signInNewDevice();
        main.findViewById(R.id.ll_home_scan_refund).performClick();
        showCode(openNextStarted(QRCodeActivity.class), "https://portal.example/signin/" + qr);
        waitFor("the confirm page", () -> shadowOf(app).peekNextStartedActivity() != null);
        GenericActivity confirm = openNextStarted(GenericActivity.class);
        assertEquals("pending", MerchantServer.state().qrLoginStatus(qr));
        // Clearing earlier toasts makes the wait below see only the toast this submit produces.
        ShadowToast.reset();
        confirm.findViewById(R.id.btnSubmit).performClick();
        waitFor("the confirmation", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(confirm.getString(R.string.user_login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.isFinishing());
        assertTrue(MerchantServer.state().qrLoginStatus(qr).startsWith("confirmed:"));
    }

    /**
     * Choosing Chinese starts MainActivity with EXTRA_ACTION_RESETLANG. That intent is launched by
     * hand here, and both the screen texts and the Accept-Language header built by HttpHeaders
     * must follow the new language.
     */
    @Test
    public void chineseIsChosenAndTheAppRestartsInIt() throws Exception {
        GenericActivity settings = openMe(signInNewDevice(), R.id.rlSettings);
        settings.findViewById(R.id.rlLanguage).performClick();
        GenericActivity language = openNextStarted(GenericActivity.class);
        language.findViewById(R.id.rlChinese).performClick();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.hasExtra("EXTRA_ACTION_RESETLANG"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        waitFor("the me tab in Chinese", () -> screen(main.getWindow().getDecorView()).contains("商户编号：PZ01"));
        assertEquals("zh-cn,zh;q=0.5", HttpHeaders.buildHeaders(app, "").get("Accept-Language"));
    }

    /**
     * Submitting new bank details without a statement only brings the tips toast. The picker's
     * answer is faked with a small PDF written to the cache folder. After the upload toast and the
     * shown file name, the second submit must store the account number, the bank name and a file
     * path ending in the file's name.
     */
    @Test
    public void newBankAccountIsSubmittedWithItsStatement() throws Exception {
        GenericActivity bank = openMe(signInNewDevice(), R.id.rlBank);
        waitFor("the bank account", () -> screen(bank.getWindow().getDecorView()).contains("55779911"));
        bank.findViewById(R.id.updateBtn).performClick();
        GenericActivity update = openPage();
        ((EditText) update.findViewById(R.id.edtBankName)).setText("Tea Bank");
        ((EditText) update.findViewById(R.id.edtBsbNo)).setText("40-11-22");
        ((EditText) update.findViewById(R.id.edtAccountName)).setText("PelvoZo Tea House Ltd");
        ((EditText) update.findViewById(R.id.edtAccountNumber)).setText("12345678");
        update.findViewById(R.id.btnSubmit).performClick();
        assertEquals(update.getString(R.string.my_bank_bank_statement_tips), ShadowToast.getTextOfLatestToast());
        // Reset so that the upload's toast, not the tips toast, ends the wait below.
        ShadowToast.reset();
        update.findViewById(R.id.btnUpload).performClick();
        Intent pick = shadowOf(update).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File statement = new File(app.getCacheDir(), "statement.pdf");
        Files.write(statement.toPath(), "%PDF-1.4 statement".getBytes("UTF-8"));
        // Hands the picker's result to the page the way onActivityResult would get it, carrying a
        // file URI.
        shadowOf(update).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(statement)));
        waitFor("the upload", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Upload Succeeded", ShadowToast.getTextOfLatestToast());
        assertEquals("statement.pdf", ((TextView) update.findViewById(R.id.uploadFileName)).getText().toString());
        update.findViewById(R.id.btnSubmit).performClick();
        waitFor("the submit", () -> update.getString(R.string.my_bank_modify_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("12345678", serverRecord("bank").get("account_no").getAsString());
        assertEquals("Tea Bank", serverRecord("bank").get("bank").getAsString());
        assertTrue(serverRecord("bank").get("file_str").getAsString().endsWith("/statement.pdf"));
    }

    /**
     * Opens the contact page directly with an Action. An empty submit is refused with a toast; a
     * name and email are then saved to the server's contact fields.
     */
    @Test
    public void contactIsEdited() throws Exception {
        signInNewDevice();
        Action open = new Action(1023);
        open.what = 1;
        open.arg3 = "0";
        GenericActivity contact = openPage(open, "");
        contact.findViewById(R.id.btnSubmit).performClick();
        assertEquals(contact.getString(R.string.my_partner_contact_input_nothing), ShadowToast.getTextOfLatestToast());
        ((EditText) contact.findViewById(R.id.edtContactName)).setText("Mei Lin");
        ((EditText) contact.findViewById(R.id.edtContactEmail)).setText("mei@pelvozo.test");
        contact.findViewById(R.id.btnSubmit).performClick();
        waitFor("the change", () -> contact.getString(R.string.my_partner_contact_modify_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Mei Lin", serverRecord("client").get("contact_person").getAsString());
        assertEquals("mei@pelvozo.test", serverRecord("client").get("contact_email").getAsString());
    }

    /**
     * Rows of the bank list are recycled. Binding the bank row, whose server value was emptied,
     * into the holder that showed the account number must clear the value text. The assertion
     * fails if the old text is left there.
     */
    @Test
    public void emptyBankFieldShowsNoOtherRowsValueInARecycledRow() throws Exception {
        serverRecord("bank").addProperty("bank", "");
        GenericActivity bank = openMe(signInNewDevice(), R.id.rlBank);
        waitFor("the bank account", () -> screen(bank.getWindow().getDecorView()).contains("55779911"));
        RecyclerView list = (RecyclerView) bank.findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder accountNumberRow = list.findViewHolderForAdapterPosition(3);
        list.getAdapter().bindViewHolder(accountNumberRow, 0); // as scrolling reuses the row for the bank
        assertEquals("", ((TextView) accountNumberRow.itemView.findViewById(R.id.tv_item_value)).getText().toString());
    }

    /**
     * Signing out while the sign-out request fails still restarts the app. The contact page is
     * then opened with no user kept on the device, and saving must still succeed and close its
     * loading dialog.
     */
    @Test
    public void contactIsSavedWhenTheDeviceKeptNoUser() throws Exception {
        GenericActivity settings = openMe(signInNewDevice(), R.id.rlSettings);
        MerchantServer.failNext("/sign_out");
        settings.findViewById(R.id.txtExitLogin).performClick();
        // getNextStartedActivity takes the restart intent off the queue without launching it.
        waitFor("the restart", () -> shadowOf(app).getNextStartedActivity() != null);
        Action open = new Action(1023);
        open.what = 1;
        GenericActivity contact = openPage(open, "");
        ((EditText) contact.findViewById(R.id.edtContactName)).setText("Mei Lin");
        contact.findViewById(R.id.btnSubmit).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the change", () -> contact.getString(R.string.my_partner_contact_modify_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
        assertEquals("Mei Lin", serverRecord("client").get("contact_person").getAsString());
    }

    /** Whether the dialog last shown is up and holds the view. */
    private static boolean shownDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
    }

    /**
     * A missing view reads as empty text, so waitFor predicates can call this before the page has
     * built the view.
     */
    private static String screen(View view) {
        return view == null ? "" : texts(view);
    }

    /**
     * Searches the view tree depth-first, children in index order, for the first TextView whose
     * whole text equals the string, and returns null if none matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView t = find(((ViewGroup) view).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
