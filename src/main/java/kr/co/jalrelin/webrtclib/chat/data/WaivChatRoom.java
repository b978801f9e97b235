/*
 * Turns one parsed chat group info message into a flat chat room record. Calling
 * setwPucChatGroupInfo stores the message and runs each ...ForParsing helper once. Each helper
 * digs one value out of the message's header, reply or element, and falls back to an empty or
 * default value, with a log entry, when any step of that chain throws. The public getters then
 * only read the stored fields, turning a null string into "" on first read. The copy constructor
 * duplicates those fields and gives each member its own WaivChatMember copy.
 */
package kr.co.jalrelin.webrtclib.chat.data;

import android.text.TextUtils;

import java.util.ArrayList;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.chat.data.base.WaivChatData;
import kr.co.jalrelin.webrtclib.protocol.element.ElementProperty;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcUser;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatGroupInfo;

public class WaivChatRoom extends WaivChatData {

    private static final String TAG = WaivChatRoom.class.getSimpleName() + ", ";
    /**
     * Source message set through setwPucChatGroupInfo; only the parse helpers read it, and
     * toString prints it.
     */
    private WPucChatGroupInfo wPucChatGroupInfo;
    private String invokeId;
    private String replyCode;
    private int currentCount;
    private int totalDataCount;
    private String groupUUID;
    private String createDate;
    private String modificationDate;
    /**
     * Set from memberData's size when parsed and printed by toString, but getMemberCount counts
     * memberData directly instead of reading this field.
     */
    private int memberCount;
    private ArrayList<WaivChatMember> memberData;
    private boolean isGroup;
    private boolean isNotify;
    private String chatRoomName;
    private boolean isMoreData;

    public WaivChatRoom() {
        // Tags the base data with this class name.
        super.setName("WaivChatRoom");
    }

    private String getChatRoomNameForParsing() {
        String chatRoomName = "";
        // A missing element anywhere on this chain throws; the exception is caught and logged, and
        // the result stays "". The sibling string helpers follow the same pattern.
        try {
            chatRoomName = wPucChatGroupInfo.getElement().getElementUcChatGroup().getTitle();
        } catch (Exception e) {
            LogUtil.error(TAG + "getChatRoomName, exception", e);
        }

        return chatRoomName;
    }

    private String getCreateDateForParsing() {
        String createDate = "";
        try {
            createDate = wPucChatGroupInfo.getElement().getElementUcChatGroup().getCreationDate();
        } catch (Exception e) {
            LogUtil.error(TAG + "getCreateDate, exception", e);
        }

        return createDate;
    }

    private int getCurrentCountForParsing() {
        // CurrentCount from the reply properties, 0 when absent or unreadable.
        return getProperties(1);
    }

    private String getGroupUUIDForParsing() {
        String groupUUID = "";
        try {
            groupUUID = wPucChatGroupInfo.getElement().getElementUcChatGroup().getGroupUUID();
        } catch (Exception e) {
            LogUtil.error(TAG + "getGroupUUID, exception", e);
        }

        return groupUUID;
    }

    private String getInvokeIdForParsing() {
        String invokeId = "";
        try {
            invokeId = wPucChatGroupInfo.getElementHeader().getInvokeId();
        } catch (Exception e) {
            LogUtil.error(TAG + "getInvokeIdForParsing, exception", e);
        }

        return invokeId;
    }

    /**
     * Builds one WaivChatMember per user in the members element, copying only the user id. If the
     * chain fails before the loop, the list is empty. If a user fails mid-loop, the members added
     * before it stay, so the list may be partial but is never null.
     */
    private ArrayList<WaivChatMember> getMemberDataForParsing() {
        ArrayList<WaivChatMember> waivChatMemberList = new ArrayList<>();
        WaivChatMember waivChatMember;
        try {
            ArrayList<ElementUcUser> elementUcUserList = wPucChatGroupInfo.getElement()
                .getElementUcMembers()
                .getElementUcUsers();

            for (ElementUcUser elementUcUser : elementUcUserList) {
                waivChatMember = new WaivChatMember();
                waivChatMember.setId(elementUcUser.getId());
                waivChatMemberList.add(waivChatMember);
            }
        } catch (Exception e) {
            LogUtil.error(TAG + "getMemberData, exception", e);
        }

        return waivChatMemberList;
    }

    private String getModificationDateForParsing() {
        String modificationDate = "";
        try {
            modificationDate = wPucChatGroupInfo.getElement().getElementUcChatGroup().getModificationDate();
        } catch (Exception e) {
            LogUtil.error(TAG + "getModificationDate, exception", e);
        }

        return modificationDate;
    }

    // property 1: CurrentCount, otherwise: TotalDataCount
    private int getProperties(int property) {
        // Both counts are read in one scan and the argument only picks which to return, so each
        // call walks the whole property list. With properties TotalDataCount=40 and
        // CurrentCount=20, getProperties(1) returns 20 and getProperties(2) returns 40. Other
        // names are skipped, a repeated name keeps its last value, and a missing count stays 0.
        int totalDataCount = 0;
        int currentCount = 0;

        // A count that is not a number ends the loop through the catch; counts read before it keep
        // their values.
        try {
            for (ElementProperty elementProperty : wPucChatGroupInfo.getElementReply().getElementProperties()) {
                // A null property name makes the string switch throw, which also ends the loop
                // through the catch.
                switch (elementProperty.getName()) {
                    case "TotalDataCount":
                        totalDataCount = Integer.valueOf(elementProperty.getValue());
                        break;
                    case "CurrentCount":
                        currentCount = Integer.valueOf(elementProperty.getValue());
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.error(TAG + "getProperties, exception", e);
        }

        if (property == 1) {
            return currentCount;
        }

        return totalDataCount;
    }

    private String getReplyCodeForParsing() {
        String replyCode = "";
        try {
            replyCode = wPucChatGroupInfo.getElementReply().getReplyCode();
        } catch (Exception e) {
            LogUtil.error(TAG + "getReplyCode, exception", e);
        }

        return replyCode;
    }

    private int getTotalDataCountForParsing() {
        // Any argument other than 1 selects TotalDataCount.
        return getProperties(2);
    }

    /**
     * 그룹챗 여부
     *
     * @return true: 그룹챗, false: 1:1챗
     */
    private boolean isGroupForParsing() {
        // A missing element logs and yields false, so an unreadable room counts as one-to-one; any
        // nonzero flag, not only 1, marks a group.
        boolean isGroup = false;

        try {
            int groupFlag = wPucChatGroupInfo.getElement()
                .getElementUcChatGroup()
                .getMultiUserFlag();
            if (groupFlag != 0) {
                isGroup = true;
            }
        } catch (Exception e) {
            LogUtil.error(TAG + "getMultiUserFlag, exception", e);
        }

        return isGroup;
    }

    private boolean isNotifyForParsing() {
        // Starts at 1 so that a message whose flag cannot be read gives true; after reading, only
        // exactly 1 means true, so 0 or 2 both give false.
        int isNotify = 1;

        try {
            isNotify = wPucChatGroupInfo.getElement()
                .getElementUcChatGroup()
                .getNotiFlag();
        } catch (Exception e) {
            LogUtil.error(TAG + "isNotify, exception", e);
        }

        if (isNotify == 1) {
            return true;
        }

        return false;
    }

    public String getCreateDate() {
        // Each string getter stores "" in place of a null or empty field, so callers never get
        // null, even before setwPucChatGroupInfo has run.
        if (TextUtils.isEmpty(createDate)) {
            createDate = "";
        }

        return createDate;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public String getInvokeId() {
        if (TextUtils.isEmpty(invokeId)) {
            invokeId = "";
        }

        return invokeId;
    }

    public int getMemberCount() {
        // Counts the live member list rather than the memberCount field, so adding to the list
        // returned by getMemberData changes this result.
        if (memberData == null) {
            return 0;
        }

        return memberData.size();
    }

    public ArrayList<WaivChatMember> getMemberData() {
        // Returns the stored list itself, so callers' changes affect this room; an empty list is
        // created and kept when none has been parsed yet.
        if (memberData == null) {
            memberData = new ArrayList<>();
        }

        return memberData;
    }

    public String getModificationDate() {
        if (TextUtils.isEmpty(modificationDate)) {
            modificationDate = "";
        }

        return modificationDate;
    }

    public String getReplyCode() {
        if (TextUtils.isEmpty(replyCode)) {
            replyCode = "";
        }

        return replyCode;
    }

    public String getRoomId() {
        if (TextUtils.isEmpty(groupUUID)) {
            groupUUID = "";
        }

        return groupUUID;
    }

    public String getRoomName() {
        if (TextUtils.isEmpty(chatRoomName)) {
            chatRoomName = "";
        }

        return chatRoomName;
    }

    public int getTotalDataCount() {
        return totalDataCount;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public boolean isMore() {
        return isMoreData;
    }

    /**
     * Unlike the other parse helpers this one is public and reads the message live, while isMore
     * returns the value stored at the last setwPucChatGroupInfo call; before any message is set it
     * logs and gives false.
     */
    public boolean isMoreForParsing() {
        boolean isMore = false;

        try {
            // Only an exact uppercase "Y" counts as more data; a null or any other value gives
            // false.
            isMore = TextUtils.equals(wPucChatGroupInfo.getElement().getElementMoreData().getMore(), "Y");
        } catch (Exception e) {
            LogUtil.error(TAG + "isMore, exception", e);
        }

        return isMore;
    }

    public boolean isNotify() {
        return isNotify;
    }

    public void setwPucChatGroupInfo(WPucChatGroupInfo wPucChatGroupInfo) {
        // A null message is rejected before anything is stored, so the previous message and parsed
        // fields stay as they were.
        if (wPucChatGroupInfo == null) {
            throw new NullPointerException("wPucChatGroupInfo is null.");
        }

        this.wPucChatGroupInfo = wPucChatGroupInfo;

        // 전달받은 데이터를 파싱해 필드에 저장한다.
        invokeId = getInvokeIdForParsing();
        // Each helper catches its own failures, so a missing part of the message leaves only that
        // field at its default while the rest still parse.
        replyCode = getReplyCodeForParsing();
        currentCount = getCurrentCountForParsing();
        totalDataCount = getTotalDataCountForParsing();
        groupUUID = getGroupUUIDForParsing();
        createDate = getCreateDateForParsing();
        modificationDate = getModificationDateForParsing();
        memberData = getMemberDataForParsing();
        // Must come after the memberData line, since it counts the list just parsed.
        memberCount = memberData.size();
        isGroup = isGroupForParsing();
        isNotify = isNotifyForParsing();
        chatRoomName = getChatRoomNameForParsing();
        isMoreData = isMoreForParsing();
    }

    @Override
    public String toString() {
        return "ChatRoom{" +
            "wPucChatGroupInfo=" + wPucChatGroupInfo +
            ", invokeId='" + invokeId + '\'' +
            ", replyCode='" + replyCode + '\'' +
            ", currentCount=" + currentCount +
            ", totalDataCount=" + totalDataCount +
            ", groupUUID='" + groupUUID + '\'' +
            ", createDate='" + createDate + '\'' +
            ", modificationDate='" + modificationDate + '\'' +
            ", memberCount=" + memberCount +
            ", memberData=" + memberData +
            ", isGroup=" + isGroup +
            ", isNotify=" + isNotify +
            ", chatRoomName='" + chatRoomName + '\'' +
            ", isMoreData=" + isMoreData +
            '}';
    }

    /**
     * Copies the parsed values but not wPucChatGroupInfo, which stays null in the copy. Members
     * are rebuilt one by one through WaivChatMember's copy constructor, so the two rooms share
     * neither the list nor its member objects. memberCount is taken from the source field rather
     * than recounted.
     */
    public WaivChatRoom(WaivChatRoom otherWaivChatRoom) {
        super(otherWaivChatRoom);

        this.invokeId = otherWaivChatRoom.invokeId;
        this.replyCode = otherWaivChatRoom.replyCode;
        this.currentCount = otherWaivChatRoom.currentCount;
        this.totalDataCount = otherWaivChatRoom.totalDataCount;
        this.groupUUID = otherWaivChatRoom.groupUUID;
        this.createDate = otherWaivChatRoom.createDate;
        this.modificationDate = otherWaivChatRoom.modificationDate;
        this.memberCount = otherWaivChatRoom.memberCount;
        this.memberData = new ArrayList<>();
        if (otherWaivChatRoom.memberData != null) {
            for (WaivChatMember otherWaivChatMember : otherWaivChatRoom.memberData) {
                this.memberData.add(new WaivChatMember(otherWaivChatMember));
            }
        }
        this.isGroup = otherWaivChatRoom.isGroup;
        this.isNotify = otherWaivChatRoom.isNotify;
        this.chatRoomName = otherWaivChatRoom.chatRoomName;
        this.isMoreData = otherWaivChatRoom.isMoreData;
    }
}
