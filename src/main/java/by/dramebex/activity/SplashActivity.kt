/*
 * Decides at launch which screen to open from stored settings, then finishes itself without a
 * transition. The checks run in order: intro not yet shown, missing token, location still waiting,
 * forced lot creation, and otherwise the main screen. Only the intro and login paths hand the
 * launch intent to Repository; the main path instead reads a lot id from it.
 */
package by.dramebex.activity

import android.os.Bundle
import by.dramebex.Repository
import by.dramebex.analytics.Analytics
import by.dramebex.getSettings
import by.dramebex.intro.IntroActivity
import by.dramebex.intro.forcelot.ForceCreateFragment
import by.dramebex.location.LocationModeFragment
import by.dramebex.login.LoginActivity
import by.dramebex.lot.detail.LotDetailActivity
import bz.cyleria.libs.launchInActivity

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        launchInActivity {
            // Every branch ends at finish below, so the splash never stays in the back stack.
            if (getSettings().isIntroShown) {
                val sequence = getSettings().token

                if (sequence.isNullOrEmpty()) {
                    Repository.handleLaunchIntent(asActivityBase(), this@SplashActivity.intent)
                    LoginActivity.companion.start(asActivityBase())
                } else if (getSettings().locationState == "waiting") {
                    LocationModeFragment.launch(asActivityBase())
                } else if (getSettings().isForceCreateLot) {
                    ForceCreateFragment.launch(asActivityBase())
                } else {
                    // With a lot id, three activities start together with the lot detail on top,
                    // so Back leads through the stacked intents to the main screen.
                    val id = Repository.extractLotId(asActivityBase(), this@SplashActivity.intent)

                    val intents = arrayOf(
                        MainActivity.createIntent(asActivityBase(), 0)
                    ).toMutableList()

                    if (id != null) {
                        intents.add(navigationPointIntent())
                        intents.add(LotDetailActivity.createIntent(asActivityBase(), id))
                        Analytics.instance.logEvent("Show Lot Detail Pressed", mapOf("source" to "share_link"))
                    }

                    startActivities(intents.toTypedArray())
                }
            } else {
                Repository.handleLaunchIntent(asActivityBase(), this@SplashActivity.intent)
                IntroActivity.companion.start(asActivityBase())
            }

            finish()
            // Zero resources turn off the exit animation.
            overridePendingTransition(0, 0)
        }
    }
}
