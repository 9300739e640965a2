package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Quick battle from mode select: the battle played with keys against the AI to its result, and the
 * rules it rests on (swaps, clears and refills, marker-frame damage, paying for skills).
 */
public class QuickBattleTest {

    /** The running BattleScreen. */
    private Object battle;

    @Test
    public void wonQuickBattleShowsResultAndGivesRewards() {
        toQuickBattle();
        int enemy = Game.getInt("BattleScreen", "enemyId");
        assertTrue(enemy >= 0 && enemy < ((String[]) Game.get("GameData2", "names")).length);
        Object player = unit(0);
        Object foe = unit(1);

        // the player swaps with keys, then the AI takes its turn
        waitPlayerTurn();
        swap(findSwap(true), false);
        toEnemyTurn();
        // the AI swaps (its line clears: state 2), casts (8) or attacks (10)
        waitUntil("the AI's move", () -> side() == 1 && (state() == 2 || state() == 8 || state() == 10));
        waitPlayerTurn();

        // shortened: the enemy is nearly dead and the player's weapon is paid for
        Game.setField(foe, "hp", Integer.valueOf(1));
        Game.setField(player, "energy", Integer.valueOf(99));
        pressUntilState(Game.NUM9, 10);
        pressUntil(Game.FIRE, () -> Game.intField(battle, "weaponPhase") != 0);
        waitUntil("the result screen", () -> state() == 9);
        assertEquals(Boolean.TRUE, Game.field(battle, "playerWon"));
        assertEquals(0, Game.intField(foe, "hp"));

        Object saved = Game.get("GameData", "battle");
        int gold = Game.getInt("GameData", "gold");
        int exp = ((int[]) Game.get("GameData2", "expRewards"))[enemy];
        int reward = ((int[]) Game.get("GameData2", "goldRewards"))[enemy];
        int firstLevel = ((int[]) Game.get("GameTables", "levelUpExp"))[0];
        int materialBefore = materialCount(1);
        assertEquals(0, Game.intField(battle, "resultPage"));
        pressUntil(Game.FIRE, () -> Game.intField(battle, "resultPage") == 1);
        // experience and gold are shown, and the first win passes the first level's threshold
        pressUntil(Game.FIRE, () -> Game.intField(battle, "resultPage") == 2);
        assertEquals(gold + reward, Game.getInt("GameData", "gold"));
        assertEquals(exp - firstLevel, Game.intField(saved, "experience"));
        assertEquals(2, Game.intField(saved, "level"));
        pressUntil(Game.DOWN, () -> Game.intField(battle, "attributeCursor") == 1);
        pressUntil(Game.FIRE, () -> Game.intField(battle, "resultPage") == 3);
        assertEquals(1, ((int[]) Game.field(saved, "bonusStats"))[1]);
        // every monster drops material 1 (100% in its table): the list shown is added on leaving
        Object drops = Game.field(battle, "droppedItems");
        int dropped = 0;
        for (Object item : elements(drops)) {
            int[] drop = (int[]) item;
            if (drop[1] == 1) {
                dropped += drop[2];
            }
        }
        assertTrue(dropped >= 1);
        Game.pressUntil(Game.FIRE, "ModeSelectScreen");
        assertEquals(materialBefore + dropped, materialCount(1));
    }

    @Test
    public void lostQuickBattleReturnsToTheMainMenu() {
        toQuickBattle();
        Object player = unit(0);
        for (int turn = 0; turn < 8; turn++) {
            waitUntil("the player's turn or the end", () -> state() == 9 || playerTurn());
            if (state() == 9) {
                break;
            }
            // the player is at 1 HP and the enemy can pay its weapon: its AI attacks
            Game.setField(player, "hp", Integer.valueOf(1));
            Game.setField(unit(1), "energy", Integer.valueOf(99));
            swap(findSwap(true), false);
            toEnemyTurn();
        }
        assertEquals(9, state());
        assertEquals(Boolean.FALSE, Game.field(battle, "playerWon"));
        assertEquals(0, Game.intField(player, "hp"));
        waitUntil("the game-over screen to take keys", () -> Game.intField(battle, "resultPage") == 1);
        Game.pressUntil(Game.FIRE, "MainMenuScreen");
    }

    @Test
    public void pauseMenuContinuesAndLeavesForModeSelect() {
        toQuickBattle();
        waitPlayerTurn();
        pressUntilState(Game.RIGHT_SOFT, 25);
        pressUntilState(Game.FIRE, 0);
        pressUntilState(Game.RIGHT_SOFT, 25);
        // save: confirm, a frame of "saving", then saved to the record store
        pressUntil(Game.DOWN, () -> Game.intField(battle, "pauseMenuIndex") == 1);
        pressUntil(Game.FIRE, () -> Game.intField(battle, "menuMode") == 1);
        pressUntil(Game.FIRE, () -> Game.intField(battle, "menuMode") == 5);
        assertEquals(Boolean.TRUE, Game.callStatic("GameData", "hasSave"));
        pressUntil(Game.FIRE, () -> Game.intField(battle, "menuMode") == 0);
        pressUntil(Game.DOWN, () -> Game.intField(battle, "pauseMenuIndex") == 2);
        pressUntil(Game.FIRE, () -> Game.intField(battle, "menuMode") == 2);
        pressUntil(Game.RIGHT_SOFT, () -> Game.intField(battle, "menuMode") == 0);
        pressUntil(Game.DOWN, () -> Game.intField(battle, "pauseMenuIndex") == 3);
        pressUntil(Game.FIRE, () -> Game.intField(battle, "menuMode") == 3);
        pressUntil(Game.RIGHT_SOFT, () -> Game.intField(battle, "menuMode") == 0);
        pressUntil(Game.DOWN, () -> Game.intField(battle, "pauseMenuIndex") == 4);
        pressUntil(Game.FIRE, () -> Game.intField(battle, "menuMode") == 4);
        Game.pressUntil(Game.FIRE, "ModeSelectScreen");
    }

    @Test
    public void swapThatMakesNoLineIsRefusedAndUndone() {
        toQuickBattle();
        waitPlayerTurn();
        int[] move = findSwap(false);
        int[][] board = types();
        swap(move, true);
        // the refusal ("不能交换") shows while the board stays as it was and no action is spent
        assertEquals(2, Game.intField(battle, "swapStep"));
        assertEquals(Boolean.FALSE, Game.field(battle, "swapValid"));
        assertBoard(board);
        waitUntil("the refusal to end", () -> Game.intField(battle, "swapStep") == 0);
        assertEquals(0, state());
        assertEquals(0, side());
        assertEquals(1, Game.intField(unit(0), "actionsLeft"));
        assertBoard(board);
    }

    @Test
    public void lineOfThreeClearsCountsForTheMoverAndTheBoardRefills() {
        toQuickBattle();
        waitPlayerTurn();
        Object player = unit(0);
        int[] move = findSwap(true);
        int[][] after = types();
        exchange(after, move);
        int[][] line = lineThrough(after, move);
        int kind = after[line[0][0]][line[0][1]];
        int[] stats = (int[]) Game.field(player, "magic");
        java.util.Arrays.fill(stats, 0);
        Game.setField(player, "energy", Integer.valueOf(0));
        int foeHp = Game.intField(unit(1), "hp");

        swap(move, false);
        waitUntil("the clear animation", () -> state() == 2 && Game.intField(battle, "clearPhase") == 1);
        int[][] cleared = types();
        for (int[] cell : line) {
            assertEquals(-1, cleared[cell[0]][cell[1]]);
        }
        waitUntil("the turn to pass", () -> side() == 1 || state() == 0);
        int[][] refilled = types();
        for (int[] row : refilled) {
            for (int type : row) {
                assertTrue(type >= 0 && type <= 6);
            }
        }
        int level = ((int[]) Game.field(player, "magicLevels"))[kind];
        if (kind <= 4) {
            int cap = ((int[]) Game.field(player, "maxMagic"))[kind];
            assertTrue(stats[kind] >= Math.min(line.length + level, cap));
            // the HUD counter catches up once the gem particles have arrived
            waitUntil("the HUD counter", () -> ((int[]) Game.index(Game.get("BattleScreen", "animOffsets"), 0))[kind] == 0);
        } else if (kind == 5) {
            assertTrue(Game.intField(player, "energy") >= line.length + level);
        } else {
            waitUntil("the skull damage", () -> Game.intField(unit(1), "hp") <= foeHp - line.length);
        }
    }

    @Test
    public void markerFramesDealTheDamage() {
        toQuickBattle();
        Object foe = unit(1);
        Game.setField(foe, "maxHp", Integer.valueOf(500));
        Game.setField(foe, "hp", Integer.valueOf(500));

        // weapon (key 9): the attacker's sequence 1 hits on its marker frame
        waitPlayerTurn();
        Game.setField(unit(0), "energy", Integer.valueOf(99));
        int hit = ((Integer) Game.call(battle, "calcDamage")).intValue();
        pressUntilState(Game.NUM9, 10);
        pressUntil(Game.FIRE, () -> Game.intField(battle, "weaponPhase") != 0);
        // paid and started, but no hit before the attack sequence reaches its marker
        assertEquals(0, Game.intField(battle, "weaponStep"));
        assertEquals(500, Game.intField(foe, "hp"));
        waitUntil("the damage state", () -> state() != 10);
        assertEquals(500 - hit, Game.intField(foe, "hp"));

        // spell 雷电术 (key 7, first in the list): the effect animation hits on its marker frame
        waitPlayerTurn();
        int hp = Game.intField(foe, "hp");
        ((int[]) Game.field(unit(0), "magic"))[0] = 3;
        pressUntilState(Game.NUM7, 8);
        assertEquals(0, Game.intField(battle, "skillIndex"));
        pressUntilState(Game.FIRE, 18);
        int spell = Math.abs(Game.intField(battle, "magicPower")) + Game.intField(unit(0), "baseMagicAttack");
        assertEquals(0, Game.intField(battle, "magicStep"));
        assertEquals(hp, Game.intField(foe, "hp"));
        waitUntil("the end of the spell", () -> state() != 18);
        assertEquals(hp - spell, Game.intField(foe, "hp"));
    }

    @Test
    public void hitPastZeroHpShowsTheOldHpAndNoMore() {
        toQuickBattle();
        waitPlayerTurn();
        // skull damage of 40 is pending when the player's line clears, and the enemy has 3 HP left
        Object foe = unit(1);
        Game.setField(foe, "hp", Integer.valueOf(3));
        ((int[]) Game.get("BattleScreen", "damageDealt"))[1] = 40;
        swap(findSwap(true), false);
        int shown = 0;
        for (int i = 0; i < 400 && state() != 9; i++) {
            shown = Math.max(shown, Game.intField(foe, "hp") + ((int[]) Game.get("BattleScreen", "hpChange"))[1]);
            Game.frames(1);
        }
        assertEquals(9, state());
        assertTrue("shown HP " + shown, shown <= 3);
    }

    @Test
    public void twoEffectsThatEndTogetherAreBothDropped() {
        toQuickBattle();
        waitPlayerTurn();
        // two of the enemy's effects (attack and defence bonus) have run out; its turn starts with updateEffects
        Object effects = Game.field(unit(1), "effects");
        Object[] ended = new Object[2];
        for (int kind = 0; kind < 2; kind++) {
            ended[kind] = Game.make("ItemHolder");
            Game.setField(ended[kind], "effectType", Integer.valueOf(kind));
            Game.setField(ended[kind], "duration", Integer.valueOf(1));
            Game.setField(ended[kind], "elapsed", Integer.valueOf(1));
            Game.call(ended[kind], "addItem", Integer.valueOf(5));
            Game.call(effects, "add", ended[kind]);
        }
        swap(findSwap(true), false);
        toEnemyTurn();
        waitUntil("the enemy's effects to run", () -> state() != 13);
        for (Object effect : elements(effects)) {
            assertTrue(effect != ended[0] && effect != ended[1]);
        }
        assertEquals(0, Game.intField(unit(1), "magicAttackBonus"));
    }

    @Test
    public void spellThatRemovesEveryGemOfAColourDealsOneDamageForEach() {
        toQuickBattle();
        waitPlayerTurn();
        Object foe = unit(1);
        Game.setField(foe, "maxHp", Integer.valueOf(500));
        Game.setField(foe, "hp", Integer.valueOf(500));
        Object spells = Game.field(unit(0), "skills");
        Game.call(spells, "clear");
        Game.call(spells, "add", Game.make("Hero", Integer.valueOf(3)));
        java.util.Arrays.fill((int[]) Game.field(unit(0), "magic"), 99);
        Object[] cells = (Object[]) Game.field(battle, "cells");
        int count = 0;
        for (Object row : cells) {
            for (Object gem : (Object[]) row) {
                count += Game.intField(gem, "type") == 2 ? 1 : 0;
            }
        }

        pressUntilState(Game.NUM7, 8);
        pressUntil(Game.FIRE, () -> Game.intField(battle, "castState") != 0);
        toEnemyTurn();
        assertTrue(count > 0);
        assertEquals(count, ((int[]) Game.field(battle, "scriptVars"))[8]);
        assertTrue(Game.intField(foe, "hp") <= 500 - count);
    }

    @Test
    public void skillOrWeaponThatCannotBePaidForIsRefused() {
        toQuickBattle();
        waitPlayerTurn();
        Object player = unit(0);
        int[] stats = (int[]) Game.field(player, "magic");
        java.util.Arrays.fill(stats, 0);
        Game.setField(player, "energy", Integer.valueOf(0));

        pressUntilState(Game.NUM7, 8);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(8, state());
        assertEquals(0, Game.intField(battle, "castState"));
        assertArrayEquals(new int[5], stats);
        assertEquals(1, Game.intField(player, "actionsLeft"));
        pressUntilState(Game.RIGHT_SOFT, 0);

        pressUntilState(Game.NUM9, 10);
        Game.key(Game.FIRE);
        assertEquals(10, state());
        assertEquals(0, Game.intField(battle, "weaponPhase"));
        assertEquals(0, Game.intField(player, "energy"));
        pressUntilState(Game.RIGHT_SOFT, 0);

        // once the cost (3 of the first magic) is there, the same spell is cast and paid
        stats[0] = 5;
        pressUntilState(Game.NUM7, 8);
        pressUntil(Game.FIRE, () -> Game.intField(battle, "castState") != 0);
        assertEquals(2, stats[0]);
        assertEquals(0, Game.intField(player, "actionsLeft"));
        // its script plays the spell's effect animation
        assertEquals(18, state());
    }

    @Test
    public void deathSummonAfterMeteorsKeepsTheBattleGoing() {
        toQuickBattle();
        waitPlayerTurn();
        // the enemy is one whose spell is 死亡召唤 (skill 7), and it can pay for it
        Object foe = unit(1);
        Object spells = Game.field(foe, "skills");
        Game.call(spells, "clear");
        Game.call(spells, "add", Game.make("Hero", Integer.valueOf(7)));
        Object[] weapons = (Object[]) Game.field(foe, "equipment");
        weapons[0] = null;
        weapons[1] = null;
        ((int[]) Game.field(foe, "magic"))[4] = 6;

        // the player's third spell, 陨石坠落 (skill 25), leaves screen coordinates in its variables
        int[] stats = (int[]) Game.field(unit(0), "magic");
        stats[0] = 3;
        stats[2] = 5;
        pressUntilState(Game.NUM7, 8);
        pressUntil(Game.DOWN, () -> Game.intField(battle, "skillIndex") == 2);
        pressUntil(Game.FIRE, () -> state() != 8 || Game.intField(battle, "castState") != 0);
        toEnemyTurn();
        assertTrue(((int[]) Game.field(battle, "scriptVars"))[1] >= 8);

        // 死亡召唤 picks its own random cell and turns it into an exploding skull
        boolean[] cast = new boolean[1];
        for (int turn = 0; turn < 4 && !cast[0]; turn++) {
            waitUntil("the enemy's spell or the player's turn", () -> (cast[0] = state() == 7 && side() == 1) || playerTurn());
            if (!cast[0]) {
                swap(findSwap(true), false);
                toEnemyTurn();
            }
        }
        assertTrue(cast[0]);
        waitPlayerTurn();
    }

    // ---- helpers ----

    private interface Condition {
        boolean holds();
    }

    /** New game, mode select, quick battle, confirm, and waits until the battle runs. */
    private void toQuickBattle() {
        Game.toMainMenu();
        Game.newGame("ABC");
        Game.mode(2, "QuickBattleScreen");
        Game.pressUntil(Game.FIRE, "StageScene");
        waitUntil("the battle", () -> {
            Object fight = Game.field(Game.sceneObject(), "battle");
            Object players = fight == null ? null : Game.field(fight, "players");
            return players != null && Game.index(players, 1) != null;
        });
        battle = Game.field(Game.sceneObject(), "battle");
        Game.settle();
    }

    private static int state() {
        return Game.getInt("BattleScreen", "gameState");
    }

    private static int side() {
        return Game.getInt("BattleScreen", "activeSide");
    }

    private Object unit(int side) {
        return Game.index(Game.field(battle, "players"), side);
    }

    private static void waitUntil(String what, Condition condition) {
        for (int i = 0; i < 1200 && !condition.holds(); i++) {
            Game.frames(1);
        }
        assertTrue("waited for " + what + ", state " + state(), condition.holds());
    }

    private boolean playerTurn() {
        return state() == 0 && side() == 0 && Game.intField(battle, "swapStep") == 0;
    }

    private void waitPlayerTurn() {
        waitUntil("the player's turn", this::playerTurn);
    }

    /** After the player's action: a run of four gives the player another action, which is used on a swap, until the enemy's turn (or the end). */
    private void toEnemyTurn() {
        for (int i = 0; i < 5; i++) {
            waitUntil("the enemy's turn", () -> side() == 1 || state() == 9 || playerTurn());
            if (!playerTurn()) {
                return;
            }
            swap(findSwap(true), false);
        }
    }

    /** Presses the key again (the battle drops keys that come between its handler and its key reset) until the condition holds. */
    private static void pressUntil(int key, Condition condition) {
        for (int i = 0; i < 10 && !condition.holds(); i++) {
            Game.key(key);
        }
        assertTrue("key " + key + " had no effect, state " + state(), condition.holds());
    }

    private static void pressUntilState(int key, int state) {
        pressUntil(key, () -> state() == state);
    }

    private int[][] types() {
        Object cells = Game.field(battle, "cells");
        int[][] t = new int[8][8];
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                t[r][c] = Game.intField(Game.index(Game.index(cells, r), c), "type");
            }
        }
        return t;
    }

    private void assertBoard(int[][] expected) {
        int[][] now = types();
        for (int r = 0; r < 8; r++) {
            assertArrayEquals(expected[r], now[r]);
        }
    }

    /** {row, col, 0 = with the right neighbour / 1 = with the one below}. */
    private static void exchange(int[][] t, int[] move) {
        int r2 = move[0] + move[2];
        int c2 = move[1] + 1 - move[2];
        int a = t[move[0]][move[1]];
        t[move[0]][move[1]] = t[r2][c2];
        t[r2][c2] = a;
    }

    /** The cells of a line of three or more through either swapped cell. */
    private static int[][] lineThrough(int[][] t, int[] move) {
        int[][] ends = {{move[0], move[1]}, {move[0] + move[2], move[1] + 1 - move[2]}};
        for (int[] at : ends) {
            for (int[] step : new int[][] {{0, 1}, {1, 0}}) {
                java.util.List<int[]> run = new java.util.ArrayList<int[]>();
                int r = at[0];
                int c = at[1];
                while (r - step[0] >= 0 && c - step[1] >= 0 && t[r - step[0]][c - step[1]] == t[at[0]][at[1]]) {
                    r -= step[0];
                    c -= step[1];
                }
                for (; r < 8 && c < 8 && t[r][c] == t[at[0]][at[1]]; r += step[0], c += step[1]) {
                    run.add(new int[] {r, c});
                }
                if (run.size() >= 3) {
                    return run.toArray(new int[0][]);
                }
            }
        }
        return null;
    }

    /** A swap that makes a line (valid) or none; ordinary gems (kinds 0 to 5) first. */
    private int[] findSwap(boolean valid) {
        int[][] t = types();
        int[] any = null;
        for (int dir = 0; dir < 2; dir++) {
            for (int r = 0; r < 8 - dir; r++) {
                for (int c = 0; c < 7 + dir; c++) {
                    int[] move = {r, c, dir};
                    exchange(t, move);
                    int[][] line = lineThrough(t, move);
                    boolean ordinary = line != null && t[line[0][0]][line[0][1]] <= 5;
                    exchange(t, move);
                    if ((line != null) == valid) {
                        if (!valid || ordinary) {
                            return move;
                        }
                        any = move;
                    }
                }
            }
        }
        return any;
    }

    /** Moves the cursor with the digit keys, picks the gem with fire and its neighbour with a direction key. */
    private void swap(int[] move, boolean refused) {
        Object cursor = Game.field(battle, "cursorCell");
        while (Game.intField(cursor, "x") != move[0]) {
            Game.key(Game.intField(cursor, "x") < move[0] ? Game.NUM8 : Game.NUM2);
        }
        while (Game.intField(cursor, "y") != move[1]) {
            Game.key(Game.intField(cursor, "y") < move[1] ? Game.NUM6 : Game.NUM4);
        }
        pressUntil(Game.FIRE, () -> Game.intField(battle, "swapStep") == 1);
        int direction = move[2] == 0 ? Game.RIGHT : Game.DOWN;
        if (refused) {
            pressUntil(direction, () -> Game.intField(battle, "swapStep") == 2);
        } else {
            pressUntil(direction, () -> Game.intField(battle, "swapStep") != 1 || state() != 0);
        }
    }

    /** Units of material kind in the inventory. */
    private static int materialCount(int kind) {
        int count = 0;
        for (Object icon : elements(Game.get("GameData", "itemList"))) {
            if (Game.intField(icon, "kind") == kind) {
                count += Game.intField(icon, "count");
            }
        }
        return count;
    }

    /** The elements of a DoublyLinkedList, read through its fields (index 0 is the header's next node). */
    private static Object[] elements(Object list) {
        Object[] out = new Object[Game.size(list)];
        Object node = Game.field(Game.field(list, "header"), "next");
        for (int i = 0; i < out.length; i++) {
            out[i] = Game.field(node, "value");
            node = Game.field(node, "next");
        }
        return out;
    }
}
