/*
 * Robolectric tests that start the editor the way a host app does. A plain Activity calls
 * EditorBuilder; the intent it records is built into the EditorActivity subclass it names; and the
 * main looper is then pumped until the main menu's option list exists. Screenshots of the decor
 * view are written as PNGs under target/, so that directory must exist. openEachTool takes the
 * tool keys from UiConfigMainMenu, opens each one through UiStateMenu, and goes back to the root
 * between tools. The input image, or the video registered on the media shadows, must be in place
 * before the settings list is handed to launch.
 */
package ly.img.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import editor.EditorBuilder;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.VideoEditorSettingsList;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.activity.VideoEditorActivity;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.ToolItem;
import ly.img.android.sdk.config.ConfigLoader;

/**
 * The host's part: draws an image (or registers a video), hands it to the editor through
 * EditorBuilder and writes screenshots of the editor window under target/: the editor, each tool
 * of its main menu opened, and the editor set up from a configuration.
 * Run: mvn -B test -Dtest=EditorExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorExample {

    @Test
    public void openEditor() throws Exception {
        // launch already waits for the option list, so this assertion fails only if that wait ran
        // out.
        EditorActivity editor = launch(photoSettings());
        screenshot(editor, "editor");
        assertNotNull(editor.findViewById(R.id.imgly_ui_option_list));
    }

    @Test
    public void openEachTool() throws Exception {
        openEachTool(launch(photoSettings()), "example-");
    }

    @Test
    public void openEachVideoTool() throws Exception {
        // The mapping from mp4 to video/mp4 is added before the source is set, because
        // Robolectric's shadow MimeTypeMap starts out empty.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        VideoEditorSettingsList settingsList = new VideoEditorSettingsList();
        settingsList.getSettings(LoadSettings.class).setSource(writeVideo(new File("target/editor-input.mp4")));
        EditorActivity editor = launch(settingsList);
        // Given a VideoEditorSettingsList, the started activity must be VideoEditorActivity.
        assertEquals(VideoEditorActivity.class, editor.getClass());
        openEachTool(editor, "example-video-");
    }

    @Test
    public void openEditorFromConfiguration() throws Exception {
        PhotoEditorSettingsList settingsList = photoSettings();
        // The JSON is converted into nested Maps and Lists by toValue and applied to the settings
        // list before launch. The main menu must then list exactly these tools, in the order of
        // the array and with the prefix imgly_tool_: transform gives imgly_tool_transform.
        @SuppressWarnings("unchecked")
        Map<String, Object> configuration = (Map<String, Object>) toValue(new JSONObject(
                "{ \"tools\": [\"transform\", \"filter\", \"text\"] }"));
        ConfigLoader.INSTANCE.readFrom(configuration).applyOn(settingsList);
        EditorActivity editor = launch(settingsList);
        screenshot(editor, "example-config");
        assertEquals(List.of("imgly_tool_transform", "imgly_tool_filter", "imgly_tool_text"), toolIds(editor));
    }

    /** Opens each tool of the main menu as the menu does, screenshots it, and goes back. */
    private static void openEachTool(EditorActivity editor, String prefix) throws Exception {
        UiStateMenu menu = editor.getStateHandler().getStateModel(UiStateMenu.class);
        for (String toolId : toolIds(editor)) {
            // Opening a tool is followed by up to 200 rounds of a 10 ms sleep and a looper idle,
            // until the current panel reports that it is initiated. The next idleFor moves the
            // looper clock 1 s forward, so delayed work on it also runs before the screenshot.
            menu.openToolById(toolId);
            // The panel's layout is inflated off the main thread too.
            for (int i = 0; i < 200 && !menu.getCurrentPanel().isInitiated(); i++) {
                Thread.sleep(10);
                shadowOf(getMainLooper()).idle();
            }
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            screenshot(editor, prefix + toolId);
            // Returning to the root before the next tool means each screenshot shows only one tool
            // on top of the main menu.
            menu.clearToolStackToRoot();
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
    }

    /**
     * The keys come in the order of the main menu's tool list, and openEachTool and the
     * configuration test depend on that order.
     */
    private static List<String> toolIds(EditorActivity editor) {
        StateHandler stateHandler = editor.getStateHandler();
        List<String> ids = new ArrayList<>();
        for (ToolItem item : stateHandler.getStateModel(UiConfigMainMenu.class).getToolList()) {
            ids.add(item.getKey());
        }
        return ids;
    }

    /**
     * Every call writes the same input file again, target/editor-input.png, and points
     * LoadSettings at it.
     */
    private static PhotoEditorSettingsList photoSettings() throws Exception {
        PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();
        settingsList.getSettings(LoadSettings.class)
                .setSource(Uri.fromFile(writeImage(new File("target/editor-input.png"))));
        return settingsList;
    }

    /** Starts the editor as a host does and waits until its main menu shows. */
    private static EditorActivity launch(SettingsList settingsList) throws Exception {
        // startActivityForResult with request code 1 only records the intent on the host's shadow.
        // getNextStartedActivity returns that intent, and its component names the editor class to
        // build.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new EditorBuilder(host).setSettingsList(settingsList).startActivityForResult(host, 1);
        Intent started = shadowOf(host).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends EditorActivity> type =
                (Class<? extends EditorActivity>) Class.forName(started.getComponent().getClassName());
        // The editor is built with the started intent, so it receives the settings list
        // EditorBuilder put there.
        EditorActivity editor = Robolectric.buildActivity(type, started).setup().get();
        // The main menu's layout is inflated off the main thread, then shown from it.
        for (int i = 0; i < 200 && editor.findViewById(R.id.imgly_ui_option_list) == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return editor;
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        // The decor view is drawn at its laid-out size. The class qualifiers set a 360 by 640 dp
        // screen at xhdpi, which is 2 pixels per dp, or 720 by 1280 pixels.
        View window = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The host's own photo: a sky, a sun and a hill. */
    private static File writeImage(File file) throws Exception {
        // The image is 800 by 600 with a blue background and a sun of radius 80 at 600, 150. The
        // hill is a circle of radius 500 centred at 300, 900, so only its top shows, from y 400
        // down.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0x64, 0xB5, 0xF6));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        canvas.drawCircle(600, 150, 80, paint);
        paint.setColor(Color.rgb(0x38, 0x8E, 0x3C));
        canvas.drawCircle(300, 900, 500, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A 10 s video, registered on the extractor shadow as the device's media framework would read it. */
    private static Uri writeVideo(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Eight zero bytes make the file exist; the track itself is served by the extractor
            // shadow under the URI's string.
            out.write(new byte[8]);
        }
        Uri uri = Uri.fromFile(file);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 640, 360);
        // KEY_DURATION is in microseconds, so 10_000_000 is 10 s, at 25 frames per second.
        format.setLong(MediaFormat.KEY_DURATION, 10_000_000L);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(uri.toString()), format, new byte[0]);
        // Its first frame, which the preview shows.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(uri.toString()), 0, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        return uri;
    }

    /** A configuration's JSON as the Map that ConfigLoader reads. */
    private static Object toValue(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(toValue(((JSONArray) value).get(i)));
            return list;
        }
        return value;
    }
}
