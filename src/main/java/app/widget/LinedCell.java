/*
 * Paints a cell with the Style fill colour, or white when that is unset. When the division spacing
 * is non-zero, it also draws two horizontal lines that bound the middle segment.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class LinedCell extends Cell {

    // 颜色填充画笔
    private Paint fillPaint;

    // 边界线画笔
    private Paint linePaint;

    // 自上而下的分割段数
    private int segments;

    // 线段分隔位置
    private int divisions;

    LinedCell(int cellWidth, int cellHeight, CellTable table, int dividedBy, int atDivision) {

        super(cellWidth, cellHeight, table);

        segments = dividedBy;
        divisions = atDivision;

        initPaints();
    }

    private void initPaints() {

        fillPaint = new Paint();
        // A Style value of -1 means unset, and the fallback is used instead.
        fillPaint.setColor(Style.fillColor != -1 ? Style.fillColor : Color.WHITE);

        linePaint = new Paint();
        linePaint.setStrokeWidth(Style.lineWidth != -1 ? Style.lineWidth : 3f);
        linePaint.setColor(Style.lineColor != -1 ? Style.lineColor : Palette.defaultLineColor);
    }

    @Override
    public void draw(Canvas canvas) {

        canvas.drawRect(0, 0, width, height, fillPaint);

        if (0 == divisions) {
            return;
        }

        // With 5 segments, focus is 2, so a spacing of 20 puts the lines at y 40 and 60, around
        // the third segment.
        int focus = segments >> 1;

        canvas.drawLine(0, divisions * focus, width, divisions * focus, linePaint);
        canvas.drawLine(0, divisions * (focus + 1), width, divisions * (focus + 1), linePaint);
    }
}
