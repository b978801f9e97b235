/*
 * Exposes the reply code, error, invoke id and room id held in a WPucChatMsgExt, reading them from
 * that message on every call rather than caching them. Each private element accessor falls back to
 * a new empty element, with a log entry, when the message is unset or a step of its chain throws,
 * so the public getters read from that empty element instead of failing. The copy constructor
 * builds its own WPucChatMsgExt from the source's.
 */
package kr.co.jalrelin.webrtclib.chat.data;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.chat.data.base.WaivChatData;
import kr.co.jalrelin.webrtclib.protocol.element.ElementHeader;
import kr.co.jalrelin.webrtclib.protocol.element.ElementReply;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcChat;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatMsgExt;

public class WaivChatRoomCreate extends WaivChatData {

    private static final String TAG = WaivChatRoomCreate.class.getSimpleName() + ", ";

    private WPucChatMsgExt wPucChatMsgExt;

    public WaivChatRoomCreate() {
        super.setName("WaivChatRoomCreate");
    }

    private ElementHeader getElementHeader() {
        ElementHeader elementHeader;

        try {
            elementHeader = wPucChatMsgExt.getElementHeader();
        } catch (Exception e) {
            elementHeader = new ElementHeader();
            LogUtil.error(TAG + "getElementHeader, exception", e);
        }

        return elementHeader;
    }

    private ElementReply getElementReply() {
        ElementReply elementReply;

        try {
            elementReply = wPucChatMsgExt.getElementReply();
        } catch (Exception e) {
            elementReply = new ElementReply();
            LogUtil.error(TAG + "getElementReply, exception", e);
        }

        return elementReply;
    }

    private ElementUcChat getElementUcChat() {
        ElementUcChat elementUcChat;

        try {
            elementUcChat = wPucChatMsgExt.getElement().getElementUcChat();
        } catch (Exception e) {
            elementUcChat = new ElementUcChat();
            LogUtil.error(TAG + "getElementUcChat, exception", e);
        }

        return elementUcChat;
    }

    /**
     * Creates and keeps an empty message when none is set, so the copy constructor always has
     * something to copy; this changes the source object as a side effect.
     */
    private WPucChatMsgExt getwPucChatMsgExt() {
        if (wPucChatMsgExt == null) {
            wPucChatMsgExt = new WPucChatMsgExt();
        }

        return wPucChatMsgExt;
    }

    public String getError() {
        return getElementReply().getError();
    }

    public String getInvokeId() {
        return getElementHeader().getInvokeId();
    }

    public String getReplyCode() {
        return getElementReply().getReplyCode();
    }

    public String getRoomId() {
        // The room id is the chat element's group UUID.
        return getElementUcChat().getGroupUUID();
    }

    public void setwPucChatMsgExt(WPucChatMsgExt wPucChatMsgExt) {
        this.wPucChatMsgExt = wPucChatMsgExt;
    }

    public WaivChatRoomCreate(WaivChatRoomCreate otherWaivChatRoomCreate) {
        super(otherWaivChatRoomCreate);

        this.wPucChatMsgExt = new WPucChatMsgExt(otherWaivChatRoomCreate.getwPucChatMsgExt());
    }

}
