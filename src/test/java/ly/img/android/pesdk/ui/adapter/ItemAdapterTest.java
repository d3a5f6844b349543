/*
 * Tests the item adapter in a horizontal list: bound items become children, a click selects an
 * item and reaches the click listener, and edits to the data-source list reach the adapter until
 * setData replaces that list. setUp fixes the list at 2000 by 200 pixels with three items, so all
 * of them are laid out and a child's index equals its adapter position. layout() repeats that
 * measure and layout pass, and each test runs it after a change so the children are rebound before
 * they are read.
 */
package ly.img.android.pesdk.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.R;
import ly.img.android.pesdk.ui.panels.item.IntegerItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.DataSourceArrayList;

@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {

  private HorizontalListView listView;
  private ItemAdapter adapter;
  private DataSourceArrayList<IntegerItem> items;

  @Before
  public void setUp() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    listView = new HorizontalListView(activity);
    listView.setItemAnimator(null);
    activity.setContentView(listView, new ViewGroup.LayoutParams(2000, 200));
    items = new DataSourceArrayList<>();
    for (int i = 0; i < 3; i += 1) {
      items.add(new IntegerItem(i, "Item " + i, null));
    }
    adapter = new ItemAdapter();
    adapter.setData(items);
    listView.setAdapter(adapter);
    layout();
  }

  private void layout() {
    listView.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
    listView.layout(0, 0, 2000, 200);
  }

  private String labelOf(int position) {
    View child = listView.getChildAt(position);
    return ((TextView) child.findViewById(R.id.imgly_item_label)).getText().toString();
  }

  @Test
  public void theDataIsShownAndAClickSelectsTheItemAndReachesTheListener() {
    assertEquals(3, listView.getChildCount());
    assertEquals("Item 1", labelOf(1));

    List<Object> clicked = new ArrayList<>();
    adapter.setOnItemClickListener(clicked::add);
    listView.getChildAt(1).performClick();
    // Lays out again so the click's new selection is bound to the children before their selected
    // state is read.
    layout();

    assertEquals(1, clicked.size());
    assertSame(items.get(1), clicked.get(0));
    assertEquals(1, adapter.getSelectedPosition());
    assertTrue(listView.getChildAt(1).isSelected());
    assertFalse(listView.getChildAt(0).isSelected());
  }

  @Test
  public void aChangeOfTheDataSourceListUpdatesTheAdapter() {
    // Only the data-source list changes here; the adapter is expected to pick the addition up on
    // its own.
    items.add(new IntegerItem(3, "Item 3", null));
    layout();
    assertEquals(4, listView.getChildCount());
    assertEquals("Item 3", labelOf(3));

    items.remove(0);
    layout();
    assertEquals(3, listView.getChildCount());
    // With Item 0 removed, every item moves one place left, so child 0 now shows Item 1.
    assertEquals("Item 1", labelOf(0));

    // A replaced list no longer reaches the adapter.
    adapter.setData(new ArrayList<IntegerItem>());
    items.add(new IntegerItem(4, "Item 4", null));
    layout();
    // The item added to the old list after the replacement leaves the count at zero.
    assertEquals(0, adapter.getItemCount());
  }
}
