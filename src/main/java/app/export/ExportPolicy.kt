/*
 * Lists three export policy choices; the enum holds no behaviour of its own.
 */
package app.export

enum class ExportPolicy {
    EXPORT_ALWAYS,
    EXPORT_IF_NECESSARY,
    EXPORT_ONLY_SETTINGS_LIST
}
