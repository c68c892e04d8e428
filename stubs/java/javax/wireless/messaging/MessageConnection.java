/*
 * Stand-in: the part of the Wireless Messaging API (JSR 120) that the game calls. The API is not served by
 * Maven Central; a phone provides it.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
