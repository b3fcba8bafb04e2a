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

import kotlin.d0.g_2;
import kotlin.x.d.j_2;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a reply button for every item whose view type is not 2, and a "create" item for view type
 * 2. Only the reply buttons receive the long-click listener.
 */
public final class QuickReplyAdapter extends ListAdapter {
    private final View.OnLongClickListener longClickListener;

    private static final class QuickReplyCreateViewHolder extends ViewHolder<QuickReply> {
        /**
         * The create item shows only what its layout provides, so binding changes nothing.
         */
        @Override
        public void bind(@NotNull TaggedValue taggedValue) {
            j_2.b(taggedValue, "listItem");
        }

        public QuickReplyCreateViewHolder(@NotNull ViewGroup viewGroup, @NotNull View.OnClickListener onClickListener) {
            super(viewGroup, R.layout.item_list_short_answer_create, onClickListener);
            j_2.b(viewGroup, "parent");
            j_2.b(onClickListener, "clickListener");
        }
    }

    private static final class QuickReplyViewHolder extends ViewHolder<QuickReply> {
        private HashMap _$_findViewCache;

        public View _$_findCachedViewById(int i) {
            if (this._$_findViewCache == null) {
                this._$_findViewCache = new HashMap();
            }
            View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
            // A miss goes to the container view and stores the result. If findViewById returns
            // null, that null is stored and reads as a miss again on the next call. If there is no
            // container view, null is returned and nothing is cached.
            if (view == null) {
                View containerView = getContainerView();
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
            j_2.b(standardListData, "listItem");
            // The text is passed through g_2.a with "\n" and " " before display. Both the length
            // check and the shortening below work on that result.
            String text = g_2.a(((QuickReply) getData2()).getText(), "\n", " ", false, 4, (Object) null);
            // Shortening applies only to the item at index 1, and only when its text is longer
            // than 10 characters. It then ends with '…' after g_2.d(text, 9).
            if (standardListData.getIndex() == 1 && text.length() > 10) {
                text = g_2.d(text, 9) + '…';
            }
            Button button = (MaterialButton) _$_findCachedViewById(ViewIds.answerBtn);
            j_2.a((Object) button, "answerBtn");
            button.setText(text);
        }

        public QuickReplyViewHolder(@NotNull ViewGroup viewGroup, @NotNull View.OnClickListener onClickListener, @NotNull View.OnLongClickListener onLongClickListener) {
            super(viewGroup, R.layout.item_list_short_answer, onClickListener);
            j_2.b(viewGroup, "parent");
            j_2.b(onClickListener, "clickListener");
            j_2.b(onLongClickListener, "longClick");
            this.itemView.setOnLongClickListener(onLongClickListener);
        }
    }

    public QuickReplyAdapter(@NotNull OnItemClickListener onItemClickListener, @NotNull View.OnLongClickListener onLongClickListener) {
        super(onItemClickListener);
        j_2.b(onItemClickListener, "onListItemClickListener");
        j_2.b(onLongClickListener, "longClick");
        this.longClickListener = onLongClickListener;
    }

    @NotNull
    @Override
    public ViewHolder<?> onCreateViewHolder(@NotNull ViewGroup viewGroup, int viewType) {
        j_2.b(viewGroup, "parent");
        // Any view type other than 2 gets a reply button, including unknown types.
        if (viewType != 2) {
            return new QuickReplyViewHolder(viewGroup, getClickListener(), this.longClickListener);
        }
        return new QuickReplyCreateViewHolder(viewGroup, getClickListener());
    }
}
