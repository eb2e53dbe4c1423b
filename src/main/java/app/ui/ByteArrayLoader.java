/*
 * Lets Glide load images straight from in-memory byte arrays. A factory builds the loader around a
 * converter, buildLoadData pairs a cache key for the array with a fetcher, and the fetcher gives
 * Glide the converter's output for that same array. The two nested factories supply converters
 * that give either an InputStream or a ByteBuffer over the bytes.
 */
package app.ui;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteArrayLoader<Data> implements ModelLoader<byte[], Data> {
  public final ByteArrayConverter<Data> converter;

  public ByteArrayLoader(ByteArrayConverter<Data> converter) {
    this.converter = converter;
  }

  @Override
  public LoadData<Data> buildLoadData(byte[] model, int width, int height, Options options) {
    // ObjectKey compares its object with equals, and Java arrays use identity, so two arrays with
    // equal contents get separate cache entries.
    return new LoadData<>(new ObjectKey(model), new ByteArrayFetcher<>(model, converter));
  }

  @Override
  public boolean handles(byte[] model) {
    // Every byte array is accepted, including an empty one, and nothing is checked before the
    // fetcher is built.
    return true;
  }

  public static class ByteArrayFetcher<Data> implements DataFetcher<Data> {
    public final byte[] data;
    public final ByteArrayConverter<Data> converter;

    public ByteArrayFetcher(byte[] data, ByteArrayConverter<Data> converter) {
      this.data = data;
      this.converter = converter;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super Data> callback) {
      // Conversion runs synchronously on the calling thread and the result is delivered at once,
      // so the priority argument has no effect.
      callback.onDataReady(converter.convert(data));
    }

    /**
     * The bytes are already in memory, so there is nothing to release or stop here.
     */
    @Override
    public void cleanup() {
      // Do nothing.
    }

    @Override
    public void cancel() {
      // Do nothing.
    }

    @Override
    public Class<Data> getDataClass() {
      return converter.getDataClass();
    }

    @Override
    public DataSource getDataSource() {
      // LOCAL tells Glide the data came from the device rather than from a remote source.
      return DataSource.LOCAL;
    }
  }

  public interface ByteArrayConverter<Data> {
    Data convert(byte[] model);
    Class<Data> getDataClass();
  }

  public static class ByteArrayStreamFactory implements ModelLoaderFactory<byte[], InputStream> {

    @Override
    public ModelLoader<byte[], InputStream> build(MultiModelLoaderFactory multiFactory) {
      return new ByteArrayLoader<>(new ByteArrayConverter<InputStream>() {
        @Override
        public InputStream convert(byte[] model) {
          // ByteArrayInputStream reads the array in place without copying it, so later changes to
          // the array show in the stream.
          return new ByteArrayInputStream(model);
        }

        @Override
        public Class<InputStream> getDataClass() {
          return InputStream.class;
        }
      });
    }
  }

  public static class ByteArrayBufferFactory implements ModelLoaderFactory<byte[], ByteBuffer> {

    @Override
    public ModelLoader<byte[], ByteBuffer> build(MultiModelLoaderFactory multiFactory) {
      return new ByteArrayLoader<>(new ByteArrayConverter<ByteBuffer>() {
        @Override
        public ByteBuffer convert(byte[] model) {
          // wrap shares the array as the buffer's backing store; no copy is made.
          return ByteBuffer.wrap(model);
        }

        @Override
        public Class<ByteBuffer> getDataClass() {
          return ByteBuffer.class;
        }
      });
    }
  }
}
