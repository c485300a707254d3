/*
 * Holds a type byte plus either a growable in-memory byte stream for writing or a fixed byte array
 * for reading. Which pair of streams exists depends on the constructor; the other pair stays null.
 * Callers write through getOutput and collect the bytes with toBytes, or read through getInput.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DataBuffer
{
    private ByteArrayOutputStream buffer;
    private DataOutputStream output;
    private ByteArrayInputStream byteInput;
    private DataInputStream input;
    /**
     * Tag carried alongside the data; the no-argument constructor leaves it at 0.
     */
    public byte type;
    
    public DataBuffer() {
        this.buffer = null;
        this.output = null;
        this.byteInput = null;
        this.input = null;
    }
    
    /**
     * Writing mode: only buffer and output are created, so getInput returns null.
     */
    public DataBuffer(final byte type) {
        this.buffer = null;
        this.output = null;
        this.byteInput = null;
        this.input = null;
        this.type = type;
        this.buffer = new ByteArrayOutputStream();
        this.output = new DataOutputStream(this.buffer);
    }
    
    /**
     * Reading mode: the array is read in place, and toBytes cannot be used because buffer stays
     * null.
     */
    public DataBuffer(final byte type, final byte[] array) {
        this.buffer = null;
        this.output = null;
        this.byteInput = null;
        this.input = null;
        this.type = type;
        this.byteInput = new ByteArrayInputStream(array);
        this.input = new DataInputStream(this.byteInput);
    }
    
    /**
     * Needs the writing constructor; returns the bytes written so far.
     */
    public final byte[] toBytes() {
        return this.buffer.toByteArray();
    }
    
    /**
     * Closes whichever streams exist, skipping null ones, and ignores any IOException.
     */
    public final void closeStreams() {
        try {
            if (this.input != null) {
                this.input.close();
            }
            if (this.output != null) {
                this.output.close();
            }
        }
        catch (IOException ex) {}
    }
    
    public final DataInputStream getInput() {
        return this.input;
    }
    
    public final DataOutputStream getOutput() {
        return this.output;
    }
}
