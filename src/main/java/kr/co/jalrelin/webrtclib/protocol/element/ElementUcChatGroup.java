/*
 * Holds one group chat room record read from a flat XML element: a text identifier, unread message
 * and event counts, creation and modification text, two integer flags and a title. parsing fills
 * every field by passing its name to the inherited getString and getInt helpers, while init and
 * the copy constructor give a default or copied state. The String getters hand back an empty
 * string instead of null, so callers can use the text without checks.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import android.text.TextUtils;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

/**
 * 단체방 정보
 */

public class ElementUcChatGroup extends SimpleElement {
    /**
     * Prefix for this class's log lines; parsing logs the whole toString output with it.
     */
    private static final String TAG = "WAiV_Protocol, " + ElementUcChatGroup.class.getSimpleName() + ", ";

    private String GroupUUID;
    private int UnreadMessage;
    private int UnreadEvent;
    private String CreationDate;
    private String ModificationDate;
    private int NotiFlag;
    private int MultiUserFlag;
    private String Title;

    /**
     * init gives every field a default ("" for text, 0 for numbers), so the getters work before
     * parsing is ever called.
     */
    public ElementUcChatGroup() {
        init();
    }

    /**
     * Copies field by field; sharing the String references is enough because Java strings cannot
     * change. A null source falls back to the init defaults.
     */
    public ElementUcChatGroup(ElementUcChatGroup data) {
        super(data);

        if (data == null) {
            init();
            return;
        }

        GroupUUID = data.GroupUUID;
        UnreadMessage = data.UnreadMessage;
        UnreadEvent = data.UnreadEvent;
        CreationDate = data.CreationDate;
        ModificationDate = data.ModificationDate;
        NotiFlag = data.NotiFlag;
        MultiUserFlag = data.MultiUserFlag;
        Title = data.Title;
    }

    public String getCreationDate() {
        // A null or empty value is replaced by "" and stored back, so later calls and toString
        // also see "" rather than null.
        if (TextUtils.isEmpty(CreationDate)) {
            CreationDate = "";
        }
        return CreationDate;
    }

    public String getGroupUUID() {
        if (TextUtils.isEmpty(GroupUUID)) {
            GroupUUID = "";
        }
        return GroupUUID;
    }

    public String getModificationDate() {
        if (TextUtils.isEmpty(ModificationDate)) {
            ModificationDate = "";
        }
        return ModificationDate;
    }

    public int getMultiUserFlag() {
        return MultiUserFlag;
    }

    public int getNotiFlag() {
        return NotiFlag;
    }

    public String getTitle() {
        if (TextUtils.isEmpty(Title)) {
            Title = "";
        }
        return Title;
    }

    public int getUnreadEvent() {
        return UnreadEvent;
    }

    public int getUnreadMessage() {
        return UnreadMessage;
    }

    @Override
    public void init() {
        GroupUUID = "";
        UnreadMessage = 0;
        UnreadEvent = 0;
        CreationDate = "";
        ModificationDate = "";
        NotiFlag = 0;
        MultiUserFlag = 0;
        Title = "";
    }

    @Override
    public boolean parsing(Element element) {
        super.setElementName(element);

        // Each assignment below passes its own field name to the helper, so the order of these
        // lines carries no meaning. The method returns true once all eight values are read and
        // records the same result through setElementParsing.
        boolean isParsingSuccess = false;

        GroupUUID = getString(element, "GroupUUID");
        UnreadMessage = getInt(element, "UnreadMessage");
        UnreadEvent = getInt(element, "UnreadEvent");

        CreationDate = getString(element, "CreationDate");
        ModificationDate = getString(element, "ModificationDate");
        NotiFlag = getInt(element, "NotiFlag");
        MultiUserFlag = getInt(element, "MultiUserFlag");
        Title = getString(element, "Title");

        isParsingSuccess = true;
        setElementParsing(isParsingSuccess);

        LogUtil.info(TAG + "parsing, data: " + toString());
        return isParsingSuccess;
    }

    /**
     * Only the flag and the title can be changed after parsing; the other fields change only
     * through parsing, init or the copy constructor.
     */
    public void setNotiFlag(int notiFlag) {
        NotiFlag = notiFlag;
    }

    /**
     * A null title is stored as given; getTitle turns it into "" on the next read.
     */
    public void setTitle(String title) {
        Title = title;
    }

    @Override
    public String toString() {
        return "ElementUcChatGroup{" +
                "GroupUUID='" + GroupUUID + '\'' +
                ", UnreadMessage=" + UnreadMessage +
                ", UnreadEvent=" + UnreadEvent +
                ", CreationDate='" + CreationDate + '\'' +
                ", ModificationDate='" + ModificationDate + '\'' +
                ", NotiFlag=" + NotiFlag +
                ", MultiUserFlag=" + MultiUserFlag +
                ", Title='" + Title + '\'' +
                '}';
    }
}
