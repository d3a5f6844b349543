package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Binds a FontPreviewItem: its font name as the label of the preview layout.
 */
public class FontPreviewViewHolder extends FontViewHolder {

    public FontPreviewViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
