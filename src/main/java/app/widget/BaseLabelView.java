package app.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A view that shows one line of text and works out its own width from it.
 */
public abstract class BaseLabelView extends BaseView {

    public BaseLabelView(Context context) {
        super(context);
    }

    public BaseLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseLabelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public abstract String getText();

    public abstract int measureWidth();
}
