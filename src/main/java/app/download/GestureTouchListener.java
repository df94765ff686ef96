/*
 * Turns a touch sequence into a swipe direction or a click. ACTION_DOWN records the start point
 * and resets to None. ACTION_UP measures how far the touch moved, judged against a 100-pixel
 * threshold. The listener is called for every event, including moves, with the current gesture, so
 * it must be set before touches arrive.
 */
package app.download;

import android.view.MotionEvent;
import android.view.View;

public class GestureTouchListener implements View.OnTouchListener {

    private float upY;
    private Gesture gesture = Gesture.None;
    private GestureListener listener;
    private boolean consumeEvents = false;
    private boolean active = false;
    private float upX;
    private float downX;
    private float downY;

    public enum Gesture {LR, RL, TB, BT, None, Click}

    public interface GestureListener {
        void onGesture(Gesture gesture);
    }

    public void setConsumeEvents(boolean isConsumable) {
        this.consumeEvents = isConsumable;
    }

    public void setGestureListener(GestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                // On down, only the start position is recorded; the gesture is decided on up.
                gesture = Gesture.None;
                break;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();
                // The deltas are down minus up, so a positive value means the finger moved left or
                // up. For example, down x=300 and up x=120 gives deltaX=180, which exceeds 100 and
                // is positive, so the result is RL.
                float deltaX = downX - upX;
                float deltaY = downY - upY;
                gesture = Gesture.Click;

                // A move of exactly 100 does not count. If neither axis exceeds 100, the result
                // stays Click.
                if (Math.abs(deltaX) > 100) {
                    if (deltaX < 0) {
                        gesture = Gesture.LR;
                    }
                    if (deltaX > 0) {
                        gesture = Gesture.RL;
                    }
                }
                // The vertical axis is checked last, so it wins when both axes pass the threshold.
                // Down (0,0) and up (150,200) first give LR, then TB.
                if (Math.abs(deltaY) > 100) {
                    if (deltaY < 0) {
                        gesture = Gesture.TB;
                    }
                    if (deltaY > 0) {
                        gesture = Gesture.BT;
                    }
                }
                break;
            }
        }

        // For ACTION_MOVE the gesture is unchanged, so between down and up the listener receives
        // None.
        listener.onGesture(gesture);
        // A false return passes the event on to the view. If nothing consumes ACTION_DOWN,
        // ACTION_UP never arrives and no gesture is reported.
        return consumeEvents;
    }
}
