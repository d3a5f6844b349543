/*
 * Shows a live camera preview and turns either a captured photo or a gallery pick into a result,
 * which goes to the editor or straight back to the caller. onCreate binds the views and fills the
 * filter list and intensity slider from the state models. onResume creates a ChunkTexture and
 * posts CameraSelectRunnable, which later calls startCamera to bind the preview for the lens
 * stored in cameraState. The capture callbacks getOutputUri and onImageCaptured, and gallery
 * results arriving in onActivityResult, all end in loadImageUri. Filter choice and intensity are
 * written to filterSettings, and hideHandler fades the slider out after interaction stops.
 */
package ly.img.android.pesdk.ui.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.camera.core.CameraSelector as LensSelector
import androidx.camera.core.Preview
import androidx.core.app.ActivityCompat

import filter.FilterConfig as FilterAsset

import models.CameraFacing as CameraDevice
import models.FlashMode

import ly.img.android.R

import ly.img.android.R as CommonR

import editor.EditorBuilder

import ly.img.android.acs.CameraManager
import ly.img.android.acs.CameraView
import ly.img.android.acs.ChunkTexture
import ly.img.android.acs.LifecycleCallback
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.ui.activity.widgets.buttons.ExpandToggleButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.GalleryButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.ShutterButton
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.panels.item.ListItem
import ly.img.android.pesdk.ui.widgets.ConfirmPopup
import ly.img.android.pesdk.ui.widgets.DraggableExpandView as ExpandableView
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.DelayedEnumNotifier
import ly.img.android.pesdk.utils.HidePanelAnimatorListener

import export.ExportResult

import app.AppContext
import config.ConfigOption
import config.ConfigType
import ly.img.android.R as SdkR

import helpers.PermissionHelper

open class CameraPreviewActivity : BaseActivity(), ItemAdapter.OnItemClickListener<ListItem>,
    CameraView.CaptureCallback, CameraManager.ManagerListener,
    SeekSlider.OnSeekBarChangeListener {
    /**
     * Assigned in onCreate, so any access before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var camera: CameraManager

    /**
     * Internal so CameraSelectRunnable can read cameraFacing. Lazy, so stateHandler is first read
     * only after onCreate has run initState.
     */
    internal val cameraState: CameraState by lazy { stateHandler[CameraState::class] }
    private val filterSettings: FilterSettings by lazy { stateHandler[FilterSettings::class] }
    /**
     * Set true at the end of startCamera and false in onPause. The hideHandler listener only fades
     * the slider while this is true.
     */
    private var cameraStarted = false
    /**
     * A new ChunkTexture is created on every onResume. startCamera does nothing while this is
     * null.
     */
    private var cameraController: ChunkTexture? = null
    private var cameraView: CameraView? = null
    private var flashButton: View? = null
    private var flashLabel: TextView? = null
    private var secondaryImageSource: ImageSourceView? = null
    private var hiddenToggle: ToggleButton? = null
    private var filterList: HorizontalListView? = null
    private var expandableView: ExpandableView? = null
    private var intensitySlider: SeekSlider? = null
    private var lifecycleObserver: LifecycleCallback? = null
    /**
     * onPause resets the current thread's priority to this value, 5, which equals
     * Thread.NORM_PRIORITY.
     */
    private var threadPriority: Int = 5
    /**
     * Its listener, added in onCreate, fades the intensity slider out. delay(3000) is called on
     * each slider or filter interaction to schedule that.
     */
    private var hideHandler = DelayedEnumNotifier<Enum<*>>(null)

    /**
     * Must run after setContentView. Each cast with "as" throws if the layout lacks that view or
     * it has another type. Only hiddenToggle uses "as?" and stays null when missing.
     */
    private fun bindViews() {
        val shutterButton = findViewById(R.id.shutter_button) as ShutterButton
        val galleryButton = findViewById(R.id.gallery_button) as GalleryButton
        val flipButton = findViewById(R.id.imgFlipCamera) as ImageSourceView
        cameraView = findViewById(R.id.cameraView) as CameraView
        flashButton = findViewById(R.id.flash_button)
        secondaryImageSource = findViewById(R.id.secondaryImageSource) as ImageSourceView
        flashLabel = findViewById(R.id.label_flash) as TextView
        hiddenToggle = findViewById<View>(R.id.hidden_toggle) as? ToggleButton
        hiddenToggle?.visibility = View.INVISIBLE
        filterList = findViewById(R.id.filter_list) as HorizontalListView
        expandableView = findViewById(R.id.filterInfoWrapper) as ExpandableView
        val filterListToggleButton = findViewById(R.id.filter_toggle_button) as ExpandToggleButton
        shutterButton.setOnClickListener(::onTakePicture)
        flipButton.setOnClickListener(::onSwitchCamera)
        flashButton?.setOnClickListener(::onToggleFlashLight)
        galleryButton.setOnClickListener { openGalleryPicker(it as GalleryButton) }
        filterListToggleButton.setOnCheckedChangeListener { expandToggleButton, expand ->
            updateExpandState(expandToggleButton as ExpandToggleButton, expand)
            // The slider is shown only when the panel is expanding and the current filter's
            // isNeutral() is true. Collapsing always fades it.
            animateSliderVisibility(filterSettings.filterGlue.isNeutral() && expand, false)
        }

        flipButton.imageSource = ImageSource.create(R.drawable.icon_cam_switch)
        secondaryImageSource?.imageSource = ImageSource.create(R.drawable.icon_cam_iso)
    }

    /**
     * The uri is stored in LoadSettings first, so the settings dump handed to the editor already
     * carries it. The editor is started with request code 2, and onActivityResult forwards its
     * result. Without the editor, the same uri is exported as both source and result.
     */
    private fun loadImageUri(uri: Uri?) {
        val handler = stateHandler
        handler[LoadSettings::class].source = uri
        if (handler[CameraSettings::class].doOpenEditorAfterCapture) {
            val settingsList = handler.createSettingsListDump()
            val builder = EditorBuilder(this)
            builder.setSettingsList(settingsList)
            builder.startActivityForResult(this, 2)
        } else {
            exportResult(uri, uri)
        }
    }

    /**
     * Returns whatever the manager reports, which may be null. onToggleFlashLight falls back to
     * OFF in that case.
     */
    private fun setFlashMode(target: FlashMode): FlashMode? {
        return this.camera.updateFlashMode(target)
    }

    /**
     * Animates alpha from the slider's current value to 1 or 0, with HidePanelAnimatorListener
     * attached to the set. When now is true, the animation starts 300 ms late. Showing also
     * schedules hideHandler, so a shown slider fades again about 3000 ms later.
     */
    private fun animateSliderVisibility(visible: Boolean, now: Boolean) {
        intensitySlider?.also { view ->
            val set = AnimatorSet()
            set.playTogether(ObjectAnimator.ofFloat(view, "alpha", view.alpha, if (visible) 1.0f else 0f))
            if (visible) {
                // Hide after some time
                hideHandler.delay(3000)
            }
            set.addListener(HidePanelAnimatorListener(view))

            if (now) {
                set.startDelay = 300
            }
            set.start()
        }
    }

    /**
     * Animates neutralStartPoint and value together by property name, so SeekSlider must expose
     * setters with exactly those names for ObjectAnimator to reach.
     */
    private fun animateSliderSnap(value: Float, startPoint: Float) {
        intensitySlider?.also { view ->
            val set = AnimatorSet()
            set.playTogether(
                ObjectAnimator.ofFloat(view, "neutralStartPoint", view.neutralStartPoint, startPoint),
                ObjectAnimator.ofFloat(view, "value", view.value, value)
            )
            set.start()
        }
    }

    /**
     * When the system says a rationale should be shown, only a long toast appears. Otherwise a
     * popup offers to open this app's settings page, and cancelling does nothing.
     */
    protected open fun requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            Toast.makeText(this, getString(CommonR.string.permission_storage_rationale), Toast.LENGTH_LONG).show()
        } else {
            ConfirmPopup(this).setListener { confirmed: Boolean ->
                if (confirmed) {
                    // Opens the system settings page of this app
                    startActivity(Intent().apply {
                        action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        data = Uri.fromParts("package", this@CameraPreviewActivity.packageName, null)
                    })
                }
            }.show(
                findViewById(R.id.rootView),
                getString(CommonR.string.permission_storage_title),
                getString(CommonR.string.permission_storage_message),
                getString(CommonR.string.permission_storage_settings),
                getString(CommonR.string.permission_storage_cancel)
            )
        }
    }

    /**
     * The latch is acquired before takePicture starts, so await waits for whichever callback
     * releases it. The first callback queues the permission UI on the main thread and yields null.
     * The second yields cameraState.outputUri.
     */
    override fun getOutputUri(): Uri? {
        // Blocks until the permission check delivers an output uri, or null if it was denied
        val latch = ThreadUtils.ResultLatch()
        latch.acquire()
        cameraState.takePicture(this, {
            ThreadUtils.runOnMainThread { requestStoragePermission() }
            latch.release(null)
        }, {
            latch.release(cameraState.outputUri)
        })
        return latch.await() as Uri?
    }

    override fun onImageCaptured(uri: Uri?) {
        // State is told about the picture before loadImageUri opens the editor or exports.
        cameraState.notifyPictureTaken()
        loadImageUri(uri)
    }

    override fun onSeekStopped(bar: SeekSlider, value: Float) {

    }

    override fun onSeekChanged(bar: SeekSlider, value: Float) {
        // Intensity is applied on every change, not only when seeking stops. Each change also
        // pushes the slider's fade-out back.
        filterSettings.intensity = value
        hideHandler.delay(3000)
    }

    override fun onChanged(manager: CameraManager) {
        // Posted through flashButton so the label is set on the view's thread. When flashButton is
        // null, the label is not updated. Any mode other than AUTO or ON shows the off label.
        flashButton?.post {
            flashLabel?.text = when (this.camera.flashMode) {
                FlashMode.AUTO -> resources.getString(R.string.label_flash_auto)
                FlashMode.ON -> resources.getString(R.string.label_flash_on)
                FlashMode.OFF -> resources.getString(R.string.label_flash_off)
                else -> resources.getString(R.string.label_flash_off)
            }
        }
    }

    open fun updateExpandState(expandToggle: ExpandToggleButton?, expand: Boolean) {
        // Expanding moves the panel first and then notifies the state. Collapsing notifies first
        // and then moves the panel.
        if (expand) {
            expandableView?.expand()
            cameraState.notifyFilterPanelOpen()
        } else {
            cameraState.notifyFilterPanelClose()
            expandableView?.collapse()
        }
    }

    override fun onImageCaptureFailed(e: Exception?) {
        // A failed capture is only printed. The activity stays open and state is not notified.
        e?.printStackTrace()
    }

    open fun exportResult(sourceUri: Uri?, resultUri: Uri?) {
        // The settings dump is taken on the worker thread when the task runs. Hiding progress,
        // setting RESULT_OK and finishing all happen back on the UI thread, in that order.
        ThreadUtils.getWorkerThread().addTask(object : ThreadUtils.NamedRunnable("OnResultSaving") {
            override fun run() {
                val intentDataEvent = ExportResult.Builder(ExportResult.Status.EXPORT_DONE)
                intentDataEvent.setProduct(ConfigType.PESDK)
                intentDataEvent.setSettingsList(stateHandler.createSettingsListDump())
                intentDataEvent.setSourceUri(sourceUri)
                intentDataEvent.setResultUri(resultUri)
                runOnUiThread {
                    stateHandler.getStateModel(ProgressState::class.java).hide()
                    setResult(Activity.RESULT_OK, intentDataEvent.toIntent())
                    finish()
                }
            }
        })
    }

    override fun onItemClick(item: ListItem?) {
        // Null items, and items that resolve to no filter config in AssetConfig, are ignored.
        // Example: with the current intensity at 0.8 and a clicked filter at 0.5, intensity is set
        // to 0.5 and the slider animates to 0.5 and the filter's start point. With equal
        // intensities, only the start point is set, without animation.
        item?.also { action ->
            action.getConfig(stateHandler.getStateModel(AssetConfig::class.java).getConfigList(FilterAsset::class.java))?.also { asset ->
                val currentAsset = filterSettings.filterGlue
                intensitySlider?.snapValue = asset.intensity
                if (asset.intensity == currentAsset.intensity) {
                    intensitySlider?.neutralStartPoint = asset.sliderStartPoint
                } else {
                    intensitySlider?.snapValue = asset.intensity
                    filterSettings.intensity = asset.intensity
                    animateSliderSnap(asset.intensity, asset.sliderStartPoint)
                }
                filterSettings.filterGlue = asset
                filterList?.scrollToItem(action)
                // The slider is shown only for a filter whose isNeutral() is true, and hideHandler
                // is rescheduled either way.
                animateSliderVisibility(asset.isNeutral(), false)
                hideHandler.delay(3000)
            }
        }
    }

    open fun openGalleryPicker(button: GalleryButton?) {
        // Picks from external image media, restricted to the image MIME type. The result returns
        // with request code 1.
        val intent = Intent(Intent.ACTION_PICK).apply {
            this.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            this.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*"))
        }

        try {
            startActivityForResult(intent, 1)
            // The photo roll is reported as open only after the picker started. When no app
            // handles the intent, a toast appears and state is left as it was.
            cameraState.notifyPhotoRollOpen()
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(AppContext.get(), R.string.label_cam_no_gallery, Toast.LENGTH_LONG).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            // A successful gallery result without data is ignored. Cancelling closes the gallery
            // state, and an unsupported file type shows an error and closes it.
            requestCode == 1 -> {
                if (resultCode != Activity.RESULT_OK) {
                    cameraState.notifyPhotoRollCanceled()
                } else if (data == null) {
                    // Nothing was picked.
                } else if (ImageSource.create(data.data).isSupportedImage()) {
                    loadImageUri(data.data)
                } else {
                    Toast.makeText(
                        AppContext.get(),
                        SdkR.string.error_file_type_not_supported,
                        Toast.LENGTH_LONG
                    ).show()
                    cameraState.notifyPhotoRollCanceled()
                }
            }
            // Code 2 is the editor started by loadImageUri. Its result code and data are passed on
            // unchanged, and this activity finishes. Other request codes are ignored.
            requestCode == 2 -> {
                setResult(resultCode, data)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The preview view is redrawn after a configuration change.
        cameraView?.invalidate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme lookup and the lazy state properties read stateHandler, so initState comes
        // first. setTheme runs before setContentView so the inflated layout picks up the theme.
        initState(savedInstanceState)
        super.onCreate(savedInstanceState)
        setTheme(stateHandler.getStateModel(UiConfigTheme::class.java).theme)

        setContentView(R.layout.activity_camera)
        camera = CameraManager.getInstance(this)

        this.bindViews()
        hideHandler.addListener {
            if (cameraStarted) {
                animateSliderVisibility(false, false)
            }
        }

        val slider = findViewById<SeekSlider>(R.id.intensity_seek_bar)
        // The slider is optional. It spans 0 to 1 in 255 steps and starts at the current filter's
        // intensity and start point.
        if (slider != null) {
            slider.setRange(0f, 1f)
            slider.setSteps(255)
            val intensity = filterSettings.filterGlue.intensity
            slider.value = intensity
            slider.snapValue = intensity
            slider.neutralStartPoint = filterSettings.filterGlue.sliderStartPoint
            slider.onSeekBarChangeListener = this
        }
        this.intensitySlider = slider

        // When the FILTER feature is off, the list is hidden and gets no adapter. Otherwise the
        // item matching the current filter's id is preselected.
        if(!ConfigType.PESDK.hasFeature(ConfigOption.FILTER)){
            filterList?.visibility = View.GONE
        } else {
            val adapter = ItemAdapter()
            val list = getSettingsProvider().getSettings(UiConfigFilter::class.java).filterList
            adapter.setData(list)
            adapter.setOnItemClickListener(this)
            adapter.setSelection(list.findById(filterSettings.filterGlue.getId()))
            filterList?.adapter = adapter
        }

        // If reading the provider throws, lifecycleObserver stays null, and onStart and onStop
        // skip it.
        try {
            lifecycleObserver = stateHandler.getStateModel(CameraSettings::class.java).gpsLocationProvider
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        // Clearing cameraStarted stops the hide listener from animating. The view is paused and
        // the manager listener is detached, which startCamera sets again on the next start.
        cameraStarted = false
        cameraView?.apply {
            pause()
            this@CameraPreviewActivity.camera.managerListener = null
        }
        Thread.currentThread().priority = threadPriority
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.handleResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // A fresh ChunkTexture is created before the runnable is posted, because startCamera needs
        // it. The runnable keeps reposting itself until the view has a width.
        cameraController = ChunkTexture(this)
        cameraView?.apply {
            this.post(CameraSelectRunnable(this, this@CameraPreviewActivity))
        }
    }

    override fun onStart() {
        // The location provider is prepared before super.onStart and finished before super.onStop.
        lifecycleObserver?.prepare()
        super.onStart()
    }

    override fun onStop() {
        lifecycleObserver?.finish()
        super.onStop()
    }

    open fun onSwitchCamera(@Suppress("UNUSED_PARAMETER") view: View?) {
        // Flips between FRONT and BACK, and any other facing becomes FRONT. The camera is then
        // restarted for the newly stored facing, with the same mapping as CameraSelectRunnable.
        cameraState.setCameraFacing(
            when (cameraState.cameraFacing) {
                CameraDevice.FRONT -> CameraDevice.BACK
                CameraDevice.BACK -> CameraDevice.FRONT
                else -> CameraDevice.FRONT
            }
        )
        when (cameraState.cameraFacing) {
            CameraDevice.FRONT -> {
                startCamera(LensSelector.DEFAULT_FRONT_CAMERA)
            }
            CameraDevice.BACK -> {
                startCamera(LensSelector.DEFAULT_BACK_CAMERA)
            }
            else -> {
                startCamera(LensSelector.DEFAULT_FRONT_CAMERA)
            }
        }
    }

    open fun onTakePicture(@Suppress("UNUSED_PARAMETER") view: View?) {
        // The state is told a picture is being taken before the camera manager is handed this
        // activity.
        cameraState.notifyPictureTake()
        camera.attach(this, this)
    }

    open fun onToggleFlashLight(@Suppress("UNUSED_PARAMETER") view: View?) {
        // Cycles AUTO to OFF, OFF to ON and ON to AUTO, and any other mode becomes ON. The state
        // records what the manager returned, or OFF when it returned null.
        val next = when (camera.flashMode) {
            FlashMode.AUTO -> setFlashMode(FlashMode.OFF)
            FlashMode.ON -> setFlashMode(FlashMode.AUTO)
            FlashMode.OFF -> setFlashMode(FlashMode.ON)
            else -> setFlashMode(FlashMode.ON)
        }
        cameraState.setFlashMode(next ?: FlashMode.OFF)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // The fullscreen flags are reapplied every time the window regains focus.
            this.cameraView?.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    /**
     * Does nothing unless both cameraController and cameraView exist. Otherwise it binds a new
     * Preview for the given lens to the controller, attaches the controller to the view, reapplies
     * the stored flash mode, marks the camera started, registers this activity for manager changes
     * and resumes the view.
     */
    fun startCamera(cameraSelector: LensSelector) {
        this.cameraController?.also { controller ->
            cameraView?.also { previewView ->
                Log.i("CameraActivity", "onResume: ${Size(previewView.width, previewView.height)}")
                camera.withProvider {
                    camera.bindPreview(this, Preview.Builder().setTargetAspectRatio(1).build().also {
                        controller.setPreview(it)
                    }, cameraSelector)
                }

                previewView.setPreview(controller)
                setFlashMode(cameraState.flashMode)
                cameraStarted = true
                camera.managerListener = this

                previewView.resume()
            }
        }
    }

    companion object

}
