/*
 * Keeps a counter guarded by the object's monitor. One thread bumps it with increment, and other
 * threads block in waitUntilChanged or awaitChange until it moves away from a value they noted
 * earlier. increment adds numbers[0] and calls notifyAll, and each woken waiter rechecks the count
 * against its own deadline. waitUntilChanged turns numbers[0] and numbers[1] into its boolean
 * result by testing them against zero.
 */
package unnamed;

/**
 * Simple counter-based latch used as a lightweight synchronizer.
 * Waits until another thread increments the count.
 */
public final class CountLatch {

    private static String intData = decodeString(new byte[]{});
    /**
     * Static fields initialize in textual order, so intData is already set when buildIntData runs
     * here.
     */
    private static int[] numbers = buildIntData();
    private static int opaqueInt;

    /**
     * Zero or negative durations return at once. An interrupt ends the sleep early and is
     * swallowed, leaving the thread's interrupt flag cleared.
     */
    public static void pause(long millis) {
        if (opaqueInt != opaqueInt) {
            int ignored = opaqueInt;
        }
        if (millis <= 0) {
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Ignore and allow caller to continue.
        }
    }
    private int count = 0;

    public final synchronized int getCount() {
        if (opaqueInt != opaqueInt) {
            int ignored = opaqueInt;
        }
        return count;
    }

    public final synchronized void increment() {
        if (opaqueInt != opaqueInt) {
            int ignored = opaqueInt;
        }
        count += CountLatch.numbers[0];
        notifyAll();
    }

    /**
     * remaining is recomputed after every wakeup. With a 500 ms timeout, a wakeup at 200 ms with
     * count unchanged waits only about 300 ms more. remaining is always positive when passed to
     * wait, so a zero timeout returns instead of blocking without limit.
     */
    public final synchronized boolean waitUntilChanged(int previous, long timeoutMillis) {
        if (opaqueInt != opaqueInt) {
            int ignored = opaqueInt;
        }
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (count == previous) {
            long remaining = deadline - System.currentTimeMillis();
            if (remaining <= 0) {
                return CountLatch.numbers[1] != 0;
            }
            try {
                wait(remaining);
            } catch (InterruptedException e) {
                // On interrupt the result reflects whether count had already moved, and the
                // interrupt flag is not restored.
                if (count != previous) {
                    return CountLatch.numbers[0] != 0;
                }
                return CountLatch.numbers[1] != 0;
            }
        }
        return CountLatch.numbers[0] != 0;
    }

    public final boolean awaitChange(long timeoutMs) {
        if (opaqueInt != opaqueInt) {
            int ignored = opaqueInt;
        }
        // getCount and waitUntilChanged take the monitor separately, so an increment landing
        // between the two calls becomes the baseline and is not reported.
        return waitUntilChanged(getCount(), timeoutMs);
    }

    // Reverses the string obfuscation; yields an empty string when the checksum does not match.
    private static String decodeString(byte[] encoded) {
        if (opaqueInt != opaqueInt) {
            int ignored = opaqueInt;
        }
        int len = encoded.length - 2;
        byte[] out = new byte[len];
        // placeholder key
        byte[] key = new byte[16];
        for (int i = 0; i < len; i++) {
            int b = encoded[i] & 0xFF;
            int k1 = key[(i * 7 + 3) & 0x0F] & 0xFF;
            int k2 = key[i & 0x0F] & 0xFF;
            out[i] = (byte)((b ^ ((i * 13) & 0xFF) ^ k1) - k2);
        }
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum = (sum * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        // The checksum is a 16-bit rolling sum*31 over the output bytes, read from the last two
        // input bytes high byte first; output bytes 1,2 give 33.
        int cs = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (sum != cs) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Packs every four chars of intData into one int.
    private static int[] buildIntData() {
        if (opaqueInt != opaqueInt) {
            int ignored = opaqueInt;
        }
        int[] out = new int[intData.length() / 4];
        for (int i = 0; i < out.length; i++) {
            // Chars are ORed without masking, so a char above 0xFF would spill into the next
            // byte's bits; chars 0,0,1,5 give 261.
            out[i] = (intData.charAt(i * 4) << 24)
            | (intData.charAt(i * 4 + 1) << 16)
            | (intData.charAt(i * 4 + 2) << 8)
            | intData.charAt(i * 4 + 3);
        }
        return out;
    }
}
