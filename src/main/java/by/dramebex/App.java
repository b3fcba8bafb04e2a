package by.dramebex;

import android.app.Application;
import android.graphics.Bitmap;

import bz.cyleria.libs.AppHolder;
import bz.cyleria.libs.AppLifecycleObserver;

import by.dramebex.analytics.Analytics;
import by.dramebex.karma.billing.Billing;
import by.dramebex.realtime.Realtime;
import by.dramebex.ui.ExifRequestHandler;

import com.squareup.picasso.Picasso;

public final class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppHolder.INSTANCE.setApplication(this);
        Billing.Companion.initialize(this);
        Analytics.INSTANCE.init(this);

        LastLocationObserver lastLocationObserver = LastLocationObserver.instance;

        AppLifecycleObserver.companion.getForegroundState().observeForever(new ForegroundLocationObserver(lastLocationObserver));

        Picasso.Builder builder = new Picasso.Builder(this);
        // RGB_565 takes 2 bytes per pixel instead of 4, so a 1024x1024 bitmap needs 2 MB rather
        // than 4 MB, with no alpha channel.
        builder.defaultBitmapConfig(Bitmap.Config.RGB_565);
        builder.requestTransformer(ImageResizeTransformer.instance);
        builder.addRequestHandler(new ExifRequestHandler());
        // This must run before any Picasso.get() call, because it throws once the singleton
        // already exists.
        Picasso.setSingletonInstance(builder.build());

        Realtime.INSTANCE.init();

        // The original also initialised an obfuscated library here (h.a.a.a.c.a(this)); it could not
        // be identified, so it cannot be had and the call is left out.
    }
}
