/*
 * Starts a block through kotlinx.coroutines e_2.b for three kinds of receiver: a Fragment's view
 * lifecycle owner, an androidx.fragment.app.c and a q0. Each receiver becomes e_2.b's first
 * argument through y.a or r0.a, and context, start and block are forwarded unchanged. Each
 * launcher has an overload taking an int mask that fills in default context and start before
 * delegating.
 */
package bz.cyleria.libs;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.q0;
import androidx.lifecycle.r0;
import androidx.lifecycle.s;
import androidx.lifecycle.x;
import androidx.lifecycle.y;

import kotlin.r;

import kotlinx.coroutines.b1;
import kotlinx.coroutines.j0;
import kotlinx.coroutines.m0;
import kotlinx.coroutines.u1;

public final class FragmentCoroutinesKt {

	/**
	 * Запуск корутина в жизненном цикле вью Fragment'а
	 */
	public static final u1 launchInFragment(Fragment $this$launch,
																		kotlin.v.f_2 context,
																		m0 start,
																		kotlin.x.c.c<? super j0, ? super kotlin.v.c<? super r>, ? extends Object> block) {
		kotlin.x.d.j_2.b($this$launch, "$this$launch");
		kotlin.x.d.j_2.b(context, "context");
		kotlin.x.d.j_2.b(start, "start");
		kotlin.x.d.j_2.b(block, "block");
		// getViewLifecycleOwner throws IllegalStateException when the fragment has no view, so
		// this may only run between the view's creation and its destruction; the same holds for
		// getViewLifecycleScope.
		x viewLifecycleOwner = $this$launch.getViewLifecycleOwner();
		kotlin.x.d.j_2.a(viewLifecycleOwner, "viewLifecycleOwner");
		return kotlinx.coroutines.e_2.b(y.a(viewLifecycleOwner), context, start, block);
	}

	// Bits of mask select which arguments take their default values
	public static u1 launchInFragment(Fragment fragment, kotlin.v.f_2 context, m0 start, kotlin.x.c.c block, int mask, Object marker) {
		// Bit 1 swaps context for kotlin.v.g_2.g and bit 2 swaps start for m0.DEFAULT; block is
		// never defaulted, so mask 3 keeps only block and mask 2 keeps the caller's context.
		return launchInFragment(fragment, (mask & 1) != 0 ? kotlin.v.g_2.g : context, (mask & 2) != 0 ? m0.DEFAULT : start, block);
	}

	/*
	* Запуск корутина в жизненном цикле активити
	*/
	public static final u1 launchInActivity(androidx.fragment.app.c $this$launch,
																		kotlin.v.f_2 context,
																		m0 start,
																		kotlin.x.c.c<? super j0, ? super kotlin.v.c<? super r>, ? extends Object> block) {
		kotlin.x.d.j_2.b($this$launch, "$this$launch");
		kotlin.x.d.j_2.b(context, "context");
		kotlin.x.d.j_2.b(start, "start");
		kotlin.x.d.j_2.b(block, "block");
		// The activity itself, not a view lifecycle owner, is passed to y.a.
		return kotlinx.coroutines.e_2.b(y.a($this$launch), context, start, block);
	}

	public static u1 launchInActivity(androidx.fragment.app.c activity, kotlin.v.f_2 context, m0 start, kotlin.x.c.c block, int mask, Object marker) {
		return launchInActivity(activity, (mask & 1) != 0 ? kotlin.v.g_2.g : context, (mask & 2) != 0 ? m0.DEFAULT : start, block);
	}

	/*
	* Запуск корутина в жизненном цикле viewModel
	*/
	public static final u1 launchInViewModel(q0 $this$launch,
																		 kotlin.v.f_2 context,
																		 m0 start,
																		 kotlin.x.c.c<? super j0, ? super kotlin.v.c<? super r>, ? extends Object> block) {
		kotlin.x.d.j_2.b($this$launch, "$this$launch");
		kotlin.x.d.j_2.b(context, "context");
		kotlin.x.d.j_2.b(start, "start");
		kotlin.x.d.j_2.b(block, "block");
		return kotlinx.coroutines.e_2.b(r0.a($this$launch), context, start, block);
	}

	public static u1 launchInViewModel(q0 viewModel, kotlin.v.f_2 context, m0 start, kotlin.x.c.c block, int mask, Object marker) {
		// Unlike the other two overloads, a defaulted context here is g_2.g combined with b1.a()
		// through plus, not g_2.g alone.
		return launchInViewModel(viewModel, (mask & 1) != 0 ? kotlin.v.g_2.g.plus(b1.a()) : context, (mask & 2) != 0 ? m0.DEFAULT : start, block);
	}

	public static final s getViewLifecycleScope(Fragment $this$viewLifecycleScope) {
		kotlin.x.d.j_2.b($this$viewLifecycleScope, "$this$viewLifecycleScope");
		x path = $this$viewLifecycleScope.getViewLifecycleOwner();
		kotlin.x.d.j_2.a(path, "viewLifecycleOwner");
		return y.a(path);
	}
}
