/*
 * Declares the Retrofit endpoints for trade summaries, order listings, per-customer transaction
 * records and a single order's status. Query maps are passed through already encoded.
 */
package co.pelvozo.pay.api2;

import co.pelvozo.pay.bean.TransactionList;
import co.pelvozo.pay.bean.TransactionRec;
import co.pelvozo.pay.bean.TransactionSum;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface TransactionApi {

    @GET("/api/v1.0/retail/app/trade_common_new")
    Call<TransactionSum> getTradeSummary(@QueryMap(encoded = true) Map<String, String> map);

    /**
     * Uses the same path pattern as OrderApi.getOrder, but sends no timezone and returns the raw
     * String body.
     */
    @GET("/api/v1.0/retail/orders/{orderId}")
    Call<String> getOrderStatus(@Path("orderId") String orderId);

    /**
     * The response is decoded as a bare JSON array of TransactionRec rather than a wrapper object.
     */
    @GET("/api/v1.0/retail/app/transactions_customers")
    Call<List<TransactionRec>> getCustomerTransactions(@QueryMap(encoded = true) Map<String, String> map);

    @GET("/api/v1.0/retail/app/orders_new")
    Call<TransactionList> getTransactions(@QueryMap(encoded = true) Map<String, String> map);

}
