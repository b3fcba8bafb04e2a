package by.dramebex.notifications.messages.chat.header;

import android.content.Context;
import android.view.View;

import by.dramebex.Constants;
import by.dramebex.activity.WebActivity;

/**
 * It holds no state, so one shared instance serves every info row. The context is taken from the
 * clicked view.
 */
final class FaqClickListener implements View.OnClickListener {
    public static final FaqClickListener INSTANCE = new FaqClickListener();

    @Override
    public final void onClick(View it) {
        WebActivity.Companion companion = WebActivity.companion;
        Context context = it.getContext();
        String url = Constants.URL_FAQ;
        WebActivity.Companion.newIntent$default(companion, context, url, (String) null, 4, (Object) null);
    }

    FaqClickListener() {
    }
}
