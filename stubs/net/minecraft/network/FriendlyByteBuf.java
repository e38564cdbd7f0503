// Stand-in for net.minecraft.network.FriendlyByteBuf (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

/**
 * A ByteBuf over another one (every ByteBuf call goes to {@code source}), plus the game's
 * encodings: VarInt (7 bits a byte, low group first, high bit = more), UTF-8 strings and byte
 * arrays with a VarInt length in front, UUIDs as two longs, resource locations as strings.
 */
public class FriendlyByteBuf extends ByteBuf {
    private static final int MAX_STRING = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            // This stops with IllegalStateException before it reads a sixth byte; the game reads
            // that sixth byte and then throws a plain RuntimeException, so there the reader index
            // ends one byte further on.
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** writeUtf: the UTF-8 byte count as a VarInt, then the bytes. */
    public FriendlyByteBuf m_130070_(String value) {
        // This throws IllegalArgumentException here; the game's writeUtf throws Netty's
        // EncoderException for a string over 32767 characters.
        if (value.length() > MAX_STRING) throw new IllegalArgumentException("String too long (" + value.length() + " > " + MAX_STRING + ")");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /** readUtf, for strings of up to 32767 characters. */
    public String m_130277_() {
        int length = m_130242_();
        // These checks throw IllegalStateException, where the game throws Netty's DecoderException
        // for a bad or oversized length.
        if (length < 0 || length > MAX_STRING * 3) throw new IllegalStateException("Bad string length " + length);
        if (length > readableBytes()) throw new IllegalStateException("String length " + length + " past the end of the buffer");
        String value = toString(readerIndex(), length, StandardCharsets.UTF_8);
        readerIndex(readerIndex() + length);
        if (value.length() > MAX_STRING) throw new IllegalStateException("String too long (" + value.length() + " > " + MAX_STRING + ")");
        return value;
    }

    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUUID */
    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    /** writeResourceLocation: as its "namespace:path" string. */
    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return m_130070_(id.toString());
    }

    /** readResourceLocation */
    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130277_());
    }

    /** writeByteArray */
    public FriendlyByteBuf m_130087_(byte[] data) {
        m_130130_(data.length);
        writeBytes(data);
        return this;
    }

    /** readByteArray: no longer than what is left to read. */
    public byte[] m_130052_() {
        int length = m_130242_();
        // Here a negative length and a length past the readable bytes both give
        // IllegalStateException; the game throws DecoderException only for a length that is too
        // long, and a negative length fails there when the array is made.
        if (length < 0 || length > readableBytes()) throw new IllegalStateException("Byte array length " + length + " past the end of the buffer");
        byte[] data = new byte[length];
        readBytes(data);
        return data;
    }

    /** A call that hands back the source buffer hands back this wrapper instead. */
    private ByteBuf self(ByteBuf result) {
        // The game's FriendlyByteBuf hands back the source's result as it is, so after a chained
        // call there the caller holds the plain source buffer, not the wrapper with the game's
        // encodings.
        return result == source ? this : result;
    }

    // Plain delegation of every abstract ByteBuf method to the source buffer.
    @Override public io.netty.buffer.ByteBufAllocator alloc() { return source.alloc(); }
    @Override public byte[] array() { return source.array(); }
    @Override public int arrayOffset() { return source.arrayOffset(); }
    @Override public ByteBuf asReadOnly() { return self(source.asReadOnly()); }
    @Override public int bytesBefore(byte a) { return source.bytesBefore(a); }
    @Override public int bytesBefore(int a, byte b) { return source.bytesBefore(a, b); }
    @Override public int bytesBefore(int a, int b, byte c) { return source.bytesBefore(a, b, c); }
    @Override public int capacity() { return source.capacity(); }
    @Override public ByteBuf capacity(int a) { return self(source.capacity(a)); }
    @Override public ByteBuf clear() { return self(source.clear()); }
    @Override public int compareTo(ByteBuf a) { return source.compareTo(a instanceof FriendlyByteBuf f ? f.source : a); }
    @Override public ByteBuf copy() { return self(source.copy()); }
    @Override public ByteBuf copy(int a, int b) { return self(source.copy(a, b)); }
    @Override public ByteBuf discardReadBytes() { return self(source.discardReadBytes()); }
    @Override public ByteBuf discardSomeReadBytes() { return self(source.discardSomeReadBytes()); }
    @Override public ByteBuf duplicate() { return self(source.duplicate()); }
    @Override public ByteBuf ensureWritable(int a) { return self(source.ensureWritable(a)); }
    @Override public int ensureWritable(int a, boolean b) { return source.ensureWritable(a, b); }
    @Override public boolean equals(Object a) { return a == this || source.equals(a); }
    @Override public int forEachByte(int a, int b, io.netty.util.ByteProcessor c) { return source.forEachByte(a, b, c); }
    @Override public int forEachByte(io.netty.util.ByteProcessor a) { return source.forEachByte(a); }
    @Override public int forEachByteDesc(int a, int b, io.netty.util.ByteProcessor c) { return source.forEachByteDesc(a, b, c); }
    @Override public int forEachByteDesc(io.netty.util.ByteProcessor a) { return source.forEachByteDesc(a); }
    @Override public boolean getBoolean(int a) { return source.getBoolean(a); }
    @Override public byte getByte(int a) { return source.getByte(a); }
    @Override public ByteBuf getBytes(int a, ByteBuf b) { return self(source.getBytes(a, b)); }
    @Override public ByteBuf getBytes(int a, ByteBuf b, int c) { return self(source.getBytes(a, b, c)); }
    @Override public ByteBuf getBytes(int a, ByteBuf b, int c, int d) { return self(source.getBytes(a, b, c, d)); }
    @Override public ByteBuf getBytes(int a, byte[] b) { return self(source.getBytes(a, b)); }
    @Override public ByteBuf getBytes(int a, byte[] b, int c, int d) { return self(source.getBytes(a, b, c, d)); }
    @Override public ByteBuf getBytes(int a, java.io.OutputStream b, int c) throws java.io.IOException { return self(source.getBytes(a, b, c)); }
    @Override public ByteBuf getBytes(int a, java.nio.ByteBuffer b) { return self(source.getBytes(a, b)); }
    @Override public int getBytes(int a, java.nio.channels.FileChannel b, long c, int d) throws java.io.IOException { return source.getBytes(a, b, c, d); }
    @Override public int getBytes(int a, java.nio.channels.GatheringByteChannel b, int c) throws java.io.IOException { return source.getBytes(a, b, c); }
    @Override public char getChar(int a) { return source.getChar(a); }
    @Override public CharSequence getCharSequence(int a, int b, java.nio.charset.Charset c) { return source.getCharSequence(a, b, c); }
    @Override public double getDouble(int a) { return source.getDouble(a); }
    @Override public float getFloat(int a) { return source.getFloat(a); }
    @Override public int getInt(int a) { return source.getInt(a); }
    @Override public int getIntLE(int a) { return source.getIntLE(a); }
    @Override public long getLong(int a) { return source.getLong(a); }
    @Override public long getLongLE(int a) { return source.getLongLE(a); }
    @Override public int getMedium(int a) { return source.getMedium(a); }
    @Override public int getMediumLE(int a) { return source.getMediumLE(a); }
    @Override public short getShort(int a) { return source.getShort(a); }
    @Override public short getShortLE(int a) { return source.getShortLE(a); }
    @Override public short getUnsignedByte(int a) { return source.getUnsignedByte(a); }
    @Override public long getUnsignedInt(int a) { return source.getUnsignedInt(a); }
    @Override public long getUnsignedIntLE(int a) { return source.getUnsignedIntLE(a); }
    @Override public int getUnsignedMedium(int a) { return source.getUnsignedMedium(a); }
    @Override public int getUnsignedMediumLE(int a) { return source.getUnsignedMediumLE(a); }
    @Override public int getUnsignedShort(int a) { return source.getUnsignedShort(a); }
    @Override public int getUnsignedShortLE(int a) { return source.getUnsignedShortLE(a); }
    @Override public boolean hasArray() { return source.hasArray(); }
    @Override public boolean hasMemoryAddress() { return source.hasMemoryAddress(); }
    @Override public int hashCode() { return source.hashCode(); }
    @Override public int indexOf(int a, int b, byte c) { return source.indexOf(a, b, c); }
    @Override public java.nio.ByteBuffer internalNioBuffer(int a, int b) { return source.internalNioBuffer(a, b); }
    @Override public boolean isDirect() { return source.isDirect(); }
    @Override public boolean isReadOnly() { return source.isReadOnly(); }
    @Override public boolean isReadable() { return source.isReadable(); }
    @Override public boolean isReadable(int a) { return source.isReadable(a); }
    @Override public boolean isWritable() { return source.isWritable(); }
    @Override public boolean isWritable(int a) { return source.isWritable(a); }
    @Override public ByteBuf markReaderIndex() { return self(source.markReaderIndex()); }
    @Override public ByteBuf markWriterIndex() { return self(source.markWriterIndex()); }
    @Override public int maxCapacity() { return source.maxCapacity(); }
    @Override public int maxWritableBytes() { return source.maxWritableBytes(); }
    @Override public long memoryAddress() { return source.memoryAddress(); }
    @Override public java.nio.ByteBuffer nioBuffer() { return source.nioBuffer(); }
    @Override public java.nio.ByteBuffer nioBuffer(int a, int b) { return source.nioBuffer(a, b); }
    @Override public int nioBufferCount() { return source.nioBufferCount(); }
    @Override public java.nio.ByteBuffer[] nioBuffers() { return source.nioBuffers(); }
    @Override public java.nio.ByteBuffer[] nioBuffers(int a, int b) { return source.nioBuffers(a, b); }
    @SuppressWarnings("deprecation") @Override public java.nio.ByteOrder order() { return source.order(); }
    @SuppressWarnings("deprecation") @Override public ByteBuf order(java.nio.ByteOrder a) { return self(source.order(a)); }
    @Override public boolean readBoolean() { return source.readBoolean(); }
    @Override public byte readByte() { return source.readByte(); }
    @Override public ByteBuf readBytes(ByteBuf a) { return self(source.readBytes(a)); }
    @Override public ByteBuf readBytes(ByteBuf a, int b) { return self(source.readBytes(a, b)); }
    @Override public ByteBuf readBytes(ByteBuf a, int b, int c) { return self(source.readBytes(a, b, c)); }
    @Override public ByteBuf readBytes(byte[] a) { return self(source.readBytes(a)); }
    @Override public ByteBuf readBytes(byte[] a, int b, int c) { return self(source.readBytes(a, b, c)); }
    @Override public ByteBuf readBytes(int a) { return self(source.readBytes(a)); }
    @Override public ByteBuf readBytes(java.io.OutputStream a, int b) throws java.io.IOException { return self(source.readBytes(a, b)); }
    @Override public ByteBuf readBytes(java.nio.ByteBuffer a) { return self(source.readBytes(a)); }
    @Override public int readBytes(java.nio.channels.FileChannel a, long b, int c) throws java.io.IOException { return source.readBytes(a, b, c); }
    @Override public int readBytes(java.nio.channels.GatheringByteChannel a, int b) throws java.io.IOException { return source.readBytes(a, b); }
    @Override public char readChar() { return source.readChar(); }
    @Override public CharSequence readCharSequence(int a, java.nio.charset.Charset b) { return source.readCharSequence(a, b); }
    @Override public double readDouble() { return source.readDouble(); }
    @Override public float readFloat() { return source.readFloat(); }
    @Override public int readInt() { return source.readInt(); }
    @Override public int readIntLE() { return source.readIntLE(); }
    @Override public long readLong() { return source.readLong(); }
    @Override public long readLongLE() { return source.readLongLE(); }
    @Override public int readMedium() { return source.readMedium(); }
    @Override public int readMediumLE() { return source.readMediumLE(); }
    @Override public ByteBuf readRetainedSlice(int a) { return self(source.readRetainedSlice(a)); }
    @Override public short readShort() { return source.readShort(); }
    @Override public short readShortLE() { return source.readShortLE(); }
    @Override public ByteBuf readSlice(int a) { return self(source.readSlice(a)); }
    @Override public short readUnsignedByte() { return source.readUnsignedByte(); }
    @Override public long readUnsignedInt() { return source.readUnsignedInt(); }
    @Override public long readUnsignedIntLE() { return source.readUnsignedIntLE(); }
    @Override public int readUnsignedMedium() { return source.readUnsignedMedium(); }
    @Override public int readUnsignedMediumLE() { return source.readUnsignedMediumLE(); }
    @Override public int readUnsignedShort() { return source.readUnsignedShort(); }
    @Override public int readUnsignedShortLE() { return source.readUnsignedShortLE(); }
    @Override public int readableBytes() { return source.readableBytes(); }
    @Override public int readerIndex() { return source.readerIndex(); }
    @Override public ByteBuf readerIndex(int a) { return self(source.readerIndex(a)); }
    @Override public int refCnt() { return source.refCnt(); }
    @Override public boolean release() { return source.release(); }
    @Override public boolean release(int a) { return source.release(a); }
    @Override public ByteBuf resetReaderIndex() { return self(source.resetReaderIndex()); }
    @Override public ByteBuf resetWriterIndex() { return self(source.resetWriterIndex()); }
    @Override public ByteBuf retain() { return self(source.retain()); }
    @Override public ByteBuf retain(int a) { return self(source.retain(a)); }
    @Override public ByteBuf retainedDuplicate() { return self(source.retainedDuplicate()); }
    @Override public ByteBuf retainedSlice() { return self(source.retainedSlice()); }
    @Override public ByteBuf retainedSlice(int a, int b) { return self(source.retainedSlice(a, b)); }
    @Override public ByteBuf setBoolean(int a, boolean b) { return self(source.setBoolean(a, b)); }
    @Override public ByteBuf setByte(int a, int b) { return self(source.setByte(a, b)); }
    @Override public ByteBuf setBytes(int a, ByteBuf b) { return self(source.setBytes(a, b)); }
    @Override public ByteBuf setBytes(int a, ByteBuf b, int c) { return self(source.setBytes(a, b, c)); }
    @Override public ByteBuf setBytes(int a, ByteBuf b, int c, int d) { return self(source.setBytes(a, b, c, d)); }
    @Override public ByteBuf setBytes(int a, byte[] b) { return self(source.setBytes(a, b)); }
    @Override public ByteBuf setBytes(int a, byte[] b, int c, int d) { return self(source.setBytes(a, b, c, d)); }
    @Override public int setBytes(int a, java.io.InputStream b, int c) throws java.io.IOException { return source.setBytes(a, b, c); }
    @Override public ByteBuf setBytes(int a, java.nio.ByteBuffer b) { return self(source.setBytes(a, b)); }
    @Override public int setBytes(int a, java.nio.channels.FileChannel b, long c, int d) throws java.io.IOException { return source.setBytes(a, b, c, d); }
    @Override public int setBytes(int a, java.nio.channels.ScatteringByteChannel b, int c) throws java.io.IOException { return source.setBytes(a, b, c); }
    @Override public ByteBuf setChar(int a, int b) { return self(source.setChar(a, b)); }
    @Override public int setCharSequence(int a, CharSequence b, java.nio.charset.Charset c) { return source.setCharSequence(a, b, c); }
    @Override public ByteBuf setDouble(int a, double b) { return self(source.setDouble(a, b)); }
    @Override public ByteBuf setFloat(int a, float b) { return self(source.setFloat(a, b)); }
    @Override public ByteBuf setIndex(int a, int b) { return self(source.setIndex(a, b)); }
    @Override public ByteBuf setInt(int a, int b) { return self(source.setInt(a, b)); }
    @Override public ByteBuf setIntLE(int a, int b) { return self(source.setIntLE(a, b)); }
    @Override public ByteBuf setLong(int a, long b) { return self(source.setLong(a, b)); }
    @Override public ByteBuf setLongLE(int a, long b) { return self(source.setLongLE(a, b)); }
    @Override public ByteBuf setMedium(int a, int b) { return self(source.setMedium(a, b)); }
    @Override public ByteBuf setMediumLE(int a, int b) { return self(source.setMediumLE(a, b)); }
    @Override public ByteBuf setShort(int a, int b) { return self(source.setShort(a, b)); }
    @Override public ByteBuf setShortLE(int a, int b) { return self(source.setShortLE(a, b)); }
    @Override public ByteBuf setZero(int a, int b) { return self(source.setZero(a, b)); }
    @Override public ByteBuf skipBytes(int a) { return self(source.skipBytes(a)); }
    @Override public ByteBuf slice() { return self(source.slice()); }
    @Override public ByteBuf slice(int a, int b) { return self(source.slice(a, b)); }
    @Override public String toString() { return source.toString(); }
    @Override public String toString(int a, int b, java.nio.charset.Charset c) { return source.toString(a, b, c); }
    @Override public String toString(java.nio.charset.Charset a) { return source.toString(a); }
    @Override public ByteBuf touch() { return self(source.touch()); }
    @Override public ByteBuf touch(Object a) { return self(source.touch(a)); }
    @Override public ByteBuf unwrap() { return self(source.unwrap()); }
    @Override public int writableBytes() { return source.writableBytes(); }
    @Override public ByteBuf writeBoolean(boolean a) { return self(source.writeBoolean(a)); }
    @Override public ByteBuf writeByte(int a) { return self(source.writeByte(a)); }
    @Override public ByteBuf writeBytes(ByteBuf a) { return self(source.writeBytes(a)); }
    @Override public ByteBuf writeBytes(ByteBuf a, int b) { return self(source.writeBytes(a, b)); }
    @Override public ByteBuf writeBytes(ByteBuf a, int b, int c) { return self(source.writeBytes(a, b, c)); }
    @Override public ByteBuf writeBytes(byte[] a) { return self(source.writeBytes(a)); }
    @Override public ByteBuf writeBytes(byte[] a, int b, int c) { return self(source.writeBytes(a, b, c)); }
    @Override public int writeBytes(java.io.InputStream a, int b) throws java.io.IOException { return source.writeBytes(a, b); }
    @Override public ByteBuf writeBytes(java.nio.ByteBuffer a) { return self(source.writeBytes(a)); }
    @Override public int writeBytes(java.nio.channels.FileChannel a, long b, int c) throws java.io.IOException { return source.writeBytes(a, b, c); }
    @Override public int writeBytes(java.nio.channels.ScatteringByteChannel a, int b) throws java.io.IOException { return source.writeBytes(a, b); }
    @Override public ByteBuf writeChar(int a) { return self(source.writeChar(a)); }
    @Override public int writeCharSequence(CharSequence a, java.nio.charset.Charset b) { return source.writeCharSequence(a, b); }
    @Override public ByteBuf writeDouble(double a) { return self(source.writeDouble(a)); }
    @Override public ByteBuf writeFloat(float a) { return self(source.writeFloat(a)); }
    @Override public ByteBuf writeInt(int a) { return self(source.writeInt(a)); }
    @Override public ByteBuf writeIntLE(int a) { return self(source.writeIntLE(a)); }
    @Override public ByteBuf writeLong(long a) { return self(source.writeLong(a)); }
    @Override public ByteBuf writeLongLE(long a) { return self(source.writeLongLE(a)); }
    @Override public ByteBuf writeMedium(int a) { return self(source.writeMedium(a)); }
    @Override public ByteBuf writeMediumLE(int a) { return self(source.writeMediumLE(a)); }
    @Override public ByteBuf writeShort(int a) { return self(source.writeShort(a)); }
    @Override public ByteBuf writeShortLE(int a) { return self(source.writeShortLE(a)); }
    @Override public ByteBuf writeZero(int a) { return self(source.writeZero(a)); }
    @Override public int writerIndex() { return source.writerIndex(); }
    @Override public ByteBuf writerIndex(int a) { return self(source.writerIndex(a)); }
}
