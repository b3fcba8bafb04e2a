/*
 * Groups a user profile with a map of lot counts keyed by string and two arrays holding active and
 * finished lots, all fixed at construction.
 */
package by.dramebex.models;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class UserInfo {

    private final User profile;
    private final Map<String, Integer> lotsCount;
    private final Lot[] activeLots;
    private final Lot[] finishLots;

    public UserInfo(User profile, Map<String, Integer> lotsCount, Lot[] activeLots, Lot[] finishLots) {
        // All four arguments throw when null, though the map and arrays may be empty; they are
        // kept as the given references and are not copied.
        Intrinsics.checkNotNullParameter(profile, "profile");
        Intrinsics.checkNotNullParameter(lotsCount, "lotsCount");
        Intrinsics.checkNotNullParameter(activeLots, "activeLots");
        Intrinsics.checkNotNullParameter(finishLots, "finishLots");
        this.profile = profile;
        this.lotsCount = lotsCount;
        this.activeLots = activeLots;
        this.finishLots = finishLots;
    }

    public final Lot[] getActiveLots() {
        return activeLots;
    }

    public final Lot[] getFinishLots() {
        return finishLots;
    }

    public final Map<String, Integer> getLotsCount() {
        return lotsCount;
    }

    public final User getProfile() {
        return profile;
    }
}
