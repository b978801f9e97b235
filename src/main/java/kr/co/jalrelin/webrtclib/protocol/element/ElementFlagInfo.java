/*
 * Holds two string values, UUID and IsFlag, that parsing reads from a DOM element through
 * getString and that the getters expose. init starts both fields empty. parsing overwrites both,
 * marks the element as parsed and always returns true. The copy constructor copies both fields, or
 * falls back to init when it is given null.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import android.text.TextUtils;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

public class ElementFlagInfo extends SimpleElement {
    private static final String TAG = "WAiV_Protocol, " + ElementFlagInfo.class.getSimpleName() + ", ";

    private String UUID;
    private String IsFlag;

    public ElementFlagInfo() {
        init();
    }

    /**
     * A null value stored by parsing is turned into an empty string and written back, so callers
     * never receive null.
     */
    public String getIsFlag() {
        if (TextUtils.isEmpty(this.IsFlag)) {
            this.IsFlag = "";
        }
        return this.IsFlag;
    }

    public String getUUID() {
        if (TextUtils.isEmpty(this.UUID)) {
            this.UUID = "";
        }
        return this.UUID;
    }

    @Override
    public void init() {
        this.UUID = "";
        this.IsFlag = "";
    }

    @Override
    public boolean parsing(Element el) {
        super.setElementName(el);
        this.UUID = getString(el, "UUID");
        this.IsFlag = getString(el, "IsFlag");
        setElementParsing(true);
        LogUtil.info(TAG + "parsing, data: " + toString());
        return true;
    }

    @Override
    public String toString() {
        return "ElementFlagInfo{" +
                "UUID='" + UUID + '\'' +
                ", IsFlag='" + IsFlag + '\'' +
                '}';
    }

    public ElementFlagInfo(ElementFlagInfo other) {
        super(other);
        if (other == null) {
            init();
        } else {
            this.UUID = other.UUID;
            this.IsFlag = other.IsFlag;
        }
    }
}
