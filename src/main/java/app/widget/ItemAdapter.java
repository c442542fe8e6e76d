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

        EntryView item;

        // A recycled view is cast to EntryView, and each element of items must be a ListEntry.
        if (null == view) {

            item = new EntryView(context);
            view = item;

        } else {

            item = (EntryView)view;
        }

        // The entry is looked up twice, once for the text and once for the value.
        item.bindText(((ListEntry)items.get(i)).getText());
        item.bindValue(((ListEntry)items.get(i)).getValue());
        return view;
    }
}
