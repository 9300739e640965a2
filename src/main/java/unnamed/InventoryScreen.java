/*
 * Runs the inventory scene shown before battle. It has a short loading phase, then a five-entry
 * menu that opens a character stats page, an equipped-pieces page, an equipment bag, a material
 * list and a magic slot page. update and render both switch on the same state field: update passes
 * keys to one handler per page, and render calls the matching draw method. GameData's fade blocks
 * input and is painted over the page. Equip actions move UnitInfo pieces between GameData.equipBag
 * and GameData.battle.pieces and then call recalcEquipStats, and the magic page moves skill ids
 * between ownedSpells and equippedSpells. initResources must finish during loading before any page
 * is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 角色状态界面：人物信息/装备信息/背包各页的渲染、绘制、按键驱动
public final class InventoryScreen extends Scene {

    // ===== 主流程状态 =====
    private static final int STATE_INIT = 0;        // 初始化
    private static final int STATE_LOADING = 1;     // 读条
    private static final int STATE_MAIN_MENU = 5;   // 主菜单：人物信息 / 装备信息 / 装备背包 / 材料背包 / 魔法背包
    /**
     * The state values are not in menu order. updateMainMenu maps menu index 0..4 to 2, 6, 3, 4
     * and 7, so renumbering a state means editing that switch as well as the switches in update
     * and render.
     */
    private static final int STATE_CHAR_INFO = 2;   // 人物信息
    private static final int STATE_EQUIP_INFO = 6;  // 装备信息
    private static final int STATE_EQUIP_BAG = 3;   // 装备背包
    private static final int STATE_MATERIAL_BAG = 4;// 材料背包
    private static final int STATE_MAGIC_BAG = 7;   // 魔法背包
    /**
     * Read by update and render on every call. It is set back to STATE_INIT when the menu is left
     * for the world map, so the next update on this instance runs loading and initResources again.
     */
    public int state = STATE_INIT;

    // ===== 按键位掩码（KeyState.consumeKey 的参数） =====
    private static final int KEY_UP = 1028;
    private static final int KEY_DOWN = 2304;
    private static final int KEY_FIRE = 16416;
    /**
     * Only KEY_CONFIRM and KEY_BACK come from KeyState constants. The other three are fixed masks,
     * each passed whole to consumeKey.
     */
    private static final int KEY_CONFIRM = KeyState.LEFT_SOFT_PRESSED;
    private static final int KEY_BACK = KeyState.RIGHT_SOFT_PRESSED;

    // ===== UI 资源 =====
    public Image portrait, numberImage, arrowUpImage, menuBackImage;
    /**
     * These sprites, and the images above and below, stay null until initResources runs at the end
     * of STATE_LOADING. That is why render draws nothing but the loading panel before then.
     */
    public Sprite playerScreen, attributeScreen, equipScreen, materialScreen, backScreen, menuSelectSprite;
    public Image[] attributeIcons, attributeSmallIcons;
    public Image stringBackImage, gemImage;
    public Sprite mapBackSprite;
    public Image string0Image, string1Image;
    /**
     * Used only by the two magic info pages (magicBagState 2 and 5). Each of them calls setText
     * with the current skill description before every paint, so what the constructor set is
     * replaced before it is shown there.
     */
    public ScrollingText descriptionBox = new ScrollingText(200, 150, "/challenge.txt", 1);

    // ===== 主菜单 =====
    public int menuIndex = 0;
    /**
     * The order must match the menuIndex switch in updateMainMenu. For example, index 1 opens
     * STATE_EQUIP_INFO (value 6) and index 2 opens STATE_EQUIP_BAG (value 3).
     */
    public String[] mainMenuItems = new String[] { "人物信息", "装备信息", "装备背包", "材料背包", "魔法背包" };

    // ===== 人物信息页数据 =====
    // 面板布局常量
    private static final int PANEL_NAME_Y = 30;             // 名字/状态 顶行 Y
    private static final int PANEL_ATTR_TOP_Y = 107;        // 五大属性列表起始 Y
    private static final int PANEL_ATTR_BOTTOM_Y = 240;     // 附加文本行起始 Y
    private static final int PANEL_BODY_LEFT_X = 15;        // 左侧栏 X
    /**
     * With PANEL_ATTR_TOP_Y at 107, the five rows land at y 107, 129, 151, 173 and 195. This holds
     * in both the attribute column and the combat column.
     */
    private static final int ROW_HEIGHT = 22;               // 属性/数值/属性图标 每行高度
    private static final int PANEL_RIGHT_X = 120;           // 右侧战斗属性栏 X
    /**
     * Header row for the six columnLabels. string1Image is drawn 4 px below it and string0Image 22
     * px below it.
     */
    private static final int PANEL_HP_HEADER_Y = 220;
    /**
     * Index i labels GameData.battle.getStat(i) and shares its row with attributeIcons[i], so both
     * arrays must stay at five entries.
     */
    public String[] attributeNames = new String[] { "力量", "敏捷", "智力", "体力", "士气" };
    /**
     * The index is the slot in GameData.battle.pieces. equipCursor is clamped to this length, and
     * the candidate filter in updateEquip compares UnitInfo.slot with the same index.
     */
    public String[] equipSlotNames = new String[] { "左手", "右手", "头盔", "项链", "盔甲", "鞋子" };
    /** 状态行标签：等级 / 金钱 / 经验 / 生命 */
    public String[] statusNames = new String[] { "等级", "金钱", "经验", "生命" };
    /**
     * Index i labels GameData.battle.getCombatStat(i) and pairs with attributeSmallIcons[i].
     */
    public String[] combatNames = new String[] { "物伤", "法伤", "防御", "骷髅", "暴击" };
    /**
     * Drawn as they stand at the bottom of the character page. columnLabels has six entries so it
     * lines up with the six magic number columns.
     */
    public String[] extraLines = { "", "", "" };
    public String[] columnLabels = { "", "", "", "", "", "" };

    // ===== 装备信息页 =====
    public int equipCursor = 0;
    /**
     * 0 is the slot list, 1 the slot popup, 2 the candidate list and 3 the equip success notice.
     * drawEquipScreen branches on the same values.
     */
    public int equipSubState = 0;
    /**
     * Row in the popup. Every path that closes the popup sets it back to 0, and the 更换/装备 path
     * leaves it at 0 anyway, so a new popup opens on its first item.
     */
    public int equipSubCursor = 0;
    public int equipSlotMenuIndex = 0;
    /**
     * Created in initResources and cleared and refilled each time the popup's first option is
     * confirmed. It holds the same UnitInfo objects that are in GameData.equipBag.
     */
    public DoublyLinkedList equipBagList;
    /**
     * Row 0 is for a filled slot and row 1 for an empty one. The confirm switch in updateEquip
     * depends on these exact orders: 更换 0, 卸下 1, 取消 2, and 装备 0, 取消 1.
     */
    public String[][] equipSlotMenus = { { "更换", "卸下", "取消" }, { "装备", "取消" } };
    /**
     * equipBagCursor and equipBagScroll are shared by the candidate list on the equip info page
     * and the full list on the equip bag page. The cursor is the visible row, and cursor + scroll
     * is the list index.
     */
    public int equipBagCursor = 0;
    public int equipBagScroll = 0;
    /**
     * Rows are spaced 25 px from y 55, so the three visible rows sit at 55, 80 and 105. The down
     * arrow is drawn just below them at y 127.
     */
    public int equipBagVisibleRows = 3;
    /**
     * 0 means browsing the equipment bag; 1 means the action popup is open for the highlighted
     * piece.
     */
    public int equipBagMode = 0;
    /**
     * Row in equipBagActions[unit.slot]. For a slot 6 piece, rows 0 and 1 are also used directly
     * as the pieces index, 0 for 主手 and 1 for 副手.
     */
    public int equipActionCursor = 0;
    /**
     * Rows are indexed by UnitInfo.slot: 0..5 are single slots, 6 is either hand, 7 is both
     * hands. The last entry of each row is 取消.
     */
    public String[][] equipBagActions = { { "装备在主手", "取消" }, { "装备在副手", "取消" }, { "装备头盔", "取消" }, { "装备项链", "取消" }, {
        "装备盔甲", "取消" }, { "装备鞋子", "取消" }, { "装备在主手", "装备在副手", "取消" }, { "装备在双手", "取消" } };
    /**
     * Drives the bob of the scroll arrows: two frames at one y, then two frames 2 px lower.
     * updateBagScreen, updateMaterialBag and updateMagic wrap it at 1000, while updateEquip only
     * increments it.
     */
    public int animCounter = 0;

    // ===== 材料背包 =====
    public int materialCursor = 0;
    public int materialScroll = 0;
    public int materialVisibleRows = 3;

    // ===== 魔法背包 =====
    public int magicCursor = 0;
    /**
     * 0 when the chosen slot is filled, 1 when it is empty. It picks the row of magicSubMenus, and
     * state 4 reads it again to choose between swapping and appending.
     */
    public int magicSlotMenuIndex = 0;
    /**
     * Row 0 (查看, 更换, 取消) is for a filled slot and row 1 (装备, 取消) for an empty one. The state 1
     * switch in updateMagic matches these positions.
     */
    public String[][] magicSubMenus = { { "查看", "更换", "取消" }, { "装备", "取消" } };
    public int magicSubCursor = 0;
    /**
     * Five owned spells fit on screen at y 60, 100, 140, 180 and 220. A longer list scrolls with
     * magicBagScroll.
     */
    public int magicBagVisibleRows = 5;
    public int magicBagCursor = 0;
    public int magicBagScroll = 0;
    /**
     * Popup over a picked owned spell. Row 0 equips it, row 1 opens the info page (state 5) and
     * row 2 returns to the list.
     */
    public String[] magicBagSubMenu = { "装备", "查看", "取消" };
    public int magicBagSubCursor = 0;
    public int magicBagState = 0;

    @Override
    public final void update() {
        // Applied before the fade check, so it runs on every update, including during a fade.
        MusicPlayer.applyMusicSetting();
        // While a fade-out runs, no page handler is called, so menus do not react to keys until it
        // ends.
        if (GameData.fadingOut) {
            GameData.stepFadeOut();
            return;
        }
        switch (state) {
            case STATE_INIT:
                // STATE_INIT lasts a single update: it resets the loading panel and moves on.
                // render draws nothing for STATE_INIT except the fade.
                GameData.resetLoadingPanel();
                state = STATE_LOADING;
                break;

            case STATE_LOADING:
                // Resources are loaded only after the fade-in has finished; until then render
                // keeps drawing the loading panel.
                if (GameData.fadingIn) {
                    GameData.stepFadeIn();
                } else {
                    // Must run before STATE_MAIN_MENU is entered, because every page draws the
                    // sprites and images it creates. Setting fadingOut right after makes the next
                    // updates step the fade-out over the menu.
                    initResources();
                    GameData.fadingOut = true;
                    state = STATE_MAIN_MENU;
                }
                break;

            case STATE_MAIN_MENU:
                updateMainMenu();
                break;

            case STATE_CHAR_INFO:
                updateCharacterInfo();
                break;

            case STATE_EQUIP_INFO:
                updateEquip();
                break;

            case STATE_EQUIP_BAG:
                updateBagScreen();
                break;

            case STATE_MATERIAL_BAG:
                updateMaterialBag();
                break;

            case STATE_MAGIC_BAG:
                updateMagic();
                break;
        }
    }

    @Override
    public final void render(Graphics g) {
        // Set on every render so each page starts with the same small font.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (state) {
            case STATE_LOADING:
                GameData.drawLoading(g);
                break;
            case STATE_MAIN_MENU:
                drawMainMenu(g);
                break;
            case STATE_CHAR_INFO:
                drawCharacterInfo(g);
                break;
            case STATE_EQUIP_INFO:
                drawEquipScreen(g);
                break;
            case STATE_EQUIP_BAG:
                drawBagScreen(g);
                break;
            case STATE_MATERIAL_BAG:
                drawMaterialBag(g);
                break;
            case STATE_MAGIC_BAG:
                drawMagicScreen(g);
                break;
        }
        // Painted last so the fade covers whichever page was drawn.
        if (GameData.fadingOut) {
            GameData.drawFadeOut(g);
        }
    }

    private void drawMainMenu(Graphics g) {
        int cx = 120;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        playerScreen.draw(g);
        g.setColor(255, 255, 255);
        // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the title and the menu rows are centred
        // on x 120, half of the 240 px screen width cleared above.
        g.drawString("战前准备", cx, 10, 17);

        for (int i = 0; i < mainMenuItems.length; i++) {
            // Rows fall at y 80, 115, 150, 185 and 220. The highlight sprite below sits one pixel
            // higher, at 79 + menuIndex * 35, and is advanced once per draw.
            int y = 80 + i * 35;
            g.drawImage(menuBackImage, cx, y, 17);
            g.drawString(mainMenuItems[i], cx, y + 3, 17);
        }

        menuSelectSprite.setPosition(cx, 79 + menuIndex * 35);
        menuSelectSprite.advance();
        menuSelectSprite.draw(g);
        g.setColor(255, 255, 255);
        UiUtil.drawSoftKeys(g, "确定", "返回");
    }

    /** 主菜单按键处理 */
    private void updateMainMenu() {
        // Keys are tried in a fixed order: up, down, fire or confirm, then back. The if/else chain
        // stops at the first key consumeKey reports, so at most one action happens per update.
        if (KeyState.consumeKey(KEY_UP)) {
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = 0;
                return;
            }
        } else if (KeyState.consumeKey(KEY_DOWN)) {
            menuIndex++;
            if (menuIndex > mainMenuItems.length - 1) {
                menuIndex = mainMenuItems.length - 1;
                return;
            }
        } else if (!KeyState.consumeKey(KEY_FIRE) && !KeyState.consumeKey(KEY_CONFIRM)) {
            // Back leaves the inventory. state goes back to STATE_INIT, a collection is requested,
            // fadingIn is set, and the world map becomes the current scene.
            if (KeyState.consumeKey(KEY_BACK)) {
                state = STATE_INIT;
                runGarbageCollection();
                GameData.fadingIn = true;
                GameCanvas.setScene(new WorldMapScreen());
            }
        } else {
            // Fire or confirm opens the page for menuIndex. Each case returns at once, so the page
            // handler first runs on the next update.
            switch (menuIndex) {
                case 0:
                    state = STATE_CHAR_INFO;
                    return;
                case 1:
                    state = STATE_EQUIP_INFO;
                    return;
                case 2:
                    state = STATE_EQUIP_BAG;
                    return;
                case 3:
                    state = STATE_MATERIAL_BAG;
                    return;
                case 4:
                    state = STATE_MAGIC_BAG;
                    return;
            }
        }
    }

    /** 人物信息页按键：返回键回到主菜单 */
    private void updateCharacterInfo() {
        // The page has no cursor; only back is read.
        if (KeyState.consumeKey(KEY_BACK)) {
            state = STATE_MAIN_MENU;
        }
    }

    /**
     * Draws a read-only summary of GameData.battle, GameData.gold and GameData.nickname. Nothing
     * here changes state.
     */
    private void drawCharacterInfo(Graphics g) {
        int cx = 120;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        attributeScreen.draw(g);
        // Anchor 20 is Graphics.LEFT | Graphics.TOP, so the portrait's top-left corner is at (15,
        // 30), level with the name row.
        g.drawImage(portrait, 15, 30, 20);
        g.setColor(255, 255, 255);
        g.drawString("人物信息", cx, 0, 17);
        g.drawString(GameData.nickname, 52, 30, 17);

        for (int i = 0; i < attributeNames.length; i++) {
            int y = PANEL_ATTR_TOP_Y + i * ROW_HEIGHT;
            g.drawImage(attributeIcons[i], PANEL_BODY_LEFT_X, y, 20);
            g.drawString(attributeNames[i], PANEL_BODY_LEFT_X + 30, y, 20);
            // Values are drawn at x 95 and 5 px below the label row, with getStat called for i
            // 0..4 in attributeNames order.
            UiUtil.drawNumber(g, numberImage, GameData.battle.getStat(i), PANEL_RIGHT_X - 25, y + 5, 20, 0);
        }

        int leftX = 90;
        int rightX = 155;
        // 等级, 金钱 and 经验 sit at y 30, 52 and 74 (30 + i * 22).
        for (int i = 0; i < 3; i++) {
            g.drawString(statusNames[i], leftX, 30 + i * 22, 20);
        }
        g.drawString(statusNames[3], rightX, 30, 20);
        // Each value sits 5 to 6 px below its label: level at (135, 35), gold at (150, 57),
        // experience at (150, 78) and max HP at (200, 35).
        UiUtil.drawNumber(g, numberImage, GameData.battle.level, leftX + 45, PANEL_NAME_Y + 5, 20, 0);
        UiUtil.drawNumber(g, numberImage, GameData.gold, leftX + 60, PANEL_NAME_Y + 27, 20, 0);
        UiUtil.drawNumber(g, numberImage, GameData.battle.experience, leftX + 60, PANEL_NAME_Y + 48, 20, 0);
        UiUtil.drawNumber(g, numberImage, GameData.battle.getMaxHp(), rightX + 45, PANEL_NAME_Y + 5, 20, 0);

        int combatX = PANEL_RIGHT_X;
        int combatY = PANEL_ATTR_TOP_Y;
        for (int i = 0; i < combatNames.length; i++) {
            int y = combatY + i * ROW_HEIGHT;
            g.drawImage(attributeSmallIcons[i], combatX, y, 20);
            g.drawString(combatNames[i], combatX + 30, y, 20);
            // Combat values are at x 205, which is 85 px right of the icon column at x 120.
            UiUtil.drawNumber(g, numberImage, GameData.battle.getCombatStat(i), combatX + 85, y + 5, 20, 0);
        }

        for (int i = 0; i < extraLines.length; i++) {
            // The three extra lines start at y 240 and step 20 px.
            g.drawString(extraLines[i], PANEL_BODY_LEFT_X, PANEL_ATTR_BOTTOM_Y + i * 20, 20);
        }
        for (int i = 0; i < columnLabels.length; i++) {
            // The six labels are centred at x 65, 95, 125, 155, 185 and 215, above the number
            // columns.
            g.drawString(columnLabels[i], PANEL_BODY_LEFT_X + 50 + i * 30, PANEL_HP_HEADER_Y, 17);
        }
        g.drawImage(string0Image, PANEL_BODY_LEFT_X, PANEL_HP_HEADER_Y + 22, 20);
        g.drawImage(string1Image, PANEL_BODY_LEFT_X + 45, PANEL_HP_HEADER_Y + 4, 20);
        // Six columns at x = 15 + 50 + i * 30, i.e. 65 through 215. Rows are start magic, magic cap and magic level
        // at y 245, 265 and 285. The column count matches columnLabels.length.
        for (int i = 0; i < 6; i++) {
            int cellX = PANEL_BODY_LEFT_X + 50 + i * 30;
            UiUtil.drawNumber(g, numberImage, GameData.battle.getStartMagic(i), cellX, PANEL_HP_HEADER_Y + 25, 20, 0);
            UiUtil.drawNumber(g, numberImage, GameData.battle.getMagicCap(i), cellX, PANEL_HP_HEADER_Y + 45, 20, 0);
            UiUtil.drawNumber(g, numberImage, GameData.battle.getMagicLevel(i), cellX, PANEL_HP_HEADER_Y + 65, 20, 0);
        }
        g.setColor(255, 255, 255);
        // Anchor 40 is Graphics.RIGHT | Graphics.BOTTOM, so 返回 is pinned to the bottom-right
        // corner at (240, 320). This page does not call UiUtil.drawSoftKeys.
        g.drawString("返回", 240, 320, 40);
    }

    /**
     * equipSubState picks which of the four layers reads the keys. Every confirmed change to
     * GameData.battle.pieces is followed by recalcEquipStats, so the derived stats match the new
     * pieces.
     */
    private void updateEquip() {
        UnitInfo piece;
        if (equipSubState == 0) {
            // Slot list: up and down move equipCursor within 0..5, confirm opens the popup, and
            // back returns to the main menu.
            if (KeyState.consumeKey(KEY_UP)) {
                equipCursor--;
                if (equipCursor < 0) {
                    equipCursor = 0;
                    return;
                }
            } else if (KeyState.consumeKey(KEY_DOWN)) {
                equipCursor++;
                if (equipCursor > equipSlotNames.length - 1) {
                    equipCursor = equipSlotNames.length - 1;
                    return;
                }
            } else if (!KeyState.consumeKey(KEY_FIRE) && !KeyState.consumeKey(KEY_CONFIRM)) {
                if (KeyState.consumeKey(KEY_BACK)) {
                    state = STATE_MAIN_MENU;
                    return;
                }
            } else {
                // equipSlotMenuIndex picks the popup: 0 for a filled slot (更换/卸下/取消), 1 for an empty one
                // (装备/取消). It is fixed here and not recomputed while the popup is open.
                equipSlotMenuIndex = (GameData.battle.pieces[equipCursor]) != null ? 0 : 1;
                // The popup opens with equipSubCursor at 0, because every path that closes it
                // resets the cursor.
                equipSubState = 1;
            }
        } else if (equipSubState == 1) {
            if (KeyState.consumeKey(KEY_UP)) {
                equipSubCursor--;
                if (equipSubCursor < 0) {
                    equipSubCursor = 0;
                    return;
                }
            } else if (KeyState.consumeKey(KEY_DOWN)) {
                equipSubCursor++;
                // Clamped against the row fixed when the popup opened: three items for a filled
                // slot, two for an empty one.
                if (equipSubCursor > equipSlotMenus[equipSlotMenuIndex].length - 1) {
                    equipSubCursor = equipSlotMenus[equipSlotMenuIndex].length - 1;
                    return;
                }
            } else if (KeyState.consumeKey(KEY_FIRE) || KeyState.consumeKey(KEY_CONFIRM)) {
                if (equipSlotMenuIndex == 0) {
                    switch (equipSubCursor) {
                        case 0:
                            // The candidate list is rebuilt from scratch, so it reflects pieces
                            // equipped or returned since the last time it was opened.
                            equipBagList.clear();
                            equipBagCursor = 0;
                            equipBagScroll = 0;
                            // Candidates for the selected slot are pieces whose slot equals the
                            // slot index, plus slot 6 and 7 pieces for the two hand slots (0 and
                            // 1) only.
                            for (int i = 0; i < GameData.equipBag.size; i++) {
                                piece = (UnitInfo) GameData.equipBag.get(i);
                                if (piece.slot != 6 && piece.slot != 7) {
                                    if (piece.slot == equipCursor) {
                                        equipBagList.add(piece);
                                    }
                                } else {
                                    if (equipCursor == 0 || equipCursor == 1) {
                                        equipBagList.add(piece);
                                    }
                                }
                            }
                            equipSubState = 2;
                            break;
                        case 1:
                            // equipSlotMenuIndex 0 is only chosen for a filled slot, so the piece added
                            // back to the bag here is not null.
                            GameData.equipBag.add(GameData.battle.pieces[equipCursor]);
                            GameData.battle.pieces[equipCursor] = null;
                            // Recalculated after the slot is cleared, so the stats no longer
                            // include the removed piece.
                            GameData.battle.recalcEquipStats();
                            System.out.println("02914024812491");
                            equipSubCursor = 0;
                            equipSubState = 0;
                            break;
                        case 2:
                            equipSubCursor = 0;
                            equipSubState = 0;
                            break;
                    }
                } else {
                    // Empty slot: 装备 builds the same candidate list as 更换, and 取消 closes the
                    // popup.
                    switch (equipSubCursor) {
                        case 0:
                            equipBagList.clear();
                            equipBagCursor = 0;
                            equipBagScroll = 0;
                            for (int i = 0; i < GameData.equipBag.size; i++) {
                                piece = (UnitInfo) GameData.equipBag.get(i);
                                if (piece.slot != 6 && piece.slot != 7) {
                                    if (piece.slot == equipCursor) {
                                        equipBagList.add(piece);
                                    }
                                } else {
                                    if (equipCursor == 0 || equipCursor == 1) {
                                        equipBagList.add(piece);
                                    }
                                }
                            }
                            equipSubState = 2;
                            break;
                        case 1:
                            equipSubCursor = 0;
                            equipSubState = 0;
                            return;
                    }
                }
            } else {
                // Back closes the popup; any other key leaves it open.
                if (KeyState.consumeKey(KEY_BACK)) {
                    equipSubCursor = 0;
                    equipSubState = 0;
                }
                return;
            }
        } else if (equipSubState == 2) {
            // animCounter feeds the arrow bob in drawEquipScreen; this state only increments it.
            animCounter++;
            if (KeyState.consumeKey(KEY_BACK)) {
                equipSubState = 0;
            }
            // An empty candidate list ignores movement and confirm, and drawEquipScreen shows
            // 背包中暂时没有装备 instead.
            if (equipBagList.size != 0) {
                // Short list: every candidate is on screen, so only the cursor moves and
                // equipBagScroll is not changed.
                if (equipBagList.size <= equipBagVisibleRows) {
                    if (KeyState.consumeKey(KEY_UP)) {
                        equipBagCursor--;
                        if (equipBagCursor < 0) {
                            equipBagCursor = 0;
                        }
                        return;
                    } else if (KeyState.consumeKey(KEY_DOWN)) {
                        equipBagCursor++;
                        if (equipBagCursor > equipBagList.size - 1) {
                            equipBagCursor = equipBagList.size - 1;
                        }
                        return;
                    } else if (!KeyState.consumeKey(KEY_FIRE) && !KeyState.consumeKey(KEY_CONFIRM)) {
                        return;
                    }
                    // equipBagList is a filtered subset of equipBag, so cursor + scroll indexes
                    // the candidate list only. The same piece in equipBag is found by reference
                    // through indexOfPiece.
                    piece = (UnitInfo) equipBagList.get(equipBagCursor + equipBagScroll);
                    System.out.println("-------0000");
                    // unit.slot picks the target. 0..5 is the pieces slot of the same index (左手,
                    // 右手, 头盔, 项链, 盔甲, 鞋子). 6 fits either hand and goes to the slot chosen on the
                    // slot list, which the filter limits to 0 or 1. 7 takes both hands.
                    switch (piece.slot) {
                        case 6:
                            // A piece in slot 0 with isTwoHanded set is also drawn in the 右手 row,
                            // so it counts as filling both hands. It goes back to the bag and slot
                            // 0 is emptied before the new hand piece is placed.
                            if (GameData.battle.pieces[0] != null && GameData.battle.pieces[0].isTwoHanded) {
                                // Example: slot 0 holds a piece with isTwoHanded set and
                                // equipCursor is 1. That piece returns to the bag, slot 0 becomes
                                // empty, and the chosen piece fills slot 1.
                                GameData.equipBag.add(GameData.battle.pieces[0]);
                                GameData.battle.pieces[0] = null;
                                // The displaced piece is added to equipBag before the chosen one
                                // is removed. indexOfPiece compares references, so the new entry
                                // is never mistaken for the chosen piece.
                                GameData.battle.pieces[equipCursor] = piece;
                                GameData.equipBag.remove(indexOfPiece(piece));
                            } else {
                                // The slot's previous piece, if there is one, is returned to
                                // equipBag before it is overwritten.
                                if (GameData.battle.pieces[equipCursor] != null) {
                                    GameData.equipBag.add(GameData.battle.pieces[equipCursor]);
                                }
                                GameData.battle.pieces[equipCursor] = piece;
                                GameData.equipBag.remove(indexOfPiece(piece));
                            }
                            GameData.battle.recalcEquipStats();
                            // Cursor and scroll return to 0 because the chosen piece has left
                            // equipBag. State 3 then shows the success notice.
                            equipBagCursor = 0;
                            equipBagScroll = 0;
                            break;
                        case 7:
                            // A both-hands piece frees both hand slots: each occupant goes back to
                            // equipBag, the piece goes into slot 0 and slot 1 is cleared. The 右手
                            // row then shows slot 0's piece only if its isTwoHanded flag is set.
                            if (GameData.battle.pieces[0] != null) {
                                GameData.equipBag.add(GameData.battle.pieces[0]);
                            }
                            if (GameData.battle.pieces[1] != null) {
                                GameData.equipBag.add(GameData.battle.pieces[1]);
                            }
                            GameData.battle.pieces[0] = piece;
                            GameData.battle.pieces[1] = null;
                            GameData.equipBag.remove(indexOfPiece(piece));
                            GameData.battle.recalcEquipStats();
                            equipBagCursor = 0;
                            equipBagScroll = 0;
                            break;
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            // For a slot 0 or 1 piece, a both-hands piece in slot 0 is unequipped
                            // first, even when the target is slot 1, because it is the piece shown
                            // in both hand rows.
                            if ((piece.slot == 0 || piece.slot == 1) && GameData.battle.pieces[0] != null
                                    && GameData.battle.pieces[0].isTwoHanded) {
                                GameData.equipBag.add(GameData.battle.pieces[0]);
                                GameData.battle.pieces[0] = null;
                                // The piece goes into pieces[piece.slot]. For slots 0..5 the
                                // filter only admits pieces whose slot equals equipCursor, so this
                                // is the slot the player chose.
                                GameData.battle.pieces[piece.slot] = piece;
                                GameData.equipBag.remove(indexOfPiece(piece));
                            } else {
                                if (GameData.battle.pieces[piece.slot] != null) {
                                    GameData.equipBag.add(GameData.battle.pieces[piece.slot]);
                                }
                                GameData.battle.pieces[piece.slot] = piece;
                                GameData.equipBag.remove(indexOfPiece(piece));
                            }
                            GameData.battle.recalcEquipStats();
                            equipBagCursor = 0;
                            equipBagScroll = 0;
                            break;
                    }
                    System.out.println("-------1111");
                    equipSubState = 3;
                } else {
                    if (KeyState.consumeKey(KEY_UP)) {
                        equipBagCursor--;
                        if (equipBagCursor < 0) {
                            // Up past the first visible row scrolls back one step until the scroll
                            // reaches 0.
                            if (equipBagScroll != 0) {
                                equipBagScroll--;
                            }
                            equipBagCursor = 0;
                        }
                        return;
                    } else if (KeyState.consumeKey(KEY_DOWN)) {
                        // Down past the last visible row scrolls only while an item remains below.
                        // With 5 candidates and 3 rows, cursor 2 and scroll 0, down makes the
                        // cursor 3; 3 + 0 <= 4, so scroll becomes 1 and the cursor is pinned at 2.
                        // After scroll 2, 3 + 2 > 4 stops it.
                        equipBagCursor++;
                        if (equipBagCursor > equipBagVisibleRows - 1) {
                            if (equipBagCursor + equipBagScroll <= equipBagList.size - 1) {
                                equipBagScroll++;
                            }
                            equipBagCursor = equipBagVisibleRows - 1;
                        }
                        return;
                    } else if (!KeyState.consumeKey(KEY_FIRE) && !KeyState.consumeKey(KEY_CONFIRM)) {
                        return;
                    }
                    piece = (UnitInfo) equipBagList.get(equipBagCursor + equipBagScroll);
                    System.out.println("-------0000");
                    // The equip steps here repeat those of the short-list branch, with the index
                    // now including the scroll offset. A change to one branch needs the same
                    // change in the other.
                    switch (piece.slot) {
                        case 6:
                            if (GameData.battle.pieces[0] != null && GameData.battle.pieces[0].isTwoHanded) {
                                GameData.equipBag.add(GameData.battle.pieces[0]);
                                GameData.battle.pieces[0] = null;
                                GameData.battle.pieces[equipCursor] = piece;
                                GameData.equipBag.remove(indexOfPiece(piece));
                            } else {
                                if (GameData.battle.pieces[equipCursor] != null) {
                                    GameData.equipBag.add(GameData.battle.pieces[equipCursor]);
                                }
                                GameData.battle.pieces[equipCursor] = piece;
                                GameData.equipBag.remove(indexOfPiece(piece));
                            }
                            GameData.battle.recalcEquipStats();
                            equipBagCursor = 0;
                            equipBagScroll = 0;
                            break;
                        case 7:
                            if (GameData.battle.pieces[0] != null) {
                                GameData.equipBag.add(GameData.battle.pieces[0]);
                            }
                            if (GameData.battle.pieces[1] != null) {
                                GameData.equipBag.add(GameData.battle.pieces[1]);
                            }
                            GameData.battle.pieces[0] = piece;
                            GameData.battle.pieces[1] = null;
                            GameData.equipBag.remove(indexOfPiece(piece));
                            GameData.battle.recalcEquipStats();
                            equipBagCursor = 0;
                            equipBagScroll = 0;
                            break;
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            if ((piece.slot == 0 || piece.slot == 1) && GameData.battle.pieces[0] != null
                                    && GameData.battle.pieces[0].isTwoHanded) {
                                GameData.equipBag.add(GameData.battle.pieces[0]);
                                GameData.battle.pieces[0] = null;
                                GameData.battle.pieces[piece.slot] = piece;
                                GameData.equipBag.remove(indexOfPiece(piece));
                            } else {
                                if (GameData.battle.pieces[piece.slot] != null) {
                                    GameData.equipBag.add(GameData.battle.pieces[piece.slot]);
                                }
                                GameData.battle.pieces[piece.slot] = piece;
                                GameData.equipBag.remove(indexOfPiece(piece));
                            }
                            GameData.battle.recalcEquipStats();
                            equipBagCursor = 0;
                            equipBagScroll = 0;
                            break;
                    }
                    System.out.println("-------1111");
                    equipSubState = 3;
                }
            }
        } else if (equipSubState == 3) {
            // Fire, confirm or back dismisses the notice. The || chain stops at the first key
            // consumeKey reports.
            if ((KeyState.consumeKey(KEY_FIRE)
                    || KeyState.consumeKey(KEY_CONFIRM)
                    || KeyState.consumeKey(KEY_BACK))) {
                equipSubState = 0;
            }
        }
    }

    /** 在装备背包中按对象查找下标（候选列表只是背包的筛选结果） */
    private static int indexOfPiece(UnitInfo piece) {
        // Compares references, not contents. Returns -1 when the piece is not in equipBag.
        for (int i = 0; i < GameData.equipBag.size; i++) {
            // A linear scan, so each equip costs one pass over equipBag.
            if (GameData.equipBag.get(i) == piece) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Layers for equipSubState: 0, 1 and 3 share the slot list, with the popup or the notice drawn
     * on top. State 2 replaces the slot list with the candidate list.
     */
    private void drawEquipScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        if (equipSubState == 0 || equipSubState == 1 || equipSubState == 3) {
            equipScreen.draw(g);
            g.setColor(255, 255, 255);
            g.drawString("装备信息", 120, 10, 17);

            for (int i = 0; i < equipSlotNames.length; i++) {
                g.setColor(255, 255, 255);
                // The colour is set back to white for each row, so only the selected slot's name
                // is red.
                if (i == equipCursor) {
                    g.setColor(255, 0, 0);
                }
                g.drawString(equipSlotNames[i], 20, 40 + i * 25, 20);
                // Each row draws the icon at x 58 and the prefixed name at x 90, on y 40 + i * 25,
                // that is 40, 65, 90, 115, 140 and 165.
                if (GameData.battle.pieces[i] != null) {
                    // qualityPrefixes is indexed by the piece's level, which has to be within its
                    // range.
                    g.drawString(EquipmentData.qualityPrefixes[GameData.battle.pieces[i].level] + GameData.battle.pieces[i].name, 90,
                        40 + i * 25, 20);
                    g.drawImage(GameData.battle.pieces[i].icon, 58, 40 + i * 25, 20);
                } else if (i == 1 && GameData.battle.pieces[0] != null && (GameData.battle.pieces[0]).isTwoHanded) {
                    g.drawString(
                            EquipmentData.qualityPrefixes[GameData.battle.pieces[0].level] + GameData.battle.pieces[0].name,
                            90, 65, 20);
                    g.drawImage(GameData.battle.pieces[0].icon, 58, 65, 20);
                } else {
                    g.drawString("无装备", 90, 40 + i * 25, 20);
                }
            }

            g.setColor(255, 255, 255);
            UiUtil.drawSoftKeys(g, "", "返回");
            // Details come only from the piece in the selected slot. With a two-handed piece in
            // slot 0, the 右手 row shows no details, because pieces[1] is null.
            if (GameData.battle.pieces[equipCursor] != null) {
                g.drawString(GameData.battle.pieces[equipCursor].description, 20, 220, 20);
                UnitInfo piece = GameData.battle.pieces[equipCursor];
                // Categories 0..2 show damage from statValues index 1 and action cost from index 0,
                // so those pieces need at least two entries. Categories 3..7 show defense from
                // index 0.
                switch (piece.category) {
                    case 0:
                    case 1:
                    case 2:
                        g.drawString("伤害:" + (Integer) piece.statValues.get(1), 20, 250, 20);
                        g.drawString("消耗行动力:" + (Integer) piece.statValues.get(0), 120, 250, 20);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        g.drawString("防御力:" + (Integer) piece.statValues.get(0), 20, 250, 20);
                        break;
                }
            }
        } else if (equipSubState == 2) {
            materialScreen.draw(g);
            g.setColor(255, 255, 255);
            g.drawString("装备背包", 120, 10, 17);
            if (equipBagList.size == 0) {
                g.setColor(255, 255, 255);
                g.drawString("背包中暂时没有装备", 120, 160, 17);
            } else {
                int i;
                // Up to three candidates are drawn from index 0. A longer list draws three rows
                // starting at equipBagScroll.
                if (equipBagList.size <= equipBagVisibleRows) {
                    for (i = 0; i < equipBagList.size; i++) {
                        g.setColor(255, 255, 255);
                        if (i == equipBagCursor) {
                            g.setColor(255, 0, 0);
                        }
                        UnitInfo unit = (UnitInfo) equipBagList.get(i);
                        g.drawImage(unit.icon, 40, 55 + i * 25, 20);
                        g.drawString(EquipmentData.qualityPrefixes[unit.level] + unit.name, 70, 55 + i * 25, 20);
                    }
                } else {
                    for (i = 0; i < equipBagVisibleRows; i++) {
                        g.setColor(255, 255, 255);
                        if (i == equipBagCursor) {
                            g.setColor(255, 0, 0);
                        }
                        UnitInfo unit = (UnitInfo) equipBagList.get(i + equipBagScroll);
                        g.drawImage(unit.icon, 40, 55 + i * 25, 20);
                        g.drawString(EquipmentData.qualityPrefixes[unit.level] + unit.name, 70, 55 + i * 25, 20);
                    }
                }
                // animCounter % 4 <= 1 holds on two updates out of every four, so the up arrow
                // alternates between y 40 and y 42.
                if (equipBagScroll > 0) {
                    if (animCounter % 4 <= 1) {
                        g.drawImage(arrowUpImage, 120, 40, 17);
                    } else {
                        g.drawImage(arrowUpImage, 120, 42, 17);
                    }
                }
                // Shown while the last visible index (2 + scroll) is below the last list index.
                // With 5 candidates it shows at scroll 0 and 1 and hides at scroll 2, since 2 + 2
                // is not below 4.
                if (equipBagVisibleRows - 1 + equipBagScroll < equipBagList.size - 1) {
                    if (animCounter % 4 <= 1) {
                        // Transform 1 is Sprite.TRANS_MIRROR_ROT180, a vertical flip, so the
                        // up-arrow image doubles as the down arrow at y 127 or 129.
                        g.drawRegion(arrowUpImage, 0, 0, arrowUpImage.getWidth(), arrowUpImage.getHeight(), 1, 120, 127, 17);
                    } else {
                        g.drawRegion(arrowUpImage, 0, 0, arrowUpImage.getWidth(), arrowUpImage.getHeight(), 1, 120, 129, 17);
                    }
                }
                // The highlighted candidate's details are drawn at y 160 and 190, using the same
                // category rules as the slot page.
                UnitInfo unit = (UnitInfo) equipBagList.get(equipBagCursor + equipBagScroll);
                g.setColor(255, 255, 255);
                g.drawString(unit.description, 20, 160, 20);
                switch (unit.category) {
                    case 0:
                    case 1:
                    case 2:
                        g.drawString("伤害:" + (Integer) unit.statValues.get(1), 20, 190, 20);
                        g.drawString("消耗行动力:" + (Integer) unit.statValues.get(0), 120, 190, 20);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        g.drawString("防御力:" + (Integer) unit.statValues.get(0), 20, 190, 20);
                        break;
                }
            }

            UiUtil.drawSoftKeys(g, "", "返回");
        }
        // Drawn after the slot list so the popup covers it. Items are centred on x 120 from y 110
        // in 25 px steps.
        if (equipSubState == 1) {
            System.out.println("-291412095710985");
            mapBackSprite.setPosition(70, 90);
            mapBackSprite.draw(g);
            int i = 0;
            while (true) {
                if (i < equipSlotMenus[equipSlotMenuIndex].length) {
                    g.setColor(255, 255, 255);
                    if (i == equipSubCursor) {
                        g.setColor(255, 0, 0);
                    }
                    g.drawString(equipSlotMenus[equipSlotMenuIndex][i], 120, 110 + i * 25, 17);
                    ++i;
                    continue;
                }
                break;
            }
        }
        // The notice reuses the popup background at (70, 90).
        if (equipSubState == 3) {
            mapBackSprite.setPosition(70, 90);
            mapBackSprite.draw(g);
            g.setColor(255, 0, 0);
            g.drawString("装备成功", 120, 160, 17);
        }
    }

    /**
     * Equips straight from GameData.equipBag. Mode 0 moves over the whole bag, and mode 1 offers
     * equipBagActions for the highlighted piece. Unlike updateEquip, the chosen piece is removed
     * by its index (cursor + scroll), not by reference.
     */
    private void updateBagScreen() {
        ++animCounter;
        if (animCounter >= 1000) {
            animCounter = 0;
        }
        if (equipBagMode == 0) {
            // Back is checked before the empty-bag test, so the page can be left while the bag is
            // empty.
            if (KeyState.consumeKey(KEY_BACK)) {
                state = STATE_MAIN_MENU;
            }
            if (GameData.equipBag.size == 0) {
                return;
            }
            if (GameData.equipBag.size <= equipBagVisibleRows) {
                if (KeyState.consumeKey(KEY_UP)) {
                    equipBagCursor--;
                    if (equipBagCursor < 0) {
                        equipBagCursor = 0;
                    }
                    return;
                } else if (KeyState.consumeKey(KEY_DOWN)) {
                    equipBagCursor++;
                    if (equipBagCursor > GameData.equipBag.size - 1) {
                        equipBagCursor = GameData.equipBag.size - 1;
                    }
                    return;
                } else if (!KeyState.consumeKey(KEY_FIRE) && !KeyState.consumeKey(KEY_CONFIRM)) {
                    return;
                }
                // Confirm opens the action popup. equipActionCursor is already 0, because every
                // exit from mode 1 resets it.
                equipBagMode = 1;
            } else {
                if (KeyState.consumeKey(KEY_UP)) {
                    equipBagCursor--;
                    if (equipBagCursor < 0) {
                        if (equipBagScroll != 0) {
                            equipBagScroll--;
                        }
                        equipBagCursor = 0;
                    }
                    return;
                } else if (KeyState.consumeKey(KEY_DOWN)) {
                    equipBagCursor++;
                    if (equipBagCursor > equipBagVisibleRows - 1) {
                        if (equipBagCursor + equipBagScroll <= GameData.equipBag.size - 1) {
                            equipBagScroll++;
                        }
                        equipBagCursor = equipBagVisibleRows - 1;
                    }
                    return;
                } else if (!KeyState.consumeKey(KEY_FIRE) && !KeyState.consumeKey(KEY_CONFIRM)) {
                    return;
                }
                equipBagMode = 1;
            }
        } else if (equipBagMode == 1) {
            // The piece is re-read on every update from its bag index, so the bag must not change
            // while the popup is open.
            UnitInfo unit = (UnitInfo) GameData.equipBag.get(equipBagCursor + equipBagScroll);
            System.out.println("---" + EquipmentData.qualityPrefixes[unit.level] + unit.name);
            if (KeyState.consumeKey(KEY_UP)) {
                equipActionCursor--;
                if (equipActionCursor < 0) {
                    equipActionCursor = 0;
                }
                return;
            } else if (KeyState.consumeKey(KEY_DOWN)) {
                equipActionCursor++;
                // equipBagActions is indexed by unit.slot, so its eight rows match values 0..7
                // one to one.
                if (equipActionCursor > equipBagActions[unit.slot].length - 1) {
                    equipActionCursor = equipBagActions[unit.slot].length - 1;
                }
                return;
            } else if (!KeyState.consumeKey(KEY_FIRE) && !KeyState.consumeKey(KEY_CONFIRM)) {
                if (!KeyState.consumeKey(KEY_BACK)) {
                    return;
                }
            } else if (equipActionCursor != equipBagActions[unit.slot].length - 1) {
                switch (unit.slot) {
                    case 6:
                        if (GameData.battle.pieces[0] != null && GameData.battle.pieces[0].isTwoHanded) {
                            GameData.equipBag.add(GameData.battle.pieces[0]);
                            GameData.battle.pieces[0] = null;
                            // For slot 6 the action row is the target slot: row 0 (装备在主手) places
                            // the piece in slot 0, and row 1 (装备在副手) places it in slot 1.
                            GameData.battle.pieces[equipActionCursor] = unit;
                            // Removal uses the index the piece had before a displaced piece was
                            // added, so it relies on add leaving earlier entries where they are.
                            GameData.equipBag.remove(equipBagCursor + equipBagScroll);
                        } else {
                            if (GameData.battle.pieces[equipActionCursor] != null) {
                                GameData.equipBag.add(GameData.battle.pieces[equipActionCursor]);
                            }
                            GameData.battle.pieces[equipActionCursor] = unit;
                            GameData.equipBag.remove(equipBagCursor + equipBagScroll);
                        }
                        GameData.battle.recalcEquipStats();
                        equipBagCursor = 0;
                        equipBagScroll = 0;
                        equipActionCursor = 0;
                        equipBagMode = 0;
                        return;
                    case 7:
                        if (GameData.battle.pieces[0] != null) {
                            GameData.equipBag.add(GameData.battle.pieces[0]);
                        }
                        if (GameData.battle.pieces[1] != null) {
                            GameData.equipBag.add(GameData.battle.pieces[1]);
                        }
                        GameData.battle.pieces[0] = unit;
                        GameData.battle.pieces[1] = null;
                        GameData.equipBag.remove(equipBagCursor + equipBagScroll);
                        GameData.battle.recalcEquipStats();
                        equipBagCursor = 0;
                        equipBagScroll = 0;
                        equipActionCursor = 0;
                        equipBagMode = 0;
                        return;
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // Only slots 0 and 1 clear a two-handed piece out of slot 0; slots 2..5
                        // just swap with their current occupant.
                        if ((unit.slot == 0 || unit.slot == 1) && GameData.battle.pieces[0] != null
                                && GameData.battle.pieces[0].isTwoHanded) {
                            GameData.equipBag.add(GameData.battle.pieces[0]);
                            GameData.battle.pieces[0] = null;
                            GameData.battle.pieces[unit.slot] = unit;
                            GameData.equipBag.remove(equipBagCursor + equipBagScroll);
                        } else {
                            if (GameData.battle.pieces[unit.slot] != null) {
                                GameData.equipBag.add(GameData.battle.pieces[unit.slot]);
                            }
                            GameData.battle.pieces[unit.slot] = unit;
                            GameData.equipBag.remove(equipBagCursor + equipBagScroll);
                        }
                        GameData.battle.recalcEquipStats();
                        equipBagCursor = 0;
                        equipBagScroll = 0;
                        equipActionCursor = 0;
                        equipBagMode = 0;
                        return;
                    default:
                        return;
                }
            }
            // Reached by back or by confirming 取消. The popup closes, and the list keeps its cursor
            // and scroll.
            equipActionCursor = 0;
            equipBagMode = 0;
        }
    }

    /**
     * Same list layout as the candidate list in drawEquipScreen, but over all of
     * GameData.equipBag, with the action popup drawn on top in mode 1.
     */
    private void drawBagScreen(Graphics g) {
        int i;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        materialScreen.draw(g);
        g.setColor(255, 255, 255);
        g.drawString("装备背包", 120, 10, 17);
        if (GameData.equipBag.size == 0) {
            g.setColor(255, 255, 255);
            g.drawString("背包中暂时没有装备", 120, 160, 17);
        } else {
            if (GameData.equipBag.size <= equipBagVisibleRows) {
                for (i = 0; i < GameData.equipBag.size; i++) {
                    g.setColor(255, 255, 255);
                    if (i == equipBagCursor) {
                        g.setColor(255, 0, 0);
                    }
                    UnitInfo unit = (UnitInfo) GameData.equipBag.get(i);
                    g.drawImage(unit.icon, 40, 55 + i * 25, 20);
                    g.drawString(EquipmentData.qualityPrefixes[unit.level] + unit.name, 70, 55 + i * 25, 20);
                }
            } else {
                for (i = 0; i < equipBagVisibleRows; i++) {
                    g.setColor(255, 255, 255);
                    if (i == equipBagCursor) {
                        g.setColor(255, 0, 0);
                    }
                    UnitInfo unit = (UnitInfo) GameData.equipBag.get(i + equipBagScroll);
                    g.drawImage(unit.icon, 40, 55 + i * 25, 20);
                    g.drawString(EquipmentData.qualityPrefixes[unit.level] + unit.name, 70, 55 + i * 25, 20);
                }
            }
            if (equipBagScroll > 0) {
                if (animCounter % 4 <= 1) {
                    g.drawImage(arrowUpImage, 120, 40, 17);
                } else {
                    g.drawImage(arrowUpImage, 120, 42, 17);
                }
            }
            if (equipBagVisibleRows - 1 + equipBagScroll < GameData.equipBag.size - 1) {
                if (animCounter % 4 <= 1) {
                    g.drawRegion(arrowUpImage, 0, 0, arrowUpImage.getWidth(), arrowUpImage.getHeight(), 1, 120, 127, 17);
                } else {
                    g.drawRegion(arrowUpImage, 0, 0, arrowUpImage.getWidth(), arrowUpImage.getHeight(), 1, 120, 129, 17);
                }
            }
            UnitInfo selected = (UnitInfo) GameData.equipBag.get(equipBagCursor + equipBagScroll);
            g.setColor(255, 255, 255);
            g.drawString(selected.description, 20, 160, 20);
            switch (selected.category) {
                case 0:
                case 1:
                case 2:
                    g.drawString("伤害:" + (Integer) selected.statValues.get(1), 20, 190, 20);
                    g.drawString("消耗行动力:" + (Integer) selected.statValues.get(0), 120, 190, 20);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    g.drawString("防御力:" + (Integer) selected.statValues.get(0), 20, 190, 20);
                    break;
            }
        }

        if (equipBagMode == 1) {
            UnitInfo selected = (UnitInfo) GameData.equipBag.get(equipBagCursor + equipBagScroll);
            System.out.println("a.position = " + selected.slot);
            mapBackSprite.setPosition(70, 90);
            mapBackSprite.draw(g);
            // Rows come from equipBagActions[selected.slot], so a slot 6 piece shows three rows
            // and every other slot two.
            for (i = 0; i < equipBagActions[selected.slot].length; i++) {
                g.setColor(255, 255, 255);
                if (i == equipActionCursor) {
                    g.setColor(255, 0, 0);
                }
                g.drawString(equipBagActions[selected.slot][i], 120, 110 + i * 25, 17);
            }
        }

        g.setColor(255, 255, 255);
        UiUtil.drawSoftKeys(g, "", "返回");
    }

    /**
     * Browses GameData.itemList with the same three-row cursor and scroll rules as the equipment
     * lists. The page has no sub-states.
     */
    private void updateMaterialBag() {
        ++animCounter;
        if (animCounter >= 1000) {
            animCounter = 0;
        }
        // Back switches to the main menu but keeps the cursor and scroll, so the page reopens
        // where it was left.
        if (KeyState.consumeKey(KEY_BACK)) {
            state = STATE_MAIN_MENU;
        }
        if (GameData.itemList.size != 0) {
            if (GameData.itemList.size <= materialVisibleRows) {
                if (KeyState.consumeKey(KEY_UP)) {
                    materialCursor--;
                    if (materialCursor < 0) {
                        materialCursor = 0;
                        return;
                    }
                } else if (KeyState.consumeKey(KEY_DOWN)) {
                    materialCursor++;
                    if (materialCursor > GameData.itemList.size - 1) {
                        materialCursor = GameData.itemList.size - 1;
                        return;
                    }
                } else if (KeyState.consumeKey(KEY_FIRE) || KeyState.consumeKey(KEY_CONFIRM)) {
                    GameData.itemList.get(materialCursor);
                    return;
                }
            } else if (KeyState.consumeKey(KEY_UP)) {
                materialCursor--;
                if (materialCursor < 0) {
                    if (materialScroll != 0) {
                        --materialScroll;
                    }
                    materialCursor = 0;
                    return;
                }
            } else if (KeyState.consumeKey(KEY_DOWN)) {
                materialCursor++;
                // Down past row 2 scrolls only while an item remains below. With 4 items, 3 + 0 <=
                // 3 lets scroll reach 1, and then 3 + 1 > 3 keeps it there.
                if (materialCursor > materialVisibleRows - 1) {
                    if (materialCursor + materialScroll <= GameData.itemList.size - 1) {
                        ++materialScroll;
                    }
                    materialCursor = materialVisibleRows - 1;
                    return;
                }
            } else if (KeyState.consumeKey(KEY_FIRE) || KeyState.consumeKey(KEY_CONFIRM)) {
                GameData.itemList.get(materialCursor);
            }
        }
    }

    private void drawMaterialBag(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        materialScreen.draw(g);
        g.setColor(255, 255, 255);
        g.drawString("材料背包", 120, 10, 17);
        int i;
        SkillIcon skillIcon;
        if (GameData.itemList.size != 0) {
            if (GameData.itemList.size <= materialVisibleRows) {
                for (i = 0; i < GameData.itemList.size; i++) {
                    g.setColor(255, 255, 255);
                    if (i == materialCursor) {
                        g.setColor(255, 0, 0);
                    }
                    skillIcon = (SkillIcon) GameData.itemList.get(i);
                    g.drawImage(skillIcon.icon, 40, 55 + i * 25, 20);
                    // kind indexes both MaterialData.names and MaterialData.descriptions, so it
                    // must be in range for both.
                    g.drawString(MaterialData.names[skillIcon.kind], 70, 55 + i * 25, 20);
                    g.setColor(255, 255, 255);
                    g.drawString("数量:", 155, 55 + i * 25, 20);
                    // The count is drawn at x 205, 6 px below the row's text line.
                    UiUtil.drawNumber(g, numberImage, skillIcon.count, 205, 61 + i * 25, 20, 0);
                }
            } else {
                for (i = 0; i < materialVisibleRows; i++) {
                    g.setColor(255, 255, 255);
                    if (i == materialCursor) {
                        g.setColor(255, 0, 0);
                    }
                    skillIcon = (SkillIcon) GameData.itemList.get(i + materialScroll);
                    g.drawImage(skillIcon.icon, 40, 55 + i * 25, 20);
                    g.drawString(MaterialData.names[skillIcon.kind], 70, 55 + i * 25, 20);
                    g.setColor(255, 255, 255);
                    g.drawString("数量:", 155, 55 + i * 25, 20);
                    UiUtil.drawNumber(g, numberImage, skillIcon.count, 205, 61 + i * 25, 20, 0);
                }
            }
        } else {
            g.setColor(255, 255, 255);
            g.drawString("背包中暂时没有材料", 120, 160, 17);
        }

        if (materialScroll > 0) {
            if (animCounter % 4 <= 1) {
                g.drawImage(arrowUpImage, 120, 40, 17);
            } else {
                g.drawImage(arrowUpImage, 120, 42, 17);
            }
        }

        // With no items, the test reads 2 + scroll < -1, which fails, so no down arrow is drawn on
        // an empty page.
        if (equipBagVisibleRows - 1 + materialScroll < GameData.itemList.size - 1) {
            if (animCounter % 4 <= 1) {
                g.drawRegion(arrowUpImage, 0, 0, arrowUpImage.getWidth(), arrowUpImage.getHeight(), 1, 120, 127, 17);
            } else {
                g.drawRegion(arrowUpImage, 0, 0, arrowUpImage.getWidth(), arrowUpImage.getHeight(), 1, 120, 129, 17);
            }
        }

        if (GameData.itemList.size != 0) {
            // The description uses cursor + scroll, the list index of the highlighted row.
            skillIcon = (SkillIcon) GameData.itemList.get(materialCursor + materialScroll);
            g.drawString(MaterialData.descriptions[skillIcon.kind], 20, 160, 20);
        }

        g.setColor(255, 255, 255);
        UiUtil.drawSoftKeys(g, "", "返回");
    }

    /**
     * Loads every image and sprite the pages use and creates the empty equipBagList. It is called
     * from the loading state once the fade-in ends.
     */
    private void initResources() {
        equipBagList = new DoublyLinkedList();
        portrait = UiUtil.loadImage("/tx1.png");
        numberImage = UiUtil.loadImage("/num09.png");
        arrowUpImage = UiUtil.loadImage("/arrowUp.png");
        menuBackImage = UiUtil.loadImage("/menuStringBack.png");
        // /ui.png is loaded once and shared as the frame image of six sprites. The attribute
        // screen sprite also receives the portrait as a second image.
        Image image = UiUtil.loadImage("/ui.png");
        Image[] frames = new Image[] { image };
        playerScreen = new Sprite("/playerScreen.anu", frames);
        mapBackSprite = new Sprite("/mapActBack.anu", frames);
        attributeScreen = new Sprite("/playerAttributeScreen.anu", new Image[] { image, portrait });
        // A new one-element array holding the same image, so the three sprites below share one
        // array object holding ui.png.
        frames = new Image[] { image };
        equipScreen = new Sprite("/playerEquipScreen.anu", frames);
        materialScreen = new Sprite("/playerMaterialScreen.anu", frames);
        backScreen = new Sprite("/normalScreenBack.anu", frames);
        frames = new Image[] { UiUtil.loadImage("/menuSelect.png") };
        menuSelectSprite = new Sprite("/menuSelect.anu", frames);
        stringBackImage = UiUtil.loadImage("/shopStringBack.png");
        gemImage = UiUtil.loadImage("/smallGemBright.png");
        string0Image = UiUtil.loadImage("/string0.png");
        string1Image = UiUtil.loadImage("/string1.png");
        attributeIcons = new Image[5];

        for (int i = 0; i < attributeIcons.length; i++) {
            // Loads /attribute0.png to /attribute4.png here and /attribute_0.png to
            // /attribute_4.png below, five each to match attributeNames and combatNames.
            attributeIcons[i] = UiUtil.loadImage("/attribute" + i + ".png");
        }

        attributeSmallIcons = new Image[5];

        for (int i = 0; i < attributeSmallIcons.length; i++) {
            attributeSmallIcons[i] = UiUtil.loadImage("/attribute_" + i + ".png");
        }
    }

    private static void runGarbageCollection() {
        // System.gc only requests a collection; the VM decides whether and when one runs. It is
        // called just before switching to the world map.
        System.gc();
    }

    /**
     * Moves skill ids between GameData.battle.ownedSpells and the five-slot equippedSpells. Most
     * exits back to the slot list reset every cursor of this page.
     */
    private void updateMagic() {
        ++animCounter;
        if (animCounter >= 1000) {
            animCounter = 0;
        }
        // magicBagState values: 0 slot list, 1 slot popup, 2 info on an equipped skill, 3 pick
        // from ownedSpells, 4 popup on the picked skill, 5 info on the picked skill.
        if (magicBagState == 0) {
            if (KeyState.consumeKey(KEY_UP)) {
                magicCursor--;
                if (magicCursor < 0) {
                    magicCursor = 0;
                    return;
                }
            } else if (KeyState.consumeKey(KEY_DOWN)) {
                magicCursor++;
                // The cursor always ranges over five slots, filled or empty, matching the five
                // boxes drawn and the limit shown on screen.
                if (magicCursor > 4) {
                    magicCursor = 4;
                    return;
                }
            } else if (!KeyState.consumeKey(KEY_FIRE) && !KeyState.consumeKey(KEY_CONFIRM)) {
                if (KeyState.consumeKey(KEY_BACK)) {
                    state = STATE_MAIN_MENU;
                    return;
                }
            } else if (magicCursor < GameData.battle.equippedSpells.size) {
                magicSlotMenuIndex = 0;
                magicBagState = 1;
            } else {
                // magicSlotMenuIndex is read again in state 4 to tell a filled slot from an empty one.
                magicSlotMenuIndex = 1;
                magicBagState = 1;
            }
        } else if (magicBagState == 1) {
            if (KeyState.consumeKey(KEY_UP)) {
                magicSubCursor--;
                if (magicSubCursor < 0) {
                    magicSubCursor = 0;
                    return;
                }
            } else if (KeyState.consumeKey(KEY_DOWN)) {
                magicSubCursor++;
                if (magicSubCursor > magicSubMenus[magicSlotMenuIndex].length - 1) {
                    magicSubCursor = magicSubMenus[magicSlotMenuIndex].length - 1;
                    return;
                }
            } else if (KeyState.consumeKey(KEY_FIRE) || KeyState.consumeKey(KEY_CONFIRM)) {
                if (magicSlotMenuIndex == 0) {
                    switch (magicSubCursor) {
                        case 0:
                            // 查看 shows the equipped skill (state 2). 更换 opens the owned list
                            // (state 3) with magicSlotMenuIndex still 0, so state 4 swaps.
                            magicBagState = 2;
                            magicSubCursor = 0;
                            return;
                        case 1:
                            magicBagState = 3;
                            magicSubCursor = 0;
                            return;
                        case 2:
                            magicBagState = 0;
                            magicSubCursor = 0;
                            magicSlotMenuIndex = 0;
                            return;
                    }
                } else if (magicSlotMenuIndex == 1) {
                    switch (magicSubCursor) {
                        // 装备 opens the owned list with magicSlotMenuIndex 1, so state 4 appends.
                        case 0:
                            magicBagState = 3;
                            magicSubCursor = 0;
                            return;
                        case 1:
                            magicBagState = 0;
                            magicCursor = 0;
                            magicSubCursor = 0;
                            magicSlotMenuIndex = 0;
                            return;
                    }
                }
            } else if (KeyState.consumeKey(KEY_BACK)) {
                magicBagState = 0;
                magicCursor = 0;
                magicSubCursor = 0;
                magicSlotMenuIndex = 0;
                return;
            }
        } else if (magicBagState == 2) {
            // Any of back, confirm or fire closes the info page and goes straight to the slot
            // list.
            if (KeyState.consumeKey(KEY_BACK) || KeyState.consumeKey(KEY_CONFIRM)
                    || KeyState.consumeKey(KEY_FIRE)) {
                magicBagState = 0;
                magicCursor = 0;
                magicSubCursor = 0;
                magicSlotMenuIndex = 0;
                return;
            }
        } else if (magicBagState == 3) {
            // Back returns to the slot list and clears both the list cursors and the slot cursors.
            if (KeyState.consumeKey(KEY_BACK)) {
                magicBagCursor = 0;
                magicBagScroll = 0;
                magicBagState = 0;
                magicCursor = 0;
                magicSubCursor = 0;
                magicSlotMenuIndex = 0;
            }
            // An empty owned list ignores movement and confirm, and drawMagicScreen shows
            // 暂时没有可以装备的魔法 instead.
            if (GameData.battle.ownedSpells.size == 0) {
                return;
            }
            if (GameData.battle.ownedSpells.size <= magicBagVisibleRows) {
                if (KeyState.consumeKey(KEY_UP)) {
                    magicBagCursor--;
                    if (magicBagCursor < 0) {
                        magicBagCursor = 0;
                        return;
                    }
                } else if (KeyState.consumeKey(KEY_DOWN)) {
                    magicBagCursor++;
                    if (magicBagCursor > GameData.battle.ownedSpells.size - 1) {
                        magicBagCursor = GameData.battle.ownedSpells.size - 1;
                        return;
                    }
                } else if (KeyState.consumeKey(KEY_FIRE) || KeyState.consumeKey(KEY_CONFIRM)) {
                    magicBagState = 4;
                }
            } else if (KeyState.consumeKey(KEY_UP)) {
                magicBagCursor--;
                if (magicBagCursor < 0) {
                    if (magicBagScroll != 0) {
                        magicBagScroll--;
                    }
                    magicBagCursor = 0;
                    return;
                }
            } else if (KeyState.consumeKey(KEY_DOWN)) {
                magicBagCursor++;
                // With 7 spells and 5 rows, cursor 4 and scroll 0, down makes the cursor 5; 5 + 0
                // <= 6, so scroll becomes 1. At scroll 2, 5 + 2 > 6 stops further scrolling.
                if (magicBagCursor > magicBagVisibleRows - 1) {
                    if (magicBagCursor + magicBagScroll <= GameData.battle.ownedSpells.size - 1) {
                        magicBagScroll++;
                    }
                    magicBagCursor = magicBagVisibleRows - 1;
                    return;
                }
            } else if (KeyState.consumeKey(KEY_FIRE) || KeyState.consumeKey(KEY_CONFIRM)) {
                magicBagState = 4;
            }
        } else if (magicBagState == 4) {
            if (KeyState.consumeKey(KEY_UP)) {
                magicBagSubCursor--;
                if (magicBagSubCursor < 0) {
                    magicBagSubCursor = 0;
                    return;
                }
            } else if (KeyState.consumeKey(KEY_DOWN)) {
                magicBagSubCursor++;
                if (magicBagSubCursor > magicBagSubMenu.length - 1) {
                    magicBagSubCursor = magicBagSubMenu.length - 1;
                    return;
                }
            } else if (KeyState.consumeKey(KEY_FIRE)) {
                switch (magicBagSubCursor) {
                    case 0:
                        if (magicSlotMenuIndex == 0) {
                            // Both ids are read before either list changes. Example, if add
                            // appends: owned [4, 7], equipped [2, 5], magicCursor 0 and picked
                            // index 1. owned becomes [4, 7, 2] and then [4, 2], and equipped
                            // becomes [5] and then [7, 5].
                            int pickedSkill = ((Integer) GameData.battle.ownedSpells.get(magicBagCursor + magicBagScroll)).intValue();
                            int equippedSkill = ((Integer) GameData.battle.equippedSpells.get(magicCursor)).intValue();
                            GameData.battle.ownedSpells.add(new Integer(equippedSkill));
                            GameData.battle.ownedSpells.remove(magicBagCursor + magicBagScroll);
                            GameData.battle.equippedSpells.remove(magicCursor);
                            GameData.battle.equippedSpells.insert(magicCursor, new Integer(pickedSkill));
                            magicBagState = 0;
                            magicCursor = 0;
                            magicSubCursor = 0;
                            magicBagCursor = 0;
                            magicBagScroll = 0;
                            magicSlotMenuIndex = 0;
                            return;
                        } else if (magicSlotMenuIndex == 1) {
                            int pickedSkill = ((Integer) GameData.battle.ownedSpells.get(magicBagCursor + magicBagScroll)).intValue();
                            GameData.battle.ownedSpells.remove(magicBagCursor + magicBagScroll);
                            // Equipping into an empty slot appends, whichever empty slot was
                            // picked. This keeps equippedSpells packed from slot 0, which the slot
                            // list draw depends on.
                            GameData.battle.equippedSpells.add(new Integer(pickedSkill));
                            magicBagState = 0;
                            magicCursor = 0;
                            magicSubCursor = 0;
                            magicBagCursor = 0;
                            magicBagScroll = 0;
                            magicSlotMenuIndex = 0;
                            return;
                        }
                        return;
                    // 查看 keeps magicBagCursor and magicBagScroll, so state 5 describes the same
                    // picked spell. Back from there returns to this list.
                    case 1:
                        magicBagSubCursor = 0;
                        magicBagState = 5;
                        break;
                    case 2:
                        // 取消 closes the popup but keeps the list position.
                        magicBagSubCursor = 0;
                        magicBagState = 3;
                        return;
                }
            }
        } else if (magicBagState == 5 && KeyState.consumeKey(KEY_BACK)) {
            magicBagSubCursor = 0;
            magicBagState = 3;
        }
    }

    /**
     * Layers for magicBagState: 0 and 1 share the slot view, with the popup on top in 1. 2 and 5
     * are info pages. 3 and 4 share the owned list, with the popup on top in 4. backScreen is
     * drawn instead of clearing to black.
     */
    private void drawMagicScreen(Graphics g) {
        if (magicBagState == 0 || magicBagState == 1) {
            backScreen.draw(g);
            g.setColor(255, 255, 255);
            g.drawString("魔法装备", 120, 10, 17);

            int i;

            // Five slot boxes are drawn at y 55, 95, 135, 175 and 215, whatever equippedSpells
            // holds.
            for (i = 0; i < 5; i++) {
                g.drawImage(stringBackImage, 120, 55 + i * 40, 17);
            }

            for (i = 0; i < GameData.battle.equippedSpells.size; i++) {
                // Equipped skill names come first, then 未装备魔法 fills the rest. Together they fill
                // the five boxes when equippedSpells.size is at most 5.
                g.drawString(SkillTable.skillNames[((Integer) GameData.battle.equippedSpells.get(i)).intValue()], 120, 60 + i * 40, 17);
            }

            for (i = GameData.battle.equippedSpells.size; i < 5; i++) {
                g.drawString("未装备魔法", 120, 60 + i * 40, 17);
            }

            g.drawString("战斗中只能装备5个魔法", 120, 270, 17);
            g.setColor(255, 0, 0);
            // The red frame runs from x 40 to 200 and is 30 px tall from 55 + magicCursor * 40,
            // lining up with the box rows.
            g.drawRect(40, 55 + magicCursor * 40, 160, 30);
        }

        if (magicBagState == 1) {
            mapBackSprite.setPosition(70, 90);
            mapBackSprite.draw(g);
            for (int i = 0; i < magicSubMenus[magicSlotMenuIndex].length; i++) {
                g.setColor(255, 255, 255);
                if (i == magicSubCursor) {
                    g.setColor(255, 0, 0);
                }
                // Popup rows step 35 px here, where the equipment popups step 25 px.
                g.drawString(magicSubMenus[magicSlotMenuIndex][i], 120, 110 + i * 35, 17);
            }
        } else if (magicBagState == 2) {
            backScreen.draw(g);
            g.setColor(255, 255, 255);
            g.drawString("魔法信息", 120, 10, 17);
            g.drawString(SkillTable.skillNames[((Integer) GameData.battle.equippedSpells.get(magicCursor)).intValue()], 120, 50, 17);
            g.drawString("魔法消耗:", 120, 75, 17);
            // spellCosts needs at least five entries per skill id. Zero entries draw nothing, so
            // only the costs a skill has appear.
            for (int i = 0; i < 5; ++i) {
                if (SkillTable.spellCosts[((Integer) GameData.battle.equippedSpells.get(magicCursor)).intValue()][i] != 0) {
                    // Costs: for each cost index i, one 10 px column of gemImage is used (source x
                    // = i * 10). It is drawn only when spellCosts gives a nonzero cost. This page
                    // shifts it 30 px left of the BattleScreen positions.
                    g.drawRegion(gemImage, i * 10, 0, 10, 10, 0, GameConstants.gemX - 30 + i * GameConstants.gemSpacing, 111, 20);
                    UiUtil.drawNumber(g, numberImage,
                        SkillTable.spellCosts[((Integer) GameData.battle.equippedSpells.get(magicCursor)).intValue()][i],
                        GameConstants.gemNumberX - 30 + i * GameConstants.gemSpacing, 120, 20, 0);
                }
            }

            g.drawString("魔法说明:", 120, 150, 17);
            // setText runs on every draw with the same description, then the box is painted at
            // (20, 180).
            descriptionBox.setText(SkillTable.skillDescriptions[((Integer) GameData.battle.equippedSpells.get(magicCursor))
                    .intValue()]);
            descriptionBox.paint(g, 20, 180);
        } else if (magicBagState == 3 || magicBagState == 4) {
            backScreen.draw(g);
            g.setColor(255, 255, 255);
            g.drawString("魔法装备", 120, 10, 17);
            int i;
            if (GameData.battle.ownedSpells.size == 0) {
                g.setColor(255, 255, 255);
                g.drawString("暂时没有可以装备的魔法", 120, 60, 17);
            } else {
                // With five or fewer spells, only as many backgrounds as spells are drawn; a
                // longer list always fills all five.
                if (GameData.battle.ownedSpells.size <= magicBagVisibleRows) {
                    for (i = 0; i < GameData.battle.ownedSpells.size; i++) {
                        g.drawImage(stringBackImage, 120, 55 + i * 40, 17);
                    }

                    for (i = 0; i < GameData.battle.ownedSpells.size; i++) {
                        g.setColor(255, 255, 255);
                        if (i == magicBagCursor) {
                            g.setColor(255, 0, 0);
                        }

                        int skillId = ((Integer) GameData.battle.ownedSpells.get(i)).intValue();
                        g.drawString(SkillTable.skillNames[skillId], 120, 60 + i * 40, 17);
                    }
                } else {
                    for (i = 0; i < 5; i++) {
                        g.drawImage(stringBackImage, 120, 55 + i * 40, 17);
                    }

                    for (i = 0; i < magicBagVisibleRows; i++) {
                        g.setColor(255, 255, 255);
                        if (i == magicBagCursor) {
                            g.setColor(255, 0, 0);
                        }

                        int skillId = ((Integer) GameData.battle.ownedSpells.get(i + magicBagScroll)).intValue();
                        g.drawString(SkillTable.skillNames[skillId], 120, 60 + i * 40, 17);
                    }
                }

                g.setColor(255, 255, 255);
                g.drawString("选择你打算装备的魔法.", 120, 270, 17);
                if (magicBagScroll > 0) {
                    if (animCounter % 4 <= 1) {
                        g.drawImage(arrowUpImage, 120, 40, 17);
                    } else {
                        g.drawImage(arrowUpImage, 120, 42, 17);
                    }
                }

                // The down arrow at y 252 or 254 sits under the fifth row and shows while entries
                // remain below the window.
                if (magicBagVisibleRows - 1 + magicBagScroll < GameData.battle.ownedSpells.size - 1) {
                    if (animCounter % 4 <= 1) {
                        g.drawRegion(arrowUpImage, 0, 0, arrowUpImage.getWidth(), arrowUpImage.getHeight(), 1, 120, 252, 17);
                    } else {
                        g.drawRegion(arrowUpImage, 0, 0, arrowUpImage.getWidth(), arrowUpImage.getHeight(), 1, 120, 254, 17);
                    }
                }
            }
        }

        if (magicBagState == 4) {
            mapBackSprite.setPosition(70, 90);
            mapBackSprite.draw(g);
            for (int i = 0; i < magicBagSubMenu.length; i++) {
                g.setColor(255, 255, 255);
                if (magicBagSubCursor == i) {
                    g.setColor(255, 0, 0);
                }

                g.drawString(magicBagSubMenu[i], 120, 110 + i * 35, 17);
            }
        } else if (magicBagState == 5) {
            backScreen.draw(g);
            g.setColor(255, 255, 255);
            g.drawString("魔法信息", 120, 10, 17);
            g.drawString(
                SkillTable.skillNames[((Integer) GameData.battle.ownedSpells.get(magicBagCursor + magicBagScroll)).intValue()], 120,
                50, 17);
            g.drawString("魔法消耗:", 120, 75, 17);
            for (int i = 0; i < 5; i++) {
                if (SkillTable.spellCosts[((Integer) GameData.battle.ownedSpells.get(magicBagCursor + magicBagScroll)).intValue()][i] != 0) {
                    // This page places gems and numbers at gemX and gemNumberX, without the 30 px
                    // shift used on the equipped-skill page.
                    g.drawRegion(gemImage, i * 10, 0, 10, 10, 0, GameConstants.gemX + i * GameConstants.gemSpacing, 111, 20);
                    UiUtil.drawNumber(g, numberImage, SkillTable.spellCosts[((Integer) GameData.battle.ownedSpells.get(magicBagCursor + magicBagScroll)).intValue()][i],
                            GameConstants.gemNumberX + i * GameConstants.gemSpacing, 120, 20, 0);
                }
            }

            g.drawString("魔法说明:", 120, 150, 17);
            // The described spell is ownedSpells[magicBagCursor + magicBagScroll], the same one
            // state 4 was opened on.
            descriptionBox.setText(SkillTable.skillDescriptions[((Integer) GameData.battle.ownedSpells.get(magicBagCursor
                    + magicBagScroll)).intValue()]);
            descriptionBox.paint(g, 20, 180);
        }

        g.setColor(255, 255, 255);
        UiUtil.drawSoftKeys(g, "确定", "返回");
    }
}
