/*
 * Assembles a group chat room's details from an XML element whose child elements each feed one
 * nested part: the room record, its member list and a more-data part. parsing walks the direct
 * children once, hands each recognised child to the matching nested object's own parsing, and
 * stops with false as soon as one of them fails. The count and chat-info parts are created by init
 * and copied by the copy constructor, but this class's parsing does not write them, so they keep
 * those values. Each getter creates an empty part when its field is null, so callers never receive
 * null.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import android.text.TextUtils;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

/**
 * 단체방 정보
 */

public class ElementUcChatGroupInfo  extends SimpleElement {
    private static final String TAG = "WAiV_Protocol, " + ElementUcChatGroupInfo.class.getSimpleName() + ", ";

    /**
     * All five parts are created by init or the copy constructor; parsing writes into these
     * existing objects instead of replacing them, so it relies on them being non-null.
     */
    private ElementUcChatGroup elementUcChatGroup;
    private ElementUcCount elementUcCount;
    private ElementUcMembers elementUcMembers;
    private ElementMoreData elementMoreData;
    private ElementUcChatInfo elementUcChatInfo;

    public ElementUcChatGroupInfo() {
        init();
    }

    /**
     * Deep copy: each part is rebuilt through its own copy constructor. The source is read through
     * its getters, so a null part in the source is first replaced there by an empty one and then
     * copied.
     */
    public ElementUcChatGroupInfo(ElementUcChatGroupInfo data) {
        super(data);

        if (data == null) {
            init();
            return;
        }

        elementUcChatGroup = new ElementUcChatGroup(data.getElementUcChatGroup());
        elementUcCount = new ElementUcCount(data.getElementUcCount());
        elementUcMembers = new ElementUcMembers(data.getElementUcMembers());
        elementMoreData = new ElementMoreData(data.getElementMoreData());
        elementUcChatInfo = new ElementUcChatInfo(data.getElementUcChatInfo());
    }

    public ElementMoreData getElementMoreData() {
        if (elementMoreData == null) {
            elementMoreData = new ElementMoreData();
        }
        return elementMoreData;
    }

    public ElementUcChatGroup getElementUcChatGroup() {
        if (elementUcChatGroup == null) {
            elementUcChatGroup = new ElementUcChatGroup();
        }
        return elementUcChatGroup;
    }

    public ElementUcChatInfo getElementUcChatInfo() {
        if (elementUcChatInfo == null) {
            elementUcChatInfo = new ElementUcChatInfo();
        }
        return elementUcChatInfo;
    }

    public ElementUcCount getElementUcCount() {
        if (elementUcCount == null) {
            elementUcCount = new ElementUcCount();
        }
        return elementUcCount;
    }

    public ElementUcMembers getElementUcMembers() {
        if (elementUcMembers == null) {
            elementUcMembers = new ElementUcMembers();
        }
        return elementUcMembers;
    }

    @Override
    public void init() {
        elementUcChatGroup = new ElementUcChatGroup();
        elementUcCount = new ElementUcCount();
        elementUcMembers = new ElementUcMembers();
        elementMoreData = new ElementMoreData();
        elementUcChatInfo = new ElementUcChatInfo();
    }

    @Override
    public boolean parsing(Element element) {
        super.setElementName(element);

        boolean isParsingSuccess = false;

        // Any exception thrown while walking the children or inside a nested parse is logged and
        // turned into a false result.
        try {
            // getChildNodes also returns text and comment nodes, such as the whitespace between
            // tags; only Element nodes are dispatched. Example:
            // "<x>\n<ucChatGroup/>\n<ucMembers/>\n</x>" gives five nodes; indexes 0, 2 and 4 are
            // text and are skipped, while 1 and 3 are parsed.
            for (int index = 0; index < element.getChildNodes().getLength(); index++) {
                if (!(element.getChildNodes().item(index) instanceof Element)) {
                    continue;
                }

                Element el = (Element) element.getChildNodes().item(index);
                LogUtil.info(TAG + "parsing, el.getNodeName[" + index + "]: " + el.getNodeName());

                // Names are compared exactly and children with any other name are skipped. A
                // second ucChatGroup child parses into the same object again rather than creating
                // a new one.
                if (TextUtils.equals(el.getNodeName(), "ucChatGroup")) { // ucChatGroup 처리
                    boolean isParsingUcChatGroup = elementUcChatGroup.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingUcChatGroup: " + isParsingUcChatGroup);
                    if (!isParsingUcChatGroup) {
                        // Returning here leaves any later siblings unread, so parts that come
                        // after the failing child keep their earlier contents.
                        return false;
                    }
                } else if (TextUtils.equals(el.getNodeName(), "ucMembers")) { // ucMembers 처리
                    boolean isParsingUcMembers = elementUcMembers.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingUcMembers: " + isParsingUcMembers);
                    if (!isParsingUcMembers) {
                        return false;
                    }
                } else if (TextUtils.equals(el.getNodeName(), "moreData")) { // moreData 처리
                    boolean isParsingMoreData = elementMoreData.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingMoreData: " + isParsingMoreData);
                    if (!isParsingMoreData) {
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

        // Set after the try block for both outcomes, so the recorded parse state matches the value
        // returned.
        setElementParsing(isParsingSuccess);
        return isParsingSuccess;
    }

    @Override
    public String toString() {
        return "ElementUcChatGroupInfo{" +
                "  elementUcChatGroup=" + elementUcChatGroup +
                ", elementUcCount=" + elementUcCount +
                ", elementUcMembers=" + elementUcMembers +
                ", elementMoreData=" + elementMoreData +
                ", elementUcChatInfo=" + elementUcChatInfo +
                '}';
    }
}
