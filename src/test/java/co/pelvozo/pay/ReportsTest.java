/*
 * Drives the app's report screens under Robolectric against the MerchantServer backend. These are
 * the settlement list and detail, customer statistics and trends charts, cash-back balance and
 * withdrawal, customer list and detail, and invoice totals. Each test signs in, clicks or opens
 * its way to a page, then waits for the asynchronous loads to settle. It then compares what the
 * views show with what server(...) returns for the same query, so most expected values come from
 * the server's own data rather than literals. Several tests make the server fail one request, or
 * rebuild a page's view, to check that paging, refresh and reload recover.
 */
package co.pelvozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.fragment.AccountRecordFragment;
import co.pelvozo.pay.fragment.CustomerProfileDetailFragment;
import co.pelvozo.pay.fragment.CustomerProfileFragment;
import co.pelvozo.pay.fragment.InvoiceAssistantFragment;
import co.pelvozo.pay.fragment.SettlementDetailFragment;
import co.pelvozo.pay.fragment.SettlementListUKFragment;
import co.pelvozo.pay.fragment.StatisticCustomerFragment;
import co.pelvozo.pay.fragment.StatisticTrendsFragment;
import co.pelvozo.pay.fragment.WithdrawFragment;
import co.pelvozo.pay.stubserver.MerchantServer;
import co.pelvozo.pay.view.PartnerView;
import co.pelvozo.pay.view.UKSubMerchantSelectView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** R: settlements, statistics, cash back, customers and invoices against the backend stand-in. */
@Config(qualifiers = "w400dp-h4000dp")
public class ReportsTest extends AppTestCase {

    /**
     * Returns the server's balanceAmount as its own text so callers can match it against on-screen
     * strings and do exact BigDecimal arithmetic on it, with no float rounding.
     */
    private static String balance(String clientId) throws Exception {
        return ((JsonObject) server("cashAccount", Collections.singletonMap("app_client_ids", clientId))).get("balanceAmount").getAsString();
    }

    /** The entries a chart stand-in was given (empty while it has none), after 50 ms of clock. */
    private static List<? extends Entry> points(Chart<?> chart) {
        // Advancing the main looper's clock first lets delayed main-thread work run before the
        // chart's data is read; polling callers in waitFor rely on this to see the chart fill in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Only the first data set is read. A chart with no data or no sets yields an empty list,
        // so size checks inside waitFor just stay false instead of throwing.
        return chart.getData() == null || chart.getData().getDataSetCount() == 0 ? Collections.emptyList()
                : ((DataSet<?>) chart.getData().getDataSets().get(0)).getValues();
    }

    /**
     * Keeps the points' y values in chart order, which the trends test needs to tell one partner's
     * series from the combined one by list equality.
     */
    private static List<Float> ys(Chart<?> chart) {
        List<Float> ys = new ArrayList<>();
        for (Entry e : points(chart)) {
            ys.add(e.getY());
        }
        return ys;
    }

    @Test
    public void settlementListShowsTodaysSettlementAndOpensItsDetail() {
        // Set on the server before the payment and before sign-in, so the state is in place when
        // the list makes its first request.
        MerchantServer.state().setCleanDays(0);
        // The amount is given as 1234 and the row is later expected to contain "12.34", so the
        // list shows it divided by 100.
        MerchantServer.state().customerPays("PGBP00", "Wechat", "C001", 1234);
        MainActivity main = signInHoldingFrames();
        main.findViewById(R.id.layout_settlement).performClick();
        GenericActivity list = openNextStarted(GenericActivity.class);
        assertTrue(shown(list) instanceof SettlementListUKFragment);
        waitFor("the settlement rows", () -> !screen(list, R.id.recyclerView).isEmpty());
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Built with the same day/month/four-digit-year pattern the first row starts with, from
        // the test machine's current date.
        String today = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
        String first = texts(rows.getChildAt(0));
        assertTrue(first, first.startsWith(today) && first.contains("12.34"));

        rows.getChildAt(0).performClick();
        GenericActivity detail = openNextStarted(GenericActivity.class);
        assertTrue(shown(detail) instanceof SettlementDetailFragment);
        waitFor("the channel tabs", () -> !screen(detail, R.id.layout_pay_channel).isEmpty());
        ViewGroup tabs = detail.findViewById(R.id.layout_pay_channel);
        // texts ends each piece of text with a newline, so this asserts exactly two tabs: the ALL
        // tab and one for the only channel paid through.
        assertEquals("ALL\nWechat\n", texts(tabs));
    }

    @Test
    public void customerStatisticsChartTheServersDays() throws Exception {
        MainActivity main = signInHoldingFrames();
        main.findViewById(R.id.ll_home_user_analysis).performClick();
        GenericActivity stats = openNextStarted(GenericActivity.class);
        assertTrue(shown(stats) instanceof StatisticCustomerFragment);
        LineChart line = stats.findViewById(R.id.chart1);
        BarChart bar = stats.findViewById(R.id.chart2);
        // Both charts are polled together because each loads on its own; the default range must
        // give 14 points on each.
        waitFor("a month sampled to 14 days", () -> points(line).size() == 14 && points(bar).size() == 14);

        stats.findViewById(R.id.btnWeek).performClick();
        // The week range gives 8 points, today plus the seven days before, matching the begin/end
        // query built below.
        waitFor("the week's 8 days", () -> points(line).size() == 8 && points(bar).size() == 8);
        Map<String, String> q = new HashMap<>();
        q.put("begin", LocalDate.now().minusDays(7).format(DateTimeFormatter.BASIC_ISO_DATE));
        q.put("end", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        JsonArray days = (JsonArray) server("dailyRecords", q);
        // Confirms the server also gives 8 days, so index i in the server list lines up with point
        // i on both charts.
        assertEquals(8, days.size());
        for (int i = 0; i < 8; i++) {
            JsonObject day = days.get(i).getAsJsonObject();
            // The line chart's y for each day is single_amount; a small tolerance is used because
            // both sides are floats.
            assertEquals(day.get("single_amount").getAsFloat(), points(line).get(i).getY(), 0.001f);
            // Bar entries are stacked: slot 0 must hold old_customers and slot 1 new_customers,
            // compared exactly.
            float[] stack = ((BarEntry) points(bar).get(i)).getYVals();
            assertEquals(day.get("old_customers").getAsFloat(), stack[0], 0f);
            assertEquals(day.get("new_customers").getAsFloat(), stack[1], 0f);
        }
    }

    @Test
    public void cashBackOverviewAndWithdraw() throws Exception {
        signInHoldingFrames();
        // Both balances are read before any page opens, so every later expectation is computed
        // from the starting values.
        String all = balance(""), own = balance("6001");
        GenericActivity overview = openPage(1015, "");
        assertTrue(shown(overview) instanceof AccountRecordFragment);
        waitFor("the balance", () -> screen(overview, R.id.txtBalance).contains(all));
        overview.findViewById(R.id.ivWithdraw).performClick();
        GenericActivity withdraw = openNextStarted(GenericActivity.class);
        assertTrue(shown(withdraw) instanceof WithdrawFragment);
        EditText amount = withdraw.findViewById(R.id.edtAmount);
        // Waiting for both the masked account ending 9911 and the hint carrying the balance
        // ensures the page finished loading before an amount is typed.
        waitFor("the bank and balance", () -> screen(withdraw, R.id.txtWithdrawTo).contains("****9911")
                && String.valueOf(amount.getHint()).contains(own));

        amount.setText("1.55");
        withdraw.findViewById(R.id.btnSubmit).performClick();
        // tick() inside the condition keeps pending work running on each poll until the success
        // toast appears.
        waitFor("the success toast", () -> tick() && app.getString(R.string.account_withdraw_success).equals(ShadowToast.getTextOfLatestToast()));
        // Worked example: a starting own balance of 20.00 minus 1.55 gives "18.45". toPlainString
        // keeps the plain decimal form the server returns.
        assertEquals(new BigDecimal(own).subtract(new BigDecimal("1.55")).toPlainString(), balance("6001"));
        String allNow = new BigDecimal(all).subtract(new BigDecimal("1.55")).toPlainString();
        // The overview, still open underneath, must update to the combined balance minus the same
        // 1.55 without being reopened.
        waitFor("the overview's new balance", () -> screen(overview, R.id.txtBalance).contains(allNow));
        // A record row starts with today's ISO date followed by a space, and its text includes the
        // amount and partner name on their own lines.
        waitFor("the withdrawal in the records tab", () -> screen(overview, R.id.cashDrawList).contains(
                LocalDate.now() + " ") && texts(overview.findViewById(R.id.cashDrawList)).contains("\n1.55\nPelvoZo Tea House\n"));

        // Asks for one unit more than the own balance, which must be refused.
        amount.setText(new BigDecimal(own).add(BigDecimal.ONE).toPlainString());
        withdraw.findViewById(R.id.btnSubmit).performClick();
        // Asserted right after the click with no wait, so the over-balance refusal shows its toast
        // synchronously, and the balance below stays at its post-withdrawal value.
        assertEquals(app.getString(R.string.account_withdraw_max), ShadowToast.getTextOfLatestToast());
        assertEquals(new BigDecimal(own).subtract(new BigDecimal("1.55")).toPlainString(), balance("6001"));
    }

    @Test
    public void customerListOpensADetailWhoseRemarkCanBeChanged() throws Exception {
        signInHoldingFrames();
        GenericActivity list = openPage(1041, "");
        assertTrue(shown(list) instanceof CustomerProfileFragment);
        waitFor("the customers", () -> screen(list, R.id.gvCustomers).contains("Chen Jing"));
        GridView grid = list.findViewById(R.id.gvCustomers);
        // The grid's text must equal customerNames for an empty query: same customers, same order,
        // and the same remark-or-nickname rule.
        assertEquals(customerNames(new HashMap<>()), texts(grid));
        clickEntry(grid, "Chen Jing");
        GenericActivity detail = openNextStarted(GenericActivity.class);
        assertTrue(shown(detail) instanceof CustomerProfileDetailFragment);
        // The expected payment count comes from C003's record as converted by the server's
        // customerJson call; the wait below checks its name is shown first.
        JsonObject c003 = (JsonObject) server("customerJson", server("customer", "C003"));
        waitFor("the customer", () -> screen(detail, R.id.txtName).equals("Chen Jing\n"));
        assertEquals(c003.get("payment_times").getAsInt() + " payments\n", texts(detail.findViewById(R.id.txtTimes)));

        detail.findViewById(R.id.edtNameRemark).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtRemark)).setText("Best guest");
        dialog.findViewById(R.id.btnOK).performClick();
        // The success toast is the signal that the remark request finished; the server and both
        // screens are checked only after it.
        waitFor("the remark saved", () -> tick() && app.getString(R.string.customer_profile_detail_update_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Best guest", ((JsonObject) server("customer", "C003")).get("name_remark").getAsString());
        // Once set, the remark replaces the name in the detail's name field.
        assertEquals("Best guest\n", texts(detail.findViewById(R.id.txtName)));
        // The list page underneath must reload by itself and show the remark in place of the name.
        waitFor("the list reloaded", () -> screen(list, R.id.gvCustomers).contains("Best guest"));
    }

    @Test
    public void invoiceTotalsForYesterdayAndTheWeek() throws Exception {
        signInHoldingFrames();
        GenericActivity invoice = openPage(3000, "");
        assertTrue(shown(invoice) instanceof InvoiceAssistantFragment);
        // invoice(1, 1) begins and ends on the same day, one day ago, so yesterday is queried
        // alone.
        JsonObject yesterday = invoice(1, 1);
        waitFor("yesterday's totals", () -> screen(invoice, R.id.txtTradeAmount).equals(yesterday.get("paid_fee").getAsString() + "\n"));

        invoice.findViewById(R.id.btnWeek).performClick();
        // invoice(8, 1) covers eight days ago through yesterday, so the week button's range leaves
        // out today.
        JsonObject week = invoice(8, 1);
        waitFor("the week's totals", () -> screen(invoice, R.id.txtTradeAmount).equals(week.get("paid_fee").getAsString() + "\n"));
        // The other totals are checked only after paid_fee matched, which shows the week's data
        // has already replaced yesterday's.
        assertEquals(week.get("total_settle_amount").getAsString() + "\n", texts(invoice.findViewById(R.id.txtsettleAmount)));
        assertEquals(week.get("total_surcharge").getAsString() + "\n", texts(invoice.findViewById(R.id.txtServicefee)));
        assertEquals(week.get("total_tip_amount").getAsString() + "\n", texts(invoice.findViewById(R.id.txtTip)));
    }

    @Test
    public void invoicePartnersAreShownOnceWhenGivenAgain() {
        signInHoldingFrames();
        GenericActivity invoice = openPage(3000, "");
        waitFor("the partners", () -> screen(invoice, R.id.partner).contains("PelvoZo Kiosk"));
        String shown = texts(invoice.findViewById(R.id.partner));
        // Three sub-partners, each shown once and in this order, after the first load.
        assertEquals("PelvoZo Tea House\nPelvoZo Kiosk\nPelvoZo Market Stall\n", shown);
        PartnerView partners = invoice.findViewById(R.id.partner);
        // Feeds the same sub-partner list in again; the shown text must stay the same, with
        // nothing appended twice.
        partners.setDataWithFlag(UserManager.getInstance(app).getSubPartners(), null, false, null);
        assertEquals(shown, texts(partners));
    }

    /** The stand-in's invoice totals for the merchant's own client, from daysAgo1 to daysAgo2. */
    private static JsonObject invoice(int from, int to) throws Exception {
        // Dates go in as basic ISO form (year, month, day with no separators), counted back from
        // the test machine's today.
        Map<String, String> q = new HashMap<>();
        q.put("begin", LocalDate.now().minusDays(from).format(DateTimeFormatter.BASIC_ISO_DATE));
        q.put("end", LocalDate.now().minusDays(to).format(DateTimeFormatter.BASIC_ISO_DATE));
        // Fixed to client 6001, the same id the withdrawal test reads as the merchant's own
        // balance.
        q.put("app_client_ids", "6001");
        return (JsonObject) server("invoice", q);
    }

    @Test
    public void settlementFilterShowsOnePartnersSettlements() throws Exception {
        MainActivity main = signInHoldingFrames();
        main.findViewById(R.id.layout_settlement).performClick();
        GenericActivity list = openNextStarted(GenericActivity.class);
        waitFor("the settlement rows", () -> !screen(list, R.id.recyclerView).isEmpty());
        list.findViewById(R.id.txtfilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        assertTrue(filter != null && filter.isShowing());
        GridView partners = filter.findViewById(R.id.gvPartners);
        // The partner grid fills asynchronously after the dialog opens, so tick() runs pending
        // work on each poll.
        waitFor("the partners", () -> tick() && texts(partners).contains("PelvoZo Kiosk"));
        clickEntry(partners, "PelvoZo Kiosk");
        filter.findViewById(R.id.btnOK).performClick();
        // OK must close the dialog at once, before any reload finishes.
        assertFalse(filter.isShowing());
        Map<String, String> q = new HashMap<>();
        // The expected rows are the server's settlements for client 6002, which the test pairs
        // with the kiosk partner it picked.
        q.put("app_client_ids", "6002");
        JsonArray expected = ((JsonObject) server("settlements", q)).getAsJsonArray("data");
        assertTrue(expected.size() > 0);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Both row count and the first row's gross_amount are checked, so the wait ends only once
        // the filtered list has replaced the unfiltered one.
        waitFor("the kiosk's settlements", () -> !screen(list, R.id.recyclerView).isEmpty() && rows.getChildCount() == expected.size()
                && texts(rows.getChildAt(0)).contains(expected.get(0).getAsJsonObject().get("gross_amount").getAsString()));
        for (int i = 0; i < expected.size(); i++) {
            // Rows must follow the server's order, each showing its clearing_amount.
            assertTrue(texts(rows.getChildAt(i)).contains(expected.get(i).getAsJsonObject().get("clearing_amount").getAsString()));
        }
    }

    @Test
    public void trendsBackToAllPartnersShowsAllPartnersAgain() {
        MainActivity main = signInHoldingFrames();
        main.findViewById(R.id.ll_menu_trends).performClick();
        GenericActivity trends = openNextStarted(GenericActivity.class);
        assertTrue(shown(trends) instanceof StatisticTrendsFragment);
        LineChart line = trends.findViewById(R.id.chart1);
        waitFor("all partners' days", () -> points(line).size() == 14);
        List<Float> all = ys(line);
        pickPartner(trends, "PelvoZo Kiosk");
        // The kiosk's series keeps 14 points but must differ in values from the combined series
        // captured above.
        waitFor("the kiosk's days", () -> points(line).size() == 14 && !ys(line).equals(all));
        pickPartner(trends, "All partners");
        // Going back to all partners must restore exactly the same values, not merely the same
        // count.
        waitFor("all partners' days again", () -> ys(line).equals(all));
    }

    @Test
    public void subMerchantSelectorMadeInCodeShowsItsTitle() {
        MainActivity main = signInHoldingFrames();
        main.findViewById(R.id.ll_menu_trends).performClick();
        GenericActivity trends = openNextStarted(GenericActivity.class);
        // Built in code instead of from a layout, to check that the title still reaches its text
        // view.
        UKSubMerchantSelectView selector = new UKSubMerchantSelectView(trends);
        selector.setLeftTitle("PelvoZo Kiosk");
        assertEquals("PelvoZo Kiosk\n", texts(selector.findViewById(R.id.tv_sub_merchantname)));
    }

    /** Opens the sub-merchant selector and picks the entry that shows this name. */
    private void pickPartner(Activity activity, String name) {
        // The row shows before the partners arrive; it opens the popup once they have.
        waitFor("the selector", () -> tick() && activity.findViewById(R.id.layout_merchantname).isShown()
                && activity.findViewById(R.id.layout_merchantname).hasOnClickListeners());
        activity.findViewById(R.id.layout_merchantname).performClick();
        // The popup's content is a ViewGroup whose first child is taken as the entry list; the
        // cast fails if that layout changes.
        ListView entries = (ListView) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0);
        // Entries may arrive after the popup shows, so the wait ticks until the name is present.
        waitFor("the entries", () -> tick() && texts(entries).contains(name));
        clickEntry(entries, name);
    }

    @Test
    public void customerListFiltersByPaymentTimes() throws Exception {
        signInHoldingFrames();
        GenericActivity list = openPage(1041, "");
        waitFor("the customers", () -> !screen(list, R.id.gvCustomers).isEmpty());
        list.findViewById(R.id.rlPayTimes).performClick();
        View filter = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) filter.findViewById(R.id.edtPayTimesBegin)).setText("3");
        ((EditText) filter.findViewById(R.id.edtPayTimesEnd)).setText("3");
        // With both begin and end set to 3, only customers with exactly three payments should
        // remain.
        filter.findViewById(R.id.btnConfirm).performClick();
        Map<String, String> q = new HashMap<>();
        q.put("payment_times_begin", "3");
        q.put("payment_times_end", "3");
        String expected = customerNames(q);
        // Guards against a vacuous pass: the filtered names must be non-empty and differ from the
        // unfiltered list.
        assertTrue(!expected.isEmpty() && !expected.equals(customerNames(new HashMap<>())));
        // Exact equality, so any extra or missing customer or a changed order fails.
        waitFor("three-time customers only", () -> screen(list, R.id.gvCustomers).equals(expected));
    }

    @Test
    public void emptyRemarkIsNotSent() throws Exception {
        signInHoldingFrames();
        GenericActivity list = openPage(1041, "");
        waitFor("the customers", () -> screen(list, R.id.gvCustomers).contains("Wang Fang"));
        GridView grid = list.findViewById(R.id.gvCustomers);
        clickEntry(grid, "Wang Fang");
        GenericActivity detail = openNextStarted(GenericActivity.class);
        waitFor("the customer", () -> screen(detail, R.id.txtName).equals("Wang Fang\n"));
        detail.findViewById(R.id.edtNameRemark).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK is clicked with the remark field left untouched.
        dialog.findViewById(R.id.btnOK).performClick();
        // One tick runs the click's work; no wait is used, so the tip toast must come without a
        // request.
        tick();
        assertEquals(app.getString(R.string.customer_profile_detail_remark_tip), ShadowToast.getTextOfLatestToast());
        // The dialog stays open so the user can still type a remark.
        assertTrue(dialog.isShowing());
        // The server's remark for C004 is unchanged, showing nothing was sent.
        assertEquals("", ((JsonObject) server("customer", "C004")).get("name_remark").getAsString());
    }

    @Test
    public void withdrawWithoutAnAmountIsNotSent() throws Exception {
        signInHoldingFrames();
        String own = balance("6001");
        GenericActivity overview = openPage(1015, "");
        waitFor("the balance", () -> !screen(overview, R.id.txtBalance).isEmpty());
        overview.findViewById(R.id.ivWithdraw).performClick();
        GenericActivity withdraw = openNextStarted(GenericActivity.class);
        // Waiting for the hint to carry the balance ensures the page loaded before submitting.
        waitFor("the balance hint", () -> tick() && String.valueOf(((EditText) withdraw.findViewById(R.id.edtAmount)).getHint()).contains(own));
        withdraw.findViewById(R.id.btnSubmit).performClick();
        tick();
        assertEquals(app.getString(R.string.account_withdraw_amount_input), ShadowToast.getTextOfLatestToast());
        assertEquals(own, balance("6001"));

        // A lone decimal point is no amount either.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) withdraw.findViewById(R.id.edtAmount)).setText(".");
        withdraw.findViewById(R.id.btnSubmit).performClick();
        tick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.account_withdraw_amount_input), ShadowToast.getTextOfLatestToast());
        assertEquals(own, balance("6001"));
    }

    @Test
    public void customerListRecoversFromFailedLoads() throws Exception {
        // The server's live customer map is edited directly, so later server answers and the app
        // both see the added guests.
        Map<String, JsonObject> customers = serverField("customers");
        for (int i = 0; i < 20; i++) {
            // deepCopy keeps C001 itself unchanged while each copy gets its own id and nickname.
            JsonObject guest = customers.get("C001").deepCopy();
            guest.addProperty("customer_id", "G" + i);
            guest.addProperty("nickname", "Guest " + i);
            customers.put("G" + i, guest);
            // Each guest pays a different amount, 100 to 119.
            MerchantServer.state().customerPays("PGBP00", "Wechat", "G" + i, 100 + i);
        }
        // A limit of 100 fetches every customer in one call; the count must exceed 20 so a second
        // page exists.
        int all = ((JsonObject) server("customerList", Collections.singletonMap("limit", "100"))).getAsJsonArray("data").size();
        assertTrue(all > 20);
        signInHoldingFrames();
        GenericActivity list = openPage(1041, "");
        waitFor("the first page", () -> !screen(list, R.id.gvCustomers).isEmpty());
        GridView grid = list.findViewById(R.id.gvCustomers);
        // The first page holds 20 customers.
        assertEquals(20, grid.getAdapter().getCount());

        // A failed load-more asks for the same page again.
        View refresh = list.findViewById(R.id.srGridViewCustomers);
        int toasts = ShadowToast.shownToastCount();
        // Makes the next request to the customer list path fail once.
        MerchantServer.failNext("impression/list");
        // Dragging from y 700 up to 300 pulls up, asking for the next page.
        drag(refresh, 700, 300);
        waitFor("the failure toast", () -> tick() && ShadowToast.shownToastCount() > toasts);
        drag(refresh, 700, 300);
        // Reaching exactly the full count shows the retry fetched the page that failed. Had a page
        // been skipped, the count would differ.
        waitFor("the second page", () -> tick() && grid.getAdapter().getCount() == all);

        // A failed refresh shows the failure view; the next reload shows the customers again.
        MerchantServer.failNext("impression/list");
        // Dragging downward from 300 to 700 is a pull to refresh, which fails this time.
        drag(refresh, 300, 700);
        waitFor("the failure view", () -> tick() && list.findViewById(R.id.tv_failure_tips) != null);
        // Posts the event this test uses to make the page reload; the wait below then proves the
        // customers return.
        EventBus.getDefault().post(new Event(1008));
        // The failure view must be gone and the grid shown again with only the first page of 20.
        waitFor("the customers again", () -> tick() && list.findViewById(R.id.tv_failure_tips) == null
                && grid.isShown() && grid.getAdapter().getCount() == 20);

        // The page's view rebuilt without the page ending (as back from the back stack).
        Fragment page = shown(list);
        // Detaching and then attaching with commitNow tears down and rebuilds the fragment's view
        // synchronously while the fragment object stays alive.
        list.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        list.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // The grid must be a new view and be filled again with 20 customers. The old grid variable
        // still points at the discarded view.
        waitFor("the rebuilt grid", () -> tick() && list.findViewById(R.id.gvCustomers) != grid
                && list.<GridView>findViewById(R.id.gvCustomers).getAdapter().getCount() == 20);
    }

    @Test
    public void settlementListLoadsAFailedPageAgain() throws Exception {
        JsonArray second = ((JsonObject) server("settlements", Collections.singletonMap("page", "2"))).getAsJsonArray("data");
        // A non-empty second page is needed, otherwise the retry at the end could not be told
        // apart.
        assertTrue(second.size() > 0);
        MainActivity main = signInHoldingFrames();
        main.findViewById(R.id.layout_settlement).performClick();
        GenericActivity list = openNextStarted(GenericActivity.class);
        // The page's view rebuilt without the page ending (as back from the back stack) loads again.
        waitFor("the first page", () -> !screen(list, R.id.recyclerView).isEmpty());
        // The old list view is kept only to prove the rebuild produced a different one.
        View old = list.findViewById(R.id.recyclerView);
        Fragment page = shown(list);
        list.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        list.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        waitFor("the rebuilt list", () -> !screen(list, R.id.recyclerView).isEmpty() && list.findViewById(R.id.recyclerView) != old);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The rebuilt list holds one page of 10 rows.
        assertEquals(10, rows.getAdapter().getItemCount());
        View refresh = list.findViewById(R.id.srTransaction);
        int toasts = ShadowToast.shownToastCount();
        // Makes the next settlement log request fail once.
        MerchantServer.failNext("settlement_log");
        drag(refresh, 700, 300);
        waitFor("the failure toast", () -> tick() && ShadowToast.shownToastCount() > toasts);
        drag(refresh, 700, 300);
        // Reaching 10 plus the second page's size shows the failed page was fetched again, not
        // skipped.
        waitFor("the second page", () -> tick() && rows.getAdapter().getItemCount() == 10 + second.size());
    }

    @Test
    public void settlementFilterCellReusedForAnotherPartnerShowsThatPartner() {
        MainActivity main = signInHoldingFrames();
        main.findViewById(R.id.layout_settlement).performClick();
        GenericActivity list = openNextStarted(GenericActivity.class);
        waitFor("the settlement rows", () -> !screen(list, R.id.recyclerView).isEmpty());
        list.findViewById(R.id.txtfilter).performClick();
        GridView dialogGrid = ShadowDialog.getLatestDialog().findViewById(R.id.gvPartners);
        // The dialog's grid needs at least two cells for the reuse check below.
        waitFor("the partners", () -> tick() && dialogGrid.getAdapter() != null && dialogGrid.getAdapter().getCount() > 1);
        // A second page holding a grid with the same id is opened, so both grids' adapters go
        // through the same check.
        GenericActivity filter = openPage(2020, "");
        for (GridView grid : new GridView[]{dialogGrid, filter.findViewById(R.id.gvPartners)}) {
            ListAdapter cells = grid.getAdapter();
            // Cell 1 built fresh must show text of its own, different from cell 0.
            String second = texts(cells.getView(1, null, grid));
            assertTrue(second, !second.isEmpty() && !second.equals(texts(cells.getView(0, null, grid))));
            // Passing cell 0 as the view to reuse for position 1 must rebind it to position 1's
            // text instead of keeping position 0's.
            assertEquals(second, texts(cells.getView(1, cells.getView(0, null, grid), grid)));
        }
    }

    /** The names the stand-in's customer list gives for this query, one per line, as the grid shows them. */
    private static String customerNames(Map<String, String> q) throws Exception {
        StringBuilder names = new StringBuilder();
        for (JsonElement c : ((JsonObject) server("customerList", q)).getAsJsonArray("data")) {
            JsonObject j = c.getAsJsonObject();
            // Uses name_remark when it is non-empty, otherwise nick_name, one name per line,
            // matching how the grid's text is read.
            names.append(j.get(j.get("name_remark").getAsString().isEmpty() ? "nick_name" : "name_remark").getAsString()).append('\n');
        }
        return names.toString();
    }
}
