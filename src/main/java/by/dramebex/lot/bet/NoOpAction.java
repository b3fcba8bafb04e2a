package by.dramebex.lot.bet;

import kotlin.r;
import kotlin.x.d.k_2;

/**
 * A callback that does nothing, for a dialog button needing no action.
 */
final class NoOpAction extends k_2 implements kotlin.x.c.a {
    public static final NoOpAction INSTANCE = new NoOpAction();

    NoOpAction() {
        super(0);
    }

    @Override
    public final Object invoke() {
        doNothing();
        return r.a;
    }

    public final void doNothing() {
    }
}
