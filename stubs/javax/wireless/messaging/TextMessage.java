/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type javax.wireless.messaging.TextMessage,
 * which no registry serves. Only the members that the project calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String text);

    String getPayloadText();
}
