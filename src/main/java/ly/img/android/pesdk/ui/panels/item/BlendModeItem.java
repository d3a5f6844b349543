/*
 * List item wrapping one AssetMode. The enum constant's name becomes the key. Equality and hash
 * depend only on the mode, so name and thumbnail are ignored. The mode is parceled as its ordinal
 * after the KeyedItem fields, with -1 standing for null.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.export.AssetMode;
import blendui.BlendModeLayouts;

import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.BlendModeViewHolder;

public class BlendModeItem extends KeyedItem {
    public static final Creator<BlendModeItem> CREATOR = new Creator<BlendModeItem>() {
        @Override
        public BlendModeItem createFromParcel(Parcel in) {
            return new BlendModeItem(in);
        }

        @Override
        public BlendModeItem[] newArray(int size) {
            return new BlendModeItem[size];
        }
    };
    protected AssetMode blendMode;

    public BlendModeItem(@StringRes int resId, AssetMode blendMode) {
        // blendMode.name() is called before anything is stored, so a null mode throws
        // NullPointerException here.
        super(blendMode.name(), resId);

        this.blendMode = blendMode;
    }

    public AssetMode getBlendMode() {
        return blendMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BlendModeItem that = (BlendModeItem) o;

        // Compares only the mode; key and name are not checked, although the key derives from the
        // mode.
        return blendMode == that.blendMode;

    }

    @Override
    public int getLayout() {
        return BlendModeLayouts.blendModeItem;
    }

    @NonNull
    @Override
    public Class<? extends ItemAdapter.ViewHolder> getViewHolderClass() {
        return BlendModeViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals: items with the same mode hash the same, and a null mode hashes to 0.
        return blendMode != null ? blendMode.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes the ordinal, e.g. 2 for the third declared constant. Reordering AssetMode's
        // constants therefore changes which mode an existing parcel decodes to.
        dest.writeInt(this.blendMode == null ? -1 : this.blendMode.ordinal());
    }

    protected BlendModeItem(Parcel in) {
        super(in);
        int tmpBlendMode = in.readInt();
        // -1 maps back to null; any other value indexes AssetMode.values().
        this.blendMode = tmpBlendMode == -1 ? null : AssetMode.values()[tmpBlendMode];
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
