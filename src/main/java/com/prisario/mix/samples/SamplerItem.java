/*
 * Parcelable sampler entry carrying a title, a path and an id, which are written and read back in
 * that same order.
 */
package com.prisario.mix.samples;

import android.os.Parcel;
import android.os.Parcelable;

public class SamplerItem implements Parcelable {
    public String title;
    public String path;
    public String id;

    public SamplerItem(Parcel parcel) {
        title = parcel.readString();
        path = parcel.readString();
        id = parcel.readString();
    }

    public SamplerItem() {
    }

    /**
     * Leaves title null. writeString accepts null and readString returns null, so such an item
     * still survives a parcel round trip.
     */
    public SamplerItem(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public static final Parcelable.Creator<SamplerItem> CREATOR = new Parcelable.Creator<SamplerItem>() {
        @Override
        public SamplerItem createFromParcel(Parcel parcel) {
            return new SamplerItem(parcel);
        }

        @Override
        public SamplerItem[] newArray(int i10) {
            return new SamplerItem[i10];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i10) {
        parcel.writeString(title);
        parcel.writeString(path);
        parcel.writeString(id);
    }
}
