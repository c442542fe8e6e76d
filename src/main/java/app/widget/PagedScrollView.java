/*
 * Lays its children side by side as pages the width of the view, scrolls them horizontally with
 * the finger and snaps to a page on release. onInterceptTouchEvent claims a gesture that moves
 * more sideways than vertically, or one that interrupts a snap. onTouchEvent then scrolls, and on
 * release it picks a page from the fling velocity or the nearest position. The Scroller and
 * VelocityTracker come from init, and computeScroll applies each animation step.
 */
package app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.Scroller;

public class PagedScrollView extends BaseViewGroup {

    private static final String TAG = PagedScrollView.class.getSimpleName();

    private int lastX = 0;
    private int lastY = 0;
    private int downX = 0;
    private int downY = 0;

    private Scroller scroller;

    private VelocityTracker velocityTracker;

    private int currentPage;
    private int pageWidth;
    private int pageCount;

    public PagedScrollView(Context context) {
        super(context);
    }

    public PagedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PagedScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Starts a 500 ms horizontal animation from the current offset; invalidate leads to
     * computeScroll, which moves the view step by step.
     */
    private void animateScrollBy(int dX, int dY) {
        scroller.startScroll(getScrollX(), 0, dX, 0, 500);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Returns false once the animation ends, which stops the postInvalidate loop.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        scroller = new Scroller(context);
        velocityTracker = VelocityTracker.obtain();
    }

    protected void layoutChildren(boolean changed, int l, int t, int r, int b) {
        pageWidth = r - l;
        pageCount = getChildCount();
        for (int i = 0; i < pageCount; i++) {
            // Each page is measured to exactly the view's size and placed at i * pageWidth, so
            // with width 1080 the third page spans 2160 to 3240.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
            getChildAt(i).layout(i * pageWidth, 0, (i + 1) * pageWidth, b - t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        boolean intercepted = false;

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // A touch during a running snap stops it where it is and claims the gesture, so
                // the user catches the page mid-animation.
                if (!scroller.isFinished()) {

                    scroller.abortAnimation();
                    intercepted = true;
                }

                break;

            case MotionEvent.ACTION_MOVE:

                int deltaX = x - downX;
                int deltaY = y - downY;

                intercepted = Math.abs(deltaX) > Math.abs(deltaY);
                break;

            case MotionEvent.ACTION_UP:
                intercepted = false;
                break;
        }

        // Both pairs are set from every event, so the intercept test measures movement since the
        // previous event, and lastX gives onTouchEvent its starting point.
        lastX = x;
        lastY = y;
        downX = x;
        downY = y;

        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        velocityTracker.addMovement(event);

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                break;

            case MotionEvent.ACTION_MOVE:

                int deltaX = x - lastX;
                int deltaY = y - lastY;

                // The content follows the finger: a 30 px drag to the right scrolls by -30.
                scrollBy(-deltaX, 0);
                break;

            case MotionEvent.ACTION_UP:

                int scrollX = getScrollX();
                int oldIdx = scrollX / pageWidth;

                // Velocity is in pixels per second. A fling of at least 50 moves one page from
                // currentPage, and a positive velocity (a swipe to the right) goes back a page.
                velocityTracker.computeCurrentVelocity(1000);
                float xVelocity = velocityTracker.getXVelocity();

                if (Math.abs(xVelocity) >= 50) {
                    currentPage = xVelocity > 0 ? currentPage - 1 : currentPage + 1;
                } else {
                    // Rounds to the nearest page: with width 1000 and scrollX 1600, (1600 + 500) /
                    // 1000 gives page 2.
                    currentPage = (scrollX + pageWidth / 2) / pageWidth;
                }

                // Keeps the page in range; with no children, the upper bound is -1, and max brings
                // the result to 0.
                currentPage = Math.max(0, Math.min(currentPage, pageCount - 1));

                animateScrollBy(currentPage * pageWidth - scrollX, 0);
                velocityTracker.clear();
                break;
        }

        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren(changed, l, t, r, b);
    }
}
