/*
 * Checks the report pages against what MerchantServer answers for the same queries. The expected
 * text is built from server JSON in the form texts gives, each shown text followed by a newline as
 * in "ALL\n". The tall w400dp-h4000dp screen lets long lists lay out many rows at once. Helpers
 * open pages by home tile or by openPage with a number, pick partners from popups and press
 * load-more footers. loadAgainAfterAFailure makes one page request fail and then checks that a
 * retry brings the missing rows. The waits use waitFor, often with tick() so that pending
 * main-thread work runs on each poll.
 */
package co.pelvozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;

import co.pelvozo.pay.bean.SettlementItem;
import co.pelvozo.pay.fragment.AccountRecordFragment;
import co.pelvozo.pay.fragment.CustomerProfileSearchFragment;
import co.pelvozo.pay.fragment.PaymentAnalyzeFragment;
import co.pelvozo.pay.stubserver.MerchantServer;
import co.pelvozo.pay.view.XListViewFooter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** More R jobs: trade analysis, cash-back and withdrawal records, customer search, a settlement's channel page. */
@Config(qualifiers = "w400dp-h4000dp")
public class ReportsMoreTest extends AppTestCase {

    /** The stand-in's days from daysAgo to today, newest first, as the analysis rows show them. */
    private static String analysisRows(int daysAgo) throws Exception {
        Map<String, String> q = new HashMap<>();
        // The window runs from daysAgo days back to today, both in yyyyMMdd form.
        q.put("begin", LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE));
        q.put("end", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        JsonArray days = (JsonArray) server("dailyRecords", q);
        StringBuilder rows = new StringBuilder();
        // Walks the server's array from its end, so the rows come out newest first.
        for (int i = days.size() - 1; i >= 0; i--) {
            JsonObject d = days.get(i).getAsJsonObject();
            // Each day becomes four lines: the date as dd/MM/yyyy, "GBP" joined to the total with
            // no space, the order count, and the customer count.
            rows.append(LocalDate.parse(d.get("date").getAsString()).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))).append('\n')
                    .append("GBP").append(d.get("total").getAsString()).append('\n')
                    .append(d.get("orders").getAsString()).append('\n')
                    .append(d.get("customers").getAsString()).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void tradeAnalysisListsTheLastTwentyDaysNewestFirst() throws Exception {
        MainActivity main = signInHoldingFrames();
        main.findViewById(R.id.llYesterday).performClick();
        GenericActivity page = openNextStarted(GenericActivity.class);
        assertTrue(shown(page) instanceof PaymentAnalyzeFragment);
        String expected = analysisRows(20);
        // The first 11 characters are the newest date, 10 characters in dd/MM/yyyy, plus its
        // newline. This shows the list has begun to fill before the whole block is compared.
        waitFor("the days", () -> screen(page, R.id.analyzeList).contains(expected.substring(0, 11)));
        String shown = texts(page.findViewById(R.id.analyzeList));
        assertTrue(shown, shown.contains(expected));
    }

    @Test
    public void transactionAnalysisShowsTodaysNewPayment() throws Exception {
        MerchantServer.state().customerPays("PGBP00", "Wechat", "C001", 1234);
        MainActivity main = signInHoldingFrames();
        main.findViewById(R.id.ll_transaction_analysis).performClick();
        GenericActivity page = openNextStarted(GenericActivity.class);
        assertTrue(shown(page) instanceof PaymentAnalyzeFragment);
        String expected = analysisRows(20);
        // Searching for a newline from index 11 finds the end of the total line, and the next
        // newline ends the orders line. So today holds today's date, total and orders lines.
        String today = expected.substring(0, expected.indexOf('\n', expected.indexOf('\n', 11) + 1) + 1);
        waitFor("today's row", () -> screen(page, R.id.analyzeList).contains(expected.substring(0, 11)));
        String shown = texts(page.findViewById(R.id.analyzeList));
        assertTrue(shown, shown.contains(expected));
        // Today's total must include the 12.34 paid just before sign-in.
        assertTrue(today, today.contains("12.34"));
    }

    /** The first page (10 rows) of one of the stand-in's cash-back lists for all partners. */
    private static JsonArray firstPage(String reader) throws Exception {
        Map<String, String> q = new HashMap<>();
        // Asks for page 1 with a limit of 10, matching the first page the screen loads.
        q.put("page", "1");
        q.put("limit", "10");
        return ((JsonObject) server(reader, q)).getAsJsonArray("data");
    }

    @Test
    public void cashBackRecordsShowTheServersRewardsByDay() throws Exception {
        signInHoldingFrames();
        GenericActivity overview = openPage(1015, "");
        assertTrue(shown(overview) instanceof AccountRecordFragment);
        JsonArray rewards = firstPage("rewards");
        assertTrue(rewards.size() > 0);
        JsonObject first = rewards.get(0).getAsJsonObject();
        // Seeing the first order id shows the list has been filled.
        waitFor("the rewards", () -> screen(overview, R.id.cashBackList).contains(first.get("order_id").getAsString()));
        String shown = texts(overview.findViewById(R.id.cashBackList));
        int at = 0;
        for (int i = 0; i < rewards.size(); i++) {
            JsonObject r = rewards.get(i).getAsJsonObject();
            // Each reward shows its order id and then its trade time. The search starts at the
            // last match, so the rows must appear in the server's order.
            at = shown.indexOf(r.get("order_id").getAsString() + "\n" + r.get("trade_time").getAsString() + "\n", at);
            // Requiring more than 0 rejects a miss (-1), and also needs text before the first row,
            // such as its date header.
            assertTrue(r.toString(), at > 0);
            assertTrue(shown, shown.contains(r.get("trade_date").getAsString() + "\n"));
        }

        // R10: another partner's rewards fill the reused rows, date headers included.
        Map<String, String> stall = new HashMap<>();
        // The filter for the partner picked below, so the expected reward is that partner's first
        // one.
        stall.put("app_client_ids", "6003");
        JsonObject reward = ((JsonObject) server("rewards", stall)).getAsJsonArray("data").get(0).getAsJsonObject();
        pickAccountPartner(overview, "PelvoZo Market Stall");
        // The first partner's row is gone once the list has been refilled for the new partner.
        waitFor("the partner's rewards", () -> !screen(overview, R.id.cashBackList).contains(first.get("order_id").getAsString()));
        JsonObject total = reward.getAsJsonObject("date_total");
        // The header is the date, the count with " records, total ", the escaped currency sign,
        // and the amount at two decimals. setScale(2) without a rounding mode throws
        // ArithmeticException if the amount has more than two decimals.
        String header = reward.get("trade_date").getAsString() + "\n" + total.get("counts").getAsInt() + " records, total \uFFE1"
                + new BigDecimal(total.get("amount").getAsString()).setScale(2) + "\n";
        String rows = texts(overview.findViewById(R.id.cashBackList));
        assertTrue(rows, rows.contains(header) && rows.contains(reward.get("order_id").getAsString() + "\n"));
    }

    /** Picks a partner in the account overview's partner popup (1015). */
    private void pickAccountPartner(GenericActivity overview, String name) {
        // cmd opens the partner popup, and getLatestPopupWindow then returns that popup.
        overview.findViewById(R.id.cmd).performClick();
        ListView partners = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvPartner);
        // tick runs first on every poll, so the popup's list can be filled on the main thread.
        waitFor("the partners", () -> tick() && partners.getChildCount() > 0);
        clickEntry(partners, name);
    }

    @Test
    public void cashBackOverviewRebuiltStillShowsThePickedPartner() throws Exception {
        signInHoldingFrames();
        GenericActivity overview = openPage(1015, "");
        String first = firstPage("rewards").get(0).getAsJsonObject().get("order_id").getAsString();
        waitFor("the rewards", () -> screen(overview, R.id.cashBackList).contains(first));
        // The page's view rebuilt without the page ending (as back from the back stack).
        Fragment page = shown(overview);
        // Detaching and then attaching the same fragment rebuilds its view but keeps its state.
        // The list must fill again, and the partner pick must still work.
        overview.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        overview.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        waitFor("the rewards again", () -> screen(overview, R.id.cashBackList).contains(first));

        String stall = ((JsonObject) server("rewards", Collections.singletonMap("app_client_ids", "6003"))).getAsJsonArray("data")
                .get(0).getAsJsonObject().get("order_id").getAsString();
        pickAccountPartner(overview, "PelvoZo Market Stall");
        // Both conditions are needed: the picked partner's row is shown and the first partner's
        // row is gone.
        waitFor("the partner's rewards", () -> screen(overview, R.id.cashBackList).contains(stall)
                && !texts(overview.findViewById(R.id.cashBackList)).contains(first));
    }

    @Test
    public void cashBackListsLoadAFailedPageAgain() throws Exception {
        // Live server lists, so the copies added below show in the pages the screen asks for.
        List<JsonObject> rewards = serverField("cashback"), draws = serverField("draws");
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // Ten copies stamped with the current time fill the newest page of ten, which pushes the
        // older rows onto page 2.
        for (int i = 0; i < 10; i++) {
            JsonObject reward = rewards.get(0).deepCopy(), draw = draws.get(0).deepCopy();
            // Gives distinct ids PZ090 to PZ099, so the first page can be recognised by PZ090.
            reward.addProperty("order_id", "PZ09" + i);
            reward.addProperty("time", now);
            draw.addProperty("time", now);
            rewards.add(reward);
            draws.add(draw);
        }
        Map<String, String> q = new HashMap<>();
        q.put("page", "2");
        q.put("limit", "10");
        // Page 2 is read from the server directly, to get a row that only the second page holds.
        JsonArray oldRewards = ((JsonObject) server("rewards", q)).getAsJsonArray("data");
        JsonArray oldDraws = ((JsonObject) server("drawLogs", q)).getAsJsonArray("data");
        String oldReward = oldRewards.get(oldRewards.size() - 1).getAsJsonObject().get("order_id").getAsString();
        String oldDraw = oldDraws.get(0).getAsJsonObject().get("create_time").getAsString();
        signInHoldingFrames();
        GenericActivity overview = openPage(1015, "");
        // Both lists must show their first pages before their footers are used.
        waitFor("the first pages", () -> screen(overview, R.id.cashBackList).contains("PZ090")
                && texts(overview.findViewById(R.id.cashDrawList)).contains(now));

        loadAgainAfterAFailure(overview, R.id.cashBackList, "cash_back/records", oldReward);
        ((TabLayout) overview.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        loadAgainAfterAFailure(overview, R.id.cashDrawList, "cash_back/drawlogs", oldDraw);
    }

    /** Loads more in a list whose next page fails once, then loads more again, until the list shows this text. */
    private static void loadAgainAfterAFailure(GenericActivity page, int list, String path, String text) {
        // Counts toasts rather than comparing text, so the failure toast is noticed even if an
        // earlier toast had the same text.
        int toasts = ShadowToast.shownToastCount();
        MerchantServer.failNext(path);
        // The first load-more hits the armed failure.
        footer(page.findViewById(list)).performClick();
        waitFor("the failure toast", () -> tick() && ShadowToast.shownToastCount() > toasts);
        // The second press must ask for the same page again. If the failed page were counted as
        // loaded, the text would never appear.
        footer(page.findViewById(list)).performClick();
        waitFor("the failed page", () -> screen(page, list).contains(text));
    }

    /** The load-more footer of an XListView. */
    private static View footer(ListView list) {
        // Looks only at the list's current children, and throws if the footer is not among them.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof XListViewFooter) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no footer");
    }

    @Test
    public void withdrawalRecordsTabShowsTheServersDrawals() throws Exception {
        signInHoldingFrames();
        GenericActivity overview = openPage(1015, "");
        // A non-empty balance shows the overview has loaded before the tab changes.
        waitFor("the balance", () -> !screen(overview, R.id.txtBalance).isEmpty());
        ((TabLayout) overview.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        JsonArray draws = firstPage("drawLogs");
        assertTrue(draws.size() > 0);
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < draws.size(); i++) {
            JsonObject d = draws.get(i).getAsJsonObject();
            // Each drawal shows its create time, amount and short name as three lines, in the
            // server's order.
            expected.append(d.get("create_time").getAsString()).append('\n').append(d.get("amount").getAsString()).append('\n')
                    .append(d.get("short_name").getAsString()).append('\n');
        }
        // Selecting the tab must also move the pager to page 1.
        assertEquals(1, ((ViewPager) overview.findViewById(R.id.viewpager)).getCurrentItem());
        waitFor("the drawals", () -> screen(overview, R.id.cashDrawList).contains(expected.toString()));
    }

    @Test
    public void customerSearchShowsTheMatchingCustomers() throws Exception {
        signInHoldingFrames();
        GenericActivity search = openPage(1043, "");
        assertTrue(shown(search) instanceof CustomerProfileSearchFragment);
        ((EditText) search.findViewById(R.id.edtKeyword)).setText("wang");
        search.findViewById(R.id.cmd).performClick();
        StringBuilder names = new StringBuilder();
        for (JsonElement c : ((JsonObject) server("customerList", Collections.singletonMap("nick_name", "wang"))).getAsJsonArray("data")) {
            JsonObject j = c.getAsJsonObject();
            // A customer's remark name is shown when set, and otherwise the nick name.
            names.append(j.get(j.get("name_remark").getAsString().isEmpty() ? "nick_name" : "name_remark").getAsString()).append('\n');
        }
        // Makes sure the expected list is not empty, so the exact match below proves something.
        assertTrue(names.toString().contains("Wang Fang"));
        // Uses equals, not contains, so no customer outside the match may show.
        waitFor("the matches", () -> screen(search, R.id.gvCustomers).equals(names.toString()));
    }

    /** Signs in and opens the newest settlement's detail from the home tile's list (1017 → 1034). */
    private GenericActivity openNewestSettlement() {
        MainActivity main = signInHoldingFrames();
        main.findViewById(R.id.layout_settlement).performClick();
        GenericActivity list = openNextStarted(GenericActivity.class);
        waitFor("the settlement rows", () -> !screen(list, R.id.recyclerView).isEmpty());
        ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        return openNextStarted(GenericActivity.class);
    }

    @Test
    public void settlementChannelPageShowsAChosenDaysTotals() throws Exception {
        MerchantServer.state().setCleanDays(0);
        String order = MerchantServer.state().customerPays("PGBP00", "Wechat", "C001", 1234).get("order_id").getAsString();
        GenericActivity detail = openNewestSettlement();
        String id = ((JsonObject) server("settlements", new HashMap<>())).getAsJsonArray("data").get(0).getAsJsonObject()
                .get("clear_detail_id").getAsString();
        // The analysis for this client and settlement, with "null" as the last argument, must hold
        // exactly one day.
        JsonObject days = (JsonObject) server("settlementAnalysis", server("clientId"), id, "null");
        assertEquals(1, days.size());
        JsonObject day = days.entrySet().iterator().next().getValue().getAsJsonObject();
        // The selector may not exist yet, so it is checked for null before isShown.
        waitFor("the date selector", () -> tick() && detail.findViewById(R.id.subMerchant) != null && detail.findViewById(R.id.subMerchant).isShown());
        detail.findViewById(R.id.subMerchant).findViewById(R.id.layout_merchantname).performClick();
        // The popup's content holds the date list as its first child.
        ListView entries = (ListView) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0);
        // Two entries: ALL and the single day.
        waitFor("the dates", () -> tick() && entries.getChildCount() == 2);
        assertEquals("ALL\n", texts(entries.getChildAt(0)));
        entries.performItemClick(entries.getChildAt(1), 1, 1);
        // Runs the update the pick queued before the totals are read.
        tick();
        assertEquals("GBP " + day.get("total_charge").getAsString() + "\n", texts(detail.findViewById(R.id.tv_Total_Charge)));
        assertEquals("GBP " + day.get("net_amount").getAsString() + "\n", texts(detail.findViewById(R.id.tv_Net_Amount)));
        String rows = texts(detail.findViewById(R.id.settlementInfoList));
        // With (?s) the dot also matches newlines. The pattern needs the order id's line, then
        // four lines, then "Rate" and "1.80%".
        assertTrue(rows, rows.matches("(?s).*" + order + "\n([^\n]*\n){4}Rate\n1\\.80%\n.*"));
    }

    @Test
    public void settlementRowRateWithMoreDecimalsIsRounded() {
        SettlementItem row = new Gson().fromJson("{\"surcharge_rate\":\"0.018125\"}", SettlementItem.class);
        // 0.018125 is 1.8125%, which shows as 1.81% at two decimals.
        assertEquals("1.81%", row.getSurchargeRate());
    }

    /** Opens the trade analysis (R7) from yesterday's figure and waits for its first twenty days. */
    private GenericActivity tradeAnalysisShowingItsFirstDays() throws Exception {
        MainActivity main = signInHoldingFrames();
        main.findViewById(R.id.llYesterday).performClick();
        GenericActivity page = openNextStarted(GenericActivity.class);
        String first = analysisRows(20);
        // Waits for the whole first window, not just its first row, so the footer is pressed only
        // after the window is complete.
        waitFor("the days", () -> screen(page, R.id.analyzeList).contains(first));
        return page;
    }

    @Test
    public void tradeAnalysisLoadMoreAddsTheTwentyOneDaysBefore() throws Exception {
        GenericActivity page = tradeAnalysisShowingItsFirstDays();
        footer(page.findViewById(R.id.analyzeList)).performClick();
        // The first window covers today back to 20 days ago, 21 rows. Load-more adds 21 to 41 days
        // ago, so both together match the rows for 41 days.
        String both = analysisRows(41);
        waitFor("the older days", () -> screen(page, R.id.analyzeList).contains(both));
    }

    @Test
    public void tradeAnalysisLoadsAFailedWindowAgain() throws Exception {
        GenericActivity page = tradeAnalysisShowingItsFirstDays();
        // The failed and retried window must bring the same 41-day rows.
        loadAgainAfterAFailure(page, R.id.analyzeList, "transactions_customers", analysisRows(41));
    }

    @Test
    public void customerSearchNeedsAKeywordAndShowsEmptyWhenNothingMatches() throws Exception {
        signInHoldingFrames();
        GenericActivity search = openPage(1043, "");
        // Searching with no keyword must only raise the toast.
        search.findViewById(R.id.cmd).performClick();
        tick();
        assertEquals(app.getString(R.string.customer_profile_search_keyword), ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.edtKeyword)).setText("nobody");
        search.findViewById(R.id.cmd).performClick();
        // Nothing matches, so the grid leaves the content and a single empty view takes its place.
        waitFor("the empty view", () -> tick() && search.findViewById(R.id.gvCustomers) == null
                && ((ViewGroup) search.findViewById(R.id.content)).getChildCount() == 1);
    }

    @Test
    public void settlementChannelTabShowsOnlyThatChannelsRows() throws Exception {
        MerchantServer.state().setCleanDays(0);
        String wechat = MerchantServer.state().customerPays("PGBP00", "Wechat", "C001", 1234).get("order_id").getAsString();
        // A second payment on another channel, so the channel tab's filtering can be seen.
        String alipay = MerchantServer.state().customerPays("PGBP00", "Alipay", "C002", 500).get("order_id").getAsString();
        GenericActivity detail = openNewestSettlement();
        waitFor("the channel tabs", () -> screen(detail, R.id.layout_pay_channel).contains("Alipay"));
        ViewPager pager = detail.findViewById(R.id.viewpager);
        // Page 0 of the pager is the all-channels list.
        View all = ((android.support.v4.app.Fragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0)).getView();
        waitFor("all rows", () -> tick() && texts(all.findViewById(R.id.settlementInfoList)).contains(alipay + "\n")
                && texts(all.findViewById(R.id.settlementInfoList)).contains(wechat + "\n"));
        ViewGroup tabs = detail.findViewById(R.id.layout_pay_channel);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Clicks only the tab whose text is exactly "Wechat".
            if (texts(tabs.getChildAt(i)).equals("Wechat\n")) {
                tabs.getChildAt(i).performClick();
            }
        }
        // The click must move the pager to the matching tab's index.
        assertEquals("Wechat", texts(tabs.getChildAt(pager.getCurrentItem())).trim());
        View page = ((android.support.v4.app.Fragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem())).getView();
        waitFor("the channel's rows", () -> tick() && texts(page.findViewById(R.id.settlementInfoList)).contains(wechat + "\n"));
        // The channel page must not list the other channel's order.
        assertTrue(!texts(page.findViewById(R.id.settlementInfoList)).contains(alipay));
    }
}
