/*
 * Extends User with profile data: karma, referral code, distance, location, creation and promo
 * expiry values, each set once by the constructor and read through getters. The inherited User
 * part is built from fixed default arguments rather than from these parameters.
 */
package by.dramebex.models;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UserProfile extends User {

    private final int karma;
    private final String referralCode;
    private final int distance;
    private final Location geo;
    private final int createdAt;
    private final int promoExpiredAt;

    public UserProfile(int karma, String referralCode, int distance, Location geo, int createdAt, int promoExpiredAt) {
        // Mask 511 and the zero, null and false values are passed to User; none of this
        // constructor's arguments reach the superclass.
        super(0L, null, null, 0, false, null, 0, 0, 0.0F, 511, null);
        this.karma = karma;
        this.referralCode = referralCode;
        this.distance = distance;
        this.geo = geo;
        this.createdAt = createdAt;
        this.promoExpiredAt = promoExpiredAt;
    }

    public static void karma$annotations() {
    }

    public UserProfile(int karma, String referralCode, int distance, Location geo, int createdAt, int promoExpiredAt, int mask, DefaultConstructorMarker marker) {
        // Only bit 1 is honoured: mask 1 with karma 40 stores 0, while the other five arguments
        // pass through unchanged.
        this((mask & 1) != 0 ? 0 : karma, referralCode, distance, geo, createdAt, promoExpiredAt);
    }

    public final int getCreatedAt() {
        return this.createdAt;
    }

    public final int getDistance() {
        return this.distance;
    }

    public final Location getGeo() {
        return this.geo;
    }

    public final int getKarma() {
        return this.karma;
    }

    public final int getPromoExpiredAt() {
        return this.promoExpiredAt;
    }

    public final String getReferralCode() {
        return this.referralCode;
    }
}
