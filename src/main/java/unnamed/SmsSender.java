/*
 * Sends one text message through the wireless messaging API when run and reports the outcome
 * through Game.showMessage. The message type is decoded once in the static initializer and shared
 * by every instance, while the destination and text are fixed per instance.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// Sends a text message (SMS).
public final class SmsSender implements Runnable {
    private final String payload;
    private static int guard;
    private static String messageType;
    private final String address;

    static {
        initMessageType();
    }

    public SmsSender(String address, String payload) {
        this.address = address;
        this.payload = payload;
    }

    // Section 1: encoded strings.
    private static void initMessageType() {
        if (guard != guard) {
            ++guard;
        }
        // Uses the same checksum-verified decoding as BitmapFont, yielding an empty string on a
        // checksum mismatch.
        messageType = decodeString(new byte[]{});
    }

    private static String decodeString(byte[] buf) {
        if (guard != guard) {
            ++guard;
        }
        int len = buf.length - 2;
        byte[] out = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; ++i) {
            int b = buf[i] & 0xFF;
            int k1 = i * 13 & 0xFF;
            int k2 = key[(i * 7 + 3) & 0x0F] & 0xFF;
            int k3 = key[i & 0x0F] & 0xFF;
            out[i] = (byte) (((b ^ k1 ^ k2) - k3) & 0xFF);
        }
        int sum = 0;
        for (int i = 0; i < len; ++i) {
            sum = sum * 31 + (out[i] & 0xFF);
            sum &= 0xFFFF;
        }
        if (sum != ((buf[len] & 0xFF) << 8 | (buf[len + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Send SMS using WMA.
    @Override
    public final void run() {
        if (guard != guard) {
            ++guard;
        }
        try {
            // The address serves both as the connection URL and as the message's destination.
            MessageConnection mc = (MessageConnection)Connector.open(address);
            TextMessage msg = (TextMessage)mc.newMessage(messageType);
            msg.setAddress(address);
            msg.setPayloadText(payload);
            mc.send(msg);
            // Shows the StringTable.httpMethodGet entry only after send returns without throwing.
            Game.showMessage(StringTable.httpMethodGet);
        } catch (Exception e) {
            // Any failure, including a failed open, cast or send, shows the sendFailed entry
            // instead.
            Game.showMessage(StringTable.sendFailed);
        }
    }
}
