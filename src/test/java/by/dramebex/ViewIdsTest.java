/*
 * Checks that the pinned int literals in ViewIds equal the generated R.id values and resolve to
 * resource entries of the same names.
 */
package by.dramebex;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;
import by.dramebex.app.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewIdsTest {
    @Test
    public void pinnedLiteralsAreTheResourceIds() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int[][] pairs = {{ViewIds.ALT, R.id.ALT}, {ViewIds.action_bar, R.id.action_bar},
                {ViewIds.nextIndicator, R.id.nextIndicator}, {ViewIds.wrap_reverse, R.id.wrap_reverse}};
        String[] names = {"ALT", "action_bar", "nextIndicator", "wrap_reverse"};
        for (int i = 0; i < names.length; i++) {
            // The name is the failure message, so a mismatch says which id moved.
            assertEquals(names[i], pairs[i][0], pairs[i][1]);
            // Also confirms the literal points to the entry with that name, not just to some equal
            // number.
            assertEquals(names[i], res.getResourceEntryName(pairs[i][0]));
        }
    }
}
