/*
 * Reads and writes whole files through the J2ME FileConnection API, picks a storage location from
 * the device's file system roots, and reads bundled resources as text. Every public method catches
 * all throwables and reports failure as null or a failure flag instead of throwing. Each
 * connection and stream is closed in a finally block through the quiet close helpers. The string
 * settings and the integer table are built once by the static initializer, before any method can
 * run.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class FileStorage {

    private static String fallbackRoot;
    private static String rootPrefix;
    private static String rootSuffix;
    private static String storageSuffix;
    private static String fallbackSuffix;
    private static String charsetName;

    public static String readFile(String path) {
        FileConnection conn = null;
        InputStream stream = null;
        String result;
        try {
            // The open mode comes from the first table entry. A missing file yields null rather
            // than an empty string.
            conn = (FileConnection) Connector.open(path, intConstants[0]);
            if (!conn.exists()) {
                result = null;
            } else {
                // The buffer is sized from fileSize up front. A single read may return fewer
                // bytes, so the loop keeps filling from offset until the buffer is full or read
                // reports end of stream with -1.
                int size = (int) conn.fileSize();
                byte[] buffer = new byte[size];
                stream = conn.openInputStream();
                int offset = intConstants[1];
                while (offset < size) {
                    int read = stream.read(buffer, offset, size - offset);
                    if (read < 0) break;
                    offset += read;
                }
                // Only the bytes actually read are decoded, so a file that shrinks during the read
                // gives a shorter string instead of trailing zero bytes.
                result = new String(buffer, intConstants[1], offset, charsetName);
            }
        } catch (Throwable t) {
            // Any I/O, security or charset failure ends in null, and the stream and connection are
            // still released in finally.
            result = null;
        } finally {
            closeStream(stream);
            closeConnection(conn);
        }
        return result;
    }

    public static boolean writeFile(String path, byte[] data) {
        boolean success = intConstants[1] != 0;
        FileConnection dirConn = null;
        try {
            // The parent directory is the path up to and including the last occurrence of the
            // separator character from the table. Failures while creating it are ignored, so the
            // file write below is still attempted and reports its own failure.
            String dir = path.substring(intConstants[1], path.lastIndexOf(intConstants[2]) + intConstants[0]);
            dirConn = (FileConnection) Connector.open(dir, intConstants[3]);
            if (!dirConn.exists()) dirConn.mkdir();
        } catch (Throwable t) {
            // intentionally ignored
        } finally {
            closeConnection(dirConn);
        }

        FileConnection fileConn = null;
        OutputStream output = null;
        try {
            fileConn = (FileConnection) Connector.open(path, intConstants[3]);
            if (fileConn.exists()) {
                // Truncating an existing file stops old bytes beyond the new data's length from
                // surviving.
                fileConn.truncate(0L);
            } else {
                fileConn.create();
            }
            output = fileConn.openOutputStream();
            output.write(data);
            output.flush();
            // Success is set only after both write and flush have completed without throwing.
            success = intConstants[0] != 0;
        } catch (Throwable t) {
            success = intConstants[1] != 0;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Throwable t) {
                }
            }
            // The output stream is closed before its connection.
            closeConnection(fileConn);
        }
        return success;
    }

    public static boolean writeText(String path, String text) {
        try {
            // Encoding uses the same charset name that readFile decodes with. An unsupported
            // charset or a null text is caught and returns the failure flag.
            return writeFile(path, text.getBytes(charsetName));
        } catch (Exception e) {
            return intConstants[1] != 0;
        }
    }

    public static String getStorageRoot() {
        String root = null;
        try {
            // Takes the first registered root whose name ends with a slash. If none qualifies or
            // listing fails, the preset fallback path is returned unchanged.
            Enumeration roots = FileSystemRegistry.listRoots();
            while (roots.hasMoreElements()) {
                String candidate = (String) roots.nextElement();
                if (candidate.endsWith("/")) {
                    root = candidate;
                    break;
                }
            }
        } catch (Throwable t) {
            // intentional swallow
        }
        if (root == null) {
            return fallbackRoot;
        }

        FileConnection probe = null;
        try {
            // Probes the subdirectory built from prefix, root and suffix, creating it when absent.
            // Success returns the storage path, and any failure returns the fallback path under
            // the same root. Either way the probe is closed in finally after the return value is
            // computed.
            probe = (FileConnection) Connector.open(rootPrefix + root + rootSuffix);
            if (!probe.exists()) {
                probe.mkdir();
            }
            return rootPrefix + root + storageSuffix;
        } catch (Throwable t) {
            return rootPrefix + root + fallbackSuffix;
        } finally {
            closeConnection(probe);
        }
    }

    public static String getDirectory() {
        // Cuts the storage path just after its last separator, keeping only the directory part.
        String root = getStorageRoot();
        return root.substring(intConstants[1], root.lastIndexOf(intConstants[2]) + intConstants[0]);
    }

    public static String readResource(String resourcePath) {
        InputStream stream = null;
        String result;
        try {
            // The lookup is relative to this class's package unless the path starts with a slash.
            // A missing resource returns null.
            stream = FileStorage.class.getResourceAsStream(resourcePath);
            if (stream == null) {
                result = null;
            } else {
                StringBuffer sb = new StringBuffer();
                int c;
                // Reads one byte at a time until the end sentinel from the table. Each byte
                // becomes one char directly, with no charset decoding.
                while ((c = stream.read()) != intConstants[4]) {
                    sb.append((char) c);
                }
                result = sb.toString();
            }
        } catch (Throwable t) {
            result = null;
        } finally {
            closeStream(stream);
        }
        return result;
    }

    /**
     * Close failures are swallowed, so cleanup in finally never replaces a method's result with an
     * exception.
     */
    private static void closeStream(InputStream s) {
        if (s != null) {
            try { s.close(); } catch (Throwable t) {}
        }
    }

    private static void closeConnection(FileConnection conn) {
        if (conn != null) {
            try { conn.close(); } catch (Throwable t) {}
        }
    }

    private static int[] intConstants;
    private static int guard;
    private static String intConstantsKey;

    // Unpacks the decoded string into ints, four chars per value
    private static void initIntConstants() {
        // Packs each group of four chars with the first in the highest byte, so chars 0, 0, 1, 2
        // give 258. Leftover chars beyond a multiple of four are dropped.
        String seed = intConstantsKey;
        int len = seed.length() / 4;
        intConstants = new int[len];
        for (int i = 0; i < len; i++) {
            intConstants[i] = (seed.charAt(i * 4) << 24) | (seed.charAt(i * 4 + 1) << 16)
                    | (seed.charAt(i * 4 + 2) << 8) | seed.charAt(i * 4 + 3);
        }
    }

    private static String decodeString(byte[] enc) {
        // The last two input bytes hold a checksum, so only the first length minus two bytes are
        // decoded.
        final int n = enc.length - 2;
        byte[] dec = new byte[n];
        byte[] key = new byte[]{};
        for (int i = 0; i < n; i++) {
            // Each byte is XORed with the low byte of i*13 and a key byte picked at (i*7+3)&15.
            // Then key[i&15] is subtracted, and the result wraps to a byte.
            dec[i] = (byte) ((enc[i] & 0xFF ^ (i * 13 & 0xFF) ^ key[(i * 7 + 3) & 15] & 0xFF) - (key[i & 15] & 0xFF));
        }
        int sum = 0;
        for (int i = 0; i < n; i++) {
            // Rolling hash kept to 16 bits: for decoded bytes 1 then 2 it is 1*31+2 = 33.
            sum = (sum * 31 + (dec[i] & 0xFF)) & 0xFFFF;
        }
        // A mismatch with the stored big-endian checksum yields an empty string instead of garbled
        // text.
        if (sum != ((enc[n] & 0xFF) << 8 | enc[n + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(dec, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
        // initStrings must run first, because initIntConstants reads intConstantsKey and
        // initStrings is what sets it.
        initStrings();
        initIntConstants();
    }

    private static void initStrings() {
        fallbackRoot = decodeString(new byte[]{});
        rootPrefix = decodeString(new byte[]{});
        rootSuffix = decodeString(new byte[]{});
        storageSuffix = decodeString(new byte[]{23, 124, 6, 75, -48, 108, -19, 0, 69, -57, 24, -56, -93});
        fallbackSuffix = decodeString(new byte[]{});
        charsetName = decodeString(new byte[]{});
        intConstantsKey = decodeString(new byte[]{});
    }
}
