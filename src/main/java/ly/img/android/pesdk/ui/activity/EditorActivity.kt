/*
 * Hosts the editor screen and connects it to a shared state handler that supplies theme,
 * orientation, menu, trim and save state. During creation the state is prepared and the
 * orientation is applied before super.onCreate, and setupEditor then assigns rootView and
 * menuState, which the rest of the class depends on. An export starts in setOrientationIfAllowed,
 * which queues saveTask; that runs handleExport, which either returns the source unchanged or
 * saves and renders through exportEditorState, and then startResultSaving. Leaving through
 * confirmClose, cancelAndFinish or a finished export always ends in setResultAndBroadcast, which
 * either broadcasts the result or sets it as the activity result.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import config.ConfigOption
import config.ConfigType
import export.ExportResult
import export.ScopedStorage
import helpers.PermissionHelper
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.backend.views.EditorPreview
import ly.img.android.pesdk.ui.model.state.UIConfigScreenOrientation
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.ConfirmPopup
import ly.img.android.pesdk.ui.widgets.InfoPopup
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TimeFormatter
import permission.PermissionRequests
import app.export.ExportPolicy
import app.render.RenderServiceLauncher.startRenderService
import ly.img.android.R

/**
 * Activity that hosts the editor.
 */
open class EditorActivity : BaseActivity() {
    /**
     * Index into menuItemList of the next tool that showNextMenuItem opens. It only grows, so each
     * listed tool is opened at most once per activity instance.
     */
    private var menuIndex = 0
    /**
     * One task object is reused for every queued export. Because it checks isExporting, a run that
     * starts while an export is still in progress only logs and does not begin a second export.
     */
    private var saveTask: ThreadUtils.Task =
        object : ThreadUtils.Task("startExport" + System.identityHashCode(null)) {
            override fun run() {
                val stateHandler = stateHandler
                val editorSaveState = stateHandler[EditorSaveState::class]
                if (editorSaveState.isExporting) {
                    Log.e("IMGLY", "Still in export")
                } else {
                    handleExport(stateHandler)
                }
            }
        }

    /**
     * Set in setupEditor to the layout's root view, or to the window decor view when the layout
     * has none. Every popup is anchored here, so reading it before setupEditor throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View

    /**
     * Menu state from the state handler, assigned in setupEditor. Back handling, tool opening and
     * enabling or disabling the menu all go through it.
     */
    private lateinit var menuState: UiStateMenu

    /**
     * Subclasses can swap the layout. Preview lookups use safe calls and rootView has a fallback,
     * so a layout without those views does not crash here.
     */
    protected open val layoutResId = R.layout.activity_editor

    /**
     * Returns true for non-video sources, or when the untrimmed duration reaches the minimum trim
     * length. Example: with a minimum of 1 s and a 0.5 s clip it returns false, and the caller
     * does not lock the orientation or queue the export.
     */
    private fun checkVideoLength(): Boolean {
        var shouldOpenTool = true
        val loadState = stateHandler[LoadState::class]
        if (loadState.sourceType == LoadState.SourceType.VIDEO) {
            val trimSettings = stateHandler[TrimSettings::class]

            if (trimSettings.nonTrimmedDuration < trimSettings.minimumTrimLength) {
                shouldOpenTool = false
                // showTooShortAlert returns true only when it already showed its blocking info
                // popup. Only when that popup was not shown (for example when clips can be added)
                // does this offer the composition tool instead.
                if (!showTooShortAlert(false)) {
                    ConfirmPopup(this)
                        .setListener { yes ->
                            if (yes) {
                                menuState.openToolById("imgly_tool_composition")
                            }
                        }.show(
                            rootView,
                            getString(R.string.pesdk_video_tooShortAlert_title),
                            getString(R.string.pesdk_video_tooShortAlert_body, TimeFormatter.format(trimSettings.minimumTrimLength, TimeUnit.NANOSECONDS)),
                            getString(R.string.imgly_common_ok_action),
                            getString(R.string.imgly_common_cancel_action),
                        )
                }
            }
        }

        return shouldOpenTool
    }

    /**
     * Called before the export starts, when no broadcast action is set.
     * Override this to add some logic to the export process.
     *
     * @param stateHandler StateHandler to share States
     */
    open fun onBeforeExport(stateHandler: StateHandler) {

    }

    /**
     * Called with the result before the activity finishes.
     *
     * @param result the export result
     * @return return if this Activity should auto Finish after the result
     */
    open fun shouldFinishOnResult(result: ExportResult): Boolean {
        return true
    }

    /**
     * Back first dismisses an open confirm popup. Otherwise, on the default tool it acts as close,
     * and on any other tool it cancels when the panel allows that and accepts when it does not.
     * super is never called, so back never finishes the activity directly.
     */
    override fun onBackPressed() {
        val dismissPopup = ConfirmPopup.dismissIfShown(rootView)
        if (!dismissPopup) {
            val curToolId = menuState.currentTool.getId()
            val toolIdOrDefault = menuState.toolIdOrDefault

            if (curToolId == toolIdOrDefault) {
                menuState.onCloseClicked()
            } else {
                when {
                    menuState.currentPanel.isCancelable ->
                        menuState.onCancelClicked()
                    else -> menuState.onAcceptClicked()
                }
            }
        }
    }

    /**
     * Order matters: state and orientation are applied before super.onCreate, and setupEditor runs
     * after it because it needs the activity window to set the content view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initState(savedInstanceState)
        applyScreenOrientation()
        super.onCreate(savedInstanceState)
        setupEditor()

        // EditorShowState.onStart is signalled only when no non-configuration instance was
        // retained, so it is not called a second time for the same retained state.
        if (lastCustomNonConfigurationInstance == null) {
            stateHandler[EditorShowState::class].onStart()
        }
    }

    /**
     * Unregistering stops the state handler from calling back into this activity after it is
     * destroyed.
     */
    override fun onDestroy() {
        findViewById<EditorPreview>(R.id.imgly_editor_preview)?.stopPreview()
        stateHandler.unregister(this)
        super.onDestroy()
    }

    /**
     * The preview and the weather updates pause while the activity is hidden. NoClassDefFoundError
     * is caught because smart-sticker classes may be absent at runtime. Low-priority background
     * encoding is acquired here and released in onResume, so the two calls stay paired.
     */
    override fun onPause() {
        super.onPause()
        findViewById<EditorPreview>(R.id.imgly_editor_preview)?.pausePreview()
        try {
            stateHandler[SmartStickerConfig::class].stopWeatherUpdates()
        } catch (e: NoClassDefFoundError) {
            // no smart stickers available
        } catch (e: Exception) {
        }

        RoxSaveOperation.acquireLowPriorityBackgroundEncoding()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.handleResult(requestCode, permissions, grantResults)
    }

    /**
     * Mirrors onPause in reverse: encoding priority is released first, then the preview and
     * weather updates resume.
     */
    override fun onResume() {
        super.onResume()
        RoxSaveOperation.releaseLowPriorityBackgroundEncoding()
        findViewById<EditorPreview>(R.id.imgly_editor_preview)?.resumePreview()

        try {
            stateHandler[SmartStickerConfig::class].startWeatherUpdates()
        } catch (e: NoClassDefFoundError) {
            // no smart stickers available
        } catch (e: Exception) {
        }

    }

    /**
     * Always starts the render service with the broadcast action and permission. Only when export
     * is true does it show progress and call exportWith, whose callback passes its two output
     * values to startResultSaving with success set to true.
     */
    private fun exportEditorState(editorSaveState: EditorSaveState, export: Boolean) {
        val stateHandler = stateHandler
        startRenderService(this, stateHandler, broadcastAction, broadcastPermission)
        if (export) {
            stateHandler[ProgressState::class].show()

            editorSaveState.exportWith(this) { _, outputData, outputDataSource ->
                startResultSaving(outputData, outputDataSource, true)
            }

        }
    }

    /**
     * disableMenu and enableMenu differ only in the flag passed to leaveCurrentTool. Subclasses
     * may override either one.
     */
    protected open fun disableMenu() {
        menuState.leaveCurrentTool(false)
    }

    protected open fun enableMenu() {
        menuState.leaveCurrentTool(true)
    }

    /**
     * With no broadcast action set, the onBeforeExport hook runs and the save settings' export
     * policy decides. When the policy says not to export, the source Uri is delivered as both
     * source and result with the status DONE_WITHOUT_EXPORT. With a broadcast action set, the hook
     * and the policy are skipped, export stays false, and only saveTo is invoked.
     */
    private fun handleExport(stateHandler: StateHandler) {
        val editorSaveState = stateHandler[EditorSaveState::class]
        val contains = broadcastAction != null
        var export = false
        if (!contains) {
            onBeforeExport(stateHandler)

            val exportPolicy = stateHandler[SaveSettings::class].exportPolicy
            // This when is an expression without an else branch, so every ExportPolicy value needs
            // its own branch here. Example: EXPORT_IF_NECESSARY with untouched settings makes
            // hasModifiedSettings(false) false, so the source is returned unchanged.
            export = when (exportPolicy) {
                ExportPolicy.EXPORT_ALWAYS -> true
                ExportPolicy.EXPORT_IF_NECESSARY -> editorSaveState.hasModifiedSettings(false)
                ExportPolicy.EXPORT_ONLY_SETTINGS_LIST -> false
            }
            if (!export) {
                val sourceUri = stateHandler[LoadSettings::class].source
                startResultSaving(sourceUri, sourceUri, false)
            }
        }
        if (contains || export) {

            // saveTo receives two callbacks. The first handles a storage permission problem by
            // posting requestStoragePermission to the main thread, because it shows UI. The second
            // continues to exportEditorState.
            editorSaveState.saveTo(
                this,
                {
                    ThreadUtils.postToMainThread {
                        this@EditorActivity.requestStoragePermission()
                    }
                },
                {
                    // From API 33 onward, when scoped storage is required, the storage permission
                    // is requested first. Both the granted and the denied callback continue the
                    // export, so the answer never blocks it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ScopedStorage.isRequired()) {
                        PermissionHelper.request(
                            PermissionRequests.ForActivity(this),
                            PermissionHelper.STORAGE_PERMISSION,
                            object : PermissionHelper.Callback {
                                override fun onGranted() {
                                    exportEditorState(editorSaveState, export)
                                }

                                override fun onDenied() {
                                    exportEditorState(editorSaveState, export)
                                }
                            }
                        )
                    } else {
                        exportEditorState(editorSaveState, export)
                    }
                },
            )
        }
    }

    /**
     * Shows an information dialog about missing storage permissions and
     * bring the user to a system settings activity for granting storage permissions.
     */
    protected open fun requestStoragePermission() {
        // Orientation is re-applied before any UI is shown. When the system says a rationale
        // should be shown, only a long toast appears. Otherwise a confirm popup offers to open
        // this app's details page in system settings.
        applyScreenOrientation()
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, getString(R.string.pesdk_video_exportFailedPermissionDeniedAlert_description),
                Toast.LENGTH_LONG,
            )
                .show()
        } else {
            ConfirmPopup(this)
                .setListener { yes ->
                    if (yes) {
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        // Builds a "package" scheme Uri with this app's package name, which is the
                        // data that ACTION_APPLICATION_DETAILS_SETTINGS expects.
                        intent.data = Uri.fromParts("package", packageName, null)
                        startActivity(intent)
                    }
                }.show(
                    rootView,
                    getString(R.string.pesdk_video_exportFailedAlert_title),
                    getString(R.string.pesdk_video_exportFailedPermissionsGrantedAlert_description),
                    getString(R.string.pesdk_video_goToSettings_action),
                    getString(R.string.pesdk_common_cancel_action),
                )
        }
    }

    /**
     * Sets the theme, sets up the layer list, applies the layout
     * and registers this activity at the StateHandler.
     */
    open fun setupEditor() {
        // The theme is set before setContentView so that inflated views use it. The layer list is
        // set up before the layout exists. register comes last, so callbacks from the state
        // handler find rootView and menuState already assigned.
        val stateHandler = stateHandler

        val theme = stateHandler[UiConfigTheme::class].theme
        setTheme(theme)

        stateHandler[LayerListSettings::class].setup()

        setContentView(layoutResId)

        rootView = findViewById<View>(R.id.imgly_editor_root_view) ?: window.decorView

        menuState = stateHandler[UiStateMenu::class]

        stateHandler.register(this)
    }

    /**
     * Ask the User for confirmation to close the Activity,
     * if the changes has been made to the settings.
     */
    protected open fun confirmClose() {
        // The confirmation appears only when the main-menu config enables it and hasChangesFor
        // reports changes. It receives 1 in single tool mode and 0 otherwise. The message text
        // depends on whether the product is VESDK. Without the popup, the activity is cancelled
        // straight away.
        val stateHandler = stateHandler
        val uiConfigMainMenu = stateHandler[UiConfigMainMenu::class]
        if (uiConfigMainMenu.showConfirmCloseDialog &&
            stateHandler.hasChangesFor(if (uiConfigMainMenu.isSingleToolMode) 1 else 0)) {
            ConfirmPopup(this)
                .setListener { yes -> if (yes) cancelAndFinish() }
                .show(
                    rootView,
                    message = getString(
                        if (product === ConfigType.VESDK)
                            R.string.pesdk_common_forReal_vesdk_alertMessage
                        else
                            R.string.pesdk_common_forReal_photoEditor_alertMessage),
                )
        } else {
            cancelAndFinish()
        }
    }

    /**
     * Cancels the Activity, release the StateHandler and notify the Result.
     * Use [.confirmClose] to ask the User first.
     */
    private fun cancelAndFinish() {
        // Builds a CANCELED result carrying the product, the source Uri and a settings list dump.
        // All of these are read before stateHandler.release() is called. The result is then
        // delivered and the activity finishes.
        val stateHandler = stateHandler

        val loadSettings = stateHandler[LoadSettings::class]
        val result = ExportResult.Builder(ExportResult.Status.CANCELED)
        result.product = stateHandler.product

        result.sourceUri = loadSettings.source
        result.settingsList = stateHandler.createSettingsListDump()

        stateHandler.release()

        setResultAndBroadcast(result)

        finish()
    }

    /**
     * Applies the Settings to the LayerListSettings.
     * Does nothing in single tool mode.
     *
     * @param layerListSettings The object for the layer-list
     */
    protected open fun applyLayerListSettings(layerListSettings: LayerListSettings) {
        // Clears the layer selection, except in single tool mode, where the method returns before
        // touching it.
        val uiConfigMainMenu = stateHandler[UiConfigMainMenu::class]
        if (uiConfigMainMenu.isSingleToolMode) {
            return
        }
        layerListSettings.selected = null
    }

    /**
     * Finishes the current Activity.
     * If needed, can be overwritten.
     */
    protected open fun finishActivity() {
        finish()
    }

    /**
     * This method is called, when a result should be delivered from the result saving Task.
     *
     * @param sourceUri the uri of source
     * @param resultData the uri of resultData
     * @param success whether the result has been exported
     */
    open fun startResultSaving(sourceUri: Uri?, resultData: Uri?, success: Boolean) {
        // The work runs on a ThreadUtils background task. success picks between EXPORT_DONE and
        // DONE_WITHOUT_EXPORT. shouldFinishOnResult receives a built result. When it returns true,
        // onResultReady is signalled on the worker thread, and then the main thread hides
        // progress, delivers the builder and finishes. When it returns false, progress is hidden
        // and the activity stays open.
        val onResultSaving = object : ThreadUtils.Task("OnResultSaving" + System.identityHashCode(null)) {

            override fun run() {
                val stateHandler = stateHandler

                val result = ExportResult.Builder(
                    if (success) ExportResult.Status.EXPORT_DONE else ExportResult.Status.DONE_WITHOUT_EXPORT)

                result.settingsList = stateHandler.createSettingsListDump()
                result.sourceUri = sourceUri
                result.resultUri = resultData

                val hasShouldFinish = shouldFinishOnResult(result.build())
                if (hasShouldFinish) {
                    // Notify the state to call onResultReady from editor
                    stateHandler[EditorShowState::class].onResultReady()
                }

                // We can switch to Main-Thread
                ThreadUtils.runOnMainThread {
                    stateHandler[ProgressState::class].hide()
                    if (hasShouldFinish) {
                        setResultAndBroadcast(result)
                        finish()
                    }
                }
            }
        }
        onResultSaving.start()
    }

    /**
     * Locks the screen orientation and starts the export, if the video length allows it.
     */
    protected open fun setOrientationIfAllowed() {
        // Locking the orientation stops rotation from recreating the activity while the queued
        // export runs. A NoClassDefFoundError from missing video classes means the export is
        // silently not queued.
        try {
            if (checkVideoLength()) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
                ThreadUtils.getQueue().addTask(saveTask)
            }
        } catch (e: NoClassDefFoundError) {
            // video classes are not available
        }

    }

    /**
     * Shows the blocking too-short alert when its conditions hold. Its boolean result is ignored
     * here.
     */
    open fun ensureMinDuration() {
        showTooShortAlert(true)
    }

    /**
     * Opens the next tool of the menu item list, if there is one.
     */
    protected open fun showNextMenuItem() {
        // Opens the next entry of menuItemList on each call and advances menuIndex. Once the list
        // is exhausted, or in single tool mode, it does nothing.
        val menuConfig = stateHandler[UiConfigMainMenu::class]
        if (menuConfig.isSingleToolMode) {
            return
        }
        val menuItemList = menuItemList
        val itemSlug = menuItemList.getOrNull(menuIndex)
        if (itemSlug != null) {
            menuState.openToolById(itemSlug)
            menuIndex += 1
        }
    }

    private val menuItemList: List<String>
        get() = menuItems.value

    /**
     * Computed lazily on first access, so it reflects the state at that moment and never updates
     * afterwards. The order is: the trim or composition tool, then the default transform tool,
     * then the initial tool. Each section catches NoClassDefFoundError, so editors without those
     * classes simply skip that entry.
     */
    private val menuItems = lazy {
        val arrayList = arrayListOf<String>()
        try {
            if (stateHandler.isEnabled(ConfigOption.TRIM)) {
                // When composition is enabled, this prefers the key of the composition entry in
                // the tool list, then the key of the trim entry, and then the literal composition
                // id; otherwise it uses the trim id. Being lazy, it is only evaluated when a
                // forceTrimMode branch needs it.
                val imgly_tool_composition: String? by lazy {
                    val toolList = stateHandler[UiConfigMainMenu::class].toolList
                    if (stateHandler.isEnabled(ConfigOption.COMPOSITION)) {
                        toolList.findById("imgly_tool_composition")?.key
                            ?: toolList.findById("imgly_tool_trim")?.key
                            ?: "imgly_tool_composition"
                    } else {
                        "imgly_tool_trim"
                    }
                }

                val trimSettings = stateHandler[TrimSettings::class]
                when {
                    trimSettings.forceTrimMode === TrimSettings.ForceTrim.ALWAYS ->
                        imgly_tool_composition?.let { arrayList.add(it) }
                    // IF_NEEDED adds the tool only when the video duration is strictly greater
                    // than maximumTrimLength. Example: with a 60 s maximum, a 90 s video adds it,
                    // while a 60 s video does not.
                    trimSettings.forceTrimMode === TrimSettings.ForceTrim.IF_NEEDED ->
                        imgly_tool_composition
                            ?.takeIf { stateHandler[VideoState::class].duration > trimSettings.maximumTrimLength }
                            ?.let { arrayList.add(it) }
                }
            }
        } catch (e: NoClassDefFoundError) {
            // Editor without TrimSettings
        }

        try {
            if (stateHandler.isEnabled(ConfigOption.TRANSFORM)) {
                // SHOW_TOOL_ALWAYS always adds the default tool id. SHOW_TOOL_WHEN_CROP_UNMATCHED
                // adds it only when the transform aspect has changed. Any other mode adds nothing.
                stateHandler[UiConfigAspect::class].apply {
                    when {
                        showToolMode === UiConfigAspect.ShowToolMode.SHOW_TOOL_ALWAYS -> arrayList.add(UiConfigMainMenu.defaultToolId)
                        showToolMode === UiConfigAspect.ShowToolMode.SHOW_TOOL_WHEN_CROP_UNMATCHED -> {
                            // The labelled this@EditorActivity makes the state handler lookup use
                            // the activity, not the UiConfigAspect receiver of apply.
                            if (this@EditorActivity.stateHandler.getStateModel(TransformSettings::class.java).isAspectChanged())
                                arrayList.add(UiConfigMainMenu.defaultToolId)
                        }
                        else -> Unit
                    }
                }
            }
        } catch (e: NoClassDefFoundError) {
            // Editor without TransformSettings
        }

        // The initial tool is appended last, and only when the main-menu config returns one.
        stateHandler[UiConfigMainMenu::class].getInitialTool()?.let { arrayList.add(it) }

        arrayList
    }

    /**
     * With a broadcast action set, the result is sent as a broadcast restricted by
     * broadcastPermission, and no activity result is set. Otherwise CANCELED maps to
     * RESULT_CANCELED and both done statuses map to RESULT_OK. Any other status sets no result at
     * all.
     */
    open fun setResultAndBroadcast(result: ExportResult.Builder) {
        val action = broadcastAction
        if (action != null) {
            val broadcastIntent = result.toIntent()
            broadcastIntent.action = action
            sendBroadcast(broadcastIntent, broadcastPermission)
        } else {
            when (result.status) {
                ExportResult.Status.CANCELED -> setResult(Activity.RESULT_CANCELED, result.toIntent())
                ExportResult.Status.DONE_WITHOUT_EXPORT, ExportResult.Status.EXPORT_DONE ->
                    setResult(Activity.RESULT_OK, result.toIntent())
                else -> Unit
            }
        }
    }

    /**
     * On the first call manifestValue is still null, so the current requestedOrientation is stored
     * as the manifest value. If that value is specific and differs from a non-MANIFEST mode, an
     * exception is thrown. Example: a landscape manifest combined with a portrait mode throws. The
     * resolved orientation is assigned only when it differs from the current one.
     */
    protected open fun applyScreenOrientation() {
        val screenOrientation = stateHandler[UIConfigScreenOrientation::class]
        val orientationMode = screenOrientation.mode
        screenOrientation.manifestValue.let { manifestValue ->
            if (manifestValue == null) {
                screenOrientation.manifestValue = requestedOrientation
                if (!((screenOrientation.manifestValue == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    || orientationMode == UIConfigScreenOrientation.Mode.MANIFEST)
                    || orientationMode.value == screenOrientation.manifestValue)
                ) {
                    throw RuntimeException("You have specified an orientation in the manifest, "
                        + "that differs the value in the settings. Please remove the orientation from the manifest"
                    )
                }
            }
        }

        val intOrientation = when (orientationMode) {
            UIConfigScreenOrientation.Mode.MANIFEST -> screenOrientation.manifestValue ?: requestedOrientation
            else -> orientationMode.value
        }
        if (intOrientation != requestedOrientation) {
            requestedOrientation = intOrientation
        }
    }

    /**
     * Applies only to the VESDK product, once loading has finished, and when the video is shorter
     * than minimumTrimLength. It returns true only when it showed the info popup. That happens
     * when clips cannot be added, including when the composition classes are missing. Confirming
     * the popup cancels and finishes the activity.
     */
    open fun showTooShortAlert(applyMinDuration: Boolean): Boolean {
        if (product === ConfigType.VESDK && !stateHandler[LoadState::class].isLoading) {
            val trimSettings = stateHandler[TrimSettings::class]
            val videoState = stateHandler[VideoState::class]
            if (videoState.duration < trimSettings.minimumTrimLength) {
                val showAddClip = try {
                    stateHandler[UiConfigComposition::class].run {
                        this@EditorActivity.stateHandler.isEnabled(ConfigOption.COMPOSITION) && allowAddVideoClips
                    }
                } catch (e: NoClassDefFoundError) {
                    false
                }

                if (!showAddClip) {
                    val infoPopup = InfoPopup(this)
                        .setListener { yes -> if (yes) this@EditorActivity.cancelAndFinish() }
                    val title = getString(R.string.title_videoTooShortAlert)
                    val description = getString(
                        R.string.pesdk_tooShortAlert_body, TimeFormatter.format(
                            trimSettings.minimumTrimLength, TimeUnit.NANOSECONDS,
                        ),
                    )
                    infoPopup.show(title, description, rootView)
                    return true
                }
            }
        }
        return false
    }

    open fun showErrorAlert() {
        // Confirming the error popup leaves through cancelAndFinish, so the caller receives a
        // CANCELED result.
        val infoPopup = InfoPopup(this).setListener { yes -> if (yes) this@EditorActivity.cancelAndFinish() }
        val title = getString(R.string.title_somethingWentWrongAlert)
        val description = getString(R.string.text_somethingWentWrongAlert)
        infoPopup.show(title, description, rootView)
    }
}
