/*
 * Holds one chat message as plain fields, from reply status (invoke id, reply code, error) through
 * room, sender, text, invited members and file details to paging counts. Unlike the element-backed
 * wrappers, it stores each value itself, filled in by setters. Most string getters turn a null
 * field into an empty string and store that, so reads of those fields never return null. Invoke
 * id, error and reply code are returned exactly as set.
 */
package kr.co.jalrelin.webrtclib.chat.data;

import android.text.TextUtils;

import java.util.ArrayList;

import kr.co.jalrelin.webrtclib.chat.data.base.WaivChatData;

public class WaivChatMessage extends WaivChatData {
    private static final String TAG = "WaivChatMessage, ";

    private String invokeId = "";
    /**
     * The reply code starts at "0" rather than empty, and both counts start at 1 with isMore
     * false, so a message with no paging data reads as item 1 of 1.
     */
    private String replyCode = "0";
    private String error = "";

    private int type = 0;
    private String roomId = "";
    private String messageId = "";
    private String date = "";
    private String userId = "";
    private String message = "";
    private ArrayList<String> inviteMembers = new ArrayList<>();
    private String fileUri = "";
    private String fileName = "";
    private long fileSize = 0;
    private int currentCount = 1;
    private int totalCount = 1;
    private boolean isMore = false;

    public WaivChatMessage() {
        super.setName("WaivChatMessage");
    }

    /**
     * Copies every field. Scalars are copied by value and strings are shared safely because they
     * are immutable, but the invite list is rebuilt so the two messages never share it. Fields are
     * read directly, so a null string in the source stays null in the copy until its getter is
     * called.
     */
    public WaivChatMessage(WaivChatMessage message) {
        super(message);
        invokeId = message.invokeId;
        replyCode = message.replyCode;
        error = message.error;
        type = message.type;
        roomId = message.roomId;
        messageId = message.messageId;
        date = message.date;
        userId = message.userId;
        this.message = message.message;
        inviteMembers = new ArrayList<>();
        // Goes through the source's getter, which replaces a null list on the source with an empty
        // one before iterating.
        for (String member : message.getInviteMembers()) {
            inviteMembers.add(member);
        }
        fileUri = message.fileUri;
        fileName = message.fileName;
        fileSize = message.fileSize;
        currentCount = message.currentCount;
        totalCount = message.totalCount;
        isMore = message.isMore;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public String getDate() {
        // TextUtils.isEmpty is true for both null and "". A null date therefore becomes "" and is
        // written back, while an empty one is simply reassigned the same value.
        if (TextUtils.isEmpty(date))
            date = "";
        return date;
    }

    public String getError() {
        return error;
    }

    public String getFileName() {
        if (TextUtils.isEmpty(fileName))
            fileName = "";
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileUri() {
        if (TextUtils.isEmpty(fileUri))
            fileUri = "";
        return fileUri;
    }

    public ArrayList<String> getInviteMembers() {
        if (inviteMembers == null) {
            inviteMembers = new ArrayList<>();
        }

        return inviteMembers;
    }

    public String getInvokeId() {
        return invokeId;
    }

    public String getMessage() {
        if (TextUtils.isEmpty(message))
            message = "";
        return message;
    }

    public String getMessageId() {
        if (TextUtils.isEmpty(messageId))
            messageId = "";
        return messageId;
    }

    public String getReplyCode() {
        return replyCode;
    }

    public String getRoomId() {
        if (TextUtils.isEmpty(roomId))
            roomId = "";
        return roomId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getType() {
        return type;
    }

    /**
     * Maps types 1 to 4 to readable labels. Any other value, including the default 0, falls
     * through the switch and yields "".
     */
    public String getTypeText() {
        String text = "";

        switch (type) {
            case 1:
                text = "(type 1) Chat Message - Send Message";
                break;

            case 2:
                text = "(type 2) Chat Message - Member In";
                break;

            case 3:
                text = "(type 3) Chat Message - Member Out";
                break;

            case 4:
                text = "(type 4) Chat Message - Send File";
                break;
        }

        return text;
    }

    public String getUserId() {
        if (TextUtils.isEmpty(userId))
            userId = "";
        return userId;
    }

    public boolean isMore() {
        return isMore;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes to it show up
     * here. Passing null is tolerated because getInviteMembers replaces it.
     */
    public void setInviteMembers(ArrayList<String> inviteMembers) {
        this.inviteMembers = inviteMembers;
    }

    public void setInvokeId(String invokeId) {
        this.invokeId = invokeId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMore(boolean more) {
        isMore = more;
    }

    public void setReplyCode(String replyCode) {
        this.replyCode = replyCode;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Prints the raw fields, so a null string shows as "null" here even though its getter would
     * return "".
     */
    @Override
    public String toString() {
        return "ChatMessage{" +
                "invokeId='" + invokeId + '\'' +
                ", replyCode='" + replyCode + '\'' +
                ", error='" + error + '\'' +
                ", type=" + type +
                ", roomId='" + roomId + '\'' +
                ", messageId='" + messageId + '\'' +
                ", date='" + date + '\'' +
                ", userId='" + userId + '\'' +
                ", message='" + message + '\'' +
                ", inviteMembers=" + inviteMembers +
                ", fileUri='" + fileUri + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileSize=" + fileSize +
                ", currentCount=" + currentCount +
                ", totalCount=" + totalCount +
                ", isMore=" + isMore +
                '}';
    }
}
