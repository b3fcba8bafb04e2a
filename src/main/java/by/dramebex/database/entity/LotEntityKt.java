/*
 * Wraps a Lot in a LotEntity keyed by the lot's own id.
 */
package by.dramebex.database.entity;

import by.dramebex.models.Lot;

public final class LotEntityKt {
    public static final LotEntity toEntity(Lot lot) {
        return new LotEntity(lot.getId(), lot);
    }
}
