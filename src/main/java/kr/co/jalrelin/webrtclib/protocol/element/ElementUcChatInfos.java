/*
 * Collects the chat room list: every ucChatInfo child of the given XML element becomes a new
 * ElementUcChatInfo appended in document order. parsing clears the list first, so a repeated call
 * replaces the previous result rather than extending it. The copy constructor builds an
 * independent copy of each entry. The getter never returns null and hands out the live list, so
 * changes made through it change this object.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import android.text.TextUtils;

import java.util.ArrayList;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

/**
 * 채팅방 리스트
 */

public class ElementUcChatInfos extends SimpleElement {
    private static final String TAG = "WAiV_Protocol, " + ElementUcChatInfos.class.getSimpleName() + ", ";

    /**
     * Entries keep the order of the ucChatInfo elements in the XML.
     */
    private ArrayList<ElementUcChatInfo> elementUcChatInfos; // ucChatInfo

    public ElementUcChatInfos() {
        init();
    }

    public ElementUcChatInfos(ElementUcChatInfos data) {
        super(data);

        if (data == null) {
            init();
            return;
        }

        // The list is made to exist and then cleared so it holds only copies of the source's
        // entries, one per entry; a null source list leaves it empty.
        if (elementUcChatInfos == null) {
            elementUcChatInfos = new ArrayList<>();
        }
        elementUcChatInfos.clear();
        if (data.elementUcChatInfos != null) {
            for (ElementUcChatInfo od : data.elementUcChatInfos) {
                elementUcChatInfos.add(new ElementUcChatInfo(od));
            }
        }
    }

    public ArrayList<ElementUcChatInfo> getElementUcChatInfos() {
        if (elementUcChatInfos == null) {
            elementUcChatInfos = new ArrayList<>();
        }
        return elementUcChatInfos;
    }

    @Override
    public void init() {
        elementUcChatInfos = new ArrayList<>();
    }

    @Override
    public boolean parsing(Element element) {
        super.setElementName(element);

        boolean isParsingSuccess = false;

        try {
            if (elementUcChatInfos == null) {
                elementUcChatInfos = new ArrayList<>();
            }
            // Example: a first parse with two ucChatInfo children leaves two entries; parsing
            // another element with one such child leaves one entry, not three.
            elementUcChatInfos.clear();
            for (int index = 0; index < element.getChildNodes().getLength(); index++) {
                if (!(element.getChildNodes().item(index) instanceof Element)) {
                    continue;
                }

                Element el = (Element) element.getChildNodes().item(index);

                // Children with other names are skipped, so an element with no ucChatInfo children
                // yields an empty list and a true result.
                if (TextUtils.equals(el.getNodeName(), "ucChatInfo")) {
                    // A fresh object per child keeps each entry separate; reusing one instance
                    // would make every slot point to the same data.
                    ElementUcChatInfo elementUcChatInfo = new ElementUcChatInfo();
                    elementUcChatInfo.parsing(el);
                    elementUcChatInfos.add(elementUcChatInfo);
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
        return "ElementUcChatInfos{" +
                "elementUcChatInfos=" + elementUcChatInfos +
                '}';
    }
}
