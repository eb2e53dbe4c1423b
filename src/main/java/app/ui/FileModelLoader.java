/*
 * Glide loader that turns a File into its whole contents as a ByteBuffer. The factory builds the
 * loader. buildLoadData pairs a cache key made from the file with a FileFetcher. Glide then calls
 * that fetcher's loadData to read the file.
 */
package app.ui;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class FileModelLoader implements ModelLoader<File, ByteBuffer> {

  @Override
  public LoadData<ByteBuffer> buildLoadData(File model, int width, int height, Options options) {
    // The cache key comes from the File alone, so width, height and options do not affect caching
    // or loading.
    return new LoadData<>(new ObjectKey(model), new FileFetcher(model));
  }

  @Override
  public boolean handles(File model) {
    // Every File is accepted without checking that it exists. A missing or unreadable file only
    // fails later, when the fetcher reports onLoadFailed.
    return true;
  }

  public static final class FileFetcher implements DataFetcher<ByteBuffer> {
    public final File file;

    public FileFetcher(File file) {
      this.file = file;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super ByteBuffer> dataCallback) {
      try {
        // The file is read synchronously inside loadData. Any IOException is routed to
        // onLoadFailed rather than thrown to Glide.
        ByteBuffer result = ByteBufferUtil.fromFile(file);
        dataCallback.onDataReady(result);
      } catch (IOException ex) {
        dataCallback.onLoadFailed(ex);
      }
    }

    @Override
    public void cleanup() {
      // Nothing to clean up.
    }

    @Override
    public void cancel() {
      // Cannot cancel.
    }

    @Override
    public Class<ByteBuffer> getDataClass() {
      return ByteBuffer.class;
    }

    @Override
    public DataSource getDataSource() {
      // LOCAL tells Glide the bytes came from the device, not the network.
      return DataSource.LOCAL;
    }
  }

  public static class FileLoaderFactory
      implements ModelLoaderFactory<File, ByteBuffer> {
    @Override
    public ModelLoader<File, ByteBuffer> build(MultiModelLoaderFactory multiFactory) {
      return new FileModelLoader();
    }
  }
}
