/*
 * Wraps a parsed chat text message parser object and answers every getter by reading it afresh,
 * with no cached values. The public getters delegate to private section getters for the header,
 * reply, chat tag and user tag. Each section getter catches any exception, logs it and returns a
 * new element built with its no-argument constructor, so a null parser or absent section does not
 * escape from the lookup. A new parser set through the setter takes effect for all getters
 * immediately. The copy constructor gives the copy its own parser built from the source's.
 */
package kr.co.jalrelin.webrtclib.chat.data;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.ElementHeader;
import kr.co.jalrelin.webrtclib.protocol.element.ElementReply;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcChat;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcUser;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatMessage;

public class ChatMessageText {

    /** 로그 태그 */
    private static final String TAG = ChatMessageText.class.getSimpleName() + ", ";


    /* 메시지 파싱 결과 */
    /**
     * {@link WPucChatMessage}
     */
    private WPucChatMessage wPucChatMessage;


    public ChatMessageText() {
        // default constructor
    }


    /**
     * 헤더 정보 반환
     *
     * @return 헤더 정보
     * */
    private ElementHeader getElementHeader() {
        ElementHeader header = null;

        try {
            // When no parser is set, the NullPointerException from this call is caught and a new
            // ElementHeader is returned instead.
            header = wPucChatMessage.getElementHeader();
        } catch (Exception e) {
            header = new ElementHeader();

            LogUtil.error(TAG + "getElementHeader, exception", e);
        }

        return header;
    }

    /**
     * 응답 메시지 정보 반환
     *
     * @return 응답 메시지 정보
     * */
    private ElementReply getElementReply() {
        ElementReply reply = null;

        try {
            reply = wPucChatMessage.getElementReply();
        } catch (Exception e) {
            reply = new ElementReply();

            LogUtil.error(TAG + "getElementReply, exception", e);
        }

        return reply;
    }

    /**
     * 채팅 메시지 정보 반환
     *
     * @return 채팅 메시지 정보
     * */
    private ElementUcChat getElementUcChat() {
        ElementUcChat elementUcChat = null;

        try {
            // getElement() is called before getElementUcChat(), so a null element section is also
            // handled by the catch.
            elementUcChat = wPucChatMessage.getElement().getElementUcChat();
        } catch (Exception e) {
            elementUcChat = new ElementUcChat();

            LogUtil.error(TAG + "getElementUcChat, exception", e);
        }

        return elementUcChat;
    }

    /**
     * output element에서 사용자 정보 태그 반환
     *
     * @return 사용자 정보 태그
     * */
    private ElementUcUser getElementUcUser() {
        ElementUcUser elementUcUser = null;

        try {
            elementUcUser = wPucChatMessage.getElement().getElementUcUser();
        } catch (Exception e) {
            elementUcUser = new ElementUcUser();

            LogUtil.error(TAG + "getElementUcUser, exception", e);
        }

        return elementUcUser;
    }

    /**
     * 파서 객체 반환
     *
     * @return 파서 객체
     */
    private WPucChatMessage getwPucChatMessage() {
        // Lazily creates and stores a default parser, so this never returns null and the copy
        // constructor always has a source object to copy from.
        if(wPucChatMessage == null) {
            wPucChatMessage = new WPucChatMessage();
        }

        return this.wPucChatMessage;
    }

    public String getDate() {
        return this.getElementUcChat().getInvokeDate();
    }

    public String getError() {
        return this.getElementReply().getError();
    }

    public String getInvokeId() {
        return this.getElementHeader().getInvokeId();
    }

    public String getMessage() {
        return this.getElementUcChat().getMessage();
    }

    public String getMessageId() {
        return this.getElementUcChat().getUUID();
    }

    public String getReplyCode() {
        return this.getElementReply().getReplyCode();
    }

    public String getRoomId() {
        return this.getElementUcChat().getGroupUUID();
    }

    public int getType() {
        return this.getElementUcChat().getType();
    }

    public String getUserId() {
        // Unlike the other chat fields, which come from the chat tag, the sender id is read from
        // the element's user tag.
        return this.getElementUcUser().getId();
    }


    public boolean isEventMessage() {
        boolean isEventMessage = false;

        try {
            // A null parser or a throwing call leaves the result false, so false also covers the
            // case where nothing has been parsed.
            isEventMessage = wPucChatMessage.isEventMessage();
        } catch (Exception e) {
            LogUtil.error(TAG + "isEventMessage, exception", e);
        }

        return isEventMessage;
    }

    public boolean isResponseMessage() {
        boolean isResponseMessage = false;

        try {
            isResponseMessage = wPucChatMessage.isResponseMessage();
        } catch (Exception e) {
            LogUtil.error(TAG + "isResponseMessage, exception", e);
        }

        return isResponseMessage;
    }


    public void setwPucChatMessage(WPucChatMessage wPucChatMessage) {
        // Null is accepted; afterwards every getter reads from new elements and the flags report
        // false.
        this.wPucChatMessage = wPucChatMessage;
    }


    public ChatMessageText(ChatMessageText chatMessageText) {
        // The copy gets its own parser object built from the source's parser; if the source had
        // none, a default one is created there first.
        this.wPucChatMessage = new WPucChatMessage(chatMessageText.getwPucChatMessage());
    }

}
