/*
 * Gives the app tests a common harness that each test builds on. Before every test it reseeds
 * MerchantServer, drops the app's static singletons and the default EventBus by reflection, and
 * grants the runtime permissions the app checks. The helpers then drive the UI: launching, opening
 * whichever activity the app last started, clicking, dragging and feeding QR frames. Others read
 * back what the screens show and what the server now holds. Network answers and UI work reach the
 * test as main-looper messages, so the helpers either idle the looper (waitFor, shown) or advance
 * its clock (tick, screen). signInNewDevice chains most of them through the full sign-in flow and
 * is the usual first step of a test.
 */
package co.pelvozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.callback.HttpHeaders;
import co.pelvozo.pay.fragment.MainFragment;
import co.pelvozo.pay.stubserver.MerchantServer;
import co.pelvozo.pay.stubserver.MerchantState;
import co.pelvozo.pay.view.ComplexEditText;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Base of the tests that run the app against the backend stand-in: each test starts from a fresh
 * process state (the app's singletons and the event bus are dropped; Robolectric clears storage)
 * and a freshly seeded server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * The application of the current test, set again before each test so nothing from an earlier
     * one is reused.
     */
    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server is reseeded first so the singletons that are rebuilt afterwards talk to
        // freshly seeded data.
        MerchantServer.reset();
        // Each listed class keeps its singleton in a static field named "instance". Clearing it
        // leaves no object from an earlier test behind. A misspelt class or field name makes
        // Class.forName or getDeclaredField throw, which fails every test here.
        for (String name : new String[]{"api.UserManager", "api.AppApi", "api.AccountApi", "api.CouponRepository",
                "api.MessageApi", "api.SettlementManager", "api.TransactionQueryManager", "api.AppSettings", "api.PayApi"}) {
            setStatic(Class.forName("co.pelvozo.pay." + name), "instance", null);
        }
        // SecurePrefs caches its storage statically, so it is dropped too, together with the
        // values read through it.
        setStatic(co.pelvozo.pay.util.SecurePrefs.class, "storage", null);
        // With the default instance cleared, EventBus.getDefault builds a new bus, so subscribers
        // registered by earlier tests' activities no longer receive events.
        setStatic(EventBus.class, "defaultInstance", null);
        HttpHeaders.registerInfo = null;
        // Granted up front so the app's permission checks pass without a system dialog, which
        // Robolectric would never answer.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE);
    }

    /**
     * Writes a static field whatever its visibility. It throws NoSuchFieldException when the class
     * has no field of that name.
     */
    private static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper (and so the app's callbacks) until the condition holds, 60 s at most. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        // Counted, not timed: inside Robolectric System.currentTimeMillis is the paused looper's clock.
        try {
            // 3000 rounds of at least 20 ms sleep give the 60 s bound. Each round runs every
            // posted callback first, then tests the condition, so a condition already true returns
            // without sleeping.
            for (int i = 0; i < 3000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                // The real sleep lets work on background threads, such as the loopback HTTP
                // server, finish before the next round.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition ends the wait at once, wrapped with the
            // description of what was awaited.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the launcher activity as Android's launcher does. */
    protected MainActivity launch() {
        // The intent is resolved from the manifest, so MainActivity receives the same action and
        // category that a home-screen tap would give it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Opens the activity that the app last started (GenericActivity with its Action, or the scanner). */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T openNextStarted(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be opened only once, in the order the app started them.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A null intent means the app started nothing. The component check catches the case where
        // a different screen was opened instead.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The fragment an activity shows in its content. */
    protected static Fragment shown(FragmentActivity activity) {
        // Idling first commits pending fragment transactions, so a fragment just replaced is not
        // reported.
        shadowOf(Looper.getMainLooper()).idle();
        // The first added fragment in the manager's list is returned; null means none is added
        // yet, which waitFor callers treat as "not yet".
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isAdded()) {
                return f;
            }
        }
        return null;
    }

    /** Every text a view tree shows, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view skips its whole subtree, so texts behind a gone container never
        // count.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so a blank label adds no empty line to the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Opens a row of the me tab. */
    protected GenericActivity openMe(MainActivity main, int row) {
        // The third main tab holds the me page. Its rows appear only after the tab's fragment has
        // been built, hence the wait.
        main.findViewById(R.id.mainPageItem03).performClick();
        waitFor("the me tab", () -> main.findViewById(row) != null);
        main.findViewById(row).performClick();
        return openPage();
    }

    /** Opens the login-settings menu (10301) from the settings page, then one of its rows. */
    protected GenericActivity openLoginSetting(int row) {
        // Every call signs in again from a new launch, so it is meant to be used once per test.
        GenericActivity settings = openMe(signInNewDevice(), R.id.rlSettings);
        settings.findViewById(R.id.rlLoginSetting).performClick();
        GenericActivity login = openNextStarted(GenericActivity.class);
        login.findViewById(row).performClick();
        return openNextStarted(GenericActivity.class);
    }

    /**
     * Opens the page the app last started. The pages' loading view spins forever
     * (BaseFragment.getLoadingView) and Robolectric never stops a view animation by itself, so the
     * spinner is stopped before the page is shown; otherwise the looper would never go idle.
     */
    protected GenericActivity openPage() {
        // Unlike openNextStarted, this builds the activity step by step, so the spinner is cleared
        // before visible() lays out and draws it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GenericActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<GenericActivity> page = Robolectric.buildActivity(GenericActivity.class, intent)
                .create().start().postCreate(null).resume();
        // Pages without a loading view have no such view, so the spinner may be null.
        View spinner = page.get().findViewById(R.id.iv_rotate);
        if (spinner != null) {
            spinner.clearAnimation();
        }
        return page.visible().get();
    }

    /**
     * Signs in, then holds the frames: the pages' loading view spins forever (BaseFragment.getLoadingView)
     * and Robolectric never stops a view animation by itself, so with free-running frames idle() would
     * never return once a page has shown it. tick() and screen() then run the clock.
     */
    protected MainActivity signInHoldingFrames() {
        MainActivity main = signInNewDevice();
        // With the choreographer paused, frames run only when the clock is advanced by tick or
        // screen.
        ShadowChoreographer.setPaused(true);
        return main;
    }

    /** Runs 50 ms of clock (answers, frames); true. */
    protected static boolean tick() {
        // idleFor moves the paused clock 50 ms ahead and runs everything that falls due in that
        // time. Returning true lets the call sit inside a waitFor condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    /** Runs 50 ms of clock (answers, frames) and gives what the view with this id then shows ("" if none). */
    protected static String screen(Activity activity, int id) {
        tick();
        View view = activity.findViewById(id);
        // An id absent from the current layout gives "" rather than null, so comparisons never
        // throw.
        return view == null ? "" : texts(view);
    }

    /** Calls one of the stand-in's own readers by name (they are package-private there). */
    protected static Object server(String name, Object... args) throws Exception {
        // Methods are matched by name and argument count alone, so the reader to call must be the
        // only one with that pair.
        for (Method m : MerchantServer.state().getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(MerchantServer.state(), args);
            }
        }
        throw new AssertionError("no " + name);
    }

    /** One of the stand-in's own fields by name (package-private there), as the server holds it now. */
    @SuppressWarnings("unchecked")
    protected static <T> T serverField(String name) throws Exception {
        // The returned object is the server's live one, not a copy. Tests that add rows to it
        // change what the server answers from then on.
        Field f = MerchantState.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(MerchantServer.state());
    }

    /** The order as the server holds it (read through the stand-in's own order readers). */
    protected static JsonObject serverOrder(String id) throws Exception {
        // The server's order reader gives its internal order, which orderJson then turns into the
        // JSON the test compares.
        return (JsonObject) server("orderJson", server("order", id));
    }

    /**
     * Waits until the view shows the picture the stand-in serves at this path: its centre pixel, drawn
     * as the screen draws it, is the picture's (needs native graphics; Fresco fades the picture in).
     */
    protected static void waitForPicture(View view, String path) throws Exception {
        // The expected colour is the served PNG's own centre pixel, taken before waiting.
        byte[] png = (byte[]) server("picture", path);
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        int expected = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        waitFor("the picture " + path, () -> {
            tick();
            // Each round advances the clock 50 ms, so Fresco's fade-in can progress. The view is
            // then drawn into an ARGB bitmap of its own size, and its centre pixel is compared
            // with the picture's.
            Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(shown));
            return shown.getPixel(view.getWidth() / 2, view.getHeight() / 2) == expected;
        });
    }

    /** Opens a page that nothing in the app opens, as BaseFragment.openPage would. */
    protected GenericActivity openPage(int index, String title) {
        // A bare index becomes an Action with no further arguments.
        return openPage(new Action(index), title);
    }

    /** Opens GenericActivity with this Action and title, as BaseFragment.openPageWithTitle would. */
    protected GenericActivity openPage(Action action, String title) {
        // Carries the same two extras that GenericActivity reads for its title and its page.
        Intent intent = new Intent(app, GenericActivity.class);
        intent.putExtra("EXTRA_TITLE_NAME", title);
        intent.putExtra("EXTRA_ACTION", action);
        return Robolectric.buildActivity(GenericActivity.class, intent).setup().get();
    }

    /** FileProvider keeps the folders it resolved in a static cache: drop the last test's (its files folder is gone). */
    protected static void freshFileRoots() throws Exception {
        // sCache is FileProvider's private static map. Clearing it makes the next URI lookup
        // resolve the folders of this test's application.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Hands the scanner a camera preview frame (its Y plane) that holds the text as a QR code. */
    protected static void showCode(QRCodeActivity scanner, String text) throws Exception {
        // With size 240, the frame holds 240×240 = 57600 luminance bytes plus half as many chroma
        // bytes: 86400 in all. Only the luminance plane is written, and the chroma bytes stay 0.
        int size = 240;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // A dark module becomes luminance 0 and a light one 255, giving the decoder full
                // contrast.
                frame[y * size + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // The camera passed along carries a preview size that matches the 240×240 frame.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size, size);
        camera.setParameters(parameters);
        scanner.onPreviewFrame(frame, camera);
    }

    /**
     * The last verification code the server issued, read here so the test can type it in as a user
     * would.
     */
    protected static String serverCode() {
        return MerchantServer.lastCode();
    }

    /**
     * Signs in on this new device as a person does (A1): account and password, the code by e-mail,
     * then a PIN, which registers the device. Returns MainActivity showing the main tabs.
     */
    protected MainActivity signInNewDevice() {
        // Every step waits for the next started activity, because the app starts each screen only
        // after the server has answered the step before it.
        MainActivity main = launch();
        ((ComplexEditText) main.findViewById(R.id.tiAccount)).setEditText("teahouse");
        ((ComplexEditText) main.findViewById(R.id.tiPassword)).setEditText("Tea#2024pz");
        main.findViewById(R.id.btnLogin).performClick();
        waitFor("the code choice", () -> shadowOf(app).peekNextStartedActivity() != null);
        GenericActivity select = openNextStarted(GenericActivity.class);
        select.findViewById(R.id.layout_email).performClick();
        waitFor("the code screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        GenericActivity code = openNextStarted(GenericActivity.class);
        ((EditText) code.findViewById(R.id.edit_password)).setText(serverCode());
        waitFor("the PIN screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        GenericActivity pin = openNextStarted(GenericActivity.class);
        ((ComplexEditText) pin.findViewById(R.id.cxPin)).setEditText("1234");
        ((ComplexEditText) pin.findViewById(R.id.cxPinConfirm)).setEditText("1234");
        pin.findViewById(R.id.btnConfirm).performClick();
        // Success is the main activity showing MainFragment, checked after each idle of the
        // looper.
        waitFor("the main tabs", () -> shown(main) instanceof MainFragment);
        return main;
    }

    /** Drags a finger over the view from fromY to toY: down to refresh a pull-to-refresh list, up to load more. */
    protected static void drag(View view, int fromY, int toY) {
        // The four events are 20 ms apart with x fixed at 100. For example, fromY 600 and toY 300
        // give a down at 600, moves at 450 and 300, and an up at 300.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Clicks the entry of a list or grid that shows just this text, as a finger does. */
    protected static void clickEntry(AdapterView<?> list, String text) {
        // Only laid-out children are checked. An entry matches when its whole visible text is
        // exactly the given text plus one newline: an entry showing just "Tea" gives "Tea\n".
        // Every matching entry is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).equals(text + "\n")) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
    }
}
