/*
 * True for null or zero-length text; text made of spaces counts as non-empty.
 */
package app.location.util

object StringUtils {
    fun isEmpty(s: CharSequence?): Boolean = s.isNullOrEmpty()
}
