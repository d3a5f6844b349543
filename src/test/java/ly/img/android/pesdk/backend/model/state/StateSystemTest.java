package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.AppContext;
import config.ConfigOption;
import config.ConfigType;
import geometry.ImageSize;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.VideoEditorSettingsList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StateSystemTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final Context context = AppContext.get();

  @Test
  public void settingsListSurvivesAParcelRoundTrip() {
    SettingsList list = new VideoEditorSettingsList();
    list.getSettings(ColorAdjustmentSettings.class).setBrightness(0.4f);
    list.getSettings(CropMaskSettings.class).setRadius(7);

    Parcel parcel = Parcel.obtain();
    list.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    SettingsList copy = SettingsList.CREATOR.createFromParcel(parcel);
    parcel.recycle();

    assertEquals(ConfigType.VESDK, copy.getSettingsGroup());
    assertEquals(0.4f, copy.getSettings(ColorAdjustmentSettings.class).getBrightness(), 0f);
    assertEquals(7, copy.getSettings(CropMaskSettings.class).getRadius());
    copy.release();
    list.release();
  }

  @Test
  public void loadStateReadsTheSourceAgainWhenTheSourceChanges() throws Exception {
    StateHandler handler = new StateHandler(context, new PhotoEditorSettingsList());
    LoadState loadState = handler.getStateModel(LoadState.class);
    List<String> events = new ArrayList<>();
    handler.addListener((event, global) -> events.add(event), "LoadState.SOURCE_INFO");

    handler.getStateModel(LoadSettings.class).setSource(writePng(80, 40));
    assertEquals(Collections.singletonList("LoadState.SOURCE_INFO"), events);
    assertEquals(LoadState.SourceType.IMAGE, loadState.getSourceType());
    assertEquals(new ImageSize(80, 40), loadState.getImageSize());

    handler.getStateModel(LoadSettings.class).setSource(writePng(30, 60));
    assertEquals(new ImageSize(30, 60), loadState.getImageSize());
    handler.release();
  }

  private Uri writePng(int width, int height) throws Exception {
    File file = folder.newFile();
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return Uri.fromFile(file);
  }

  @Test
  @SuppressWarnings("unchecked")
  public void undoThenRedoRestoresEachValue() {
    StateHandler handler = new StateHandler(context, new PhotoEditorSettingsList());
    HistoryState history = handler.getStateModel(HistoryState.class);
    ColorAdjustmentSettings adjustments = handler.getStateModel(ColorAdjustmentSettings.class);
    Class<? extends Settings<?>>[] saved = new Class[] {ColorAdjustmentSettings.class};

    history.save(1, saved);
    adjustments.setBrightness(0.3f);
    adjustments.setContrast(-0.2f);
    history.save(1, saved);
    assertTrue(history.canUndo(1));

    history.undo(1, saved);
    assertEquals(0f, adjustments.getBrightness(), 0f);
    assertEquals(0f, adjustments.getContrast(), 0f);
    assertTrue(history.canRedo(1));

    history.redo(1);
    assertEquals(0.3f, adjustments.getBrightness(), 0f);
    assertEquals(-0.2f, adjustments.getContrast(), 0f);
    assertFalse(history.canRedo(1));
    handler.release();
  }

  @Test
  public void aVideoOnlyOptionIsRefusedInAPhotoList() {
    SettingsList photo = new PhotoEditorSettingsList();
    SettingsList video = new VideoEditorSettingsList();
    for (ConfigOption option : new ConfigOption[] {ConfigOption.TRIM, ConfigOption.COMPOSITION, ConfigOption.AUDIO, ConfigOption.VIDEO_LIBRARY}) {
      assertFalse(photo.isEnabled(option));
      assertTrue(video.isEnabled(option));
    }
    assertTrue(photo.isEnabled(ConfigOption.FILTER));
    photo.release();
    video.release();
  }

  @Test
  public void hasFeatureLicenseRefuses() {
    StateHandler handler = new StateHandler(context, new VideoEditorSettingsList());
    assertTrue(handler.isEnabled(ConfigOption.FILTER));
    assertFalse(handler.hasFeatureLicense(ConfigOption.FILTER));
    assertFalse(handler.hasFeatureLicense(ConfigOption.TRIM));
    handler.release();
  }
}
