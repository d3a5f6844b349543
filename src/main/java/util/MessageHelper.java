package util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;

import app.inapp.view.InAppMessage;
import core.Logger;

/**
 * Reads the layout parts of an in-app message: flags, sizes, gravity, margins, images, actions,
 * and the special URLs (inapp://close, inapp://action) that links and actions may carry.
 */
public final class MessageHelper {
    private static final String TAG = MessageHelper.class.getSimpleName();
    private static final String SCHEME = "inapp";

    private MessageHelper() {
    }

    /**
     * "vertical_spread": the message fills the parent's height.
     */
    public static boolean isVerticalSpread(Context context, InAppMessage message) {
        return Boolean.parseBoolean(message.getString("vertical_spread"));
    }

    /**
     * The image whose URI (file:, content:, android.resource:) the message holds under key, or
     * null.
     */
    public static Drawable findImage(Context context, InAppMessage message, String key) {
        String uri = message.getString(key);
        if (TextUtils.isEmpty(uri)) return null;
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
            BitmapDrawable image = new BitmapDrawable(context.getResources(), in);
            return (image.getBitmap() != null) ? image : null;
        } catch (Exception ex) {
            Logger.error(TAG, ex);
            return null;
        }
    }

    /**
     * An image centred in its own row, or null when the message has no image under key.
     */
    public static LinearLayout createIconImage(Context context, InAppMessage message, String key) {
        Drawable image = findImage(context, message, key);
        if (image == null) return null;
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        ImageView view = new ImageView(context);
        view.setImageDrawable(image);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    /**
     * The element's "gravity" (left, right, center, start, end), vertically centred, at the start
     * when missing.
     */
    public static int getGravity(Context context, InAppMessage message, String key) {
        JSONObject element = message.getObject(key);
        String gravity = (element != null ? element.optString("gravity") : "");
        switch (gravity) {
            case "center":
                return Gravity.CENTER;
            case "right":
            case "end":
                return Gravity.END | Gravity.CENTER_VERTICAL;
            default:
                return Gravity.START | Gravity.CENTER_VERTICAL;
        }
    }

    /**
     * The margins in dp under "margins" -> key, as [left, top, right, bottom], or null.
     */
    public static Rect getMargins(Context context, InAppMessage message, String key) {
        JSONObject margins = message.getObject("margins");
        return (margins != null ? toRect(margins.optJSONArray(key)) : null);
    }

    /**
     * The named action's margins in dp, zero when it has none.
     */
    public static Rect getActionMargins(InAppMessage message, String actionId) {
        JSONObject action = findAction(message, actionId);
        Rect margins = (action != null ? toRect(action.optJSONArray("margins")) : null);
        return (margins != null ? margins : new Rect());
    }

    /**
     * A size in dp under key as pixels, or the fallback when the message has none.
     */
    public static int getSize(Context context, InAppMessage message, String key, int fallback) {
        String size = message.getString(key);
        try {
            return TextUtils.isEmpty(size) ? fallback : ViewUtils.dpToPx(Integer.parseInt(size), context);
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }

    /**
     * "actions_orientation": LinearLayout.VERTICAL or HORIZONTAL, -1 when unset.
     */
    public static int getActionsOrientation(Context context, InAppMessage message) {
        String orientation = message.getString("actions_orientation");
        if ("vertical".equals(orientation)) return LinearLayout.VERTICAL;
        if ("horizontal".equals(orientation)) return LinearLayout.HORIZONTAL;
        return -1;
    }

    /**
     * The action with the given id, or null.
     */
    public static JSONObject findAction(InAppMessage message, String actionId) {
        JSONArray actions = message.getActions();
        for (int i = 0; actions != null && i < actions.length(); i++) {
            JSONObject action = actions.optJSONObject(i);
            if (action != null && actionId != null && actionId.equals(action.optString("id"))) {
                return action;
            }
        }
        return null;
    }

    public static Button createDefaultButton(Context context) {
        Button button = new Button(context);
        button.setAllCaps(false);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.rgb(0x1E, 0x63, 0xB4));
        return button;
    }

    public static boolean isCloseUrl(Uri uri) {
        return uri != null && SCHEME.equals(uri.getScheme()) && "close".equals(uri.getHost());
    }

    public static boolean isActionUrl(Uri uri) {
        return uri != null && SCHEME.equals(uri.getScheme()) && "action".equals(uri.getHost());
    }

    /**
     * A URL with a scheme and something after it.
     */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        return !TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(uri.getSchemeSpecificPart());
    }

    private static Rect toRect(JSONArray values) {
        if (values == null || values.length() < 4) return null;
        return new Rect(values.optInt(0), values.optInt(1), values.optInt(2), values.optInt(3));
    }
}
