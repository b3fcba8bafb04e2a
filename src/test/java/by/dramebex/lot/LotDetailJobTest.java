package by.dramebex.lot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import by.dramebex.app.R;
import by.dramebex.Repository;
import by.dramebex.Settings;
import by.dramebex.SharedPrefsKt;
import by.dramebex.ViewIds;
import by.dramebex.lot.detail.LotDetailActivity;
import by.dramebex.models.Location;
import by.dramebex.models.Lot;
import by.dramebex.network.Services;
import by.dramebex.network.request.CreateLotRequest;
import bz.cyleria.sociallogin.LoginResult;
import bz.cyleria.sociallogin.SocialLogin;

import java.util.Collections;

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
import org.robolectric.shadows.ShadowDialog;

import stub.server.ApiServer;

/** Lot detail for a visitor: the want button with its distance and karma checks. */
@RunWith(RobolectricTestRunner.class)
public class LotDetailJobTest {

    private static ApiServer server;
    private static int identities;
    private final Settings settings = SharedPrefsKt.getSettings();

    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("api.base.url") == null) {
            server = ApiServer.start(0);
            System.setProperty("api.base.url", server.baseUrl());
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

    private long login() throws Exception {
        LoginResult result = new LoginResult(true, SocialLogin.LoginType.GOOGLE, "lotdetail-" + (++identities) + "-" + System.nanoTime(),
                "token", null, null, null, "user@example.com", null);
        run((scope, c) -> Repository.INSTANCE.loginWithSocial(result, null).join(c));
        return settings.getUserId();
    }

    /** A lot of another user placed in Minsk. */
    private Lot lotInMinsk() throws Exception {
        login();
        CreateLotRequest request = new CreateLotRequest(null, "A chair", 0, true, 1, Collections.emptyList(), 53.9, 27.56, 24, false,
                null, 0, "auction", null);
        return run((scope, c) -> Repository.INSTANCE.createLot(request, c));
    }

    private LotDetailActivity open(long lotId) throws Exception {
        Intent intent = LotDetailActivity.Starter.createIntent(RuntimeEnvironment.getApplication(), lotId, null);
        LotDetailActivity activity = Robolectric.buildActivity(LotDetailActivity.class, intent).setup().get();
        TextView description = activity.findViewById(R.id.description);
        idleUntil(() -> description.getText().toString().contains("A chair"));
        assertTrue(description.getText().toString().contains("A chair"));
        return activity;
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void visitorNearbyWantsLotAndTheBetReachesTheServer() throws Exception {
        Lot lot = lotInMinsk();
        long visitor = login();
        settings.setLocationGps(new Location(53.91, 27.55));
        LotDetailActivity activity = open(lot.getId());
        assertTrue(activity.findViewById(R.id.actionNewBtn).isEnabled());
        activity.findViewById(R.id.actionNewBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog take = ShadowDialog.getLatestDialog();
        take.findViewById(ViewIds.dialogTakeLotBtn).performClick();
        idleUntil(() -> {
            try {
                Lot l = Services.INSTANCE.getMainService().getLot(lot.getId()).execute().body();
                return l.getLastBet() != null;
            } catch (Exception e) {
                return false;
            }
        });
        Lot stored = Services.INSTANCE.getMainService().getLot(lot.getId()).execute().body();
        assertEquals(visitor, stored.getLastBet().getUser().getId());
    }

    @Test
    public void lotFartherThan400KmIsRefused() throws Exception {
        Lot lot = lotInMinsk();
        login();
        settings.setLocationGps(new Location(55.75, 37.62)); // about 680 km away
        LotDetailActivity activity = open(lot.getId());
        assertTrue(activity.findViewById(R.id.actionNewBtn).isEnabled());
        activity.findViewById(R.id.actionNewBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.warn_lot_too_far), message.getText().toString());
    }

    @Test
    public void ownerDeletesTheLotFromTheMenu() throws Exception {
        Lot lot = lotInMinsk();
        LotDetailActivity activity = open(lot.getId());
        activity.findViewById(R.id.menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        popupView().findViewById(ViewIds.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogDeleteOkBtn).performClick();
        idleUntil(() -> status(lot.getId()) == 0);
        assertEquals(0, status(lot.getId()));
    }

    private static int status(long lotId) {
        try {
            return Services.INSTANCE.getMainService().getLot(lotId).execute().body().getStatus();
        } catch (Exception e) {
            return -1;
        }
    }

    /** The last window added: the open popup. */
    @SuppressWarnings("unchecked")
    private static View popupView() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        java.util.List<View> list = (java.util.List<View>) views.get(global);
        return list.get(list.size() - 1);
    }
}
