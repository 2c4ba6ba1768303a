/*
 * Retrofit converter factory that handles only String. A response declared as String is read as
 * plain text, and a String request body is sent as text/plain. For any other type it returns null,
 * which makes Retrofit try the next registered factory.
 */
package co.pelvozo.pay.network;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class StringConverterFactory extends Converter.Factory {
    /**
     * No charset is given, so OkHttp encodes String bodies as UTF-8 and adds that charset to the
     * sent content type.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain");

    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }

    //只处理 ResponseBody -> String 的转换
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Only the exact String type matches; a type such as List<String> gets null and goes to
        // the next factory.
        if (String.class.equals(type)) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    return value.string();
                }
            };
        }
        return null;
    }

    //重写String 到requestBody 的转化.
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Returning null for non-String types leaves other request bodies to later factories, such
        // as Gson.
        if (String.class.equals(type)) {
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) throws IOException {
                    //直接把 String->String Body
                    return RequestBody.create(MEDIA_TYPE, value);
                }
            };
        }
        return null;
    }
}
