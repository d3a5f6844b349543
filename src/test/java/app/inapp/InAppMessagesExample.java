/*
 * Robolectric example that renders each of the four in-app message views on a 360x640dp xhdpi
 * screen with native graphics and saves a PNG of each. It first writes its own banner image and
 * builds each message from a JSON string with single-quoted keys. Each view is then attached under
 * a white frame as the activity's content. After the main looper is idled, the view is laid out
 * twice at the size the activity gave it and drawn into a bitmap.
 */
package app.inapp;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.inapp.view.BannerMessageView;
import app.inapp.view.BaseMessageView;
import app.inapp.view.HtmlMessageView;
import app.inapp.view.IconMessageView;
import app.inapp.view.InAppMessage;
import app.inapp.view.RatingMessageView;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The host's part: builds each of the four messages from the JSON it holds and writes a
 * screenshot of each to target/inapp-example/ (the HTML one stays blank: no web engine runs on
 * the JVM). Run: mvn -B -o test -Dtest=InAppMessagesExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InAppMessagesExample {
    /**
     * Resolved against the working directory and created by mkdirs at the start of the test.
     */
    private static final File OUT = new File("target/inapp-example");

    private static final String BANNER = "{'id':'banner-1','banner':'%s',"
            + "'title':{'text':'New filters','size':22,'gravity':'center','color':'#202020'},"
            + "'message':{'text':'Twelve new film looks are waiting in the filter tool.','color':'#404040'},"
            + "'margins':{'actions':[8,8,8,8]},"
            + "'actions':[{'id':'try','text':'Try them','url':'https://example.com/filters'},"
            + "{'id':'later','text':'Later','url':'inapp://close','background':'#9E9E9E'}]}";
    /**
     * This string is never passed to String.format, so its literal % needs no escaping.
     */
    private static final String HTML = "{'id':'html-1','width':320,'height':200,"
            + "'html':'<h1>Weekend sale</h1><p>50% off #stickers</p><a href=\"https://example.com/sale\">Open</a>'}";
    private static final String ICON = "{'id':'icon-1','icon':{'text':'\u2605','color':'#E0A000'},"
            + "'message':{'text':'Your video has been exported.','color':'#202020'},"
            + "'secondary_icon':{'text':'\u2192','color':'#1E63B4'},"
            + "'actions':[{'id':'open','url':'https://example.com/video'}]}";
    /**
     * Only the dismiss action is listed; the rate button comes from the view itself.
     */
    private static final String RATING = "{'id':'rating-1','title':{'text':'Enjoying the editor?','gravity':'center','size':20},"
            + "'message':{'text':'Tell us with a few stars.','gravity':'center'},"
            + "'actions':[{'id':'dismiss','text':'Not now','url':'inapp://close','background':'#9E9E9E'}]}";

    @Test
    public void showMessages() throws Exception {
        OUT.mkdirs();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The banner is loaded by file URL, so the PNG must exist before the message is built.
        String bannerImage = "file://" + writeBannerImage(new File(OUT, "banner-input.png")).getAbsolutePath();

        InAppMessage banner = message(String.format(BANNER, bannerImage));
        screenshot(activity, new BannerMessageView(activity, banner), banner, "banner.png");
        InAppMessage html = message(HTML);
        screenshot(activity, new HtmlMessageView(activity, html), html, "html.png");
        InAppMessage icon = message(ICON);
        screenshot(activity, new IconMessageView(activity, icon), icon, "icon.png");
        InAppMessage rating = message(RATING);
        screenshot(activity, new RatingMessageView(activity, rating), rating, "rating.png");
    }

    private static InAppMessage message(String json) throws Exception {
        // Android's org.json parser accepts the single quotes used in these strings.
        return new InAppMessage(new JSONObject(json));
    }

    /** The example's own input: a plain image for the banner. */
    private static File writeBannerImage(File file) throws Exception {
        // A 400x200 filled image with a circle of radius 70 at its centre, so any scaling or
        // cropping by the banner shows in the screenshot.
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0x2E, 0x7D, 0x32));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        canvas.drawCircle(200, 100, 70, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void screenshot(Activity activity, BaseMessageView messageView, InAppMessage message, String name) throws Exception {
        View view = messageView.createView(message);
        // The screenshot name serves as the assertion message, which identifies a message that
        // yields no view.
        assertNotNull(name, view);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.WHITE);
        root.addView(view);
        activity.setContentView(root);
        // Idling runs the layout that setContentView scheduled, so the root has its real size
        // before it is read.
        shadowOf(getMainLooper()).idle();
        // The size the activity gave the root; both passes reuse it as exact measure specs.
        int width = root.getWidth();
        int height = root.getHeight();
        for (int pass = 0; pass < 2; pass++) {
            // the second pass applies what the views posted after the first layout
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            shadowOf(getMainLooper()).idle();
        }
        // Drawing the root includes its white background, so transparent parts of a view appear
        // white in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(OUT, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
