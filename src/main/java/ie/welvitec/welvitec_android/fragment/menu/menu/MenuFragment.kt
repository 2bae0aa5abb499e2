/*
 * Displays the current menu from AppSettings, one restaurant name per line, and redraws each time
 * a new list is saved.
 */
package ie.welvitec.welvitec_android.fragment.menu.menu

import android.os.Bundle
import android.widget.TextView
import ie.welvitec.welvitec_android.R
import ie.welvitec.welvitec_android.fragment.BaseFragment
import ie.welvitec.welvitec_android.model.AppSettings

/**
 * Lists the restaurants of the current menu, one name a line.
 */
class MenuFragment : BaseFragment() {

    override fun getLayoutResourceId() = R.layout.fragment_plain_screen

    override fun initActions(savedInstanceState: Bundle?) {
        val screenText = requireView().findViewById<TextView>(R.id.screenText)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so it
        // is not added twice after a return from the back stack. Nothing shows until a menu has
        // been saved.
        AppSettings.getInstance().currentMenu.observe(viewLifecycleOwner) { restaurants ->
            screenText.text = restaurants.joinToString("\n") { it.name }
        }
    }
}
