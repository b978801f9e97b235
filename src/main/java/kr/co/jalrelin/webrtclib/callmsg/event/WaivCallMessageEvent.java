package kr.co.jalrelin.webrtclib.callmsg.event;

import androidx.annotation.IntDef;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.callmsg.data.WaivMessageData;
import kr.co.jalrelin.webrtclib.callmsg.data.WaivMessageFileData;
import kr.co.jalrelin.webrtclib.callmsg.data.WaivMessageTextData;
import kr.co.jalrelin.webrtclib.callmsg.data.base.WaivMessageSimpleData;

/**
 * Call message event callback.
 */
public class WaivCallMessageEvent {
    /**
     * Event type.
     */
    public static final int EVENT_READ_MESSAGE = 1;
    public static final int EVENT_SEND_MESSAGE = 2;

    /**
     * @hide
     */
    @IntDef(flag = true,
            value = {
                    EVENT_READ_MESSAGE,
                    EVENT_SEND_MESSAGE
            })
    @Retention(RetentionPolicy.SOURCE)
    @interface Event {
    }

    private static final String TAG = "WaivCallMessageEvent, ";

    private int event;
    private String type;
    private WaivMessageSimpleData waivMessageSimpleData;

    /**
     * @param event see {@link Event}
     * @param data  Json format
     * @see WaivMessageFileData
     * @see WaivMessageTextData
     */
    public WaivCallMessageEvent(@Event int event, String data) {
        this.event = event;
        // The data is parsed twice: once into WaivMessageData to read "type", then into the class
        // chosen for that type.
        Gson gson = new GsonBuilder().create();
        try {
            // For null or empty data, fromJson returns null. The resulting NullPointerException is
            // caught by the general catch, which sets type to "".
            this.type = gson.fromJson(data, WaivMessageData.class).getType();
        } catch (JsonSyntaxException e) {
            LogUtil.error(TAG + "WaivCallMessageEvent, get type, JsonSyntaxException", e);
            this.type = "";
        } catch (Exception e) {
            LogUtil.error(TAG + "WaivCallMessageEvent, get type, Exception", e);
            this.type = "";
        }
        // JSON without a "type" field is handled as an unknown type
        if (this.type == null) {
            this.type = "";
        }

        // Matching is exact and case-sensitive, so "Text" or "FILE" goes to the default branch.
        switch (type) {
            case WaivMessageSimpleData.TYPE_TEXT:
                waivMessageSimpleData = gson.fromJson(data, WaivMessageTextData.class);
                break;
            case WaivMessageSimpleData.TYPE_FILE:
                waivMessageSimpleData = gson.fromJson(data, WaivMessageFileData.class);
                break;
            default:
                // Unknown, missing or unreadable types keep the raw string as a text message.
                // getType() here then returns "", while this object's getType() returns "text".
                waivMessageSimpleData = new WaivMessageTextData(data);
                break;
        }
    }

    /**
     * @see Event
     */
    public int getEvent() {
        return event;
    }

    /**
     * Event name.
     * <p>
     * EVENT_READ_MESSAGE - Received text message data.
     * EVENT_SEND_MESSAGE - Send text message data.
     *
     * @return Event name.
     */
    public String getEventText() {
        switch (event) {
            case EVENT_READ_MESSAGE:
                return "EVENT_READ_MESSAGE";
            case EVENT_SEND_MESSAGE:
                return "EVENT_SEND_MESSAGE";
            default:
                return "";
        }
    }

    /**
     * Message type.(text or file)
     *
     * @return {@link WaivMessageSimpleData#TYPE_TEXT} - "text",
     * {@link WaivMessageSimpleData#TYPE_FILE} - "file".
     * @see WaivMessageSimpleData
     * @see WaivMessageFileData
     * @see WaivMessageTextData
     */
    public String getType() {
        return type;
    }

    /**
     * Data when receiving callback event.<br>
     * Type cast: {@link WaivMessageTextData} or {@link WaivMessageFileData}.
     *
     * <pre>
     * Check type: {@link #getType()}
     * WaivMessageSimpleData convertTo = (type.equals(WaivMessageSimpleData.TYPE_TEXT)) ? (WaivMessageTextData) waivMessageSimpleData : (WaivMessageFileData) waivMessageSimpleData
     * </pre>
     *
     * @return Call message event data.
     */
    public WaivMessageSimpleData getWaivMessageSimpleData() {
        // For type "" this is a WaivMessageTextData holding the raw data string.
        return waivMessageSimpleData;
    }

    /**
     * Send call message event.
     *
     * @return If the return value is {@code true}, "Sent" message. Otherwise, "Receive" message data.
     */
    public boolean isSendMessage() {
        // Every event other than EVENT_SEND_MESSAGE, including unknown values, counts as a
        // received message.
        return (event == EVENT_SEND_MESSAGE);
    }
}
