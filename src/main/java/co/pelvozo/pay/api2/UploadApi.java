/*
 * Declares a single multipart POST that uploads one file part and returns the raw JSON reply as a
 * Gson JsonObject. The part must carry its own form name, because the @Part annotation gives none.
 */
package co.pelvozo.pay.api2;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadApi {

    @Multipart
    @POST("/attachment/files_into")
    Call<JsonObject> uploadFiles(@Part MultipartBody.Part file);
}
