package app.inapp.view;

/**
 * The tracker the host installs; without one nothing is tracked.
 */
public final class Trackers {
    private static EventTracker tracker;

    private Trackers() {
    }

    public static EventTracker getTracker() {
        return tracker;
    }

    public static void setTracker(EventTracker eventTracker) {
        tracker = eventTracker;
    }
}
