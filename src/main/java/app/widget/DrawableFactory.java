/*
 * Picks a Drawable implementation by style: Common and Holo get every argument including both
 * resource ids, and any other style falls back to DefaultDrawable, which takes neither id.
 */
package app.widget;

import android.graphics.drawable.Drawable;

public class DrawableFactory {

    public static Drawable create(DrawableStyle style, int size, int radius, DrawableGeometry parentGeometry, int modelResId, int rotorResId){
        Drawable drawable;
        if(style.equals(DrawableStyle.Common))
            drawable = new CommonDrawable(size, radius, parentGeometry, modelResId, rotorResId);
        else if (style.equals(DrawableStyle.Holo))
            drawable = new HoloDrawable(size, radius, parentGeometry, modelResId, rotorResId);
        else
            drawable = new DefaultDrawable(size, radius, parentGeometry);

        return drawable;
    }
}
