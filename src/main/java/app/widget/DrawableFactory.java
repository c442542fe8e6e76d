package app.widget;

import android.graphics.drawable.Drawable;

public class DrawableFactory {

    /**
     * Any style other than Common or Holo gets DefaultDrawable, which receives no resource ids. A
     * null style throws on equals.
     */
    public static Drawable create(DrawableStyle scene, int size, int radius, DrawableGeometry parentGeometry, int modelResId, int rotorResId){
        Drawable draw;
        if(scene.equals(DrawableStyle.Common))
            draw = new CommonDrawable(size, radius, parentGeometry, modelResId, rotorResId);
        else if (scene.equals(DrawableStyle.Holo))
            draw = new HoloDrawable(size, radius, parentGeometry, modelResId, rotorResId);
        else
            draw = new DefaultDrawable(size, radius, parentGeometry);

        return draw;
    }
}
