/*
 * Reads a protocol element made of a ucChatInfos child and a moreData child, each parsed into its
 * own nested element object and read back through lazy getters. The constructors and init give
 * both fields fresh empty objects. Parsing writes into the existing objects in whatever order the
 * tags appear and does not reset them, so an absent tag leaves earlier content in place. The copy
 * constructor gives the new instance its own copies of both children.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import android.text.TextUtils;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

public class ElementUcChatSavedMessage extends SimpleElement {
    private static final String TAG = "WAiV_Protocol" + ", " + ElementUcChatSavedMessage.class.getSimpleName() + ", ";

    // ucChatInfos
    private ElementUcChatInfos elementUcChatInfos;

    // moreData
    private ElementMoreData elementMoreData;

    public ElementUcChatSavedMessage() {
        init();
    }

    /**
     * Replaces a null field with an empty ElementMoreData before returning it, so the result is
     * never null.
     */
    public ElementMoreData getElementMoreData() {
        if (elementMoreData == null) {
            elementMoreData = new ElementMoreData();
        }
        return elementMoreData;
    }

    public ElementUcChatInfos getElementUcChatInfos() {
        if (elementUcChatInfos == null) {
            elementUcChatInfos = new ElementUcChatInfos();
        }
        return elementUcChatInfos;
    }

    @Override
    public void init() {
        elementUcChatInfos = new ElementUcChatInfos();
        elementMoreData = new ElementMoreData();
    }

    @Override
    public boolean parsing(Element element) {
        super.setElementName(element);

        boolean isParsing = false;

        try {
            // The child list is walked in document order. Non-element nodes are skipped, and only
            // elements reach the name checks.
            for (int i = 0; i < element.getChildNodes().getLength(); i++) {
                if (!(element.getChildNodes().item(i) instanceof Element)) {
                    continue;
                }

                Element el = (Element) element.getChildNodes().item(i);

                // TextUtils.equals compares the names without throwing on null, and tags other
                // than ucChatInfos and moreData are ignored.
                if (TextUtils.equals(el.getNodeName(), "ucChatInfos")) {
                    boolean isParsingUcChatInfos = elementUcChatInfos.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingUcChatInfos: " + isParsingUcChatInfos);
                    if (!isParsingUcChatInfos) {
                        return false;
                    }

                } else if (TextUtils.equals(el.getNodeName(), "moreData")) {
                    boolean isParsingMoreData = elementMoreData.parsing(el);
                    LogUtil.info(TAG + "parsing, isParsingMoreData: " + isParsingMoreData);
                    // A child that fails to parse ends the method with false at once, and
                    // setElementParsing is not called.
                    if (!isParsingMoreData) {
                        return false;
                    }
                }
            }

            LogUtil.info(TAG + "parsing, data: " + toString());
            isParsing = true;

        } catch (Exception e) {
            // An exception keeps isParsing false, so the element is marked as not parsed.
            LogUtil.error(TAG + "parsing, exception: " + e.toString(), e);
        }

        setElementParsing(isParsing);
        return isParsing;
    }

    @Override
    public String toString() {
        return "ElementUcChatSavedMessage{" +
                "elementUcChatInfos=" + elementUcChatInfos +
                ", elementMoreData=" + elementMoreData +
                '}';
    }

    public ElementUcChatSavedMessage(ElementUcChatSavedMessage elementUcChatSavedMessage) {
        super(elementUcChatSavedMessage);

        // A null source gives two empty children; otherwise both are copied from the source's
        // getters, which never return null.
        if (elementUcChatSavedMessage == null) {
            init();

        } else {
            elementUcChatInfos = new ElementUcChatInfos(elementUcChatSavedMessage.getElementUcChatInfos());
            elementMoreData = new ElementMoreData(elementUcChatSavedMessage.getElementMoreData());
        }
    }
}
