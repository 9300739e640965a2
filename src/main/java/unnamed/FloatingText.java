package unnamed;

public final class FloatingText {
   int width;
   int height;
   int frame;
   String label;

   public FloatingText(String label, int width, int height) {
      this.label = label;
      this.width = width;
      this.height = height;
      this.frame = 0;
   }
}
