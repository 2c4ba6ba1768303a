/*
 * Declares the Retrofit endpoints for merchant account work: sign-in QR codes, client and user
 * data, captcha, sub-partners, bank details, refund and partner password changes, sign-out and
 * device registration. Each method only builds a Call, so nothing is sent until the caller
 * executes or enqueues it. Every path starts with a slash, so Retrofit resolves it from the host
 * root of the base URL.
 */
package co.pelvozo.pay.api2;

import co.pelvozo.pay.bean.RegisterInfo;
import co.pelvozo.pay.bean.SubPartner;
import co.pelvozo.pay.bean.UserClientInfo;
import co.pelvozo.pay.bean.VCodeInfo;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface AccountApi {

    @GET("/api/v1.0/retail/app/partner_signin_app_qrcode/{code}")
    Call<String> getSignInQrCode(@Path("code") String code);

    @GET("/api/v1.0/retail/app/client_info")
    Call<String> getClientInfo();

    @GET("/api/v1.0/retail/app/current_user")
    Call<UserClientInfo> getCurrentUser();

    @GET("/api/v1.0/retail_valid/captcha")
    Call<VCodeInfo> getCaptcha();

    @GET("/api/v1.0/retail/app/sub_partners")
    Call<List<SubPartner>> getSubPartners();

    @GET("/api/v1.0/retail/app/bank_account_info")
    Call<String> getBankAccountInfo();

    @PUT("/api/v1.0/retail/app/refund/passwd/verify")
    Call<String> verifyRefundPassword(@Body RequestBody body);

    @PUT("/api/v1.0/retail/app/refund/passwd/reset")
    Call<String> resetRefundPassword(@Body RequestBody body);

    @PUT("/api/v1.0/retail/app/modify/bank_info")
    Call<String> updateBankInfo(@Body RequestBody body);

    /**
     * One method serves several modify endpoints: channel fills the last path segment, and
     * Retrofit URL-encodes it before substituting.
     */
    @PUT("/api/v1.0/retail/app/modify/{channel}")
    Call<String> updateChannelInfo(@Path("channel") String channel, @Body RequestBody body);

    @PUT("/api/v1.0/retail/app/client")
    Call<String> updateClient(@Body RequestBody body);

    @PUT("/api/v1.0/retail/app/partner_password/{account_id}")
    Call<String> updatePartnerPassword(@Path("account_id") String account_id,@Body RequestBody body);

    @PUT("/api/v1.0/retail/app/sign_out")
    Call<String> signOut();

    /**
     * RegisterInfo is the type held in HttpHeaders.registerInfo, whose device id, client id and
     * auth code go into request headers and signatures.
     */
    @POST("/api/v1.0/retail_valid/devices/android/register")
    Call<RegisterInfo> registerDevice(@Body RequestBody body);


}
