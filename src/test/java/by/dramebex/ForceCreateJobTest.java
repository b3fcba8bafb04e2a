/*
 * Checks that the force-create gate's create button starts lot creation. A plain activity launches
 * the gate, the intent it started is built as a real GeneralFragmentActivity, and the click must
 * start a screen whose "fragment" extra names LotCreateFragment.
 */
package by.dramebex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.intro.forcelot.ForceCreateFragment;
import by.dramebex.lot.create.LotCreateFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Force-create gate: its create button opens lot creation. */
@RunWith(RobolectricTestRunner.class)
public class ForceCreateJobTest {

    /**
     * Clears Picasso's static singleton by reflection after each test, so the next test does not
     * reuse one bound to an earlier application.
     */
    @After
    public void releasePicasso() throws Exception {
        java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    @Test
    public void createButtonOpensLotCreation() {
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        ForceCreateFragment.Companion.launch(splash);
        // The gate is not shown under this plain activity; its start is taken from the shadow and
        // built separately.
        Intent gate = shadowOf(splash).getNextStartedActivity();
        GeneralFragmentActivity activity = Robolectric.buildActivity(GeneralFragmentActivity.class, gate).setup().get();
        activity.findViewById(ViewIds.btnCreate).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(LotCreateFragment.class.getName(), create.getStringExtra("fragment"));
    }
}
