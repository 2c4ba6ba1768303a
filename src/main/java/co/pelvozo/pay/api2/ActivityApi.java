/*
 * Declares the Retrofit endpoints for the monthly-delay offer, daily common figures, activity
 * articles, app version checks and a generic file download. Every method returns an unexecuted
 * Call.
 */
package co.pelvozo.pay.api2;

import co.pelvozo.pay.bean.ActivityInfo;
import co.pelvozo.pay.bean.ActivityList;
import co.pelvozo.pay.bean.TransactionOfDay;
import co.pelvozo.pay.bean.VersionInfo;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ActivityApi {

    @PUT("/api/v1.0/retail/app/act/mondelay/cancel")
    Call<String> cancelMonthlyDelay();

    @POST("/api/v1.0/retail/app/act/mondelay/apply")
    Call<String> applyMonthlyDelay();

    /**
     * With encoded = true, Retrofit adds the map's keys and values to the query without encoding
     * them, so the caller must pass them already URL-encoded.
     */
    @GET("/api/v1.0/retail/app/common")
    Call<TransactionOfDay> getCommonInfo(@QueryMap(encoded = true) Map<String, String> map);

    @GET("/api/v1.0/retail/app/activities/{article_id}")
    Call<ActivityInfo> getActivity(@Path("article_id") String articleId);

    @GET("/api/v1.0/retail/app/activities")
    Call<ActivityList> getActivities(@QueryMap(encoded = true) Map<String, String> map);

    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url);

    @GET("/api/v1.0/retail/app/version")
    Call<VersionInfo> getVersion();

}
