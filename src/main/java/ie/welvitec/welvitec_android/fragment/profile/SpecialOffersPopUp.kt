/*
 * Shows a non-cancelable MaterialDialog that asks for an email address and posts it through
 * ProfileDetailPresenter. Construction registers the popup as an observer of the weakly held
 * Lifecycle. create builds the dialog and wires its buttons, and show displays it only while the
 * lifecycle is at least STARTED. Both return this, so the expected order is create then show; show
 * before create displays nothing. A successful submit, a "no thanks" click or ON_STOP dismisses
 * the dialog and clears it.
 */
package ie.welvitec.welvitec_android.fragment.profile

import android.content.Context
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import com.afollestad.materialdialogs.MaterialDialog
import ie.welvitec.welvitec_android.R
import ie.welvitec.welvitec_android.common.Status
import ie.welvitec.welvitec_android.presentation.ProfileDetailPresenter
import java.lang.ref.WeakReference

/**
 * If either weak reference has been cleared, create and show do nothing and return this.
 */
class SpecialOffersPopUp(val context: WeakReference<Context>, val lifeCycle: WeakReference<Lifecycle>) :
    LifecycleObserver {
    /**
     * Null until create runs and reset to null on every dismissal, so a later show does nothing
     * until create is called again.
     */
    private var materialDialog: MaterialDialog? = null

    init {
        addObserver()
    }

    fun create(requestMode: Int, presenter: ProfileDetailPresenter): SpecialOffersPopUp {
        context.get()?.let { context ->
            materialDialog = MaterialDialog.Builder(context)
                .customView(R.layout.dialog_request_email_view, false)
                .cancelable(false)
                .build()
            val customView = materialDialog?.customView
            val noThanksButton = customView?.findViewById<Button>(R.id.noThanksButton)
            val emailEditText = customView?.findViewById<EditText>(R.id.editTextEmail)
            val submitButton = customView?.findViewById<Button>(R.id.submitButton)
            val progressBar = customView?.findViewById<ProgressBar>(ie.welvitec.fd17747.R.id.progress)
            val errorMessage = customView?.findViewById<TextView>(R.id.errorMessage)
            setUpNoThanksButton(requestMode, noThanksButton)
            setUpSubmitButton(submitButton, emailEditText, progressBar, errorMessage, presenter)
        }
        return this
    }

    private fun setUpSubmitButton(
        submitButton: Button?,
        emailEditText: EditText?,
        progressBar: ProgressBar?,
        errorMessage: TextView?, presenter: ProfileDetailPresenter
    ) {
        submitButton?.setOnClickListener {
            // If the edit text is missing, text is null and toString() gives "null", which fails
            // validation and shows the error message.
            emailEditText?.text.toString().run {
                if (isEmailValid(this)) {
                    // While the request runs, the submit button is hidden and the progress bar
                    // shown. Both are reversed on every result the observer receives.
                    progressBar?.visibility = View.VISIBLE
                    submitButton.visibility = View.INVISIBLE
                    errorMessage?.visibility = View.GONE
                    postEmailAddressApiCall(presenter, this, submitButton, progressBar, emailEditText, errorMessage)
                } else {
                    errorMessage?.visibility = View.VISIBLE
                    errorMessage?.text = context.get()?.getString(R.string.Invalid_email_address)

                }
            }
        }
    }

    private fun postEmailAddressApiCall(
        presenter: ProfileDetailPresenter,
        emailAddress: String,
        submitButton: Button,
        progressBar: ProgressBar?,
        emailEditText: EditText?,
        errorMessage: TextView?
    ) {
        // The context must be an AppCompatActivity, because it is cast to serve as the LiveData
        // lifecycle owner.
        presenter.submitEmailAddress(emailAddress)
            .observe(context.get() as AppCompatActivity, Observer {
                submitButton.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
                when (it.status) {
                    Status.SUCCESS -> {
                        // After success the submit button stays disabled, the field is cleared and
                        // the dialog is dismissed.
                        submitButton.isEnabled = false
                        emailEditText?.text?.clear()
                        errorMessage?.visibility = View.GONE
                        Toast.makeText(
                            context.get() as AppCompatActivity,
                            (context.get() as AppCompatActivity).getString(R.string.your_email_has_been_submitted),
                            Toast.LENGTH_LONG
                        ).show()
                        makePopUpDismiss()
                    }
                    else -> {
                        // Any status other than SUCCESS re-enables submit. The error text is
                        // replaced only when a message is present; otherwise the previous text
                        // stays visible.
                        submitButton.isEnabled = true
                        errorMessage?.visibility = View.VISIBLE
                        val errorMsg: String? = it.message
                        if (errorMsg != null) {
                            errorMessage?.text = errorMsg
                        }
                    }
                }
            })
    }

    private fun isEmailValid(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    private fun setUpNoThanksButton(requestMode: Int, noThanksButton: Button?) {
        // Request mode 2 offers no way to decline
        when (requestMode) {
            2 -> {
                noThanksButton?.visibility = View.GONE
            }
            else -> {
                // In every other mode the button is shown and dismisses the dialog without
                // submitting.
                noThanksButton?.visibility = View.VISIBLE

                noThanksButton?.setOnClickListener {
                    makePopUpDismiss()
                }
            }
        }
    }


    private fun addObserver() {
        lifeCycle.get()?.addObserver(this)
    }

    private fun removeObserver() {
        lifeCycle.get()?.removeObserver(this)
    }

    /**
     * Can be called repeatedly: dismiss runs only if the dialog is showing, and the reference is
     * cleared either way.
     */
    private fun makePopUpDismiss() {
        materialDialog?.apply {
            if (isShowing)
                dismiss()
        }
        materialDialog = null
    }

    fun show(): SpecialOffersPopUp {
        context.get()?.apply {
            lifeCycle.get()?.apply {
                // Below STARTED, the built dialog is kept but not shown.
                if (currentState.isAtLeast(Lifecycle.State.STARTED))
                    materialDialog?.apply {
                        show()
                    }
            }
        }
        return this
    }

    /**
     * Stopping the host both unregisters and dismisses. Since only init adds the observer, a popup
     * reused after ON_STOP is no longer dismissed on later stops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStop() {
        removeObserver()
        makePopUpDismiss()
    }
}
