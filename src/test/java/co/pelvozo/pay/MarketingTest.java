package co.pelvozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.pelvozo.pay.fragment.MessageInfoFragment;
import co.pelvozo.pay.stubserver.MerchantServer;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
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
}
