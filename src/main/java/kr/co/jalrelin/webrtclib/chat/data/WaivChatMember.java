/*
 * Plain holder for one chat member's id and number, named WaivChatMember in the base data.
 */
package kr.co.jalrelin.webrtclib.chat.data;

import kr.co.jalrelin.webrtclib.chat.data.base.WaivChatData;

public class WaivChatMember extends WaivChatData {
    private String Id;
    private String number;

    public WaivChatMember() {
        super.setName("WaivChatMember");

        // Only the id gets an empty-string default; the number stays null until it is set.
        Id = "";
    }

    public WaivChatMember(WaivChatMember member) {
        super(member);
        // Both strings are copied by reference, which is enough because strings are immutable.
        Id = member.Id;
        number = member.number;
    }

    public String getId() {
        return Id;
    }

    public String getNumber() {
        return number;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return "ChatMember{" +
                "Id='" + Id + '\'' +
                ", number='" + number + '\'' +
                '}';
    }
}
