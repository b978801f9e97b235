/*
 * Parses a message header element into two parts. Four optional attributes (Verb, Noun, Context,
 * Revision) are passed on to setAttribute, and three string values (InvokeId, UserId, Timestamp)
 * are stored in fields. Getters return an empty string in place of null. parsing catches any
 * exception and logs it, records the outcome through setElementParsing and returns that same
 * outcome.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import android.text.TextUtils;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

public class ElementHeader extends SimpleElement {
    private static final String TAG = "WAiV_Protocol, " + ElementHeader.class.getSimpleName() + ", ";

    private String invokeId;
    private String userId;
    private String timestamp;

    public ElementHeader() {
        init();
    }

    public String getInvokeId() {
        if (TextUtils.isEmpty(invokeId)) {
            invokeId = "";
        }
        return invokeId;
    }

    public String getTimestamp() {
        if (TextUtils.isEmpty(timestamp)) {
            timestamp = "";
        }
        return timestamp;
    }

    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        return userId;
    }

    @Override
    public void init() {
        this.invokeId = "";
        this.userId = "";
        this.timestamp = "";
    }

    @Override
    public boolean parsing(Element el) {
        boolean isParsing = true;
        super.setElementName(el);
        try {
            // An attribute is forwarded only when it is non-empty. A DOM Element returns an empty
            // string for a missing attribute, so absent attributes are skipped instead of being
            // stored as empty values.
            if (el.getAttribute("Verb").length() > 0) {
                setAttribute("Verb", el.getAttribute("Verb"));
            }

            if (el.getAttribute("Noun").length() > 0) {
                setAttribute("Noun", el.getAttribute("Noun"));
            }

            if (el.getAttribute("Context").length() > 0) {
                setAttribute("Context", el.getAttribute("Context"));
            }

            if (el.getAttribute("Revision").length() > 0) {
                setAttribute("Revision", el.getAttribute("Revision"));
            }

            // If one of these reads throws, the fields set before it keep their new values and the
            // rest keep their old ones. The method still records and returns false.
            this.invokeId = getString(el, "InvokeId");
            this.userId = getString(el, "UserId");
            this.timestamp = getString(el, "Timestamp");
            LogUtil.info(TAG + "parsing, super.toString: " + super.toString() + ", this.toString: " + this.toString());

        } catch (Exception e) {
            LogUtil.error("ElementHeader, parsing, exception: " + e.toString(), e);
            isParsing = false;
        }
        setElementParsing(isParsing);
        return isParsing;
    }

    // @formatter:off
    @Override
    public String toString() {
        return "WEHeader{" +
                "invokeId='" + invokeId + '\'' +
                ", userId='" + userId + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
    // @formatter:on


    public ElementHeader(ElementHeader other) {
        super(other);
        // With a null source every field is reset to empty through init, whatever the super
        // constructor did.
        if (other == null) {
            init();
        } else {
            this.invokeId = other.invokeId;
            this.userId = other.userId;
            this.timestamp = other.timestamp;
        }
    }
}
