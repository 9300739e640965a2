package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the phone distributor's start-up screen, outside code that is not part of the game.
 * The real one takes over the display for a while and reports through isReady() when it has handed
 * the canvas back; this stand-in shows nothing and is ready at once.
 */
public final class Connection {

    public Connection(MIDlet midlet, Canvas canvas, int code) {
    }

    public static boolean isReady() {
        return true;
    }
}
