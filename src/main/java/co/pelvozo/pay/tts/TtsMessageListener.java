/*
 * TtsMessageListener logs the speech engine's callbacks, BaseSynthesizer wraps the
 * SpeechSynthesizer singleton, and NonBlockSynthesizer runs initialization on its own
 * HandlerThread. A caller builds a SynthesizerConfig and constructs a NonBlockSynthesizer.
 * Initialization then runs off the calling thread and reports text to the caller's Handler, using
 * what 0 for status lines and 2 once the engine is up. A static flag allows only one synthesizer
 * at a time until release clears it. speak and stop call the engine directly, so they depend on
 * initialize having assigned it, which isReady reflects.
 */
package co.pelvozo.pay.tts;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.Map;

public class TtsMessageListener implements SpeechSynthesizerListener {
    private void logError(String msg) {
        log(msg, true);
    }

    private void logInfo(String msg) {
        log(msg, false);
    }

    /**
     * Protected, so a subclass can redirect all callback logging by overriding it. isError selects
     * Log.e or Log.i under the tag "MessageListener".
     */
    protected void log(String str, boolean isError) {
        if (isError) {
            Log.e("MessageListener", str);
        } else {
            Log.i("MessageListener", str);
        }
    }

    @Override
    public void onError(String utteranceId, SpeechError speechError) {
        logError("错误发生：" + speechError.description + "，错误编码："
                + speechError.code + "，序列号:" + utteranceId);
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        logInfo("播放结束回调, 序列号:" + utteranceId);
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        logInfo("播放开始回调, 序列号:" + utteranceId);
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress, int engineType) {
        // The audio bytes are not used; only the utterance id is logged.
        Log.i("MessageListener", "------->onSynthesizeDataArrived:：" + utteranceId);

    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        logInfo("合成结束回调, 序列号:" + utteranceId);
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
        logInfo("准备开始合成,序列号:" + utteranceId);
    }


    /**
     * Runs initialize on a HandlerThread, so the constructor returns before the engine is ready.
     * Commands reach the worker as Message.what codes: 1 initializes from a SynthesizerConfig and
     * 11 releases the engine.
     */
    public static class NonBlockSynthesizer extends BaseSynthesizer {

        private Handler workerHandler;

        private HandlerThread handlerThread;

        public NonBlockSynthesizer(Context context, SynthesizerConfig config, Handler handler) {
            // The base constructor throws if an earlier synthesizer has not been released, before
            // any thread is started.
            super(context, handler);
            // initThread must run before postMessage, because workerHandler is created there.
            initThread();
            // 1: 初始化
            postMessage(1, config);
        }

        /**
         * Private and taking Object, this method does not override the base postMessage(int,
         * String). Status lines from BaseSynthesizer therefore still go to the caller's handler,
         * while this one targets the worker thread.
         */
        private void postMessage(int cmd, Object obj) {
            Message msg = Message.obtain();
            msg.what = cmd;
            msg.obj = obj;
            workerHandler.sendMessage(msg);
        }

        protected void initThread() {
            handlerThread = new HandlerThread("NonBlockSyntherizer-thread");
            handlerThread.start();
            workerHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            // 合成参数
                            SynthesizerConfig config = (SynthesizerConfig) msg.obj;
                            boolean init = initialize(config);
                            // ready becomes true only after initialize returns true, so isReady
                            // stays false while initialization is still running.
                            ready = init;
                            // 通知完成
                            sendStatus(init ? "NonBlockSyntherizer 初始化成功" : "合成引擎初始化失败, 请查看日志");

                            break;
                        case 11:
                            // 释放引擎
                            NonBlockSynthesizer.super.release();
                            // Only below API level 18 does the worker looper stop here. quit()
                            // discards any messages still queued behind this one.
                            if (Build.VERSION.SDK_INT < 18) {
                                this.getLooper().quit();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }


    /**
     * Owns the engine handle, the ready flag and status reporting to an optional caller Handler.
     */
    public static class BaseSynthesizer {

        /**
         * Shared by all instances: it is true from construction until release, and a constructor
         * call in between throws.
         */
        private static boolean  initialized;
        protected Context context;
        protected SpeechSynthesizer synthesizer;
        protected boolean ready;

        protected Handler handler;
        protected BaseSynthesizer(Context context, Handler handler) {
            if (initialized) {
                throw new RuntimeException("MySynthesizer 类里面 SpeechSynthesizer还未释放，请勿新建一个新类");
            }
            this.context = context;
            this.handler = handler;
            initialized = true;
        }

        /**
         * Every message is logged. It is sent to the caller's Handler only when one was given,
         * with what set to type and a trailing newline added.
         */
        protected void postMessage(int type, String message) {
            Log.i("NonBlockSyntherizer", message);
            if (handler == null) {
                return;
            }
            Message msg = Message.obtain();
            msg.what = type;
            msg.obj = message + "\n";
            handler.sendMessage(msg);
        }


        protected void sendStatus(String message) {
            postMessage(0, message);
        }

        /**
         * Needs synthesizer to be assigned already, which happens inside initialize before this is
         * called there.
         */
        public void setParams(Map<String, String> params) {
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    synthesizer.setParam(e.getKey(), e.getValue());
                }
            }
        }

        public boolean isReady() {
            return ready;
        }

        /**
         * Steps run in order: bind context, listener and credentials on the engine singleton,
         * check authorization in MIX mode only, apply params, then call initTts. Any failure sends
         * a status line and returns false, leaving synthesizer assigned but not initialized.
         */
        protected boolean initialize(SynthesizerConfig config) {
            sendStatus("初始化开始");
            boolean isMix = config.getTtsMode().equals(TtsMode.MIX);
            synthesizer = SpeechSynthesizer.getInstance();
            synthesizer.setContext(context);
            synthesizer.setSpeechSynthesizerListener(config.getListener());
            synthesizer.setAppId(config.getAppId());
            synthesizer.setApiKey(config.getApiKey(), config.getSecretKey());
            if (isMix) {
                AuthInfo authInfo = synthesizer.auth(config.getTtsMode());
                if (!authInfo.isSuccess()) {
                    String errorMsg = authInfo.getTtsError().getDetailMessage();
                    sendStatus("鉴权失败 =" + errorMsg);
                    return false;
                } else {
                    sendStatus("验证通过，离线正式授权文件存在。");
                }
            }


            //  参数设置
            setParams(config.getParams());

            // initTts returns 0 on success. For example, a result of -1 sends "【error】initTts
            // 初始化失败 + errorCode：-1" and returns false, so ready stays false.
            int result = synthesizer.initTts(config.getTtsMode());
            if (result != 0) {
                sendStatus("【error】initTts 初始化失败 + errorCode：" + result);
                return false;
            }
            else {
                // Success is sent with what = 2, whereas sendStatus lines use 0.
                postMessage(2, "合成引擎初始化成功");
            }
            return true;
        }

        public int speak(String text) {

            Log.i("NonBlockSyntherizer", "speak text:" + text);
            // Returns the engine's result code unchanged.
            return synthesizer.speak(text);
        }


        /**
         * Stops playback before freeing the engine. Afterwards synthesizer is null, so speak and
         * stop have no engine until a new synthesizer is built.
         */
        public void release() {
            synthesizer.stop();
            synthesizer.release();
            synthesizer = null;
            initialized = false;
        }



        public int stop() {
            return synthesizer.stop();
        }
    }
}
