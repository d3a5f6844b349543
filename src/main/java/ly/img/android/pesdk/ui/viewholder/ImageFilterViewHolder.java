package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Binds a ImageFilterItem's name and thumbnail.
 */
public class ImageFilterViewHolder extends DefaultViewHolder {

    public ImageFilterViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
