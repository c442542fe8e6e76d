/*
 * Robolectric tests for two layouts: a flow layout that wraps children into rows and spreads each
 * row's spare width over its gaps, and a paged horizontal scroller that snaps to a page after a
 * drag. The exactly helper builds EXACTLY measure specs and is shared with the drawing tests.
 * Drags are replayed as timed touch events, then the main looper is idled so the snap has finished
 * before scroll positions are read.
 */
package app.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutTest {

    private final Application app = RuntimeEnvironment.getApplication();

    static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    @Test
    public void flowWrapsRowsAndSharesSpareWidthBetweenGaps() {
        FlowLayout flow = new FlowLayout(app);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "40px")
                .addAttribute(android.R.attr.layout_height, "20px").build();
        View[] children = new View[3];
        for (int i = 0; i < 3; i++) {
            children[i] = new View(app);
            flow.addView(children[i], flow.generateLayoutParams(attrs));
        }
        // Three 40 px children in 100 px: two fit in a row (80 px) and the third wraps, so two 20
        // px rows make the height 40.
        flow.measure(exactly(100), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(40, flow.getMeasuredHeight());
        flow.layout(0, 0, 100, 40);

        // Row one holds two children and its 20 px spare widens the one gap; the third wraps.
        assertEquals(0, children[0].getLeft());
        // 40 px for the first child plus the widened 20 px gap gives 60.
        assertEquals(60, children[1].getLeft());
        assertEquals(0, children[2].getLeft());
        assertEquals(20, children[2].getTop());
        assertEquals(40, children[2].getWidth());
    }

    @Test
    public void pagerSnapsToNearestPageFlingsOnePageAndStaysInRange() {
        PagedScrollView pager = new PagedScrollView(app);
        for (int i = 0; i < 3; i++) {
            pager.addView(new View(app));
        }
        pager.measure(exactly(100), exactly(50));
        pager.layout(0, 0, 100, 50);
        // Each page child gets the pager's full 100 px width and they sit side by side, so child 2
        // starts at 200.
        assertEquals(200, pager.getChildAt(2).getLeft());
        assertEquals(100, pager.getChildAt(2).getWidth());

        drag(pager, 300, 90, 50, 30, 30);   // slow drag to 60: nearest page is 1
        assertEquals(100, pager.getScrollX());
        drag(pager, 10, 50, 40, 30);        // quick 20 px fling: one page on
        assertEquals(200, pager.getScrollX());
        drag(pager, 10, 50, 40, 30);        // past the last page: stays on page 2
        assertEquals(200, pager.getScrollX());
        drag(pager, 300, 30, 70, 70);       // slow drag back by 40 to 160: page 2 again
        assertEquals(200, pager.getScrollX());
        drag(pager, 10, 30, 40, 50);        // quick 20 px fling back: one page back
        assertEquals(100, pager.getScrollX());
    }

    /**
     * Sends a down at xs[0], moves at the middle points and an up at the last, stepMs apart in
     * event time, all at y 25.
     */
    private static void drag(PagedScrollView pager, long stepMs, int... xs) {
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(start, start + i * stepMs, action, xs[i], 25, 0);
            pager.dispatchTouchEvent(event);
            event.recycle();
        }
        // Idles past the gesture's length plus 600 ms so any settle animation is done, then calls
        // computeScroll so the view takes up the scroller's position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(xs.length * stepMs + 600));
        pager.computeScroll();
    }
}
