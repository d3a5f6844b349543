package app.inapp.view;

import org.json.JSONObject;

/**
 * Receives the events of the message views (click, dismiss, open) with their metadata.
 */
public interface EventTracker {
    void track(String event, JSONObject properties);
}
