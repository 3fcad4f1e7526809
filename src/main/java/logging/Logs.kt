/*
 * Builds a new Logger from the given tag on every getLogger call.
 */
package logging

object Logs {
    @JvmStatic
    fun getLogger(tag: String): Logger = Logger(tag)
}
