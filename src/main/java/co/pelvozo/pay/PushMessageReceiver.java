/*
 * Handles each broadcast from the push service in two independent steps: an optional spoken
 * announcement and a reload event.
 */
package co.pelvozo.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import co.pelvozo.pay.api.AppManager;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.SecurePrefs;

import de.greenrobot.event.EventBus;

/**
 * Receives the push service's custom message sent when a payment arrives: with voice alerts on
 * (MySettingsFragment) its text is spoken, and the home screen reloads (Event 1018).
 */
public class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        // An empty or missing message is never spoken. Voice alerts count as on only when the
        // stored value is exactly "1".
        if (!TextUtils.isEmpty(message) && "1".equals(SecurePrefs.getSecureValue(context, "voice_alert_settings"))) {
            AppManager.getInstance().speak(message);
        }
        // Posted for every broadcast, whether or not anything was spoken.
        EventBus.getDefault().post(new Event(1018));
    }
}
