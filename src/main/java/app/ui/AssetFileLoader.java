/*
 * Picks which stream type an asset-path load reports, from a mode fixed at construction and stored
 * next to the manager and path handed to the parent loader.
 */
package app.ui;

import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

public class AssetFileLoader extends AssetPathLoader<ParcelFileDescriptor> {
    // 0 loads a ParcelFileDescriptor, anything else an InputStream
    public final int mode;

    public AssetFileLoader(AssetManager assetManager, String assetPath, int mode) {
        super(assetManager, assetPath);
        this.mode = mode;
    }

    @Override
    public Class getDataClass() {
        // Only mode 0 reports ParcelFileDescriptor; every other value, negative ones included,
        // reports InputStream.
        switch (mode) {
            case 0:
                return ParcelFileDescriptor.class;
            default:
                return InputStream.class;
        }
    }
}
