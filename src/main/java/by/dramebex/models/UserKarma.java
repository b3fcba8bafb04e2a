/*
 * Holds a user's karma and held karma as nullable integers, the held value mapped to the Firestore
 * field karma_hold.
 */
package by.dramebex.models;

import com.google.firebase.firestore.PropertyName;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UserKarma {

    public final Integer karma;

    @PropertyName("karma_hold")
    public final Integer karmaHold;

    public UserKarma(Integer karma, Integer karmaHold) {
        this.karma = karma;
        this.karmaHold = karmaHold;
    }

    public UserKarma(Integer karma, Integer karmaHold, int mask, DefaultConstructorMarker marker) {
        // Bit 1 nulls karma and bit 2 nulls karmaHold, so mask 3 from the no-argument constructor
        // leaves both null.
        this((mask & 1) != 0 ? null : karma, (mask & 2) != 0 ? null : karmaHold);
    }

    public UserKarma() {
        this(null, null, 3, null);
    }
}
