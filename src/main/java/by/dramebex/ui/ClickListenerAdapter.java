package by.dramebex.ui;

import android.view.View;

/**
 * Forwards each click, with the clicked view, to the wrapped callback.
 */
final class ClickListenerAdapter implements View.OnClickListener {

    private final kotlin.x.c.b onClickCallback;

    ClickListenerAdapter(kotlin.x.c.b onClickCallback) {
        this.onClickCallback = onClickCallback;
    }

    @Override
    public final void onClick(View view) {
        kotlin.x.d.j_2.a(onClickCallback.a(view), "invoke(...)");
    }

}
