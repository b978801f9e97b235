/*
 * Carries one call message channel connection event code and maps it to its constant's name.
 */
package kr.co.jalrelin.webrtclib.callmsg.event;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Call message channel connection status event.
 */
public class WaivCallMessageConnectEvent {
    /**
     * Event
     */
    public static final int EVENT_CONNECTED = 1;
    public static final int EVENT_CLOSED = 2;
    public static final int EVENT_CONNECT_REQUEST_RECEIVED = 3;

    /**
     * @hide
     */
    @IntDef(flag = true,
            value = {
                    EVENT_CONNECTED,
                    EVENT_CLOSED,
                    EVENT_CONNECT_REQUEST_RECEIVED
            })
    @Retention(RetentionPolicy.SOURCE)
    @interface Event {
    }

    /**
     * Expected to be one of the three EVENT_ constants; the constructor accepts any int.
     */
    private int event;

    /**
     * @param event see {@link Event}
     */
    public WaivCallMessageConnectEvent(@Event int event) {
        this.event = event;
    }

    /**
     * Returns the raw code, for comparing against the EVENT_ constants.
     */
    public int getEvent() {
        return event;
    }

    /**
     * Event name.
     * <p>
     * EVENT_CONNECTED - Channel connected.
     * EVENT_CLOSED - Reconnect needed.
     * EVENT_CONNECT_REQUEST_RECEIVED - Connection request received.
     *
     * @return Event name.
     */
    public String getEventText() {
        switch (event) {
            case EVENT_CONNECTED:
                return "EVENT_CONNECTED";
            case EVENT_CLOSED:
                return "EVENT_CLOSED";
            case EVENT_CONNECT_REQUEST_RECEIVED:
                return "EVENT_CONNECT_REQUEST_RECEIVED";
            default:
                // Codes outside the three constants, such as 0, give "".
                return "";
        }
    }

    @Override
    public String toString() {
        // Prints the raw code under the label WaivCallConnectEvent; getEventText gives the
        // constant's name.
        return "WaivCallConnectEvent{" +
                "event=" + event +
                '}';
    }
}
