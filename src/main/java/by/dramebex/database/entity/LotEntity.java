/*
 * Holds a Lot with its id in final fields; LotEntityKt.toEntity copies that id from the lot
 * itself.
 */
package by.dramebex.database.entity;

import by.dramebex.models.Lot;

/**
 * Entity representing a Lot
 */
public final class LotEntity {
    private final long id;
    private final Lot lot;

    public LotEntity(long id, Lot lot) {
        this.id = id;
        this.lot = lot;
    }

    public final long getId() {
        return id;
    }

    public final Lot getLot() {
        return lot;
    }
}
