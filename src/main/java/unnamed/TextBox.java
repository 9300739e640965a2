package unnamed;

/**
 * Holds a string with a cursor position and a width and height.
 */
public final class TextBox {
    public String text;
    public int cursor;
    public int width;
    public int height;

    public TextBox(String text, int width, int height) {
        this.text = text;
        this.width = width;
        this.height = height;
        // The cursor always starts at zero, and the constructor stores text, width and height
        // without checking them.
        this.cursor = 0;
    }
}
