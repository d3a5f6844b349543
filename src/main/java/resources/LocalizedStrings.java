package resources;

import ly.img.android.R;

/**
 * Messages that the layers show as toasts.
 */
public final class LocalizedStrings {
    public static final int toastMessage = R.string.imgly_ui_brush_toast_no_paint;

    private LocalizedStrings() {
    }
}
