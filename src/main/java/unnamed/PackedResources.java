/*
 * Loads a packed archive from a classpath resource and serves its entries by name as raw bytes or
 * as images. The constructor reads a header of entry names and lengths, then reads every payload
 * into one shared byte array. Names and payloads are XOR-decrypted with a key built from the
 * constants table. The static open creates the shared instance, which getImage reads and release
 * clears. The static initializer must fill the constants table before any constructor runs,
 * because both constructors index into it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class PackedResources
{
    /**
     * All decrypted payloads, back to back; entry i occupies lengths[i] bytes starting at
     * offsets[i].
     */
    private byte[] data;
    private String resourceName;
    private String[] names;
    private DataInputStream stream;
    private int entryCount;
    private int[] lengths;
    /**
     * XOR key, applied cyclically by decrypt using keyLength.
     */
    private byte[] key;
    private int keyLength;
    /**
     * Running count of header bytes consumed, advanced per entry as the header is parsed.
     */
    private int headerPos;
    private static int sentinel;
    private static String resourceSuffix;
    /**
     * Ints unpacked from encodedConstants; used throughout as array sizes, indices and byte
     * values.
     */
    private static int[] constants;
    private int[] offsets;
    private static String encodedConstants;
    /**
     * Shared archive used by getImage and release; stays null until open runs.
     */
    static PackedResources instance;

    static {
        // Order matters: initConstants reads encodedConstants, which initStrings assigns.
        initStrings();
        initConstants();
    }

    public PackedResources() {
        // Builds the same key as the other constructor, so data decrypted by either instance
        // agrees.
        final byte[] bytes = new byte[constants[0]];
        bytes[constants[1]] = (byte)constants[2];
        bytes[constants[3]] = (byte)constants[4];
        bytes[constants[5]] = (byte)constants[6];
        bytes[constants[7]] = (byte)constants[8];
        bytes[constants[9]] = (byte)constants[10];
        bytes[constants[11]] = (byte)constants[12];
        bytes[constants[13]] = (byte)constants[14];
        bytes[constants[15]] = (byte)constants[16];
        bytes[constants[17]] = (byte)constants[12];
        bytes[constants[18]] = (byte)constants[19];
        bytes[constants[20]] = (byte)constants[21];
        bytes[constants[22]] = (byte)constants[12];
        bytes[constants[23]] = (byte)constants[24];
        this.key = bytes;
        this.keyLength = this.key.length;
    }
    
    public PackedResources(final String resourceName) {
        final byte[] bytes = new byte[constants[0]];
        bytes[constants[1]] = (byte)constants[2];
        bytes[constants[3]] = (byte)constants[4];
        bytes[constants[5]] = (byte)constants[6];
        bytes[constants[7]] = (byte)constants[8];
        bytes[constants[9]] = (byte)constants[10];
        bytes[constants[11]] = (byte)constants[12];
        bytes[constants[13]] = (byte)constants[14];
        bytes[constants[15]] = (byte)constants[16];
        bytes[constants[17]] = (byte)constants[12];
        bytes[constants[18]] = (byte)constants[19];
        bytes[constants[20]] = (byte)constants[21];
        bytes[constants[22]] = (byte)constants[12];
        bytes[constants[23]] = (byte)constants[24];
        this.key = bytes;
        this.keyLength = this.key.length;
        int offset = constants[1];
        int totalLength = constants[1];
        this.resourceName = resourceName;
        this.headerPos = constants[1];
        this.stream = new DataInputStream(this.getClass().getResourceAsStream(this.resourceName));
        try {
            // header: entry count, then per entry a name (length-prefixed, encrypted) and a data length
            this.entryCount = this.stream.readUnsignedByte();
            this.headerPos += constants[3];
            this.names = new String[this.entryCount];
            this.offsets = new int[this.entryCount];
            this.lengths = new int[this.entryCount];
            for (int i = constants[1]; i < this.entryCount; ++i) {
                final byte[] nameBytes = new byte[this.stream.readByte()];
                this.stream.read(nameBytes);
                this.decrypt(nameBytes);
                this.names[i] = new String(nameBytes);
                this.offsets[i] = offset;
                // The length is an unsigned short, so each entry holds at most 65535 bytes;
                // offsets accumulate, so lengths of 100 then 40 place the second entry 100 bytes
                // after the first.
                this.lengths[i] = this.stream.readUnsignedShort();
                offset += this.lengths[i];
                totalLength += this.lengths[i];
                // Adds the name length plus a fixed per-entry amount taken from the constants
                // table.
                this.headerPos += nameBytes.length + constants[7];
            }
            // all entry payloads follow the header back to back
            this.data = new byte[totalLength];
            // If the stream ends early, readFully throws EOFException; the catch below prints it
            // and the instance keeps what was read.
            this.stream.readFully(this.data);
            // The key position restarts with each call, so names and the payload block are each
            // keyed from their own start.
            this.decrypt(this.data);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        // Runs whether or not parsing failed; closeStream tolerates a null stream and ignores
        // close errors.
        this.closeStream();
    }
    
    /**
     * Linear search by exact name, so with duplicate names the first entry wins; returns a fresh
     * copy, so callers cannot alter the shared data, or null when no entry matches.
     */
    public final byte[] getEntry(final String name) {
        if (PackedResources.sentinel != PackedResources.sentinel) {
            final int sentinel = PackedResources.sentinel;
        }
        for (int i = constants[1]; i < this.entryCount; ++i) {
            if (this.names[i].compareTo(name) == 0) {
                final byte[] entry = new byte[this.lengths[i]];
                System.arraycopy(this.data, this.offsets[i], entry, constants[1], this.lengths[i]);
                return entry;
            }
        }
        return null;
    }
    
    private static void initStrings() {
        if (PackedResources.sentinel != PackedResources.sentinel) {
            final int sentinel = PackedResources.sentinel;
        }
        PackedResources.resourceSuffix = decodeString(new byte[] {});
        PackedResources.encodedConstants = decodeString(new byte[] {});
    }
    
    /**
     * Prefixes the name with StringTable.getEntry(); it replaces any previous instance without
     * closing it.
     */
    public static void open(final String fileName) {
        if (PackedResources.sentinel != PackedResources.sentinel) {
            final int sentinel = PackedResources.sentinel;
        }
        PackedResources.instance = new PackedResources(StringTable.getEntry() + fileName);
    }
    
    // decodes an obfuscated string; the last two bytes hold a checksum of the decoded text
    private static String decodeString(final byte[] array) {
        if (PackedResources.sentinel != PackedResources.sentinel) {
            final int sentinel = PackedResources.sentinel;
        }
        final int n = array.length - 2;
        final byte[] array2 = new byte[n];
        final byte[] array3 = {};
        for (int i = 0; i < n; ++i) {
            // Each byte is XORed with i*13 and a table byte, then has another table byte
            // subtracted, all modulo 256.
            array2[i] = (byte)((array[i] & 0xFF ^ i * 13 & 0xFF ^ (array3[i * 7 + 3 & 0xF] & 0xFF)) - (array3[i & 0xF] & 0xFF) & 0xFF);
        }
        int n2 = 0;
        for (int j = 0; j < n; ++j) {
            n2 = (n2 * 31 + (array2[j] & 0xFF) & 0xFFFF);
        }
        if (n2 != ((array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(array2, 0, n, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    /**
     * XOR decryption in place; since XOR undoes itself, the same routine would also encrypt.
     */
    private void decrypt(final byte[] array) {
        if (PackedResources.sentinel != PackedResources.sentinel) {
            final int sentinel = PackedResources.sentinel;
        }
        for (int i = array.length, j = constants[1]; j < i; ++j) {
            final int n = j;
            array[n] ^= this.key[j % this.keyLength];
        }
    }
    
    /**
     * Requires open to have run first; it closes the stream, drops the instance and asks for
     * garbage collection.
     */
    public static void release() {
        if (PackedResources.sentinel != PackedResources.sentinel) {
            final int sentinel = PackedResources.sentinel;
        }
        PackedResources.instance.closeStream();
        PackedResources.instance = null;
        System.gc();
    }
    
    // unpacks the decoded string into ints, four chars per value
    private static void initConstants() {
        if (PackedResources.sentinel != PackedResources.sentinel) {
            final int sentinel = PackedResources.sentinel;
        }
        final String encodedConstants = PackedResources.encodedConstants;
        final int n = encodedConstants.length() / 4;
        PackedResources.constants = new int[n];
        for (int i = 0; i < n; ++i) {
            PackedResources.constants[i] = (encodedConstants.charAt(i * 4) << 24 | encodedConstants.charAt(i * 4 + 1) << 16 | encodedConstants.charAt(i * 4 + 2) << 8 | encodedConstants.charAt(i * 4 + 3));
        }
    }
    
    /**
     * Decodes the image straight from the shared data at the entry's offset without copying;
     * returns null when the name is absent.
     */
    private Image findImage(final String name) {
        if (PackedResources.sentinel != PackedResources.sentinel) {
            final int sentinel = PackedResources.sentinel;
        }
        for (int i = constants[1]; i < this.entryCount; ++i) {
            if (this.names[i].compareTo(name) == 0) {
                return Image.createImage(this.data, this.offsets[i], this.lengths[i]);
            }
        }
        return null;
    }
    
    private void closeStream() {
        if (PackedResources.sentinel != PackedResources.sentinel) {
            final int sentinel = PackedResources.sentinel;
        }
        try {
            if (this.stream == null) {
                return;
            }
            this.stream.close();
        }
        catch (IOException ex) {}
    }
    
    /**
     * Appends resourceSuffix to the given name before lookup; open must have run first.
     */
    public static Image getImage(final String name) {
        if (PackedResources.sentinel != PackedResources.sentinel) {
            final int sentinel = PackedResources.sentinel;
        }
        return PackedResources.instance.findImage(name + PackedResources.resourceSuffix);
    }
}
