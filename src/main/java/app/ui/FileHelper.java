/*
 * Singleton helper for filename strings and simple disk operations, whose single instance sits in
 * the nested Holder class because the constructor is private. The category, extension and
 * base-name methods only inspect strings. The directory and delete methods touch the filesystem
 * and report their outcome as a boolean.
 */
package app.ui;

import java.io.File;

/**
 * 文件操作辅助类
 */
public class FileHelper {

  public static final String[] IMAGE_EXTENSIONS    = new String[] {".jpg", ".jpeg", ".png", ".gif", ".bpm"};
  public static final String[] DOCUMENT_EXTENSIONS = new String[] {".xls", ".txt", ".doc", ".docx", ".xlsx", ".pdf"};


  public static class Holder {
    public static final FileHelper INSTANCE = new FileHelper();
  }

  private FileHelper() {}

  /**
   * Null or empty input yields an empty string, and matching ignores case, so "A.JPG" counts as a
   * Picture.
   */
  public String getFileCategory(String filePathName) {
    String result = "";

    if (filePathName == null || filePathName.isEmpty()) return result;

    String fileName = filePathName.toLowerCase();

    for (String ext : IMAGE_EXTENSIONS) {
      if (fileName.endsWith(ext)) return "Picture";
    }
    for (String ext : DOCUMENT_EXTENSIONS) {
      if (fileName.endsWith(ext)) return "Document";
    }
    // Unknown or missing extensions, such as "notes", also fall back to Document.
    return "Document";
  }


  // file helper.

  public String removeExtension(String str) {
    if (str == null) return "";

    // A leading dot counts here, so ".bashrc" becomes an empty string, unlike in getExtension.
    int pos = str.lastIndexOf('.');
    if (pos != -1) {
      return str.substring(0, pos);
    }

    return str;
  }
  
  public String getExtension(String filename) {
    String ext = "";
    
    if (filename == null) return ext;

    int i = filename.lastIndexOf(".");

    // The check i > 0 skips a leading dot, so ".gitignore" gives "" while "a.tar.gz" gives ".gz"
    // with its dot.
    if (i > 0) { ext = filename.substring(i); }

    return ext;
  }

  /**
   * ensure the specified dir exist.
   */
  public boolean ensureDirectory(String dir) {
    if (dir == null || dir.isEmpty()) return false;

    File target = new File(dir);

    // An existing plain file at this path gives false and is left as it is.
    if (target.exists()) {
      return target.isDirectory();
    }
    return target.mkdirs();
  }

  /**
   * delete the specified file, if it's a directory, return false.
   */
  public boolean deleteFile(String filePathName) {
    if (filePathName == null || filePathName.isEmpty()) return false;

    try {
      File file = new File(filePathName);
      // Directories and missing paths fall through to false.
      if (file.exists() && !file.isDirectory()) {
        return file.delete();
      }
    } catch (SecurityException e) {
      Logger2.error("(_deleteFile) ", e);
    }

    return false;
  }


}
