/*
 * Robolectric tests that measure, lay out and draw custom views and drawables onto shadow
 * canvases, then read back the recorded text, shapes, colours and transforms. A wrapped host
 * context lets a drawn colour show which resource id a view asked for. The tests cover a label, a
 * spinner with its rotation listener, a speedometer gauge, a touch ring, a lined cell and a
 * drawable factory.
 */
package app.widget;

import static app.widget.LayoutTest.exactly;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class DrawTest {

    /**
     * A zero-size UNSPECIFIED spec leaves each view free to choose its own size.
     */
    private static final int UNSPECIFIED = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    private final Application app = RuntimeEnvironment.getApplication();

    /** The host app's context: its Resources answer the numeric colour ids 1 to 13. */
    private final Context host = new ContextWrapper(app) {
        // Built from the application's assets, metrics and configuration, so everything except
        // these colours behaves like the app's own resources.
        private final Resources colours = new Resources(app.getAssets(),
                app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
            @Override
            public int getColor(int id, Resources.Theme theme) {
                // The id goes into the low bits of an opaque colour, so id 3 gives 0xFF000003;
                // other ids fall through to the normal lookup.
                return id >= 1 && id <= 13 ? 0xFF000000 | id : super.getColor(id, theme);
            }
        };

        @Override
        public Resources getResources() {
            return colours;
        }
    };

    /**
     * Draws onto a fresh canvas and returns its shadow, whose history lists each draw call in
     * order.
     */
    private static ShadowCanvas draw(View view) {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void labelSizesToItsLabelAndDrawsItInRoundedBorder() {
        LabelView label = new LabelView(host);
        label.measure(UNSPECIFIED, UNSPECIFIED);
        assertEquals(40, label.getMeasuredWidth());   // empty text: side room of 40 only
        // The height is 25 with or without text, and the later layout reuses it.
        assertEquals(25, label.getMeasuredHeight());

        TextItem item = new TextItem();
        item.setLabel("a label long enough to widen the view");
        label.setLabel(item);
        label.measure(UNSPECIFIED, UNSPECIFIED);
        int width = label.getMeasuredWidth();
        assertTrue(width > 40);
        // The measured width must equal what the view's own measureWidth reports for the current
        // label.
        assertEquals(label.measureWidth(), width);
        label.layout(0, 0, width, 25);

        ShadowCanvas canvas = draw(label);
        assertEquals(item.getLabel(), canvas.getDrawnTextEvent(0).text);
        // 0xFF000003 means the label text used colour id 3.
        assertEquals(0xFF000003, canvas.getDrawnTextEvent(0).paint.getColor());
        ShadowCanvas.RoundRectPaintHistoryEvent border = canvas.getDrawnRoundRect(0);
        // The border's right edge sits one pixel inside the width, with a corner radius of 12.
        assertEquals(width - 1, border.right, 0);
        assertEquals(12, border.rx, 0);
    }

    @Test
    public void spinnerDrawsRingsAndTurningArcsAndRotationListenerTurnsIt() {
        SpinnerView spinner = new SpinnerView(app);
        spinner.measure(exactly(300), exactly(200));
        // Given exact 300 by 200 specs, the spinner's width is the smaller side, 200.
        assertEquals(200, spinner.getMeasuredWidth());
        spinner.layout(0, 0, 200, 200);

        String first = draw(spinner).getDescription();
        // The ring bitmap, then the arc bitmap with its three arcs, turned about the centre.
        assertTrue(first, first.matches("(?s)Bitmap \\(200 x 200\\).*Bitmap \\(200 x 200\\)\n"
                + "Path.*\nPath.*\nPath.*rotate 0\\.0 100\\.0 100\\.0.*"));
        // The second draw shows the arcs turned 6 degrees, still about the centre (100, 100).
        assertTrue(draw(spinner).getDescription().contains("rotate 6.0 100.0 100.0"));

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 90f);
        animator.addUpdateListener(new RotationListener(spinner));
        // Half way through 0 to 90 is 45, and the listener copies the animated value to the view's
        // rotation.
        animator.setCurrentFraction(0.5f);
        assertEquals(45f, spinner.getRotation(), 0.001f);
    }

    @Test
    public void speedometerMeasuresDrawsAndShowsInRangeValues() {
        SpeedometerView gauge = new SpeedometerView(host);
        gauge.measure(exactly(300), UNSPECIFIED);
        int height = gauge.getMeasuredHeight();
        gauge.requestLayout();
        gauge.measure(exactly(300), UNSPECIFIED);   // a second pass gives the same size
        assertEquals(height, gauge.getMeasuredHeight());
        assertEquals(300, gauge.getMeasuredWidth());
        gauge.layout(0, 0, 300, height);

        gauge.setValue(100);
        // 181 is out of range, so this set is dropped and the value stays 100.
        gauge.setValue(181);
        assertEquals(100, gauge.getValue());
        ShadowCanvas canvas = draw(gauge);
        // The scale arc starts at 150 degrees and sweeps 240, ending at 390, which is 30 degrees.
        assertEquals(150, canvas.getDrawnArc(0).startAngle, 0);
        assertEquals(240, canvas.getDrawnArc(0).sweepAngle, 0);
        // Text event 9 is the scale's highest label, 180, and event 10 the unit.
        assertEquals("180", canvas.getDrawnTextEvent(9).text);
        assertEquals("km/h", canvas.getDrawnTextEvent(10).text);
        // The needle runs from its tip to the centre at 150 + 240 * 100 / 180 = 283 degrees.
        ShadowCanvas.LinePaintHistoryEvent needle = null;
        for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
            ShadowCanvas.LinePaintHistoryEvent line = canvas.getDrawnLine(i);
            // The needle is the line that ends at the centre (150, 150).
            if (line.stopX == 150 && line.stopY == 150) {
                needle = line;
            }
        }
        // atan2 returns -77 for a 283 degree direction, so 360 is added before the comparison.
        double angle = Math.toDegrees(Math.atan2(needle.startY - 150, needle.startX - 150));
        assertEquals(283, angle + 360, 0.01);
        // 0xFF00000C means the needle used colour id 12.
        assertEquals(0xFF00000C, needle.paint.getColor());

        // Angles past 180 and 360, such as 270 and 390, check that pointOnCircle applies plain cos
        // and sin about the centre with no wrapping.
        for (int a : new int[]{30, 90, 150, 180, 200, 270, 300, 390}) {
            float[] point = gauge.pointOnCircle(100, a);
            assertEquals(150 + 100 * Math.cos(Math.toRadians(a)), point[0], 0.001);
            assertEquals(150 + 100 * Math.sin(Math.toRadians(a)), point[1], 0.001);
        }
    }

    @Test
    public void touchRingPutsKnobTowardTouchAndCentresItOnUp() {
        TouchRingView ring = new TouchRingView(app);
        ring.setTrackingListener(new TouchTracker(ring));
        ring.measure(exactly(100), exactly(120));
        // The laid-out bounds are 100 by 100, whose centre (50, 50) the knob positions below are
        // measured from.
        ring.layout(10, 10, 110, 110);

        // 60 px right of the centre: the knob goes 50 - 20 = 30 px that way.
        assertKnob(ring, MotionEvent.ACTION_DOWN, 110, 50, 80, 50);
        // Moving to (50, 0), 50 px above the centre, puts the knob 30 px up at (50, 20).
        assertKnob(ring, MotionEvent.ACTION_MOVE, 50, 0, 50, 20);
        // Lifting the finger returns the knob to the centre (50, 50).
        assertKnob(ring, MotionEvent.ACTION_UP, 50, 0, 50, 50);
    }

    private static void assertKnob(View ring, int action, float x, float y, float knobX, float knobY) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        assertTrue(ring.dispatchTouchEvent(event));
        // Circle 1 is the knob, drawn after circle 0, and its radius is checked to be 20 each
        // time.
        ShadowCanvas.CirclePaintHistoryEvent knob = draw(ring).getDrawnCircle(1);
        assertEquals(knobX, knob.centerX, 0.001);
        assertEquals(knobY, knob.centerY, 0.001);
        assertEquals(20, knob.radius, 0);
    }

    @Test
    public void linedCellDrawsFillAndLinesAroundMiddleSegment() {
        Canvas plain = new Canvas();
        // With 0 as the last argument the cell draws only its fill rect and no lines.
        new LinedCell(50, 100, new CellTable(), 5, 0).draw(plain);
        assertEquals(1, shadowOf(plain).getRectPaintHistoryCount());
        assertEquals(0, shadowOf(plain).getLinePaintHistoryCount());

        // Style.lineColor is shared static state, so the finally block resets it and later tests
        // see -1 again.
        Style.lineColor = Color.RED;
        try {
            Canvas lined = new Canvas();
            // With 20 as the last argument, lines are drawn around the middle segment of the 100
            // px tall cell, at y 40 and 60.
            new LinedCell(50, 100, new CellTable(), 5, 20).draw(lined);
            ShadowCanvas canvas = shadowOf(lined);
            assertEquals(Color.WHITE, canvas.getDrawnRect(0).paint.getColor());
            assertEquals(100, canvas.getDrawnRect(0).bottom, 0);
            assertEquals(40, canvas.getDrawnLine(0).startY, 0);
            assertEquals(60, canvas.getDrawnLine(1).stopY, 0);
            assertEquals(Color.RED, canvas.getDrawnLine(1).paint.getColor());
        } finally {
            Style.lineColor = -1;
        }
    }

    @Test
    public void factoryMakesDrawableOfEachStyle() {
        // Left 80 and top 30 below match a 40 px square centred in this 200 by 100 parent: (200 -
        // 40) / 2 and (100 - 40) / 2.
        DrawableGeometry parent = new DrawableGeometry(app.getResources(), 200, 100);
        String images = "Bitmap for resource:android:drawable/star_on\n"
                + "Bitmap for resource:android:drawable/star_off";
        for (DrawableStyle style : DrawableStyle.values()) {
            Drawable drawable = DrawableFactory.create(style, 40, 10, parent,
                    android.R.drawable.star_on, android.R.drawable.star_off);
            // Each style maps to a class named after it plus "Drawable", except Plain, which
            // yields DefaultDrawable.
            assertEquals(style == DrawableStyle.Plain ? "DefaultDrawable" : style.name() + "Drawable",
                    drawable.getClass().getSimpleName());
            assertEquals(80, drawable.getBounds().left);
            assertEquals(30, drawable.getBounds().top);
            Canvas canvas = new Canvas();
            drawable.draw(canvas);
            ShadowCanvas shadow = shadowOf(canvas);
            // Every style except Plain draws the two star bitmaps first, and every style except
            // Common draws exactly one circle.
            assertEquals(style != DrawableStyle.Plain, shadow.getDescription().startsWith(images));
            assertEquals(style != DrawableStyle.Common, shadow.getCirclePaintHistoryCount() == 1);
        }
    }
}
