package by.dramebex.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.u;

import by.dramebex.SharedPrefsKt;
import by.dramebex.activity.BaseActivity;
import by.dramebex.analytics.Analytics;
import by.dramebex.location.LocationModeFragment;
import by.dramebex.models.UserProfile;

import bz.cyleria.libs.LazyViewModel;

import kotlin.b0.k_2;
import kotlin.x.d.b0;
import kotlin.x.d.g_2;
import kotlin.x.d.j_2;
import kotlin.x.d.v;

public final class LoginActivity extends BaseActivity {
    static final k_2[] propertyReferences;
    public static final Companion companion;
    private final LazyViewModel viewModel = new LazyViewModel<>(new LoginViewModelInitializer(this));

    static {
        k_2[] references = new k_2[1];
        v viewModelReference = new v(b0.a(LoginActivity.class), "viewModel", "getViewModel()Lby/dramebex/login/LoginViewModel;");
        b0.a(viewModelReference);
        references[0] = viewModelReference;
        propertyReferences = references;
        companion = new Companion(null);
    }

    public LoginActivity() {
        super(0, 1, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start, not when recreated from saved state, so the "Login screen shown"
        // event is logged and a LoginFragment is created once per visit.
        if (savedInstanceState == null) {
            Analytics.logEvent(Analytics.instance, "Login screen shown", null, 2, null);
            u transaction = getSupportFragmentManager().b();
            transaction.b(android.R.id.content, new LoginFragment());
            transaction.a();
        }
        // Once a non-null profile arrives, the state becomes "waiting", the location mode screen
        // opens and this activity finishes. A null profile leaves the login screen in place.
        SharedPrefsKt.getSettings().getUserProfile().a(this, (UserProfile profile) -> {
            if (profile != null) {
                SharedPrefsKt.getSettings().getUserProfile().a(this);
                SharedPrefsKt.getSettings().setState("waiting");
                LocationModeFragment.companion.show(this.asActivityBase());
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
         * Starts the screen with a plain intent that carries no extras.
         */
        public final void start(Context context) {
            context.startActivity(new Intent(context, LoginActivity.class));
        }

        public Companion(g_2 marker) {
            this();
        }
    }
}
