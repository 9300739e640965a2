/*
 * Mutable pair of int coordinates; the no-argument constructor gives (0, 0).
 */
package unnamed;

public final class Point {
    public int x;
    public int y;

    public Point() {
        this.x = 0;
        this.y = 0;
    }

    public Point(int xPos, int yPos) {
        this.x = xPos;
        this.y = yPos;
    }
}
