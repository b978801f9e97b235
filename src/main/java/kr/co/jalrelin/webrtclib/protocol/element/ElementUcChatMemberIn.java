/*
 * Carries a group room member-added event read from an XML element with ucChat, ucMembers and om
 * children. parsing walks the direct children once, sends each known child to the matching nested
 * object's parsing, and returns false as soon as one of those fails; an exception also gives
 * false. Children with other names are ignored, and parts with no matching child keep their
 * defaults. The copy constructor clones each part, and the getters create an empty part instead of
 * returning null.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

/**
 * 단체방 멤버 추가
 */

public class ElementUcChatMemberIn extends SimpleElement {
    private static final String TAG = "WAiV_Protocol, " + ElementUcChatMemberIn.class.getSimpleName() + ", ";

    /**
     * Created by init or the copy constructor; parsing writes into these objects in place.
     */
    private ElementUcChat elementUcChat;
    private ElementUcMembers elementUcMembers;
    private ElementOm elementOm;

    public ElementUcChatMemberIn() {
        init();
    }

    /**
     * Source parts are read through its getters, so a null part there is first replaced by an
     * empty one, then cloned through the part's own copy constructor.
     */
    public ElementUcChatMemberIn(ElementUcChatMemberIn data) {
        super(data);

        if (data == null) {
            init();
            return;
        }

        elementUcChat = new ElementUcChat(data.getElementUcChat());
        elementUcMembers = new ElementUcMembers(data.getElementUcMembers());
        elementOm = new ElementOm(data.getElementOm());
    }

    public ElementOm getElementOm() {
        if (elementOm == null) {
            elementOm = new ElementOm();
        }
        return elementOm;
    }

    public ElementUcChat getElementUcChat() {
        if (elementUcChat == null) {
            elementUcChat = new ElementUcChat();
        }
        return elementUcChat;
    }

    public ElementUcMembers getElementUcMembers() {
        if (elementUcMembers == null) {
            elementUcMembers = new ElementUcMembers();
        }
        return elementUcMembers;
    }

    @Override
    public void init() {
        elementUcChat = new ElementUcChat();
        elementUcMembers = new ElementUcMembers();
        elementOm = new ElementOm();
    }

    @Override
    public boolean parsing(Element element) {
        super.setElementName(element);

        boolean isParsingSuccess = false;

        try {
            // Non-element nodes such as whitespace between tags are skipped. Example: children
            // <ucChat/> then <ucMembers/> fill elementUcChat and elementUcMembers, while elementOm
            // keeps its init default.
            for (int index = 0; index < element.getChildNodes().getLength(); index++) {
                if (!(element.getChildNodes().item(index) instanceof Element)) {
                    continue;
                }

                Element el = (Element) element.getChildNodes().item(index);

                // Node names of Elements are never null, so plain equals suffices. A repeated
                // child name parses into the same part again.
                if (el.getNodeName().equals("ucChat")) {
                    boolean isParsingUcChat = elementUcChat.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingUcChat: " + isParsingUcChat);
                    // Stops at the first failing part; siblings after it are not read.
                    if (!isParsingUcChat) {
                        return false;
                    }
                } else if (el.getNodeName().equals("ucMembers")) {
                    boolean isParsingUcMembers = elementUcMembers.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingUcMembers: " + isParsingUcMembers);
                    if (!isParsingUcMembers) {
                        return false;
                    }
                } else if (el.getNodeName().equals("om")) {
                    boolean isParsingOm = elementOm.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingOm: " + isParsingOm);
                    if (!isParsingOm) {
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

        // The recorded parse state matches the returned value on both the normal and the exception
        // path.
        setElementParsing(isParsingSuccess);
        return isParsingSuccess;
    }

    @Override
    public String toString() {
        return "ElementUcChatMemberIn{" +
                "elementUcChat=" + elementUcChat +
                ", elementUcMembers=" + elementUcMembers +
                ", elementOm=" + elementOm +
                '}';
    }
}
