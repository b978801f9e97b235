/*
 * Holds an event's type together with a nested status, description and result record. Each getter
 * replaces a null field with a default and stores it, so getType never returns null and getData
 * always returns an object.
 */
package kr.co.jalrelin.webrtclib.common.data;

public class EventData {
    private String Type;
    private SubData Data;

    public EventData() {
        this.Type = "";
        this.Data = new SubData();
    }

    /**
     * SubData is an inner class rather than a static nested one, so each instance is tied to an
     * enclosing EventData.
     */
    public class SubData {
        public String status;
        public String desc;
        public String result;

        public SubData() {
            this.status = "";
            this.desc = "";
            this.result = "";
        }

        @Override
        public String toString() {
            return "Data{" +
                    "status='" + status + '\'' +
                    ", desc='" + desc + '\'' +
                    ", result='" + result + '\'' +
                    '}';
        }
    }

    public SubData getData() {
        if (null == this.Data) {
            this.Data = new SubData();
        }

        return Data;
    }

    public String getType() {
        if (null == this.Type) {
            this.Type = "";
        }

        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    /**
     * Only Type is printed; the nested Data is left out.
     */
    @Override
    public String toString() {
        return "CallbackData{" +
                "Type='" + Type + '\'' +
                '}';
    }
}
