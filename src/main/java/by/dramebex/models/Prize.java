/*
 * Prize model that Android can pass in a Parcel, made of a required short title, an optional title
 * and an optional nested Data block of texts and two ints. writeToParcel writes the fields in a
 * fixed order and each Creator reads them back in that same order, so both sides must change
 * together. A null Data is marked by a leading int flag 0, and a present one by 1 followed by
 * Data's own fields.
 */
package by.dramebex.models;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Prize implements Parcelable {

    /**
     * May be null, since only shortTitle is checked in the constructor.
     */
    private final String title;
    private final String shortTitle;
    private final Data data;

    public static final Parcelable.Creator<Prize> CREATOR = new Creator();

    public Prize(String title, String shortTitle, Data data) {
        Intrinsics.checkNotNullParameter(shortTitle, "shortTitle");
        this.title = title;
        this.shortTitle = shortTitle;
        this.data = data;
    }

    /**
     * Empty body, so calling it has no effect.
     */
    public static void getTitle$annotations() {
    }

    @Override
    public int describeContents() {
        // Returns 0, meaning the parcel holds no special objects such as file descriptors.
        return 0;
    }

    public final Data getData() {
        return data;
    }

    public final String getShortTitle() {
        return shortTitle;
    }

    public final String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "out");
        // Strings go first, title then shortTitle, and Creator reads them in that order.
        parcel.writeString(title);
        parcel.writeString(shortTitle);
        Data data = this.data;
        // For a null Data only the flag 0 is written, so Creator reads 0, stores null and reads
        // nothing more for this prize.
        if (data == null) {
            parcel.writeInt(0);
            return;
        }
        // Flag 1 tells Creator to read a Data next, and Data's fields follow right after it in the
        // same parcel.
        parcel.writeInt(1);
        data.writeToParcel(parcel, flags);
    }

    /**
     * Holds the texts, token, type and two counts of a prize; button is the only field that throws
     * when null.
     */
    public static final class Data implements Parcelable {
        public static final Parcelable.Creator<Data> CREATOR = new Creator();
        private final String title;
        private final String description;
        private final String doubledTitle;
        private final String doubledDescription;
        private final String doubledButton;
        private final String button;
        private final String action;
        private final String token;
        private final String type;
        private final int amount;
        private final int availableGames;

        public Data(String title, String description, String doubledTitle, String doubledDescription, String doubledButton, String button, String action, String token, String type, int amount, int availableGames) {
            Intrinsics.checkNotNullParameter(button, "button");
            this.title = title;
            this.description = description;
            this.doubledTitle = doubledTitle;
            this.doubledDescription = doubledDescription;
            this.doubledButton = doubledButton;
            this.button = button;
            this.action = action;
            this.token = token;
            this.type = type;
            this.amount = amount;
            this.availableGames = availableGames;
        }

        // Bit 1024 of the mask replaces availableGames with its default value.
        public Data(String title, String description, String doubledTitle, String doubledDescription, String doubledButton, String button, String action, String token, String type, int amount, int availableGames, int mask, DefaultConstructorMarker marker) {
            // For example, mask 1024 with availableGames 5 stores 0, while any other bits in the
            // mask leave their arguments unchanged here.
            this(title, description, doubledTitle, doubledDescription, doubledButton, button, action, token, type, amount, (mask & 1024) != 0 ? 0 : availableGames);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public final String getAction() {
            return action;
        }

        public final int getAmount() {
            return amount;
        }

        public final int getAvailableGames() {
            return availableGames;
        }

        public final String getButton() {
            return button;
        }

        public final String getDescription() {
            return description;
        }

        public final String getDoubledButton() {
            return doubledButton;
        }

        public final String getDoubledDescription() {
            return doubledDescription;
        }

        public final String getDoubledTitle() {
            return doubledTitle;
        }

        public final String getTitle() {
            return title;
        }

        public final String getToken() {
            return token;
        }

        public final String getType() {
            return type;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            Intrinsics.checkNotNullParameter(parcel, "out");
            // Writes nine strings and then amount and availableGames; Data.Creator reads exactly
            // this sequence, so reordering either side mixes up the fields.
            parcel.writeString(title);
            parcel.writeString(description);
            parcel.writeString(doubledTitle);
            parcel.writeString(doubledDescription);
            parcel.writeString(doubledButton);
            parcel.writeString(button);
            parcel.writeString(action);
            parcel.writeString(token);
            parcel.writeString(type);
            parcel.writeInt(amount);
            parcel.writeInt(availableGames);
        }

        public static final class Creator implements Parcelable.Creator<Data> {
            @Override
            public final Data createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "parcel");
                // Arguments are read left to right in the write order; a null sixth string lands
                // in button and makes the constructor throw.
                return new Data(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt());
            }

            @Override
            public final Data[] newArray(int size) {
                // Returns an array of the given size whose slots are all null.
                return new Data[size];
            }
        }
    }

    public static final class Creator implements Parcelable.Creator<Prize> {
        @Override
        public final Prize createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Reads title and shortTitle, then the flag: 0 gives a null Data, and any other value
            // reads a Data from the bytes that follow.
            return new Prize(parcel.readString(), parcel.readString(), parcel.readInt() == 0 ? null : Data.CREATOR.createFromParcel(parcel));
        }

        @Override
        public final Prize[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new Prize[size];
        }
    }
}
