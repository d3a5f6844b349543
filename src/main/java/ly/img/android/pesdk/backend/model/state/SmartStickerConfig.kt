package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.smart.WeatherProvider
import ly.img.android.pesdk.utils.LazyValue
import ly.img.android.pesdk.utils.ThreadUtils

open class SmartStickerConfig(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The [WeatherProvider] class that is instantiated for weather related stickers.
     *
     * By default this is [WeatherProvider].
     */
    private var weatherProviderClassValue: Class<out WeatherProvider>? by PropertyBuilder<Class<out WeatherProvider>?>(
        WeatherProvider::class.java,
        Class::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )
    /**
     * The provider is created once, on first access, from the configured class through its
     * no-argument constructor. A null class yields a null provider. The state handler is attached
     * inside apply, so no caller ever gets a provider without it.
     */
    private val weatherProviderLazy = LazyValue<WeatherProvider?> {
        weatherProviderClassValue?.newInstance()?.apply {
            setStateManager(this@SmartStickerConfig.stateHandler)
        }
    }

    /**
     * Sets the [WeatherProvider] class that the weather stickers take their data from; it needs a
     * no-argument constructor.
     */
    fun setWeatherProvider(providerClass: Class<out WeatherProvider>?) {
        weatherProviderClassValue = providerClass
        weatherProviderLazy.reset()
    }

    /**
     * Get the current prepared weather provider.
     */
    val weatherProvider: WeatherProvider? by weatherProviderLazy

    /**
     * Calls [WeatherProvider.load] on the current weather provider, if there is one.
     */
    fun stopWeatherUpdates() {
        weatherProvider?.load()
    }

    /**
     * Calls [WeatherProvider.refresh] on the current weather provider, if there is one.
     */
    fun startWeatherUpdates() {
        weatherProvider?.refresh()
    }

    /**
     * Notifies every image sticker layer that uses a weather provider about a config change.
     */
    protected fun refreshWeatherLayers() {
        val layerListSettings = getStateModel(LayerListSettings::class.java)
        // The list stays locked while it is iterated, and the finally block releases the lock even
        // if a layer check throws.
        layerListSettings.acquireLock()
        try {
            layerListSettings.layerSettingsList.forEach { layerSettings: AbsLayerSettings ->
                if (layerSettings !is ImageStickerLayerSettings) return@forEach
                // Only image stickers whose current config lists a provider named
                // "WeatherProvider" are notified. All other layers are skipped.
                if (layerSettings.currentConfig.providers.hasProvider("WeatherProvider")) {
                    // The notification is posted to the main thread, so it may run after this
                    // method returns and outside the lock.
                    ThreadUtils.runOnMainThread {
                        layerSettings.notifyConfigChanged()
                    }
                }
            }
        } finally {
            layerListSettings.releaseLock()
        }
    }

    override fun clone(): Any = super.clone()

    companion object {
        // Android looks up CREATOR as a static field, which @JvmField exposes to Java.
        @JvmField
        val CREATOR = object : Parcelable.Creator<SmartStickerConfig> {
            override fun createFromParcel(source: Parcel) = SmartStickerConfig(source)
            override fun newArray(size: Int) = arrayOfNulls<SmartStickerConfig?>(size)
        }
    }
}
