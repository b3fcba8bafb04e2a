/*
 * Robolectric tests of the own profile tab and the profile editor, run against a stub ApiServer
 * through JobTests and the network services. Each test signs in, and some set up lots, bets,
 * reviews or a paid purchase by switching the stored access token. Each then opens a screen and
 * uses idleUntil to wait for the values the server returns. started and fragmentOf read the
 * intents that taps start, jpeg writes a small file to stand as a picked image, and closeScreens
 * runs after every test.
 */
package by.dramebex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.JobTests;
import by.dramebex.Repository;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.WebUrls;
import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.activity.MainActivity;
import by.dramebex.activity.WebActivity;
import by.dramebex.app.R;
import by.dramebex.karma.purchases.KarmaPurchasesFragment;
import by.dramebex.models.Lot;
import by.dramebex.models.User;
import by.dramebex.network.Services;
import by.dramebex.network.request.LotConfirmRequest;
import by.dramebex.network.request.PurchaseRequest;
import by.dramebex.network.request.ReviewCreateRequest;
import by.dramebex.notifications.NotificationsAdapter;
import by.dramebex.notifications.NotificationsFragment;
import by.dramebex.profile.settings.FeedbackFragment;
import by.dramebex.reviews.list.ReviewsFragment;
import by.dramebex.utils.pickimage.PickImageActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.ApiServer;

/** The own profile tab of the main screen: what it shows, where its rows lead, the avatar change; the profile editor. */
@RunWith(RobolectricTestRunner.class)
public class OwnProfileJobTest {

    /**
     * Swapping the access token stored here makes the service calls act as another account.
     */
    private final Settings settings = SharedPrefsKt.getSettings();

    @Before
    public void setUp() throws Exception {
        JobTests.awaitStart();
        // Set before any screen opens, so each test starts past the intro.
        settings.setIntroDialogShown(true);
    }

    private MainActivity openProfileTab() {
        // Argument 4 opens the main screen on the profile tab.
        return JobTests.open(MainActivity.class, MainActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 4));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next started activity of that class (the navigation point and others are passed over). */
    private static Intent started(Activity activity, Class<?> target) {
        // Takes started intents in order until one targets the class. Intents passed over are used
        // up, so a later call only sees intents started after them, and an AssertionError is
        // thrown when the queue runs out.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) return next;
        }
        throw new AssertionError(target.getSimpleName() + " not started");
    }

    private static String fragmentOf(Intent intent) {
        return intent.getStringExtra("fragment");
    }

    @After
    public void closeScreens() {
        // Screens opened through JobTests are closed after each test.
        JobTests.closeScreens();
    }

    @Test
    public void profileTabShowsKarmaWithPendingRatingReviewsNameAndVersion() throws Exception {
        // The first sign-in owns both lots, and its token is kept so later calls can act as the
        // owner; the second sign-in is the user whose profile is checked.
        JobTests.login();
        String owner = settings.getAccessToken();
        Lot given = JobTests.createLot("A lamp", 53.9, 27.56);
        Lot wanted = JobTests.createLot("A chair", 53.9, 27.56);
        long me = JobTests.login();
        // Both bets are placed as the checked user, 1 on the given lot and 2 on the wanted one.
        JobTests.run((scope, c) -> Repository.INSTANCE.makeBet(given.getId(), 1, c));
        JobTests.run((scope, c) -> Repository.INSTANCE.makeBet(wanted.getId(), 2, c));
        String mine = settings.getAccessToken();
        // As the owner, the given lot is triggered twice and then reviewed with rating 4; that
        // gives the "(1)" count and the rating of 4 checked below.
        settings.setAccessToken(owner);
        Services.INSTANCE.getMainService().triggerLot(new LotConfirmRequest(given.getId())).execute();
        Services.INSTANCE.getMainService().triggerLot(new LotConfirmRequest(given.getId())).execute();
        Services.INSTANCE.getMainService().createReview(new ReviewCreateRequest(given.getId(), 4, "Fine")).execute();
        settings.setAccessToken(mine);
        // The name is read from the server, so the test does not depend on what login generates.
        String name = Services.INSTANCE.getMainService().getUser(me).execute().body().getUsername();
        JobTests.listenToTheSignedInUserOnly();

        MainActivity main = openProfileTab();
        // 5 at the start, 1 spent on the given lot, 2 held on the wanted one.
        assertTrue("karma with pending", JobTests.idleUntil(() -> "2 +2 karma".equals(text(main, R.id.karmaCount))));
        assertTrue("name, rating and review count", JobTests.idleUntil(() -> name.equals(text(main, R.id.userName))
                && "(1)".equals(text(main, R.id.reviewCount))
                && ((RatingBar) main.findViewById(R.id.rating)).getRating() == 4f));
        assertEquals("Version 2.3.137", text(main, R.id.version));
        // Log out is a developer build's row only.
        assertEquals(View.GONE, main.findViewById(R.id.logout).getVisibility());
    }

    @Test
    public void profileRowsOpenReviewsKarmaHistoryShopPagesAndFeedback() throws Exception {
        long me = JobTests.login();
        // Marks this purchase token as paid for 10 on the stub server, so the purchase below adds
        // the "+10 karma purchased" entry that the history must list.
        ApiServer.markPaidForTests("history-token", 10);
        Services.INSTANCE.getMainService().purchase(new PurchaseRequest("history-token", "sku_5")).execute();
        MainActivity main = openProfileTab();
        JobTests.idleUntil(() -> main.findViewById(R.id.karmaCount).isShown());
        while (shadowOf(main).getNextStartedActivity() != null) ;

        // The queue was drained just above, so started sees only intents from the clicks below.
        main.findViewById(R.id.ratingContainer).performClick();
        Intent reviews = started(main, GeneralFragmentActivity.class);
        assertEquals(ReviewsFragment.class.getName(), fragmentOf(reviews));
        // The extras are compared as strings against the intent that ReviewsFragment builds for
        // the user's own id.
        assertEquals(ReviewsFragment.Companion.newIntent(main, me).getExtras().toString(), reviews.getExtras().toString());

        main.findViewById(R.id.karmaMove).performClick();
        Intent historyIntent = started(main, GeneralFragmentActivity.class);
        assertEquals(NotificationsFragment.class.getName(), fragmentOf(historyIntent));
        // The history intent is opened as its own screen so its list can be loaded and searched.
        Activity history = JobTests.open(GeneralFragmentActivity.class, historyIntent);
        assertTrue("karma history lists the purchase", JobTests.idleUntil(() -> {
            RecyclerView list = JobTests.findList(history.getWindow().getDecorView(), NotificationsAdapter.class);
            if (list == null) return false;
            // A fixed layout binds the rows so findText can reach their text; it runs again on
            // each poll while rows arrive.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            return JobTests.findText(list, "+10 karma purchased") != null;
        }));
        // The karma count opens the invite page: KarmaJobTest.
        main.findViewById(R.id.profileBuy).performClick();
        assertEquals(KarmaPurchasesFragment.class.getName(), fragmentOf(started(main, GeneralFragmentActivity.class)));

        // Each info row and its URL share an index; every row must start WebActivity with that URL
        // as its "url" extra.
        int[] pages = {R.id.infoAbout, R.id.infoFaq, R.id.bestPractices};
        String[] urls = {WebUrls.aboutUrl, WebUrls.faqUrl, WebUrls.bestPracticesUrl};
        for (int i = 0; i < pages.length; i++) {
            main.findViewById(pages[i]).performClick();
            assertEquals(urls[i], started(main, WebActivity.class).getStringExtra("url"));
        }

        main.findViewById(R.id.feedback).performClick();
        Intent feedbackIntent = started(main, GeneralFragmentActivity.class);
        assertEquals(FeedbackFragment.class.getName(), fragmentOf(feedbackIntent));
        // Registers a mail activity for mailto SENDTO intents in the package manager, so that such
        // an intent resolves when the feedback screen sends.
        ComponentName mail = new ComponentName("mail.app", "mail.app.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, mailto);
        Activity feedback = JobTests.open(GeneralFragmentActivity.class, feedbackIntent);
        View send = feedback.findViewById(R.id.btnSend);
        // The send button is disabled while the message is still empty.
        assertTrue(!send.isEnabled());
        ((EditText) feedback.findViewById(R.id.message)).setText("The map is slow");
        send.performClick();
        // Started intents are skipped until one is a SENDTO; email is left null if none is.
        Intent email = shadowOf(feedback).getNextStartedActivity();
        while (email != null && !Intent.ACTION_SENDTO.equals(email.getAction())) email = shadowOf(feedback).getNextStartedActivity();
        assertNotNull("mail app opened", email);
        assertEquals("The map is slow", email.getStringExtra(Intent.EXTRA_TEXT));
        // After sending, the feedback screen finishes itself.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void avatarTapPicksAnImageAndUploadsIt() throws Exception {
        JobTests.login();
        MainActivity main = openProfileTab();
        JobTests.idleUntil(() -> main.findViewById(R.id.avatar).isShown());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The queue was drained just above, so the picker intent is the one the avatar tap
        // started.
        main.findViewById(R.id.avatar).performClick();
        Intent pick = started(main, PickImageActivity.class);

        // Returns the picker's result with the file's Uri, then waits until the stored profile has
        // an avatar; the next line checks that the server has it too.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(main))));
        assertTrue("avatar uploaded", JobTests.idleUntil(() -> settings.getUserProfile().getAvatar() != null));
        assertNotNull(Services.INSTANCE.getMainService().getProfile().execute().body().getAvatar());
    }

    @Test
    public void editorSavesNameAvatarLinksAndBonusWithDone() throws Exception {
        long me = JobTests.login();
        // The editor opens filled with the stored username.
        Activity editor = JobTests.open(GeneralFragmentActivity.class, ProfileEditFragment.Companion.createIntent(RuntimeEnvironment.getApplication()));
        EditText name = editor.findViewById(R.id.editName);
        assertEquals(settings.getUserProfile().getUsername(), name.getText().toString());
        editor.findViewById(R.id.avatar).performClick();
        shadowOf(editor).receiveResult(started(editor, PickImageActivity.class), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg(editor))));

        // A blank name and a link that is no address stop the saving at their fields.
        name.setText("  ");
        // The blank name fails, so the error lands on the name field.
        shadowOf(editor).clickMenuItem(R.id.menu_done);
        assertNotNull(((TextInputLayout) editor.findViewById(R.id.inputName)).getError());
        name.setText("Ann");
        ((EditText) editor.findViewById(R.id.editInstagram)).setText("not a link");
        shadowOf(editor).clickMenuItem(R.id.menu_done);
        assertNotNull(((TextInputLayout) editor.findViewById(R.id.inputInstagram)).getError());
        // Neither failed attempt closes the editor.
        assertTrue(!editor.isFinishing());

        ((EditText) editor.findViewById(R.id.editInstagram)).setText("instagram.com/ann");
        ((EditText) editor.findViewById(R.id.editYoutube)).setText("https://youtube.com/ann");
        ((CompoundButton) editor.findViewById(R.id.bonusSwitch)).setChecked(true);
        shadowOf(editor).clickMenuItem(R.id.menu_done);
        assertTrue("saved and closed", JobTests.idleUntil(editor::isFinishing));
        User user = Services.INSTANCE.getMainService().getUser(me).execute().body();
        assertEquals("Ann", user.getUsername());
        assertNotNull(user.getAvatar());
        assertEquals("https://instagram.com/ann", user.getParams().getInstagram());
        assertEquals("https://youtube.com/ann", user.getParams().getYoutube());
        assertTrue(user.getParams().getBonus());
    }

    @Test
    public void editorUploadsAPickedAvatarAfterItsScreenIsRecreated() throws Exception {
        long me = JobTests.login();
        ActivityController<GeneralFragmentActivity> screen = Robolectric.buildActivity(GeneralFragmentActivity.class,
                ProfileEditFragment.Companion.createIntent(RuntimeEnvironment.getApplication())).setup();
        Activity editor = screen.get();
        editor.findViewById(R.id.avatar).performClick();
        shadowOf(editor).receiveResult(started(editor, PickImageActivity.class), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg(editor))));

        // The image is picked on the first instance, and the save is started from the recreated
        // one, so the pick must outlive the recreation to reach the server.
        Activity recreated = screen.recreate().get();
        shadowOf(recreated).clickMenuItem(R.id.menu_done);
        assertTrue("saved and closed", JobTests.idleUntil(recreated::isFinishing));
        // The controller is torn down before the server is read.
        screen.pause().stop().destroy();
        assertNotNull(Services.INSTANCE.getMainService().getUser(me).execute().body().getAvatar());
    }

    /**
     * Writes four fixed bytes to avatar.jpg in the activity's cache directory, replacing any
     * earlier file, and returns the file whose Uri is passed as the picked image.
     */
    private static File jpeg(Activity activity) throws Exception {
        File image = new File(activity.getCacheDir(), "avatar.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        return image;
    }
}
