/*
 * Holds a reply's ReplyCode and Error strings plus a list of ElementProperty entries, one for each
 * child element named Option. parsing reads the two strings, clears the list and rebuilds it from
 * the children in document order, then logs the result. Any exception is caught and recorded as a
 * failed parse. The copy constructor copies each property into a new object, so the copy's list
 * shares no entries with the source.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import android.text.TextUtils;

import java.util.ArrayList;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

public class ElementReply extends SimpleElement {
    private static final String TAG = "WAiV_Protocol, " + ElementReply.class.getSimpleName() + ", ";
    private String ReplyCode;
    private String Error;

    private ArrayList<ElementProperty> elementProperties;

    public ElementReply() {
        init();
    }

    /**
     * Returns the live list, not a copy, so any change a caller makes shows up in this object.
     */
    public ArrayList<ElementProperty> getElementProperties() {
        if (elementProperties == null) {
            elementProperties = new ArrayList<ElementProperty>();
        }
        return elementProperties;
    }

    public String getError() {
        if (TextUtils.isEmpty(this.Error)) {
            this.Error = "";
        }
        return this.Error;
    }

    public String getReplyCode() {
        if (TextUtils.isEmpty(this.ReplyCode)) {
            this.ReplyCode = "";
        }
        return this.ReplyCode;
    }

    @Override
    public void init() {
        this.ReplyCode = "";
        this.Error = "";
        this.elementProperties = new ArrayList<>();
    }

    @Override
    public boolean parsing(Element el) {
        super.setElementName(el);
        boolean isParsing = false;

        try {
            this.ReplyCode = getString(el, "ReplyCode");
            this.Error = getString(el, "Error");

            // Clearing first means that parsing the same object again replaces the earlier options
            // instead of adding to them.
            if (this.elementProperties == null) {
                this.elementProperties = new ArrayList<>();
            }
            elementProperties.clear();

            for (int i = 0; i < el.getChildNodes().getLength(); i++) {
                if (el.getChildNodes().item(i) instanceof Element) {
                    Element childEl = (Element) el.getChildNodes().item(i);
                    if (childEl.getNodeName().equals("Option")) {
                        ElementProperty property = new ElementProperty();
                        boolean isParsingProperty = property.parsing(childEl);
                        if (isParsingProperty == false) {
                            // Returning here skips setElementParsing and leaves the list holding
                            // only the options parsed before the failing one.
                            return false;
                        }
                        this.elementProperties.add(property);
                    }
                }
            }

            LogUtil.info(TAG + "parsing, super.toString: " + super.toString() + ", this.toString: " + this.toString());
            isParsing = true;

        } catch (Exception e) {
            LogUtil.error(TAG + "parsing, exception : " + e.toString(), e);
        }
        setElementParsing(isParsing);
        return isParsing;
    }

    @Override
    public String toString() {
        return "ElementReply{" +
                "ReplyCode='" + ReplyCode + '\'' +
                ", Error='" + Error + '\'' +
                ", elementProperties=" + elementProperties +
                '}';
    }

    public ElementReply(ElementReply other) {
        super(other);
        if (other == null) {
            init();
        } else {
            this.ReplyCode = other.ReplyCode;
            this.Error = other.Error;

            // The check and clear make sure the list exists and is empty before the copies are
            // added, whatever the super constructor left in it.
            if (this.elementProperties == null) {
                this.elementProperties = new ArrayList<>();
            }
            this.elementProperties.clear();

            // A null source list leaves the copy with an empty list.
            if (other.elementProperties != null) {
                for (ElementProperty item : other.elementProperties) {
                    this.elementProperties.add(new ElementProperty(item));
                }
            }
        }
    }
}
