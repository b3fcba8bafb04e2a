package by.dramebex.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.Repository;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.activity.MainActivity;
import by.dramebex.app.R;
import by.dramebex.models.Chat;
import by.dramebex.models.ChatMessage;
import by.dramebex.models.Lot;
import by.dramebex.network.Services;
import by.dramebex.network.request.CreateLotRequest;
import by.dramebex.network.request.LotConfirmRequest;
import by.dramebex.notifications.messages.ChatsAdapter;
import by.dramebex.notifications.messages.chat.ChatArgs;
import by.dramebex.notifications.messages.chat.ChatMessagesFragment;
import by.dramebex.notifications.messages.chat.header.MessageViewHolder;
import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;
import bz.cyleria.sociallogin.LoginResult;
import bz.cyleria.sociallogin.SocialLogin;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.ApiServer;

/** The chat list and the chat screen, on a chat the server opens between a giver and a winner. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    private static int identities;

    private final Repository repository = Repository.INSTANCE;
    private final Settings settings = SharedPrefsKt.getSettings();
    private String giverToken;
    private long chatId;

    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("api.base.url") == null) {
            System.setProperty("api.base.url", ApiServer.start(0).baseUrl());
        }
    }

    @Before
    public void waitForStart() throws Exception {
        for (int i = 0; i < 200 && settings.getDeviceId() == null; i++) Thread.sleep(50);
    }

    @After
    public void releasePicasso() throws Exception {
        java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    private static <T> T run(Function2<CoroutineScope, Continuation<? super T>, Object> block) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    private void login() throws Exception {
        LoginResult result = new LoginResult(true, SocialLogin.LoginType.GOOGLE, "chat-" + (++identities) + "-" + System.nanoTime(),
                "token", null, null, null, "user@example.com", null);
        run((scope, c) -> repository.loginWithSocial(result, null).join(c));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A giver's lot won by the signed-in user; the giver has written "Hello". */
    private void openChatWithGiver() throws Exception {
        login();
        giverToken = settings.getAccessToken();
        CreateLotRequest request = new CreateLotRequest(null, "A chair", 0, true, 1, Collections.emptyList(), null, null, 24, false,
                null, 0, "auction", null);
        Lot lot = run((scope, c) -> repository.createLot(request, c));
        login();
        String winnerToken = settings.getAccessToken();
        run((scope, c) -> repository.makeBet(lot.getId(), 1, c));
        settings.setAccessToken(giverToken);
        chatId = Services.INSTANCE.getMainService().triggerLot(new LotConfirmRequest(lot.getId())).execute().body().getChatId();
        run((scope, c) -> repository.sendMessage(chatId, "Hello", c));
        settings.setAccessToken(winnerToken);
    }

    /** Waits until the list's adapter holds an item that matches. */
    private static TaggedValue await(RecyclerView list, Predicate<TaggedValue> match) throws Exception {
        for (int i = 0; i < 250; i++) {
            // The chat screen debounces on the main looper, whose clock moves only when told.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<TaggedValue> items = list.getAdapter() == null ? null : ((ListAdapter) list.getAdapter()).getItems();
            if (items != null) for (TaggedValue item : items) if (match.test(item)) return item;
            Thread.sleep(20);
        }
        throw new AssertionError("no such item in " + ((ListAdapter) list.getAdapter()).getItems());
    }

    private static RecyclerView findList(View view, Class<?> adapterClass) {
        if (view instanceof RecyclerView && adapterClass.isInstance(((RecyclerView) view).getAdapter())) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i), adapterClass);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void chatScreenShowsMessagesLiveAndSendsOne() throws Exception {
        openChatWithGiver();
        ActivityController<GeneralFragmentActivity> controller = Robolectric.buildActivity(GeneralFragmentActivity.class,
                ChatMessagesFragment.Companion.createIntent(RuntimeEnvironment.getApplication(), chatId, false)).setup();
        GeneralFragmentActivity activity = controller.get();
        RecyclerView messages = activity.findViewById(R.id.messages);
        await(messages, item -> item.getIndex() == 3
                && "Hello".equals(((MessageViewHolder.UserMessage) item.getValue()).getMessage().getData()));
        assertEquals(chatId, ChatMessagesFragment.Companion.getCurrentChatId());

        ((EditText) activity.findViewById(R.id.message)).setText("  Thanks\n");
        activity.findViewById(R.id.btnSend).performClick();
        await(messages, item -> item.getIndex() == 4 && "Thanks".equals(((ChatMessage) item.getValue()).getData()));
        controller.pause();
        assertEquals(0, ChatMessagesFragment.Companion.getCurrentChatId());
    }

    @Test
    public void chatListGroupsTheChatAndOpensItOnTap() throws Exception {
        openChatWithGiver();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 5)).setup().get();
        RecyclerView list = null;
        for (int i = 0; i < 250 && list == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            list = findList(activity.getWindow().getDecorView(), ChatsAdapter.class);
            if (list == null) Thread.sleep(20);
        }
        if (list == null) fail("the chat list is not shown");
        await(list, item -> item.getIndex() == 2);
        TaggedValue chat = await(list, item -> item.getIndex() == 1 && ((Chat) item.getValue()).getId() == chatId);

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        int position = ((ListAdapter) list.getAdapter()).getItems().indexOf(chat);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(GeneralFragmentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(chatId, ChatArgs.getChatId(opened.getBundleExtra("args")));
    }
}
