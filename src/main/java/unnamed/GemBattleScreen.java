/*
 * Runs a turn-based match-three battle on an 8×8 gem board: update() drives a static state number
 * through input and swap animation, line detection, clearing and scoring, falling and refilling,
 * turn change and a win check, and paint() draws whatever that state shows. A valid swap leads to
 * findMatches, clearMatches, prepareFall and updateFall, and updateFall hands back to findMatches,
 * so cascades repeat until no line remains and nextTurn picks the next mover. Clearing lowers five
 * counters per side, and state 11 ends the battle when one side's counters are all zero. The
 * enemy's swap comes from computeAiSwap, which also answers whether any swap exists.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import bin.gameclient.GameClient;

public final class GemBattleScreen {
    /**
     * Eight (row delta, column delta) steps to the cells around a cell, diagonals included;
     * clearMatches queues each in-bounds, non-empty one into singleRemovals when an exploding
     * skull is cleared.
     */
    private int[][] neighborOffsets;
    /**
     * Screen points that particles fly to, indexed kind + turn * 6: entries 0–5 sit at y 172
     * beside the player's counters drawn at y 169–176, and entries 6–11 at y 8 beside the enemy's
     * at y 5–12. The x values 28 + 27k line up with the counter icons drawn at 25 + 27k, and
     * entries 5 and 11 serve kind 5.
     */
    private int[][] gemTargets;
    /**
     * Indexed board[row][col]; every Point in this class keeps the row in x and the column in y,
     * while a gem's pixel posX follows the column and posY the row.
     */
    private Gem[][] board;
    private Image[] gemImages;
    private Image digitsImage;
    private Image smallGemImage;
    private Image cursorImage;
    private Image selectUpImage;
    private Image selectLeftImage;
    /**
     * Clear-effect animations indexed by a cell's clearEffect value; paint draws them over emptied
     * cells during state 2, and clearMatches times its phase 1 by the frame count of slot 1.
     */
    private Animation[] anims;
    public static Random random = new Random();
    private int rows;
    private int cols;
    /**
     * Step of the battle state machine that update() switches on and paint() mirrors; static, so
     * all instances share it and it keeps its value between battles unless init() sets it.
     */
    private static int state = 0;
    private Level[] sides;
    /**
     * Side to move, 0 for the player and 1 for the enemy; it also selects sides[turn],
     * bonusCounts[turn] and which half of gemTargets particles use.
     */
    private static int turn = 0;
    private ParticleSystem effects;
    private static int enemyId = 0;
    private int mode;
    private int level;
    private static boolean isDuel = false;
    private TextScroller help;
    /**
     * Five per-kind counters for each side. Clearing kinds 0–4 on the player's turn lowers
     * playerCounts and on the enemy's turn lowers enemyCounts, while clearing skulls raises the
     * other side's five; state 11 reads all-zero playerCounts as a player win and all-zero
     * enemyCounts as a loss.
     */
    private int[] playerCounts;
    private int[] enemyCounts;
    /**
     * Copied into every counter by init(); public and static, so a new value must be set before
     * init() to take effect.
     */
    public static int playerStartCount = 30;
    public static int enemyStartCount = 30;
    /**
     * Player's board cursor, x = row and y = column, kept within 0–7 by the key handling in
     * update().
     */
    private Point cursor;
    /**
     * Swap sub-step inside state 0: 0 choose a cell, 1 choose a neighbour, 2 show the verdict, 3
     * slide the two gems; the enemy's path goes straight from 0 to 3.
     */
    private int swapState;
    /**
     * The two cells being swapped; slot 0 is the cell picked first and is the one swapDirection
     * and the slide treat as moving toward slot 1.
     */
    private Point[] swapPositions;
    private boolean swapValid;
    private int swapTick;
    /**
     * Result of swapDirection for the current pair: 0 and 1 slide along a column (rows change), 2
     * and 3 along a row, and -1 moves nothing.
     */
    private int swapType;
    /**
     * Pixels each gem moves per update while sliding; four updates make a 20-pixel slide before
     * both gems are snapped to their cells.
     */
    private int swapSpeed;
    private int flickFrame;
    private int flickTick;
    /**
     * Point[] runs of three or more same-kind cells in one row or column, filled by findMatches
     * and emptied by clearMatches; a cell where a row run and a column run cross belongs to both
     * groups.
     */
    private LinkedBuffer matchGroups;
    /**
     * Extra cells cleared one by one, queued by exploding skulls; clearMatches may append while
     * iterating it, which is how explosions chain.
     */
    private LinkedBuffer singleRemovals;
    private int clearPhase;
    private int clearTick;
    private boolean countsForScore;
    /**
     * Per side [turn][kind] amounts added when that side's counter drops in clearMatches; paint
     * shows counter + bonus, and the clamp in clearMatches keeps that sum unchanged by a clear.
     */
    public static int[][] bonusCounts = {new int[5], new int[5]};
    /**
     * Per side count of kind-5 gems removed through singleRemovals.
     */
    public static int[] explosionCounts = new int[2];
    /**
     * Percent chances for kinds 0–7 used by randomGemKind; they add up to 100.
     */
    private int[] gemWeights;
    /**
     * Per column, the new gems that drop in from above the board in state 5; prepareFall builds
     * one gem for each empty cell of the column.
     */
    private LinkedBuffer[] columnGems;
    /**
     * fallCounts[row][col] is the number of empty cells below that cell in its column, i.e. how
     * many rows its content drops.
     */
    private int[][] fallCounts;
    private int fallPhase;
    private int fallStep;
    /**
     * Pixels covered by the current fall plus one step; it starts at fallStep, and when a fall
     * ends it is reset to 0 and then raised by fallStep, so every fall starts at 9.
     */
    private int fallOffset;
    /**
     * Largest drop in rows for this fall over both existing cells and new gems; the fall animation
     * stops once fallOffset covers it.
     */
    private int maxFall;
    /**
     * State that state 11 moves to when nobody has won; state 13 sets it to 12 so the win check is
     * followed by nextTurn.
     */
    private int returnState;
    private boolean playerWon;
    private int resultPhase;
    private int resultTick;
    /**
     * The four orthogonal neighbours as (row delta, column delta), tried in turn by computeAiSwap.
     */
    private int[][] swapDirections;
    /**
     * Set by computeAiSwap when its best swap makes a line of four or more.
     */
    private boolean aiBigCombo;
    /**
     * Keeps the enemy from choosing a new swap on every update of one move; nextTurn clears it
     * when play resumes in state 0.
     */
    private boolean aiMoved;
    /**
     * FloatingText labels drawn over the board; static, recreated by init() and aged by
     * updateMessages on every update.
     */
    private static LinkedBuffer messages;
    private static boolean showMessages = true;
    private String[] menuItems;
    private int menuIndex;
    /**
     * Page of the state-25 menu: 0 list, 1 save prompt, 2 sound, 3 help, 4 quit, 5 saved notice, 6
     * saving.
     */
    private int menuPage;
    private boolean soundChoice;
    private Animation menuCursor;
    private Image menuBack;

    /**
     * Sets up lookup tables and animation defaults; images, counters, the board and the sides are
     * only created by init(), so paint() and update() need init() to have run first.
     */
    public GemBattleScreen() {
        this.neighborOffsets = new int[][]{new int[]{0, 1}, new int[]{0, -1}, new int[]{1, 0}, new int[]{-1, 0}, new int[]{1, 1}, new int[]{1, -1}, new int[]{-1, 1}, new int[]{-1, -1}};
        this.gemTargets = new int[][]{new int[]{28, 172}, new int[]{55, 172}, new int[]{82, 172}, new int[]{109, 172}, new int[]{136, 172}, new int[]{216, 252}, new int[]{28, 8}, new int[]{55, 8}, new int[]{82, 8}, new int[]{109, 8}, new int[]{136, 8}, new int[]{217, 18}};
        this.mode = 0;
        this.level = 0;
        this.help = new TextScroller(120, 125, "/help.txt");
        int[] gemColors = {16711680, 16776960, 255, 65280, 16711935};
        this.cursor = new Point();
        this.swapState = 0;
        this.swapPositions = new Point[2];
        this.swapTick = 0;
        this.swapType = 0;
        this.swapSpeed = 5;
        this.flickFrame = 0;
        this.flickTick = 0;
        this.matchGroups = new LinkedBuffer();
        this.singleRemovals = new LinkedBuffer();
        this.clearPhase = 0;
        this.clearTick = 0;
        this.countsForScore = true;
        this.gemWeights = new int[]{15, 15, 15, 15, 15, 15, 7, 3};
        this.columnGems = new LinkedBuffer[8];
        this.fallCounts = new int[8][8];
        this.fallPhase = 0;
        this.fallStep = 9;
        this.fallOffset = this.fallStep;
        this.maxFall = 0;
        String[][] buffLabels = {{"物伤上升", "法伤上升", "防御上升", "骷髅上升", "暴击上升"},
                {"物伤下降", "法伤下降", "防御下降", "骷髅下降", "暴击下降"}};
        this.returnState = 0;
        String[] statLabels = {"力量", "敏捷", "智力", "体力", "士气"};
        this.playerWon = false;
        this.resultPhase = 0;
        this.resultTick = 0;
        this.swapDirections = new int[][]{new int[]{-1, 0}, new int[]{1, 0}, new int[]{0, -1}, new int[]{0, 1}};
        this.aiBigCombo = false;
        this.aiMoved = false;
        new LinkedBuffer();
        new LinkedBuffer();
        this.menuItems = new String[]{"继续游戏", "声音设置", "游戏帮助", "主菜单"};
        this.menuIndex = 0;
        this.menuPage = 0;
        this.soundChoice = false;
    }

    /**
     * Prepares a battle: newMode 4 is played as mode 0 with isDuel set; counters, images,
     * animations, the board and the sides are built, and the static state is moved to 13 only for
     * a non-duel mode 0. Mode 3 leaves the board's cells null and keeps the current turn, other
     * modes fill a line-free board and start on the player's turn, and sides[1] is created only
     * for modes 0 and 2.
     */
    public final void init(int newMode, int newLevel, int newEnemyId, int background) {
        isDuel = false;
        // Checked before mode is stored, so the rest of the class only ever sees mode 0 for a
        // duel.
        if (newMode == 4) {
            newMode = 0;
            isDuel = true;
        }

        // Both sides' five counters start from the public static start counts.
        this.playerCounts = new int[5];
        this.enemyCounts = new int[5];

        for (int index = 0; index < this.playerCounts.length; ++index) {
            this.playerCounts[index] = playerStartCount;
        }

        for (int index = 0; index < this.enemyCounts.length; ++index) {
            this.enemyCounts[index] = enemyStartCount;
        }

        enemyId = newEnemyId;
        messages = new LinkedBuffer();
        this.mode = newMode;
        this.level = newLevel;
        this.gemImages = new Image[8];

        // Loads /a0.png to /a7.png; paint uses index 7 for a falling exploding skull (type 6,
        // level 1) and the other indexes by type.
        for (int index = 0; index < this.gemImages.length; ++index) {
            this.gemImages[index] = ImageLoader.getImage((new StringBuffer("/a")).append(index).append(".png").toString());
        }

        ImageLoader.getImage("/semi.png");
        this.digitsImage = ImageLoader.getImage("/num09.png");
        this.smallGemImage = ImageLoader.getImage("/smallGemBright.png");
        new Animation("/battleWinScreen.anu", new Image[]{ImageLoader.getImage("/ui.png")});
        new Animation("/battleWinScreen.anu", new Image[]{ImageLoader.getImage("/ui.png")});
        this.menuBack = ImageLoader.getImage("/menuStringBack.png");
        this.menuCursor = new Animation("/menuSelect.anu", new Image[]{ImageLoader.getImage("/menuSelect.png")});
        this.menuCursor.setPosition(120, 75);
        this.anims = new Animation[4];
        // both clear animations share this one image array
        Image[] clearImages = new Image[]{ImageLoader.getImage("/image14.png")};
        this.anims[1] = new Animation("/anu15.anu", clearImages);
        clearImages[0] = ImageLoader.getImage("/gemDelete.png");
        this.anims[2] = new Animation("/gemDelete.anu", clearImages);
        this.cursorImage = ImageLoader.getImage("/gemSelect.png");
        this.selectUpImage = ImageLoader.getImage("/selectGemUp.png");
        this.selectLeftImage = ImageLoader.getImage("/selectGemLeft.png");
        this.effects = new ParticleSystem();
        this.effects.init();
        // random is public and static; replacing it and seeding it from the clock here gives each
        // battle a different board and refill sequence.
        random = new Random();
        random.setSeed(System.currentTimeMillis());
        this.cols = 8;
        this.rows = 8;
        this.board = new Gem[this.rows][this.cols];
        if (this.mode != 3) {
            this.fillBoard();
        }

        this.sides = new Level[2];
        this.sides[0] = new Level(GameStore.saveData);
        // Only modes 0 and 2 have an enemy Level; code that indexes sides[1] relies on one of
        // those modes.
        if (this.mode == 0 || this.mode == 2) {
            this.sides[1] = new Level(enemyId);
        }

        // turn is static, so mode 3 continues with whichever side last moved.
        if (this.mode != 3) {
            turn = 0;
        }

        // State 13 runs the win check and then nextTurn before the first input; in other cases
        // state keeps its previous static value.
        if (this.mode == 0 && !isDuel) {
            state = 13;
            showMessage("战斗开始", 88, 80);
        }

    }

    /**
     * Draws one frame from the state update() leaves: background and soft keys, each occupied
     * cell's sprite at its posX/posY, both sides' counters, a state-specific layer, then floating
     * messages and particles, so later layers cover earlier ones. Sprite and clear-effect frames
     * are advanced here, so their speed follows the paint rate.
     */
    public final void paint(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(255, 255, 255);
        GameUtil.drawSoftKeys(graphics, "确定", "菜单");

        // Empty cells (type -1) are skipped; during swaps and falls the moving cells show their
        // motion through posX/posY, which update() changes.
        for (int row = 0; row < this.board.length; ++row) {
            for (int col = 0; col < this.board[0].length; ++col) {
                if (this.board[row][col].type != -1) {
                    // An exploding skull uses sequence 7 instead of its type 6.
                    if (this.board[row][col].type == 6 && this.board[row][col].level == 1) {
                        this.board[row][col].sprite.setPosition(this.board[row][col].posX, this.board[row][col].posY);
                        this.board[row][col].sprite.setSequence(7);
                        this.board[row][col].sprite.draw(graphics);
                        // playingAnimation runs the sprite to its last frame and then clears;
                        // update() sets it on the cursor cell every frame during selection, so
                        // that gem keeps animating.
                        if (this.board[row][col].playingAnimation) {
                            if (this.board[row][col].sprite.model.frame == this.board[row][col].sprite.model.frameCount - 1) {
                                this.board[row][col].playingAnimation = false;
                            }

                            this.board[row][col].sprite.model.advance();
                        }
                    } else {
                        this.board[row][col].sprite.setPosition(this.board[row][col].posX, this.board[row][col].posY);
                        this.board[row][col].sprite.setSequence(this.board[row][col].type);
                        this.board[row][col].sprite.draw(graphics);
                        if (this.board[row][col].playingAnimation) {
                            if (this.board[row][col].sprite.model.frame == this.board[row][col].sprite.model.frameCount - 1) {
                                this.board[row][col].playingAnimation = false;
                            }

                            this.board[row][col].sprite.model.advance();
                        }
                    }
                }
            }
        }

        // Each counter shows counts[k] + bonusCounts[side][k]; the icon is the k-th 10-pixel slice
        // of smallGemImage at x 25 + 27k, with the player's row at y 169 and digits at y 176.
        // Anchor 20 here and below is TOP|LEFT.
        for (int index = 0; index < this.playerCounts.length; ++index) {
            graphics.drawRegion(this.smallGemImage, index * 10, 0, 10, 10, 0, 25 + index * 27, 169, 20);
            GameUtil.drawDigits(graphics, this.digitsImage, this.playerCounts[index] + bonusCounts[0][index], 35 + index * 27, 176, 20, 0);
        }

        // Same layout for the enemy at the top: icons at y 5, digits at y 12.
        for (int index = 0; index < this.enemyCounts.length; ++index) {
            graphics.drawRegion(this.smallGemImage, index * 10, 0, 10, 10, 0, 25 + index * 27, 5, 20);
            GameUtil.drawDigits(graphics, this.digitsImage, this.enemyCounts[index] + bonusCounts[1][index], 35 + index * 27, 12, 20, 0);
        }

        switch (state) {
            case 0:
                // In state 0, anchor 17 is TOP|HCENTER.
                if (this.swapState == 0) {
                    this.drawCursor(graphics);
                } else if (this.swapState == 1) {
                    // flickTick cycles 0–5 and flickFrame is 1 only on ticks 0 and 1, so for two
                    // of every six frames the four arrows sit 3 pixels further out.
                    ++this.flickTick;
                    if (this.flickTick == 6) {
                        this.flickTick = 0;
                    }

                    if (this.flickTick >= 2) {
                        this.flickFrame = 0;
                    } else {
                        this.flickFrame = 1;
                    }

                    // Arrows around the first cell: the left and up images are drawn as loaded on
                    // the left and top, and drawRegion with transform 2 (TRANS_MIRROR) and 1
                    // (TRANS_MIRROR_ROT180) gives the right and bottom ones.
                    graphics.drawImage(this.selectLeftImage, -5 + this.flickFrame % 2 * -3 + GameConstants.boardX + this.swapPositions[0].y * UiMetrics.itemWidth, 5 + GameConstants.boardY + this.swapPositions[0].x * UiMetrics.itemHeight, 20);
                    graphics.drawImage(this.selectUpImage, 5 + GameConstants.boardX + this.swapPositions[0].y * UiMetrics.itemWidth, -5 + this.flickFrame % 2 * -3 + GameConstants.boardY + this.swapPositions[0].x * UiMetrics.itemHeight, 20);
                    graphics.drawRegion(this.selectLeftImage, 0, 0, this.selectLeftImage.getWidth(), this.selectLeftImage.getHeight(), 2, 20 + this.flickFrame % 2 * 3 + GameConstants.boardX + this.swapPositions[0].y * UiMetrics.itemWidth, 5 + GameConstants.boardY + this.swapPositions[0].x * UiMetrics.itemHeight, 20);
                    graphics.drawRegion(this.selectUpImage, 0, 0, this.selectUpImage.getWidth(), this.selectUpImage.getHeight(), 1, 5 + GameConstants.boardX + this.swapPositions[0].y * UiMetrics.itemWidth, 20 + this.flickFrame % 2 * 3 + GameConstants.boardY + this.swapPositions[0].x * UiMetrics.itemHeight, 20);
                    graphics.setColor(255, 0, 0);
                } else if (this.swapState == 2 && !this.swapValid) {
                    graphics.setColor(255, 0, 0);
                    graphics.drawString("不能交换", 88, 80 - this.swapTick, 17);
                }
                break;
            case 2:
                // Phase 0 rewinds both clear animations so each clear starts at frame 0; phase 1
                // draws them over every emptied cell and advances them once per paint.
                if (this.clearPhase == 0) {
                    this.anims[1].setFrame(0);
                    this.anims[2].setFrame(0);
                } else if (this.clearPhase == 1) {
                    for (int row = 0; row < this.board.length; ++row) {
                        for (int col = 0; col < this.board[0].length; ++col) {
                            if (this.board[row][col].type == -1 && this.board[row][col].clearEffect != -1 && this.board[row][col].clearEffect != 0) {
                                this.anims[this.board[row][col].clearEffect].setPosition(GameConstants.boardX + col * UiMetrics.itemWidth, GameConstants.boardY + row * UiMetrics.itemHeight);
                                this.anims[this.board[row][col].clearEffect].draw(graphics);
                            }
                        }
                    }

                    // Cells with clearEffect 0 are drawn in this second pass so that effect lies
                    // above the others.
                    for (int row = 0; row < this.board.length; ++row) {
                        for (int col = 0; col < this.board[0].length; ++col) {
                            if (this.board[row][col].type == -1 && this.board[row][col].clearEffect == 0) {
                                this.anims[this.board[row][col].clearEffect].setPosition(GameConstants.boardX + col * UiMetrics.itemWidth, GameConstants.boardY + row * UiMetrics.itemHeight);
                                this.anims[this.board[row][col].clearEffect].draw(graphics);
                            }
                        }
                    }

                    this.anims[1].renderer.advanceFrame();
                    this.anims[2].renderer.advanceFrame();
                }
                break;
            case 5:
                // New gems from columnGems are drawn with plain images while falling, image 7
                // standing for an exploding skull; mode 3 creates none.
                if (this.fallPhase == 0) {
                    if (this.mode != 3) {
                        for (int col = 0; col < this.columnGems.length; ++col) {
                            for (int index = 0; index < this.columnGems[col].getSize(); ++index) {
                                Gem gem = (Gem) this.columnGems[col].get(index);
                                if (gem.type == 6 && gem.level == 1) {
                                    graphics.drawImage(this.gemImages[7], gem.posX, gem.posY, 20);
                                } else {
                                    graphics.drawImage(this.gemImages[gem.type], gem.posX, gem.posY, 20);
                                }
                            }
                        }
                    }
                } else if (this.fallPhase == 1 && this.mode != 3) {
                    for (int col = 0; col < this.columnGems.length; ++col) {
                        for (int index = 0; index < this.columnGems[col].getSize(); ++index) {
                            Gem gem = (Gem) this.columnGems[col].get(index);
                            if (gem.type == 6 && gem.level == 1) {
                                graphics.drawImage(this.gemImages[7], gem.posX, gem.posY, 20);
                            } else {
                                graphics.drawImage(this.gemImages[gem.type], gem.posX, gem.posY, 20);
                            }
                        }
                    }
                }
                break;
            case 6:
                this.drawCursor(graphics);
                break;
            case 9:
                // The results screen blanks the whole frame; only modes 0 and 2 get a verdict
                // text.
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 240, 320);
                if (this.mode == 0 || this.mode == 2) {
                    if (this.playerWon) {
                        graphics.setColor(255, 255, 255);
                        graphics.drawString("恭喜你获得了胜利!", 88, 80, 17);
                    } else {
                        graphics.setColor(255, 255, 255);
                        graphics.drawString("对不起,你失败了!", 88, 80, 17);
                    }
                }
                break;
            case 20:
                graphics.setColor(255, 0, 0);
                graphics.fillRect(0, 0, 240, 70);
                graphics.setColor(0, 0, 0);
                graphics.drawString("没有可以交换的棋子", 120, 30, 17);
                break;
            case 25:
                // in-game menu pages
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 240, 320);
                // Each page matches a menuPage branch in update(); list rows are 35 pixels apart
                // and the cursor animation is moved to the selected row every frame.
                if (this.menuPage == 0) {
                    graphics.setColor(255, 255, 255);

                    for (int index = 0; index < this.menuItems.length; ++index) {
                        graphics.drawImage(this.menuBack, 88, 18 + 5 + index * 35, 17);
                        graphics.drawString(this.menuItems[index], 88, 13 + 15 + index * 35, 17);
                    }

                    this.menuCursor.renderer.advanceFrame();
                    this.menuCursor.setPosition(88, 13 + 12 + this.menuIndex * 35);
                    this.menuCursor.draw(graphics);
                    graphics.setColor(255, 255, 255);
                    // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT for the two soft-key
                    // labels.
                    graphics.drawString("确定", 10, 204, 36);
                    graphics.drawString("返回", 166, 204, 40);
                } else if (this.menuPage == 1) {
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("保存游戏", 88, 13 + 12, 17);
                    graphics.drawString("是否要记录游戏?", 88, 80, 17);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("确定", 10, 204, 36);
                    graphics.drawString("返回", 166, 204, 40);
                } else if (this.menuPage == 2) {
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("声音设置", 88, 13 + 12, 17);
                    graphics.drawString("是否要开启声音?", 88, 80, 17);
                    if (this.soundChoice) {
                        graphics.setColor(255, 0, 0);
                        graphics.drawString("是", 48, 140, 17);
                        graphics.setColor(255, 255, 255);
                        graphics.drawString("否", 128, 140, 17);
                    } else {
                        graphics.setColor(255, 255, 255);
                        graphics.drawString("是", 48, 140, 17);
                        graphics.setColor(255, 0, 0);
                        graphics.drawString("否", 128, 140, 17);
                    }

                    graphics.setColor(255, 255, 255);
                    graphics.drawString("确定", 10, 204, 36);
                    graphics.drawString("返回", 166, 204, 40);
                } else if (this.menuPage == 3) {
                    System.out.println("1000000000000000000");
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("游戏帮助", 88, 13 + 12, 17);
                    this.help.paint(graphics, 20, 50);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("返回", 166, 204, 40);
                } else if (this.menuPage == 4) {
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("退出游戏", 88, 13 + 12, 17);
                    graphics.drawString("是否确定退出游戏?", 88, 80, 17);
                    graphics.drawString("建议退出前进行记录.", 88, 120, 17);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("确定", 10, 204, 36);
                    graphics.drawString("返回", 166, 204, 40);
                } else if (this.menuPage == 5) {
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("记录成功.", 88, 80, 17);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("返回", 166, 204, 40);
                } else if (this.menuPage == 6) {
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("记录中,请稍后...", 88, 80, 17);
                }
                break;
            default:
                break;
        }

        // Each message rises one pixel per update because updateMessages raises frame, which is
        // subtracted from textY.
        if (showMessages) {
            for (int index = 0; index < messages.getSize(); ++index) {
                FloatingText message = (FloatingText) messages.get(index);
                // white outline, then the red text on top
                graphics.setColor(255, 255, 255);
                graphics.drawString(message.label, message.textX + 1, message.textY - message.frame, 17);
                graphics.drawString(message.label, message.textX, message.textY - message.frame + 1, 17);
                graphics.drawString(message.label, message.textX + 1, message.textY - message.frame + 1, 17);
                graphics.drawString(message.label, message.textX - 1, message.textY - message.frame, 17);
                graphics.drawString(message.label, message.textX, message.textY - message.frame - 1, 17);
                graphics.drawString(message.label, message.textX - 1, message.textY - message.frame - 1, 17);
                graphics.drawString(message.label, message.textX - 1, message.textY - message.frame + 1, 17);
                graphics.drawString(message.label, message.textX + 1, message.textY - message.frame - 1, 17);
                graphics.setColor(255, 0, 0);
                graphics.drawString(message.label, message.textX, message.textY - message.frame, 17);
            }
        }

        ParticleSystem manager = this.effects;

        // Scans all 200 particle slots; a slot whose element 3 is 1 is drawn centred (anchor 3,
        // HCENTER|VCENTER) at elements 0 and 1, with the image chosen by element 2.
        for (int index = 0; index < 200; ++index) {
            if (manager.particles[index][3] == 1) {
                graphics.drawImage(manager.particleImages[manager.particles[index][2]], manager.particles[index][0], manager.particles[index][1], 3);
            }
        }

    }

    /**
     * Advances the battle one step for the current state, then always ages messages, updates
     * particles and calls KeyState.reset(). Keys are read with consumeKey, and the first branch
     * that consumes a key takes it, so the order of checks decides which action a key triggers.
     */
    public final void update() {
        // The NUM3 key ends the battle at once as a player win, from any state.
        if (KeyState.consumeKey(KeyState.NUM3_PRESSED)) {
            this.playerWon = true;
            state = 9;
        }

        switch (state) {
            case 0:
                // On the enemy's turn the swap is chosen once per move; the same update then
                // reaches the turn != 0 branch below with swapState 0 and starts the slide.
                if (turn == 1 && !this.aiMoved) {
                    System.out.println("电脑的AI判断");
                    this.aiMoved = true;
                    this.swapPositions = this.computeAiSwap();
                    if (this.aiBigCombo) {
                    }
                } else if (this.swapState == 0 && this.mode != 3 && KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                    state = 25;
                }

                if (state == 0) {
                    if (turn == 0) {
                        // Selection: the cursor cell animates, direction keys move the cursor
                        // inside the board, and the pick key copies it into swapPositions[0]; on
                        // any other update null is stored there, so swapState stays 0.
                        if (this.swapState == 0) {
                            this.board[this.cursor.x][this.cursor.y].playingAnimation = true;
                            Point picked;
                            // Key 1028 lowers the row and 2304 raises it, 4112 lowers the column
                            // and 8256 raises it, 16416 picks the cell; only the first of these
                            // that is consumed acts.
                            if (KeyState.consumeKey(1028)) {
                                this.cursor.x--;
                                if (this.cursor.x < 0) {
                                    this.cursor.x = 0;
                                }

                                picked = null;
                            } else if (KeyState.consumeKey(2304)) {
                                this.cursor.x++;
                                if (this.cursor.x > this.board.length - 1) {
                                    this.cursor.x = this.board.length - 1;
                                }

                                picked = null;
                            } else if (KeyState.consumeKey(4112)) {
                                this.cursor.y--;
                                if (this.cursor.y < 0) {
                                    this.cursor.y = 0;
                                }

                                picked = null;
                            } else if (KeyState.consumeKey(8256)) {
                                this.cursor.y++;
                                if (this.cursor.y > this.board[0].length - 1) {
                                    this.cursor.y = this.board[0].length - 1;
                                }

                                picked = null;
                            } else if (KeyState.consumeKey(16416)) {
                                picked = new Point();
                                picked.x = this.cursor.x;
                                picked.y = this.cursor.y;
                            } else {
                                picked = null;
                            }

                            this.swapPositions[0] = picked;
                            if (this.swapPositions[0] != null) {
                                System.out.println((new StringBuffer("swapGem[0].x = ")).append(this.swapPositions[0].x).toString());
                                System.out.println((new StringBuffer("swapGem[0].y = ")).append(this.swapPositions[0].y).toString());
                            }

                            if (this.swapPositions[0] != null) {
                                this.swapState = 1;
                            }
                        } else if (this.swapState == 1) {
                            // swapPositions[1] is cleared each update and set only when a
                            // direction key names a neighbour inside the board, so the state waits
                            // here until one is pressed.
                            this.swapPositions[1] = null;
                            this.board[this.cursor.x][this.cursor.y].playingAnimation = true;
                            if (KeyState.consumeKey(1028)) {
                                if (this.swapPositions[0].x - 1 >= 0) {
                                    this.swapPositions[1] = new Point(this.swapPositions[0].x - 1, this.swapPositions[0].y);
                                }
                            } else if (KeyState.consumeKey(2304)) {
                                if (this.swapPositions[0].x + 1 <= this.board.length - 1) {
                                    this.swapPositions[1] = new Point(this.swapPositions[0].x + 1, this.swapPositions[0].y);
                                }
                            } else if (KeyState.consumeKey(4112)) {
                                if (this.swapPositions[0].y - 1 >= 0) {
                                    this.swapPositions[1] = new Point(this.swapPositions[0].x, this.swapPositions[0].y - 1);
                                }
                            } else if (KeyState.consumeKey(8256) && this.swapPositions[0].y + 1 <= this.board.length - 1) {
                                this.swapPositions[1] = new Point(this.swapPositions[0].x, this.swapPositions[0].y + 1);
                            }

                            System.out.println((new StringBuffer("-----swapGem[0].x = ")).append(this.swapPositions[0].x).toString());
                            System.out.println((new StringBuffer("-----swapGem[0].y = ")).append(this.swapPositions[0].y).toString());
                            if (this.swapPositions[1] != null) {
                                System.out.println((new StringBuffer("-----swapGem[1].x = ")).append(this.swapPositions[1].x).toString());
                                System.out.println((new StringBuffer("-----swapGem[1].y = ")).append(this.swapPositions[1].y).toString());
                            }

                            if (this.swapPositions[1] != null) {
                                if (this.swapPositions[0].x == this.swapPositions[1].x && this.swapPositions[0].y == this.swapPositions[1].y) {
                                    this.swapPositions[1] = null;
                                } else {
                                    int firstRow = this.swapPositions[0].x;
                                    int firstCol = this.swapPositions[0].y;
                                    int secondRow = this.swapPositions[1].x;
                                    int secondCol = this.swapPositions[1].y;
                                    // try the swap, test for a line, then swap back
                                    int kind = this.board[firstRow][firstCol].type;
                                    this.board[firstRow][firstCol].type = this.board[secondRow][secondCol].type;
                                    this.board[secondRow][secondCol].type = kind;
                                    // Only types are exchanged for the test, and both branches
                                    // exchange them back, so the board is unchanged here; the real
                                    // exchange of type and level happens after the slide. A line
                                    // through either cell makes the swap valid.
                                    if (!this.isMatchAt(firstRow, firstCol) && !this.isMatchAt(secondRow, secondCol)) {
                                        kind = this.board[firstRow][firstCol].type;
                                        this.board[firstRow][firstCol].type = this.board[secondRow][secondCol].type;
                                        this.board[secondRow][secondCol].type = kind;
                                        this.swapValid = false;
                                    } else {
                                        kind = this.board[firstRow][firstCol].type;
                                        this.board[firstRow][firstCol].type = this.board[secondRow][secondCol].type;
                                        this.board[secondRow][secondCol].type = kind;
                                        this.swapValid = true;
                                    }

                                    // Reached once a neighbour has been chosen, whatever the
                                    // verdict.
                                    this.swapState = 2;
                                }
                            }
                        } else if (this.swapState == 2) {
                            // A valid swap costs the mover one move before sliding; an invalid one
                            // keeps the rejection text up for 20 updates and returns to selection.
                            if (this.swapValid) {
                                this.swapType = swapDirection(this.swapPositions[0], this.swapPositions[1]);
                                this.sides[turn].moves--;
                                this.swapState = 3;
                            } else {
                                ++this.swapTick;
                                if (this.swapTick >= 20) {
                                    this.swapTick = 0;
                                    this.swapState = 0;
                                }
                            }
                        } else if (this.swapState == 3) {
                            // Each update moves both gems swapSpeed pixels toward each other; e.g.
                            // swapType 1 means slot 1 is the row above, so slot 0 rises and slot 1
                            // sinks.
                            switch (this.swapType) {
                                case 0:
                                    this.board[this.swapPositions[0].x][this.swapPositions[0].y].posY += this.swapSpeed;
                                    this.board[this.swapPositions[1].x][this.swapPositions[1].y].posY -= this.swapSpeed;
                                    break;
                                case 1:
                                    this.board[this.swapPositions[0].x][this.swapPositions[0].y].posY -= this.swapSpeed;
                                    this.board[this.swapPositions[1].x][this.swapPositions[1].y].posY += this.swapSpeed;
                                    break;
                                case 2:
                                    this.board[this.swapPositions[0].x][this.swapPositions[0].y].posX += this.swapSpeed;
                                    this.board[this.swapPositions[1].x][this.swapPositions[1].y].posX -= this.swapSpeed;
                                    break;
                                case 3:
                                    this.board[this.swapPositions[0].x][this.swapPositions[0].y].posX -= this.swapSpeed;
                                    this.board[this.swapPositions[1].x][this.swapPositions[1].y].posX += this.swapSpeed;
                                    break;
                                default:
                                    break;
                            }

                            // On the fourth tick the two cells exchange type and level and both
                            // get their grid positions back, so the finished slide is replaced by
                            // the final layout; state 1 then looks for lines.
                            if (++this.swapTick == 4) {
                                int value = this.board[this.swapPositions[0].x][this.swapPositions[0].y].type;
                                this.board[this.swapPositions[0].x][this.swapPositions[0].y].type = this.board[this.swapPositions[1].x][this.swapPositions[1].y].type;
                                this.board[this.swapPositions[1].x][this.swapPositions[1].y].type = value;
                                value = this.board[this.swapPositions[0].x][this.swapPositions[0].y].level;
                                this.board[this.swapPositions[0].x][this.swapPositions[0].y].level = this.board[this.swapPositions[1].x][this.swapPositions[1].y].level;
                                this.board[this.swapPositions[1].x][this.swapPositions[1].y].level = value;
                                this.board[this.swapPositions[0].x][this.swapPositions[0].y].posX = GameConstants.boardX + this.swapPositions[0].y * UiMetrics.itemWidth;
                                this.board[this.swapPositions[0].x][this.swapPositions[0].y].posY = GameConstants.boardY + this.swapPositions[0].x * UiMetrics.itemHeight;
                                this.board[this.swapPositions[1].x][this.swapPositions[1].y].posX = GameConstants.boardX + this.swapPositions[1].y * UiMetrics.itemWidth;
                                this.board[this.swapPositions[1].x][this.swapPositions[1].y].posY = GameConstants.boardY + this.swapPositions[1].x * UiMetrics.itemHeight;
                                this.swapTick = 0;
                                this.swapState = 0;
                                state = 1;
                            }
                        }
                    } else if (this.swapState == 0) {
                        this.swapType = swapDirection(this.swapPositions[0], this.swapPositions[1]);
                        this.sides[turn].moves--;
                        this.swapState = 3;
                    } else if (this.swapState == 3) {
                        switch (this.swapType) {
                            case 0:
                                this.board[this.swapPositions[0].x][this.swapPositions[0].y].posY += this.swapSpeed;
                                this.board[this.swapPositions[1].x][this.swapPositions[1].y].posY -= this.swapSpeed;
                                break;
                            case 1:
                                this.board[this.swapPositions[0].x][this.swapPositions[0].y].posY -= this.swapSpeed;
                                this.board[this.swapPositions[1].x][this.swapPositions[1].y].posY += this.swapSpeed;
                                break;
                            case 2:
                                this.board[this.swapPositions[0].x][this.swapPositions[0].y].posX += this.swapSpeed;
                                this.board[this.swapPositions[1].x][this.swapPositions[1].y].posX -= this.swapSpeed;
                                break;
                            case 3:
                                this.board[this.swapPositions[0].x][this.swapPositions[0].y].posX -= this.swapSpeed;
                                this.board[this.swapPositions[1].x][this.swapPositions[1].y].posX += this.swapSpeed;
                                break;
                            default:
                                break;
                        }

                        if (++this.swapTick == 4) {
                            int value = this.board[this.swapPositions[0].x][this.swapPositions[0].y].type;
                            this.board[this.swapPositions[0].x][this.swapPositions[0].y].type = this.board[this.swapPositions[1].x][this.swapPositions[1].y].type;
                            this.board[this.swapPositions[1].x][this.swapPositions[1].y].type = value;
                            value = this.board[this.swapPositions[0].x][this.swapPositions[0].y].level;
                            this.board[this.swapPositions[0].x][this.swapPositions[0].y].level = this.board[this.swapPositions[1].x][this.swapPositions[1].y].level;
                            this.board[this.swapPositions[1].x][this.swapPositions[1].y].level = value;
                            this.board[this.swapPositions[0].x][this.swapPositions[0].y].posX = GameConstants.boardX + this.swapPositions[0].y * UiMetrics.itemWidth;
                            this.board[this.swapPositions[0].x][this.swapPositions[0].y].posY = GameConstants.boardY + this.swapPositions[0].x * UiMetrics.itemHeight;
                            this.board[this.swapPositions[1].x][this.swapPositions[1].y].posX = GameConstants.boardX + this.swapPositions[1].y * UiMetrics.itemWidth;
                            this.board[this.swapPositions[1].x][this.swapPositions[1].y].posY = GameConstants.boardY + this.swapPositions[1].x * UiMetrics.itemHeight;
                            this.swapTick = 0;
                            this.swapState = 0;
                            state = 1;
                        }
                    }
                }
                break;
            // States 1–5 run the clear cycle: 1 finds lines, 2 clears them, 3 passes straight to
            // 4, 4 plans the fall, 5 animates it and returns to 1.
            case 1:
                this.findMatches();
                break;
            case 2:
                this.clearMatches();
                break;
            case 3:
                state = 4;
                break;
            case 4:
                this.prepareFall();
                break;
            case 5:
                this.updateFall();
                break;
            case 9:
                // Only modes 0 and 2 handle input on the results screen.
                if (this.mode != 0 && this.mode != 2) {
                    break;
                }

                // A win in mode 0 returns to a new MapScreen flagged to resume from battle; a win
                // in mode 2 goes to the title scene.
                if (this.playerWon) {
                    if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                        if (this.mode == 0) {
                            this.resultPhase = 0;
                            MapScreen.resumeFromBattle = true;
                            System.gc();
                            GameStore.fadingIn = true;
                            GameClient.setScene(new MapScreen());
                        } else {
                            System.gc();
                            GameStore.fadingIn = true;
                            GameClient.setScene(new TitleScene());
                        }
                    }
                } else if (this.resultPhase == 0) {
                    ++this.resultTick;
                    if (this.resultTick == 20) {
                        this.resultTick = 0;
                        this.resultPhase = 1;
                    }
                } else if (this.resultPhase == 1 && (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED))) {
                    this.resultPhase = 0;
                    System.gc();
                    GameStore.fadingIn = true;
                    GameClient.setScene(new TitleScene());
                }
                break;
            case 11:
                // Enemy counters are tested first, so if both sides are all zero the battle counts
                // as lost.
                if (this.enemyCountsCleared()) {
                    this.playerWon = false;
                    state = 9;
                } else if (this.playerCountsCleared()) {
                    this.playerWon = true;
                    state = 9;
                } else {
                    state = this.returnState;
                }
                break;
            case 12:
                this.nextTurn();
                break;
            // Entry point after a turn change or at battle start: run the win check, then come
            // back to state 12.
            case 13:
                state = 11;
                this.returnState = 12;
                break;
            case 25:
                // Page 0: the row keys move the selection within 0–3, pick or left soft opens the
                // item, right soft returns to the board.
                if (this.menuPage == 0) {
                    if (KeyState.consumeKey(1028)) {
                        --this.menuIndex;
                        if (this.menuIndex < 0) {
                            this.menuIndex = 0;
                        }
                    } else if (KeyState.consumeKey(2304)) {
                        ++this.menuIndex;
                        if (this.menuIndex > this.menuItems.length - 1) {
                            this.menuIndex = this.menuItems.length - 1;
                        }
                    } else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                        // Item 0 resumes, 1 opens sound page 2 preloaded with the current music
                        // setting, 2 opens help page 3, 3 opens quit page 4.
                        switch (this.menuIndex) {
                            case 0:
                                this.menuIndex = 0;
                                state = 0;
                                break;
                            case 1:
                                this.soundChoice = MusicPlayer.isMusicOn();
                                this.menuPage = 2;
                                break;
                            case 2:
                                this.menuPage = 3;
                                break;
                            case 3:
                                this.menuPage = 4;
                                break;
                            default:
                                break;
                        }
                    } else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                        this.menuIndex = 0;
                        state = 0;
                    }
                } else if (this.menuPage == 1) {
                    // Save prompt: confirming goes to page 6, which saves on the next update.
                    if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                        this.menuPage = 6;
                    } else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                        this.menuPage = 0;
                    }
                } else if (this.menuPage == 2) {
                    // Sound page: both column keys flip the choice; only confirming applies it
                    // through MusicPlayer, and right soft leaves the setting as it was.
                    if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                        if (this.soundChoice) {
                            MusicPlayer.enableMusic();
                        } else {
                            MusicPlayer.disableMusic();
                        }

                        this.menuPage = 0;
                    } else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                        this.menuPage = 0;
                    } else if (KeyState.consumeKey(4112)) {
                        if (this.soundChoice) {
                            this.soundChoice = false;
                        } else {
                            this.soundChoice = true;
                        }
                    } else if (KeyState.consumeKey(8256)) {
                        if (this.soundChoice) {
                            this.soundChoice = false;
                        } else {
                            this.soundChoice = true;
                        }
                    }
                } else if (this.menuPage == 3) {
                    // The help text scrolls every update; because of short-circuiting, only the
                    // right soft key returns, while a pick or left soft press is consumed with no
                    // effect.
                    this.help.scroll();
                    if (!KeyState.consumeKey(16416) && !KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED) && KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                        this.menuPage = 0;
                    }
                } else if (this.menuPage == 4) {
                    // Quit: confirming leaves the battle for a new TitleScene without calling the
                    // save.
                    if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                        this.menuPage = 0;
                        System.gc();
                        GameClient.setScene(new TitleScene());
                    } else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                        this.menuPage = 0;
                    }
                } else if (this.menuPage == 5) {
                    if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED) || KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                        this.menuPage = 0;
                    }
                } else if (this.menuPage == 6) {
                    GameStore.saveAll();
                    this.menuPage = 5;
                }
                break;
            default:
                break;
        }

        // These run after every state, the menu and results included.
        updateMessages();
        this.effects.update();
        KeyState.reset();
    }

    /**
     * True when the cell lies in a run of three or more of its own kind across or down, as
     * measured by countLineAt; an empty cell gives runs of 1 and so never matches.
     */
    private boolean isMatchAt(int row, int col) {
        int[] counts = this.countLineAt(row, col);
        if (counts[0] < 3 && counts[1] < 3) {
            return false;
        }
        return true;
    }

    /**
     * Returns [horizontal, vertical] run lengths through (row, col), each counting the cell itself
     * and growing while neighbours share its type. Example: columns 1–3 of type 2, column 0 of
     * type 5 and column 4 of type 0 give horizontal 3 for the cell in column 3. An empty cell (-1)
     * stops every loop at once, giving [1, 1].
     */
    private int[] countLineAt(int row, int col) {
        int[] counts = new int[2];
        counts[0] = 0;
        counts[1] = 0;
        int horizontal = 1;

        for (int offset = -1; col + offset >= 0 && col + offset < this.board[0].length && this.board[row][col + offset].type == this.board[row][col].type && this.board[row][col].type != -1; offset--) {
            horizontal++;
        }

        for (int offset = 1; col + offset >= 0 && col + offset < this.board[0].length && this.board[row][col + offset].type == this.board[row][col].type && this.board[row][col].type != -1; offset++) {
            horizontal++;
        }

        counts[0] = horizontal;
        int vertical = 1;

        for (int offset = -1; row + offset >= 0 && row + offset < this.board.length && this.board[row + offset][col].type == this.board[row][col].type && this.board[row][col].type != -1; offset--) {
            vertical++;
        }

        for (int offset = 1; row + offset >= 0 && row + offset < this.board.length && this.board[row + offset][col].type == this.board[row][col].type && this.board[row][col].type != -1; offset++) {
            vertical++;
        }

        counts[1] = vertical;
        return counts;
    }

    /**
     * The column chooses the x pixel and the row the y pixel, the reverse of Point's x/y naming.
     */
    private void drawCursor(Graphics graphics) {
        graphics.drawImage(this.cursorImage, GameConstants.boardX + this.cursor.y * UiMetrics.itemWidth, GameConstants.boardY + this.cursor.x * UiMetrics.itemHeight, 20);
    }

    /**
     * Maps the step from first to second to a slide code, checking rows before columns: second one
     * row up gives 1, one row down 0, one column left 3, one column right 2, same cell -1.
     * Example: first (3, 4), second (2, 4): rowDelta 1 > 0 gives 1, so the first gem moves up.
     */
    private static int swapDirection(Point first, Point second) {
        int rowDelta = first.x - second.x;
        int colDelta = first.y - second.y;
        if (rowDelta > 0) {
            return 1;
        }
        if (rowDelta < 0) {
            return 0;
        }
        if (colDelta > 0) {
            return 3;
        }
        if (colDelta < 0) {
            return 2;
        }
        return -1;
    }

    /**
     * Phase 0 empties every matched cell and every queued single removal in one update, scores
     * them for the side to move and tags each emptied cell with a clearEffect; phase 1 waits as
     * many updates as anims[1] has frames while paint plays the effects, then moves on to state 3.
     */
    private void clearMatches() {
        int kind = 0;
        if (this.clearPhase == 0) {
            // Reset first so only cells emptied in this pass carry an effect.
            for (int row = 0; row < this.board.length; ++row) {
                for (int col = 0; col < this.board[0].length; ++col) {
                    this.board[row][col].clearEffect = -1;
                }
            }

            if (this.matchGroups != null) {
                System.out.println((new StringBuffer("本次消除的组数:")).append(this.matchGroups.getSize()).toString());

                for (int groupIndex = 0; groupIndex < this.matchGroups.getSize(); ++groupIndex) {
                    Point[] group = (Point[]) this.matchGroups.get(groupIndex);
                    // Scoring happens only while countsForScore is set and outside mode 3; the
                    // cells are emptied further down either way.
                    if (this.countsForScore && this.mode != 3) {
                        // A cell shared with an earlier group of this pass is already -1, so the
                        // kind comes from any cell of the group that is still filled.
                        for (int index = 0; index < group.length; ++index) {
                            if (this.board[group[index].x][group[index].y].type != -1) {
                                kind = this.board[group[index].x][group[index].y].type;
                            }
                        }

                        System.out.println((new StringBuffer("key = ")).append(kind).toString());
                        if (group.length >= 4) {
                            System.out.println("额外的行动回合");
                        }

                        // Kinds 0–4: the mover's own counter for that kind falls by the group
                        // size.
                        if (kind <= 4) {
                            if (turn == 0) {
                                this.playerCounts[kind] -= group.length;
                                bonusCounts[turn][kind] += group.length;
                                // Clamp at zero: the overshoot is taken back out of bonusCounts,
                                // so counter + bonus, which paint shows, stays as it was. Example:
                                // counter 2, group of 3 gives counter -1 and bonus +3, then bonus
                                // -1 and counter 0, a net move of 2 from counter to bonus.
                                if (this.playerCounts[kind] < 0) {
                                    bonusCounts[turn][kind] += this.playerCounts[kind];
                                    this.playerCounts[kind] = 0;
                                }
                            } else {
                                this.enemyCounts[kind] -= group.length;
                                bonusCounts[turn][kind] += group.length;
                                if (this.enemyCounts[kind] < 0) {
                                    bonusCounts[turn][kind] += this.enemyCounts[kind];
                                    this.enemyCounts[kind] = 0;
                                }
                            }

                            // One particle per cell, from the cell centre (+11 pixels) toward the
                            // mover's counter for that kind, gemTargets[kind + turn * 6].
                            for (int index = 0; index < group.length; ++index) {
                                this.effects.spawn(GameConstants.boardX + group[index].y * UiMetrics.itemWidth + 11, GameConstants.boardY + group[index].x * UiMetrics.itemHeight + 11, kind, this.gemTargets[kind + turn * 6][0], this.gemTargets[kind + turn * 6][1], 10000, turn);
                            }
                        } else if (kind == 5) {
                            this.sides[turn].moves++;
                            showMessage("行动力,获得行动机会.", 88, 80);
                        } else if (kind == 6) {
                            if (turn == 1) {
                                this.playerCounts[0] += group.length - 2;
                                this.playerCounts[1] += group.length - 2;
                                this.playerCounts[2] += group.length - 2;
                                this.playerCounts[3] += group.length - 2;
                                this.playerCounts[4] += group.length - 2;
                            } else {
                                this.enemyCounts[0] += group.length - 2;
                                this.enemyCounts[1] += group.length - 2;
                                this.enemyCounts[2] += group.length - 2;
                                this.enemyCounts[3] += group.length - 2;
                                this.enemyCounts[4] += group.length - 2;
                            }

                            // Within a skull group, only cells with level 1 queue neighbours;
                            // level 0 skulls only log.
                            for (int index = 0; index < group.length; ++index) {
                                if (this.board[group[index].x][group[index].y].type == 6 && this.board[group[index].x][group[index].y].level == 0) {
                                    System.out.println("+1骷髅");
                                } else if (this.board[group[index].x][group[index].y].type == 6 && this.board[group[index].x][group[index].y].level == 1) {
                                    System.out.println("+5骷髅");

                                    // exploding skull also removes its eight neighbours
                                    for (int dir = 0; dir < 8; ++dir) {
                                        if (group[index].x + this.neighborOffsets[dir][0] >= 0 && group[index].x + this.neighborOffsets[dir][0] <= 7 && group[index].y + this.neighborOffsets[dir][1] >= 0 && group[index].y + this.neighborOffsets[dir][1] <= 7 && this.board[group[index].x + this.neighborOffsets[dir][0]][group[index].y + this.neighborOffsets[dir][1]].type != -1) {
                                            this.singleRemovals.addLast(new Point(group[index].x + this.neighborOffsets[dir][0], group[index].y + this.neighborOffsets[dir][1]));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Tags each cell for paint, 2 for kinds 0–5, 1 for a level 0 skull, 0 for a
                    // level 1 skull, then empties it and resets its level.
                    for (int index = 0; index < group.length; ++index) {
                        if (this.board[group[index].x][group[index].y].type <= 5) {
                            this.board[group[index].x][group[index].y].clearEffect = 2;
                        } else if (this.board[group[index].x][group[index].y].type == 6 && this.board[group[index].x][group[index].y].level == 0) {
                            this.board[group[index].x][group[index].y].clearEffect = 1;
                        } else if (this.board[group[index].x][group[index].y].type == 6 && this.board[group[index].x][group[index].y].level == 1) {
                            this.board[group[index].x][group[index].y].clearEffect = 0;
                        }

                        this.board[group[index].x][group[index].y].type = -1;
                        this.board[group[index].x][group[index].y].level = 0;
                    }
                }

                this.matchGroups.clear();
            }

            // Single removals run after all groups, so an explosion can also take cells that were
            // in no line.
            if (this.singleRemovals != null) {
                // getSize() is read on every pass, so neighbours appended by an exploding skull
                // met here are handled in this same loop; a cell queued twice is scored only while
                // still filled.
                for (int removalIndex = 0; removalIndex < this.singleRemovals.getSize(); ++removalIndex) {
                    System.out.println((new StringBuffer("要删除单个宝石的数量:")).append(this.singleRemovals.getSize()).toString());
                    Point spot = (Point) this.singleRemovals.get(removalIndex);
                    // Kinds 0–4 removed this way only send a particle and leave the counters
                    // alone; kind 5 also adds to explosionCounts for the mover.
                    if (this.countsForScore && this.board[spot.x][spot.y].type != -1) {
                        if (this.board[spot.x][spot.y].type <= 4) {
                            this.effects.spawn(GameConstants.boardX + spot.y * UiMetrics.itemWidth + 11, GameConstants.boardY + spot.x * UiMetrics.itemHeight + 11, this.board[spot.x][spot.y].type, this.gemTargets[this.board[spot.x][spot.y].type + turn * 6][0], this.gemTargets[this.board[spot.x][spot.y].type + turn * 6][1], 10000, turn);
                        } else if (this.board[spot.x][spot.y].type == 5) {
                            explosionCounts[turn]++;
                            this.effects.spawn(GameConstants.boardX + spot.y * UiMetrics.itemWidth + 11, GameConstants.boardY + spot.x * UiMetrics.itemHeight + 11, this.board[spot.x][spot.y].type, this.gemTargets[this.board[spot.x][spot.y].type + turn * 6][0], this.gemTargets[this.board[spot.x][spot.y].type + turn * 6][1], 10000, turn);
                        } else if (this.board[spot.x][spot.y].type == 6 && this.board[spot.x][spot.y].level != 0 && this.board[spot.x][spot.y].level == 1) {
                            System.out.println("爆炸骷髅");

                            for (int dir = 0; dir < 8; ++dir) {
                                if (spot.x + this.neighborOffsets[dir][0] >= 0 && spot.x + this.neighborOffsets[dir][0] <= 7 && spot.y + this.neighborOffsets[dir][1] >= 0 && spot.y + this.neighborOffsets[dir][1] <= 7 && this.board[spot.x + this.neighborOffsets[dir][0]][spot.y + this.neighborOffsets[dir][1]].type != -1) {
                                    this.singleRemovals.addLast(new Point(spot.x + this.neighborOffsets[dir][0], spot.y + this.neighborOffsets[dir][1]));
                                }
                            }
                        }
                    }

                    // Only untagged cells get a tag: a cell already emptied by a group has type
                    // -1, which would otherwise fall into the first branch and overwrite its
                    // effect.
                    if (this.board[spot.x][spot.y].clearEffect == -1) {
                        if (this.board[spot.x][spot.y].type <= 5) {
                            this.board[spot.x][spot.y].clearEffect = 2;
                        } else if (this.board[spot.x][spot.y].type == 6 && this.board[spot.x][spot.y].level == 0) {
                            this.board[spot.x][spot.y].clearEffect = 1;
                        } else if (this.board[spot.x][spot.y].type == 6 && this.board[spot.x][spot.y].level == 1) {
                            this.board[spot.x][spot.y].clearEffect = 0;
                        }
                    }

                    this.board[spot.x][spot.y].type = -1;
                    this.board[spot.x][spot.y].level = 0;
                }

                this.singleRemovals.clear();
            }

            this.clearPhase = 1;
            return;
        }

        // Counts updates while paint plays the effects; the frame count of anims[1] sets the wait
        // for both animations.
        if (this.clearPhase == 1) {
            this.clearTick++;
            if (this.clearTick >= this.anims[1].renderer.getFrameCount()) {
                this.clearTick = 0;
                this.clearPhase = 0;
                // Both lists were emptied in phase 0, so this leads to state 3 and turns scoring
                // back on.
                if (this.matchGroups.getSize() == 0 && this.singleRemovals.getSize() == 0) {
                    state = 3;
                    this.countsForScore = true;
                }
            }
        }

    }

    /**
     * Draws 0–99 and walks the cumulative weights 15, 30, 45, 60, 75, 90, 97, 100. Example: roll
     * 92 is first below 97 and gives kind 6, roll 98 gives kind 7. Callers fold 7 into 6, so
     * skulls come up 10 times in 100; since the weights total 100, the loop returns before
     * reaching -1.
     */
    private int randomGemKind() {
        int roll = Math.abs(random.nextInt() % 100);
        int total = 0;

        for (int kind = 0; kind < this.gemWeights.length; ++kind) {
            total += this.gemWeights[kind];
            if (roll < total) {
                return kind;
            }
        }

        return -1;
    }

    /**
     * Plans one fall after a clear: counts empty cells per column, builds that many new gems per
     * column, and records in fallCounts how far each cell drops; maxFall becomes the largest drop
     * of either kind, then the state moves to 5. Example for a column with rows 5 and 6 empty:
     * rows 0–4 drop 2, row 5 drops 1, rows 6–7 drop 0, and two new gems are made.
     */
    private void prepareFall() {
        int[] emptyPerColumn = new int[8];
        this.maxFall = 0;

        for (int index = 0; index < emptyPerColumn.length; ++index) {
            emptyPerColumn[index] = 0;
        }

        for (int row = 0; row < this.board.length; ++row) {
            for (int col = 0; col < this.board[0].length; ++col) {
                this.fallCounts[row][col] = 0;
            }
        }

        for (int col = 0; col < this.board.length; ++col) {
            for (int row = 0; row < this.board[0].length; ++row) {
                if (this.board[row][col].type == -1) {
                    emptyPerColumn[col]++;
                }
            }
        }

        // Mode 3 gets no new gems, and updateFall skips columnGems for it, so emptied cells stay
        // empty.
        if (this.mode != 3) {
            for (int col = 0; col < emptyPerColumn.length; ++col) {
                this.columnGems[col] = new LinkedBuffer();

                for (int index = 0; index < emptyPerColumn[col]; ++index) {
                    int kind = this.randomGemKind();
                    // Kind 7 is folded into 6 as in fillBoard, and each new gem is created with 0
                    // as its last argument.
                    if (kind == 7) {
                        kind = 6;
                    }

                    // All new gems of a column start at the same spot one row above the board;
                    // updateFall spreads them by moving the gem at index i for i + 1 rows.
                    this.columnGems[col].addLast(new Gem(GameConstants.boardX + col * UiMetrics.itemWidth, GameConstants.boardY - UiMetrics.itemHeight, kind, 0));
                }

                if (this.columnGems[col].getSize() > this.maxFall) {
                    this.maxFall = this.columnGems[col].getSize();
                }
            }
        }

        // Counts empty cells strictly below each cell, empty cells included; maxFall may grow here
        // past the new-gem count.
        for (int col = 0; col < this.board.length; ++col) {
            for (int row = 0; row < this.board[0].length; ++row) {
                for (int below = row + 1; below < this.board.length; ++below) {
                    if (this.board[below][col].type == -1) {
                        this.fallCounts[row][col]++;
                    }
                }

                if (this.fallCounts[row][col] > this.maxFall) {
                    this.maxFall = this.fallCounts[row][col];
                }
            }
        }

        state = 5;
    }

    /**
     * Phase 0 animates the fall over several updates, moving every cell and new gem that still has
     * rows to go by fallStep pixels; phase 1 then commits the drops to the board in one update,
     * puts the new gems in the top rows, snaps every cell to its grid position and returns to
     * state 1.
     */
    private void updateFall() {
        if (this.fallPhase == 0) {
            for (int row = 0; row < this.board.length; ++row) {
                for (int col = 0; col < this.board[0].length; ++col) {
                    // (fallOffset - fallStep) / itemWidth is the number of whole rows already
                    // covered; a cell keeps moving while its drop is larger, so a cell with drop 2
                    // moves until the offset passes twice itemWidth.
                    if (this.fallCounts[row][col] > (this.fallOffset - this.fallStep) / UiMetrics.itemWidth) {
                        this.board[row][col].posY += this.fallStep;
                    }
                }
            }

            if (this.mode != 3) {
                for (int col = 0; col < this.columnGems.length; ++col) {
                    for (int index = 0; index < this.columnGems[col].getSize(); ++index) {
                        // New gem i needs i + 1 rows to reach row i from its start above the
                        // board.
                        if (index + 1 > (this.fallOffset - this.fallStep) / UiMetrics.itemWidth) {
                            Gem gem = (Gem) this.columnGems[col].get(index);
                            gem.posY += this.fallStep;
                        }
                    }
                }
            }

            // Ends once the offset covers maxFall rows; with 9-pixel steps gems may not land
            // exactly on their cells, which phase 1 corrects by snapping.
            if (this.fallOffset / UiMetrics.itemWidth >= this.maxFall) {
                this.fallOffset = 0;
                this.fallPhase = 1;
            }

            // Also runs after the reset, so the next fall starts with fallOffset equal to
            // fallStep, as the constructor set it.
            this.fallOffset += this.fallStep;
            return;
        }

        if (this.fallPhase == 1) {
            // Bottom-up, so each destination, which is lower, has already been moved out before it
            // is overwritten. Example: with rows 5 and 6 empty, row 4 moves into row 6 before row
            // 3 moves into row 5.
            for (int row = this.board.length - 1; row >= 0; --row) {
                for (int col = 0; col < this.board[0].length; ++col) {
                    if (this.fallCounts[row][col] != 0) {
                        this.board[row + this.fallCounts[row][col]][col].type = this.board[row][col].type;
                        this.board[row + this.fallCounts[row][col]][col].level = this.board[row][col].level;
                        this.board[row][col].type = -1;
                        this.board[row][col].level = 0;
                    }
                }
            }

            // New gem i fills row i; a column with k empty cells gets k new gems and, after the
            // drop, has its k empty rows at the top.
            if (this.mode != 3) {
                for (int col = 0; col < this.columnGems.length; ++col) {
                    for (int index = 0; index < this.columnGems[col].getSize(); ++index) {
                        Gem gem = (Gem) this.columnGems[col].get(index);
                        this.board[index][col].type = gem.type;
                        this.board[index][col].level = gem.level;
                    }
                }
            }

            // Snapping to the grid undoes the fall offsets; paint takes positions only from these
            // fields.
            for (int row = 0; row < this.board.length; ++row) {
                for (int col = 0; col < this.board[0].length; ++col) {
                    this.board[row][col].posX = GameConstants.boardX + col * UiMetrics.itemWidth;
                    this.board[row][col].posY = GameConstants.boardY + row * UiMetrics.itemHeight;
                }
            }

            this.fallPhase = 0;
            // Back to state 1 so lines formed by the fall are cleared too, repeating until none
            // remain.
            state = 1;
        }
    }

    /**
     * Scans every cell for runs of three or more across and down and stores each run once as a
     * Point[] in matchGroups, using rowChecked/columnChecked to skip cells already in a found run.
     * With lines found it moves to state 2; otherwise the cascade is over: outside mode 3 it
     * refills a board with no possible swap and calls nextTurn, and in mode 3 it ends the battle
     * when no swap remains.
     */
    private void findMatches() {
        this.matchGroups.clear();
        this.singleRemovals.clear();
        LinkedBuffer line = new LinkedBuffer();

        for (int row = 0; row < this.board.length; ++row) {
            for (int col = 0; col < this.board[0].length; ++col) {
                this.board[row][col].rowChecked = false;
                this.board[row][col].columnChecked = false;
            }
        }

        for (int row = 0; row < this.board.length; ++row) {
            for (int col = 0; col < this.board[0].length; ++col) {
                line.clear();
                line.addLast(new Point(row, col));
                int horizontal = 1;
                // A run of three or more is first reached at its leftmost cell, so it is recorded
                // once, listed left to right, and all its cells are marked; cells of shorter runs
                // are only marked one at a time.
                if (!this.board[row][col].rowChecked) {
                    for (int offset = -1; col + offset >= 0 && col + offset <= this.board[0].length - 1 && this.board[row][col].type != -1 && this.board[row][col + offset].type == this.board[row][col].type; offset--) {
                        line.addLast(new Point(row, col + offset));
                        horizontal++;
                    }

                    for (int offset = 1; col + offset >= 0 && col + offset <= this.board[0].length - 1 && this.board[row][col].type != -1 && this.board[row][col + offset].type == this.board[row][col].type; offset++) {
                        line.addLast(new Point(row, col + offset));
                        horizontal++;
                    }

                    if (horizontal >= 3) {
                        Point[] group = new Point[horizontal];
                        for (int index = 0; index < horizontal; ++index) {
                            Point spot = (Point) line.get(index);
                            group[index] = new Point(spot.x, spot.y);
                            this.board[spot.x][spot.y].rowChecked = true;
                        }

                        this.matchGroups.addLast(group);
                    }

                    this.board[row][col].rowChecked = true;
                }

                line.clear();
                line.addLast(new Point(row, col));
                int vertical = 1;
                // Same for columns; columnChecked is kept apart from rowChecked so a cell in a row
                // run can still start or join a column run.
                if (!this.board[row][col].columnChecked) {
                    for (int offset = -1; row + offset >= 0 && row + offset <= this.board.length - 1 && this.board[row][col].type != -1 && this.board[row + offset][col].type == this.board[row][col].type; offset--) {
                        line.addLast(new Point(row + offset, col));
                        vertical++;
                    }

                    for (int offset = 1; row + offset >= 0 && row + offset <= this.board.length - 1 && this.board[row][col].type != -1 && this.board[row + offset][col].type == this.board[row][col].type; offset++) {
                        line.addLast(new Point(row + offset, col));
                        vertical++;
                    }

                    if (vertical >= 3) {
                        Point[] group = new Point[vertical];
                        for (int index = 0; index < vertical; ++index) {
                            Point spot = (Point) line.get(index);
                            group[index] = new Point(spot.x, spot.y);
                            this.board[spot.x][spot.y].columnChecked = true;
                        }

                        this.matchGroups.addLast(group);
                    }

                    this.board[row][col].columnChecked = true;
                }
            }
        }

        if (this.matchGroups.getSize() == 0) {
            if (this.mode != 3) {
                // A new random board replaces one on which no swap forms a line before the turn
                // passes.
                if (!this.hasPossibleSwap()) {
                    this.fillBoard();
                }

                this.nextTurn();
                return;
            }

            // Mode 3 is never refilled: with no swap left, an empty board is a win and anything
            // left a loss; otherwise play returns to state 0 without nextTurn.
            if (!this.hasPossibleSwap()) {
                boolean boardEmpty = true;
                scan:
                for (int row = 0; row < this.board.length; ++row) {
                    for (int col = 0; col < this.board[0].length; ++col) {
                        if (this.board[row][col].type != -1) {
                            boardEmpty = false;
                            break scan;
                        }
                    }
                }

                if (boardEmpty) {
                    this.playerWon = true;
                    state = 9;
                    return;
                }

                this.playerWon = false;
                state = 9;
                return;
            }

            state = 0;
            return;
        }

        state = 2;
    }

    /**
     * Passes the turn only when the mover has no moves left: both sides' moves become 1, turn
     * flips, and state 13 runs the win check before coming back here; on that second call moves is
     * 1, so aiMoved is cleared and play resumes in state 0. Example: a swap that spends the last
     * move leaves 0 and the turn flips, while a cleared kind-5 line leaves 1 and the same side
     * moves again.
     */
    private void nextTurn() {
        if (this.sides[turn].moves == 0) {
            if (turn == 0) {
                this.sides[turn].moves = 1;
                turn = 1;
                this.sides[turn].moves = 1;
                System.out.println("轮到敌人行动!!!");
            } else {
                this.sides[turn].moves = 1;
                turn = 0;
                this.sides[turn].moves = 1;
                System.out.println("轮到玩家行动!!!");
            }

            state = 13;
            return;
        }

        this.aiMoved = false;
        state = 0;
    }

    /**
     * True when all five player counters are 0; state 11 reads this as a player win.
     */
    private boolean playerCountsCleared() {
        for (int index = 0; index < this.playerCounts.length; ++index) {
            if (this.playerCounts[index] != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when all five enemy counters are 0; state 11 reads this as a loss and checks it first.
     */
    private boolean enemyCountsCleared() {
        for (int index = 0; index < this.enemyCounts.length; ++index) {
            if (this.enemyCounts[index] != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Runs the full swap search and reports whether any pair was found; both slots stay null only
     * when no swap forms a line.
     */
    private boolean hasPossibleSwap() {
        Point[] swap = this.computeAiSwap();
        if (swap[0] == null && swap[1] == null) {
            return false;
        }
        return true;
    }

    /**
     * Tries every cell with each of its four neighbours: exchanges type and level, measures the
     * runs through the origin cell with countLineAt, then exchanges them back, so the board is as
     * before on return. A run longer than bestLength replaces the stored pair, a tie replaces it
     * only when an exploding skull is involved, and two nulls mean nothing formed a line.
     */
    private Point[] computeAiSwap() {
        System.out.println("电脑交换思考中");
        this.aiBigCombo = false;
        Point[] best = new Point[2];
        best[0] = null;
        best[1] = null;
        int bestLength = 0;

        for (int row = 0; row < this.board.length; ++row) {
            for (int col = 0; col < this.board[0].length; ++col) {
                for (int dir = 0; dir < 4; ++dir) {
                    this.board[row][col].swapTried[dir] = false;
                }
            }
        }

        // A line formed at the partner cell is found when that partner is the origin and the
        // opposite direction is tried, so measuring only at (row, col) still covers both ends.
        for (int row = 0; row < this.board.length; ++row) {
            for (int col = 0; col < this.board[0].length; ++col) {
                for (int dir = 0; dir < 4; ++dir) {
                    if (!this.board[row][col].swapTried[dir]) {
                        if (row + this.swapDirections[dir][0] >= 0 && row + this.swapDirections[dir][0] <= this.board.length - 1 && col + this.swapDirections[dir][1] >= 0 && col + this.swapDirections[dir][1] <= this.board[0].length - 1) {
                            boolean bombSkull = false;
                            int kind = this.board[row][col].type;
                            int gemLevel = this.board[row][col].level;
                            this.board[row][col].type = this.board[row + this.swapDirections[dir][0]][col + this.swapDirections[dir][1]].type;
                            this.board[row][col].level = this.board[row + this.swapDirections[dir][0]][col + this.swapDirections[dir][1]].level;
                            this.board[row + this.swapDirections[dir][0]][col + this.swapDirections[dir][1]].type = kind;
                            this.board[row + this.swapDirections[dir][0]][col + this.swapDirections[dir][1]].level = gemLevel;
                            // Set when either cell holds a skull and either holds level 1, the two
                            // tested separately.
                            if ((this.board[row][col].type == 6 || this.board[row + this.swapDirections[dir][0]][col + this.swapDirections[dir][1]].type == 6) && (this.board[row][col].level == 1 || this.board[row + this.swapDirections[dir][0]][col + this.swapDirections[dir][1]].level == 1)) {
                                bombSkull = true;
                            }

                            int[] counts = this.countLineAt(row, col);
                            if (counts[0] >= 3 || counts[1] >= 3) {
                                // Example: with bestLength 3, counts [3, 2] replace the stored
                                // pair only when bombSkull is true.
                                if (counts[0] <= bestLength && counts[1] <= bestLength) {
                                    // an equally long line wins if it involves an exploding skull
                                    if ((counts[0] >= bestLength || counts[1] >= bestLength) && bombSkull) {
                                        best[0] = new Point(row, col);
                                        best[1] = new Point(row + this.swapDirections[dir][0], col + this.swapDirections[dir][1]);
                                    }
                                } else {
                                    // A longer run in either direction wins and bestLength becomes
                                    // the longer of the two, e.g. counts [2, 4] set it to 4.
                                    bestLength = counts[0];
                                    if (counts[1] > bestLength) {
                                        bestLength = counts[1];
                                    }

                                    best[0] = new Point(row, col);
                                    best[1] = new Point(row + this.swapDirections[dir][0], col + this.swapDirections[dir][1]);
                                }
                            }

                            // Exchange back, type and level, before the next trial.
                            int kindBack = this.board[row][col].type;
                            int gemLevelBack = this.board[row][col].level;
                            this.board[row][col].type = this.board[row + this.swapDirections[dir][0]][col + this.swapDirections[dir][1]].type;
                            this.board[row][col].level = this.board[row + this.swapDirections[dir][0]][col + this.swapDirections[dir][1]].level;
                            this.board[row + this.swapDirections[dir][0]][col + this.swapDirections[dir][1]].type = kindBack;
                            this.board[row + this.swapDirections[dir][0]][col + this.swapDirections[dir][1]].level = gemLevelBack;
                        }

                        this.board[row][col].swapTried[dir] = true;
                    }
                }
            }
        }

        if (bestLength >= 4) {
            this.aiBigCombo = true;
        }

        return best;
    }

    /**
     * Replaces every cell with a new Gem built from the gem images at its grid position, then
     * rolls kinds row by row, re-rolling any cell that would complete a line. Unrolled cells are
     * still -1 and stop countLineAt's scans, so only the two cells to the left and the two above
     * can form a line; at most two kinds are ruled out, so a re-roll soon succeeds and the board
     * starts with no lines.
     */
    private void fillBoard() {
        Image[] images = new Image[8];
        images[0] = this.gemImages[0];
        images[1] = this.gemImages[1];
        images[2] = this.gemImages[2];
        images[3] = this.gemImages[3];
        images[4] = this.gemImages[4];
        images[5] = this.gemImages[5];
        images[6] = this.gemImages[6];
        images[7] = this.gemImages[7];

        for (int row = 0; row < this.board.length; ++row) {
            for (int col = 0; col < this.board[0].length; ++col) {
                this.board[row][col] = new Gem(images);
                this.board[row][col].posX = GameConstants.boardX + col * UiMetrics.itemWidth;
                this.board[row][col].posY = GameConstants.boardY + row * UiMetrics.itemHeight;
                this.board[row][col].type = -1;
                this.board[row][col].level = 0;
            }
        }

        for (int row = 0; row < this.board.length; ++row) {
            for (int col = 0; col < this.board[0].length; ++col) {
                this.board[row][col].type = this.randomGemKind();
                if (this.board[row][col].type == 7) {
                    this.board[row][col].type = 6;
                }
                this.board[row][col].level = 0;

                // re-roll until the new gem does not complete a line
                while (this.isMatchAt(row, col)) {
                    this.board[row][col].type = this.randomGemKind();
                    if (this.board[row][col].type == 7) {
                        this.board[row][col].type = 6;
                    }
                    this.board[row][col].level = 0;
                }
            }
        }

        for (int index = 0; index < images.length; ++index) {
            images[index] = null;
        }

    }

    /**
     * Queues a label at 88, 80 that rises one pixel per update until updateMessages drops it once
     * its frame passes 20.
     */
    private static void showMessage(String text, int x, int y) {
        messages.addLast(new FloatingText(text, 88, 80));
    }

    /**
     * Ages every message by one frame, then removes those past 20.
     */
    private static void updateMessages() {
        for (int index = 0; index < messages.getSize(); ++index) {
            FloatingText message = (FloatingText) messages.get(index);
            message.frame++;
        }

        for (int index = 0; index < messages.getSize(); ++index) {
            if (((FloatingText) messages.get(index)).frame > 20) {
                // Stepping index back after removeAt keeps the next message, which shifts into
                // this slot, from being skipped.
                messages.removeAt(index--);
            }
        }

    }
}
