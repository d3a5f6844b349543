package app.inapp.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.AppActions;
import core.ButtonIds;
import core.Logger;
import util.MessageHelper;
import util.ViewUtils;

/**
 * Base of the message views: builds the parts they share (images, texts, icons, action buttons)
 * from the message and tracks clicks and dismisses through the installed tracker.
 */
public abstract class BaseMessageView {
    private static final String TAG = BaseMessageView.class.getSimpleName();

    private final Context context;
    private final InAppMessage inAppMessage;

    public BaseMessageView(Context context, InAppMessage message) {
        this.context = context;
        this.inAppMessage = message;
    }

    /**
     * The view for the message, or null when the message has nothing to show.
     */
    public abstract View createView(InAppMessage message);

    public Context getContext() {
        return context;
    }

    public InAppMessage getInAppMessage() {
        return inAppMessage;
    }

    protected int toPixels(int dp) {
        return ViewUtils.dpToPx(dp, context);
    }

    /**
     * The image that key names, or null when the message names none or it can't be read.
     */
    protected ImageView createImageView(InAppMessage message, String key) {
        Drawable image = MessageHelper.findImage(context, message, key);
        if (image == null) return null;
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageDrawable(image);
        return view;
    }

    /**
     * A text element {text, color, size, background}, or null when the message has no text for
     * key.
     */
    protected TextView createTextView(InAppMessage message, String key) {
        JSONObject element = message.getObject(key);
        String text = (element != null ? element.optString("text", null) : message.getString(key));
        if (TextUtils.isEmpty(text)) return null;
        TextView view = new TextView(context);
        view.setText(text);
        int padding = toPixels(8);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(MessageHelper.getGravity(context, message, key));
        if (element != null) {
            view.setTextColor(parseColor(element.optString("color"), Color.BLACK));
            view.setBackgroundColor(parseColor(element.optString("background"), Color.TRANSPARENT));
            if (element.has("size")) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) element.optDouble("size"));
            }
        }
        return view;
    }

    /**
     * An icon: a text element whose text is a symbol, centred and larger.
     */
    protected TextView createIconView(InAppMessage message, String key) {
        TextView view = createTextView(message, key);
        if (view != null) {
            view.setGravity(Gravity.CENTER);
            JSONObject element = message.getObject(key);
            if (element == null || !element.has("size")) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }
        }
        return view;
    }

    /**
     * One button per action, in the orientation the message names, or null without actions.
     */
    protected LinearLayout createActionsLayout(InAppMessage message) {
        JSONArray actions = message.getActions();
        if (actions == null || actions.length() == 0) return null;
        LinearLayout layout = new LinearLayout(context);
        int ori = MessageHelper.getActionsOrientation(context, message);
        if (ori == LinearLayout.HORIZONTAL || ori == LinearLayout.VERTICAL) {
            layout.setOrientation(ori);
        }
        for (int i = 0; i < actions.length(); i++) {
            Button button = createButton(actions.optJSONObject(i), ButtonIds.getId(i));
            if (button == null) continue;
            LinearLayout.LayoutParams params = (layout.getOrientation() == LinearLayout.VERTICAL)
                    ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    : new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            Rect margins = MessageHelper.getActionMargins(message, actions.optJSONObject(i).optString("id"));
            params.setMargins(toPixels(margins.left), toPixels(margins.top), toPixels(margins.right), toPixels(margins.bottom));
            layout.addView(button, params);
        }
        return layout;
    }

    /**
     * The button of an action {id, text, url, color, background}, or null without an action.
     */
    protected Button createButton(JSONObject action, int id) {
        if (action == null) return null;
        Button button = MessageHelper.createDefaultButton(context);
        button.setId(id);
        button.setText(action.optString("text", action.optString("id")));
        if (action.has("color")) button.setTextColor(parseColor(action.optString("color"), Color.WHITE));
        if (action.has("background")) button.setBackgroundColor(parseColor(action.optString("background"), Color.GRAY));
        button.setOnClickListener(createActionListener(action, null));
        return button;
    }

    /**
     * Runs an action: a close URL is tracked as a dismiss; an action URL runs the app's action,
     * any other URL opens in a viewer; both are then tracked as a click. The click's element is
     * the given one, else the action's id. Null without an action.
     */
    protected View.OnClickListener createActionListener(final JSONObject action, final String element) {
        if (action == null) return null;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = action.optString("id", null);
                String url = action.optString("url", null);
                JSONObject msgMeta = createClickMeta(element != null ? element : id);
                Uri uri = null;
                if (!TextUtils.isEmpty(url)) {
                    uri = Uri.parse(url);
                    try {
                        msgMeta.put("clk_url", url);
                    } catch (JSONException e) {
                        // ignored
                    }
                }
                if (uri != null && MessageHelper.isCloseUrl(uri)) {
                    trackDismiss(inAppMessage, msgMeta);
                    return;
                }
                if (uri != null && MessageHelper.isActionUrl(uri)) {
                    AppActions.handle(context);
                } else if (uri != null) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception ex) {
                        Logger.error(TAG, ex);
                    }
                }
                trackClick(inAppMessage, msgMeta);
            }
        };
    }

    /**
     * Metadata of a click, with the clicked element (clk_elmt) when one is given.
     */
    protected JSONObject createClickMeta(String element) {
        JSONObject meta = new JSONObject();
        try {
            meta.putOpt("clk_elmt", element);
        } catch (JSONException e) {
            // ignored
        }
        return meta;
    }

    protected void trackClick(InAppMessage message, JSONObject meta) {
        track("click", message, meta);
    }

    protected void trackDismiss(InAppMessage message, JSONObject meta) {
        track("dismiss", message, meta);
    }

    /**
     * Sends the event with the message's id and the metadata's fields; nothing without a tracker.
     */
    private void track(String event, InAppMessage message, JSONObject meta) {
        EventTracker tracker = Trackers.getTracker();
        if (tracker == null) return;
        JSONObject properties = new JSONObject();
        try {
            properties.putOpt("msg_id", message != null ? message.getString("id") : null);
            if (meta != null) {
                JSONArray names = meta.names();
                for (int i = 0; names != null && i < names.length(); i++) {
                    properties.put(names.getString(i), meta.get(names.getString(i)));
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
        tracker.track(event, properties);
    }

    private static int parseColor(String color, int fallback) {
        try {
            return TextUtils.isEmpty(color) ? fallback : Color.parseColor(color);
        } catch (IllegalArgumentException ex) {
            return fallback;
        }
    }
}
