/*
 * Parcelable tag description with a required title, an optional image and description, and a user
 * id. Fields are written and read back by position in the order title, image, userId, description.
 */
package by.dramebex.models;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class TagInfo implements Parcelable {

    private final String title;
    private final String image;
    private final long userId;
    private final String description;

    public static final Parcelable.Creator<TagInfo> CREATOR = new Creator();

    public TagInfo(String title, String image, long userId, String description) {
        // Throws when title is null, including when a parcel supplies a null first string.
        Intrinsics.checkNotNullParameter(title, "title");
        this.title = title;
        this.image = image;
        this.userId = userId;
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final String getDescription() {
        return description;
    }

    public final String getImage() {
        return image;
    }

    public final String getTitle() {
        return title;
    }

    public final long getUserId() {
        return userId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "out");
        // Order must match Creator.createFromParcel, which reads three strings around one long at
        // the same positions.
        parcel.writeString(title);
        parcel.writeString(image);
        parcel.writeLong(userId);
        parcel.writeString(description);
    }

    public static final class Creator implements Parcelable.Creator<TagInfo> {
        @Override
        public final TagInfo createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // readLong sits between the second and third readString to match the write order;
            // moving it would shift every field that follows.
            return new TagInfo(parcel.readString(), parcel.readString(), parcel.readLong(), parcel.readString());
        }

        @Override
        public final TagInfo[] newArray(int size) {
            return new TagInfo[size];
        }
    }
}
