package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** 战前准备 (InventoryScreen) as reached from the world map's event menu. */
public class InventoryTest {

    /** New game, story mode, fire on the first event, 战前准备. */
    private static void openInventory() {
        Game.toEventMenu("INV");
        Game.key(Game.DOWN);
        Game.pressUntil(Game.FIRE, "InventoryScreen");
        Game.waitState("state", 5);
        Game.settle();
    }

    private static int defence() {
        return ((Integer) Game.call(Game.get("GameData", "battle"), "getCombatStat", Integer.valueOf(2))).intValue();
    }

    @Test
    public void equipFromBagThenRemoveBackIntoBag() {
        openInventory();
        Object battle = Game.get("GameData", "battle");
        Object[] slots = (Object[]) Game.field(battle, "pieces");
        Object oldHelmet = slots[2];
        Object helmet = Game.make("UnitInfo", 3, 4, null);
        Object bag = Game.get("GameData", "equipBag");
        Game.call(bag, "add", helmet);
        int before = defence();

        // 装备背包: the only piece, 装备头盔
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitState("state", 3);
        Game.key(Game.FIRE);
        Game.waitState("equipBagMode", 1);
        Game.key(Game.FIRE);
        Game.waitState("equipBagMode", 0);
        assertSame(helmet, slots[2]);
        assertEquals(1, Game.size(bag));
        assertSame(oldHelmet, Game.item(bag, 0));
        assertEquals(before + 2, defence());

        // 装备信息: 头盔, 卸下
        bagToEquipInfo();
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitState("equipSubState", 1);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitState("equipSubState", 0);
        assertNull(slots[2]);
        assertEquals(2, Game.size(bag));
        assertSame(helmet, Game.item(bag, 1));
        assertEquals(before - 5, defence());

        // 右手's popup left on 取消 by back; the empty 头盔's popup of two then opens on 装备
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.waitState("equipSubState", 1);
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.RIGHT_SOFT);
        Game.waitState("equipSubState", 0);
        Game.key(Game.DOWN);
        openChangeList();
    }

    @Test
    public void equippedSpellIsOfferedByTheNextBattlesSkillMenu() {
        openInventory();
        Object battle = Game.get("GameData", "battle");
        Object equipped = Game.field(battle, "equippedSpells");
        Object owned = Game.field(battle, "ownedSpells");
        Game.call(owned, "add", Integer.valueOf(3));
        Object old = Game.item(equipped, 0);

        // 魔法背包: first slot, 更换, the owned spell, 装备
        for (int i = 0; i < 4; i++) {
            Game.key(Game.DOWN);
        }
        Game.key(Game.FIRE);
        Game.waitState("state", 7);
        Game.key(Game.FIRE);
        Game.waitState("magicBagState", 1);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitState("magicBagState", 3);
        Game.key(Game.FIRE);
        Game.waitState("magicBagState", 4);
        Game.key(Game.FIRE);
        Game.waitState("magicBagState", 0);
        assertEquals(5, Game.size(equipped));
        assertEquals(Integer.valueOf(3), Game.item(equipped, 0));
        assertEquals(1, Game.size(owned));
        assertEquals(old, Game.item(owned, 0));

        // back to the map, its options, 主菜单, quick battle, key 7
        Game.key(Game.RIGHT_SOFT);
        Game.waitState("state", 5);
        Game.pressUntil(Game.RIGHT_SOFT, "WorldMapScreen");
        Game.waitState("state", 2);
        Game.key(Game.RIGHT_SOFT);
        for (int i = 0; i < 4; i++) {
            Game.key(Game.DOWN);
        }
        Game.key(Game.FIRE);
        Game.pressUntil(Game.FIRE, "ModeSelectScreen");
        Game.mode(2, "QuickBattleScreen");
        Game.pressUntil(Game.FIRE, "StageScene");
        Object stage = Game.sceneObject();
        for (int i = 0; i < 200 && Game.field(stage, "battle") == null; i++) {
            Game.frames(1);
        }
        Object fight = Game.field(stage, "battle");
        for (int i = 0; i < 20 && Game.intField(fight, "gameState") != 8; i++) {
            Game.key(Game.NUM7);
        }
        assertEquals(8, Game.intField(fight, "gameState"));
        Object skills = Game.field(((Object[]) Game.field(fight, "players"))[0], "skills");
        assertEquals(5, Game.size(skills));
        assertEquals(3, Game.intField(Game.item(skills, 0), "typeId"));
        assertEquals(((String[]) Game.get("SkillTable", "skillNames"))[3], Game.field(Game.item(skills, 0), "name"));
    }

    /** Opens the popup on the current slot of 装备信息 and picks its first entry (更换 or 装备). */
    /** From 装备背包 back to the menu and into 装备信息. */
    private static void bagToEquipInfo() {
        Game.key(Game.RIGHT_SOFT);
        Game.waitState("state", 5);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.waitState("state", 6);
    }

    private static void openChangeList() {
        Game.key(Game.FIRE);
        Game.waitState("equipSubState", 1);
        Game.key(Game.FIRE);
        Game.waitState("equipSubState", 2);
    }

    /** Fire on the candidate list equips the piece under the cursor; fire again closes 装备成功. */
    private static void equipFromList() {
        Game.key(Game.FIRE);
        Game.waitState("equipSubState", 3);
        Game.key(Game.FIRE);
        Game.waitState("equipSubState", 0);
    }

    @Test
    public void changeListsAndTwoHandedPieces() {
        openInventory();
        Object[] slots = (Object[]) Game.field(Game.get("GameData", "battle"), "pieces");
        Object mainHand = slots[0];
        Object offHand = slots[1];
        Object oldHelmet = slots[2];
        Object bag = Game.get("GameData", "equipBag");
        Object twoHanded = Game.make("UnitInfo", 0, 1, null);
        Object oneHanded = Game.make("UnitInfo", 2, 3, null);
        Object helmet = Game.make("UnitInfo", 3, 4, null);
        Game.call(bag, "add", twoHanded);
        Game.call(bag, "add", oneHanded);
        Game.call(bag, "add", helmet);

        // 装备信息: the left hand's list has both hand pieces; down, back, then the helmet's list of one
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitState("state", 6);
        openChangeList();
        assertEquals(2, Game.size(Game.field(Game.sceneObject(), "equipBagList")));
        Game.key(Game.DOWN);
        Game.key(Game.RIGHT_SOFT);
        Game.waitState("equipSubState", 0);
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        openChangeList();
        equipFromList();
        assertSame(helmet, slots[2]);
        assertSame(oldHelmet, Game.item(bag, 2));

        // a two-handed piece takes the left hand and sends both hand pieces to the bag
        Game.key(Game.UP);
        Game.key(Game.UP);
        openChangeList();
        equipFromList();
        assertSame(twoHanded, slots[0]);
        assertNull(slots[1]);
        assertEquals(4, Game.size(bag));
        assertSame(mainHand, Game.item(bag, 2));
        assertSame(offHand, Game.item(bag, 3));

        // 装备背包: the one-handed piece, 装备在副手, sends the two-handed one back to the bag
        Game.key(Game.RIGHT_SOFT);
        Game.waitState("state", 5);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitState("state", 3);
        Game.key(Game.FIRE);
        Game.waitState("equipBagMode", 1);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitState("equipBagMode", 0);
        assertNull(slots[0]);
        assertSame(oneHanded, slots[1]);
        assertEquals(4, Game.size(bag));
        assertSame(twoHanded, Game.item(bag, 3));

        // the bag's third row, back; 装备信息's helmet list of one opens at its top
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        bagToEquipInfo();
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        openChangeList();
        equipFromList();
        assertSame(oldHelmet, slots[2]);
    }
}
