/*
 * Declares the Retrofit endpoints for payments: order lookup, refund, pre-authorization release,
 * group bills with their orders, QR code creation, micropay, and rate and surcharge queries. Two
 * separate calls, createBill and createGeoSwiftPayQrCode, both return QRCodeInfo. payMicro returns
 * the same OrderInfo type that getOrder returns. Query maps are sent as given, with no further
 * encoding.
 */
package co.pelvozo.pay.api2;

import co.pelvozo.pay.bean.BaseBean;
import co.pelvozo.pay.bean.ClientPayChannel;
import co.pelvozo.pay.bean.GroupBillList;
import co.pelvozo.pay.bean.GroupBillOrderList;
import co.pelvozo.pay.bean.OrderInfo;
import co.pelvozo.pay.bean.PartnerQrCode;
import co.pelvozo.pay.bean.PaymentFee;
import co.pelvozo.pay.bean.QRCodeInfo;
import co.pelvozo.pay.bean.SurchargeInfo;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface OrderApi {

    /**
     * A PUT with no body, keyed only by the order id in the path.
     */
    @PUT("/api/v1.0/retail/orders/{orderId}/release_preauth")
    Call<String> releasePreauth(@Path("orderId") String orderId);

    /**
     * Unlike most calls here, this refund result is decoded into BaseBean rather than a raw
     * String.
     */
    @PUT("/api/v1.0/retail/orders/{order_id}/refund")
    Call<BaseBean> refundOrder(@Path("order_id") String order_id, @Body RequestBody body);

    @GET("/api/v1.0/retail/orders/{order_id}")
    Call<OrderInfo> getOrder(@Path("order_id") String order_id,@Query("timezone") String timezone);

    @PUT("/api/v1.0/retail/bills")
    Call<QRCodeInfo> createBill(@Body RequestBody body);

    @POST("/api/v1.0/retail/bills/{bill_id}/close")
    Call<String> closeBill(@Path("bill_id") String bill_id);

    @GET("/api/v1.0/retail/bills/list")
    Call<GroupBillList> getBillList(@QueryMap(encoded = true) Map<String, String> map);

    /**
     * The bill id fills the path and the map adds paging or filter parameters, so both are needed
     * to list one bill's orders.
     */
    @GET("/api/v1.0/retail/bills/orders/{bill_id}")
    Call<GroupBillOrderList> getBillOrders(@Path("bill_id") String bill_id, @QueryMap(encoded = true) Map<String, String> map);

    @GET("/api/v1.0/retail/qrcode")
    Call<PartnerQrCode> getQrCode(@QueryMap(encoded = true) Map<String, String> map);

    @POST("/api/v1.0/retail/geoswiftpay/qrcode")
    Call<QRCodeInfo> createGeoSwiftPayQrCode(@Body RequestBody body);

    @POST("/api/v1.0/retail/micropay")
    Call<OrderInfo> payMicro(@Body RequestBody body);

    @GET("/api/v1.0/retail/app/current_rate_new")
    Call<ClientPayChannel> getCurrentRate(@QueryMap(encoded = true) Map<String, String> map);

    /**
     * Fetches the surcharge computed in advance for the parameters in the map. getSurcharge below
     * takes no input.
     */
    @GET("/api/v1.0/retail/surcharge_precalculate")
    Call<PaymentFee> getPrecalculatedFee(@QueryMap(encoded = true) Map<String, String> map);

    @GET("/api/v1.0/retail/surcharge")
    Call<SurchargeInfo> getSurcharge();


}
