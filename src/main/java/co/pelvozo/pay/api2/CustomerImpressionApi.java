/*
 * Declares the Retrofit endpoints for customer impressions: read or replace one customer's
 * impression, and list impressions. These paths sit at the host root, outside the /api/v1.0 prefix
 * used by the other interfaces.
 */
package co.pelvozo.pay.api2;

import co.pelvozo.pay.bean.CustomerInfo;
import co.pelvozo.pay.bean.CustomerList;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface CustomerImpressionApi {

    @PUT("/uk_home_customers/impression/{customer_id}")
    Call<String> updateCustomerImpression(@Path("customer_id") String customerId,@Body RequestBody body);

    @GET("/uk_home_customers/impression/{customer_id}")
    Call<CustomerInfo> getCustomerImpression(@Path("customer_id") String customerId);

    /**
     * The literal list segment shares its prefix with the {customer_id} routes, but this GET is
     * declared as a separate endpoint that takes query parameters.
     */
    @GET("/uk_home_customers/impression/list")
    Call<CustomerList> listCustomerImpressions(@QueryMap(encoded = true) Map<String, String> map);


}
