/*
 * Robolectric tests for widget data types: an adapter that fills entry rows and reuses a passed
 * view, the ordering of items and of item lists with a list's size total, and a link parser that
 * extracts text and URL or throws. Each test builds its own objects, so no state is shared between
 * tests.
 */
package app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Test
    public void adapterShowsEntriesInEntryViewsAndReusesViews() {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        ItemAdapter adapter = new ItemAdapter(RuntimeEnvironment.getApplication());
        adapter.setItems(Arrays.asList(new ListEntry("Speed", "42 km/h"), new ListEntry("Mode", "auto")));
        list.setAdapter(adapter);
        // The two entries are set before the adapter is attached, and the list's count follows
        // them.
        assertEquals(2, list.getCount());

        View row = adapter.getView(0, null, list);
        assertTrue(row instanceof EntryView);
        assertRow(row, "Speed", "42 km/h");
        // Passing the row back as convertView must return that same view, now rebound to the
        // second entry, which the next check reads.
        assertSame(row, adapter.getView(1, row, list));
        assertRow(row, "Mode", "auto");
    }

    private static void assertRow(View row, String text, String value) {
        // A row is read as a view group whose first child shows the entry's text and second child
        // its value.
        assertEquals(text, ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
        assertEquals(value, ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString());
    }

    private static TextItem item(String label) {
        TextItem item = new TextItem();
        item.setLabel(label);
        return item;
    }

    @Test
    public void itemsAndListsOrderAndTotalBySize() {
        List<TextItem> items = new ArrayList<>(Arrays.asList(item("ccc"), item("a"), item("bb")));
        Collections.sort(items);
        assertEquals("a", items.get(0).getLabel());
        assertEquals("ccc", items.get(2).getLabel());

        ItemList small = new ItemList();
        small.addAll(items);
        ItemList large = new ItemList();
        large.add(item("abcdefg"));
        // 6 is 1 + 2 + 3, the label lengths of "a", "bb" and "ccc".
        assertEquals(6, small.totalSize());
        // Labels are joined in sorted order, each followed by one space, the last one included.
        assertEquals("a bb ccc ", small.toString());
        List<ItemList> lists = new ArrayList<>(Arrays.asList(large, small));
        Collections.sort(lists);
        // The small list, total 6, sorts ahead of the large one, whose single label is 7 long.
        assertSame(small, lists.get(0));

        // An item whose label was never set compares and hashes without throwing.
        TextItem none = new TextItem();
        assertFalse(none.equals(item("a")));
        // Two unlabelled items collapse to one set entry, so they are equal and hash alike.
        assertEquals(1, new HashSet<>(Arrays.asList(none, new TextItem())).size());
    }

    @Test
    public void markdownLinkParsesTextAndUrl() {
        MarkdownLink link = new MarkdownLink("see [docs](http://a/b)");
        // The text is what sits between the brackets and the URL what sits in the parentheses
        // right after them.
        assertEquals("docs", link.getText());
        assertEquals("http://a/b", link.getUrl());

        // A remark in parentheses or brackets before the link is not taken for it.
        MarkdownLink remarked = new MarkdownLink("(note) [tip] [docs](http://a/b)");
        assertEquals("docs", remarked.getText());
        assertEquals("http://a/b", remarked.getUrl());
    }

    @Test(expected = InvalidLinkException.class)
    public void textWithoutLinkIsRejected() {
        // Brackets and parentheses that are not adjacent form no link, so the constructor throws.
        new MarkdownLink("see [docs] and (http://a/b)");
    }
}
