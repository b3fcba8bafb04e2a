/*
 * Holds a participant's share flag and winning numbers, mapped to the Firestore fields start_share
 * and winner_numbers; the no-argument constructor yields false and null.
 */
package by.dramebex.models;

import com.google.firebase.firestore.PropertyName;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ViralParticipantData {

    @PropertyName("winner_numbers")
    public final ArrayList<Long> winnerNumbers;

    @PropertyName("start_share")
    public final boolean startShare;

    public ViralParticipantData(boolean startShare, ArrayList<Long> winnerNumbers) {
        this.startShare = startShare;
        this.winnerNumbers = winnerNumbers;
    }

    public ViralParticipantData(boolean startShare, ArrayList winnerNumbers, int mask, DefaultConstructorMarker marker) {
        // Bit 1 forces startShare to false and bit 2 forces winnerNumbers to null; mask 3 applies
        // both.
        this((mask & 1) != 0 ? false : startShare, (mask & 2) != 0 ? null : winnerNumbers);
    }

    public ViralParticipantData() {
        this(false, null, 3, null);
    }
}
