package app.widget;

import android.view.MotionEvent;
import android.view.View;

public class TouchTracker implements View.OnTouchListener {

    private TouchRingView ringView;

    public TouchTracker(TouchRingView view) {

        ringView = view;
        // Clears any listener already on the view. Because null is not a TouchTracker, followTouch
        // stays true. The tracker does not register itself here.
        ringView.setTrackingListener(null);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        boolean finished = false;

        // Compares the unmasked action, so pointer events leave the point unchanged and return
        // false.
        switch (motionEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:

                ringView.setTouchPoint(motionEvent.getX(), motionEvent.getY());
                finished = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // -1 marks the touch as released or cancelled, which centres the knob.
                ringView.setTouchPoint(-1, -1);
                finished = true;
                break;
        }

        return finished;
    }
}
