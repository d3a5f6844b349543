package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Binds a FrameItem's name and thumbnail.
 */
public class FrameViewHolder extends DefaultViewHolder {

    public FrameViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
