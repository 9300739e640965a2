/*
 * Drives the main menu through the Game helper: the menu cursor and help screen, the exit question
 * that hands over to another MIDlet, and the music setting plus pausing when the canvas is hidden.
 * Each test starts a fresh MIDlet with Game.toMainMenu or Game.start, so the game's statics begin
 * anew and one test's state never reaches another.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {

    @Test
    public void opensTheMainMenuAndHelpComesBack() {
        Game.toMainMenu();
        for (int i = 0; i < 3; i++) {
            Game.key(Game.DOWN);
        }
        // selectedIndex counts from 0, so three DOWN presses leave it on the fourth entry, which
        // fire opens as HelpScreen.
        assertEquals(3, Game.intField(Game.sceneObject(), "selectedIndex"));
        Game.pressUntil(Game.FIRE, "HelpScreen");
        // a line break ends a line and starts the next one
        Object help = Game.field(Game.sceneObject(), "helpText");
        Game.call(help, "setText", "ab\ncd");
        // The break character is kept at the start of the second line rather than dropped, as
        // "\ncd" shows.
        assertArrayEquals(new String[] {"ab", "\ncd"}, (String[]) Game.field(help, "lines"));
        Game.pressUntil(Game.RIGHT_SOFT, "MainMenuScreen");
    }

    @Test
    public void exitAsksThenOpensThePortalAndQuits() {
        Game.toMainMenu();
        Game.key(Game.UP);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        assertEquals(5, Game.intField(Game.sceneObject(), "state"));
        // Right soft answers the question at state 5 by going back to state 1 without leaving the
        // scene.
        Game.key(Game.RIGHT_SOFT);
        assertEquals(1, Game.intField(Game.sceneObject(), "state"));
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(3, Game.intField(Game.sceneObject(), "state"));
        Game.key(Game.FIRE);
        assertEquals(4, Game.intField(Game.sceneObject(), "state"));
        Game.key(Game.FIRE);
        Game.frames(5);
        // The exit flow ends with a different MIDlet current, one whose class is Launcher.
        assertEquals("Launcher", MIDletBridge.getCurrentMIDlet().getClass().getSimpleName());
    }

    @Test
    public void musicSettingIsKeptAndAHiddenGamePausesUntilAKey() {
        Game.start();
        Game.waitFor("SplashScreen");
        // Left soft on the splash is the choice that leaves musicOn true.
        Game.pressUntil(Game.LEFT_SOFT, "CgScreen");
        assertEquals(Boolean.TRUE, Game.get("MusicPlayer", "musicOn"));
        Game.pressUntil(Game.RIGHT_SOFT, "BirdScene");
        Game.pressUntil(Game.FIRE, "MainMenuScreen");
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.pressUntil(Game.FIRE, "SoundSettingsScreen");
        Game.key(Game.RIGHT);
        Game.pressUntil(Game.FIRE, "MainMenuScreen");
        assertEquals(Boolean.FALSE, Game.get("MusicPlayer", "musicOn"));

        // the first hide after start-up resumes by itself; a later one waits for a key
        Object canvas = Game.get("bin.gameclient.ClientMIDlet", "canvas");
        Game.call(canvas, "hideNotify");
        Game.frames(3);
        assertEquals(0, Game.intField(canvas, "pauseState"));
        // 42 frames, about 2.3 s at 55 ms a frame, pass between the two hides.
        Game.frames(42);
        Game.call(canvas, "hideNotify");
        Game.frames(3);
        assertEquals(1, Game.intField(canvas, "pauseState"));
        // A number key is enough to clear the pause.
        Game.key(Game.NUM5);
        assertEquals(0, Game.intField(canvas, "pauseState"));
    }
}
