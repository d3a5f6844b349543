/*
 * Wraps a LinearLayout with a GestureDetector so that taps and four-direction flings anywhere over
 * the layout are reported to a GestureListener. Nothing is detected until setSwipeListener is
 * called. That call routes every touch event to a detector backed by SwipeGestureListener, which
 * classifies flings by distance and velocity.
 */
package app.inapp.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class GestureLayout extends LinearLayout {

    public interface GestureListener {
        void onTap();

        void onSwipeUp();

        void onSwipeDown();

        void onSwipeLeft();

        void onSwipeRight();
    }

    public GestureLayout(Context context) {
        super(context);
    }

    public void setSwipeListener(final GestureListener listener) {
        // Each call builds a fresh detector and replaces any earlier touch listener.
        final GestureDetector detector = new GestureDetector(getContext(), new SwipeGestureListener(listener));
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                // Returning true consumes every event, so the detector keeps receiving the move
                // and up events of a gesture that began with a down here.
                return true;
            }
        });

    }

    @Override
    public boolean performClick() {

        return super.performClick();

    }

    static class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        private final GestureListener listener;

        public SwipeGestureListener(GestureListener listener) {
            this.listener = listener;
        }

        // Swipe properties, you can change it to make the swipe
        // longer or shorter and speed
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            // Directions are tested in the order left, right, up, down, so a diagonal fling that
            // qualifies on both axes is reported only as horizontal. Example: x going from 400 to
            // 250 with velocityX -300 is 150 px left at speed 300, both above the limits, so
            // onSwipeLeft fires.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if (listener != null) {
                    listener.onSwipeLeft();
                }
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if (listener != null) {
                    listener.onSwipeRight();
                }
            } else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                if (listener != null) {
                    listener.onSwipeUp();
                }
            } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                if (listener != null) {
                    listener.onSwipeDown();
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }


        /**
         * The detector calls this only once it has ruled out a double tap; the tap counts as
         * handled only when a listener exists.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {


            if (listener != null) {
                listener.onTap();
                return true;
            }

            return super.onSingleTapConfirmed(e);
        }
    }


}
