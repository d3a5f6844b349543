/*
 * Robolectric tests that run the video editor's tools against a fake video registered on the media
 * extractor shadow. They drive each tool's widgets with synthetic touches, clicks and activity
 * results, then check the editor's state models. openEditor runs before each test and fills host
 * and stateHandler, which open and show then use. open asks the menu state for a tool, and show
 * attaches the resulting panel, pumps the main looper until the panel reports itself initiated,
 * and writes a PNG of the window. The last test builds a complete VideoEditorActivity with sound
 * data of its own instead of using the host.
 */
package ly.img.android.pesdk.ui.panels

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaFormat
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.RelativeLayout
import android.widget.TextView
import app.AppContext
import editor.EditorBuilder
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.config.TextStyleConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.VideoEditorSettingsList
import ly.img.android.pesdk.ui.activity.BaseActivity
import ly.img.android.pesdk.ui.activity.VideoEditorActivity
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.panels.item.IntegerItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.ui.panels.item.FolderItem2
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel
import ly.img.android.pesdk.ui.widgets.VideoComposerView
import ly.img.android.pesdk.utils.AudioPcm
import ly.img.android.pesdk.utils.ThreadUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ListItem
import ly.img.android.pesdk.ui.panels.item.VideoItem
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * The video tools on an editor state made for a video that the test registers on the media
 * shadows; each tool's panel is attached to the host's window and drawn to target/<tool>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class VideoPanelsTest {

  /** The editor's host window without the preview: the panels' parent. */
  class Host : BaseActivity() {
    /**
     * Filled in onCreate; show attaches every panel here, so it must exist before any test calls
     * show.
     */
    lateinit var root: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
      // The theme is set before super.onCreate so that views created afterwards resolve the
      // editor's theme attributes.
      setTheme(R.style.Theme_Imgly_Editor)
      super.onCreate(savedInstanceState)
      initState(savedInstanceState)
      root = RelativeLayout(this)
      setContentView(root)
    }
  }

  private lateinit var host: Host
  private lateinit var stateHandler: StateHandler

  /** A 10 s video with an audio track, registered on the extractor shadow. */
  private fun video(name: String): Uri {
    // The file only has to exist. The extractor shadow answers for this Uri with the track
    // registered below, keyed by the data source built from the same context and Uri.
    val uri = Uri.fromFile(File(AppContext.getContext().cacheDir, name).apply { writeBytes(ByteArray(8)) })
    val format = MediaFormat.createVideoFormat("video/avc", 640, 360).apply {
      // KEY_DURATION is in microseconds: 10_000_000 µs is 10 s, the same span that openEditor sets
      // in nanoseconds on VideoState.
      setLong(MediaFormat.KEY_DURATION, 10_000_000L)
      setInteger(MediaFormat.KEY_FRAME_RATE, 25)
    }
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(AppContext.getContext(), uri), format, ByteArray(0))
    return uri
  }

  @Before
  fun openEditor() {
    // The shadowed MimeTypeMap gets the mp4 mapping, so lookups by the files' extension find a
    // video type.
    shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
    val settingsList = VideoEditorSettingsList()
    settingsList.getSettings(LoadSettings::class.java).source = video("input.mp4")
    val intent = Intent(AppContext.getContext(), Host::class.java)
      .putExtra(BaseActivity.EXTRA_SETTINGS_LIST, settingsList)
    // setup() takes the activity through create, start, resume and visible, so its window has the
    // qualifier's size: 360x640 dp at xhdpi, which is 720x1280 px.
    host = Robolectric.buildActivity(Host::class.java, intent).setup().get()
    stateHandler = host.stateHandler
    // VideoState counts in nanoseconds: 10 s is 10_000_000_000 ns, matching the registered track.
    stateHandler[VideoState::class].duration = 10_000_000_000L
  }

  /** Opens the tool as the menu does and attaches the panel that is current then. */
  private fun open(toolId: String, push: Boolean = false): View {
    val menu = stateHandler[UiStateMenu::class]
    if (push) menu.pushToolById(toolId) else menu.openToolById(toolId)
    return show(menu.currentPanel, toolId)
  }

  private fun show(panel: AbstractToolPanel, screenshot: String): View {
    // Panel initialisation can finish through posted work. The loop pumps the main looper for up
    // to 200 rounds of 10 ms (about 2 s of real time) until the panel is initiated.
    panel.attach(host.root)
    for (i in 0 until 200) {
      if (panel.isInitiated) break
      Thread.sleep(10)
      shadowOf(Looper.getMainLooper()).idle()
    }
    // Advances the paused looper clock by 1 s so that delayed work and animations finish before
    // the screenshot.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    val window = host.window.decorView
    val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
    // In NATIVE graphics mode this draws real pixels into the bitmap.
    window.draw(Canvas(bitmap))
    // The path is relative to the working directory, and the target directory must already exist
    // or FileOutputStream throws.
    FileOutputStream("target/$screenshot.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return panel.panelView
  }

  private fun drag(view: View, fromX: Float, toX: Float) {
    val time = SystemClock.uptimeMillis()
    val y = view.height / 2f
    // All three events share one down time and one y at the view's vertical middle, 10 ms apart,
    // so the view sees a single gesture from fromX to toX.
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, toX, y, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, y, 0))
  }

  @Test
  fun trimSliderClampsTheRangeToTheMaximumAndMinimumLength() {
    val trimSettings = stateHandler[TrimSettings::class]
    trimSettings.setMaximumVideoLengthWithUnit(4, TimeUnit.SECONDS)
    val slider = open("imgly_tool_trim").findViewById<TrimSlider>(R.id.imgly_ui_trim_slider)

    // The end handle dragged to the video's end stops 4 s after the start.
    drag(slider, slider.width - 1f, slider.width.toFloat())
    // 4_000_000_000 ns is 4 s: the end handle stops at the start (0) plus the 4 s maximum instead
    // of at the 10 s video end.
    assertEquals(4_000_000_000L, trimSettings.endTime)
    // The start handle dragged past the end stops the minimum length (0.5 s) before it.
    drag(slider, 0f, slider.width.toFloat())
    assertEquals(3_500_000_000L, trimSettings.trimLength)
  }

  @Test
  fun clipsPickedInTheCompositionStripAreAddedInTheirOrderAndReorderedByDrag() {
    val first = video("first.mp4")
    val second = video("second.mp4")
    val strip = open("imgly_tool_composition")
      .findViewById<VideoComposerView>(R.id.imgly_ui_composition_strip)
    // Lets the strip's adapter bind its items, so that view holders exist for the positions used
    // below.
    shadowOf(Looper.getMainLooper()).idle()

    // The add item is the last one of the strip.
    strip.findViewHolderForAdapterPosition(strip.adapter!!.itemCount - 1)!!.itemView.performClick()
    // The add item starts a picker for a result. The shadow records that intent, and receiveResult
    // hands the picked clips back as if a user had chosen them.
    val picker = shadowOf(host).nextStartedActivityForResult
    val picked = Intent().apply {
      // The clip data lists first and then second, the order the composition is expected to keep.
      clipData = ClipData.newRawUri("clips", first).apply { addItem(ClipData.Item(second)) }
    }
    shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, picked)
    shadowOf(Looper.getMainLooper()).idle()

    val clips = stateHandler[VideoCompositionSettings::class].videoClips
    assertEquals(listOf(first, second), clips.map { it.videoSource.getSourceAsUri() })
    // Both clips are 10 s long, so the second starts at 0 + 10_000_000_000 ns on the timeline.
    assertEquals(10_000_000_000L, clips[1].timelineStart)

    // Dragging the second clip onto the first puts it first.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    // Calling onMove and then clearView directly stands in for an ItemTouchHelper drag that ends,
    // without any real touch events.
    val drag = strip.TouchCallback()
    val dragged = strip.findViewHolderForAdapterPosition(1)!!
    drag.onMove(strip, dragged, strip.findViewHolderForAdapterPosition(0)!!)
    drag.clearView(strip, dragged)
    assertEquals(listOf(second, first), clips.map { it.videoSource.getSourceAsUri() })
    // After the reorder the timeline starts are laid out again from 0, in the new order.
    assertEquals(0L, clips[0].timelineStart)

    // Tapping a clip selects it for the trim tool, which the strip opens.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    strip.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    assertEquals(clips[0], stateHandler[VideoState::class].selectedVideo)
    val menu = stateHandler[UiStateMenu::class]
    // The cast fails the test with a ClassCastException unless the tap opened the composition trim
    // panel.
    val trim = show(menu.currentPanel as VideoCompositionTrimToolPanel, "imgly_tool_composition_trim")

    // The trim view's delete option accepts (the editor leaves the tool on accept), which takes
    // the clip out of the composition as a step of its history.
    click(trim.findViewById(R.id.imgly_ui_composition_quick_options), 3)
    menu.leaveCurrentTool(false)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    assertEquals(listOf(first), clips.map { it.videoSource.getSourceAsUri() })
    assertEquals(0L, clips[0].timelineStart)
    // The strip shows the clip that is left and the add item.
    strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST))
    strip.layout(0, 0, 2000, strip.measuredHeight)
    assertEquals(first, (strip.getChildViewHolder(strip.getChildAt(0)) as VideoComposerView.VideoItemViewHolder).data!!.video.videoSource.getSourceAsUri())
    // Two children: the remaining clip and the add item.
    assertEquals(2, strip.childCount)
    assertEquals(true, stateHandler[HistoryState::class].canUndo(1))
  }

  /** Taps the item of the value in a list of integer items. */
  private fun click(list: RecyclerView, value: Int) {
    val items = (list.adapter as ItemAdapter).data
    // If no IntegerItem has this value, indexOfFirst gives -1, the view holder lookup gives null,
    // and the !! throws.
    val index = items.indexOfFirst { (it as? IntegerItem)?.value == value }
    val item = list.findViewHolderForAdapterPosition(index)!!.itemView
    // A disabled item takes no tap.
    assertEquals(true, item.isEnabled)
    item.performClick()
    // Runs the work the tap posted, so its effects can be asserted right after.
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun theSpriteDurationToolSetsTheTimeOfTheSelectedTextAndLeavesTheTrimAlone() {
    val text = TextLayerSettings(TextStyleConfig.NO_CONFIG)
    stateHandler[LayerListSettings::class].addLayerAndSelect(text)
    open("imgly_tool_text_options")
    val options = stateHandler[UiStateMenu::class].currentPanel as TextOptionToolPanel
    // The video editor offers the duration option in the text tool's option list.
    options.onItemClick(stateHandler[UiConfigText::class].getOptionList().first { it.value == 13 })
    val panel = show(stateHandler[UiStateMenu::class].currentPanel, "imgly_tool_sprite_duration")
    val slider = panel.findViewById<TrimSlider>(R.id.imgly_ui_trim_slider)

    // Handles 24 px wide at each end: the end handle to the middle (5 s), the start to 1/5 (2 s).
    val line = slider.width - 48f
    drag(slider, slider.width - 1f, 24 + line / 2)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    drag(slider, 0f, 24 + line / 5)
    // The 1e8 ns (0.1 s) tolerance absorbs the rounding from pixel positions to times.
    assertEquals(5_000_000_000.0, text.endTime.toDouble(), 1e8)
    assertEquals(2_000_000_000.0, text.startTime.toDouble(), 1e8)
    // Each drag is a step of the tool: its undo takes the last one back.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    click(panel.findViewById(R.id.imgly_ui_composition_quick_options), SpriteDurationToolPanel.OPTION_UNDO)
    // The undo reverts only the last drag, the start one. The start returns to 0 while the end
    // stays at 5 s.
    assertEquals(0L, text.startTime)
    assertEquals(5_000_000_000.0, text.endTime.toDouble(), 1e8)
    val trimSettings = stateHandler[TrimSettings::class]
    // The video's trim is read after the edits to show that the tool changed only the layer's
    // times.
    assertEquals(0L, trimSettings.trimLength)
    assertEquals(10_000_000_000L, trimSettings.endTime)
  }

  @Test
  fun aTrackChosenInTheGalleryStartsWithTheVideoAndKeepsTheLevelSetInTheOptions() {
    val audio = Uri.fromFile(File(AppContext.getContext().cacheDir, "song.mp3").apply { writeBytes(ByteArray(8)) })
    // The asset's id "song" matches the AudioTrackItem's id in the folder below, and the overlay
    // chosen from the gallery reports that id.
    stateHandler[AssetConfig::class].getConfigList(AudioTrackAsset::class).add(AudioTrackAsset("song", ly.img.android.pesdk.backend.decoder.AudioSource.create(audio), "Song"))
    stateHandler[UiConfigAudio::class].setAudioTracks(
      FolderItem2("pop", "Pop", null, listOf(AudioTrackItem("song", "Song"))))
    val overlay = stateHandler[AudioOverlaySettings::class]
    // A start of 2 s set beforehand; the assertion below expects a newly chosen track to start at
    // 0 with the video.
    overlay.startInNanoseconds = 2_000_000_000L

    val menu = stateHandler[UiStateMenu::class]
    val options = open("imgly_tool_audio_overlay_options")
    val slider = options.findViewById<SeekSlider>(R.id.imgly_audio_overlay_volume_slider)
    // Calls the listener directly to set the level to 0.5 without a touch gesture.
    slider.onSeekBarChangeListener!!.onSeekChanged(slider, 0.5f)
    // Without an overlay the options push the gallery and stay hidden under it.
    assertEquals(View.GONE, options.visibility)
    val gallery = show(menu.currentPanel as AudioGalleryToolPanel, "imgly_tool_audio_gallery")
    val tracks = gallery.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.imgly_ui_audio_gallery_grid)
    tracks.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

    assertEquals("song", overlay.audioOverlay!!.getId())
    assertEquals(0L, overlay.startInNanoseconds)
    // The 0.5 level set in the options before the gallery opened is still on the overlay after a
    // track is chosen.
    assertEquals(0.5f, overlay.audioLevel, 0f)
  }

  @Test
  fun aClipOfTheLibraryJoinsTheComposition() {
    val clip = video("beach.mp4")
    stateHandler[UiConfigVideoLibrary::class].clipLists.add(
      ListItem("beach", "Beach", null, listOf(VideoItem("beach", VideoSource.create(clip), null))))
    val panel = open("imgly_tool_video_library")
    val categories = panel.findViewById<RecyclerView>(R.id.imgly_ui_option_list)
    // Tapping the first category fills the grid with its clips.
    categories.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    val grid = panel.findViewById<RecyclerView>(R.id.imgly_ui_video_library_grid)
    grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    // The clip can join the composition later than the tap. This waits up to about 2 s of real
    // time without pumping the main looper.
    for (i in 0 until 200) {
      if (stateHandler[VideoCompositionSettings::class].videoClips.isNotEmpty()) break
      Thread.sleep(10)
    }
    assertEquals(listOf(clip), stateHandler[VideoCompositionSettings::class].videoClips.map { it.videoSource.getSourceAsUri() })
  }

  @Test
  fun playInTheTrimToolRunsTheTimeAndTheSoundToTheTrimEndAndPauseStopsBoth() {
    // The host's 3 s 320x240 video at 30 fps with a mono PCM sound whose sample k is k % 1000.
    val uri = Uri.fromFile(File(AppContext.getContext().cacheDir, "play.mp4").apply { writeBytes(ByteArray(8)) })
    val source = DataSource.toDataSource(AppContext.getContext(), uri)
    ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 320, 240).apply {
      // 3_000_000 µs is 3 s, the trim end that playback stops at below.
      setLong(MediaFormat.KEY_DURATION, 3_000_000L)
      setInteger(MediaFormat.KEY_FRAME_RATE, 30)
    }, ByteArray(0))
    // A blank frame at time 0, so the metadata retriever has a bitmap to return for this source.
    ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888))
    // 3 s × 44100 frames × 2 bytes per 16-bit mono sample gives 264600 bytes, in the decoder's
    // byte order.
    val pcm = ByteBuffer.allocate(3 * 44100 * 2).order(AudioSource.PCM_BYTE_ORDER)
    // With sample k equal to k % 1000, every output frame can be checked against its own index.
    pcm.asShortBuffer().put(ShortArray(3 * 44100) { (it % 1000).toShort() })
    ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 44100, 1), pcm.array())
    val sound = ByteArrayOutputStream()
    // The listener can be called off the test thread, so both writing and reading the collected
    // bytes lock on sound.
    ShadowAudioTrack.addAudioDataListener { _, data, _ -> synchronized(sound) { sound.write(data) } }
    fun written() = synchronized(sound) { sound.size() }
    val settingsList = VideoEditorSettingsList()
    settingsList.getSettings(LoadSettings::class.java).source = uri
    // A plain activity only serves to launch the editor. Its shadow then records the started
    // intent used to build the real editor.
    val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
    EditorBuilder(launcher).setSettingsList(settingsList).startActivityForResult(launcher, 1)
    // The controller is kept so the test can pause and resume the editor later.
    val controller = Robolectric.buildActivity(VideoEditorActivity::class.java, shadowOf(launcher).nextStartedActivity).setup()
    val editor = controller.get()
    val videoState = editor.stateHandler[VideoState::class]
    val menu = editor.stateHandler[UiStateMenu::class]
    menu.openToolById("imgly_tool_trim")
    for (i in 0 until 200) {
      if (menu.currentPanel.isInitiated) break
      Thread.sleep(10)
      shadowOf(Looper.getMainLooper()).idle()
    }
    val toggle = editor.findViewById<View>(R.id.imgly_ui_trim_play_toggle)

    // The preview, once drawn, is drawn again at each new time while it plays.
    val preview = editor.findViewById<View>(R.id.imgly_editor_preview)
    // Draws the preview once and then waits up to 10 s for a task posted to the GL thread to run,
    // so that work from this first draw is done before the invalidation flag is cleared.
    preview.draw(Canvas(Bitmap.createBitmap(preview.width, preview.height, Bitmap.Config.ARGB_8888)))
    CountDownLatch(1).also { drawn -> ThreadUtils.postToGLThread { drawn.countDown() } }.await(10, TimeUnit.SECONDS)
    // From here on, wasInvalidated reflects only redraws caused by playback.
    shadowOf(preview).clearWasInvalidated()

    // Play runs the time at the clock's speed and the label shows it; the sound is that of the stretch.
    toggle.performClick()
    // Advances the main looper clock by 1.5 s, which is the time playback should reach.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
    assertTrue(shadowOf(preview).wasInvalidated())
    // 1.5e9 ns within 2e7 ns (20 ms).
    assertEquals(1.5e9, videoState.currentTime.toDouble(), 2e7)
    // Both labels show whole seconds rounded down: 1.5 s played shows 0:01, and 1.5 s left of 3 s
    // shows -0:01.
    assertEquals("0:01", editor.findViewById<TextView>(R.id.imgly_ui_trim_current_time).text.toString())
    assertEquals("-0:01", editor.findViewById<TextView>(R.id.imgly_ui_trim_remaining_time).text.toString())
    // Up to two buffers (2048 frames each) of stereo PCM ahead of the time, once the feeder is there.
    val frames = AudioPcm.toSampleIndex(videoState.currentTime, 44100)
    // Each output frame is 16-bit stereo, 4 bytes. This waits up to about 10 s until at least
    // (66150 + 2048) × 4 = 272792 bytes have been written.
    for (i in 0 until 1000) if (written() < (frames + 2048) * 4) Thread.sleep(10)
    val played = ShortArray(written() / 2).also { ByteBuffer.wrap(sound.toByteArray()).order(ByteOrder.nativeOrder()).asShortBuffer().get(it) }
    assertTrue(played.size / 2 in frames + 2048 until frames + 4096)
    // The even shorts are frame k's first channel, and each must equal source sample k. So output
    // begins at frame 0 with the mono sample in that channel.
    for (k in 0 until played.size / 2) assertEquals((k % 1000).toShort(), played[2 * k])

    // Pause stops both.
    toggle.performClick()
    val time = videoState.currentTime
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    Thread.sleep(100)
    // Neither a second of looper time nor 100 ms of real time moved the time.
    assertEquals(time, videoState.currentTime)
    // played.size × 2 is the byte count read before the pause, so no sound was written after it.
    assertEquals(played.size * 2, written())

    // The editor paused keeps the sound paused while the time runs; play near the trim end stops
    // at the end, and the editor resumed after that plays no sound.
    videoState.currentTime = 2_500_000_000L
    toggle.performClick()
    controller.pause()
    val paused = written()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    Thread.sleep(100)
    // While the activity is paused, no further bytes are written although playback runs.
    assertEquals(paused, written())
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    // A full second of clock is more than the 0.5 s left, so time stops exactly at the 3 s end and
    // playback ends.
    assertEquals(3_000_000_000L, videoState.currentTime)
    assertFalse(videoState.isPlaying)
    controller.resume()
    Thread.sleep(100)
    // Resuming after playback has ended writes no sound.
    assertEquals(paused, written())
  }
}
