/*
 * User profile that Android components can pass as a Parcel, holding id, avatar, username, last
 * visit, VIP flag, nested Params, two counts and a rating, all final. writeToParcel and
 * Creator.createFromParcel must handle fields in the same order, because a Parcel is read back in
 * the sequence it was written. Nested Params follows the same rule and travels behind a presence
 * flag. The mask constructor and the no-argument constructor let any field take its default.
 */
package by.dramebex.models;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class User implements Parcelable {
    /**
     * Static creator the Android framework looks up to rebuild User objects from a Parcel.
     */
    public static final Parcelable.Creator CREATOR;
    private final long id;
    private final String avatar;
    private final String username;
    private final int lastVisit;
    private final boolean vip;
    private final Params params;
    private final int givenCount;
    private final int reviewsCount;
    private final float rating;

    /**
     * Nothing is checked, so avatar, username and params may be null.
     */
    public User(long id, String avatar, String username, int lastVisit, boolean vip, Params params, int givenCount,
            int reviewsCount, float rating) {
        this.id = id;
        this.avatar = avatar;
        this.username = username;
        this.lastVisit = lastVisit;
        this.vip = vip;
        this.params = params;
        this.givenCount = givenCount;
        this.reviewsCount = reviewsCount;
        this.rating = rating;
    }

    public final String getAvatar() {
        return this.avatar;
    }

    public final int getGivenCount() {
        return this.givenCount;
    }

    public final long getId() {
        return this.id;
    }

    public final int getLastVisit() {
        return this.lastVisit;
    }

    public final Params getParams() {
        return this.params;
    }

    public final float getRating() {
        return this.rating;
    }

    public final int getReviewsCount() {
        return this.reviewsCount;
    }

    public final String getUsername() {
        return this.username;
    }

    public final boolean getVip() {
        return this.vip;
    }

    // Uses the default value for every argument whose bit is set in mask.
    public User(long id, String avatar, String username, int lastVisit, boolean vip, Params params, int givenCount,
            int reviewsCount, float rating, int mask, DefaultConstructorMarker marker) {
        // Bit 1 covers id and each next bit the next argument, up to 0x100 for rating; for
        // example, mask 0x21 zeroes id and nulls params while the rest pass through.
        this((mask & 1) != 0 ? 0L : id, (mask & 2) != 0 ? null : avatar, (mask & 4) != 0 ? null : username,
                (mask & 8) != 0 ? 0 : lastVisit, (mask & 0x10) != 0 ? false : vip, (mask & 0x20) == 0 ? params : null,
                (mask & 0x40) != 0 ? 0 : givenCount, (mask & 0x80) == 0 ? reviewsCount : 0,
                (mask & 0x100) != 0 ? 0.0F : rating);
    }

    public User() {
        // Mask 511 is 0x1FF, all nine bits set, so every field takes its default of 0, null or
        // false.
        this(0L, null, null, 0, false, null, 0, 0, 0.0F, 511, null);
    }

    @Override
    public int describeContents() {
        // Zero tells the framework that no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeLong(this.id);
        parcel.writeString(this.avatar);
        parcel.writeString(this.username);
        parcel.writeInt(this.lastVisit);
        // Booleans go as 1 or 0; the reader treats any non-zero int as true.
        parcel.writeInt(this.vip ? 1 : 0);
        Params params = this.params;
        // The 1 or 0 presence flag tells createFromParcel whether to read a nested Params or use
        // null.
        if (params != null) {
            parcel.writeInt(1);
            // Params writes its fields inline into the same parcel, between the flag and
            // givenCount.
            params.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeInt(this.givenCount);
        parcel.writeInt(this.reviewsCount);
        parcel.writeFloat(this.rating);
    }

    static {
        CREATOR = new User.Creator();
    }

    public static final class Creator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "in");
            User user;
            // Java evaluates these arguments left to right, so the reads follow the write order
            // exactly; reordering arguments would shift every later read onto the wrong field.
            user = new User(parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0 ? (Params) Params.CREATOR.createFromParcel(parcel) : null, parcel.readInt(),
                    parcel.readInt(), parcel.readFloat());
            return user;
        }

        @Override
        public final Object[] newArray(int size) {
            return new User[size];
        }
    }

    /**
     * Optional user settings: two strings, a bonus flag and category ids to exclude, also
     * parcelable.
     */
    public static final class Params implements Parcelable {
        private final String youtube;
        private final String instagram;
        private final boolean bonus;
        private final long[] excludeCategories;
        public static final Parcelable.Creator CREATOR;

        public Params(String youtube, String instagram, boolean bonus, long[] excludeCategories) {
            this.youtube = youtube;
            this.instagram = instagram;
            this.bonus = bonus;
            this.excludeCategories = excludeCategories;
        }

        public final boolean getBonus() {
            return this.bonus;
        }

        public final long[] getExcludeCategories() {
            return this.excludeCategories;
        }

        public final String getInstagram() {
            return this.instagram;
        }

        public final String getYoutube() {
            return this.youtube;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            parcel.writeString(this.youtube);
            parcel.writeString(this.instagram);
            parcel.writeInt(this.bonus ? 1 : 0);
            // The array is written with its length, which createLongArray reads back to size the
            // new array.
            parcel.writeLongArray(this.excludeCategories);
        }

        static {
            CREATOR = new User.Params.Creator();
        }

        public static final class Creator implements Parcelable.Creator {
            @Override
            public final Object createFromParcel(Parcel parcel) {
                Intrinsics.checkParameterIsNotNull(parcel, "in");
                // Reads in write order: two strings, the bonus int, then the long array.
                return new Params(parcel.readString(), parcel.readString(), parcel.readInt() != 0, parcel.createLongArray());
            }

            @Override
            public final Object[] newArray(int size) {
                return new Params[size];
            }
        }

    }
}
