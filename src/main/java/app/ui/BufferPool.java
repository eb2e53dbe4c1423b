package app.ui;

/**
 * Pool of reusable byte and char buffers, one slot per pool index.
 */
public class BufferPool {
    public static final int[] byteSizes = new int[]{ 8000, 8000, 2000, 2000 };
    public static final int[] charSizes = new int[]{ 4000, 4000, 200, 200 };

    public final byte[][] byteBuffers = new byte[4][];
    public final char[][] charBuffers = new char[4][];

    // Takes the pooled buffer if it is large enough, otherwise allocates a new one
    public char[] obtainCharBuffer(int poolIndex, int wantedSize) {
        char[] safeBuf;
        int bufSize;

        bufSize = charSizes[poolIndex];
        // Requests below the slot's default size are raised to it. For example, asking slot 2 for
        // 50 chars gives at least 200.
        if (wantedSize < bufSize)
            wantedSize = bufSize;
        safeBuf = charBuffers[poolIndex];
        if (safeBuf != null && safeBuf.length >= wantedSize) {
            // The slot is emptied so the same buffer is never handed out twice; it stays empty
            // until the buffer is stored back.
            charBuffers[poolIndex] = null;
            return safeBuf;
        }
        return new char[wantedSize];
    }

}
