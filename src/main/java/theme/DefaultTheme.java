package theme;

import ly.img.android.R;

/**
 * The editor's default theme.
 */
public final class DefaultTheme {
    public static final int DEFAULT = R.style.Theme_Imgly_Editor;

    private DefaultTheme() {
    }
}
