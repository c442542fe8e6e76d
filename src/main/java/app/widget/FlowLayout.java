/*
 * Arranges children left to right in rows, starting a new row when the next child plus its
 * horizontal margins would pass the width left between the start and end insets. onMeasure runs
 * measureFlow, which measures each non-GONE child and adds up row heights to size the view.
 * onLayout runs layoutFlow, which groups the children into rows again, records each row's height
 * and unused width in the shared lists, and then places the children, spreading each row's unused
 * width into the gaps between its views. Both passes cast every child's params to
 * MarginLayoutParams, the type that generateLayoutParams and generateDefaultLayoutParams create.
 */
package app.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A Android flow layout
 */
public class FlowLayout extends BaseViewGroup {

    /**
     * Per-row state for layoutFlow: lines holds each row's views, lineHeights the tallest child
     * plus vertical margins, lineSpare the width left unused, and temp is scratch for counting a
     * row's visible views; all are cleared and refilled on each layout pass.
     */
    private List lines = new ArrayList(),
            lineHeights = new ArrayList(),
            temp = new ArrayList(),
            lineSpare = new ArrayList();

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * From API 17 this uses start padding, falling back to left padding when start padding is 0;
     * older versions use left padding only.
     */
    public int getStartInset() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? (super.getPaddingStart() == 0 ? super.getPaddingLeft() : super.getPaddingStart()) : super.getPaddingLeft();
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    }

    /**
     * Reads margin attributes from the XML so the casts in measureFlow and layoutFlow succeed for
     * inflated children.
     */
    public ViewGroup.LayoutParams createLayoutParams(AttributeSet attrs) {
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    protected void measureFlow(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = View.MeasureSpec.getMode(heightMeasureSpec);
        int currentWidth = 0;
        int currentHeight = 0;
        int currentLineWidth = 0;
        int currentLineHeight = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (View.GONE == child.getVisibility()) {
                // The row-closing step at the end of the loop is skipped by continue, so a GONE
                // last child must close the open row here or its height would be lost.
                if (i == childCount - 1) {
                    currentWidth = Math.max(currentWidth, currentLineWidth);
                    currentHeight += currentLineHeight;
                }
                continue;
            }
            // measureChild does not subtract the child's margins; they are added afterwards to get
            // the space the child takes in a row.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            // Wrap test against the usable width: with width 300 and insets of 10 each, 280 is
            // usable, so a row at 200 plus a child of 100 wraps. A child wider than the space on
            // an empty row also takes this branch, but adds a row height of 0 and then starts its
            // own row.
            if (currentLineWidth + childWidth > sizeWidth - getStartInset() - getEndInset()) {
                currentWidth = Math.max(currentLineWidth, childWidth);
                currentHeight += currentLineHeight;
                currentLineWidth = childWidth;
                currentLineHeight = childHeight;
            } else {
                currentLineWidth += childWidth;
                currentLineHeight = Math.max(currentLineHeight, childHeight);
            }
            // Closes the last row so its height is counted; without this the final row would not
            // add to currentHeight.
            if (i == childCount - 1) {
                currentWidth = Math.max(currentWidth, currentLineWidth);
                currentHeight += currentLineHeight;
            }
        }
        // Width always takes the spec size. Height uses the content and its vertical padding
        // unless the spec is EXACTLY.
        int width = sizeWidth;
        int height = modeHeight == View.MeasureSpec.EXACTLY ? sizeHeight : currentHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    /**
     * Uses the same wrap rule as measureFlow, but against the laid-out width from getWidth()
     * rather than the measure spec.
     */
    protected void layoutFlow(boolean changed, int left, int top, int right, int bottom) {
        lines.clear();
        lineHeights.clear();
        lineSpare.clear();
        int width = getWidth();
        int lineWidth = 0, lineHeight = 0;
        List line = new ArrayList();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (View.GONE == child.getVisibility()) continue;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // When the very first child is too wide, this pushes an empty row with height 0 and
            // full spare width, which places nothing and does not move lineTop.
            if (lineWidth + childWidth + params.leftMargin + params.rightMargin > width - getStartInset() - getEndInset()) {
                // Spare width is what the row leaves unused, e.g. usable 280 minus row width 240
                // gives 40.
                lineSpare.add(width - getStartInset()- getEndInset() - lineWidth);//spare
                lineHeights.add(lineHeight);
                lines.add(line);
                lineWidth = 0;
                lineHeight = 0;
                line = new ArrayList();
            }
            lineWidth += childWidth + params.leftMargin + params.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + params.topMargin + params.bottomMargin);
            line.add(child);
        }
        // The open row is flushed after the loop, so lines holds at least one entry even with no
        // children.
        lineHeights.add(lineHeight);
        lines.add(line);
        lineSpare.add(width - getStartInset()- getEndInset() - lineWidth);//spare

        int lineLeft = getStartInset(), lineTop = getPaddingTop(),
                lineCount = lines.size();
        for (int i = 0; i < lineCount; i++) {
            List lineViews = (List) lines.get(i);
            lineHeight = (Integer) lineHeights.get(i);

            // temp is refilled for each row so its size is the row's count of visible views.
            temp.clear();
            temp.addAll(lineViews);
            for (int n = 0; n < lineViews.size(); n++) {
                View view = (View) lineViews.get(n);
                if (View.GONE == view.getVisibility()) temp.remove(view);
            }
            // Spare width split over the gaps: 40 spare with 3 views gives 20 after each view,
            // pushing the last view toward the end inset; integer division drops any remainder. A
            // row with one view gets 0 and stays at the start.
            int extraMargin = 1 < temp.size() ? (Integer) lineSpare.get(i) / (temp.size() - 1) : 0;

            //set the view in this line
            ViewGroup.MarginLayoutParams params;
            int childWidth, childHeight;
            for (int j = 0; j < lineViews.size(); j++) {
                View child = (View) lineViews.get(j);
                if (child.getVisibility() == View.GONE) continue;

                params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

                // The child's box begins after its left margin and below its top margin.
                int lc = lineLeft + params.leftMargin;
                int tc = lineTop + params.topMargin;
                childWidth = child.getMeasuredWidth();
                childHeight = child.getMeasuredHeight();
                child.layout(lc, tc, lc + childWidth, tc + childHeight);
                // Advances past the child's width, both margins and the extra gap share.
                lineLeft += childWidth + params.rightMargin + params.leftMargin + extraMargin;
            }

            lineLeft = getStartInset();//return to the left side
            lineTop += lineHeight;//update the next line top
        }
    }

    /**
     * Mirror of getStartInset for the end side: end padding from API 17 unless it is 0, otherwise
     * right padding.
     */
    public int getEndInset() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? (super.getPaddingEnd() == 0 ? super.getPaddingRight() : super.getPaddingEnd()) : super.getPaddingRight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutFlow(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureFlow(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Used for children added without params, so they too carry margins for the casts in both
        // passes.
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
