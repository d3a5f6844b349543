package ly.img.android.pesdk.ui.adapter;

import android.os.Parcelable;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

/**
 * An entry of an {@link ItemAdapter}: it names its layout (per list flavor) and the view holder
 * that binds it.
 */
public interface AdapterItem extends Parcelable {

    @LayoutRes
    int getLayout(String flavor);

    @NonNull
    Class<? extends ItemAdapter.ViewHolder> getViewHolderClass();

    boolean isSelectable();

    boolean isDirty();

    void setDirtyFlag(boolean dirty);

    /**
     * Called each time the item is bound to its inflated layout.
     */
    void onBind(View itemLayout);
}
