/*
 * Declares one Retrofit GET that fetches invoice data, taking caller-built, already-encoded query
 * parameters.
 */
package co.pelvozo.pay.api2;

import co.pelvozo.pay.bean.InVoice;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface InvoiceApi {

    @GET("/api/v1.0/retail/app/invoice")
    Call<InVoice> getInvoice(@QueryMap(encoded = true) Map<String, String> map);
}
