/*
 * A list option that carries a Paint.Align value next to its button id, so the UI can show and
 * change the alignment the option stands for.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Paint;
import android.os.Parcel;

/**
 * The alignment option (option 5): holds the alignment of the selected text layer.
 */
public class AlignmentOptionItem extends ActionOptionItem {

    public static final Creator<AlignmentOptionItem> CREATOR = new Creator<AlignmentOptionItem>() {
        @Override
        public AlignmentOptionItem createFromParcel(Parcel source) {
            return new AlignmentOptionItem(source);
        }

        @Override
        public AlignmentOptionItem[] newArray(int size) {
            return new AlignmentOptionItem[size];
        }
    };

    private Paint.Align align;

    public AlignmentOptionItem(int buttonId, Paint.Align align) {
        super(buttonId);
        this.align = align;
    }

    protected AlignmentOptionItem(Parcel in) {
        super(in);
        // The alignment is stored as its enum ordinal and read back through values(); for example,
        // Paint.Align.CENTER goes through as 1. It must be read after super(in) to match the order
        // writeToParcel uses.
        align = Paint.Align.values()[in.readInt()];
    }

    public Paint.Align getAlign() {
        return align;
    }

    public void setValue(Paint.Align align) {
        this.align = align;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // ordinal() needs align to be non-null when the item is written.
        dest.writeInt(align.ordinal());
    }
}
