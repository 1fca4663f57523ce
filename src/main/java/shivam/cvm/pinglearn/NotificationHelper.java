/*
 * Value holder pairing a notification ID with its message and type, stored exactly as passed.
 */
package shivam.cvm.pinglearn;

public class NotificationHelper {

    public String notificationID, message, type;

    public NotificationHelper(String notificationID, String message, String type) {
        this.notificationID = notificationID;
        this.message = message;
        this.type = type;
    }
}
