/*
 * Audio event for the bus; its name goes unchanged to the parent event.
 */
package kr.co.jalrelin.lib.common.audio;

import kr.co.jalrelin.lib.common.ottobus.NexusBusEvent;

public class NexusAudioEvent extends NexusBusEvent {
    public NexusAudioEvent(String eventName) {
        super(eventName);
    }
}
