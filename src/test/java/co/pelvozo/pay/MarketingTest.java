package co.pelvozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.fragment.CouponInfoFragment;
import co.pelvozo.pay.fragment.CouponWriteOffFragment;
import co.pelvozo.pay.fragment.MessageInfoFragment;
import co.pelvozo.pay.stubserver.MerchantServer;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** M1-M11: coupons, promotions, notices, web pages and documents. */
public class MarketingTest extends AppTestCase {

    /**
     * The loading views spin forever (an infinite RotateAnimation). Robolectric's own animation
     * runner keeps it going after the view is gone, so idle() never returns; real view animations
     * run only while the view is drawn, as on a device.
     */
    @Before
    public void realViewAnimations() {
        ShadowView.setUseRealViewAnimations(true);
    }

    /**
     * As AppTestCase.waitFor, but bounded by a count of 20 ms sleeps: in the sandbox
     * System.currentTimeMillis is Robolectric's clock, which stands still while the looper is paused.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** A row of the stand-in server's seeded list (notices, coupons, ...) by its id field. */
    @SuppressWarnings("unchecked")
    private static JsonObject serverRow(String list, String idField, String id) throws Exception {
        Field f = MerchantServer.state().getClass().getDeclaredField(list);
        f.setAccessible(true);
        for (JsonObject o : (List<JsonObject>) f.get(MerchantServer.state())) {
            if (id.equals(o.get(idField).getAsString())) {
                return o;
            }
        }
        return null;
    }

    private static boolean shows(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    /** Taps the list row that shows the given text. */
    private static void tapRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void noticesTabShowsUnreadBadgeAndReadingMarksRead() throws Exception {
        MainActivity main = signInNewDevice();
        TextView badge = main.findViewById(R.id.newMsg02);
        waitFor("the unread badge", () -> "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.mainPageItem02).performClick();
        waitFor("the notices", () -> main.findViewById(R.id.messageList) != null
                && ((ListView) main.findViewById(R.id.messageList)).getAdapter().getCount() > 3);
        tapRow(main.findViewById(R.id.messageList), "Service maintenance");

        GenericActivity detail = openNextStarted(GenericActivity.class);
        assertTrue(shown(detail) instanceof MessageInfoFragment);
        waitFor("the notice", () -> shows(detail, "Service maintenance"));
        waitFor("the server to mark it read", () -> "1".equals(serverRow("notices", "notice_id", "N003").get("status").getAsString()));
        waitFor("the badge to drop", () -> "1".equals(badge.getText().toString()));
    }

    /** Opens a screen no code opens, as BaseFragment.openPage does. */
    private GenericActivity openPage(Action action, int title) {
        Intent intent = new Intent(app, GenericActivity.class).putExtra("EXTRA_ACTION", action)
                .putExtra("EXTRA_TITLE_NAME", app.getString(title));
        return Robolectric.buildActivity(GenericActivity.class, intent).setup().get();
    }

    private static int couponUsed(String id) throws Exception {
        return serverRow("coupons", "coupon_log_id", id).get("used").getAsInt();
    }

    @Test
    public void typedCouponNumberIsWrittenOff() throws Exception {
        signInNewDevice();
        GenericActivity hub = openPage(new Action(1018), R.string.coupon_title_info);
        hub.findViewById(R.id.rlInput).performClick();
        GenericActivity typing = openNextStarted(GenericActivity.class);
        assertTrue(shown(typing) instanceof CouponWriteOffFragment);
        ((EditText) typing.findViewById(R.id.edtCouponId)).setText("800100");
        typing.findViewById(R.id.btnSubmit).performClick();
        waitFor("the write-off", () -> app.getString(R.string.coupon_write_off_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, couponUsed("800100"));
    }

    @Test
    public void scannedCouponIsShownAndWrittenOff() throws Exception {
        signInNewDevice();
        GenericActivity hub = openPage(new Action(1018), R.string.coupon_title_info);
        hub.findViewById(R.id.rlScan).performClick();
        Intent scan = shadowOf(app).peekNextStartedActivity();
        assertEquals(2, scan.getIntExtra("action_type", 0));
        QRCodeActivity scanner = openNextStarted(QRCodeActivity.class);

        int size = 240;
        BitMatrix qr = new QRCodeWriter().encode("rp:coupon/800103", BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[size * size * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                frame[y * size + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size, size);
        camera.setParameters(parameters);
        scanner.onPreviewFrame(frame, camera);
        assertTrue(scanner.isFinishing());

        GenericActivity info = openNextStarted(GenericActivity.class);
        assertTrue(shown(info) instanceof CouponInfoFragment);
        waitFor("the coupon", () -> shows(info, "Free cake"));
        assertTrue(shows(info, "Coupon no. 800103"));
        assertTrue(shows(info, "Valid until 2099-12-31"));
        info.findViewById(R.id.btnSubmit).performClick();
        waitFor("the write-off", () -> app.getString(R.string.coupon_write_off_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, couponUsed("800103"));
    }
}
