package by.dramebex.notifications.messages.chat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class SmoothScrollerLayoutManager extends LinearLayoutManager {

  /**
   * FixedDurationScroller.calculateTimeForScrolling returns this value for every dx, so the result does not depend on
   * distance.
   */
  private int millisPerInch = 100;

  public SmoothScrollerLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    Intrinsics.checkNotNullParameter(context, "context");
  }

  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
      int position) {
    Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
    Intrinsics.checkNotNullParameter(state, "state");

    // Only a scroll to position 0 is preceded by the jump below.
    if (position == 0) {
      Integer firstVisiblePosition = findFirstVisibleItemPosition();
      // On -1 the method returns without starting any scroll.
      if (firstVisiblePosition == -1) {
        return;
      }
      // Jump near the top first so the smooth scroll only covers a few items.
      if (firstVisiblePosition > maxItemsBeforeJump) {
        recyclerView.scrollToPosition(maxItemsBeforeJump);
      }
    }

    Context recyclerViewContext = recyclerView.getContext();
    Intrinsics.checkNotNullExpressionValue(recyclerViewContext, "recyclerView.context");
    RecyclerView.SmoothScroller smoothScroller = new FixedDurationScroller(recyclerViewContext);
    smoothScroller.setTargetPosition(position);
    // The start is posted to run later on the view's message queue, after the jump above.
    recyclerView.post(() -> SmoothScrollerLayoutManager.this.startSmoothScroll(smoothScroller));
  }

  /**
   * This threshold is used only for position 0. With first visible position 30, the list first jumps to 7; at
   * 7 or below nothing precedes the scroll.
   */
  private int maxItemsBeforeJump = 7;

  public final int getMillisPerInch() {
    return this.millisPerInch;
  }

  // Scrolls over any distance take the same time.
  private final class FixedDurationScroller extends LinearSmoothScroller {

    public FixedDurationScroller(Context context) {
      super(context);
      Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    protected int calculateTimeForScrolling(int dx) {
      return getMillisPerInch();
    }
  }
}
