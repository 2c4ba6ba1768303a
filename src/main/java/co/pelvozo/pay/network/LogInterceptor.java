/*
 * Reads each response body fully into a string and logs it under the request URL and the client
 * tag. It then returns an equivalent response that carries that string as its body.
 */
package co.pelvozo.pay.network;

import co.pelvozo.pay.util.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LogInterceptor implements Interceptor {

    public LogInterceptor(String mTag) {
        this.mTag = mTag;
    }

    private String mTag;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // string() buffers the whole body in memory and closes the original, so a very large
        // response is held in full here.
        String ret = response.body().string();
        String tag = request.url().toString() + "->" + mTag;
        Logger.logDebugPair("Retrofit", tag + "--------->response=\r\n" + ret);
        // The body has been consumed, so the response is rebuilt with a fresh copy of it
        Response.Builder mBuilder = response.newBuilder();
        // The original content type is kept, so later converters see the same media type.
        mBuilder.body(ResponseBody.create(response.body().contentType(), ret));
        return mBuilder.build();
    }

    public void setTag(String mTag) {
        this.mTag = mTag;
    }
}
