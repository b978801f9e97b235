/*
 * Wraps a single ElementUcUser parsed from a "ucUser" child of the given DOM element. parsing
 * walks the direct children and passes each "ucUser" element to the held user object. It returns
 * false as soon as one of them fails, and an exception also gives false and clears the parsing
 * flag. The copy constructor builds an independent user through ElementUcUser's copy constructor.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import android.text.TextUtils;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

public class ElementUcUserInfo extends SimpleElement {
    private static final String TAG = "WAiV_Protocol, " + ElementUcUserInfo.class.getSimpleName() + ", ";
    private ElementUcUser elementUcUser;

    public ElementUcUserInfo() {
        super();
        init();
    }

    public ElementUcUser getElementUcUser() {
        if (elementUcUser == null) {
            elementUcUser = new ElementUcUser();
        }
        return elementUcUser;
    }

    @Override
    public void init() {
        elementUcUser = new ElementUcUser();
    }

    @Override
    public boolean parsing(final Element element) {
        super.setElementName(element);
        boolean result = false;
        try {
            Element ucUserElement;

            // Every matching child is parsed into the same elementUcUser, and
            // ElementUcUser.parsing overwrites all five fields. With several "ucUser" children,
            // the values from the last one remain.
            for (int i = 0; i < element.getChildNodes().getLength(); i++) {
                if (element.getChildNodes().item(i) instanceof Element) {
                    // TextUtils.equals accepts a null node name, which then simply does not match.
                    if (TextUtils.equals(element.getChildNodes().item(i).getNodeName(), "ucUser")) {
                        ucUserElement = (Element) element.getChildNodes().item(i);
                        boolean isParsingUcUser = elementUcUser.parsing(ucUserElement);
                        LogUtil.info(TAG + "parsing, isParsingUcUser: " + isParsingUcUser);

                        // Returning here skips setElementParsing, which leaves the flag at its
                        // earlier value.
                        if (!isParsingUcUser) {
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
        return "ElementUcUserInfo{" +
                "elementUcUser=" + elementUcUser +
                '}';
    }

    public ElementUcUserInfo(final ElementUcUserInfo element) {
        super(element);

        if (element == null) {
            init();
            return;
        }

        elementUcUser = new ElementUcUser(element.getElementUcUser());
    }
}
