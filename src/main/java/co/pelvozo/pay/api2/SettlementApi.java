/*
 * Declares the Retrofit endpoints to list settlement logs, start an analysis of one clearing
 * detail on a channel, and fetch one clearing detail's transaction log in a given timezone.
 */
package co.pelvozo.pay.api2;

import co.pelvozo.pay.bean.SettlementList;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface SettlementApi {

    @GET("/api/v1.0/retail/app/settlement_log")
    Call<SettlementList> getSettlementLogs(@QueryMap(encoded = true) Map<String, String> map);

    /**
     * All three path values must be given. Each one fills the placeholder of the same name, and
     * Retrofit URL-encodes it.
     */
    @POST("/api/v1.0/retail/app/{client_id}/settlement_logs/{clearingDetailId}/analysis/{channel}")
    Call<String> analyzeSettlement(@Path("client_id") String clientId, @Path("clearingDetailId") String clearingDetailId,
                                   @Path("channel") String channel);

    /**
     * Retrofit drops a null timezone from the query, and the log comes back as a raw String.
     */
    @GET("/api/v1.0/retail/app/transaction_log/{clearing_detail_id}")
    Call<String> getTransactionLog(@Path("clearing_detail_id") String clearing_detail_id,@Query("timezone") String timezone);
}
