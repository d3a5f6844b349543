package defaults;

import android.net.Uri;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Image sources shared as defaults.
 */
public final class ImageSourceDefaults {
    /** A source with no image: its size is empty and it yields no bitmap. */
    public static final ImageSource EMPTY_SOURCE = ImageSource.create((Uri) null);

    private ImageSourceDefaults() {
    }
}
