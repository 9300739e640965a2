/*
 * Runs the pre-battle supply screen as a per-frame state machine: update() reads keys and changes
 * state, and render() draws the panel for the same state, both switching on mode. Mode 0 resets
 * the loading panel. Mode 1 waits for the fade-in, then calls loadAssets. Mode 2 is a five-entry
 * menu that leads to the equipment shop (3), magic shop (4), crafting (5), upgrade (6) and
 * material shop (8), each with its own step field for list, confirm and result panels. Purchases,
 * sales, upgrades and crafts change GameData.gold, GameData.equipBag, GameData.itemList and
 * GameData.battle in place. Cursor, scroll, confirm, blink and canAfford fields are shared between
 * screens, so many exit paths zero them before leaving.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The scene stays current until the main menu's right soft key puts a new WorldMapScreen in its
 * place through GameCanvas.setScene. Every sprite, image and list it draws comes from loadAssets,
 * not the constructor.
 */
public final class ShopScreen extends Scene
{
  /**
   * Top-level state read by update() and render(): 0 resets the loading panel, 1 is loading, 2 the
   * main menu, 3 the equipment shop, 4 the magic shop, 5 crafting, 6 upgrade and 8 the material
   * shop. render() has no case for 0, so that frame shows only a running fade.
   */
  public int mode = 0;

  // most screens reuse some part of these
    public Sprite shopBack, playerBack;
    /**
     * Background for one list row. The shops draw it 34 pixels apart from y 156, and the upgrade
     * and craft screens draw it 40 pixels apart from y 80.
     */
    public Image shopStringImage;
    /**
     * Drawn plainly above a list whose scroll offset is above zero. drawRegion reuses the same
     * image for the marker below the list when more entries follow.
     */
    public Image arrowUpImage;
    /**
     * Digit strip handed to UiUtil.drawNumber for gold, prices, quantities and cost amounts.
     */
    public Image numberImage;
    /**
     * Coin marker drawn in front of every price column in the shop lists.
     */
    public Image goldIcon;
    /**
     * Animated highlight of the main menu. renderMainMenu calls advance() once per frame, so its
     * animation runs at the frame rate.
     */
    public Sprite menuSelector;
    public Image menuStringImage;
    /**
     * Full-screen backdrop of the upgrade and craft screens. Their cost and result steps draw it a
     * second time, over the list.
     */
    public Sprite screenBack;
    /**
     * Dialog panel that loadAssets places at (120, 80). It backs the confirm, quantity and success
     * messages.
     */
    public Sprite smallBack;
    /**
     * Strip of 10×10 cells. The magic detail view cuts cell i at x = i * 10 for cost slot i, so
     * slot 3 uses the cell starting at x 30.
     */
    public Image gemImage;
    public Sprite detailBack;
    /**
     * Text box of the magic detail view. It receives the selected skill's description on every
     * frame, right before it paints.
     */
    public ScrollingText descriptionBox;

    /**
     * Indexed by EquipmentData.iconNumbers in the craft list, so those values must stay
     * below iconCount.
     */
    public Image[] itemIcons;
    /**
     * Length of itemIcons. loadAssets reads /icon0.png through /icon12.png with the value 13.
     */
    public int iconCount;

    /**
     * Main menu row, kept within 0 and mainMenuLabels.length - 1 by updateMainMenu, without
     * wrapping.
     */
    public int menuCursor = 0;
    /**
     * Five main menu captions. Row i picks the target mode in updateMainMenu. Entries 0 and 2 are
     * also drawn as the equipment and material shop titles.
     */
    public String[] mainMenuLabels;
    public int equipSub;
   /**
    * Which of the two choices is highlighted on a buy/sell choice panel. The equipment and
    * material shops share it, so the choice made in one carries over to the other.
    */
   public boolean leftChosen;
   /**
    * Set when an entry is chosen and read on the confirm step. False replaces the yes/no choice
    * with a message that any confirm or soft key dismisses. The equipment, magic and material
    * shops share it.
    */
   public boolean canAfford;
  /**
   * Equipment shop stock: six UnitInfo entries, built in loadAssets.
   */
  public DoublyLinkedList equipList;
  /**
   * Highlighted row inside the visible window, from 0 to visibleRows - 1. The list index is
   * listCursor + listScroll. The equipment shop, upgrade and craft screens share it.
   */
  public int listCursor;
  /**
   * Index of the first list entry shown in the window. It grows only when a down press at the
   * bottom row finds another entry below.
   */
  public int listScroll;
  /**
   * Window height in rows for the equipment, upgrade and craft lists. The renderers draw exactly
   * this many rows once a list is longer than it.
   */
  public int visibleRows;
  /**
   * 0 highlights the first label and 1 the second. Left and right presses toggle it, and each
   * yes/no handler sets it back to 0 when the dialog closes.
   */
  public int confirmCursor;
  public String[] buyLabels;
  public String[] sellLabels;
  /**
   * Frame counter behind the arrow bob. It wraps at 1000, a multiple of 4, so the % 4 phase
   * continues without a jump.
   */
  public int blinkTick;
  /**
   * Magic shop step: 0 is the list, 1 the detail view, 3 the buy confirm or refusal, and 5 the
   * purchase-done message.
   */
  public int magicSub;
  public int magicCursor;
  public int magicScroll;
  public int magicVisible;
  public DoublyLinkedList magicList;
  /**
   * Why canAfford is false in the magic shop: 0 means short of money, 1 means the spell is already
   * owned.
   */
  public int magicFailReason;
  /**
   * Material shop step: 0 is the buy/sell choice, 1 the buy list, 2 the sell list, 3 the buy
   * quantity, 4 the sell quantity, 5 bought and 6 sold.
   */
  public int materialSub;
  public DoublyLinkedList materialList;
  public int matCursor;
  public int matScroll;
  public int matVisible;
  /**
   * Units picked in a material quantity dialog. It starts at 0, and confirming with 0 takes the
   * cancel path.
   */
  public int quantity;
  public boolean needsNewStack;
  /**
   * Upgrade step: 0 picks a piece from the bag, 1 shows its cost table, and 2 shows the result.
   */
  public int upgradeSub;
  /**
   * Three headers drawn 75 pixels apart from x 40. They sit over the cost tables' name,
   * required-amount and held-amount columns.
   */
  public String[] columnHeaders;
   public DoublyLinkedList craftList;
    /**
     * Crafting step: 0 picks a recipe, 1 shows its cost table, and 2 shows the result.
     */
    public int craftSub;

  /**
   * Only sets starting values. Images, sprites and lists stay null until loadAssets runs in mode
   * 1, and mode starts at 0, so the loading steps come before any screen that draws them.
   */
  public ShopScreen()
    {
        this.descriptionBox = new ScrollingText(200, 150, "/challenge.txt", 1);
        this.iconCount = 13;
        this.menuCursor = 0;
        this.mainMenuLabels = new String[] { "\u88c5\u5907\u5e97", "\u9b54\u6cd5\u5e97", "\u6750\u6599\u5e97", "\u5347\u7ea7\u88c5\u5907", "\u5236\u4f5c\u88c5\u5907" };
        this.equipSub = 0;
        this.leftChosen = true;
        this.canAfford = true;
        this.listCursor = 0;
        this.listScroll = 0;
        this.visibleRows = 4;
        this.confirmCursor = 0;
        this.buyLabels = new String[] { "\u8d2d\u4e70", "\u53d6\u6d88" };
        this.sellLabels = new String[] { "\u5356\u51fa", "\u53d6\u6d88" };
        this.blinkTick = 0;
        this.magicSub = 0;
        this.magicCursor = 0;
        this.magicScroll = 0;
        this.magicVisible = 4;
        this.magicFailReason = 0;
        this.materialSub = 0;
        this.matCursor = 0;
        this.matScroll = 0;
        this.matVisible = 4;
        this.quantity = 0;
        this.needsNewStack = false;
        this.upgradeSub = 0;
        this.columnHeaders = new String[] { "\u6750\u6599", "\u9700\u6c42", "\u62e5\u6709" };
        this.craftSub = 0;
    }
  /**
   * Draws the panel for the current mode, then the fade-out over it while GameData.fadingOut is
   * set, so the fade covers whichever panel is showing.
   */
  public final void render(final Graphics graphics)
    {
        // The small plain system font is chosen on every frame, before any text is drawn. Anchor
        // 17 used below is Graphics.TOP | HCENTER, and anchor 20 is TOP | LEFT.
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (this.mode) {
            case 1: {
                GameData.drawLoading(graphics);
                break;
            }
            case 2: {//主页面
                this.renderMainMenu(graphics);
                break;
            }
            case 3:{
               renderEquipShop(graphics);
                break;
            }
            case 4:{
               renderMagicShop(graphics);
                break;
            }
            case 5: {
                this.renderCraft(graphics);
                break;
            }
            case 6: {
                this.renderUpgrade(graphics);
                break;
            }
            case 8: {
                this.renderMaterialShop(graphics);
                break;
            }
        }
        if (GameData.fadingOut) {
            GameData.drawFadeOut(graphics);
        }
    }
  /**
   * Called once per frame. While a fade-out runs it only steps the fade and returns, so no key is
   * read and no state changes until the fade ends.
   */
  public final void update()
    {
        // Placed before the fade check, so the music setting is applied on fading frames as well.
        MusicPlayer.applyMusicSetting();
        if (GameData.fadingOut) {
            GameData.stepFadeOut();
            return;
        }
        switch (this.mode) {
            case 0: {
                // First frame after entry: the loading panel is reset, and the next frame starts
                // loading.
                GameData.resetLoadingPanel();
                this.mode = 1;
                break;
            }
            case 1: {
                // Loading waits until the fade-in finishes. The assets are then read in a single
                // frame.
                if (GameData.fadingIn) {
                    GameData.stepFadeIn();
                    return;
                }
                this.loadAssets();
                // The fade-out is started after loadAssets, so the next frames only step the fade,
                // and the main menu reads keys only once its images exist.
                GameData.fadingOut = true;
                this.mode = 2;
                break;
            }
            case 2: {
                this.updateMainMenu();
                break;
            }
            case 3:{
                updateEquipShop();
                break;
            }
            case 4:{
                updateMagicShop();
                break;
            }
            case 5: {
                this.updateCraft();
                break;
            }
            case 6: {
                this.updateUpgrade();
                break;
            }
            case 8: {
                this.updateMaterialShop();
                break;
            }
        }
    }
    /**
     * One key action per frame, in else-if order. The cursor stops at row 0 and at the last label
     * instead of wrapping: from row 4, a 2304 press gives 5, which is clamped back to 4.
     */
    private void updateMainMenu()
    {
        if (KeyState.consumeKey(1028)) {//上
            --this.menuCursor;
            if (this.menuCursor < 0) {
                this.menuCursor = 0;
                return;
            }
        }
        else if (KeyState.consumeKey(2304)) {//下
            ++this.menuCursor;
            if (this.menuCursor > this.mainMenuLabels.length - 1) {
                this.menuCursor = this.mainMenuLabels.length - 1;
                return;
            }
        }
        else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)){
            // The menu row picks the next mode: row 0 the equipment shop, 1 magic, 2 material, 3
            // upgrade, 4 crafting.
            switch (this.menuCursor) {
                case 0: {
                    // equipSub is reset so the equipment shop always opens on its buy/sell choice.
                    // The shop's own exits return to mode 2 without resetting it.
                    this.equipSub = 0;
                    this.mode = 3;
                    break;
                }
                case 1: {
                    this.mode = 4;
                    break;
                }
                case 2: {
                    this.mode = 8;
                    break;
                }
                case 3: {
                    this.mode = 6;
                    break;
                }
                case 4: {
                    this.mode = 5;
                    break;
                }
                case 5: {
                    this.mode = 7;
                    break;
                }
            }
        }
        else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
            // Leaving the screen: mode goes back to 0 and fadingIn is raised before the world map
            // scene takes over.
            this.mode = 0;
            GameData.fadingIn = true;
            GameCanvas.setScene(new WorldMapScreen());
        }
    }
    private void renderMainMenu(final Graphics graphics)
    {
        // The whole 240×320 screen is cleared to black first. The player backdrop and the menu
        // rows are drawn over it.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 320);
        this.playerBack.draw(graphics);
        graphics.setColor(255, 255, 255);
        graphics.drawString("\u6218\u524d\u8865\u7ed9", 120, 10, 17);//战前补给
        for (int i = 0; i < this.mainMenuLabels.length; ++i) {
            graphics.setColor(255, 255, 255);
            // Row i's background is at y 60 + 35 * i, and its caption is 3 pixels lower, both
            // centred on x 120.
            graphics.drawImage(this.menuStringImage, 120, 60 + 35 * i, 17);
            graphics.drawString(this.mainMenuLabels[i], 120, 63 + 35 * i, 17);
        }
        // The selector sits one pixel above the highlighted row's background. For example, cursor
        // 2 puts it at y 129.
        this.menuSelector.setPosition(120, 59 + 35 * this.menuCursor);
        this.menuSelector.advance();
        this.menuSelector.draw(graphics);
        graphics.setColor(255, 255, 255);
        UiUtil.drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
    }
    /**
     * equipSub steps are 0 for the buy/sell choice, 1 the buy list, 2 the sell list, 3 buy confirm,
     * 4 sell confirm and 5 purchase done.
     */
    private void updateEquipShop()
    {
        // Advances the blink phase used by the scroll arrows in renderEquipShop.
        ++this.blinkTick;
        if (this.blinkTick >= 1000) {
            this.blinkTick = 0;
        }
        switch (this.equipSub) {
            case 0: {//[一级菜单]购买出售
                // Both 4112 and 8256 just flip the choice, since there are only two options.
                if (KeyState.consumeKey(4112)) {
                    if (this.leftChosen) {
                        this.leftChosen = false;
                    }
                    else {
                        this.leftChosen = true;
                    }
                }
                else if (KeyState.consumeKey(8256)) {
                    if (this.leftChosen) {
                        this.leftChosen = false;
                    }
                    else {
                        this.leftChosen = true;
                    }
                }
                else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                    // The highlighted option picks the next step: the buy list (1) or the sell
                    // list (2).
                    if (this.leftChosen) {
                        this.equipSub = 1;
                    }
                    else {
                        this.equipSub = 2;
                    }
                }
                else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                    // Back to the main menu with equipSub still 0. The main menu also resets it on
                    // re-entry.
                    this.mode = 2;
                }
                return;
            }
            case 1: {//[一级菜单]购买装备，选择(装备)
                // There are two cursor schemes. A list that fits in visibleRows moves only the
                // cursor, from 0 to size - 1. A longer list scrolls its window. With six stock
                // entries and four rows, the scrolling branch is the one taken.
                if(equipList.size <= visibleRows)
                {
                  if(KeyState.consumeKey(1028))
                  {
                    listCursor--;
                    if(listCursor < 0)
                    {
                      listCursor = 0;
                      return;
                    }
                  }
                  else if(KeyState.consumeKey(2304))
                  {
                    listCursor++;
                    if(listCursor > equipList.size - 1)
                    {
                      listCursor = equipList.size - 1;
                      return;
                    }
                  }
                  else if(KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED))
                  {
                    equipSub = 3;
                  }
                  else if(KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED))//右软键返回
                  {
                    listCursor = 0;
                    listScroll = 0;
                    mode = 2;
                  }
                }
                else
                {
                  if(KeyState.consumeKey(1028))
                  {
                    listCursor--;
                    if(listCursor < 0)
                    {
                      // At row 0, an up press moves the window back one entry if it is scrolled.
                      // For example, scroll 2 and cursor 0 give scroll 1, still row 0, which is
                      // now entry 1.
                      if(listScroll != 0)
                        listScroll--;
                      listCursor = 0;
                      return;
                    }
                  }
                  else if(KeyState.consumeKey(2304))
                  {
                    listCursor++;
                    if(listCursor > visibleRows - 1)
                    {
                      // The cursor briefly reaches visibleRows (4), and listCursor + listScroll is
                      // then the index of the entry just below the window. Trace with six entries:
                      // scroll 0 gives 4 ≤ 5, so scroll becomes 1 (entry 4). Then 5 ≤ 5 makes it 2
                      // (entry 5). Then 6 > 5 leaves it at 2, with row 3 clamped.
                      if(listCursor + listScroll <= equipList.size - 1)
                        listScroll++;
                      listCursor = visibleRows - 1;
                      return;
                    }
                  }
                  else if(KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED))
                  {
                    // The price check is gold ≥ price. For example, gold 50 and a price of 60 give
                    // canAfford false, and the confirm step then shows only the short-of-money
                    // message.
                    UnitInfo equipInfo = (UnitInfo)equipList.get(listCursor + listScroll);
                    if(GameData.gold < equipInfo.price)
                      canAfford = false;
                    else
                      canAfford = true;
                    equipSub = 3;
                  }
                  else if(KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED))
                  {
                    listCursor = 0;
                    listScroll = 0;
                    mode = 2;
                    return;
                  }
                }
              break;
            }
            case 2: {//[一级菜单]出售
                // With an empty bag the sell list has nothing to move through, so only the right
                // soft key does anything: it goes back to the main menu.
                if(GameData.equipBag.size == 0)
                {
                  if(KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED))
                  {
                    listCursor = 0;
                    listScroll = 0;
                    mode = 2;
                    return;
                  }
                }
                else
                {
                  // Same scheme as the buy list, but bounded by GameData.equipBag.size, which
                  // changes as pieces are bought, crafted or sold.
                  if(GameData.equipBag.size <= visibleRows)
                  {
                    if(KeyState.consumeKey(1028))
                    {
                      listCursor--;
                      if(listCursor < 0)
                      {
                        listCursor = 0;
                        return;
                      }
                    }
                    else if(KeyState.consumeKey(2304))
                    {
                      listCursor++;
                      if(listCursor > GameData.equipBag.size - 1)
                      {
                        listCursor = GameData.equipBag.size - 1;
                        return;
                      }
                    }
                    else if(KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED))
                    {
                      equipSub = 4;
                    }
                    else if(KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED))//右软键返回
                    {
                      listCursor = 0;
                      listScroll = 0;
                      mode = 2;
                      return;
                    }
                  }
                  else
                  {
                    if(KeyState.consumeKey(1028))
                    {
                      listCursor--;
                      if(listCursor < 0)
                      {
                        if(listScroll != 0)
                          listScroll--;
                        listCursor = 0;
                        return;
                      }
                    }
                    else if(KeyState.consumeKey(2304))
                    {
                      listCursor++;
                      if(listCursor > visibleRows - 1)
                      {
                        if(listCursor + listScroll <= GameData.equipBag.size - 1)
                          listScroll++;
                        listCursor = visibleRows - 1;
                        return;
                      }
                    }
                    else if(KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED))
                    {
                      GameData.equipBag.get(listCursor + listScroll);
                      equipSub = 4;
                    }
                    else if(KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED))
                    {
                      listCursor = 0;
                      listScroll = 0;
                      mode = 2;
                      return;
                    }
                  }
                }
              break;
            }
            case 3: {//[购买装备]确认是否购买
                if (this.canAfford) {
                  // The entry is read before the keys, so a confirm pays for exactly the row the
                  // list pointed at. The cursor is reset only after payment.
                  UnitInfo equipInfo = (UnitInfo) this.equipList.get(this.listCursor + this.listScroll);
                  if (KeyState.consumeKey(4112)) {
                    if (this.confirmCursor == 0) {
                      this.confirmCursor = 1;
                    } else {
                      this.confirmCursor = 0;
                    }
                  } else if (KeyState.consumeKey(8256)) {
                    if (this.confirmCursor == 0) {
                      this.confirmCursor = 1;
                    } else {
                      this.confirmCursor = 0;
                    }
                  } else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                    if (this.confirmCursor == 0) {
                      // The price is paid. A new piece of the bought kind is added to
                      // GameData.equipBag, and the list reopens at the top after the success
                      // message.
                      GameData.gold -= equipInfo.price;
                      GameData.equipBag.add(new UnitInfo(equipInfo.typeIndex, equipInfo.level, null));
                      this.confirmCursor = 0;
                      this.equipSub = 5;
                      this.listCursor = 0;
                      this.listScroll = 0;
                    } else {
                      // The cancel label and the right soft key both return to the buy list at its
                      // top, with nothing bought.
                      this.confirmCursor = 0;
                      this.equipSub = 1;
                      this.listCursor = 0;
                      this.listScroll = 0;
                    }
                  } else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                    this.confirmCursor = 0;
                    this.equipSub = 1;
                    this.listCursor = 0;
                    this.listScroll = 0;
                  }
                }else {
                  // When the price was out of reach, any confirm or soft key closes the message.
                  // The list reopens at its top.
                  if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED) || KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)){
                    this.equipSub = 1;
                    this.listCursor = 0;
                    this.listScroll = 0;
                  }
                }
                return;
            }
            case 4: {//[出售装备]确认是否出售
              // The selected bag entry is looked up again on every frame of the dialog, so the
              // sale below refunds and removes the same index.
              UnitInfo equipInfo = (UnitInfo)GameData.equipBag.get(listCursor + listScroll);
              if(KeyState.consumeKey(4112))
              {
                if(confirmCursor == 0)
                  confirmCursor = 1;
                else
                  confirmCursor = 0;
              }
              else if(KeyState.consumeKey(8256))
              {
                if(confirmCursor == 0)
                  confirmCursor = 1;
                else
                  confirmCursor = 0;
              }
              else if(KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED))
              {
                if(confirmCursor == 0)
                {
                 // A sale refunds half the price with integer division, so a price of 15 refunds 7.
                 // This is the same figure the sell list shows.
                 GameData.gold += equipInfo.price / 2;
                 // Removing shifts later pieces up one place. The cursor and scroll go back to 0,
                 // and the sell list handles a bag that is now empty through its size 0 branch.
                 GameData.equipBag.remove(listCursor + listScroll);
                  confirmCursor = 0;
                  equipSub = 2;
                  listCursor = 0;
                  listScroll = 0;
                }
                else
                {
                  confirmCursor = 0;
                  equipSub = 2;
                  listCursor = 0;
                  listScroll = 0;
                }
              }
              else if(KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED))
              {
                confirmCursor = 0;
                equipSub = 2;
                listCursor = 0;
                listScroll = 0;
              }
              break;
            }
            case 5: {
                // The success message stays until a confirm key returns to the buy list. Cursor
                // and scroll were already zeroed at purchase.
                if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                    this.equipSub = 1;
                }
                break;
            }
        }
    }
    /**
     * The lists are drawn first. The confirm, sell and success panels for equipSub 3, 4 and 5 are
     * drawn afterwards on top of them.
     */
    private void renderEquipShop(final Graphics graphics)
    {
        // Steps 3 and 5 reuse the buy list drawing, and step 4 reuses the sell list drawing, so
        // the dialog drawn after the switch has the list behind it.
        switch (equipSub) {
            case 0: {
                // Choice panel: the highlighted option is red, with the buy option at x 80 and the
                // sell option at x 160, both centred at y 120.
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 240, 320);
                this.playerBack.draw(graphics);
                graphics.setColor(255, 255, 255);
                graphics.drawString("装备店", 120, 10, 17);
        graphics.drawString("您要做什么?", 120, 80, 17);
        if(leftChosen)
        {
          graphics.setColor(255, 0, 0);
          graphics.drawString("购买", 80, 120, 17);
          graphics.setColor(255, 255, 255);
          graphics.drawString("卖出", 160, 120, 17);
        }
        else
        {
          graphics.setColor(255, 255, 255);
          graphics.drawString("购买", 80, 120, 17);
          graphics.setColor(255, 0, 0);
          graphics.drawString("卖出", 160, 120, 17);
        }
        graphics.setColor(255, 255, 255);
        UiUtil.drawSoftKeys(graphics, "确定", "返回");
        break;
            }
            case 1:
            case 3:
            case 5: {
                this.shopBack.draw(graphics);
                graphics.setColor(255, 255, 255);
                graphics.drawString(this.mainMenuLabels[0], 120, 30, 17);
                // Four row backgrounds are drawn whatever the list length, 34 pixels apart from y
                // 156.
                for (int i = 0; i < 4; ++i) {
                    graphics.drawImage(this.shopStringImage, 120, 156 + 34 * i, 17);
                }
                if (this.listScroll > 0) {
                    // The arrow alternates between two heights: ticks with % 4 of 0 or 1 draw it
                    // at y 148, and 2 or 3 at y 152, so it jumps 4 pixels every two frames.
                    if (this.blinkTick % 4 <= 1) {
                        graphics.drawImage(this.arrowUpImage, 120, 148, 17);
                    }
                    else {
                        graphics.drawImage(this.arrowUpImage, 120, 152, 17);
                    }
                }
                // A lower marker shows while the last visible index, visibleRows - 1 + listScroll,
                // is below the last entry. With six entries, scroll 0 gives 3 < 5 (shown) and
                // scroll 2 gives 5 < 5 (hidden).
                if (this.visibleRows - 1 + this.listScroll < this.equipList.size - 1) {
                    // transform 1 flips the up arrow into a down arrow
                    if (this.blinkTick % 4 <= 1) {
                        graphics.drawRegion(this.arrowUpImage, 0, 0, this.arrowUpImage.getWidth(), this.arrowUpImage.getHeight(), 1, 120, 287, 17);
                    }
                    else {
                        graphics.drawRegion(this.arrowUpImage, 0, 0, this.arrowUpImage.getWidth(), this.arrowUpImage.getHeight(), 1, 120, 283, 17);
                    }
                }
            // Current gold at (120, 130), drawn with a top-left anchor.
            UiUtil.drawNumber(graphics, this.numberImage, GameData.gold, 120, 130, 20, 0);
                // Exactly visibleRows rows are drawn, so the stock list must hold at least that
                // many entries. Loading gives it six.
                for (int i = 0; i < this.visibleRows; ++i) {
                    graphics.setColor(255, 255, 255);
                    // The highlighted row is drawn in red. Every other row stays white because the
                    // colour is set again at the top of each pass.
                    if (i == this.listCursor) {
                        graphics.setColor(255, 0, 0);
                    }
                    final UnitInfo stockItem = (UnitInfo)this.equipList.get(i + this.listScroll);
                    graphics.drawImage(stockItem.icon, 25, 163 + 34 * i, 20);
                    // The row text is the quality prefix for the piece's level, followed by its
                    // name, so qualityPrefixes needs an entry for every level a piece can reach.
                    graphics.drawString(EquipmentData.qualityPrefixes[stockItem.level] + stockItem.name, 50, 163 + 34 * i, 20);
                    graphics.drawImage(this.goldIcon, 165, 163 + 34 * i, 20);
               UiUtil.drawNumber(graphics, this.numberImage, stockItem.price, 200, 168 + 34 * i, 20, 0);
                }
                graphics.setColor(255, 255, 255);
                // Details of the highlighted entry go in the strip at y 75, above the list.
                final UnitInfo item = (UnitInfo)this.equipList.get(this.listCursor + this.listScroll);
                // Categories 0-2 show damage from statValues[1] and cost from statValues[0].
                // Categories 3-7 show defence from statValues[0]. Any other category shows no stat
                // line.
                switch (item.category) {
                    case 0:
                    case 1:
                    case 2: {
                        graphics.drawString("伤害:" + ((Integer)item.statValues.get(1)).intValue(), 30, 75, 20);
                        graphics.drawString("消耗行动力:" + ((Integer)item.statValues.get(0)).intValue(), 110, 75, 20);
                        break;
                    }
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7: {
                        graphics.drawString("防御力:" + ((Integer)item.statValues.get(0)).intValue(), 30, 75, 20);
                        break;
                    }
                }
                for (int i = 0; i < item.extraRows.size; ++i) {
                    item.extraRows.get(i);
                }
                graphics.setColor(255, 255, 255);
                UiUtil.drawSoftKeys(graphics, "确定", "返回");
                break;
            }
            case 2:
            case 4: {
                this.shopBack.draw(graphics);
                graphics.setColor(255, 255, 255);
                graphics.drawString(this.mainMenuLabels[0], 120, 30, 17);
                for (int i = 0; i < 4; ++i) {
                    graphics.drawImage(this.shopStringImage, 120, 156 + 34 * i, 17);
                }
                if (this.listScroll > 0) {
                    if (this.blinkTick % 4 <= 1) {
                        graphics.drawImage(this.arrowUpImage, 120, 148, 17);
                    }
                    else {
                        graphics.drawImage(this.arrowUpImage, 120, 152, 17);
                    }
                }
                if (this.visibleRows - 1 + this.listScroll < GameData.equipBag.size - 1) {
                    if (this.blinkTick % 4 <= 1) {
                        graphics.drawRegion(this.arrowUpImage, 0, 0, this.arrowUpImage.getWidth(), this.arrowUpImage.getHeight(), 1, 120, 287, 17);
                    }
                    else {
                        graphics.drawRegion(this.arrowUpImage, 0, 0, this.arrowUpImage.getWidth(), this.arrowUpImage.getHeight(), 1, 120, 283, 17);
                    }
                }
              UiUtil.drawNumber(graphics, this.numberImage, GameData.gold, 120, 130, 20, 0);
                // A bag that fits the window draws only size rows. A longer bag draws the
                // visibleRows rows starting at listScroll.
                if (GameData.equipBag.size != 0) {
                    if (GameData.equipBag.size <= this.visibleRows) {
                        for (int i = 0; i < GameData.equipBag.size; ++i) {
                            graphics.setColor(255, 255, 255);
                            if (i == this.listCursor) {
                                graphics.setColor(255, 0, 0);
                            }
                            final UnitInfo pieceInfo = (UnitInfo)GameData.equipBag.get(i + this.listScroll);
                            graphics.drawImage(pieceInfo.icon, 25, 163 + 34 * i, 20);
                            graphics.drawString(EquipmentData.qualityPrefixes[pieceInfo.level] + pieceInfo.name, 50, 163 + 34 * i, 20);
                            graphics.drawImage(this.goldIcon, 150, 163 + 34 * i, 20);
                          // Shows half the price, the same integer division as the actual sale.
                          UiUtil.drawNumber(graphics, this.numberImage, pieceInfo.price / 2, 185, 168 + 34 * i, 20, 0);
                        }
                    }
                    else {
                        for (int i = 0; i < this.visibleRows; ++i) {
                            graphics.setColor(255, 255, 255);
                            if (i == this.listCursor) {
                                graphics.setColor(255, 0, 0);
                            }
                            final UnitInfo pieceInfo = (UnitInfo)GameData.equipBag.get(i + this.listScroll);
                            graphics.drawImage(pieceInfo.icon, 25, 163 + 34 * i, 20);
                            graphics.drawString(EquipmentData.qualityPrefixes[pieceInfo.level] + pieceInfo.name, 50, 163 + 34 * i, 20);
                            graphics.drawImage(this.goldIcon, 150, 163 + 34 * i, 20);
                          UiUtil.drawNumber(graphics, this.numberImage, pieceInfo.price / 2, 185, 168 + 34 * i, 20, 0);
                        }
                    }
                }
                else {
                    graphics.setColor(255, 0, 0);
                    // An empty bag shows this red notice in place of the rows, and no details
                    // strip.
                    graphics.drawString("没有装备可以出售!", 120, 160, 17);
                }
                if (GameData.equipBag.size != 0) {
                    graphics.setColor(255, 255, 255);
                    // The details strip is drawn only when the bag has pieces, since the lookup
                    // needs a valid index.
                    final UnitInfo selectedPiece = (UnitInfo)GameData.equipBag.get(this.listCursor + this.listScroll);
                    switch (selectedPiece.category) {
                        case 0:
                        case 1:
                        case 2: {
                            graphics.drawString("伤害:" + ((Integer)selectedPiece.statValues.get(1)).intValue(), 30, 75, 20);
                            graphics.drawString("消耗行动力:" + ((Integer)selectedPiece.statValues.get(0)).intValue(), 120, 75, 20);
                            break;
                        }
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7: {
                            graphics.drawString("防御力:" + ((Integer)selectedPiece.statValues.get(0)).intValue(), 30, 75, 20);
                            break;
                        }
                    }
                    for (int i = 0; i < selectedPiece.extraRows.size; ++i) {
                        selectedPiece.extraRows.get(i);
                    }
                }
                graphics.setColor(255, 255, 255);
                UiUtil.drawSoftKeys(graphics, "确定", "返回");
                break;
            }
        }
        // The dialogs are drawn after the list so they sit on top. Each one starts with the
        // smallBack panel.
        if (this.equipSub == 3) {
            this.smallBack.draw(graphics);
            // When the price is out of reach, only the short-of-money line is drawn, with no
            // yes/no labels to move between.
            if (this.canAfford) {
                graphics.setColor(255, 255, 255);
                graphics.drawString("是否确认购买?", 120, 130, 17);
                if (this.confirmCursor == 0) {
                    graphics.setColor(255, 0, 0);
                    graphics.drawString(this.buyLabels[0], 90, 200, 17);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(this.buyLabels[1], 150, 200, 17);
                }
                else {
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(this.buyLabels[0], 90, 200, 17);
                    graphics.setColor(255, 0, 0);
                    graphics.drawString(this.buyLabels[1], 150, 200, 17);
                }
            }
            else {
                graphics.setColor(255, 255, 255);
                graphics.drawString("金钱不足", 120, 160, 17);
            }
        }
        else if (this.equipSub == 4) {
            this.smallBack.draw(graphics);
            graphics.setColor(255, 255, 255);
            graphics.drawString("是否确认卖出?", 120, 130, 17);
            if (this.confirmCursor == 0) {
                graphics.setColor(255, 0, 0);
                graphics.drawString(this.sellLabels[0], 90, 200, 17);
                graphics.setColor(255, 255, 255);
                graphics.drawString(this.sellLabels[1], 150, 200, 17);
            }
            else {
                graphics.setColor(255, 255, 255);
                graphics.drawString(this.sellLabels[0], 90, 200, 17);
                graphics.setColor(255, 0, 0);
                graphics.drawString(this.sellLabels[1], 150, 200, 17);
            }
        }
        else if (this.equipSub == 5) {
            this.smallBack.draw(graphics);
            graphics.setColor(255, 255, 255);
            graphics.drawString("恭喜你购买成功.", 120, 160, 17);
        }
    }
    private void loadAssets()
    {
        // Runs once per visit in mode 1. It loads the UI images, builds the backdrop sprites from
        // .anu files over ui.png, and fills the stock lists. Modes 2 and up read these fields.
        final Image uiImg = UiUtil.loadImage("/ui.png");
        // One-element frame array shared by the backdrop sprites, so every one of them draws from
        // ui.png.
        final Image[] frames = {
      uiImg
    };
        this.shopBack = new Sprite("/shopBack.anu", frames);
        this.shopBack.setPosition(0, 0);
        frames[0] = uiImg;
        this.playerBack = new Sprite("/playerScreen.anu", frames);
        frames[0] = uiImg;
        this.screenBack = new Sprite("/normalScreenBack.anu", frames);
        new Sprite("/mapActBack.anu", frames);
        frames[0] = uiImg;
        this.detailBack = new Sprite("/normalScreenBack.anu", frames);
        this.gemImage = UiUtil.loadImage("/smallGemBright.png");
        frames[0] = uiImg;
        (this.smallBack = new Sprite("/smallBack.anu", frames)).setPosition(120, 80);
        this.shopStringImage = UiUtil.loadImage("/shopStringBack.png");
        this.arrowUpImage = UiUtil.loadImage("/arrowUp.png");
        this.numberImage = UiUtil.loadImage("/num09.png");
        this.goldIcon = UiUtil.loadImage("/icon8.png");
        final Image[] menuSelectImg = {
      UiUtil.loadImage("/menuSelect.png")
    };
        // The menu selector is the only sprite with its own image instead of ui.png.
        this.menuSelector = new Sprite("/menuSelect.anu", menuSelectImg);
        this.menuStringImage = UiUtil.loadImage("/menuStringBack.png");
    // The stock is rebuilt here on every load: equipment types 1 to 6 at level 0, material kinds 0
    // to 4, and magic entries 0 to 5.
    this.equipList = new DoublyLinkedList();
    this.equipList.add(new UnitInfo(1, 0, null));
    this.equipList.add(new UnitInfo(2, 0, null));
    this.equipList.add(new UnitInfo(3, 0, null));
    this.equipList.add(new UnitInfo(4, 0, null));
    this.equipList.add(new UnitInfo(5, 0, null));
    this.equipList.add(new UnitInfo(6, 0, null));
    this.materialList = new DoublyLinkedList();
    this.materialList.add(new SkillIcon(0));
    this.materialList.add(new SkillIcon(1));
    this.materialList.add(new SkillIcon(2));
    this.materialList.add(new SkillIcon(3));
    this.materialList.add(new SkillIcon(4));
    this.magicList = new DoublyLinkedList();
    this.magicList.add(new Hero(0));
    this.magicList.add(new Hero(1));
    this.magicList.add(new Hero(2));
    this.magicList.add(new Hero(3));
    this.magicList.add(new Hero(4));
    this.magicList.add(new Hero(5));
    // Holds recipe indices into EquipmentData's craftResults, craftExtraRows and craftCostTables. With
    // two entries, the craft list never scrolls.
    this.craftList = new DoublyLinkedList();
    this.craftList.add(new Integer(0));
    this.craftList.add(new Integer(1));
      // itemIcons[i] is /icon<i>.png. The craft list picks its icons from this array through
      // EquipmentData.iconNumbers.
      this.itemIcons = new Image[this.iconCount];
        for (int i = 0; i < this.itemIcons.length; ++i) {
            this.itemIcons[i] = UiUtil.loadImage("/icon" + i + ".png");
        }
    }

    private void updateMagicShop()
    {
        // Advances the blink phase used by the magic list arrows.
        ++this.blinkTick;
        if (this.blinkTick >= 1000) {
            this.blinkTick = 0;
        }
        switch (this.magicSub) {
            case 0: {
                // Same two cursor schemes as the equipment lists, using magicCursor, magicScroll
                // and magicVisible. With six spells and four rows, the scrolling branch is the one
                // used.
                if (this.magicList.size <= this.magicVisible) {
                    if (KeyState.consumeKey(1028)) {
                        --this.magicCursor;
                        if (this.magicCursor < 0) {
                            this.magicCursor = 0;
                            return;
                        }
                    }else if (KeyState.consumeKey(2304)) {
                        ++this.magicCursor;
                        if (this.magicCursor > this.magicList.size - 1) {
                            this.magicCursor = this.magicList.size - 1;
                            return;
                        }
                    }
                    else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                        // Ownership is tested before money, so an owned spell shows the owned
                        // message even when gold is also short. With gold 80 and price 100 on an
                        // unowned spell, the result is canAfford false with reason 0.
                        Hero magicInfo = (Hero)this.magicList.get(this.magicCursor + this.magicScroll);
                        if (GameData.isUnlocked(magicInfo.typeId)) {
                            this.canAfford = false;
                            this.magicFailReason = 1;
                        }
                        else if (GameData.gold < magicInfo.price) {
                            this.canAfford = false;
                            this.magicFailReason = 0;
                        }
                        else {
                            this.canAfford = true;
                        }
                        this.magicSub = 3;
                    }
                    else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                        this.magicCursor = 0;
                        this.magicScroll = 0;
                        this.mode = 2;
                    }else if(KeyState.consumeKey(KeyState.NUM0_PRESSED)){
                        this.magicSub = 1;
                    }
                }
                else if (KeyState.consumeKey(1028)) {
                    --this.magicCursor;
                    if (this.magicCursor < 0) {
                        if (this.magicScroll != 0) {
                            --this.magicScroll;
                        }
                        this.magicCursor = 0;
                        return;
                    }
                }else if (KeyState.consumeKey(2304)) {
                    ++this.magicCursor;
                    if (this.magicCursor > this.magicVisible - 1) {
                        if (this.magicCursor + this.magicScroll <= this.magicList.size - 1) {
                            ++this.magicScroll;
                        }
                        this.magicCursor = this.magicVisible - 1;
                        return;
                    }
                }
                else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                    // The entry index is magicCursor + magicScroll. The checks and the step change
                    // match the short-list branch above.
                    Hero magicInfo = (Hero)this.magicList.get(this.magicCursor + this.magicScroll);
                    if (GameData.isUnlocked(magicInfo.typeId)) {
                        System.out.println("kook");
                        this.canAfford = false;
                        this.magicFailReason = 1;
                    }
                    else {
                        System.out.println("okko");
                        if (GameData.gold < magicInfo.price) {
                            this.canAfford = false;
                            this.magicFailReason = 0;
                        }
                        else {
                            this.canAfford = true;
                        }
                    }
                    System.out.println("asfafafa");
                    this.magicSub = 3;
                }
                else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                    this.magicCursor = 0;
                    this.magicScroll = 0;
                    this.mode = 2;
                }
                else if (KeyState.consumeKey(KeyState.NUM0_PRESSED)) {
                    this.magicSub = 1;
                }
                break;
            }
            case 1: {
                // The right soft key returns from the detail view to the list, with the cursor
                // where it was.
                if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                    this.magicSub = 0;
                    break;
                }
                break;
            }
            case 3: {
                if (this.canAfford) {
                    // The spell is looked up again on every frame of the dialog. The payment below
                    // uses this entry.
                    final Hero magicInfo = (Hero)this.magicList.get(this.magicCursor + this.magicScroll);
                    if (KeyState.consumeKey(4112)) {
                        if (this.confirmCursor == 0) {
                            this.confirmCursor = 1;
                        }
                        else {
                            this.confirmCursor = 0;
                        }
                    }
                    else if (KeyState.consumeKey(8256)) {
                        if (this.confirmCursor == 0) {
                            this.confirmCursor = 1;
                        }
                        else {
                            this.confirmCursor = 0;
                        }
                    }
                    else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                        if (this.confirmCursor == 0) {
                            // The purchase spends the price and records the spell's typeId in
                            // GameData.battle.ownedSpells.
                            GameData.gold -= magicInfo.price;
                            GameData.battle.ownedSpells.add(new Integer(magicInfo.typeId));
                            this.confirmCursor = 0;
                            this.magicSub = 5;
                            this.magicCursor = 0;
                            this.magicScroll = 0;
                        }
                        else {
                            // The cancel label and the right soft key both return to the list at
                            // its top, with nothing spent.
                            this.confirmCursor = 0;
                            this.magicSub = 0;
                            this.magicCursor = 0;
                            this.magicScroll = 0;
                        }
                    }
                    else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                        this.confirmCursor = 0;
                        this.magicSub = 0;
                        this.magicCursor = 0;
                        this.magicScroll = 0;
                    }
                }
                else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED) || KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                    this.magicSub = 0;
                    this.magicCursor = 0;
                    this.magicScroll = 0;
                }
                break;
            }
            case 5: {
                // The done message stays until a confirm key returns to the list.
                if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                    this.magicSub = 0;
                    break;
                }
                break;
            }
        }
    }
    private void renderMagicShop(final Graphics graphics)
    {
        // Steps 0, 3 and 5 draw the list and then fall into the soft-key drawing. Step 1 draws the
        // detail view instead. The dialog for step 3 or 5 is drawn after the switch.
        switch (this.magicSub) {
            case 0:
            case 3:
            case 5: {
                this.shopBack.draw(graphics);
                graphics.setColor(255, 255, 255);
                graphics.drawString("魔法店", 120, 30, 17);
                if (this.magicList.size != 0) {
                    // A list that fits the window gets one row background per entry and no arrows.
                    // A longer list gets four backgrounds, the blinking arrows and the visible
                    // window of entries.
                    if (this.magicList.size <= this.magicVisible) {
                        for (int i = 0; i < this.magicList.size; ++i) {
                            graphics.drawImage(this.shopStringImage, 120, 156 + 34 * i, 17);
                        }
                      UiUtil.drawNumber(graphics, this.numberImage, GameData.gold, 120, 130, 20, 0);
                        for (int i = 0; i < this.magicList.size; ++i) {
                            graphics.setColor(255, 255, 255);
                            if (i == this.magicCursor) {
                                graphics.setColor(255, 0, 0);
                            }
                            final Hero magicInfo = (Hero)this.magicList.get(i + this.magicScroll);
                            // Magic rows show the name at x 50 and the price at x 185, with no
                            // icon.
                            graphics.drawString(magicInfo.name, 50, 163 + 34 * i, 20);
                            graphics.drawImage(this.goldIcon, 150, 163 + 34 * i, 20);
                          UiUtil.drawNumber(graphics, this.numberImage, magicInfo.price, 185, 168 + 34 * i, 20, 0);
                        }
                    }
                    else {
                        for (int i = 0; i < 4; ++i) {
                            graphics.drawImage(this.shopStringImage, 120, 156 + 34 * i, 17);
                        }
                        if (this.magicScroll > 0) {
                            if (this.blinkTick % 4 <= 1) {
                                graphics.drawImage(this.arrowUpImage, 120, 148, 17);
                            }
                            else {
                                graphics.drawImage(this.arrowUpImage, 120, 152, 17);
                            }
                        }
                        if (this.magicVisible - 1 + this.magicScroll < this.magicList.size - 1) {
                            if (this.blinkTick % 4 <= 1) {
                                graphics.drawRegion(this.arrowUpImage, 0, 0, this.arrowUpImage.getWidth(), this.arrowUpImage.getHeight(), 1, 120, 287, 17);
                            }
                            else {
                                graphics.drawRegion(this.arrowUpImage, 0, 0, this.arrowUpImage.getWidth(), this.arrowUpImage.getHeight(), 1, 120, 283, 17);
                            }
                        }
                     UiUtil.drawNumber(graphics, this.numberImage, GameData.gold, 120, 130, 20, 0);
                        for (int i = 0; i < this.magicVisible; ++i) {
                            graphics.setColor(255, 255, 255);
                            if (i == this.magicCursor) {
                                graphics.setColor(255, 0, 0);
                            }
                            final Hero magicInfo = (Hero)this.magicList.get(i + this.magicScroll);
                            graphics.drawString(magicInfo.name, 50, 163 + 34 * i, 20);
                            graphics.drawImage(this.goldIcon, 150, 163 + 34 * i, 20);
                          UiUtil.drawNumber(graphics, this.numberImage, magicInfo.price, 185, 168 + 34 * i, 20, 0);
                        }
                    }
                }
                graphics.setColor(255, 255, 255);
                this.magicList.get(this.magicCursor + this.magicScroll);
                // Hint text in the details strip at y 75 and y 98. It points to the NUM0 key,
                // which updateMagicShop uses to open the detail view.
                graphics.drawString("点击数字键0可", 120, 75, 17);
                graphics.drawString("查看详细信息.", 120, 98, 17);
            }
            // falls through to draw the soft keys
            case 2:
            case 4: {
                graphics.setColor(255, 255, 255);
                UiUtil.drawSoftKeys(graphics, "确定", "返回");
                break;
            }
            case 1: {
                // The detail view reads the name, costs and description from SkillTable arrays
                // indexed by the spell's typeId.
                final Hero magicInfo = (Hero)this.magicList.get(this.magicCursor + this.magicScroll);
                this.detailBack.draw(graphics);
                graphics.setColor(255, 255, 255);
                graphics.drawString("魔法信息", 120, 10, 17);
                graphics.drawString(SkillTable.skillNames[magicInfo.typeId], 120, 50, 17);
                graphics.drawString("魔法消耗:", 120, 75, 17);
                // Five cost slots. A zero cost is skipped, so costs {2, 0, 0, 1, 0} draw only
                // slots 0 and 3, each at x gemX - 30 + gemSpacing * i with its amount beside it.
                for (int i = 0; i < 5; ++i) {
                    if (SkillTable.spellCosts[magicInfo.typeId][i] != 0) {
                        graphics.drawRegion(this.gemImage, i * 10, 0, 10, 10, 0, GameConstants.gemX - 30 + GameConstants.gemSpacing * i, 111, 20);
                      UiUtil.drawNumber(graphics, this.numberImage, SkillTable.spellCosts[magicInfo.typeId][i], GameConstants.gemNumberX - 30 + GameConstants.gemSpacing * i, 120, 20, 0);
                    }
                }
                graphics.drawString("魔法说明:", 120, 150, 17);
                // The description is set before paint on every frame, so it always matches the
                // spell being viewed.
                this.descriptionBox.setText(SkillTable.skillDescriptions[magicInfo.typeId]);
                this.descriptionBox.paint(graphics, 20, 180);
                UiUtil.drawSoftKeys(graphics, "确定", "返回");
                break;
            }
        }
        if (this.magicSub == 3) {
            this.smallBack.draw(graphics);
            if (this.canAfford) {
                graphics.setColor(255, 255, 255);
                graphics.drawString("是否确认购买?", 120, 130, 17);
                if (this.confirmCursor == 0) {
                    graphics.setColor(255, 0, 0);
                    graphics.drawString(this.buyLabels[0], 90, 200, 17);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(this.buyLabels[1], 150, 200, 17);
                }
                else {
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(this.buyLabels[0], 90, 200, 17);
                    graphics.setColor(255, 0, 0);
                    graphics.drawString(this.buyLabels[1], 150, 200, 17);
                }
            }
            else {
                graphics.setColor(255, 255, 255);
                // magicFailReason picks which two-line refusal is shown: 0 short of money,
                // otherwise already owned.
                if (this.magicFailReason == 0) {
                    graphics.drawString("金钱不足.", 120, 150, 17);
                    graphics.drawString("无法购买.", 120, 180, 17);
                }
                else {
                    graphics.drawString("你已拥有该魔法.", 120, 150, 17);
                    graphics.drawString("无须购买.", 120, 180, 17);
                }
            }
        }
        else if (this.magicSub == 4) {
            this.smallBack.draw(graphics);
            graphics.setColor(255, 255, 255);
            graphics.drawString("是否确认卖出?", 120, 130, 17);
            if (this.confirmCursor == 0) {
                graphics.setColor(255, 0, 0);
                graphics.drawString(this.sellLabels[0], 90, 200, 17);
                graphics.setColor(255, 255, 255);
                graphics.drawString(this.sellLabels[1], 150, 200, 17);
            }
            else {
                graphics.setColor(255, 255, 255);
                graphics.drawString(this.sellLabels[0], 90, 200, 17);
                graphics.setColor(255, 0, 0);
                graphics.drawString(this.sellLabels[1], 150, 200, 17);
            }
        }
        else if (this.magicSub == 5) {
            this.smallBack.draw(graphics);
            graphics.setColor(255, 255, 255);
            graphics.drawString("恭喜你购买成功.", 120, 160, 17);
        }
    }

    private void updateMaterialShop()
    {
        // Advances the blink phase used by the material list arrows.
        ++this.blinkTick;
        if (this.blinkTick >= 1000) {
            this.blinkTick = 0;
        }
        switch (this.materialSub) {
            case 0: {
                // Same two-option toggle as the equipment shop, using the shared leftChosen field.
                if (KeyState.consumeKey(4112)) {
                    if (this.leftChosen) {
                        this.leftChosen = false;
                    }
                    else {
                        this.leftChosen = true;
                    }
                }
                else if (KeyState.consumeKey(8256)) {
                    if (this.leftChosen) {
                        this.leftChosen = false;
                    }
                    else {
                        this.leftChosen = true;
                    }
                }
                else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                    if (this.leftChosen) {
                        this.materialSub = 1;
                    }
                    else {
                        this.materialSub = 2;
                    }
                }
                else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                    // Back to the main menu with materialSub at 0, so the shop reopens on this
                    // choice.
                    this.mode = 2;
                }
                break;
            }
            case 1: {
                // Buy list cursor, using matCursor, matScroll and matVisible. With five kinds in
                // stock and four rows, the scrolling branch is the one taken.
                if (this.materialList.size <= this.matVisible) {
                    if (KeyState.consumeKey(1028)) {
                        --this.matCursor;
                        if (this.matCursor < 0) {
                            this.matCursor = 0;
                            return;
                        }
                    }else if (KeyState.consumeKey(2304)) {
                        ++this.matCursor;
                        if (this.matCursor > this.materialList.size - 1) {
                            this.matCursor = this.materialList.size - 1;
                            return;
                        }
                    }
                    else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                        this.materialSub = 3;
                    }
                    else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                        // Leaving from the buy list resets both the position and the step, so the
                        // next visit starts on the buy/sell choice.
                        this.matCursor = 0;
                        this.matScroll = 0;
                        this.materialSub = 0;
                        this.mode = 2;
                    }
                }
                else if (KeyState.consumeKey(1028)) {
                    --this.matCursor;
                    if (this.matCursor < 0) {
                        if (this.matScroll != 0) {
                            --this.matScroll;
                        }
                        this.matCursor = 0;
                        return;
                    }
                }else if (KeyState.consumeKey(2304)) {
                    ++this.matCursor;
                    if (this.matCursor > this.matVisible - 1) {
                        if (this.matCursor + this.matScroll <= this.materialList.size - 1) {
                            ++this.matScroll;
                        }
                        this.matCursor = this.matVisible - 1;
                        return;
                    }
                }
                else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                    final SkillIcon materialInfo = (SkillIcon)this.materialList.get(this.matCursor + this.matScroll);
                    // Only one unit is tested here (gold ≥ baseValues[kind]). The quantity dialog
                    // then limits how many can be bought.
                    if (GameData.gold < MaterialData.baseValues[materialInfo.kind]) {
                        this.canAfford = false;
                    }
                    else {
                        this.canAfford = true;
                    }
                    this.materialSub = 3;
                }
                else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                    this.matCursor = 0;
                    this.matScroll = 0;
                    this.materialSub = 0;
                    this.mode = 2;
                }
                break;
            }
            case 2: {
                // With no materials held, the sell list only accepts the right soft key, which
                // leaves for the main menu.
                if (GameData.itemList.size == 0) {
                    if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                        this.matCursor = 0;
                        this.matScroll = 0;
                        this.materialSub = 0;
                        this.mode = 2;
                        return;
                    }
                }
                else if (GameData.itemList.size <= this.matVisible) {
                    if (KeyState.consumeKey(1028)) {
                        --this.matCursor;
                        if (this.matCursor < 0) {
                            this.matCursor = 0;
                            return;
                        }
                    }else if (KeyState.consumeKey(2304)) {
                        ++this.matCursor;
                        if (this.matCursor > GameData.itemList.size - 1) {
                            this.matCursor = GameData.itemList.size - 1;
                            return;
                        }
                    }
                    else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                        this.materialSub = 4;
                    }
                    else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                        this.matCursor = 0;
                        this.matScroll = 0;
                        this.materialSub = 0;
                        this.mode = 2;
                    }
                }
                else if (KeyState.consumeKey(1028)) {
                    --this.matCursor;
                    if (this.matCursor < 0) {
                        if (this.matScroll != 0) {
                            --this.matScroll;
                        }
                        this.matCursor = 0;
                        return;
                    }
                }else if (KeyState.consumeKey(2304)) {
                    ++this.matCursor;
                    if (this.matCursor > this.matVisible - 1) {
                        if (this.matCursor + this.matScroll <= GameData.itemList.size - 1) {
                            ++this.matScroll;
                        }
                        this.matCursor = this.matVisible - 1;
                        return;
                    }
                }
                else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                    GameData.itemList.get(this.matCursor + this.matScroll);
                    this.materialSub = 4;
                }
                else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                    this.matCursor = 0;
                    this.matScroll = 0;
                    this.materialSub = 0;
                    this.mode = 2;
                }
                break;
            }
            case 3: {
                if (this.canAfford) {
                    // The stock entry is looked up again on every frame of the quantity dialog.
                    // Its kind sets the unit price used below.
                    final SkillIcon materialInfo = (SkillIcon)this.materialList.get(this.matCursor + this.matScroll);
                    if (KeyState.consumeKey(4112)) {
                        if (this.confirmCursor == 0) {
                            this.confirmCursor = 1;
                        }
                        else {
                            this.confirmCursor = 0;
                        }
                    }
                    else if (KeyState.consumeKey(8256)) {
                        if (this.confirmCursor == 0) {
                            this.confirmCursor = 1;
                        }
                        else {
                            this.confirmCursor = 0;
                        }
                    }
                    else if (KeyState.consumePress(2304)) {
                        --this.quantity;
                        if (this.quantity < 0) {
                            this.quantity = 0;
                            return;
                        }
                    }
                    else if (KeyState.consumePress(1028)) {
                        ++this.quantity;
                        // The buy quantity is capped at what the money covers. For example, gold
                        // 100 and price 30 give a cap of 3, for a total of 90. baseValues of every
                        // stocked kind must be non-zero, or this division throws
                        // ArithmeticException.
                        if (this.quantity > GameData.gold / MaterialData.baseValues[materialInfo.kind]) {
                            this.quantity = GameData.gold / MaterialData.baseValues[materialInfo.kind];
                            return;
                        }
                    }
                    else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                        // A confirm with quantity 0 takes the same path as cancel, back to the buy
                        // list with nothing charged.
                        if (this.confirmCursor == 0 && this.quantity != 0) {
                            // The total is the unit price times quantity, e.g. 30 × 3 = 90. The
                            // cap above keeps it within gold.
                            GameData.gold -= MaterialData.baseValues[materialInfo.kind] * this.quantity;
                            // Stacks are merged by kind: a stack already held gets the amount
                            // added, and needsNewStack stays true only when no stack matched, so a new
                            // SkillIcon is appended. With at most one stack per kind in itemList
                            // beforehand, this keeps it that way.
                            this.needsNewStack = true;
                            for (int i = 0; i < GameData.itemList.size; ++i) {
                                final SkillIcon stack = (SkillIcon)GameData.itemList.get(i);
                                if (stack.kind == materialInfo.kind) {
                                    stack.addCount(this.quantity);
                                    this.needsNewStack = false;
                                }
                            }
                            if (this.needsNewStack) {
                                GameData.itemList.add(new SkillIcon(materialInfo.kind, this.quantity));
                            }
                            this.confirmCursor = 0;
                            this.materialSub = 5;
                            this.matCursor = 0;
                            this.matScroll = 0;
                            this.quantity = 0;
                        }
                        else {
                            // The cancel label, the right soft key and a zero quantity all return
                            // to the buy list at its top, with quantity cleared.
                            this.confirmCursor = 0;
                            this.materialSub = 1;
                            this.matCursor = 0;
                            this.matScroll = 0;
                            this.quantity = 0;
                        }
                    }
                    else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                        this.confirmCursor = 0;
                        this.materialSub = 1;
                        this.matCursor = 0;
                        this.matScroll = 0;
                        this.quantity = 0;
                    }
                }
                else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED) || KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                    this.materialSub = 1;
                    this.matCursor = 0;
                    this.matScroll = 0;
                    this.quantity = 0;
                }
                break;
            }
            case 4: {
                // The selected stack is looked up again on every frame. Its count caps the sale
                // quantity, and its kind sets the refund.
                final SkillIcon materialInfo = (SkillIcon)GameData.itemList.get(this.matCursor + this.matScroll);
                if (KeyState.consumeKey(4112)) {
                    if (this.confirmCursor == 0) {
                        this.confirmCursor = 1;
                    }
                    else {
                        this.confirmCursor = 0;
                    }
                }
                else if (KeyState.consumeKey(8256)) {
                    if (this.confirmCursor == 0) {
                        this.confirmCursor = 1;
                    }
                    else {
                        this.confirmCursor = 0;
                    }
                }
                else if (KeyState.consumePress(2304)) {
                    --this.quantity;
                    if (this.quantity < 0) {
                        this.quantity = 0;
                        return;
                    }
                }
                else if (KeyState.consumePress(1028)) {
                    // Raising stops at the stack's count. A stack of 7 can go up to 7 but no
                    // further.
                    ++this.quantity;
                    if (this.quantity > materialInfo.count) {
                        this.quantity = materialInfo.count;
                        return;
                    }
                }
                else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                    if (this.confirmCursor == 0 && this.quantity != 0) {
                        // The product is halved once, with integer division. For example, 3 units
                        // at 15 refund 45 / 2 = 22, while the sell list shows 15 / 2 = 7 per unit.
                        GameData.gold += MaterialData.baseValues[materialInfo.kind] * this.quantity / 2;
                        // With one stack per kind, the matching stack is the selected one. If it
                        // reaches 0, that entry is removed, so the sell list stops showing it.
                        for (int i = 0; i < GameData.itemList.size; ++i) {
                            final SkillIcon stack = (SkillIcon)GameData.itemList.get(i);
                            if (stack.kind == materialInfo.kind) {
                                stack.removeCount(this.quantity);
                                if (stack.count == 0) {
                                    GameData.itemList.remove(this.matCursor + this.matScroll);
                                }
                            }
                        }
                        this.confirmCursor = 0;
                        // After a sale the sold message shows. The position and quantity are
                        // zeroed, since the list may have lost an entry.
                        this.materialSub = 6;
                        this.matCursor = 0;
                        this.matScroll = 0;
                        this.quantity = 0;
                    }
                    else {
                        this.confirmCursor = 0;
                        this.materialSub = 2;
                        this.matCursor = 0;
                        this.matScroll = 0;
                        this.quantity = 0;
                    }
                }
                else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                    this.confirmCursor = 0;
                    this.materialSub = 2;
                    this.matCursor = 0;
                    this.matScroll = 0;
                    this.quantity = 0;
                }
                break;
            }
            case 5: {
                // The bought message stays until a confirm key returns to the buy list.
                if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                    this.materialSub = 1;
                    break;
                }
                break;
            }
            case 6: {
                // The sold message stays until a confirm key returns to the sell list.
                if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                    this.materialSub = 2;
                    break;
                }
                break;
            }
        }
    }

    private void renderMaterialShop(final Graphics graphics)
    {
        switch (this.materialSub) {
            case 0: {
                // Choice panel for the material shop, laid out like the equipment one. Red marks
                // the option leftChosen selects.
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 240, 320);
                this.playerBack.draw(graphics);
                graphics.setColor(255, 255, 255);
                graphics.drawString("材料店", 120, 10, 17);
        graphics.setColor(255, 255, 255);
        graphics.drawString("您要做什么?",120, 80, 17);
        if(leftChosen)
        {
          graphics.setColor(255, 0, 0);
          graphics.drawString("购买", 80, 120, 17);
          graphics.setColor(255, 255, 255);
          graphics.drawString("卖出", 160, 120, 17);
        }
        else
        {
          graphics.setColor(255, 255, 255);
          graphics.drawString("购买", 80, 120, 17);
          graphics.setColor(255, 0, 0);
          graphics.drawString("卖出", 160, 120, 17);
        }
        graphics.setColor(255, 255, 255);
        UiUtil.drawSoftKeys(graphics, "确定", "返回");
        break;
            }
            case 1:
            case 3:
            case 5: {
                this.shopBack.draw(graphics);
                graphics.setColor(255, 255, 255);
                graphics.drawString(this.mainMenuLabels[2], 120, 30, 17);
                for (int i = 0; i < 4; ++i) {
                    graphics.drawImage(this.shopStringImage, 120, 156 + 34 * i, 17);
                }
                if (this.matScroll > 0) {
                    if (this.blinkTick % 4 <= 1) {
                        graphics.drawImage(this.arrowUpImage, 120, 148, 17);
                    }
                    else {
                        graphics.drawImage(this.arrowUpImage, 120, 152, 17);
                    }
                }
                if (this.matVisible - 1 + this.matScroll < this.materialList.size - 1) {
                    if (this.blinkTick % 4 <= 1) {
                        graphics.drawRegion(this.arrowUpImage, 0, 0, this.arrowUpImage.getWidth(), this.arrowUpImage.getHeight(), 1, 120, 287, 17);
                    }
                    else {
                        graphics.drawRegion(this.arrowUpImage, 0, 0, this.arrowUpImage.getWidth(), this.arrowUpImage.getHeight(), 1, 120, 283, 17);
                    }
                }
                UiUtil.drawNumber(graphics, this.numberImage, GameData.gold, 120, 130, 20, 0);
                // Exactly matVisible rows are drawn from the stock, so it must hold at least four
                // kinds. Loading gives it five.
                for (int i = 0; i < this.matVisible; ++i) {
                    graphics.setColor(255, 255, 255);
                    if (i == this.matCursor) {
                        graphics.setColor(255, 0, 0);
                    }
                    final SkillIcon materialInfo = (SkillIcon)this.materialList.get(i + this.matScroll);
                    graphics.drawImage(materialInfo.icon, 25, 163 + 34 * i, 20);
                    graphics.drawString(MaterialData.names[materialInfo.kind], 50, 163 + 34 * i, 20);
                    graphics.drawImage(this.goldIcon, 150, 163 + 34 * i, 20);
                   // The buy list shows the full unit price from MaterialData.baseValues. The sell
                   // list shows half of one unit.
                   UiUtil.drawNumber(graphics, this.numberImage, MaterialData.baseValues[materialInfo.kind], 185, 168 + 34 * i, 20, 0);
                }
                graphics.setColor(255, 255, 255);
                final SkillIcon selectedMaterial = (SkillIcon)this.materialList.get(this.matCursor + this.matScroll);
                // Description of the highlighted kind in the strip at y 75.
                graphics.drawString(MaterialData.descriptions[selectedMaterial.kind], 30, 75, 20);
                graphics.setColor(255, 255, 255);
                UiUtil.drawSoftKeys(graphics, "确定", "返回");
                break;
            }
            case 2:
            case 4:
            case 6: {
                this.shopBack.draw(graphics);
                graphics.setColor(255, 255, 255);
                graphics.drawString(this.mainMenuLabels[2], 120, 30, 17);
                if (this.matScroll > 0) {
                    if (this.blinkTick % 4 <= 1) {
                        graphics.drawImage(this.arrowUpImage, 120, 148, 17);
                    }
                    else {
                        graphics.drawImage(this.arrowUpImage, 120, 152, 17);
                    }
                }
                if (this.matVisible - 1 + this.matScroll < GameData.itemList.size - 1) {
                    if (this.blinkTick % 4 <= 1) {
                        graphics.drawRegion(this.arrowUpImage, 0, 0, this.arrowUpImage.getWidth(), this.arrowUpImage.getHeight(), 1, 120, 287, 17);
                    }
                    else {
                        graphics.drawRegion(this.arrowUpImage, 0, 0, this.arrowUpImage.getWidth(), this.arrowUpImage.getHeight(), 1, 120, 283, 17);
                    }
                }
                UiUtil.drawNumber(graphics, this.numberImage, GameData.gold, 120, 130, 20, 0);
                if (GameData.itemList.size != 0) {
                    // Row backgrounds follow the held list: one per stack when it fits, four
                    // otherwise.
                    if (GameData.itemList.size <= this.matVisible) {
                        for (int i = 0; i < GameData.itemList.size; ++i) {
                            graphics.drawImage(this.shopStringImage, 120, 156 + 34 * i, 17);
                        }
                        for (int i = 0; i < GameData.itemList.size; ++i) {
                            graphics.setColor(255, 255, 255);
                            if (i == this.matCursor) {
                                graphics.setColor(255, 0, 0);
                            }
                            final SkillIcon materialInfo = (SkillIcon)GameData.itemList.get(i + this.matScroll);
                            graphics.drawImage(materialInfo.icon, 25, 163 + 34 * i, 20);
                            graphics.drawString(MaterialData.names[materialInfo.kind], 50, 163 + 34 * i, 20);
                            graphics.drawImage(this.goldIcon, 150, 163 + 34 * i, 20);
                           // Half of a single unit's price, rounded down. A total sale halves the
                           // product instead, so several units can add up to one more than this
                           // figure times the count.
                           UiUtil.drawNumber(graphics, this.numberImage, MaterialData.baseValues[materialInfo.kind] / 2, 185, 168 + 34 * i, 20, 0);
                        }
                    }
                    else {
                        for (int i = 0; i < 4; ++i) {
                            graphics.drawImage(this.shopStringImage, 120, 156 + 34 * i, 17);
                        }
                        for (int i = 0; i < this.matVisible; ++i) {
                            graphics.setColor(255, 255, 255);
                            if (i == this.matCursor) {
                                graphics.setColor(255, 0, 0);
                            }
                            final SkillIcon materialInfo = (SkillIcon)GameData.itemList.get(i + this.matScroll);
                            graphics.drawImage(materialInfo.icon, 25, 163 + 34 * i, 20);
                            graphics.drawString(MaterialData.names[materialInfo.kind], 50, 163 + 34 * i, 20);
                            graphics.drawImage(this.goldIcon, 150, 163 + 34 * i, 20);
                          UiUtil.drawNumber(graphics, this.numberImage, MaterialData.baseValues[materialInfo.kind] / 2, 185, 168 + 34 * i, 20, 0);
                        }
                    }
                }
                else {
                    graphics.setColor(255, 0, 0);
                    graphics.drawString("没有材料可以出售!", 120, 160, 17);
                }
                if (GameData.itemList.size != 0) {
                    graphics.setColor(255, 255, 255);
                    // The description strip is drawn only when something is held, since the lookup
                    // needs a valid index.
                    final SkillIcon selectedMaterial = (SkillIcon)GameData.itemList.get(this.matCursor + this.matScroll);
                    graphics.drawString(MaterialData.descriptions[selectedMaterial.kind], 30, 75, 20);
                }
                graphics.setColor(255, 255, 255);
                UiUtil.drawSoftKeys(graphics, "确定", "返回");
                break;
            }
        }
        // The quantity dialog shows the count picked so far at (120, 170), with the confirm and
        // cancel labels at x 80 and 160 below it.
        if (this.materialSub == 3) {
            if (this.canAfford) {
                graphics.setColor(0, 0, 0);
                this.smallBack.draw(graphics);
                graphics.setColor(255, 255, 255);
                graphics.drawString("选择要购买的数量:", 120, 115, 17);
                graphics.drawString("通过上,下键选择.", 120, 140, 17);
               UiUtil.drawNumber(graphics, this.numberImage, this.quantity, 120, 170, 20, 0);
                if (this.confirmCursor == 0) {
                    graphics.setColor(255, 0, 0);
                    graphics.drawString(this.buyLabels[0], 80, 215, 17);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(this.buyLabels[1], 160, 215, 17);
                }
                else {
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(this.buyLabels[0], 80, 215, 17);
                    graphics.setColor(255, 0, 0);
                    graphics.drawString(this.buyLabels[1], 160, 215, 17);
                }
            }
            else {
                graphics.setColor(0, 0, 0);
                // The short-of-money notice for materials sits on a plain black 120×100 box
                // instead of the smallBack panel.
                graphics.fillRect(60, 110, 120, 100);
                graphics.setColor(255, 255, 255);
                graphics.drawString("金钱不足", 120, 160, 17);
            }
        }
        else if (this.materialSub == 4) {
            graphics.setColor(0, 0, 0);
            this.smallBack.draw(graphics);
            graphics.setColor(255, 255, 255);
            graphics.drawString("选择要卖出的数量:", 120, 115, 17);
            graphics.drawString("通过上,下键选择.", 120, 140, 17);
           UiUtil.drawNumber(graphics, this.numberImage, this.quantity, 120, 170, 20, 0);
            if (this.confirmCursor == 0) {
                graphics.setColor(255, 0, 0);
                graphics.drawString(this.sellLabels[0], 80, 215, 17);
                graphics.setColor(255, 255, 255);
                graphics.drawString(this.sellLabels[1], 160, 215, 17);
            }
            else {
                graphics.setColor(255, 255, 255);
                graphics.drawString(this.sellLabels[0], 80, 215, 17);
                graphics.setColor(255, 0, 0);
                graphics.drawString(this.sellLabels[1], 160, 215, 17);
            }
        }
        else if (this.materialSub == 5) {
            this.smallBack.draw(graphics);
            graphics.setColor(255, 255, 255);
            graphics.drawString("购买成功.", 120, 115, 17);
        }
        else if (this.materialSub == 6) {
            this.smallBack.draw(graphics);
            graphics.setColor(255, 255, 255);
            graphics.drawString("贩卖成功.", 120, 115, 17);
        }
    }

    private void updateUpgrade()
    {
        // Advances the blink phase used by the upgrade list arrows.
        ++this.blinkTick;
        if (this.blinkTick >= 1000) {
            this.blinkTick = 0;
        }
        if (this.upgradeSub == 0) {
          // The right soft key is checked before the empty-bag test, so it still leaves when the
          // bag holds nothing. It does not return, so the list keys below are also tested on that
          // frame.
          if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
            this.listCursor = 0;
            this.listScroll = 0;
            this.mode = 2;
          }
            if (GameData.equipBag.size == 0) {
                return;
            }
            // In the short-list branch the entry index is listCursor alone. Selecting is ignored
            // for a piece at level 4 or above, so such pieces never reach the cost step.
            if (GameData.equipBag.size <= this.visibleRows) {
                if (KeyState.consumeKey(1028)) {
                    --this.listCursor;
                    if (this.listCursor < 0) {
                        this.listCursor = 0;
                        return;
                    }
                }else if (KeyState.consumeKey(2304)) {
                    ++this.listCursor;
                    if (this.listCursor > GameData.equipBag.size - 1) {
                        this.listCursor = GameData.equipBag.size - 1;
                        return;
                    }
                }
                else if ((KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) && ((UnitInfo)GameData.equipBag.get(this.listCursor)).level < 4) {
                    this.upgradeSub = 1;
                }
            }
            else if (KeyState.consumeKey(1028)) {
                --this.listCursor;
                if (this.listCursor < 0) {
                    if (this.listScroll != 0) {
                        --this.listScroll;
                    }
                    this.listCursor = 0;
                    return;
                }
            }else if (KeyState.consumeKey(2304)) {
                ++this.listCursor;
                if (this.listCursor > this.visibleRows - 1) {
                    if (this.listCursor + this.listScroll <= GameData.equipBag.size - 1) {
                        ++this.listScroll;
                    }
                    this.listCursor = this.visibleRows - 1;
                    return;
                }
            }
            else if ((KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) && ((UnitInfo)GameData.equipBag.get(this.listCursor + this.listScroll)).level < 4) {
                this.upgradeSub = 1;
            }
        }
        else if (this.upgradeSub == 1) {
            // The piece is looked up again on every frame. The cost row and the level increment
            // below both use this entry.
            final UnitInfo nowPiece = (UnitInfo)GameData.equipBag.get(this.listCursor + this.listScroll);
            if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                // When the costs are not met, the confirm key does nothing. renderUpgrade shows
                // the reason.
                if (canUpgrade(nowPiece)) {
                    // Each cost row is {id, amount}. An id of -1 means money, taken from
                    // GameData.gold. Any other id is a material, removed through addItemCount
                    // with a negative amount. Table 0 is used for every piece, so the cost depends
                    // only on the piece's current level.
                    for (int i = 0; i < EquipmentData.upgradeCostTables[0][nowPiece.level].length; ++i) {
                        if (EquipmentData.upgradeCostTables[0][nowPiece.level][i][0] == -1) {
                            GameData.gold -= EquipmentData.upgradeCostTables[0][nowPiece.level][i][1];
                        }
                        else {
                            GameData.addItemCount(EquipmentData.upgradeCostTables[0][nowPiece.level][i][0], -EquipmentData.upgradeCostTables[0][nowPiece.level][i][1]);
                        }
                    }

                    // The level goes up by one, to at most 4 since the pick step requires a level
                    // below 4. The next visit to the cost step reads the row for the new level.
                    ++nowPiece.level;
                    // The numbers are rebuilt from the new level, as a reloaded piece has them.
                    nowPiece.statValues = new UnitInfo(nowPiece.typeIndex, nowPiece.level, null).statValues;
                  // Called after the piece's statValues are replaced, so it sees the new numbers.
                  GameData.battle.recalcEquipStats();
                    this.upgradeSub = 2;
                }
            }
            else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                this.upgradeSub = 0;
            }
        }
        else if (this.upgradeSub == 2) {
            // The result screen stays until a confirm key returns to the picking list. The cursor
            // keeps its position.
            if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                this.upgradeSub = 0;
            }
        }
    }

    private void renderUpgrade(final Graphics graphics)
    {
        // The pick list and its status line are drawn first. The cost and result steps cover it by
        // drawing screenBack again.
        this.screenBack.draw(graphics);
        graphics.setColor(255, 255, 255);
        graphics.drawString("装备升级", 120, 10, 17);
        if (GameData.equipBag.size == 0) {
            graphics.setColor(255, 255, 255);
            graphics.drawString("背包中暂时没有装备", 120, 160, 17);
        }
        else {
            graphics.setColor(255, 255, 255);
            graphics.drawString("选择要升级的装备", 120, 45, 17);
            if (GameData.equipBag.size <= this.visibleRows) {
                for (int i = 0; i < GameData.equipBag.size; ++i) {
                    graphics.drawImage(this.shopStringImage, 120, 80 + 40 * i, 17);
                }
                for (int i = 0; i < GameData.equipBag.size; ++i) {
                    graphics.setColor(255, 255, 255);
                    // The highlighted piece also gets a status line at y 260, chosen by its level
                    // against the cap of 4 used in updateUpgrade.
                    if (i == this.listCursor) {
                        final UnitInfo nowPiece = (UnitInfo)GameData.equipBag.get(i);
                        graphics.setColor(255, 255, 255);
                        if (nowPiece.level >= 4) {
                            graphics.drawString("无法升级", 120, 260, 17);
                        }
                        else {
                            graphics.drawString("可以升级", 120, 260, 17);
                        }
                        graphics.setColor(255, 0, 0);
                    }
                    final UnitInfo drawPiece = (UnitInfo)GameData.equipBag.get(i);
                    graphics.drawImage(drawPiece.icon, 40, 85 + 40 * i, 20);
                    graphics.drawString(EquipmentData.qualityPrefixes[drawPiece.level] + drawPiece.name, 70, 85 + 40 * i, 20);
                }
            }
            else {
                for (int i = 0; i < 4; ++i) {
                    graphics.drawImage(this.shopStringImage, 120, 80 + 40 * i, 17);
                }
                for (int i = 0; i < this.visibleRows; ++i) {
                    graphics.setColor(255, 255, 255);
                    if (i == this.listCursor) {
                        final UnitInfo nowPiece = (UnitInfo)GameData.equipBag.get(i + this.listScroll);
                        graphics.setColor(255, 255, 255);
                        if (nowPiece.level >= 4) {
                            graphics.drawString("无法升级", 120, 260, 17);
                        }
                        else {
                            graphics.drawString("可以升级", 120, 260, 17);
                        }
                        graphics.setColor(255, 0, 0);
                    }
                    final UnitInfo drawPiece = (UnitInfo)GameData.equipBag.get(i + this.listScroll);
                    graphics.drawImage(drawPiece.icon, 40, 85 + 40 * i, 20);
                    graphics.drawString(EquipmentData.qualityPrefixes[drawPiece.level] + drawPiece.name, 70, 85 + 40 * i, 20);
                }
            }
            // Upgrade arrows bob by 2 pixels, at y 63/65 above the list and 233/235 below it.
            if (this.listScroll > 0) {
                if (this.blinkTick % 4 <= 1) {
                    graphics.drawImage(this.arrowUpImage, 120, 65, 17);
                }
                else {
                    graphics.drawImage(this.arrowUpImage, 120, 63, 17);
                }
            }
            if (this.visibleRows - 1 + this.listScroll < GameData.equipBag.size - 1) {
                if (this.blinkTick % 4 <= 1) {
                    graphics.drawRegion(this.arrowUpImage, 0, 0, this.arrowUpImage.getWidth(), this.arrowUpImage.getHeight(), 1, 120, 233, 17);
                }
                else {
                    graphics.drawRegion(this.arrowUpImage, 0, 0, this.arrowUpImage.getWidth(), this.arrowUpImage.getHeight(), 1, 120, 235, 17);
                }
            }
            graphics.setColor(255, 255, 255);
        }
        UiUtil.drawSoftKeys(graphics, "确定", "返回");
        // Cost step: the three headers at y 60, then one row per cost 30 pixels apart. Name is at
        // x 50, required amount at 125, held amount at 200.
        if (this.upgradeSub == 1) {
            this.screenBack.draw(graphics);
            graphics.setColor(255, 255, 255);
            graphics.drawString("装备升级", 120, 10, 17);
            final UnitInfo nowPiece = (UnitInfo)GameData.equipBag.get(this.listCursor + this.listScroll);
            for (int j = 0; j < this.columnHeaders.length; ++j) {
                graphics.drawString(this.columnHeaders[j], 40 + 75 * j, 60, 20);
            }
            for (int k = 0; k < EquipmentData.upgradeCostTables[0][nowPiece.level].length; ++k) {
                // A money row shows the current gold as the held amount. A material row shows
                // GameData.getItemCount for that id.
                if (EquipmentData.upgradeCostTables[0][nowPiece.level][k][0] == -1) {
                    graphics.drawString("金钱", 50, 90 + 30 * k, 17);
                  UiUtil.drawNumber(graphics, this.numberImage, EquipmentData.upgradeCostTables[0][nowPiece.level][k][1], 125, 96 + 30 * k, 20, 0);
                  System.out.println(" GlobalControl.gold = " +  GameData.gold );
                  UiUtil.drawNumber(graphics, this.numberImage,  GameData.gold, 200, 96 + 30 * k, 20, 0);
                }
                else {
                    graphics.drawString(MaterialData.names[EquipmentData.upgradeCostTables[0][nowPiece.level][k][0]], 50, 90 + 30 * k, 17);
                  UiUtil.drawNumber(graphics, this.numberImage, EquipmentData.upgradeCostTables[0][nowPiece.level][k][1], 125, 96 + 30 * k, 20, 0);
                UiUtil.drawNumber(graphics, this.numberImage, GameData.getItemCount(EquipmentData.upgradeCostTables[0][nowPiece.level][k][0]), 200, 96 + 30 * k, 20, 0);
                }
            }
            // The status line uses the same canUpgrade test as the confirm key, so it says whether
            // a confirm will go through.
            if (canUpgrade(nowPiece)) {
                graphics.setColor(255, 255, 255);
                graphics.drawString("可以进行升级", 120, 240, 17);
            }
            else {
                graphics.setColor(255, 255, 255);
                graphics.drawString("材料不足,无法升级", 120, 240, 17);
            }
            graphics.setColor(255, 255, 255);
            UiUtil.drawSoftKeys(graphics, "确定", "返回");
        }
        // Result step: shows the piece with its new level prefix, read back from the bag entry
        // that was just raised.
        if (this.upgradeSub == 2) {
            this.screenBack.draw(graphics);
            graphics.setColor(255, 255, 255);
            graphics.drawString("装备升级", 120, 10, 17);
            final UnitInfo nowPiece = (UnitInfo)GameData.equipBag.get(this.listCursor + this.listScroll);
            graphics.drawString("恭喜你升级成功!", 120, 50, 17);
            graphics.drawString("获得物品:", 120, 80, 17);
            graphics.drawString(EquipmentData.qualityPrefixes[nowPiece.level] + nowPiece.name, 120, 120, 17);
            graphics.setColor(255, 255, 255);
            UiUtil.drawSoftKeys(graphics, "确定", "返回");
        }
    }

    private static boolean canUpgrade(final UnitInfo nowPiece)
    {
        // Rows are checked in order against current holdings, and the first one not covered
        // returns false. A row {-1, 200} with gold 150 fails. An empty table returns true. Each
        // row is tested on its own, so two rows naming the same material are each compared with
        // the full count.
        for (int i = 0; i < EquipmentData.upgradeCostTables[0][nowPiece.level].length; ++i) {
            if (EquipmentData.upgradeCostTables[0][nowPiece.level][i][0] == -1) {
                if (GameData.gold < EquipmentData.upgradeCostTables[0][nowPiece.level][i][1]) {
                    return false;
                }
            }
            else if (GameData.getItemCount(EquipmentData.upgradeCostTables[0][nowPiece.level][i][0]) < EquipmentData.upgradeCostTables[0][nowPiece.level][i][1]) {
                return false;
            }
        }
        return true;
    }

    private void updateCraft()
    {
        if (this.craftSub == 0) {
          // Same layout as the upgrade picker: the right soft key is tested first and is not
          // followed by a return, and an empty recipe list then ignores the other keys.
          if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
            this.listCursor = 0;
            this.listScroll = 0;
            this.mode = 2;
          }
            if (this.craftList.size == 0) {
                return;
            }
            // Two recipes fit in the window, so this short-list branch is the one taken, with
            // listCursor as the index.
            if (this.craftList.size <= this.visibleRows) {
                if (KeyState.consumeKey(1028)) {
                    --this.listCursor;
                    if (this.listCursor < 0) {
                        this.listCursor = 0;
                        return;
                    }
                }else if (KeyState.consumeKey(2304)) {
                    ++this.listCursor;
                    if (this.listCursor > this.craftList.size - 1) {
                        this.listCursor = this.craftList.size - 1;
                        return;
                    }
                }
                else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                    ((Integer)this.craftList.get(this.listCursor)).intValue();
                    this.craftSub = 1;
                }
            }
            else if (KeyState.consumeKey(1028)) {
                --this.listCursor;
                if (this.listCursor < 0) {
                    if (this.listScroll != 0) {
                        --this.listScroll;
                    }
                    this.listCursor = 0;
                    return;
                }
            }else if (KeyState.consumeKey(2304)) {
                ++this.listCursor;
                if (this.listCursor > this.visibleRows - 1) {
                    if (this.listCursor + this.listScroll <= this.craftList.size - 1) {
                        ++this.listScroll;
                    }
                    this.listCursor = this.visibleRows - 1;
                    return;
                }
            }
            else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                ((Integer)this.craftList.get(this.listCursor + this.listScroll)).intValue();
                this.craftSub = 1;
            }
        }
        else if (this.craftSub == 1) {
            // The recipe index from the list is unboxed. It picks the rows of craftResults,
            // craftExtraRows and craftCostTables.
            final int index = (Integer)this.craftList.get(this.listCursor + this.listScroll);
            if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                // The confirm key only crafts when canCraft passes. Otherwise it does nothing, and
                // renderCraft shows the reason.
                if (canCraft(index)) {
                    // Copies the first two columns of each recipe row into a three-column array.
                    // The third column keeps Java's default of 0.
                    final int[][] extraRows = new int[EquipmentData.craftExtraRows[index].length][3];
                    for (int i = 0; i < EquipmentData.craftExtraRows[index].length; ++i) {
                        extraRows[i][0] = EquipmentData.craftExtraRows[index][i][0];
                        extraRows[i][1] = EquipmentData.craftExtraRows[index][i][1];
                    }
                    // craftResults[index] is {type, level}. The list and success screens build the
                    // item name from the same pair.
                    GameData.equipBag.add(new UnitInfo(EquipmentData.craftResults[index][0], EquipmentData.craftResults[index][1], extraRows));
                    // Costs are taken after the new piece is added. canCraft was checked first, so
                    // each row is covered by what was held before the deduction.
                    for (int i = 0; i < EquipmentData.craftCostTables[index].length; ++i) {
                        if (EquipmentData.craftCostTables[index][i][0] == -1) {
                            GameData.gold -= EquipmentData.craftCostTables[index][i][1];
                        }
                        else {
                            GameData.addItemCount(EquipmentData.craftCostTables[index][i][0], -EquipmentData.craftCostTables[index][i][1]);
                        }
                    }
                    // The result screen stays until a confirm key returns to the recipe list, with
                    // the cursor unchanged.
                    this.craftSub = 2;
                }
            }
            else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                this.craftSub = 0;
            }
        }
        else if (this.craftSub == 2) {
            if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                this.craftSub = 0;
            }
        }
    }

    private void renderCraft(final Graphics graphics)
    {
        // screenBack is drawn once for every crafting step. Each branch then draws only its own
        // text over it.
        this.screenBack.draw(graphics);
        if (this.craftSub == 0) {
            graphics.setColor(255, 255, 255);
            graphics.drawString("装备制作", 120, 10, 17);
            graphics.drawString("选择要制作的装备", 120, 45, 17);
            // Each recipe row shows the icon and the quality prefix plus type name of the piece it
            // makes, 40 pixels apart from y 85.
            if (this.craftList.size <= this.visibleRows) {
                for (int i = 0; i < this.craftList.size; ++i) {
                    graphics.drawImage(this.shopStringImage, 120, 80 + 40 * i, 17);
                }
                for (int i = 0; i < this.craftList.size; ++i) {
                    graphics.setColor(255, 255, 255);
                    if (i == this.listCursor) {
                        graphics.setColor(255, 0, 0);
                    }
                    final int index = (Integer)this.craftList.get(i);
                    // iconNumbers[type] picks the icon, so it must stay below iconCount
                    // (13).
                    graphics.drawImage(this.itemIcons[EquipmentData.iconNumbers[EquipmentData.craftResults[index][0]]], 40, 85 + 40 * i, 20);
                    graphics.drawString(EquipmentData.qualityPrefixes[EquipmentData.craftResults[index][1]] + EquipmentData.equipmentTypeNames[EquipmentData.craftResults[index][0]], 70, 85 + 40 * i, 20);
                }
            }
            else {
                for (int i = 0; i < this.visibleRows; ++i) {
                    graphics.drawImage(this.shopStringImage, 120, 80 + 40 * i, 17);
                }
                for (int i = 0; i < this.visibleRows; ++i) {
                    graphics.setColor(255, 255, 255);
                    if (i == this.listCursor) {
                        graphics.setColor(255, 0, 0);
                    }
                    final int index = (Integer)this.craftList.get(i + this.listScroll);
                    graphics.drawImage(this.itemIcons[EquipmentData.iconNumbers[EquipmentData.craftResults[index][0]]], 40, 85 + 40 * i, 20);
                    graphics.drawString(EquipmentData.qualityPrefixes[EquipmentData.craftResults[index][1]] + EquipmentData.equipmentTypeNames[EquipmentData.craftResults[index][0]], 70, 85 + 40 * i, 20);
                }
            }
        }
        else if (this.craftSub == 1) {
            graphics.setColor(255, 255, 255);
            graphics.drawString("装备制作", 120, 10, 17);
            // The cost step lists craftCostTables rows the same way the upgrade cost step does:
            // name at x 50, needed at 125, held at 200.
            final int index = (Integer)this.craftList.get(this.listCursor + this.listScroll);
            for (int j = 0; j < this.columnHeaders.length; ++j) {
                graphics.drawString(this.columnHeaders[j], 40 + 75 * j, 60, 20);
            }
            for (int k = 0; k < EquipmentData.craftCostTables[index].length; ++k) {
                if (EquipmentData.craftCostTables[index][k][0] == -1) {
                    graphics.drawString("金钱", 50, 90 + 30 * k, 17);
                    UiUtil.drawNumber(graphics, this.numberImage, EquipmentData.craftCostTables[index][k][1], 125, 96 + 30 * k, 20, 0);
                  UiUtil.drawNumber(graphics, this.numberImage, GameData.gold, 200, 96 + 30 * k, 20, 0);
                }
                else {
                    graphics.drawString(MaterialData.names[EquipmentData.craftCostTables[index][k][0]], 50, 90 + 30 * k, 17);
                    UiUtil.drawNumber(graphics, this.numberImage, EquipmentData.craftCostTables[index][k][1], 125, 96 + 30 * k, 20, 0);
                  UiUtil.drawNumber(graphics, this.numberImage, GameData.getItemCount(EquipmentData.craftCostTables[index][k][0]), 200, 96 + 30 * k, 20, 0);
                }
            }
            // The status line uses canCraft, the same test the confirm key uses.
            if (canCraft(index)) {
                graphics.setColor(255, 255, 255);
                graphics.drawString("可以进行制作.", 120, 240, 17);
            }
            else {
                graphics.setColor(255, 255, 255);
                graphics.drawString("材料不足,无法制作.", 120, 240, 17);
            }
        }
        else if (this.craftSub == 2) {
            graphics.setColor(255, 255, 255);
            graphics.drawString("装备制作", 120, 10, 17);
            graphics.drawString("恭喜你制作成功!", 120, 60, 17);
            graphics.drawString("你获得了物品:", 120, 90, 17);
            // Shows the same name the list built from craftResults.
            final int craftedIndex = (Integer)this.craftList.get(this.listCursor + this.listScroll);
            graphics.drawString(EquipmentData.qualityPrefixes[EquipmentData.craftResults[craftedIndex][1]] + EquipmentData.equipmentTypeNames[EquipmentData.craftResults[craftedIndex][0]], 120, 120, 17);
        }
        // The soft-key labels are drawn after every crafting step.
        graphics.setColor(255, 255, 255);
        UiUtil.drawSoftKeys(graphics, "确定", "返回");
    }

    /**
     * Same rule as canUpgrade over craftCostTables[index]: -1 rows test money and other rows
     * test material counts. An empty table returns true.
     */
    private static boolean canCraft(final int index)
    {
        // A money row compares gold with the amount. Any other row compares getItemCount for that
        // id. Needing 3 of a material while holding 2 returns false at that row.
        for (int i = 0; i < EquipmentData.craftCostTables[index].length; ++i) {
            if (EquipmentData.craftCostTables[index][i][0] == -1) {
                if (GameData.gold < EquipmentData.craftCostTables[index][i][1]) {
                    return false;
                }
            }
            else if (GameData.getItemCount(EquipmentData.craftCostTables[index][i][0]) < EquipmentData.craftCostTables[index][i][1]) {
                return false;
            }
        }
        return true;
    }
}
