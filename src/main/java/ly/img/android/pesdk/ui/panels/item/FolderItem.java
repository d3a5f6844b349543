/*
 * Folder entry holding a list of OptionItems. The list is kept in a new DataSourceArrayList filled
 * through setAll, not in the caller's list. Two folders are equal when their keys and option lists
 * are equal, while the hash uses the options only. Parceling appends the option list after the
 * KeyedItem fields. Reading falls back to an empty list when none is read.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.BaseAsset;
import ly.img.android.pesdk.utils.DataSourceArrayList;

import config.ConfigKey;
import stickerui.ListLayouts;

public class FolderItem extends KeyedItem {

    public static final Creator<FolderItem> CREATOR = new Creator<FolderItem>() {
        @Override
        public FolderItem createFromParcel(Parcel in) {
            return new FolderItem(in);
        }

        @Override
        public FolderItem[] newArray(int size) {
            return new FolderItem[size];
        }
    };
    @NonNull
    protected final DataSourceArrayList<OptionItem> options;

    public FolderItem(String key, String name, ImageSource thumbnailSource, @NonNull List<OptionItem> options) {
        super(key, name, thumbnailSource);
        this.options = new DataSourceArrayList<>();
        // The given list is loaded into a fresh DataSourceArrayList; the caller's list object
        // itself is not kept.
        this.options.setAll(options);
    }

    public FolderItem(String key, int nameResId, ImageSource thumbnailSource, @NonNull List<OptionItem> options) {
        super(key, nameResId, thumbnailSource);
        this.options = new DataSourceArrayList<>();
        this.options.setAll(options);
    }

    @Override
    @Deprecated
    public <T extends BaseAsset> T getConfig(ConfigKey<T> configKey) {
        return super.getConfig(configKey);
    }

    /**
     * Returns the internal list, so changes to it change this folder, its equality and its hash.
     */
    public ArrayList<OptionItem> getOptions() {
        return options;
    }

    @Override
    public boolean equals(Object o) {
        // Uses instanceof, so a FolderItem subclass can equal a plain FolderItem. This differs
        // from KeyedItem's exact-class check.
        return o instanceof FolderItem
                && this.key.equals(((FolderItem) o).key)
                && options.equals(((FolderItem) o).options);
    }

    @Override
    public int getLayout() {
        return ListLayouts.folderItem;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int hashCode() {
        // Equal folders have equal options, so hashing options alone stays consistent with equals.
        return options.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written with writeList but read back with DataSourceArrayList.readFromParcel; both sides
        // must agree on the format.
        dest.writeList(this.options);
    }

    protected FolderItem(Parcel in) {
        super(in);
        DataSourceArrayList<OptionItem> list = DataSourceArrayList.readFromParcel(in, OptionItem.class.getClassLoader());
        // A null result becomes an empty list, so options is never null after unparceling.
        options = list != null ? list : new DataSourceArrayList<OptionItem>();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
