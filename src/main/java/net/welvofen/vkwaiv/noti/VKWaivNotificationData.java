/*
 * Plain holder for a notification's type string and up to five public values.
 */
package net.welvofen.vkwaiv.noti;

public class VKWaivNotificationData {
    public String notificationType;
    public String value1;
    public String value2;
    public String value3;
    public String value4;
    public String value5;
}
