/*
 * Opens the FAQ web page in the app's web screen when a view is clicked, using the clicked view's
 * context. One shared instance serves every view.
 */
package by.dramebex.notifications.messages.chat.header;

import android.content.Context;
import android.view.View;

import by.dramebex.WebUrls;
import by.dramebex.activity.WebActivity;

final class FaqClickListener implements View.OnClickListener {
    public static final FaqClickListener INSTANCE = new FaqClickListener();

    @Override
    public final void onClick(View it) {
        Context context = it.getContext();
        String url = WebUrls.faqUrl;
        WebActivity.Companion.start(context, url);
    }

    FaqClickListener() {
    }
}
