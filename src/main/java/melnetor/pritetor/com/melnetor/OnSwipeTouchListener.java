/*
 * Passes each touch event to a GestureDetector and reports a fling as a left or right swipe. A
 * fling counts only when it moves more across than down and passes both a distance and a speed
 * threshold. Subclasses override the two empty callbacks.
 */
package melnetor.pritetor.com.melnetor;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Module: OnSwipeTouchListener
 *
 * Turns horizontal flings on a view into onSwipeLeft and onSwipeRight; override those.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Distance is compared in pixels and velocity in pixels per second, both with strict
     * greater-than.
     */
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claim the gesture, so the fling that follows reaches onFling
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling's start event can be null, and such a fling is not reported.
                if (e1 == null) {
                    return false;
                }
                float distanceX = e2.getX() - e1.getX();
                float distanceY = e2.getY() - e1.getY();
                // Example: a drag from x 100 to 600 at a constant y gives distanceX 500, more than
                // distanceY 0 and above 100, so it is a right swipe.
                if (Math.abs(distanceX) > Math.abs(distanceY)
                        && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD
                        && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (distanceX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result tells the view whether the touch was used; onDown returning true
        // keeps the rest of the gesture coming.
        return gestureDetector.onTouchEvent(event);
    }
}
