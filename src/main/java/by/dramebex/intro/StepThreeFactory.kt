/*
 * Builds a new StepFragment for intro step 3 on each call.
 */
package by.dramebex.intro

import androidx.fragment.app.Fragment

internal object StepThreeFactory : () -> Fragment {

    override fun invoke(): Fragment = IntroFragment.StepFragment.create(step = 3)
}
