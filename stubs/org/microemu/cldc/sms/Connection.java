/*
 * Stand-in for an SMS connection under MicroEmulator, which has none: Connector.open("sms://...")
 * looks up this class by name. There is no phone network here, so send() hands each message on to
 * standard output, where a person can read it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private String name;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.name = name;
        return connection;
    }

    public Message newMessage(String type) {
        return new Text(name);
    }

    public void send(Message message) throws IOException {
        if (name == null) {
            throw new IOException("connection closed");
        }
        String text = message instanceof TextMessage ? ((TextMessage) message).getPayloadText() : "";
        System.out.println("SMS to " + message.getAddress() + ": " + text);
    }

    public void close() throws IOException {
        name = null;
    }

    static final class Text implements TextMessage {

        private String address;
        private String text;

        Text(String address) {
            this.address = address;
        }

        public void setAddress(String address) {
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
