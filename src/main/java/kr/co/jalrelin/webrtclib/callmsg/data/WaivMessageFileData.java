package kr.co.jalrelin.webrtclib.callmsg.data;

import java.util.Arrays;

import kr.co.jalrelin.webrtclib.callmsg.data.base.WaivMessageSimpleData;

/**
 * This is received message data.
 *
 * <pre>
 * For send structure:
 * {
 * "type": "file",
 * "message": "Test message(file)",
 * "file_data": [
 * {
 * "name": "******************************",
 * "size": "4840277",
 * "url": "[host]/[path]/******************************"
 * },
 * {
 * "name": "******************************",
 * "size": "408685",
 * "url": "[host]/[path]/******************************"
 * }
 * ]
 * }
 * </pre>
 *
 * <pre>
 * For received structure:
 * {
 * "member_id": "[member_id]",
 * "type": "file",
 * "message": "Test message(file)",
 * "file_data": [
 * {
 * "name": "20200623080800597_20-6-23_8-8-1.jpg",
 * "size": "58268",
 * "url": "[host]/[path]/20200623080800597_20-6-23_8-8-1.jpg",
 * "mime_type": "file",
 * "preview_url": "[host]/[path]/20200623080800597_20-6-23_8-8-1.jpg"
 * },
 * {
 * "name": "20200623080800598_20-6-23_8-8-14.jpg",
 * "size": "142972",
 * "url": "[host]/[path]/20200623080800598_20-6-23_8-8-14.jpg",
 * "mime_type": "file",
 * "preview_url": "[host]/[path]/20200623080800598_20-6-23_8-8-14.jpg"
 * }
 * ]
 * }
 * </pre>
 */
public class WaivMessageFileData implements WaivMessageSimpleData {
    /**
     * Field names must match the JSON keys, because WaivCallMessageEvent fills this class with
     * Gson by field name. Renaming a field stops that key from being read.
     */
    private String member_id;
    private String type;
    private String message;
    /**
     * This stays null when the JSON has no "file_data" array.
     */
    private WaivFileData[] file_data;

    /**
     * This returns the stored array itself, not a copy, so a caller's edits change this object. It
     * may be null.
     */
    public WaivFileData[] getFile_data() {
        return file_data;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setFile_data(WaivFileData[] file_data) {
        this.file_data = file_data;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a missing array and uses WaivFileData.toString for
        // each element.
        return "WaivMessageFileData{" +
                "member_id='" + member_id + '\'' +
                ", type='" + type + '\'' +
                ", message='" + message + '\'' +
                ", file_data=" + Arrays.toString(file_data) +
                '}';
    }

    @Override
    public boolean isDummyData() {
        return false;
    }
}
