package co.pelvozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.pelvozo.pay.bean.Action;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs P7 merchant static QR, P3 fee preview, Y17 about us, Y16 about the app. */
public class MoreJobsTest extends AppTestCase {

    @Test
    public void merchantStaticQrShowsThePartnerCode() throws Exception {
        GenericActivity page = openMe(signInNewDevice(), R.id.rlQRCode);
        waitFor("the QR code", () -> {
            ImageView iv = (ImageView) page.findViewById(R.id.ivQRCode);
            return iv != null && iv.getDrawable() instanceof BitmapDrawable;
        });
        Bitmap image = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        assertTrue(url, url.endsWith("/pay/PCNY00"));
    }
    @Test
    public void feePreviewShowsEachChannelsYuanPrice() throws Exception {
        MainActivity main = signInNewDevice();
        main.findViewById(R.id.layout_payment).performClick();
        GenericActivity receipt = openPage();
        receipt.findViewById(R.id.v1).performClick();
        receipt.findViewById(R.id.v0).performClick();
        receipt.findViewById(R.id.detail).performClick();
        waitFor("the price detail", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.cny_amounts) != null;
        });
        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("10.00"));
        assertTrue(shown, shown.contains("CNY91.24 + 1.09(Surcharge)"));
        assertTrue(shown, shown.contains("CNY91.19 + 1.09(Surcharge)"));
    }
    @Test
    public void aboutUsRowsMailAndCallTheShownContacts() throws Exception {
        GenericActivity about = openMe(signInNewDevice(), R.id.rlAboutUs);
        TextView email = (TextView) about.findViewById(R.id.txt_email);
        TextView phone = (TextView) about.findViewById(R.id.txt_phone);
        email.performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(email.getText().toString(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        phone.performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + phone.getText(), call.getDataString());
    }
    @Test
    public void aboutTheAppShowsTheVersionName() throws Exception {
        MainActivity main = signInNewDevice();
        Intent intent = new Intent(app, GenericActivity.class);
        intent.putExtra("EXTRA_ACTION", new Action(1029));
        intent.putExtra("EXTRA_TITLE_NAME", "About");
        main.startActivity(intent);
        GenericActivity about = openPage();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("1.0.0", version);
        assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
    }
}
