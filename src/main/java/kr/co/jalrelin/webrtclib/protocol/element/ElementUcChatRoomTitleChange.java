/*
 * Reads a protocol element whose only recognised child is ucChat, parsing it into one nested
 * ElementUcChat object. The constructors and init set that child to a fresh empty object. Parsing
 * fills the same object in place and never resets it, so an input without a ucChat tag keeps the
 * earlier content and still reports success.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

public class ElementUcChatRoomTitleChange extends SimpleElement {
    private static final String TAG = "WAiV_Protocol" + ", " + ElementUcChatRoomTitleChange.class.getSimpleName() + ", ";

    // ucChat
    private ElementUcChat elementUcChat;

    public ElementUcChatRoomTitleChange() {
        init();
    }

    /**
     * Returns the held child, creating an empty one only when the field is null.
     */
    public ElementUcChat getElementUcChat() {
        if (elementUcChat == null) {
            elementUcChat = new ElementUcChat();
        }
        return elementUcChat;
    }

    @Override
    public void init() {
        elementUcChat = new ElementUcChat();
    }

    @Override
    public boolean parsing(Element element) {
        super.setElementName(element);

        boolean isParsing = false;

        try {
            // Every element child other than ucChat is passed over without being read.
            for (int i = 0; i < element.getChildNodes().getLength(); i++) {
                if (!(element.getChildNodes().item(i) instanceof Element)) {
                    continue;
                }

                Element el = (Element) element.getChildNodes().item(i);

                if (el.getNodeName().equals("ucChat")) {
                    boolean isParsingUcChat = elementUcChat.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingUcChat: " + isParsingUcChat);
                    // A failed ucChat parse returns false at once, before setElementParsing is
                    // reached.
                    if (!isParsingUcChat) {
                        return false;
                    }
                }
            }

            LogUtil.info(TAG + "parsing, data: " + toString());
            isParsing = true;

        } catch (Exception e) {
            // On any exception the loop is abandoned, and false is recorded and returned.
            LogUtil.error(TAG + "parsing, exception: " + e.toString(), e);
        }

        setElementParsing(isParsing);
        return isParsing;
    }

    @Override
    public String toString() {
        return "ElementUcChatRoomTitleChange{" +
                "elementUcChat=" + elementUcChat +
                '}';
    }

    public ElementUcChatRoomTitleChange(ElementUcChatRoomTitleChange elementUcChatRoomTitleChange) {
        super(elementUcChatRoomTitleChange);

        // A null source yields an empty child; otherwise the child is copied from the source's
        // getter, which never gives null.
        if (elementUcChatRoomTitleChange == null) {
            init();

        } else {
            elementUcChat = new ElementUcChat(elementUcChatRoomTitleChange.getElementUcChat());
        }
    }
}
