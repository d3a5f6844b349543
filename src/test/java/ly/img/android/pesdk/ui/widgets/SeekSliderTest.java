/*
 * Drags a SeekSlider laid out at 1016 px across its track and records each listener call. The test
 * checks conversion of x to a value in the range, stepping, snapping to the snap value, clamping
 * at both ends, and a stop call only on release.
 */
package ly.img.android.pesdk.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeekSliderTest {

  @Test
  public void aDragGivesTheListenerValuesOnStepsSnappedNearTheSnapValueAndTheEndValue() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Measured and laid out by hand because the slider is never attached to a window.
    SeekSlider slider = new SeekSlider(activity);
    slider.measure(View.MeasureSpec.makeMeasureSpec(1016, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
    slider.layout(0, 0, 1016, 100);
    slider.setRange(-1f, 1f);
    // 100 steps over the range 2 gives a step of 0.02.
    slider.setSteps(100);
    slider.setSnapValue(0.5f);

    List<String> heard = new ArrayList<>();
    slider.setOnSeekBarChangeListener(new SeekSlider.OnSeekBarChangeListener() {
      @Override
      public void onSeekChanged(SeekSlider s, float value) {
        // Values are scaled by 100 and rounded so that the expected list compares whole numbers.
        heard.add("changed " + Math.round(value * 100));
      }

      @Override
      public void onSeekStopped(SeekSlider s, float value) {
        heard.add("stopped " + Math.round(value * 100));
      }
    });

    // The track starts and ends a thumb radius (8 px at density 1) inside the view.
    float thumb = 8 * activity.getResources().getDisplayMetrics().density;
    // With no qualifiers the density is 1, so thumb is 8 and the track is exactly 1000 px. For
    // example, x = 8 + 100 is 0.1 of the track, which maps to -1 + 2 × 0.1 = -0.8.
    float track = 1016 - 2 * thumb;
    touch(slider, MotionEvent.ACTION_DOWN, thumb + track * 0.2f / 2f);   // -0.8
    touch(slider, MotionEvent.ACTION_MOVE, thumb + track * 0.2333f);     // -0.5334 -> step -0.54
    touch(slider, MotionEvent.ACTION_MOVE, thumb + track * 0.735f);      // 0.47, within 2 steps of 0.5
    touch(slider, MotionEvent.ACTION_MOVE, -50f);                        // left of the track: min
    touch(slider, MotionEvent.ACTION_MOVE, 5000f);                       // right of the track: max
    touch(slider, MotionEvent.ACTION_UP, 5000f);

    // Only the up event produces a stopped call, and it carries the clamped value.
    assertEquals(List.of("changed -80", "changed -54", "changed 50", "changed -100", "changed 100", "stopped 100"), heard);
    assertEquals(1f, slider.getValue(), 0f);
  }

  private static void touch(View view, int action, float x) {
    long now = SystemClock.uptimeMillis();
    // y 50 is the vertical middle of the 100 px view.
    MotionEvent event = MotionEvent.obtain(now, now, action, x, 50f, 0);
    view.dispatchTouchEvent(event);
    // Dispatch is synchronous, so the event can go back to the pool right after.
    event.recycle();
  }
}
