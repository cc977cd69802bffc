/*
 * Holds one audio row as public fields and moves it between components as a Parcelable. The Parcel
 * constructor and writeToParcel handle the same seventeen fields in the same order, and copyFrom
 * copies that same set. clipInfo, format, blockSize, kind, flags, recordType and alarm are in
 * neither, so they come back at their defaults after a parcel trip or a copy. Identity is the file
 * path alone, through equals and hashCode.
 */
package com.prisario.ringtone.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Objects;

/**
 * One row of the ringtone maker's audio table (audiotbl): a device audio or one of the app's
 * outputs (type 2 merge, 3 mix, 6 convert). state 0 is ready, 1 is still being rendered.
 */
public class Audio implements Parcelable {
    public long id;
    public String title;
    public String path;
    public String artist;
    public String album;
    public int duration;
    public long size;
    public long dateAdded;
    public String mimeType;
    public String extension;
    public String parentPath;
    public String sortName;
    public int state;
    public int type;
    public int ringtoneType;
    /** The file name without its extension. */
    public String name;
    public float volume = 1f;
    public Object clipInfo;
    public String format;
    public int blockSize, kind, flags, recordType, alarm;

    public Audio() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; a field added to one and not the other
     * shifts every later read.
     */
    public Audio(Parcel parcel) {
        id = parcel.readLong();
        title = parcel.readString();
        path = parcel.readString();
        artist = parcel.readString();
        album = parcel.readString();
        duration = parcel.readInt();
        size = parcel.readLong();
        dateAdded = parcel.readLong();
        mimeType = parcel.readString();
        extension = parcel.readString();
        parentPath = parcel.readString();
        sortName = parcel.readString();
        state = parcel.readInt();
        type = parcel.readInt();
        ringtoneType = parcel.readInt();
        name = parcel.readString();
        volume = parcel.readFloat();
    }

    /**
     * Text fields are empty rather than null, so getTitle on the result gives an empty string;
     * numbers stay 0 and volume stays 1. createDefault and empty return the same thing.
     */
    public static Audio createEmpty() {
        Audio audio = new Audio();
        audio.id = -1;
        audio.title = "";
        audio.path = "";
        audio.artist = "";
        audio.album = "";
        audio.name = "";
        return audio;
    }

    public static Audio createDefault() {
        return createEmpty();
    }

    public static Audio empty() {
        return createEmpty();
    }

    public Audio copy() {
        Audio audio = new Audio();
        audio.copyFrom(this);
        return audio;
    }

    /**
     * Copies field by field; the strings are shared references, and Java strings are immutable.
     */
    public void copyFrom(Audio other) {
        id = other.id;
        title = other.title;
        path = other.path;
        artist = other.artist;
        album = other.album;
        duration = other.duration;
        size = other.size;
        dateAdded = other.dateAdded;
        mimeType = other.mimeType;
        extension = other.extension;
        parentPath = other.parentPath;
        sortName = other.sortName;
        state = other.state;
        type = other.type;
        ringtoneType = other.ringtoneType;
        name = other.name;
        volume = other.volume;
    }

    /** The file name with its extension. */
    public String getDisplayName() {
        return path == null ? "" : new File(path).getName();
    }

    /**
     * A non-empty stored title wins. Otherwise the file name loses its last extension, so
     * /music/a.b.mp3 gives a.b, while a name whose only dot is its first character, such as .mp3,
     * is returned whole.
     */
    public String getTitle() {
        if (title != null && !title.isEmpty()) return title;
        String name = getDisplayName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Audio)) return false;
        // Only the path counts: two rows with different ids but one path are equal, and so are two
        // rows with null paths. This matches hashCode, so sets and maps hold one entry per path.
        return Objects.equals(path, ((Audio) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(title);
        parcel.writeString(path);
        parcel.writeString(artist);
        parcel.writeString(album);
        parcel.writeInt(duration);
        parcel.writeLong(size);
        parcel.writeLong(dateAdded);
        parcel.writeString(mimeType);
        parcel.writeString(extension);
        parcel.writeString(parentPath);
        parcel.writeString(sortName);
        parcel.writeInt(state);
        parcel.writeInt(type);
        parcel.writeInt(ringtoneType);
        parcel.writeString(name);
        parcel.writeFloat(volume);
    }

    public static final Creator<Audio> CREATOR = new Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel parcel) {
            return new Audio(parcel);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };
}
