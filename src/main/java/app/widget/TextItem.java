/*
 * A text item whose weight and size are both its label's length, with a null label counting as 0.
 * Items are ordered by that length and are equal when their labels are equal.
 */
package app.widget;

import java.util.Objects;

public class TextItem implements Item {

    private String label;

    public final int compareSize(TextItem another) {
        return getSize() - another.getSize();
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getWeight() {
        return null == label ? 0 : label.length();
    }

    @Override
    public int getSize() {
        return getWeight();
    }

    @Override
    public int compareTo(Object another) {
        // The argument must be a TextItem; any other type throws ClassCastException.
        return compareSize((TextItem)another);
    }

    @Override
    public boolean equals(Object obj) {
        return null != obj
                && obj instanceof TextItem
                && Objects.equals(label, ((TextItem)obj).label);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(label);
    }
}
