/*
 * Groups an ElementUcUser and an ElementUcMembers, parsed from the child elements named ucUser and
 * ucMembers. parsing visits the DOM children in document order and passes each matching child to
 * the object held for it. Children with other names are ignored. Both held objects are created by
 * init, recreated by the getters if null, and deep-copied by the copy constructor.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

public class ElementOm extends SimpleElement {
    private static final String TAG = "WAiV_Protocol, " + ElementOm.class.getSimpleName() + ", ";

    private ElementUcUser elementUcUser;
    private ElementUcMembers elementUcMembers;

    public ElementOm() {
        init();
    }

    public ElementUcMembers getElementUcMembers() {
        if (elementUcMembers == null) {
            elementUcMembers = new ElementUcMembers();
        }
        return this.elementUcMembers;
    }

    public ElementUcUser getElementUcUser() {
        if (elementUcUser == null) {
            elementUcUser = new ElementUcUser();
        }
        return this.elementUcUser;
    }

    @Override
    public void init() {
        this.elementUcUser = new ElementUcUser();
        this.elementUcMembers = new ElementUcMembers();
    }

    @Override
    public boolean parsing(Element el) {
        super.setElementName(el);
        boolean isParsing = false;
        try {
            // A missing ucUser or ucMembers child leaves that object as it was before this call. A
            // fresh instance therefore keeps its init state, and a reused one keeps its old data.
            for (int i = 0; i < el.getChildNodes().getLength(); i++) {
                if (el.getChildNodes().item(i) instanceof Element) {
                    Element childEl = (Element) el.getChildNodes().item(i);

                    if (childEl.getNodeName().equals("ucUser")) {
                        boolean isParsingUcUser = elementUcUser.parsing(childEl);
                        LogUtil.info(TAG + "parsing, isParsingUcUser: " + isParsingUcUser);
                        if (isParsingUcUser == false) {
                            // A failing child returns false at once without calling
                            // setElementParsing, and the children after it are never visited.
                            return false;
                        }

                    } else if (childEl.getNodeName().equals("ucMembers")) {
                        boolean isParsingUcMembers = elementUcMembers.parsing(childEl);
                        LogUtil.info(TAG + "parsing, isParsingUcMembers: " + isParsingUcMembers);
                        if (isParsingUcMembers == false) {
                            return false;
                        }
                    }
                }
            }

            LogUtil.info(TAG + "parsing, data: " + toString());
            isParsing = true;
        } catch (Exception e) {
            LogUtil.error(TAG + "parsing, exception: " + e.toString(), e);
        }
        setElementParsing(isParsing);
        return isParsing;
    }

    @Override
    public String toString() {
        return "ElementOm{" +
                "elementUcUser=" + elementUcUser +
                ", elementUcMembers=" + elementUcMembers +
                '}';
    }

    public ElementOm(ElementOm other) {
        super(other);
        if (other == null) {
            init();
        } else {
            // Goes through the getters, so a null field in the source becomes a new empty object
            // before it is copied.
            this.elementUcUser = new ElementUcUser(other.getElementUcUser());
            this.elementUcMembers = new ElementUcMembers(other.getElementUcMembers());
        }
    }
}
