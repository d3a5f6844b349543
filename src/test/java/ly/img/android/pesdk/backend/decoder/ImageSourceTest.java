/*
 * Robolectric tests, with native graphics, of ImageSource. PNGs are written into a JUnit
 * TemporaryFolder, or a drawable resource is used, and each test creates an ImageSource from it.
 * The tests check the detected format, the chosen decoder, the reported size and the decoded
 * pixels. They cover a plain decode, a crop of the right half, a vector rendered at a chosen size,
 * and a missing file that decodes nothing.
 */
package ly.img.android.pesdk.backend.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.AppContext;
import ly.img.android.R;
import ly.img.android.pesdk.backend.decoder.system.NativeSupportedDecoder;
import ly.img.android.pesdk.backend.decoder.vector.XmlDrawableDecoder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Fills the image red and turns columns from width / 2 onwards green: in an 80-pixel-wide
     * image, columns 40 to 79 are green. TemporaryFolder.newFile fails if image.png already
     * exists, so each test can call this only once.
     */
    private Uri writePng(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The right half is green, to see that a crop takes the right part.
        for (int x = width / 2; x < width; x++) for (int y = 0; y < height; y++) bitmap.setPixel(x, y, Color.GREEN);
        File file = folder.newFile("image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void decodesPngFileToBitmap() throws Exception {
        ImageSource source = ImageSource.create(writePng(80, 40));
        // The format and decoder are chosen, and the size is reported, before any bitmap is
        // decoded.
        assertEquals(ImageFileFormat.PNG, source.getImageFormat());
        assertTrue(source.getDecoder() instanceof NativeSupportedDecoder);
        assertEquals(80, source.getSize().width);
        assertEquals(40, source.getSize().height);

        Bitmap bitmap = source.getBitmap();
        assertEquals(80, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
        // Column 10 lies in the red half and column 70 in the green half.
        assertEquals(Color.RED, bitmap.getPixel(10, 20));
        assertEquals(Color.GREEN, bitmap.getPixel(70, 20));
    }

    @Test
    public void cropsRightHalfOfPng() throws Exception {
        ImageSource source = ImageSource.create(writePng(80, 40));
        // The image shown at 80x40 at the origin; the crop is its right half.
        Bitmap bitmap = source.getBitmap(new RectF(0, 0, 80, 40), new RectF(40, 0, 80, 40));
        // The crop is 40 by 40, and its column 5 is green, so it starts at x 40 of the image.
        assertEquals(40, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
        assertEquals(Color.GREEN, bitmap.getPixel(5, 20));
    }

    @Test
    public void decodesXmlVectorResourceToBitmap() {
        ImageSource source = ImageSource.create(R.drawable.imgly_icon_fallback);
        assertEquals(ImageFileFormat.XML_DRAWABLE, source.getImageFormat());
        assertTrue(source.getDecoder() instanceof XmlDrawableDecoder);
        assertTrue(source.isVector());
        float density = AppContext.getResources().getDisplayMetrics().density;
        // The vector's size is 24 dp converted to pixels: 24 at density 1, 48 at density 2.
        assertEquals(Math.round(24 * density), source.getSize().width);

        // A vector renders at any size.
        Bitmap bitmap = source.getBitmap(100, 100, true);
        assertEquals(100, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        assertEquals(0xFF3366CC, bitmap.getPixel(50, 50));
    }

    @Test
    public void missingFileIsUnsupportedAndDecodesNothing() {
        ImageSource source = ImageSource.create(Uri.fromFile(new File(folder.getRoot(), "missing.png")));
        // A missing file is not supported: it gets a NullDecoder, a width of 0, and a null bitmap
        // at any requested size.
        assertFalse(source.isSupportedImage());
        assertTrue(source.getDecoder() instanceof NullDecoder);
        assertEquals(0, source.getSize().width);
        assertEquals(null, source.getBitmap(10, 10, true));
    }
}
