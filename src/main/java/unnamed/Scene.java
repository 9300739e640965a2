/*
 * Base for screens that change state in update and draw in render.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {

    public abstract void render(Graphics g);

    public abstract void update();
}
