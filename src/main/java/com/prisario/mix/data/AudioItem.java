/*
 * Holds one library track's fields and carries them between components as a Parcelable, with
 * copy() making a field-by-field duplicate. Two items count as equal when their id and path match,
 * so lookups in sets and lists ignore title, order, sequence and every other field.
 */
package com.prisario.mix.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One track of the library: a MediaStore row, or a playlist_map row. Queue copies get their own
 * sequence so that the same track can stand in a queue twice.
 */
public class AudioItem implements Parcelable {
    /**
     * Shared default instance: id 0, every number 0 and every string null.
     */
    public static final AudioItem EMPTY = new AudioItem();
    public static long insertSequence;
    public static long appendSequence;

    public long id;
    public String title;
    public String album;
    public long albumId;
    public String artist;
    public String path;
    public int duration;
    public long date;
    public String folderPath;
    public int order;
    /**
     * Copied and parcelled like the other fields but left out of equals and hashCode, so two
     * copies that differ only here compare equal.
     */
    public long sequence;
    public float bpm;

    public AudioItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later field.
     */
    public AudioItem(Parcel parcel) {
        id = parcel.readLong();
        title = parcel.readString();
        album = parcel.readString();
        albumId = parcel.readLong();
        artist = parcel.readString();
        path = parcel.readString();
        duration = parcel.readInt();
        date = parcel.readLong();
        folderPath = parcel.readString();
        order = parcel.readInt();
        sequence = parcel.readLong();
        bpm = parcel.readFloat();
    }

    /**
     * Copies field by field; the strings are shared references, as String is immutable.
     */
    public AudioItem copy() {
        AudioItem item = new AudioItem();
        item.id = id;
        item.title = title;
        item.album = album;
        item.albumId = albumId;
        item.artist = artist;
        item.path = path;
        item.duration = duration;
        item.date = date;
        item.folderPath = folderPath;
        item.order = order;
        item.sequence = sequence;
        item.bpm = bpm;
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AudioItem)) return false;
        AudioItem other = (AudioItem) o;
        return id == other.id && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal items land in the same hash
        // bucket.
        return Objects.hash(id, path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(title);
        parcel.writeString(album);
        parcel.writeLong(albumId);
        parcel.writeString(artist);
        parcel.writeString(path);
        parcel.writeInt(duration);
        parcel.writeLong(date);
        parcel.writeString(folderPath);
        parcel.writeInt(order);
        parcel.writeLong(sequence);
        parcel.writeFloat(bpm);
    }

    /**
     * Rebuilds items through the parcel constructor when an AudioItem is read back from a Parcel.
     */
    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel parcel) {
            return new AudioItem(parcel);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
