/*
 * Retrofit interface that POSTs one multipart part to a URL given on each call and returns the raw
 * response body.
 */
package kr.co.jalrelin.webrtclib.callmsg.fileupload;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface FileUploadApi {

    @Multipart
    @POST
    Call<ResponseBody> uploadFile(@Url String fileUrl, @Part MultipartBody.Part file);
}
