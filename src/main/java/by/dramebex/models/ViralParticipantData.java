package by.dramebex.models;

import com.google.firebase.firestore.t;

import java.util.ArrayList;

import kotlin.x.d.g_2;

public final class ViralParticipantData {

    @t("winner_numbers")
    public final ArrayList<Long> winnerNumbers;

    @t("start_share")
    public final boolean startShare;

    public ViralParticipantData(boolean startShare, ArrayList<Long> winnerNumbers) {
        this.startShare = startShare;
        this.winnerNumbers = winnerNumbers;
    }

    public ViralParticipantData(boolean startShare, ArrayList winnerNumbers, int mask, g_2 marker) {
        // Bit 1 of mask forces startShare to false and bit 2 forces winnerNumbers to null.
        this((mask & 1) != 0 ? false : startShare, (mask & 2) != 0 ? null : winnerNumbers);
    }

    public ViralParticipantData() {
        // Mask 3 sets both bits, giving false and null.
        this(false, null, 3, null);
    }
}
