/*
 * Shows the 3-column grid of riddles, lets the player pick an unlocked one and, after a new pair
 * opens, plays an unlock animation and grants that pair's rewards. Progress lives in static fields
 * (solved, unlocked, level, levelUp) shared by every instance. advanceLevel raises level and sets
 * levelUp, so the next load goes to state 3, where updateReward unlocks the pair, animates for 40
 * frames and then applies levelRewards[level-1]. Otherwise update moves through state 0 (reset
 * loading), 1 (wait for fade-in and load images) and 2 (selection).
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 谜题模式界面：选择谜题进行挑战，开启新关卡时发放奖励。
 */
public final class RiddleScreen extends Scene {
    /**
     * Number of riddles drawn; it matches the 12 entries of solved and unlocked.
     */
    public int levelCount = 12;
    public static boolean[] solved = new boolean[12];
    public static boolean[] unlocked;
    /**
     * Set by advanceLevel and cleared when the unlock animation ends; when it is true at load
     * time, the screen enters the reward flow.
     */
    public static boolean levelUp = false;
    /**
     * Count of riddle pairs opened after the first. Pair p covers indexes 2p and 2p+1, so at level
     * n pairs 0..n are open once the reward flow has run.
     */
    public static int level = 0;
    public Image riddleBack;
    public Image riddleSelect;
    public int state = 0;
    public int cursor = 0;
    public Image gemImage;
    public Sprite clearSprite;
    public Sprite solvedSprite;
    public Sprite lockSprite;
    public Sprite unlockSprite;
    public Image numberImage;
    public Sprite normalBack;
    public Image[] icons;
    /**
     * Cell i sits at (originX + (i%3)*columnSpacing, originY + (i/3)*rowSpacing), so cell 4 is at
     * (95,112).
     */
    public int originX = 25;
    public int originY = 47;
    public int columnSpacing = 70;
    public int rowSpacing = 65;
    /**
     * Frames elapsed in the unlock animation; reaching 40 ends it.
     */
    public int animFrame = 0;
    /**
     * 0 is the unlock animation and 1 is the reward list waiting for confirm.
     */
    public int rewardPhase = 0;

    /**
     * 各谜题关卡解锁奖励表，每关 4 项奖励，格式 [类型, 参数...]
     * type 1 = 道具 {1, 道具种类, 数量}
     * type 2 = 金币 {2, 数量}
     * type 0 = 无奖励（跳过）
     */
    public static final int[][][] levelRewards = new int[][][] {
            {{1, 0, 5}, {1, 1, 5}, {1, 2, 5}, {2, 1000}},
            {{1, 0, 6}, {1, 1, 6}, {1, 2, 6}, {2, 1500}},
            {{1, 0, 7}, {1, 1, 7}, {1, 2, 7}, {2, 1500}},
            {{1, 0, 8}, {1, 1, 8}, {1, 2, 8}, {2, 1500}},
            {{1, 0, 9}, {1, 1, 9}, {1, 2, 9}, {2, 1500}}
    };

    static {
        // The first pair starts open, matching what resetProgress restores.
        unlocked = new boolean[12];
        unlocked[0] = true;
        unlocked[1] = true;
    }

    /**
     * 重置游戏，全部谜题还原。
     */
    public static void resetProgress() {
        for (int i = 0; i < solved.length; ++i) {
            solved[i] = false;
        }
        for (int i = 0; i < unlocked.length; ++i) {
            unlocked[i] = false;
        }
        unlocked[0] = true;
        unlocked[1] = true;
        levelUp = false;
        level = 0;
    }

    /**
     * 当前两关均已完成且下两关尚未开启时，升级并标记开启动画。
     */
    public static void advanceLevel() {
        // level < 5 stops at the last pair (indexes 10 and 11). Example: with level 0, solved[0]
        // and solved[1] true and riddles 2 and 3 still locked, level becomes 1. The unlock flags
        // themselves are set later, in updateReward.
        if (level < 5
                && solved[2 * level] && solved[2 * level + 1]
                && !unlocked[2 * (level + 1)] && !unlocked[2 * (level + 1) + 1]) {
            ++level;
            levelUp = true;
        }
    }


    public final void update() {
        MusicPlayer.applyMusicSetting();
        if (GameData.fadingOut) {
            GameData.stepFadeOut();
            return;
        }
        switch (state) {
            case 0: {
                GameData.resetLoadingPanel();
                state = 1;
                break;
            }
            case 1: {
                if (GameData.fadingIn) {
                    GameData.stepFadeIn();
                    break;
                }
                loadAssets();
                GameData.fadingOut = true;
                // A pending level-up sends the screen to the reward flow instead of plain
                // selection.
                if (levelUp) {
                    state = 3;
                    break;
                }
                state = 2;
                break;
            }
            case 2: {
                handleSelect();
                break;
            }
            case 3: {
                updateReward();
                break;
            }
        }
    }

    public final void render(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (state) {
            case 1: {
                GameData.drawLoading(g);
                break;
            }
            case 2: {
                drawSelect(g);
                break;
            }
            case 3: {
                // State 3 paints the selection grid underneath, so the unlock animation and the
                // reward panel overlay it.
                drawSelect(g);
                drawReward(g);
                break;
            }
        }
        if (GameData.fadingOut) {
            GameData.drawFadeOut(g);
        }
    }

    /** 加载背景、宝石精灵与谜题图标资源 */
    private void loadAssets() {
        gemImage = UiUtil.loadImage("/littleGem.png");
        // One ui.png array is shared by the background and the reward panel sprite.
        Image[] uiImages = new Image[] {
                UiUtil.loadImage("/ui.png")
        };
        normalBack = new Sprite("/normalScreenBack.anu", uiImages);
        clearSprite = new Sprite("/battleWinScreen.anu", uiImages);
        clearSprite.setPosition(10, 30);
        solvedSprite = new Sprite("/jiangbei.anu", new Image[] {
                UiUtil.loadImage("/jiangbei0.png"),
                UiUtil.loadImage("/jiangbei1.png")
        });
        lockSprite = new Sprite("/close0.anu", new Image[] {
                UiUtil.loadImage("/close0.png")
        });
        unlockSprite = new Sprite("/close1.anu", new Image[] {
                UiUtil.loadImage("/image7.png"),
                UiUtil.loadImage("/close1.png"),
                UiUtil.loadImage("/close0.png")
        });
        riddleBack = UiUtil.loadImage("/riddleBack.png");
        riddleSelect = UiUtil.loadImage("/riddleSelect.png");
        // Loads icon0..icon12; drawReward indexes this array through MaterialData.iconNumbers and
        // uses icons[8] for gold.
        icons = new Image[13];
        for (int i = 0; i < 13; ++i) {
            icons[i] = UiUtil.loadImage("/icon" + i + ".png");
        }
        numberImage = UiUtil.loadImage("/num09.png");
    }


    private static void collectGarbage() {
        System.gc();
    }

    /** 谜题选择：上下左右移动，确认挑战或返回 */
    private void handleSelect() {
        // Key code 1028 moves up a row (3 cells) and 2304 moves down a row; 4112 and 8256 move one
        // cell. The cursor is clamped to 0..countUnlocked()-1, which works as an index bound
        // because riddles unlock in order from index 0. With 4 open and cursor 2, moving down
        // gives 5, which is clamped to 3.
        if (KeyState.consumeKey(1028)) {
            cursor -= 3;
            if (cursor < 0) {
                cursor = 0;
                return;
            }
            return;
        }
        if (KeyState.consumeKey(2304)) {
            cursor += 3;
            if (cursor >= countUnlocked()) {
                cursor = countUnlocked() - 1;
                return;
            }
            return;
        }
        if (KeyState.consumeKey(4112)) {
            --cursor;
            if (cursor < 0) {
                cursor = 0;
                return;
            }
            return;
        }
        if (KeyState.consumeKey(8256)) {
            ++cursor;
            if (cursor >= countUnlocked()) {
                cursor = countUnlocked() - 1;
                return;
            }
            return;
        }
        // If neither confirm key was pressed, only the right soft key is checked; it returns to
        // mode selection and resets the cursor.
        if (!KeyState.consumeKey(16416) && !KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
            if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                cursor = 0;
                state = 0;
                collectGarbage();
                GameData.fadingIn = true;
                GameCanvas.setScene(new ModeSelectScreen());
            }
            return;
        }
        state = 0;
        collectGarbage();
        GameData.fadingIn = true;
        GameCanvas.setScene(new StageScene(3, cursor));
    }

    /** 绘制谜题选择菜单：网格、已完成/未解锁标记 */
    private void drawSelect(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        normalBack.draw(g);
        g.setColor(255, 255, 255);
        g.drawString("谜题模式", 120, 10, 17);
        int i;
        for (i = 0; i < levelCount; ++i) {
            // Each cell's background is offset (-4,-5) and the selection frame (-9,-10) from the
            // cell origin, around the 48-pixel 8x8 preview.
            g.drawImage(riddleBack, this.originX + i % 3 * this.columnSpacing - 4,
                    this.originY + i / 3 * this.rowSpacing - 5, 20);
        }
        g.drawImage(riddleSelect, this.originX + this.cursor % 3 * this.columnSpacing - 9,
                this.originY + this.cursor / 3 * this.rowSpacing - 10, 20);
        for (i = 0; i < levelCount; ++i) {
            for (int j = 0; j < 8; ++j) {
                for (int k = 0; k < 8; ++k) {
                    // Each riddle has an 8x8 preview from layouts. -1 marks an empty cell; any
                    // other value selects a 6-pixel-wide column of gemImage.
                    if (MaterialMixTable.layouts[i][j][k] == -1) continue;
                    g.drawRegion(gemImage, MaterialMixTable.layouts[i][j][k] * 6, 0, 6, 6, 0, this.originX + i % 3 * this.columnSpacing + k * 6,
                            this.originY + i / 3 * this.rowSpacing + j * 6, 20);
                }
            }
        }
        // The sprite is advanced once per frame and then drawn at every solved cell, so all solved
        // markers animate in step.
        solvedSprite.advance();
        for (i = 0; i < levelCount; ++i) {
            if (!solved[i]) continue;
            solvedSprite.setPosition(this.originX + i % 3 * this.columnSpacing + 30,
                    this.originY + i / 3 * this.rowSpacing + 30);
            solvedSprite.draw(g);
        }
        // Locked cells get the lock sprite on top of their preview.
        for (i = 0; i < levelCount; ++i) {
            if (unlocked[i]) continue;
            lockSprite.setPosition(this.originX + i % 3 * this.columnSpacing,
                    this.originY + i / 3 * this.rowSpacing);
            lockSprite.draw(g);
        }
        g.setColor(255, 255, 255);
        UiUtil.drawSoftKeys(g, "挑战", "返回");
    }

    /**
     * Counts open riddles; since they open in order from index 0, the count is also one past the
     * last open index.
     */
    private static int countUnlocked() {
        int n = 0;
        for (int i = 0; i < unlocked.length; ++i) {
            if (unlocked[i]) {
                ++n;
            }
        }
        return n;
    }

    /** 开启新关卡：先播放解锁动画，确认后发放奖励 */
    private void updateReward() {
        System.out.println("openRiddleState = " + this.rewardPhase);
        if (this.rewardPhase == 0) {
            // The flags are set on the first frame, so drawSelect already skips the lock sprite on
            // the new pair while unlockSprite plays over it.
            unlocked[level * 2] = true;
            unlocked[level * 2 + 1] = true;
            ++this.animFrame;
            unlockSprite.advance();
            if (this.animFrame < 40) {
                return;
            }
            this.animFrame = 0;
            // levelUp is cleared when the animation ends, before the rewards are confirmed.
            levelUp = false;
            this.rewardPhase = 1;
            return;
        }
        if (this.rewardPhase != 1) {
            return;
        }
        if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
            System.out.println("willOpenRiddle = " + level);
            // advanceLevel has already incremented level, so the reward row is level-1. For
            // example, level 1 uses row 0: 5 each of kinds 0, 1 and 2, plus 1000 added to
            // GameData.gold.
            for (int i = 0; i < levelRewards[level - 1].length; ++i) {
                if (levelRewards[level - 1][i][0] == 0) continue;
                if (levelRewards[level - 1][i][0] == 1) {
                    // isNew stays true only when no existing entry has this kind. Every matching
                    // entry gets the count added, and a new SkillIcon is appended only if none
                    // matched.
                    boolean isNew = true;
                    for (int j = 0; j < GameData.itemList.size; ++j) {
                        SkillIcon item = (SkillIcon) GameData.itemList.get(j);
                        if (item.kind != levelRewards[level - 1][i][1]) continue;
                        item.addCount(levelRewards[level - 1][i][2]);
                        isNew = false;
                    }
                    if (!isNew) continue;
                    GameData.itemList.add(new SkillIcon(levelRewards[level - 1][i][1], levelRewards[level - 1][i][2]));
                    continue;
                }
                if (levelRewards[level - 1][i][0] != 2) continue;
                GameData.gold += levelRewards[level - 1][i][1];
            }
            System.out.println("020202002");
            // rewardPhase returns to 0 so the next level-up starts with the animation again.
            this.rewardPhase = 0;
            state = 2;
        }
    }

    /** 绘制奖励动画或奖励列表 */
    private void drawReward(Graphics g) {
        if (this.rewardPhase == 0) {
            // level*2 % 3 is evaluated as (level*2) % 3. For level 1, cells 2 and 3 land at
            // (165,47) and (25,112).
            unlockSprite.setPosition(this.originX + level * 2 % 3 * this.columnSpacing,
                    this.originY + level * 2 / 3 * this.rowSpacing);
            unlockSprite.draw(g);
            unlockSprite.setPosition(this.originX + (level * 2 + 1) % 3 * this.columnSpacing,
                    this.originY + (level * 2 + 1) / 3 * this.rowSpacing);
            unlockSprite.draw(g);
            return;
        }
        if (this.rewardPhase != 1) {
            return;
        }
        clearSprite.draw(g);
        g.setColor(255, 255, 255);
        g.drawString("你开启了新的关卡!", 120, 60, 17);
        g.drawString("你获得了以下道具:", 120, 90, 17);
        // Each reward row is 30 pixels below the previous one, starting at y=120, and its number
        // is drawn 6 pixels lower than its text.
        for (int i = 0; i < levelRewards[level - 1].length; ++i) {
            if (levelRewards[level - 1][i][0] == 0) continue;
            if (levelRewards[level - 1][i][0] == 1) {
                g.drawImage(icons[MaterialData.iconNumbers[levelRewards[level - 1][i][1]]], 40,
                        120 + i * 30, 20);
                g.drawString(MaterialData.names[levelRewards[level - 1][i][1]], 70, 120 + i * 30, 20);
                g.drawString("数量:", 150, 120 + i * 30, 20);
                UiUtil.drawNumber(g, numberImage, levelRewards[level - 1][i][2], 195,
                        126 + i * 30, 20, 0);
                continue;
            }
            if (levelRewards[level - 1][i][0] != 2) continue;
            g.drawImage(icons[8], 40, 120 + i * 30, 20);
            g.drawString("金币：", 70, 120 + i * 30, 20);
            UiUtil.drawNumber(g, numberImage, levelRewards[level - 1][i][1], 125,
                    126 + i * 30, 20, 0);
        }
    }
}
