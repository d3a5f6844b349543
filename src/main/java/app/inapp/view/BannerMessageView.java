/*
 * Builds a vertical in-app message card from optional parts stacked in order: banner image, title,
 * message text and an actions row. Each part is added only when its factory returns a view.
 * Whether the card fills its parent is decided once up front, from vertical spread or a background
 * image, and that same flag later makes the message slot stretch. The banner's height is set only
 * after layout, through a posted task.
 */
package app.inapp.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.Logger;
import util.MessageHelper;

public class BannerMessageView extends BaseMessageView {
    private static final String TAG = BannerMessageView.class.getSimpleName();

    public BannerMessageView(Context context, InAppMessage message) {
        super(context, message);
    }

    @Override
    public View createView(final InAppMessage message) {
        boolean verticalSpread = MessageHelper.isVerticalSpread(getContext(), message);
        // A background image counts the same as vertical spread: either one makes the card full
        // height.
        boolean bgImage = (MessageHelper.findImage(getContext(), message, "background_image") != null);
        boolean fullBannerImage = (verticalSpread || bgImage);
        LinearLayout streamMsgView = new LinearLayout(getContext());
        streamMsgView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fullBannerImage ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        streamMsgView.setLayoutParams(mainParams);
        final ImageView banner = createImageView(message, "banner");
        if (banner != null) {
            LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            streamMsgView.addView(banner, bannerParams);
            // Posting defers the resize until after the banner has been measured; before that the
            // measured width would still be 0.
            banner.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int w = banner.getMeasuredWidth();
                        ViewGroup.LayoutParams p = banner.getLayoutParams();
                        // Keeps a 2:1 width-to-height ratio, e.g. a measured width of 1080 px
                        // gives a height of 540 px; integer division rounds odd widths down.
                        p.height = w / 2;
                        banner.setLayoutParams(p);
                    } catch (Exception ex) {
                        Logger.error(TAG, ex);
                    }
                }
            });

        }


        TextView titleView = createTextView(message, "title");
        if (titleView != null) {
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.gravity = MessageHelper.getGravity(getContext(), message, "title");
            streamMsgView.addView(titleView, titleParams);
        }


        LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With height 0 and weight 1 the message slot absorbs all leftover vertical space of the
        // full-height card, which pushes the actions to the bottom.
        if (fullBannerImage) {
            msgParams.height = 0;
            msgParams.weight = 1;
        }
        TextView msgView = createTextView(message, "message");
        if (msgView != null) {
            msgParams.gravity = MessageHelper.getGravity(getContext(), message, "message");
            streamMsgView.addView(msgView, msgParams);
        } else if (fullBannerImage) {
            TextView gap = new TextView(getContext());
            streamMsgView.addView(gap, msgParams);
        }

        LinearLayout actionsLayout = createActionsLayout(message);
        if (actionsLayout != null) {

            LinearLayout.LayoutParams actionsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are optional; each side is passed through toPixels before it is applied.
            Rect margins = MessageHelper.getMargins(getContext(), message, "actions");
            if (margins != null) {
                actionsParams.setMargins(toPixels(margins.left), toPixels(margins.top), toPixels(margins.right), toPixels(margins.bottom));
            }
            streamMsgView.addView(actionsLayout, actionsParams);
        }

        return streamMsgView;
    }


}
