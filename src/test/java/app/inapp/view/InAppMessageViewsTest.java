/*
 * Robolectric tests for the in-app message views. Each test builds a message from JSON and creates
 * its view. It then drives the view by clicks, synthetic touch events or the WebView client, and
 * checks the started intents and the events a recording tracker captured. The tracker is installed
 * before each test and removed afterwards, so no test sees another's events. Together they cover
 * banner actions and image sizing, HTML link handling with and without a tracker, the rate button,
 * and swipe detection in GestureLayout.
 */
package app.inapp.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import analytics.RecordingTracker;
import core.ButtonIds;

@RunWith(RobolectricTestRunner.class)
public class InAppMessageViewsTest {
    private Activity activity;
    private RecordingTracker tracker;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        tracker = new RecordingTracker();
        // The tracker is set through the static Trackers holder, so views created afterwards
        // report to it.
        Trackers.setTracker(tracker);
    }

    @After
    public void tearDown() {
        // Clearing the static tracker keeps it from reaching later tests.
        Trackers.setTracker(null);
    }

    private static InAppMessage message(String json) throws Exception {
        return new InAppMessage(new JSONObject(json));
    }

    @Test
    public void bannerActionTapOpensItsUrlAndReportsTheClickWithMeta() throws Exception {
        InAppMessage msg = message("{'id':'m1','title':{'text':'Hi'},'actions':["
                + "{'id':'go','text':'Go','url':'https://example.com/a'},{'id':'no','text':'No','url':'inapp://close'}]}");
        View view = new BannerMessageView(activity, msg).createView(msg);

        // ButtonIds.getId(i) identifies the button of the i-th entry in the actions array, so
        // index 0 is the go action.
        view.findViewById(ButtonIds.getId(0)).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/a", intent.getDataString());
        view.findViewById(ButtonIds.getId(1)).performClick();
        // The close URL starts no activity and is reported as a dismiss instead.
        assertNull(shadowOf(activity).getNextStartedActivity());

        List<RecordingTracker.Event> events = tracker.getEvents();
        assertEquals(2, events.size());
        assertEquals("click", events.get(0).name);
        // The click event carries the message id, the action id and the URL; org.json escapes the
        // slashes when converting to a string.
        assertEquals("{\"msg_id\":\"m1\",\"clk_elmt\":\"go\",\"clk_url\":\"https:\\/\\/example.com\\/a\"}", events.get(0).properties.toString());
        assertEquals("dismiss", events.get(1).name);
        assertEquals("no", events.get(1).properties.getString("clk_elmt"));
    }

    @Test
    public void bannerImageIsLaidOutHalfAsHighAsItIsWide() throws Exception {
        File file = File.createTempFile("banner", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image is 4:1 but the view is expected at 2:1, so the view derives the banner's
        // height from its width, not from the image.
        InAppMessage msg = message("{'id':'b1','banner':'file://" + file.getAbsolutePath() + "'}");
        ViewGroup view = (ViewGroup) new BannerMessageView(activity, msg).createView(msg);
        activity.setContentView(view);
        // Idling for a second lets posted work, such as loading the banner, finish before the
        // sizes are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View banner = view.getChildAt(0);
        // Integer division: a width of 721 expects a height of 360.
        assertEquals(banner.getWidth() / 2, banner.getHeight());
    }

    private WebView html(InAppMessage msg) {
        return (WebView) new HtmlMessageView(activity, msg).createView(msg);
    }

    @Test
    public void htmlLinkTapIsTrackedWithATrackerAndOpensAViewerWithout() throws Exception {
        InAppMessage msg = message("{'id':'h1','html':'<a href=\"https://example.com/x\">x</a>'}");
        WebView web = html(msg);
        // True means the view handled the link itself. With a tracker installed, it starts no
        // viewer and records an open event followed by a click event.
        assertEquals(true, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/x"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        List<RecordingTracker.Event> events = tracker.getEvents();
        assertEquals("open", events.get(0).name);
        assertEquals("https://example.com/x", events.get(0).properties.getString("android_link"));
        assertEquals("click", events.get(1).name);
        assertEquals("https://example.com/x", events.get(1).properties.getString("clk_url"));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "inapp://close");
        // The close URL adds a dismiss event as the third event.
        assertEquals("dismiss", tracker.getEvents().get(2).name);

        // Without a tracker, a link opens an ACTION_VIEW intent instead.
        Trackers.setTracker(null);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/y");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/y", intent.getDataString());
    }

    @Test
    public void htmlMessageWithoutHtmlHasNoViewAndJavaScriptStaysOffByDefault() throws Exception {
        // A message without html yields no view at all.
        assertNull(html(message("{'id':'h2'}")));
        // JavaScript stays disabled for a message that sets nothing beyond its html.
        assertEquals(false, html(message("{'html':'<p>x</p>'}")).getSettings().getJavaScriptEnabled());
    }

    /**
     * Depth-first search in child order that returns the first Button found, or null if there is
     * none.
     */
    private static Button firstButton(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = firstButton(((ViewGroup) view).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void rateButtonOpensTheStoreAndTracksTheClick() throws Exception {
        InAppMessage msg = message("{'id':'r1','title':{'text':'Rate us'}}");
        // The message has no actions, so the first button found is the view's own rate button.
        Button rate = firstButton(new RatingMessageView(activity, msg).createView(msg));
        assertEquals("Rate this app", rate.getText().toString());
        rate.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store link is built from the app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());
        assertEquals("rate_app", tracker.getEvents().get(0).properties.getString("clk_elmt"));
    }

    /**
     * Sends a down event, four evenly spaced moves 10 ms apart and an up event at 50 ms, forming a
     * quick straight stroke from (x1, y1) to (x2, y2).
     */
    private static void fling(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 4; i++) {
            // The fractions are 0.25, 0.5, 0.75 and 1, so the last move lands on the end point.
            float f = i / 4f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void swipesReachTheListenerInTheirDirection() {
        final List<String> calls = new ArrayList<>();
        GestureLayout layout = new GestureLayout(activity);
        layout.setSwipeListener(new GestureLayout.GestureListener() {
            public void onTap() { calls.add("tap"); }
            public void onSwipeUp() { calls.add("up"); }
            public void onSwipeDown() { calls.add("down"); }
            public void onSwipeLeft() { calls.add("left"); }
            public void onSwipeRight() { calls.add("right"); }
        });
        // A 250-pixel stroke leftwards at constant height, expected to be a left swipe.
        fling(layout, 400, 50, 150, 50);
        // A 250-pixel stroke with falling y; screen y grows downwards, so this is expected to be
        // an up swipe.
        fling(layout, 100, 400, 100, 150);
        // Exactly one call per stroke, in dispatch order, and no tap.
        assertEquals("[left, up]", calls.toString());
    }
}
