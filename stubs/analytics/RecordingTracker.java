/*
 * Stand-in for the analytics service (outside code, no server here) that in-app messages report
 * to: it keeps every event it is given, in order, for the host to read.
 */
package analytics;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.inapp.view.EventTracker;

public class RecordingTracker implements EventTracker {

    /** One tracked event: its name and its properties. */
    public static final class Event {
        public final String name;
        public final JSONObject properties;

        Event(String name, JSONObject properties) {
            this.name = name;
            this.properties = properties;
        }

        @Override
        public String toString() {
            return name + " " + properties;
        }
    }

    private final List<Event> events = new ArrayList<>();

    @Override
    public synchronized void track(String event, JSONObject properties) {
        events.add(new Event(event, properties));
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}
