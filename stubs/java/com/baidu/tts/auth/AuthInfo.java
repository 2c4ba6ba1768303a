/*
 * Stand-in for Baidu TTS's AuthInfo (library not served): the result of authorising the engine
 * against the speech vendor's licence service, which the stand-in always refuses, with the reason.
 */
package com.baidu.tts.auth;

public class AuthInfo {
    /** The reason authorisation failed. */
    public static class TtsError {
        private final String detailMessage;

        public TtsError(String detailMessage) {
            this.detailMessage = detailMessage;
        }

        public String getDetailMessage() {
            return detailMessage;
        }
    }

    private final TtsError ttsError;

    /** A refusal for the given reason. */
    public AuthInfo(String refusal) {
        ttsError = new TtsError(refusal);
    }

    /**
     * Always false in this stub, unlike Baidu TTS, where a granted licence gives true.
     */
    public boolean isSuccess() {
        return false;
    }

    /** Why the licence was refused. */
    public TtsError getTtsError() {
        return ttsError;
    }
}
