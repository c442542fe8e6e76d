package app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view whose four constructors all end in init, so a subclass sets itself up in one place.
 */
public abstract class BaseView extends View {

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    protected abstract void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes);
}
