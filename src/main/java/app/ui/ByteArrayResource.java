/*
 * Holds a non-null byte array as a Glide Resource: get hands back that same array, the size is its
 * length in bytes, and recycle releases nothing.
 */
package app.ui;

import com.bumptech.glide.load.engine.Resource;

import java.util.Objects;

public class ByteArrayResource implements Resource<byte[]> {
    public final byte[] data;

    public ByteArrayResource(byte[] data) {
        Objects.requireNonNull(data, "Argument must not be null");
        this.data = data;
    }

    @Override
    public byte[] get() {
        return data;
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public void recycle() {

    }

    @Override
    public int getSize() {
        return data.length;
    }

}
