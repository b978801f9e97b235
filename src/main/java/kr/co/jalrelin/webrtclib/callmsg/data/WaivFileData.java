/*
 * Describes one attached file of a file message by its name, size, URL, MIME type and preview URL,
 * all kept as strings. getSizeLong turns the size text into a number.
 */
package kr.co.jalrelin.webrtclib.callmsg.data;

import kr.co.jalrelin.lib.common.util.LogUtil;

public class WaivFileData {
    private String name;
    private String size;
    private String url;
    /**
     * The underscored names match the JSON keys of a received file entry.
     */
    private String mime_type;
    private String preview_url;

    public String getMime_type() {
        return mime_type;
    }

    public String getName() {
        return name;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public String getSize() {
        return size;
    }

    /**
     * Parses decimal text, e.g. "58268" gives 58268. Null, non-numeric or out-of-range text throws
     * NumberFormatException, which is logged and yields 0, so 0 also stands for an unreadable
     * size.
     */
    public long getSizeLong() {
        long result = 0;
        try {
            result = Long.valueOf(size);
        } catch (NumberFormatException e) {
            LogUtil.error("getSizeLong, NumberFormatException", e);
        }

        return result;
    }

    public String getUrl() {
        return url;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "WaivFileData{" +
                "name='" + name + '\'' +
                ", size='" + size + '\'' +
                ", url='" + url + '\'' +
                ", mime_type='" + mime_type + '\'' +
                ", preview_url='" + preview_url + '\'' +
                '}';
    }
}
