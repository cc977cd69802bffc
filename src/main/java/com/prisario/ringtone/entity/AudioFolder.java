/*
 * Carries a folder's name and path between components as a Parcelable.
 */
package com.prisario.ringtone.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A folder of the audio table: its name and its path (the folder column). */
public class AudioFolder implements Parcelable {
    public String name;
    public String path;

    public AudioFolder() {
    }

    /**
     * Reads name and then path, the order writeToParcel writes them, so the two must change
     * together.
     */
    public AudioFolder(Parcel parcel) {
        name = parcel.readString();
        path = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Either string may be null; Parcel's writeString and readString carry null through.
        parcel.writeString(name);
        parcel.writeString(path);
    }

    public static final Creator<AudioFolder> CREATOR = new Creator<AudioFolder>() {
        @Override
        public AudioFolder createFromParcel(Parcel parcel) {
            return new AudioFolder(parcel);
        }

        @Override
        public AudioFolder[] newArray(int size) {
            return new AudioFolder[size];
        }
    };
}
