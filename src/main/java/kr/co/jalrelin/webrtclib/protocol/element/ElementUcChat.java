/*
 * Holds one chat entry read from a DOM element: five strings (UUID, GroupUUID, Message,
 * InvokeDate, Title), three integers (Type, CheckRead, UnreadCount) and a nested
 * ElementUcFileInfo. parsing first reads the scalar values with getString and getInt. It then
 * walks the child elements and passes a child named ucFileInfo to the held file info. String
 * getters return an empty string instead of null. The copy constructor copies the scalars and
 * builds a new file info from the source's.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import android.text.TextUtils;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

public class ElementUcChat extends SimpleElement {
    private static final String TAG = "WAiV_Protocol, " + ElementUcChat.class.getSimpleName() + ", ";
    private String UUID;
    private String GroupUUID;
    private String Message;
    private int Type;
    private int CheckRead;
    private int UnreadCount;
    private String InvokeDate;
    private String Title;

    private ElementUcFileInfo elementUcFileInfo;

    public ElementUcChat() {
        init();
    }

    public int getCheckRead() {
        return this.CheckRead;
    }

    /**
     * Recreates the file info if the field is null, so callers and the copy constructor always get
     * an object.
     */
    public ElementUcFileInfo getElementUcFileInfo() {
        if (elementUcFileInfo == null) {
            elementUcFileInfo = new ElementUcFileInfo();
        }
        return this.elementUcFileInfo;
    }

    public String getGroupUUID() {
        if (TextUtils.isEmpty(GroupUUID)) {
            GroupUUID = "";
        }
        return GroupUUID;
    }

    public String getInvokeDate() {
        if (TextUtils.isEmpty(InvokeDate)) {
            InvokeDate = "";
        }
        return InvokeDate;
    }

    public String getMessage() {
        if (TextUtils.isEmpty(Message)) {
            Message = "";
        }
        return Message;
    }

    public String getTitle() {
        if (TextUtils.isEmpty(Title)) {
            Title = "";
        }
        return Title;
    }

    public int getType() {
        return Type;
    }

    public String getUUID() {
        if (TextUtils.isEmpty(UUID)) {
            UUID = "";
        }
        return UUID;
    }

    public int getUnreadCount() {
        return this.UnreadCount;
    }

    @Override
    public void init() {
        this.UUID = "";
        this.GroupUUID = "";
        this.Message = "";
        this.Type = 0;
        this.CheckRead = 0;
        this.UnreadCount = 0;
        this.InvokeDate = "";
        this.Title = "";

        this.elementUcFileInfo = new ElementUcFileInfo();
    }

    @Override
    public boolean parsing(Element el) {
        super.setElementName(el);
        // These reads run outside the try block, so an exception here reaches the caller before
        // any parse flag is recorded. Only failures in the child loop below are caught.
        this.UUID = getString(el, "UUID");
        this.GroupUUID = getString(el, "GroupUUID");
        this.Message = getString(el, "Message");
        this.Type = getInt(el, "Type");
        this.CheckRead = getInt(el, "CheckRead");
        this.UnreadCount = getInt(el, "UnreadCount");
        this.InvokeDate = getString(el, "InvokeDate");
        this.Title = getString(el, "Title");

        boolean isParsing = false;
        try {
            boolean isParsingUcFileInfo = false;
            // isParsingUcFileInfo is checked only after a ucFileInfo child has been parsed. With
            // no such child the loop simply finishes, and the file info keeps its previous
            // contents.
            for (int i = 0; i < el.getChildNodes().getLength(); i++) {
                if (el.getChildNodes().item(i) instanceof Element) {
                    Element childEl = (Element) el.getChildNodes().item(i);
                    // The logged index counts all child nodes, text nodes included, so the numbers
                    // can skip. For example, three elements separated by whitespace log as 1, 3
                    // and 5.
                    LogUtil.info(TAG + "parsing, el.getNodeName[" + i + "]: " + childEl.getNodeName());

                    if (childEl.getNodeName().equals("ucFileInfo")) {
                        isParsingUcFileInfo = elementUcFileInfo.parsing(childEl);
                        LogUtil.info(TAG + "parsing, isParsingUcFileInfo: " + isParsingUcFileInfo);
                        if (isParsingUcFileInfo == false) {
                            // Returning here skips both setElementParsing and the final log, while
                            // the scalar fields read above keep their new values.
                            return false;
                        }
                    }
                }
            }

            LogUtil.info(TAG + "parsing, data: " + toString());
            isParsing = true;
        } catch (Exception e) {
            LogUtil.error(TAG + "parsing, exception: " + e.toString(), e);
        }
        // isParsing is false only when the child loop threw; the flag and the result both keep
        // that outcome.
        setElementParsing(isParsing);
        // The data is logged a second time here, after the flag is set, whatever the result of the
        // loop.
        LogUtil.info(TAG + "parsing, data: " + toString());
        return isParsing;
    }

    @Override
    public String toString() {
        return "ElementUcChat{" +
                "UUID='" + UUID + '\'' +
                ", GroupUUID='" + GroupUUID + '\'' +
                ", Message='" + Message + '\'' +
                ", Type=" + Type +
                ", CheckRead=" + CheckRead +
                ", UnreadCount=" + UnreadCount +
                ", InvokeDate='" + InvokeDate + '\'' +
                ", Title='" + Title + '\'' +
                ", elementUcFileInfo=" + elementUcFileInfo +
                '}';
    }

    public ElementUcChat(ElementUcChat other) {
        super(other);
        if (other == null) {
            init();
        } else {
            this.UUID = other.UUID;
            this.GroupUUID = other.GroupUUID;
            this.Message = other.Message;
            this.Type = other.Type;
            this.CheckRead = other.CheckRead;
            this.UnreadCount = other.UnreadCount;
            this.InvokeDate = other.InvokeDate;
            this.Title = other.Title;
            // A new ElementUcFileInfo is built from the source's so the two chats do not share a
            // nested object. The getter turns a null field in the source into an empty object
            // first.
            this.elementUcFileInfo = new ElementUcFileInfo(other.getElementUcFileInfo());
        }
    }
}
