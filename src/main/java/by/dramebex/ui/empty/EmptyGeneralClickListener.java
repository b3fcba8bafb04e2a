package by.dramebex.ui.empty;

import android.content.Context;
import android.view.View;

import by.dramebex.activity.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stateless and shared through INSTANCE; opens MainActivity via createIntent with argument 1,
 * started from the tapped view's context.
 */
final class EmptyGeneralClickListener implements View.OnClickListener {

    public static final EmptyGeneralClickListener INSTANCE = new EmptyGeneralClickListener();

    @Override
    public final void onClick(View it) {
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        Context context = it.getContext();
        MainActivity.Companion companion = MainActivity.Companion;
        Context viewContext = it.getContext();
        Intrinsics.checkExpressionValueIsNotNull(viewContext, "it.context");
        context.startActivity(companion.createIntent(viewContext, 1));
    }
}
