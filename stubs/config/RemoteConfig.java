/*
 * Stand-in for the remote-config service (outside code, no server here): it answers every key
 * from the app's local defaults, the resources named in res/values/inapp_config.xml, which a host
 * app may override with its own values.
 */
package config;

import android.content.Context;

import ly.img.android.R;

public class RemoteConfig {
    private final Context context;

    public RemoteConfig(Context context) {
        this.context = context;
    }

    /**
     * Whether HTML messages may run JavaScript (key javascript_enabled).
     */
    public boolean isJavaScriptEnabled() {
        return context.getResources().getBoolean(R.bool.inapp_javascript_enabled);
    }
}
