/*
 * Holds two string values and four integer values read from one DOM element through getString and
 * getInt, under the keys uuid, len, sortBy, includeHidden, more and userType. init sets the
 * strings to empty and the integers to 0. parsing overwrites all six fields and reports success.
 * The copy constructor copies each field, or resets them all when the source is null.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import android.text.TextUtils;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

public class ElementMoreData extends SimpleElement {
    private static final String TAG = "WAiV_Protocol, " + ElementMoreData.class.getSimpleName() + ", ";
    private String uuid;
    private int len;
    private int sortBy;
    private int includeHidden;
    private String more;
    private int userType;

    public ElementMoreData() {
        init();
    }


    /**
     * Integer getters return the stored value unchanged, which is 0 after init or after a copy
     * from a null source.
     */
    public int getIncludeHidden() {
        return this.includeHidden;
    }

    public int getLen() {
        return this.len;
    }

    /**
     * String getters replace a null value left by parsing with an empty string and store it back
     * in the field.
     */
    public String getMore() {
        if (TextUtils.isEmpty(this.more)) {
            this.more = "";
        }

        return this.more;
    }

    public int getSortBy() {
        return this.sortBy;
    }

    public int getUserType() {
        return this.userType;
    }

    public String getUuid() {
        if (TextUtils.isEmpty(this.uuid)) {
            this.uuid = "";
        }

        return this.uuid;
    }

    @Override
    public void init() {
        this.uuid = "";
        this.len = 0;
        this.sortBy = 0;
        this.includeHidden = 0;
        this.more = "";
        this.userType = 0;
    }

    @Override
    public boolean parsing(Element el) {
        // There is no try block here. An exception from any read reaches the caller, and
        // setElementParsing is never called.
        super.setElementName(el);

        this.uuid = getString(el, "uuid");
        this.len = getInt(el, "len");
        this.sortBy = getInt(el, "sortBy");
        this.includeHidden = getInt(el, "includeHidden");
        this.more = getString(el, "more");
        this.userType = getInt(el, "userType");

        // Success is reported unconditionally once all six reads return.
        setElementParsing(true);
        LogUtil.info(TAG + "parsing, data: " + toString());
        return true;
    }

    @Override
    public String toString() {
        return "ElementMoreData{" +
                "uuid='" + uuid + '\'' +
                ", len=" + len +
                ", sortBy=" + sortBy +
                ", includeHidden=" + includeHidden +
                ", more='" + more + '\'' +
                ", userType=" + userType +
                '}';
    }

    public ElementMoreData(ElementMoreData other) {
        super(other);
        if (other == null) {
            init();
        } else {
            this.uuid = other.uuid;
            this.len = other.len;
            this.sortBy = other.sortBy;
            this.includeHidden = other.includeHidden;
            this.more = other.more;
            this.userType = other.userType;
        }
    }

}
