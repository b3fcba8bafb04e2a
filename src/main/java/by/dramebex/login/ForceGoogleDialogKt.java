package by.dramebex.login;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.d;

import by.dramebex.ViewIds;
import by.dramebex.analytics.Analytics;
import by.dramebex.app.R;

import com.google.android.material.button.MaterialButton;

import kotlin.r;
import kotlin.x.d.j_2;

public final class ForceGoogleDialogKt {

    /**
     * Tells the user to sign in with Google. The dialog is dismissed before ok runs.
     */
    public static final void showForceGoogleDialog(Context context, kotlin.x.c.a<r> ok) {
        j_2.b(context, "$this$showForceGoogleDialog");
        j_2.b(ok, "ok");
        Analytics.logEvent(Analytics.instance, "Google popup shown", null, 2, null);
        d.a builder = new d.a(context, R.style.ThemeOverlay_AppCompat_Dialog);
        builder.b(R.layout.dialog_app_config_popup);
        d dialog = builder.c();
        j_2.a((Object) dialog, "dialog");
        ImageButton dialogAppConfigClose = (ImageButton) dialog.findViewById(ViewIds.dialogAppConfigClose);
        j_2.a((Object) dialogAppConfigClose, "dialog.dialogAppConfigClose");
        // 4 is View.INVISIBLE, so the close button is hidden but still takes its space in the
        // layout.
        dialogAppConfigClose.setVisibility(4);
        Button button = (MaterialButton) dialog.findViewById(ViewIds.dialogAppConfigBtn);
        button.setText(R.string.google_plus);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
                ok.invoke();
            }
        });
        ((TextView) dialog.findViewById(ViewIds.dialogAppConfigTitle)).setText(R.string.wrong_login);
        TextView textView = (TextView) dialog.findViewById(ViewIds.dialogAppConfigMessage);
        // 17 is Gravity.CENTER.
        textView.setGravity(17);
        textView.setText(context.getString(R.string.use_google_login));
    }
}
