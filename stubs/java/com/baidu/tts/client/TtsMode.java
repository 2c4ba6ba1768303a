/* Stand-in for Baidu TTS's TtsMode (library not served): the engine mode; the app uses MIX. */
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, OFFLINE, MIX
}
