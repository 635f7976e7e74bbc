/*
 * Sets a TextView's text colour from a colour int, nothing more.
 */
package support.view.ext

import android.widget.TextView

object TextColorUtils {
    fun setTextColor(view: TextView, colour: Int) = view.setTextColor(colour)
}
