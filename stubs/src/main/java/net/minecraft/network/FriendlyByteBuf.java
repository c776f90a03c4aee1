/* Stand-in for the host: an in-memory packet buffer (big-endian, independent write and read positions). */
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private FriendlyByteBuf put(long value, int n) {
        if (writerIndex + n > bytes.length) bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + n));
        for (int i = n - 1; i >= 0; i--) bytes[writerIndex++] = (byte) (value >>> (8 * i));
        return this;
    }

    private long get(int n) {
        if (readerIndex + n > writerIndex) throw new IndexOutOfBoundsException("read past end: " + (readerIndex + n) + " > " + writerIndex);
        long v = 0;
        for (int i = 0; i < n; i++) v = v << 8 | (bytes[readerIndex++] & 0xFF);
        return v;
    }

    public FriendlyByteBuf writeBoolean(boolean v) { return put(v ? 1 : 0, 1); }
    public boolean readBoolean() { return get(1) != 0; }
    public FriendlyByteBuf writeInt(int v) { return put(v, 4); }
    public int readInt() { return (int) get(4); }
    public FriendlyByteBuf writeLong(long v) { return put(v, 8); }
    public long readLong() { return get(8); }
    public FriendlyByteBuf writeFloat(float v) { return put(Float.floatToIntBits(v), 4); }
    public float readFloat() { return Float.intBitsToFloat((int) get(4)); }
    public FriendlyByteBuf writeDouble(double v) { return put(Double.doubleToLongBits(v), 8); }
    public double readDouble() { return Double.longBitsToDouble(get(8)); }
    public FriendlyByteBuf writeUUID(UUID v) { return writeLong(v.getMostSignificantBits()).writeLong(v.getLeastSignificantBits()); }
    public UUID readUUID() { return new UUID(readLong(), readLong()); }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            put((v & 0x7F) | 0x80, 1);
            v >>>= 7;
        }
        return put(v, 1);
    }

    public int readVarInt() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            int b = (int) get(1);
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
            if (shift >= 28) throw new IllegalStateException("VarInt too big");
        }
    }

    /**
     * No length limit is checked here; the host rejects strings over 32767 characters when
     * writing.
     */
    public FriendlyByteBuf writeUtf(String s) {
        byte[] utf = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf.length);
        for (byte b : utf) put(b, 1);
        return this;
    }

    /**
     * No length limit is checked here; the host rejects strings over 32767 characters when
     * reading, with a decoder exception.
     */
    public String readUtf() {
        int len = readVarInt();
        if (readerIndex + len > writerIndex) throw new IndexOutOfBoundsException("string past end");
        String s = new String(bytes, readerIndex, len, StandardCharsets.UTF_8);
        readerIndex += len;
        return s;
    }
}
