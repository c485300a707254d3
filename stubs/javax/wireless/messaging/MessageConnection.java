/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type javax.wireless.messaging.MessageConnection,
 * which no registry serves. Only the members that the project calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
