/*
 * Stand-in for the phone's SMS (billing): MicroEmulator opens it for Connector.open("sms://number"). Every
 * send is refused, as an unpaid premium SMS is, unless a test lets sends through with setPaid(true). It keeps
 * the last address and text it was asked to send, for tests.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private static boolean paid;
    public static String lastAddress;
    public static String lastText;
    private String address;

    /** Only a test calls this. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    /**
     * The type is ignored and every message is a TextMessage, whereas JSR 120 makes a
     * BinaryMessage for "binary" and throws for unknown types.
     */
    public Message newMessage(String type) {
        return new Text(address);
    }

    public void send(Message message) throws IOException {
        lastAddress = message.getAddress();
        lastText = ((TextMessage) message).getPayloadText();
        if (!paid) {
            throw new IOException("SMS not sent: unpaid");
        }
    }

    public void close() {
    }

    private static final class Text implements TextMessage {

        private final String address;
        private String text;

        Text(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }

        public String getPayloadText() {
            return text;
        }
    }
}
