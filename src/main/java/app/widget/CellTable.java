package app.widget;

/**
 * The table a Cell belongs to.
 */
public class CellTable { }
