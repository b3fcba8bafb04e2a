/*
 * Routes a View click to the fragment's onCategoryClick, serving as the one-argument function the
 * categories controller receives. The untyped invoke always returns Unit.
 */
package by.dramebex.lot.create.money;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import se.l_2;

final class CategoryClickHandler extends l_2 implements Function1 {
   CategoryClickHandler(Object receiver) {
      super(1, receiver, LotCreateMoneyQuickFragment.class, "onCategoryClick", "onCategoryClick(Landroid/view/View;)V", 0);
   }

   public final void invoke(View p0) {
      ((LotCreateMoneyQuickFragment)this.q).onCategoryClick(p0);
   }

   @Override
   public Object invoke(Object p1) {
      // A non-View argument fails this cast.
      this.invoke((View)p1);
      return Unit.INSTANCE;
   }
}
