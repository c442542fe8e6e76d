package app.widget;

import android.graphics.Canvas;

/**
 * One cell of a CellTable, width by height pixels, that draws itself from its own origin.
 */
public abstract class Cell {

    protected final int width;
    protected final int height;
    protected final CellTable table;

    protected Cell(int width, int height, CellTable table) {
        this.width = width;
        this.height = height;
        this.table = table;
    }

    public abstract void draw(Canvas canvas);
}
