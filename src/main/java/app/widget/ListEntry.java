package app.widget;

/**
 * One row of a list: a text and the value shown beside it.
 */
public class ListEntry {

    private final String text;
    private final String value;

    public ListEntry(String text, String value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
