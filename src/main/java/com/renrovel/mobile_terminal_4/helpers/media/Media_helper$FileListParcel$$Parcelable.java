/*
 * Rebuilds a FileListParcel from a parcel and writes one out as the object's index, an element
 * count and then one FileListItem record per element. Element reads and writes are delegated to
 * the FileListItem wrapper with the same IdentityCollection, so identity sharing spans the whole
 * list. A count of -1 stands for a null list, while 0 restores an empty list, so the two stay
 * distinguishable.
 */
package com.renrovel.mobile_terminal_4.helpers.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrovel.mobile_terminal_4.helpers.media.Media_helper.FileListItem;
import com.renrovel.mobile_terminal_4.helpers.media.Media_helper.FileListParcel;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for FileListParcel. Items share one IdentityCollection, so an item that repeats in
 * the list is written once and restored as a single instance.
 */
public class Media_helper$FileListParcel$$Parcelable implements Parcelable, ParcelWrapper<FileListParcel> {
    private FileListParcel fileListParcel;
    public static final Parcelable.Creator<Media_helper$FileListParcel$$Parcelable> CREATOR = new Parcelable.Creator() {
        @Override
        public Media_helper$FileListParcel$$Parcelable createFromParcel(Parcel source) {
            return new Media_helper$FileListParcel$$Parcelable(read(source, new IdentityCollection()));
        }

        @Override
        public Media_helper$FileListParcel$$Parcelable[] newArray(int size) {
            return new Media_helper$FileListParcel$$Parcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public Media_helper$FileListParcel$$Parcelable(FileListParcel value) {
        super();
        this.fileListParcel = value;
    }

    @Override
    public FileListParcel getParcel() {
        return this.fileListParcel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        write(this.fileListParcel, dest, flags, new IdentityCollection());
    }

    public static FileListParcel read(Parcel source, IdentityCollection context) {
        // Get id for this object.
        int id = source.readInt();
        Object output;

        // If the object has already been deserialized, return the instance.
        if(!context.containsKey(id)) {
            int reservedId = context.reserve();
            final FileListParcel listParcel = new FileListParcel();
            // The new list object is registered under the reserved index before its elements are
            // read, so its slot is taken while the element reads allocate their own indices.
            context.put(reservedId, listParcel);
            // Read each element.
            int fileListSize = source.readInt();

            List<FileListItem> fileList;
            // Any negative count is treated as the null marker that write emits as -1.
            if(fileListSize < 0) {
                fileList = null;
            }
            else {
                fileList = new ArrayList<>(fileListSize);
                for(int fileListIndex = 0; fileListIndex < fileListSize; ++fileListIndex) {
                    // Elements are read in stream order; an element already seen earlier in this
                    // parcel comes back as the same instance, so a list written as [A, B, A] is
                    // restored with its first and third entries identical.
                    fileList.add(Media_helper$FileListItem$$Parcelable.read(source, context));
                }
            }

            listParcel.fileList = fileList;
            // Also stored under the stream index, so a later reference to that index resolves to
            // this list.
            context.put(id, listParcel);
            output = listParcel;
        } else {
            if(context.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            output = context.get(id);
        }
        return ((FileListParcel)output);
    }

    public static void write(FileListParcel fileListParcel, Parcel dest, int flags, IdentityCollection context) {
        int id = context.getKey(fileListParcel);
        if(id != -1) {
            dest.writeInt(id);
        } else {
            dest.writeInt(context.put(fileListParcel));
            List<FileListItem> fileList = fileListParcel.fileList;
            if(fileList == null) {
                dest.writeInt(-1);
            } else {
                dest.writeInt(fileList.size());
                List<FileListItem> listFileList = fileListParcel.fileList;

                FileListItem elementHolder;

                // The write call sits in the loop's update clause, so it runs after next() has
                // assigned elementHolder; each element is written once, in list order, e.g. three
                // items give a count of 3 followed by three item records.
                for(Iterator elementHolderIt = listFileList.iterator(); elementHolderIt.hasNext(); Media_helper$FileListItem$$Parcelable.write(elementHolder, dest, flags, context)) {
                    elementHolder = (FileListItem)elementHolderIt.next();
                }
            }
        }
    }

}
