/*
 * Routes a View click to the fragment's onAddImageClick, serving as the one-argument function the
 * images controller receives. The untyped invoke always returns Unit.
 */
package by.dramebex.lot.create.money;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import se.l_2;

final class AddImageClickHandler extends l_2 implements Function1 {
   AddImageClickHandler(Object receiver) {
      super(1, receiver, LotCreateMoneyQuickFragment.class, "onAddImageClick", "onAddImageClick(Landroid/view/View;)V", 0);
   }

   public final void invoke(View p0) {
      ((LotCreateMoneyQuickFragment)this.q).onAddImageClick(p0);
   }

   @Override
   public Object invoke(Object p1) {
      // A non-View argument fails this cast.
      this.invoke((View)p1);
      return Unit.INSTANCE;
   }
}
