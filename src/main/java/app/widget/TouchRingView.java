/*
 * Draws a translucent disc across the view's width and a solid knob. The knob sits at the centre
 * when no touch is set and is otherwise pushed to the rim in the direction of the touch point.
 * setTouchPoint stores the point and redraws, and reset clears the point with -1. Points count as
 * parent coordinates unless the listener passed to setTrackingListener is a TouchTracker, in which
 * case they are read as view-local.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TouchRingView extends BaseView {

    private Paint paint;

    private float touchX;
    private float touchY;

    /**
     * When true, the view's left and top are added to the centre before it is compared with the
     * touch point.
     */
    private boolean followTouch = true;

    public TouchRingView(Context context) {
        super(context);
    }

    public TouchRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TouchRingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void reset() {
        setTouchPoint(-1, -1);
    }

    public void setTouchPoint(float x, float y) {
        touchX = x;
        touchY = y;

        super.invalidate();
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) { }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawColor(Color.TRANSPARENT);

        // Width 200 gives a disc radius of 100 and a knob radius of 40.
        int radius = getWidth() / 2;
        int fillRadius = getWidth() / 5;

        int cx = getWidth() / 2;
        int cy = getHeight() / 2;

        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
        }

        paint.setColor(Color.argb(0x7F, 0x11, 0x11, 0x11));

        // 可活动区域圆环
        canvas.drawCircle(cx, cy, radius, paint);

        // 内圆落点
        int extX = 0;
        int extY = 0;

        // Shifting the centre by the view's position lets a touch point given in parent
        // coordinates be compared with it.
        if (followTouch ) {
            extX = getLeft();
            extY = getTop();
        }

        // Either coordinate below zero counts as released, and the knob is drawn at the centre, as
        // it is for a touch on the centre itself, which gives no direction.
        if (0 > touchX || 0 > touchY || (touchX == cx + extX && touchY == cy + extY)) {

            paint.setColor(Color.argb(0xFF, 0x11, 0x11, 0x11));
            canvas.drawCircle(cx, cy, fillRadius, paint);
            canvas.save();
            return;
        }

        // Scales the offset from the centre to length radius - fillRadius so the knob sits at the
        // rim: with width 200, a touch 30 px right of centre gives a factor of 60 / 30 = 2 and
        // puts the knob at cx + 60.
        double factor = (radius - fillRadius) / Math.sqrt(Math.pow(touchX - cx - extX, 2) + Math.pow(touchY - cy - extY, 2));
        float x = (float) ((touchX - cx - extX) * factor + cx);
        float y = (float) ((touchY - cy - extY) * factor + cy);

        // 内圆区域
        paint.setColor(Color.argb(0xFF, 0x11, 0x11, 0x11));
        canvas.drawCircle(x, y, fillRadius, paint);
        canvas.save();
    }

    public void setTrackingListener(OnTouchListener listener) {
        // Any other listener, null included, switches back to parent coordinates.
        followTouch = !(listener instanceof TouchTracker);
        super.setOnTouchListener(listener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int requestedWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int requestedHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // Same square rule as in SpinnerView: the smaller requested side is used for both
        // dimensions.
        int useSize = requestedWidth < requestedHeight ? requestedWidth : requestedHeight;
        int sizeWithMode = View.MeasureSpec.makeMeasureSpec(useSize, View.MeasureSpec.EXACTLY);

        setMeasuredDimension(sizeWithMode, sizeWithMode);
    }
}
