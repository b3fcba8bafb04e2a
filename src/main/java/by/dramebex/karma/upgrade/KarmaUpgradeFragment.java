/*
 * Shows the karma upgrade screen: the user's avatar, a live balance counter and upgrade options
 * handled by UpgradeButtons. launch puts the upgrade value into the arguments, and onViewCreated
 * reads it, defaulting to 0. It wires the close and description buttons, creates the buttons and
 * subscribes the counter to the balance for the view's lifetime. Activity results are passed from
 * onActivityResult to the same UpgradeButtons that started those activities through
 * ActivityResultForwarder.
 */
package by.dramebex.karma.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.activity.WebActivity;
import by.dramebex.app.R;
import by.dramebex.models.User;

import bz.cyleria.libs.ui.CircleImageView;

import com.google.android.material.button.MaterialButton;

import java.util.LinkedHashMap;
import java.util.Map;

import m4.Analytics;
import m4.ImageLoader;
import m4.NumberFormatter;

import q2.AppExtensions;

import r4.ViewExtensions;

import se.h_2;
import se.o_2;

import u2.UpgradeButtons;

import y1.AppLinks;
import y1.UserSession;
import y1.ViewIds;

import z3.AppState;

public final class KarmaUpgradeFragment extends Fragment {
    public static final Companion Companion = new Companion(null);
    public Map<Integer, View> viewCache = new LinkedHashMap();
    public UpgradeButtons buttons;

    public KarmaUpgradeFragment() {
        super(R.layout.fragment_karma_upgrade);
    }

    /**
     * Finishes the hosting activity, or does nothing when the fragment is detached.
     */
    private static final void closeScreen(KarmaUpgradeFragment karmaUpgradeFragment, View view) {
        o_2.e(karmaUpgradeFragment, "this$0");
        Activity activity = karmaUpgradeFragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Behaves like the casino screen's HowItWorksClickListener: logs the click, then opens the
     * how-it-works page.
     */
    private static final void openHowItWorks(View view) {
        Analytics.logEvent$default(Analytics.INSTANCE, "How it works Clicked", null, 2, null);
        WebActivity.WebActivityLauncher launcher = WebActivity.launcher;
        Context context = view.getContext();
        o_2.d(context, "it.context");
        WebActivity.WebActivityLauncher.open$default(launcher, context, AppLinks.INSTANCE.getHowItWorksUrl(), null, 4, null);
    }

    /**
     * Writes the formatted balance into the counter. The lookup goes through findViewCached, so
     * after the cache is cleared it finds the current view.
     */
    private static final void updateTitle(KarmaUpgradeFragment karmaUpgradeFragment, Integer num) {
        o_2.e(karmaUpgradeFragment, "this$0");
        TextView textView = (TextView) karmaUpgradeFragment.findViewCached(ViewIds.counter);
        o_2.d(num, "it");
        textView.setText(NumberFormatter.format(num.intValue()));
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        getButtons().onActivityResult(i, i2, intent);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        o_2.e(view, "view");
        super.onViewCreated(view, bundle);
        final KarmaUpgradeFragment karmaUpgradeFragment = this;
        ((ImageButton) findViewCached(ViewIds.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                KarmaUpgradeFragment.closeScreen(karmaUpgradeFragment, view2);
            }
        });
        ((MaterialButton) findViewCached(ViewIds.btnDescription)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                KarmaUpgradeFragment.openHowItWorks(view2);
            }
        });
        Bundle arguments = getArguments();
        // Missing arguments fall back to 0, the same value that launch$default passes when i is
        // omitted.
        int argValue = arguments == null ? 0 : AppExtensions.getUpgradeArg(arguments);
        FragmentActivity activity = getActivity();
        o_2.c(activity);
        RecyclerView recyclerView = (RecyclerView) findViewCached(ViewIds.recyclerView);
        o_2.d(recyclerView, "recyclerView");
        setButtons(new UpgradeButtons(activity, recyclerView, argValue, null, false, new KarmaUpgradeFragment$ActivityResultForwarder(this)));
        CircleImageView circleImageView = (CircleImageView) findViewCached(ViewIds.avatar);
        o_2.d(circleImageView, "avatar");
        User user = UserSession.getInstance().getUser();
        // Loads the signed-in user's avatar, or null when there is no user, sized to the view's
        // max width.
        ImageLoader.load$default(circleImageView, user == null ? null : user.getAvatar(), ((CircleImageView) findViewCached(ViewIds.avatar)).getMaxWidth(), null, null, null, null, null, 124, null);
        // Gives the balance source the view's lifecycle owner and a callback that routes each
        // value through updateTitle into the counter.
        AppState.INSTANCE.getBalance().i(getViewLifecycleOwner(), integer -> updateTitle(karmaUpgradeFragment, integer));
    }

    public void clearViews() {
        this.viewCache.clear();
    }

    // Looks views up once and keeps them until the view is destroyed.
    public View findViewCached(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            view = null;
            // Misses are not cached, so an absent id returns null and is looked up again on the
            // next call.
            if (view2 != null && (view = view2.findViewById(i)) != null) {
                map.put(Integer.valueOf(i), view);
            }
        }
        return view;
    }

    public final UpgradeButtons getButtons() {
        UpgradeButtons upgradeButtons = this.buttons;
        if (upgradeButtons == null) {
            o_2.q("buttons");
            return null;
        }
        return upgradeButtons;
    }

    public final void setButtons(UpgradeButtons upgradeButtons) {
        o_2.e(upgradeButtons, "<set-?>");
        this.buttons = upgradeButtons;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears cached views so that the next view instance is looked up afresh.
        clearViews();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(h_2 marker) {
            this();
        }

        /**
         * Stores i in the arguments through ArgsBuilder and hosts this fragment in
         * GeneralFragmentActivity with a no-action-bar theme.
         */
        public final void launch(Context context, int i) {
            o_2.e(context, "context");
            GeneralFragmentActivity.Companion.start$default(GeneralFragmentActivity.companion, context, KarmaUpgradeFragment.class, null, ViewExtensions.bundleOf(new KarmaUpgradeFragment$ArgsBuilder(i)), null, false, false, R.style.AppTheme_NoActionBar, null, 372, null);
        }

        /**
         * Bit 2 of the mask marks i as omitted, in which case 0 is used. For example, a mask of 2
         * launches with 0 whatever i was passed.
         */
        public static void launch$default(Companion companion, Context context, int i, int i2, Object obj) {
            if ((i2 & 2) != 0) {
                i = 0;
            }
            companion.launch(context, i);
        }
    }
}
