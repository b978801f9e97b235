/*
 * Carries an action name plus a string-keyed map of string, int and boolean values between parts
 * of the app. Values are stored with typed setters and read back through commons-collections
 * MapUtils, which converts the stored object and falls back to a caller-given default.
 */
package kr.co.jalrelin.lib.common.ottobus;

import java.util.HashMap;

import org.apache.commons.collections.MapUtils;

@SuppressWarnings("unused")
public class NexusBusEvent {

    private String action;

    /**
     * Shared by all typed setters, so storing a key with a new type replaces the old value.
     */
    private HashMap<String, Object> hashMapData;

    public NexusBusEvent(String action) {
        this.action = action;
        hashMapData = new HashMap<>();
    }

    public String getAction() { return action; }


    public void setStringData(String key, String value) {
        hashMapData.put(key, value);
    }

    public String getStringData(String key, String value) {
        // The second argument is the default; it is returned when the key is absent.
        return MapUtils.getString(hashMapData, key, value);
    }

    public void setIntData(String key, int value) {
        hashMapData.put(key, value);
    }

    public int getIntData(String key, int value) {
        // Returns the given default when the key is absent or its value cannot be converted to a
        // number.
        return MapUtils.getIntValue(hashMapData, key, value);
    }

    public void setBoolData(String key, boolean value) {
        hashMapData.put(key, value);
    }

    public boolean getBoolData(String key, boolean value) {
        return MapUtils.getBooleanValue(hashMapData, key, value);
    }

}
