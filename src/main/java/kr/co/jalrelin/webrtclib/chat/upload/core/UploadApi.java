/*
 * Retrofit declaration of a multipart POST whose target URL is given per call, sending one part
 * and returning the raw response body.
 */
package kr.co.jalrelin.webrtclib.chat.upload.core;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface UploadApi {
    @Multipart
    @POST
    Call<ResponseBody> uploadFile(@Url String fileUrl, @Part MultipartBody.Part file);
}
