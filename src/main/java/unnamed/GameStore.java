/*
 * Keeps game state shared across screens in static fields and stores it in an RMS record store as
 * decimal text. saveAll writes seven records in slot order 0 to 6 (player name, money, experience,
 * level and three MapScreen counters) through GameUtil.readWriteRecord. loadAll reads the same
 * slots back, rebuilds saveData with fresh arrays and then calls MapScreen.restoreProgress. The
 * class also draws the loading page and a column-wipe transition: fadingIn and fadingOut select
 * the effect, and the update and draw methods share one fadeStep counter, so two transitions
 * running together would advance each other.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 全局游戏状态与存档服务。
 *
 * <p>用于管理跨场景共享状态和 RMS 读写。
 */
public final class GameStore {
    /** 当前存档对象。 */
    public static BattleState saveData;
    /** 玩家名称（存档第 0 条）。 */
    public static String playerName;
    /** 金钱（存档第 1 条）。 */
    private static int money = 50000;
    /** 默认 RMS 存储名。 */
    private static String storeName = "aaa";
    /** 随机数生成器。 */
    private static Random random = new Random();
    /** 加载界面提示文本。 */
    private static String[] tips = {"", "", "", "", "", "", ""};
    /** 加载页显示的提示文字组件。 */
    private static TextScroller loadingLabel = new TextScroller(150, 160, GameStore.tips[randomTipIndex()], 0);
    /** 是否正在播放淡出动画。 */
    public static boolean fadingOut = false;
    /** 是否正在播放加载页前的分块过渡动画。 */
    public static boolean fadingIn = false;
    /** 淡入淡出分块宽度。 */
    private static int cellSize = 20;
    /** 当前淡入淡出步数。 */
    private static int fadeStep = 0;

    /** 按默认值初始化一份新的存档对象。 */
    public static void resetSaveData() {
        new LinkedBuffer();
        new LinkedBuffer();
        // Builds a new BattleState with every stat array zeroed and level set to 1; the sizes 29,
        // 6, 5 and 5 match the arrays loadAll creates, so both paths give the same shape.
        saveData = new BattleState();
        saveData.equipStats = new int[29];
        for (int i = 0; i < saveData.equipStats.length; i++) {
            saveData.equipStats[i] = 0;
        }
        saveData.experience = 0;
        saveData.level = 1;
        saveData.baseStats = new int[6];
        for (int i = 0; i < saveData.baseStats.length; i++) {
            saveData.baseStats[i] = 0;
        }
        saveData.bonusStats = new int[5];
        for (int i = 0; i < saveData.bonusStats.length; i++) {
            saveData.bonusStats[i] = 0;
        }
        saveData.currentStats = new int[5];
        for (int i = 0; i < saveData.currentStats.length; i++) {
            saveData.currentStats[i] = 0;
        }
    }

    /** 把主要玩家数据写入 RMS。 */
    public static void saveAll() {
        try {
            // Opening with create set to true makes sure the store exists before the slot writes;
            // exceptions are only printed, and saving carries on.
            RecordStore.openRecordStore(storeName, true).closeRecordStore();
        } catch (RecordStoreFullException exception) {
            exception.printStackTrace();
        } catch (RecordStoreNotFoundException exception) {
            exception.printStackTrace();
        } catch (RecordStoreException exception) {
            exception.printStackTrace();
        }
        // readWriteRecord appends when a slot is missing instead of writing at that position, so
        // these writes must stay in slot order: on an empty store slot 0 becomes record ID 1, and
        // slot 6 becomes ID 7. playerName must be set beforehand.
        GameUtil.readWriteRecord(false, playerName.getBytes(), storeName, 0);
        // Numbers are kept as decimal text, so money 50000 is stored as the five bytes of "50000".
        GameUtil.readWriteRecord(false, intToText(money).getBytes(), storeName, 1);
        GameUtil.readWriteRecord(false, intToText(saveData.experience).getBytes(), storeName, 2);
        GameUtil.readWriteRecord(false, intToText(saveData.level).getBytes(), storeName, 3);
        GameUtil.readWriteRecord(false, intToText(MapScreen.unlockedCount).getBytes(), storeName, 4);
        GameUtil.readWriteRecord(false, intToText(MapScreen.shownCount).getBytes(), storeName, 5);
        GameUtil.readWriteRecord(false, intToText(MapScreen.finishedCount).getBytes(), storeName, 6);
    }

    /** 从 RMS 中恢复玩家数据。 */
    public static void loadAll() {
        try {
            RecordStore.openRecordStore(storeName, true).closeRecordStore();
        } catch (RecordStoreFullException exception) {
            exception.printStackTrace();
        } catch (RecordStoreNotFoundException exception) {
            exception.printStackTrace();
        } catch (RecordStoreException exception) {
            exception.printStackTrace();
        }
        new LinkedBuffer();
        new LinkedBuffer();
        saveData = new BattleState();
        saveData.equipStats = new int[29];
        for (int i = 0; i < saveData.equipStats.length; i++) {
            saveData.equipStats[i] = 0;
        }
        System.out.println("1---------");
        // On a read, a missing slot returns the bytes passed in as a default, so an empty store
        // gives the name "0" and, on the next read, money 0.
        byte[] bytes = GameUtil.readWriteRecord(true, intToText(0).getBytes(), storeName, 0);
        playerName = new String(bytes, 0, bytes.length);
        System.out.println("1---------a");
        bytes = GameUtil.readWriteRecord(true, intToText(0).getBytes(), storeName, 1);
        money = textToInt(new String(bytes, 0, bytes.length));
        saveData.baseStats = new int[6];
        for (int i = 0; i < saveData.baseStats.length; i++) {
            saveData.baseStats[i] = 0;
        }
        saveData.bonusStats = new int[5];
        for (int i = 0; i < saveData.bonusStats.length; i++) {
            saveData.bonusStats[i] = 0;
        }
        saveData.currentStats = new int[5];
        for (int i = 0; i < saveData.currentStats.length; i++) {
            saveData.currentStats[i] = 0;
        }
        System.out.println("2---------");
        System.out.println("3---------");
        System.out.println("4---------");
        // Each later read passes the field's current value as its default, so a missing record
        // leaves that value as it was.
        bytes = GameUtil.readWriteRecord(true, intToText(saveData.experience).getBytes(), storeName, 2);
        saveData.experience = textToInt(new String(bytes, 0, bytes.length));
        bytes = GameUtil.readWriteRecord(true, intToText(saveData.level).getBytes(), storeName, 3);
        saveData.level = textToInt(new String(bytes, 0, bytes.length));
        System.out.println("5---------");
        System.out.println("6---------");
        System.out.println("7---------");
        System.out.println("8---------");
        bytes = GameUtil.readWriteRecord(true, intToText(MapScreen.unlockedCount).getBytes(), storeName, 4);
        MapScreen.unlockedCount = textToInt(new String(bytes, 0, bytes.length));
        bytes = GameUtil.readWriteRecord(true, intToText(MapScreen.shownCount).getBytes(), storeName, 5);
        MapScreen.shownCount = textToInt(new String(bytes, 0, bytes.length));
        bytes = GameUtil.readWriteRecord(true, intToText(MapScreen.shownCount).getBytes(), storeName, 6);
        MapScreen.finishedCount = textToInt(new String(bytes, 0, bytes.length));
        System.out.println("9---------");
        System.out.println("10---------");
        // Called only after all three MapScreen counters have been assigned from the store.
        MapScreen.restoreProgress();
        System.out.println("11---------");
    }

    /** 把整数转换成文本形式。 */
    private static String intToText(int value) {
        return new Integer(value).toString();
    }

    /** 从十进制文本中解析整数。 */
    private static int textToInt(String text) {
        // Builds the value digit by digit after subtracting 48, the code of '0': "207" gives 2,
        // then 20, then 207. Empty text returns 0.
        int index = 0;
        int length = text.length();
        int result = 0;
        for (int i = index; i < length; i++) {
            char ch = text.charAt(i);
            result = result * 10 + ch - 48;
        }
        return result;
    }

    /** 检查 RMS 中是否已经存在有效存档。 */
    public static boolean hasSaveData() throws RecordStoreNotOpenException {
        // Any record at all counts as a save. A first call creates an empty store, and if opening
        // fails recordCount stays 0, so the result is false.
        RecordStore recordStore = null;
        int recordCount = 0;
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            recordCount = recordStore.getNumRecords();
            recordStore.closeRecordStore();
        } catch (RecordStoreFullException exception) {
            exception.printStackTrace();
        } catch (RecordStoreNotFoundException exception) {
            exception.printStackTrace();
        } catch (RecordStoreException exception) {
            exception.printStackTrace();
        }
        if (recordCount == 0) {
            return false;
        }
        return true;
    }

    /** 随机选择一条加载提示词。 */
    private static int randomTipIndex() {
        // Reduced modulo 7, the number of entries in tips. The loadingLabel initializer also calls
        // this, which works because random and tips are declared, and so initialized, before that
        // field.
        return Math.abs(random.nextInt()) % 7;
    }

    /** 绘制加载页；过渡动画进行中时改为绘制分块遮罩。 */
    public static void drawLoadingScreen(Graphics graphics) {
        // Black columns grow from the left of each 20-pixel cell: 240 / 20 gives 12 columns over
        // the 240 by 320 screen, each fadeStep pixels wide, so step 20 covers the screen.
        if (fadingIn) {
            graphics.setColor(0, 0, 0);
            for (int i = 0; i < 240 / cellSize; i++) {
                graphics.fillRect(0 + i * cellSize, 0, fadeStep, 320);
            }
        } else {
            // Anchor 36 is LEFT | BOTTOM, so the loading text's bottom-left corner sits at (0,
            // 180).
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(255, 255, 255);
            graphics.drawString("加载中,请稍后...", 0, 180, 36);
            loadingLabel.paint(graphics, 10, 10);
        }
    }

    /** 随机切换正在滚动显示的提示语句。 */
    public static void pickRandomTip() {
        loadingLabel = new TextScroller(150, 160, tips[randomTipIndex()], 0);
    }

    /** 绘制过场淡出动画。 */
    public static void drawFadeCells(Graphics graphics) {
        // Reverse of the loading wipe: each column is cellSize - fadeStep wide, so step 0 covers
        // the screen and step 5 leaves 15-pixel strips at x = 0, 20, ... 220.
        graphics.setColor(0, 0, 0);
        for (int i = 0; i < 240 / cellSize; i++) {
            graphics.fillRect(0 + i * cellSize, 0, cellSize - fadeStep, 320);
        }
    }

    /** 推进淡出动画进度。 */
    public static void updateFadeOut() {
        // Ends when fadeStep reaches exactly 20, after 20 calls, then clears the flag and resets
        // the shared counter.
        fadeStep += 1;
        if (fadeStep == 20) {
            fadingOut = false;
            fadeStep = 0;
        }
    }

    /** 推进加载过渡动画进度。 */
    public static void updateFadeIn() {
        // Ends only once fadeStep exceeds 20, so a frame at step 20, fully covered, can still be
        // drawn before the flag clears.
        fadeStep += 1;
        if (fadeStep > 20) {
            fadingIn = false;
            fadeStep = 0;
        }
    }
}
