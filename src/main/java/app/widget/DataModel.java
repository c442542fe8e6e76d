package app.widget;

/**
 * The data a ViewListener is told has changed.
 */
public class DataModel { }
