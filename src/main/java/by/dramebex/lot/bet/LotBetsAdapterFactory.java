/*
 * Singleton zero-argument function that builds a new LotBetsAdapter; LotBetsFragment hands it to
 * lazy so the adapter is created only on first use.
 */
package by.dramebex.lot.bet;

import kotlin.jvm.internal.Lambda;

final class LotBetsAdapterFactory extends Lambda<LotBetsAdapter> implements kotlin.jvm.functions.Function0<LotBetsAdapter> {
    public static final LotBetsAdapterFactory INSTANCE = new LotBetsAdapterFactory();

    LotBetsAdapterFactory() {
        super(0);
    }

    @Override
    public final LotBetsAdapter invoke() {
        return new LotBetsAdapter();
    }
}
