/*
 * Describes one input segment for rendering and passes it between components as a Parcelable.
 */
package com.prisario.ringtone.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A part of an audio file handed to the render: from startPos (ms) for duration ms (-1 to the
 * end), at volume. totalDuration is the length it takes in the result.
 */
public class AudioSource implements Parcelable {
    public String path;
    public int startPos;
    /**
     * The path and volume constructor keeps this -1 default, with startPos 0 and totalDuration 0.
     */
    public int duration = -1;
    public float volume = 1f;
    public int totalDuration;

    public AudioSource(String path, float volume) {
        this.path = path;
        this.volume = volume;
    }

    public AudioSource(String path, int startPos, int duration) {
        this(path, startPos, duration, 1f);
    }

    public AudioSource(String path, int startPos, int duration, float volume) {
        this.path = path;
        this.startPos = startPos;
        this.duration = duration;
        this.volume = volume;
        // A -1 duration counts as 0 here. For example, AudioSource("a.mp3", 2000, 5000) gets
        // totalDuration 5000, while one with duration -1 gets 0.
        this.totalDuration = Math.max(duration, 0);
    }

    /**
     * Fields are read in the order writeToParcel writes them, and totalDuration is carried as
     * stored rather than worked out again from duration.
     */
    public AudioSource(Parcel parcel) {
        path = parcel.readString();
        startPos = parcel.readInt();
        duration = parcel.readInt();
        volume = parcel.readFloat();
        totalDuration = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(path);
        parcel.writeInt(startPos);
        parcel.writeInt(duration);
        parcel.writeFloat(volume);
        parcel.writeInt(totalDuration);
    }

    public static final Creator<AudioSource> CREATOR = new Creator<AudioSource>() {
        @Override
        public AudioSource createFromParcel(Parcel parcel) {
            return new AudioSource(parcel);
        }

        @Override
        public AudioSource[] newArray(int size) {
            return new AudioSource[size];
        }
    };
}
