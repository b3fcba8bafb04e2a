/*
 * Shows a lot's image and description and lets the user send an extra description for it. The view
 * model's lotLiveData drives the screen: each loaded lot either sends the user to another screen
 * and closes this one, or fills the views, refreshes the menu and hides the progress bar. The Done
 * menu item appears only once a lot has loaded and calls trySend. trySend checks the text in the
 * old flow only, then sends it through Repository.updateLotAdditional and closes the screen. The
 * companion builds the intent for the hosting activity, with the lot id and source placed in the
 * fragment arguments.
 */
package by.dramebex.lot.addition

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import by.dramebex.Repository
import by.dramebex.ViewIds
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.activity.startWithNavigationPoint
import by.dramebex.analytics.Analytics
import by.dramebex.analytics.loadImage
import by.dramebex.analytics.getScreenWidth
import by.dramebex.app.R
import by.dramebex.feed.update.getLotId
import by.dramebex.feed.update.imageUrl
import by.dramebex.feed.update.setLotId
import by.dramebex.getSettings
import by.dramebex.lot.create.LotCreateFragment
import by.dramebex.lot.create.getSource
import by.dramebex.lot.create.setSource
import by.dramebex.lot.detail.LotDetailActivity
import by.dramebex.models.Lot
import by.dramebex.network.exceptionHandler
import bz.cyleria.libs.LazyViewModel
import bz.cyleria.libs.NavArgs
import bz.cyleria.libs.ViewModelFactory
import bz.cyleria.libs.getViewModel
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.setVisibleBy
import bz.cyleria.libs.showDialog
import bz.cyleria.libs.showKeyboard
import bz.cyleria.libs.showToastRes
import bz.cyleria.libs.toDp
import cyleria.libs.ui.hideProgress
import cyleria.libs.ui.showProgress

class LotAdditionFragment : Fragment(R.layout.fragment_lot_addition) {

    /**
     * Built from the fragment arguments, so arguments!! throws if the fragment is created without
     * the bundle that createIntent supplies.
     */
    private val viewModel: LotAdditionViewModel by LazyViewModel {
        val navArgs = NavArgs()
        navArgs.extras = arguments!!
        ViewModelProvider(this, ViewModelFactory(navArgs.key, navArgs.extras))
            .getViewModel(LotAdditionViewModel::class.java, navArgs.tag)
    }
    /**
     * Read lazily from the same arguments, so the same precondition holds.
     */
    private val lotId by lazy { arguments!!.getLotId() }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.done, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.menu_done -> {
                trySend()

                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Keeps Done hidden until a lot has loaded. The observer calls invalidateOptionsMenu after
        // loading so this check runs again.
        menu.findItem(R.id.menu_done)?.isVisible = viewModel.lotLiveData.value != null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        val imageView = requireView().findViewById<ImageView>(ViewIds.image)
        imageView.clipToOutline = true

        // A null value is ignored, so the progress bar stays visible until a real lot arrives.
        viewModel.lotLiveData.observe(viewLifecycleOwner, Observer<Lot?> { lot ->
            if (lot == null) return@Observer
            // A lot whose status is not 1 opens the detail screen for the same lotId, and this
            // screen closes.
            if (lot.status != 1) {
                activity!!.startWithNavigationPoint(
                    LotDetailActivity.createIntent(activity!!, lotId)
                )
                activity!!.finish()
                return@Observer
            }

            // When the new flow is enabled, editing is handed to LotCreateFragment with this
            // lotId, and this screen closes before any view is filled.
            if (getSettings().isNewFlowEnabled) {
                LotCreateFragment.start(activity!!, null, lotId)
                activity!!.finish()
                return@Observer
            }

            // The image is loaded for the screen width less 16.toDp.
            requireView().findViewById<ImageView>(ViewIds.image).loadImage(
                lot.imageUrl,
                getScreenWidth() - 16.toDp
            )
            requireView().findViewById<TextView>(ViewIds.description).text = lot.description

            activity?.invalidateOptionsMenu()

            val progressBar = requireView().findViewById<ProgressBar>(ViewIds.progress)
            // The keyboard is shown only on the first load, while the progress is still visible
            if (progressBar.visibility == View.VISIBLE) {
                requireView().findViewById<EditText>(ViewIds.editText).showKeyboard()
            }
            progressBar.setVisibleBy(false)
        })
    }

    private fun trySend() {
        val editText = requireView().findViewById<EditText>(ViewIds.editText)
        // Only spaces and newlines are trimmed, so "  text\n" becomes "text", but tabs stay.
        val description = editText.text.toString().trim(' ', '\n')

        // In the old flow, a non-null result from formatDescription is shown in a dialog as the
        // message, and nothing is sent. In the new flow this check is skipped.
        val error = if (!getSettings().isNewFlowEnabled) {
            viewModel.formatDescription(description)
        } else null
        error?.let {
            activity?.showDialog(message = it, okCallback = {})
            return
        }

        // Progress is shown before the launch and hidden in invokeOnCompletion, so it is removed
        // whether or not the update succeeds.
        activity?.showProgress()
        launchInFragment(exceptionHandler) {
            Repository.updateLotAdditional(lotId, description)

            // The toast, finish and analytics event happen only after updateLotAdditional returns
            // without throwing.
            showToastRes(R.string.done)
            activity?.finish()

            Analytics.logEvent(
                "Description Added",
                mapOf("source" to arguments?.getSource())
            )
        }.invokeOnCompletion {
            activity?.hideProgress()
        }
    }

    companion object {

        fun createIntent(
            context: Context,
            lotId: Long,
            source: String?
        ): Intent {
            // getLotId and getSource read these values back from the fragment arguments.
            val args = Bundle().apply {
                setLotId(lotId)
                setSource(source)
            }
            // Hosts this fragment in GeneralFragmentActivity, with the add-addition title and up
            // navigation.
            return GeneralFragmentActivity.newIntent(
                context,
                LotAdditionFragment::class.java,
                context.getString(R.string.add_lot_addition),
                args,
                homeAsUp = true
            )
        }

        fun start(
            context: Context,
            lotId: Long,
            source: String?
        ) {
            // Starts the activity built by createIntent.
            context.startActivity(createIntent(context, lotId, source))
        }
    }
}
