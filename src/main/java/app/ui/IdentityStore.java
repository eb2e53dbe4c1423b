/*
 * Stores an account description as JSON in a whoami.json file under the cfg directory and reads it
 * back as Account2 through Gson. When the file is missing, empty or malformed, the caller's
 * default is returned. Writing and reading share the static configDir path. I/O and parse failures
 * are logged through Logger2 rather than thrown. isAllowed looks up an entry's allowed flag in a
 * permission list by permission name and entry name.
 */
package app.ui;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.renrovel.mobile_terminal_4.MobileTerminalApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class IdentityStore {
  public void saveTextToFile(String content) {
    if (content==null || content.isEmpty()) {
      return;
    }
    if (configDir.isEmpty()) {
      return;
    }

    File d = new File(configDir);
    if (!d.exists()) {
      // Only one level is created; if Logger2.filesPath itself is missing, mkdir fails and the check
      // below returns without writing.
      d.mkdir();
    }
    if (!d.exists() || !d.isDirectory()) {
      return;
    }

    // This is the same file loadPermissions reads. configDir already ends with a separator, so
    // this parent/child form and the concat there resolve to the same path.
    File f = new File(configDir, "whoami.json");
    try (FileOutputStream fos = new FileOutputStream(f)) {
      // getBytes uses the platform default charset, which is the same one the new String in
      // readTextFromFile decodes with.
      fos.write(content.getBytes());
    } catch(FileNotFoundException e) {
      Logger2.error("(saveTextToFile:fileNotFound) ", e);
    } catch (IOException e) {
      Logger2.error("(saveTextToFile:cannotWriteFile) ", e);
    }
  }
  
  public Account2 loadPermissions(Account2 defaultValue) {
    String fullFileName = configDir.concat("whoami.json");
    String content = readTextFromFile(fullFileName);
    // An empty string here covers missing, unreadable and zero-length files alike.
    if (content.isEmpty()) {
      return defaultValue;
    }

    Gson gson = new Gson();
    TypeToken<Account2> token = new TypeToken<Account2>(){};
    try {
      Account2 result = gson.fromJson(content, token.getType());
      return result;
    } catch (JsonParseException e) {
      Logger2.error("(loadPermissions:Gson parse) ", e);
      return defaultValue;
    }
  }
  
  public boolean isAllowed(
      List<Permission> permissions,
      String permissionNick, String entryName) {      
    if (permissions == null) {
      return false;
    }
    for(Permission p: permissions) {
      if (!permissionNick.equals(p.getName())) {
        continue;
      }
      // A matching permission with null entries is skipped, so a later permission of the same name
      // can still decide the result.
      if (p.getEntries() == null) {
        continue;
      }
      for(PermissionEntry e: p.getEntries()) {
        if (entryName.equals(e.getName())) {
          return e.isAllowed();
        }
      }
      // Only the first same-named permission with entries is consulted. If none of its entries
      // match, the result is false even when a later permission of that name would match.
      return false;
    }
    return false;
  }
  
  // Returns an empty string when the file is missing or unreadable.
  private String readTextFromFile(String filePath) {
    if (filePath == null || filePath.isEmpty()) {
      return "";
    }
    File f = new File(filePath);
    if (!f.exists() || f.isDirectory() || !f.canRead()) {
      return "";
    }
    
    // The buffer is sized from length() cast to int, and a single read call fills it.
    byte[] bArray = new byte[(int)f.length()];
    try (FileInputStream fis = new FileInputStream(f)) {
      fis.read(bArray);
      String result = new String(bArray);
      return result;
    } catch (FileNotFoundException e) {
      Logger2.error("(readTextFromFile:fileNotFound) ", e);
      return "";
    } catch (IOException ioe) {
      Logger2.error("(readTextFromFile:cannotReadFile) ", ioe);
      return "";
    }
  }
  
  /**
   * The value ends with a separator, which loadPermissions relies on when it appends the file name
   * directly.
   */
  public static final String configDir = Logger2.filesPath
      .concat(MobileTerminalApp.fileSeparator)
      .concat("cfg")
      .concat(MobileTerminalApp.fileSeparator);
}
