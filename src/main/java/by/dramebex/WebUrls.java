package by.dramebex;

import bz.cyleria.libs.AppUtilsKt;

import by.dramebex.app.R;

/**
 * Interface fields are public static final and are computed once, on first use of WebUrls. For
 * example, aboutUrl is the share base plus "/info/about".
 */
public interface WebUrls {

    String infoUrl = AppUtilsKt.getString2(R.string.base_share_url) + "/info/";

    String aboutUrl = infoUrl + "about";
    String howToWinUrl = infoUrl + "how-to-win";
    String howItWorksUrl = infoUrl + "howitworks";

    String awesomeUrl = infoUrl + "awesome";
    String faqUrl = infoUrl + "faq";
    String bestPracticesUrl = infoUrl + "bestpractices";

    /** Firestore paths start with "dev" when this is set, else with "prod". */
    boolean isDev = true;

    boolean flagOne = initFlagOne();

    private static boolean initFlagOne() {
        return false;
    }

    boolean flagTwo = initFlagTwo();

    private static boolean initFlagTwo() {
        return false;
    }

    /** Tags, the bets list and the bet diagram are shown only in extended mode. */
    boolean extendedMode = flagOne;

    /** Visitors, not only the owner, follow a promo lot's live state. */
    boolean observeAnyPromo = flagTwo;

    /** Lot rows show the owner's rating, which opens their reviews. */
    boolean reviews = true;

    /** Another user's profile shows their karma. */
    boolean karmaEnabled = true;

    boolean initialized = initialize();

    private static boolean initialize() {
        String termsUrl = infoUrl + "terms";
        String privacyUrl = infoUrl + "privacy";
        return true;
    }

}
