/*
 * Collects the ucUser children of a protocol element into a list of ElementUcUser objects, one per
 * tag in document order. Each parse clears the list first, so the result reflects only the latest
 * input and never adds to earlier entries. The copy constructor builds a new list with a copied
 * ElementUcUser for each source entry.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import android.text.TextUtils;

import java.util.ArrayList;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

public class ElementUcMembers extends SimpleElement {
    private static final String TAG = "WAiV_Protocol" + ", " + ElementUcMembers.class.getSimpleName() + ", ";

    // ucUser
    private ArrayList<ElementUcUser> elementUcUsers;

    public ElementUcMembers() {
        init();
    }

    /**
     * Creates an empty list when the field is null, so the caller always receives a usable list.
     */
    public ArrayList<ElementUcUser> getElementUcUsers() {
        if (elementUcUsers == null) {
            elementUcUsers = new ArrayList<>();
        }
        return elementUcUsers;
    }

    @Override
    public void init() {
        elementUcUsers = new ArrayList<>();
    }

    @Override
    public boolean parsing(Element element) {
        super.setElementName(element);

        boolean isParsing = false;

        try {
            if (elementUcUsers == null) {
                elementUcUsers = new ArrayList<>();
            }
            // Clearing before the loop keeps a second parse from appending to the users of an
            // earlier one. For example, parsing two ucUser tags after an earlier parse of three
            // leaves two entries.
            elementUcUsers.clear();

            for (int i = 0; i < element.getChildNodes().getLength(); i++) {
                if (!(element.getChildNodes().item(i) instanceof Element)) {
                    continue;
                }

                Element el = (Element) element.getChildNodes().item(i);

                if (TextUtils.equals(el.getNodeName(), "ucUser")) {
                    // Each ucUser tag gets a new object, and it is added to the list whatever its
                    // own parsing returns.
                    ElementUcUser elementUcUser = new ElementUcUser();
                    elementUcUser.parsing(el);
                    elementUcUsers.add(elementUcUser);
                }
            }

            LogUtil.info(TAG + "parsing, data: " + toString());
            isParsing = true;

        } catch (Exception e) {
            // If an exception is thrown mid-loop, the users added so far stay in the list, but the
            // element is marked as not parsed.
            LogUtil.error(TAG + "parsing, exception: " + e.toString(), e);
        }

        setElementParsing(isParsing);
        return isParsing;
    }

    @Override
    public String toString() {
        return "ElementUcMembers{" +
                "elementUcUsers=" + elementUcUsers +
                '}';
    }

    public ElementUcMembers(ElementUcMembers elementUcMembers) {
        super(elementUcMembers);

        if (elementUcMembers == null) {
            init();

        } else {
            // Nothing has set the field yet in this constructor, so a new list is created here
            // before the copy.
            if (elementUcUsers == null) {
                elementUcUsers = new ArrayList<>();
            }
            elementUcUsers.clear();

            if (elementUcMembers.elementUcUsers != null) {
                for (ElementUcUser elementUcUser : elementUcMembers.elementUcUsers) {
                    // Each user is copied through its own copy constructor, so changes to the new
                    // list's entries do not reach the source's entries.
                    elementUcUsers.add(new ElementUcUser(elementUcUser));
                }
            }
        }
    }
}
