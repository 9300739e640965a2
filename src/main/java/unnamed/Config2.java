/*
 * Mutable static grid size, set to 20 wide by 25 high when the class loads.
 */
package unnamed;

public final class Config2 {
    public static int gridWidth;
    public static int gridHeight;

    static {
        gridWidth = 20;
        gridHeight = 25;
    }
}
