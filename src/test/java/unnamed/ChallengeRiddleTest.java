package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Challenge mode and riddle mode, from mode select through the battle and back. */
public class ChallengeRiddleTest {

    @Test
    public void challengeWinMeetsNextMonsterAndLossRecordsStage() {
        Game.toMainMenu();
        Game.newGame("CHA");
        Game.mode(1, "ChallengeScreen");
        Game.waitState("state", 2);
        // the rules page opens and right soft closes it
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitState("state", 3);
        Game.key(Game.RIGHT_SOFT);
        Game.waitState("state", 2);
        Game.key(Game.UP);
        Game.pressUntil(Game.FIRE, "StageScene");

        Object battle = intro();
        assertEquals(0, Game.intField(battle, "levelIndex"));
        assertEquals(maxHp(0), Game.intField(enemy(battle), "maxHp"));
        Game.setField(player(battle), "hp", Integer.valueOf(37));
        Game.setField(enemy(battle), "hp", Integer.valueOf(0));
        confirm(17);
        result(true);

        // the next monster's intro, with the hp the player kept
        confirm(9);
        battle = intro();
        assertEquals(1, Game.intField(battle, "levelIndex"));
        assertEquals(maxHp(1), Game.intField(enemy(battle), "maxHp"));
        assertEquals(37, Game.intField(player(battle), "hp"));
        Game.setField(player(battle), "hp", Integer.valueOf(0));
        confirm(17);
        result(false);
        Game.pressUntil(Game.FIRE, "ModeSelectScreen");
        assertEquals(1, Game.getInt("ChallengeScreen", "bestStage"));

        // right soft on the menu returns to mode select; a new run starts at the first monster,
        // and clearing the last one records every stage
        Game.mode(1, "ChallengeScreen");
        Game.waitState("state", 2);
        Game.pressUntil(Game.RIGHT_SOFT, "ModeSelectScreen");
        Game.mode(1, "ChallengeScreen");
        Game.waitState("state", 2);
        Game.pressUntil(Game.FIRE, "StageScene");
        battle = intro();
        assertEquals(0, Game.intField(battle, "levelIndex"));
        Game.setField(battle, "levelIndex", Integer.valueOf(6));
        Game.setField(enemy(battle), "hp", Integer.valueOf(0));
        confirm(17);
        result(true);
        Game.pressUntil(Game.FIRE, "ModeSelectScreen");
        assertEquals(7, Game.getInt("ChallengeScreen", "bestStage"));
    }

    @Test
    public void riddleSolvedByPlayUnlocksNextPairAndGrantsReward() {
        Game.toMainMenu();
        Game.newGame("RID");
        Game.mode(3, "RiddleScreen");
        Game.waitState("state", 2);
        // the cursor stays within the unlocked pair
        Game.key(Game.DOWN);
        assertEquals(1, Game.intField(Game.sceneObject(), "cursor"));
        Game.key(Game.LEFT);
        assertEquals(0, Game.intField(Game.sceneObject(), "cursor"));
        boolean[] solved = (boolean[]) Game.get("RiddleScreen", "solved");
        solved[1] = true;
        int gold = Game.getInt("GameData", "gold");
        Object items = Game.get("GameData", "itemList");
        int[] counts = counts(items);

        // riddle 0, moves {row, col, direction}: two moves that leave gems no swap can match lose,
        // two that clear the board in a cascade win
        int[][][] plays = {{{6, 2, Game.DOWN}, {6, 3, Game.DOWN}}, {{6, 2, Game.DOWN}, {7, 5, Game.RIGHT}}};
        for (int won = 0; won < 2; won++) {
            Game.waitState("state", 2);
            Game.pressUntil(Game.FIRE, "StageScene");
            for (int i = 0; i < 200 && Game.intField(Game.sceneObject(), "phase") != 1; i++) {
                Game.frames(1);
            }
            Object battle = Game.field(Game.sceneObject(), "battle");
            assertEquals(3, Game.intField(battle, "battleMode"));
            assertEquals(0, Game.intField(battle, "riddleIndex"));
            for (int[] move : plays[won]) {
                swap(battle, move[0], move[1], move[2]);
            }
            result(won == 1);
            Game.pressUntil(Game.FIRE, "RiddleScreen");
            assertEquals(won == 1, solved[0]);
            assertEquals(won == 1, ((Boolean) Game.get("RiddleScreen", "levelUp")).booleanValue());
        }

        // the pair is solved: the unlock animation, then the reward list; confirm grants it
        Game.waitState("state", 3);
        Game.waitState("rewardPhase", 1);
        boolean[] unlocked = (boolean[]) Game.get("RiddleScreen", "unlocked");
        assertTrue(unlocked[2] && unlocked[3]);
        assertFalse(unlocked[4]);
        Game.key(Game.FIRE);
        Game.waitState("state", 2);
        assertEquals(1, Game.getInt("RiddleScreen", "level"));
        assertEquals(gold + 1000, Game.getInt("GameData", "gold"));
        int[] now = counts(items);
        for (int kind = 0; kind < 3; kind++) {
            assertEquals(counts[kind] + 5, now[kind]);
        }
        Game.key(Game.DOWN);
        assertEquals(3, Game.intField(Game.sceneObject(), "cursor"));
        Game.pressUntil(Game.RIGHT_SOFT, "ModeSelectScreen");
    }

    /** Moves the board cursor to (row, col), picks that gem and swaps it with the neighbour in the direction, then waits for the board to settle. */
    private static void swap(Object battle, int row, int col, int direction) {
        Object cursor = Game.field(battle, "cursorCell");
        for (int at = Game.intField(cursor, "x") * 8 + Game.intField(cursor, "y"); at != row * 8 + col; at = Game.intField(cursor, "x") * 8 + Game.intField(cursor, "y")) {
            press(at / 8 < row ? Game.DOWN : at / 8 > row ? Game.UP : at % 8 < col ? Game.RIGHT : Game.LEFT);
            for (int i = 0; i < 5 && Game.intField(cursor, "x") * 8 + Game.intField(cursor, "y") == at; i++) {
                Game.frames(1);
            }
        }
        for (int tick = 0; tick < 2; tick++) {
            for (int tries = 0; tries < 5 && Game.intField(battle, "swapStep") == tick && state() == 0; tries++) {
                press(tick == 0 ? Game.FIRE : direction);
                for (int i = 0; i < 5 && Game.intField(battle, "swapStep") == tick && state() == 0; i++) {
                    Game.frames(1);
                }
            }
        }
        for (int i = 0; i < 200 && !(state() == 9 || state() == 0 && Game.intField(battle, "swapStep") == 0); i++) {
            Game.frames(1);
        }
    }

    /** A short key press; the caller checks its effect and presses again if a battle frame dropped it. */
    private static void press(int code) {
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Game.frames(1);
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
    }

    /** Counts of material kinds 0 to 2 in the item list (each item read once: reflective calls are few). */
    private static int[] counts(Object items) {
        int[] counts = new int[3];
        for (int i = 0; i < Game.size(items); i++) {
            Object item = Game.item(items, i);
            if (Game.intField(item, "kind") < 3) {
                counts[Game.intField(item, "kind")] += Game.intField(item, "count");
            }
        }
        return counts;
    }

    /** The BattleScreen of the current StageScene once the challenge intro waits for a key. */
    private static Object intro() {
        Game.waitFor("StageScene");
        for (int i = 0; i < 200 && !(Game.intField(Game.sceneObject(), "phase") == 1 && state() == 17
                && Game.intField(Game.field(Game.sceneObject(), "battle"), "introPage") == 1); i++) {
            Game.frames(1);
        }
        assertEquals(17, state());
        return Game.field(Game.sceneObject(), "battle");
    }

    /** Presses fire until the battle leaves the state (a battle frame can drop a key). */
    private static void confirm(int state) {
        for (int i = 0; i < 5 && state() == state; i++) {
            Game.key(Game.FIRE);
        }
    }

    private static void result(boolean won) {
        for (int i = 0; i < 100 && state() != 9; i++) {
            Game.frames(1);
        }
        assertEquals(9, state());
        assertEquals(Boolean.valueOf(won), Game.field(Game.field(Game.sceneObject(), "battle"), "playerWon"));
    }

    private static int state() {
        return Game.getInt("BattleScreen", "gameState");
    }

    private static Object player(Object battle) {
        return Game.index(Game.field(battle, "players"), 0);
    }

    private static Object enemy(Object battle) {
        return Game.index(Game.field(battle, "players"), 1);
    }

    private static int maxHp(int level) {
        int monster = ((int[]) Game.get("ChallengeScreen", "enemyIds"))[level];
        return ((int[][]) Game.get("GameData2", "baseStats"))[monster][0];
    }
}
