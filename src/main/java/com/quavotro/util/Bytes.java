/*
 * Builds a binary record by writing values through a DataOutputStream into an in-memory buffer,
 * and reads a record back through a separate ByteBuffer set by fromBytes. Writing and reading
 * share no state, so a reader must be given the bytes with fromBytes and must read the values in
 * the order they were written. Both sides are big-endian: DataOutputStream always is, and a
 * wrapped ByteBuffer is by default, so the two formats match.
 */
package com.quavotro.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A binary record: values written in order, read back in the same order. Strings are stored as
 * their UTF-8 length (int) and bytes; null is stored as length -1.
 */
public class Bytes {

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(buffer);
    /**
     * Null until fromBytes is called, so a read before that throws; each read advances its
     * position, and reading past the end throws BufferUnderflowException.
     */
    private ByteBuffer in;

    public void writeByte(byte value) {
        write(() -> out.writeByte(value));
    }

    public void writeInt(int value) {
        write(() -> out.writeInt(value));
    }

    public void writeLong(long value) {
        write(() -> out.writeLong(value));
    }

    public void writeString(String value) {
        write(() -> {
            if (value == null) {
                out.writeInt(-1);
                return;
            }
            byte[] data = value.getBytes(StandardCharsets.UTF_8);
            out.writeInt(data.length);
            out.write(data);
        });
    }

    /**
     * The bytes written so far; its array() holds exactly them.
     */
    public ByteBuffer getByteBufferContent() {
        // toByteArray copies the buffer, so later writes don't change a buffer already returned.
        return ByteBuffer.wrap(buffer.toByteArray());
    }

    public void fromBytes(byte[] data) {
        in = ByteBuffer.wrap(data);
    }

    public byte readByte() {
        return in.get();
    }

    public int readInt() {
        return in.getInt();
    }

    public long readLong() {
        return in.getLong();
    }

    public String readString() {
        int length = in.getInt();
        // Any negative length returns null; in a record this class wrote, only the -1 that
        // writeString stores for null takes this path.
        if (length < 0) return null;
        byte[] data = new byte[length];
        in.get(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    private interface Write {
        void run() throws IOException;
    }

    private void write(Write write) {
        try {
            write.run();
        } catch (IOException e) {
            // Turns the checked IOException into an unchecked one, so the public write methods
            // need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
