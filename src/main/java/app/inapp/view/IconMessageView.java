/*
 * Builds a single-row swipeable in-app message inside a GestureLayout: icons and an image icon in
 * 48 dp slots, a message filling the rest of the row, and a secondary icon. SwipeCallbacks maps
 * gestures to outcomes. A left or right swipe slides the parent off screen and then reports a
 * swipe dismiss. A tap slides it right and then runs the first action's click listener, and
 * vertical swipes are ignored. Every outcome runs only as the end action of the slide animation.
 */
package app.inapp.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.Logger;
import util.MessageHelper;
import util.ViewUtils;

public class IconMessageView extends BaseMessageView {
    private static final String TAG = IconMessageView.class.getSimpleName();

    public IconMessageView(Context context, InAppMessage message) {
        super(context, message);
    }


    /**
     * Animates the parent, not swipeView itself, over 1000 ms. Without a ViewGroup parent nothing
     * moves and endHandler never runs, so no dismiss or click follows. A target of -1080 for a
     * 1080 px wide view moves it exactly one width to the left.
     */
    final void animateSlide(final int translateTargetX, final View swipeView, final Runnable endHandler) {
        if (swipeView == null) return;
        ViewParent parent = swipeView.getParent();
        if (parent instanceof ViewGroup) {
            ViewPropertyAnimator animate = ((ViewGroup) parent).animate();
            animate.translationX(translateTargetX).setDuration(1000).withEndAction(endHandler).start();
        }
    }

    final void reportSwipe(InAppMessage message) {
        JSONObject msgMeta = new JSONObject();
        try {
            msgMeta.put("clk_elmt", "swipe");
        } catch (JSONException ex) {
            // ignored
        }
        trackDismiss(message, msgMeta);
    }

    @Override
    public View createView(final InAppMessage message) {
        final GestureLayout swipeView = new GestureLayout(getContext());
        swipeView.setGravity(Gravity.CENTER);
        swipeView.setBackgroundResource(android.R.color.transparent);
        // 48 dp in pixels serves both as the width of each icon slot and as the minimum height of
        // the row.
        int h = ViewUtils.dpToPx(48, getContext());
        // One LayoutParams object is shared by the icon slots, so each gets width h and the full
        // row height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(h, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView iconView = createIconView(message, "icon");
        if (iconView != null) {
            swipeView.addView(iconView, params);
        }
        LinearLayout imgIconView = MessageHelper.createIconImage(getContext(), message, "icon_image");
        if (imgIconView != null) {
            swipeView.addView(imgIconView, params);
        }
        TextView messageView = createTextView(message, "message");
        if (messageView != null) {
            // Width 0 with weight 1 lets the message fill whatever width the icons leave.
            LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            swipeView.addView(messageView, msgParams);
        }

        TextView secondaryIconView = createIconView(message, "secondary_icon");
        if (secondaryIconView != null) {
            swipeView.addView(secondaryIconView, params);
        }
        // Only the first action is used; with no actions, or a JSON error while reading it, action
        // stays null and is still passed to createActionListener.
        JSONArray actions = message.getActions();
        JSONObject action = null;
        if (actions != null && actions.length() > 0) {
            try {
                action = actions.getJSONObject(0);
            } catch (JSONException ex) {
                Logger.error(TAG, ex);
            }
        }
        final View.OnClickListener actionListener = createActionListener(action, null);
        SwipeCallbacks swipeCallbacks = new SwipeCallbacks(this, swipeView, message, actionListener);
        swipeView.setSwipeListener(swipeCallbacks);
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        swipeView.setLayoutParams(mainParams);
        swipeView.setMinimumHeight(h);
        return swipeView;
    }

    /**
     * Holds what the gesture outcomes need: the owning view for animation and tracking, the
     * message, the tap listener and the layout that moves.
     */
    static class SwipeCallbacks implements GestureLayout.GestureListener {

        final IconMessageView owner;
        final InAppMessage message;
        final View.OnClickListener clickListener;
        final GestureLayout gesture;

        SwipeCallbacks(IconMessageView owner, GestureLayout gesture, InAppMessage message, View.OnClickListener clickListener) {
            this.owner = owner;
            this.gesture = gesture;
            this.message = message;
            this.clickListener = clickListener;
        }

        @Override
        public void onSwipeUp() {
        }

        @Override
        public void onSwipeDown() {
        }

        /**
         * The slide distance is the layout's current width, negative for left, so the row leaves
         * on the side it was flung toward.
         */
        @Override
        public void onSwipeLeft() {
            owner.animateSlide(-gesture.getWidth(), gesture, new SwipeLeftDismissRunnable(this));
        }

        @Override
        public void onSwipeRight() {
            owner.animateSlide(gesture.getWidth(), gesture, new SwipeRightDismissRunnable(this));
        }

        @Override
        public void onTap() {
            owner.animateSlide(gesture.getWidth(), gesture, new TapClickRunnable(this));
        }

        /**
         * An inner class rather than a static one, so run can hand the enclosing gesture layout to
         * the click listener as the clicked view.
         */
        class TapClickRunnable implements Runnable {
            final SwipeCallbacks callbacks;

            TapClickRunnable(SwipeCallbacks callbacks) {
                this.callbacks = callbacks;
            }

            @Override
            public void run() {
                View.OnClickListener l = callbacks.clickListener;
                if (l != null) {
                    l.onClick(gesture);
                }
            }
        }

        /**
         * Right and left dismiss report the same way; only the slide direction before them
         * differs.
         */
        class SwipeRightDismissRunnable implements Runnable {
            final SwipeCallbacks callbacks;

            SwipeRightDismissRunnable(SwipeCallbacks callbacks) {
                this.callbacks = callbacks;
            }

            @Override
            public void run() {
                callbacks.owner.reportSwipe(callbacks.message);
            }
        }

        class SwipeLeftDismissRunnable implements Runnable {
            final SwipeCallbacks callbacks;

            SwipeLeftDismissRunnable(SwipeCallbacks callbacks) {
                this.callbacks = callbacks;
            }

            @Override
            public void run() {
                callbacks.owner.reportSwipe(callbacks.message);
            }
        }

    }
}
