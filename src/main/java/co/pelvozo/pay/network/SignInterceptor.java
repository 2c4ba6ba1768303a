/*
 * Rewrites every outgoing request before it is sent. The headers are replaced by the map from
 * HttpHeaders.buildHeaders, and two signature headers computed from the full URL are added. The
 * request keeps its method and body, and the tag only labels the debug log line.
 */
package co.pelvozo.pay.network;

import android.content.Context;

import co.pelvozo.pay.callback.HttpHeaders;
import co.pelvozo.pay.util.Logger;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SignInterceptor implements Interceptor {
    public SignInterceptor(Context context, String mTag) {
        this.mTag = mTag;
        this.context = context;
    }

    private String mTag;
    private Context context;


    @Override
    public Response intercept(Chain chain) throws IOException {
        HashMap<String, String> mHeaders = HttpHeaders.buildHeaders(context, null);
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // headers() replaces every existing header. Any header set on the call itself, for example
        // through a Retrofit @Header annotation, is dropped here.
        builder.headers(Headers.of(mHeaders));
        // Both headers hold the signature of the same URL string, query parameters included;
        // header() overwrites any earlier value with that name.
        builder.header("royalpay_sign", HttpHeaders.sign(request.url().toString()));
        builder.header("Global-Sign", HttpHeaders.sign(request.url().toString()));
        builder.method(request.method(), request.body());
        request = builder.build();

        String tag = request.url().toString() + "======>" + mTag;
        Logger.logDebugPair("Retrofit", tag + "->create");

        return chain.proceed(request);
    }

    public void setTag(String mTag) {
        this.mTag = mTag;
    }
}
