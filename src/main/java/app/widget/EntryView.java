/*
 * A horizontal row of two text views: the entry text fills the spare width and its value follows
 * it.
 */
package app.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list row: the entry's text, then its value.
 */
public class EntryView extends LinearLayout {

    private final TextView text;
    private final TextView value;

    public EntryView(Context context) {
        super(context);
        text = new TextView(context);
        value = new TextView(context);
        // Zero width with weight 1 gives the text whatever width the value does not take, which
        // pushes the value to the row's end.
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(value);
    }

    public void bindText(String text) {
        this.text.setText(text);
    }

    public void bindValue(String value) {
        this.value.setText(value);
    }
}
