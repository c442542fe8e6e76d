/*
 * Draws a speedometer gauge sweeping 240 degrees from 150, with Canvas angles running clockwise
 * from the positive x axis: background, outline arc, major and minor ticks, number labels, an
 * inner gradient arc, the unit text, a needle for the value and a three-digit seven-segment
 * readout. measureGauge sets the radius, centre, arc and gradient bounds and needle sizes that
 * drawGauge and pointOnCircle read, so a measure pass must come before drawing. setValue takes
 * only values within minValue to maxValue and asks for a redraw.
 */
package app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

public class SpeedometerView extends View {

    /**
     * From 150 the sweep ends at 390, that is 30, leaving a 120-degree gap at the bottom.
     */
    private final int startAngle = 150, sweepAngle = 240;
    private String[] labels;
    /**
     * With 9 major ticks over 0 to 180, labels step by 20 from 0 to 180.
     */
    private int radius, minValue = 0, maxValue = 180, value = minValue, majorTicks = 9, minorPerMajor = 2, padding, strokeWidth, innerRadius, labelInset;
    private String unit = "km/h";
    private int needleLength, needleTail;
    private int[] colors;
    private Paint paint;
    private Rect textBounds;
    private RectF arcBounds, gradientBounds;
    private float centerX, centerY;

    public SpeedometerView(Context context) {
        this(context, null);
    }

    public SpeedometerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedometerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // Draws one seven-segment digit; -1 leaves every segment dimmed.
    private void drawDigit(Canvas canvas, int value, int offset) {
        // Digits sit 40dp below the gauge centre, moved sideways by offset.
        float centerX = this.centerX + offset, centerY = this.centerY + dpToPx(40);
        int segmentLength = dpToPx(5), sideLength = dpToPx(10), segmentPadding = dpToPx(2);

        // Alpha 25 dims a segment and 255 lights it; segments run top, upper-left, upper-right,
        // middle, lower-left, lower-right, bottom, so 7 lights only top, upper-right and
        // lower-right.
        paint.setAlpha((value == -1 || value == 1 || value == 4) ? 25 : 255);
        canvas.drawLine(centerX - segmentLength, centerY, centerX + segmentLength, centerY, paint);

        paint.setAlpha((value == -1 || value == 1 || value == 2 || value == 3 || value == 7) ? 25 : 255);
        canvas.drawLine(centerX - segmentLength - segmentPadding, centerY + segmentPadding, centerX - segmentLength - segmentPadding, centerY + segmentPadding + sideLength, paint);

        paint.setAlpha((value == -1 || value == 5 || value == 6) ? 25 : 255);
        canvas.drawLine(centerX + segmentLength + segmentPadding, centerY + segmentPadding, centerX + segmentLength + segmentPadding, centerY + segmentPadding + sideLength, paint);

        paint.setAlpha((value == -1 || value == 0 || value == 1 || value == 7) ? 25 : 255);
        canvas.drawLine(centerX - segmentLength, centerY + 2 * segmentPadding + sideLength, centerX + segmentLength, centerY + 2 * segmentPadding + sideLength, paint);

        paint.setAlpha((value == -1 || value == 1 || value == 3 || value == 4 || value == 5 || value == 7 || value == 9) ? 25 : 255);
        canvas.drawLine(centerX - segmentLength - segmentPadding, centerY + 3 * segmentPadding + sideLength, centerX - segmentLength - segmentPadding, centerY + 3 * segmentPadding + 2 * sideLength, paint);

        paint.setAlpha((value == -1 || value == 2) ? 25 : 255);
        canvas.drawLine(centerX + segmentLength + segmentPadding, centerY + 3 * segmentPadding + sideLength, centerX + segmentLength + segmentPadding, centerY + 3 * segmentPadding + 2 * sideLength, paint);

        paint.setAlpha((value == -1 || value == 1 || value == 4 || value == 7) ? 25 : 255);
        canvas.drawLine(centerX - segmentLength, centerY + 4 * segmentPadding + 2 * sideLength, centerX + segmentLength, centerY + 4 * segmentPadding + 2 * sideLength, paint);
    }

    /**
     * Uses the system display metrics and truncates to whole pixels.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    private void init() {
        strokeWidth = dpToPx(3);
        // Major ticks run from the radius inward by innerRadius, and labels sit 4dp further in.
        innerRadius = dpToPx(8) + strokeWidth;
        labelInset = innerRadius + dpToPx(4);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);

        arcBounds = new RectF();
        gradientBounds = new RectF();
        textBounds = new Rect();

        labels = new String[majorTicks + 1];
        for (int i = 0; i < labels.length; i++) {
            int range = maxValue - minValue;
            // Integer division: 180 / 9 = 20, giving labels 0, 20, and so on up to 180; a range
            // not divisible by majorTicks would leave the last label short of maxValue.
            int increment = range / majorTicks;
            int labelValue = minValue + (i * increment);
            labels[i] = String.valueOf(labelValue);
        }

        // The three gradient colours are loaded once here and reused by createGradient.
        colors = new int[]{ContextCompat.getColor(getContext(), 1), ContextCompat.getColor(getContext(), 2), ContextCompat.getColor(getContext(), 3)};
    }

    private int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    private SweepGradient createGradient() {
        // The last stop at sweepAngle / 360 ends the colour run where the sweep ends.
        float[] positions = new float[]{0, 0.3888889f, sweepAngle / 360f};
        SweepGradient gradient = new SweepGradient(centerX, centerY, colors, positions);
        Matrix rotationMatrix = new Matrix();
        // SweepGradient starts at 0 degrees, so rotating by startAngle - 3, i.e. 147, starts the
        // colours just before the gradient arc, which begins at startAngle + 1.
        rotationMatrix.setRotate(startAngle - 3, centerX, centerY);
        gradient.setLocalMatrix(rotationMatrix);
        return gradient;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // Equal or out-of-range values are ignored, not clamped; postInvalidate also works from
        // threads other than the UI thread.
        if ((this.value != value) && ((value >= minValue) && (value <= maxValue))) {
            this.value = value;
            postInvalidate();
        }
    }

    protected void measureGauge(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The largest padding is applied to all four sides so the gauge stays square.
        padding = Math.max(Math.max(getPaddingLeft(), getPaddingTop()), Math.max(getPaddingRight(), getPaddingBottom()));
        setPadding(padding, padding, padding, padding);

        // 260dp unless the spec asks for less or for an exact size.
        int desiredWidth = resolveSize(dpToPx(260), widthMeasureSpec);
        // Radius fitting the width inside padding and stroke, e.g. (780 - 0 - 18) / 2 = 381 with
        // no padding and a 9px stroke.
        radius = (desiredWidth - (padding * 2) - (strokeWidth * 2)) / 2;
        // The end points are taken about y 0, so their y is the drop below the centre, not below
        // the centre left by an earlier pass.
        centerY = 0;
        float[] firstAnglePoint = pointOnCircle(radius, startAngle);
        float[] secondAnglePoint = pointOnCircle(radius, startAngle + sweepAngle);
        // Both ends of the arc lie 0.5 radius below the centre (sin 150 and the 390 reading in
        // pointOnCircle), so height is 1.5 radius plus two strokes plus padding: 381 gives 571.5 +
        // 18, truncated to 589.
        int desiredHeight = (int) Math.max(firstAnglePoint[1] + radius + (strokeWidth * 2), secondAnglePoint[1] + radius + (strokeWidth * 2)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(desiredWidth, desiredHeight);

        // The centre sits half the width down as well as across, so the drawing is laid out as a
        // square even though the view is shorter.
        centerY = centerX = getMeasuredWidth() / 2.0f;

        // The bottom edge uses the measured width rather than the height, keeping these bounds
        // square.
        arcBounds.set(getPaddingLeft() + strokeWidth, getPaddingTop() + strokeWidth, getMeasuredWidth() - getPaddingRight() - strokeWidth, getMeasuredWidth() - getPaddingBottom() - strokeWidth);

        paint.setTextSize(spToPx(16));
        // The height of "0" at 16sp is used as the label height when insetting the gradient arc.
        paint.getTextBounds("0", 0, "0".length(), textBounds);

        // The gradient arc sits inside the labels: inset by labelInset, one label height and
        // another 30dp on each side.
        gradientBounds.set(getPaddingLeft() + labelInset + textBounds.height() + dpToPx(30), getPaddingTop() + labelInset + textBounds.height() + dpToPx(30), getMeasuredWidth() - getPaddingRight() - labelInset - textBounds.height() - dpToPx(30), getMeasuredWidth() - getPaddingBottom() - labelInset - textBounds.height() - dpToPx(30));

        // Needle tip stops 30dp short of the outline; the tail extends 25dp past the centre.
        needleLength = radius - dpToPx(30);
        needleTail = dpToPx(25);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureGauge(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawGauge(canvas);
    }

    protected void drawGauge(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(ContextCompat.getColor(getContext(), 4));

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(ContextCompat.getColor(getContext(), 5));
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);

        // startAngle - 180 is -30, cos 0.866 and sin -0.5, so with c = padding + strokeWidth +
        // radius the tick starts at (c - 0.866r, c + 0.5r), the arc's point at 150 degrees, and
        // ends innerRadius closer to the centre.
        double startAngleCos = Math.cos(Math.toRadians(startAngle - 180));
        double startAngleSin = Math.sin(Math.toRadians(startAngle - 180));
        float startX = (float) (padding + strokeWidth + radius * (1 - startAngleCos)), startY = (float) (padding + strokeWidth + radius * (1 - startAngleSin)), stopX = (float) (padding + strokeWidth + radius - ((radius - innerRadius) * startAngleCos)), stopY = (float) (padding + strokeWidth + radius - ((radius - innerRadius) * startAngleSin));
        // The ticks are drawn by rotating the canvas, so save and restore keep the rotations from
        // reaching later drawing.
        canvas.save();
        canvas.drawLine(startX, startY, stopX, stopY, paint);

        // 240 / 9 gives about 26.67 degrees between major ticks; one drawn before the loop plus
        // nine in it makes 10, one per label.
        float majorTickOffset = sweepAngle * 1.0f / majorTicks;

        for (int i = 0; i < majorTicks; i++) {
            canvas.rotate(majorTickOffset, centerX, centerY);
            canvas.drawLine(startX, startY, stopX, stopY, paint);
        }

        canvas.restore();
        canvas.save();

        paint.setStrokeWidth(strokeWidth / 2.0f);

        // Minor ticks end two thirds of innerRadius in, shorter than major ticks, and use half the
        // stroke width.
        float secondStopX = (float) (padding + strokeWidth + radius - ((radius - (2 * innerRadius / 3.0f)) * startAngleCos)), secondStopY = (float) (padding + strokeWidth + radius - ((radius - (2 * innerRadius / 3.0f)) * startAngleSin));

        canvas.drawLine(startX, startY, secondStopX, secondStopY, paint);

        // 240 / 18 gives about 13.33 degrees per minor step.
        float minorTickOffset = sweepAngle * 1.0f / (majorTicks * minorPerMajor);

        for (int i = 1; i < (majorTicks * minorPerMajor); i++) {
            canvas.rotate(minorTickOffset, centerX, centerY);
            // Every minorPerMajor-th step falls on a major tick and is skipped; with i from 1 to
            // 17 this draws the 9 odd steps.
            if (i % minorPerMajor != 0) {
                canvas.drawLine(startX, startY, secondStopX, secondStopY, paint);
            }
        }

        canvas.restore();

        paint.setTextSize(spToPx(16));
        paint.setStyle(Paint.Style.FILL);

        float labelOffset = sweepAngle * 1.0f / majorTicks;

        for (int i = 0; i <= majorTicks; i++) {
            float labelAngle = startAngle + (i * labelOffset);
            float[] labelPoint = pointOnCircle(radius - labelInset, labelAngle);

            // Labels on the left side (135 to 225) are left-aligned and those near 0/360 on the
            // right are right-aligned, so text runs inward: i = 0 at 150 is LEFT, i = 9 at 390 %
            // 360 = 30 is RIGHT, i = 3 at 230 is CENTER.
            if ((labelAngle % 360 > 135) && (labelAngle % 360 < 225))
                paint.setTextAlign(Paint.Align.LEFT);
            else if (((labelAngle % 360 >= 0) && (labelAngle % 360 < 45)) || ((labelAngle % 360 > 315) && (labelAngle % 360 <= 360)))
                paint.setTextAlign(Paint.Align.RIGHT);
            else
                paint.setTextAlign(Paint.Align.CENTER);

            paint.getTextBounds(labels[i], 0, labels[i].length(), textBounds);

            int labelHeight = textBounds.height();

            // The two labels at each end drop half a label height; labels 3 and majorTicks - 3 are
            // pushed half a height sideways and the rest drop a full height.
            if ((i <= 1) || (i >= (majorTicks - 1)))
                canvas.drawText(labels[i], labelPoint[0], labelPoint[1] + (labelHeight / 2), paint);
            else if (i == 3)
                canvas.drawText(labels[i], labelPoint[0] + (labelHeight / 2), labelPoint[1] + labelHeight, paint);
            else if (i == (majorTicks - 3))
                canvas.drawText(labels[i], labelPoint[0] - (labelHeight / 2), labelPoint[1] + labelHeight, paint);
            else
                canvas.drawText(labels[i], labelPoint[0], labelPoint[1] + labelHeight, paint);
        }

        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(10));
        paint.setShader(createGradient());
        // Drawn one degree shorter at each end than the outline arc, with square caps and a 10dp
        // stroke.
        canvas.drawArc(gradientBounds, startAngle + 1, sweepAngle - 2, false, paint);

        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
        // Clearing the shader makes the later text, hub and needle use plain colours.
        paint.setShader(null);

        if (!TextUtils.isEmpty(unit)) {
            paint.setTextSize(spToPx(16));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.getTextBounds(unit, 0, unit.length(), textBounds);
            // The unit text sits three text heights above the centre.
            canvas.drawText(unit, centerX, centerY - (textBounds.height() * 3), paint);
        }

        // Integer arithmetic: value 90 gives 240 * 90 / 180 = 120, so 270, straight up; value 1
        // gives 240 / 180 = 1, so 151.
        float progressAngle = startAngle + (sweepAngle * (value - minValue) / (maxValue - minValue));

        paint.setColor(ContextCompat.getColor(getContext(), 11));
        // Hub radius is radius / 8 in integer division, and the needle stroke at 581 is a third of
        // that.
        canvas.drawCircle(centerX, centerY, radius / 8, paint);

        paint.setStrokeWidth((radius / 8) / 3);
        paint.setColor(ContextCompat.getColor(getContext(), 12));

        float[] needleTopPoint = pointOnCircle(needleLength, progressAngle);
        canvas.drawLine(needleTopPoint[0], needleTopPoint[1], centerX, centerY, paint);

        // Adding 180 points the tail opposite the tip; pointOnCircle's last branch handles angles
        // past 270, including those over 360.
        float[] needleBottomPoint = pointOnCircle(needleTail, progressAngle + 180);
        canvas.drawLine(centerX, centerY, needleBottomPoint[0], needleBottomPoint[1], paint);

        paint.setColor(ContextCompat.getColor(getContext(), 13));
        paint.setStrokeWidth(dpToPx(2));
        int digitMargin = dpToPx(22);

        // For 157 this draws 1, then (157 - 100) / 10 = 5, then 7; subtracting 100 gives the tens
        // digit only while value stays below 200, which maxValue 180 keeps.
        if (value >= 100) {
            drawDigit(canvas, value / 100, -digitMargin);
            drawDigit(canvas, (value - 100) / 10, 0);
            drawDigit(canvas, (value % 100) % 10, digitMargin);
        } else if (value >= 10) {
            drawDigit(canvas, -1, -digitMargin);
            drawDigit(canvas, (value / 10), 0);
            drawDigit(canvas, value % 10, digitMargin);
        } else {
            drawDigit(canvas, -1, -digitMargin);
            drawDigit(canvas, -1, 0);
            drawDigit(canvas, value, digitMargin);
        }
    }

    /**
     * Returns x and y of the point at angle degrees, clockwise from the positive x axis with y
     * down, on a circle of the given radius about centerX and centerY; each quadrant is reduced to
     * an acute angle with the signs chosen per branch. Angles of 270 and above, including over
     * 360, take the last branch: 390 gives reference -30, so x = centerX + 0.866r and y = centerY
     * + 0.5r. Negative angles take the first branch, which is plain cos and sin.
     */
    public float[] pointOnCircle(int radius, float angle) {
        float[] point = new float[2];
        double angRad = Math.toRadians(angle);

        if (angle < 90) {
            point[0] = (float) (centerX + (Math.cos(angRad) * radius));
            point[1] = (float) (centerY + (Math.sin(angRad) * radius));
        } else if (angle == 90) {
            point[0] = centerX;
            point[1] = centerY + radius;
        } else if ((angle > 90) && (angle < 180)) {
            angRad = ((180 - angle) * Math.PI) / 180;
            point[0] = (float) (centerX - (Math.cos(angRad) * radius));
            point[1] = (float) (centerY + (Math.sin(angRad) * radius));
        } else if (angle == 180) {
            point[0] = centerX - radius;
            point[1] = centerY;
        } else if ((angle > 180) && (angle < 270)) {
            angRad = ((angle - 180) * Math.PI) / 180;
            point[0] = (float) (centerX - (Math.cos(angRad) * radius));
            point[1] = (float) (centerY - (Math.sin(angRad) * radius));
        } else if (angle == 270) {
            point[0] = centerX;
            point[1] = centerY - radius;
        } else {
            angRad = ((360 - angle) * Math.PI) / 180;
            point[0] = (float) (centerX + (Math.cos(angRad) * radius));
            point[1] = (float) (centerY - (Math.sin(angRad) * radius));
        }

        return point;
    }
}
