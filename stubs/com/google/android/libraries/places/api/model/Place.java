/* Stand-in for the Google Places SDK's Place: the place an autocomplete result intent carries. */
package com.google.android.libraries.places.api.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public final class Place implements Parcelable {
    /**
     * Only five of the SDK's many Place fields are listed here.
     */
    public enum Field { ID, ADDRESS, LAT_LNG, PHONE_NUMBER, NAME }

    private final String name, address, phoneNumber;
    private final LatLng latLng;
    private final Uri websiteUri;

    public Place(String name, String address, LatLng latLng, String phoneNumber, Uri websiteUri) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        this.phoneNumber = phoneNumber;
        this.websiteUri = websiteUri;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Uri getWebsiteUri() {
        return websiteUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDoubleArray(latLng == null ? null : new double[]{latLng.latitude, latLng.longitude});
        dest.writeString(phoneNumber);
        dest.writeParcelable(websiteUri, flags);
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            String name = in.readString(), address = in.readString();
            double[] ll = in.createDoubleArray();
            return new Place(name, address, ll == null ? null : new LatLng(ll[0], ll[1]), in.readString(),
                    in.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
