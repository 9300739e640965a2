/*
 * Plain holder for a text label, its x and y position, and a frame counter that starts at zero.
 */
package unnamed;

public final class FloatingText {
   int textX;
   int textY;
   int frame;
   String label;

   public FloatingText(String label, int textX, int textY) {
      this.label = label;
      this.textX = textX;
      this.textY = textY;
      this.frame = 0;
   }
}
