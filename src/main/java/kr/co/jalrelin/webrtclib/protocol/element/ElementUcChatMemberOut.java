/*
 * Carries a group room member-removed event read from an XML element with a ucChat child and a
 * single ucUser child. parsing walks the direct children, hands each known child to the matching
 * nested object's parsing, and returns false as soon as one fails or an exception occurs. Children
 * with other names are skipped. The copy constructor clones both parts, and the getters create an
 * empty part instead of returning null.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

/**
 * 단체방 멤버 제외
 */

public class ElementUcChatMemberOut extends SimpleElement {
    private static final String TAG = "WAiV_Protocol, " + ElementUcChatMemberOut.class.getSimpleName();

    /**
     * Both parts are created by init or the copy constructor and filled in place by parsing.
     */
    private ElementUcChat elementUcChat;
    private ElementUcUser elementUcUser;

    public ElementUcChatMemberOut() {
        init();
    }

    /**
     * Reading the source through its getters turns any null part there into an empty one before it
     * is cloned.
     */
    public ElementUcChatMemberOut(ElementUcChatMemberOut data) {
        super(data);

        if (data == null) {
            init();
            return;
        }

        elementUcChat = new ElementUcChat(data.getElementUcChat());
        elementUcUser = new ElementUcUser(data.getElementUcUser());
    }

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

        boolean isParsingSuccess = false;

        try {
            // Non-element nodes are skipped. Example: <ucChat/> followed by text and then
            // <ucUser/> parses both parts and skips the text node.
            for (int index = 0; index < element.getChildNodes().getLength(); index++) {
                if (!(element.getChildNodes().item(index) instanceof Element)) {
                    continue;
                }

                Element el = (Element) element.getChildNodes().item(index);

                // A second child with the same name parses into the same part again.
                if (el.getNodeName().equals("ucChat")) {
                    boolean isParsingUcChat = elementUcChat.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingUcChat: " + isParsingUcChat);
                    // Returns without reading later siblings, so a ucUser placed after a failing
                    // ucChat is left unparsed.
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
            isParsingSuccess = true;
            LogUtil.info(TAG + "parsing, data: " + toString());
        } catch (Exception e) {
            LogUtil.error(TAG + "parsing, exception: " + e.toString(), e);
            isParsingSuccess = false;
        }

        // Reached after the loop finishes or an exception is caught; the stored state matches the
        // returned value.
        setElementParsing(isParsingSuccess);
        return isParsingSuccess;
    }

    @Override
    public String toString() {
        return "ElementUcChatMemberOut{" +
                "elementUcChat=" + elementUcChat +
                ", elementUcUser=" + elementUcUser +
                '}';
    }
}
