/*
 * Runs the world-map screen. A cursor moves over a horizontally scrolling map, the player picks an
 * unlocked event marker, and that event's line-based script is interpreted to show dialogue, start
 * battles and reveal the next marker along a dotted path. update advances one integer state
 * machine (load, browse, action menu, script, talk, path walk, system menu), and paint draws what
 * the current state needs; both defer to the fade flags in GameStore. Progress and interpreter
 * state live in static fields, so they survive when this screen is released for a battle and a new
 * instance is built, and resumeFromBattle sends loading straight back into the paused script.
 * TALK, FIGHT and OPENEVENT pause the script by clearing scriptRunning, and the talk and walk
 * states set it again and return to state 4 to continue from the next line.
 */
package unnamed;

import bin.gameclient.GameClient;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen extends Drawable {

    /**
     * Screen phase read by update and paint: 0 pick a tip, 1 load resources behind the loading
     * screen, 2 browse the map, 3 event action menu, 4 run the event script, 5 show a talk, 6
     * animate the path walk, 7 system menu. releaseMap puts it back to 0.
     */
    private int state = 0;

    private Animation mapView;
    private Image[] mapElements;
    private Image[] mapTiles;
    private Animation mapSelectSprite;
    private Image talkNameBack;
    private Animation mapAppearSprite;
    private Animation mapActSprite;
    private Image menuItemBack;
    /**
     * Text read from /help.txt; it is scrolled and painted only on system menu page 3.
     */
    private TextScroller helpPanel;

    /**
     * Checked at the end of loading: when true, browsing is skipped and the screen goes to state 4
     * with scriptRunning set, so the static script continues at scriptPos. The flag is cleared
     * once it has been used.
     */
    public static boolean resumeFromBattle;
    /**
     * Map extent in map pixels, read during loading; cursorX and cursorY are clamped to
     * 0..mapWidth and 0..mapHeight.
     */
    private int mapWidth;
    private int mapHeight;
    /**
     * Viewport on screen: the map is drawn into and clipped to a 156 by 175 box whose top-left
     * corner is at (10, 10).
     */
    private int viewX;
    private int viewY;
    private int viewHeight;
    private int viewWidth;
    /**
     * Horizontal map offset; only the x axis scrolls. Each place that moves the cursor
     * horizontally recentres it and clamps the result to 0..mapWidth - viewWidth.
     */
    private int scrollX;
    /**
     * Cursor position in map coordinates, not screen coordinates; drawMap adds viewX - scrollX and
     * viewY to place it.
     */
    private int cursorX;
    private int cursorY;

    /**
     * Index of the event under the cursor, or -1 when state 2 finds none. It is static, so loading
     * can put the cursor back on the last chosen event, and the last walk phase moves the cursor
     * to the marker at currentEvent + 1.
     */
    private static int currentEvent;
    /**
     * Map centre of each event marker as {x, y}, in unlock order. Only the first unlockedCount
     * rows are drawn and hit-tested, and row unlockedCount is where the next marker appears during
     * a walk.
     */
    private static int[][] eventPositions;

    /**
     * Extra map pictures as {mapTiles index, x, y}; drawMap shows the first shownCount rows. A y
     * can be negative, which drawMap allows by widening the clip to the full screen height.
     */
    private static int[][] eventTiles;

    /**
     * Dot positions in map coordinates, 114 in all, in walking order; each dot is drawn with
     * mapElements[1] at its top-left. The dots of segment k start at the sum of the first k
     * entries of pathSegmentCounts.
     */
    private int[][] pathPoints = {{139, 158}, {145, 161}, {151, 164}, {157, 167}, {175, 169}, {183, 168}, {191, 167},
            {199, 166}, {206, 165}, {213, 164}, {220, 163}, {226, 162}, {234, 161}, {234, 156}, {228, 155}, {222, 154},
            {216, 153}, {210, 153}, {204, 154}, {198, 154}, {193, 155}, {197, 139}, {199, 133}, {201, 127}, {203, 121},
            {199, 112}, {193, 110}, {188, 108}, {183, 106}, {169, 100}, {165, 95}, {161, 90}, {158, 85}, {154, 81},
            {140, 82}, {133, 84}, {126, 87}, {119, 89}, {102, 86}, {96, 83}, {90, 80}, {83, 76}, {76, 72}, {69, 69},
            {63, 67}, {63, 60}, {68, 58}, {74, 56}, {79, 54}, {84, 52}, {98, 46}, {105, 45}, {111, 43}, {117, 40},
            {123, 37}, {128, 35}, {140, 34}, {146, 37}, {152, 39}, {158, 42}, {163, 44}, {168, 46}, {179, 43},
            {184, 41}, {189, 38}, {194, 35}, {200, 32}, {215, 30}, {221, 31}, {227, 32}, {232, 34}, {239, 34},
            {247, 41}, {245, 47}, {243, 52}, {242, 57}, {241, 69}, {244, 73}, {247, 78}, {250, 82}, {253, 86},
            {263, 89}, {268, 86}, {273, 82}, {278, 79}, {282, 75}, {292, 72}, {297, 74}, {303, 75}, {309, 76},
            {314, 76}, {320, 76}, {325, 76}, {339, 79}, {344, 81}, {351, 81}, {357, 79}, {363, 75}, {369, 71},
            {374, 68}, {379, 65}, {383, 62}, {395, 61}, {401, 64}, {409, 67}, {416, 71}, {423, 75}, {430, 78},
            {436, 85}, {441, 90}, {445, 96}, {449, 102}, {454, 107}, {461, 106}};
    /**
     * Dots per path segment. The 19 entries sum to 114, the length of pathPoints, which is one
     * segment fewer than the 20 event rows; restoreProgress relies on this by drawing
     * unlockedCount - 1 finished segments. Example: segment 2 starts at dot 4 + 9 = 13.
     */
    private int[] pathSegmentCounts = {4, 9, 8, 4, 4, 5, 4, 7, 5, 6, 6, 5, 5, 4, 5, 5, 7, 9, 12};

    /**
     * Number of markers shown and selectable, counted from row 0. It starts at 1 and grows by one
     * in the second phase of each walk animation.
     */
    public static int unlockedCount;

    /**
     * Set by OPENEVENT: the entry of unlocked[] that the walk marks when it finishes.
     */
    private static int eventIndex;
    /**
     * Set by OPENEVENT: picks which pathSegmentCounts entry decides how many dots the walk adds,
     * while currentSegment decides where in pathPoints those dots start.
     */
    private static int pathIndex;
    /**
     * Number of path segments drawn in full by drawMap.
     */
    private static int currentSegment;
    /**
     * How many eventTiles rows are drawn; a walk raises it by one when OPENEVENT's reward value is
     * non-zero.
     */
    public static int shownCount;
    private static int rewardFlag;
    /**
     * Raised by FINISHEVENT and compared by the IF ... FINISH condition.
     */
    public static int finishedCount;

    /**
     * Holds 26 flags, with index 0 true from the start. restoreProgress rebuilds it as the first
     * unlockedCount entries, while a walk marks the event index given to OPENEVENT.
     */
    private static boolean[] unlocked;

    private int moveStep;
    private int hitRadius;
    private String[] menuItems;
    private int menuIndex;

    /**
     * Command lines of the running event, copied from DialogScriptTable by startEvent. It is
     * static, like scriptPos, so a script paused for a battle outlives this instance.
     */
    private static LinkedBuffer script;
    /**
     * Phase of the script driver in state 4: 0 arm the interpreter, 1 interpret lines, 2 finished,
     * so control returns to browsing.
     */
    private static int scriptState;
    /**
     * Index in script of the next line to run; it is kept across pauses and reset to 0 when a
     * script runs past its end.
     */
    private static int scriptPos;
    /**
     * Loop condition of runScript. Commands that hand control to another state clear it, and
     * reaching the end of the script clears it too.
     */
    private static boolean scriptRunning;
    /**
     * Set when scriptPos runs past the last line; the next runScript call then runs no line and
     * only moves scriptState to 2.
     */
    private static boolean scriptEndPending;
    /**
     * True while lines lie inside a false IF branch. Every command except ELSE and ENDIF checks it
     * and does nothing while it is set.
     */
    private static boolean skipBranch;
    /**
     * Stack of IF labels taken from each IF's second token; ELSE and ENDIF act only when their
     * label equals the top entry. It has five slots, and ifDepth is -1 when the stack is empty.
     */
    private static int[] ifLevels;
    private static int ifDepth;
    /**
     * Parallel stacks for FOR frames, indexed by loopDepth: iterations done, iteration limit,
     * script line of the FOR, and the loop id. Each has five slots, and loopDepth is -1 when they
     * are empty.
     */
    private static int[] loopCounts;
    private static int[] loopLimits;
    private static int[] loopStart;
    private static int[] loopVars;
    private static int loopDepth;
    /**
     * Script variables and switches, ten of each, indexed by numeric tokens of the commands.
     */
    private static int[] variables;
    private static boolean[] switches;

    private String talkName;
    private Image talkHead;
    private String talkText;
    private boolean talkActive;
    /**
     * Pixels of talk text revealed across the two visible rows: 0..lineWidth covers the first row
     * and lineWidth..2 * lineWidth the second.
     */
    private int textScroll;
    private int lineWidth;
    private LinkedBuffer talkLines;
    /**
     * Index in talkLines of the first of the two rows on screen; it advances by two per page.
     */
    private int lineIndex;
    private boolean textDone;
    private int scrollSpeed;
    /**
     * Subtracted from every talk-panel y: with 125 the black box spans y 110 to 190 and the text
     * rows sit at y 133 and 155.
     */
    private int talkOffset;

    /**
     * Walk counters: animState is the walk phase (0 add dots, 1 marker appears, 2 pause, 3
     * finish), animTick counts updates within a phase, and animStep is the number of dots drawn so
     * far in the current segment.
     */
    private int animTick;
    private int animState;
    private int animStep;

    private String[] selectItems;
    private int selectIndex;
    /**
     * System menu page: 0 item list, 1 save confirm, 2 sound, 3 help, 4 exit confirm, 5 saved
     * notice, 6 saving in progress.
     */
    private int subMenu;

    /**
     * Pending choice on the sound page. It is copied from MusicPlayer when the page opens and
     * applied only on confirm.
     */
    private boolean soundOn;
    private Animation selectSprite;
    private Image menuStringBackImg;

    public MapScreen() {
        super();
        helpPanel = new TextScroller(120, 125, "/help.txt");
        viewX = 10;
        viewY = 10;
        viewHeight = 175;
        viewWidth = 156;
        scrollX = 0;
        cursorX = 0;
        cursorY = 0;
        // Each consumed direction press moves the cursor three map pixels.
        moveStep = 3;
        // Half the size of the event hit box; see findEventAt.
        hitRadius = 5;
        menuItems = new String[]{"出击", "返回"};
        menuIndex = 0;
        talkActive = false;
        // Width used both for wrapping talk text and for the reveal distance of each row.
        lineWidth = 140;
        lineIndex = 0;
        textDone = false;
        // textScroll grows by this many pixels per update while a page is being revealed.
        scrollSpeed = 15;
        talkOffset = 125;
        animTick = 0;
        animState = 0;
        animStep = 0;
        selectItems = new String[]{"继续游戏", "保存游戏", "声音设置", "游戏帮助", "主菜单"};
        selectIndex = 0;
        subMenu = 0;
        soundOn = false;
    }

    /**
     * Sets the small system font, draws the current state and then overlays the fade cells while
     * GameStore.fadingOut is set; state 0 draws only that overlay.
     */
    public final void paint(final Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        switch (state) {
            case 0:
                break;

            case 1:
                GameStore.drawLoadingScreen(g);
                break;

            case 2:
            // Browsing and script running share one picture; running a script draws nothing of its
            // own.
            case 4:
                drawMap(g);
                g.setColor(0xFFFFFF);
                GameUtil.drawSoftKeys(g, "确定", "菜单");
                break;

            case 6:
                drawMap(g);
                // updateWalk places the appear sprite when phase 1 begins, and it is drawn only
                // during that phase.
                switch (animState) {
                    case 1:
                        mapAppearSprite.draw(g);
                        break;
                }

                g.setColor(0xFFFFFF);
                GameUtil.drawSoftKeys(g, "确定", "菜单");
                break;

            case 3:
                drawMap(g);

                g.setColor(0x000000);
                mapActSprite.setPosition(38, 30);
                mapActSprite.draw(g);

                // Two rows 50 pixels apart starting at y 52; the text of the selected row is red.
                for (int i = 0; i < menuItems.length; ++i) {
                    final int itemY = 52 + i * 50;
                    g.setColor(255, 255, 255);
                    if (i == menuIndex) {
                        g.setColor(255, 0, 0);
                    }
                    g.drawImage(menuItemBack, 88, itemY, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(menuItems[i], 88, itemY + 1, Graphics.HCENTER | Graphics.TOP);
                }

                g.setColor(255, 255, 255);
                GameUtil.drawSoftKeys(g, "确定", "返回");
                break;

            case 5:
                drawMap(g);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

                if (talkActive) {
                    // Talk panel background
                    g.setColor(0, 0, 0);
                    g.fillRect(10, 235 - talkOffset, 156, 80);

                    // Talk head image
                    if (talkHead != null) {
                        g.drawImage(talkHead, 60, 240 - talkOffset, Graphics.LEFT | Graphics.BOTTOM);
                    }

                    // A name of "NULL" hides the name plate, and "NAME" shows GameStore.playerName
                    // in place of a speaker name.
                    if (!"NULL".equals(talkName)) {
                        g.drawImage(talkNameBack, 0, 240 - talkOffset, Graphics.LEFT | Graphics.BOTTOM);
                        g.setColor(255, 255, 255);
                        if (talkName.equals("NAME")) {
                            g.drawString(GameStore.playerName, 15, 220 - talkOffset, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawString(talkName, 8, 220 - talkOffset, Graphics.TOP | Graphics.LEFT);
                        }
                        System.out.println(talkName);
                    }

                    // While a page is being revealed, the first row is clipped to textScroll
                    // pixels wide. The 22-pixel clip height ends where the second row starts, so
                    // that row stays hidden until textScroll reaches lineWidth.
                    if (!textDone) {
                        g.setClip(20, 258 - talkOffset, textScroll, 22);
                    }

                    if (lineIndex < talkLines.getSize()) {
                        g.setColor(255, 255, 255);
                        g.drawString((String) talkLines.get(lineIndex), 20, 258 - talkOffset, Graphics.TOP | Graphics.LEFT);
                    }

                    // Once textScroll reaches lineWidth, the clip moves to the second row with
                    // width textScroll % lineWidth. Example: textScroll 165 shows all 140 pixels
                    // of the first row and 25 pixels of the second.
                    if (!textDone && textScroll / lineWidth != 0) {
                        g.setClip(20, 280 - talkOffset, textScroll % lineWidth, 22);
                    }

                    if (lineIndex + 1 < talkLines.getSize()) {
                        g.setColor(255, 255, 255);
                        g.drawString((String) talkLines.get(lineIndex + 1), 20, 280 - talkOffset, Graphics.TOP | Graphics.LEFT);
                    }

                    // Restores the full-screen clip so later drawing, such as the soft keys, is
                    // not cut off.
                    if (!textDone) {
                        g.setClip(0, 0, 240, 320);
                    }
                }

                g.setColor(255, 255, 255);
                GameUtil.drawSoftKeys(g, "确定", "菜单");
                break;

            case 7:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 240, 320);

                // Items sit 35 pixels apart from y 25. The selection sprite moves to the selected
                // row and advances a frame on each paint, so its animation speed follows the paint
                // rate.
                if (subMenu == 0) {
                    g.setColor(255, 255, 255);
                    for (int i = 0; i < selectItems.length; ++i) {
                        final int itemY = 25 + i * 35;
                        g.drawImage(menuStringBackImg, 88, itemY, Graphics.HCENTER | Graphics.TOP);
                        g.drawString(selectItems[i], 88, itemY + 3, Graphics.HCENTER | Graphics.TOP);
                    }
                    selectSprite.renderer.advanceFrame();
                    selectSprite.setPosition(88, 25 + selectIndex * 35);
                    selectSprite.draw(g);

                    g.setColor(255, 255, 255);
                    g.drawString("确定", 10, 204, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawString("返回", 166, 204, Graphics.RIGHT | Graphics.BOTTOM);
                } else if (subMenu == 1) {
                    g.setColor(255, 255, 255);
                    g.drawString("保存游戏", 88, 25, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("是否要记录游戏?", 88, 80, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(255, 255, 255);
                    g.drawString("确定", 10, 204, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawString("返回", 166, 204, Graphics.RIGHT | Graphics.BOTTOM);
                } else if (subMenu == 2) {
                    g.setColor(255, 255, 255);
                    g.drawString("声音设置", 88, 25, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("是否要开启声音?", 88, 80, Graphics.HCENTER | Graphics.TOP);
                    // The pending choice is drawn in red.
                    if (soundOn) {
                        g.setColor(255, 0, 0);
                        g.drawString("是", 48, 140, Graphics.HCENTER | Graphics.TOP);
                        g.setColor(255, 255, 255);
                        g.drawString("否", 128, 140, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        g.setColor(255, 255, 255);
                        g.drawString("是", 48, 140, Graphics.HCENTER | Graphics.TOP);
                        g.setColor(255, 0, 0);
                        g.drawString("否", 128, 140, Graphics.HCENTER | Graphics.TOP);
                    }
                    g.setColor(255, 255, 255);
                    g.drawString("确定", 10, 204, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawString("返回", 166, 204, Graphics.RIGHT | Graphics.BOTTOM);
                } else if (subMenu == 3) {
                    g.setColor(255, 255, 255);
                    g.drawString("游戏帮助", 88, 25, Graphics.HCENTER | Graphics.TOP);
                    helpPanel.paint(g, 20, 50);
                    g.setColor(255, 255, 255);
                    g.drawString("返回", 166, 204, Graphics.RIGHT | Graphics.BOTTOM);
                } else if (subMenu == 4) {
                    g.setColor(255, 255, 255);
                    g.drawString("退出游戏", 88, 25, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("是否确定退出游戏?", 88, 80, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("建议退出前进行记录.", 88, 120, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(255, 255, 255);
                    g.drawString("确定", 10, 204, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawString("返回", 166, 204, Graphics.RIGHT | Graphics.BOTTOM);
                } else if (subMenu == 5) {
                    g.setColor(255, 255, 255);
                    g.drawString("记录成功.", 88, 80, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(255, 255, 255);
                    g.drawString("返回", 166, 204, Graphics.RIGHT | Graphics.BOTTOM);
                } else if (subMenu == 6) {
                    g.setColor(255, 255, 255);
                    g.drawString("记录中,请稍后...", 88, 80, Graphics.HCENTER | Graphics.TOP);
                }
                break;
        }

        // The fade overlay is drawn last, over every state.
        if (GameStore.fadingOut) {
            GameStore.drawFadeCells(g);
        }
    }

    /**
     * Applies the music setting each frame. While a fade-out runs, only the fade advances and no
     * state logic or input runs that frame.
     */
    public final void update() {
        MusicPlayer.applyMusicSetting();

        if (GameStore.fadingOut) {
            GameStore.updateFadeOut();
            return;
        }

        switch (state) {
            case 0:
                // State 0 only picks a tip for the loading screen that state 1 paints.
                GameStore.pickRandomTip();
                state = 1;
                return;

            case 1:
                // Resources load only after any fade-in has finished, so the loading screen shows
                // first.
                if (GameStore.fadingIn) {
                    GameStore.updateFadeIn();
                    return;
                }

                mapView = new Animation("/map.anu", new Image[]{ImageLoader.getImage("/map.png")});

                // Map width and height come from elements 2 and 3 of the map animation's frame
                // parameters.
                final int[] mapParams = mapView.renderer.getFrameParams();
                mapWidth = mapParams[2];
                mapHeight = mapParams[3];

                talkNameBack = ImageLoader.getImage("/talkNameBack.png");

                mapElements = new Image[2];
                for (int i = 0; i < mapElements.length; ++i) {
                    mapElements[i] = ImageLoader.getImage("/mapElement" + i + ".png");
                }

                mapActSprite = new Animation("/mapActBack.anu", new Image[]{ImageLoader.getImage("/ui.png")});

                new Animation("/battleWinScreen.anu", new Image[]{ImageLoader.getImage("/ui.png")});

                menuStringBackImg = ImageLoader.getImage("/menuStringBack.png");

                selectSprite = new Animation("/menuSelect.anu", new Image[]{ImageLoader.getImage("/menuSelect.png")});
                selectSprite.setPosition(120, 75);

                menuItemBack = ImageLoader.getImage("/menuStringBack.png");

                // The cursor starts on currentEvent's marker, with the map centred on it and
                // clamped to the map edges. Example: cursorX 130 gives scrollX 130 - 78 = 52, and
                // cursorX 50 gives 0.
                cursorX = eventPositions[currentEvent][0];
                cursorY = eventPositions[currentEvent][1];
                if (cursorX - viewWidth / 2 < 0) {
                    scrollX = 0;
                } else if (cursorX + viewWidth / 2 > mapWidth) {
                    scrollX = mapWidth - viewWidth;
                } else {
                    scrollX = cursorX - viewWidth / 2;
                }

                mapSelectSprite = new Animation("/mapSelect.anu", new Image[]{ImageLoader.getImage("/mapSelect.png")});
                mapAppearSprite = new Animation("/mapAppear.anu", new Image[]{ImageLoader.getImage("/mapAppear.png")});

                mapTiles = new Image[9];
                for (int i = 0; i < mapTiles.length; ++i) {
                    mapTiles[i] = ImageLoader.getImage("/map" + i + ".png");
                }

                // After a battle the screen goes straight back to the script driver. Otherwise it
                // goes to browsing.
                if (resumeFromBattle) {
                    scriptRunning = true;
                    resumeFromBattle = false;
                    state = 4;
                } else {
                    state = 2;
                }

                // Starts the fade-out that update waits for before any input is read.
                GameStore.fadingOut = true;
                return;

            case 2:
                // The hit test runs before this frame's movement, so a select pressed in the same
                // frame as a move acts on the event under the earlier position.
                currentEvent = findEventAt();
                System.out.println("currentMapEvent = " + currentEvent);

                // The 1028 and 2304 masks move the cursor up and down by moveStep and clamp it to
                // the map; vertical moves leave scrollX alone because only x scrolls.
                if (KeyState.consumePress(1028)) {
                    cursorY -= moveStep;
                    if (cursorY < 0) {
                        cursorY = 0;
                    }
                }
                if (KeyState.consumePress(2304)) {
                    cursorY += moveStep;
                    if (cursorY > mapHeight) {
                        cursorY = mapHeight;
                    }
                }
                // Horizontal moves clamp the cursor, then recentre the view: scrollX is cursorX -
                // 78, held between 0 and mapWidth - viewWidth.
                if (KeyState.consumePress(4112)) {
                    cursorX -= moveStep;
                    if (cursorX < 0) {
                        cursorX = 0;
                    }

                    if (cursorX - viewWidth / 2 < 0) {
                        scrollX = 0;
                    } else if (cursorX + viewWidth / 2 > mapWidth) {
                        scrollX = mapWidth - viewWidth;
                    } else {
                        scrollX = cursorX - viewWidth / 2;
                    }
                }
                if (KeyState.consumePress(8256)) {
                    cursorX += moveStep;
                    if (cursorX > mapWidth) {
                        cursorX = mapWidth;
                    }
                    if (cursorX - viewWidth / 2 < 0) {
                        scrollX = 0;
                    } else if (cursorX + viewWidth / 2 > mapWidth) {
                        scrollX = mapWidth - viewWidth;
                    } else {
                        scrollX = cursorX - viewWidth / 2;
                    }
                }

                // Select opens the action menu only when the cursor is on an event. Because of the
                // else, the right soft key is tested only when select was not consumed.
                if (KeyState.consumePress(16416)) {
                    if (currentEvent != -1) {
                        state = 3;
                    }
                } else if (KeyState.consumePress(KeyState.RIGHT_SOFT_PRESSED)) {
                    state = 7;
                }
                return;

            case 3:
                if (KeyState.consumePress(1028)) {
                    --menuIndex;
                    if (menuIndex < 0) {
                        menuIndex = 0;
                    }
                } else if (KeyState.consumePress(2304)) {
                    ++menuIndex;
                    if (menuIndex > menuItems.length - 1) {
                        menuIndex = menuItems.length - 1;
                    }
                } else if (KeyState.consumePress(16416) || KeyState.consumePress(KeyState.LEFT_SOFT_PRESSED)) {
                    // Item 0 builds the event's script and enters state 4. Item 1 and the right
                    // soft key both reset the menu to item 0 and return to browsing.
                    switch (menuIndex) {
                        case 0:
                            startEvent(currentEvent);
                            break;
                        case 1:
                            menuIndex = 0;
                            state = 2;
                            break;
                    }
                } else if (KeyState.consumePress(KeyState.RIGHT_SOFT_PRESSED)) {
                    menuIndex = 0;
                    state = 2;
                }
                return;

            case 4:
                // Phase 0 re-enables the interpreter and clears any stale end flag before the
                // first runScript call, and phase 2 returns to browsing and rearms for the next
                // event. scriptPos is not reset here; it is 0 after a script has ended or after
                // resetScript.
                switch (scriptState) {
                    case 0:
                        scriptRunning = true;
                        scriptEndPending = false;
                        scriptState = 1;
                        break;
                    case 1:
                        runScript(script);
                        break;
                    case 2:
                        state = 2;
                        scriptState = 0;
                        break;
                }
                return;

            case 5:
                // Once a page is fully shown, select moves on two rows. Past the last row it
                // clears the portrait and resumes the script at the line after TALK. Example: five
                // lines show as pages starting at rows 0, 2 and 4.
                if (textDone) {
                    if (KeyState.consumePress(16416)) {
                        lineIndex += 2;
                        if (lineIndex >= talkLines.getSize()) {
                            talkHead = null;
                            state = 4;
                            scriptRunning = true;
                        } else {
                            textScroll = 0;
                            textDone = false;
                        }
                    }
                } else {
                    // Before a page is done, select reveals it at once; otherwise textScroll grows
                    // by scrollSpeed. A page with no second row finishes at lineWidth and a full
                    // page at 2 * lineWidth: with 15 and 140 that takes 10 and 19 updates.
                    if (KeyState.consumePress(16416)) {
                        textDone = true;
                    }

                    textScroll += scrollSpeed;
                    if (lineIndex + 1 >= talkLines.getSize() && textScroll >= lineWidth) {
                        textDone = true;
                    }
                    if (textScroll >= lineWidth << 1) {
                        textDone = true;
                    }
                }
                return;

            case 6:
                updateWalk();
                return;

            case 7:
                // In the system menu, only the state and subMenu change, and state 2 is restored
                // without touching the cursor or the script.
                if (subMenu == 0) {
                    if (KeyState.consumePress(1028)) {
                        --selectIndex;
                        if (selectIndex < 0) {
                            selectIndex = 0;
                        }
                    } else if (KeyState.consumePress(2304)) {
                        ++selectIndex;
                        if (selectIndex > selectItems.length - 1) {
                            selectIndex = selectItems.length - 1;
                        }
                    } else if (KeyState.consumePress(16416) || KeyState.consumePress(KeyState.LEFT_SOFT_PRESSED)) {
                        switch (selectIndex) {
                            case 0:
                                selectIndex = 0;
                                state = 2;
                                break;
                            case 1:
                                subMenu = 1;
                                break;
                            case 2:
                                // Loads the current music state into the pending choice before the
                                // sound page is shown.
                                soundOn = MusicPlayer.isMusicOn();
                                subMenu = 2;
                                break;
                            case 3:
                                subMenu = 3;
                                break;
                            case 4:
                                subMenu = 4;
                                break;
                        }
                    } else if (KeyState.consumePress(KeyState.RIGHT_SOFT_PRESSED)) {
                        selectIndex = 0;
                        state = 2;
                    }
                } else if (subMenu == 1) {
                    // Confirm moves to page 6, which paints the saving message; the save itself
                    // runs on the next update, and page 5 then reports success.
                    if (KeyState.consumePress(16416) || KeyState.consumePress(KeyState.LEFT_SOFT_PRESSED)) {
                        subMenu = 6;
                    } else if (KeyState.consumePress(KeyState.RIGHT_SOFT_PRESSED)) {
                        subMenu = 0;
                    }
                } else if (subMenu == 2) {
                    if (KeyState.consumePress(16416) || KeyState.consumePress(KeyState.LEFT_SOFT_PRESSED)) {
                        if (soundOn) {
                            MusicPlayer.enableMusic();
                        } else {
                            MusicPlayer.disableMusic();
                        }
                        subMenu = 0;
                    } else if (KeyState.consumePress(KeyState.RIGHT_SOFT_PRESSED)) {
                        subMenu = 0;
                    } else if (KeyState.consumePress(4112)) {
                        if (soundOn) {
                            soundOn = false;
                        } else {
                            soundOn = true;
                        }
                    } else if (KeyState.consumePress(8256)) {
                        if (soundOn) {
                            soundOn = false;
                        } else {
                            soundOn = true;
                        }
                    }
                } else if (subMenu == 3) {
                    // The help text scrolls on every update, and only the right soft key leaves
                    // the page.
                    helpPanel.scroll();
                    if (KeyState.consumePress(16416) || KeyState.consumePress(KeyState.LEFT_SOFT_PRESSED)) {
                        // select keys are only consumed here
                    } else if (KeyState.consumePress(KeyState.RIGHT_SOFT_PRESSED)) {
                        subMenu = 0;
                    }
                } else if (subMenu == 4) {
                    // Confirm frees the map images through releaseMap and switches to a new
                    // TitleScene; releaseMap leaves the static progress and script fields
                    // untouched.
                    if (KeyState.consumePress(16416) || KeyState.consumePress(KeyState.LEFT_SOFT_PRESSED)) {
                        subMenu = 0;
                        releaseMap();
                        GameClient.setScene(new TitleScene());
                    } else if (KeyState.consumePress(KeyState.RIGHT_SOFT_PRESSED)) {
                        subMenu = 0;
                    }
                } else if (subMenu == 5) {
                    // Any of the three keys dismisses the saved notice.
                    if (KeyState.consumePress(16416) || KeyState.consumePress(KeyState.LEFT_SOFT_PRESSED) || KeyState.consumePress(KeyState.RIGHT_SOFT_PRESSED)) {
                        subMenu = 0;
                    }
                } else if (subMenu == 6) {
                    // Runs the save on the update after page 6 was entered, then shows the saved
                    // notice.
                    GameStore.saveAll();
                    subMenu = 5;
                }
                return;
        }
    }

    /**
     * Returns map progress to a fresh start: one marker, no drawn segments, no tiles, no finished
     * events, cursor event 0 and only unlocked[0] set. Interpreter state is left to resetScript.
     */
    public static void resetProgress() {
        unlockedCount = 1;
        eventIndex = 0;
        pathIndex = 0;
        currentSegment = 0;
        shownCount = 0;
        rewardFlag = 0;
        finishedCount = 0;
        currentEvent = 0;
        for (int i = 0; i < unlocked.length; ++i) {
            unlocked[i] = false;
        }
        unlocked[0] = true;
    }

    /**
     * Rebuilds derived progress after unlockedCount has been set from outside. currentSegment
     * becomes unlockedCount - 1, so every segment up to the newest marker is drawn, and unlocked[]
     * is true for the first unlockedCount entries. Example: unlockedCount 3 draws segments 0 and
     * 1, 4 + 9 = 13 dots. It expects unlockedCount between 1 and the 20 event rows.
     */
    public static void restoreProgress() {
        currentSegment = unlockedCount - 1;
        for (int i = 0; i < unlocked.length; ++i) {
            unlocked[i] = false;
        }
        for (int i = 0; i < unlockedCount; ++i) {
            unlocked[i] = true;
        }
    }

    /**
     * Hit box test: cursorX must lie strictly between x - hitRadius and x + hitRadius, and
     * likewise for y. With radius 5, event 0 at (130, 152) is hit from (134, 152) but not from
     * (135, 152). Markers are tried in index order, so the lowest index wins, and -1 means no
     * marker is hit.
     */
    private int findEventAt() {
        for (int i = 0; i < unlockedCount; ++i) {
            if (cursorX > eventPositions[i][0] - hitRadius
                    && cursorX < eventPositions[i][0] - hitRadius + (hitRadius << 1)
                    && cursorY > eventPositions[i][1] - hitRadius
                    && cursorY < eventPositions[i][1] - hitRadius + (hitRadius << 1)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Draws the black background, then inside the viewport draws the map, the path dots, the
     * tiles, the markers and the cursor, and leaves the full-screen clip set.
     */
    private void drawMap(final Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);

        g.setClip(viewX, viewY, viewWidth, viewHeight);
        mapView.setPosition(viewX - scrollX, viewY);
        mapView.draw(g);

        g.setColor(255, 0, 0);
        // Dots to draw are all dots of the finished segments plus animStep dots of the segment
        // being walked. Example: currentSegment 2 and animStep 3 draw 4 + 9 + 3 = 16 dots.
        int lineStart = 0;
        for (int i = 0; i < currentSegment; ++i) {
            lineStart += pathSegmentCounts[i];
        }
        for (int i = 0; i < lineStart + animStep; ++i) {
            g.drawImage(mapElements[1], viewX + pathPoints[i][0] - scrollX, viewY + pathPoints[i][1], Graphics.TOP | Graphics.LEFT);
        }

        // For the tiles, the clip keeps the viewport's horizontal bounds but spans the whole
        // screen height, so tiles with a negative y can reach above the map box.
        g.setClip(viewX, 0, viewWidth, 320);
        for (int i = 0; i < shownCount; ++i) {
            g.drawImage(mapTiles[eventTiles[i][0]], viewX + eventTiles[i][1] - scrollX, viewY + eventTiles[i][2], Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(viewX, viewY, viewWidth, viewHeight);
        // Markers are centred on their positions, one for each unlocked event.
        for (int i = 0; i < unlockedCount; ++i) {
            g.drawImage(mapElements[0], viewX + eventPositions[i][0] - scrollX, viewY + eventPositions[i][1], Graphics.HCENTER | Graphics.VCENTER);
        }

        // The cursor sprite is hidden while the walk animation moves the cursor.
        if (state != 6) {
            mapSelectSprite.setPosition(viewX + cursorX - scrollX, viewY + cursorY);
            mapSelectSprite.renderer.advanceFrame();
            mapSelectSprite.draw(g);
        }

        g.setClip(0, 0, 240, 320);
    }

    /**
     * Copies the event's command lines from DialogScriptTable into a new list and enters state 4.
     * scriptState and scriptPos are left as they are, so the driver starts the new script at the
     * current position, which is 0 after the previous script has ended.
     */
    private void startEvent(final int eventIdx) {
        script = new LinkedBuffer();
        for (int i = 0; i < DialogScriptTable.eventScripts[eventIdx].length; ++i) {
            script.addLast(DialogScriptTable.eventScripts[eventIdx][i]);
        }
        state = 4;
    }

    /**
     * Clears interpreter state, the IF and FOR stacks, all variables and all switches. script,
     * scriptState and the progress counters are not touched.
     */
    public static void resetScript() {
        scriptPos = 0;
        scriptRunning = true;
        scriptEndPending = false;
        skipBranch = false;
        ifDepth = -1;
        loopDepth = -1;

        for (int i = 0; i < ifLevels.length; ++i) {
            ifLevels[i] = 0;
        }
        for (int i = 0; i < loopCounts.length; ++i) {
            loopCounts[i] = 0;
        }
        for (int i = 0; i < loopLimits.length; ++i) {
            loopLimits[i] = 0;
        }
        for (int i = 0; i < loopStart.length; ++i) {
            loopStart[i] = 0;
        }
        for (int i = 0; i < loopVars.length; ++i) {
            loopVars[i] = 0;
        }
        for (int i = 0; i < variables.length; ++i) {
            variables[i] = 0;
        }
        for (int i = 0; i < switches.length; ++i) {
            switches[i] = false;
        }
    }

    /**
     * Interprets lines from scriptPos, one per pass of the loop, until a command pauses it or the
     * list ends. A call made while scriptEndPending is set runs no line and only moves scriptState
     * to 2.
     */
    private void runScript(final LinkedBuffer scriptList) {
        System.out.println("使用技能");

        int tokenStart = 0;
        int tokenLength = 0;
        final LinkedBuffer tokens = new LinkedBuffer();

        System.out.println("---------doDirectOver = " + scriptEndPending);
        if (scriptEndPending) {
            scriptRunning = true;
            scriptEndPending = false;
            scriptPos = 0;
            scriptState = 2;
        } else {
            while (scriptRunning) {
                final String cmd = (String) scriptList.get(scriptPos);
                tokens.clear();
                tokenStart = 0;
                tokenLength = 0;
                final char[] chars = new char[cmd.length()];
                cmd.getChars(0, chars.length, chars, 0);

                // Split the command into '&'-terminated tokens
                for (int i = 0; i < chars.length; ++i) {
                    // Only text followed by '&' becomes a token, so a command must end with '&'.
                    // Example: "SETVARIABLE&3&5&" gives SETVARIABLE, 3 and 5, and any text after
                    // the last '&' is dropped.
                    ++tokenLength;
                    if (chars[i] == '&') {
                        tokens.addLast(new String(chars, tokenStart, tokenLength - 1));
                        tokenStart += tokenLength;
                        tokenLength = 0;
                    }
                }

                final String key = (String) tokens.get(0);
                System.out.println("key = " + key);

                int left;
                int right;
                // IF&label&op&... pushes its label only when no branch is being skipped. An IF
                // inside a skipped branch is therefore not pushed, and its ELSE and ENDIF, whose
                // labels differ from the top entry, are ignored. A false condition sets skipBranch
                // until the matching ELSE or ENDIF.
                if (key.equals("IF")) {
                    if (!skipBranch) {
                        left = 0;
                        right = 0;
                        ++ifDepth;
                        ifLevels[ifDepth] = GameUtil.parseSignedInt((String) tokens.get(1));
                        final String op = (String) tokens.get(2);
                        // Each operand is a number, or VARIABLE followed by a variable index;
                        // index counts the tokens used by the left operand so the right one is
                        // read after them. Example: IF&1&>&VARIABLE&2&5& tests variables[2] > 5,
                        // and IF&1&>&4&VARIABLE&0& tests 4 > variables[0].
                        if (op.equals(">")) {
                            int index = 0;
                            if (((String) tokens.get(3)).equals("VARIABLE")) {
                                ++index;
                                left = variables[GameUtil.parseSignedInt((String) tokens.get(4))];
                                ++index;
                            } else {
                                left = GameUtil.parseSignedInt((String) tokens.get(3));
                                ++index;
                            }

                            if (((String) tokens.get(index + 3)).equals("VARIABLE")) {
                                ++index;
                                right = variables[GameUtil.parseSignedInt((String) tokens.get(index + 3))];
                            } else {
                                right = GameUtil.parseSignedInt((String) tokens.get(index + 3));
                            }

                            if (left <= right) {
                                skipBranch = true;
                            }
                        } else if (op.equals("=")) {
                            int index = 0;
                            if (((String) tokens.get(3)).equals("VARIABLE")) {
                                ++index;
                                left = variables[GameUtil.parseSignedInt((String) tokens.get(4))];
                                ++index;
                            } else {
                                left = GameUtil.parseSignedInt((String) tokens.get(3));
                                ++index;
                            }

                            if (((String) tokens.get(index + 3)).equals("VARIABLE")) {
                                ++index;
                                right = variables[GameUtil.parseSignedInt((String) tokens.get(index + 3))];
                            } else {
                                right = GameUtil.parseSignedInt((String) tokens.get(index + 3));
                            }

                            if (left != right) {
                                skipBranch = true;
                            }
                        } else if (op.equals("<")) {
                            int index = 0;
                            if (((String) tokens.get(3)).equals("VARIABLE")) {
                                ++index;
                                left = variables[GameUtil.parseSignedInt((String) tokens.get(4))];
                                ++index;
                            } else {
                                left = GameUtil.parseSignedInt((String) tokens.get(3));
                                ++index;
                            }

                            if (((String) tokens.get(index + 3)).equals("VARIABLE")) {
                                ++index;
                                right = variables[GameUtil.parseSignedInt((String) tokens.get(index + 3))];
                            } else {
                                right = GameUtil.parseSignedInt((String) tokens.get(index + 3));
                            }

                            if (left >= right) {
                                skipBranch = true;
                            }
                        } else if (op.equals("SWITCH")) {
                            if (!switches[GameUtil.parseSignedInt((String) tokens.get(3))]) {
                                skipBranch = true;
                            }
                        } else if (op.equals("FINISH")) {
                            if (finishedCount <= GameUtil.parseSignedInt((String) tokens.get(3))) {
                                skipBranch = true;
                            }
                        }
                    }
                } else if (key.equals("ELSE")) {
                    // ELSE flips skipBranch only for the innermost pushed label, so a true branch
                    // becomes skipped and a skipped one becomes active.
                    if (ifLevels[ifDepth] == GameUtil.parseSignedInt((String) tokens.get(1))) {
                        if (skipBranch) {
                            skipBranch = false;
                        } else {
                            skipBranch = true;
                        }
                    }
                } else if (key.equals("ENDIF")) {
                    // ENDIF ends skipping and pops the label, but only when its label matches the
                    // top entry.
                    if (ifLevels[ifDepth] == GameUtil.parseSignedInt((String) tokens.get(1))) {
                        skipBranch = false;
                        ifLevels[ifDepth] = 0;
                        --ifDepth;
                    }
                } else {
                    int slot;
                    int flag;
                    // FOR&id&count& pushes a frame with this line as the loop start, unless a
                    // frame with the same id is already on the stack.
                    if (key.equals("FOR")) {
                        if (!skipBranch) {
                            flag = 1;

                            for (slot = 0; slot <= loopDepth; ++slot) {
                                if (loopVars[slot] == GameUtil.parseSignedInt((String) tokens.get(1))) {
                                    flag = 0;
                                }
                            }

                            if (flag != 0) {
                                ++loopDepth;
                                loopVars[loopDepth] = GameUtil.parseSignedInt((String) tokens.get(1));
                                loopLimits[loopDepth] = GameUtil.parseSignedInt((String) tokens.get(2));
                                loopStart[loopDepth] = scriptPos;
                            }
                        }
                    } else if (key.equals("ENDFOR")) {
                        // ENDFOR&id& acts only when id matches the top frame. It jumps back to the
                        // FOR line, and the increment below moves on to the first body line, so
                        // the FOR is not run again. Example: FOR&1&3& runs the body three times:
                        // counts 1 and 2 jump back and count 3 pops the frame; a count of 0 or 1
                        // runs the body once.
                        if (!skipBranch && loopVars[loopDepth] == GameUtil.parseSignedInt((String) tokens.get(1))) {
                            ++loopCounts[loopDepth];
                            if (loopCounts[loopDepth] >= loopLimits[loopDepth]) {
                                loopCounts[loopDepth] = 0;
                                loopLimits[loopDepth] = 0;
                                loopStart[loopDepth] = 0;
                                --loopDepth;
                            } else {
                                scriptPos = loopStart[loopDepth];
                            }
                        }
                    } else if (key.equals("SETVARIABLE")) {
                        System.out.println("设置变量");
                        if (!skipBranch) {
                            // SETVARIABLE&index&value& stores the value directly.
                            variables[GameUtil.parseSignedInt((String) tokens.get(1))] = GameUtil.parseSignedInt((String) tokens.get(2));
                        }
                    } else if (key.equals("SETSWITCH")) {
                        if (!skipBranch) {
                            // SETSWITCH&index&value& turns the switch on for any non-zero value
                            // and off for 0.
                            if (GameUtil.parseSignedInt((String) tokens.get(2)) == 0) {
                                switches[GameUtil.parseSignedInt((String) tokens.get(1))] = false;
                            } else {
                                switches[GameUtil.parseSignedInt((String) tokens.get(1))] = true;
                            }
                        }
                    } else if (key.equals("VARIABLEMATH")) {
                        System.out.println("变量运算");
                        int operand;
                        // VARIABLEMATH&target&op&operand& takes a number or VARIABLE&index as
                        // operand. It uses Java int arithmetic, so / truncates toward zero and a
                        // zero divisor throws ArithmeticException; an operator other than + - * /
                        // leaves the variable unchanged.
                        if (!skipBranch) {
                        if (((String) tokens.get(3)).equals("VARIABLE")) {
                            operand = variables[GameUtil.parseSignedInt((String) tokens.get(4))];
                        } else {
                            operand = GameUtil.parseSignedInt((String) tokens.get(3));
                        }

                        if (((String) tokens.get(2)).equals("+")) {
                            variables[GameUtil.parseSignedInt((String) tokens.get(1))] += operand;
                        } else if (((String) tokens.get(2)).equals("-")) {
                            variables[GameUtil.parseSignedInt((String) tokens.get(1))] -= operand;
                        } else if (((String) tokens.get(2)).equals("*")) {
                            variables[GameUtil.parseSignedInt((String) tokens.get(1))] *= operand;
                        } else if (((String) tokens.get(2)).equals("/")) {
                            variables[GameUtil.parseSignedInt((String) tokens.get(1))] /= operand;
                        }
                        }
                    } else if (key.equals("TALK")) {
                        // TALK&name&head&text& opens the talk in state 5 and pauses; the talk
                        // state resumes the script at the next line.
                        if (!skipBranch) {
                            startTalk((String) tokens.get(1), GameUtil.parseSignedInt((String) tokens.get(2)), (String) tokens.get(3));
                            scriptRunning = false;
                        }
                    } else if (key.equals("FIGHT")) {
                        // FIGHT&a&b& frees this screen, requests a fade-in and hands over to a
                        // LevelScreen: b equal to 10 builds LevelScreen(4, a, 3), any other b
                        // builds LevelScreen(0, a, b). scriptPos still advances below, so a
                        // resumed script continues after the FIGHT line.
                        if (!skipBranch) {
                            left = GameUtil.parseSignedInt((String) tokens.get(1));
                            right = GameUtil.parseSignedInt((String) tokens.get(2));
                            releaseMap();
                            GameStore.fadingIn = true;
                            if (right == 10) {
                                GameClient.setScene(new LevelScreen(4, left, 3));
                            } else {
                                GameClient.setScene(new LevelScreen(0, left, right));
                            }
                            scriptRunning = false;
                        }
                    } else if (key.equals("OPENEVENT")) {
                        // OPENEVENT&event&path&reward& starts the walk animation in state 6 with
                        // its counters cleared. The walk marks unlocked[event], takes its dot
                        // count from pathSegmentCounts[path] and adds a tile when reward is
                        // non-zero.
                        if (!skipBranch) {
                            left = GameUtil.parseSignedInt((String) tokens.get(1));
                            right = GameUtil.parseSignedInt((String) tokens.get(2));
                            flag = GameUtil.parseSignedInt((String) tokens.get(3));
                            eventIndex = left;
                            pathIndex = right;
                            rewardFlag = flag;
                            animTick = 0;
                            animState = 0;
                            animStep = 0;
                            state = 6;
                            scriptRunning = false;
                        }
                    } else if (key.equals("FINISHEVENT")) {
                        // FINISHEVENT&...& only raises finishedCount.
                        if (!skipBranch) {
                            ++finishedCount;
                        }
                    }
                }

                // Advances after every line, pausing ones included, so a resumed script continues
                // at the following line. Running past the end stops the loop, rewinds to 0 and
                // sets scriptEndPending for the next call.
                ++scriptPos;
                if (scriptPos >= scriptList.getSize()) {
                    scriptRunning = false;
                    scriptPos = 0;
                    scriptEndPending = true;
                }

                System.out.println("doDirectOver = " + scriptEndPending);
            }
        }
    }

    /**
     * Stores the speaker and text, loads the portrait /head<n>.png unless headIndex is -1, splits
     * the text into lines and switches to state 5. With -1, talkHead stays as it was, and state 5
     * clears it to null when a talk ends.
     */
    private void startTalk(final String talkerName, final int headIndex, final String talkContent) {
        lineIndex = 0;
        talkName = talkerName;
        talkText = talkContent;
        if (headIndex != -1) {
            talkHead = ImageLoader.getImage("/head" + headIndex + ".png");
        }

        talkActive = true;
        textDone = false;
        talkLines = new LinkedBuffer();
        textScroll = 0;
        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int lineStart = 0;
        int lineLength = 0;

        final char[] chars = new char[talkText.length()];
        talkText.getChars(0, chars.length, chars, 0);

        // Wrap the text into lines that fit lineWidth, also breaking before '\n'
        String newLine;
        // When one more character makes the measured width reach lineWidth, the line is cut before
        // that character and i steps back so the character begins the next line. Before a '\n' the
        // line is cut, and the newline becomes the first character of the next line.
        for (int i = 0; i < chars.length; ++i) {
            ++lineLength;
            if (font.charsWidth(chars, lineStart, lineLength) >= lineWidth) {
                newLine = new String(chars, lineStart, lineLength - 1);
                lineStart += lineLength - 1;
                lineLength = 0;
                talkLines.addLast(newLine);
                --i;
            } else if (lineStart + lineLength < chars.length && chars[lineStart + lineLength] == '\n') {
                newLine = new String(chars, lineStart, lineLength);
                if (lineStart + lineLength == chars.length) {
                    break;
                }

                lineStart += lineLength;
                lineLength = 0;
                talkLines.addLast(newLine);
            }
        }

        // Whatever remains after the loop becomes the last line, so an empty text still yields one
        // empty line.
        newLine = new String(chars, lineStart, lineLength);
        talkLines.addLast(newLine);
        state = 5;
    }

    /**
     * Drops the map image references, asks for garbage collection and puts the state back to 0, so
     * any later update on this instance would reload resources from the start.
     */
    private void releaseMap() {
        mapView = null;
        mapElements = null;
        mapSelectSprite = null;
        talkNameBack = null;

        System.gc();
        state = 0;
    }

    private void updateWalk() {
        switch (animState) {
            case 0:
                // Phase 0 adds one dot every three updates.
                ++animTick;
                if (animTick == 3) {
                    animTick = 0;
                    ++animStep;
                }

                // walkPos is the first dot of the segment being walked, the same sum drawMap uses.
                int walkPos = 0;
                for (int i = 0; i < currentSegment; ++i) {
                    walkPos += pathSegmentCounts[i];
                }

                // Until the first dot shows (animStep 0) the cursor stays where it is.
                if (animStep > 0) {
                    cursorX = pathPoints[walkPos + animStep - 1][0];
                    cursorY = pathPoints[walkPos + animStep - 1][1];
                }

                if (cursorX - viewWidth / 2 < 0) {
                    scrollX = 0;
                } else if (cursorX + viewWidth / 2 > mapWidth) {
                    scrollX = mapWidth - viewWidth;
                } else {
                    scrollX = cursorX - viewWidth / 2;
                }

                // The segment ends once animStep reaches the count at pathIndex. currentSegment
                // then counts it as finished, and animStep 0 keeps all its dots drawn through
                // drawMap's sum. The appear sprite goes on eventPositions[unlockedCount], the
                // marker about to be added. Example: a count of 4 ends after 12 updates.
                if (animStep >= pathSegmentCounts[pathIndex]) {
                    animStep = 0;
                    ++currentSegment;
                    mapAppearSprite.setFrame(0);
                    mapAppearSprite.setPosition(viewX + eventPositions[unlockedCount][0] - scrollX, viewY + eventPositions[unlockedCount][1]);
                    animState = 1;
                }
                break;

            case 1:
                // Phase 1 plays the appear animation for six updates. Then the marker is counted
                // in unlockedCount and, when a reward was given, one more tile is shown.
                ++animTick;
                mapAppearSprite.renderer.advanceFrame();
                if (animTick == 6) {
                    ++unlockedCount;
                    animTick = 0;
                    if (rewardFlag != 0) {
                        ++shownCount;
                    }
                    animState = 2;
                }
                break;

            case 2:
                // Phase 2 pauses for ten updates before finishing.
                ++animTick;
                if (animTick == 10) {
                    animTick = 0;
                    animState = 3;
                }
                break;

            case 3:
                // Phase 3 jumps the cursor to the marker after currentEvent and recentres the
                // view. It marks the event from OPENEVENT as unlocked and resumes the script in
                // state 4.
                cursorX = eventPositions[currentEvent + 1][0];
                cursorY = eventPositions[currentEvent + 1][1];
                if (cursorX - viewWidth / 2 < 0) {
                    scrollX = 0;
                } else if (cursorX + viewWidth / 2 > mapWidth) {
                    scrollX = mapWidth - viewWidth;
                } else {
                    scrollX = cursorX - viewWidth / 2;
                }

                animState = 0;
                state = 4;
                scriptRunning = true;
                unlocked[eventIndex] = true;
                break;
        }
    }

    static {
        // Start values shared by every instance; the progress counters match what resetProgress
        // sets.
        resumeFromBattle = false;
        currentEvent = 0;

        eventPositions = new int[][]{
            {130, 152}, {168, 169}, {243, 160}, {189, 155}, {208, 114},
            {176, 105}, {149, 80}, {111, 90}, {56, 65}, {92, 49},
            {134, 31}, {174, 47}, {210, 28}, {250, 34}, {237, 63},
            {258, 94}, {286, 70}, {333, 74}, {389, 59}, {469, 103}
        };

        eventTiles = new int[][]{
            {2, 168, 121}, {4, 141, 41}, {1, 31, 39}, {3, 155, 10},
            {5, 242, -25}, {6, 273, 33}, {7, 323, 36}, {8, 439, 46}
        };

        unlockedCount = 1;
        eventIndex = 0;
        pathIndex = 0;
        currentSegment = 0;
        shownCount = 0;
        rewardFlag = 0;
        finishedCount = 0;

        // unlocked has room for 26 flags, more than the 20 event rows.
        unlocked = new boolean[26];
        unlocked[0] = true;

        scriptPos = 0;
        scriptState = 0;
        scriptRunning = true;
        scriptEndPending = false;
        skipBranch = false;

        // Each stack holds five entries, enough for five nested IFs or five nested FOR loops; a
        // depth of -1 means empty.
        ifLevels = new int[5];
        ifDepth = -1;
        loopCounts = new int[5];
        loopLimits = new int[5];
        loopStart = new int[5];
        loopVars = new int[5];
        loopDepth = -1;
        variables = new int[10];
        switches = new boolean[10];
    }
}
