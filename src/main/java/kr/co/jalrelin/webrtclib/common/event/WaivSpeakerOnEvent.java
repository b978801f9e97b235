/*
 * Carries one flag, fixed when the event is built, that tells whether the speaker is on.
 */
package kr.co.jalrelin.webrtclib.common.event;

public class WaivSpeakerOnEvent {
    private boolean isSpeakerOn;

    public WaivSpeakerOnEvent(boolean isSpeakerOn) {
        this.isSpeakerOn = isSpeakerOn;
    }

    public boolean isSpeakerOn() {
        return isSpeakerOn;
    }
}
