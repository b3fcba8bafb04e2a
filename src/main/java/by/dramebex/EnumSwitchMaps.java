/*
 * Tables from enum ordinal to a small case number so a switch can branch on an int; each array has
 * its enum's values().length slots, so every ordinal is in range.
 */
package by.dramebex;

import by.dramebex.network.Services;

import bz.cyleria.sociallogin.SocialLogin;

public final class EnumSwitchMaps {
    /**
     * FB gives 1, VK 2, GOOGLE 3; other LoginType constants keep the default 0.
     */
    public static final int[] $SwitchMap$bz$cyleria$sociallogin$SocialLogin$b = new int[SocialLogin.LoginType.values().length];
    public static final int[] $SwitchMap$by$giveaway$network$Services$FeedType;
    public static final int[] $SwitchMap$by$giveaway$network$Services$FeedType$;

    static {
        $SwitchMap$bz$cyleria$sociallogin$SocialLogin$b[SocialLogin.LoginType.FB.ordinal()] = 1;
        $SwitchMap$bz$cyleria$sociallogin$SocialLogin$b[SocialLogin.LoginType.VK.ordinal()] = 2;
        $SwitchMap$bz$cyleria$sociallogin$SocialLogin$b[SocialLogin.LoginType.GOOGLE.ordinal()] = 3;
        $SwitchMap$by$giveaway$network$Services$FeedType = new int[Services.FeedType.values().length];
        $SwitchMap$by$giveaway$network$Services$FeedType[Services.FeedType.create.ordinal()] = 1;
        $SwitchMap$by$giveaway$network$Services$FeedType[Services.FeedType.bet.ordinal()] = 2;
        // Same entries, create 1 and bet 2, as the table above.
        $SwitchMap$by$giveaway$network$Services$FeedType$ = new int[Services.FeedType.values().length];
        $SwitchMap$by$giveaway$network$Services$FeedType$[Services.FeedType.create.ordinal()] = 1;
        $SwitchMap$by$giveaway$network$Services$FeedType$[Services.FeedType.bet.ordinal()] = 2;
    }
}
