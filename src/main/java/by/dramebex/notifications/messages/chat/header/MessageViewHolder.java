/*
 * Shows a message from another user: its text, send time and round avatar, bound from a
 * UserMessage that pairs the sender with the message. The avatar is the row's click target. The
 * constructor attaches the adapter's listener once, and bind tags the avatar with the current
 * item, so each click hands the listener a view that carries this row's item.
 */
package by.dramebex.notifications.messages.chat.header;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.dramebex.ViewIds;
import by.dramebex.analytics.DateFormatter;
import by.dramebex.analytics.ViewExtensionsKt;
import by.dramebex.app.R;
import by.dramebex.models.ChatMessage;
import by.dramebex.models.User;

import bz.cyleria.libs.AppUtilsKt;
import cyleria.libs.ui.CircleImageView;
import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.util.HashMap;

public final class MessageViewHolder extends ListAdapter.ViewHolder<MessageViewHolder.UserMessage> {

    public MessageViewHolder(ViewGroup parent, View.OnClickListener clickListener) {
        super(parent, R.layout.item_list_chat_message, null);
        ((CircleImageView)this.findItemView(ViewIds.avatar)).setOnClickListener(clickListener);
    }

    @Override
    public void bind(TaggedValue unit) {
        CircleImageView avatarView = (CircleImageView)this.findItemView(ViewIds.avatar);
        avatarView.setTag(unit);
        User user = this.getData().getUser();
        ChatMessage msg = this.getData().getMessage();
        TextView textView = (TextView)this.findItemView(ViewIds.text);
        textView.setText(msg.getData());
        textView = (TextView)this.findItemView(ViewIds.time);
        // createdAt is multiplied by 1000 before formatting, so 90 becomes 90000. The long factor
        // keeps the product in long arithmetic, so it does not wrap at the int range.
        textView.setText(DateFormatter.INSTANCE.formatTime(msg.getCreatedAt() * 1000L));
        avatarView = (CircleImageView)this.findItemView(ViewIds.avatar);
        ViewExtensionsKt.loadImage(avatarView, user.getAvatar(), AppUtilsKt.toDp(32), null, R.color.image_placeholder, null, null, null);
    }

    private HashMap viewCache;

    /**
     * Uses the same lookup cache as the other holders, written with explicit branches: a cached
     * view returns at once, a missing container returns null, and otherwise the found view is
     * stored before it is returned.
     */
    public View findItemView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View v = (View)this.viewCache.get(id);
        if (v == null) {
            View root = this.getContainerView();
            if (root == null) {
                return null;
            } else {
                v = root.findViewById(id);
                this.viewCache.put(id, v);
                return v;
            }
        } else {
            return v;
        }
    }

    /**
     * Holds an immutable pair of sender and message; both fields are final and set only in the
     * constructor.
     */
    public static final class UserMessage {
        private final User user;
        private final ChatMessage message;

        public final ChatMessage getMessage() {
            return this.message;
        }

        public UserMessage(User user, ChatMessage message) {
            this.user = user;
            this.message = message;
        }

        public final User getUser() {
            return this.user;
        }
    }
}
