/*
 * Adapter for quick-reply buttons. onCreateViewHolder picks one of two holders by view type: type
 * 2 gets a create item that has only the click listener and binds nothing, and any other type gets
 * a reply button that binds its text and also receives the adapter's long-click listener. Clicks
 * go through the listener the base ListAdapter exposes.
 */
package by.dramebex.notifications.messages.chat.shortanswer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import by.dramebex.ViewIds;
import by.dramebex.app.R;

import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import com.google.android.material.button.MaterialButton;

import java.util.HashMap;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class QuickReplyAdapter extends ListAdapter {
    private final View.OnLongClickListener longClickListener;

    /**
     * Binding only null-checks the item and changes no views, so every create item looks as its
     * layout defines.
     */
    private static final class QuickReplyCreateViewHolder extends ViewHolder<QuickReply> {
        @Override
        public void bind(@NotNull TaggedValue taggedValue) {
            Intrinsics.checkNotNullParameter(taggedValue, "listItem");
        }

        public QuickReplyCreateViewHolder(@NotNull ViewGroup viewGroup, @NotNull View.OnClickListener onClickListener) {
            super(viewGroup, R.layout.item_list_short_answer_create, onClickListener);
            Intrinsics.checkNotNullParameter(viewGroup, "parent");
            Intrinsics.checkNotNullParameter(onClickListener, "clickListener");
        }
    }

    private static final class QuickReplyViewHolder extends ViewHolder<QuickReply> {
        private HashMap _$_findViewCache;

        /**
         * Caches findViewById results by id for this holder. The map is created on first use, and
         * a null lookup result is stored but looked up again next time, because a null entry reads
         * as a miss.
         */
        public View _$_findCachedViewById(int i) {
            if (this._$_findViewCache == null) {
                this._$_findViewCache = new HashMap();
            }
            View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
            if (view == null) {
                View containerView = getContainerView();
                // Without a container view nothing is cached and null is returned.
                if (containerView == null) {
                    return null;
                }
                view = containerView.findViewById(i);
                this._$_findViewCache.put(Integer.valueOf(i), view);
            }
            return view;
        }

        @Override
        public void bind(@NotNull TaggedValue standardListData) {
            Intrinsics.checkNotNullParameter(standardListData, "listItem");
            // Line breaks in the text become spaces before display. Both the length
            // check and the shortening below work on that result.
            String text = StringsKt.replace(((QuickReply) getData()).getText(), "\n", " ", false);
            // Shortening applies only to the item at index 1, and only when its text is longer
            // than 10 characters. It then keeps its first 9 characters and ends with '…'.
            if (standardListData.getIndex() == 1 && text.length() > 10) {
                // Example: "Hello there friend" (18 characters) at index 1 becomes "Hello the…",
                // while the same text at any other index is shown in full.
                text = StringsKt.take(text, 9) + '…';
            }
            Button button = (MaterialButton) _$_findCachedViewById(ViewIds.answerBtn);
            // If the button lookup returned null, this check throws instead of setting the text.
            Intrinsics.checkNotNullExpressionValue(button, "answerBtn");
            button.setText(text);
        }

        public QuickReplyViewHolder(@NotNull ViewGroup viewGroup, @NotNull View.OnClickListener onClickListener, @NotNull View.OnLongClickListener onLongClickListener) {
            super(viewGroup, R.layout.item_list_short_answer, onClickListener);
            Intrinsics.checkNotNullParameter(viewGroup, "parent");
            Intrinsics.checkNotNullParameter(onClickListener, "clickListener");
            Intrinsics.checkNotNullParameter(onLongClickListener, "longClick");
            // Only reply buttons get the long-click listener, attached to the whole item view.
            this.itemView.setOnLongClickListener(onLongClickListener);
        }
    }

    public QuickReplyAdapter(@NotNull OnItemClickListener onItemClickListener, @NotNull View.OnLongClickListener onLongClickListener) {
        super(onItemClickListener);
        Intrinsics.checkNotNullParameter(onItemClickListener, "onListItemClickListener");
        Intrinsics.checkNotNullParameter(onLongClickListener, "longClick");
        // Kept for reply holders created later; create holders never receive it.
        this.longClickListener = onLongClickListener;
    }

    @NotNull
    @Override
    public ViewHolder<?> onCreateViewHolder(@NotNull ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Every view type other than 2 builds a reply holder, so a new type would render as a
        // reply.
        if (viewType != 2) {
            return new QuickReplyViewHolder(viewGroup, getClickListener(), this.longClickListener);
        }
        return new QuickReplyCreateViewHolder(viewGroup, getClickListener());
    }
}
