package element;

import androidx.annotation.NonNull;

import geometry.ImageSize;

/**
 * The size of a laid out element (a line of a text design), with its top left corner.
 */
public class ElementSize {
    private float left;
    private float top;
    private float width;
    private float height;

    public ElementSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public ElementSize(@NonNull ImageSize size) {
        this(size.width, size.height);
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * Sets the height from the width, so that width / height is the given ratio.
     */
    public void setAspectRatio(float aspectRatio) {
        this.height = width / aspectRatio;
    }
}
