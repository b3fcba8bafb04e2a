/*
 * Wraps a LotBet, taking the id from the bet and lotId from the caller.
 */
package by.dramebex.database.entity;

import by.dramebex.models.LotBet;

public final class LotBetEntityKt {
    public static final LotBetEntity toEntity(LotBet lotBet, long lotId) {
        return new LotBetEntity(lotBet.getId(), lotId, lotBet);
    }
}
