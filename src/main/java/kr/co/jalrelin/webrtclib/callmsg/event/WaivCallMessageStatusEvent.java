package kr.co.jalrelin.webrtclib.callmsg.event;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Call message channel status event.
 */
public class WaivCallMessageStatusEvent {
    /**
     * Status
     */
    public static final int STATUS_DEFAULT = 0;
    /**
     * STATUS_DEFAULT is 0, the same value an unset int field holds.
     */
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_CLOSE = 3;

    /**
     * @hide
     */
    @IntDef(flag = true,
            value = {
                    STATUS_DEFAULT,
                    STATUS_CONNECTING,
                    STATUS_CONNECTED,
                    STATUS_CLOSE
            })
    @Retention(RetentionPolicy.SOURCE)
    @interface Status {
    }

    private int status;

    /**
     * @param status see {@link Status}
     */
    public WaivCallMessageStatusEvent(@Status int status) {
        // Any int is stored as given; @IntDef is only checked by lint.
        this.status = status;
    }

    /**
     * Status code.
     *
     * @see Status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Status name.
     * <p>
     * STATUS_DEFAULT - Before initialization.
     * <p>
     * STATUS_CONNECTING - Connecting to the channel.
     * <p>
     * STATUS_CONNECTED - Connected to the channel.
     * <p>
     * STATUS_CLOSE - Reconnect needed.
     *
     * @return Status name.
     */
    public String getStatusText() {
        // Values outside 0 to 3, including combined flag values, give "".
        switch (status) {
            case STATUS_DEFAULT:
                return "STATUS_DEFAULT";
            case STATUS_CONNECTING:
                return "STATUS_CONNECTING";
            case STATUS_CONNECTED:
                return "STATUS_CONNECTED";
            case STATUS_CLOSE:
                return "STATUS_CLOSE";
            default:
                return "";
        }
    }

    @Override
    public String toString() {
        // The label is "WaivCallStatusEvent", not this class name, and it shows only the number.
        return "WaivCallStatusEvent{" +
                "status=" + status +
                '}';
    }
}
