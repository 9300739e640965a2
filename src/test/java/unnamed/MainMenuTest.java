package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {

    @Test
    public void opensTheMainMenuAndHelpComesBack() {
        Game.toMainMenu();
        for (int i = 0; i < 3; i++) {
            Game.key(Game.DOWN);
        }
        assertEquals(3, Game.intField(Game.sceneObject(), "TODOxuanze"));
        Game.pressUntil(Game.FIRE, "HelpScreen");
        Game.pressUntil(Game.RIGHT_SOFT, "MainMenuScreen");
    }
}
