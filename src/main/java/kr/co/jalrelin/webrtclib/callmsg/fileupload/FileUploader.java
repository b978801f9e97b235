/*
 * Uploads one local file as a multipart POST and reports its progress and outcome. The constructor
 * fixes a generated upload name, the size and the MIME type, and merges the caller's extra data.
 * upload() checks these values, builds a Retrofit call through RetrofitFactory with a
 * ProgressRequestBody, and enqueues it. Every status change goes through notifyStatus, which
 * records the status, calls the optional StatusListener and posts a
 * WaivCallMessageFileUploaderEvent on the shared bus with the same extra-data map.
 */
package kr.co.jalrelin.webrtclib.callmsg.fileupload;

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
import kr.co.jalrelin.webrtclib.callmsg.event.WaivCallMessageFileUploaderEvent;
import kr.co.jalrelin.webrtclib.network.retrofit.RetrofitFactory;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 파일 업로드 작업을 담당하는 객체.
 */
public class FileUploader {
    private static final String logPrefix = "waiv, call message, file_upload, ";

    /**
     * Guards hashMap; updateHashMap and getHashMap both synchronize on it.
     */
    private Object lockObjectForHasMap;
    // 클라이언트 식별 값.
    private String id;
    private String baseUrl;
    private String fileUrl;
    /**
     * Multipart form field name under which the file part is sent.
     */
    private String formDataName;
    private File file;
    // 상태 이벤트에 함께 전달되는 데이터.
    private HashMap<String, Object> hashMap;

    /**
     * Generated upload name, not the local file's name; it is empty when generation failed, and
     * upload() then refuses to run.
     */
    private String fileName;
    private long fileSize;
    private String contentType;
    /**
     * Null until upload() runs, and replaced by each later upload(), so cancel() reaches only the
     * newest call.
     */
    private Call<ResponseBody> responseBodyCall;

    /**
     * Whole percent of bytes written, as last reported by the progress callback.
     */
    private int uploadPercent;
    /**
     * Last status given to notifyStatus; it is 0 before any event.
     */
    private int status;

    private StatusListener listener;

    public FileUploader(@Nullable String id,
                        @NonNull String baseUrl,
                        @NonNull String fileUrl,
                        @NonNull String formDataName,
                        @NonNull File file,
                        @Nullable HashMap<String, Object> hashMap) {
        lockObjectForHasMap = new Object();
        this.hashMap = new HashMap<>();

        this.baseUrl = baseUrl;
        this.fileUrl = fileUrl;
        this.formDataName = formDataName;
        this.file = file;
        updateHashMap(hashMap);

        // 업로드 파일 이름은 기기에서 생성한다.
        try {
            // makeUploadFileName catches its own errors and returns "" instead; if the extension
            // or MIME lookup throws, contentType stays null and upload() returns false.
            fileName = makeUploadFileName(file);

            fileSize = file.length();

            // content type
            String fileExtension = FileUtil.getFileExtension(file);
            contentType = FileUtil.getMimeType(fileExtension);
        } catch (Exception e) {
            LogUtil.error(logPrefix + "FileUploader, exception", e);
        }

        // With no caller id the generated name becomes the id, so two uploaders built in the same
        // millisecond for files with the same extension share an id.
        if (TextUtils.isEmpty(id)) {
            this.id = fileName;
        }
        else {
            this.id = id;
        }

    }

    /**
     * Returns the live map, not a copy; events hold this reference, so entries added later by
     * updateHashMap also appear in events already posted.
     */
    public HashMap<String, Object> getHashMap() {
        synchronized (lockObjectForHasMap) {
            return hashMap;
        }
    }

    public String getId() {
        return id;
    }

    public int getUploadPercent() {
        return uploadPercent;
    }

    public boolean isUploading() {
        // 1: 업로드 중
        return status == WaivCallMessageFileUploaderEvent.FILE_UPLOAD_ING;
    }

    /**
     * Returns false with no network work when a required value is missing; true only means the
     * call was enqueued, and the outcome comes later through notifyStatus. File.length() returns 0
     * for a missing file, so a missing file passes the size check.
     */
    public boolean upload() {
        if (TextUtils.isEmpty(baseUrl)) {
            LogUtil.error(logPrefix + "upload, baseUrl is empty. return.");
            return false;
        }

        if (TextUtils.isEmpty(fileUrl)) {
            LogUtil.error(logPrefix + "upload, fileUrl is empty. return.");
            return false;
        }

        if (TextUtils.isEmpty(formDataName)) {
            LogUtil.error(logPrefix + "upload, formDataName is empty. return.");
            return false;
        }

        if (file == null) {
            LogUtil.error(logPrefix + "upload, file is null. return.");
            return false;
        }

        if (TextUtils.isEmpty(contentType)) {
            LogUtil.error(logPrefix + "upload, contentType is empty. return.");
            return false;
        }

        if (TextUtils.isEmpty(fileName)) {
            LogUtil.error(logPrefix + "upload, fileName is empty. return.");
            return false;
        }

        // Re-read so that a file changed after construction is reported with its current length.
        fileSize = file.length();
        if (fileSize < 0) {
            LogUtil.error(logPrefix + "upload, file size is less than zero. return.");
            return false;
        }

        if (TextUtils.isEmpty(contentType)) {
            LogUtil.error(logPrefix + "upload, contentType is empty. return.");
            return false;
        }

        // Each upload builds its own Retrofit and OkHttp client.
        Retrofit retrofit = RetrofitFactory.create(baseUrl);

        // The id goes into the body so that progress events carry this uploader's id.
        RequestBody requestBody = createRequestBody(id, file, contentType);

        // The server receives the generated fileName as the part's filename, not the local name.
        MultipartBody.Part multipartBodyPart = MultipartBody.Part.createFormData(formDataName, fileName, requestBody);

        FileUploadApi fileUploadApi = retrofit.create(FileUploadApi.class);

        responseBodyCall = fileUploadApi.uploadFile(fileUrl, multipartBodyPart);

        // Posted before enqueue, so the progress events and the result, which run on other
        // threads, always follow this status-1, 0-percent event.
        notifyStatus(id, WaivCallMessageFileUploaderEvent.FILE_UPLOAD_ING, fileName, fileSize, 0, "", getHashMap());

        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only HTTP 2xx counts as success; any other code is reported as FILE_UPLOAD_ERROR
                // with percent 100 and an empty body.
                if (response.isSuccessful()) {
                    LogUtil.info(logPrefix + "upload, onResponse, File upload success.");

                    String responseBodyString = "";
                    try {
                        // string() reads the whole body; if reading fails, success is still
                        // reported, with an empty body.
                        responseBodyString = response.body().string();
                        LogUtil.info(logPrefix + "upload, onResponse, response.body().string(): " + responseBodyString);
                    } catch (Exception e) {
                        LogUtil.error(logPrefix + "upload, onResponse, exception", e);
                        responseBodyString = "";
                    }

                    // 업로드 성공시 100 percent 로 상태 변경 한다. (2: 성공)
                    notifyStatus(id, WaivCallMessageFileUploaderEvent.FILE_UPLOAD_SUCCESS, fileName, fileSize, 100, responseBodyString, getHashMap());
                }
                else {
                    LogUtil.error(logPrefix + "upload, onResponse, File upload error.");

                    // -1: 응답 오류
                    notifyStatus(id, WaivCallMessageFileUploaderEvent.FILE_UPLOAD_ERROR, fileName, fileSize, 100, "", getHashMap());
                }
            }

            // Retrofit calls this on network failure and also when the call is cancelled, so
            // cancel() ends in FILE_UPLOAD_EXCEPTION with percent 0.
            @Override
            public void onFailure(Call call, Throwable t) {
                LogUtil.error(logPrefix + "upload, onFailure, onFailure", t);

                // -2: 요청 실패
                notifyStatus(id, WaivCallMessageFileUploaderEvent.FILE_UPLOAD_EXCEPTION, fileName, fileSize, 0, "", getHashMap());
            }
        });

        return true;
    }

    @Override
    public String toString() {
        return "FileUploader{" +
                "lockObjectForHasMap=" + lockObjectForHasMap +
                ", id='" + id + '\'' +
                ", baseUrl='" + baseUrl + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", formDataName='" + formDataName + '\'' +
                ", file=" + file +
                ", hashMap=" + hashMap +
                ", fileName='" + fileName + '\'' +
                ", fileSize=" + fileSize +
                ", contentType='" + contentType + '\'' +
                ", responseBodyCall=" + responseBodyCall +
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
     * 키와 값을 추가한다. 같은 키값이 이미 존재하는 경우 기존 값을 덮어 쓴다.
     * @param data
     */
    public void updateHashMap(HashMap<String, Object> data) {
        // A null argument changes nothing; otherwise entries are merged into the one shared map,
        // and HashMap keeps null keys and values.
        synchronized (lockObjectForHasMap) {
            if (data != null) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    hashMap.put(entry.getKey(), entry.getValue());
                }
            }
        }

    }

    private RequestBody createRequestBody(String uploaderId, File file, String contentType) {

        RequestBody requestBody = new ProgressRequestBody(uploaderId, file, contentType, new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(String uploaderId, long numBytes, long totalBytes) {
                // Example: 1024 of 4096 bytes gives 1f*1024/4096*100 = 25; the float keeps the
                // fraction that long division would drop. ProgressRequestBody reaches end of file
                // before any callback for an empty file, so totalBytes is never 0 here.
                uploadPercent = (int) (1f * numBytes / totalBytes * 100);
                // Progress events report as fileSize the length read while writing, not the stored
                // fileSize.
                notifyStatus(uploaderId, WaivCallMessageFileUploaderEvent.FILE_UPLOAD_ING, fileName, totalBytes, uploadPercent, "", getHashMap());
            }
        });

        return requestBody;
    }

    public void cancel() {
        try {
            // Before any upload() the call is null; the resulting exception is caught and logged,
            // so cancelling then does nothing.
            responseBodyCall.cancel();
        } catch (Exception e) {
            LogUtil.error(logPrefix + "cancel, Exception", e);
        }
    }

    private String makeUploadFileName(File file) {
        String result = "";
        try {
            Date currentDate = DateUtil.getCurrentDate();

            // Example: for photo.jpg the result is "upload-", a 17-digit timestamp down to
            // milliseconds, then ".jpg"; on any exception the result is "".
            String dateString = (new SimpleDateFormat("yyyyMMddHHmmssSSS")).format(currentDate);

            result = "upload-" + dateString + "." + FileUtil.getFileExtension(file);

        } catch (Exception e) {
            LogUtil.error(logPrefix + "makeUploadFileName, Exception", e);
            result = "";
        }

        return result;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    public interface StatusListener {
        /**
         * The fileUrl given to listeners is the upload endpoint, not the file's location.
         */
        void onStatusChanged(String id, int status, String fileUrl, String fileName, long fileSize, int percent);
    }

    private void notifyStatus(String uploaderId, int status, String fileName, long fileSize, int uploadPercent, String body, HashMap<String, Object> hashMap) {
        this.status = status;

        // Copied to a local so that a concurrent setListener(null) cannot clear it between the
        // check and the call.
        StatusListener listener = this.listener;
        if (listener != null) {
            // The listener runs before the bus post, on the thread that triggered the status
            // change.
            listener.onStatusChanged(uploaderId, status, fileUrl, fileName, fileSize, uploadPercent);
        }

        WaivCallMessageFileUploaderEvent ev = new WaivCallMessageFileUploaderEvent(
                uploaderId, status, fileName, fileSize, uploadPercent, body, hashMap);
        BusProvider.getInstance().post(ev);

    }


}
