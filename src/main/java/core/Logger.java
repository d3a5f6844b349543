/*
 * Logs a throwable's message and stack trace as an error under the given tag.
 */
package core;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void error(String tag, Throwable error) {
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }
}
