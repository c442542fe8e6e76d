package app.widget;

import java.util.Objects;

public class TextItem implements Item {

    private String value;

    /**
     * Compares by label length.
     */
    public final int compareSize(TextItem another) {
        return getSize() - another.getSize();
    }

    @Override
    public String getLabel() {
        return value;
    }

    public void setLabel(String label) {
        value = label;
    }

    @Override
    public int getWeight() {
        // A null label counts as length 0.
        return null == value ? 0 : value.length();
    }

    @Override
    public int getSize() {
        return getWeight();
    }

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException when the other object is not a TextItem.
        return compareSize((TextItem)another);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares labels, while ordering compares only their lengths.
        return null != obj
                && obj instanceof TextItem
                && Objects.equals(value, ((TextItem)obj).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
