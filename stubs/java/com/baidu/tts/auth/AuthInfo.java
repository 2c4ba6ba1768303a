/*
 * Stand-in for Baidu TTS's AuthInfo (library not served): the result of authorising the engine,
 * which always succeeds in the stand-in, so there is no error.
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

    public boolean isSuccess() {
        return true;
    }

    /** The failure reason, null on success. */
    public TtsError getTtsError() {
        return null;
    }
}
