/*
 * Implements FileStore without keeping anything: write ignores its arguments and getFile always
 * returns null.
 */
package app.ui;

import com.bumptech.glide.load.Key;

import java.io.File;

public class FileStoreImpl implements FileStore {

    @Override
    public void write(Key key, FileStore.SaveCallback note) {

    }

    @Override
    public File getFile(Key key) {
        return null;
    }
}
