/*
 * Story entry that Android can pass in a Parcel, holding an id, required data and type strings,
 * optional button and action texts, a lat and lon pair, a distance, a lifetime and a viewed flag.
 * Every field is final except viewed, which setViewed can change after creation. writeToParcel and
 * Creator.createFromParcel must keep the same field order, because each value is read back by its
 * position.
 */
package by.dramebex.models;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class Story implements Parcelable {

    private final long id;
    private final String data;
    private final String type;
    private final String button;
    private final String action;
    private final double lat;
    private final double lon;
    private final int distance;
    private final int lifetime;
    /**
     * The only mutable field; it is written to the parcel as the int 1 or 0.
     */
    private boolean viewed;
    public static final Parcelable.Creator<Story> CREATOR = new Creator();

    public Story(long id, String data, String type, String button, String action, double lat, double lon, int distance, int lifetime, boolean viewed) {
        // data and type throw when null, while button and action may be null.
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(type, "type");
        this.id = id;
        this.data = data;
        this.type = type;
        this.button = button;
        this.action = action;
        this.lat = lat;
        this.lon = lon;
        this.distance = distance;
        this.lifetime = lifetime;
        this.viewed = viewed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final String getAction() {
        return action;
    }

    public final String getButton() {
        return button;
    }

    public final String getData() {
        return data;
    }

    public final int getDistance() {
        return distance;
    }

    public final long getId() {
        return id;
    }

    public final double getLat() {
        return lat;
    }

    public final int getLifetime() {
        return lifetime;
    }

    public final double getLon() {
        return lon;
    }

    public final String getType() {
        return type;
    }

    public final boolean getViewed() {
        return viewed;
    }

    public final void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "out");
        parcel.writeLong(id);
        parcel.writeString(data);
        parcel.writeString(type);
        parcel.writeString(button);
        parcel.writeString(action);
        parcel.writeDouble(lat);
        parcel.writeDouble(lon);
        parcel.writeInt(distance);
        parcel.writeInt(lifetime);
        // The boolean travels as an int written with writeInt, so true becomes 1 and false becomes
        // 0.
        parcel.writeInt(viewed ? 1 : 0);
    }

    public static final class Creator implements Parcelable.Creator<Story> {
        @Override
        public final Story createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Argument order mirrors writeToParcel, and the last int maps back to viewed, where
            // any nonzero value, not only 1, reads as true. A null data or type string in the
            // parcel makes the constructor throw.
            return new Story(parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readDouble(), parcel.readDouble(), parcel.readInt(), parcel.readInt(), parcel.readInt() != 0);
        }

        @Override
        public final Story[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new Story[size];
        }
    }
}
