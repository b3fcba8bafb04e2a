/*
 * Shows one-time hint popups inflated from ViewStubs. Flags and a timestamp in the app settings
 * decide whether a hint appears and which one. showFirstHint shows its hint at most once.
 * showHint's first successful call shows a data or meeting message and records the time. After
 * more than a day it shows one create/delete message and then stops for good. Every shown hint
 * fades and scales in after a delay, and tapping its content shrinks it away and hides it.
 */
package by.dramebex.lot.detail;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.dramebex.SharedPrefsKt;
import by.dramebex.ViewIds;
import by.dramebex.app.R;

import bz.cyleria.libs.AppUtilsKt;

import kotlin.Unit;

public final class HintPopupHelper {
    public static final HintPopupHelper INSTANCE = new HintPopupHelper();

    private HintPopupHelper() {}

    /**
     * The shown flag is saved before the stub is checked, so a call with a null stub or a null
     * inflate result still uses up the one-time hint.
     */
    public final void showFirstHint(ViewStub $this$showFirstHint) {
        if (SharedPrefsKt.getSettings().isFirstHintShown()) {
            return;
        }
        SharedPrefsKt.getSettings().setFirstHintShown(true);
        if ($this$showFirstHint != null) {
            View hint = $this$showFirstHint.inflate();
            if (hint != null) {
                ((LinearLayout) hint.findViewById(ViewIds.hintContent)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        HintPopupHelper.INSTANCE.animateHintOut(hint);
                    }
                });
                // fromBottom false puts the scale pivot at the top padding, near the top-right
                // corner.
                animateHintIn(hint, false);
            }
        }
    }

    /**
     * Unlike showFirstHint, a null stub returns before any setting is read or written.
     */
    public final void showHint(ViewStub $this$showHint, boolean hasOwnData) {
        String message;
        if ($this$showHint != null) {
            ViewStub $this$showHint2 = $this$showHint;
            // A stored time of 0 means no hint has been shown yet. The hasOwnData case is checked
            // first, so on that first call it wins over the meeting message.
            if (SharedPrefsKt.getSettings().getLastHintTime() == 0 && hasOwnData) {
                SharedPrefsKt.getSettings().setLastHintTime(System.currentTimeMillis());
                message = AppUtilsKt.getString(R.string.hint_popup_your_data);
            } else if (SharedPrefsKt.getSettings().getLastHintTime() == 0) {
                SharedPrefsKt.getSettings().setLastHintTime(System.currentTimeMillis());
                message = AppUtilsKt.getString(R.string.hint_popup_meeting);
            } else if (SharedPrefsKt.getSettings().getLastHintTime() + 86400000 >= System.currentTimeMillis() || SharedPrefsKt.getSettings().isHintSkipped()) {
                // shown only once, not earlier than a day after the first hint
                return;
            } else {
                // Setting the skipped flag makes every later call return early, so this third
                // message appears at most once. Example: first hint at time T. A call at
                // T+86400000 returns; one at T+86400001 gets here.
                SharedPrefsKt.getSettings().setHintSkipped(true);
                message = AppUtilsKt.getString(R.string.hint_popup_create_delete);
            }
            View view = $this$showHint2.inflate();
            TextView textView = (TextView) view.findViewById(ViewIds.hintMessage);
            textView.setText(message);
            // Only the bottom arrow is shown. The top arrow is set to 4 (View.INVISIBLE), so it is
            // hidden but still takes up its space in the layout.
            View findViewById = view.findViewById(ViewIds.hintBottomArrow);
            AppUtilsKt.setVisibleBy(findViewById, true);
            View findViewById2 = view.findViewById(ViewIds.hintTopArrow);
            findViewById2.setVisibility(4);
            ((LinearLayout) view.findViewById(ViewIds.hintContent)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    HintPopupHelper hintPopupHelper = HintPopupHelper.INSTANCE;
                    hintPopupHelper.animateHintOut(view);
                }
            });
            // fromBottom true puts the pivot at the bottom edge, next to the visible bottom arrow.
            animateHintIn(view, true);
        }
    }

    /**
     * Static entry point that forwards to the private animateHintOut.
     */
    public static final void access$animateHintOut(HintPopupHelper hintPopupHelper, View view) {
        hintPopupHelper.animateHintOut(view);
    }

    /**
     * Shrinks the view to 80% and fades it out over 150 ms with acceleration. The view is hidden
     * only in the end action, so it keeps its layout space until the animation finishes.
     */
    private final void animateHintOut(View $this$animateHintOut) {
        ViewPropertyAnimator $this$animateHintOut2 = $this$animateHintOut.animate();
        $this$animateHintOut2.setInterpolator(new AccelerateInterpolator());
        $this$animateHintOut2.setStartDelay(0);
        $this$animateHintOut2.setDuration(150);
        $this$animateHintOut2.scaleX(0.8f);
        $this$animateHintOut2.scaleY(0.8f);
        $this$animateHintOut2.alpha(0.0f);
        $this$animateHintOut2.withEndAction(new Runnable() {
            @Override
            public final void run() {
                AppUtilsKt.setVisibleBy($this$animateHintOut, false);
            }
        });
    }

    /**
     * Any running animation is cancelled and alpha is reset to 0 first, so the fade-in always
     * starts from invisible. The pivot uses the width and height of the view given to the onSize
     * callback. Example: width 300 and toDp(16) = 32 give pivotX 268. The grow back to full size
     * starts after a 500 ms delay.
     */
    private final void animateHintIn(View $this$animateHintIn, boolean fromBottom) {
        $this$animateHintIn.animate().cancel();
        $this$animateHintIn.setAlpha(0.0f);
        AppUtilsKt.onSize($this$animateHintIn, it -> {
            // scale from the arrow's corner
            it.setPivotX(it.getWidth() * 1.0f - AppUtilsKt.toDp(Integer.valueOf(16)));
            it.setPivotY((fromBottom ? it.getHeight() : it.getPaddingTop()) * 1.0f);
            $this$animateHintIn.setScaleX(0.8f);
            $this$animateHintIn.setScaleY(0.8f);
            ViewPropertyAnimator animator = it.animate();
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setStartDelay(500);
            animator.alpha(1.0f);
            animator.scaleX(1.0f);
            animator.scaleY(1.0f);
            return Unit.INSTANCE;
        });
    }
}
