/*
 * Draws a spinning emblem from two cached bitmaps: one holds the concentric rings and the other
 * three arc-shaped blades, which onDraw turns ANGLE_STEP degrees further each frame. Both bitmaps
 * are built lazily at the current view size on the first draw, and each is painted through the
 * shared canvas field. A size change recycles them, so the next draw rebuilds them. onDraw
 * reschedules itself every 15 ms, and onMeasure forces a square of the smaller requested side.
 */
package app.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.RotateAnimation;

public class SpinnerView extends BaseView {

    private final static int RING_COUNT = 3;

    private final static int ANGLE_STEP = 6;

    private Paint ringPaint;
    private Paint arcPaint;
    private Paint bitmapPaint;

    private RectF arcRect;
    private Path arcPath;
    private Canvas canvas;

    private Bitmap staticBitmap;
    private Bitmap rotatingBitmap;

    private Matrix matrix;

    private RotateAnimation rotateAnimation;

    /**
     * Starts one step below zero so that the first nextAngle call returns 0.
     */
    private int angle = -ANGLE_STEP;

    private ValueAnimator.AnimatorUpdateListener updateListener = new RotationListener(this);

    public SpinnerView(Context context) {
        super(context);
    }

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpinnerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void prepareStaticBitmap() {

        if (null == staticBitmap) {

            // The view must already have a non-zero width and height, since createBitmap rejects
            // zero sizes; ARGB_4444 keeps transparency at half the memory of ARGB_8888.
            staticBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
            canvas = new Canvas(staticBitmap);
        }

        drawStaticRings(canvas);
    }

    private void drawStaticRings(Canvas canvas) {

        int cX = getWidth() / 2;
        int cY = getHeight() / 2;

        // Integer arithmetic: width 300 gives radii of 135, 81 and 27, and a stroke of 5.
        int ring1Radius = getWidth() / 2 / 10 * 9;
        int ring2Radius = ring1Radius / 5 * 3;
        int ring3Radius = ring1Radius / 5;
        int strokeWidth = getWidth() / 60;

        if (null == ringPaint) {

            ringPaint = new Paint();
            ringPaint.setAntiAlias(true);
        }

        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(Color.argb(0xFF, 0xC8, 0x3B, 0x44));
        canvas.drawCircle(cX, cY, ring1Radius, ringPaint);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.argb(0xFF, 0x00, 0x00, 0x00));
        ringPaint.setStrokeWidth(2 * strokeWidth);
        // The outer outline is drawn over the filled disc at twice the inner ring's stroke width.
        canvas.drawCircle(cX, cY, ring1Radius, ringPaint);

        ringPaint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(cX, cY, ring2Radius, ringPaint);

        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(Color.argb(0xFF, 0x00, 0x00, 0x00));
        canvas.drawCircle(cX, cY, ring3Radius, ringPaint);
    }

    private void prepareRotatingBitmap() {

        if (null == rotatingBitmap) {

            rotatingBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
            canvas = new Canvas(rotatingBitmap);
        }

        drawRotatingArcs(canvas);
    }

    private void drawRotatingArcs(Canvas canvas) {

        int arcCount = RING_COUNT;

        int cX = getWidth() / 2;
        int cY = getHeight() / 2;

        int ring1Radius = getWidth() / 2 / 10 * 9;
        int ring2Radius = ring1Radius / 5 * 3;
        int strokeWidth = getWidth() / 60;

        // Inside the loop, arcCount takes the values 2, 1 and 0, so the three blades are turned
        // 240, 120 and 0 degrees about the centre.
        while (arcCount-- > 0) {

            if (null == arcPaint) {

                arcPaint = new Paint();
                arcPaint.setAntiAlias(true);
                arcPaint.setStyle(Paint.Style.FILL);
                arcPaint.setColor(Color.argb(0xFF, 0x00, 0x00, 0x00));
                arcPaint.setStrokeWidth(strokeWidth);
            }

            // The blade shape is measured in thousandths of the width, so it scales with the view.
            float unitWidth = ((float)getWidth() / 1000);

            if (null == arcRect) {
                arcRect = new RectF();
            }

            // arcPath is created in init and reset here so that each blade starts from an empty
            // path; three half-circle arcs around the point ring2Radius above the centre are
            // joined and closed.
            arcPath.reset();
            arcRect.set(cX - 50 * unitWidth, cY - ring2Radius - 50 * unitWidth, cX + 50 * unitWidth, cY - ring2Radius + 50 * unitWidth);
            arcPath.arcTo(arcRect, 90, 180);
            arcRect.set(cX - 15 * unitWidth, cY - ring2Radius - 50 * unitWidth, cX + 15 * unitWidth, cY - ring2Radius - 20 * unitWidth);
            arcPath.arcTo(arcRect, 270, -180);
            arcRect.set(cX - 35 * unitWidth, cY - ring2Radius - 20 * unitWidth, cX + 35 * unitWidth, cY - ring2Radius + 50 * unitWidth);
            arcPath.arcTo(arcRect, 270, 180);
            arcPath.close();

            // save and restore wrap the two rotations so each blade starts from the unrotated
            // canvas; the second rotation tilts the blade 30 degrees about its anchor on ring 2.
            canvas.save();
            canvas.rotate(120 * arcCount, cX, cY);
            canvas.rotate(30, cX, cY - ring2Radius);
            canvas.drawPath(arcPath, arcPaint);
            canvas.restore();
        }
    }

    private int nextAngle() {
        // Wraps at 360, so 354 becomes 0; at 15 ms per frame, a full turn takes at least 60
        // frames, about 0.9 s.
        angle += ANGLE_STEP;
        angle %= 360;
        return angle;
    }

    private void drawAll(Canvas canvas) {

        drawStaticRings(canvas);
        drawRotatingArcs(canvas);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        arcPath = new Path();
        matrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (null == staticBitmap) {
            prepareStaticBitmap();
        }

        if (null == rotatingBitmap) {
            prepareRotatingBitmap();
        }

        if (bitmapPaint == null) {
            bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        matrix.reset();
        // The matrix is reset before each bitmap, so the rings are drawn untransformed and only
        // the blades get this frame's rotation about the centre.
        canvas.drawBitmap(staticBitmap, matrix, bitmapPaint);
        matrix.reset();
        matrix.postRotate(nextAngle(), getWidth() / 2, getHeight() / 2);
        canvas.drawBitmap(rotatingBitmap, matrix, bitmapPaint);

        // Queues the next frame, which keeps the animation running for as long as the view is
        // drawn.
        postInvalidateDelayed(15);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bitmaps are made at the view's size, so a new size drops them for the next draw.
        recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int requestedWidth = MeasureSpec.getSize(widthMeasureSpec);
        int requestedHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Uses the smaller side so the view is square: a 400 by 600 request gives 400 by 400.
        int useSize = requestedWidth < requestedHeight ? requestedWidth : requestedHeight;
        int sizeWithMode = MeasureSpec.makeMeasureSpec(useSize, MeasureSpec.EXACTLY);

        setMeasuredDimension(sizeWithMode, sizeWithMode);
    }

    public void recycle() {

        // Drops the canvas that draws into one of these bitmaps, and the isRecycled checks let
        // this method run more than once; the next draw rebuilds both bitmaps.
        canvas = null;

        if (null != staticBitmap && !staticBitmap.isRecycled()) {

            staticBitmap.recycle();
            staticBitmap = null;
        }

        if (null != rotatingBitmap && !rotatingBitmap.isRecycled()) {

            rotatingBitmap.recycle();
            rotatingBitmap = null;
        }
    }
}
