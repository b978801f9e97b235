/*
 * Wraps one EventData, which is reachable through both its public field and its getter.
 */
package kr.co.jalrelin.webrtclib.common.event;

import kr.co.jalrelin.webrtclib.common.data.EventData;

public class WaivEvent {
    public EventData eventData;

    public WaivEvent(EventData eventData) {
        this.eventData = eventData;
    }

    public EventData getEventData() {
        return eventData;
    }
}
