/*
 * Holds a lot id and its bet count; the id is fixed, while the count can be changed in place.
 */
package by.dramebex.database.entity;

public final class LotInfoEntity {

    private final long id;
    private int betCount;

    public LotInfoEntity(long id, int betCount) {
        this.id = id;
        this.betCount = betCount;
    }

    public long getId() {
        return id;
    }

    public int getBetCount() {
        return betCount;
    }

    public void setBetCount(int betCount) {
        this.betCount = betCount;
    }
}
