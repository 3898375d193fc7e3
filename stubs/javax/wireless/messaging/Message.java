/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120), which no package registry serves.
 * It holds only the member that GameCanvas.sendSms calls; the phone supplies the real one.
 */
package javax.wireless.messaging;

/**
 * JSR 120's Message also declares getAddress and getTimestamp.
 */
public interface Message {
    void setAddress(String address);
}
