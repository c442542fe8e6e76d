package app.widget;

import android.content.res.Resources;

/**
 * The parent a drawable is made for: its size, which the drawable centres itself in, and the
 * resources its images come from.
 */
public class DrawableGeometry {

    final Resources resources;
    final int width;
    final int height;

    public DrawableGeometry(Resources resources, int width, int height) {
        this.resources = resources;
        this.width = width;
        this.height = height;
    }
}
