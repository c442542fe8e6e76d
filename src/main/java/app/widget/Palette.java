/*
 * One shared constant: black as the default line colour.
 */
package app.widget;

import android.graphics.Color;

/**
 * Default colours.
 */
public class Palette {

    public static final int defaultLineColor = Color.BLACK;
}
