/*
 * Runs photo exports end to end under Robolectric and checks the written files. writeImage and
 * settings prepare a photo settings list with a 320 x 200 PNG source and a chosen output format.
 * The tests export through the editor's Save button, through EditorSaveState.startExport, through
 * RenderService with a result broadcast, and through the React Native video editor activity with a
 * pre-export hook. Because results arrive asynchronously, waitFor polls a condition while running
 * the main looper, and decoded reads only the header of the result to check its type and size.
 */
package ly.img.android.pesdk.backend.operator.rox;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import app.AppContext;
import app.export.ExportPolicy;

import app.export.OutputFormat;
import editor.EditorBuilder;
import helpers.PermissionHelper;
import export.ExportResult;
import ly.img.android.R;
import ly.img.android.pesdk.backend.model.state.EditorSaveState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.headless.RenderService;
import ly.img.android.pesdk.backend.model.state.SaveSettings;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.model.state.UiConfigAspect;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.TransformToolPanel;
import ly.img.android.pesdk.backend.model.state.manager.VideoEditorSettingsList;
import ly.img.react_native.vesdk.RNVideoEditorSDKActivity;
import ly.img.react_native.vesdk.RNVideoEditorSDKModule;

/** Export of a photo: Save in the editor writes a file of the chosen format and the image's size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {

  /**
   * The file comes from File.createTempFile, outside any TemporaryFolder rule, so it is not
   * deleted after the test.
   */
  static File writeImage(int width, int height) throws Exception {
    File file = File.createTempFile("source", ".png");
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  private static SettingsList settings(OutputFormat format) throws Exception {
    SettingsList settingsList = new PhotoEditorSettingsList();
    // Every export source is 320 x 200, the size decoded checks for.
    settingsList.getSettings(LoadSettings.class).setSource(Uri.fromFile(writeImage(320, 200)));
    settingsList.getSettings(SaveSettings.class).setOutputFormat(format);
    return settingsList;
  }

  private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
    // At most 3000 rounds of 10 ms, about 30 s; on timeout it just returns, and the assertions
    // that follow report the failure.
    for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      // Idling the main looper each round delivers callbacks posted to the main thread while the
      // condition is awaited.
      shadowOf(getMainLooper()).idle();
    }
  }

  @Test
  public void saveInTheEditorReturnsTheFileOfTheImage() throws Exception {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    shadowOf(host.getApplication()).grantPermissions(PermissionHelper.STORAGE_PERMISSION);
    new EditorBuilder(host).setSettingsList(settings(OutputFormat.IMAGE_JPEG)).startActivityForResult(host, 1);
    // Under Robolectric startActivityForResult only records the intent; the editor activity is
    // then built from that intent by hand.
    Intent started = shadowOf(host).getNextStartedActivity();
    EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, started).setup().get();
    // Waits until the save button is present in the editor's view tree.
    waitFor(() -> editor.findViewById(R.id.imgly_editor_save) != null);

    // Crop 1:1 in the transform tool, then Cancel: the photo is saved uncropped.
    UiStateMenu menuState = editor.getStateHandler().getStateModel(UiStateMenu.class);
    menuState.openToolById("imgly_tool_transform");
    // The aspect item is clicked only once the transform panel is initiated.
    waitFor(() -> menuState.getCurrentPanel().isInitiated());
    UiConfigAspect aspects = editor.getStateHandler().getStateModel(UiConfigAspect.class);
    ((TransformToolPanel) menuState.getCurrentPanel()).onItemClick(aspects.getItemList().findById("imgly_crop_1_1"));
    shadowOf(getMainLooper()).idle();
    editor.findViewById(R.id.imgly_editor_cancel).performClick();
    shadowOf(getMainLooper()).idle();

    editor.findViewById(R.id.imgly_editor_save).performClick();
    waitFor(editor::isFinishing);

    assertTrue(editor.isFinishing());
    // The editor is expected to finish with RESULT_OK and put the file's Uri under
    // ExportResult.EXTRA_RESULT_URI.
    assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    Uri result = shadowOf(editor).getResultIntent().getParcelableExtra(ExportResult.EXTRA_RESULT_URI);
    assertNotNull(result);
    // decoded expects 320 x 200; a 1:1 crop of this source would have been 200 x 200.
    decoded(new File(result.getPath()), "image/jpeg");
  }

  /** Checks that {@code file} is an image of the source's size in {@code mimeType}; returns its Uri. */
  private static Uri decoded(File file, String mimeType) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // With inJustDecodeBounds only the header is read: decodeFile returns no bitmap but fills
    // outMimeType, outWidth and outHeight.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(file.getPath(), options);
    assertEquals(mimeType, options.outMimeType);
    assertEquals(320, options.outWidth);
    assertEquals(200, options.outHeight);
    // Returning the file Uri lets callers compare it with the Uri the export reported.
    return Uri.fromFile(file);
  }

  /** A state handler of an export of a 320x200 PNG image into {@code target} in {@code format}. */
  private static StateHandler exportingTo(File target, OutputFormat format) throws Exception {
    StateHandler stateHandler = new StateHandler(AppContext.getContext(), settings(format));
    // The target already exists from createTempFile; the assertions expect the export to write the
    // image into it.
    stateHandler.getStateModel(EditorSaveState.class).setExportUri(Uri.fromFile(target));
    return stateHandler;
  }

  @Test
  public void startExportWritesTheFileWithoutAWindow() throws Exception {
    File target = File.createTempFile("export", ".jpg");
    EditorSaveState saveState = exportingTo(target, OutputFormat.IMAGE_JPEG).getStateModel(EditorSaveState.class);
    AtomicReference<Uri> exported = new AtomicReference<>();
    // The callback stores the result Uri, and waitFor below stops once it is set.
    saveState.startExport(AppContext.getContext(), (handler, source, result) -> exported.set(result), null);
    waitFor(() -> exported.get() != null);

    // The reported Uri must equal the target's file Uri, and the target must hold a 320 x 200
    // JPEG.
    assertEquals(decoded(target, "image/jpeg"), exported.get());
  }

  @Test
  public void theRenderServiceExportsAndBroadcastsTheResult() throws Exception {
    File target = File.createTempFile("export", ".png");
    StateHandler stateHandler = exportingTo(target, OutputFormat.IMAGE_PNG);
    // The handler is passed by its id and the broadcast action is chosen by the caller; the test
    // expects the result broadcast under that action.
    Intent start = new Intent(AppContext.getContext(), RenderService.class)
        .putExtra("STATE_HANDLER_ID", stateHandler.getId())
        .putExtra("BROADCAST_ACTION", "host.EXPORTED");
    // Runs onCreate and then onStartCommand with flags 0 and start id 1.
    Robolectric.buildService(RenderService.class, start).create().startCommand(0, 1);
    // Polls until the application has sent any broadcast; the first one is taken as the result.
    waitFor(() -> !shadowOf(AppContext.getApplication()).getBroadcastIntents().isEmpty());

    Intent broadcast = shadowOf(AppContext.getApplication()).getBroadcastIntents().get(0);
    assertEquals("host.EXPORTED", broadcast.getAction());
    assertEquals(decoded(target, "image/png"), broadcast.getParcelableExtra(ExportResult.EXTRA_RESULT_URI));
  }

  @Test
  public void theBridgeHookRunsBeforeTheExportPolicyIsRead() throws Exception {
    SettingsList settingsList = new VideoEditorSettingsList();
    Uri source = Uri.fromFile(writeImage(320, 200));
    settingsList.getSettings(LoadSettings.class).setSource(source);
    // The hook is a Kotlin function type, so the Java lambda returns Unit; it switches the export
    // policy to EXPORT_ONLY_SETTINGS_LIST.
    RNVideoEditorSDKModule.INSTANCE.setEditorWillExportClosure(handler -> {
      handler.getStateModel(SaveSettings.class).setExportPolicy(ExportPolicy.EXPORT_ONLY_SETTINGS_LIST);
      return kotlin.Unit.INSTANCE;
    });
    try {
      Activity host = Robolectric.buildActivity(Activity.class).setup().get();
      new EditorBuilder(host).setSettingsList(settingsList).startActivityForResult(host, 1);
      // The recorded intent is redirected to the React Native activity, whose save path is
      // expected to run the hook.
      Intent started = shadowOf(host).getNextStartedActivity().setClass(host, RNVideoEditorSDKActivity.class);
      EditorActivity editor = Robolectric.buildActivity(RNVideoEditorSDKActivity.class, started).setup().get();
      waitFor(() -> editor.findViewById(R.id.imgly_editor_save) != null);

      editor.findViewById(R.id.imgly_editor_save).performClick();
      waitFor(editor::isFinishing);

      Intent result = shadowOf(editor).getResultIntent();
      // The hook's policy took effect: the status is DONE_WITHOUT_EXPORT and the result Uri is the
      // unchanged source.
      assertEquals(ExportResult.Status.DONE_WITHOUT_EXPORT, result.getSerializableExtra(ExportResult.EXTRA_STATUS));
      assertEquals(source, result.getParcelableExtra(ExportResult.EXTRA_RESULT_URI));
    } finally {
      // The hook lives on a singleton, so it is cleared even when the test fails, keeping it out
      // of later tests.
      RNVideoEditorSDKModule.INSTANCE.setEditorWillExportClosure(null);
    }
  }
}
