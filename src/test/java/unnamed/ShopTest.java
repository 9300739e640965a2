package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The shop (战前补给) reached from the world map's event menu: buying, selling, upgrading and crafting. */
public class ShopTest {

    @Test
    public void buyPieceSpellAndMaterialsThenSellBack() {
        Object shop = toShop();
        Object pieces = Game.get("GameData", "equipBag");
        Object items = Game.get("GameData", "itemList");

        // equipment shop: buy the first stock piece (主手剑, 500) twice
        open(shop, 0, 3);
        Game.key(Game.FIRE);
        for (int i = 0; i < 2; i++) {
            Game.key(Game.FIRE);
            assertEquals(3, Game.intField(shop, "equipSub"));
            Game.key(Game.FIRE);
            assertEquals(5, Game.intField(shop, "equipSub"));
            Game.key(Game.FIRE);
        }
        assertEquals(50000 - 2 * 500, gold());
        assertEquals(2, Game.size(pieces));
        Object stock = Game.item(Game.field(shop, "equipList"), 0);
        assertNotSame(Game.item(pieces, 0), Game.item(pieces, 1));
        assertNotSame(stock, Game.item(pieces, 0));
        assertNotSame(stock, Game.item(pieces, 1));
        assertEquals(1, Game.intField(Game.item(pieces, 0), "typeIndex"));
        assertEquals(0, Game.intField(Game.item(pieces, 0), "level"));
        draw(shop);

        // sell one back for half its price
        Game.key(Game.RIGHT_SOFT);
        open(shop, 0, 3);
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        assertEquals(2, Game.intField(shop, "equipSub"));
        draw(shop);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(50000 - 1000 + 250, gold());
        assertEquals(1, Game.size(pieces));
        Game.key(Game.RIGHT_SOFT);

        // magic shop: key 0 shows the first spell's details, then buy it (100)
        open(shop, 1, 4);
        Game.key(Game.NUM0);
        assertEquals(1, Game.intField(shop, "magicSub"));
        draw(shop);
        Game.key(Game.RIGHT_SOFT);
        Game.key(Game.FIRE);
        assertEquals(3, Game.intField(shop, "magicSub"));
        Game.key(Game.FIRE);
        assertEquals(5, Game.intField(shop, "magicSub"));
        Object spells = Game.field(Game.get("GameData", "battle"), "ownedSpells");
        assertEquals(1, Game.size(spells));
        assertEquals(0, ((Integer) Game.item(spells, 0)).intValue());
        assertEquals(50000 - 750 - 100, gold());
        Game.key(Game.FIRE);
        Game.key(Game.RIGHT_SOFT);

        // material shop: buy ore (10 each) with the up key held; it joins the ore stack held
        open(shop, 2, 8);
        Game.key(Game.LEFT);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(3, Game.intField(shop, "materialSub"));
        hold(Game.UP, shop, "quantity", 5);
        int bought = Game.intField(shop, "quantity");
        Game.key(Game.FIRE);
        assertEquals(5, Game.intField(shop, "materialSub"));
        assertEquals(50000 - 850 - 10 * bought, gold());
        assertEquals(3, Game.size(items));
        assertEquals(10 + bought, Game.intField(Game.item(items, 0), "count"));
        Game.key(Game.FIRE);
        Game.key(Game.RIGHT_SOFT);

        // and sell some ore back for half its price
        open(shop, 2, 8);
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        assertEquals(2, Game.intField(shop, "materialSub"));
        Game.key(Game.FIRE);
        Game.key(Game.UP);
        int sold = Game.intField(shop, "quantity");
        assertTrue(sold > 0);
        Game.key(Game.FIRE);
        assertEquals(6, Game.intField(shop, "materialSub"));
        assertEquals(50000 - 850 - 10 * bought + 10 * sold / 2, gold());
        assertEquals(10 + bought - sold, Game.intField(Game.item(items, 0), "count"));

        // right soft on the shop's menu goes back to the map
        Game.key(Game.FIRE);
        Game.key(Game.RIGHT_SOFT);
        Game.waitState("mode", 2);
        Game.pressUntil(Game.RIGHT_SOFT, "WorldMapScreen");
        Game.waitState("state", 2);
    }

    @Test
    public void upgradeRaisesLevelAndNumbers() {
        Object shop = toShop();
        Object pieces = Game.get("GameData", "equipBag");
        Game.call(pieces, "add", Game.make("UnitInfo", 1, 0, null));
        Object piece = Game.item(pieces, 0);

        open(shop, 3, 6);
        Game.key(Game.FIRE);
        assertEquals(1, Game.intField(shop, "upgradeSub"));
        draw(shop);
        Game.key(Game.FIRE);
        assertEquals(2, Game.intField(shop, "upgradeSub"));
        draw(shop);

        // level 0 costs 2 of each of the three materials and 1000 gold
        assertEquals(50000 - 1000, gold());
        for (int kind = 0; kind < 3; kind++) {
            assertEquals(8, ((Integer) Game.callStatic("GameData", "getItemCount", kind)).intValue());
        }
        assertEquals(1, Game.intField(piece, "level"));
        // the piece has level 1's numbers, as a reloaded one has
        Object reloaded = Game.field(Game.make("UnitInfo", 1, 1, null), "statValues");
        Object effects = Game.field(piece, "statValues");
        assertEquals(Game.size(reloaded), Game.size(effects));
        for (int i = 0; i < Game.size(reloaded); i++) {
            assertEquals(Game.item(reloaded, i), Game.item(effects, i));
        }
        assertEquals(12, ((Integer) Game.item(effects, 1)).intValue());
    }

    @Test
    public void craftedPieceIsMadeAndSold() {
        Object shop = toShop();
        Object pieces = Game.get("GameData", "equipBag");

        open(shop, 4, 5);
        Game.key(Game.FIRE);
        assertEquals(1, Game.intField(shop, "craftSub"));
        Game.key(Game.FIRE);
        assertEquals(2, Game.intField(shop, "craftSub"));
        draw(shop);

        // recipe 0: a level-2 helmet for 3 of each material and 850 gold
        assertEquals(1, Game.size(pieces));
        Object piece = Game.item(pieces, 0);
        assertEquals(3, Game.intField(piece, "typeIndex"));
        assertEquals(2, Game.intField(piece, "level"));
        assertEquals(2, Game.size(Game.field(piece, "extraRows")));
        assertEquals(50000 - 850, gold());
        for (int kind = 0; kind < 3; kind++) {
            assertEquals(7, ((Integer) Game.callStatic("GameData", "getItemCount", kind)).intValue());
        }
        Game.key(Game.FIRE);
        Game.key(Game.RIGHT_SOFT);

        // the sell list shows it, and selling pays half the helmet's price (300)
        open(shop, 0, 3);
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        assertEquals(2, Game.intField(shop, "equipSub"));
        draw(shop);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(0, Game.size(pieces));
        assertEquals(50000 - 850 + 150, gold());
    }

    @Test
    public void refusalsLeaveGoldAndBagsAlone() {
        Object shop = toShop();
        Object pieces = Game.get("GameData", "equipBag");
        Object spells = Game.field(Game.get("GameData", "battle"), "ownedSpells");
        Game.call(spells, "add", Integer.valueOf(0));
        Game.set("GameData", "gold", Integer.valueOf(50));

        // a piece costing more than the gold held
        open(shop, 0, 3);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(3, Game.intField(shop, "equipSub"));
        assertFalse((Boolean) Game.field(shop, "canAfford"));
        Game.key(Game.FIRE);
        assertEquals(1, Game.intField(shop, "equipSub"));
        Game.key(Game.RIGHT_SOFT);

        // a spell already owned, then one not owned but too dear
        open(shop, 1, 4);
        Game.key(Game.FIRE);
        assertEquals(3, Game.intField(shop, "magicSub"));
        assertFalse((Boolean) Game.field(shop, "canAfford"));
        assertEquals(1, Game.intField(shop, "magicFailReason"));
        Game.key(Game.FIRE);
        assertEquals(0, Game.intField(shop, "magicSub"));
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertFalse((Boolean) Game.field(shop, "canAfford"));
        assertEquals(0, Game.intField(shop, "magicFailReason"));
        Game.key(Game.FIRE);
        Game.key(Game.RIGHT_SOFT);

        // materials: the quantity stops at what the gold covers (50 / 20 for wood)
        open(shop, 2, 8);
        Game.key(Game.FIRE);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(3, Game.intField(shop, "materialSub"));
        hold(Game.UP, shop, "quantity", 2);
        Game.key(Game.UP);
        assertEquals(2, Game.intField(shop, "quantity"));
        Game.key(Game.RIGHT_SOFT);
        Game.key(Game.RIGHT_SOFT);

        // upgrade and craft without the gold: nothing is paid and nothing changes
        Game.call(pieces, "add", Game.make("UnitInfo", 1, 0, null));
        open(shop, 3, 6);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(1, Game.intField(shop, "upgradeSub"));
        assertEquals(0, Game.intField(Game.item(pieces, 0), "level"));
        Game.key(Game.RIGHT_SOFT);
        Game.key(Game.RIGHT_SOFT);
        open(shop, 4, 5);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(1, Game.intField(shop, "craftSub"));
        Game.key(Game.RIGHT_SOFT);
        Game.key(Game.RIGHT_SOFT);

        assertEquals(50, gold());
        assertEquals(1, Game.size(pieces));
        assertEquals(1, Game.size(spells));
        assertEquals(10, ((Integer) Game.callStatic("GameData", "getItemCount", 1)).intValue());

        // a piece at level 4 cannot be chosen for upgrade, even with the gold for it
        Game.set("GameData", "gold", Integer.valueOf(50000));
        Game.setField(Game.item(pieces, 0), "level", Integer.valueOf(4));
        open(shop, 3, 6);
        Game.key(Game.FIRE);
        assertEquals(0, Game.intField(shop, "upgradeSub"));
    }

    /** New game, story mode, the event menu on the first event (where the marker starts), 战前补给. */
    private static Object toShop() {
        Game.toEventMenu("SHP");
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.pressUntil(Game.FIRE, "ShopScreen");
        Game.waitState("mode", 2);
        return Game.sceneObject();
    }

    /** From the shop's menu (mode 2), moves to the row and opens it. */
    private static void open(Object shop, int row, int mode) {
        Game.waitState("mode", 2);
        while (Game.intField(shop, "menuCursor") > row) {
            Game.key(Game.UP);
        }
        while (Game.intField(shop, "menuCursor") < row) {
            Game.key(Game.DOWN);
        }
        Game.key(Game.FIRE);
        Game.waitState("mode", mode);
    }

    /** Holds the key down until the shop's int field reaches the value, then lets go. */
    private static void hold(int code, Object shop, String field, int value) {
        Game.settle();
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        for (int i = 0; i < 100 && Game.intField(shop, field) < value; i++) {
            Game.frames(1);
        }
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Game.frames(2);
        assertTrue(Game.intField(shop, field) >= value);
    }

    /** Draws the shop's current view off screen, as a frame does; a fault in drawing throws here. */
    private static void draw(Object shop) {
        Object image = Game.callStatic("javax.microedition.lcdui.Image", "createImage", 240, 320);
        Game.call(shop, "render", Game.call(image, "getGraphics"));
    }

    private static int gold() {
        return Game.getInt("GameData", "gold");
    }
}
