package app.pelmetro;

import java.util.Arrays;

/**
 * One frame sent a chunk at a time: each chunk goes out after the previous one is acknowledged.
 */
public class PacketSegmenter {
    static final int CHUNK_SIZE = 512;

    private final byte[] frame;
    private int position = 0;

    public PacketSegmenter(int key, int arg1, int arg2, byte[] data) {
        frame = BluzUtils.PacketBuilder.build(key, arg1, arg2, data);
    }

    public boolean isFinished() {
        return position >= frame.length;
    }

    public void advance(int n) {
        position += n;
    }

    public byte[] nextChunk() {
        return Arrays.copyOfRange(frame, position, Math.min(frame.length, position + CHUNK_SIZE));
    }
}
