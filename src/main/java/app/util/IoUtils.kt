package app.util

import exceptions.ExceptionUtils

/** Closes [closeable] if present; a failure while closing is added as suppressed to [cause]. */
object IoUtils {
    @JvmStatic
    fun closeFinally(closeable: AutoCloseable?, cause: Throwable?) {
        if (closeable == null) return
        // With no pending failure, a close error propagates; otherwise it is kept as suppressed so
        // the original cause is not replaced.
        if (cause == null) {
            closeable.close()
        } else {
            try {
                closeable.close()
            } catch (closeError: Throwable) {
                ExceptionUtils.addSuppressed(cause, closeError)
            }
        }
    }
}
