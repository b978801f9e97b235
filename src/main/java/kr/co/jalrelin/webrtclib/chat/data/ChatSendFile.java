/*
 * Exposes the fields of a parsed file-send chat message, held in a WPucChatSendFile, as plain
 * values. Each public getter reaches its value through one private helper that walks to the
 * header, reply or chat-element part. When that walk throws, the helper logs the exception and
 * returns a freshly built empty element, so callers get that element's default value instead of an
 * exception. The wrapped message must be set, or created through getwPucChatSendFile, before the
 * getters can see real data.
 */
package kr.co.jalrelin.webrtclib.chat.data;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.ElementHeader;
import kr.co.jalrelin.webrtclib.protocol.element.ElementReply;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcChat;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcFileInfo;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcUser;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatSendFile;

public class ChatSendFile {
    private static final String TAG = ChatSendFile.class.getSimpleName() + ", ";

    /**
     * Every helper reads this field directly rather than through the lazy getter, so while it is
     * null each helper call throws internally, logs, and falls back to an empty element.
     */
    private WPucChatSendFile wPucChatSendFile;

    public ChatSendFile() {
    }

    /**
     * Builds a new WPucChatSendFile from the source's message. Because it goes through the
     * source's lazy getter, a source with no message first gets an empty one created on it.
     */
    public ChatSendFile(ChatSendFile file) {
        wPucChatSendFile = new WPucChatSendFile(file.getwPucChatSendFile());
    }

    /**
     * File name, size and URI all come from this element. A null link anywhere in the wrapper, the
     * element or the file info is caught here.
     */
    private ElementUcFileInfo getElementFileInfo() {
        try {
            return wPucChatSendFile.getElement().getElementUcFileInfo();
        } catch (Exception e) {
            LogUtil.error(TAG + "getElementFileInfo, exception", e);
        }
        return new ElementUcFileInfo();
    }

    private ElementHeader getElementHeader() {
        try {
            return wPucChatSendFile.getElementHeader();
        } catch (Exception e) {
            LogUtil.error(TAG + "getElementHeader, exception", e);
        }
        return new ElementHeader();
    }

    private ElementReply getElementReply() {
        try {
            return wPucChatSendFile.getElementReply();
        } catch (Exception e) {
            LogUtil.error(TAG + "getElementReply, exception", e);
        }
        return new ElementReply();
    }

    private ElementUcChat getElementUcChat() {
        try {
            return wPucChatSendFile.getElement().getElementUcChat();
        } catch (Exception e) {
            LogUtil.error(TAG + "getElementUcChat, exception", e);
        }
        return new ElementUcChat();
    }

    private ElementUcUser getElementUcUser() {
        try {
            return wPucChatSendFile.getElement().getElementUcUser();
        } catch (Exception e) {
            LogUtil.error(TAG + "getElementUcUser, exception", e);
        }
        return new ElementUcUser();
    }

    public String getDate() {
        return getElementUcChat().getInvokeDate();
    }

    public String getError() {
        return getElementReply().getError();
    }

    public String getFileName() {
        return getElementFileInfo().getFileName();
    }

    public long getFileSize() {
        return getElementFileInfo().getFileSize();
    }

    public String getFileUri() {
        return getElementFileInfo().getFileURI();
    }

    public String getInvokeId() {
        return getElementHeader().getInvokeId();
    }

    /**
     * Message and room identifiers both come from the chat element: the message id is its UUID and
     * the room id is its group UUID.
     */
    public String getMessageId() {
        return getElementUcChat().getUUID();
    }

    public String getReplyCode() {
        return getElementReply().getReplyCode();
    }

    public String getRoomId() {
        return getElementUcChat().getGroupUUID();
    }

    public int getType() {
        return getElementUcChat().getType();
    }

    public String getUserId() {
        return getElementUcUser().getId();
    }

    /**
     * On the first call with nothing set, creates an empty message and keeps it, so later calls
     * and the helpers share that same instance.
     */
    public WPucChatSendFile getwPucChatSendFile() {
        if (wPucChatSendFile == null)
            wPucChatSendFile = new WPucChatSendFile();
        return wPucChatSendFile;
    }

    /**
     * Returns false both when the wrapped message says so and when the message is missing or its
     * check throws, so false alone doesn't prove a non-event message.
     */
    public boolean isEventMessage() {
        try {
            return wPucChatSendFile.isEventMessage();
        } catch (Exception e) {
            LogUtil.error(TAG + "isEventMessage, exception", e);
        }
        return false;
    }

    public boolean isResponseMessage() {
        try {
            return wPucChatSendFile.isResponseMessage();
        } catch (Exception e) {
            LogUtil.error(TAG + "isResponseMessage, exception", e);
        }
        return false;
    }

    public void setwPucChatSendFile(WPucChatSendFile wPucChatSendFile) {
        this.wPucChatSendFile = wPucChatSendFile;
    }
}
