/*
 * Lists the four corners of a rectangle as enum constants.
 */
package app.imaging;

public enum Corner {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT;
}
