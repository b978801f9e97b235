/*
 * Holds only a message's "type", so JSON can be read for its type before the matching concrete
 * message class is chosen.
 */
package kr.co.jalrelin.webrtclib.callmsg.data;

import kr.co.jalrelin.webrtclib.callmsg.data.base.WaivMessageSimpleData;

/**
 * Call message data.
 */
public class WaivMessageData implements WaivMessageSimpleData {
    /**
     * Message type.
     */
    private String type;

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean isDummyData() {
        return false;
    }
}
