/*
 * Wraps a single ElementFlagInfo child. parsing walks the DOM element's child nodes and hands each
 * element named FlagInfo to the held ElementFlagInfo. It reports success only if every such child
 * parses. The child object is created by init and replaced by a deep copy in the copy constructor,
 * so all parsed data ends up in that one instance.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

public class ElementNotiFlags extends SimpleElement {
    private static final String TAG = "WAiV_Protocol, " + ElementNotiFlags.class.getSimpleName() + ", ";

    private ElementFlagInfo elementFlagInfo;

    public ElementNotiFlags() {
        init();
    }

    public ElementFlagInfo getElementFlagInfo() {
        if (elementFlagInfo == null) {
            elementFlagInfo = new ElementFlagInfo();
        }
        return elementFlagInfo;
    }

    @Override
    public void init() {
        this.elementFlagInfo = new ElementFlagInfo();
    }

    @Override
    public boolean parsing(Element el) {
        super.setElementName(el);
        boolean isParsing = false;
        try {
            boolean isParsingFlagInfo;
            // Every FlagInfo child is parsed into the same object, so with two FlagInfo children
            // the later one's values overwrite the earlier one's. Non-element nodes, such as
            // whitespace text, are skipped by the instanceof check.
            for (int i = 0; i < el.getChildNodes().getLength(); i++) {
                if (el.getChildNodes().item(i) instanceof Element) {
                    Element childEl = (Element) el.getChildNodes().item(i);
                    if (childEl.getNodeName().equals("FlagInfo")) {
                        isParsingFlagInfo = elementFlagInfo.parsing(childEl);
                        LogUtil.info(TAG + "parsing, isParsingFlagInfo: " + isParsingFlagInfo);
                        if (isParsingFlagInfo == false) {
                            // This early return skips setElementParsing, so the parsed flag keeps
                            // whatever value it had before the call.
                            return false;
                        }
                    }
                }
            }

            LogUtil.info(TAG + "parsing, data: " + toString());
            isParsing = true;

        } catch (Exception e) {
            isParsing = false;
            LogUtil.error(TAG + "parsing, exception: " + e.toString(), e);
        }
        setElementParsing(isParsing);
        return isParsing;
    }

    @Override
    public String toString() {
        return "ElementNotiFlags{" +
                "elementFlagInfo=" + elementFlagInfo +
                '}';
    }

    public ElementNotiFlags(ElementNotiFlags other) {
        super(other);
        if (other == null) {
            init();
        } else {
            this.elementFlagInfo = new ElementFlagInfo(other.getElementFlagInfo());
        }
    }
}
