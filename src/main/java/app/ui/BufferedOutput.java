package app.ui;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A replacement for BufferedOutputStream (no synchronized)
 * 
 * This class implements a buffer for an OutputStream. Bytes are collected
 * in a pooled buffer and only passed to the underlying stream when the
 * buffer is full or the stream is flushed or closed.
 */
public final class BufferedOutput extends OutputStream {
    
    public final OutputStream out;
    public ArrayPool pool;
    public byte[] buffer;
    public int count;
    
    public BufferedOutput(OutputStream out, ArrayPool pool) {
        this.out = out;
        this.pool = pool;
        // The 64 KiB buffer is borrowed from the pool and handed back in close().
        this.buffer = pool.get(1024*64, byte[].class);
    }
    
    /**
     * Closes the stream.
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public void close() throws IOException {
        try {
            flush();
        } finally {
            out.close();
        }
        
        // The null check stops a second close() from returning the same array to the pool twice.
        if(buffer != null) {
            pool.put(buffer);
            buffer = null;
        }
    }

    /**
     * Flushes this buffered output stream. This forces any buffered output
     * bytes to be written out to the underlying output stream.
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public void flush() throws IOException {
        if (count > 0) {
            out.write(buffer, 0, count);
            count = 0;
        }
        out.flush();
    }
    
    /**
     * Writes the specified byte to this buffered output stream. 
     * 
     * @param b the byte-value to be written
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public void write(int b) throws IOException {
        buffer[count++] = (byte) b;
        
        if(count == buffer.length && count > 0) {
            out.write(buffer, 0, count);
            count = 0;
        }
    }
    
    /**
     * Writes the specified bytes to this buffered output stream.
     * 
     * @param b the data.
     * @param off the start offset in the data.
     * @param len the number of bytes to write.
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        int offset = 0;
        do {
            int l = len - offset;
            int v = off + offset;
            // With an empty buffer and at least a buffer's worth left, the rest goes out directly
            // without copying.
            if(count == 0 && l >= buffer.length) {
                out.write(b, v, l);
                return;
            }
        
            // calc bytes to write to buffer
            l = Math.min(l, buffer.length - count);
            System.arraycopy(b, v, buffer, count, l);
            count += l;
            offset += l;
            
            // A full buffer is written at once so the next pass starts with count 0.
            if(count == buffer.length && count > 0) {
                out.write(buffer, 0, count);
                count = 0;
            }
        }
        while(offset < len);
    }
    
    /**
     * Writes the specified bytes to this buffered output stream.
     * 
     * @param b the buffer with data to be written to the underlying stream
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }
}
