/*
 * Wraps the given text in a new, modifiable StringBuilder.
 */
package app.utils

object StringUtils {
    fun builder(text: String) = StringBuilder(text)
}
