/*
 * Drives the app's transaction and group-bill screens under Robolectric the way a person would, by
 * tapping home tiles, rows, dialogs and buttons. It then checks what the screens show against what
 * the server answers for the same query. Each test first shapes the server state: paid orders,
 * refunds, bills, or a single failure set with MerchantServer.failNext. It then opens pages
 * through openFromHome, tapRow and openBillRecords, and polls the rendered text with waitFor and
 * screen. Because screen advances the held main looper on every call, each polling wait also moves
 * the UI forward.
 */
package co.pelvozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import co.pelvozo.pay.api.TransactionQueryManager;
import co.pelvozo.pay.fragment.GroupBillListFragment;
import co.pelvozo.pay.fragment.GroupBillOrdersFragment;
import co.pelvozo.pay.fragment.GroupBillOrdersMoreFragment;
import co.pelvozo.pay.fragment.PayDetailFragment;
import co.pelvozo.pay.fragment.TransactionUKFragment;
import co.pelvozo.pay.stubserver.MerchantServer;
import co.pelvozo.pay.util.Logger;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Transactions: T1 list, T2 filter, T3 order detail, T4 refund, T5 release, T6 bill records, T7 close a bill, T8 all payments. */
@Config(qualifiers = "w400dp-h4000dp")
public class TransactionsTest extends AppTestCase {

    /** A reader of the stand-in (AppTestCase.server) that answers with JSON. */
    private static JsonObject serverJson(String name, Object... args) throws Exception {
        // Throws ClassCastException when the named call answers with something other than a JSON
        // object, such as a JSON array.
        return (JsonObject) server(name, args);
    }

    /**
     * What the screen shows after a few frames. Frames are held (the loading view spins forever, so
     * free-running frames would never let the looper go idle) and run here for 50 ms of clock.
     */
    private static String screen(Activity activity) {
        // Runs the main-thread tasks and frames that fall due within the next 50 ms. Each call
        // moves the clock on, so a waitFor condition that calls screen also lets pending responses
        // and posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Reads only the activity's decor view. A dialog has its own window, so dialog text is not
        // part of this string.
        return texts(activity.getWindow().getDecorView());
    }

    /** Signs in and opens a home tile's page (layout_transaction, layout_billcode) as a person does. */
    private GenericActivity openFromHome(int tile) {
        MainActivity main = signInHoldingFrames();
        main.findViewById(tile).performClick();
        return openNextStarted(GenericActivity.class);
    }

    /** Taps the list row that shows the text and opens the page it starts. */
    private GenericActivity tapRow(GenericActivity list, String text) {
        // Waits first because the rows appear only after the server's answer is bound; searching
        // at once could find no matching row.
        waitFor("a row showing " + text, () -> screen(list).contains(text));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Only attached children are searched, so the row must be laid out on screen. The search
        // starts at the last child, so when several rows contain the text (for example "6.66" is
        // also inside "16.66"), the lowest row is the one tapped.
        for (int i = rows.getChildCount() - 1; i >= 0; i--) {
            View row = rows.getChildAt(i);
            if (texts(row).contains(text)) {
                row.performClick();
                return openNextStarted(GenericActivity.class);
            }
        }
        // Reached when the text was in the window but not inside any recycler row, for example
        // only in a header or summary.
        throw new AssertionError("no row " + text);
    }

    private GenericActivity openOrder(String orderId) {
        GenericActivity detail = tapRow(openFromHome(R.id.layout_transaction), orderId);
        assertTrue(shown(detail) instanceof PayDetailFragment);
        // Waits until the detail page itself shows the id. This proves the order was loaded, not
        // just that the fragment was created.
        waitFor("the order", () -> screen(detail).contains(orderId));
        return detail;
    }

    @Test
    public void transactionListShowsTheServersOrdersAndSummary() throws Exception {
        GenericActivity list = openFromHome(R.id.layout_transaction);
        assertTrue(shown(list) instanceof TransactionUKFragment);
        // The query the test takes the first page to be: page 1 of 20, all channels, paid orders
        // only. The server answers it again at the end to learn which ids must be on screen.
        Map<String, String> q = new HashMap<>();
        q.put("page", "1");
        q.put("limit", "20");
        q.put("channel", "ALL");
        q.put("status", "PAID");
        // No query parameters, so the summary covers everything.
        JsonObject sum = serverJson("tradeSummary", new HashMap<String, String>());
        // The refund total appearing is the sign that the summary has arrived; the paid total is
        // then checked in that same rendering.
        waitFor("the summary", () -> screen(list).contains(sum.get("refund_fee").getAsString()));
        String shown = screen(list);
        assertTrue(shown, shown.contains(sum.get("paid_fee").getAsString()));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The transaction count is read after scrolling to the last item. The new reading is added
        // to the earlier one, so shown keeps both the top and the bottom of the list.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        shown += screen(list);
        // For example, an order_count of 3 must appear as "3 transactions".
        assertTrue(shown, shown.contains(sum.get("order_count").getAsInt() + " transactions"));
        // Every order id on the server's first page must be in one of the two readings.
        for (JsonElement row : serverJson("transactions", q).getAsJsonArray("data")) {
            assertTrue(shown, shown.contains(row.getAsJsonObject().get("order_id").getAsString()));
        }
    }

    /** Picks a channel (WECHAT, ALIPAY, ALIPAYONLINE, ALIPAYPLUS, ALL) in the filter sheet and confirms it. */
    private static void filterChannel(GenericActivity list, int channel) {
        // getLatestDialog takes the newest dialog, so no other dialog may open between this click
        // and that call.
        list.findViewById(R.id.txtfilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        GridView channels = filter.findViewById(R.id.gvChannel);
        // The grid's cells exist only after a layout pass, so frames run before getChildAt;
        // without this the child can be null.
        screen(list);
        // The index is passed as the position and also as the id. Index 0 is WECHAT, 3 is
        // ALIPAYPLUS and 4 is ALL, in the order listed in the javadoc above.
        channels.performItemClick(channels.getChildAt(channel), channel, channel);
        // The choice takes effect only when OK is pressed.
        filter.findViewById(R.id.btnOK).performClick();
    }

    @Test
    public void filterByChannelReloadsTheList() {
        // One Alipay payment gives the unfiltered list an Alipay row. WeChat rows must already be
        // on the server, because the filtered list is required to show one.
        MerchantServer.state().customerPays("PGBP00", "Alipay", "", 990);
        GenericActivity list = openFromHome(R.id.layout_transaction);
        waitFor("the rows", () -> screen(list).contains("[Alipay]"));
        filterChannel(list, 0);
        // The chosen channel is read from the TransactionQueryManager singleton straight after OK.
        assertEquals("WECHAT", TransactionQueryManager.getInstance(app).getChannel());
        // Waiting for the Alipay row to disappear shows the reloaded list is on screen, not just
        // that the channel was stored.
        waitFor("only WeChat rows", () -> !screen(list).contains("[Alipay]"));
        assertTrue(screen(list).contains("[Wechat]"));
    }

    @Test
    public void noDataShowsOnlyWhileTheFilterFindsNothing() {
        MerchantServer.state().customerPays("PGBP00", "Alipay", "", 990);
        GenericActivity list = openFromHome(R.id.layout_transaction);
        waitFor("the rows", () -> screen(list).contains("[Alipay]"));
        // Index 3 picks ALIPAYPLUS, which the test expects no order to match, so the no-data text
        // must appear.
        filterChannel(list, 3);
        waitFor("no data", () -> screen(list).contains(list.getString(R.string.statistic_filter_no_data)));
        assertTrue(!screen(list).contains("[Wechat]"));
        // Index 4 is ALL. The rows must come back and the no-data text must go, rather than the
        // two showing together.
        filterChannel(list, 4);
        waitFor("the rows again", () -> screen(list).contains("[Alipay]"));
        assertTrue(!screen(list).contains(list.getString(R.string.statistic_filter_no_data)));
    }

    @Test
    public void pullingUpLoadsTheNextPage() throws Exception {
        // The orders are paid before the list opens, so the first load already sees the extra 21.
        String last = secondPagesLastOrder();
        GenericActivity list = openFromHome(R.id.layout_transaction);
        waitFor("the first page", () -> screen(list).contains("[Wechat]"));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // One pull must load page 2. The wait keeps scrolling to the end because new rows are
        // added below the visible area and only attached rows reach screen.
        pullUp(list);
        waitFor("the next page", () -> {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            return screen(list).contains(last);
        });
    }

    /** Pays 21 orders, so the list has a second page, and gives the id of that page's last order. */
    private static String secondPagesLastOrder() throws Exception {
        // 21 is one more than the page size of 20, so page 2 is not empty whatever the server held
        // before. The amounts 101 to 121 minor units make each order distinct.
        for (int i = 0; i < 21; i++) {
            paidOrder("PGBP00", 101 + i, 0, "");
        }
        Map<String, String> q = new HashMap<>();
        q.put("page", "2");
        q.put("limit", "20");
        q.put("channel", "ALL");
        q.put("status", "PAID");
        JsonArray next = serverJson("transactions", q).getAsJsonArray("data");
        // The last row of page 2 is the one furthest down after loading, so seeing it means page 2
        // was appended.
        return next.get(next.size() - 1).getAsJsonObject().get("order_id").getAsString();
    }

    /** Goes to the end of the list (recyclerView in srTransaction) and pulls it up, which loads more. */
    private static void pullUp(GenericActivity list) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Scrolls to the end and runs frames first, so the drag starts with the last row laid out.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        screen(list);
        drag(list.findViewById(R.id.srTransaction), 700, 300);
    }

    /** Makes the next request to this path fail, pulls up, waits for the failure's toast, then pulls up again. */
    private static void pullUpFailingOnce(GenericActivity list, String path) {
        // Only the next request to this path fails, so the second pull is expected to succeed.
        MerchantServer.failNext(path);
        pullUp(list);
        // The isEmpty check exists for screen's side effect: each poll runs 50 ms of frames, which
        // lets the failed response be handled and its toast posted.
        waitFor("the failure", () -> !screen(list).isEmpty() && "Service unavailable".equals(ShadowToast.getTextOfLatestToast()));
        pullUp(list);
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        String last = secondPagesLastOrder();
        GenericActivity list = openFromHome(R.id.layout_transaction);
        waitFor("the first page", () -> screen(list).contains("[Wechat]"));
        // orders_new is the path of the list's page requests, so the first pull-up fails.
        pullUpFailingOnce(list, "orders_new");
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The last order of page 2 showing proves the retry asked for page 2 again; had it moved
        // on to page 3, that order would never appear.
        waitFor("the next page", () -> {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            return screen(list).contains(last);
        });
    }

    @Test
    @Config(qualifiers = "w400dp-h600dp")
    public void onlyPreAuthorisedRowsAreTinted() throws Exception {
        // Orders paid through PGBP10 are the pre-authorised ones here. The 12000 amount keeps this
        // order distinct. The 600 dp height from the Config above is short enough that rows are
        // recycled while scrolling.
        String preAuth = paidOrder("PGBP10", 12000, 0, "");
        GenericActivity list = openFromHome(R.id.layout_transaction);
        waitFor("the rows", () -> screen(list).contains(preAuth));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Scrolling down reuses the pre-authorised row's view for the rows below it.
        for (int step = 0; step < 30; step++) {
            // Thirty steps of 60 px, with frames run between them, move the list 1800 px in all.
            rows.scrollBy(0, 60);
            screen(list);
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView order = rows.getChildAt(i).findViewById(R.id.txtOrderId);
                View amount = rows.getChildAt(i).findViewById(R.id.tv_money);
                // Rows without tv_money are skipped. Each remaining row's order is looked up on
                // the server, and only rows whose pre_auth is "0" are checked for the absence of
                // the tint.
                if (amount != null && "0".equals(serverOrder(order.getText().toString()).get("pre_auth").getAsString())) {
                    // The tint is the background of the amount's parent. The row passes when that
                    // background is not a plain colour, or is a colour other than #fcf8e3.
                    Drawable tint = ((View) amount.getParent()).getBackground();
                    assertTrue(order.getText().toString(), !(tint instanceof ColorDrawable)
                            || ((ColorDrawable) tint).getColor() != Color.parseColor("#fcf8e3"));
                }
            }
        }
    }

    /** A new order of this test's own: a customer pays amount (minor units) through the partner QR code. */
    private static String paidOrder(String qr, long amount, long refunded, String remark) throws Exception {
        // customerPays answers a JSON object whose order_id is the new order. The channel is
        // always Wechat here.
        String id = MerchantServer.state().customerPays(qr, "Wechat", "", amount).get("order_id").getAsString();
        // A refunded value of 0 or less makes no refund call, so the order stays fully paid.
        if (refunded > 0) {
            JsonObject refund = new JsonObject();
            // Amounts go to the server as strings of minor units. For example, 1500 with a paid
            // 6500 means 15.00 refunded out of 65.00.
            refund.addProperty("amount", String.valueOf(refunded));
            refund.addProperty("remark", remark);
            serverJson("refund", id, refund);
        }
        return id;
    }

    /** A refund made elsewhere (another device) while the app shows the order. */
    private static void paidOrderRefund(String id, long amount) throws Exception {
        JsonObject refund = new JsonObject();
        // Unlike paidOrder, no remark property is sent.
        refund.addProperty("amount", String.valueOf(amount));
        serverJson("refund", id, refund);
    }

    @Test
    public void euroAmountsShowTheEuroSign() {
        // 12.5 is shown with two decimals after the euro sign.
        assertEquals("€12.50", Logger.formatCurrencySymbol("EUR", "12.5"));
    }

    @Test
    public void orderIdTheBarcodeCannotHoldGivesNoBarcode() {
        // The é in the text makes the call give null instead of an image.
        assertEquals(null, Logger.createBarcode("Order é", 300, 60));
    }

    @Test
    public void rowOpensTheOrderDetail() throws Exception {
        // 3330 paid and 3330 refunded is a full refund of 33.30, shown as GBP33.30 with no space.
        GenericActivity detail = openOrder(paidOrder("PGBP00", 3330, 3330, "Order cancelled"));
        String shown = screen(detail);
        assertTrue(shown, shown.contains(detail.getString(R.string.order_status_full_refund)));
        assertTrue(shown, shown.contains("GBP33.30"));
        assertTrue(shown, shown.contains("Order cancelled"));
    }

    @Test
    public void refundIsCheckedAgainstWhatIsLeftThenSent() throws Exception {
        // 6500 paid with 1500 already refunded leaves 50.00 refundable, the figure every check
        // below relies on.
        String id = paidOrder("PGBP00", 6500, 1500, "Damaged cup");
        GenericActivity detail = openOrder(id);
        detail.findViewById(R.id.cmd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText amount = dialog.findViewById(R.id.edtRefund);
        // OK with an empty amount is refused with a toast, before any request is made.
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals(detail.getString(R.string.order_refund_amount_need), ShadowToast.getTextOfLatestToast());
        // 50.01 is one penny over the 50.00 left, so it is refused and the field is cleared.
        amount.setText("50.01");
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals(detail.getString(R.string.order_refund_amount_more), ShadowToast.getTextOfLatestToast());
        assertEquals("", amount.getText().toString());
        // txtRefundCmd fills in the whole remaining amount, 50.00.
        dialog.findViewById(R.id.txtRefundCmd).performClick();
        assertEquals("50.00", amount.getText().toString());
        amount.setText("20.00");
        dialog.<EditText>findViewById(R.id.edtRefundRemark).setText("Lid chipped");
        dialog.findViewById(R.id.btnOK).performClick();
        // The earlier 15.00 plus the 20.00 sent now gives a server refund_fee of 35.00.
        waitFor("the refund", () -> "35.00".equals(serverOrder(id).get("refund_fee").getAsString()));
        assertEquals("6", serverOrder(id).get("status").getAsString());
        // The new remark appearing on the detail marks that the order was reloaded after the
        // refund.
        waitFor("the order reloaded", () -> screen(detail).contains("Lid chipped"));
        assertTrue(screen(detail).contains(detail.getString(R.string.order_status_partial_refund)));
    }

    @Test
    public void refundTheServerRefusesKeepsTheDialogWithItsMessage() throws Exception {
        // 4000 paid and nothing refunded, so when the dialog opens the whole 40.00 looks
        // refundable.
        String id = paidOrder("PGBP00", 4000, 0, "");
        GenericActivity detail = openOrder(id);
        detail.findViewById(R.id.cmd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // 30.00 is refunded elsewhere after the dialog opened. Only 10.00 is left, so the 20.00
        // entered below passes the dialog's own check but the server refuses it.
        paidOrderRefund(id, 3000);
        dialog.<EditText>findViewById(R.id.edtRefund).setText("20.00");
        dialog.findViewById(R.id.btnOK).performClick();
        waitFor("the server's answer", () -> !screen(detail).isEmpty()
                && "Refund amount exceeds the refundable amount".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog stays open after the refusal, and refund_fee stays at 30.00, so the 20.00 was
        // not applied.
        assertTrue(dialog.isShowing());
        assertEquals("30.00", serverOrder(id).get("refund_fee").getAsString());
    }

    @Test
    public void releasingAPreAuthorisationMakesItRefundable() throws Exception {
        // A PGBP10 order is pre-authorised, so the detail's command button offers release instead
        // of refund.
        String id = paidOrder("PGBP10", 12000, 0, "");
        GenericActivity detail = openOrder(id);
        TextView cmd = detail.findViewById(R.id.cmd);
        assertEquals(detail.getString(R.string.transaction_detail_release_order), cmd.getText().toString());
        cmd.performClick();
        // The server clears pre_auth to "0" on release. The same button must then switch to the
        // refund label once the detail reloads.
        waitFor("the release", () -> "0".equals(serverOrder(id).get("pre_auth").getAsString()));
        waitFor("the refund command", () -> !screen(detail).isEmpty()
                && detail.getString(R.string.order_refund).equals(cmd.getText().toString()));
    }

    /** The server's row for a bill, as the bill records read it. */
    private static JsonObject serverBill(String id) throws Exception {
        // Reads the bill list with no query parameters. If no row has this bill_id, it fails with
        // an AssertionError.
        for (JsonElement row : serverJson("billList", new HashMap<String, String>()).getAsJsonArray("data")) {
            if (row.getAsJsonObject().get("bill_id").getAsString().equals(id)) {
                return row.getAsJsonObject();
            }
        }
        throw new AssertionError("no bill " + id);
    }

    /** A new bill of this test's own (price in minor units), paid by customers the given number of times. */
    private static String paidBill(String price, int payments) throws Exception {
        // price is a string of minor units; for example, "666" makes a 6.66 bill, the text tapRow
        // later looks for.
        JsonObject body = new JsonObject();
        body.addProperty("currency", "GBP");
        body.addProperty("amount", price);
        // createBill answers the new bill's id in order_id.
        String id = serverJson("createBill", body).get("order_id").getAsString();
        for (int i = 0; i < payments; i++) {
            // Each customer pays the bill's id as the QR code with an amount of 0. The
            // all-payments test counts one "GBP 7.77" per payment of a 777 bill.
            MerchantServer.state().customerPays(id, "Wechat", "", 0);
        }
        return id;
    }

    private GenericActivity openBillRecords() {
        GenericActivity bill = openFromHome(R.id.layout_billcode);
        // Bill records are one page further than a home tile: they open from the bill page's
        // records icon.
        bill.findViewById(R.id.ivBillRecords).performClick();
        GenericActivity records = openNextStarted(GenericActivity.class);
        assertTrue(shown(records) instanceof GroupBillListFragment);
        return records;
    }

    @Test
    public void billRecordsListTheServersBills() throws Exception {
        GenericActivity records = openBillRecords();
        // B0001 is a bill the server holds from the start; its amount appearing means the list has
        // loaded.
        waitFor("the bills", () -> screen(records).contains(serverBill("B0001").get("amount").getAsString()));
        String shown = screen(records);
        for (JsonElement row : serverJson("billList", new HashMap<String, String>()).getAsJsonArray("data")) {
            assertTrue(shown, shown.contains(row.getAsJsonObject().get("price").getAsString()));
            assertTrue(shown, shown.contains(row.getAsJsonObject().get("amount").getAsString()));
        }
        // At least one listed bill must show the payment_group_bill_status text.
        assertTrue(shown, shown.contains(records.getString(R.string.payment_group_bill_status)));
    }

    @Test
    public void closingABillStopsItCollecting() throws Exception {
        // A 6.66 bill paid twice, so it is still collecting with two payments.
        String id = paidBill("666", 2);
        GenericActivity orders = tapRow(openBillRecords(), "6.66");
        assertTrue(shown(orders) instanceof GroupBillOrdersFragment);
        waitFor("the bill's payments", () -> screen(orders).contains("Payments (2)"));
        assertTrue(screen(orders).contains(orders.getString(R.string.payment_group_bill_status_collection)));
        orders.findViewById(R.id.btn_stop_bill).performClick();
        // The screen's status text changes first. The server's record and the button's visibility
        // are checked only after that wait, once the answer has been handled.
        waitFor("the bill closed", () -> screen(orders).contains(orders.getString(R.string.payment_group_bill_status)));
        assertEquals(2, serverBill(id).get("status").getAsInt());
        assertEquals(View.GONE, orders.findViewById(R.id.btn_stop_bill).getVisibility());
    }

    @Test
    public void closingAClosedBillShowsTheServersMessage() {
        // The 25.00 bill is one the server holds already closed with no payments, so stopping it
        // again is refused.
        GenericActivity orders = tapRow(openBillRecords(), "25.00");
        waitFor("the bill", () -> screen(orders).contains("Payments (0)"));
        assertTrue(screen(orders).contains(orders.getString(R.string.payment_group_bill_status)));
        orders.findViewById(R.id.btn_stop_bill).performClick();
        waitFor("the server's answer", () -> !screen(orders).isEmpty()
                && "Bill is already closed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void billRecordsAskForAFailedPageAgain() throws Exception {
        // Eight bills priced 901 to 908 minor units; 9.08 is the newest and is expected on the
        // first page.
        for (int i = 0; i < 8; i++) {
            paidBill(String.valueOf(901 + i), 0);
        }
        // With a page size of 10, the first row of page 2 is a bill older than any on page 1. Its
        // create_time is the mark that page 2 has loaded.
        Map<String, String> q = new HashMap<>();
        q.put("page", "2");
        q.put("limit", "10");
        String older = ((JsonObject) serverJson("billList", q).getAsJsonArray("data").get(0)).get("create_time").getAsString();
        GenericActivity records = openBillRecords();
        waitFor("the first page", () -> screen(records).contains("9.08"));
        // Page 2's time must not already be on screen, or the later wait would pass at once.
        assertTrue(!screen(records).contains(older));
        // bills/list is the path of the records' page requests.
        pullUpFailingOnce(records, "bills/list");
        RecyclerView rows = records.findViewById(R.id.recyclerView);
        waitFor("the next page", () -> {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            return screen(records).contains(older);
        });
    }

    @Test
    public void allPaymentsAskForAFailedPageAgain() throws Exception {
        // Eleven payments, one more than the ten the all-payments page shows at first.
        String id = paidBill("777", 11);
        GenericActivity orders = tapRow(openBillRecords(), "7.77");
        waitFor("the bill's payments", () -> screen(orders).contains("Payments (11)"));
        orders.findViewById(R.id.txtMorePayments).performClick();
        GenericActivity all = openNextStarted(GenericActivity.class);
        // Counts occurrences by splitting on "GBP 7.77". A limit of -1 keeps trailing empty parts,
        // so the number of pieces minus one is the count; for example, 10 payments give 11 pieces.
        waitFor("ten payments", () -> screen(all).split("GBP 7.77", -1).length - 1 == 10);
        ListView payments = all.findViewById(R.id.groupOrderList);
        // The load-more view is taken from the adapter's last item instead of being searched for
        // on screen. That same view object is clicked twice.
        View more = payments.getAdapter().getView(payments.getAdapter().getCount() - 1, null, payments);
        // Only this bill's next payments request fails. The first click gets the failure toast,
        // and the second must still bring in the eleventh payment.
        MerchantServer.failNext("bills/orders/" + id);
        more.performClick();
        waitFor("the failure", () -> !screen(all).isEmpty() && "Service unavailable".equals(ShadowToast.getTextOfLatestToast()));
        more.performClick();
        waitFor("eleven payments", () -> screen(all).split("GBP 7.77", -1).length - 1 == 11);
    }

    @Test
    public void moreShowsAllPaymentsOfABill() throws Exception {
        String id = paidBill("777", 6);
        Map<String, String> q = new HashMap<>();
        q.put("status", "1");
        // The first payment's totalAmount is the text each payment row is expected to show.
        String each = serverJson("billOrders", id, q).getAsJsonArray("data").get(0).getAsJsonObject().get("totalAmount").getAsString();
        GenericActivity orders = tapRow(openBillRecords(), "7.77");
        waitFor("the bill's payments", () -> screen(orders).contains("Payments (6)"));
        orders.findViewById(R.id.txtMorePayments).performClick();
        GenericActivity all = openNextStarted(GenericActivity.class);
        assertTrue(shown(all) instanceof GroupBillOrdersMoreFragment);
        // Pattern.quote makes the amount match literally; split takes a regular expression, in
        // which the dot would match any character.
        waitFor("six payments", () -> screen(all).split(java.util.regex.Pattern.quote(each), -1).length - 1 == 6);
    }
}
