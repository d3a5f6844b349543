package core;

import android.content.Context;
import android.content.Intent;

/**
 * The app's own action, which an action URL of an in-app message asks for: bring the app's
 * launch screen to the front.
 */
public final class AppActions {

    private AppActions() {
    }

    public static void handle(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
