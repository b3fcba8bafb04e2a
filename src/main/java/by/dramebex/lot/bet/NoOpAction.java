/*
 * Shared zero-argument callback that does nothing and returns Unit, for APIs that require an
 * action.
 */
package by.dramebex.lot.bet;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

final class NoOpAction extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final NoOpAction INSTANCE = new NoOpAction();

    NoOpAction() {
        super(0);
    }

    @Override
    public final Object invoke() {
        doNothing();
        return Unit.INSTANCE;
    }

    public final void doNothing() {
    }
}
