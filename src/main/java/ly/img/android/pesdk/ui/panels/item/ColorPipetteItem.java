/*
 * A ColorItem that can also carry an x and y position, where NaN means there is no position. The
 * public constructor leaves both values NaN, so hasPosition is false until a parcel supplies real
 * values. The two floats are written after ColorItem's fields. Equality comes from ColorItem, so
 * two of these with the same colour but different positions are equal.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.model.config.ColorAsset;

/**
 * A colour taken with the pipette from the image, with the place (image coordinates) where it was
 * taken, if known.
 */
public class ColorPipetteItem extends ColorItem {

    public static final Creator<ColorPipetteItem> CREATOR = new Creator<ColorPipetteItem>() {
        @Override
        public ColorPipetteItem createFromParcel(Parcel in) {
            return new ColorPipetteItem(in);
        }

        @Override
        public ColorPipetteItem[] newArray(int size) {
            return new ColorPipetteItem[size];
        }
    };

    private float positionX = Float.NaN;
    private float positionY = Float.NaN;

    public ColorPipetteItem(@StringRes int name, @NonNull ColorAsset data) {
        super(name, data);
    }

    protected ColorPipetteItem(Parcel in) {
        super(in);
        positionX = in.readFloat();
        positionY = in.readFloat();
    }

    public boolean hasPosition() {
        // Both coordinates must be numbers; a single NaN is enough to report no position.
        return !Float.isNaN(positionX) && !Float.isNaN(positionY);
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(positionX);
        dest.writeFloat(positionY);
    }
}
