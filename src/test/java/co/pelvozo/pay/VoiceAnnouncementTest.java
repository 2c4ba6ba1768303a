/*
 * Checks that a payment push message reaches AppManager's speech engine only after voice alerts
 * are switched on in settings. It sends the broadcast a JPush custom message arrives with. It
 * reads AppManager's private synthesizer field by reflection to see whether an engine was created.
 * It reads the engine's log lines to see how far initialisation got.
 */
package co.pelvozo.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import co.pelvozo.pay.api.AppManager;
import co.pelvozo.pay.tts.TtsMessageListener;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * V1: a payment push reaches the speech engine only with voice alerts on in the settings. The app
 * ships no licence for the engine, so its licence check refuses and the engine stops there.
 */
public class VoiceAnnouncementTest extends AppTestCase {
    private void push(String text) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, text));
        // Broadcast receivers run on the main looper, so the looper is idled for the push to be
        // handled before any check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paymentPushReachesTheEngineOnlyWithVoiceAlertsOn() throws Exception {
        signInNewDevice();
        Field engine = AppManager.class.getDeclaredField("synthesizer");
        engine.setAccessible(true);
        push("PelvoZo Pay received 12.50 pounds");
        // With voice alerts off, the push creates no engine at all.
        assertNull(engine.get(AppManager.getInstance()));

        GenericActivity settings = openPage(1026, "");
        settings.findViewById(R.id.ivvoice).performClick();
        push("PelvoZo Pay received 12.50 pounds");
        // The engine's own status lines: initialisation starts, the licence is refused, initialisation ends.
        waitFor("the engine's answer", () -> ShadowLog.getLogsForTag("NonBlockSyntherizer").size() == 3);
        List<ShadowLog.LogItem> status = ShadowLog.getLogsForTag("NonBlockSyntherizer");
        // The middle status line carries the refusal from auth, naming the empty app id and MIX
        // mode.
        assertTrue(status.get(1).msg, status.get(1).msg.endsWith("Licence refused for app id \"\" in MIX mode"));
        assertFalse(((TtsMessageListener.NonBlockSynthesizer) engine.get(AppManager.getInstance())).isReady());
    }
}
