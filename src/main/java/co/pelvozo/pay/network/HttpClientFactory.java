/*
 * Builds the OkHttp client used by ApiRequest. The client chains an optional logging interceptor
 * and a header-signing interceptor, and can carry an SSL socket factory built from the configured
 * certificate file. refreshClient stamps a fresh tag from the current time, rebuilds, and stores
 * the client and interceptors in static fields. Those fields therefore always hold whatever the
 * most recent build produced.
 */
package co.pelvozo.pay.network;

import android.content.Context;

import co.pelvozo.pay.CertificateConfig;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.SslContextFactory;

import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;

public class HttpClientFactory {

    private static LogInterceptor logInterceptor;

    private static SignInterceptor signInterceptor;

    private static String tag = "";

    private static OkHttpClient client;


    public static OkHttpClient buildClient(Context context, boolean logDisabled, boolean sslEnable) {
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        // Logging is added only when Logger.debug is on and the caller has not disabled it.
        // Because it is added first, it wraps the signing interceptor and sees the final response.
        if (Logger.debug && !logDisabled) {
            logInterceptor = new LogInterceptor(tag);
            b.addInterceptor(logInterceptor);
        }
        signInterceptor = new SignInterceptor(context, tag);
        b.addInterceptor(signInterceptor);
        System.out.println("----->Const.CERT_FILE:" + CertificateConfig.defaultCertFile);
        // The SSL context is created on every build, but it is attached only when sslEnable is
        // true.
        SSLContext sslContext = SslContextFactory.createSslContext(context, CertificateConfig.defaultCertFile);
        if (sslEnable) {
            b.sslSocketFactory(sslContext.getSocketFactory());
            return b.build();
        }
        return b.build();
    }


    public static OkHttpClient refreshClient(Context context, boolean logDisabled, boolean sslEnable) {
        tag = System.currentTimeMillis() + "";
        Logger.logDebug("ret----->mTag:" + tag);
        client = buildClient(context, logDisabled, sslEnable);
        // If this build skipped logging, logInterceptor still refers to the one from an earlier
        // build, and that one is retagged too.
        if (logInterceptor != null) {
            logInterceptor.setTag(tag);
        }
        if (signInterceptor != null) {
            signInterceptor.setTag(tag);
        }
        return client;
    }
}
