package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Binds a FolderItem's name and thumbnail.
 */
public class FolderViewHolder extends DefaultViewHolder {

    public FolderViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
