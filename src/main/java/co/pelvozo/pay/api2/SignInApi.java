/*
 * Declares the Retrofit endpoints for sign-in and credentials: password and verification-code
 * sign-in, sign-in code checks, PIN checks, and password verification, update and reset. It also
 * has two generic calls that post or put to any URL. Bodies are caller-built RequestBody objects
 * sent unchanged.
 */
package co.pelvozo.pay.api2;

import co.pelvozo.pay.bean.SignKey;
import co.pelvozo.pay.bean.SignPwdResult;
import co.pelvozo.pay.bean.UserClientInfo;
import co.pelvozo.pay.bean.VcodeKey;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface SignInApi {

    /**
     * The /partner/account paths use a different prefix from the /api/v1.0 sign-in routes, but
     * both resolve from the host root.
     */
    @PUT("/partner/account/password/verification")
    Call<String> verifyPassword(@Body RequestBody signPwd);

    @PUT("/partner/account/password/email")
    Call<String> updatePasswordEmail(@Body RequestBody wrapMap);

    @PUT("/partner/account/password/vcode")
    Call<String> updatePasswordVcode(@Body RequestBody wrapMap);

    @POST("/api/v1.0/retail_valid/pin")
    Call<UserClientInfo> verifyPinUser(@Body RequestBody wrapMap);

    @POST("/api/v1.0/retail_valid/sign_in_password")
    Call<SignPwdResult> signInWithPassword(@Body RequestBody wrapMap);

    /**
     * Requests a verification code for password sign-in. The returned VcodeKey comes from this
     * step, separate from the signInWithPassword result.
     */
    @POST("/api/v1.0/retail_valid/sign_in_password/verification_code")
    Call<VcodeKey> requestSignInVcode(@Body RequestBody wrapMap);

    @PUT("/partner/account/reset_password")
    Call<String> resetPassword(@Body RequestBody body);

    @POST("/api/v1.0/retail/app/login_pin_check")
    Call<String> checkLoginPin(@Body RequestBody body);


    @POST("/api/v1.0/retail_valid/sign_in_verify_code")
    Call<SignKey> verifySignInCode(@Body RequestBody body);

    @POST("/api/v1.0/retail/app/pin_check")
    Call<String> checkPin(@Body RequestBody body);

    /**
     * An absolute URL is used as given and a relative one is resolved against the base URL, so
     * callers can reach endpoints not declared here.
     */
    @POST
    Call<String> postToUrl(@Url String path, @Body RequestBody body);

    @PUT
    Call<String> putToUrl(@Url String path, @Body RequestBody body);
}
