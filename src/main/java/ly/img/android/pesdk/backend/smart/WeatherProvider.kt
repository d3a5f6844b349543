package ly.img.android.pesdk.backend.smart

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Provides the weather data shown by the smart weather sticker.
 */
public abstract class WeatherProvider @Keep constructor() {

    public companion object {

    }

    /**
     * Current weather condition, may be null.
     */
    abstract val condition: EmptyMarker?

    /**
     * Units used to present the temperature.
     *
     * @see [TemperatureUnit]
     *
     */
    abstract val unit: TemperatureUnit


    /**
     * SmartWeatherSticker maps every value to a unit suffix in an exhaustive when, so a new value
     * must be added there too.
     */
    public enum class TemperatureUnit {
        /**
         * Fahrenheit temperature
         */
        Fahrenheit,

        /**
         * Celsius temperature
         */
        Celsius,

        /**
         * Kelvin temperature
         */
        Kelvin
    }


    /**
     * Loads the weather data.
     */
    public abstract fun load()

    /**
     * Refreshes the weather data.
     */
    public abstract fun refresh()

    /**
     * Carries no data; it is only the type of condition.
     */
    public class EmptyMarker

    private var stateManager: StateHandler? = null

    /**
     * Replaces any handler set earlier; internal, so only code in this module can set it.
     */
    internal fun setStateManager(stateHandler: StateHandler) {
        stateManager = stateHandler
    }
}
