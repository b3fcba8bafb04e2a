/*
 * Checks that FragmentHostLayout restores a page's saved state when the page is opened again. A
 * counting fragment records how often it has been created, and going to tabs 0, 1, 0 must leave a
 * count of 2.
 */
package cyleria.libs.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main screen's tabs: a page left and opened again gets back the state it had. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentHostLayoutTest {

    public static class CountingPage extends Fragment {
        int creations;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Counts on from the saved value: a first creation gives 0+1=1, and a re-creation from
            // the saved bundle gives 1+1=2.
            creations = (savedInstanceState == null ? 0 : savedInstanceState.getInt("creations")) + 1;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("creations", creations);
        }
    }

    public static class OtherPage extends Fragment {
    }

    @Test
    public void pageKeepsItsStateAcrossTabSwitches() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentHostLayout host = new FragmentHostLayout(activity);
        host.setId(1);
        activity.setContentView(host);
        host.setup(activity.getSupportFragmentManager(), null, CountingPage.class, OtherPage.class);

        for (int page : new int[]{0, 1, 0}) {
            host.navigateTo(page, true, null);
            // Fragment transactions run on the main looper, so it is idled after each tab switch.
            shadowOf(Looper.getMainLooper()).idle();
        }

        // 2 shows a new instance built from saved state. A reused instance, or one created without
        // state, would read 1.
        assertEquals(2, ((CountingPage) host.getCurrentFragment()).creations);
    }
}
