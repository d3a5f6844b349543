package ly.img.android.pesdk.utils;

import android.util.Log;

/**
 * Logging helpers.
 */
public final class Log2 {

    /**
     * Debug output; on only when set.
     */
    public static boolean DEBUG = false;

    private Log2() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    /**
     * @return the stack trace of the calling thread, from the caller on, one frame a line.
     */
    public static String currentStackTrace() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StringBuilder builder = new StringBuilder();
        // Frame 0 is getStackTrace, frame 1 this method.
        for (int i = 2; i < stack.length; i++) {
            builder.append("\tat ").append(stack[i]).append('\n');
        }
        return builder.toString();
    }

    /**
     * @return the method that called the caller's caller, depth frames further up.
     */
    public static String callerName(int depth) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int index = 3 + depth;
        return index < stack.length ? stack[index].toString() : "unknown";
    }
}
