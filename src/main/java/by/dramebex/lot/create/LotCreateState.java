/*
 * Holds the nineteen values of a lot-creation form and lets them travel between Android components
 * as a Parcelable. Most fields change through setters. The image list is fixed per instance, but
 * its contents change through getImages. writeToParcel and LotCreateStateCreator.createFromParcel
 * share one field order that both must follow. The no-argument constructor goes through the
 * default-arguments constructor, so every field starts at a default value.
 */
package by.dramebex.lot.create;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class LotCreateState implements Parcelable {
    @NotNull
    private final ArrayList<String> images;

    /**
     * Returns the stored list itself, not a copy, so callers add or remove images by mutating it;
     * there is no setter because the field is final.
     */
    public final ArrayList<String> getImages() {
        return images;
    }
    @androidx.annotation.Nullable
    private Intent intent;

    @androidx.annotation.Nullable
    public final Intent getIntent() {
        return intent;
    }

    private long deadline;

    public final long getDeadline() {
        return deadline;
    }

    private boolean enabled;

    public final boolean isEnabled() {
        return enabled;
    }

    private boolean autoStart;
    @NotNull
    private String sourceImage;
    @androidx.annotation.Nullable
    private LatLng location;
    private int photoMin;
    private int photoMax;
    private int timeLimit;
    private boolean withCoupon;
    @NotNull
    private String description;
    @NotNull
    private String promoLink;
    @NotNull
    private String promoLinkText;
    private boolean featured;
    @NotNull
    private String type;
    private int minCount;
    private int quantity;
    @NotNull
    private String instruction;

    public final boolean isAutoStart() {
        return autoStart;
    }

    @NotNull
    public final String getSourceImage() {
        return sourceImage;
    }

    @androidx.annotation.Nullable
    public final LatLng getLocation() {
        return location;
    }

    public final int getPhotoMin() {
        return photoMin;
    }

    public final int getPhotoMax() {
        return photoMax;
    }

    public final int getTimeLimit() {
        return timeLimit;
    }

    public final boolean isWithCoupon() {
        return withCoupon;
    }

    @NotNull
    public final String getDescription() {
        return description;
    }

    @NotNull
    public final String getPromoLink() {
        return promoLink;
    }

    @NotNull
    public final String getPromoLinkText() {
        return promoLinkText;
    }

    public final boolean isFeatured() {
        return featured;
    }

    @NotNull
    public final String getType() {
        return type;
    }

    public final int getMinCount() {
        return minCount;
    }

    public final int getQuantity() {
        return quantity;
    }

    @NotNull
    public final String getInstruction() {
        return instruction;
    }

    public final void setIntent(@androidx.annotation.Nullable Intent intent) {
        this.intent = intent;
    }

    public final void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public final void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * String setters reject null through checkNotNullParameter, while the primitive fields and the
     * nullable intent and location take any value.
     */
    public final void setSourceImage(@NotNull String sourceImage) {
        Intrinsics.checkNotNullParameter(sourceImage, "<set-?>");

        this.sourceImage = sourceImage;
    }

    public final void setLocation(@androidx.annotation.Nullable LatLng location) {
        this.location = location;
    }

    public final void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public final void setWithCoupon(boolean withCoupon) {
        this.withCoupon = withCoupon;
    }

    public final void setDescription(@NotNull String description) {
        Intrinsics.checkNotNullParameter(description, "<set-?>");

        this.description = description;
    }

    public final void setPromoLink(@NotNull String promoLink) {
        Intrinsics.checkNotNullParameter(promoLink, "<set-?>");

        this.promoLink = promoLink;
    }

    public final void setPromoLinkText(@NotNull String promoLinkText) {
        Intrinsics.checkNotNullParameter(promoLinkText, "<set-?>");

        this.promoLinkText = promoLinkText;
    }

    public final void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public final void setType(@NotNull String type) {
        Intrinsics.checkNotNullParameter(type, "<set-?>");

        this.type = type;
    }

    public final void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public final void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public final void setInstruction(@NotNull String instruction) {
        Intrinsics.checkNotNullParameter(instruction, "<set-?>");

        this.instruction = instruction;
    }

    public final void setPhotoMin(int photoMin) {
        this.photoMin = photoMin;
    }

    public final void setPhotoMax(int photoMax) {
        this.photoMax = photoMax;
    }

    /**
     * Primary constructor: takes every field in declaration order and rejects null for any of the
     * seven non-null references; the other constructors and the parcel creator all end here.
     */
    public LotCreateState(@NotNull ArrayList<String> images,
                          @androidx.annotation.Nullable Intent intent,
                          long deadline, boolean enabled,
                          boolean autoStart,
                          @NotNull String sourceImage,
                          @androidx.annotation.Nullable LatLng location,
                          int photoMin,
                          int photoMax,
                          int timeLimit,
                          boolean withCoupon,
                          @NotNull String description,
                          @NotNull String promoLink,
                          @NotNull String promoLinkText,
                          boolean featured,
                          @NotNull String type,
                          int minCount,
                          int quantity,
                          @NotNull String instruction) {
        Intrinsics.checkNotNullParameter(images, "images");
        Intrinsics.checkNotNullParameter(sourceImage, "sourceImage");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(promoLink, "promoLink");
        Intrinsics.checkNotNullParameter(promoLinkText, "promoLinkText");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(instruction, "instruction");

        // The list is stored as passed, so the caller and this instance share it.
        this.images = images;
        this.intent = intent;
        this.deadline = deadline;
        this.enabled = enabled;
        this.autoStart = autoStart;
        this.sourceImage = sourceImage;
        this.location = location;
        this.photoMin = photoMin;
        this.photoMax = photoMax;
        this.timeLimit = timeLimit;
        this.withCoupon = withCoupon;
        this.description = description;
        this.promoLink = promoLink;
        this.promoLinkText = promoLinkText;
        this.featured = featured;
        this.type = type;
        this.minCount = minCount;
        this.quantity = quantity;
        this.instruction = instruction;
    }

    // Default-arguments constructor: each set bit of the mask replaces that argument with its default value
    public LotCreateState(ArrayList images, Intent intent, long deadline, boolean enabled, boolean autoStart,
                          String sourceImage, LatLng location, int photoMin, int photoMax, int timeLimit,
                          boolean withCoupon, String description, String promoLink, String promoLinkText,
                          boolean featured, String type, int minCount, int quantity, String instruction,
                          int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Defaults: empty images list, null intent, deadline 6, enabled false, autoStart true,
        // sourceImage "gallery", null location, photoMin 24, photoMax 504, timeLimit 30,
        // withCoupon false, three empty texts, featured false, type "auction", minCount 5,
        // quantity 1, empty instruction. Bit n maps to the nth argument, so a mask of 0x20 alone
        // replaces only sourceImage; location and instruction test the bit with == 0 in reverse
        // form but choose the same way.
        this((mask & 1) != 0 ? new ArrayList() : images, (mask & 2) != 0 ? null : intent,
                (mask & 4) != 0 ? 6L : deadline, (mask & 8) != 0 ? false : enabled,
                (mask & 0x10) != 0 ? true : autoStart, (mask & 0x20) != 0 ? "gallery" : sourceImage,
                (mask & 0x40) == 0 ? location : null, (mask & 0x80) != 0 ? 24 : photoMin,
                (mask & 0x100) != 0 ? 504 : photoMax, (mask & 0x200) != 0 ? 30 : timeLimit,
                (mask & 0x400) != 0 ? false : withCoupon, (mask & 0x800) != 0 ? "" : description,
                (mask & 0x1000) != 0 ? "" : promoLink, (mask & 0x2000) != 0 ? "" : promoLinkText,
                (mask & 0x4000) != 0 ? false : featured, (mask & 0x8000) != 0 ? "auction" : type,
                (mask & 0x10000) != 0 ? 5 : minCount, (mask & 0x20000) != 0 ? 1 : quantity,
                (mask & 0x40000) == 0 ? instruction : "");
    }

    public LotCreateState() {
        // 524287 is 2^19 − 1, which sets all nineteen bits, so every placeholder argument passed
        // here is discarded and each field gets its default.
        this(null, null, 0L, false, false, null, null, 0, 0, 0, false, null, null, null, false, null, 0, 0, null,
                524287, null);
    }

    /**
     * Returns 0, so no special contents such as file descriptors are flagged.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Write order must stay identical to the read order in createFromParcel; adding, removing
        // or reordering a field on one side alone shifts every later read.
        Intrinsics.checkNotNullParameter(dest, "parcel");

        ArrayList<String> images = this.images;
        // The list goes out as a count followed by that many strings; the reader uses this count
        // to size its list and to stop its loop.
        dest.writeInt(images.size());
        for (String image : images) {
            dest.writeString(image);
        }

        // The intent is written as a Parcelable with the caller's flags, so the reader needs a
        // class loader to restore it.
        dest.writeParcelable(this.intent, flags);
        dest.writeLong(this.deadline);
        // Booleans go out as 1 or 0 and come back as true for any nonzero int.
        dest.writeInt(this.enabled ? 1 : 0);
        dest.writeInt(this.autoStart ? 1 : 0);
        dest.writeString(this.sourceImage);
        LatLng location = this.location;
        // Location gets a presence marker: 1 followed by its own parcel data, or 0 alone, so the
        // reader knows whether to call LatLng.CREATOR.
        if (location != null) {
            dest.writeInt(1);
            location.writeToParcel(dest, 0);
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(this.photoMin);
        dest.writeInt(this.photoMax);
        dest.writeInt(this.timeLimit);
        dest.writeInt(this.withCoupon ? 1 : 0);
        dest.writeString(this.description);
        dest.writeString(this.promoLink);
        dest.writeString(this.promoLinkText);
        dest.writeInt(this.featured ? 1 : 0);
        dest.writeString(this.type);
        dest.writeInt(this.minCount);
        dest.writeInt(this.quantity);
        dest.writeString(this.instruction);
    }public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }public static final class LotCreateStateCreator implements Creator {
        @Override
        @NotNull
        public Object createFromParcel(@NotNull Parcel in) {
            Intrinsics.checkNotNullParameter(in, "in");

            int size = in.readInt();
            ArrayList<String> images = new ArrayList<>(size);

            // Counts the written size down to zero; a count of 0 leaves the list empty.
            while (size != 0) {
                images.add(in.readString());
                --size;
            }

            // Uses this class's loader so the Intent and anything it holds can be unmarshalled.
            Intent intent = (Intent) in.readParcelable(LotCreateState.class.getClassLoader());
            long deadline = in.readLong();
            boolean enabled = in.readInt() != 0;
            boolean autoStart = in.readInt() != 0;
            String sourceImage = in.readString();
            // Reads a LatLng only when the preceding marker is nonzero, matching the marker
            // written above.
            LatLng location = in.readInt() != 0 ? LatLng.CREATOR.createFromParcel(in) : null;
            int photoMin = in.readInt();
            int photoMax = in.readInt();
            int timeLimit = in.readInt();
            boolean withCoupon = in.readInt() != 0;
            String description = in.readString();
            String promoLink = in.readString();
            String promoLinkText = in.readString();
            boolean featured = in.readInt() != 0;
            String type = in.readString();
            int minCount = in.readInt();
            int quantity = in.readInt();
            String instruction = in.readString();
            return new LotCreateState(images, intent, deadline, enabled, autoStart, sourceImage, location, photoMin,
                    photoMax, timeLimit, withCoupon, description, promoLink, promoLinkText, featured, type, minCount,
                    quantity, instruction);
        }

        @Override
        @NotNull
        public Object[] newArray(int size) {
            // Allocates a typed array for Parcel's array helpers; its elements start as null.
            return (Object[]) (new LotCreateState[size]);
        }
    }

    static {
        new Companion(null);
        // Android looks up a public static field named CREATOR on Parcelable classes, so this
        // assignment must run for parcels of this type to be readable.
        CREATOR = new LotCreateStateCreator();
    }

    public static final Creator CREATOR;
}
