package kr.co.jalrelin.webrtclib.callmsg.data;

import kr.co.jalrelin.webrtclib.callmsg.data.base.WaivMessageSimpleData;

/**
 * This is received message data (The name: member_id).
 *
 * <pre>
 * For send structure:
 * {"type": "text", "message": "Test message(text)" }
 * </pre>
 *
 * <pre>
 * For received structure:
 * {
 * "member_id": "[member_id]",
 * "type": "text",
 * "message": "Test message(text)"
 * }
 * </pre>
 */
public class WaivMessageTextData implements WaivMessageSimpleData {
    /**
     * These defaults apply when the public constructor is used. With no no-argument constructor,
     * Gson may build the object without running them, so a parsed message missing "member_id" can
     * hold null.
     */
    private String member_id = "";
    private String type = TYPE_TEXT;
    private String message;

    /**
     * WaivCallMessageEvent also uses this constructor for unknown types. It wraps the whole raw
     * string as the message, with type "text".
     */
    public WaivMessageTextData(String message) {
        this.message = message;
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

    @Override
    public String toString() {
        return "WaivMessageTextData{" +
                "member_id='" + member_id + '\'' +
                ", type='" + type + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    @Override
    public boolean isDummyData() {
        return false;
    }
}
