package ly.img.android.opengl.textures;

import ly.img.android.R;

/**
 * GL texture base. Only the member the decoders use is here so far; the GL side adds the rest.
 */
public abstract class GlTexture {

    /**
     * The drawable shown where an XML drawable can't be loaded.
     */
    public static int fallbackDrawableId = R.drawable.imgly_icon_fallback;
}
