/*
 * Draws a grey disc centred in a size by size square, which the constructor places in the middle
 * of the parent's area. The shared paint carries the colour, alpha and filter, so subclasses can
 * read its alpha or restyle it.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A size by size square centred in its parent, drawn without images: a grey disc of the given
 * radius at its centre.
 */
public class DefaultDrawable extends Drawable {

    protected final int size;
    protected final int radius;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DefaultDrawable(int size, int radius, DrawableGeometry parentGeometry) {
        this.size = size;
        this.radius = radius;
        // Centres the square: for a 100 by 80 parent and size 60, left is 20 and top is 10, giving
        // bounds 20,10 to 80,70; an odd leftover rounds down.
        int left = (parentGeometry.width - size) / 2, top = (parentGeometry.height - size) / 2;
        setBounds(left, top, left + size, top + size);
        paint.setColor(Color.GRAY);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because only the disc is painted and the square's corners stay clear.
        return PixelFormat.TRANSLUCENT;
    }
}
