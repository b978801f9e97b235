/*
 * Reads a saved chat message response from its parser on demand, with no cached values. The chat,
 * user and om sections come from the first entry of the element's chat-info list, the paging flag
 * from the more-data element, and the current and total counts from named properties of the reply.
 * Each section getter re-navigates the parser, catches any exception (a null parser, a missing
 * section or an empty chat-info list), logs it and returns a new element built with its
 * no-argument constructor. For messages of type 2 the user id and invite members are read from the
 * om section instead of the user tag. The copy constructor builds a new parser from the source's
 * parser.
 */
package kr.co.jalrelin.webrtclib.chat.data;

import android.text.TextUtils;

import java.util.ArrayList;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.ElementHeader;
import kr.co.jalrelin.webrtclib.protocol.element.ElementMoreData;
import kr.co.jalrelin.webrtclib.protocol.element.ElementOm;
import kr.co.jalrelin.webrtclib.protocol.element.ElementProperty;
import kr.co.jalrelin.webrtclib.protocol.element.ElementReply;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcChat;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcUser;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatSavedMessage;

public class ChatSavedMessage {

    /** 로그 태그 */
    private static final String TAG = ChatSavedMessage.class.getSimpleName() + ", ";


    /* 메시지 파싱 결과 */
    /**
     * {@link WPucChatSavedMessage}
     */
    private WPucChatSavedMessage wPucChatSavedMessage;


    public ChatSavedMessage() {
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
            header = wPucChatSavedMessage.getElementHeader();
        } catch (Exception e) {
            header = new ElementHeader();

            LogUtil.error(TAG + "getElementHeader, exception", e);
        }

        return header;
    }

    /**
     * 채팅 메시지 목록 정보 반환
     *
     * @return 채팅 메시지 목록 정보
     * */
    private ElementMoreData getElementMoreData() {
        ElementMoreData elementMoreData = null;

        try {
            // Paging data sits directly under the element, not inside a chat-info entry.
            elementMoreData = wPucChatSavedMessage.getElement().getElementMoreData();
        } catch (Exception e) {
            elementMoreData = new ElementMoreData();

            LogUtil.error(TAG + "getElementMoreData, exception", e);
        }

        return elementMoreData;
    }

    /**
     * output element에서 그룹 사용자 정보 태그 반환
     *
     * @return 그룹 사용자 정보 태그
     * */
    private ElementOm getElementOm() {
        ElementOm elementOm = null;

        try {
            // Only the first chat-info entry is read; an empty list throws
            // IndexOutOfBoundsException, which lands in the catch like any other failure.
            elementOm = wPucChatSavedMessage.getElement().getElementUcChatInfos().
                    getElementUcChatInfos().get(0).getElementOm();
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
            reply = wPucChatSavedMessage.getElementReply();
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
            // Same first-entry rule as getElementOm, so all chat fields describe the first entry
            // only.
            elementUcChat = wPucChatSavedMessage.getElement().getElementUcChatInfos().
                    getElementUcChatInfos().get(0).getElementUcChat();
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
            elementUcUser = wPucChatSavedMessage.getElement().getElementUcChatInfos().
                    getElementUcChatInfos().get(0).getElementUcUser();
        } catch (Exception e) {
            elementUcUser = new ElementUcUser();

            LogUtil.error(TAG + "getElementUcUser, exception", e);
        }

        return elementUcUser;
    }

    /**
     * 메시지 갯수 정보 반환
     *
     * @param property 반환시킬 메시지 개수 | 1 : 현재 개수, 2 : 대상 개수
     *
     * @return 메시지 갯수 정보
     * */
    private int getProperties(int property) {
        // Both counts start at 0, so a property that is absent reads as 0.
        int currentCount = 0;
        int totalCount = 0;

        try {
            // Scans every reply property and, when a name repeats, keeps the last value. Example:
            // TotalDataCount "30" and CurrentCount "10" give getCurrentCount() 10 and
            // getTotalCount() 30.
            for(ElementProperty elementProperty : wPucChatSavedMessage.getElementReply().getElementProperties()) {
                switch(elementProperty.getName()) {
                    case "TotalDataCount":
                        // Integer.valueOf throws NumberFormatException on a non-numeric value,
                        // which ends the scan in the catch; counts already read are kept and any
                        // not yet read stay 0.
                        totalCount = Integer.valueOf(elementProperty.getValue());

                        break;

                    case "CurrentCount":
                        currentCount = Integer.valueOf(elementProperty.getValue());

                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.error(TAG + "getProperties, exception", e);
        }

        // Any argument other than 1 selects the total count.
        return property == 1 ? currentCount : totalCount;
    }

    /**
     * 파서 객체 반환
     *
     * @return 파서 객체
     */
    public WPucChatSavedMessage getwPucChatSavedMessage() {
        // Creates and stores a default parser when none is set, so this public getter never
        // returns null and the copy constructor always has an object to copy.
        if(wPucChatSavedMessage == null) {
            wPucChatSavedMessage = new WPucChatSavedMessage();
        }

        return this.wPucChatSavedMessage;
    }


    public int getCurrentCount() {
        return this.getProperties(1);
    }

    public String getDate() {
        return this.getElementUcChat().getInvokeDate();
    }

    public String getError() {
        return this.getElementReply().getError();
    }

    public String getFileName() {
        // Each call looks up the chat section twice; when it has no file info the name is "", and
        // in the same way getFileSize returns 0 and getFileUri returns "".
        return this.getElementUcChat().getElementUcFileInfo() != null ?
                this.getElementUcChat().getElementUcFileInfo().getFileName() : "";
    }

    public long getFileSize() {
        return this.getElementUcChat().getElementUcFileInfo() != null ?
                this.getElementUcChat().getElementUcFileInfo().getFileSize() : 0;
    }

    public String getFileUri() {
        return this.getElementUcChat().getElementUcFileInfo() != null ?
                this.getElementUcChat().getElementUcFileInfo().getFileURI() : "";
    }

    public ArrayList<String> getInviteMembers() {
        // Only type 2 messages yield invite members; every other type gets a new empty list.
        if(this.getType() != 2)         return new ArrayList<>();

        ArrayList<String> inviteMembers = new ArrayList<>();

        // For type 2, ids come from the om section's member list in list order, with duplicates
        // kept.
        for (ElementUcUser elementUcUser : this.getElementOm().getElementUcMembers().getElementUcUsers()) {
            inviteMembers.add(elementUcUser.getId());
        }

        return inviteMembers;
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

    public int getTotalCount() {
        return this.getProperties(2);
    }

    public int getType() {
        return this.getElementUcChat().getType();
    }

    public String getUserId() {
        // For types other than 2 the id comes from the chat-info entry's user tag; for type 2 it
        // comes from the om section's user tag.
        if(this.getType() != 2)         return this.getElementUcUser().getId();

        return this.getElementOm().getElementUcUser().getId();
    }

    public boolean isMore() {
        // TextUtils.equals is true only for exactly "Y"; null, "N" or a lowercase "y" all give
        // false.
        return TextUtils.equals(this.getElementMoreData().getMore(), "Y");
    }


    public void setwPucChatSavedMessage(WPucChatSavedMessage wPucChatSavedMessage) {
        // Null is accepted; the getters then read from new elements and the counts come back 0.
        this.wPucChatSavedMessage = wPucChatSavedMessage;
    }


    public ChatSavedMessage(ChatSavedMessage chatSavedMessage) {
        // The copy gets its own parser object built from the source's parser, which is created in
        // the source first if it had none.
        this.wPucChatSavedMessage = new WPucChatSavedMessage(chatSavedMessage.getwPucChatSavedMessage());
    }

}
