/*
 * Wraps a WPucChatRoomTitleChange and reads the reply code, error, invoke id, room id and room
 * name from it on each call. The private accessors fetch the header, reply or chat element. When
 * the message is unset or the chain throws, they log and hand back a new empty element, so the
 * public getters never see the exception. Two checks report whether the message is an event or a
 * response, and give false when none is set. The copy constructor builds its own message object
 * from the source's.
 */
package kr.co.jalrelin.webrtclib.chat.data;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.chat.data.base.WaivChatData;
import kr.co.jalrelin.webrtclib.protocol.element.ElementHeader;
import kr.co.jalrelin.webrtclib.protocol.element.ElementReply;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcChat;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatRoomTitleChange;

public class WaivChatRoomRename extends WaivChatData {

    private static final String TAG = WaivChatRoomRename.class.getSimpleName() + ", ";
    private WPucChatRoomTitleChange wPucChatRoomTitleChange;

    public WaivChatRoomRename() {
        super.setName("WaivChatRoomRename");
    }

    private ElementHeader getElementHeader() {
        ElementHeader elementHeader;

        try {
            elementHeader = wPucChatRoomTitleChange.getElementHeader();
        } catch (Exception e) {
            elementHeader = new ElementHeader();
            LogUtil.error(TAG + "getElementHeader, exception", e);
        }

        return elementHeader;
    }

    private ElementReply getElementReply() {
        ElementReply elementReply;

        try {
            elementReply = wPucChatRoomTitleChange.getElementReply();
        } catch (Exception e) {
            elementReply = new ElementReply();
            LogUtil.error("getReply, exception", e);
        }

        return elementReply;
    }

    private ElementUcChat getElementUcChat() {
        ElementUcChat elementUcChat;

        try {
            elementUcChat = wPucChatRoomTitleChange.getElement().getElementUcChat();
        } catch (Exception e) {
            elementUcChat = new ElementUcChat();
            LogUtil.error(TAG + "getElementUcChat, exception", e);
        }

        return elementUcChat;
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

    /**
     * The rename event names the room in GroupUUID, as WaivChatRoomCreate reads it.
     */
    public String getRoomId() {
        return getElementUcChat().getGroupUUID();
    }

    public String getRoomName() {
        // The room name is the chat element's title.
        return getElementUcChat().getTitle();
    }

    /**
     * Public and lazy: calling it on an unset instance stores an empty WPucChatRoomTitleChange.
     * After that, the element accessors read that object instead of taking their exception
     * fallback.
     */
    public WPucChatRoomTitleChange getwPucChatRoomTitleChange() {
        if (wPucChatRoomTitleChange == null) {
            wPucChatRoomTitleChange = new WPucChatRoomTitleChange();
        }

        return wPucChatRoomTitleChange;
    }

    public boolean isEventMessage() {
        // Delegates to the wrapped message; with none set the call throws, which is logged and
        // leaves false.
        boolean isEventMessage = false;

        try {
            isEventMessage = wPucChatRoomTitleChange.isEventMessage();
        } catch (Exception e) {
            LogUtil.error(TAG + "isEventMessage, exception", e);
        }

        return isEventMessage;
    }

    public boolean isResponseMessage() {
        boolean isResponseMessage = false;

        try {
            isResponseMessage = wPucChatRoomTitleChange.isResponseMessage();
        } catch (Exception e) {
            LogUtil.error(TAG + "isResponseMessage, exception", e);
        }

        return isResponseMessage;
    }

    public void setwPucChatRoomTitleChange(WPucChatRoomTitleChange wPucChatRoomTitleChange) {
        this.wPucChatRoomTitleChange = wPucChatRoomTitleChange;
    }

    public WaivChatRoomRename(WaivChatRoomRename otherWaivChatRoomRename) {
        super(otherWaivChatRoomRename);

        // The source's message is created empty first if missing, so the copy always gets its own
        // separate WPucChatRoomTitleChange.
        this.wPucChatRoomTitleChange = new WPucChatRoomTitleChange(otherWaivChatRoomRename.getwPucChatRoomTitleChange());
    }

}
