/*
 * Slider entry whose thumbnail is picked by the current level from a LevelThumbnailSource, built
 * from start and end icons. setLevel only stores the value; the next getThumbnailBitmap call uses
 * it. hasStaticThumbnail reports false because the image depends on the level. The thumbnail
 * source and then the level are parceled after NamedItem's fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.utils.LevelThumbnailSource;
import ly.img.android.pesdk.ui.widgets.NamedItem;

import resources.IconResources;

public class SliderThumbnailItem extends NamedItem {

    public static final Creator<SliderThumbnailItem>
            CREATOR = new Creator<SliderThumbnailItem>() {
        @Override
        public SliderThumbnailItem createFromParcel(Parcel in) {
            return new SliderThumbnailItem(in);
        }

        @Override
        public SliderThumbnailItem[] newArray(int size) {
            return new SliderThumbnailItem[size];
        }
    };
    private LevelThumbnailSource thumbnails;
    private int level;

    public SliderThumbnailItem(@StringRes int resId, int level) {
        super(resId);
        this.level = level;
        // Built once from two fixed icon sources; only the level changes later.
        thumbnails = new LevelThumbnailSource(
                ImageSource.create(IconResources.sliderThumbnailStart),
                ImageSource.create(IconResources.sliderThumbnailEnd)
        );
    }

    /**
     * Only stores the level; nothing here marks the item dirty or redraws it.
     */
    public void setLevel(int level) {
        this.level = level;
    }


    @Override
    public Bitmap getThumbnailBitmap() {
        // The 1 has no effect, because the sized overload ignores its size.
        return getThumbnailBitmap(1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Thumbnail source and then level; the Parcel constructor reads them back in the same
        // order.
        dest.writeParcelable(this.thumbnails, flags);
        dest.writeInt(this.level);
    }

    @Override
    public Bitmap getThumbnailBitmap(int size) {
        // the size is ignored
        return thumbnails.getThumbnail(level);
    }

    @Override
    public boolean hasStaticThumbnail() {
        // Returns false even though a thumbnail exists, because the image varies with the level.
        return false;
    }

    protected SliderThumbnailItem(Parcel in) {
        super(in);
        this.thumbnails = in.readParcelable(LevelThumbnailSource.class.getClassLoader());
        this.level = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
