/*
 * Drives the lot create and edit screens the way a user would, under Robolectric. Each test logs
 * in and starts the screen, either from the main screen's button or through
 * LotCreateFragment.Starter on a bare host activity. follow then builds the next activity from the
 * intent the previous one started. The category, image-picker and location screens are built or
 * faked by chooseCategory, pick and place, and their results are handed back with receiveResult.
 * Each of these helpers therefore reads the screen's most recent start request and must be called
 * right after that request is made. Outcomes are checked on the server through Repository or
 * Services, and on screen through toasts, dialogs and whether the activity is finishing.
 */
package by.dramebex.lot.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.JobTests;
import by.dramebex.Repository;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.ViewIds;
import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.activity.MainActivity;
import by.dramebex.activity.WebActivity;
import by.dramebex.location.ExtKt;
import by.dramebex.location.LocationArguments;
import by.dramebex.location.LocationFragment;
import by.dramebex.lot.create.categories.CategoriesFragment;
import by.dramebex.lot.detail.LotDetailActivity;
import by.dramebex.models.ImageData;
import by.dramebex.models.Lot;
import by.dramebex.models.UserProfile;
import by.dramebex.network.Services;
import by.dramebex.network.request.CreateLotRequest;
import by.dramebex.utils.pickimage.PickImageActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Create a lot from the main screen's button (category, photos through PickImageActivity, description,
 * pickup point, lifetime, submit, the "created" dialog), edit one, and the form's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class LotCreateJobTest {

    @Before
    public void start() throws Exception {
        JobTests.awaitStart();
    }

    @Test
    public void createLotReachesServerFeedAndMyLots() throws Exception {
        // The returned user id is later used to load this user's own lots.
        long me = JobTests.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        main.findViewById(ViewIds.navFab).performClick();
        // The create screen opens the category list first, so chooseCategory must read that
        // request before any other start request is taken.
        Activity create = follow(main);
        // Position 1 in the category list is expected to become category id 2 on the server, which
        // is checked after the submit.
        chooseCategory(create, 1);
        ShadowActivity.IntentForResult photos = shadowOf(create).getNextStartedActivityForResult();
        // Once a category is chosen the screen asks for photos with a maxCount of 5 while no slot
        // is filled. Compare the later test, where one free slot gives a maxCount of 1.
        assertEquals(5, photos.intent.getIntExtra("maxCount", 0));
        pick(create, photos, new Intent().setData(photo("coat")));
        // The first image slot gets a tag once the picked photo is accepted. A slot without a tag
        // counts as empty in these tests.
        assertNotNull(create.findViewById(ViewIds.image1).getTag());

        ((EditText) create.findViewById(ViewIds.editDesc)).setText("A warm winter coat, size M");
        create.findViewById(ViewIds.geoInfoContainer).performClick();
        ShadowActivity.IntentForResult location = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(LocationFragment.class.getName(), location.intent.getStringExtra("fragment"));
        assertEquals(LocationFragment.Mode.LOT, LocationArguments.INSTANCE.getMode(location.intent.getBundleExtra("args")));
        Intent point = new Intent(); // as LocationFragment hands back a lot point (its map is Play services)
        ExtKt.setLocation(point, new LatLng(53.9, 27.56));
        // The location result is fed straight back to the create screen in place of a running
        // location screen.
        shadowOf(create).receiveResult(location.intent, Activity.RESULT_OK, point);

        create.findViewById(ViewIds.lifetime).performClick();
        // The looper is idled so that the lifetime dialog exists before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView lifetimes = ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogRecycler);
        // Position 1 here shows "8 hours" and is stored as lifetime 8, so lifetime is counted in
        // hours. The promo test's 14 days becomes 336 (14 × 24).
        lifetimes.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8 hours", ((TextView) create.findViewById(ViewIds.lifetimeName)).getText().toString());

        create.findViewById(ViewIds.btnDone).performClick();
        // The created dialog only appears once the create request has finished, so after this the
        // lot can be read back from the server.
        Dialog created = awaitCreatedDialog();
        Lot[] mine = JobTests.run((scope, c) -> Repository.INSTANCE.loadLotsCreatedByType(me, 0, c));
        // The first entry of the user's own lots is taken to be the lot just made.
        Lot lot = mine[0];
        assertEquals("A warm winter coat, size M", lot.getDescription());
        assertEquals(2, lot.getCategoryId());
        assertEquals(8, lot.getLifetime());
        assertEquals(53.9, lot.getLat(), 1e-9);
        assertEquals(1, lot.getMedia().length);
        // The test logs in again before reading the public feed, so the new lot is looked up as
        // another session would see it.
        JobTests.login();
        Lot[] feed = Services.INSTANCE.getMainService().getLotFeed(0, 0, null).execute().body();
        assertTrue(Arrays.stream(feed).anyMatch(l -> l.getId() == lot.getId()));

        // Cancelling the created dialog opens the new lot's detail screen, with the id in "lotId",
        // and finishes the create screen.
        created.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(create).getNextStartedActivity();
        assertEquals(LotDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(lot.getId(), detail.getLongExtra("lotId", 0));
        assertTrue(create.isFinishing());
    }

    @Test
    public void createdDialogSharesOrAddsAnother() throws Exception {
        JobTests.login();
        Activity create = startCreate();
        chooseCategory(create, 0);
        pick(create, shadowOf(create).getNextStartedActivityForResult(), null);
        ((EditText) create.findViewById(ViewIds.editDesc)).setText("Children's books");
        place(create);
        create.findViewById(ViewIds.btnDone).performClick();
        Dialog created = awaitCreatedDialog();
        ResolveInfo messenger = app("com.example.messenger");
        // A text/plain send target is registered after the dialog is up, so the share has an app
        // to resolve to.
        shadowOf(create.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);

        // Earlier start requests are cleared so that the next started intent is the share chooser.
        shadowOf(create).clearNextStartedActivities();
        created.findViewById(ViewIds.dialogShareBtn).performClick();
        // The share link arrives asynchronously; the chooser wraps the send intent under
        // EXTRA_INTENT.
        JobTests.idleUntil(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent share = shadowOf(create).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/l/"));

        // "Add another" restarts LotCreateFragment with the source "add_more" and finishes the
        // current screen.
        created.findViewById(ViewIds.dialogAddLotBtn).performClick();
        Intent another = shadowOf(create).getNextStartedActivity();
        assertEquals(LotCreateFragment.class.getName(), another.getStringExtra("fragment"));
        assertEquals("add_more", LotCreateBundleKt.getSource(another.getBundleExtra("args")));
        assertTrue(create.isFinishing());
    }

    @Test
    public void lotWithoutAPickupPlaceIsRefusedWithTheServersMessage() throws Exception {
        JobTests.login();
        Activity create = startCreate();
        chooseCategory(create, 0);
        pick(create, shadowOf(create).getNextStartedActivityForResult(), null);
        ((EditText) create.findViewById(ViewIds.editDesc)).setText("A lamp");
        // place is never called, so the lot is refused. The refusal's text appears as a toast and
        // the screen stays open.
        create.findViewById(ViewIds.btnDone).performClick();
        assertTrue(JobTests.idleUntil(() -> "Choose where the lot is picked up".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(create.isFinishing());
    }

    @Test
    public void editLotKeepsKeptPhotoAndDropsRemovedOne() throws Exception {
        JobTests.login();
        // A tiny base64 payload typed as jpg. The same object is passed twice, which gives the lot
        // two photos.
        ImageData jpeg = new ImageData(Base64.getEncoder().encodeToString(new byte[]{(byte) 0xff, (byte) 0xd8, 1}), "jpg", null, "image");
        CreateLotRequest request = new CreateLotRequest(null, "Old lamp", 0, true, 3, Arrays.asList(jpeg, jpeg),
                53.9, 27.56, 24, false, null, 0, "auction", null);
        Lot lot = JobTests.run((scope, c) -> Repository.INSTANCE.createLot(request, c));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The edit screen loads the lot on its own, so the test waits until the description has
        // been filled in before touching the form.
        LotCreateFragment.Starter.startEdit(host, "lot_up_popup", lot.getId());
        Activity edit = follow(host);
        JobTests.idleUntil(() -> "Old lamp".contentEquals(((EditText) edit.findViewById(ViewIds.editDesc)).getText()));
        assertNull(shadowOf(edit).peekNextStartedActivity()); // no category picker for an edit

        // Tapping a filled slot asks to remove the photo, and button1 is the dialog's positive
        // button. After removal the remaining photo moves up, so image2 ends up without a tag.
        edit.findViewById(ViewIds.image1).performClick(); // tap a photo to remove it
        shadowOf(ShadowDialog.getLatestDialog()).clickOn(android.R.id.button1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(edit.findViewById(ViewIds.image2).getTag());
        ((EditText) edit.findViewById(ViewIds.editDesc)).setText("Old lamp, works");
        edit.findViewById(ViewIds.btnDone).performClick();
        // Saving runs asynchronously; the activity finishing marks the save as complete.
        JobTests.idleUntil(edit::isFinishing);

        Lot saved = Services.INSTANCE.getMainService().getLot(lot.getId()).execute().body();
        assertEquals("Old lamp, works", saved.getDescription());
        assertEquals(1, saved.getMedia().length);
        // The server's only photo is the original second one, so removing slot 1 dropped the first
        // photo and kept the other.
        assertEquals(lot.getMedia()[1].getUrl(), saved.getMedia()[0].getUrl());
        assertEquals(edit.getString(by.dramebex.app.R.string.done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formRulesPhotoLimitRequiredDescriptionAndConfirmOnExit() throws Exception {
        JobTests.login();
        Activity create = startCreate();
        chooseCategory(create, 0);
        // The data URI plus a ClipData of p0 followed by p1..p5 make six clip items against five
        // slots. Only five are kept, so image5 is filled.
        Intent six = new Intent().setData(photo("p0"));
        six.setClipData(ClipData.newRawUri(null, photo("p0")));
        for (int i = 1; i < 6; i++) six.getClipData().addItem(new ClipData.Item(photo("p" + i)));
        pick(create, shadowOf(create).getNextStartedActivityForResult(), six);
        assertNotNull(create.findViewById(ViewIds.image5).getTag()); // 5 of 6 kept: no slot adds a photo
        shadowOf(create).clearNextStartedActivities();
        // A filled slot opens the removal dialog rather than the picker. Once one photo is
        // removed, tapping slot 5 asks the picker for exactly the one free slot.
        create.findViewById(ViewIds.image5).performClick();
        assertNull(shadowOf(create).peekNextStartedActivity());
        shadowOf(ShadowDialog.getLatestDialog()).clickOn(android.R.id.button1);
        shadowOf(Looper.getMainLooper()).idle();
        create.findViewById(ViewIds.image5).performClick();
        assertEquals(1, shadowOf(create).getNextStartedActivityForResult().intent.getIntExtra("maxCount", 0));

        // Submitting with an empty description shows a warning dialog instead of sending the lot.
        create.findViewById(ViewIds.btnDone).performClick(); // no description
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(JobTests.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                create.getString(by.dramebex.app.R.string.warn_empty_lot_description)));
        ShadowDialog.getLatestDialog().dismiss();
        create.findViewById(ViewIds.btnRules).performClick();
        Intent rules = shadowOf(create).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), rules.getComponent().getClassName());
        assertTrue(rules.getExtras().toString().contains("#4"));

        // Because photos were added, closing asks for confirmation. "Stay" keeps the screen open;
        // the back button brings up the same question, and "Close" then finishes the screen.
        create.findViewById(ViewIds.close).performClick(); // photos were added: confirm first
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(ViewIds.dialogStayBtn).performClick();
        assertFalse(create.isFinishing());
        create.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogCloseBtn).performClick();
        assertTrue(create.isFinishing());
    }

    @Test
    public void promoLotWithLinkAndPromoLifetime() throws Exception {
        JobTests.login();
        Settings settings = SharedPrefsKt.getSettings();
        Gson gson = new Gson(); // the promo section is offered to a VIP profile only
        // The stored profile is sent through a Gson JSON tree to set "vip" and is saved back
        // before the screen starts, so the screen reads the VIP profile.
        JsonObject profile = gson.toJsonTree(settings.getUserProfile()).getAsJsonObject();
        profile.addProperty("vip", true);
        settings.setUserProfile(gson.fromJson(profile, UserProfile.class));
        Activity create = startCreate();
        chooseCategory(create, 2);
        pick(create, shadowOf(create).getNextStartedActivityForResult(), null);
        ((EditText) create.findViewById(ViewIds.editDesc)).setText("Coupons for a kitchen shop");
        create.findViewById(ViewIds.promoSwitch).performClick();
        ((EditText) create.findViewById(ViewIds.promoLink)).setText("shop.example/sale");
        ((EditText) create.findViewById(ViewIds.promoLinkText)).setText("Sale");
        create.findViewById(ViewIds.lifetime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView lifetimes = ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogRecycler);
        assertEquals(5, lifetimes.getAdapter().getItemCount()); // 4, 14, 21, 30 days or other
        // Position 1 is 14 days, which the server stores as 336 hours.
        lifetimes.findViewHolderForAdapterPosition(1).itemView.performClick();
        place(create);
        create.findViewById(ViewIds.btnDone).performClick();

        // A promo lot shows a different dialog, found by its promo_lot_created_title text instead
        // of the add-another button.
        assertTrue(JobTests.idleUntil(() -> JobTests.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                create.getString(by.dramebex.app.R.string.promo_lot_created_title)) != null));
        Lot[] mine = JobTests.run((scope, c) -> Repository.INSTANCE.loadLotsCreatedByType(settings.getUserId(), 0, c));
        assertTrue(mine[0].isPromo());
        assertEquals(336, mine[0].getLifetime());
        assertEquals("https://shop.example/sale", mine[0].getPromoParams().getLink());
        // Dismissing the promo dialog finishes the create screen.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(create.isFinishing());
    }

    /**
     * A bare Activity serves only as the host that starts the create screen, and follow builds
     * that screen from the started intent.
     */
    private static Activity startCreate() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LotCreateFragment.Starter.startCreate(host, "app_config_popup");
        return follow(host);
    }

    /** The user picks the pickup point: the location screen hands it back (its map is Play services). */
    private static void place(Activity create) {
        create.findViewById(ViewIds.geoInfoContainer).performClick();
        Intent point = new Intent();
        ExtKt.setLocation(point, new LatLng(53.9, 27.56));
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, point);
    }

    /** The create screen opens the category list first; the user taps the category at position. */
    private static void chooseCategory(Activity create, int position) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(CategoriesFragment.class.getName(), request.intent.getStringExtra("fragment"));
        // The category list is a fragment, so it is built inside GeneralFragmentActivity from the
        // request intent. Its rows load asynchronously, hence the wait for children.
        Activity categories = Robolectric.buildActivity(GeneralFragmentActivity.class, request.intent).setup().get();
        JobTests.idleUntil(() -> ((RecyclerView) categories.findViewById(ViewIds.recyclerView)).getChildCount() > 0);
        RecyclerView list = categories.findViewById(ViewIds.recyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The category screen's result code and intent are forwarded unchanged, as the system
        // would deliver them.
        shadowOf(create).receiveResult(request.intent, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * PickImageActivity runs for the request: the user picks the gallery app in its chooser, and the
     * gallery answers with picked (null: the user backs out of it). Its result goes back to the screen.
     */
    private static void pick(Activity screen, ShadowActivity.IntentForResult request, Intent picked) throws Exception {
        assertEquals(PickImageActivity.class.getName(), request.intent.getComponent().getClassName());
        // A gallery app is registered for ACTION_PICK on images so that PickImageActivity's
        // chooser lists it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), app("com.example.gallery"));
        Activity pick = Robolectric.buildActivity(PickImageActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView apps = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        // The chooser's last entry is tapped, which the test takes to be the registered gallery.
        apps.findViewHolderForAdapterPosition(apps.getAdapter().getItemCount() - 1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // A null picked intent becomes RESULT_CANCELED, as when the user backs out of the gallery.
        shadowOf(pick).receiveResult(gallery.intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
        // PickImageActivity's result is read only after it finishes, because the result is set as
        // it handles the gallery's answer.
        JobTests.idleUntil(pick::isFinishing);
        shadowOf(screen).receiveResult(request.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog awaitCreatedDialog() throws Exception {
        // The created dialog is recognised by its add-lot button, so other dialogs that appear
        // first are not returned.
        assertTrue(JobTests.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogAddLotBtn) != null));
        return ShadowDialog.getLatestDialog();
    }

    /** Another app on the device, for an intent the test makes resolvable. */
    private static ResolveInfo app(String packageName) {
        // A minimal ResolveInfo that holds only a package name and an activity name built as the
        // package plus ".MainActivity".
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".MainActivity";
        return info;
    }

    /** A small photo file, as a gallery app hands it over. */
    private static Uri photo(String name) throws Exception {
        // The file goes into the app's cache directory; calling this again with the same name
        // overwrites it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        // A 64×48 bitmap is compressed to JPEG at quality 90, which is enough for the screens to
        // decode and show a real image.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Depth-first search that checks the view itself first and returns the first match of the
     * type, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Activity follow(Activity from) throws Exception {
        // This consumes the next started intent; if nothing was started, getComponent is reached
        // on null and throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class is loaded by its name from the intent and must be an Activity, otherwise
        // asSubclass throws.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        // The main looper is idled so that work posted during setup has run before the caller
        // reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
