/*
 * Carries the outcome of a social login: a success flag, the provider type, user id, token,
 * profile fields, email and an error message. Fields are set only in the constructor, and equals
 * and hashCode compare every field. It travels between components as a Parcelable, written by
 * writeToParcel and rebuilt by LoginResultCreator in the same field order. The masked constructor
 * lets callers pass some values and have the rest nulled.
 */
package bz.cyleria.sociallogin;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LoginResult implements Parcelable {
    /**
     * Android uses CREATOR to rebuild instances from a Parcel, for example when
     * Intent.getParcelableExtra reads one back.
     */
    public static final Parcelable.Creator CREATOR = new LoginResultCreator();

    public final boolean isSuccess() {
        return this.isSuccess;
    }

    @NotNull
    public final SocialLogin.LoginType getLoginType() {
        return this.loginType;
    }

    @Nullable
    public final String getId() {
        return this.id;
    }

    @Nullable
    public final String getToken() {
        return this.token;
    }

    @Nullable
    public final String getEmail() {
        return this.email;
    }

    @Nullable
    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public LoginResult(boolean isSuccess, @NotNull SocialLogin.LoginType loginType, @Nullable String id, @Nullable String token, @Nullable String firstName, @Nullable String lastName, @Nullable String avatar, @Nullable String email, @Nullable String errorMessage) {
        super();
        this.isSuccess = isSuccess;
        this.loginType = loginType;
        this.id = id;
        this.token = token;
        this.firstName = firstName;
        this.lastName = lastName;
        this.avatar = avatar;
        this.email = email;
        this.errorMessage = errorMessage;
    }

    // Each optional argument whose bit is set in mask is replaced by null
    public LoginResult(boolean isSuccess, SocialLogin.LoginType loginType, String id, String token, String firstName, String lastName, String avatar, String email, String errorMessage, int mask, DefaultConstructorMarker marker) {
        // Bits 1 and 2 are not checked, so isSuccess and loginType are always used as passed; for
        // example mask 368, which is 16+32+64+256, keeps id, token and email and nulls the rest.
        this(isSuccess, loginType,
                (mask & 4) != 0 ? null : id,
                (mask & 8) != 0 ? null : token,
                (mask & 16) != 0 ? null : firstName,
                (mask & 32) != 0 ? null : lastName,
                (mask & 64) != 0 ? null : avatar,
                (mask & 128) != 0 ? null : email,
                (mask & 256) != 0 ? null : errorMessage);
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(@Nullable Object other) {
        // The same instance is equal at once; otherwise the other object must be a LoginResult
        // that matches on every field, with Intrinsics.areEqual treating two nulls as equal.
        if (this != other) {
            if (other instanceof LoginResult) {
                LoginResult result = (LoginResult)other;
                if (this.isSuccess == result.isSuccess && Intrinsics.areEqual(this.loginType, result.loginType) && Intrinsics.areEqual(this.id, result.id) && Intrinsics.areEqual(this.token, result.token) && Intrinsics.areEqual(this.firstName, result.firstName) && Intrinsics.areEqual(this.lastName, result.lastName) && Intrinsics.areEqual(this.avatar, result.avatar) && Intrinsics.areEqual(this.email, result.email) && Intrinsics.areEqual(this.errorMessage, result.errorMessage)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        // Starts from 1 or 0 for the flag, then for each further field multiplies by 31 and adds
        // that field's hash, with null adding 0; a true flag with every later field null gives 31
        // to the eighth power, wrapped to int.
        int result = this.isSuccess ? 1 : 0;
        SocialLogin.LoginType type = this.loginType;
        result = (result * 31 + (type != null ? type.hashCode() : 0)) * 31;
        String value = this.id;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.token;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.firstName;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.lastName;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.avatar;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.email;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.errorMessage;
        return result + (value != null ? value.hashCode() : 0);
    }

    @NotNull
    public String toString() {
        return "LoginResult(isSuccess=" + this.isSuccess + ", loginType=" + this.loginType + ", id=" + this.id + ", token=" + this.token + ", firstName=" + this.firstName + ", lastName=" + this.lastName + ", avatar=" + this.avatar + ", email=" + this.email + ", errorMessage=" + this.errorMessage + ")";
    }

    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        // The flag is written as an int 1 or 0, and createFromParcel reads any nonzero value as
        // true.
        byte successFlag = 0;
        if (this.isSuccess) {
            successFlag = 1;
        }

        parcel.writeInt(successFlag);
        // The type is written by enum name and rebuilt with valueOf, so a name unknown to the
        // reading side throws IllegalArgumentException.
        parcel.writeString(this.loginType.name());
        // The strings follow in the exact order the constructor takes them in createFromParcel;
        // reordering either side shifts every later field.
        parcel.writeString(this.id);
        parcel.writeString(this.token);
        parcel.writeString(this.firstName);
        parcel.writeString(this.lastName);
        parcel.writeString(this.avatar);
        parcel.writeString(this.email);
        parcel.writeString(this.errorMessage);
    }

    private final boolean isSuccess;
    @NotNull
    private final SocialLogin.LoginType loginType;
    @Nullable
    private final String id;
    @Nullable
    private final String token;
    @Nullable
    private final String firstName;
    @Nullable
    private final String lastName;
    @Nullable
    private final String avatar;
    @Nullable
    private final String email;
    @Nullable
    private String errorMessage;

    public static final class LoginResultCreator implements Parcelable.Creator {
        @NotNull
        public LoginResult createFromParcel(@NotNull Parcel in) {
            // Reads fields in the order writeToParcel wrote them; readString returns null for a
            // string written as null, so nullable fields survive the round trip.
            return new LoginResult(in.readInt() != 0, SocialLogin.LoginType.valueOf(in.readString()), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @NotNull
        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    }
}
