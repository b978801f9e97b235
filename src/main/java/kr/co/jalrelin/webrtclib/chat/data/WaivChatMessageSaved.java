/*
 * Collects a batch of saved chat messages for one room, alongside an invoke id and current and
 * total count values.
 */
package kr.co.jalrelin.webrtclib.chat.data;

import java.util.ArrayList;

import kr.co.jalrelin.webrtclib.chat.data.base.WaivChatData;

public class WaivChatMessageSaved extends WaivChatData {
    /**
     * Unlike in WaivChatMessage, the invoke id and room id start null and both counts start at 0.
     */
    private String invokeId;
    private int currentCount;
    private int totalCount;
    private String roomId;
    private ArrayList<WaivChatMessage> waivChatMessageList;

    public WaivChatMessageSaved() {
        super.setName("WaivChatMessageSaved");

        waivChatMessageList = new ArrayList<>();
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public String getInvokeId() {
        return invokeId;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Returns the internal list itself, so adding or removing through it changes this object.
     */
    public ArrayList<WaivChatMessage> getWaivChatMessageList() {
        return waivChatMessageList;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public void setInvokeId(String invokeId) {
        this.invokeId = invokeId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Appends a copy of each given message instead of replacing the list, so two calls accumulate
     * both batches. Neither the caller's list nor its messages are shared with this object.
     */
    public void setWaivChatMessageList(ArrayList<WaivChatMessage> waivChatMessageList) {
        for (WaivChatMessage waivChatMessage : waivChatMessageList) {
            this.waivChatMessageList.add(new WaivChatMessage(waivChatMessage));
        }
    }
}
