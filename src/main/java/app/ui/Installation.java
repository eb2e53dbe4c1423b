/*
 * Stores the id as UTF-8 text. writeId adds no newline and readId trims surrounding whitespace, so
 * a round trip returns the same id. installId is only a static slot; readId and writeId neither
 * read nor set it.
 */
package app.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Id of this installation, kept in files so it outlives the app's data; installId holds it once
 * it is known.
 */
public final class Installation {
    public static String installId;

    public static String getStoredId() {
        return installId;
    }

    /**
     * The id in the file, or "" when the file does not exist.
     */
    public static String readId(File file) throws IOException {
        // A missing file gives "" instead of an exception; other read failures still throw
        // IOException.
        if (!file.exists()) return "";
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            // The whole file is read into one buffer sized to its length.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8).trim();
        }
    }

    /**
     * Writes the id, or a new one when it is null, into the file and returns it; a failed write
     * is only logged.
     */
    public static String writeId(File file, String id) {
        if (id == null) id = generateId();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(id.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The id is returned even after a failed write, so the caller may hold an id that is
            // not on disk.
            Logger2.error("(Installation:writeId) " + file, e);
        }
        return id;
    }

    public static String generateId() {
        // A random UUID in its standard text form of five hyphen-separated hex groups, 36
        // characters long.
        return UUID.randomUUID().toString();
    }
}
