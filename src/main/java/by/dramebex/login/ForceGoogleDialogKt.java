/*
 * Shows a dialog saying the login method is wrong and offering Google sign-in instead. It reuses
 * the app-config popup layout. The dialog is built and shown first, and only then are its views
 * looked up and relabelled, because an AlertDialog's content views exist only after show(). The
 * caller's ok callback runs from the single action button.
 */
package by.dramebex.login;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import by.dramebex.ViewIds;
import by.dramebex.analytics.Analytics;
import by.dramebex.app.R;

import com.google.android.material.button.MaterialButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ForceGoogleDialogKt {

    public static final void showForceGoogleDialog(Context context, Function0<Unit> ok) {
        Intrinsics.checkNotNullParameter(context, "$this$showForceGoogleDialog");
        Intrinsics.checkNotNullParameter(ok, "ok");
        // The analytics event is logged on every call, before the dialog is built.
        Analytics.INSTANCE.logEvent("Google popup shown", null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ThemeOverlay_AppCompat_Dialog);
        builder.setView(R.layout.dialog_app_config_popup);
        AlertDialog dialog = builder.show();
        Intrinsics.checkNotNullExpressionValue(dialog, "dialog");
        ImageButton dialogAppConfigClose = (ImageButton) dialog.findViewById(ViewIds.dialogAppConfigClose);
        Intrinsics.checkNotNullExpressionValue(dialogAppConfigClose, "dialog.dialogAppConfigClose");
        // 4 is View.INVISIBLE, so the close button is hidden but still keeps its space in the
        // layout.
        dialogAppConfigClose.setVisibility(4);
        Button button = (MaterialButton) dialog.findViewById(ViewIds.dialogAppConfigBtn);
        button.setText(R.string.google_plus);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Dismissing before invoking ok means the callback starts with the dialog already
                // gone.
                dialog.dismiss();
                ok.invoke();
            }
        });
        ((TextView) dialog.findViewById(ViewIds.dialogAppConfigTitle)).setText(R.string.wrong_login);
        TextView textView = (TextView) dialog.findViewById(ViewIds.dialogAppConfigMessage);
        // 17 is Gravity.CENTER, which centres the message text.
        textView.setGravity(17);
        textView.setText(context.getString(R.string.use_google_login));
    }
}
