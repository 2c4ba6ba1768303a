/*
 * Stand-in for Baidu TTS's SpeechSynthesizer (library not served): a singleton speech engine
 * without a speech server or audio. Its licence check stands in for the vendor's licence service
 * and always refuses: auth answers failure with the reason, naming the app id and mode it was
 * given. initTts returns 0; speak(text) returns 0 and reports onSynthesizeStart,
 * onSynthesizeFinish, onSpeechStart and onSpeechFinish to the listener, with the utterance ids
 * "0", "1", ... release() drops the instance: the next getInstance() is a new engine.
 */
package com.baidu.tts.client;

import android.content.Context;
import android.util.Log;

import com.baidu.tts.auth.AuthInfo;

public class SpeechSynthesizer {
    private static final String TAG = "SpeechSynthesizer";
    private static SpeechSynthesizer instance;

    private SpeechSynthesizerListener listener;
    private String appId = "";
    private int nextUtterance;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    /** No audio is played, so the engine needs no context. */
    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    /** Voice, speed and other parameters change nothing without audio. */
    public int setParam(String key, String value) {
        return 0;
    }

    /** The licence service refuses every app id: no licence is granted here. */
    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo("Licence refused for app id \"" + appId + "\" in " + mode + " mode");
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    /**
     * Plays nothing and fires all four callbacks at once on the calling thread, unlike Baidu TTS,
     * which synthesises and plays audio and reports progress later.
     */
    public int speak(String text) {
        String utteranceId = String.valueOf(nextUtterance++);
        Log.i(TAG, "speak " + utteranceId + ": " + text);
        if (listener != null) {
            listener.onSynthesizeStart(utteranceId);
            listener.onSynthesizeFinish(utteranceId);
            listener.onSpeechStart(utteranceId);
            listener.onSpeechFinish(utteranceId);
        }
        return 0;
    }

    /** Nothing is ever still playing, as speak finishes at once. */
    public int stop() {
        return 0;
    }

    /** Drops this engine and its listener. */
    public void release() {
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        listener = null;
    }
}
