package cyleria.libs.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * Deferred retry of adding the progress dialog. It uses the same tag so hideProgress can find it,
 * and it skips the add when a dialog with that tag is already present.
 */
final class ShowDialogRunnable implements Runnable {
    final FragmentActivity activity;
    final ProgressDialogFragment fragment;

    public final void run() {
        if (this.activity.getSupportFragmentManager().findFragmentByTag("tag_progress") != null) {
            return;
        }
        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
        transaction.add((Fragment)this.fragment, "tag_progress");
        transaction.commitNowAllowingStateLoss();
    }

    ShowDialogRunnable(FragmentActivity activity, ProgressDialogFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }
}
