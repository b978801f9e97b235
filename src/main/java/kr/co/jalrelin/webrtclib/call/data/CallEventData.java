/*
 * Holds one call event callback as a type string and a nested block of string fields, shaped like
 * the JSON example below. Its two getters never return null, since each fills a missing value on
 * first read, so callers can switch on or read the fields directly.
 */
package kr.co.jalrelin.webrtclib.call.data;

/**
 * Call event callback data.
 *
 * <pre>
 * Examples:
 * {
 *   "Type": "Notify",
 *   "Data": {
 *     "status": "dialing",
 *     "desc": "0"
 *   }
 * }
 * </pre>
 */
public class CallEventData {
    /**
     * Capitalized to match the "Data" key of the example.
     */
    private SubData Data;

    private String Type;

    public CallEventData() {
    }

    /**
     * @see SubData
     */
    public SubData getData() {
        // The new block is stored, so later calls return the same object and its unset fields read
        // as "".
        if (Data == null) {
            Data = new SubData();
        }
        return Data;
    }

    /**
     * Call event type, or an empty string if none was set.
     */
    public String getType() {
        if (Type == null) {
            Type = "";
        }
        return Type;
    }

    @Override
    public String toString() {
        return "CallbackData{" +
                "Type='" + Type + '\'' +
                '}';
    }

    public class SubData {
        public String status = "";
        public String desc = "";
        public String dn = "";
        public String result = "";
        public String id = "";
        public String content = "";
        public String media = "";
        public String flag = "";
        /**
         * Starts null, unlike the other fields, so toString leaves it out until it is set.
         */
        public String Cid;

        /**
         * Skips null values and puts ", " before every entry but the first, e.g. status 'dialing'
         * then desc '0' gives status='dialing', desc='0'.
         */
        private void makeToString(String data, String dataName, StringBuilder stringBuilder) {
            if (data != null && stringBuilder != null) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(dataName);
                stringBuilder.append("='");
                stringBuilder.append(data);
                stringBuilder.append("'");
            }
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            makeToString(status, "status", stringBuilder);
            makeToString(desc, "desc", stringBuilder);
            makeToString(dn, "dn", stringBuilder);
            makeToString(result, "result", stringBuilder);
            makeToString(Cid, "Cid", stringBuilder);
            makeToString(id, "id", stringBuilder);
            makeToString(media, "media", stringBuilder);
            makeToString(flag, "flag", stringBuilder);
            makeToString(content, "content", stringBuilder);

            return "SubData{" +
                    stringBuilder.toString() +
                    '}';
        }
    }
}
