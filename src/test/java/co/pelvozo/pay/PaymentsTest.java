/*
 * Drives the payment screens end to end under Robolectric, checking both what the screens show and
 * what MerchantServer recorded. Each test signs in with frames held, clicks through a home tile
 * and its keypad, and gives a code to the scanner. The tests wait through waitOn, which steps the
 * main looper so delayed work and held frames run while other threads answer. A launched screen is
 * detected by peeking the application's next started intent without taking it, so a null peek
 * means nothing was started. Some tests read server lists directly, or make the server fail its
 * next request on a path, and compare the results with the UI.
 */
package co.pelvozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.pelvozo.pay.api.RetailPayment;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.fragment.GenCodeFragment;
import co.pelvozo.pay.fragment.HomeUKFragment;
import co.pelvozo.pay.fragment.PayDetailFragment;
import co.pelvozo.pay.fragment.RPBillFragment;
import co.pelvozo.pay.fragment.ReceiptFragment;
import co.pelvozo.pay.stubserver.MerchantServer;
import co.pelvozo.pay.util.ExpressionEvaluator;
import co.pelvozo.pay.util.Md5Hasher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Taking payments: P1 dashboard, P2 scan a customer's code, P4 bill QR, P8 scan-to-refund. */
public class PaymentsTest extends AppTestCase {

    /**
     * waitFor with the clock moving on (frames are held, see signIn), so delayed work and one frame run per
     * step.
     */
    private static void waitOn(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is in wall-clock time. The looper's simulated clock moves separately, so
        // twenty real seconds may cover far more simulated time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Advances the simulated clock 20 ms and runs whatever fell due, so posted-delayed
            // work and one held frame happen before each check. Without this the condition would
            // be polled against a main thread that never moves.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // A null result counts as not yet, because only Boolean.TRUE ends the wait.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            // A real pause, so work on other threads can progress before the next step.
            Thread.sleep(20);
        }
        // The latest toast goes into the message because these screens report errors by toast.
        throw new AssertionError("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    @Test
    public void scanningTheCustomersCodeTakesThePayment() throws Exception {
        // The held frames are what waitOn steps one at a time.
        MainActivity main = signInHoldingFrames();
        main.findViewById(R.id.layout_payment).performClick();
        GenericActivity receipt = openNextStarted(GenericActivity.class);
        assertTrue(shown(receipt) instanceof ReceiptFragment);
        // Keys 1, 2, dot and 5 type 12.5, which the detail shows and the server stores as 12.50.
        receipt.findViewById(R.id.v1).performClick();
        receipt.findViewById(R.id.v2).performClick();
        receipt.findViewById(R.id.vDot).performClick();
        receipt.findViewById(R.id.v5).performClick();
        receipt.findViewById(R.id.vScan).performClick();
        // Peeking leaves the intent in place, so openNextStarted can still open the scanner. The
        // payment keypad sends action_type 0, while the refund tile sends 1.
        Intent scan = shadowOf(app).peekNextStartedActivity();
        assertEquals(0, scan.getIntExtra("action_type", -1));
        QRCodeActivity scanner = openNextStarted(QRCodeActivity.class);
        showCode(scanner, "134567890123456789");
        // The order is made off the main thread, so the test waits until the detail screen has
        // been started.
        waitOn("the order detail", () -> shadowOf(app).peekNextStartedActivity() != null);
        GenericActivity detail = openNextStarted(GenericActivity.class);
        assertTrue(shown(detail) instanceof PayDetailFragment);
        // The action's arg3 holds the order id, which is used both to find the order on screen and
        // to ask the server for it.
        String orderId = ((Action) detail.getIntent().getSerializableExtra("EXTRA_ACTION")).arg3;
        // The id shows only after the detail has loaded the order, so the other texts are read
        // after this wait.
        waitOn("the order shown", () -> texts(detail.getWindow().getDecorView()).contains(orderId));
        String shownTexts = texts(detail.getWindow().getDecorView());
        assertTrue(shownTexts, shownTexts.contains("12.50"));
        assertTrue(shownTexts, shownTexts.contains(detail.getString(R.string.order_status_pay_success)));
        JsonObject order = serverOrder(orderId);
        // The server must hold status "5" after this payment. The refund test expects "6" after a
        // partial refund.
        assertEquals("5", order.get("status").getAsString());
        assertEquals("Wechat", order.get("channel").getAsString());
        assertEquals("12.50", order.get("total_amount").getAsString());
    }

    /**
     * Native graphics mode gives bitmaps real pixels, which the banner picture check at the end of
     * this test works on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeShowsTheFiguresTheServerComputes() throws Exception {
        // Seeds a payment of 1234, which the server reports as 12.34 (see the assertion on today's
        // amount below).
        MerchantServer.state().customerPays("PGBP00", "Wechat", "", 1234);
        MainActivity main = signInHoldingFrames();
        // dayTrade takes yyyyMMdd dates. begin and end are both today, so the query covers one
        // day.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        Map<String, String> q = new HashMap<>();
        q.put("begin", today);
        q.put("end", today);
        q.put("app_client_ids", "");
        // The figures are asked of the server itself, so the expected labels follow whatever it
        // computes.
        JsonObject day = (JsonObject) server("dayTrade", q);
        Map<String, String> week = new HashMap<>(q);
        // The week window starts 7 × 86400000 ms back, so yesterday's daily record falls inside
        // it.
        week.put("begin", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() - 7 * 86400000L)));
        // Uses at least, not equals, because other trades seeded for today add to the total.
        assertTrue(new BigDecimal(day.get("trade_amount").getAsString()).compareTo(new BigDecimal("12.34")) >= 0);
        TextView amount = main.findViewById(R.id.tvTradeAmountToday);
        // The label is "GBP " followed by the server's string unchanged, for example "GBP 12.34".
        waitOn("today's figures", () -> amount.getText().toString().equals("GBP " + day.get("trade_amount").getAsString()));
        assertEquals(day.get("trade_count").getAsString(), main.<TextView>findViewById(R.id.tvTradeCountToday).getText().toString());
        // app_trade_date rows use MM-dd, so yesterday is formatted the same way for the match.
        String yesterday = new SimpleDateFormat("MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        for (JsonElement rec : (JsonArray) server("dailyRecords", week)) {
            // Only yesterday's row is checked. If the week has no such row, nothing is asserted
            // here.
            if (rec.getAsJsonObject().get("app_trade_date").getAsString().equals(yesterday)) {
                String expected = "GBP " + rec.getAsJsonObject().get("total").getAsString();
                waitOn("yesterday's figure", () -> expected.equals(main.<TextView>findViewById(R.id.tvTradeAmount).getText().toString()));
            }
        }
        // ###,###.## groups thousands and drops trailing zeros, so 1234.50 becomes "1,234.5".
        String balance = "GBP " + new DecimalFormat("###,###.##").format(Double.parseDouble(day.get("not_settled").getAsString()));
        waitOn("the balance", () -> balance.equals(main.<TextView>findViewById(R.id.txtBalance).getText().toString()));
        waitForPicture(main.findViewById(R.id.sv_banner), "/pictures/mondelay.png");
    }

    @Test
    public void billQrCodeForAnAmount() throws Exception {
        MainActivity main = signInHoldingFrames();
        main.findViewById(R.id.layout_billcode).performClick();
        GenericActivity bill = openNextStarted(GenericActivity.class);
        assertTrue(shown(bill) instanceof RPBillFragment);
        // Keys 8, dot, 2 and 5 type 8.25.
        bill.findViewById(R.id.v8).performClick();
        bill.findViewById(R.id.vDot).performClick();
        bill.findViewById(R.id.v2).performClick();
        bill.findViewById(R.id.v5).performClick();
        bill.<EditText>findViewById(R.id.edtRemark).setText("Table 4");
        // The term labels say what is sent: hours.
        bill.findViewById(R.id.ivAvailDate).performClick();
        // The terms list is in the dialog that the expiry icon click just opened.
        ListView terms = ShadowDialog.getLatestDialog().findViewById(R.id.lvTerms);
        waitOn("the terms", () -> terms.getChildCount() == 5);
        assertEquals("6 hours\n", texts(terms.getChildAt(2)));
        // Picks the third term, whose label reads "6 hours". The expiry check below proves that 6
        // hours is the value sent.
        terms.performItemClick(terms.getChildAt(2), 2, 2);
        bill.findViewById(R.id.btn_generate_code).performClick();
        waitOn("the bill QR screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        GenericActivity code = openNextStarted(GenericActivity.class);
        assertTrue(shown(code) instanceof GenCodeFragment);
        // The first entry in billList's data is taken as the bill just made.
        JsonObject made = ((JsonObject) server("billList", new HashMap<>())).getAsJsonArray("data").get(0).getAsJsonObject();
        DateTimeFormatter time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // The expiry must be the creation time plus six hours, e.g. 12:00:00 gives 18:00:00.
        // plusHours carries past midnight into the next day.
        assertEquals(LocalDateTime.parse(made.get("create_time").getAsString(), time).plusHours(6).format(time),
                made.get("expire_time").getAsString());
        ImageView qr = code.findViewById(R.id.qr_imageView);
        waitOn("the QR image", () -> qr.getDrawable() instanceof BitmapDrawable);
        String shownTexts = texts(code.getWindow().getDecorView());
        assertTrue(shownTexts, shownTexts.contains("8.25"));
        assertTrue(shownTexts, shownTexts.contains("Table 4"));
        Bitmap image = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // Copies the ARGB pixels so ZXing can binarize them and decode the QR code the screen
        // drew.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        // The bill id is the last path segment of the decoded URL.
        String billId = url.substring(url.lastIndexOf('/') + 1);
        // Pays with amount 0, so the total and the remark checked below can only come from the
        // bill itself.
        JsonObject paid = MerchantServer.state().customerPays(billId, "Wechat", "", 0);
        assertEquals("8.25", paid.get("total_amount").getAsString());
        assertEquals("Table 4", paid.get("order_description").getAsString());
    }

    @Test
    public void scanningAnOrderOpensItsRefund() throws Exception {
        // A payment of 2000 gives an order for 20.00, the full refundable amount the dialog offers
        // below.
        String orderId = MerchantServer.state().customerPays("PGBP00", "Wechat", "", 2000).get("order_id").getAsString();
        MainActivity main = signInHoldingFrames();
        main.findViewById(R.id.ll_home_scan_refund).performClick();
        // The refund tile marks its scan with action_type 1.
        assertEquals(1, shadowOf(app).peekNextStartedActivity().getIntExtra("action_type", -1));
        // The text scanned is the order id itself.
        showCode(openNextStarted(QRCodeActivity.class), orderId);
        waitOn("the order detail", () -> shadowOf(app).peekNextStartedActivity() != null);
        GenericActivity detail = openNextStarted(GenericActivity.class);
        assertTrue(shown(detail) instanceof PayDetailFragment);
        assertEquals(orderId, ((Action) detail.getIntent().getSerializableExtra("EXTRA_ACTION")).arg3);
        // The detail opens the refund dialog on its own. The wait lasts until that dialog is
        // showing and has its amount field.
        waitOn("the refund dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.edtRefund) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This command fills in the whole refundable amount.
        dialog.findViewById(R.id.txtRefundCmd).performClick();
        assertEquals("20.00", dialog.<EditText>findViewById(R.id.edtRefund).getText().toString());
        // Refunds 5.00 of the 20.00, so the order becomes partly refunded, not fully refunded.
        dialog.<EditText>findViewById(R.id.edtRefund).setText("5.00");
        dialog.findViewById(R.id.btnOK).performClick();
        String partial = detail.getString(R.string.order_status_partial_refund);
        waitOn("the order reloaded", () -> texts(detail.getWindow().getDecorView()).contains(partial));
        assertEquals("5.00", serverOrder(orderId).get("refund_fee").getAsString());
        assertEquals("6", serverOrder(orderId).get("status").getAsString());
        // Event 1003 reloads the home figures: let those answers land in this test, not the next one.
        long settled = System.currentTimeMillis() + 1500;
        // Only lets 1.5 seconds pass while frames keep stepping.
        waitOn("the home reload", () -> System.currentTimeMillis() > settled);
    }

    /** Opens the receipt keypad from the home tab and types the keys given. */
    private GenericActivity receiptWith(int... keys) {
        // Each call signs in again, so any keypad state starts fresh.
        signInHoldingFrames().findViewById(R.id.layout_payment).performClick();
        GenericActivity receipt = openNextStarted(GenericActivity.class);
        for (int key : keys) {
            // The keys are view ids such as R.id.v3, clicked in the order given.
            receipt.findViewById(key).performClick();
        }
        return receipt;
    }

    @Test
    public void noAmountOpensNoScanner() {
        // No keys are pressed, so the amount is empty.
        GenericActivity receipt = receiptWith();
        receipt.findViewById(R.id.vScan).performClick();
        assertEquals(receipt.getString(R.string.payment_zero_price_error), ShadowToast.getTextOfLatestToast());
        // A null peek proves that no scanner was started.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void aPaymentCodeUsedBeforeIsRefused() throws Exception {
        // Posts a micropay with this auth code first, so the server already knows the code when
        // the scan below reuses it.
        JsonObject earlier = new JsonObject();
        earlier.addProperty("authCode", "104567890123456789");
        earlier.addProperty("currency", "GBP");
        earlier.addProperty("amount", "300");
        server("micropay", earlier);
        // Key 3 gives an amount of 3, enough to get past the zero-amount check.
        GenericActivity receipt = receiptWith(R.id.v3);
        receipt.findViewById(R.id.vScan).performClick();
        showCode(openNextStarted(QRCodeActivity.class), "104567890123456789");
        waitOn("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("already been used"));
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void aStatusQueryThatFailsEndsThePaymentWithItsMessage() throws Exception {
        GenericActivity receipt = receiptWith(R.id.v3);
        receipt.findViewById(R.id.vScan).performClick();
        // Armed after the scan click and before the code is shown, so the request under
        // /retail/orders/ that follows the scan is the one that fails.
        MerchantServer.failNext("/retail/orders/");
        showCode(openNextStarted(QRCodeActivity.class), "134567890123456789");
        // The server's failure message reaches the user as the toast text.
        waitOn("the failure", () -> "Service unavailable".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void keypadSumInDoubleBracketsIsEvaluated() {
        // The doubled brackets reduce to 3, which times 3 gives 9, printed with two decimals.
        assertEquals("9.00", ExpressionEvaluator.calculate("((1+2))*3"));
    }

    @Test
    public void unionBillQrShowsItsRemark() throws Exception {
        signInHoldingFrames().findViewById(R.id.layout_unionpay).performClick();
        GenericActivity union = openNextStarted(GenericActivity.class);
        // Keys 1 and 5 type 15, which the QR screen shows as 15.00.
        union.findViewById(R.id.v1).performClick();
        union.findViewById(R.id.v5).performClick();
        // Next opens the goods dialog whose fields become the bill's details.
        union.findViewById(R.id.btn_next).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.<EditText>findViewById(R.id.edtGoodsName).setText("Tea set");
        dialog.<EditText>findViewById(R.id.edtGoodsNum).setText("2");
        dialog.<EditText>findViewById(R.id.mEdtRemark).setText("Gift wrap");
        dialog.findViewById(R.id.btn_generate_code).performClick();
        waitOn("the bill QR screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        GenericActivity code = openNextStarted(GenericActivity.class);
        String shownTexts = texts(code.getWindow().getDecorView());
        assertTrue(shownTexts, shownTexts.contains("15.00"));
        assertTrue(shownTexts, shownTexts.contains("Gift wrap"));
        // This screen's order id is in the JSON string held in the action's arg4, not in a QR
        // code.
        String billId = new com.google.gson.JsonParser().parse(((Action) code.getIntent().getSerializableExtra("EXTRA_ACTION")).arg4)
                .getAsJsonObject().get("order_id").getAsString();
        // Paying with 0 again means the total and the remark must come from the bill.
        JsonObject paid = MerchantServer.state().customerPays(billId, "Wechat", "", 0);
        assertEquals("15.00", paid.get("total_amount").getAsString());
        assertEquals("Gift wrap", paid.get("order_description").getAsString());
    }

    @Test
    public void logoDownloadThatFailsIsFetchedAgain() throws Exception {
        // The bill QR page (P4) takes the merchant's logo through this download and its cache.
        String url = MerchantServer.baseUrl() + "/pictures/spring.png";
        // The cache file is named by the MD5 of the URL in the app's external files directory, so
        // its existence shows whether the download was cached.
        File cached = new File(app.getExternalFilesDir(""), Md5Hasher.md5(url));
        AtomicReference<Bitmap> logo = new AtomicReference<>();
        // Only success matters here. A failure is left to show as no bitmap and no cached file.
        ResultCallback<Bitmap> callback = new ResultCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                logo.set(bitmap);
            }

            @Override
            public void onFailure(String code, String message) {
            }
        };
        // Makes the first /pictures/ request fail.
        MerchantServer.failNext("/pictures/");
        RetailPayment.create(app).downloadImage(url, callback);
        // Waits until the armed failure has been used up and no file is left. A cached file from
        // the failed attempt would let the retry skip the server.
        waitFor("the failed download to leave no cached file",
                () -> AppTestCase.<String>serverField("failNext") == null && !cached.exists());
        // The second call must reach the server again and deliver the bitmap.
        RetailPayment.create(app).downloadImage(url, callback);
        waitFor("the logo", () -> logo.get() != null);
    }

    @Test
    public void homeBannersShowOnceTheServerHasSomeAndItsViewComesBack() throws Exception {
        // serverField hands back the server's live list, so changing it changes later answers.
        List<JsonObject> activities = serverField("activities");
        // Keeps a copy to put back later, after clearing the list.
        List<JsonObject> seeded = new ArrayList<>(activities);
        // With no activities, the home tab must hide its banner grid.
        activities.clear();
        MainActivity main = signInHoldingFrames();
        waitOn("no banners", () -> main.findViewById(R.id.gv_activity).getVisibility() == View.GONE);
        // The home tab's view is dropped and made again; its events go with it.
        Fragment tabs = shown(main);
        Fragment home = null;
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeUKFragment) {
                home = f;
            }
        }
        // commitNow runs the detach at once, so the registration check right after sees its
        // effect.
        tabs.getChildFragmentManager().beginTransaction().detach(home).commitNow();
        // Detaching the view must also unregister the fragment from the bus.
        assertFalse(EventBus.getDefault().isRegistered(home));
        // Reattaching builds a new view, so the grid is looked up again below.
        tabs.getChildFragmentManager().beginTransaction().attach(home).commitNow();
        GridView banners = main.findViewById(R.id.gv_activity);
        waitOn("no banners again", () -> banners.getVisibility() == View.GONE);
        // Restores the banners before the reload event, so the reload has something to show.
        activities.addAll(seeded);
        // The banners can appear only if the rebuilt view registered with the bus again.
        EventBus.getDefault().post(new Event(1003));
        waitOn("the banners", () -> banners.getVisibility() == View.VISIBLE && banners.getChildCount() > 0);
    }
}
