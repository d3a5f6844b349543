/*
 * Seven drawable resource ids for the decorative stickers, exposed with JvmField so Java code
 * reads them as plain static fields.
 */
package assets

import ly.img.android.R

/**
 * The decorative images that image stickers show.
 */
object ImageAssets {
  /**
   * The numbering of the fields follows the numbering in the drawable names.
   */
  @JvmField val decorative1 = R.drawable.imgly_sticker_decorative_1
  @JvmField val decorative2 = R.drawable.imgly_sticker_decorative_2
  @JvmField val decorative3 = R.drawable.imgly_sticker_decorative_3
  @JvmField val decorative4 = R.drawable.imgly_sticker_decorative_4
  @JvmField val decorative5 = R.drawable.imgly_sticker_decorative_5
  @JvmField val decorative6 = R.drawable.imgly_sticker_decorative_6
  @JvmField val decorative7 = R.drawable.imgly_sticker_decorative_7
}
