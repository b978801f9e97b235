package kr.co.jalrelin.webrtclib.callmsg.event;

import androidx.annotation.IntDef;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.callmsg.rest.upload.data.CallMsgFileUploadResponse;

/**
 * Call message file upload event.
 */
public class WaivCallMessageFileUploaderEvent {
    private static final String TAG = "WaivCallMessageFileUploaderEvent, ";

    /**
     * @hide
     */
    public static final int FILE_UPLOAD_ING = 1;
    /**
     * Progress and success codes are positive and failure codes are negative, so status < 0 covers
     * both FILE_UPLOAD_ERROR and FILE_UPLOAD_EXCEPTION.
     */
    public static final int FILE_UPLOAD_SUCCESS = 2;
    public static final int FILE_UPLOAD_ERROR = -1;
    public static final int FILE_UPLOAD_EXCEPTION = -2;

    /**
     * @hide
     */
    @IntDef(flag = true,
            value = {
                    FILE_UPLOAD_ING,
                    FILE_UPLOAD_SUCCESS,
                    FILE_UPLOAD_ERROR,
                    FILE_UPLOAD_EXCEPTION
            })
    @Retention(RetentionPolicy.SOURCE)
    @interface Status {
    }

    private String id;
    private int status;
    private String fileName;
    private long fileSize;
    private int percent;
    private String responseData;
    /**
     * The map is never null. The constructor copies the caller's entries into it, so later puts or
     * removes on the caller's map do not show here. The value objects themselves are shared.
     */
    HashMap<String, Object> hashMap = new HashMap<>();

    /**
     * This is set only for FILE_UPLOAD_SUCCESS when responseData parses. Otherwise it stays null,
     * and every getResponse* method returns "".
     */
    private CallMsgFileUploadResponse callMsgFileUploadResponseForSuccess;

    /**
     * @param id           Upload identifier.
     * @param status       see {@link Status}
     * @param fileName     File name.
     * @param fileSize     File size.
     * @param percent      File upload complete percent.
     * @param responseData Response data when the file upload is completed.
     * @param hashMap      Additional data copied into this event.
     */
    public WaivCallMessageFileUploaderEvent(String id, @Status int status, String fileName, long fileSize, int percent, String responseData, HashMap<String, Object> hashMap) {
        this.id = id;
        this.status = status;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.percent = percent;
        this.responseData = responseData;
        // A null map leaves this event with an empty map.
        if (hashMap != null) {
            this.hashMap.putAll(hashMap);
        }

        // Only a success event parses the response. Progress and failure events keep responseData
        // as raw text.
        if (this.status == FILE_UPLOAD_SUCCESS) {
            Gson gson = new GsonBuilder().create();
            try {
                LogUtil.info(TAG + "responseData: '" + this.responseData + "'");
                // fromJson returns null for null or empty responseData, which is then logged below
                // as null.
                callMsgFileUploadResponseForSuccess = gson.fromJson(this.responseData, CallMsgFileUploadResponse.class);
            } catch (JsonSyntaxException e) {
                callMsgFileUploadResponseForSuccess = null;

                LogUtil.error(TAG + "JsonSyntaxException", e);
            } catch (Exception e) {
                callMsgFileUploadResponseForSuccess = null;

                LogUtil.error(TAG + "Exception", e);
            }

            if (callMsgFileUploadResponseForSuccess != null) {
                LogUtil.info(TAG + "uploadFileResponseForSuccess.toString: " + callMsgFileUploadResponseForSuccess.toString());
            } else {
                LogUtil.info(TAG + "uploadFileResponseForSuccess is null");
            }
        }
    }

    /**
     * File name.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * File size.
     *
     * @return File size.
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * Additional data copied into this event.
     */
    public HashMap<String, Object> getHashMap() {
        // This returns the internal map, so changes made through it change this event.
        return hashMap;
    }

    /**
     * Upload identifier.
     *
     * @return string.
     */
    public String getId() {
        return id;
    }

    /**
     * File upload completion percentage.
     *
     * @return Percent.
     */
    public int getPercent() {
        return percent;
    }

    /**
     * Response data when the file upload is completed.
     *
     * @return Response data.
     */
    public String getResponseData() {
        return responseData;
    }

    /**
     * File name of response data from file upload result.
     *
     * <p>ex)
     * <pre>
     * responseData:
     * {"fileName":"20200617150354325_ImageResize_201911180035544241.jpg","fileSize":"88957","status":false}
     * ,
     * responseFileName:
     * ImageResize_201911180035544241.jpg
     * responseFileSize:
     * "88957"
     * </pre>
     * @return File name, or an empty string if it has no "_" prefix.
     */
    public String getResponseFileName() {
        if (callMsgFileUploadResponseForSuccess == null) {
            LogUtil.error(TAG + "getResponseFileName, uploadFileResponse is null.");
            return "";
        }

        String responseFileName = "";
        String[] array = null;
        try {
            // With a limit of 2, the split cuts only at the first "_". For example,
            // "20200617150354325_ImageResize_201911180035544241.jpg" gives ["20200617150354325",
            // "ImageResize_201911180035544241.jpg"]. A name with no "_" gives one element, and the
            // result is "".
            array = callMsgFileUploadResponseForSuccess.getFileName().split("_", 2);
        } catch (Exception e) {
            LogUtil.error("getFileName, ", e);
        }
        // A failed split leaves array null, which also yields "".
        if (array != null && array.length >= 2) {
            responseFileName = array[1];
        }

        return responseFileName;
    }

    /**
     * File size of response data from file upload result.
     *
     * @return File size.
     */
    public String getResponseFileSize() {
        if (callMsgFileUploadResponseForSuccess == null) {
            LogUtil.error(TAG + "getResponseFileSize, uploadFileResponse is null.");
            return "";
        }

        // The size stays text, for example "88957".
        String responseFileSize = callMsgFileUploadResponseForSuccess.getFileSize();
        return responseFileSize;
    }

    /**
     * File URL of response data from file upload result.
     *
     * @return File URL.
     */
    public String getResponseFileUrl() {
        if (callMsgFileUploadResponseForSuccess == null) {
            LogUtil.error(TAG + "getResponseFileUrl, uploadFileResponse is null.");
            return "";
        }

        // The URL is the response's full fileName, prefix included. Unlike getResponseFileName(),
        // it is not split.
        String responseFileUrl = callMsgFileUploadResponseForSuccess.getFileName();
        return responseFileUrl;
    }

    /**
     * Status name.
     *
     * <p>
     * FILE_UPLOAD_ING - File upload is in progress.
     * <p>
     * FILE_UPLOAD_SUCCESS - File upload succeeded.
     * <p>
     * FILE_UPLOAD_ERROR - File upload failed.
     * <p>
     * FILE_UPLOAD_EXCEPTION - File upload error or exception occurs.
     *
     * @return Status name.
     */
    public static String getStatusName(int status) {
        // This is static, so a raw status can be named without an event. Unknown values give "".
        String statusString = "";
        switch (status) {
            case FILE_UPLOAD_ING:
                statusString = "FILE_UPLOAD_ING";
                break;
            case FILE_UPLOAD_SUCCESS:
                statusString = "FILE_UPLOAD_SUCCESS";
                break;
            case FILE_UPLOAD_ERROR:
                statusString = "FILE_UPLOAD_ERROR";
                break;
            case FILE_UPLOAD_EXCEPTION:
                statusString = "FILE_UPLOAD_EXCEPTION";
                break;
            default:
                statusString = "";
                break;
        }
        return statusString;
    }

    /**
     * @see Status
     */
    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // The parsed response object is not printed; only the raw responseData is.
        return "WaivCallMessageFileUploaderEvent{" +
                "id='" + id + '\'' +
                ", status=" + status +
                ", fileName='" + fileName + '\'' +
                ", fileSize=" + fileSize +
                ", percent=" + percent +
                ", responseData='" + responseData + '\'' +
                ", hashMap=" + hashMap +
                '}';
    }

}
