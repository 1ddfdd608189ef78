package mti.com.playbackadministration;

import java.nio.ByteBuffer;

/**
 * Tick positions travel inside custom meta events as the eight big-endian bytes of a long.
 */
public class ByteUtils {

    public static byte[] longToBytes(long value) {
        // Always eight bytes, big-endian, ByteBuffer's default order.
        return ByteBuffer.allocate(Long.SIZE / Byte.SIZE).putLong(value).array();
    }

    public static long bytesToLong(byte[] bytes) {
        // Reads the first eight bytes; fewer than eight throws BufferUnderflowException.
        return ByteBuffer.wrap(bytes).getLong();
    }
}
