/*
 * Holds two fixed arrays of quick replies, built once when the class initializes, which is also
 * when their string resources are resolved. Both getters return the same array instance on every
 * call.
 */
package by.dramebex.notifications.messages.chat.shortanswer;

import bz.cyleria.libs.AppUtilsKt;

import by.dramebex.app.R;

import org.jetbrains.annotations.NotNull;

public final class QuickReplies {
    /**
     * Entries use QuickReply's mask constructor. Mask 60 keeps only id and text, giving type 0, no
     * placeholder, no action and delay 0; 56 keeps type 4; 44 keeps the "not_take" action with
     * type 0. Ids here do not overlap those of the winner array.
     */
    private static final QuickReply[] lotOwnerReplies = {new QuickReply(1, AppUtilsKt.getString(R.string.hello), 0, null, null, 0, 60, null), new QuickReply(2, AppUtilsKt.getString(R.string.when_pickup_lot), 0, null, null, 0, 60, null), new QuickReply(3, AppUtilsKt.getString(R.string.get_your_phone), 0, null, null, 0, 60, null), new QuickReply(16, AppUtilsKt.getString(R.string.yes), 4, null, null, 0, 56, null), new QuickReply(4, AppUtilsKt.getString(android.R.string.ok), 4, null, null, 0, 56, null), new QuickReply(7, AppUtilsKt.getString(R.string.see_you), 0, null, null, 0, 60, null), new QuickReply(5, AppUtilsKt.getString(R.string.not_take_sorry), 0, null, "not_take", 0, 44, null), new QuickReply(8, AppUtilsKt.getString(R.string.thanks), 0, null, null, 0, 60, null)};
    /**
     * Mask 48 keeps type 3 and the placeholder key, clearing action and delay.
     */
    private static final QuickReply[] lotWinnerReplies = {new QuickReply(9, AppUtilsKt.getString(R.string.hello), 0, null, null, 0, 60, null), new QuickReply(10, AppUtilsKt.getString(R.string.will_pickup_lot), 0, null, null, 0, 60, null), new QuickReply(12, AppUtilsKt.getString(R.string.send_address), 3, "address_placeholder", null, 0, 48, null), new QuickReply(11, AppUtilsKt.getString(R.string.send_phone), 3, "phone_placeholder", null, 0, 48, null), new QuickReply(13, AppUtilsKt.getString(R.string.send_time), 3, "time_placeholder", null, 0, 48, null), new QuickReply(14, AppUtilsKt.getString(android.R.string.ok), 4, null, null, 0, 56, null), new QuickReply(17, AppUtilsKt.getString(R.string.when_pickup), 0, null, null, 0, 60, null), new QuickReply(15, AppUtilsKt.getString(R.string.see_you), 0, null, null, 0, 60, null)};

    @NotNull
    public static final QuickReply[] getLotOwnerReplies() {
        return lotOwnerReplies;
    }

    @NotNull
    public static final QuickReply[] getLotWinnerReplies() {
        return lotWinnerReplies;
    }
}
