/*
 * Holds an immutable pixel width and height, built from two ints, a {width, height} array, such an
 * array plus rotation degrees, or a Parcel. Equality and hashing go by both sides. writeToParcel
 * writes width then height, the same order in which the Parcel constructor reads them back.
 */
package geometry;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * The pixel size of an image. Immutable.
 */
public class ImageSize implements Parcelable {

    /**
     * No size: 0 x 0.
     */
    public static final ImageSize EMPTY = new ImageSize(0, 0);

    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public ImageSize(@NonNull int[] size) {
        // The array needs at least two elements; a shorter one throws
        // ArrayIndexOutOfBoundsException.
        this(size[0], size[1]);
    }

    /**
     * A size of {width, height}, turned by rotation degrees: 90 and 270 swap the sides.
     */
    public ImageSize(@NonNull int[] size, int rotation) {
        // Any rotation that is not a multiple of 180 swaps the sides: {1920, 1080} at 90 or -90
        // gives 1080 x 1920, while at 180 it stays 1920 x 1080.
        this(rotation % 180 == 0 ? size[0] : size[1], rotation % 180 == 0 ? size[1] : size[0]);
    }

    protected ImageSize(Parcel in) {
        this(in.readInt(), in.readInt());
    }

    /**
     * @return width / height, 0 for an empty size.
     */
    public double getAspect() {
        // A zero height gives 0 rather than infinity or NaN.
        return height == 0 ? 0 : width / (double) height;
    }

    public boolean isEmpty() {
        // Negative sides count as empty too.
        return width <= 0 || height <= 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageSize)) return false;
        ImageSize that = (ImageSize) o;
        return width == that.width && height == that.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @NonNull
    @Override
    public String toString() {
        return "ImageSize{" + width + "x" + height + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<ImageSize> CREATOR = new Creator<ImageSize>() {
        @Override
        public ImageSize createFromParcel(Parcel in) {
            return new ImageSize(in);
        }

        @Override
        public ImageSize[] newArray(int size) {
            return new ImageSize[size];
        }
    };
}
