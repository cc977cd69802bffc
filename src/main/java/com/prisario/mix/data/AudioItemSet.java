package com.prisario.mix.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A group of tracks: the system sets (tracks -1, albums -2, artists -3, folders -4, genres -5,
 * recording folders -7, deck queues -8/-9) and the user's playlists (-6). name is shown, path is
 * a folder's directory, title the second line, size the album id of the cover.
 */
public class AudioItemSet implements Parcelable {
    public long id;
    public int sourceType;
    public String name;
    public String path;
    public String title;
    public int count;
    public long size;

    public AudioItemSet() {
    }

    public AudioItemSet(Parcel parcel) {
        id = parcel.readLong();
        sourceType = parcel.readInt();
        name = parcel.readString();
        path = parcel.readString();
        title = parcel.readString();
        count = parcel.readInt();
        size = parcel.readLong();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AudioItemSet)) return false;
        AudioItemSet other = (AudioItemSet) o;
        return sourceType == other.sourceType && id == other.id
                && Objects.equals(name, other.name) && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceType, id, name, path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeInt(sourceType);
        parcel.writeString(name);
        parcel.writeString(path);
        parcel.writeString(title);
        parcel.writeInt(count);
        parcel.writeLong(size);
    }

    public static final Creator<AudioItemSet> CREATOR = new Creator<AudioItemSet>() {
        @Override
        public AudioItemSet createFromParcel(Parcel parcel) {
            return new AudioItemSet(parcel);
        }

        @Override
        public AudioItemSet[] newArray(int size) {
            return new AudioItemSet[size];
        }
    };
}
