/*
 * Holds one section of the chat list for a chat status: a group header, a progress state and the
 * chats, and only the chats can be replaced later. The constructor also builds the header and
 * state list items, tagged 2 and 3. These are the numbers ChatsAdapter maps to GroupViewHolder and
 * ProgressViewHolder.
 */
package by.dramebex.notifications.messages;

import by.dramebex.models.Chat;
import by.dramebex.ui.GroupViewHolder;
import by.dramebex.ui.progress.ProgressViewHolder;

import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.util.List;

public final class ChatListModel {

    private final GroupViewHolder.GroupItem data;
    private final ProgressViewHolder.State state;
    private final TaggedValue dataItem;
    private final TaggedValue stateItem;
    private final String chatStatus;
    private List<Chat> chats;

    public ChatListModel(String chatStatus, GroupViewHolder.GroupItem data,
                         ProgressViewHolder.State state, List<Chat> chats) {
        super();

        this.chatStatus = chatStatus;
        this.data = data;
        this.state = state;
        this.chats = chats;

        // Item ids come from the title's hash read as an unsigned value, negated.
        int hashCode = this.data.getTitle().hashCode();
        // E.g. a hash of -1 reads as 4294967295 and gives -4294967295, and a hash of 0 gives 0.
        this.dataItem = new TaggedValue(2, this.data, -(((long) hashCode) & 4294967295L));
        int listItem2 = this.data.getTitle().hashCode();
        // The state id is one below the header id, e.g. -4294967296 for a hash of -1, so the two
        // rows of a section get distinct ids.
        this.stateItem = new TaggedValue(3, this.state, -(((long) listItem2) & 4294967295L) - ((long) 1));
    }

    public ChatListModel(String status, GroupViewHolder.GroupItem data,
                         ProgressViewHolder.State state) {
        this(status, data, state, null);
    }

    public final GroupViewHolder.GroupItem getData() {
        return this.data;
    }

    public final ProgressViewHolder.State getState() {
        return this.state;
    }

    public final TaggedValue getDataItem() {
        return this.dataItem;
    }

    public final TaggedValue getStateItem() {
        return this.stateItem;
    }

    public final String getChatStatus() {
        return this.chatStatus;
    }

    public final List<Chat> getChats() {
        return this.chats;
    }

    public final void setChats(List<Chat> chats) {
        this.chats = chats;
    }
}
