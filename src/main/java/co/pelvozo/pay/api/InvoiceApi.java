/*
 * Sends an invoice query with optional date and client filters, and hands the InVoice result to a
 * ResultCallback through the ApiRequest pattern.
 */
package co.pelvozo.pay.api;

import android.content.Context;
import android.text.TextUtils;

import co.pelvozo.pay.bean.InVoice;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class InvoiceApi extends BaseManager {
    public InvoiceApi(Context context) {
        super(context);
    }

    /**
     * Returns a new instance on every call. Nothing is cached, unlike the getInstance accessors in
     * this package.
     */
    public static InvoiceApi create(Context context) {
        return new InvoiceApi(context);
    }

    public void queryInvoices(String appClientIds, String begin, String end, ResultCallback<InVoice> callback) {
        Map<String, String> params = new HashMap<>();
        // TextUtils.isEmpty is true for null and for "", so each blank filter is left out of the
        // query. With begin null and end set, only end is sent.
        if (!TextUtils.isEmpty(begin)) {
            params.put("begin", begin);
        }
        if (!TextUtils.isEmpty(end)) {
            params.put("end", end);
        }
        if (!TextUtils.isEmpty(appClientIds)) {
            params.put("app_client_ids", appClientIds);
        }
        new ApiRequest<InVoice>(context) {
            @Override
            public Call createCall() {
                // The fully qualified name is needed because the service interface shares the
                // simple name InvoiceApi with this class.
                return createService(co.pelvozo.pay.api2.InvoiceApi.class).getInvoice(params);
            }

            @Override
            public void onSuccess(InVoice data) {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                if (callback != null) callback.onFailure(errCode, errMessage);
            }
        }.execute();
    }

}
