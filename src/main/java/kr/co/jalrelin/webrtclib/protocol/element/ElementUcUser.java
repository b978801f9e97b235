/*
 * Stores one user entry read from XML as five text fields. parsing fills each field from the first
 * descendant tag of that name through SimpleElement.getString, so a missing tag yields an empty
 * string. The getters turn a null or empty field into "" and store it, while the setters assign
 * any value, including null. The copy constructor copies the five fields along with the base-class
 * name, flag and attributes.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import android.text.TextUtils;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

public class ElementUcUser extends SimpleElement {
    private static final String TAG = "WAiV_Protocol, " + ElementUcUser.class.getSimpleName() + ", ";
    private String Id;
    private String name;
    private String url;
    private String extension;
    private String moblie; //휴대전화

    public ElementUcUser() {
        super();
        init();
    }

    /**
     * Replaces null with "" on read, so callers can use the result without a null check; the other
     * four getters behave the same way.
     */
    public String getExtension() {
    	if(TextUtils.isEmpty(extension)) extension = "";
        return extension;
    }

    public String getId() {
    	if(TextUtils.isEmpty(Id)) Id = "";
        return Id;
    }

    public String getMoblie() {
    	if(TextUtils.isEmpty(moblie)) moblie = "";
        return moblie;
    }

    public String getName() {
    	if(TextUtils.isEmpty(name)) name = "";
        return name;
    }

    public String getUrl() {
    	if(TextUtils.isEmpty(url)) url = "";
        return url;
    }

    @Override
    public void init() {
        Id = "";
        name = "";
        url = "";
        extension = "";
        moblie = "";
    }

    /**
     * Always returns true and sets the parsing flag, since a missing tag just becomes an empty
     * string rather than a failure.
     */
    @Override
    public boolean parsing(final Element element) {
        super.setElementName(element);
        Id = getString(element, "Id");
        name = getString(element, "name");
        url = getString(element, "url");
        extension = getString(element, "extension");
        moblie = getString(element, "moblie");

        super.setElementParsing(true);
        LogUtil.info(TAG + "parsing, data: " + toString());

        return true;
    }
    public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setId(String id) {
		Id = id;
	}

	public void setMoblie(String moblie) {
		this.moblie = moblie;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
    public String toString() {
        return "ElementUcUser{" +
                "Id='" + Id + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", extension='" + extension + '\'' +
                ", moblie='" + moblie + '\'' +
                '}';
    }

    public ElementUcUser(final ElementUcUser element) {
        super(element);

        if (element == null) {
            init();
            return;
        }

        // Strings are immutable, so sharing the references with the source is enough for an
        // independent copy.
        Id = element.Id;
        name = element.name;
        url = element.url;
        extension = element.extension;
        moblie = element.moblie;
    }
}
