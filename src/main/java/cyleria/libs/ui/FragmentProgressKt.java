/*
 * FragmentActivity extension helpers that forward to ProgressDialogFragment's Companion to show or
 * hide the progress dialog.
 */
package cyleria.libs.ui;

import androidx.fragment.app.FragmentActivity;

public final class FragmentProgressKt {
    public static final void showProgress(FragmentActivity $this$showFProgress) {
        ProgressDialogFragment.Companion.showProgress($this$showFProgress);
    }

    public static final void hideProgress(FragmentActivity $this$hideFProgress) {
        ProgressDialogFragment.Companion.hideProgress($this$hideFProgress);
    }
}
