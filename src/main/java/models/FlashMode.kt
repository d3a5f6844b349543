package models

/**
 * The camera's flash setting.
 */
enum class FlashMode {
    ON,
    OFF,
    AUTO,
}
