package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the current frame of one sequence from the tables in MeshData. Subclasses supply the
 * screen origin and a transform code (0 none, 1 mirror in x, 2 mirror in y, 3 both). Mirroring is
 * applied to the local offsets before the origin is added.
 */
public abstract class MapRenderer {
   public MeshData map;
   public int sequence;
   public int frame;
   public int frameCount;
   private int loopFrame;
   public int tick;
   private int groupIndex;
   private int[] result = new int[4];
   private int[] frameData = new int[4];

   public MapRenderer(MeshData map) {
      this.map = map;
   }

   /**
    * sequenceRanges holds an inclusive first and last frame pair per sequence, so a range of 4..9
    * gives 6 frames. Playback restarts at frame 0 of the new sequence.
    */
   public final void setSequence(int sequence) {
      this.sequence = sequence;
      int index = this.sequence << 1;
      this.frameCount = map.sequenceRanges[index + 1] - map.sequenceRanges[index] + 1;
      this.setFrame(0);
   }

   /**
    * frameTable has four ints per frame, and the first is the group index. The returned array is
    * shared and is overwritten on the next call.
    */
   public final int[] getFrameData() {
      int index = map.sequenceRanges[this.sequence << 1] + this.frame;
      this.groupIndex = map.frameTable[index << 2];

      for(int i = 0; i < 4; ++i) {
         this.frameData[i] = map.groupBounds[(this.groupIndex << 2) + i];
      }

      return this.frameData;
   }

   /**
    * Resetting tick restarts the frame's hold count. groupIndex is cached here because
    * countMarkers, getMarkerOffset and drawAll read it.
    */
   public final void setFrame(int frame) {
      this.frame = frame;
      this.tick = 0;
      int index = map.sequenceRanges[this.sequence << 1] + this.frame;
      this.groupIndex = map.frameTable[index << 2];
   }

   /**
    * Commands are four-short records (region, x, y, type), and type 15 is counted as a marker. An
    * empty group range gives 0.
    */
   public final int countMarkers() {
      int count = 0;
      int i = map.groupCommandRanges[this.groupIndex << 1];
      short end = map.groupCommandRanges[(this.groupIndex << 1) + 1];

      while(i < end) {
         i += 3;
         if ((byte)map.commands[i++] == 15) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Returns x, y, width and height of the target-th marker (0-based), mirrored the same way
    * regions are. Returns null when the group has fewer markers. The array is shared between
    * calls.
    */
   public final int[] getMarkerOffset(int target) {
      int marker = -1;
      int cursor = map.groupCommandRanges[this.groupIndex << 1];
      short end = map.groupCommandRanges[(this.groupIndex << 1) + 1];

      while(true) {
         short regionIndex;
         int offsetX;
         int offsetY;
         do {
            if (cursor >= end) {
               return null;
            }

            regionIndex = map.commands[cursor++];
            offsetX = map.commands[cursor++];
            offsetY = map.commands[cursor++];
         } while((byte)map.commands[cursor++] != 15);

         if (++marker == target) {
            int sizeIndex = regionIndex << 1;
            this.result[2] = map.regionSizes[sizeIndex];
            this.result[3] = map.regionSizes[sizeIndex + 1];
            byte transform;
            if ((transform = this.getTransform()) == 1) {
               // With offsetX 5 and width 10 the result is -15, so the box spans -15..-5, the
               // mirror image of 5..15.
               offsetX = -offsetX - this.result[2];
            } else if (transform == 2) {
               offsetY = -offsetY - this.result[3];
            } else if (transform == 3) {
               offsetX = -offsetX - this.result[2];
               offsetY = -offsetY - this.result[3];
            }

            this.result[0] = offsetX;
            this.result[1] = offsetY;
            return this.result;
         }
      }
   }

   /**
    * The second frameTable entry is the number of extra ticks a frame is held. loopFrame starts at
    * 0 and is never set here, so playback wraps to frame 0. A negative value would hold the last
    * frame.
    */
   public final void advance() {
      int index = map.sequenceRanges[this.sequence << 1] + this.frame;
      if (this.tick < map.frameTable[(index << 2) + 1]) {
         ++this.tick;
      } else {
         if (this.frame >= this.frameCount - 1) {
            if (this.loopFrame < 0) {
               return;
            }

            // One less than the target, so the +1 below lands on loopFrame.
            this.frame = this.loopFrame - 1;
         }

         this.setFrame(this.frame + 1);
      }
   }

   /**
    * Records are drawn in stored order, so later ones paint over earlier ones.
    */
   public final void drawAll(Graphics graphics) {
      int i = map.groupCommandRanges[this.groupIndex << 1];
      short end = map.groupCommandRanges[(this.groupIndex << 1) + 1];

      while(i < end) {
         short regionIndex = map.commands[i++];
         this.drawPrimitive(graphics, map.commands[i++], map.commands[i++], regionIndex, (byte)map.commands[i++]);
      }

   }

   /**
    * Odd types pick a primitive table: 1/3 arc (five ints), 5 line (three), 7/9 rect (three),
    * 11/13 round rect (five). The higher number of each pair fills. Other odd types draw nothing.
    */
   public final void drawPrimitive(Graphics graphics, int x, int y, int index, byte type) {
      // even types are image regions: bits 3-7 hold the image index, bits 1-2 the flip
      if ((type & 1) == 0) {
         byte flip;
         this.drawImageRegion(graphics, x, y, (byte)((type & 248) >> 3), index, (byte)((flip = (byte)(type & 7)) >> 1));
      } else {
         if (type != 1 && type != 3) {
            if (type == 5) {
               int offset = index * 3;
               this.drawLine(graphics, x, y, map.lines[offset], map.lines[offset + 1], map.lines[offset + 2]);
            } else if (type != 7 && type != 9) {
               if (type == 11 || type == 13) {
                  int offset = index * 5;
                  this.drawRoundRect(graphics, x, y, map.roundRects[offset], map.roundRects[offset + 1], map.roundRects[offset + 2], map.roundRects[offset + 3], map.roundRects[offset + 4], type == 13);
               }
            } else {
               int offset = index * 3;
               this.drawRect(graphics, x, y, map.rects[offset], map.rects[offset + 1], map.rects[offset + 2], type == 9);
            }
         } else {
            int offset = index * 5;
            this.drawArc(graphics, x, y, map.arcs[offset], map.arcs[offset + 1], map.arcs[offset + 2], map.arcs[offset + 3], map.arcs[offset + 4], type == 3);
         }

      }
   }

   public final void drawImageRegion(Graphics graphics, int x, int y, byte imageIndex, int index, byte flip) {
      int offset = index * 4;
      short srcX = map.regions[offset++];
      short srcY = map.regions[offset++];
      short srcW = map.regions[offset++];
      short srcH = map.regions[offset];
      byte transform = this.getTransform();
      byte combined;
      // Equal flips cancel out. Two different non-zero flips give their XOR (1 and 2 give 3, 3 and 1
      // give 2). Otherwise the one non-zero value survives, e.g. flip 1 with transform 0 gives 1.
      if (flip == transform) {
         combined = 0;
      } else if (flip != 0 && transform != 0) {
         combined = (byte)(flip ^ transform);
      } else {
         combined = (byte)(flip + transform);
      }

      if (transform == 1) {
         x = -x - srcW;
      } else if (transform == 2) {
         y = -y - srcH;
      } else if (transform == 3) {
         x = -x - srcW;
         y = -y - srcH;
      }

      int dx = x + this.getOriginX();
      int dy = y + this.getOriginY();
      int flipMode = 0;
      // Maps to Sprite transform codes: 1 (x mirror) becomes TRANS_MIRROR (2), 2 (y mirror)
      // becomes TRANS_MIRROR_ROT180 (1), and 3 becomes TRANS_ROT180 (3).
      switch(combined) {
      case 0:
         flipMode = 0;
         break;
      case 1:
         flipMode = 2;
         break;
      case 2:
         flipMode = 1;
         break;
      case 3:
         flipMode = 3;
         break;
      default:
         break;
      }

      // Anchor 20 is TOP | LEFT, so dx and dy are the region's top-left corner.
      graphics.drawRegion((Image)map.images[imageIndex], srcX, srcY, srcW, srcH, flipMode, dx, dy, 20);
   }

   public final void drawArc(Graphics graphics, int x, int y, int width, int height, int startAngle, int arcAngle, int color, boolean fill) {
      byte transform;
      if ((transform = this.getTransform()) == 1) {
         x = -x - width;
         // A horizontal mirror maps angle a to 180 - a, and the arc's end becomes its start. Start
         // 0 with span 90 becomes start 90.
         startAngle = (180 - (startAngle + arcAngle)) % 360;
      } else if (transform == 2) {
         y = -y - height;
         // A vertical mirror maps angle a to 360 - a.
         startAngle = (360 - (startAngle + arcAngle)) % 360;
      } else if (transform == 3) {
         x = -x - width;
         y = -y - height;
         // Mirroring both axes is a 180 degree rotation.
         startAngle = (180 + startAngle) % 360;
      }

      int dx = x + this.getOriginX();
      int dy = y + this.getOriginY();
      graphics.setColor(color);
      if (fill) {
         graphics.fillArc(dx, dy, width, height, startAngle, arcAngle);
      } else {
         graphics.drawArc(dx, dy, width, height, startAngle, arcAngle);
      }

   }

   /**
    * Endpoints are points, so they are negated without subtracting a size.
    */
   public final void drawLine(Graphics graphics, int x, int y, int x2, int y2, int color) {
      byte transform;
      if ((transform = this.getTransform()) == 1) {
         x = -x;
         x2 = -x2;
      } else if (transform == 2) {
         y = -y;
         y2 = -y2;
      } else if (transform == 3) {
         x = -x;
         x2 = -x2;
         y = -y;
         y2 = -y2;
      }

      int startX = x + this.getOriginX();
      int endX = x2 + this.getOriginX();
      int startY = y + this.getOriginY();
      int endY = y2 + this.getOriginY();
      graphics.setColor(color);
      graphics.drawLine(startX, startY, endX, endY);
   }

   /**
    * Mirroring flips the corner and subtracts the size, so the box keeps its extent.
    */
   public final void drawRect(Graphics graphics, int x, int y, int width, int height, int color, boolean fill) {
      graphics.setColor(color);
      byte transform;
      if ((transform = this.getTransform()) == 1) {
         x = -x - width;
      } else if (transform == 2) {
         y = -y - height;
      } else if (transform == 3) {
         x = -x - width;
         y = -y - height;
      }

      int dx = x + this.getOriginX();
      int dy = y + this.getOriginY();
      if (fill) {
         graphics.fillRect(dx, dy, width, height);
      } else {
         graphics.drawRect(dx, dy, width, height);
      }

   }

   public final void drawRoundRect(Graphics graphics, int x, int y, int width, int height, int arcWidth, int arcHeight, int color, boolean fill) {
      byte transform;
      if ((transform = this.getTransform()) == 1) {
         x = -x - width;
      } else if (transform == 2) {
         y = -y - height;
      } else if (transform == 3) {
         x = -x - width;
         y = -y - height;
      }

      int dx = x + this.getOriginX();
      int dy = y + this.getOriginY();
      graphics.setColor(color);
      if (fill) {
         graphics.fillRoundRect(dx, dy, width, height, arcWidth, arcHeight);
      } else {
         graphics.drawRoundRect(dx, dy, width, height, arcWidth, arcHeight);
      }

   }

   /**
    * Added after mirroring, so the transform flips around this point.
    */
   public abstract int getOriginX();

   public abstract int getOriginY();

   public abstract byte getTransform();
}
