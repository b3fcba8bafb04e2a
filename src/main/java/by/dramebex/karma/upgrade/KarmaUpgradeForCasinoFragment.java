/*
 * Shows the casino variant of the karma upgrade screen, whose upgrade options are handled by
 * UpgradeButtons. launch puts the upgrade value into the arguments, and onViewCreated reads it,
 * wires the close and description buttons, clips the content card and creates the buttons.
 * Activities that the buttons start are opened through ActivityResultForwarder, so their results
 * come back to onActivityResult, which passes them to the same buttons. Views are found through a
 * cache that onDestroyView empties.
 */
package by.dramebex.karma.upgrade;

import a3.ClickDebounce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.os.Bundle;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.app.R;

import com.google.android.material.button.MaterialButton;

import he.u_2;

import java.util.LinkedHashMap;
import java.util.Map;

import q2.AppExtensions;

import r4.ViewExtensions;

import se.h_2;
import se.o_2;
import se.p_2;

import u2.UpgradeButtons;

import y1.ViewIds;

public final class KarmaUpgradeForCasinoFragment extends Fragment {
    public static final Companion Companion = new Companion(null);
    public Map<Integer, View> viewCache = new LinkedHashMap();
    /**
     * Created in onViewCreated. getButtons, including the call from onActivityResult, relies on it
     * having been set.
     */
    public UpgradeButtons buttons;

    public KarmaUpgradeForCasinoFragment() {
        super(R.layout.fragment_karma_upgrade_for_casino);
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
        FragmentActivity requireActivity = requireActivity();
        o_2.d(requireActivity, "requireActivity()");
        // Turns light bars off for this screen, which launch opens with a transparent-bars theme.
        ViewExtensions.setLightBars(requireActivity, false);
        ImageButton imageButton = (ImageButton) findViewCached(ViewIds.close);
        o_2.d(imageButton, "close");
        final class CloseClickListener extends p_2 implements re.l_2 {
            CloseClickListener() {
                super(1);
            }

            public final void onClick(View it) {
                o_2.e(it, "it");
                Activity activity = KarmaUpgradeForCasinoFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.finish();
            }

            @Override
            public Object o(Object o) {
                onClick((View) o);
                return u_2.a;
            }
        }
        // Finishes the hosting activity on a debounced click, and does nothing if the fragment is
        // already detached.
        ClickDebounce.setOnClickListener$default(imageButton, 0L, new CloseClickListener(), 1, null);
        MaterialButton materialButton = (MaterialButton) findViewCached(ViewIds.btnDescription);
        o_2.d(materialButton, "btnDescription");
        ClickDebounce.setOnClickListener$default(materialButton, 0L, KarmaUpgradeForCasinoFragment$HowItWorksClickListener.INSTANCE, 1, null);
        ((ConstraintLayout) findViewCached(ViewIds.content)).setClipToOutline(true);
        ((ConstraintLayout) findViewCached(ViewIds.content)).setOutlineProvider(new ViewOutlineProvider() {
            // Read once when the provider is created. The same radius sets both the upward offset
            // and the corner rounding.
            private final float cornerRadius = KarmaUpgradeForCasinoFragment.this.getResources().getDimension(R.dimen.corners);

            @Override
            public void getOutline(View v, Outline outline) {
                o_2.e(v, "v");
                o_2.e(outline, "outline");
                // The top edge lies above the view, so only the bottom corners are rounded.
                outline.setRoundRect(0, -((int) this.cornerRadius), v.getWidth(), v.getHeight(), this.cornerRadius);
            }
        });
        // Unlike KarmaUpgradeFragment there is no fallback for missing arguments, so the screen
        // should be opened through launch, which always supplies the upgrade value.
        Bundle arguments = getArguments();
        o_2.c(arguments);
        int n = AppExtensions.getUpgradeArg(arguments);
        FragmentActivity activity = getActivity();
        o_2.c(activity);
        RecyclerView recyclerView = (RecyclerView) findViewCached(ViewIds.recyclerView);
        o_2.d(recyclerView, "recyclerView");
        // UpgradeButtons receives the activity, the list to fill, the upgrade value and the
        // forwarder that routes its activity starts through this fragment.
        setButtons(new UpgradeButtons(activity, recyclerView, n, null, false, new KarmaUpgradeForCasinoFragment$ActivityResultForwarder(this)));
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
            // Misses are not cached, so a lookup before the view exists is retried on later calls.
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
        // Clears cached views so that a new view instance is looked up afresh.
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
         * GeneralFragmentActivity with a transparent-bars theme.
         */
        public final void launch(Context context, int i) {
            o_2.e(context, "context");
            GeneralFragmentActivity.Companion.start$default(GeneralFragmentActivity.companion, context, KarmaUpgradeForCasinoFragment.class, null, ViewExtensions.bundleOf(new KarmaUpgradeForCasinoFragment$ArgsBuilder(i)), null, false, false, R.style.AppTheme_NoActionBar_TransparentBars, null, 372, null);
        }
    }
}
