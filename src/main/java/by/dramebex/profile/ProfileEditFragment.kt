/*
 * Lets the signed-in user edit their name, avatar, bonus flag and two social links, then sends
 * them to the repository. The form is filled from the stored settings profile on first creation.
 * After recreation, only the chosen avatar address is restored, from the saved-state bundle under
 * "avatarUrl". Tapping the avatar opens an image picker whose result replaces avatarUrl and
 * refreshes the preview. The done menu item runs saveProfile, which validates and normalizes the
 * fields, shows a progress dialog and calls the repository in a coroutine, closing the host
 * activity on success.
 */
package by.dramebex.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.util.PatternsCompat
import androidx.fragment.app.Fragment
import by.dramebex.Repository
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.analytics.loadImage
import by.dramebex.app.R
import by.dramebex.getSettings
import by.dramebex.network.exceptionHandler
import by.dramebex.utils.pickimage.PickImageActivity
import bz.cyleria.libs.errorWithShake
import bz.cyleria.libs.getString2
import bz.cyleria.libs.hideKeyboard
import bz.cyleria.libs.launchInFragment
import bz.cyleria.libs.onTextChanged2
import bz.cyleria.libs.showToastRes
import bz.cyleria.libs.toDp
import cyleria.libs.ui.CircleImageView
import cyleria.libs.ui.ProgressDialogFragment
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class ProfileEditFragment : Fragment() {

    /**
     * Avatar address that is both previewed and submitted: the profile's stored avatar or a picked
     * URI string, with null or empty meaning no avatar.
     */
    private var avatarUrl: String? = null

    companion object {
        /**
         * Builds an intent for the shared fragment-host activity that shows this fragment with the
         * edit-profile title and an up button.
         */
        fun createIntent(context: Context): Intent {
            return GeneralFragmentActivity.newIntent(context, ProfileEditFragment::class.java, getString2(R.string.edit_profile), homeAsUp = true)
        }

        fun start(context: Context) {
            context.startActivity(createIntent(context))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the done item never appears.
        setHasOptionsMenu(true)

        val inputLayouts = arrayOf(view.findViewById<TextInputLayout>(R.id.inputName),
                view.findViewById(R.id.inputInstagram),
                view.findViewById(R.id.inputYoutube))

        // Clears a field's error as soon as its text changes, so an error set by saveProfile
        // disappears once the user edits that field.
        for (inputLayout in inputLayouts) {
            inputLayout.editText?.onTextChanged2 {
                inputLayout.error = null
            }
        }

        view.findViewById<CircleImageView>(R.id.avatar).setOnClickListener {
            // Request code 567 is the one onActivityResult matches to take the picked image.
            startActivityForResult(PickImageActivity.createIntent(it.context, 1024), 567)
        }

        // Fields are filled from settings only on first creation; after recreation only avatarUrl
        // is read back. If no profile is stored, the host activity is finished and setup returns
        // before the preview is drawn.
        if (savedInstanceState == null) {
            val user = getSettings().userProfile ?: run {
                activity?.finish()
                return
            }
            this.avatarUrl = user.avatar
            view.findViewById<TextInputEditText>(R.id.editName).setText(user.username)
            view.findViewById<SwitchMaterial>(R.id.bonusSwitch).isChecked = user.params?.bonus ?: false
            view.findViewById<TextInputEditText>(R.id.editInstagram).setText(user.params?.instagram)
            view.findViewById<TextInputEditText>(R.id.editYoutube).setText(user.params?.youtube)
        } else {
            avatarUrl = savedInstanceState.getString("avatarUrl")
        }

        updateAvatarPreview()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("avatarUrl", avatarUrl)
    }

    private fun updateAvatarPreview() {
        val avatar = requireView().findViewById<CircleImageView>(R.id.avatar)
        // Null or empty shows a centered add-image icon; otherwise the image is loaded
        // center-cropped at 90 dp, with a fallback drawable if loading fails.
        if (avatarUrl.isNullOrEmpty()) {
            avatar.scaleType = ImageView.ScaleType.CENTER
            avatar.setImageResource(R.drawable.ic_add_image)
        } else {
            avatar.scaleType = ImageView.ScaleType.CENTER_CROP
            avatar.loadImage(avatarUrl, 90.toDp(), errorRes = R.drawable.no_image)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            567 -> {
                // A cancelled pick, or one that returns no data URI, keeps the previous avatar.
                if (resultCode != Activity.RESULT_OK || data?.data == null) {
                    return
                }
                avatarUrl = data.data.toString()
                updateAvatarPreview()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.done, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_done -> {
                saveProfile()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun saveProfile() {
        val view = requireView()
        val editName = view.findViewById<TextInputEditText>(R.id.editName)
        editName.hideKeyboard()
        // The name is trimmed, so whitespace-only input counts as empty and is rejected.
        val username = editName.text.toString().trim()
        if (username.isEmpty()) {
            val inputName = view.findViewById<TextInputLayout>(R.id.inputName)
            inputName.errorWithShake(getString(R.string.warn_must_filled))
            return
        }
        var instagram = view.findViewById<TextInputEditText>(R.id.editInstagram).text.toString().trim()
        // Links are optional, but a non-empty one must match the web URL pattern, or the save
        // stops with an error on that field.
        if (instagram.isNotEmpty() && !PatternsCompat.WEB_URL.matcher(instagram).matches()) {
            val inputInstagram = view.findViewById<TextInputLayout>(R.id.inputInstagram)
            inputInstagram.errorWithShake("Invalid link")
            return
        }
        var youtube = view.findViewById<TextInputEditText>(R.id.editYoutube).text.toString().trim()
        if (youtube.isNotEmpty() && !PatternsCompat.WEB_URL.matcher(youtube).matches()) {
            val inputYoutube = view.findViewById<TextInputLayout>(R.id.inputYoutube)
            inputYoutube.errorWithShake("Invalid link")
            return
        }

        if (instagram.isNotEmpty() && !instagram.startsWith("http")) {
            instagram = "https://$instagram"
        }

        if (youtube.isNotEmpty() && !youtube.startsWith("http")) {
            youtube = "https://$youtube"
        }

        val activity = requireActivity()
        ProgressDialogFragment.showProgress(activity)

        // The bonus switch is read inside the coroutine. On success a toast is shown and the
        // activity finished, while failures go to the shared exception handler. In either case the
        // completion callback hides the progress dialog.
        launchInFragment(exceptionHandler = exceptionHandler) {
            val isBonus = view.findViewById<SwitchMaterial>(R.id.bonusSwitch).isChecked
            Repository.editProfile(username, avatarUrl, instagram, youtube, isBonus)
            showToastRes(R.string.done)
            this@ProfileEditFragment.activity?.finish()
        }.invokeOnCompletion {
            ProgressDialogFragment.hideProgress(requireActivity())
        }
    }

}
