package by.dramebex.ui;

import android.view.View;

public final class FunctionClickListener implements View.OnClickListener {
    private final kotlin.x.c.b<? super View, ?> clickHandler;

    public FunctionClickListener(kotlin.x.c.b<? super View, ?> clickHandler) {
        this.clickHandler = clickHandler;
    }

    @Override
    public final void onClick(View view) {
        kotlin.x.c.b<? super View, ?> handler = this.clickHandler;
        kotlin.x.d.j_2.a(handler.a(view), "invoke(...)");
    }
}
