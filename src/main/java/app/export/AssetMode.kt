/*
 * The blend modes a layer can be drawn with over the image below it. The ordinal is what parcels
 * store, and the name is what the layer draw program reads.
 */
package app.export

enum class AssetMode(val id: String) {
    NORMAL("imgly_blend_normal"),
    SCREEN("imgly_blend_screen"),
    DARKEN("imgly_blend_darken"),
    LIGHTEN("imgly_blend_lighten"),
    OVERLAY("imgly_blend_overlay"),
    MULTIPLY("imgly_blend_multiply"),
    COLOR_BURN("imgly_blend_color_burn"),
    HARD_LIGHT("imgly_blend_hard_light"),
    SOFT_LIGHT("imgly_blend_soft_light"),
}
