/*
 * Builds a new StepFragment for intro step 1 on each call.
 */
package by.dramebex.intro

import androidx.fragment.app.Fragment

internal object StepOneFactory : () -> Fragment {

    override fun invoke(): Fragment = IntroFragment.StepFragment.create(step = 1)
}
