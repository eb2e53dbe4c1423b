/*
 * Converts a Media_helper.FileListItem to and from an Android Parcel using Parceler's
 * IdentityCollection, which maps each instance to an index so that a repeated instance is written
 * once and restored as the same object. writeToParcel and CREATOR each start a fresh
 * IdentityCollection, while the static read and write are also called with a shared one by the
 * FileListParcel wrapper. A record is the index followed by eight fields, and read must consume
 * them in exactly the order write emits them, or every later value in the parcel shifts.
 */
package com.renrovel.mobile_terminal_4.helpers.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrovel.mobile_terminal_4.helpers.media.Media_helper.FileListItem;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

import org.parceler.ParcelerRuntimeException;

public class Media_helper$FileListItem$$Parcelable implements android.os.Parcelable, ParcelWrapper<FileListItem> {
    private com.renrovel.mobile_terminal_4.helpers.media.Media_helper.FileListItem fileListItem;
    public static final Parcelable.Creator<Media_helper$FileListItem$$Parcelable> CREATOR = new Parcelable.Creator() {

        public Media_helper$FileListItem$$Parcelable createFromParcel(Parcel source) {
            return new Media_helper$FileListItem$$Parcelable(read(source, new IdentityCollection()));
        }

        public Media_helper$FileListItem$$Parcelable[] newArray(int size) {
            return new Media_helper$FileListItem$$Parcelable[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    public Media_helper$FileListItem$$Parcelable(com.renrovel.mobile_terminal_4.helpers.media.Media_helper.FileListItem fileListItem) {
        super();
        this.fileListItem = fileListItem;
    }

    @Override
    public FileListItem getParcel() {
        return fileListItem;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        write(fileListItem, dest, flags, new IdentityCollection());
    }

    public static FileListItem read(Parcel source, IdentityCollection context) {
        int nextId = source.readInt();
        if (!context.containsKey(nextId)) {
            int id = context.reserve();
            final FileListItem value;

            String p1 = source.readString();
            String p2 = source.readString();
            // name and fileNameWithPath go through the constructor, which sets the other string
            // fields to empty; the reads below then overwrite them.
            value = new FileListItem(p1, p2);
            // Storing the instance under the reserved slot replaces the placeholder, so the loop
            // check below only fires for an index read before this point.
            context.put(id, value);
            value.orgFileNameWithPath = source.readString();
            value.senderId = source.readString();
            value.size = source.readLong();
            // contentUri may be null; writeParcelable records a null marker and readParcelable
            // returns null for it.
            value.contentUri = source.readParcelable(Media_helper$FileListItem$$Parcelable.class.getClassLoader());
            value.transferName = source.readString();
            value.changed = source.readInt() == 1;
            context.put(nextId, value);

            return value;
        }
        else if (context.isReserved(nextId)) {
            // The index was reserved but no instance has been stored yet, meaning the stream
            // refers back to an object that is still being built.
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }

        return (FileListItem) context.get(nextId);
    }

    /**
     * The first write of an instance stores its index in context followed by all fields.
     * Later writes store only that index.
     */
    public static void write(FileListItem value, Parcel dest, int flags, IdentityCollection context) {
        int id = context.getKey(value);

        if (id != -1) {
        	dest.writeInt(id);
        }
        else {
            // context.put assigns the instance its index; this number is written ahead of the
            // fields and becomes the key that read uses.
            dest.writeInt(context.put(value));

            dest.writeString(value.name);
            dest.writeString(value.fileNameWithPath);
            dest.writeString(value.orgFileNameWithPath);
            dest.writeString(value.senderId);
            dest.writeLong(value.size);
            dest.writeParcelable(value.contentUri, flags );
            dest.writeString(value.transferName);
            // Stored as 1 or 0; read turns only 1 back into true.
            dest.writeInt(value.changed ? 1 : 0);
        }
    }
}
