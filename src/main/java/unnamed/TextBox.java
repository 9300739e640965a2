package unnamed;

/**
 * Holds a string with its origin and an age that counts the ticks it has been shown.
 */
public final class TextBox {
    public String text;
    public int age;
    public int originX;
    public int originY;

    public TextBox(String text, int originX, int originY) {
        this.text = text;
        this.originX = originX;
        this.originY = originY;
        // The age always starts at zero, and the constructor stores text, originX and originY
        // without checking them.
        this.age = 0;
    }
}
