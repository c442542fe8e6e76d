package app.widget;

/**
 * The looks DrawableFactory can make.
 */
public enum DrawableStyle {
    Common, Holo, Plain
}
