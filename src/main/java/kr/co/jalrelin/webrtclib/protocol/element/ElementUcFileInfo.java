/*
 * Holds a file's URI, name and size read from a protocol element through SimpleElement's getString
 * and getLong helpers. init sets the strings to empty and the size to zero. The string getters
 * turn a null or empty field into "" and store it before returning it. Parsing always reports
 * success.
 */
package kr.co.jalrelin.webrtclib.protocol.element;

import android.text.TextUtils;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

public class ElementUcFileInfo extends SimpleElement {
    private static final String TAG = "WAiV_Protocol" + ", " + ElementUcFileInfo.class.getSimpleName() + ", ";

    // FileURI
    private String FileURI;

    // FileName
    private String FileName;

    // FileSize
    private long FileSize;

    public ElementUcFileInfo() {
        init();
    }

    /**
     * TextUtils.isEmpty is true for both null and length zero, so after this call FileName is
     * never null.
     */
    public String getFileName() {
        if (TextUtils.isEmpty(FileName)) {
            FileName = "";
        }
        return FileName;
    }

    public long getFileSize() {
        return FileSize;
    }

    public String getFileURI() {
        if (TextUtils.isEmpty(FileURI)) {
            FileURI = "";
        }
        return FileURI;
    }

    @Override
    public void init() {
        FileURI = "";
        FileName = "";
        FileSize = 0;
    }

    @Override
    public boolean parsing(Element element) {
        super.setElementName(element);

        boolean isParsing;

        // FileURI
        FileURI = getString(element, "FileURI");

        // FileName
        FileName = getString(element, "FileName");

        // FileSize
        FileSize = getLong(element, "FileSize");

        isParsing = true;
        setElementParsing(isParsing);
        LogUtil.info(TAG + "parsing, data: " + toString());

        return isParsing;
    }

    @Override
    public String toString() {
        return "ElementUcFileInfo{" +
                "FileURI='" + FileURI + '\'' +
                ", FileName='" + FileName + '\'' +
                ", FileSize=" + FileSize +
                '}';
    }

    public ElementUcFileInfo(ElementUcFileInfo elementUcFileInfo) {
        super(elementUcFileInfo);

        if (elementUcFileInfo == null) {
            init();

        } else {
            // The raw fields are copied as they are, so a null name or URI in the source stays
            // null here until a getter replaces it with "".
            FileURI = elementUcFileInfo.FileURI;
            FileName = elementUcFileInfo.FileName;
            FileSize = elementUcFileInfo.FileSize;
        }
    }
}
