package com.prisario.mix.activity.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the library screen is opened for: type (0/1 a deck, 123 the beat pads; also the request
 * code) and name, the recording folder shown as the first tab.
 */
public class LibraryOptions implements Parcelable {
    public final int type;
    public final String name;

    public LibraryOptions(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public LibraryOptions(Parcel parcel) {
        type = parcel.readInt();
        name = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeString(name);
    }

    public static final Creator<LibraryOptions> CREATOR = new Creator<LibraryOptions>() {
        @Override
        public LibraryOptions createFromParcel(Parcel parcel) {
            return new LibraryOptions(parcel);
        }

        @Override
        public LibraryOptions[] newArray(int size) {
            return new LibraryOptions[size];
        }
    };
}
