/*
 * Drives the merchant app's "Me", settings and about pages under Robolectric and checks what each
 * shows or launches: a decodable QR code, channel prices in a fee dialog, mail, call and store
 * intents, the receipt currency switch, legal document links and the customer service web page.
 * Most tests start from a freshly signed-in device and reach a page through the inherited helpers
 * openMe or openPage, then assert on views, dialogs or the next started activity. Some steps rely
 * on the stub merchant server, either to serve data or to fail one request on demand.
 */
package co.pelvozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.fragment.CustomerServiceFragment;
import co.pelvozo.pay.stubserver.MerchantServer;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs P7 merchant static QR, P3 fee preview, Y17 about us, Y16 about the app, Y5 version and store page,
 * Y14 receipt currency, Y15 legal documents, Y18 customer service.
 */
public class MoreJobsTest extends AppTestCase {

    @Test
    public void merchantStaticQrShowsThePartnerCode() throws Exception {
        GenericActivity page = openMe(signInNewDevice(), R.id.rlQRCode);
        waitFor("the QR code", () -> {
            ImageView iv = (ImageView) page.findViewById(R.id.ivQRCode);
            return iv != null && iv.getDrawable() instanceof BitmapDrawable;
        });
        // The decode below works from the pixels actually drawn, so the test checks the rendered
        // image rather than the URL that was requested.
        Bitmap image = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap();
        // Pixels are copied row by row with a stride of the image width; a 300 by 300 bitmap gives
        // 90000 ints, one ARGB value each.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // RGBLuminanceSource turns the ARGB values into grey levels, HybridBinarizer thresholds
        // them to black and white, and QRCodeReader throws if no code is found, which fails the
        // test.
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        assertTrue(url, url.endsWith("/pay/PCNY00"));
    }
    @Test
    public void merchantStaticQrOpensAgainFromItsSavedPicture() throws Exception {
        MainActivity main = signInNewDevice();
        GenericActivity page = openMe(main, R.id.rlQRCode);
        // The first opening must finish loading, so that a picture is saved before the next
        // request is made to fail.
        waitFor("the QR code", () -> {
            ImageView iv = (ImageView) page.findViewById(R.id.ivQRCode);
            return iv != null && iv.getDrawable() instanceof BitmapDrawable;
        });
        // A request now would fail: the picture saved the first time is shown.
        MerchantServer.failNext("/retail/qrcode");
        // No wait here: the image has to be present as soon as the page opens, since only the
        // saved picture can supply it.
        GenericActivity again = openMe(main, R.id.rlQRCode);
        ImageView iv = (ImageView) again.findViewById(R.id.ivQRCode);
        assertTrue(iv != null && iv.getDrawable() instanceof BitmapDrawable);
    }
    @Test
    public void feePreviewShowsEachChannelsYuanPrice() throws Exception {
        MainActivity main = signInNewDevice();
        main.findViewById(R.id.layout_payment).performClick();
        GenericActivity receipt = openPage();
        // The clicks on v1 and then v0 come before the detail button, so the dialog is built after
        // both selections.
        receipt.findViewById(R.id.v1).performClick();
        receipt.findViewById(R.id.v0).performClick();
        receipt.findViewById(R.id.detail).performClick();
        waitFor("the price detail", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.cny_amounts) != null;
        });
        // The text of every view in the dialog is gathered into one string, so the checks below
        // pass wherever each price appears in the layout.
        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("10.00"));
        // Each of the two expected channel lines is a yuan amount plus a surcharge, in the
        // dialog's own format.
        assertTrue(shown, shown.contains("CNY91.24 + 1.09(Surcharge)"));
        assertTrue(shown, shown.contains("CNY91.19 + 1.09(Surcharge)"));
    }
    @Test
    public void aboutUsRowsMailAndCallTheShownContacts() throws Exception {
        GenericActivity about = openMe(signInNewDevice(), R.id.rlAboutUs);
        TextView email = (TextView) about.findViewById(R.id.txt_email);
        TextView phone = (TextView) about.findViewById(R.id.txt_phone);
        email.performClick();
        // The mail row starts a chooser, and the real send intent sits inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The address is compared with the text on screen, so the test follows whatever contact
        // the page shows instead of a fixed one.
        assertEquals(email.getText().toString(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        phone.performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // ACTION_CALL is expected, not ACTION_DIAL, with a tel: URI built from the displayed
        // number.
        assertEquals("tel:" + phone.getText(), call.getDataString());
    }
    @Test
    public void aboutTheAppShowsTheVersionName() throws Exception {
        MainActivity main = signInNewDevice();
        Intent intent = new Intent(app, GenericActivity.class);
        // The about page is opened directly by its Action index instead of through a menu row.
        intent.putExtra("EXTRA_ACTION", new Action(1029));
        intent.putExtra("EXTRA_TITLE_NAME", "About");
        main.startActivity(intent);
        GenericActivity about = openPage();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The package version is checked first, so a label mismatch below points to the page and
        // not to the build setting.
        assertEquals("1.0.0", version);
        assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
    }
    @Test
    public void aboutTheAppShowsOnePageAfterARotation() throws Exception {
        Intent intent = new Intent(app, GenericActivity.class);
        intent.putExtra("EXTRA_ACTION", new Action(1029));
        intent.putExtra("EXTRA_TITLE_NAME", "About");
        // No sign-in is done; setup runs the activity up to resumed before it is recreated.
        ActivityController<GenericActivity> about = Robolectric.buildActivity(GenericActivity.class, intent).setup();
        about.recreate();
        // Idling the main looper lets the recreated activity finish its pending fragment work
        // before the counts are taken.
        shadowOf(Looper.getMainLooper()).idle();
        // A single fragment and a single child in the content container show that recreation did
        // not add the page a second time on top of the restored one.
        assertEquals(1, about.get().getSupportFragmentManager().getFragments().size());
        assertEquals(1, ((ViewGroup) about.get().findViewById(R.id.content)).getChildCount());
        assertEquals("Version 1.0.0", ((TextView) about.get().findViewById(R.id.txtVersion)).getText().toString());
    }
    @Test
    public void versionIsShownAndOpensTheStorePage() throws Exception {
        GenericActivity settings = openMe(signInNewDevice(), R.id.rlSettings);
        assertEquals("1.0.0", ((TextView) settings.findViewById(R.id.txtVersion)).getText().toString());
        settings.findViewById(R.id.rlVersion).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=co.pelvozo.pay", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
    }
    @Test
    public void receiptCurrencyIsSwitchedAfterConfirming() throws Exception {
        GenericActivity settings = openMe(signInNewDevice(), R.id.rlPaySetting);
        TextView label = (TextView) settings.findViewById(R.id.tv_setting_curreny);
        assertEquals("GBP", label.getText().toString());
        settings.findViewById(R.id.rlCurreny).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Switch the currency from GBP to CNY?"));
        // The label reference was taken before the dialog opened, so this checks that the same
        // view was updated in place after the OK button.
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals("CNY", label.getText().toString());
    }
    @Test
    public void legalDocumentRowsOpenTheirPdf() throws Exception {
        GenericActivity settings = openMe(signInNewDevice(), R.id.rlSettings);
        settings.findViewById(R.id.rlLegal).performClick();
        GenericActivity legal = openPage();
        // Rows and file names are matched by index, so both arrays must stay in the same order and
        // have the same length.
        int[] rows = {R.id.rlUserAgreement, R.id.rlPrivacyPolicy, R.id.rlReturnAgreement};
        // File names are percent-encoded, with spaces written as %20, exactly as the opened URL
        // must contain them.
        String[] files = {"Merchant%20Payment%20Processing%20Agreement.pdf", "Privacy%20Policy.pdf", "Return%20Policy.pdf"};
        for (int i = 0; i < rows.length; i++) {
            legal.findViewById(rows[i]).performClick();
            // Each click starts a new page; the Action extra it carries decides which fragment
            // opens and which address it loads.
            Action open = (Action) shadowOf(app).getNextStartedActivity().getSerializableExtra("EXTRA_ACTION");
            assertEquals(1032, open.fragIndex);
            assertEquals("https://legal.example/files/" + files[i], open.arg3);
        }
    }
    @Test
    public void customerServicePageCarriesTheLanguage() throws Exception {
        GenericActivity about = openMe(signInNewDevice(), R.id.rlAboutUs);
        // The page drops its loading view while still spinning, out of openPage's reach: frames stand still.
        ShadowChoreographer.setPaused(true);
        about.findViewById(R.id.rlCustomerService).performClick();
        GenericActivity service = openPage();
        assertTrue(shown(service) instanceof CustomerServiceFragment);
        WebView web = (WebView) service.findViewById(R.id.customWebView);
        // The last URL loaded into the web view must carry the page language as its lang query
        // parameter.
        assertEquals("https://support.service-desk.example/tidio.html?lang=en", shadowOf(web).getLastLoadedUrl());
    }
}
