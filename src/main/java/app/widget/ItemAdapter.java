/*
 * Adapter that gives each list position an EntryView, reusing the recycled view when one is passed
 * in, and binds that position's text and value to it.
 */
package app.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ItemAdapter extends BaseListAdapter {

    private Context context;

    public ItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        EntryView entryView;

        if (null == view) {

            entryView = new EntryView(context);
            view = entryView;

        } else {

            // A recycled view is assumed to be an EntryView, and each element of items must be a
            // ListEntry for the casts below.
            entryView = (EntryView)view;
        }

        entryView.bindText(((ListEntry)items.get(i)).getText());
        entryView.bindValue(((ListEntry)items.get(i)).getValue());
        return view;
    }
}
