/*
 * Shared click handler on the EmptyNotifications message that starts MainActivity with an intent
 * from MainActivity.Companion.createIntent, given the view's context and 1.
 */
package by.dramebex.ui.empty;

import android.content.Context;
import android.view.View;

import by.dramebex.activity.MainActivity;

import kotlin.jvm.internal.Intrinsics;

final class EmptyNotificationsClickListener implements View.OnClickListener {

    public static final EmptyNotificationsClickListener INSTANCE = new EmptyNotificationsClickListener();

    @Override
    public final void onClick(View it) {
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        Context context = it.getContext();
        MainActivity.Companion companion = MainActivity.Companion;
        Context viewContext = it.getContext();
        Intrinsics.checkExpressionValueIsNotNull(viewContext, "it.context");
        // Builds the same intent as EmptyGeneralClickListener, so both empty blocks lead to the
        // same screen.
        context.startActivity(companion.createIntent(viewContext, 1));
    }
}
