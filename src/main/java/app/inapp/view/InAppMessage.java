package app.inapp.view;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One in-app message as the JSON it arrives in: text elements (title, message, icon, ...) as
 * objects with a text and optional style, images as URIs, "html", sizes, flags and an "actions"
 * array of {id, text, url}.
 */
public class InAppMessage {
    private final JSONObject json;

    public InAppMessage(JSONObject json) {
        this.json = json;
    }

    /**
     * The value under key as a string, or null when the message has none.
     */
    public String getString(String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    /**
     * The value under key as an object, or null when it is missing or not an object.
     */
    public JSONObject getObject(String key) {
        return json.optJSONObject(key);
    }

    public JSONArray getActions() {
        return json.optJSONArray("actions");
    }
}
