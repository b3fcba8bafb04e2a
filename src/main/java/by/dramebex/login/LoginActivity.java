/*
 * Hosts the login screen and leaves it once a user profile appears in the shared settings. On
 * first creation it logs a screen event and puts a LoginFragment into the content area. On every
 * creation it observes the stored profile. The first non-null profile sets the location type to
 * "waiting", opens the location mode screen and finishes this activity. New intents delivered to
 * the running activity make the view model update its referrer.
 */
package by.dramebex.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import by.dramebex.SharedPrefsKt;
import by.dramebex.activity.BaseActivity;
import by.dramebex.analytics.Analytics;
import by.dramebex.location.LocationModeFragment;
import by.dramebex.models.UserProfile;

import bz.cyleria.libs.LazyViewModel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class LoginActivity extends BaseActivity {
    static final KProperty[] propertyReferences;
    public static final Companion companion;
    /**
     * The view model is created on first access through LoginViewModelInitializer, with this
     * activity as its store owner.
     */
    private final LazyViewModel viewModel = new LazyViewModel<>(new LoginViewModelInitializer(this));

    static {
        KProperty[] references = new KProperty[1];
        PropertyReference1Impl viewModelReference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LoginActivity.class), "viewModel", "getViewModel()Lby/dramebex/login/LoginViewModel;");
        Reflection.property1(viewModelReference);
        references[0] = viewModelReference;
        propertyReferences = references;
        companion = new Companion(null);
    }

    public LoginActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped after recreation because the fragment manager restores the existing
        // LoginFragment, and the shown event would otherwise be logged again.
        if (savedInstanceState == null) {
            Analytics.INSTANCE.logEvent("Login screen shown", null);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(android.R.id.content, new LoginFragment());
            transaction.commit();
        }
        SharedPrefsKt.getSettings().getUserProfileData().observe(this, (UserProfile profile) -> {
            if (profile != null) {
                // Removing the observer first keeps a later profile update from launching the
                // location screen a second time before finish() takes effect.
                SharedPrefsKt.getSettings().getUserProfileData().removeObservers(this);
                SharedPrefsKt.getSettings().setLocationType("waiting");
                LocationModeFragment.Companion.launch(this.asActivityBase());
                this.finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getViewModel().updateReferrer();
    }

    private LoginViewModel getViewModel() {
        return (LoginViewModel) viewModel.getValue();
    }

    public static final class Companion {
        private Companion() {
            super();
        }

        /**
         * Starts the activity with a plain explicit intent and no extra flags.
         */
        public final void start(Context context) {
            context.startActivity(new Intent(context, LoginActivity.class));
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
