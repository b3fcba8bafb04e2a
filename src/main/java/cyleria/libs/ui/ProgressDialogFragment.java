/*
 * Shows a non-cancelable progress dialog as a fragment tagged "tag_progress". The static Companion
 * adds the fragment only when none with that tag exists. If the commit throws
 * IllegalStateException, it posts a ShowDialogRunnable retry and remembers it. hideProgress
 * cancels that retry for the same activity and dismisses any fragment found by the tag.
 */
package cyleria.libs.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import bz.cyleria.libs.AppResources;

import java.util.HashMap;

public final class ProgressDialogFragment extends DialogFragment {
    private HashMap _$_findViewCache;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setView(AppResources.dialog_progress);
        Dialog progressDialog = builder.create();
        // Looks up the platform string named "loading". getIdentifier returns 0 when it is absent,
        // and the hint text is then left as the layout sets it.
        int resId = this.getResources().getIdentifier("loading", "string", "android");
        if (resId != 0) {
            final CharSequence loadingText = this.getText(resId);
            progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    TextView hintText = ((Dialog) dialog).findViewById(android.R.id.hint);
                    // A layout without a view of id android.R.id.hint is tolerated here.
                    if (hintText != null) {
                        hintText.setText(loadingText);
                    }
                }
            });
        }

        // With cancelation off, back presses and outside touches do not dismiss the dialog;
        // hideProgress does.
        this.setCancelable(false);
        return (Dialog)progressDialog;
    }

    public void clearViewCache() {
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public static final class Companion {
        /**
         * A single pending-retry slot. A later failed show overwrites these fields, so
         * hideProgress can cancel only the most recent retry.
         */
        private Handler pendingHandler;
        private Runnable pendingShow;
        private FragmentActivity pendingActivity;

        public final void showProgress(FragmentActivity act) {
            DialogFragment existingFragment = (DialogFragment)act.getSupportFragmentManager().findFragmentByTag("tag_progress");
            if (existingFragment == null) {
                ProgressDialogFragment fragment = new ProgressDialogFragment();
                try {
                    FragmentTransaction transaction = act.getSupportFragmentManager().beginTransaction();
                    transaction.add((Fragment) fragment, "tag_progress");
                    // Commits synchronously, so a hideProgress call right after finds the fragment
                    // by tag.
                    transaction.commitNowAllowingStateLoss();
                } catch (IllegalStateException exception) {
                    exception.printStackTrace();
                    // A Handler created this way uses the calling thread's Looper, so the retry
                    // runs on that thread after the current message.
                    pendingHandler = new Handler();
                    pendingShow = new ShowDialogRunnable(act, fragment);
                    pendingActivity = act;
                    pendingHandler.post(pendingShow);
                }

            }
        }

        public final void hideProgress(FragmentActivity act) {
            // Compared by identity, so hiding in one activity leaves a retry queued for another
            // activity in place.
            if (pendingActivity == act && pendingHandler != null) {
                pendingHandler.removeCallbacks(pendingShow);
                pendingHandler = null;
                pendingShow = null;
                pendingActivity = null;
            }
            DialogFragment fragment = (DialogFragment)act.getSupportFragmentManager().findFragmentByTag("tag_progress");
            if (fragment != null) {
                // Allowing state loss lets the dismiss go through after the activity has saved its
                // state.
                fragment.dismissAllowingStateLoss();
            }

        }

        private Companion() {

        }
    }

    public static final Companion Companion = new Companion();

    public static void showProgress(FragmentActivity act) {
        Companion.showProgress(act);
    }

    public static void hideProgress(FragmentActivity act) {
        Companion.hideProgress(act);
    }
}
