/*
 * Holds everything initialize needs to start the speech engine: app credentials, the TtsMode,
 * engine parameters and the callback listener. It has no setters. It travels as the message object
 * of command 1 to NonBlockSynthesizer's worker thread.
 */
package co.pelvozo.pay.tts;

import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.Map;

public class SynthesizerConfig {
    private String appId;

    private String apiKey;

    private String secretKey;

    private TtsMode ttsMode;

    /**
     * Each entry is applied with setParam before initTts; a null map is skipped.
     */
    private  Map<String, String> params;

    /**
     * Registered on the engine during initialize, so it receives all synthesis and playback
     * callbacks.
     */
    private SpeechSynthesizerListener listener;

    /**
     * Private, so instances can only be built through the full constructor.
     */
    private SynthesizerConfig() {

    }


    public SynthesizerConfig(String appId, String apiKey, String secretKey,
                             TtsMode ttsMode, Map<String, String> params,
                             SpeechSynthesizerListener listener) {
        this.appId = appId;
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        this.ttsMode = ttsMode;
        this.params = params;
        this.listener = listener;
    }

    public String getAppId() {
        return appId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public SpeechSynthesizerListener getListener() {
        return listener;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public TtsMode getTtsMode() {
        return ttsMode;
    }
}
