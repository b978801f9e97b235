/*
 * Represents a name/value pair taken from a DOM element. The value is the element's text content
 * and the name is its Name attribute. Both can also be set directly, and the getters turn a null
 * or empty field into an empty string.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import android.text.TextUtils;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

public class ElementProperty extends SimpleElement {
    private static final String TAG = "WAiV_Protocol, " + ElementProperty.class.getSimpleName() + ", ";
    private String name;
    private String value;

    public ElementProperty() {
        init();
    }

    public String getName() {
        if (TextUtils.isEmpty(this.name)) {
            this.name = "";
        }
        return this.name;
    }

    public String getValue() {
        if (TextUtils.isEmpty(this.value)) {
            this.value = "";
        }
        return this.value;
    }

    @Override
    public void init() {
        this.name = "";
        this.value = "";
    }

    @Override
    public boolean parsing(Element element) {
        super.setElementName(element);

        // Each field is overwritten only when the element supplies a non-empty value. Empty text
        // or a missing Name attribute leaves the previous value in place, which is empty after
        // init. getTextContent joins the text of all descendant nodes, not only the direct text.
        if (element.getTextContent().length() > 0) {
            this.value = element.getTextContent();
        }

        if (element.getAttribute("Name").length() > 0) {
            this.name = element.getAttribute("Name");
        }

        setElementParsing(true);
        LogUtil.info(TAG + "parsing, data: " + toString());
        return true;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ElementProperty{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

    public ElementProperty(ElementProperty other) {
        super(other);
        if (other == null) {
            init();
        } else {
            this.name = other.name;
            this.value = other.value;
        }
    }
}
