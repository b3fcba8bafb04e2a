/*
 * Renders one chat row from a Chat: the lot description as title, a preview line, the lot image,
 * the update time, an unread badge and an indicator dot. bind first picks the preview text from
 * who sent the last message and from the chat status. It then picks the preview colour, and
 * finally sets the badge and the dot from the unread count and whether the chat is active. The
 * three colours are resolved once per holder in the constructor, and views come from a per-holder
 * cache filled on first use.
 */
package by.dramebex.notifications.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import by.dramebex.SharedPrefsKt;
import by.dramebex.ViewIds;
import by.dramebex.analytics.DateFormatter;
import by.dramebex.analytics.ViewExtensionsKt;
import by.dramebex.app.R;
import by.dramebex.feed.update.ExtKt;
import by.dramebex.models.Chat;
import by.dramebex.models.ChatMessage;

import bz.cyleria.libs.AppUtilsKt;
import cyleria.libs.ui.CircleImageView;
import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.util.HashMap;

public final class ChatHolder extends ListAdapter.ViewHolder<Chat> {
    private HashMap<Integer, View> viewCache;
    private final int accentColor;
    private final int primaryTextColor;
    private final int secondaryTextColor;

    public ChatHolder(ViewGroup parent,
                      View.OnClickListener itemViewClickListener) {
        super(parent, R.layout.item_list_chat, itemViewClickListener);

        // Colours are read from the item view's context once here, so each bind only applies
        // stored ints. The accent comes from a colour resource; the other two come from the
        // theme's text colour attributes.
        accentColor = ContextCompat.getColor(itemView.getContext(), R.color.colorSecondary);

        Context context = itemView.getContext();
        primaryTextColor = ViewExtensionsKt.getAttrColor(context, android.R.attr.textColorPrimary);

        context = itemView.getContext();
        secondaryTextColor = ViewExtensionsKt.getAttrColor(context, android.R.attr.textColorSecondary);
    }

    @Override
    public void bind(TaggedValue listItem) {
        TextView chatTitle = (TextView) findCachedViewById(ViewIds.chatTitle);
        chatTitle.setText(getData().getLot().getDescription());


        Long sender = null;
        ChatMessage message = getData().getMessage();
        if(message != null) {
            sender = message.getSender();
        }

        // With no last message the sender stays null and equals returns false, so such chats never
        // count as the user's own.
        boolean isMe = Long.valueOf(SharedPrefsKt.getSettings().getUserId()).equals(sender);

        String chatMessage;

        if (isMe) {
            chatMessage = AppUtilsKt.getStringFormatted(R.string.your_message_format,
                    new Object[]{getData().getMessage() != null ? getData().getMessage().getData() : null});
        } else {

            // A null sender, from no message or from a message without a sender, picks the text by
            // status. 'cancel' and 'finish' each have their own string; any other status, null
            // included, gets the chat header title.
            if (sender == null) {
                if("cancel".equals(getData().getStatus())) {
                    chatMessage = AppUtilsKt.getString(R.string.lot_given_another);
                } else if("finish".equals(getData().getStatus())) {
                    chatMessage = AppUtilsKt.getString(R.string.lot_given);
                } else {
                    chatMessage = AppUtilsKt.getString(R.string.chat_header_title);
                }
            } else {
                ChatMessage messageItem = getData().getMessage();
                chatMessage = messageItem != null ? messageItem.getData() : null;
            }
        }

        int chatMessageColor;

        // Accent is used only for an active chat with no message yet. Otherwise any unread count
        // above 0 gives the primary colour, and everything else gets the secondary colour.
        if (getData().getMessage() == null && ChatStatusKt.isActive(getData())) {
            chatMessageColor = accentColor;
        } else if (getData().getUnreadMessages() > 0) {
            chatMessageColor = primaryTextColor;
        } else {
            chatMessageColor = secondaryTextColor;
        }

        TextView chatMessage2 = (TextView) findCachedViewById(ViewIds.chatMessage);
        chatMessage2.setTextColor(chatMessageColor);

        ((TextView)findCachedViewById(ViewIds.chatMessage)).setText(chatMessage);

        CircleImageView chatImage = (CircleImageView) findCachedViewById(ViewIds.chatImage);
        ViewExtensionsKt.loadImage(chatImage, ExtKt.getImageUrl(getData().getLot()),
                Integer.valueOf(AppUtilsKt.toDp(Integer.valueOf(48))),
                null, R.color.image_placeholder, null, null, null);

        TextView chatTime = (TextView) findCachedViewById(ViewIds.chatTime);
        chatTime.setText(DateFormatter.INSTANCE.formatTimestamp(getData().getUpdatedAt()));

        String count = null;
        Integer ofChatCount = getData().getUnreadMessages();
        // Only a positive count becomes badge text: e.g. 3 gives "3", while 0 leaves count null
        // for setVisibleText.
        Integer unreadMessages = ofChatCount.intValue() > 0 ? ofChatCount : null;
        if (unreadMessages != null) {
            count = String.valueOf(unreadMessages.intValue());
        }

        TextView chatCount = (TextView) findCachedViewById(ViewIds.chatCount);
        AppUtilsKt.setVisibleText(chatCount, count);

        TextView chatCount1 = (TextView) findCachedViewById(ViewIds.chatCount);
        // The badge is activated only for active chats, so state-based styling can differ by
        // status.
        chatCount1.setActivated(ChatStatusKt.isActive(getData()));

        boolean indicator = false;

        if (ChatStatusKt.isActive(getData())) {
            // && binds tighter than ||, so the dot shows for an active chat that has unread
            // messages, or that has no message on a lot the user does not own. E.g. an active chat
            // with 0 unread and no message on someone else's lot gives true.
            if ((count != null) || getData().getMessage() == null && !ExtKt.isOwnLot(getData().getLot())) {
                indicator = true;
            }
        }

        ImageView indicator2 = (ImageView) findCachedViewById(ViewIds.indicator);
        AppUtilsKt.setVisible(indicator2, indicator);
    }

    // Looks a view up in the container once and keeps it for later binds.
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View containerView = getContainerView();
            if (containerView == null) {
                return null;
            }
            view = containerView.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

}
