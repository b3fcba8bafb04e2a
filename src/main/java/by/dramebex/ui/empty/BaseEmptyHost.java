/*
 * Base for empty-state blocks: setVisible builds the block once through the subclass's createView
 * and afterwards only toggles its visibility. A listener on the container drops the block when the
 * container leaves the window, so the next setVisible(true) builds a new one. createView must add
 * the view to the container itself, because this class never attaches it.
 */
package by.dramebex.ui.empty;

import android.view.View;
import android.view.ViewGroup;

import bz.cyleria.libs.AppUtilsKt;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseEmptyHost implements IEmptyView {
    /**
     * The built block; null before the first show and again after the container detaches.
     */
    private View emptyView;
    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewDetachedFromWindow(View v) {
            // Если View открепляется, то убеждаемся, что удалили из контейнера
            View currentView = emptyView;
            if (currentView != null) {
                ViewGroup parent = AppUtilsKt.parentViewGroup(currentView);
                if (parent != null) {
                    parent.removeView(emptyView);
                }
            }

            emptyView = null;
            if (v != null) {
                v.removeOnAttachStateChangeListener(this);
            }
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }
    };

    public void setVisible(final ViewGroup container, boolean visible) {
        Intrinsics.checkParameterIsNotNull(container, "container");
        if (visible) {
            if (emptyView == null) {
                View createdView = createView(container);
                emptyView = createdView;
                View view = createdView;

                // Слушаем, чтобы обнулить View, если oно будет открепляться
                container.removeOnAttachStateChangeListener(attachListener);
                // Together with the removal just above, this leaves at most one registration of
                // the listener on the container.
                container.addOnAttachStateChangeListener(attachListener);
                AppUtilsKt.setVisibleBy(view, true);
            } else {
                // An existing block stays in the container it was built in, even if a different
                // container is passed now.
                View currentView = emptyView;
                if (currentView != null) {
                    AppUtilsKt.setVisibleBy(currentView, true);
                }
            }
        } else {
            // If nothing has been built yet, hiding does nothing.
            View currentView = emptyView;

            if (currentView != null) {
                AppUtilsKt.setVisibleBy(currentView, false);
            }

        }
    }

    protected abstract View createView(ViewGroup container);
}
