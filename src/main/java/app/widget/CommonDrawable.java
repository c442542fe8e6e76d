package app.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The model image over the whole square, and the rotor image in the circle of the given radius at
 * its centre.
 */
public class CommonDrawable extends DefaultDrawable {

    private final Drawable model;
    private final Drawable rotor;

    public CommonDrawable(int size, int radius, DrawableGeometry parentGeometry, int modelResId, int rotorResId) {
        super(size, radius, parentGeometry);
        model = parentGeometry.resources.getDrawable(modelResId, null);
        rotor = parentGeometry.resources.getDrawable(rotorResId, null);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int cx = bounds.centerX(), cy = bounds.centerY();
        model.setBounds(bounds);
        rotor.setBounds(cx - radius, cy - radius, cx + radius, cy + radius);
        model.setAlpha(paint.getAlpha());
        rotor.setAlpha(paint.getAlpha());
        model.draw(canvas);
        rotor.draw(canvas);
    }
}
