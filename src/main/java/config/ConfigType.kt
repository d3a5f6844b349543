package config

/**
 * The product a settings list belongs to. The photo editor (PESDK) lacks the video features, the
 * video editor (VESDK) has all of them.
 */
enum class ConfigType(private val missing: Set<ConfigOption>) {
  UNKNOWN(ConfigOption.values().toSet()),
  PESDK(setOf(ConfigOption.TRIM, ConfigOption.COMPOSITION, ConfigOption.AUDIO, ConfigOption.VIDEO_LIBRARY)),
  VESDK(emptySet());

  fun hasFeature(option: ConfigOption): Boolean = option !in missing
}
