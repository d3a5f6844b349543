/*
 * Describes one selectable frame entry with an identifier, a name given as resource id or string,
 * and a thumbnail, bound to FrameViewHolder. The layout depends on the key, so the entry keyed
 * imgly_frame_none is drawn differently from every other frame.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import itemresources.LayoutIds;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.FrameViewHolder;

/**
 * This item represents a frame
 */

public class FrameItem extends KeyedItem {

    public static final Creator<FrameItem> CREATOR = new Creator<FrameItem>() {
        @Override
        public FrameItem createFromParcel(Parcel source) {
            return new FrameItem(source);
        }

        @Override
        public FrameItem[] newArray(int size) {
            return new FrameItem[size];
        }
    };

    public FrameItem(String identifier, int name, ImageSource thumbnail) {
        super(identifier, name, thumbnail);
    }

    public FrameItem(String identifier, String name, ImageSource thumbnail) {
        super(identifier, name, thumbnail);
    }

    @Override
    @NonNull
    public Class<? extends ItemAdapter.ViewHolder> getViewHolderClass() {
        return FrameViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * The comparison starts from the literal, so a null key falls through to frame_item instead of
     * throwing, and any other key, however close, also gets frame_item.
     */
    @Override
    public int getLayout() {
        // The "no frame" item uses its own layout
        if ("imgly_frame_none".equals(getKey())) {
            return LayoutIds.frame_none_item;
        }

        return LayoutIds.frame_item;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Restores only KeyedItem state, so the key that drives getLayout must come back through
     * super.
     */
    protected FrameItem(Parcel in) {
        super(in);
    }
}
