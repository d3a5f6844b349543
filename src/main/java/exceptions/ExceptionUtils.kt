package exceptions

/** Helpers for exceptions. */
object ExceptionUtils {
    /** Records [suppressed] on [cause] as a suppressed exception. */
    @JvmStatic
    fun addSuppressed(cause: Throwable, suppressed: Throwable) {
        cause.addSuppressed(suppressed)
    }
}
