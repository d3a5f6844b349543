/*
 * List item carrying an int value, with an optional name and thumbnail. Equality is identity only,
 * and hashCode is not overridden, so the two stay consistent. The value is parceled after the
 * BaseItem fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

import common.ItemDefaults;

public class IntegerItem extends BaseItem {
    public static final Creator<IntegerItem> CREATOR = new Creator<IntegerItem>() {
        @Override
        public IntegerItem createFromParcel(Parcel in) {
            return new IntegerItem(in);
        }

        @Override
        public IntegerItem[] newArray(int size) {
            return new IntegerItem[size];
        }
    };
    protected int value;

    /**
     * Uses BaseItem's empty constructor, so name and thumbnail stay null.
     */
    public IntegerItem(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int getLayout() {
        return ItemDefaults.integerItem;
    }

    @NonNull
    @Override
    public Class<? extends ItemAdapter.ViewHolder> getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.value);
    }

    public IntegerItem(int value, String name, ImageSource thumbnailSource) {
        super(name, thumbnailSource);
        this.value = value;
    }

    public IntegerItem(int value, @StringRes int nameResId) {
        // The name resource is resolved at construction; no thumbnail is set.
        super(nameResId);
        this.value = value;
    }

    public IntegerItem(int value, @StringRes int nameResId, ImageSource thumbnailSource) {
        super(nameResId, thumbnailSource);
        this.value = value;
    }

    protected IntegerItem(Parcel in) {
        super(in);
        // Read after the BaseItem fields, matching writeToParcel.
        this.value = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity only: two separate items with value 5 are not equal.
        return obj == this;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
