/*
 * Exercises the coupon, promotion, notice, web page and PDF screens end to end against
 * MerchantServer and two loopback HTTP servers. Most tests sign in, open a screen by its Action,
 * then wait for the screen's text or for the server's state to change. The server is read and
 * changed through AppTestCase's reflection helpers: serverField gives the live lists, which
 * addServerRows grows before sign-in. MerchantServer.failNext makes one request fail, for the
 * retry paths. Real view animations are switched on before each test so the looper can go idle
 * while loading views exist.
 */
package co.pelvozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import co.pelvozo.pay.api.CouponRepository;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.CouponList;
import co.pelvozo.pay.fragment.ActivityInfoFragment;
import co.pelvozo.pay.callback.HttpHeaders;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.fragment.CouponInfoFragment;
import co.pelvozo.pay.fragment.CustomH5Fragment;
import co.pelvozo.pay.fragment.CouponWriteOffFragment;
import co.pelvozo.pay.fragment.MainFragment;
import co.pelvozo.pay.fragment.MessageFragment;
import co.pelvozo.pay.fragment.MessageInfoFragment;
import co.pelvozo.pay.fragment.PDFViewFragment;
import co.pelvozo.pay.stubserver.MerchantServer;
import co.pelvozo.pay.view.XListView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;

/** M1-M11: coupons, promotions, notices, web pages and documents. */
public class MarketingTest extends AppTestCase {

    /**
     * The loading views spin forever (an infinite RotateAnimation). Robolectric's own animation
     * runner keeps it going after the view is gone, so idle() never returns; real view animations
     * run only while the view is drawn, as on a device.
     */
    @Before
    public void realViewAnimations() throws Exception {
        ShadowView.setUseRealViewAnimations(true);
        // Each test gets a new files folder, so FileProvider must forget the previous test's
        // folders before a share URI is built.
        freshFileRoots();
    }

    /** A row of the stand-in server's seeded list (notices, coupons, ...) by its id field. */
    private static JsonObject serverRow(String list, String idField, String id) throws Exception {
        // Reads the server's live list and returns the first row whose id field matches, or null.
        List<JsonObject> rows = serverField(list);
        for (JsonObject o : rows) {
            if (id.equals(o.get(idField).getAsString())) {
                return o;
            }
        }
        return null;
    }

    private static boolean shows(Activity activity, String text) {
        // Only the activity's own window is searched, so text in a dialog is not found.
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    /** Taps the list row that shows the given text. */
    private static void tapRow(ListView list, String text) {
        // A fresh row view is built from the adapter for each position, so rows not laid out on
        // screen are found too. The first row whose text contains the given text is tapped, with
        // the adapter's item id.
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
        // The server starts with two unread notices, so the badge must show "2" and be visible.
        waitFor("the unread badge", () -> "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.mainPageItem02).performClick();
        // The list is awaited until its adapter holds more than three entries, so the row to tap
        // is present.
        waitFor("the notices", () -> main.findViewById(R.id.messageList) != null
                && ((ListView) main.findViewById(R.id.messageList)).getAdapter().getCount() > 3);
        tapRow(main.findViewById(R.id.messageList), "Service maintenance");

        GenericActivity detail = openNextStarted(GenericActivity.class);
        assertTrue(shown(detail) instanceof MessageInfoFragment);
        waitFor("the notice", () -> shows(detail, "Service maintenance"));
        // The server stores a notice as read with status "1". Opening its detail must send that,
        // not only change the screen.
        waitFor("the server to mark it read", () -> "1".equals(serverRow("notices", "notice_id", "N003").get("status").getAsString()));
        // After one of the two unread notices is read, the badge must drop from 2 to 1.
        waitFor("the badge to drop", () -> "1".equals(badge.getText().toString()));
    }

    /** Opens a screen no code opens, as BaseFragment.openPage does. */
    private GenericActivity openPage(Action action, int title) {
        // Resolves the title resource first, then opens the page as AppTestCase.openPage does.
        return openPage(action, app.getString(title));
    }

    private static int couponUsed(String id) throws Exception {
        // The coupon's used field on the server: 0 while unused, 1 once written off.
        return serverRow("coupons", "coupon_log_id", id).get("used").getAsInt();
    }

    /** Hands the scanner a camera preview frame (NV21) that holds a QR code of the text. */
    private static void showToCamera(QRCodeActivity scanner, String text) throws Exception {
        // The scanner finishing is the sign that it decoded the frame and handed the result on.
        showCode(scanner, text);
        assertTrue(scanner.isFinishing());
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
        // peek leaves the intent in the queue, so openNextStarted still opens the scanner. Extra
        // action_type 2 is the mode the scanner is opened in from this hub.
        Intent scan = shadowOf(app).peekNextStartedActivity();
        assertEquals(2, scan.getIntExtra("action_type", 0));
        QRCodeActivity scanner = openNextStarted(QRCodeActivity.class);

        // The scanned text names the coupon in the form this hub accepts.
        showToCamera(scanner, "rp:coupon/800103");

        // A valid code ends at the coupon's detail page, where the write-off is confirmed.
        GenericActivity info = openNextStarted(GenericActivity.class);
        assertTrue(shown(info) instanceof CouponInfoFragment);
        waitFor("the coupon", () -> shows(info, "Free cake"));
        assertTrue(shows(info, "Coupon no. 800103"));
        assertTrue(shows(info, "Valid until 2099-12-31"));
        info.findViewById(R.id.btnSubmit).performClick();
        waitFor("the write-off", () -> app.getString(R.string.coupon_write_off_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, couponUsed("800103"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void promotionOpensItsArticle() throws Exception {
        signInNewDevice();
        GenericActivity promotions = openPage(new Action(1002), R.string.promotion_title);
        waitFor("the promotions", () -> promotions.findViewById(R.id.promotionList) != null
                && ((ListView) promotions.findViewById(R.id.promotionList)).getAdapter().getCount() == 4);
        // The list page's toolbar shows the title it was opened with.
        assertEquals(app.getString(R.string.promotion_title), String.valueOf(promotions.<Toolbar>findViewById(R.id.toolbar).getTitle()));
        ListView list = promotions.findViewById(R.id.promotionList);
        // The first row's picture must really be shown (needs native graphics) before a row is
        // tapped.
        waitForPicture(list.findViewById(R.id.ivPic), "/pictures/redpacket.png");
        // Taps the second entry of the adapter, at position 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        GenericActivity article = openNextStarted(GenericActivity.class);
        assertTrue(shown(article) instanceof ActivityInfoFragment);
        waitFor("the article", () -> shows(article, "Red packet week"));
        assertTrue(shows(article, "2024-02-10"));
        // The article page has an empty toolbar title; the article's own title and date are in its
        // body.
        assertEquals("", String.valueOf(article.<Toolbar>findViewById(R.id.toolbar).getTitle()));
        WebView web = article.findViewById(R.id.customWebView);
        // The article body reaches the WebView through loadDataWithBaseURL, so its HTML is read
        // from there.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Red packets for your customers all week."));
    }

    /** One finger stroke on the view, from y1 to y2 (pixels), then lifted. */
    private static void stroke(View view, int y1, int y2) {
        // Only one move event, unlike AppTestCase.drag, so each stroke is one jump from y1 to y2.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, y2, 0));
    }

    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    public void promotionsToolbarShowsItsButtonsAndTheListLoadsMoreOnce() {
        signInNewDevice();
        GenericActivity promotions = openPage(new Action(1002), R.string.promotion_title);
        waitFor("the promotions", () -> promotions.findViewById(R.id.promotionList) != null
                && ((ListView) promotions.findViewById(R.id.promotionList)).getAdapter().getCount() == 4);
        View toolbar = promotions.findViewById(R.id.layout_top);
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.back).getVisibility());
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.cmd).getVisibility());

        XListView list = promotions.findViewById(R.id.promotionList);
        int[] scrolled = {0};
        list.setOnScrollListener(new XListView.XScrollListener() {
            @Override
            public void onXScroll(View view) {
                scrolled[0]++;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // A 20 px downward stroke must reach the list's own XScrollListener.
        stroke(list, 100, 120);
        assertTrue(scrolled[0] > 0);

        // Pulled up twice before the first load-more has answered.
        int[] loads = {0};
        list.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        // The looper is not run between the strokes, so the first load-more is still unanswered
        // when the second one comes. Only one request may start.
        stroke(list, 600, 300);
        stroke(list, 600, 300);
        assertEquals(1, loads[0]);
    }

    /**
     * A minimal two-page PDF: a catalog, a page tree of two pages and a trailer. It is encoded as
     * ISO-8859-1 so each character is one byte.
     */
    private static final String TWO_PAGES = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    /** Signs in and gives the Action that reads this document from the loopback web site (M11). */
    private Action remotePdfPage(HttpServer site, String file) {
        signInNewDevice();
        // The download is cached in external storage, so storage must be reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Action action = new Action(1032);
        action.what = 1;
        // The URL uses the loopback host and the port the server was given; arg3 carries it to the
        // viewer.
        action.arg3 = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + site.getAddress().getPort()
                + "/files/" + file;
        return action;
    }

    @Test
    public void remotePdfIsDownloadedOnceThenReadFromCache() throws Exception {
        // The legal documents come from a public web site over plain TLS (no pinned certificate):
        // a loopback web server stands in for it.
        byte[] document = TWO_PAGES.getBytes("ISO-8859-1");
        AtomicInteger downloads = new AtomicInteger();
        // Port 0 lets the system pick a free port. A backlog of 0 leaves the default in place.
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every request is counted, so the test can tell how many downloads the app made.
        site.createContext("/files/", exchange -> {
            downloads.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", "application/pdf");
            exchange.sendResponseHeaders(200, document.length);
            exchange.getResponseBody().write(document);
            exchange.close();
        });
        site.start();
        try {
            // The %20 checks that an encoded space in the file name still gives one stable cached
            // file.
            Action action = remotePdfPage(site, "Privacy%20Policy.pdf");
            // The same Action is opened twice. The second time the document must come from the
            // cache, so downloads stays at 1.
            for (int open = 0; open < 2; open++) {
                GenericActivity viewer = openPage(action, R.string.my_menu_help);
                assertTrue(shown(viewer) instanceof PDFViewFragment);
                PDFView pdf = viewer.findViewById(R.id.pdfView);
                waitFor("the document", () -> pdf.getChildCount() > 0);
                // The document is shown when the PDFView has children and the first one shows "1".
                assertEquals("1", ((TextView) pdf.getChildAt(0)).getText().toString());
                // The loading dialog must be closed once the document is shown.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                // Each viewer is finished before the next one opens, as if the user went back.
                viewer.finish();
            }
            assertEquals(1, downloads.get());
        } finally {
            // stop(0) closes the server at once, even when a test failed part way.
            site.stop(0);
        }
    }

    @Test
    public void merchantApplicationPageLoadsWithTheAppHeaders() {
        // No sign-in: the merchant application page is reached from the login screen.
        MainActivity main = launch();
        main.findViewById(R.id.btnOpenAccount).performClick();
        GenericActivity page = openNextStarted(GenericActivity.class);
        assertTrue(shown(page) instanceof CustomH5Fragment);
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.customWebView));
        assertEquals("https://portal.example/merchant_application.html", web.getLastLoadedUrl());
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        assertEquals("android", headers.get("Device-Type"));
        assertEquals("MerchantApp", headers.get("User-Agent"));
        // The page's headers must equal exactly what HttpHeaders.buildHeaders gives for the URL,
        // with nothing added or left out.
        assertEquals(HttpHeaders.buildHeaders(app, web.getLastLoadedUrl()), headers);
    }

    @Test
    public void couponHubRejectsOtherCodesAndTheGroupBillEvent() throws Exception {
        // The hub needs no signed-in user for these checks, since no request is made.
        GenericActivity hub = openPage(new Action(1018), R.string.coupon_title_info);
        hub.findViewById(R.id.rlScan).performClick();
        // A code that is not a coupon must give a toast and open nothing.
        showToCamera(openNextStarted(QRCodeActivity.class), "https://example.com/menu");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.coupon_qr_code_unavailable), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());

        // GroupBillOrdersFragment posts the same code, without text, when a bill is closed.
        ShadowToast.reset();
        // An event with code 1012 and no text, as described above, must leave the hub as it is.
        EventBus.getDefault().post(new Event(1012));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(hub.isFinishing());
    }

    private static boolean joinedMonthlyDelay() throws Exception {
        JsonObject client = serverField("client");
        // The client's mondelay flag on the server is true while the client has joined.
        return client.get("mondelay").getAsBoolean();
    }

    /** Calls the bridge as a WebView does: from a thread of its own, not the main one. */
    private static void fromJavaScript(Runnable call) throws Exception {
        // A WebView calls the bridge on a thread of its own. An exception on that thread is kept
        // here and rethrown on the test thread, so it fails the test instead of being lost.
        Throwable[] failure = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "JavaBridge");
        bridge.start();
        // join makes the call finish before the test goes on; any work it posts to the main looper
        // is run later by waitFor.
        bridge.join();
        if (failure[0] != null) {
            throw new AssertionError("the bridge call failed off the main thread", failure[0]);
        }
    }

    @Test
    public void webPageJoinsAndCancelsTheMonthlyDelay() throws Exception {
        signInNewDevice();
        Action action = new Action(1031);
        action.what = 1;
        action.arg3 = "https://portal.example/mondelay.html";
        GenericActivity page = openPage(action, R.string.promotion_title);
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.customWebView));
        // The bridge is the object the page registered under the name "android".
        CustomH5Fragment.JsBridge android = (CustomH5Fragment.JsBridge) web.getJavascriptInterface("android");

        // The command is JSON with a type field; joining and cancelling differ only in that field.
        fromJavaScript(() -> android.appCmd("{\"type\":\"cmd_join_mondelay\"}"));
        waitFor("the join", () -> app.getString(R.string.home_balance_join_activity_ok).equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog shown during the request must carry the loading text and be closed
        // once the answer comes.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.loading_process), ((TextView) loading.findViewById(R.id.desc)).getText().toString());
        assertFalse(loading.isShowing());
        assertTrue(joinedMonthlyDelay());

        fromJavaScript(() -> android.appCmd("{\"type\":\"cmd_cancel_mondelay\"}"));
        waitFor("the cancel", () -> app.getString(R.string.home_balance_cancel_activity_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(joinedMonthlyDelay());
    }

    @Test
    public void usedCouponsAreListedUnderTheirDay() {
        signInNewDevice();
        // The list of used coupons is opened by Action 1020.
        GenericActivity used = openPage(new Action(1020), R.string.coupon_title_info);
        waitFor("the used coupons", () -> used.findViewById(R.id.couponList) != null
                && ((ListView) used.findViewById(R.id.couponList)).getAdapter().getCount() > 2);
        ListView list = used.findViewById(R.id.couponList);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(texts(list.getAdapter().getView(i, null, list))).append("|");
        }
        // Each adapter entry's texts are followed by "|". The expected part is a day header entry
        // followed by the coupon's own entry, with its title, status, number, validity and time of
        // use.
        assertTrue(rows.toString(), rows.toString().contains("|2024-03-05\n|Free tea\nUsed\n800101\n2024-01-01 to 2099-12-31\n2024-03-05 12:40:00\n|"));
    }

    @Test
    public void localPdfIsShownAndShared() throws Exception {
        // As InvoiceAssistantFragment and PayDetailFragment leave it: <name>.pdf in the external files folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file is written where the invoice screens leave it: the external files folder, named
        // with ".pdf".
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(""), "invoice_2024_03.pdf"))) {
            out.write(TWO_PAGES.getBytes("ISO-8859-1"));
        }
        Action action = new Action(1032);
        // arg4 gives the file name without ".pdf".
        action.arg4 = "invoice_2024_03";
        action.what = 1;
        GenericActivity viewer = openPage(action, R.string.invoice_assistant);
        PDFView pdf = viewer.findViewById(R.id.pdfView);
        waitFor("the document", () -> pdf.getChildCount() > 0);
        assertEquals("1", ((TextView) pdf.getChildAt(0)).getText().toString());

        viewer.findViewById(R.id.iv_share).performClick();
        // Sharing goes through a chooser whose EXTRA_INTENT is the actual ACTION_SEND.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a content URI built from the FileProvider authority and its "files" root,
        // not a file path.
        assertEquals("content://co.pelvozo.pay.FileProvider/files/invoice_2024_03.pdf",
                String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void typedCouponNeedsANumberAndAnExpiredOneFails() throws Exception {
        signInNewDevice();
        GenericActivity typing = openPage(new Action(1019), R.string.coupon_title_info);
        // With the field empty the app only prompts for a number, with no request to the server.
        typing.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app.getString(R.string.coupon_info_tip_id_input), ShadowToast.getTextOfLatestToast());

        ((EditText) typing.findViewById(R.id.edtCouponId)).setText("800102");
        typing.findViewById(R.id.btnSubmit).performClick();
        waitFor("the refusal", () -> app.getString(R.string.coupon_write_off_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, couponUsed("800102"));
    }

    @Test
    public void unknownCouponShowsTheServerMessageAndCloses() {
        signInNewDevice();
        Action action = new Action(1038);
        // An unknown number: the page shows the server's own message and then closes.
        action.arg3 = "999999";
        GenericActivity info = openPage(action, R.string.coupon_title_info);
        waitFor("the answer", () -> info.isFinishing());
        assertEquals("Coupon 999999 not found", ShadowToast.getTextOfLatestToast());
    }

    /** Adds rows to one of the stand-in's lists, made from the JSON with "#" as 10, 11, ... */
    private static void addServerRows(String list, int count, String json) throws Exception {
        List<JsonObject> rows = serverField(list);
        for (int i = 10; i < 10 + count; i++) {
            rows.add(new JsonParser().parse(json.replace("#", String.valueOf(i))).getAsJsonObject());
        }
    }

    /** Every text the list's rows show, row by row. */
    private static String rows(ListView list) {
        // Each adapter entry's texts, followed by "|", giving one string to search.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list))).append("|");
        }
        return out.toString();
    }

    /** Waits for a full first page (10 rows and more), has the next page fail once, then loads more again. */
    private static ListView loadMoreAfterAFailure(Activity activity, int listId, String path) {
        // At least 12 adapter entries are awaited before the footer is used.
        waitFor("the first page", () -> activity.findViewById(listId) != null
                && ((ListView) activity.findViewById(listId)).getAdapter().getCount() >= 12);
        ListView list = activity.findViewById(listId);
        // Only the next request to this path fails, so the second footer tap reaches the server
        // normally.
        MerchantServer.failNext(path);
        ShadowToast.reset();
        // The footer (the adapter's last view) loads more when tapped.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitFor("the failure", () -> "Service unavailable".equals(ShadowToast.getTextOfLatestToast()));
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        return list;
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        addServerRows("coupons", 10, "{\"coupon_log_id\":\"9000#\",\"title\":\"Coupon #\",\"desc\":\"-\",\"get_time\":\"2024-01-01\","
                + "\"expiry\":\"2099-12-31\",\"used\":1,\"receive_time\":\"2099-01-# 10:00:00\"}");
        addServerRows("activities", 10, "{\"article_id\":\"AX#\",\"type\":\"activity_page\",\"title\":\"Activity #\","
                + "\"page_desc\":\"/pictures/cashback.png\",\"publish_time_format\":\"2024-01-01\",\"content\":\"-\"}");
        addServerRows("notices", 10, "{\"notice_id\":\"N#\",\"title\":\"Notice #\",\"status\":\"1\","
                + "\"time\":\"2099-01-# 10:00:00\",\"content\":\"-\"}");
        MainActivity main = signInNewDevice();

        // The seeded coupon, the oldest, is the only one on page 2.
        ListView coupons = loadMoreAfterAFailure(openPage(new Action(1020), R.string.coupon_title_info), R.id.couponList, "/coupon/used");
        // The seeded coupon is the oldest, so it is the only coupon on page 2.
        waitFor("page 2 of the used coupons", () -> rows(coupons).contains("|2024-03-05\n|Free tea\n"));

        // 12 promotions: 10 on page 1, 2 on page 2 (with the list's header and footer: 14 views).
        ListView promotions = loadMoreAfterAFailure(openPage(new Action(1002), R.string.promotion_title), R.id.promotionList, "/activities");
        // 14 views are 12 promotions plus the list's header and footer, and they are reached only
        // if page 2 is the one asked for again.
        waitFor("page 2 of the promotions", () -> promotions.getAdapter().getCount() == 14);

        // The three seeded notices are older than the added ten: page 2.
        main.findViewById(R.id.mainPageItem02).performClick();
        ListView notices = loadMoreAfterAFailure(main, R.id.messageList, "/notice");
        waitFor("page 2 of the notices", () -> rows(notices).contains("Settlement schedule"));

        // The notices tab's view made again while the fragment is kept (as the back stack does).
        FragmentManager tabs = ((MainFragment) shown(main)).getChildFragmentManager();
        Fragment tab = null;
        for (Fragment f : tabs.getFragments()) {
            if (f instanceof MessageFragment) {
                tab = f;
            }
        }
        tabs.beginTransaction().detach(tab).commitNow();
        tabs.beginTransaction().attach(tab).commitNow();
        waitFor("the notices again", () -> rows(main.findViewById(R.id.messageList)).contains("Notice 19"));
    }

    @Test
    public void failedArticleAndNoticeAreFetchedAgainOnRetry() throws Exception {
        signInNewDevice();
        // failNext is set before the page opens, so the page's first fetch fails and its failure
        // view appears.
        MerchantServer.failNext("/activities/AR03");
        Action article = new Action(1006);
        article.arg3 = "AR03";
        GenericActivity page = openPage(article, R.string.promotion_title);
        waitFor("the failure view", () -> page.findViewById(R.id.tv_failure_tips) != null);
        // Tapping the failure view must fetch the same article again.
        page.findViewById(R.id.tv_failure_tips).performClick();
        waitFor("the article", () -> shows(page, "Red packet week"));

        MerchantServer.failNext("/notice/N003");
        Action notice = new Action(1021);
        notice.what = 1;
        notice.arg3 = "N003";
        // The notice is opened with arg4 "0" and what 1, then retried from its failure view in the
        // same way.
        notice.arg4 = "0";
        GenericActivity detail = openPage(notice, "");
        waitFor("the failure view", () -> detail.findViewById(R.id.tv_failure_tips) != null);
        detail.findViewById(R.id.tv_failure_tips).performClick();
        waitFor("the notice", () -> shows(detail, "Service maintenance"));
    }

    @Test
    public void usedCouponsWithoutAListShowTheEmptyView() throws Exception {
        // A backend that leaves "data" out when nobody has used a coupon yet.
        Field instance = CouponRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new CouponRepository(app) {
            @Override
            public void getUsedCoupons(int page, ResultCallback<CouponList> cb) {
                cb.onSuccess(new Gson().fromJson("{}", CouponList.class));
            }
        });
        // No sign-in is needed, since the fake repository never reaches the server.
        GenericActivity used = openPage(new Action(1020), R.string.coupon_title_info);
        waitFor("the empty view", () -> shows(used, app.getString(R.string.statistic_filter_no_data)));
    }

    @Test
    public void merchantApplicationPageKeepsItsOwnSitesAndOpensOthersInTheBrowser() {
        MainActivity main = launch();
        main.findViewById(R.id.btnOpenAccount).performClick();
        GenericActivity page = openNextStarted(GenericActivity.class);
        WebView view = page.findViewById(R.id.customWebView);
        ShadowWebView web = shadowOf(view);

        // Pages of the portal and of HttpHeaders.baseUrl load inside this WebView.
        String form = "https://portal.example/merchant_application_form.html";
        web.getWebViewClient().shouldOverrideUrlLoading(view, form);
        assertEquals(form, web.getLastLoadedUrl());
        String help = HttpHeaders.baseUrl + "/help/merchant_application.html";
        web.getWebViewClient().shouldOverrideUrlLoading(view, help);
        assertEquals(help, web.getLastLoadedUrl());

        // A link to another site (e.g. a bank's) leaves this page, and its bridge, where they are.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example.com/business-accounts");
        // For a link to another site, the last loaded URL stays the help page, so nothing was
        // loaded here.
        assertEquals(help, web.getLastLoadedUrl());
    }

    @Test
    public void failedOrCutDownloadIsNotKeptAndEndsTheLoading() throws Exception {
        byte[] document = TWO_PAGES.getBytes("ISO-8859-1");
        AtomicInteger downloads = new AtomicInteger();
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/files/", exchange -> {
            // Request 1 gets a 503 with a JSON error body. Request 2 gets a 200 whose body is cut
            // at half the document. Request 3 and later get the whole document.
            int n = downloads.incrementAndGet();
            if (n == 1) {
                byte[] down = "{\"status\":\"503\",\"message\":\"Service unavailable\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(503, down.length);
                exchange.getResponseBody().write(down);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/pdf");
            exchange.sendResponseHeaders(200, document.length);
            // The second download is cut off half way.
            exchange.getResponseBody().write(document, 0, n == 2 ? document.length / 2 : document.length);
            exchange.close();
        });
        site.start();
        try {
            Action action = remotePdfPage(site, "Return%20Policy.pdf");

            GenericActivity viewer = openPage(action, R.string.my_menu_help);
            waitFor("the error", () -> "Service unavailable".equals(ShadowToast.getTextOfLatestToast()));
            // After the 503 the app shows the server's message and closes the loading dialog.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            viewer.finish();

            GenericActivity cut = openPage(action, R.string.my_menu_help);
            // The cut download must also end the loading, even though it raises no toast here.
            waitFor("the loading to end", () -> downloads.get() == 2 && !ShadowDialog.getLatestDialog().isShowing());
            cut.finish();

            GenericActivity whole = openPage(action, R.string.my_menu_help);
            PDFView pdf = whole.findViewById(R.id.pdfView);
            waitFor("the document", () -> pdf.getChildCount() > 0);
            // Three downloads show that neither the failed nor the cut download was kept as the
            // cached file.
            assertEquals(3, downloads.get());
        } finally {
            site.stop(0);
        }
    }
}
