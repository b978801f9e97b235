/*
 * Event made of an action name and a map of typed extras. Extras are read back with a
 * caller-supplied default for absent keys.
 */
package net.welvofen.vkwaiv;

import java.util.HashMap;

import org.apache.commons.collections.MapUtils;

public class VkWaivUIEvent {
	private String action;

	/**
	 * One map holds every type, so setting a key again with another type replaces the earlier
	 * value.
	 */
	private HashMap<String, Object> hashMapData;

	public VkWaivUIEvent(String action) {
		this.action = action;
		hashMapData = new HashMap<String, Object>();
	}

	public String getAction() {
		return action;
	}

	public void setStringData(String key, String value) {
		hashMapData.put(key, value);
	}

	/**
	 * MapUtils returns defValue when the key is missing or its value is null.
	 */
	public String getStringData(String key, String defValue) {
		return MapUtils.getString(hashMapData, key, defValue);
	}

	public void setIntData(String key, int value) {
		hashMapData.put(key, value);
	}

	public int getIntData(String key, int defValue) {
		return MapUtils.getIntValue(hashMapData, key, defValue);
	}

	public void setBoolData(String key, boolean value) {
		hashMapData.put(key, value);
	}

	public boolean getBoolData(String key, boolean defValue) {
		return MapUtils.getBooleanValue(hashMapData, key, defValue);
	}
}
