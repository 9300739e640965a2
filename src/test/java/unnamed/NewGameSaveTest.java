/*
 * Each test starts a fresh MIDlet with an in-memory record store, so no save exists until one is
 * written within the same test. The save test sets session fields by reflection, saves through the
 * world map's options, overwrites those fields, then continues from the main menu, so its asserts
 * pass only if loading rewrote the fields from the record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** New game with name input, mode select, saving from the world map's options and continuing from the main menu. */
public class NewGameSaveTest {

    @Test
    public void typedNameReachesModeSelect() {
        Game.toMainMenu();
        Game.newGame("KEY");
        assertEquals("ModeSelectScreen", Game.scene());
        assertEquals("KEY", Game.get("GameData", "nickname"));
        // newGame already closed mode select's first-visit overlay, so showTutorial reads false.
        assertEquals(Boolean.FALSE, Game.get("ModeSelectScreen", "showTutorial"));
    }

    @Test
    public void continueWithoutSaveSaysSoAndReturns() {
        Game.toMainMenu();
        // DOWN then FIRE picks continue; with an empty store the menu goes to state 2, and fire
        // brings it back to state 1 in the same scene.
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(2, Game.intField(Game.sceneObject(), "state"));
        Game.key(Game.FIRE);
        assertEquals(1, Game.intField(Game.sceneObject(), "state"));
        assertEquals("MainMenuScreen", Game.scene());
    }

    @Test
    public void savedGameIsRestoredByContinue() {
        Game.toMainMenu();
        Game.newGame("SAV");
        Object battle = Game.get("GameData", "battle");
        Game.set("GameData", "gold", Integer.valueOf(4321));
        // The piece's two numbers come back after continue as typeIndex 2 and level 3.
        Game.call(Game.get("GameData", "equipBag"), "add", Game.make("UnitInfo", 2, 3, null));
        Game.call(Game.field(battle, "ownedSpells"), "add", Integer.valueOf(5));
        Game.set("WorldMapScreen", "mapsUnlocked", Integer.valueOf(3));
        Game.set("WorldMapScreen", "visibleDecorCount", Integer.valueOf(1));
        Game.set("WorldMapScreen", "finishEventCount", Integer.valueOf(2));
        Game.set("ChallengeScreen", "bestStage", Integer.valueOf(2));
        ((boolean[]) Game.get("RiddleScreen", "solved"))[1] = true;

        // Right soft opens the map's options and DOWN plus two FIREs start the save; optionsScreen
        // 5, awaited for up to 40 frames, marks it done.
        Game.mode(0, "WorldMapScreen");
        Game.key(Game.RIGHT_SOFT);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        for (int i = 0; i < 40 && Game.intField(Game.sceneObject(), "optionsScreen") != 5; i++) {
            Game.frames(1);
        }
        assertEquals(5, Game.intField(Game.sceneObject(), "optionsScreen"));

        // the session changes after saving; continue must bring the saved game back
        Game.set("GameData", "gold", Integer.valueOf(1));
        Game.call(Game.get("GameData", "equipBag"), "clear");
        Game.set("WorldMapScreen", "mapsUnlocked", Integer.valueOf(1));
        Game.set("WorldMapScreen", "visibleDecorCount", Integer.valueOf(0));
        Game.set("WorldMapScreen", "finishEventCount", Integer.valueOf(0));
        // completedMaps was not set before saving, yet is asserted as 2 after continue, so that
        // value comes from what the save wrote.
        Game.set("WorldMapScreen", "completedMaps", Integer.valueOf(0));
        Game.set("ChallengeScreen", "bestStage", Integer.valueOf(0));
        ((boolean[]) Game.get("RiddleScreen", "solved"))[1] = false;

        // Fire closes the save result, the options path leads to mode select, right soft goes on
        // to the main menu, and DOWN plus FIRE pick continue.
        Game.key(Game.FIRE);
        for (int i = 0; i < 3; i++) {
            Game.key(Game.DOWN);
        }
        Game.key(Game.FIRE);
        Game.pressUntil(Game.FIRE, "ModeSelectScreen");
        Game.pressUntil(Game.RIGHT_SOFT, "MainMenuScreen");
        Game.key(Game.DOWN);
        Game.pressUntil(Game.FIRE, "ModeSelectScreen");

        assertEquals("SAV", Game.get("GameData", "nickname"));
        assertEquals(4321, Game.getInt("GameData", "gold"));
        Object items = Game.get("GameData", "itemList");
        // itemList was never altered in this test, so these values are what the new game held when
        // it saved.
        assertEquals(3, Game.size(items));
        assertEquals(10, Game.intField(Game.item(items, 2), "count"));
        Object pieces = Game.get("GameData", "equipBag");
        assertEquals(1, Game.size(pieces));
        assertEquals(2, Game.intField(Game.item(pieces, 0), "typeIndex"));
        assertEquals(3, Game.intField(Game.item(pieces, 0), "level"));
        battle = Game.get("GameData", "battle");
        assertEquals(5, Game.size(Game.field(battle, "equippedSpells")));
        assertEquals(Integer.valueOf(5), Game.item(Game.field(battle, "ownedSpells"), 0));
        assertTrue(Game.index(Game.field(battle, "pieces"), 0) != null);
        assertEquals(3, Game.getInt("WorldMapScreen", "mapsUnlocked"));
        assertEquals(2, Game.getInt("WorldMapScreen", "completedMaps"));
        assertEquals(1, Game.getInt("WorldMapScreen", "visibleDecorCount"));
        assertEquals(2, Game.getInt("WorldMapScreen", "finishEventCount"));
        assertEquals(2, Game.getInt("ChallengeScreen", "bestStage"));
        assertTrue(((boolean[]) Game.get("RiddleScreen", "solved"))[1]);
    }

    @Test
    public void continueLoadsASaveThatStoppedAfterItsFirstRecord() {
        Game.toMainMenu();
        // Only the bytes of PART go into record 0 of the game's store, so continue finds a save of
        // one record and still takes the nickname from it.
        Game.callStatic("UiUtil", "accessRecord", Boolean.FALSE, "PART".getBytes(), Game.get("GameData", "storeName"), Integer.valueOf(0));
        Game.key(Game.DOWN);
        Game.pressUntil(Game.FIRE, "ModeSelectScreen");
        assertEquals("PART", Game.get("GameData", "nickname"));
    }
}
