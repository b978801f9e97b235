/*
 * Reads a protocol element whose ucChat and ucUser children are parsed by two nested element
 * objects, and keeps the results for later reads through the getters. The no-arg constructor and
 * init both install fresh empty children. Parsing fills the existing child objects in place and
 * does not reset them, so a child tag absent from the input leaves whatever that object already
 * held. The copy constructor builds new children from the source's getters.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

public class ElementUcChatMessage extends SimpleElement {
    private static final String TAG = "WAiV_Protocol" + ", " + ElementUcChatMessage.class.getSimpleName() + ", ";

    // ucChat
    private ElementUcChat elementUcChat;

    // ucUser
    private ElementUcUser elementUcUser;

    public ElementUcChatMessage() {
        init();
    }

    /**
     * Hands back the held object, creating an empty one only when the field is null, so callers
     * never receive null.
     */
    public ElementUcChat getElementUcChat() {
        if (elementUcChat == null) {
            elementUcChat = new ElementUcChat();
        }
        return elementUcChat;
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
    }

    @Override
    public boolean parsing(Element element) {
        super.setElementName(element);

        boolean isParsing = false;

        try {
            // The child count is read again on each pass, and text, comment and other non-element
            // nodes are skipped by the instanceof check.
            for (int i = 0; i < element.getChildNodes().getLength(); i++) {
                if (!(element.getChildNodes().item(i) instanceof Element)) {
                    continue;
                }

                Element el = (Element) element.getChildNodes().item(i);
                LogUtil.info(TAG + "parsing, el.getNodeName[" + i + "]: " + el.getNodeName());

                if (el.getNodeName().equals("ucChat")) {
                    boolean isParsingUcChat = elementUcChat.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingUcChat: " + isParsingUcChat);
                    // A failed child ends parsing at once with false, leaving any later children
                    // unread, and setElementParsing is not called on this path.
                    if (!isParsingUcChat) {
                        return false;
                    }

                } else if (el.getNodeName().equals("ucUser")) {
                    boolean isParsingUcUser = elementUcUser.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingUcUser: " + isParsingUcUser);
                    if (!isParsingUcUser) {
                        return false;
                    }
                }
            }

            LogUtil.info(TAG + "parsing, data: " + toString());
            isParsing = true;

        } catch (Exception e) {
            // Any exception from the DOM calls or a child parse lands here, so isParsing stays
            // false and that false is recorded and returned below.
            LogUtil.error(TAG + "parsing, exception: " + e.toString(), e);
        }

        setElementParsing(isParsing);
        return isParsing;
    }

    @Override
    public String toString() {
        return "ElementUcChatMessage{" +
                "elementUcChat=" + elementUcChat +
                '}';
    }

    public ElementUcChatMessage(ElementUcChatMessage elementUcChatMessage) {
        super(elementUcChatMessage);

        // A null source gives two fresh empty children.
        if (elementUcChatMessage == null) {
            init();

        } else {
            // The getters never return null, so each child copy constructor always gets a real
            // object.
            elementUcChat = new ElementUcChat(elementUcChatMessage.getElementUcChat());
            elementUcUser = new ElementUcUser(elementUcChatMessage.getElementUcUser());
        }
    }
}
