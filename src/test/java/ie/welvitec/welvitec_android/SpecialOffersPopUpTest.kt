/*
 * Robolectric tests of the e-mail popup MainActivity shows at launch according to the config's
 * EmailRequestMode. Mode 0 shows nothing, 1 shows a dialog that can be declined, and 2 hides the
 * decline button. popUp sets the mode, launches, and returns the latest dialog after checking it
 * is showing. submit types an address and presses submit, and submissions counts the requests that
 * reached the e-mail endpoint.
 */
package ie.welvitec.welvitec_android

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The e-mail popup that the config's request mode asks MainActivity to show. */
@RunWith(RobolectricTestRunner::class)
class SpecialOffersPopUpTest : AppTest() {

    private fun popUp(requestMode: Int): Dialog {
        config().addProperty("EmailRequestMode", requestMode)
        launch()
        return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    }

    private fun Dialog.submit(email: String) {
        findViewById<EditText>(R.id.editTextEmail).setText(email)
        findViewById<View>(R.id.submitButton).performClick()
    }

    private fun submissions() = backend.received().count { it.path == "/profile/email" }

    @Test
    fun askingCanBeDeclined() {
        val dialog = popUp(1)
        // Mode 1's dialog is not cancelable, so only the no thanks button closes it.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.findViewById<View>(R.id.noThanksButton).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun requiringOffersNoWayOut() {
        assertEquals(View.GONE, popUp(2).findViewById<View>(R.id.noThanksButton).visibility)
    }

    @Test
    fun anInvalidAddressIsNotSent() {
        val dialog = popUp(1)
        // Both an empty and a malformed address must show the error and send nothing.
        dialog.submit("")
        dialog.submit("not an e-mail")
        assertEquals("Please enter a valid e-mail address", dialog.findViewById<TextView>(R.id.errorMessage).text.toString())
        assertEquals(0, submissions())
    }

    @Test
    fun aValidAddressIsSubmittedOnce() {
        val dialog = popUp(2)
        // While the lock is held, progress shows and submit is hidden. After release the dialog
        // closes, clears its field and shows a toast.
        synchronized(backend.data) { // the stand-in answers once this test lets it
            dialog.submit("jane@example.ie")
            assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.progress).visibility)
            assertEquals(View.INVISIBLE, dialog.findViewById<View>(R.id.submitButton).visibility)
        }
        waitUntil { !dialog.isShowing }
        assertEquals("", dialog.findViewById<EditText>(R.id.editTextEmail).text.toString())
        assertEquals("Your e-mail has been submitted", ShadowToast.getTextOfLatestToast())

        // The second launch keeps the backend's data, so the same address differing only in case
        // is rejected. The dialog stays open with submit enabled again.
        val again = popUp(2) // a new launch; the stand-in remembers the address
        again.submit("Jane@example.ie")
        waitUntil { again.findViewById<View>(R.id.submitButton).visibility == View.VISIBLE }
        assertTrue(again.findViewById<View>(R.id.submitButton).isEnabled && again.isShowing)
        assertEquals("This e-mail address has already been submitted", again.findViewById<TextView>(R.id.errorMessage).text.toString())
    }

    @Test
    fun stoppingDismissesItForGood() {
        val dialog = popUp(1)
        // After a stop, the dialog stays dismissed even when the activity starts and resumes
        // again.
        controller.pause().stop()
        assertFalse(dialog.isShowing)
        controller.start().resume()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun modeZeroAsksNothing() {
        // Without EmailRequestMode set, no dialog is created at all.
        launch()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
