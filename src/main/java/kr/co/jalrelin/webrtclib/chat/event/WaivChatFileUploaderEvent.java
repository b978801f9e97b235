/*
 * Carries one file upload notification: an id, a status code, the local file name and size, a
 * percent and the raw server reply. When the status is FILE_UPLOAD_SUCCESS, the constructor parses
 * the reply with Gson into a ChatFileUploadResponse. Any other status, or a failed parse, leaves
 * that parsed object null. The getResponseFile* methods read from the parsed object and return ""
 * when it is null, so only a successful event whose reply parsed yields server values.
 */
package kr.co.jalrelin.webrtclib.chat.event;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.chat.rest.upload.data.ChatFileUploadResponse;

public class WaivChatFileUploaderEvent {
// 진행률, 파일명, 파일사이즈를 던져 주고, 완료 되면 콜백 함수의 데이터도 함께 던져야 한다.
    private static final String TAG = "WaivChatFileUploaderEvent, ";

    private String id;
    private int status;
    private String fileName;
    private long fileSize;
    private int percent;
    private String responseData;
    private ChatFileUploadResponse chatFileUploadResponseForSuccess;

    /**
     * Entries from the constructor argument are copied in with putAll, so adding to or removing
     * from the caller's map later does not change this one; getHashMap hands out this map itself.
     */
    HashMap<String, Object> hashMap = new HashMap<String, Object>();
    /**
     * Failures are negative, progress is 1 and completion is 2; getStatusName turns each code into
     * its constant's name.
     */
    public static final int FILE_UPLOAD_ERROR = -1;
    public static final int FILE_UPLOAD_EXCEPTION = -2;
    public static final int FILE_UPLOAD_ING = 1;
    public static final int FILE_UPLOAD_SUCCESS = 2;

    /**
     * aHashMap may be null, in which case the extra map stays empty.
     */
    public WaivChatFileUploaderEvent(String aId, int aStatus, String aFileName, long aFileSize, int aPercent, String aResponseData, HashMap<String, Object> aHashMap) {
        this.id = aId;
        this.status = aStatus;
        this.fileName = aFileName;
        this.fileSize = aFileSize;
        this.percent = aPercent;
        this.responseData = aResponseData;

        if (null != aHashMap) {
            hashMap.putAll(aHashMap);
        }

        // Only a success event parses responseData; progress and failure events keep the parsed
        // response null.
        if (this.status == FILE_UPLOAD_SUCCESS) {
            Gson gson = new GsonBuilder().create();

            try {
                LogUtil.info(TAG + "responseData: '" + this.responseData + "'");
                // Gson fills the response's private fields by field name, so the JSON keys must be
                // filename, filesize and response.
                chatFileUploadResponseForSuccess = gson.fromJson(this.responseData, ChatFileUploadResponse.class);
            } catch (JsonSyntaxException e) {
                chatFileUploadResponseForSuccess = null;
                LogUtil.error(TAG + "JsonSyntaxException", e);
            } catch (Exception e) {
                chatFileUploadResponseForSuccess = null;
                LogUtil.error(TAG + "Exception", e);
            }

            if (null != chatFileUploadResponseForSuccess) {
                LogUtil.info(TAG + "uploadFileResponseForSuccess.toString: " + chatFileUploadResponseForSuccess.toString());
            } else {
                LogUtil.info(TAG + "uploadFileResponseForSuccess is null");
            }
        } else {
            chatFileUploadResponseForSuccess = null;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public HashMap<String, Object> getHashMap() {
        return hashMap;
    }

    public String getId() {
        return id;
    }

    public int getPercent() {
        return percent;
    }

    public String getResponseData() {
        return responseData;
    }

    /**
     * Returns the server file name after its first "_". For example, "abc_report.pdf" gives
     * "report.pdf" and "a_b_c.txt" gives "b_c.txt". A name without "_" gives "".
     */
    public String getResponseFileName() {
        if (null == this.chatFileUploadResponseForSuccess) {
            LogUtil.error(TAG + "getResponseFileName, uploadFileResponse is null.");

            return "";
        } else {
            String[] result = null;

            try {
                // An empty server name comes back as "", which splits into a single element, so
                // the length check below returns "".
                result = this.chatFileUploadResponseForSuccess.getFileName().split("_", 2);
            } catch (Exception e) {
                LogUtil.error("getFileName, ", e);
            }

            if (null != result && result.length >= 2) {
                return result[1];
            } else {
                return "";
            }
        }
    }

    /**
     * Returns the server's size string as sent, or "" when it is absent or nothing was parsed.
     */
    public String getResponseFileSize() {
        if (null == this.chatFileUploadResponseForSuccess) {
            LogUtil.error(TAG + "getResponseFileSize, uploadFileResponse is null.");

            return "";
        } else {
            return this.chatFileUploadResponseForSuccess.getFileSize();
        }
    }

    /**
     * Returns the full server name with its prefix, unlike getResponseFileName, which drops
     * everything up to the first "_".
     */
    public String getResponseFileUrl() {
        if (null == this.chatFileUploadResponseForSuccess) {
            LogUtil.error(TAG + "getResponseFileUrl, uploadFileResponse is null.");

            return "";
        } else {
            return this.chatFileUploadResponseForSuccess.getFileName();
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * A code that matches no case, such as 0, gives "".
     */
    public static String getStatusName(int aStatus) {
        String result = "";

        switch (aStatus) {
            case FILE_UPLOAD_ERROR:
                result = "FILE_UPLOAD_ERROR";

                break;
            case FILE_UPLOAD_ING:
                result = "FILE_UPLOAD_ING";

                break;
            case FILE_UPLOAD_SUCCESS:
                result = "FILE_UPLOAD_SUCCESS";

                break;
            case FILE_UPLOAD_EXCEPTION:
                result = "FILE_UPLOAD_EXCEPTION";

                break;
        }

        return result;
    }
}
