/*
 * Checks the screen that appends text to an existing lot, hosted in GeneralFragmentActivity and
 * opened from an intent built around the lot id. On a live lot, an empty entry is refused with a
 * warning dialog, and a filled entry is saved on the server and finishes the screen. On a lot
 * deleted beforehand, the screen finishes and starts the lot's detail page instead.
 */
package by.dramebex.lot;

import static by.dramebex.lot.LotVisitorJobTest.idle;
import static by.dramebex.lot.LotVisitorJobTest.serverLot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import by.dramebex.JobTests;
import by.dramebex.ViewIds;
import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.app.R;
import by.dramebex.lot.addition.LotAdditionFragment;
import by.dramebex.lot.detail.LotDetailActivity;
import by.dramebex.models.Lot;
import by.dramebex.network.Services;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The owner adds text to a live lot; other statuses go to the lot page. */
@RunWith(RobolectricTestRunner.class)
public class LotAdditionJobTest {

    @Before
    public void start() throws Exception {
        JobTests.awaitStart();
    }

    private static GeneralFragmentActivity open(Lot lot) {
        // The last createIntent argument is passed as "edit_button"; setup drives the activity
        // through create, start and resume.
        Intent intent = LotAdditionFragment.Companion.createIntent(RuntimeEnvironment.getApplication(), lot.getId(), "edit_button");
        return Robolectric.buildActivity(GeneralFragmentActivity.class, intent).setup().get();
    }

    @Test
    public void ownerAddsTextToALiveLot() throws Exception {
        JobTests.login();
        Lot lot = JobTests.createLot("A cupboard", 53.9, 27.56);
        GeneralFragmentActivity activity = open(lot);
        TextView description = activity.findViewById(ViewIds.description);
        // The lot's current text must load before the done menu is pressed, or the refusal below
        // would not be tested on a loaded screen.
        assertTrue(JobTests.idleUntil(() -> "A cupboard".equals(description.getText().toString())));

        shadowOf(activity).clickMenuItem(R.id.menu_done); // empty text is refused
        idle();
        // The refusal appears as a dialog whose standard message view holds the warning.
        TextView warning = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.warn_empty_lot_description), warning.getText().toString());
        // Closed so the second press of done acts on the screen, not under an open dialog.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) activity.findViewById(ViewIds.editText)).setText("Oak, 2 m tall");
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        // A successful save finishes the activity; only then is the server copy read.
        assertTrue(JobTests.idleUntil(activity::isFinishing));
        // The addition goes after a blank line: the saved description ends with "\n\nOak, 2 m
        // tall".
        assertTrue(serverLot(lot.getId()).getDescription().endsWith("\n\nOak, 2 m tall"));
    }

    @Test
    public void anEndedLotOpensItsPageInstead() throws Exception {
        JobTests.login();
        Lot lot = JobTests.createLot("A shelf", 53.9, 27.56);
        // The lot is deleted on the server, then Repository.updateLot runs for it inside
        // JobTests.run, which waits for it to complete before the screen opens.
        Services.INSTANCE.getMainService().deleteLot(lot.getId()).execute();
        JobTests.run((scope, c) -> by.dramebex.Repository.INSTANCE.updateLot(lot.getId(), c));
        GeneralFragmentActivity activity = open(lot);
        assertTrue(JobTests.idleUntil(activity::isFinishing));
        Intent page = null;
        // Drains every started intent and keeps the last one that targets LotDetailActivity,
        // skipping any others.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (LotDetailActivity.class.getName().equals(next.getComponent().getClassName())) page = next;
        }
        // The detail intent must carry the lot id under "lotId"; the default of 0 cannot equal a
        // real id, so a missing extra fails here.
        assertEquals(lot.getId(), page.getLongExtra("lotId", 0));
    }
}
