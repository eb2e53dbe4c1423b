package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;

import com.renrovel.mobile_terminal_4.helpers.media.Media_helper;

import java.io.File;

public class ResourceProvider {
    public final Context context;

    public ResourceProvider(Context context) {
        this.context = context;
    }


    /**
     * Filled from OpenableColumns; size is in bytes.
     */
    public static class UriFileInfo {
        public String displayName;
        public long size;
    }

    // Получает размер файла из Uri
    public Long getUriFileSize(Uri uriFile) {
        Long fs = null;
        // Needs API 28 or newer, a non-null uri and a context. Any other case falls through to the
        // log and returns null.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) && (uriFile != null) && (context != null)) {
            UriFileInfo uriFileInfo = getUriFileInfo(uriFile);
            if (uriFileInfo != null) {
                // The primitive size is boxed here. A query that yields no row or lacks a column
                // ends up on the null path below.
                return uriFileInfo.size;
            }
        }
        // Logged on every null outcome, including older devices and a null uri.
        Logger2.error("(getUriFileSize) length error", null);
        return fs;
    }

    // Получает информацию о файле с помощью Uri
    public UriFileInfo getUriFileInfo(Uri uri) {
        // Используем ContentResolver для получения информации о файле
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // Если курсор не пустой
            if (cursor!=null && cursor.moveToFirst()) {
                // Создаем новый объект для хранения информации о файле
                UriFileInfo fileInfo = new UriFileInfo();
                // getColumnIndexOrThrow throws IllegalArgumentException when a provider lacks
                // DISPLAY_NAME or SIZE. That case becomes a null result instead of a crash.
                try {
                    // Получаем имя файла из курсора
                    fileInfo.displayName = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                    // Получаем размер файла из курсора
                    fileInfo.size = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
                } catch (IllegalArgumentException e) {
                    // Если столбец не существует, возвращаем null
                    Logger2.error("(getFileParams) ", e);
                    // The cursor is still closed by try-with-resources on this early return.
                    return null;
                }
                // Возвращаем информацию о файле
                return fileInfo;
            }
        }
                // Если курсор пустой, возвращаем null
                return null;
    }

    // Получает размер файла по объекту FileListItem
    public Long getFileSize(Media_helper.FileListItem fileItem) {
        // Если версия SDK больше или равна 28
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Если Uri существует
            if (fileItem.contentUri != null) {
                // Получаем длину файла из Uri
                return getUriFileSize(fileItem.contentUri);
            }
        }
        // Получаем файл из пути
        File f = new File(fileItem.fileNameWithPath);
        // Если файл доступен для чтения
        if (f.canRead()) {
            // Возвращаем длину файла
            return f.length();
        }
        // Иначе возвращаем null
        return null;
    }
}
