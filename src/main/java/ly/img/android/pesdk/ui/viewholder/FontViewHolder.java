package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Binds a FontItem: its font name as the label.
 */
public class FontViewHolder extends DefaultViewHolder {

    public FontViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
