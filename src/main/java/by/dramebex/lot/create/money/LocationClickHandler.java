/*
 * Routes a View click to the fragment's onLocationClick, serving as the one-argument function the
 * geo controller receives. The untyped invoke always returns Unit.
 */
package by.dramebex.lot.create.money;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import se.l_2;

final class LocationClickHandler extends l_2 implements Function1 {
   LocationClickHandler(Object receiver) {
      super(1, receiver, LotCreateMoneyQuickFragment.class, "onLocationClick", "onLocationClick(Landroid/view/View;)V", 0);
   }

   public final void invoke(View p0) {
      // A null view throws here, before the fragment is reached.
      Intrinsics.checkNotNullParameter(p0, "p0");
      ((LotCreateMoneyQuickFragment)this.q).onLocationClick(p0);
   }

   @Override
   public Object invoke(Object p1) {
      this.invoke((View)p1);
      return Unit.INSTANCE;
   }
}
