/*
 * Builds three identical lookup tables indexed by FeedType ordinal, in which create maps to 1, bet
 * maps to 2 and every other constant stays 0. A switch can then branch on these small fixed
 * numbers instead of on the ordinals themselves.
 */
package by.dramebex.feed.my;

import by.dramebex.network.Services;

public final class FeedTypeSwitchMap {
    public static final int[] $SwitchMap$by$giveaway$network$Services$FeedType = new int[Services.FeedType.values().length];
    public static final int[] $SwitchMap$by$giveaway$network$Services$FeedType$;
    public static final int[] $SwitchMap$by$giveaway$network$Services$FeedType$$;

    static {
        // The tables are filled by ordinal when the class loads. Any FeedType constant other than
        // create and bet reads as 0, including constants added later.
        $SwitchMap$by$giveaway$network$Services$FeedType[Services.FeedType.create.ordinal()] = 1;
        $SwitchMap$by$giveaway$network$Services$FeedType[Services.FeedType.bet.ordinal()] = 2;
        $SwitchMap$by$giveaway$network$Services$FeedType$ = new int[Services.FeedType.values().length];
        $SwitchMap$by$giveaway$network$Services$FeedType$[Services.FeedType.create.ordinal()] = 1;
        $SwitchMap$by$giveaway$network$Services$FeedType$[Services.FeedType.bet.ordinal()] = 2;
        $SwitchMap$by$giveaway$network$Services$FeedType$$ = new int[Services.FeedType.values().length];
        $SwitchMap$by$giveaway$network$Services$FeedType$$[Services.FeedType.create.ordinal()] = 1;
        $SwitchMap$by$giveaway$network$Services$FeedType$$[Services.FeedType.bet.ordinal()] = 2;
    }
}
