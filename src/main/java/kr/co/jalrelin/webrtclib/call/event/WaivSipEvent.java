/*
 * Carries one SIP trace string, set at construction and returned unchanged by its getter.
 */
package kr.co.jalrelin.webrtclib.call.event;

/**
 * SIP trace data.
 */
public class WaivSipEvent {
    private String sipEventData;

    public WaivSipEvent(String sipEventData) {
        this.sipEventData = sipEventData;
    }

    /**
     * SIP trace data.
     */
    public String getSipEventData() {
        return sipEventData;
    }
}
