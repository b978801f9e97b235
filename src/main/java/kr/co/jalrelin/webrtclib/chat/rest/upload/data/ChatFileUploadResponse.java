/*
 * Holds the JSON reply of a file upload, which Gson fills by field name. Each getter turns a null
 * or empty field into "" and stores that back, so callers never receive null.
 */
package kr.co.jalrelin.webrtclib.chat.rest.upload.data;

import android.text.TextUtils;

public class ChatFileUploadResponse {
    private String filename;
    private String filesize;
    private String response;

    public String getFileName() {
        if (TextUtils.isEmpty(this.filename)) {
            this.filename = "";
        }

        return this.filename;
    }

    public String getFileSize() {
        if (TextUtils.isEmpty(this.filesize)) {
            this.filesize = "";
        }

        return this.filesize;
    }

    public String getResponse() {
        if (TextUtils.isEmpty(this.response)) {
            this.response = "";
        }

        return this.response;
    }

    /**
     * Prints the raw fields, so a missing value shows as null rather than "".
     */
    @Override
    public String toString() {
        return "ChatFileUploadResponse{" +
                "response='" + response + '\'' +
                ", filename='" + filename + '\'' +
                ", filesize='" + filesize + '\'' +
                '}';
    }
}
