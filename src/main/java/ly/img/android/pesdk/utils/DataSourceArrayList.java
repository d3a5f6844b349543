package ly.img.android.pesdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list that tells its {@link ChangeListener}s about every change, so views and filtered copies
 * can follow it. A listener hears of a removal before the item is taken out (the data still holds
 * it at the index), of every other change after it is done.
 */
public class DataSourceArrayList<T> extends ArrayList<T> implements Parcelable {

    /**
     * Hears the changes of a {@link DataSourceArrayList}.
     */
    public interface ChangeListener {
        /**
         * An item was inserted at index.
         */
        void onItemsLoaded(List<?> data, int index);

        /**
         * The item at index is about to be removed.
         */
        void onItemsRemoved(List<?> data, int index);

        /**
         * The item at index was replaced.
         */
        void onItemsUpdated(List<?> data, int index);

        /**
         * The data of the item at index was loaded; the list itself is unchanged.
         */
        void onDataLoaded(List<?> data, int index);

        /**
         * The list was cleared or all its items replaced.
         */
        void onListCleared(List<?> data);

        /**
         * Items were inserted from startIndex up to (not including) endIndex.
         */
        void onRangeChanged(List<?> data, int startIndex, int endIndex);

        void onItemsSwapped(List<?> data, int fromIndex, int toIndex);

        void onItemsMoved(List<?> data, int fromIndex, int toIndex);
    }

    private final transient CopyOnWriteArrayList<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    public DataSourceArrayList() {
        super();
    }

    public DataSourceArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    public DataSourceArrayList(@NonNull Collection<? extends T> collection) {
        super(collection);
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes: the count, then each item.
     */
    @SuppressWarnings("unchecked")
    protected DataSourceArrayList(@NonNull Parcel in) {
        super();
        int size = in.readInt();
        ClassLoader loader = getClass().getClassLoader();
        for (int i = 0; i < size; i++) {
            super.add((T) in.readValue(loader));
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static <T> DataSourceArrayList<T> readFromParcel(@NonNull Parcel in, @Nullable ClassLoader loader) {
        int size = in.readInt();
        if (size < 0) return null;
        DataSourceArrayList<T> list = new DataSourceArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add((T) in.readValue(loader));
        }
        return list;
    }

    public void addChangeListener(@NonNull ChangeListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeChangeListener(@NonNull ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Replaces all items by the given ones; the listeners hear of it once, as a cleared list.
     */
    public void setAll(@NonNull List<? extends T> items) {
        super.clear();
        super.addAll(items);
        for (ChangeListener listener : listeners) listener.onListCleared(this);
    }

    @Override
    public boolean add(T item) {
        boolean added = super.add(item);
        int index = size() - 1;
        for (ChangeListener listener : listeners) listener.onItemsLoaded(this, index);
        return added;
    }

    @Override
    public void add(int index, T item) {
        super.add(index, item);
        for (ChangeListener listener : listeners) listener.onItemsLoaded(this, index);
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends T> items) {
        return addAll(size(), items);
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends T> items) {
        boolean changed = super.addAll(index, items);
        if (changed) {
            int endIndex = index + items.size();
            for (ChangeListener listener : listeners) listener.onRangeChanged(this, index, endIndex);
        }
        return changed;
    }

    @Override
    public T set(int index, T item) {
        T old = super.set(index, item);
        for (ChangeListener listener : listeners) listener.onItemsUpdated(this, index);
        return old;
    }

    @Override
    public T remove(int index) {
        for (ChangeListener listener : listeners) listener.onItemsRemoved(this, index);
        return super.remove(index);
    }

    @Override
    public boolean remove(@Nullable Object item) {
        int index = indexOf(item);
        if (index < 0) return false;
        remove(index);
        return true;
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> items) {
        boolean changed = false;
        for (int i = size() - 1; i >= 0; i--) {
            if (items.contains(get(i))) {
                remove(i);
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public void removeRange(int fromIndex, int toIndex) {
        for (int i = toIndex - 1; i >= fromIndex; i--) {
            for (ChangeListener listener : listeners) listener.onItemsRemoved(this, i);
        }
        super.removeRange(fromIndex, toIndex);
    }

    @Override
    public void clear() {
        super.clear();
        for (ChangeListener listener : listeners) listener.onListCleared(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(size());
        for (T item : this) {
            dest.writeValue(item);
        }
    }

    public static final Creator<DataSourceArrayList> CREATOR = new Creator<DataSourceArrayList>() {
        @Override
        public DataSourceArrayList createFromParcel(Parcel in) {
            return new DataSourceArrayList(in);
        }

        @Override
        public DataSourceArrayList[] newArray(int size) {
            return new DataSourceArrayList[size];
        }
    };
}
