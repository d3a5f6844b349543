/*
 * Abstract item identified by a string key. The key alone decides equality, hashing and config
 * lookup. The key is parceled after the BaseItem fields, and the Parcel constructor reads it back
 * in that order.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.BaseAsset;

import app.AppContext;

import config.ConfigKey;

public abstract class KeyedItem extends BaseItem {

    @NonNull
    protected final String key;

    /**
     * Creates an item with a null name and no thumbnail.
     */
    protected KeyedItem(String key) {
        this(key, (String) null);
    }

    public <T extends BaseAsset> T getConfig(ConfigKey<T> configKey) {
        // Looks up the asset whose id equals this item's key.
        return configKey.findById(getKey());
    }

    @NonNull
    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so two different subclasses with the same key are not
        // equal.
        if (o == null || getClass() != o.getClass()) return false;

        KeyedItem item = (KeyedItem) o;

        return getKey().equals(item.getKey());
    }

    @Override
    public int hashCode() {
        // Hashes the key only, consistent with equals.
        return getKey().hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.key);
    }

    protected KeyedItem(String key, String name) {
        this(key, name, null);
    }

    protected KeyedItem(String key, String name, ImageSource thumbnailSource) {
        super(name, thumbnailSource);
        this.key = key;
    }

    protected KeyedItem(String key, int nameResId) {
        // The name resource is resolved at construction through the global context; no thumbnail
        // is set.
        this(key, AppContext.getContext().getString(nameResId), null);
    }

    protected KeyedItem(String key, int nameResId, ImageSource thumbnailSource) {
        this(key, AppContext.getContext().getString(nameResId), thumbnailSource);
    }

    protected KeyedItem(Parcel in) {
        super(in);
        // The key is read last, after BaseItem's name and thumbnail, as writeToParcel wrote it.
        this.key = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
