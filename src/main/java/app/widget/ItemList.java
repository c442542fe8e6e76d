/*
 * Holds a growable list of items and orders lists by the sum of their items' sizes; toString joins
 * the labels, each followed by a space.
 */
package app.widget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用的显示对象列表（可通用多种类型的列表）
 */
public class ItemList implements Serializable, Comparable {

    private final List items = new ArrayList();

    public int compareSize(ItemList another) {
        // The sign gives the order: totals of 7 and 4 give 3, so the first list sorts after the
        // second.
        return totalSize() - another.totalSize();
    }

    public List getItems() {
        return items;
    }

    public void add(Item item) {
        items.add(item);
    }

    public void addAll(List list) {
        items.addAll(list);
    }

    public int totalSize() {

        int totalSize = 0;

        // items is a raw list, so any non-Item element added through addAll fails this cast while
        // the loop iterates.
        for (Item each : (List<Item>) items) {
            totalSize += each.getSize();
        }

        return totalSize;
    }

    @Override
    public int compareTo(Object another) {
        return compareSize((ItemList)another);
    }

    @Override
    public String toString() {

        String text = "";

        for (Item item : (List<Item>) items) {

            text += item.getLabel();
            text += " ";
        }

        return text;
    }
}
