package app.widget;

/**
 * Cell colours and line width shared by all cells; -1 leaves a value unset, so the cell's own
 * default applies.
 */
public class Style {

    public static int fillColor = -1;

    public static int lineColor = -1;

    public static float lineWidth = -1;
}
