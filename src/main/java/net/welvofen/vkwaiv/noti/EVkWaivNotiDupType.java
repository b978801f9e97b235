/*
 * Kinds of notification checked for duplicates, each with a fixed integer code from 0 to 3.
 */
package net.welvofen.vkwaiv.noti;

public enum EVkWaivNotiDupType {

    CHAT(0),
    ISMS(1),
    TASK(2),
    CONFERENCE(3);

    private int type;

    EVkWaivNotiDupType(int type){
        this.type = type;
    }

    public int getType(){
        return type;
    }

}
