/*
 * Two Robolectric tests on a chat that JobTests.chatWithGiver opens, with the giver's "Hello" in
 * it. One builds the chat screen directly and sends a message; the other reaches the chat through
 * MainActivity's chat list and opens it with a tap. Both wait for rows by their TaggedValue index
 * through awaitItem, after awaitStart has run in the @Before method.
 */
package by.dramebex.notifications;

import static by.dramebex.JobTests.findList;
import static by.dramebex.JobTests.awaitItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.JobTests;
import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.activity.MainActivity;
import by.dramebex.app.R;
import by.dramebex.models.Chat;
import by.dramebex.models.ChatMessage;
import by.dramebex.notifications.messages.ChatsAdapter;
import by.dramebex.notifications.messages.chat.ChatArgs;
import by.dramebex.notifications.messages.chat.ChatMessagesFragment;
import by.dramebex.notifications.messages.chat.header.MessageViewHolder;
import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The chat list and the chat screen, on a chat the server opens between a giver and a winner. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    private long chatId;

    @Before
    public void waitForStart() throws Exception {
        JobTests.awaitStart();
    }

    @Test
    public void chatScreenShowsMessagesLiveAndSendsOne() throws Exception {
        chatId = JobTests.chatWithGiver("Hello");
        ActivityController<GeneralFragmentActivity> controller = Robolectric.buildActivity(GeneralFragmentActivity.class,
                ChatMessagesFragment.Companion.createIntent(RuntimeEnvironment.getApplication(), chatId, false)).setup();
        GeneralFragmentActivity activity = controller.get();
        RecyclerView messages = activity.findViewById(R.id.messages);
        // Index 3 rows hold the other side's messages as UserMessage.
        awaitItem(messages, item -> item.getIndex() == 3
                && "Hello".equals(((MessageViewHolder.UserMessage) item.getValue()).getMessage().getData()));
        // While the screen is resumed, the fragment reports this chat as the current one; after
        // pause it reports 0.
        assertEquals(chatId, ChatMessagesFragment.Companion.getCurrentChatId());

        ((EditText) activity.findViewById(R.id.message)).setText("  Thanks\n");
        activity.findViewById(R.id.btnSend).performClick();
        awaitItem(messages, item -> item.getIndex() == 4 && "Thanks".equals(((ChatMessage) item.getValue()).getData()));
        controller.pause();
        assertEquals(0, ChatMessagesFragment.Companion.getCurrentChatId());
    }

    @Test
    public void chatListGroupsTheChatAndOpensItOnTap() throws Exception {
        chatId = JobTests.chatWithGiver("Hello");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 5)).setup().get();
        RecyclerView list = null;
        // Up to 250 rounds, each moving the looper clock by 100 ms and sleeping 20 ms while the
        // list is missing.
        for (int i = 0; i < 250 && list == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            list = findList(activity.getWindow().getDecorView(), ChatsAdapter.class);
            if (list == null) Thread.sleep(20);
        }
        if (list == null) fail("the chat list is not shown");
        // The group header (index 2) is awaited before the chat row (index 1).
        awaitItem(list, item -> item.getIndex() == 2);
        TaggedValue chat = awaitItem(list, item -> item.getIndex() == 1 && ((Chat) item.getValue()).getId() == chatId);

        // Laying the list out creates the view holder that is about to be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        int position = ((ListAdapter) list.getAdapter()).getItems().indexOf(chat);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(GeneralFragmentActivity.class.getName(), opened.getComponent().getClassName());
        // The opened chat screen gets the chat id in its args bundle.
        assertEquals(chatId, ChatArgs.getChatId(opened.getBundleExtra("args")));
    }
}
