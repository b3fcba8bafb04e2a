/*
 * Walks the intro pager to its last page and taps the button that reads Start there. The
 * intro-shown flag must then be set, the login screen started and the intro finishing. The flag is
 * reset first because settings persist between tests in one JVM.
 */
package by.dramebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import by.dramebex.app.R;
import by.dramebex.intro.IntroActivity;
import by.dramebex.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Intro: "Next" moves through the three pages, the third with its own text; "Start" on the last marks the intro shown and opens login. */
@RunWith(RobolectricTestRunner.class)
public class IntroJobTest {

    /**
     * Clears Picasso's static singleton by reflection after the test, so a later test does not
     * reuse one tied to this application.
     */
    @After
    public void releasePicasso() throws Exception {
        java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    @Test
    public void startOnLastPageMarksIntroShownAndOpensLogin() {
        // Settings outlives one test in this JVM: start from a fresh install's flag.
        SharedPrefsKt.getSettings().setIntroShown(false);
        // setup takes the activity through create, start and resume, so its buttons are laid out
        // and clickable.
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = activity.findViewById(ViewIds.viewPager);
        Button next = activity.findViewById(ViewIds.btnNext);
        next.performClick();
        next.performClick();
        // The page changes may be left as queued main-looper work; idling runs it before the
        // position is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Two clicks from index 0 land on index 2, the third page.
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(JobTests.findText(pager, activity.getString(R.string.intro_title_3)));
        assertEquals(activity.getString(R.string.start), next.getText().toString());
        // Still open before the last tap, so the isFinishing check below shows that Start closed
        // it.
        assertFalse(activity.isFinishing());
        next.performClick();
        assertTrue(SharedPrefsKt.getSettings().isIntroShown());
        // The started intent is checked by component class name.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
