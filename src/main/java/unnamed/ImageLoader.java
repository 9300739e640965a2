/*
 * Loads images either directly or from pack files, depending on an application property. On the
 * first call, getImage reads that property once and caches the result in the static packMode: 1
 * when the property is absent, and 2, 3 or 4 when its first character is F, A or H. In modes 2 to
 * 4, loadPacked builds a pack path and asks PngImageLoader for the image; on any failure the plain
 * path is loaded with Image.createImage. File names matched by isExcluded always load directly.
 */
package unnamed;

import bin.gameclient.ClientMIDlet;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageLoader extends Hashtable {
   private static final String modeKey;
   private static final String folderName;
   private static final String extension;
   // 0 = not yet read from the application properties
   private static byte packMode;

   static {
      // These strings are built once in the static block. loadPacked joins folderName and
      // extension onto the folder part of a path.
      modeKey = new String(new byte[]{80, 75, 71, 77, 79, 68, 69});
      folderName = new String(new byte[]{105, 109, 103});
      extension = new String(new byte[]{46, 112, 107, 103});
      packMode = 0;
   }

   public static Image getImage(String path) {
      // Because packMode is static, the property is read only while packMode is still 0, and every
      // caller then shares the result.
      if (packMode == 0) {
         String appProperty;
         if ((appProperty = ClientMIDlet.instance.getAppProperty(modeKey)) == null) {
            packMode = 1;
         } else {
            // The property value must be non-empty, since charAt(0) throws on an empty string. Any
            // other first character leaves packMode at 0.
            switch (appProperty.charAt(0)) {
               case 'A':
                  packMode = 3;
                  break;
               case 'F':
                  packMode = 2;
                  break;
               case 'H':
                  packMode = 4;
            }
         }
      }

      Image image = null;
      String resolved;
      // Excluded names skip the packs and load from the plain path in every mode, including when
      // packMode is still 0.
      if (!isExcluded(path)) {
         switch (packMode) {
            case 1:
               resolved = path;
               break;
            case 2:
               // In each packed mode, a found image is returned at once; a null result falls
               // through to loading the plain path.
               if ((image = loadPacked(path, (byte)2)) == null) {
                  resolved = path;
                  break;
               }

               return image;
            case 3:
               if ((image = loadPacked(path, (byte)3)) == null) {
                  resolved = path;
                  break;
               }

               return image;
            case 4:
               if ((image = loadPacked(path, (byte)4)) == null) {
                  resolved = path;
                  break;
               }

               return image;
            // Reached only while packMode is still 0 for a path that is not excluded. It returns
            // null without loading, and the property is read again on the next call.
            default:
               return image;
         }
      } else {
         resolved = path;
      }

      return createImageDirect(resolved);
   }

   /**
    * Only the part after the last '/' is compared, so the folder never affects the match. The
    * match is by prefix, so any file name beginning with one of the listed words is excluded.
    */
   private static boolean isExcluded(String path) {
      int lastSlash;
      if ((lastSlash = path.lastIndexOf(47)) >= 0) {
         path = path.substring(lastSlash + 1);
      }

      String[] excludedNames = new String[]{"qqlogo", "dontpackagethisfile"};

      for(int i = 0; i < excludedNames.length; ++i) {
         if (path.startsWith(excludedNames[i])) {
            return true;
         }
      }

      return false;
   }

   /**
    * An IOException is printed and turned into null, so getImage can return null.
    */
   private static Image createImageDirect(String path) {
      try {
         return Image.createImage(path);
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * The name runs from just after the last '/' up to the first '.' after it. If there is no dot,
    * substring throws before the try block, so the exception reaches the caller. Example:
    * "/img/hero.png" gives folder "/img/" and name "hero". Mode 2 then uses "/img/hero" plus
    * extension, mode 3 uses "/img/" plus folderName plus extension, and mode 4 inserts the name's
    * first letter 'h' before the extension.
    */
   private static Image loadPacked(String path, byte mode) {
      int lastSlash = path.lastIndexOf(47);
      int dot = path.indexOf(46, lastSlash);
      String name;
      String folder;
      if (lastSlash >= 0) {
         name = path.substring(lastSlash + 1, dot);
         folder = path.substring(0, lastSlash + 1);
      } else {
         name = path.substring(0, dot);
         folder = "";
      }

      String packPath = null;
      switch (mode) {
         case 2:
            packPath = folder + name + extension;
            break;
         case 3:
            packPath = folder + folderName + extension;
            break;
         case 4:
            packPath = folder + folderName + name.charAt(0) + extension;
            break;
         default:
            return null;
      }

      // Any exception from PngImageLoader becomes null, which makes getImage fall back to the
      // plain path.
      try {
         return new PngImageLoader(packPath).loadImage(name);
      } catch (Exception e) {
         return null;
      }
   }
}
