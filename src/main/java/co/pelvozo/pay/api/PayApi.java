/*
 * Sends sign-in, PIN and password requests through one shared, lazily created instance. Each
 * method wraps a caller's JSONObject in an anonymous ApiRequest and calls execute(). That
 * request's createCall builds a SignInApi service and picks one endpoint, passing the body from
 * buildJsonBody(). The typed result or the error code and message is then handed to the caller's
 * ResultCallback.
 */
package co.pelvozo.pay.api;

import android.content.Context;
import android.text.TextUtils;

import co.pelvozo.pay.bean.SignKey;
import co.pelvozo.pay.bean.VcodeKey;
import co.pelvozo.pay.callback.HttpHeaders;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.api2.SignInApi;
import co.pelvozo.pay.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class PayApi extends BaseManager {

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object under double-checked locking.
     */
    private static volatile PayApi instance;

    public PayApi(Context context) {
        super(context);
    }

    /**
     * The first call creates the instance with its context, and every later call returns that same
     * object. Contexts passed in later calls are ignored.
     */
    public static PayApi getInstance(Context context){
        if(instance == null){
            synchronized (PayApi.class){
                // Checked again inside the lock so that two threads that both saw null outside it
                // do not each build an instance.
                if(instance == null){
                    instance = new PayApi(context);
                }
            }
        }
        return instance;
    }

    /**
     * Builds the body itself from sign_key and sendType. devId is added only when a device id is
     * present. On JSONException the trace is printed and the request is still sent with whatever
     * keys were put before the failure.
     */
    public void sendVcode(String sign_key,String sendType, final ResultCallback<VcodeKey> callback){
        JSONObject obj = new JSONObject();
        try {
            obj.put("sign_key",sign_key);
            obj.put("sendType",sendType);
            // TextUtils.isEmpty is true for both null and "", so in either case the devId key is
            // left out entirely rather than sent empty.
            if(!TextUtils.isEmpty(HttpHeaders.getDeviceId()))
            obj.put("devId",HttpHeaders.getDeviceId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Anonymous ApiRequest subclasses like this one are repeated in every method below. Only
        // the endpoint in createCall and the result type change.
        new ApiRequest<VcodeKey>(context, obj){

            @Override
            public Call createCall() {
                SignInApi service = createService(SignInApi.class);
                // The VcodeKey result type fixes how the reply is delivered to onSuccess.
                return service.requestSignInVcode(buildJsonBody());
            }
		
            @Override
            public void onSuccess(VcodeKey result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String code, String error) {
                // The server's code and message are forwarded unchanged. Nothing is retried here.
                if (null != callback)
                    callback.onFailure(code, error);
            }
        }.execute();
    }

    /**
     * Posts to a caller-chosen path rather than a fixed endpoint. path is final so the anonymous
     * request can capture it for createCall, which runs when execute() builds the call.
     */
    public void postToPath(final String path, JSONObject json, final ResultCallback<String> callback){
        new ApiRequest<String>(context, json){

            @Override
            public Call createCall() {
                SignInApi service = createService(SignInApi.class);
                return service.postToUrl(path,buildJsonBody());
            }

            @Override
            public void onSuccess(String result) {
                 callback.onSuccess(result);
            }

            @Override
            public void onError(String code, String error) {
                if (null != callback)
                    callback.onFailure(code, error);
            }
        }.execute();
    }

    /**
     * Sends the caller's JSON to the checkPin endpoint. The reply arrives as a String.
     */
    public void checkPin(JSONObject json, final ResultCallback<String> callback){
        new ApiRequest<String>(context, json){

            @Override
            public Call createCall() {
                SignInApi service = createService(SignInApi.class);
                return service.checkPin(buildJsonBody());
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String code, String error) {
                if (null != callback)
                    callback.onFailure(code, error);
            }
        }.execute();
    }

    /**
     * Same pattern as postToPath, but the call goes through putToUrl with the caller's path.
     */
    public void putToPath(final String path, JSONObject json, final ResultCallback<String> callback){
        new ApiRequest<String>(context, json){

            @Override
            public Call createCall() {
                SignInApi service = createService(SignInApi.class);
                return service.putToUrl(path,buildJsonBody());
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String code, String error) {
                if (null != callback)
                    callback.onFailure(code, error);
            }
        }.execute();
    }

    /**
     * Sends the caller's JSON to the checkLoginPin endpoint. The reply arrives as a String.
     */
    public void checkLoginPin(JSONObject json, final ResultCallback<String> callback){
        new ApiRequest<String>(context, json){

            @Override
            public Call createCall() {
                SignInApi service = createService(SignInApi.class);
                return service.checkLoginPin(buildJsonBody());
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String code, String error) {
                if (null != callback)
                    callback.onFailure(code, error);
            }
        }.execute();
    }

    /**
     * The endpoint used is verifySignInCode. Its reply is delivered typed as SignKey rather than
     * as a String.
     */
    public void fetchSignKey(JSONObject json, final ResultCallback<SignKey> callback){
        new ApiRequest<SignKey>(context, json){

            @Override
            public Call createCall() {
                SignInApi service = createService(SignInApi.class);
                return service.verifySignInCode(buildJsonBody());
            }

            @Override
            public void onSuccess(SignKey result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String code, String error) {
                if (null != callback)
                    callback.onFailure(code, error);
            }
        }.execute();
    }

    /**
     * Sends the caller's JSON to updatePasswordEmail. The reply arrives as a String.
     */
    public void updatePasswordEmail(JSONObject json, final ResultCallback<String> callback){
        new ApiRequest<String>(context, json){

            @Override
            public Call createCall() {
                SignInApi service = createService(SignInApi.class);
                return service.updatePasswordEmail(buildJsonBody());
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String code, String error) {
                if (null != callback)
                    callback.onFailure(code, error);
            }
        }.execute();
    }

    /**
     * Sends the caller's JSON to updatePasswordVcode. The reply arrives as a String.
     */
    public void updatePasswordVcode(JSONObject json, final ResultCallback<String> callback){
        new ApiRequest<String>(context, json){

            @Override
            public Call createCall() {
                SignInApi service = createService(SignInApi.class);
                return service.updatePasswordVcode(buildJsonBody());
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String code, String error) {
                if (null != callback)
                    callback.onFailure(code, error);
            }
        }.execute();
    }

    /**
     * Sends the caller's JSON to resetPassword. The reply arrives as a String.
     */
    public void resetPassword(JSONObject json, final ResultCallback<String> callback){
        new ApiRequest<String>(context, json){

            @Override
            public Call createCall() {
                SignInApi service = createService(SignInApi.class);
                return service.resetPassword(buildJsonBody());
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String code, String error) {
                if (null != callback)
                    callback.onFailure(code, error);
            }
        }.execute();
    }

    /**
     * Sends the caller's JSON to verifyPassword. The reply arrives as a String.
     */
    public void verifyPassword(JSONObject json, final ResultCallback<String> callback){
        new ApiRequest<String>(context, json){

            @Override
            public Call createCall() {
                SignInApi service = createService(SignInApi.class);
                return service.verifyPassword(buildJsonBody());
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String code, String error) {
                if (null != callback)
                    callback.onFailure(code, error);
            }
        }.execute();
    }
}
