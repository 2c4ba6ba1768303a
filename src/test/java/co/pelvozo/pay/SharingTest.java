/*
 * Exercises the app's sharing paths. A bill QR made from the home tile is mailed through a chooser
 * and saved, and its other share rows are tapped. An invoice PDF is previewed and attached to a
 * send intent. Files reach other apps as content URIs of the app's FileProvider, so the tests
 * check the authority and that the file behind the URI exists. The @Before step resets the
 * provider's cached roots, and billQr builds the starting screen the first two tests share.
 */
package co.pelvozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.fragment.GenCodeFragment;
import co.pelvozo.pay.fragment.InvoiceAssistantFragment;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sharing: P6 bill QR share/e-mail/save, R16 invoice PDF preview and send, M13 share to WeChat. */
public class SharingTest extends AppTestCase {

    /** FileProvider keeps its roots in a static cache: drop the last test's (its files folder is gone). */
    @org.junit.Before
    public void freshFileRootsFirst() throws Exception {
        freshFileRoots();
    }

    /** Makes a bill QR of 8.25 from the home tile and returns its screen (1008) with the QR drawn. */
    private GenericActivity billQr() {
        // The amount is keyed in press by press: 8, dot, 2, 5.
        signInHoldingFrames().findViewById(R.id.layout_billcode).performClick();
        GenericActivity bill = openNextStarted(GenericActivity.class);
        bill.findViewById(R.id.v8).performClick();
        bill.findViewById(R.id.vDot).performClick();
        bill.findViewById(R.id.v2).performClick();
        bill.findViewById(R.id.v5).performClick();
        bill.<EditText>findViewById(R.id.edtRemark).setText("Table 4");
        bill.findViewById(R.id.btn_generate_code).performClick();
        // tick runs first on every poll, and the started page is only looked for once tick returns
        // true; peek leaves the intent for openNextStarted.
        waitFor("the bill QR screen", () -> tick() && shadowOf(app).peekNextStartedActivity() != null);
        GenericActivity code = openNextStarted(GenericActivity.class);
        assertTrue(shown(code) instanceof GenCodeFragment);
        ImageView qr = code.findViewById(R.id.qr_imageView);
        // The QR is drawn asynchronously, so the screen is returned only once the image view holds
        // a bitmap.
        waitFor("the QR image", () -> tick() && qr.getDrawable() instanceof BitmapDrawable);
        return code;
    }

    /**
     * The email row starts a chooser whose wrapped ACTION_SEND carries the QR as a content URI.
     * The JPEG under the external files folder must be non-empty. Reading the URI through the
     * content resolver must give at least one byte, which shows the provider maps it to a real
     * file. Save then reports success with a toast.
     */
    @Test
    public void billQrIsMailedAndSaved() throws Exception {
        GenericActivity code = billQr();
        code.findViewById(R.id.rlShareEmail).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        assertEquals("co.pelvozo.pay.FileProvider", picture.getAuthority());
        File file = new File(app.getExternalFilesDir(""), "bill_qr_code.jpg");
        assertTrue(file.length() > 0);
        try (InputStream in = app.getContentResolver().openInputStream(picture)) {
            assertTrue(in.read() >= 0);
        }

        code.findViewById(R.id.txtSaveFile).performClick();
        assertEquals(app.getString(R.string.payment_save_qrcode_ok), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Tapping the QR-code share row and then the links row must start no activity and leave the
     * page open.
     */
    @Test
    public void billQrToWeChatWithoutWeChatStartsNothing() throws Exception {
        GenericActivity code = billQr();
        code.findViewById(R.id.rlShareQRCode).performClick();
        code.findViewById(R.id.rlShareLinks).performClick();
        tick();
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        assertTrue(!code.isFinishing());
    }

    /**
     * With the week range picked, preview writes the PDF and starts a page whose Action names the
     * file in arg4. Send then wraps an ACTION_SEND that attaches the same file as a FileProvider
     * URI.
     */
    @Test
    public void invoicePdfIsPreviewedAndSent() throws Exception {
        signInHoldingFrames();
        GenericActivity invoice = openPage(3000, "");
        assertTrue(shown(invoice) instanceof InvoiceAssistantFragment);
        invoice.findViewById(R.id.btnWeek).performClick();
        invoice.findViewById(R.id.btnpreview).performClick();
        waitFor("the PDF page", () -> tick() && shadowOf(app).peekNextStartedActivity() != null);
        Intent preview = shadowOf(app).getNextStartedActivity();
        Action action = (Action) preview.getSerializableExtra("EXTRA_ACTION");
        assertEquals(1032, action.fragIndex);
        File pdf = new File(app.getExternalFilesDir(""), action.arg4 + ".pdf");
        assertTrue(pdf.length() > 0);

        invoice.findViewById(R.id.btnsendemail).performClick();
        waitFor("the share chooser", () -> tick() && shadowOf(app).peekNextStartedActivity() != null);
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri attached = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("co.pelvozo.pay.FileProvider", attached.getAuthority());
        assertTrue(attached.getPath().endsWith(action.arg4 + ".pdf"));
    }
}
