package kr.co.jalrelin.lib.common.ottobus;

import java.util.HashMap;

import org.apache.commons.collections.MapUtils;

@SuppressWarnings("unused")
public class NexusBusEvent {

    private String action;

    private HashMap<String, Object> hashMapDaga;

    public NexusBusEvent(String action) {
        this.action = action;
        hashMapDaga = new HashMap<>();
    }

    public String getAction() { return action; }


    public void setStringData(String key, String value) {
        hashMapDaga.put(key, value);
    }

    public String getStringData(String key, String value) {
        return MapUtils.getString(hashMapDaga, key, value);
    }

    public void setIntData(String key, int value) {
        hashMapDaga.put(key, value);
    }

    public int getInteData(String key, int value) {
        return MapUtils.getIntValue(hashMapDaga, key, value);
    }

    public void setBoolData(String key, boolean value) {
        hashMapDaga.put(key, value);
    }

    public boolean getBoolData(String key, boolean value) {
        return MapUtils.getBooleanValue(hashMapDaga, key, value);
    }

}
