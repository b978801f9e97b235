/*
 * Turns a parsed chat message carrying a room, a message, a user id and a list of member ids into
 * plain fields. setwPucChatMemberIn stores the parser object and at once copies each value out of
 * it through the private ForParsing helpers. Those helpers reach the header, reply and element
 * sections through the private getElement helpers, which catch any exception, log it and return a
 * new element built with its no-argument constructor. The public getters return only what was
 * captured at the last setter call; before any call they hold Java defaults (null, 0, false and a
 * null list). The copy constructor duplicates the captured values into an independent instance.
 */
package kr.co.jalrelin.webrtclib.chat.data;

import java.util.ArrayList;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.ElementHeader;
import kr.co.jalrelin.webrtclib.protocol.element.ElementOm;
import kr.co.jalrelin.webrtclib.protocol.element.ElementReply;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcChat;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcMembers;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcUser;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatMemberIn;

public class ChatMemberIn {

    /** 로그 태그 */
    private static final String TAG = ChatMemberIn.class.getSimpleName() + ", ";


    /* 메시지 파싱 결과 */
    /** ChatMemberIn 객체 */
    private WPucChatMemberIn wPucChatMemberIn;

    /**
     * Both flags are captured by setwPucChatMemberIn and stay false if the parser call throws.
     */
    private boolean isEventMessage;                 // 이벤트 메시지 여부
    private boolean isResponseMessage;              // 응답 메시지 여부

    /* Header */
    private String invokeId;

    /* Reply */
    private String replyCode;
    private String error;

    /**
     * This field and the ones below are snapshots from setwPucChatMemberIn and are not refreshed
     * if the parser object's content changes later.
     */
    private String groupUUID;
    private String uuid;
    private int type;
    private String invokeDate;
    private String message;
    private String userId;
    /**
     * Ids of the members listed in the om element, in list order; null until setwPucChatMemberIn
     * runs.
     */
    private ArrayList<String> inviteMembers;


    public ChatMemberIn() {
        // default constructor
    }


    /**
     * 헤더 정보 반환
     *
     * @return 헤더 정보
     * */
    private ElementHeader getElementHeader() {
        ElementHeader header = null;

        // Any exception, including the NullPointerException raised when no parser has been set, is
        // logged and replaced by a new ElementHeader, so the lookup itself never propagates a
        // failure.
        try {
            header = wPucChatMemberIn.getElementHeader();
        } catch (Exception e) {
            header = new ElementHeader();

            LogUtil.error(TAG + "getElementHeader, exception", e);
        }

        return header;
    }

    /**
     * 이벤트 메시지 정보 반환
     *
     * @return 이벤트 메시지 정보
     * */
    private ElementOm getElementOm() {
        ElementOm elementOm = null;

        try {
            // getElement() is dereferenced before getElementOm(), so a null element section also
            // ends in the catch and yields a new ElementOm.
            elementOm = wPucChatMemberIn.getElement().getElementOm();
        } catch (Exception e) {
            elementOm = new ElementOm();

            LogUtil.error(TAG + "getElementOm, exception", e);
        }

        return elementOm;
    }

    /**
     * 응답 메시지 정보 반환
     *
     * @return 응답 메시지 정보
     * */
    private ElementReply getElementReply() {
        ElementReply reply = null;

        try {
            reply = wPucChatMemberIn.getElementReply();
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
            elementUcChat = wPucChatMemberIn.getElement().getElementUcChat();
        } catch (Exception e) {
            elementUcChat = new ElementUcChat();

            LogUtil.error(TAG + "getElementUcChat, exception", e);
        }

        return elementUcChat;
    }

    /**
     * 사용자 목록 정보 반환
     *
     * @return 사용자 목록 정보
     * */
    private ElementUcMembers getElementUcMembers() {
        ElementUcMembers elementUcMembers = null;

        try {
            // Reads the members tag from the element section; getInviteMembersForParsing reads its
            // list through the om element instead.
            elementUcMembers = wPucChatMemberIn.getElement().getElementUcMembers();
        } catch (Exception e) {
            elementUcMembers = new ElementUcMembers();

            LogUtil.error(TAG + "getElementUcMembers, exception", e);
        }

        return elementUcMembers;
    }

    /**
     * 채팅방 UUID 반환
     *
     * @return 채팅방 UUID
     * @sideeffect {@link #getElementUcChat()}
     * */
    private String getGroupUUIDForParsing() {
        return getElementUcChat().getGroupUUID();
    }

    /**
     * 피초대자 ID 리스트 반환
     *
     * @return 피초대자 ID 리스트
     * @sideeffect {@link #getElementOm()}
     * */
    private ArrayList<String> getInviteMembersForParsing() {
        ArrayList<String> inviteMembers = new ArrayList<>();

        // Ids are added in the order of the om element's member list; duplicate ids are kept and
        // an empty member list gives an empty result.
        for (ElementUcUser elementUcUser : getElementOm().getElementUcMembers().getElementUcUsers()) {
            inviteMembers.add(elementUcUser.getId());
        }

        return inviteMembers;
    }

    /**
     * 메시지 전송 시간 반환
     *
     * @return 메시지 전송 시간
     * @sideeffect {@link #getElementUcChat()}
     * */
    private String getInvokeDateForParsing() {
        return getElementUcChat().getInvokeDate();
    }

    /**
     * Invoke ID 반환
     *
     * @return Invoke ID
     * @sideeffect {@link #getElementHeader()}
     * */
    private String getInvokeIdForParsing() {
        return getElementHeader().getInvokeId();
    }

    /**
     * 메시지 반환
     *
     * @return 메시지
     * @sideeffect {@link #getElementUcChat()}
     * */
    private String getMessageForParsing() {
        return getElementUcChat().getMessage();
    }

    /**
     * 응답 메시지 코드 반환
     *
     * @return 응답 메시지 코드
     * @sideeffect {@link #getElementReply()}
     * */
    private String getReplyCodeForParsing() {
        return getElementReply().getReplyCode();
    }

    /**
     * 채팅 타입 반환
     *
     * @return 채팅 타입
     * @sideeffect {@link #getElementUcChat()}
     * */
    private int getTypeForParsing() {
        return getElementUcChat().getType();
    }

    /**
     * 채팅 메시지 UUID 반환
     *
     * @return 채팅 메시지 UUID
     */
    private String getUUIDForParsing() {
        return getElementUcChat().getUUID();
    }

    /**
     * 사용자 ID 반환
     *
     * @return 사용자 ID
     * @sideeffect {@link #getElementOm()}
     * */
    private String getUserIdForParsing() {
        // The user id is taken from the om element's user tag, not from the chat tag that supplies
        // the room, message and date.
        return getElementOm().getElementUcUser().getId();
    }

    /**
     * 이벤트 메시지 여부 반환
     *
     * @return 이벤트 메시지 여부
     * */
    private boolean isEventMessageForParsing() {
        boolean isEventMessage = false;

        // Falls back to false when the parser call throws, so false cannot tell a non-event
        // message from a failed read.
        try {
            isEventMessage = wPucChatMemberIn.isEventMessage();
        } catch (Exception e) {
            LogUtil.error(TAG + "isEventMessage, exception", e);
        }

        return isEventMessage;
    }

    /**
     * 응답 메시지 여부 반환
     *
     * @return 응답 메시지 여부
     * */
    private boolean isResponseMessageForParsing() {
        boolean isResponseMessage = false;

        try {
            isResponseMessage = wPucChatMemberIn.isResponseMessage();
        } catch (Exception e) {
            LogUtil.error(TAG + "isResponseMessage, exception", e);
        }

        return isResponseMessage;
    }


    public String getDate() {
        return this.invokeDate;
    }

    public String getError() {
        return this.error;
    }

    /**
     * Unlike the other public getters, this reads the live parser on every call instead of a
     * captured field; setwPucChatMemberIn uses it to fill error.
     */
    public String getErrorForParsing() {
        return this.getElementReply().getError();
    }

    public ArrayList<String> getInviteMembers() {
        return this.inviteMembers;
    }

    public String getInvokeId() {
        return this.invokeId;
    }

    public String getMessage() {
        return this.message;
    }

    public String getMessageId() {
        return this.uuid;
    }

    public String getReplyCode() {
        return this.replyCode;
    }

    public String getRoomId() {
        return this.groupUUID;
    }

    public int getType() {
        return this.type;
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean isEventMessage() {
        return isEventMessage;
    }

    public boolean isResponseMessage() {
        return isResponseMessage;
    }


    public void setwPucChatMemberIn(WPucChatMemberIn wPucChatMemberIn) {
        // Null is rejected up front because every ForParsing helper dereferences the parser
        // through its section lookup.
        if(wPucChatMemberIn == null)        throw new NullPointerException("wPucChatMemberIn is null.");

        this.wPucChatMemberIn = wPucChatMemberIn;

        // Each assignment below performs its own section lookup on the parser; a lookup that
        // throws is caught inside its getElement helper and only that field gets the value read
        // from a new element.
        isEventMessage = isEventMessageForParsing();
        isResponseMessage = isResponseMessageForParsing();

        invokeId = getInvokeIdForParsing();
        replyCode = getReplyCodeForParsing();
        error = getErrorForParsing();
        groupUUID = getGroupUUIDForParsing();
        this.uuid = getUUIDForParsing();
        type = getTypeForParsing();
        this.invokeDate = getInvokeDateForParsing();
        message = getMessageForParsing();
        userId = getUserIdForParsing();
        // A new list is built on each call, so a later setter call replaces the list rather than
        // appending to it.
        inviteMembers = getInviteMembersForParsing();
    }


    @Override
    public String toString() {
        // Prints the parser and the captured fields except invokeId, replyCode and error.
        return "ChatMemberIn{" +
                "wPucChatMemberIn=" + wPucChatMemberIn +
                ", isEventMessage=" + isEventMessage +
                ", isResponseMessage=" + isResponseMessage +
                ", groupUUID='" + groupUUID + '\'' +
                ", uuid='" + uuid + '\'' +
                ", type=" + type +
                ", invokeDate='" + invokeDate + '\'' +
                ", message='" + message + '\'' +
                ", userId='" + userId + '\'' +
                ", inviteMembers=" + inviteMembers +
                '}';
    }


    /**
     * Copies every captured field; the parser reference is not copied and stays null in the new
     * instance.
     */
    public ChatMemberIn(ChatMemberIn chatMemberIn) {
        this.isEventMessage = chatMemberIn.isEventMessage;
        this.isResponseMessage = chatMemberIn.isResponseMessage;
        this.invokeId = chatMemberIn.invokeId;
        this.replyCode = chatMemberIn.replyCode;
        this.error = chatMemberIn.error;
        this.groupUUID = chatMemberIn.groupUUID;
        this.uuid = chatMemberIn.uuid;
        this.type = chatMemberIn.type;
        this.invokeDate = chatMemberIn.invokeDate;
        this.message = chatMemberIn.message;
        this.userId = chatMemberIn.userId;

        // The source must have been filled by setwPucChatMemberIn, since a null inviteMembers
        // would make the loop throw; copying id by id gives the new instance its own list, so
        // adding or removing ids on one does not affect the other.
        inviteMembers = new ArrayList<>();
        for(String id : chatMemberIn.inviteMembers)     this.inviteMembers.add(id);
    }

}
