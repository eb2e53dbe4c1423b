/*
 * Writes a Media_helper.PathInfo to a parcel as its IdentityCollection index, actualPath, and the
 * history list as a count followed by that many strings, and reads the same layout back. A count
 * of -1 marks a null list. Read starts from the default constructor but overwrites both fields, so
 * a null actualPath or history in the written object comes back null rather than as the
 * constructor's "root" and empty list.
 */
package com.renrovel.mobile_terminal_4.helpers.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrovel.mobile_terminal_4.helpers.media.Media_helper.PathInfo;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.ParcelerRuntimeException;

public class Media_helper$PathInfo$$Parcelable implements Parcelable, ParcelWrapper<PathInfo> {
    private PathInfo pathInfo;
    public static final Parcelable.Creator<Media_helper$PathInfo$$Parcelable> CREATOR = new Parcelable.Creator() {
        @Override
        public Media_helper$PathInfo$$Parcelable createFromParcel(Parcel source) {
            return new Media_helper$PathInfo$$Parcelable(read(source, new IdentityCollection()));
        }

        @Override
        public Media_helper$PathInfo$$Parcelable[] newArray(int size) {
            return new Media_helper$PathInfo$$Parcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public Media_helper$PathInfo$$Parcelable(PathInfo pathInfo) {
        super();
        this.pathInfo = pathInfo;
    }

    @Override
    public PathInfo getParcel() {
        return this.pathInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        write(this.pathInfo, dest, flags, new IdentityCollection());
    }

    public static PathInfo read(Parcel source, IdentityCollection context) {
        // Get id for this object.
        int id = source.readInt();
        Object output;

        // If the object has already been deserialized, return the instance.
        if(!context.containsKey(id)) {
            int reservedId = context.reserve();
            final PathInfo pathInfo = new PathInfo();
            // Registered under the reserved index before its fields are read; only strings follow,
            // so no nested object is read against this slot.
            context.put(reservedId, pathInfo);
            // Read each element.

            pathInfo.actualPath = source.readString();

            int listHistorySize = source.readInt();

            List<String> listHistory;
            // A negative count restores null; 0 restores an empty list.
            if(listHistorySize < 0) {
                listHistory = null;
            }
            else {
                listHistory = new ArrayList<String>(listHistorySize);
                for(int listHistoryIndex = 0; listHistoryIndex < listHistorySize; ++listHistoryIndex) {
                    // Strings are read one per entry in the order write emitted them, e.g. a count
                    // of 2 followed by two strings rebuilds a two-entry history.
                    listHistory.add(source.readString());
                }
            }

            pathInfo.listHistory = listHistory;
            context.put(id, pathInfo);
            output = pathInfo;
        } else {
            if(context.isReserved(id)) {
                // The index exists but is still only reserved, so the stream refers back to a
                // PathInfo that is not finished yet.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            output = context.get(id);
        }
        return ((PathInfo)output);
    }

    public static void write(PathInfo pathInfo, Parcel dest, int flags, IdentityCollection context) {
        int id = context.getKey(pathInfo);
        if(id != -1) {
            dest.writeInt(id);
        } else {
            dest.writeInt(context.put(pathInfo));

            dest.writeString(pathInfo.actualPath);

            List<String> listHistory = pathInfo.listHistory;
            if(listHistory == null) {
                dest.writeInt(-1);
            } else {
                dest.writeInt(listHistory.size());
                List<String> listlistHistory = pathInfo.listHistory;

                String elementHolder;

                // The string is written in the update clause, after next() has assigned it, so
                // entries go out once each in list order; strings are not identity-tracked, so
                // duplicate entries are written in full.
                for(Iterator<String> elementHolderIt = listlistHistory.iterator(); elementHolderIt.hasNext(); dest.writeString(elementHolder)) {
                    elementHolder = elementHolderIt.next();
                }
            }
        }
    }

}
