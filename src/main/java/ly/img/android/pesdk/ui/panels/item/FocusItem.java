/*
 * Builds list entries for the focus modes from a plain int mode: the same int is stored as the
 * IntegerItem value, mapped to a name id through toFocusType and to a thumbnail through
 * toFocusKind. getFocusSettingsType later maps the stored value back to a FocusSettings.MODE, so
 * the three switches must cover the same 0 to 4 range in step; any other number throws
 * RuntimeException.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import common.ItemDefaults;
import focus.FocusIcons;
import focus.FocusIds;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.FocusSettings;

/**
 * An adapterItem for the focus types
 */

public class FocusItem extends IntegerItem {


    public static final Creator<FocusItem> CREATOR = new Creator<FocusItem>() {
        @Override
        public FocusItem createFromParcel(Parcel source) {
            return new FocusItem(source);
        }

        @Override
        public FocusItem[] newArray(int size) {
            return new FocusItem[size];
        }
    };

    /**
     * The given value should be one of the constants in {@link FocusSettings.MODE}, otherwise it
     * would throws a {@link RuntimeException}
     *
     * @param focusMode
     *  one of the {@link FocusSettings.MODE}, otherwise it
     *  throws a {@link RuntimeException}
     */
    public FocusItem(final int focusMode) {
        // Both mapping calls run while the super arguments are evaluated, so an unsupported mode
        // such as 5 throws before the item exists. Example: mode 2 gives value 2, name
        // FocusIds.focus_mirrored and icon FocusIcons.focus_mirrored.
        super(focusMode, toFocusType(focusMode), ImageSource.create(toFocusKind(focusMode)));
    }

    /**
     * Returns the FocusIds entry that the constructor passes as the item's name, for modes 0 to 4
     * only.
     */
    static int toFocusType(final int focusType) {
        switch (focusType) {
            case 0:
                return FocusIds.focus_no_focus;
            case 1:
                return FocusIds.focus_radial;
            case 2:
                return FocusIds.focus_mirrored;
            case 3:
                return FocusIds.focus_linear;
            case 4:
                return FocusIds.focus_gaussian;
            default:
                throw new RuntimeException("Unsupported focus mode.");
        }
    }


    /**
     * This method return got the resource id of the preview thumbnail image
     *
     * @param type one of the {@link FocusSettings.MODE} type
     * @return int of the source id of the drawable
     */
    public static int toFocusKind(final int type) {
        switch (type) {
            case 0:
                return FocusIcons.focus_no_focus;
            case 1:
                return FocusIcons.focus_radial;
            case 2:
                return FocusIcons.focus_mirrored;
            case 3:
                return FocusIcons.focus_linear;
            case 4:
                return FocusIcons.focus_gaussian;
            default:
                throw new RuntimeException("Unsupported focus mode.");
        }
    }

    /**
     * This method converts the focus type value into object of {@link FocusSettings.MODE}
     *
     * @return {@link FocusSettings.MODE} object representing the value of the item.
     */
    public FocusSettings.MODE getFocusSettingsType() {
        // Reads the value stored at construction or restored through IntegerItem; value 2 maps to
        // MIRRORED, and a value outside 0 to 4 throws.
        final int value = getValue();

        switch (value) {
            case 0:
                return FocusSettings.MODE.NO_FOCUS;
            case 1:
                return FocusSettings.MODE.RADIAL;
            case 2:
                return FocusSettings.MODE.MIRRORED;
            case 3:
                return FocusSettings.MODE.LINEAR;
            case 4:
                return FocusSettings.MODE.GAUSSIAN;
            default:
                throw new RuntimeException("Unsupported focus mode.");
        }
    }

    /**
     * Reports a static thumbnail, matching the fixed FocusIcons image set in the constructor and
     * the static_thumbnail_item layout below.
     */
    @Override
    public boolean hasStaticThumbnail() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getLayout() {
        return ItemDefaults.static_thumbnail_item;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads back only what IntegerItem wrote, since writeToParcel here adds nothing of its own.
     */
    protected FocusItem(Parcel in) {
        super(in);
    }
}
