package by.dramebex.lot.bet;

import kotlin.x.d.k_2;

/**
 * Returns a new LotBetsAdapter on each call. The fragment wraps it to keep one.
 */
final class LotBetsAdapterFactory extends k_2<LotBetsAdapter> implements kotlin.x.c.a<LotBetsAdapter> {
    public static final LotBetsAdapterFactory INSTANCE = new LotBetsAdapterFactory();

    LotBetsAdapterFactory() {
        super(0);
    }

    @Override
    public final LotBetsAdapter invoke() {
        return new LotBetsAdapter();
    }
}
