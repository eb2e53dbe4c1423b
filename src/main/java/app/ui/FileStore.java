/*
 * Declares only the contract; implementations decide how writing and lookup are done.
 */
package app.ui;

import com.bumptech.glide.load.Key;

import java.io.File;

/**
 * Files kept under cache keys.
 */
public interface FileStore {
    interface SaveCallback {
    }

    void write(Key key, SaveCallback note);

    File getFile(Key key);
}
