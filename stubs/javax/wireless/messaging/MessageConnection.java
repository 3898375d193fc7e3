/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120), which no package registry serves.
 * It holds only the members that GameCanvas.sendSms calls; the phone supplies the real one and
 * opens it through Connector for an sms:// address. The emulator has no sms connection, so there
 * Connector.open fails and nothing is sent.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * JSR 120's interface also declares receive, setMessageListener and numberOfSegments.
 */
public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
