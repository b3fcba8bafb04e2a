/*
 * Robolectric tests that drive PickImageActivity, the screen that asks the user for images, and
 * play the part of every activity it launches. Each test starts the screen with createIntent(host,
 * 1024, count, requestIntent) and takes the intent it started for a result from its shadow. It
 * then feeds a result back with receiveResult and idles the main looper so the screen can react.
 * awaitResult polls until the screen finishes and checks that it returned RESULT_OK. The helpers
 * write real JPEG files, so the returned uris can be decoded for their size.
 */
package by.dramebex.lot.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.utils.pickimage.PickImageActivity;
import by.dramebex.utils.pickimage.PickImageExtras;
import bz.cyleria.imagepicker.ImagePickerMediatorActivity;

import com.zhihu.matisse.ui.MatisseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Picking images: the camera and the in-app picker through PickImageActivity's chooser. */
@RunWith(RobolectricTestRunner.class)
public class PickImageJobTest {

    @Test
    public void cameraPhotoComesBackResized() throws Exception {
        // The camera app is registered with the shadow package manager so that
        // ACTION_IMAGE_CAPTURE resolves, and the chooser then counts it as one of its two entries.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.CaptureActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Activity pick = startPicker(1);
        RecyclerView apps = chooser();
        assertEquals(2, apps.getAdapter().getItemCount()); // the camera app and the in-app picker
        // With a camera registered, position 0 is the camera app; in the in-app picker test no
        // camera is registered, and position 0 is the picker.
        apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult capture = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The screen names the photo file through the last path segment of the output uri, so the
        // test builds the same path in the external cache, or the internal cache when there is
        // none.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes its photo to the file behind the output uri
        File shot = new File(pick.getExternalCacheDir() != null ? pick.getExternalCacheDir() : pick.getCacheDir(),
                output.getLastPathSegment());
        // The photo is 2048 by 1536, twice the 1024 limit given by startPicker on its longer side.
        write(shot, 2048, 1536);
        // The result data is null, so the screen can only find the photo through the file it named
        // in EXTRA_OUTPUT.
        shadowOf(pick).receiveResult(capture.intent, Activity.RESULT_OK, null);

        Intent result = awaitResult(pick);
        assertTrue(result.getBooleanExtra("camera", false));
        BitmapFactory.Options size = bounds(result.getData());
        // The longer side 2048 is cut to the 1024 passed to createIntent, which halves the photo.
        assertEquals(1024, Math.max(size.outWidth, size.outHeight));
    }

    @Test
    public void pickerAnswerWithoutAnImageClosesTheScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent picker = new Intent(host, ImagePickerMediatorActivity.class);
        // A request intent as the fourth argument makes the screen start that picker at once,
        // which is why no chooser is clicked before the next started activity is read.
        Activity pick = Robolectric.buildActivity(PickImageActivity.class,
                PickImageActivity.Companion.createIntent(host, 1024, 1, picker)).setup().get();
        // RESULT_OK with an empty intent carries no image uri, and the screen still has to close.
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pick.isFinishing());
    }

    @Test
    public void inAppPickerReturnsSeveralAndIsAskedDirectlyNextTime() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity pick = startPicker(3);
        chooser().findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The nested answerWith calls run the mediator and then the Matisse screen it opens;
        // setImages decides what Matisse hands back, and the mediator passes it on.
        Activity mediator = answerWith(pick, picker -> {
            // extra_count carries the 3 given to startPicker.
            assertEquals(3, picker.getIntent().getIntExtra("extra_count", 0));
            MatisseActivity.setImages(Arrays.asList(photo("a"), photo("b")));
            answerWith(picker, matisse -> { });
        });
        assertTrue(mediator.isFinishing());

        Intent result = awaitResult(pick);
        List<Uri> images = PickImageExtras.getImages(result);
        assertEquals(2, images.size());

        // The result names the picker that was used, and passing it back as the request intent
        // skips the chooser on the next request.
        Intent again = PickImageActivity.Companion.createIntent(pick, 1024, 1, PickImageExtras.getRequestIntent(result));
        // Resetting the dialogs makes the assertNull below see only dialogs of the second screen.
        ShadowDialog.reset();
        Activity next = Robolectric.buildActivity(PickImageActivity.class, again).setup().get();
        Intent direct = shadowOf(next).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerMediatorActivity.class.getName(), direct.getComponent().getClassName());
        // The count comes from the new createIntent call (1), not from the stored request (3).
        assertEquals(1, direct.getIntExtra("extra_count", 0));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Acts inside a launched activity, for example setting what it returns, before its result is
     * handed back to the screen that asked for it.
     */
    interface User {
        void act(Activity activity) throws Exception;
    }

    /** Runs the activity the screen asked a result of, lets the user act in it and hands its result back. */
    private static Activity answerWith(Activity screen, User user) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The activity class is loaded by name from the intent's component, so any screen the code
        // under test launches can be built here.
        Class<? extends Activity> type = Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, request.intent).setup().get();
        user.act(activity);
        // Whatever result code and intent the activity set are passed back unchanged.
        shadowOf(screen).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Activity startPicker(int count) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A null request intent makes the screen show its chooser dialog, which chooser() then
        // reads.
        Intent intent = PickImageActivity.Companion.createIntent(host, 1024, count, null);
        Activity pick = Robolectric.buildActivity(PickImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return pick;
    }

    private static RecyclerView chooser() {
        // Takes the first RecyclerView in the latest dialog, depth first; it fails with a
        // NullPointerException when no dialog is shown.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static Intent awaitResult(Activity pick) throws Exception {
        // At most 300 rounds with 20 ms sleeps, so about six seconds plus idle time, for the
        // screen's background work to finish.
        for (int i = 0; i < 300 && !pick.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the screen has not finished within the loop, this check is the one that fails.
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        return shadowOf(pick).getResultIntent();
    }

    private static BitmapFactory.Options bounds(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the size is decoded, not the pixels.
        options.inJustDecodeBounds = true;
        // getPath treats the returned uri as a file uri.
        BitmapFactory.decodeFile(uri.getPath(), options);
        return options;
    }

    private static Uri photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        // The picked images are small 64 by 48 files in the app cache.
        write(file, 64, 48);
        return Uri.fromFile(file);
    }

    private static void write(File file, int width, int height) throws Exception {
        // The external cache directory may not exist yet, so its parents are made first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bitmap is blank; only its size matters. It is stored as JPEG at quality 90.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Searches depth first in child order, returns the first RecyclerView it finds, and returns
     * null when there is none.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
