/*
 * Declares the Retrofit endpoints to look up a coupon by its log id, mark it used, and list used
 * coupons from a caller-built, pre-encoded query map.
 */
package co.pelvozo.pay.api2;

import co.pelvozo.pay.bean.CouponInfo;
import co.pelvozo.pay.bean.CouponList;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface CouponApi {

    @PUT("/api/v1.0/retail/app/coupon/use/{coupon_log_id}")
    Call<String> useCoupon(@Path("coupon_log_id") String couponLogId);

    @GET("/api/v1.0/retail/app/coupon/{coupon_log_id}")
    Call<CouponInfo> getCoupon(@Path("coupon_log_id") String couponLogId);

    @GET("/api/v1.0/retail/app/coupon/used")
    Call<CouponList> getUsedCoupons(@QueryMap(encoded = true) Map<String, String> map);

}
