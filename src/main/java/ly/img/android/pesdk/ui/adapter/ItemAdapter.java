package ly.img.android.pesdk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ly.img.android.pesdk.ui.panels.item.BaseItem;
import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * RecyclerView adapter over a list of {@link AdapterItem}s. Each item names its layout and view
 * holder; one selectable item can be selected, and a click reaches the listener. A
 * {@link DataSourceArrayList} as data keeps the list in step with its changes.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> implements DataSourceArrayList.ChangeListener {

    /**
     * Hears clicks on the items of the list.
     */
    public interface OnItemClickListener<T extends AdapterItem> {
        void onItemClick(T item);
    }

    private List<? extends AdapterItem> data = new ArrayList<>();
    private final List<Integer> viewTypes = new ArrayList<>();
    private final List<Class<?>> holderClasses = new ArrayList<>();
    @Nullable
    private AdapterItem selectedItem = null;
    @Nullable
    private OnItemClickListener listener = null;
    private String flavor = BaseItem.FLAVOR_OPTION_LIST;
    @Nullable
    private RecyclerView recyclerView = null;

    /**
     * Replaces the items shown by the list.
     */
    public void setData(@Nullable List<? extends AdapterItem> data) {
        if (this.data instanceof DataSourceArrayList) {
            ((DataSourceArrayList<?>) this.data).removeChangeListener(this);
        }
        this.data = data != null ? data : Collections.<AdapterItem>emptyList();
        if (data instanceof DataSourceArrayList) {
            ((DataSourceArrayList<?>) data).addChangeListener(this);
        }
        refreshItems();
        notifyDataSetChanged();
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public List<AdapterItem> getData() {
        return (List<AdapterItem>) data;
    }

    /**
     * Marks every item dirty, so the next bind reloads it.
     */
    public void refreshItems() {
        for (AdapterItem item : data) {
            if (item != null) {
                item.setDirtyFlag(true);
            }
        }
    }

    /**
     * Sets the click listener; a Kotlin lambda or null is taken too.
     */
    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the item (null clears the selection) if it is selectable.
     */
    public void setSelection(@Nullable AdapterItem item) {
        if (item != null && !item.isSelectable()) {
            return;
        }
        AdapterItem old = selectedItem;
        selectedItem = item;
        if (old != null) {
            updateItem(old);
        }
        if (item != null) {
            updateItem(item);
        }
    }

    @Nullable
    public AdapterItem getSelectedItem() {
        return selectedItem;
    }

    /**
     * Position of the selected item, -1 if none.
     */
    public int getSelectedPosition() {
        return selectedItem != null ? data.indexOf(selectedItem) : -1;
    }

    /**
     * Rebinds the view of this item.
     */
    public void updateItem(@Nullable AdapterItem item) {
        int index = indexOf(item);
        if (index >= 0) {
            item.setDirtyFlag(true);
            notifyItemChanged(index);
        }
    }

    public AdapterItem getItem(int position) {
        return data.get(position);
    }

    public int indexOf(@Nullable AdapterItem item) {
        return item == null ? -1 : data.indexOf(item);
    }

    public int getItemPosition(@Nullable AdapterItem item) {
        return indexOf(item);
    }

    public void scrollToItem(@Nullable AdapterItem item) {
        int index = indexOf(item);
        if (recyclerView != null && index >= 0) {
            recyclerView.scrollToPosition(index);
        }
    }

    /**
     * The flavor {@link AdapterItem#getLayout(String)} is asked with: a vertical list shows the
     * items as an option list, a horizontal one as a quick option list.
     */
    public void setVerticalLayout(boolean verticalLayout) {
        this.flavor = verticalLayout ? BaseItem.FLAVOR_OPTION_LIST : BaseItem.FLAVOR_QUICK_OPTION_LIST;
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void moveItem(int from, int to) {
        List<AdapterItem> list = (List<AdapterItem>) data;
        list.add(to, list.remove(from));
        if (!(data instanceof DataSourceArrayList)) {
            // A DataSourceArrayList has told its removal and insertion already.
            notifyItemMoved(from, to);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per (layout, view holder) pair, so a recycled holder always fits.
        AdapterItem item = data.get(position);
        int layout = item.getLayout(flavor);
        Class<?> holderClass = item.getViewHolderClass();
        for (int i = 0; i < viewTypes.size(); i += 1) {
            int type = viewTypes.get(i);
            if (type == layout && holderClasses.get(i) == holderClass) {
                return i;
            }
        }
        viewTypes.add(layout);
        holderClasses.add(holderClass);
        return viewTypes.size() - 1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewTypes.get(viewType), parent, false);
        Class<?> holderClass = holderClasses.get(viewType);
        try {
            Constructor<?> constructor = holderClass.getConstructor(View.class);
            ViewHolder holder = (ViewHolder) constructor.newInstance(view);
            holder.adapter = this;
            return holder;
        } catch (Exception e) {
            throw new RuntimeException("Can't create " + holderClass.getName() + "(View)", e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AdapterItem item = data.get(position);
        holder.item = item;
        holder.bindData(item);
        holder.setSelectedState(item.equals(selectedItem));
        item.onBind(holder.itemView);
        item.setDirtyFlag(false);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @SuppressWarnings("unchecked")
    protected void onClick(ViewHolder holder) {
        AdapterItem item = holder.item;
        if (item == null) {
            return;
        }
        if (item.isSelectable()) {
            setSelection(item);
        }
        if (listener != null) {
            listener.onItemClick(item);
        }
    }

    @Override
    public void onItemsLoaded(List<?> data, int index) {
        notifyItemInserted(index);
    }

    @Override
    public void onItemsRemoved(List<?> data, int index) {
        if (selectedItem != null && index == getSelectedPosition()) {
            selectedItem = null;
        }
        notifyItemRemoved(index);
    }

    @Override
    public void onItemsUpdated(List<?> data, int index) {
        notifyItemChanged(index);
    }

    @Override
    public void onDataLoaded(List<?> data, int index) {
        notifyItemChanged(index);
    }

    @Override
    public void onListCleared(List<?> data) {
        notifyDataSetChanged();
    }

    @Override
    public void onRangeChanged(List<?> data, int startIndex, int endIndex) {
        notifyItemRangeInserted(startIndex, endIndex - startIndex);
    }

    @Override
    public void onItemsSwapped(List<?> data, int fromIndex, int toIndex) {
        notifyItemChanged(fromIndex);
        notifyItemChanged(toIndex);
    }

    @Override
    public void onItemsMoved(List<?> data, int fromIndex, int toIndex) {
        notifyItemMoved(fromIndex, toIndex);
    }

    /**
     * Binds an item of type DATA to the views of its layout; BIND is left to the subclasses.
     */
    public abstract static class ViewHolder<DATA extends AdapterItem, BIND> extends RecyclerView.ViewHolder implements View.OnClickListener {
        ItemAdapter adapter;
        AdapterItem item;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public abstract void bindData(DATA data);

        /**
         * Shows whether the bound item is the selected one.
         */
        public void setSelectedState(boolean selected) {
            itemView.setSelected(selected);
        }

        @Override
        public void onClick(View v) {
            if (adapter != null) {
                adapter.onClick(this);
            }
        }
    }
}
