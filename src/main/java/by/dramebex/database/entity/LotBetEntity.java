/*
 * Holds a LotBet with its own id and the id of the lot it belongs to. The lot id is supplied by
 * the caller rather than read from the bet.
 */
package by.dramebex.database.entity;

import by.dramebex.models.LotBet;

/**
 * Entity representing a LotBet
 */
public final class LotBetEntity {
    private final long id;
    /**
     * Set from the argument passed to LotBetEntityKt.toEntity, not from the bet.
     */
    private final long lotId;
    private final LotBet lotBet;

    public LotBetEntity(long id, long lotId, LotBet lotBet) {
        this.id = id;
        this.lotId = lotId;
        this.lotBet = lotBet;
    }

    public final long getId() {
        return id;
    }

    public final LotBet getLotBet() {
        return lotBet;
    }

    public final long getLotId() {
        return lotId;
    }
}
