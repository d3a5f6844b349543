package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Binds a BlendModeItem's name and thumbnail.
 */
public class BlendModeViewHolder extends DefaultViewHolder {

    public BlendModeViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
