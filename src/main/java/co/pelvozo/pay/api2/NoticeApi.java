/*
 * Declares the Retrofit endpoints to list notices, read one notice, and update one notice with a
 * caller-built body. All three are keyed by the notice id in the path.
 */
package co.pelvozo.pay.api2;

import co.pelvozo.pay.bean.MessageInfo;
import co.pelvozo.pay.bean.MessageList;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface NoticeApi {

    /**
     * The noticeId path value must match the {noticeId} placeholder, and the body is sent exactly
     * as the caller built it.
     */
    @PUT("/api/v1.0/retail/app/notice/{noticeId}")
    Call<String> updateNotice(@Path("noticeId") String noticeId, @Body RequestBody body);

    @GET("/api/v1.0/retail/app/notice/{noticeId}")
    Call<MessageInfo> getNotice(@Path("noticeId") String noticeId);

    @GET("/api/v1.0/retail/app/notice")
    Call<MessageList> getNotices(@QueryMap(encoded = true) Map<String, String> map);

}
