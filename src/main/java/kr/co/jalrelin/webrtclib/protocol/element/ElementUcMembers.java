package kr.co.jalrelin.webrtclib.protocol.element;

import android.text.TextUtils;

import java.util.ArrayList;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

/**
 * Holds the ucUser entries in document order. The list is non-null after either constructor.
 */
public class ElementUcMembers extends SimpleElement {
    private static final String TAG = "WAiV_Protocol" + ", " + ElementUcMembers.class.getSimpleName() + ", ";

    // ucUser
    private ArrayList<ElementUcUser> elementUcUcUsers;

    public ElementUcMembers() {
        init();
    }

    public ArrayList<ElementUcUser> getElementUcUcUsers() {
        if (elementUcUcUsers == null) {
            elementUcUcUsers = new ArrayList<>();
        }
        return elementUcUcUsers;
    }

    @Override
    public void init() {
        elementUcUcUsers = new ArrayList<>();
    }

    @Override
    public boolean parsing(Element element) {
        super.setElementName(element);

        boolean isParsing = false;

        try {
            if (elementUcUcUsers == null) {
                elementUcUcUsers = new ArrayList<>();
            }
            // Cleared first, so reparsing replaces the list rather than appending to it.
            elementUcUcUsers.clear();

            for (int i = 0; i < element.getChildNodes().getLength(); i++) {
                if (!(element.getChildNodes().item(i) instanceof Element)) {
                    continue;
                }

                Element el = (Element) element.getChildNodes().item(i);

                if (TextUtils.equals(el.getNodeName(), "ucUser")) {
                    ElementUcUser elementUcUser = new ElementUcUser();
                    // The entry's parsing result is not checked, so every ucUser child is added.
                    elementUcUser.parsing(el);
                    elementUcUcUsers.add(elementUcUser);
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
        return "ElementUcMembers{" +
                "elementUcUcUsers=" + elementUcUcUsers +
                '}';
    }

    /**
     * A null source gives an empty list. Otherwise each source user is copied into a new
     * ElementUcUser, so the lists share no entries.
     */
    public ElementUcMembers(ElementUcMembers elementUcMembers) {
        super(elementUcMembers);

        if (elementUcMembers == null) {
            init();

        } else {
            if (elementUcUcUsers == null) {
                elementUcUcUsers = new ArrayList<>();
            }
            elementUcUcUsers.clear();

            if (elementUcMembers.elementUcUcUsers != null) {
                for (ElementUcUser elementUcUser : elementUcMembers.elementUcUcUsers) {
                    elementUcUcUsers.add(new ElementUcUser(elementUcUser));
                }
            }
        }
    }
}
