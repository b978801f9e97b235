/*
 * Provides the shared base for protocol element classes: an element name taken from the DOM node,
 * a flag recording whether parsing succeeded, and a list of name/data attributes. Subclasses
 * implement init and parsing. Inside parsing they call setElementName, read values with the
 * getString, getInt, getLong and getBoolean helpers, and then record the outcome with
 * setElementParsing. Every helper catches its own exceptions and returns a default of "", 0 or
 * false, so a malformed value does not abort a subclass's parsing.
 */
package kr.co.jalrelin.webrtclib.protocol.element.impl;

import android.text.TextUtils;

import java.util.ArrayList;

import kr.co.jalrelin.lib.common.util.LogUtil;

import org.w3c.dom.Element;

public abstract class SimpleElement {
    public static final String SE_TAG = "WAiV_Protocol, ";
    private String elementName;
    private boolean isElementParsing;
    /**
     * Kept in insertion order. Duplicate names are allowed, and lookups return the first match.
     */
    ArrayList<Attribute> attributes = new ArrayList<>();

    /**
     * A private inner class, so only SimpleElement creates entries; its copy constructor lets the
     * outer copy constructor duplicate each entry.
     */
    private final class Attribute {
        public String name;
        public String data;

        public Attribute(final String name, final String data) {
            this.name = name;
            this.data = data;
        }

        public String getData() {
            return data;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "Attribute{" +
                    "name='" + name + '\'' +
                    ", data='" + data + '\'' +
                    '}';
        }

        public Attribute(final Attribute element) {
            this.name = element.name;
            this.data = element.data;
        }
    }

    public SimpleElement() {
        elementName = "";
    }
    /**
     * Linear search by name that returns "" when nothing matches. For example, after
     * setAttribute("a","1") and then setAttribute("a","2"), it returns "1".
     */
    public String getAttributeData(final String name) {
        try {
            int size = attributes.size();
            for (int i = 0; i < size; i++) {
                Attribute attribute = attributes.get(i);
                if (TextUtils.equals(name, attribute.getName())) {
                    return attribute.getData();
                }
            }
        } catch (Exception e) {
            LogUtil.error("getAttributeData, exception: " + e.toString(), e);
        }
        return "";
    }

    /**
     * getElementsByTagName matches descendants at any depth, so the first such tag in document
     * order is used. Only the exact text "true" gives true, so "TRUE" or " true" give false.
     */
    public boolean getBoolean(final Element element, final String name) {
        try {
            if (element.getElementsByTagName(name).getLength() == 0) {
                return false;
            }
            if (element.getElementsByTagName(name).item(0).getTextContent().equals("true")) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.error("getBoolean, exception: " + e.toString(), e);
        }
        return false;
    }

    public String getElementName() {
        return elementName;
    }

    /**
     * A missing or empty tag gives 0. Text that Integer.parseInt rejects, such as "abc" or
     * "3000000000" (beyond int range), is caught, logged and also gives 0, while "12" gives 12.
     */
    public int getInt(final Element element, final String name) {
        try {
            if (element.getElementsByTagName(name).getLength() == 0) {
                return 0;
            }
            if (TextUtils.isEmpty(element.getElementsByTagName(name).item(0).getTextContent())) {
                return 0;
            }
            return Integer.parseInt(element.getElementsByTagName(name).item(0).getTextContent());
        } catch (Exception e) {
            LogUtil.error("getInt, exception: " + e.toString(), e);
        }
        return 0;
    }

    /**
     * Works like getInt but uses Long.parseLong, so "3000000000" parses here.
     */
    public long getLong(final Element element, final String name) {
        try {
            if (element.getElementsByTagName(name).getLength() == 0) {
                return 0;
            }
            if (TextUtils.isEmpty(element.getElementsByTagName(name).item(0).getTextContent())) {
                return 0;
            }
            return Long.parseLong(element.getElementsByTagName(name).item(0).getTextContent());
        } catch (Exception e) {
            LogUtil.error("getLong, exception: " + e.toString(), e);
        }
        return 0;
    }

    /**
     * getTextContent joins the text of all nested nodes, so a tag with child elements returns
     * their combined text.
     */
    public String getString(final Element element, final String name) {
        try {
            if (element.getElementsByTagName(name).getLength() == 0) {
                return "";
            }
            return element.getElementsByTagName(name).item(0).getTextContent();
        } catch (Exception e) {
            LogUtil.error("getString, exception: " + e.toString(), e);
        }
        return "";
    }

    public abstract void init();

    public abstract boolean parsing(final Element element);

    public boolean isElementParsing() {
        return isElementParsing;
    }

    /**
     * Rejects a null or empty name or data by returning false. Otherwise it appends the entry,
     * even if that name is already present.
     */
    public boolean setAttribute(final String name, final String data) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        if (TextUtils.isEmpty(data)) {
            return false;
        }

        Attribute attribute = new Attribute(name, data);
        if(attributes == null)
        	attributes = new ArrayList<>();
        attributes.add(attribute);
        return true;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public void setElementParsing(final boolean elementParsing) {
        this.isElementParsing = elementParsing;
    }

    @Override
    public String toString() {
        return "SimpleElement{" +
                "elementName='" + elementName + '\'' +
                ", isElementParsing=" + isElementParsing +
                ", attributes=" + attributes +
                '}';
    }

    /**
     * A null element throws inside the try, which leaves the name as "".
     */
    public void setElementName(final Element element) {
        try {
            elementName = element.getNodeName();
            if (TextUtils.isEmpty(elementName)) {
                elementName = "";
            }
        } catch (Exception e) {

            elementName = "";
        }
    }

    public SimpleElement(final SimpleElement element) {
        if (element == null) {
            elementName = "";
            isElementParsing = false;
            attributes = new ArrayList<>();
            return;
        }

        elementName = element.elementName;
        isElementParsing = element.isElementParsing;

        // By the time this runs, the field initializer has already given attributes a new empty
        // list, so the copy never shares the source's list.
        attributes.clear();
        if(element.attributes != null)
        for (Attribute attribute : element.attributes) {
            attributes.add(new Attribute(attribute));
        }
    }
}
