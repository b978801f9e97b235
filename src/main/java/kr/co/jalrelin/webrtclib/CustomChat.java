/*
 * Gives apps one static entry point for chat over the call channel. It forwards event
 * registration, start/stop, login and hangup to Waiv. It sends text or file-link messages as
 * Gson-built JSON through Waiv.requestCallMessage, and drives file uploads through the
 * FileUploadManager singleton. Sending a file takes two steps: an upload is queued (or queued and
 * started) and its id is returned, then the caller passes the file's download suffix to
 * sendFileURL, which sends it as a file message.
 */
package kr.co.jalrelin.webrtclib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.HashMap;

import kr.co.jalrelin.lib.common.util.FileUtil;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.callmsg.data.WaivFileData;
import kr.co.jalrelin.webrtclib.callmsg.data.WaivMessageFileData;
import kr.co.jalrelin.webrtclib.callmsg.data.WaivMessageTextData;
import kr.co.jalrelin.webrtclib.callmsg.data.base.WaivMessageSimpleData;
import kr.co.jalrelin.webrtclib.fileupload.FileUploadManager;

public class CustomChat {

    private static final String LOG_PREFIX = "CustomChat, ";

    public static void registerEvent(Object obj) {
        Waiv.registerEvent(obj);
    }

    public static void unregisterEvent(Object obj) {
        Waiv.unregisterEvent(obj);
    }

    /**
     * Returns Waiv's result code unchanged; stop, close and the other delegating methods do the
     * same.
     */
    public static int start(Context context) {
        return Waiv.start(context);
    }

    public static int stop(Context context) {
        return Waiv.stop(context);
    }

    /**
     * Logs in through Waiv.requestLogin, passing the device phone number (or "android") in two
     * argument positions. Apart from websocketUrl, realm and uri, every other argument is a fixed
     * literal. Waiv's result code is returned as is.
     */
    public static int connect(Context context, String websocketUrl, String realm, String uri) {
        String number = CustomChat.getPhoneNumber(context);
        return  Waiv.requestLogin(
                context,
                websocketUrl,
                realm,
                0,
                5000,
                uri,
                "0000",
                number,
                number,
                "null",
                true,
                "direct_m",
                "",
                "",
                ""
        );
    }

    /**
     * Closing maps to a hangup request, not a logout.
     */
    public static int close() {
        return Waiv.requestHangup();
    }

    // 단말 전화번호, 없거나 읽을 권한이 없으면 "android"
    @SuppressLint("MissingPermission")
    private static String getPhoneNumber(Context context) {
        TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String mPhoneNumber;
        // A missing permission surfaces as a SecurityException and is turned into the fallback
        // instead of failing connect. A null or empty number gets the same fallback, so callers
        // never receive null.
        try { mPhoneNumber = tMgr.getLine1Number(); } catch (SecurityException e) { return "android"; }
        if(TextUtils.isEmpty(mPhoneNumber)) { return "android"; }
        return mPhoneNumber;
    }

    /**
     * 메시지 전송
     */

    public static int sendMessage(String message) {
        WaivMessageTextData data = new WaivMessageTextData(message.replace("'", "‘"));
        String json = new GsonBuilder().create().toJson(data);
        return Waiv.requestCallMessage(json);
    }

    /**
     * 파일 전송
     * 업로드된 파일의 URL 정보를 통화 메시지로 전송
     */
    public static int sendFileURL(Context context, String fileDownloadUrlSuffix, String fileName, String fileSize) {

        // Checks run in this order and the first failure is returned; nothing is sent on failure.
        // For example, a null context with an empty name still gives COMMON_CONTEXT_IS_NULL
        // (-9001).
        if (context == null) {
            return Const.ResultCode.Error.COMMON_CONTEXT_IS_NULL;
        }

        if (TextUtils.isEmpty(fileDownloadUrlSuffix)) {
            return Const.ResultCode.Error.FILE_URL_EMPTY;
        }

        if (TextUtils.isEmpty(fileName)) {
            return Const.ResultCode.Error.FILE_NAME_EMPTY;
        }

        if (TextUtils.isEmpty(fileSize)) {
            return Const.ResultCode.Error.FILE_SIZE_EMPTY;
        }

        // The MIME type comes from the name's extension, not from the file contents.
        String extension = FileUtil.getFileExtension(fileName);
        String mimeType = FileUtil.getMimeType(extension);

        // With suffix "x.png", fileUrl is server() +
        // "/pyramid/interface/chat/download3?fileName=x.png", and thumbnailUrl puts "thumbnail//"
        // before "x.png". fileUrl is only logged; the message carries the raw suffix as url and
        // thumbnailUrl as preview_url.
        String fileUrl = Const.CallMessageFile.getDownloadFileBaseUrl(context) + fileDownloadUrlSuffix;
        String thumbnailUrl = Const.CallMessageFile.getDownloadPreviewBaseUrl(context) + fileDownloadUrlSuffix;

        LogUtil.info(LOG_PREFIX + "sendFileURL, fileName: '" + fileName + "'");
        LogUtil.info(LOG_PREFIX + "sendFileURL, fileSize: '" + fileSize + "'");
        LogUtil.info(LOG_PREFIX + "sendFileURL, fileUrl: '" + fileUrl + "'");
        LogUtil.info(LOG_PREFIX + "sendFileURL, previewUrl: '" + thumbnailUrl + "'");
        LogUtil.info(LOG_PREFIX + "sendFileURL, extension: '" + extension + "'");
        LogUtil.info(LOG_PREFIX + "sendFileURL, mimeType: '" + mimeType + "'");

        // The message carries an array holding exactly one file entry.
        WaivFileData[] fileData = new WaivFileData[1];
        fileData[0] = new WaivFileData();
        fileData[0].setName(fileName);
        fileData[0].setSize(fileSize);
        fileData[0].setUrl(fileDownloadUrlSuffix);
        fileData[0].setMime_type(mimeType);
        fileData[0].setPreview_url(thumbnailUrl);

        // member_id and message are sent empty; TYPE_FILE marks this as a file message.
        WaivMessageFileData data = new WaivMessageFileData();
        data.setMember_id("");
        data.setType(WaivMessageSimpleData.TYPE_FILE);
        data.setMessage("");
        data.setFile_data(fileData);

        Gson gson = new GsonBuilder().create();
        String strJson = gson.toJson(data);
        LogUtil.info(LOG_PREFIX + "sendFileURL, strJson: " + strJson);

        return Waiv.requestCallMessage(strJson);
    }

    /**
     * 파일 전송
     * 1. [파일 업로드 예약] 파일 업로드를 예약하고 업로드 id를 반환
     * 2. [파일 업로드 요청] uploadFileCallMsg()에 업로드 id를 넘겨 업로드 시작
     */
    public static String addFileCallMsg(Context context, String key, File file, HashMap<String, Object> hashMap) {

        // Returns "" when the file is null, so an empty id means nothing was queued. The upload is
        // only queued here; uploadFileCallMsg must be called with the returned id to start it.
        String tempFileClientId = "";

        if (file == null) {
            LogUtil.error(LOG_PREFIX + "addFileCallMsg, file is null.");
            return tempFileClientId;
        }

        // A null parameter map is replaced, so the uploader always receives a map.
        if (hashMap == null) {
            hashMap = new HashMap<>();
        }

        String uploadBaseUrl = Const.CallMessageFile.getUploadBaseUrl(context);
        String uploadUrl = Const.CallMessageFile.getUploadPath();

        LogUtil.info(LOG_PREFIX + "addFileCallMsg, id: '" + tempFileClientId + "'" + ", uploadBaseUrl: '" + uploadBaseUrl + "', uploadPath: '" + uploadUrl + "'");

        // The returned id is the uploader's own getId(), which FileUploadManager later matches
        // keys against.
        tempFileClientId = FileUploadManager.getInstance().enqueueUpload(key, uploadBaseUrl, uploadUrl, "fileId", file, hashMap);
        return tempFileClientId;
    }

    /**
     * Same as addFileCallMsg, but the upload starts right away, so no uploadFileCallMsg call is
     * needed.
     */
    public static String uploadFileCallMsgDirect(Context context, String key, File file, HashMap<String, Object> hashMap) {

        String tempFileClientId = "";

        if (file == null) {
            LogUtil.error(LOG_PREFIX + "uploadFileCallMsgDirect, file is null.");
            return tempFileClientId;
        }

        if (hashMap == null) {
            hashMap = new HashMap<>();
        }

        String uploadBaseUrl = Const.CallMessageFile.getUploadBaseUrl(context);
        String uploadUrl = Const.CallMessageFile.getUploadPath();

        LogUtil.info(LOG_PREFIX + "uploadFileCallMsgDirect, id: '" + tempFileClientId + "'" + ", uploadBaseUrl: '" + uploadBaseUrl + "', uploadPath: '" + uploadUrl + "'");

        tempFileClientId = FileUploadManager.getInstance().enqueueAndStart(key, uploadBaseUrl, uploadUrl, "fileId", file, hashMap);
        return tempFileClientId;
    }

    /**
     * Returns false when no listed uploader has this id, for instance after it succeeded or failed
     * and was removed. Otherwise it returns the uploader's own upload() result.
     */
    public static boolean uploadFileCallMsg(String key) {
        return FileUploadManager.getInstance().startUpload(key);
    }

    public static void uploadCancelAllCallMsg() {
        FileUploadManager.getInstance().cancelAll();
    }

    /**
     * An unknown id is only logged.
     */
    public static void uploadCancelCallMsg(String key) {
        FileUploadManager.getInstance().cancelUpload(key);
    }

    public static boolean checkFileSize(File file, long fileSizeLimit) {
        return Waiv.checkFileSize(file, fileSizeLimit);
    }

    public static boolean isSupportFileFormat(File file, String[] extensionList) {
        return Waiv.isSupportFileFormat(file, extensionList);
    }

    public static File getFile(Context context, Uri uri) {
        return Waiv.getFile(context, uri);
    }

}
