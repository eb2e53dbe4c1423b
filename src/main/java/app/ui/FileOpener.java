package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Arrays;

/**
 * Отправляет файл на просмотр во внешнюю программу
 */
public class FileOpener {

    /**
     * Открыть файл во внешней программе, тип определяется по расширению имени
     * @param cx контекст
     * @param compressFile файл, используется если uri не задан
     * @param temporaryArchive uri файла (расширение берется из его пути), может быть null
     * @return true если удалось открыть файл
     */
    public final boolean showFile(Context cx, File compressFile, Uri temporaryArchive) {
        if (cx == null) {
            return false;
        }
        String extension = "";
        // A non-null uri takes precedence; compressFile is read only when uri is null.
        if (temporaryArchive != null) {
            String localName = temporaryArchive.getPath();
            if (localName != null) {
                int sep = localName.lastIndexOf(".");
                // sep > 0 gives no extension to a name whose only dot is first, such as ".hidden".
                // The dot is kept: "report.PDF" gives ".PDF", lowercased below to ".pdf".
                if (sep > 0) {
                    extension = localName.substring(sep);
                }
            }
        } else if (compressFile != null) {
            String name = compressFile.getName();
            if (name != null) {
                int sep = name.lastIndexOf(".");
                if (sep > 0) {
                    extension = name.substring(sep);
                }
            }
        } else {
            return false;
        }
        extension = extension.toLowerCase();
        if (extension.isEmpty() || Arrays.asList(DrawableNames.nonViewableExtensions).contains(extension)){
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // At this point the intent has no data or type, so this only checks that some ACTION_VIEW
        // handler exists.
        if (cx.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            try {
                Uri uri = temporaryArchive;
                if (uri == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(cx, cx.getPackageName() + ".provider", compressFile);
                    } else {
                        uri = Uri.fromFile(compressFile);
                    }
                }
                // The MIME lookup takes the extension without its dot: ".pdf" becomes "pdf". An
                // unknown extension gives a null type.
                intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.replace(".", "")));
                // Lets the receiving app read the content uri without holding a storage permission
                // of its own.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    cx.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    Logger2.error("(showFile_ACTION)", e);
                }
            } catch (Exception e) {
                // Other failures, such as FileProvider rejecting a path outside its configured
                // roots, are logged and end in false.
                Logger2.error("(showFile_ACTION)", e);
            }
        }
        return false;
    }

    /**
     * Открыть файл
     * @param applicationContext контекст
     * @param which файл для открытия
     * @return true если удалось открыть файл
     */
    public boolean openFile(Context applicationContext, File which) {
        // Always uses the file branch of showFile, because no uri is passed.
        return FileOpener.this.showFile(applicationContext,  which, null);
    }
}
