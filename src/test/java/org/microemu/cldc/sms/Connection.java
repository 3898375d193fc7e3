/*
 * Stands in as the emulator's sms connection under its package name: open throws
 * ConnectionNotFoundException unless accept is set, and otherwise returns this same object, so
 * newMessage and send reach it and the static sent keeps the last Text. Both statics outlive a
 * single test.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * A test's own sms:// connection, found by the emulator's Connector under this name. The
 * emulator has none, so this one refuses as the emulator does unless a test sets `accept`; then
 * it keeps the last message sent.
 */
public class Connection implements ClosedConnection, MessageConnection {
    public static boolean accept = false;
    public static Text sent = null;

    public static class Text implements TextMessage {
        public String address;
        public String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.payload = text;
        }
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!accept) throw new ConnectionNotFoundException(name);
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) {
        // Any message not made by newMessage fails this cast.
        sent = (Text) message;
    }

    public void close() {
    }
}
