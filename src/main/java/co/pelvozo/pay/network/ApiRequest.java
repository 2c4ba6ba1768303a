/*
 * Wraps one Retrofit call whose response type is M. Each instance builds its own Retrofit on the
 * shared baseUrl, using an OkHttp client from HttpClientFactory. A subclass supplies createCall,
 * typically through createService and a body from buildBody, and execute enqueues that call. The
 * outcome is passed to onSuccess or onError. A transport failure, a non-2xx reply or a read error
 * becomes onError with a status string, which is "-1" when the server gave none. A parsed status
 * of 401 or 403 also posts an Event on the default EventBus.
 */
package co.pelvozo.pay.network;

import android.content.Context;

import co.pelvozo.pay.bean.ErrorResponse;
import co.pelvozo.pay.callback.HttpHeaders;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.AesCipher;
import co.pelvozo.pay.util.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiRequest<M> {

    /**
     * Public and static, so assigning it changes the host for every ApiRequest constructed
     * afterwards. Instances already built keep the Retrofit they created with the old value.
     */
    public static String baseUrl = HttpHeaders.baseUrl;
    private boolean logDisabled = false;
    private boolean sslEnabled = true;
    /**
     * JSON payload that buildBody serializes; it starts empty unless a constructor is given one.
     */
    private JSONObject params;
    private Retrofit retrofit;
    /**
     * Subclass returns the Retrofit call to run. enqueue treats it as Call<M>, so its response
     * type should match M.
     */
    public abstract Call createCall();

    public abstract void onSuccess(M m);

    public abstract void onError(String code, String message);


    public ApiRequest(Context context) {
        params = new JSONObject();
        retrofit = createRetrofit(context);
    }

    /**
     * The caller's JSONObject is stored by reference, so changes made to it afterwards appear in
     * the next buildBody.
     */
    public ApiRequest(Context context, JSONObject params) {
        this.params = params;
        retrofit = createRetrofit(context);
    }

    /**
     * The flags are assigned before createRetrofit because HttpClientFactory reads them while
     * building the client. The other constructors leave logging enabled and SSL on.
     */
    public ApiRequest(Context context, boolean logDisabled, boolean enableSsl) {
        this.sslEnabled = enableSsl;
        this.logDisabled = logDisabled;
        params = new JSONObject();
        retrofit = createRetrofit(context);
    }

    /**
     * Parses an error body into ErrorResponse with Gson. If parsing throws, it returns a
     * substitute with status "-1" and message equal to its error text, so the caller still gets a
     * status and a message.
     */
    private ErrorResponse parseError(String ret) {
        try {
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(ret, ErrorResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorResponse error = new ErrorResponse();
            error.setStatus("-1");
            error.setError("Data format error");
            error.setMessage(error.getError());
            return error;
        }
    }

    private Retrofit createRetrofit(Context context) {
        String baseUrl = this.baseUrl;

        System.out.println("----->checkPush-createRetrofit" + baseUrl);
        // Retrofit asks converter factories in the order they are added. A String response or body
        // is therefore handled by StringConverterFactory, and every other type falls through to
        // Gson. Building also refreshes the static client in HttpClientFactory.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(StringConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(HttpClientFactory.refreshClient(context, logDisabled, sslEnabled))
                .build();
    }


    /**
     * Creates a service interface bound to this instance's base URL and client.
     */
    public <T> T createService(Class<T> clazz) {
        return retrofit.create(clazz);
    }

    /**
     * The raw JSON is logged before any encryption. With isEncrypt, the text goes through
     * AesCipher.encrypt and is sent as text/plain; otherwise it is sent unchanged as
     * application/json.
     */
    public RequestBody buildBody(boolean isEncrypt) {
        String raw = params.toString();
        Logger.logDebug("RequestBody.raw=" + raw);
        if (isEncrypt) {
            return RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), AesCipher.encrypt(raw));

        }
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), raw);
    }

    public RequestBody buildJsonBody() {
        return buildBody(false);
    }

    /**
     * Returns immediately; onSuccess or onError runs later, on whatever executor Retrofit uses for
     * callbacks.
     */
    public void execute() {
        enqueue();
    }


    private void enqueue() {
        Call<M> call = createCall();

        call.enqueue(new Callback<M>() {
            @Override
            public void onFailure(Call call, Throwable t) {
                // No HTTP response exists here, so the throwable's message is reported with status
                // "-1".
                Logger.logDebug(t.getMessage());
                ApiRequest.this.onError("-1", t.getMessage());
            }

            @Override
            public void onResponse(Call<M> call, Response<M> response) {
                try {
                    // Success needs both a 2xx code and a non-null body; a 2xx reply with no body
                    // falls through to the checks below.
                    if (response != null && response.body() != null && response.isSuccessful()) {
                        ApiRequest.this.onSuccess(response.body());
                        return;
                    }
                    if (response.errorBody() != null) {
                        // Reading the error body can throw IOException, which the catch below
                        // turns into onError("-1", ...).
                        ErrorResponse errorResponse = parseError(response.errorBody().string());
                        // status and message stay as empty strings when parseError yields null.
                        String status = "";
                        if (errorResponse != null) {
                            status = errorResponse.getStatus();
                        }
                        String message = "";
                        if (errorResponse != null) {
                            message = errorResponse.getMessage();
                        }
                        // For example, a parsed status "403" posts Event(1010), just as "401"
                        // does, and then still reaches onError with "403".
                        if ("401".equals(status)) {
                            EventBus.getDefault().post(new Event(1010));
                        }
                        if ("403".equals(status)) {
                            EventBus.getDefault().post(new Event(1010));
                        }
                        ApiRequest.this.onError(status, message);
                        return;
                    }
                    // Reached when there was no usable success body and no error body either.
                    ApiRequest.this.onError("-1", "No available data");
                } catch (IOException e) {
                    e.printStackTrace();
                    ApiRequest.this.onError("-1", e.getMessage());
                }
            }
        });
    }

}
