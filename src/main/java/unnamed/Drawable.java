/*
 * Base for objects that paint themselves on a Graphics and advance on update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Drawable
{
    public abstract void paint(final Graphics graphics);

    public abstract void update();
}
