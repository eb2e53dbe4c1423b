/*
 * An Android screen that lets the user pick images and documents and hands the result back to the
 * activity that started it. It opens on a top-level list of fixed entries (camera, gallery,
 * Documents, Downloads, memory cards) built by loadRoots. Tapping a folder either opens the system
 * document picker (API 28+) or pushes the current path onto pathInfo.listHistory and lists the
 * folder with loadDirectory; back pops that history. The string "root" in pathInfo.actualPath
 * marks the top-level list. Camera, gallery and picker results come back in onActivityResult and
 * are forwarded to the caller with the caller's id.
 */
package com.renrovel.mobile_terminal_4.activities;

import kotlin.collections.CollectionsKt;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriPermission;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renrovel.mobile_terminal_4.MobileTerminalApp;
import com.renrovel.mobile_terminal_4.adapters.File_Explorer_adapter;
import com.renrovel.mobile_terminal_4.adapters.File_Explorer_adapter.FileItem;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.media.Media_helper;
import com.uxcam.UXCam;

import app.ui.CallbackHub;
import app.ui.CarComparator;
import androidx.core.content.ContextCompat;
import app.ui.CustomDialog;
import app.ui.MessageDialog;
import app.ui.DrawableNames;
import app.ui.FileExplorerClickListener;
import app.ui.FileHelper;
import app.ui.ItemAdapter;
import app.ui.Logger2;
import app.ui.MenuItemClickListener;
import org.parceler.Parcels;
import app.ui.ResolvedActivity;
import app.ui.ResourceProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kotlin.text.StringsKt;

import pl.renrovel.seris_smart_gps.R;

public class File_Explorer_Activity extends BaseClass_Activity
{
//Final - basic
  public final static int NO_FLAG=0; /**<code>Brak flagi</code>*/
//Final - basic
  public final FileHelper pathUtils=FileHelper.Holder.INSTANCE;
//Final - basic  
  public final AppUtils storageUtils=AppUtils.InstanceHolder.instance;
//Other - basic  
  public File_Explorer_adapter adapter;
//Other - basic  
  public String calledId; /**<code>Id który otrzymaliśmy jako paramer extract z wywołującej activity</code>*/
//Other - basic  
  public FloatingActionButton fab;
//Other - basic  
  public Media_helper.PathInfo pathInfo; //obecna ścieżka i historia przeglądania
//Other - other(core)  
  public ListView fileList; //widok listy
//Other - other(core)
  public Button backButton;
//Other - other(core)
  public Toolbar toolbar;
//Other - basic 
  public boolean mediaReceiverRegistered; //czy broadcastreceiver mediaReceiver jest zarejestrowany
//Other - basic 
  public boolean previewMode;
//Other - basic  
  public boolean reduceImageSize; //wskazuje, czy chcemy zmniejszać rozmiar importowanych zdjęć
//Other - other(core) 
  public List<Integer> hiddenItems;
//Other - basic
  public static int action;
//Other - basic  
  public final BroadcastReceiver mediaReceiver = new ExplorerHost();

  /**
   * Rebuilds the top-level list when storage is mounted or unmounted, so new or removed cards
   * appear without reopening the screen.
   */
  public class ExplorerHost extends BroadcastReceiver
  {
    public final File_Explorer_Activity outer=File_Explorer_Activity.this;
//Other - basic  
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      // The list is rebuilt only when the history is empty, that is at the top level, so a folder
      // the user is browsing is not replaced.
      if(Intent.ACTION_MEDIA_MOUNTED.equals(action))
      {
        if(pathInfo==null || pathInfo.listHistory.isEmpty())loadRoots();
      }
      else if(Intent.ACTION_MEDIA_UNMOUNTED.equals(action))
      {
        // After an unmount the rebuild runs two seconds later instead of at once; every other
        // action the receiver is registered for is ignored.
        if(pathInfo==null || pathInfo.listHistory.isEmpty())new Handler().postDelayed(()->loadRoots(),2000L); 
      }
    }//public void onReceive(Context context, Intent intent)
  }//public class ExplorerHost extends BroadcastReceiver

//Other - basic 
  public final void loadDirectory(String actualPath)
  {
    // Lists one folder: an "up" row first, then subfolders and files with a supported extension,
    // sorted, replacing the adapter's items. A null or empty path returns at once and leaves the
    // current list on screen.
    if(actualPath==null || actualPath.isEmpty())return;

    List<FileItem>itemList=null;
    // The new list has no selected rows, so the FAB is hidden.
    fab.hide();
    File item=new File(actualPath);
    // listFiles returns null when the path is not a readable directory.
    File[] items=item.listFiles();
    itemList=new ArrayList<>();

    // Retries with "/storage" put in front, so for example "/sdcard1" is tried again as
    // "/storage/sdcard1".
    if(items==null)
    {
      item=new File("/storage"+actualPath);
      items=item.listFiles();
    }//if(items==null)

    // The up row is added even when both listings fail, so the user can always go back from an
    // empty or unreadable folder.
    itemList.add(new FileItem(File_Explorer_adapter.fileType.tBack,R.drawable.folder_up,getString(R.string.up),"back"));

    if(items!=null)
    {
      for(File file:items)
      {
        String fileType;
        int drawableId;
        File_Explorer_adapter.fileType fileTypeEnum;
        FileItem fileItem1;
        if(file.isDirectory())
        {
          drawableId=R.drawable.folder; //pobranie id ikonki
          fileTypeEnum=File_Explorer_adapter.fileType.tDir; //określenie rodzaju elementu
          // Folders carry no details text.
          fileType = "";                          
        }
        else
        {
          // The name is lowercased so "PHOTO.JPG" and "photo.jpg" give the same extension for the
          // checks below.
          String fileName=file.getName().toLowerCase();
          String extension=pathUtils.getExtension(fileName); //sprawdzenie rozszerzenia pliku
          // Files with no extension, or one missing from SUPPORTED_EXTENSIONS, are left out of the
          // list.
          if(extension.isEmpty())continue;
          if(Arrays.asList(DrawableNames.SUPPORTED_EXTENSIONS).contains(extension)==false)continue; //sprawdzenie czy format jest obsługiwany
          drawableId=R.drawable.ic_image; //pobranie id ikonki
          fileTypeEnum=File_Explorer_adapter.fileType.tFile; //określenie rodzaju elementu
          // Details read as date, a non-breaking space, time, then " | " and the formatted size;
          // the non-breaking space keeps date and time on one line when the text wraps.
          String fileTime=DateFormat.format("yyyy.MM.dd"+"\u00A0"+"HH:mm", file.lastModified()).toString();
          fileType=fileTime+" | "+storageUtils.formatBytes(file.length(),File_Explorer_Activity.this); //formatowanie rozmiaru do czytelnej postaci
        }
//Other - basic
        fileItem1=new FileItem(fileTypeEnum,drawableId,file.getName(),file.getAbsolutePath()); //dodanie do wszystkich plików i zdjęć
        itemList.add(fileItem1);
        // Setting details after adding works because the list holds a reference to the same
        // FileItem.
        fileItem1.details = fileType;
      }//for(File file:items)

      // The up row is sorted too, so where it ends up depends on CarComparator.
      Collections.sort(itemList,CarComparator.INSTANCE);
    }//if(items!=null)

    // The whole list is swapped and the adapter reattached, so any earlier selections are dropped.
    adapter.items=itemList;
    fileList.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }//public final void loadDirectory(String actualPath)

//Other - basic  
  public final void loadRoots()
  {
    // Builds the top-level list and marks it with actualPath "root", which onBackPressed and
    // onCreate test for. Local entries always come first; which card entries follow depends on the
    // API level.
    if(pathInfo==null)pathInfo=new Media_helper.PathInfo();
    pathInfo.actualPath="root"; //sprawiamy, że będzie traktowane jak brak ścieżki
    File_Explorer_adapter.fileType fileType=File_Explorer_adapter.fileType.tDrive;
    int drawableId;

    // No file rows exist at the top level, so the FAB is hidden.
    fab.hide();
    
    //external storage paths: primary storage plus writable vold mounts reported by "mount"
    HashMap<String,File> externalLocations=new HashMap<>();
    // The primary volume is stored under "sdCard"; the extra volumes found below are stored under
    // "externalSdCard", "externalSdCard_1", "externalSdCard_2" and so on.
    externalLocations.put("sdCard",Environment.getExternalStorageDirectory());
    StringBuilder mountOutput=new StringBuilder();
    try
    {
      // Runs the shell "mount" command with stderr merged into stdout and reads all of its output
      // into mountOutput.
      Process process=new ProcessBuilder().command("mount").redirectErrorStream(true).start();
      try(InputStream inputStream=process.getInputStream())
      {
        byte[] buffer=new byte[1024];
        int readCount;
        while((readCount=inputStream.read(buffer))!=-1)mountOutput.append(new String(buffer,0,readCount));
      }//try
      // waitFor runs after the output is read, so a large output can't fill the pipe and block.
      process.waitFor();

      String[] mountLines=mountOutput.toString().split("\n");
      HashSet<String> mountPaths=new HashSet<>();
      for(String line:mountLines)
      {
        // Keeps lines that do not mention "asec" and that, case-insensitively, contain "vold",
        // then one of the listed filesystem names, then "rw". From such a line, each token that
        // starts with the file separator and does not contain "vold" is kept as a mount path.
        if(line.toLowerCase(Locale.US).contains("asec")==false && line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*"))
        {
          for(String part:line.split(" "))
          {
            if(part.startsWith(MobileTerminalApp.fileSeparator) && part.toLowerCase(Locale.US).contains("vold")==false)
            {
              // "/media_rw" is removed first and then every "mnt", so "/mnt/media_rw/ext" becomes
              // "/mnt/ext" and then "//ext".
              mountPaths.add(part.replace("/media_rw","").replace("mnt",""));
            }
          }//for(String part:line.split(" "))
        }
      }//for(String line:mountLines)
      // The primary volume is removed so it is not listed a second time as a card.
      mountPaths.remove(Environment.getExternalStorageDirectory().getPath());
      int index=0;
      for(String mountPath:mountPaths)
      {
        // The first path gets no suffix and later ones get "_1", "_2"; HashSet order is not fixed,
        // so which path gets which key can change between runs.
        externalLocations.put("externalSdCard"+String.format(index==0?"":"_%d",Integer.valueOf(index)),new File(mountPath));
        index++;
      }//for(String mountPath:mountPaths)
    }//try
    catch(IOException | InterruptedException ex)
    {
      // If mount cannot be run or read, the error is only logged and the list is built from the
      // primary volume alone.
      Logger2.error("(getExternalPaths) ",ex);
    }//catch

    File sdCard=externalLocations.get("sdCard");
    List<FileItem> itemList=new ArrayList<>();
    // Records the names of card rows already added, so the usbotg row further down is not added a
    // second time under the same name.
    HashMap<String,String> sdCard_hashMap=new HashMap<>();
//Other - basic - (adding fixed elements - category filter buttons)
    String extStorageDir="content://com.android.externalstorage.documents/document/primary:";
    // The camera row is left out when the caller passes 0 in "me_hideItems"; the gallery row is
    // always added.
    if(hiddenItems.contains(0)==false)itemList.add(new FileItem(fileType.tCameraApp,R.drawable.camera,getString(R.string.takePicture),""));
    itemList.add(new FileItem(fileType.tGallery,R.drawable.gallery,getString(R.string.pictures),""));

    //Android 9 (API 28) and newer
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
    {
      // On API 28+ the Documents row stores a content URI, for example the prefix followed by
      // "Documents", and no file counts are computed for it.
      drawableId=R.drawable.docs;
      FileItem fileItem1=new FileItem(fileType, drawableId, getString(R.string.documents), extStorageDir+Environment.DIRECTORY_DOCUMENTS);
      itemList.add(fileItem1);
      fileItem1.details="";
    }//if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
    else
    {
      // Before API 28 the Documents folder on primary storage is created if missing, and the row
      // is added only if it then exists as a directory.
      String docsDir=new File(sdCard,Environment.DIRECTORY_DOCUMENTS).toString();
      pathUtils.ensureDirectory(docsDir);
      File dirFile=new File(sdCard,Environment.DIRECTORY_DOCUMENTS);

      if(dirFile.exists()==true && dirFile.isDirectory()==true)
      {
        drawableId=R.drawable.docs;
        FileItem fileItem1=new FileItem(fileType,drawableId,getString(R.string.documents),docsDir);
        itemList.add(fileItem1);
        FolderInfo folderInfo=scanFolder(docsDir);
        // Details read like "3 …| 4 MB": file count from formatFileCount, then total size; if the
        // folder cannot be listed, scanFolder returns null and the details stay unset.
        if(folderInfo!=null)fileItem1.details=formatFileCount(folderInfo.fileCount)+" | "+storageUtils.formatBytes(folderInfo.totalSize,File_Explorer_Activity.this);
      }//if(dirFile.exists()==true && dirFile.isDirectory()==true)
    }//else

    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
    {
      // Downloads follows the same rules as Documents: a content URI on API 28+, otherwise a
      // scanned folder that is created first if missing.
      drawableId=R.drawable.download;
      FileItem fileItem1=new FileItem(fileType,drawableId,getString(R.string.downloads),extStorageDir+Environment.DIRECTORY_DOWNLOADS);
      itemList.add(fileItem1);
      fileItem1.details="";
    }//if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
    else
    {
      String downloadsDir=new File(sdCard,Environment.DIRECTORY_DOWNLOADS).toString();
      pathUtils.ensureDirectory(downloadsDir);
      File dirFile=new File(sdCard,Environment.DIRECTORY_DOWNLOADS);

      if(dirFile.exists()==true && dirFile.isDirectory()==true)
      {
        drawableId=R.drawable.download;
        FileItem fileItem1=new FileItem(fileType,drawableId,getString(R.string.downloads),downloadsDir);
        itemList.add(fileItem1);
        FolderInfo folderInfo=scanFolder(downloadsDir);
        if(folderInfo!=null)fileItem1.details=formatFileCount(folderInfo.fileCount)+" | "+storageUtils.formatBytes(folderInfo.totalSize,File_Explorer_Activity.this);
      }//if(dirFile.exists()==true && dirFile.isDirectory()==true)
    }//else
      
//External cards ---from this point down, only if SDK < 28
    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.P)
    {
      // Before API 28 each volume found through mount becomes a card row; the primary entry is
      // skipped.
      for(Map.Entry<String,File> htmlEntry:externalLocations.entrySet())
      {
        drawableId=R.drawable.ic_sdcard_usb;
        if(htmlEntry.getKey().equals("sdCard"))continue;
        String cardName=new File(htmlEntry.getValue().getAbsolutePath()).getName();
        // Cards whose folder name contains "usb" keep the USB icon; all others get the plain card
        // icon.
        if(cardName.toLowerCase().contains("usb")==false)drawableId=R.drawable.ic_sdcard;

        File f=null;
        // The card folder is looked for first under "storage" and then under "/mnt/media_rw"; a
        // row is added only if one of them is readable.
        f=new File("storage",htmlEntry.getValue().toString());
        if(f.canRead()==false)f=new File(MobileTerminalApp.fileSeparator+"mnt"+MobileTerminalApp.fileSeparator+"media_rw",htmlEntry.getValue().toString());

        if(f.canRead())
        {
          StatFs stat=null;
          try
          {
            // StatFs throws IllegalArgumentException for a path it cannot stat; that card is then
            // skipped.
            stat=new StatFs(f.getAbsolutePath());
          }//try     
          catch(IllegalArgumentException exIllegalArgument)
          {
            continue;
          }//catch
          String resourceName=getString(R.string.memory_card)+" ("+cardName+")";
          FileItem fileItem1= new FileItem(fileType,drawableId,resourceName,htmlEntry.getValue().getAbsolutePath());
          itemList.add(fileItem1);
          // The display name is recorded so the usbotg row below can spot a duplicate.
          sdCard_hashMap.put(resourceName,resourceName);
          // Free space is block size times available blocks, for example 4096 × 1,000,000 =
          // 4,096,000,000 bytes.
          long diskSpaceInBytes=stat.getBlockSizeLong()*stat.getAvailableBlocksLong();
          fileItem1.details=storageUtils.formatBytes(diskSpaceInBytes,File_Explorer_Activity.this);
        }//if(f.canRead)
      }//for(Map.Entry<String,File> htmlEntry:externalLocations.entrySet())

      // A fixed USB path under primary storage is also checked; if it is readable and can be
      // stat'ed it is added with its free space, without any duplicate check.
      File fileUSB=new File(Environment.getExternalStorageDirectory().getPath()+MobileTerminalApp.fileSeparator+"usbStorage"+MobileTerminalApp.fileSeparator+"sda1");
      if(fileUSB.canRead())
      {
        try
        {
          StatFs stat=new StatFs(fileUSB.getAbsolutePath());
          drawableId=R.drawable.ic_sdcard_usb;
          FileItem fileItem1= new FileItem(fileType, drawableId,getString(R.string.memory_card),fileUSB.toString());
          itemList.add(fileItem1);
          long diskSpaceInBytes=stat.getAvailableBlocksLong()*stat.getBlockSizeLong();
          fileItem1.details=storageUtils.formatBytes(diskSpaceInBytes,File_Explorer_Activity.this);
        }//try
        catch(IllegalArgumentException ex)
        {
        }//catch
      }//if(fileUSB.canRead())

      // At most one usbotg row is added: the loop breaks after the first readable subfolder. Free
      // space is read from the usbotg folder itself, and the row is skipped if a row with the same
      // name already exists.
      File usbTemp=new File("storage","usbotg");
      File[] usbs=usbTemp.listFiles();
      if(usbs!=null)
      {
        for(File usb:usbs)
        {
          if(usb.isDirectory()==false || usb.canRead()==false)continue;
          try
          {
            StatFs stat=new StatFs(usbTemp.getAbsolutePath());
            String resourceName=getString(R.string.memory_card)+" ("+"usbotg"+")";
            FileItem fileItem1=new FileItem(fileType,R.drawable.ic_sdcard_usb,resourceName,usbTemp.toString());
            if(sdCard_hashMap.get(resourceName)==null)itemList.add(fileItem1);
            long spaceInBytes=stat.getAvailableBlocksLong()*stat.getBlockSizeLong();
            fileItem1.details=storageUtils.formatBytes(spaceInBytes,File_Explorer_Activity.this);
            break;
          }//try
          catch (IllegalArgumentException e)
          {
          }//catch
        }//for(File usb:usbs)
      }//if(usbs!=null)

    }//if(Build.VERSION.SDK_INT<Build.VERSION_CODES.P)
//external cards --- for SDK 28 and newer
    else
    {
      // API 28+: volume ids are taken from the app's external files folders, one for each mounted
      // volume.
      String primaryStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
      // Entries for volumes that are not available can be null, so they are filtered out first.
      File[] storageDirs=getExternalFilesDirs(null);
      ArrayList<File> filterList=new ArrayList<File>();
      
      for(File storageDir:storageDirs)
      {
        if(storageDir!=null)filterList.add(storageDir);
      }//for(File storageDir:storageDirs)

      // collectionSizeOrDefault gives the list's size, used here only as the starting capacity.
      ArrayList<String>lestStoragePathNames=new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(filterList,10));

      for(File storageDir:filterList)
      {
        String path=storageDir.getPath();
        // A path under primary storage gives "primary". Any other path gives the segment after
        // "/storage/", so "/storage/ABCD-1234/Android/data/x/files" gives "ABCD-1234"; if
        // "/storage/" is missing, the part before the first '/' is used. The prefix test is
        // case-sensitive.
        String id=StringsKt.startsWith(path,primaryStoragePath,false)?"primary":
        StringsKt.substringBefore(StringsKt.substringAfter(path,"/storage/",path),'/',StringsKt.substringAfter(path,"/storage/",path));
        lestStoragePathNames.add(id);
      }//for(File storageDir:filterList)

      List<String>resident_SdCardNames=lestStoragePathNames;
//Other
      if(Build.VERSION.SDK_INT<Build.VERSION_CODES.P)
      {
        List<UriPermission> persistedPermissions=getContentResolver().getPersistedUriPermissions();
        ArrayList<UriPermission>storagePermissions=new ArrayList<UriPermission>();

        for(UriPermission permission:persistedPermissions)
        {
          boolean isStoragePermission;
          if(permission.isReadPermission()==true && permission.isWritePermission()==true)
          {
            Uri uri=permission.getUri();
            isStoragePermission=Objects.equals(uri.getAuthority(),"com.android.externalstorage.documents");
          }//if(permission.isReadPermission()==true && permission.isWritePermission()==true)
          else isStoragePermission=false;
          if(isStoragePermission)storagePermissions.add(permission);
        }//for(UriPermission permission:persistedPermissions)
//Other
        ArrayList<String>persistedUriPermissions_Strings=new ArrayList<String>();
        for(UriPermission permission:storagePermissions)
        {
          String uriPath=permission.getUri().getPath();
          String storageName;

          if(uriPath==null)storageName=null;
          else
          {
            String pathBeforeColon=StringsKt.substringBefore(uriPath,':',uriPath);
            storageName=StringsKt.substringAfter(pathBeforeColon,'/',pathBeforeColon);
          }//else

          if(storageName!=null)persistedUriPermissions_Strings.add(storageName);
        }//for(UriPermission permission:storagePermissions)
//Other
        ArrayList<String> tempList = new ArrayList<String>(resident_SdCardNames);
        tempList.addAll(persistedUriPermissions_Strings);
        resident_SdCardNames=CollectionsKt.distinct(new LinkedHashSet<String>(tempList));
      }//if(Build.VERSION.SDK_INT<Build.VERSION_CODES.P)

      // Each volume id except "primary" becomes a card row whose path is the document-provider
      // root URI for that id; on API 28+ tapping it opens the system picker there.
      Iterator<String> nameIterator=resident_SdCardNames.iterator();
      while (nameIterator.hasNext())
      {
        String storageName=nameIterator.next();
        if("primary".equals(storageName))continue;
        String resourceName=getString(R.string.memory_card)+" ("+storageName+")";
        FileItem fileItem1 = new FileItem(fileType,R.drawable.ic_sdcard,resourceName,"content://com.android.externalstorage.documents/root/"+storageName);
        itemList.add(fileItem1);
        sdCard_hashMap.put(resourceName,resourceName);
        fileItem1.details="";
      }//while(nameIterator.hasNext())
    }//else //external cards --- for SDK 28 and newer

    // Replaces the adapter contents with the top-level rows and redraws the list.
    adapter.items = itemList;
    fileList.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }//public final void loadRoots()
              
//Other - basic 
  public final FolderInfo scanFolder(String folderPath)
  {
    // Counts the files with a supported extension directly inside the folder (not in subfolders)
    // and sums their sizes. It returns null for an empty path or a folder that cannot be listed,
    // and 0 files / 0 bytes for an empty folder.
    if(folderPath==null || folderPath.isEmpty())return null;
    
    File folder=new File(folderPath);
    File[] files=folder.listFiles();
    
    if(files==null)return null;

    FolderInfo folderInfo=new FolderInfo();

    for(File file:files)
    {
      String extension=pathUtils.getExtension(file.getName().toLowerCase());

      // Directories and files without an extension are not counted.
      if(file.isDirectory()==false && extension.isEmpty()==false)
      {
        if(Arrays.asList(DrawableNames.SUPPORTED_EXTENSIONS).contains(extension)==true)
        {
          folderInfo.fileCount++;
          long actualLength=file.length();
          folderInfo.totalSize+=actualLength;
        }//if(Arrays.asList(DrawableNames.SUPPORTED_EXTENSIONS).contains(extension)==true)
      }//if(file.isDirectory()==false)
    }//for(File file:files)

    return folderInfo;
  }//public final FolderInfo scanFolder(String folderPath)
        

  /**
   * Result holder for scanFolder; totalSize is a long so totals above 2 GB fit.
   */
  public static class FolderInfo
  {
    public int fileCount=0;
    public long totalSize=0;
  }//public static class FolderInfo
              
//Other - basic
  public class ItemClickListener implements AdapterView.OnItemClickListener 
  {
    /**
     * Acts on the tapped row by its type: files toggle selection, drives and folders open, camera
     * and gallery launch those apps, and the up row goes back.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {
      File_Explorer_adapter adapter1 = (File_Explorer_adapter)parent.getAdapter();

      FileItem item = adapter1.items.get(position);          
      // A file tap flips the item's selected flag and updates the checkbox and row colour through
      // the row's ViewHolder tag. The flag lives on the item, so a recycled row can show the right
      // state when it is bound again.
      if(item.type==File_Explorer_adapter.fileType.tFile)
      {
        File_Explorer_adapter.ViewHolder holder=(File_Explorer_adapter.ViewHolder) view.getTag();
        item.selected=!item.selected;
        holder.checkBox.setChecked(item.selected);
        holder.rootView.setBackgroundColor(item.selected?ContextCompat.getColor(File_Explorer_Activity.this,R.color.listViewSelection):Color.TRANSPARENT);

        updateFabVisibility();
        return;
      }//if(item.type==File_Explorer_adapter.fileType.tFile) 

      if(item.type == File_Explorer_adapter.fileType.tDrive || item.type == File_Explorer_adapter.fileType.tDir)
      {
//Other
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
        {
          //system document picker opened at the selected location
          Intent remindIntent=new Intent();
          String[] mimeTypes=new String[]
          {
            "application/msword","application/vnd.openxmlformats-officedocument.wordprocessingml.document", //doc,docx
            "application/excel","application/x-excel","application/x-msexcel","application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", //xls,xlsx
            "text/plain", "text/comma-separated-values", //txt,csv
            "application/pdf" //pdf      
          };

          remindIntent.setType("*/*");
          remindIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
          // Asks for read access that can be made persistent, so the picked URIs can still be read
          // after the picker closes.
          remindIntent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
          remindIntent.addCategory(Intent.CATEGORY_OPENABLE);
          // Local files only, with multiple selection allowed; picked files come back in getData
          // or in ClipData.
          remindIntent.putExtra("android.intent.extra.LOCAL_ONLY", true); 
          remindIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE",true); 
          // The row's path is used as the picker's starting location; for top-level rows on API
          // 28+ it is a document URI built in loadRoots.
          remindIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,Uri.parse(item.path));

          remindIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
          try
          {
            // Request code 11 sends the picked URIs to importMedia in onActivityResult.
            startActivityForResult(remindIntent,11);
          }//try
          catch(ActivityNotFoundException ex1)
          {
            Logger2.error("(showSystemExplorerAPI28): Intent.ACTION_OPEN_DOCUMENT ",ex1);
            // If no app handles ACTION_OPEN_DOCUMENT, GET_CONTENT is tried with the same extras;
            // if that fails too, the error is only logged and nothing opens.
            remindIntent.setAction(Intent.ACTION_GET_CONTENT);
            try 
            {
              startActivityForResult(remindIntent, 11);
            }//try
            catch(ActivityNotFoundException ex2)
            {
              Logger2.error("(showSystemExplorerAPI28): Intent.ACTION_GET_CONTENT ",ex2);
            }//catch
          }//catch
          return;
        }//if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
//Other
        if(pathInfo==null)pathInfo=new Media_helper.PathInfo();        
        // The current path is pushed before moving, so back returns to it: going from the top
        // level into "/x" leaves history ["root"] and actualPath "/x".
        pathInfo.listHistory.add(pathInfo.actualPath);
        String actualPath=item.path;
        pathInfo.actualPath=actualPath;
        loadDirectory(actualPath);
        return;
      }//if(item.type == File_Explorer_adapter.fileType.tDrive || item.type == File_Explorer_adapter.fileType.tDir)

      if(item.type==File_Explorer_adapter.fileType.tCameraApp)
      {
        File_Explorer_Activity activity=File_Explorer_Activity.this;
        // The photo goes into the app's own DCIM folder; if that folder is null, no camera is
        // started and no message is shown.
        File photoDir=activity.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        ResolvedActivity camera=null;
        if(photoDir!=null)
        {
          // Without any camera hardware a message is shown; if no app handles
          // ACTION_IMAGE_CAPTURE, a different message is shown.
          if(activity.getPackageManager().hasSystemFeature("android.hardware.camera.any")==false)
          {
            new MessageDialog().showMessageDialogAsync(activity,null,activity.getString(R.string.camera_missing),true,false,activity.getString(R.string.close),null,null,null,null,null);
          }
          else
          {
            ResolveInfo resolveInfo=activity.getPackageManager().resolveActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),0);
            if(resolveInfo!=null)camera=new ResolvedActivity(activity,resolveInfo);
            else new MessageDialog().showMessageDialogAsync(activity,null,activity.getString(R.string.systemCamera_missing),true,false,activity.getString(R.string.close),null,null,null,null,null);
          }//else
        }//if(photoDir!=null)

        if(camera!=null)
        {
          Activity cameraActivity=camera.activity;
          ActivityInfo activityInfo=camera.resolveInfo.activityInfo;
          // Reset to 0 here; onActivityResult broadcasts the media scan only while it is still 0.
          MobileTerminalApp.captureState=0;
          Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          intent.setComponent(new ComponentName(activityInfo.packageName,activityInfo.name));

          File photoFile=null;
          if(photoDir!=null)
          {
            // The file is named like IMG_yyyyMMdd_HHmmss.jpg; if that file exists, "(1)", "(2)"
            // and so on are added before ".jpg" until the name is free.
            String baseName="IMG_".concat(DateFormat.format("yyyyMMdd_HHmmss",System.currentTimeMillis()).toString());
            photoFile=new File(photoDir,baseName+".jpg");
            int copyNumber=1;
            while(photoFile.exists())
            {
              photoFile=new File(photoDir,baseName+"("+Integer.toString(copyNumber)+")"+".jpg");
              copyNumber++;
            }//while(photoFile.exists())
          }//if(photoDir!=null)

          if(photoFile!=null)
          {
            String parentPath=photoFile.getParent();
            if(parentPath!=null && parentPath.isEmpty()==false)
            {
              File parentDir=new File(parentPath);
              if(parentDir.exists())parentDir.isDirectory();
              else parentDir.mkdirs();
            }//if(parentPath!=null && parentPath.isEmpty()==false)
            // Stored on the application class so onActivityResult can find the file after the
            // camera returns.
            MobileTerminalApp.capturedPhotoPath=photoFile.getAbsolutePath();
            // The FileProvider authority is the package name plus ".provider" and must match the
            // provider declared in the manifest, or getUriForFile throws.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,FileProvider.getUriForFile(cameraActivity,cameraActivity.getApplicationContext().getPackageName()+".provider",photoFile));
            intent.putExtra("me_calledID",calledId);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Request code 8; the camera app gets write permission to the provider URI through the
            // flag added above.
            cameraActivity.startActivityForResult(intent,8);
          }//if(photoFile!=null)
        }//if(camera!=null)
      }//if(item.type==File_Explorer_adapter.fileType.tCameraApp)
      else if(item.type==File_Explorer_adapter.fileType.tGallery)
      {
        // Both modes open Gallery_Activity with request code 9 and no selection limit (-1);
        // preview mode allows one pick and enables preview, otherwise several picks are allowed.
        if(previewMode==true)
        {
          Intent intent=new Intent(File_Explorer_Activity.this,Gallery_Activity.class);
          intent.putExtra("me_allowMultipleSelection",false);
          intent.putExtra("me_selectionsLimit",-1);
          intent.putExtra("me_previewMode",true);
          intent.putExtra("me_calledID",calledId);
          startActivityForResult(intent,9);
        }//if(previewMode==true)
        else
        {
          Intent intent=new Intent(File_Explorer_Activity.this,Gallery_Activity.class);
          intent.putExtra("me_allowMultipleSelection",true);
          intent.putExtra("me_selectionsLimit",-1);
          intent.putExtra("me_previewMode",false);
          intent.putExtra("me_calledID",calledId);
          startActivityForResult(intent,9);
        }//else
      }//else if(item.type==File_Explorer_adapter.fileType.tGallery)
      else if(item.type==File_Explorer_adapter.fileType.tBack)onBackPressed();
    }//public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  }//public class ItemClickListener
              
//Other - basic
  public class ItemLongClickListener implements AdapterView.OnItemLongClickListener 
  {
    public final File_Explorer_Activity activity=File_Explorer_Activity.this;
//Other - basic 
    @Override
    public boolean onItemLongClick(AdapterView<?> parent,View view,final int position,long id)
    {
      // Only file rows get the menu; returning false leaves other rows' long presses unhandled.
      final FileItem item=(FileItem)parent.getAdapter().getItem(position);

      if(item.type!=File_Explorer_adapter.fileType.tFile)return false;

      List<ItemAdapter.Item> items=new ArrayList<>();

      // The menu has a single delete entry; MenuItemClickListener acts on the chosen entry for
      // this item.
      ItemAdapter.Item itemDel=new ItemAdapter.Item("delete",R.drawable.trash,ContextCompat.getColor(File_Explorer_Activity.this,R.color.color3),"",getString(R.string.delete));

      items.add(itemDel);

      ItemAdapter alertDialogAdapter = new ItemAdapter(File_Explorer_Activity.this, items);

      MessageDialog dialogHelper=new MessageDialog();
      MenuItemClickListener menuListener=new MenuItemClickListener(this,item,dialogHelper);
      // The dialog is not shown if the activity is finishing, which avoids showing a window for an
      // activity that is going away.
      if(dialogHelper.isContextFinishing(File_Explorer_Activity.this)==false)
      {
        dialogHelper.runOnMainThread(new CustomDialog(dialogHelper,File_Explorer_Activity.this,R.layout.alertdialog_customlist,null,alertDialogAdapter,true,true,menuListener,null));
      }

      // Returning true consumes the long press, so the normal click does not also fire.
      return true;
    }//public boolean onItemLongClick(AdapterView<?> parent,View view,int position,long id)
  }//public class ItemLongClickListener implements AdapterView.OnItemLongClickListener 

//Other - basic 
  @Override
  public void onSaveInstanceState(Bundle state) 
  {
    super.onSaveInstanceState(state);
    // pathInfo is wrapped with Parceler; onCreate unwraps it under the same key, so both keys must
    // stay the same.
    state.putParcelable("listview.pathInfo", Parcels.wrap(pathInfo));
  }//onSaveInstanceState(Bundle state)

//Other - basic   
  @Override
  public void onRestoreInstanceState(Bundle state) 
  {
    super.onRestoreInstanceState(state);
  }//onRestoreInstanceState(Bundle state)

//Other - basic 
  @Override
  public void onResume()
  {
    super.onResume();
    // The label is set again on every resume.
    backButton.setText(getString(R.string.back));
  }//public void onResume()

//Other - basic 
  @Override
  public void onBackPressed()
  {
    // Goes up one step: the last history entry becomes the current path, "root" rebuilds the
    // top-level list, and any other value lists that folder. With an empty history the activity
    // finishes.
    String actualPath="";

    if(pathInfo!=null && pathInfo.listHistory.isEmpty()==false)
    {
      List<String> pathHistory=pathInfo.listHistory;
      actualPath=pathHistory.get(pathHistory.size()-1);
      pathInfo.listHistory.remove(actualPath);
      pathInfo.actualPath=actualPath;
      
      if(actualPath.equals("root"))
      {
        loadRoots();
      }
      else
      {
        loadDirectory(actualPath);
      }
    }//if(pathInfo!=null && pathInfo.listHistory.isEmpty()==false)
    else finish();  
  }//public void onBackPressed()

//Other - basic   
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_file_explorer);
    
    //LockToPortraitOrientation
    storageUtils.lockPortraitOrientation(File_Explorer_Activity.this);

    UXCam.startWithKey("YOUR_UXCAM_APP_KEY");

//Other - other(core)
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // The toolbar title is cleared; the toolbar button serves as the back control.
    getSupportActionBar().setTitle("");

//Other - basic
    Intent intent=getIntent();
    if(intent!=null)
    {
      // Missing extras fall back to reduceImageSize true, previewMode true and an empty hidden
      // list.
      reduceImageSize=intent.getBooleanExtra("me_reduceImageSize",true);
      previewMode=intent.getBooleanExtra("me_previewMode",true);
      hiddenItems=intent.getIntegerArrayListExtra("me_hideItems");
      calledId=intent.getStringExtra("me_calledID");
      if(hiddenItems==null)hiddenItems=new ArrayList<Integer>();
    }//if(intent!=null)
//Other - basic   
    fab=(FloatingActionButton)findViewById(R.id.fileExplorer_fab);
    if(previewMode==true)fab.hide();
    else fab.setOnClickListener(new FileExplorerClickListener(File_Explorer_Activity.this,1));

    // fab, adapter and fileList must be set up before loadRoots or loadDirectory run, because both
    // use them.
    pathInfo=new Media_helper.PathInfo();

    // The adapter starts without items; the checkbox and open-file listeners are passed in so rows
    // report back to this activity.
    adapter=new File_Explorer_adapter(File_Explorer_Activity.this,null,previewMode,new CheckedChangeListener(),new OpenFileClickListener());

//Other - other(core)    
    fileList=(ListView)findViewById(R.id.fileList);

    fileList.setTextFilterEnabled(false);
    fileList.setOnItemClickListener(new ItemClickListener());
    fileList.setOnItemLongClickListener(new ItemLongClickListener());
//Other - other(core) 
    Button button=(Button)toolbar.findViewById(R.id.toolbar_button);
    // The back arrow is tinted with color2, using BlendModeColorFilter on API 29+ and the
    // PorterDuff form below that.
    Drawable origDrawable=getDrawable(R.drawable.rozwiniecie_lewo);
    if(origDrawable!=null)
    {
      if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
      {
        origDrawable.setColorFilter(new BlendModeColorFilter( ContextCompat.getColor( File_Explorer_Activity.this, R.color.color2 ), BlendMode.SRC_ATOP ));
      }//if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
      else origDrawable.setColorFilter(ContextCompat.getColor(File_Explorer_Activity.this,R.color.color2),PorterDuff.Mode.SRC_ATOP);
    }//if(origDrawable != null)
    button.setCompoundDrawablesWithIntrinsicBounds(origDrawable, null, null, null);                
    backButton=button;
    backButton.setText(getString(R.string.back));
    // Code 0 makes FileExplorerClickListener handle the back button; the FAB uses code 1.
    backButton.setOnClickListener(new FileExplorerClickListener(File_Explorer_Activity.this,0));
//Other - first start    
    if(savedInstanceState != null)
    {
      String actualPath="";
      // On re-creation the saved path decides the list: "root" or an empty path shows the
      // top-level list, anything else lists that folder.
      pathInfo=(Media_helper.PathInfo)Parcels.unwrap(savedInstanceState.getParcelable("listview.pathInfo"));
      
      if(pathInfo!=null)
      {
        if(pathInfo.actualPath.equals("root") || pathInfo.actualPath.isEmpty())loadRoots();
        else 
        { 
          actualPath=pathInfo.actualPath;
          loadDirectory(actualPath);
        }//else
      }//if(pathInfo!=null)
    }//if(savedInstanceState != null)
    else loadRoots();

    // Runs after the first list is loaded, so the FAB matches the current selection.
    updateFabVisibility();

    //add listener
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
    filter.addAction(Intent.ACTION_MEDIA_REMOVED);
    filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
    filter.addAction(Intent.ACTION_MEDIA_EJECT);
    filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
    // Media broadcasts carry a file: data URI, and a filter without a data scheme would not match
    // them.
    filter.addDataScheme("file");
    registerReceiver(mediaReceiver,new IntentFilter(filter));
    // The flag lets onDestroy unregister only a receiver that was registered.
    mediaReceiverRegistered=true;
  }//public void onCreate(Bundle savedInstanceState)

//Other - private
  public final void updateFabVisibility()
  {
    // In preview mode the FAB stays hidden; otherwise it is shown when at least one row is
    // selected, counting over the adapter's whole item list.
    if(previewMode==true)
    {
      fab.hide();
      return;
    }
    
    int selectedCount=0;
    if(adapter.items!=null)
    {
      for(FileItem item:adapter.items)
      {
        if(item.selected==true)selectedCount++;
      }//for(FileItem item:adapter.items)
    }//if(adapter.items!=null)
    

    if(selectedCount>0)fab.show();
    else fab.hide();
    
  }//public final void updateFabVisibility()

//Other - basic
  @Override
  public void onDestroy()
  {
    // Unregistered before the superclass call, while the activity is still valid.
    if(mediaReceiver != null && mediaReceiverRegistered == true)unregisterReceiver(mediaReceiver);
    super.onDestroy();
  }//public void onDestroy()

//Other - basic  
  @Override
  public void onActivityResult(int requestCode,int resultCode,Intent data)
  {
    super.onActivityResult(requestCode,resultCode,data);
    // Camera result: on success a media scan is requested for the saved photo so other apps see
    // it. The result is then always passed on to the caller, tagged 8 with the caller id, and the
    // screen closes even if the user cancelled.
    if(requestCode==8) //TAKE PHOTO
    {
      if(resultCode==RESULT_OK && MobileTerminalApp.captureState==0)
      { 
        String photoPath=MobileTerminalApp.capturedPhotoPath;
        if(photoPath!=null && photoPath.isEmpty()==false)
        {
          Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
          Uri contentUri=Uri.fromFile(new File(photoPath));
          mediaScanIntent.setData(contentUri);
          sendBroadcast(mediaScanIntent);
        }//if(photoPath!=null && photoPath.isEmpty()==false)
      }//if(resultCode==RESULT_OK && MobileTerminalApp.captureState==0)
      
      // The camera result often carries no Intent when EXTRA_OUTPUT was given, so an empty one is
      // made to carry the tags.
      if(data==null)data=new Intent();
      data.putExtra("myRequestCode",8); //camera
      data.putExtra("me_calledID",calledId);
      setResult(resultCode,data);
      finish();
    }//if(requestCode==8)
    else if(requestCode==9) //GALLERY
    {
      // Gallery result: passed on with tag 9; the screen closes only when the user did not cancel,
      // so after a cancel they can choose again.
      if(data==null)data=new Intent();
      data.putExtra("myRequestCode",9); //gallery
      data.putExtra("me_calledID",calledId);
      setResult(resultCode,data);
      if(resultCode!=RESULT_CANCELED)finish();
    }//if(requestCode==9)
    else if(requestCode==10)
    {
      if(data==null)data=new Intent();
      data.putExtra("myRequestCode",10);
      data.putExtra("me_calledID",calledId);
    }//if(requestCode == 10)
    else if(requestCode==11) //imported files
    {
      // Picker result: a single pick comes in getData and several come in ClipData. URIs for which
      // getUriFileInfo returns null are skipped. After a cancel, data is null, the list stays
      // empty and importMedia does nothing.
      if(data==null)data=new Intent();
      data.putExtra("myRequestCode",10);
      data.putExtra("me_calledID",calledId);
      List<Media_helper.SourceItem> imageUris = new ArrayList<>();
      ResourceProvider resourceProvider=new ResourceProvider(this);

      if(data.getData()!=null)
      {
        ResourceProvider.UriFileInfo info=resourceProvider.getUriFileInfo(data.getData());

        if(info!=null)
        {
          Media_helper.SourceItem item=new Media_helper.SourceItem(data.getData(),info.displayName,data.getData().toString());
          imageUris.add(item);
        }//if(info!=null)
      }//if(data.getData()!=null)
      else
      {
        if(data.getClipData()!=null)
        {
          ClipData mClipData=data.getClipData();
          for(int i=0;i<mClipData.getItemCount();i++)
          {
            ClipData.Item item = mClipData.getItemAt(i);
            if(item.getUri()!=null)
            {
              ResourceProvider.UriFileInfo info=resourceProvider.getUriFileInfo(item.getUri());

              if(info!=null)
              {
                Media_helper.SourceItem item2=new Media_helper.SourceItem(item.getUri(),info.displayName,item.getUri().toString());
                imageUris.add(item2);
              }//if(info!=null)
            }//if(item.getUri()!=null)
          }//for(int i=0;i<mClipData.getItemCount();i++)
        }//if(data.getClipData()!=null)
      }//else
      // Each SourceItem holds the URI, its display name and the URI as a string.
      importMedia(imageUris);
    }//else if(requestCode==11) //imported files
  }//public void onActivityResult(int requestCode,int resultCode,Intent data)

//Other 
  public class OpenFileClickListener implements View.OnClickListener
  {
    @Override
    public void onClick(View v)
    {
      // The tapped control sits inside the row view, so the row's parent view is used to find the
      // list position.
      View parent = (View) v.getParent();
      int position=fileList.getPositionForView(parent);
      FileItem item=adapter.items.get(position);
      File file = new File(item.path);

      // Files that cannot be read are ignored without any message.
      if(file.canRead()==false)return;

      storageUtils.openAttachment(File_Explorer_Activity.this,file);
    }//public void onClick(View v)
  }//public class OpenFileClickListener implements View.OnClickListener

//Other - basic   
  public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
  {
    @Override
    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
    {
      // setChecked calls from code (the adapter binding rows, or onItemClick) are not pressed, so
      // only a user's tap changes the selection here.
      if(!buttonView.isPressed())return;

      // The checkbox tag holds the row's index in adapter.items.
      int index=(int)buttonView.getTag();
      FileItem item=adapter.items.get(index);
      item.selected=isChecked;

      //change row color
      View innerTab = (View) buttonView.getParent().getParent();
      Object tag = innerTab.getTag();
      if(tag != null)
      {
        ((File_Explorer_adapter.ViewHolder)tag).rootView.setBackgroundColor(item.selected?ContextCompat.getColor(File_Explorer_Activity.this,R.color.listViewSelection):Color.TRANSPARENT);
      }//if(tag != null)

      updateFabVisibility();
    }//public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
  }//public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener

//Other - basic   
  public class DeleteFilesTask extends AsyncTask<Void,Integer,Boolean>
  {
    /**
     * Successful deletions are removed from filesToDelete; selectedItems is the list that is
     * walked.
     */
    public final List<FileItem> filesToDelete;
    public final List<FileItem> selectedItems;
    public ProgressDialog progressDialog;
    
    public int deletedCount=0;
    public int failedCount=0;
    
    public DeleteFilesTask(List<FileItem> filesToDelete,final List<FileItem> selectedItems)
    {
      this.filesToDelete=filesToDelete; //definiujemy, jakie pliki mają być usunięte
      this.selectedItems = selectedItems;
    }//END OF: public DeleteFilesTask(...)
            
    @Override
    protected Boolean doInBackground(Void... voids)
    {
      for(int i=0;i<selectedItems.size();i++)
      {
        // Progress is reported as i+1, so the bar reaches its maximum, the number of selected
        // items, on the last file.
        publishProgress(i+1); //aktualizacja postępu. 'i+1' dostępne będzie w onProgressUpdate
        FileItem item=selectedItems.get(i);
        boolean deleted=pathUtils.deleteFile(item.path); //proba usunięcia
        if(deleted)
        {
          deletedCount++; //zwiększamy licznik plików usuniętych
          // The item is removed by identity, not by index, so the loop over the other list is not
          // affected.
          filesToDelete.remove(item); //usunięcie elementu z listy do usunięcia, bo się udało (indeks 'i' jest tu zbędny)
          
          // The MIME type is guessed from the file name only; image files also get their
          // MediaStore row removed, so the gallery no longer lists them.
          String guessedContentType=URLConnection.guessContentTypeFromName(item.path); //zgadnięcie rodzaju pliku bazując na nazwie
            
          if(guessedContentType!=null && guessedContentType.startsWith("image"))
          {
            Context context=File_Explorer_Activity.this;
            File file=new File(item.path);
            
            //remove the image entry from the gallery
            if(context!=null)
            {
              String canonicalPath; //stworzenie ścieżki do pliku
              try 
              {
                // MediaStore DATA holds absolute paths, so the canonical path is used to match. If
                // it cannot be resolved, the error is logged and the loop moves to the next file;
                // the deletion is already counted.
                canonicalPath=file.getCanonicalPath();
              }//try
              catch(IOException | SecurityException ex) 
              {
                Logger2.error("(deleteImageFromGallery)",ex);
                continue;
              }//catch

              String[] projection={MediaStore.Images.Media.DATA};

              // Match on the file path
              String selection=MediaStore.Images.Media.DATA+"=?";
              String[] selectionArgs=new String[]{canonicalPath};
              ContentResolver contentResolver=context.getContentResolver();
              
              // Query the media entry matching the file path
              try(Cursor c=contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection,selection,selectionArgs,null))
              {
                // The row is deleted only when exactly one entry matches; the delete uses the same
                // DATA=? selection.
                if(c!=null && c.getCount()==1)
                {
                  c.moveToFirst();
                  context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,MediaStore.Images.Media.DATA+"=?",new String[]
                  {canonicalPath});
                }//if(c!=null && c.getCount()==1)
              }//try        
            }//if(context!=null)
          }//if(guessedContentType!=null && guessedContentType.startsWith("image"))
        }//if(deleted==true)
        else
        {
          failedCount++; 
        }//else
      }//for(int i=0; i < selectedItems.size();i++)

      return null;
    }//END OF: protected Boolean doInBackground(Void... voids)
            
//Other - basic        
    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      progressDialog =  new ProgressDialog(File_Explorer_Activity.this);
      progressDialog.setCancelable(false);
      progressDialog.setMessage(getString(R.string.deletingFiles));
      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progressDialog.setProgress(0);
      
      // The progress dialog is shown only when there is at least one item to delete.
      if(selectedItems!=null && selectedItems.isEmpty()==false)
      {
        progressDialog.setMax(selectedItems.size()); //ustawiamy wartość maksymalną
        progressDialog.show(); //pokazujemy progress dialog
      }//if(selectedItems != null && selectedItems.isEmpty() == false)
    }//END OF: protected void onPreExecute()

//Other - basic        
    @Override
    protected void onProgressUpdate(Integer... values)
    {
      progressDialog.setProgress(values[0]); //setting progress in dialog
    }//END OF: protected void onProgressUpdate(Integer... values)

//Other - basic            
    @Override
    protected void onPostExecute(Boolean result)
    {
      if(progressDialog!=null)progressDialog.dismiss();
      // The list is refreshed only when something was deleted; the failure count is then shown
      // through the cannotDeleteFiles format string.
      if(deletedCount>0)
      {
        adapter.notifyDataSetChanged(); 
        updateFabVisibility();        
      }
      if(failedCount>0)
      {
        final MessageDialog dialogHelper=new MessageDialog();
        dialogHelper.showSimpleDialog(File_Explorer_Activity.this,null,String.format(getString(R.string.cannotDeleteFiles),Integer.toString(failedCount)),getString(R.string.close));
      }
    }//END OF: protected void onPostExecute(Boolean result)
  }//END OF: public class DeleteFilesTask extends AsyncTask<Void,Integer,Boolean>

//Other - core
  public final void importMedia(List<Media_helper.SourceItem> importedImageUri)
  {
    // An empty list does nothing; otherwise the conversion task runs with the reduce-size flag and
    // reports back through CallbackHub.
    if(importedImageUri.isEmpty())return;
    new Media_helper.ConvertFilesTask(File_Explorer_Activity.this,reduceImageSize,importedImageUri,new CallbackHub(File_Explorer_Activity.this)).execute();
  }//public final void importMedia(List<Media_helper.SourceItem> importedImageUri)


  /**
   * Chooses among three plural word forms: 1 uses "file", 2 to 4 use "files2", and every other
   * count (0, 5, 12, 22) uses "files"; for example 3 gives "3 " followed by the files2 text.
   */
  public final String formatFileCount(int count)
  {
    StringBuilder sb=new StringBuilder();
    if(count==1)sb.append(Integer.toString(count)).append(" ").append(getString(R.string.file));
    else if(count==2 || count==3 || count==4)sb.append(Integer.toString(count)).append(" ").append(getString(R.string.files2));
    else sb.append(Integer.toString(count)).append(" ").append(getString(R.string.files));
    return sb.toString();
  }//public final String formatFileCount(int count)  

}
