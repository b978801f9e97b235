/*
 * Carries one registration status code and maps it to its constant's name for display or logging.
 */
package kr.co.jalrelin.webrtclib.call.event;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Register status event.
 */
public class WaivRegisterStatusEvent {
    /**
     * Status
     */
    public static final int STATUS_CONNECT = 1;
    public static final int STATUS_DISCONNECT = 2;
    public static final int STATUS_DUPLICATE = 3;

    /**
     * @hide
     */
    @IntDef(flag = true,
            value = {
                    STATUS_CONNECT,
                    STATUS_DISCONNECT,
                    STATUS_DUPLICATE,
            })
    @Retention(RetentionPolicy.SOURCE)
    @interface Status {
    }

    /**
     * Expected to be one of the three STATUS_ constants; the constructor accepts any int.
     */
    private int status;

    public WaivRegisterStatusEvent(@Status int status) {
        this.status = status;
    }

    public String getStatusText() {
        switch (status) {
            case STATUS_CONNECT:
                return "STATUS_CONNECT";
            case STATUS_DISCONNECT:
                return "STATUS_DISCONNECT";
            case STATUS_DUPLICATE:
                return "STATUS_DUPLICATE";
            default:
                // Any code outside the three constants, such as 0, yields "".
                return "";
        }

    }

    @Override
    public String toString() {
        // Reports the raw number, e.g. status=3; getStatusText gives the constant's name.
        return "WaivRegisterStatusEvent{" +
                "status=" + status +
                '}';
    }
}
