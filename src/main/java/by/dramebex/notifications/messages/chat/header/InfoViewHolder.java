/*
 * Shows the info row of a chat about a lot. Its look depends on the chat state's status and on
 * whether the lot is the user's own. The constructor wires two clicks once: the trailing info text
 * opens the FAQ, and the button starts review creation for the lot. bind then sets the icon,
 * title, text and button for the "cancel" and "finish" statuses. Any other status changes nothing,
 * so the views keep whatever an earlier bind of this reused holder set.
 */
package by.dramebex.notifications.messages.chat.header;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.dramebex.ViewIds;
import by.dramebex.app.R;
import by.dramebex.feed.update.ExtKt;
import by.dramebex.notifications.messages.chat.ChatScreenState;
import by.dramebex.reviews.create.ReviewCreateFragment;
import by.dramebex.ui.lotview.LotButton;

import bz.cyleria.libs.AppUtilsKt;
import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.util.HashMap;

public final class InfoViewHolder extends ListAdapter.ViewHolder<ChatScreenState> {
    public InfoViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_list_chat_info, null);
        ((TextView) findItemView(ViewIds.infoTextEnd)).setOnClickListener(FaqClickListener.INSTANCE);
        ((LotButton) findItemView(ViewIds.infoBtn)).setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The data is read at click time, not at construction, so a reused holder launches
                // the review for the lot it currently shows.
                ReviewCreateFragment.Launcher launcher = ReviewCreateFragment.launcher;
                Context context = it.getContext();
                launcher.startForLot(context, getData().getLot().getId(), "chat");
            }
        }));
    }

    @Override
    public void bind(TaggedValue unit) {
        boolean isOwner = ExtKt.isOwnLot(this.getData().getLot());
        boolean hasReview = this.getData().getLot().getReview() != null;

        // status must be non-null, since its hashCode is taken. The switch dispatches on the hash
        // and each case confirms with equals, so a different string whose hash collides leaves the
        // row unchanged.
        String status = this.getData().getState().status;
        switch (status.hashCode()) {
            case -1367724422:
                if (status.equals("cancel")) {
                    // A cancelled deal hides the button, and the explanatory text differs between
                    // the owner and the winner.
                    LotButton button = (LotButton) this.findItemView(ViewIds.infoBtn);
                    AppUtilsKt.setVisible(button, false);
                    ((ImageView) this.findItemView(ViewIds.infoIcon)).setImageResource(R.drawable.emoji_3);
                    ((TextView) this.findItemView(ViewIds.infoTitle)).setText(R.string.chat_finish_info_title_cancel);
                    ((TextView) this.findItemView(ViewIds.infoText)).setText(isOwner ? R.string.chat_finish_info_cancel_owner : R.string.chat_finish_info_cancel_winner);
                }
                break;
            case -1274442605:
                if (status.equals("finish")) {
                    LotButton button = (LotButton) this.findItemView(ViewIds.infoBtn);
                    AppUtilsKt.setVisible(button, true);
                    // On finish the button is shown. An existing review turns it into an
                    // uncoloured edit button; otherwise it is coloured and its label depends on
                    // ownership. For example, an owner without a review sees the
                    // leave_review_winner text.
                    if (hasReview) {
                        ((LotButton) this.findItemView(ViewIds.infoBtn)).setColored(false);
                        ((LotButton) this.findItemView(ViewIds.infoBtn)).setText(R.string.edit_review);
                    } else if (isOwner) {
                        ((LotButton) this.findItemView(ViewIds.infoBtn)).setColored(true);
                        ((LotButton) this.findItemView(ViewIds.infoBtn)).setText(R.string.leave_review_winner);
                    } else {
                        ((LotButton) this.findItemView(ViewIds.infoBtn)).setColored(true);
                        ((LotButton) this.findItemView(ViewIds.infoBtn)).setText(R.string.leave_review_owner);
                    }

                    ((ImageView) this.findItemView(ViewIds.infoIcon)).setImageResource(R.drawable.emoji_2);
                    ((TextView) this.findItemView(ViewIds.infoTitle)).setText(R.string.chat_finish_info_title_complete);
                    ((TextView) this.findItemView(ViewIds.infoText)).setText(isOwner ? R.string.chat_finish_info_complete_owner : R.string.chat_finish_info_complete_winner);
                }
        }

    }

    private HashMap viewCache;

    /**
     * Uses the same per-id cache as the other holders and returns null when the container view is
     * missing.
     */
    public View findItemView(int id) {
        if (this.viewCache == null) {
            viewCache = new HashMap();
        }

        View v = (View) this.viewCache.get(id);
        if (v == null) {
            View root = this.getContainerView();
            if (root == null) {
                return null;
            }

            v = root.findViewById(id);
            this.viewCache.put(id, v);
        }

        return v;
    }
}
