/*
 * Abstract base for adapter list items. It holds a display name, an optional ImageSource thumbnail
 * and a dirty flag. Subclasses must supply equals and the flavor-free getLayout, and most refine
 * the view holder and parcel format. writeToParcel writes the name and then the thumbnail, and the
 * Parcel constructor reads them back in that order. Subclasses append their own fields after both.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.View;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

import app.AppContext;

public abstract class BaseItem implements AdapterItem {
    public static final String FLAVOR_OPTION_LIST = "FLAVOR_OPTION_LIST";
    public static final String FLAVOR_OPTION_LIST_FOLDER_SUBITEM = "FLAVOR_OPTION_LIST_FOLDER_SUBITEM";
    public static final String FLAVOR_QUICK_OPTION_LIST = "FLAVOR_QUICK_OPTION_LIST";
    public static final String FLAVOR_QUICK_OPTION_LIST_FOLDER_SUBITEM = "FLAVOR_QUICK_OPTION_LIST_FOLDER_SUBITEM";
    /**
     * Passed as the size by the no-argument getThumbnailBitmap.
     */
    protected static final int ORIGINAL_THUMBNAIL_SIZE = -1;
    /**
     * Starts true, so a new item reports dirty until setDirtyFlag(false) is called.
     */
    protected boolean isDirty = true;
    private String name;
    private ImageSource thumbnailSource;

    /**
     * Returns null when there is no source. The same size is used for both width and height.
     */
    private Bitmap createThumbnailBitmap(int size) {
        return thumbnailSource == null ? null : thumbnailSource.getBitmap(size, size, false);
    }

    @Override
    public abstract boolean equals(Object o);

    @Override
    public int getLayout(String flavor) {
        return getLayout();
    }

    public abstract int getLayout();

    public String getName() {
        return name;
    }

    public Bitmap getThumbnailBitmap() {
        return getThumbnailBitmap(ORIGINAL_THUMBNAIL_SIZE);
    }

    /**
     * Returns 0 when no thumbnail source is set.
     */
    public int getThumbnailResId() {
        return thumbnailSource != null ? thumbnailSource.getResourceId() : 0;
    }

    /**
     * In this class a null thumbnailSource makes getThumbnailResId return 0, so the lazy branch
     * only runs if a subclass overrides getThumbnailResId.
     */
    public ImageSource getThumbnailSource() {
        if (thumbnailSource == null && getThumbnailResId() != 0) {
            thumbnailSource = ImageSource.create(getThumbnailResId());
        }
        return thumbnailSource;
    }

    @NonNull
    @Override
    public Class<? extends ItemAdapter.ViewHolder> getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    /**
     * Same test as hasThumbnail here; subclasses such as SliderThumbnailItem override only this
     * one.
     */
    public boolean hasStaticThumbnail() {
        return thumbnailSource != null;
    }

    public boolean hasThumbnail() {
        return thumbnailSource != null;
    }

    public boolean isClickable() {
        return true;
    }

    @Override
    public boolean isDirty() {
        return isDirty;
    }

    @Override
    public void onBind(View itemLayout) {
    }

    @Override
    public void setDirtyFlag(boolean dirty) {
        isDirty = dirty;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbnailSource(@NonNull ImageSource thumbnailSource) {
        this.thumbnailSource = thumbnailSource;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeParcelable(this.thumbnailSource, flags);
    }

    /**
     * Overridable hook; both getThumbnailBitmap variants end up here unless a subclass overrides
     * them.
     */
    public Bitmap getThumbnailBitmap(int size) {
        return createThumbnailBitmap(size);
    }

    protected BaseItem() {

    }

    protected BaseItem(String name) {
        this(name, null);
    }

    protected BaseItem(String name, ImageSource thumbnailSource) {
        this.name = name;
        this.thumbnailSource = thumbnailSource;
    }

    /**
     * The resource is resolved once through the global context; afterwards the name is a plain
     * stored string.
     */
    protected BaseItem(int nameResId) {
        this(AppContext.getContext().getString(nameResId), null);
    }

    protected BaseItem(int nameResId, ImageSource thumbnailSource) {
        this(AppContext.getContext().getString(nameResId), thumbnailSource);
    }

    /**
     * Reads name then thumbnail, mirroring writeToParcel.
     */
    protected BaseItem(Parcel in) {
        this.name = in.readString();
        this.thumbnailSource = in.readParcelable(ImageSource.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
