package co.pelvozo.pay;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import co.pelvozo.pay.bean.Action;

import com.baidu.tts.client.SpeechSynthesizer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** V1: a payment push is spoken once voice alerts are switched on in the settings. */
public class VoiceAnnouncementTest extends AppTestCase {
    @Test
    public void paymentPushIsSpokenWithVoiceAlertsOn() {
        signInNewDevice();
        Intent open = new Intent(app, GenericActivity.class).putExtra("EXTRA_ACTION", new Action(1026));
        GenericActivity settings = Robolectric.buildActivity(GenericActivity.class, open).setup().get();
        settings.findViewById(R.id.ivvoice).performClick();

        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "PelvoZo Pay received 12.50 pounds"));
        waitFor("the announcement", () -> "PelvoZo Pay received 12.50 pounds".equals(SpeechSynthesizer.getLastSpokenText()));
    }
}
