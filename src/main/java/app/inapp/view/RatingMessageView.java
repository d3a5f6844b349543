/*
 * Builds a vertical rating prompt: optional banner, title and message, then a five-star bar, and
 * an actions row holding a rate button and an optional dismiss button. The rate button comes from
 * the message's "rate_app" action. When there is none, a default button is made whose click runs
 * the hook, opens the app's store listing and tracks a click. The card fills its parent only under
 * vertical spread; then the message slot stretches and pushes the stars and buttons down.
 */
package app.inapp.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import core.ButtonIds;
import core.Logger;
import core.RatingStrings;
import util.MessageHelper;

public class RatingMessageView extends BaseMessageView {
    private static final String TAG = RatingMessageView.class.getSimpleName();

    public RatingMessageView(Context context, InAppMessage message) {
        super(context, message);
    }

    @Override
    public View createView(final InAppMessage message) {

        LinearLayout ratingMsgView = new LinearLayout(getContext());
        ratingMsgView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        boolean verticalSpread = MessageHelper.isVerticalSpread(getContext(), message);
        if (verticalSpread) {
            mainParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        ratingMsgView.setLayoutParams(mainParams);
        final ImageView banner = createImageView(message, "banner");

        if (banner != null) {
            LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ratingMsgView.addView(banner, bannerParams);
            // Runs after layout so the real width is known, then sets a 2:1 ratio, e.g. a width of
            // 720 px gives a height of 360 px. Unlike the banner card, this reads getWidth, not
            // the measured width.
            banner.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int w = banner.getWidth();
                        ViewGroup.LayoutParams p = banner.getLayoutParams();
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
            ratingMsgView.addView(titleView, titleParams);
        }

        TextView msgView = createTextView(message, "message");
        if (msgView != null) {
            LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (MessageHelper.isVerticalSpread(getContext(), message)) {
                msgParams.height = 0;
                msgParams.weight = 1;
            }
            msgParams.gravity = MessageHelper.getGravity(getContext(), message, "message");
            ratingMsgView.addView(msgView, msgParams);
        }

        // Five stars with whole-star steps, so the bar holds values from 0 to 5 in steps of 1.
        RatingBar rateIndicator = new RatingBar(getContext());
        rateIndicator.setMax(5);
        rateIndicator.setNumStars(5);
        rateIndicator.setStepSize(1.0F);
        LinearLayout.LayoutParams rateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rateParams.gravity = Gravity.CENTER;
        ratingMsgView.addView(rateIndicator, rateParams);

        LinearLayout actionsLayout = new LinearLayout(getContext());
        int ori = MessageHelper.getActionsOrientation(getContext(), message);
        // Any other orientation value is ignored, and the layout keeps LinearLayout's default,
        // horizontal.
        if (ori == LinearLayout.HORIZONTAL || ori == LinearLayout.VERTICAL) {
            actionsLayout.setOrientation(ori);
        }
        LinearLayout.LayoutParams actionsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionsParams.gravity = Gravity.CENTER;
        ratingMsgView.addView(actionsLayout, actionsParams);

        // ButtonIds.getId(0) and getId(1) give the rate and dismiss buttons separate ids.
        Button yesButton = createButton(MessageHelper.findAction(message, "rate_app"), ButtonIds.getId(0));

        // Falls back to a built-in button so the prompt always offers a way to rate, even when the
        // message has no "rate_app" action.
        if (yesButton == null) {
            yesButton = MessageHelper.createDefaultButton(getContext());
            yesButton.setText(RatingStrings.RATE_APP);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onRateAppClicked();
                }
            });
        }

        LinearLayout.LayoutParams btnParams = null;
        // Each button gets weight 1 and size 0 along the row's axis, so two buttons split the
        // space equally and a lone rate button takes all of it.
        if (actionsLayout.getOrientation() == LinearLayout.VERTICAL) {
            btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);

        } else {
            btnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        }
        // The margin Rect is read field by field, so getActionMargins must return a non-null Rect
        // for this action name; each side passes through toPixels.
        Rect rateMargins = MessageHelper.getActionMargins(message, "rate_app");
        btnParams.setMargins(toPixels(rateMargins.left), toPixels(rateMargins.top), toPixels(rateMargins.right), toPixels(rateMargins.bottom));
        actionsLayout.addView(yesButton, btnParams);

        // The dismiss button is optional; without it, only the rate button sits in the row.
        Button noButton = createButton(MessageHelper.findAction(message, "dismiss"), ButtonIds.getId(1));
        if (noButton != null) {
            if (actionsLayout.getOrientation() == LinearLayout.VERTICAL) {
                btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);

            } else {
                btnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            }
            Rect dismissMargins = MessageHelper.getActionMargins(message, "dismiss");
            btnParams.setMargins(toPixels(dismissMargins.left), toPixels(dismissMargins.top), toPixels(dismissMargins.right), toPixels(dismissMargins.bottom));
            actionsLayout.addView(noButton, btnParams);
        }

        return ratingMsgView;
    }

    /**
     * The hook runs first, then the store opens, then the click is tracked with the "rate_app"
     * element whether or not the store opened.
     */
    private void onRateAppClicked() {

        onRateHook();
        openStore();
        trackClick(getInAppMessage(), createClickMeta("rate_app"));
    }

    private void openStore() {
        final String pkg = getContext().getPackageName();
        try {

            // Tries the market: scheme first, which needs an installed store app to handle it.
            final String url = "market://details?id=" + pkg;

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);

        } catch (Exception ex) {
            // If that launch throws, the error is logged and the store's web details page for the
            // same package is tried instead; a second failure is only logged.
            Logger.error(TAG, ex);
            try {
                final String url = "https://play.google.com/store/apps/details?id=" + pkg;
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            } catch (Exception ex2) {
                Logger.error(TAG, ex2);
            }
        }
    }

    private void onRateHook() {
        // Do Nothing
    }


}
