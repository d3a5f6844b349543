/*
 * Holds one process-wide RemoteConfig; the synchronized getter keeps concurrent first calls from
 * building two.
 */
package util;

import android.content.Context;

import config.RemoteConfig;

public final class AppSettings {
    private static RemoteConfig config;

    private AppSettings() {
    }

    /**
     * The app's remote configuration, made on first use.
     */
    public static synchronized RemoteConfig getConfig(Context context) {
        if (config == null) {
            // The application context keeps a passed-in Activity out of the static field.
            config = new RemoteConfig(context.getApplicationContext());
        }
        return config;
    }
}
