/*
 * Declares the Retrofit endpoints for the cash-back account: the summary, clearing and bank info,
 * reward records, withdrawal logs, and the withdrawal request itself. The GET queries come from
 * caller-built maps that are sent unencoded.
 */
package co.pelvozo.pay.api2;

import co.pelvozo.pay.bean.AccountInfo;
import co.pelvozo.pay.bean.BankInfo;
import co.pelvozo.pay.bean.CashList;
import co.pelvozo.pay.bean.RewardList;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;

public interface CashBackApi {

    @GET("/api/v1.0/retail/app/cash_back/clean_info")
    Call<BankInfo> getCleanInfo(@QueryMap(encoded = true) Map<String, String> map);

    /**
     * The RequestBody goes out exactly as built, so the caller sets its content type and
     * serialization.
     */
    @PUT("/api/v1.0/retail/app/cash_back/draw_deposits")
    Call<String> drawDeposits(@Body RequestBody body);

    @GET("/api/v1.0/retail/app/cash_back/common")
    Call<AccountInfo> getAccountInfo(@QueryMap(encoded = true) Map<String, String> map);

    @GET("/api/v1.0/retail/app/cash_back/records")
    Call<RewardList> getRewardRecords(@QueryMap(encoded = true) Map<String, String> map);

    @GET("/api/v1.0/retail/app/cash_back/drawlogs")
    Call<CashList> getDrawLogs(@QueryMap(encoded = true) Map<String, String> map);

}
