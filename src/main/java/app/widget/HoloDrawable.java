/*
 * Reuses CommonDrawable's images and turns the inherited paint into a three-pixel stroke for the
 * ring.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The two images of CommonDrawable with a holo-blue ring around the rotor.
 */
public class HoloDrawable extends CommonDrawable {

    public HoloDrawable(int size, int radius, DrawableGeometry parentGeometry, int modelResId, int rotorResId) {
        super(size, radius, parentGeometry, modelResId, rotorResId);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(0xFF33B5E5);
    }

    @Override
    public void draw(Canvas canvas) {
        // The ring is drawn last, on top of the rotor image, at the same radius the rotor was
        // fitted to.
        super.draw(canvas);
        Rect bounds = getBounds();
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }
}
