/*
 * Declares a buffered byte sink that is both an okio Sink and a NIO WritableByteChannel. Most
 * write methods return the sink itself so calls can be chained, and writeAll returns a long count.
 */
package app.ui;

import java.nio.channels.WritableByteChannel;

import okio.ByteString;
import okio.Sink;
import okio.Source;

public interface BufferedSink extends Sink, WritableByteChannel {
    okio.Buffer buffer();

    BufferedSink writeByteArray(byte[] sourceBytes);

    BufferedSink writeByte(int b);

    BufferedSink writeRange(byte[] sourceBytes, int offset, int byteCount);

    BufferedSink writeLong(long v);

    @Override
    void flush();

    BufferedSink writeUtf8(String string);

    BufferedSink writeDecimalLong(long v);

    BufferedSink writeByteString(ByteString byteString);

    BufferedSink emit();

    BufferedSink writeInt(int i);

    BufferedSink writeShort(int s);

    long writeAll(Source source);
}
