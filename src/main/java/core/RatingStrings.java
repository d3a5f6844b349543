/*
 * Holds the string resource id of the rate-app text as a constant.
 */
package core;

import ly.img.android.R;

public final class RatingStrings {
    public static final int RATE_APP = R.string.inapp_rate_app;

    private RatingStrings() {
    }
}
