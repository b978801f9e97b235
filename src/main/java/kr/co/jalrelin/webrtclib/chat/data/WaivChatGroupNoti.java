/*
 * Wraps a parsed group notification message, a WPucChatGroupNoti, for the chat layer, and names
 * itself WaivChatGroupNoti in the base data. Its getters read the header, the reply, and the flag
 * info nested under the element's notification flags. Each of these goes through a private helper
 * that logs any exception and returns an empty element instead. The room id and the notify state
 * both come from that one flag-info element.
 */
package kr.co.jalrelin.webrtclib.chat.data;

import android.text.TextUtils;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.chat.data.base.WaivChatData;
import kr.co.jalrelin.webrtclib.protocol.element.ElementFlagInfo;
import kr.co.jalrelin.webrtclib.protocol.element.ElementHeader;
import kr.co.jalrelin.webrtclib.protocol.element.ElementReply;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatGroupNoti;

public class WaivChatGroupNoti extends WaivChatData {
    private static final String TAG = WaivChatGroupNoti.class.getSimpleName() + ", ";

    private WPucChatGroupNoti wPucChatGroupNoti;

    public WaivChatGroupNoti() {
        super.setName("WaivChatGroupNoti");
    }

    /**
     * Copies the base data, then builds a new message from the source's. The source's lazy getter
     * creates an empty message on the source if it had none.
     */
    public WaivChatGroupNoti(WaivChatGroupNoti noti) {
        super(noti);
        wPucChatGroupNoti = new WPucChatGroupNoti(noti.getwPucChatGroupNoti());
    }

    /**
     * This walk goes three levels deep: element, then notification flags, then flag info. A null
     * at any level lands in the catch.
     */
    private ElementFlagInfo getElementFlagInfo() {
        try {
            return wPucChatGroupNoti.getElement().getElementNotiFlags().getElementFlagInfo();
        } catch (Exception e) {
            LogUtil.error(TAG + "getElementFlagInfo, exception", e);
        }
        return new ElementFlagInfo();
    }

    private ElementHeader getElementHeader() {
        try {
            return wPucChatGroupNoti.getElementHeader();
        } catch (Exception e) {
            LogUtil.error(TAG + "getElementHeader, exception", e);
        }
        return new ElementHeader();
    }

    private ElementReply getElementReply() {
        try {
            return wPucChatGroupNoti.getElementReply();
        } catch (Exception e) {
            LogUtil.error(TAG + "getElementReply, exception", e);
        }
        return new ElementReply();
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
        return getElementFlagInfo().getUUID();
    }

    public WPucChatGroupNoti getwPucChatGroupNoti() {
        if (wPucChatGroupNoti == null)
            wPucChatGroupNoti = new WPucChatGroupNoti();
        return wPucChatGroupNoti;
    }

    public boolean isEventMessage() {
        try {
            return wPucChatGroupNoti.isEventMessage();
        } catch (Exception e) {
            LogUtil.error(TAG + "isEventMessage, exception", e);
        }
        return false;
    }

    /**
     * True only when the flag is exactly the string "1". A null flag, "0", "true" or any other
     * text gives false.
     */
    public boolean isNotify() {
        return (TextUtils.equals("1", getElementFlagInfo().getIsFlag()));
    }

    /**
     * As with isEventMessage, false here also covers a missing message or a failed check.
     */
    public boolean isResponseMessage() {
        try {
            return wPucChatGroupNoti.isResponseMessage();
        } catch (Exception e) {
            LogUtil.error(TAG + "isResponseMessage, exception", e);
        }
        return false;
    }

    public void setwPucChatGroupNoti(WPucChatGroupNoti wPucChatGroupNoti) {
        this.wPucChatGroupNoti = wPucChatGroupNoti;
    }
}
