/*
 * A Robolectric test that makes a chat with a giver through JobTests and opens the main screen on
 * its notifications list. It checks that a LOT_FINISH notification appears and clears the
 * new-notification flag, and that tapping it opens the lot it names.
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

import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.JobTests;
import by.dramebex.activity.MainActivity;
import by.dramebex.models.Notification;
import by.dramebex.lot.detail.LotDetailActivity;
import by.dramebex.realtime.Realtime;
import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notifications tab and its list, on notifications the server makes as a lot is given. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobTest {

    private long chatId;

    @Before
    public void waitForStart() throws Exception {
        JobTests.awaitStart();
    }

    @Test
    public void notificationsTabListsTheNotificationAndOpensItsLot() throws Exception {
        chatId = JobTests.chatWithGiver("Hello");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 6)).setup().get();
        RecyclerView list = null;
        // Polls up to 250 times and idles the main looper 100 ms each time, so the list gets about
        // 25 seconds of looper time to appear.
        for (int i = 0; i < 250 && list == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            list = findList(activity.getWindow().getDecorView(), NotificationsAdapter.class);
        }
        if (list == null) fail("the notifications list is not shown");
        // Only index 2 rows hold Notification values, so the cast follows the index check.
        TaggedValue notification = awaitItem(list, item -> item.getIndex() == 2
                && "LOT_FINISH".equals(((Notification) item.getValue()).getType()));
        // The first page clears the "new notification" flag.
        assertEquals(Boolean.FALSE, Realtime.INSTANCE.getNewNotificationLiveData().getValue());

        // A fixed 1080 by 4000 layout gives the rows view holders before the click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        int position = ((ListAdapter) list.getAdapter()).getItems().indexOf(notification);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent opened;
        // Skips started intents until one targets LotDetailActivity; if none does, opened ends as
        // null and the next line fails the test.
        do {
            opened = shadowOf(activity).getNextStartedActivity();
        } while (opened != null && !LotDetailActivity.class.getName().equals(opened.getComponent().getClassName()));
        // The lot screen must get the notification's own lot id; 0 is what getLongExtra returns
        // when the extra is missing.
        assertEquals(((Notification) notification.getValue()).getLotId(), opened.getLongExtra("lotId", 0));
    }
}
