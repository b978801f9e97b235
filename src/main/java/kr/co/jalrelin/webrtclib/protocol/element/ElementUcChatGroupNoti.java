/*
 * Wraps a group room change event whose only payload is a NotiFlags child element. parsing scans
 * the direct children, hands each NotiFlags element to the nested ElementNotiFlags, and returns
 * false if that nested parse fails or an exception is thrown. The copy constructor clones the
 * flags through their own copy constructor, and the getter supplies an empty object if the field
 * is null.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

/**
 * 단체방 변경 이벤트
 */

public class ElementUcChatGroupNoti extends SimpleElement {
    private static final String TAG = "WAiV_Protocol, " + ElementUcChatGroupNoti.class.getSimpleName() + ", ";

    /**
     * Created by init or the copy constructor; parsing fills this same object and does not replace
     * it.
     */
    private ElementNotiFlags elementNotiFlags;

    public ElementUcChatGroupNoti() {
        init();
    }

    public ElementUcChatGroupNoti(ElementUcChatGroupNoti data) {
        super(data);

        if (data == null) {
            init();
            return;
        }

        // Reading the source through its getter means a null field there becomes an empty object
        // before it is copied.
        elementNotiFlags = new ElementNotiFlags(data.getElementNotiFlags());
    }

    public ElementNotiFlags getElementNotiFlags() {
        if (elementNotiFlags == null) {
            elementNotiFlags = new ElementNotiFlags();
        }
        return elementNotiFlags;
    }

    @Override
    public void init() {
        elementNotiFlags = new ElementNotiFlags();
    }

    @Override
    public boolean parsing(Element element) {
        super.setElementName(element);

        boolean isParsingSuccess = false;

        try {
            // Non-element nodes such as whitespace text are skipped. With several NotiFlags
            // children, each one is parsed into the same object in document order.
            for (int index = 0; index < element.getChildNodes().getLength(); index++) {
                if (!(element.getChildNodes().item(index) instanceof Element)) {
                    continue;
                }

                Element el = (Element) element.getChildNodes().item(index);

                // An Element's node name is its tag name and is never null, so plain equals is
                // enough here.
                if (el.getNodeName().equals("NotiFlags")) {
                    boolean isParsingNotiFlags = elementNotiFlags.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingNotiFlags: " + isParsingNotiFlags);
                    if (!isParsingNotiFlags) {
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

        // Reached after a normal loop or a caught exception; the early return above leaves the
        // method before this line.
        setElementParsing(isParsingSuccess);
        return isParsingSuccess;
    }

    @Override
    public String toString() {
        return "ElementUcChatGroupNoti{" +
                "elementNotiFlags=" + elementNotiFlags +
                '}';
    }
}
