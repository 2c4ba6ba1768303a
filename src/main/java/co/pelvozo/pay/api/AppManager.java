/*
 * Keeps one process-wide instance, created by init and cleared by release, and queues texts for
 * speech until the engine can take them. speak either hands the text straight to a ready
 * synthesizer or appends it to pending. The first call that finds no synthesizer builds one with a
 * main-looper handler. That handler speaks the whole queue as one utterance when it receives
 * message 2.
 */
package co.pelvozo.pay.api;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import co.pelvozo.pay.tts.SynthesizerConfig;
import co.pelvozo.pay.tts.TtsMessageListener;

import com.baidu.tts.client.TtsMode;

/**
 * App-wide holder set up once when the process starts and released when it ends. It owns the
 * speech engine that announces received payments: the engine starts on the first announcement,
 * and texts asked for before it is ready are spoken once it reports ready (what 2).
 */
public class AppManager {
    private static AppManager instance;

    private Application application;
    private TtsMessageListener.NonBlockSynthesizer synthesizer;
    /**
     * Queued texts, each followed by a space. "A" then "B" give "A B ", which is spoken trimmed as
     * "A B".
     */
    private final StringBuilder pending = new StringBuilder();

    private AppManager(Application application) {
        this.application = application;
    }

    public static void init(Application application) {
        instance = new AppManager(application);
    }

    /**
     * Null before init has run.
     */
    public static AppManager getInstance() {
        return instance;
    }

    public void speak(String text) {
        if (synthesizer != null && synthesizer.isReady()) {
            synthesizer.speak(text);
            return;
        }
        // Queued even while the engine is being built, so several announcements that come before
        // it is ready are joined instead of lost.
        pending.append(text).append(' ');
        // Only the first unready call builds the engine; later calls just add to pending.
        if (synthesizer == null) {
            // Bound to the main looper, so the flush of pending runs on the main thread.
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Other message codes are ignored, and so is a ready signal with nothing
                    // queued. setLength(0) empties the queue once it has been spoken.
                    if (msg.what == 2 && pending.length() > 0) {
                        synthesizer.speak(pending.toString().trim());
                        pending.setLength(0);
                    }
                }
            };
            // The engine's app id and keys are the speech service's; none ship with the app.
            synthesizer = new TtsMessageListener.NonBlockSynthesizer(application,
                    new SynthesizerConfig("", "", "", TtsMode.MIX, null, new TtsMessageListener()), handler);
        }
    }

    public void release(Context context) {
        if (synthesizer != null) {
            synthesizer.release();
            synthesizer = null;
        }
        // After this, getInstance returns null until init is called again.
        application = null;
        instance = null;
    }
}
