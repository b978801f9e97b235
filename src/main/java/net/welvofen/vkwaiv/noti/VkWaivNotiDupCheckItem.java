/*
 * Records a notification's kind, its id and a millisecond timestamp; getStayTime returns how long
 * ago that timestamp was, measured against System.currentTimeMillis.
 */
package net.welvofen.vkwaiv.noti;

public class VkWaivNotiDupCheckItem {
    private EVkWaivNotiDupType type;
    private String id;
    private long time;

    public VkWaivNotiDupCheckItem(EVkWaivNotiDupType type, String id, long time){
        this.type = type;
        this.id = id;
        this.time = time;
    }

    public long getStayTime(){
        return System.currentTimeMillis() - time;
    }

    public EVkWaivNotiDupType getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
