package by.dramebex.profile.settings

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import by.dramebex.activity.GeneralFragmentActivity
import by.dramebex.app.R
import bz.cyleria.libs.onTextChanged
import bz.cyleria.libs.sendEmail
import com.google.android.material.button.MaterialButton

/** Feedback from the profile: the user writes a message and sends it to support by email. */
class FeedbackFragment : Fragment(R.layout.fragment_feedback) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val message = view.findViewById<EditText>(R.id.message)
        val send = view.findViewById<MaterialButton>(R.id.btnSend)
        view.findViewById<ImageButton>(R.id.close).setOnClickListener { activity?.finish() }
        send.isEnabled = false
        message.onTextChanged { send.isEnabled = it.isNotBlank() }
        send.setOnClickListener {
            // The support address is left empty, as on the login screen; the mail app asks for it.
            sendEmail(it.context, "", view.findViewById<TextView>(R.id.title).text.toString(), message.text.toString().trim())
            activity?.finish()
        }
    }

    companion object {
        fun start(context: Context) {
            GeneralFragmentActivity.start(context, FeedbackFragment::class.java, null, null, theme = R.style.AppTheme_NoActionBar)
        }
    }
}
