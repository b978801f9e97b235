package kr.co.jalrelin.webrtclib.callmsg.data.base;

public interface WaivMessageSimpleData {
    /**
     * The type is file transfer.
     */
    public static final String TYPE_FILE = "file";
    /**
     * The type is text transfer.
     */
    public static final String TYPE_TEXT = "text";

    /**
     * The message type: {@link #TYPE_TEXT} or {@link #TYPE_FILE}
     *
     * @see #TYPE_TEXT
     * @see #TYPE_FILE
     */
    public String getType();

    /**
     * Verify the data is empty.
     *
     * @return If the return data is {@code true}, the data has defined in the SDK cause cannot decoding the receiving data.
     */
    public boolean isDummyData();
}
