/*
 * Describes one chat room as read from an XML element with optional ucChat, ucUser, ucMembers and
 * om children. parsing walks the direct children once, forwards each known one to the matching
 * nested object's parsing, and returns false at once when one of them fails; children with other
 * names are ignored. ElementUcChatInfos builds one instance per ucChatInfo entry, and
 * ElementUcChatGroupInfo holds one as a part. Deep copies go through the nested types' copy
 * constructors, and each getter creates an empty part instead of returning null.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import android.text.TextUtils;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

/**
 * 채팅방 정보
 */

public class ElementUcChatInfo extends SimpleElement {
    private static final String TAG = "WAiV_Protocol, " + ElementUcChatInfo.class.getSimpleName() + ", ";

    /**
     * Filled by init or the copy constructor and updated in place by parsing; a child absent from
     * the XML leaves its part at the value it already had.
     */
    private ElementUcChat elementUcChat;
    private ElementUcUser elementUcUser;
    private ElementUcMembers elementUcMembers;
    private ElementOm elementOm;

    public ElementUcChatInfo() {
        init();
    }

    /**
     * Each part is cloned through its own copy constructor; the source's getters turn any null
     * part there into an empty one first, so no copy constructor here is handed null.
     */
    public ElementUcChatInfo(ElementUcChatInfo data) {
        super(data);

        if (data == null) {
            init();
            return;
        }

        elementUcChat = new ElementUcChat(data.getElementUcChat());
        elementUcUser = new ElementUcUser(data.getElementUcUser());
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
        elementUcMembers = new ElementUcMembers();
        elementOm = new ElementOm();
    }

    @Override
    public boolean parsing(Element element) {
        super.setElementName(element);

        boolean isParsingSuccess = false;

        try {
            // Only Element children are dispatched. Example: children <ucChat/> and <om/> parse
            // into elementUcChat and elementOm, while elementUcUser and elementUcMembers keep
            // their init defaults.
            for (int index = 0; index < element.getChildNodes().getLength(); index++) {
                if (!(element.getChildNodes().item(index) instanceof Element)) {
                    continue;
                }

                Element el = (Element) element.getChildNodes().item(index);

                // TextUtils.equals compares the names exactly; repeated children with the same
                // name parse into the same nested object again.
                if (TextUtils.equals(el.getNodeName(), "ucChat")) {
                    boolean isParsingUcChat = elementUcChat.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingUcChat: " + isParsingUcChat);
                    // A failed nested parse ends the walk, so siblings after it are never read.
                    if (!isParsingUcChat) {
                        return false;
                    }
                } else if (TextUtils.equals(el.getNodeName(), "ucUser")) {
                    boolean isParsingUcUser = elementUcUser.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingUcUser: " + isParsingUcUser);
                    if (!isParsingUcUser) {
                        return false;
                    }
                } else if (TextUtils.equals(el.getNodeName(), "ucMembers")) {
                    boolean isParsingUcMembers = elementUcMembers.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingUcMembers: " + isParsingUcMembers);
                    if (!isParsingUcMembers) {
                        return false;
                    }
                } else if (TextUtils.equals(el.getNodeName(), "om")) {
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

        setElementParsing(isParsingSuccess);
        return isParsingSuccess;
    }

    @Override
    public String toString() {
        return "ElementUcChatInfo{" +
                "  elementUcChat=" + elementUcChat +
                ", elementUcUser=" + elementUcUser +
                ", elementUcMembers=" + elementUcMembers +
                '}';
    }
}
