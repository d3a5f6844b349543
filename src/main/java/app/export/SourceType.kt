/*
 * Lists three kinds of source location as plain constants with no data.
 */
package app.export

enum class SourceType {
    TEMP,
    USER_URI,
    GALLERY_URI,
}
