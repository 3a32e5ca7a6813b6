/*
 * Gives the app's fragments a common base. A subclass names its layout resource, and onCreateView
 * inflates it without attaching it to the container. Subclasses also get lazily built preferences,
 * the host activity as a MainActivity, a keyboard hider and an onShown hook they may override.
 */
package pl.renbelio.strzelce.BaseView

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import pl.renbelio.strzelce.MainActivity
import pl.renbelio.strzelce.Preferences.Preferences

abstract class BaseFragment : Fragment() {

    abstract val layout: Int

    /**
     * Built on first use, so the context is read then; requireContext throws if the fragment is
     * not attached at that moment.
     */
    val preferences by lazy { Preferences(requireContext()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(layout, container, false)

    /**
     * Null when the fragment is detached or hosted by another activity.
     */
    fun getMainActivity(): MainActivity? = activity as? MainActivity

    fun hideKeyboard(fragment: Fragment) {
        // With no view yet there is no window token, so nothing is hidden.
        val view = fragment.view ?: return
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
    }

    // Called when the fragment's page is shown; position is the page's own index.
    open fun onShown(position: Int) {}
}
