/*
 * Bundles a required user profile with three optional lot arrays named give, get and promotion;
 * the arrays are stored and returned as the same references, so changes made through them are
 * shared with the caller.
 */
package by.dramebex.models;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileInfo {

    private final UserProfile profile;
    private final Lot[] give;
    private final Lot[] get;
    private final Lot[] promotion;

    public ProfileInfo(UserProfile profile, Lot[] give, Lot[] get, Lot[] promotion) {
        // Only profile is checked, so any of the three arrays may be null.
        Intrinsics.checkNotNullParameter(profile, "profile");
        this.profile = profile;
        this.give = give;
        this.get = get;
        this.promotion = promotion;
    }

    public final Lot[] getGet() {
        return get;
    }

    public final Lot[] getGive() {
        return give;
    }

    public final UserProfile getProfile() {
        return profile;
    }

    public final Lot[] getPromotion() {
        return promotion;
    }
}
