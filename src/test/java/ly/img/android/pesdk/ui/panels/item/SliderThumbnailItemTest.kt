/*
 * Checks that a slider thumbnail item's art moves from its start colour to its end colour with the
 * level, and that a parcel copy keeps the name and the level's art.
 */
package ly.img.android.pesdk.ui.panels.item

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Parcel
import ly.img.android.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SliderThumbnailItemTest {
    /**
     * Samples the centre pixel, where the art's colour is read.
     */
    private fun Bitmap.centre() = getPixel(width / 2, height / 2)

    /** The thumbnail moves from the start art to the end art with the level, also after a parcel. */
    @Test
    fun thumbnailFollowsLevelAndSurvivesParcel() {
        val item = SliderThumbnailItem(R.string.label_flash_auto, 0)
        val start = item.thumbnailBitmap.centre()
        // 10000 is the end of the level range: the thumbnail shows the end art.
        item.setLevel(10000)
        val end = item.thumbnailBitmap.centre()
        assertEquals(Color.rgb(0x54, 0xF2, 0x5A), start)
        assertEquals(Color.rgb(0x88, 0x54, 0xF2), end)

        item.setLevel(5000)
        val parcel = Parcel.obtain()
        item.writeToParcel(parcel, 0)
        // The parcel has to be rewound to 0 before reading, or createFromParcel reads past the
        // written data.
        parcel.setDataPosition(0)
        val copy = SliderThumbnailItem.CREATOR.createFromParcel(parcel)
        assertEquals(item.name, copy.name)
        val half = copy.thumbnailBitmap.centre()
        // Level 5000 is halfway, so each of red and blue must sit at the midpoint of start and
        // end, within 2.
        assertEquals(Color.red(start) + (Color.red(end) - Color.red(start)) / 2.0, Color.red(half).toDouble(), 2.0)
        assertEquals(Color.blue(start) + (Color.blue(end) - Color.blue(start)) / 2.0, Color.blue(half).toDouble(), 2.0)
    }
}
