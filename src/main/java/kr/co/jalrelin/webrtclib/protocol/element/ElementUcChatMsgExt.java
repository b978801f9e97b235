/*
 * Reads a protocol element carrying ucChat, ucFileInfo and ucMembers children, each parsed by its
 * own nested element object and read back through lazy getters. Construction and init set all
 * three to fresh empty objects. Parsing writes into those same objects without resetting them
 * first, so a tag missing from the input keeps the earlier content. The ucMembers child rebuilds
 * its own user list on each parse. The copy constructor produces a new object for each of the
 * three children.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import android.text.TextUtils;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

public class ElementUcChatMsgExt extends SimpleElement {
    private static final String TAG = "WAiV_Protocol" + ", " + ElementUcChatMsgExt.class.getSimpleName() + ", ";

    // ucChat
    private ElementUcChat elementUcChat;

    // ucFileInfo
    private ElementUcFileInfo elementUcFileInfo;

    // ucMembers
    private ElementUcMembers elementUcMembers;

    public ElementUcChatMsgExt() {
        init();
    }

    /**
     * Each getter replaces a null field with an empty object before returning it, so a caller can
     * chain calls without null checks.
     */
    public ElementUcChat getElementUcChat() {
        if (elementUcChat == null) {
            elementUcChat = new ElementUcChat();
        }
        return elementUcChat;
    }

    public ElementUcFileInfo getElementUcFileInfo() {
        if (elementUcFileInfo == null) {
            elementUcFileInfo = new ElementUcFileInfo();
        }
        return elementUcFileInfo;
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
        elementUcFileInfo = new ElementUcFileInfo();
        elementUcMembers = new ElementUcMembers();
    }

    @Override
    public boolean parsing(Element element) {
        super.setElementName(element);

        boolean isParsing = false;

        try {
            // Non-element nodes such as whitespace text between tags are skipped, so only tagged
            // children reach the name checks.
            for (int i = 0; i < element.getChildNodes().getLength(); i++) {
                if (!(element.getChildNodes().item(i) instanceof Element)) {
                    continue;
                }

                Element el = (Element) element.getChildNodes().item(i);
                LogUtil.info(TAG + "parsing, el.getNodeName[" + i + "]: " + el.getNodeName());

                // TextUtils.equals also accepts a null node name without throwing. Element names
                // other than the three known ones fall through every branch and are ignored.
                if (TextUtils.equals(el.getNodeName(), "ucChat")) {
                    boolean isParsingUcChat = elementUcChat.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingUcChat: " + isParsingUcChat);
                    // The first child that fails to parse stops the loop and returns false before
                    // setElementParsing runs.
                    if (!isParsingUcChat) {
                        return false;
                    }

                } else if (TextUtils.equals(el.getNodeName(), "ucFileInfo")) {
                    boolean isParsingUcFileInfo = elementUcFileInfo.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingUcFileInfo: " + isParsingUcFileInfo);
                    if (!isParsingUcFileInfo) {
                        return false;
                    }

                } else if (TextUtils.equals(el.getNodeName(), "ucMembers")) {
                    // Delegates the whole member list to ElementUcMembers, which clears and
                    // refills its list of ucUser entries.
                    boolean isParsingUcMembers = elementUcMembers.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingUcMembers: " + isParsingUcMembers);
                    if (!isParsingUcMembers) {
                        return false;
                    }
                }
            }

            LogUtil.info(TAG + "parsing, data: " + toString());
            isParsing = true;

        } catch (Exception e) {
            // An exception leaves isParsing false, so the element is marked as not parsed and
            // false is returned.
            LogUtil.error(TAG + "parsing, exception: " + e.toString(), e);
        }

        setElementParsing(isParsing);
        return isParsing;
    }

    @Override
    public String toString() {
        return "ElementUcChatMsgExt{" +
                "elementUcChat=" + elementUcChat +
                ", elementUcFileInfo=" + elementUcFileInfo +
                ", elementUcMembers=" + elementUcMembers +
                '}';
    }

    public ElementUcChatMsgExt(ElementUcChatMsgExt elementUcChatMsgExt) {
        super(elementUcChatMsgExt);

        // With a null source all three children start empty; otherwise each is copied through its
        // own copy constructor from the source's non-null getter value.
        if (elementUcChatMsgExt == null) {
            init();

        } else {
            elementUcChat = new ElementUcChat(elementUcChatMsgExt.getElementUcChat());
            elementUcFileInfo = new ElementUcFileInfo(elementUcChatMsgExt.getElementUcFileInfo());
            elementUcMembers = new ElementUcMembers(elementUcChatMsgExt.getElementUcMembers());
        }
    }
}
