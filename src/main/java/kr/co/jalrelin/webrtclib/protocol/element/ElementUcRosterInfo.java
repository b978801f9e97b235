/*
 * Holds the parsed content of a roster-info XML element, which is an ElementUcRoster child and an
 * ElementMoreData child. init creates both, so the getters normally return a ready object. parsing
 * walks the direct children of the given DOM element and hands each "ucRoster" or "moreData" child
 * to the matching object. It stops at the first child that fails. The copy constructor builds
 * independent children through their own copy constructors and falls back to fresh ones when the
 * source is null.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

public class ElementUcRosterInfo extends SimpleElement {
    private static final String TAG = "WAiV_Protocol, " + ElementUcRosterInfo.class.getSimpleName() + ", ";
    private ElementUcRoster elementUcRoster;
    private ElementMoreData elementMoreData; 

    public ElementUcRosterInfo() {
        super();
        init();
    }

    /**
     * Creates an empty ElementMoreData on demand if the field is null, so callers never receive
     * null.
     */
    public ElementMoreData getElementMoreData(){
        if(elementMoreData == null)
            elementMoreData = new ElementMoreData();
        return elementMoreData;
    }

    public ElementUcRoster getElementUcRoster() {
        if (elementUcRoster == null) {
            elementUcRoster = new ElementUcRoster();
        }
        return elementUcRoster;
    }

    @Override
    public void init() {
        elementUcRoster = new ElementUcRoster();
        elementMoreData = new ElementMoreData();
    }

    @Override
    public boolean parsing(final Element element) {
        super.setElementName(element);
        boolean result = false;
        try {
            Element ucRosterElement;
            Element moreDataElement;

            // Only direct child nodes are visited. Text and whitespace nodes fail the instanceof
            // check and are skipped, and elements with any other name are ignored.
            for (int i = 0; i < element.getChildNodes().getLength(); i++) {
                if (element.getChildNodes().item(i) instanceof Element) {
                    if (element.getChildNodes().item(i).getNodeName().equals("ucRoster")) {
                        ucRosterElement = (Element) element.getChildNodes().item(i);
                        boolean isParsingUcRoster = elementUcRoster.parsing(ucRosterElement);
                        LogUtil.info(TAG + "parsing, isParsingUcRoster: " + isParsingUcRoster);
                        // A failed child returns false at once, before setElementParsing runs, so
                        // the parsing flag keeps whatever value it had before this call.
                        if (!isParsingUcRoster) {
                            return false;
                        }
                    } else if (element.getChildNodes().item(i).getNodeName().equals("moreData")) {
                        moreDataElement = (Element) element.getChildNodes().item(i);
                        boolean isParsingMoreData = elementMoreData.parsing(moreDataElement);
                        LogUtil.info(TAG + "parsing, isParsingMoreData: " + isParsingMoreData);
                        if (!isParsingMoreData) {
                            return false;
                        }
                    }
                }
            }

            LogUtil.info(TAG + "parsing, data: " + toString());
            result = true;

        } catch (Exception e) {
            LogUtil.error(TAG + "parsing, exception: " + e.toString(), e);
        }
        super.setElementParsing(result);
        return result;
    }

    @Override
    public String toString() {
        return "ElementUcRosterInfo{" +
                "elementUcRoster=" + elementUcRoster +
                '}';
    }

    public ElementUcRosterInfo(final ElementUcRosterInfo element) {
        super(element);

        if (element == null) {
            init();
            return;
        }

        // Reads through the getters, so a null field in the source yields a fresh empty child
        // rather than a copy of null.
        elementUcRoster = new ElementUcRoster(element.getElementUcRoster());
        elementMoreData = new ElementMoreData(element.getElementMoreData());
    }
}
