/*
 * Stand-in: the part of the Wireless Messaging API (JSR 120) that the game calls. The API is not served by
 * Maven Central; a phone provides it.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String text);

    String getPayloadText();
}
