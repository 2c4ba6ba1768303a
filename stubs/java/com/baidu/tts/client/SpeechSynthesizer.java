/*
 * Stand-in for Baidu TTS's SpeechSynthesizer (library not served): a singleton speech engine
 * without a speech server or audio. Authorisation succeeds and initTts returns 0. speak(text)
 * returns 0 and reports onSynthesizeStart, onSynthesizeFinish, onSpeechStart and onSpeechFinish
 * for the text to the listener, with the utterance ids "0", "1", ... Every spoken text is kept
 * (getSpokenTexts / getLastSpokenText) so tests can see what the engine was given. release()
 * drops the instance: the next getInstance() is a new engine.
 */
package com.baidu.tts.client;

import android.content.Context;
import android.util.Log;

import com.baidu.tts.auth.AuthInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeechSynthesizer {
    private static final String TAG = "SpeechSynthesizer";
    private static SpeechSynthesizer instance;
    private static final List<String> spokenTexts = new ArrayList<>();

    private SpeechSynthesizerListener listener;
    private int nextUtterance;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    /** Every text spoken so far, oldest first. */
    public static synchronized List<String> getSpokenTexts() {
        return Collections.unmodifiableList(new ArrayList<>(spokenTexts));
    }

    /** The last text spoken, or null if none. */
    public static synchronized String getLastSpokenText() {
        return spokenTexts.isEmpty() ? null : spokenTexts.get(spokenTexts.size() - 1);
    }

    /** No audio is played, so the engine needs no context. */
    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    /** Voice, speed and other parameters change nothing without audio. */
    public int setParam(String key, String value) {
        return 0;
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo();
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    public int speak(String text) {
        String utteranceId = String.valueOf(nextUtterance++);
        synchronized (SpeechSynthesizer.class) {
            spokenTexts.add(text);
        }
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
