/*
 * Carries one vehicle search row across an Intent as a Parcelable. The constructor fixes the
 * identifying fields, and the remaining public fields are set afterwards. writeToParcel and the
 * Parcel constructor must handle exactly the same fields in the same order. Booleans travel as the
 * ints 1 and 0, the classification as a Serializable and the tags as a string list. CREATOR is how
 * Android rebuilds an instance on the receiving side.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;

import java.util.List;

/**
 * One row of the vehicle search list, handed to that screen in an Intent; the day values are the
 * first driver's tachograph counters.
 */
public class CarData implements Parcelable {
    public final String id;
    public final CarMarker_helper.Classification classification;
    public final String name;
    public final String objectType;
    public final int color;
    public final String accountId;
    public final int messageCounter;
    /**
     * The mutable fields from here on are set after construction and default to null, false or 0
     * when left unset.
     */
    public List<String> tags;
    public String iconId;
    public boolean isPositionCorrect;
    public boolean hasTachograph;
    public String driver1Name;
    public boolean driver1LoggedIn;
    public String driver2Name;
    public boolean driver2LoggedIn;
    public int startWorkingDay;
    public int dayDriving;
    public int dayRest;
    public int dayStandBy;
    public int dayWork;

    public CarData(String id, CarMarker_helper.Classification classification, String name, String objectType,
                   int color, String accountId, int messageCounter) {
        this.id = id;
        this.classification = classification;
        this.name = name;
        this.objectType = objectType;
        this.color = color;
        this.accountId = accountId;
        this.messageCounter = messageCounter;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding, removing or reordering a field on
     * only one side shifts every later read and corrupts the object.
     */
    protected CarData(Parcel in) {
        id = in.readString();
        // A null classification written as null comes back as null.
        classification = (CarMarker_helper.Classification) in.readSerializable();
        name = in.readString();
        objectType = in.readString();
        color = in.readInt();
        accountId = in.readString();
        messageCounter = in.readInt();
        // createStringArrayList returns null when a null list was written, so tags stays null
        // rather than becoming empty.
        tags = in.createStringArrayList();
        iconId = in.readString();
        // Any nonzero int reads as true, matching the 1 or 0 that writeToParcel writes.
        isPositionCorrect = in.readInt() != 0;
        hasTachograph = in.readInt() != 0;
        driver1Name = in.readString();
        driver1LoggedIn = in.readInt() != 0;
        driver2Name = in.readString();
        driver2LoggedIn = in.readInt() != 0;
        startWorkingDay = in.readInt();
        dayDriving = in.readInt();
        dayRest = in.readInt();
        dayStandBy = in.readInt();
        dayWork = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeSerializable(classification);
        dest.writeString(name);
        dest.writeString(objectType);
        dest.writeInt(color);
        dest.writeString(accountId);
        dest.writeInt(messageCounter);
        // Read back with createStringArrayList in the Parcel constructor.
        dest.writeStringList(tags);
        dest.writeString(iconId);
        dest.writeInt(isPositionCorrect ? 1 : 0);
        dest.writeInt(hasTachograph ? 1 : 0);
        dest.writeString(driver1Name);
        dest.writeInt(driver1LoggedIn ? 1 : 0);
        dest.writeString(driver2Name);
        dest.writeInt(driver2LoggedIn ? 1 : 0);
        dest.writeInt(startWorkingDay);
        dest.writeInt(dayDriving);
        dest.writeInt(dayRest);
        dest.writeInt(dayStandBy);
        dest.writeInt(dayWork);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are flagged.
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR to read a CarData back out of an Intent.
     */
    public static final Creator<CarData> CREATOR = new Creator<CarData>() {
        @Override
        public CarData createFromParcel(Parcel in) {
            return new CarData(in);
        }

        @Override
        public CarData[] newArray(int size) {
            return new CarData[size];
        }
    };
}
