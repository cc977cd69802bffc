/*
 * Parcelable group of sampler items with name, path, id, description and thumbnail strings, so
 * that a whole group can travel in an Intent or Bundle. The parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, and it rebuilds the items through
 * SamplerItem.CREATOR. Equality and hashing use only the name.
 */
package com.prisario.mix.samples;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SamplerGroup implements Parcelable {
    public String name;
    public String path;
    public String id;
    public String description;
    public String thumbnail;

    /**
     * Entries must be SamplerItem objects: writeTypedList writes each one as a Parcelable, and the
     * parcel constructor rebuilds them with SamplerItem.CREATOR.
     */
    public final ArrayList items;

    public SamplerGroup() {
        items = new ArrayList();
    }

    public SamplerGroup(Parcel parcel) {
        name = parcel.readString();
        path = parcel.readString();
        id = parcel.readString();
        description = parcel.readString();
        thumbnail = parcel.readString();
        items = parcel.createTypedArrayList(SamplerItem.CREATOR);
    }

    public static final Parcelable.Creator<SamplerGroup> CREATOR = new Parcelable.Creator<SamplerGroup>() {
        @Override
        public SamplerGroup createFromParcel(Parcel parcel) {
            return new SamplerGroup(parcel);
        }

        @Override
        public SamplerGroup[] newArray(int i10) {
            return new SamplerGroup[i10];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Two groups with the same name are equal even when path, id or items differ, and two groups
     * with null names are equal; hashCode agrees by returning 0 for a null name.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SamplerGroup samplerGroup = (SamplerGroup) obj;
        String name = this.name;
        String name2 = samplerGroup.name;
        return name != null ? name.equals(name2) : name2 == null;
    }

    @Override
    public final int hashCode() {
        String str = this.name;
        return str != null ? str.hashCode() : 0;
    }

    /**
     * Keep this order in step with the parcel constructor, because swapping two writes would swap
     * those fields on the receiving side.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int i10) {
        parcel.writeString(name);
        parcel.writeString(path);
        parcel.writeString(id);
        parcel.writeString(description);
        parcel.writeString(thumbnail);
        parcel.writeTypedList(items);
    }
}
