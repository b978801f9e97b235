/*
 * Reads a protocol element carrying ucChat, ucUser and ucFileInfo children, each parsed into its
 * own nested element object and read back through getters that never return null. The constructors
 * and init create all three children empty. Parsing fills those same objects in place without
 * resetting them, so a child tag missing from one input keeps whatever an earlier parse left
 * there. The copy constructor gives the new instance independent copies of all three children.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

public class ElementUcChatSendFile extends SimpleElement {
    private static final String TAG = "WAiV_Protocol" + ", " + ElementUcChatSendFile.class.getSimpleName() + ", ";

    // ucChat
    private ElementUcChat elementUcChat;

    // ucUser
    private ElementUcUser elementUcUser;

    // ucFileInfo
    private ElementUcFileInfo elementUcFileInfo;

    public ElementUcChatSendFile() {
        init();
    }

    /**
     * Returns the held child, creating an empty one when the field is null.
     */
    public ElementUcChat getElementUcChat() {
        if (elementUcChat == null) {
            elementUcChat = new ElementUcChat();
        }
        return elementUcChat;
    }

    /**
     * Uses the same lazy creation, so a caller reading file details before any parse gets an empty
     * ElementUcFileInfo rather than null.
     */
    public ElementUcFileInfo getElementUcFileInfo() {
        if (elementUcFileInfo == null) {
            elementUcFileInfo = new ElementUcFileInfo();
        }
        return elementUcFileInfo;
    }

    public ElementUcUser getElementUcUser() {
        if (elementUcUser == null) {
            elementUcUser = new ElementUcUser();
        }
        return elementUcUser;
    }

    @Override
    public void init() {
        elementUcChat = new ElementUcChat();
        elementUcUser = new ElementUcUser();
        elementUcFileInfo = new ElementUcFileInfo();
    }

    @Override
    public boolean parsing(Element element) {
        super.setElementName(element);

        boolean isParsing = false;

        try {
            // The node list is read again on each pass, and whitespace text and other non-element
            // nodes between tags are skipped.
            for (int i = 0; i < element.getChildNodes().getLength(); i++) {
                if (!(element.getChildNodes().item(i) instanceof Element)) {
                    continue;
                }

                Element el = (Element) element.getChildNodes().item(i);
                // Logs each element name along with its index among all child nodes, so the index
                // counts skipped text nodes too.
                LogUtil.info(TAG + "parsing, el.getNodeName[" + i + "]: " + el.getNodeName());

                // Names are matched exactly and case-sensitively, and any element with another
                // name falls through all three branches unread.
                if (el.getNodeName().equals("ucChat")) {
                    boolean isParsingUcChat = elementUcChat.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingUcChat: " + isParsingUcChat);
                    // The first failing child ends parsing with false and leaves later children
                    // unread, and setElementParsing is not called on this early exit.
                    if (!isParsingUcChat) {
                        return false;
                    }

                } else if (el.getNodeName().equals("ucUser")) {
                    boolean isParsingUcUser = elementUcUser.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingUcUser: " + isParsingUcUser);
                    if (!isParsingUcUser) {
                        return false;
                    }

                } else if (el.getNodeName().equals("ucFileInfo")) {
                    boolean isParsingUcFileInfo = elementUcFileInfo.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingUcFileInfo: " + isParsingUcFileInfo);
                    if (!isParsingUcFileInfo) {
                        return false;
                    }
                }
            }

            LogUtil.info(TAG + "parsing, data: " + toString());
            isParsing = true;

        } catch (Exception e) {
            // Any exception from the DOM calls or a child parse leaves isParsing false, which is
            // then recorded and returned.
            LogUtil.error(TAG + "parsing, exception: " + e.toString(), e);
        }

        setElementParsing(isParsing);
        return isParsing;
    }

    @Override
    public String toString() {
        return "ElementUcChatSendFile{" +
                "elementUcChat=" + elementUcChat +
                ", elementUcUser=" + elementUcUser +
                ", elementUcFileInfo=" + elementUcFileInfo +
                '}';
    }

    public ElementUcChatSendFile(ElementUcChatSendFile elementUcChatSendFile) {
        super(elementUcChatSendFile);

        // A null source yields three empty children; otherwise each child copy constructor
        // receives the source's non-null getter value.
        if (elementUcChatSendFile == null) {
            init();

        } else {
            elementUcChat = new ElementUcChat(elementUcChatSendFile.getElementUcChat());
            elementUcUser = new ElementUcUser(elementUcChatSendFile.getElementUcUser());
            elementUcFileInfo = new ElementUcFileInfo(elementUcChatSendFile.getElementUcFileInfo());
        }
    }
}
