package core;

import android.view.View;

import ly.img.android.R;

/**
 * View ids of the action buttons of in-app messages, by position.
 */
public final class ButtonIds {
    private static final int[] IDS = {R.id.inapp_action_0, R.id.inapp_action_1, R.id.inapp_action_2, R.id.inapp_action_3};

    private ButtonIds() {
    }

    public static int getId(int index) {
        return (index >= 0 && index < IDS.length) ? IDS[index] : View.NO_ID;
    }
}
