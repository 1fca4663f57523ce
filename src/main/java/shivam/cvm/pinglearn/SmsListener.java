/*
 * Callback for passing on the text of a received SMS message.
 */
package shivam.cvm.pinglearn;

public interface SmsListener {
    void messageReceived(String messageText);
}
