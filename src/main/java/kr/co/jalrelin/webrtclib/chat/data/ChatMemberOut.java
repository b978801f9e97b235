/*
 * Wraps a parsed chat message parser object and reads each value from it on demand instead of
 * caching it. Every public getter goes through a private section getter that re-navigates the
 * parser on each call. Each section getter catches any exception, logs it and returns a new
 * element built with its no-argument constructor, so a null parser or a missing section does not
 * escape from the lookup. Replacing the parser through the setter therefore changes what every
 * getter returns from then on. The copy constructor builds a new parser from the source's parser.
 */
package kr.co.jalrelin.webrtclib.chat.data;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.ElementHeader;
import kr.co.jalrelin.webrtclib.protocol.element.ElementReply;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcChat;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcUser;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatMemberOut;

public class ChatMemberOut {

    /** 로그 태그 */
    private static final String TAG = ChatMemberOut.class.getSimpleName() + ", ";


    /* 메시지 파싱 결과 */
    /**
     * {@link WPucChatMemberOut}
     */
    private WPucChatMemberOut wPucChatMemberOut;


    public ChatMemberOut() {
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
            // A null parser raises a NullPointerException here, which is caught and answered with
            // a new ElementHeader.
            header = wPucChatMemberOut.getElementHeader();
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
            reply = wPucChatMemberOut.getElementReply();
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
            // getElement() is dereferenced first, so a null element section also ends in the catch
            // and yields a new ElementUcChat.
            elementUcChat = wPucChatMemberOut.getElement().getElementUcChat();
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
            elementUcUser = wPucChatMemberOut.getElement().getElementUcUser();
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
    private WPucChatMemberOut getwPucChatMemberOut() {
        // Creates and stores a default parser when none is set, so the copy constructor never
        // hands null to WPucChatMemberOut's copy constructor; this also fills in the source
        // instance's field.
        if(wPucChatMemberOut == null) {
            wPucChatMemberOut = new WPucChatMemberOut();
        }

        return this.wPucChatMemberOut;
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
        // The user id comes from the element's user tag, while the room, message, date, id and
        // type come from its chat tag.
        return this.getElementUcUser().getId();
    }


    public boolean isEventMessage() {
        boolean isEventMessage = false;

        try {
            // Returns false when the parser is null or the call throws, so false does not
            // distinguish a non-event message from a missing parser.
            isEventMessage = wPucChatMemberOut.isEventMessage();
        } catch (Exception e) {
            LogUtil.error(TAG + "isEventMessage, exception", e);
        }

        return isEventMessage;
    }

    public boolean isResponseMessage() {
        boolean isResponseMessage = false;

        try {
            isResponseMessage = wPucChatMemberOut.isResponseMessage();
        } catch (Exception e) {
            LogUtil.error(TAG + "isResponseMessage, exception", e);
        }

        return isResponseMessage;
    }


    public void setwPucChatMemberOut(WPucChatMemberOut wPucChatMemberOut) {
        // Null is accepted; the getters then read from new elements and both flags report false.
        this.wPucChatMemberOut = wPucChatMemberOut;
    }


    public ChatMemberOut(ChatMemberOut chatMemberOut) {
        // The new instance gets its own parser object built from the source's parser, which is
        // created first in the source if it had none.
        this.wPucChatMemberOut = new WPucChatMemberOut(chatMemberOut.getwPucChatMemberOut());
    }

}
