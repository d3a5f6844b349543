/*
 * Records every change callback of a DataSourceArrayList through add, insert, set, remove, addAll
 * and setAll, with the index and the item found at that index at call time. It then checks that a
 * removed listener hears nothing more.
 */
package ly.img.android.pesdk.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataSourceArrayListTest {

    /**
     * Writes each call as "name index [end] item-at-index", the item read from the list when
     * the listener is called.
     */
    private static class Recorder implements DataSourceArrayList.ChangeListener {
        final List<String> calls = new ArrayList<>();

        private void record(String name, List<?> data, int index) {
            // An index at or past the list's size is written as "-" instead of reading out of
            // bounds.
            calls.add(name + " " + index + " " + (index < data.size() ? data.get(index) : "-"));
        }

        @Override public void onItemsLoaded(List<?> data, int index) { record("loaded", data, index); }
        @Override public void onItemsRemoved(List<?> data, int index) { record("removed", data, index); }
        @Override public void onItemsUpdated(List<?> data, int index) { record("updated", data, index); }
        @Override public void onDataLoaded(List<?> data, int index) { record("data", data, index); }
        /**
         * Records the list's size at the moment of the call, not an index.
         */
        @Override public void onListCleared(List<?> data) { calls.add("cleared " + data.size()); }
        @Override public void onRangeChanged(List<?> data, int start, int end) { calls.add("range " + start + " " + end); }
        @Override public void onItemsSwapped(List<?> data, int from, int to) { calls.add("swapped"); }
        @Override public void onItemsMoved(List<?> data, int from, int to) { calls.add("moved"); }
    }

    @Test
    public void listenerHearsEachChangeWithItsIndex() {
        DataSourceArrayList<String> list = new DataSourceArrayList<>();
        Recorder recorder = new Recorder();
        list.addChangeListener(recorder);

        list.add("a");
        list.add("c");
        // The insert is heard after the item is in place: "loaded 1 b" reads b at index 1.
        list.add(1, "b");
        // On [a, b, c], set at 2 reports the new item C.
        list.set(2, "C");
        // A removal is told while the item is still in the list.
        list.remove("b");
        // The two items land at indices 2 and 3 of [a, C], heard as one range call with start 2
        // and end 4.
        list.addAll(Arrays.asList("d", "e"));
        // setAll is heard as a single cleared call, when the list holds the three new items.
        list.setAll(Arrays.asList("x", "y", "z"));

        assertEquals(Arrays.asList(
                "loaded 0 a",
                "loaded 1 c",
                "loaded 1 b",
                "updated 2 C",
                "removed 1 b",
                "range 2 4",
                "cleared 3"), recorder.calls);
        assertEquals(Arrays.asList("x", "y", "z"), list);

        list.removeChangeListener(recorder);
        list.clear();
        // The count stays at 7, so the clear after removal reached no listener.
        assertEquals(7, recorder.calls.size());
    }
}
