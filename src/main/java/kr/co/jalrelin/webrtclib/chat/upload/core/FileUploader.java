/*
 * Sends one file as a multipart POST and reports its progress and outcome to an optional listener
 * and as a WaivChatFileUploaderEvent on the bus. The constructor works out a timestamped upload
 * name, size and MIME type, and merges the extras. upload() checks those fields, builds a call
 * through FileUploadHelper, and wraps the file in a ProgressRequestBody. It then posts an
 * uploading status and enqueues the call. Each progress chunk, and later the response or failure,
 * goes through postStatus, which records the status before notifying. Set the listener before
 * upload(). cancel() can only reach a call that upload() has already created.
 */
package kr.co.jalrelin.webrtclib.chat.upload.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kr.co.jalrelin.lib.common.ottobus.BusProvider;
import kr.co.jalrelin.lib.common.util.DateUtil;
import kr.co.jalrelin.lib.common.util.FileUtil;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.chat.event.WaivChatFileUploaderEvent;
import kr.co.jalrelin.webrtclib.upload.client.FileUploadHelper;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FileUploader {
    private static final String logTag = "waiv, chat, file_upload, ";

    /**
     * Guards extras for addExtras and getExtras. getExtras hands out the map itself, so a holder
     * of it sees entries added later.
     */
    private Object lock = new Object();
    /**
     * Carried unchanged into every bus event; adding a key that already exists replaces its value.
     */
    private HashMap<String, Object> extras = new HashMap<String, Object>();

    //--------------------------------------------------------------------------------------
    // 업로드 구분
    //--------------------------------------------------------------------------------------
    private String id;

    //--------------------------------------------------------------------------------------
    // file upload
    //--------------------------------------------------------------------------------------
    private String baseUrl;
    private String fileUrl;
    /**
     * Name of the multipart form field that carries the file.
     */
    private String formDataName;
    private File file;
    /**
     * Comes from makeUploadFileName rather than the name on disk, and is empty if that failed.
     */
    private String fileName;
    /**
     * Re-read in upload(); progress events report the length the body saw instead.
     */
    private long fileSize;
    /**
     * Derived from the file extension; if it is empty, upload() refuses to start.
     */
    private String contentType;
    /**
     * Stays null until upload() runs, and is replaced by each later upload() call.
     */
    private Call<ResponseBody> call;

    //--------------------------------------------------------------------------------------
    // for callback listener
    //--------------------------------------------------------------------------------------
    private int uploadPercent;
    // status codes: 1 uploading, 2 success, -1 failed response, -2 request failure
    private int status;
    /**
     * Runs on whichever thread calls postStatus: the body-writing thread for progress, and
     * Retrofit's callback thread for the result.
     */
    private UploadListener listener;

    /**
     * Gets fileUrl rather than the server response; the response text only travels in the bus
     * event.
     */
    public interface UploadListener {
        void onStatusChanged(String id,
                             int status,
                             String url,
                             String uploadFileName,
                             long uploadFileSize,
                             int uploadPercent);
    }

    /**
     * An exception while computing size or MIME type is only logged. The fields after it stay
     * unset, so upload() later rejects this uploader.
     */
    public FileUploader(@Nullable String id,
                        @NonNull String baseUrl,
                        @NonNull String fileUrl,
                        @NonNull String formDataName,
                        @NonNull File file,
                        @Nullable HashMap<String, Object> extras) {
        this.baseUrl = baseUrl;
        this.fileUrl = fileUrl;
        this.formDataName = formDataName;
        this.file = file;

        addExtras(extras);

        try {
            this.fileName = makeUploadFileName(file);
            this.fileSize = file.length();
            this.contentType = FileUtil.getMimeType(FileUtil.getFileExtension(file));
        } catch (Exception e) {
            LogUtil.error(logTag + "FileUploader, exception", e);
        }

        // With no id, the generated name such as "upload-<17 digits>.jpg" becomes the id. Two
        // uploaders made in the same millisecond for the same extension would then share it.
        if (TextUtils.isEmpty(id)) {
            this.id = this.fileName;
        } else {
            this.id = id;
        }
    }

    public HashMap<String, Object> getExtras() {
        synchronized (lock) {
            return extras;
        }
    }

    public String getId() {
        return id;
    }

    public int getUploadPercent() {
        return uploadPercent;
    }

    /**
     * True from the post made just before enqueue until a success, error or exception status
     * replaces it.
     */
    public boolean isUploading() {
        return (status == WaivChatFileUploaderEvent.FILE_UPLOAD_ING);
    }

    /**
     * Returns false only when a check fails and true once the call is enqueued; the outcome
     * arrives later through postStatus.
     */
    public boolean upload() {

        if (TextUtils.isEmpty(baseUrl)) {
            LogUtil.error(logTag + "upload, baseUrl is empty. return.");
            return false;
        }

        if (TextUtils.isEmpty(fileUrl)) {
            LogUtil.error(logTag + "upload, fileUrl is empty. return.");
            return false;
        }

        if (TextUtils.isEmpty(formDataName)) {
            LogUtil.error(logTag + "upload, formDataName is empty. return.");
            return false;
        }

        if (file == null) {
            LogUtil.error(logTag + "upload, file is null. return.");
            return false;
        }

        if (TextUtils.isEmpty(contentType)) {
            LogUtil.error(logTag + "upload, contentType is empty. return.");
            return false;
        }

        if (TextUtils.isEmpty(fileName)) {
            LogUtil.error(logTag + "upload, fileName is empty. return.");
            return false;
        }

        // The size is read again because the file may have changed since construction.
        fileSize = file.length();
        if (fileSize < 0) {
            LogUtil.error(logTag + "upload, file size is less than zero. return.");
            return false;
        }

        if (TextUtils.isEmpty(contentType)) {
            LogUtil.error(logTag + "upload, contentType is empty. return.");
            return false;
        }

        // A new Retrofit and OkHttp client is built for every upload.
        Retrofit retrofit = FileUploadHelper.createRetrofit(baseUrl);

        // create RequestBody instance from file
        RequestBody requestFile = createRequestBody(this.id, this.file, contentType);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData(this.formDataName, fileName, requestFile);

        // finally, execute the request
        UploadApi uploadApi = retrofit.create(UploadApi.class);

        // Kept so that cancel() can reach it; a second upload() overwrites it, leaving the first
        // call out of reach.
        this.call = uploadApi.uploadFile(fileUrl, body);
        // Posted before enqueue, so progress from the writing thread and the result always
        // follow it.
        postStatus(id, WaivChatFileUploaderEvent.FILE_UPLOAD_ING, fileName, fileSize, 0, "", getExtras());
        this.call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Only 2xx responses count as success. If reading the body fails, success is still
                // posted, with an empty response string.
                if (response.isSuccessful()) {
                    LogUtil.info(logTag + "upload, onResponse, " + "File upload success.");

                    String responseString = "";

                    try {
                        responseString = response.body().string();
                        LogUtil.info(logTag + "upload, onResponse, response.body().string(): " + responseString);
                    }
                    catch (Exception e) {
                        LogUtil.error(logTag + "upload, onResponse, exception", e);
                    }

                    postStatus(id, WaivChatFileUploaderEvent.FILE_UPLOAD_SUCCESS, fileName, fileSize, 100, responseString, getExtras());
                }
                else {
                    LogUtil.error(logTag + "upload, onResponse, " + "File upload error.");
                    // A non-2xx response reports percent 100, whereas onFailure reports 0,
                    // whatever progress had been reached.
                    postStatus(id, WaivChatFileUploaderEvent.FILE_UPLOAD_ERROR, fileName, fileSize, 100, "", getExtras());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Also reached after cancel(), since Retrofit reports a cancelled call here, so
                // cancelling ends with the request-failure status.
                LogUtil.error(logTag + "upload, onFailure, " + "onFailure", t);
                postStatus(id, WaivChatFileUploaderEvent.FILE_UPLOAD_EXCEPTION, fileName, fileSize, 0, "", getExtras());
            }
        });

        return true;
    }

    @Override
    public String toString() {
        return "FileUploader{" +
                "lockObjectForHasMap=" + lock +
                ", id='" + id + '\'' +
                ", baseUrl='" + baseUrl + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", formDataName='" + formDataName + '\'' +
                ", file=" + file +
                ", hashMap=" + extras +
                ", fileName='" + fileName + '\'' +
                ", fileSize=" + fileSize +
                ", contentType='" + contentType + '\'' +
                ", responseBodyCall=" + call +
                ", uploadPercent=" + uploadPercent +
                ", status=" + status +
                ", listener=" + listener +
                '}';
    }


    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Copies the entries into the own map, so later changes to newExtras itself are not seen,
     * though the value objects are shared; null is ignored.
     */
    public void addExtras(HashMap<String, Object> newExtras) {
        synchronized (lock) {
            if (newExtras != null) {
                for(Map.Entry<String, Object> entry : newExtras.entrySet()) {
                    this.extras.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * The listener's id parameter shadows the field, while fileName is the outer field.
     */
    private RequestBody createRequestBody(final String id, final File file, final String contentType) {
        return new ProgressRequestBody(id,
                                        file,
                                        contentType,
                                        new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(String id, long bytesWritten, long contentLength) {
                // The float cast avoids long division, which would give 0 until the last chunk.
                // For example, 512000 of 2048000 bytes gives 0.25 × 100 = 25. An empty file never
                // gets here, because writeTo reads nothing.
                uploadPercent = (int) ((float) bytesWritten / contentLength * 100f);
                // Reports contentLength, the file length read when writing began, as the size.
                postStatus(id, WaivChatFileUploaderEvent.FILE_UPLOAD_ING, fileName, contentLength, uploadPercent, "", getExtras());
            }
        });
    }

    /**
     * Called before upload(), call is null; the resulting exception is caught and only logged.
     */
    public void cancel() {
        try {
            this.call.cancel();
        }
        catch (Exception e) {
            LogUtil.error(logTag + "cancel, Exception", e);
        }
    }

    /**
     * Builds "upload-" followed by the current time as yyyyMMddHHmmssSSS, then "." and the
     * extension. On any exception it returns "", and upload() then rejects the uploader.
     */
    private String makeUploadFileName(File file) {
        String newFileName = "";

        try {
            Date now = DateUtil.getCurrentDate();

            // A new formatter is made on each call because SimpleDateFormat is not thread-safe; it
            // uses the default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String fileNameNow = sdf.format(now);
            String fileExt = FileUtil.getFileExtension(file);
            newFileName = "upload" + "-" + fileNameNow + "." + fileExt;
        } catch (Exception e) {
            LogUtil.error(logTag + "makeUploadFileName, Exception", e);
            return newFileName;
        }

        return newFileName;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Sets status first, so isUploading() already matches the new state while the listener runs.
     */
    public void postStatus(String id,
                           int status,
                           String uploadFileName,
                           long uploadFileSize,
                           int uploadPercent,
                           String responseString,
                           HashMap<String, Object> extras) {
        this.status = status;

        if (this.listener != null) {
            this.listener.onStatusChanged(id,
                                        status,
                                        this.fileUrl,
                                        uploadFileName,
                                        uploadFileSize,
                                        uploadPercent);
        }

        BusProvider.getInstance().post(new WaivChatFileUploaderEvent(id, status, uploadFileName, uploadFileSize, uploadPercent, responseString, extras));
    }
}
