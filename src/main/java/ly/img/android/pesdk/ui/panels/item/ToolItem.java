/*
 * Describes a tool button with an id, a name resource and an icon, shown through DefaultViewHolder
 * in the tool_item layout. It reports itself as not selectable, and it has no string-name
 * constructor, so names always come as resource ids.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import common.ItemDefaults;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

public class ToolItem extends KeyedItem {


    public static final Creator<ToolItem> CREATOR = new Creator<ToolItem>() {
        @Override
        public ToolItem createFromParcel(Parcel source) {
            return new ToolItem(source);
        }

        @Override
        public ToolItem[] newArray(int size) {
            return new ToolItem[size];
        }
    };

    /**
     * The id is passed to KeyedItem as the key for this tool.
     */
    public ToolItem(String id, int toolName, ImageSource toolIcon) {
        super(id, toolName, toolIcon);
    }

    @Override
    @NonNull
    public Class<? extends ItemAdapter.ViewHolder> getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public int getLayout() {
        return ItemDefaults.tool_item;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected ToolItem(Parcel in) {
        super(in);
    }
}
