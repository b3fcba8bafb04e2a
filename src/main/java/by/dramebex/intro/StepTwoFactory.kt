/*
 * Builds a new StepFragment for intro step 2 on each call.
 */
package by.dramebex.intro

import androidx.fragment.app.Fragment

internal object StepTwoFactory : () -> Fragment {

    override fun invoke(): Fragment = IntroFragment.StepFragment.create(step = 2)
}
