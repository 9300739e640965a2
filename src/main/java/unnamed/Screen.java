/*
 * Screen size in pixels, 240 by 320, as mutable statics.
 */
package unnamed;

public final class Screen {
    public static int screenWidth = 240;
    public static int screenHeight = 320;
}
