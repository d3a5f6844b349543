package ly.img.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import editor.EditorBuilder;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.ui.activity.EditorActivity;

/**
 * The host's part: draws an image, hands it to the photo editor through EditorBuilder and writes
 * a screenshot of the editor window to target/editor.png.
 * Run: mvn -B test -Dtest=EditorExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorExample {

    @Test
    public void openEditor() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();
        settingsList.getSettings(LoadSettings.class)
                .setSource(Uri.fromFile(writeImage(new File("target/editor-input.png"))));
        new EditorBuilder(host).setSettingsList(settingsList).startActivityForResult(host, 1);

        Intent started = shadowOf(host).getNextStartedActivity();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, started).setup().get();
        // The main menu's layout is inflated off the main thread, then shown from it.
        for (int i = 0; i < 200 && editor.findViewById(R.id.imgly_ui_option_list) == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        View window = editor.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/editor.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(editor.findViewById(R.id.imgly_ui_option_list));
    }

    /** The host's own photo: a sky, a sun and a hill. */
    private static File writeImage(File file) throws Exception {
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
}
