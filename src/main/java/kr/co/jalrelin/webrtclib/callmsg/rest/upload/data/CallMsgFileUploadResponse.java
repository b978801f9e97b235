/*
 * Holds an upload's result text, file name and file size as strings, with getters that never
 * return null.
 */
package kr.co.jalrelin.webrtclib.callmsg.rest.upload.data;

import android.text.TextUtils;

public class CallMsgFileUploadResponse {

    /** 업로드 결과 */
    private String response;

    /** 파일 이름 */
    private String filename;

    /** 파일 사이즈 */
    private String filesize;


    public CallMsgFileUploadResponse() {

    }


    public String getFileName() {
        // TextUtils.isEmpty is true for both null and "", so a missing value becomes "" and is
        // stored back; after this call toString prints filename='' rather than filename='null'.
        if(TextUtils.isEmpty(filename))     filename = "";
        return filename;
    }

    public String getFileSize() {
        if(TextUtils.isEmpty(filesize))     filesize = "";
        return filesize;
    }

    public String getResponse() {
        if(TextUtils.isEmpty(response))     response = "";
        return response;
    }


    @Override
    public String toString() {
        return "UploadFileResponse{" +
                "response='" + response + '\'' +
                ", filename='" + filename + '\'' +
                ", filesize='" + filesize + '\'' +
                '}';
    }
}
