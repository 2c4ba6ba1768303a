/*
 * Exposes three coupon operations through one shared instance: listing used coupons by page,
 * redeeming a coupon by its code and fetching one coupon's details. Each method builds an
 * anonymous ApiRequest whose createCall obtains a CouponApi proxy from createService and calls the
 * matching endpoint, then executes it. Outcomes reach the caller's ResultCallback only when the
 * callback is not null.
 */
package co.pelvozo.pay.api;

import android.content.Context;

import co.pelvozo.pay.bean.CouponInfo;
import co.pelvozo.pay.bean.CouponList;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.api2.CouponApi;
import co.pelvozo.pay.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class CouponRepository extends BaseManager {

    private static CouponRepository instance;

    public CouponRepository(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Double-checked lazy creation; the Context from the first call is the one kept.
     */
    public static CouponRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (CouponRepository.class) {
                if (instance == null) {
                    instance = new CouponRepository(context);
                }
            }
        }

        return instance;
    }

    /**
     * 已使用的优惠卷
     */
    public void getUsedCoupons(int page, final ResultCallback<CouponList> cb) {
        // 10 coupons per page, with the page number passed through unchanged.
        final Map<String, String> queryParams = new HashMap<>();
        queryParams.put("page", String.valueOf(page));
        queryParams.put("limit", String.valueOf(10));

        new ApiRequest<CouponList>(context) {
            @Override
            public Call createCall() {
                return createService(CouponApi.class).getUsedCoupons(queryParams);
            }

            @Override
            public void onSuccess(CouponList result) {
                if (cb != null) {
                    cb.onSuccess(result);
                }

            }

            @Override
            public void onError(String code, String message) {
                if (cb != null) {
                    cb.onFailure(code, message);
                }
            }
        }.execute();
    }

    /**
     * 核销优惠卷
     */
    public void useCoupon(String couponCode, final ResultCallback<String> cb) {
        new ApiRequest<String>(context) {
            @Override
            public Call createCall() {
                // couponCode can be read from the anonymous class because the parameter is never
                // reassigned; the code is the only input sent.
                return createService(CouponApi.class).useCoupon(couponCode);
            }

            @Override
            public void onSuccess(String result) {
                if (cb != null) {
                    cb.onSuccess(result);
                }

            }

            @Override
            public void onError(String code, String message) {
                if (cb != null) {
                    cb.onFailure(code, message);
                }
            }
        }.execute();
    }

    /**
     * 查询优惠卷详情
     *
     * @param couponCode
     * @param cb
     */
    public void getCoupon(String couponCode, final ResultCallback<CouponInfo> cb) {
        new ApiRequest<CouponInfo>(context) {
            @Override
            public Call createCall() {
                // Details are looked up by the same coupon code string that useCoupon takes.
                return createService(CouponApi.class).getCoupon(couponCode);
            }

            @Override
            public void onSuccess(CouponInfo result) {
                if (cb != null) {
                    cb.onSuccess(result);
                }

            }

            @Override
            public void onError(String code, String message) {
                if (cb != null) {
                    cb.onFailure(code, message);
                }
            }
        }.execute();

    }


}
