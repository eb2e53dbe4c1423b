package app.ui;

import java.io.File;

/**
 * Write does nothing and getFile always returns null.
 */
public class FileStoreImpl implements FileStore {

    @Override
    public void write(CacheKey key, FileStore.SaveCallback note) {

    }

    @Override
    public File getFile(CacheKey key) {
        return null;
    }
}
