/*
 * Immutable value of latitude, longitude and an integer distance that can travel in a Bundle as a
 * Parcelable. writeToParcel and the nested Creator must agree on field order for a filter to
 * survive the round trip.
 */
package by.dramebex.feed;

import android.os.Parcel;
import android.os.Parcelable;

final class FeedGeoFilter implements Parcelable {
    public static final Parcelable.Creator CREATOR = new Creator();
    private final double lat;
    private final double lon;
    private final int distance;

    public FeedGeoFilter(double lat, double lon, int distance) {
        this.lat = lat;
        this.lon = lon;
        this.distance = distance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof FeedGeoFilter) {
                FeedGeoFilter other = (FeedGeoFilter) o;
                // Double.compare treats two NaN values as equal and 0.0 as unequal to -0.0, which
                // keeps equals consistent with the Double.hashCode values used in hashCode.
                if (Double.compare(lat, other.lat) == 0 && Double.compare(lon, other.lon) == 0 && distance == other.distance) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return (Double.hashCode(lat) * 31 + Double.hashCode(lon)) * 31 + Integer.hashCode(distance);
    }

    @Override
    public String toString() {
        return "FeedGeoFilter(lat=" + lat + ", lon=" + lon + ", distance=" + distance + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order lat, lon, distance must match the reads in Creator.createFromParcel; swapping
        // either side would silently exchange latitude and longitude.
        parcel.writeDouble(lat);
        parcel.writeDouble(lon);
        parcel.writeInt(distance);
    }

    public static final class Creator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads follow the order in which
            // the fields were written.
            return new FeedGeoFilter(in.readDouble(), in.readDouble(), in.readInt());
        }

        @Override
        public final Object[] newArray(int size) {
            return new FeedGeoFilter[size];
        }
    }
}
