package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Story mode: the world map, its event scripts, the tutorial fight, story battles and the map's options. */
public class StoryModeTest {

    @Test
    public void firstEventRunsThroughTheTutorialFightAndResumesOnTheMap() {
        Game.toStoryMap("ABC");
        Object map = Game.sceneObject();
        assertEquals(480, Game.intField(map, "mapWidth"));
        Game.key(Game.FIRE);
        Game.waitState("state", 3);
        Game.key(Game.FIRE);
        // the event is not finished yet, so the script's ELSE branch talks
        Game.waitState("state", 5);
        assertEquals("\u6211\u4e3a\u4ec0\u4e48\u4f1a\u5728\u8fd9\u91cc\u5462?", Game.field(map, "talkText"));
        for (int i = 0; i < 20 && "WorldMapScreen".equals(Game.scene()); i++) {
            Game.key(Game.FIRE);
        }
        Game.waitFor("StageScene");
        Object battle = battle();
        assertEquals(Boolean.TRUE, Game.get("BattleScreen", "isDuel"));

        playTutorial(battle);

        Game.waitFor("WorldMapScreen");
        map = Game.sceneObject();
        // the script goes on after FIGHT: the path to event 1 opens, then two talks and FINISHEVENT
        Game.waitState("state", 6);
        Game.waitState("state", 5);
        assertEquals(2, Game.getInt("WorldMapScreen", "mapsUnlocked"));
        assertEquals(1, Game.getInt("WorldMapScreen", "completedMaps"));
        talkToEnd(map);
        assertEquals(1, Game.getInt("WorldMapScreen", "finishEventCount"));
        assertEquals(168, Game.intField(map, "playerX"));
        assertEquals(181, Game.intField(map, "playerY"));
    }

    @Test
    public void mapMenusAndLeavingThroughOptionsReloadTheMap() {
        Game.toStoryMap("ABC");
        Object map = Game.sceneObject();
        assertEquals(130, Game.intField(map, "playerX"));

        // a held key repeats
        Game.settle();
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Game.DOWN);
        // one press moves 3 px; only a repeating held key gets three moves
        for (int i = 0; i < 40 && Game.intField(map, "playerY") < 152 + 3 * 3; i++) {
            Game.frames(1);
        }
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Game.DOWN);
        assertTrue(Game.intField(map, "playerY") >= 152 + 3 * 3);
        // off an event, confirm opens nothing
        Game.key(Game.FIRE);
        assertEquals(2, Game.intField(map, "state"));
        for (int i = 0; i < 10 && Game.getInt("WorldMapScreen", "currentMapEvent") != 0; i++) {
            Game.key(Game.UP);
            Game.frames(1);
        }
        Game.key(Game.FIRE);
        assertEquals(3, Game.intField(map, "state"));
        Game.key(Game.RIGHT_SOFT);
        assertEquals(2, Game.intField(map, "state"));
        Game.key(Game.FIRE);
        for (int i = 0; i < 3; i++) {
            Game.key(Game.DOWN);
        }
        Game.key(Game.FIRE);
        assertEquals(2, Game.intField(map, "state"));

        // a finished event only says there is nothing left
        Game.set("WorldMapScreen", "finishEventCount", Integer.valueOf(1));
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        Game.waitState("state", 5);
        assertEquals("\u8fd9\u91cc\u6ca1\u4ec0\u4e48\u4e1c\u897f,\u53bb\u522b\u7684\u5730\u65b9\u5427.", Game.field(map, "talkText"));
        talkToEnd(map);

        // options: sound, help, then main menu with the marker off every event
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.frames(2);
        assertEquals(-1, Game.getInt("WorldMapScreen", "currentMapEvent"));
        Game.key(Game.RIGHT_SOFT);
        assertEquals(7, Game.intField(map, "state"));
        boolean musicOn = ((Boolean) Game.get("MusicPlayer", "musicOn")).booleanValue();
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(2, Game.intField(map, "optionsScreen"));
        Game.key(Game.LEFT);
        Game.key(Game.FIRE);
        assertEquals(0, Game.intField(map, "optionsScreen"));
        assertEquals(Boolean.valueOf(!musicOn), Game.get("MusicPlayer", "musicOn"));
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(3, Game.intField(map, "optionsScreen"));
        Game.key(Game.DOWN);
        assertEquals(5, Game.intField(Game.field(map, "helpText"), "scrollY"));
        Game.key(Game.RIGHT_SOFT);
        assertEquals(0, Game.intField(map, "optionsScreen"));
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(4, Game.intField(map, "optionsScreen"));
        Game.pressUntil(Game.FIRE, "ModeSelectScreen");

        Game.pressUntil(Game.FIRE, "WorldMapScreen");
        Game.waitState("state", 2);
        map = Game.sceneObject();
        assertEquals(130, Game.intField(map, "playerX"));
        assertEquals(152, Game.intField(map, "playerY"));
    }

    @Test
    public void storyWinResumesTheScriptAndLossGoesToTheMainMenu() {
        Game.toMainMenu();
        Game.newGame("ABC");
        // as after the first event
        Game.set("WorldMapScreen", "mapsUnlocked", Integer.valueOf(2));
        Game.set("WorldMapScreen", "completedMaps", Integer.valueOf(1));
        Game.set("WorldMapScreen", "finishEventCount", Integer.valueOf(1));
        Game.set("WorldMapScreen", "currentMapEvent", Integer.valueOf(1));
        Game.mode(0, "WorldMapScreen");
        Game.waitState("state", 2);
        eventToFight();
        Object battle = battle();
        assertEquals(0, Game.intField(battle, "battleMode"));
        Game.setField(Game.index(Game.field(battle, "players"), 1), "hp", Integer.valueOf(0));
        for (int i = 0; i < 10 && !"WorldMapScreen".equals(Game.scene()); i++) {
            Game.key(Game.FIRE);
        }
        Game.waitFor("WorldMapScreen");
        Object map = Game.sceneObject();
        // the line after FIGHT
        Game.waitState("state", 5);
        assertEquals("\u554a......", Game.field(map, "talkText"));
        talkToEnd(map);
        assertEquals(3, Game.getInt("WorldMapScreen", "mapsUnlocked"));
        assertEquals(2, Game.getInt("WorldMapScreen", "finishEventCount"));
        assertEquals(243, Game.intField(map, "playerX"));

        eventToFight();
        battle = battle();
        Game.setField(Game.index(Game.field(battle, "players"), 0), "hp", Integer.valueOf(0));
        for (int i = 0; i < 10 && !"MainMenuScreen".equals(Game.scene()); i++) {
            Game.key(Game.FIRE);
            Game.frames(5);
        }
        assertEquals("MainMenuScreen", Game.scene());
    }

    @Test
    public void aFalseBranchLeavesVariablesAndATalkBreaksAtANewline() {
        Game.toStoryMap("ABC");
        Object map = Game.sceneObject();
        // event 0's script: arithmetic in a branch that does not run (no event finished), then a two-line talk
        java.lang.reflect.Array.set(Game.get("DialogScriptTable", "eventScripts"), 0,
                new String[] {"IF&0&FINISH&0&", "VARIABLEMATH&1&+&5&", "ENDIF&0&", "TALK&NAME&0&ab\ncd&"});
        Game.key(Game.FIRE);
        Game.waitState("state", 3);
        Game.key(Game.FIRE);
        Game.waitState("state", 5);
        assertEquals(0, ((int[]) Game.get("WorldMapScreen", "variables"))[1]);
        Object lines = Game.field(map, "talkLines");
        assertEquals(2, Game.size(lines));
        assertEquals("ab", Game.item(lines, 0));
        assertEquals("\ncd", Game.item(lines, 1));
    }

    /** Turns the talk pages until the script ends on the map (a key pressed between talks would open the event menu afterwards). */
    private static void talkToEnd(Object map) {
        for (int i = 0; i < 400 && Game.intField(map, "state") != 2; i++) {
            if (Game.intField(map, "state") == 5) {
                Game.key(Game.FIRE);
            } else {
                Game.frames(1);
            }
        }
        assertEquals(2, Game.intField(map, "state"));
    }

    /** The StageScene's battle once it is built. */
    /** From the map: the event menu, its first entry, then the talk up to the fight. */
    private static void eventToFight() {
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        Game.waitState("state", 5);
        for (int i = 0; i < 30 && "WorldMapScreen".equals(Game.scene()); i++) {
            Game.key(Game.FIRE);
        }
        Game.waitFor("StageScene");
    }

    private static Object battle() {
        for (int i = 0; i < 200; i++) {
            Object fight = Game.field(Game.sceneObject(), "battle");
            if (fight != null && Game.field(fight, "players") != null && Game.index(Game.field(fight, "players"), 1) != null) {
                return fight;
            }
            Game.frames(1);
        }
        throw new AssertionError("no battle");
    }

    /** Does what each tutorial step asks until the battle leaves for the map. */
    private static void playTutorial(Object battle) {
        for (int i = 0; i < 400 && "StageScene".equals(Game.scene()); i++) {
            int state = Game.intField(battle, "gameState");
            int step = Game.intField(battle, "tutorialStep");
            Object unit = Game.field(battle, "cursorCell");
            int row = Game.intField(unit, "x");
            int col = Game.intField(unit, "y");
            if (state == 19 && step == 34) {
                Game.key(Game.NUM7);
            } else if (state == 19 && step == 42) {
                Game.key(Game.NUM9);
            } else if (state == 21 || state == 19 || state == 9 || state == 8) {
                Game.key(Game.FIRE);
            } else if (state == 10) {
                // the single-handed sword is the right-hand slot
                Game.key(Game.intField(battle, "weaponSlot") == 0 ? Game.RIGHT : Game.FIRE);
            } else if (state == 0 && Game.intField(battle, "swapStep") == 1) {
                Game.key(step == 25 ? Game.LEFT : Game.RIGHT);
            } else if (state == 0) {
                // steps 20, 28 and 31 want the cursor on row 2, columns 1, 2 and 4
                int to = step == 20 ? 1 : step == 28 ? 2 : step == 31 ? 4 : col;
                Game.key(row < 2 ? Game.DOWN : row > 2 ? Game.UP : col < to ? Game.RIGHT : col > to ? Game.LEFT : Game.FIRE);
            } else {
                Game.frames(2);
            }
        }
    }
}
