/*
 * Shared click handler for the EmptyFeed invite button; it calls inviteFriends with the clicked
 * view's context and the string "empty_feed".
 */
package by.dramebex.ui.empty;

import android.content.Context;
import android.view.View;

import by.dramebex.feed.update.ExtKt;

import kotlin.jvm.internal.Intrinsics;

final class InviteClickListener implements View.OnClickListener {

    public static final InviteClickListener INSTANCE = new InviteClickListener();

    @Override
    public final void onClick(View it) {
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        Context context = it.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "it.context");
        // The context check above throws first if the view has none.
        ExtKt.inviteFriends(context, "empty_feed");
    }
}
