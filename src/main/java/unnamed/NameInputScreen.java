/*
 * Lets the player type a three-letter name on a 7-by-4 on-screen keyboard and starts a new game
 * with it. In state 0 update waits for the fade-in to finish, loads the background, calls
 * GameData.initNewGame, then starts a fade-out and moves to state 1. In state 1 the arrow keys
 * move keyIndex and the select keys write into nameChars at charIndex. Confirming on the ok key
 * stores the three characters in GameData.nickname and switches to ModeSelectScreen. render draws
 * the same grid that the key indexes assume.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 姓名输入界面：输入三位字母作为游戏存档名称。
 */
public final class NameInputScreen extends Scene {
    public int state = 0;
    /**
     * Stays in 0..2 while keys are handled; the third letter pushes it to 3 and it is pulled
     * straight back to 2.
     */
    public byte charIndex;   // 当前正在输入第几个字符
    /**
     * 0..25 are the letters A..Z, 26 is backspace and 27 is ok, laid out 7 keys per row.
     */
    public byte keyIndex;    // 当前选中的虚拟键盘按键
    private char[] nameChars = {'_', '_', '_'};    // 已输入的三个字符，未输入时为下划线
    /**
     * Counts render calls and wraps at 120; its parity decides whether the current slot is shown.
     */
    public int blinkTimer = 0;
    public Sprite background;

    /** 加载资源、初始化输入状态并开始新游戏 */
    private void initScreen() {
        charIndex = 0;
        keyIndex = 0;
        background = new Sprite("/nameBack.anu", new Image[] {
                UiUtil.loadImage("/ui.png"),
                UiUtil.loadImage("/tx1.png")
        });
        background.setPosition(0, 0);
        GameData.initNewGame();
        GameData.battle.recalcEquipStats();
    }

    public final void update() {
        MusicPlayer.applyMusicSetting();
        // While a fade-out runs, no input is read; each frame only advances the fade.
        if (GameData.fadingOut) {
            GameData.stepFadeOut();
            return;
        }
        switch (state) {
            case 0: {
                if (GameData.fadingIn) {
                    GameData.stepFadeIn();
                    return;
                }
                initScreen();
                // The fade-out starts as soon as the screen is ready, so input is ignored until it
                // completes.
                GameData.fadingOut = true;
                state = 1;
                return;
            }
            case 1: {
                // Either the left soft key or fire activates the highlighted key.
                if (KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED) || KeyState.consumeKey(KeyState.FIRE_PRESSED)) {
                    switch (keyIndex) {
                        case 26: {
                            // Backspace only moves the slot back; the old character stays and is
                            // overwritten by the next letter typed.
                            if (charIndex > 0) {
                                --charIndex;
                            }
                            return;
                        }
                        case 27: {
                            // Unfilled underscores become spaces, so nickname is always exactly
                            // three characters.
                            if (nameChars[0] == '_') {
                                nameChars[0] = ' ';
                            }
                            if (nameChars[1] == '_') {
                                nameChars[1] = ' ';
                            }
                            if (nameChars[2] == '_') {
                                nameChars[2] = ' ';
                            }
                            // 输入完成，生成存档名称并进入模式选择
                            GameData.nickname = new StringBuffer().append(nameChars[0]).append(nameChars[1]).append(nameChars[2]).toString();
                            state = 0;
                            GameData.fadingIn = true;
                            GameCanvas.setScene(new ModeSelectScreen());
                            return;
                        }
                        default: {
                            // Key index maps straight to a capital letter: index 2 gives 65+2 =
                            // 67, which is 'C'.
                            nameChars[charIndex] = (char) (65 + keyIndex);
                            ++charIndex;
                            if (charIndex == 3) {
                                // 三个字符输完后自动将光标切换到"确定"键
                                keyIndex = 27;
                                // Keeping charIndex at 2 means a further letter replaces the last
                                // one instead of indexing past the three-element array.
                                charIndex = 2;
                                return;
                            }
                            return;
                        }
                    }
                }
                if (KeyState.consumeKey(KeyState.LEFT_PRESSED)) {
                    // Left and right step through all 28 keys in a ring: left from 0 goes to 27,
                    // and right from 27 goes to 0.
                    --keyIndex;
                    if (keyIndex < 0) {
                        keyIndex = 27;
                        return;
                    }
                    return;
                }
                if (KeyState.consumeKey(KeyState.RIGHT_PRESSED)) {
                    ++keyIndex;
                    if (keyIndex >= 28) {
                        keyIndex = 0;
                        return;
                    }
                    return;
                }
                if (KeyState.consumeKey(KeyState.UP_PRESSED)) {
                    // Up and down move a whole row of 7 and wrap by 28. From key 3, up gives -4 +
                    // 28 = 24, and down from 24 gives 31 - 28 = 3.
                    keyIndex = (byte) (keyIndex - 7);
                    if (keyIndex < 0) {
                        keyIndex = (byte) (keyIndex + 28);
                        return;
                    }
                    return;
                }
                if (KeyState.consumeKey(KeyState.DOWN_PRESSED)) {
                    keyIndex = (byte) (keyIndex + 7);
                    if (keyIndex >= 28) {
                        keyIndex = (byte) (keyIndex - 28);
                        return;
                    }
                    return;
                }
                if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                    GameData.fadingIn = true;
                    // The right soft key goes to the main menu without setting GameData.nickname.
                    GameCanvas.setScene(new MainMenuScreen());
                }
                return;
            }
        }
    }

    public final void render(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (state) {
            case 0: {
                GameData.drawLoading(g);
                break;
            }
            case 1: {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 240, 320);
                background.draw(g);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.setColor(0xA0D5F2);
                g.drawString("\u8bf7\u8f93\u5165\u59d3\u540d\uff1a", 110, 50, 20);
                ++blinkTimer;
                if (blinkTimer == 120) {
                    blinkTimer = 0;
                }
                int i;
                for (i = 0; i < 3; ++i) {
                    // The slot under the cursor is drawn only on even blinkTimer values, so it
                    // flickers every other frame; the other slots always show.
                    if (i != charIndex || blinkTimer % 2 == 0) {
                        g.drawChar(nameChars[i], 110 + i * 20, 90, 20);
                    }
                }
                for (i = 0; i < 28; ++i) {
                    int px;
                    // Rows are 28 pixels apart starting at y=150, and columns are 28 apart. For
                    // example, key 9 (row 1, column 2) is drawn at (86,178).
                    int py = 80 + i / 7 * 7 * 4 + 70;
                    if (i == keyIndex) {
                        // The selected key is drawn red, and the colour goes back to the label
                        // colour right after it.
                        g.setColor(0xFF0000);
                    }
                    switch (i) {
                        case 26: {
                            px = 24 + i % 7 * 7 * 4;
                            g.drawString(" <-", px, py, 20);
                            break;
                        }
                        case 27: {
                            px = 25 + i % 7 * 7 * 4;
                            g.drawString("ok", px, py, 20);
                            break;
                        }
                        default: {
                            px = 30 + i % 7 * 7 * 4;
                            g.drawChar((char) (65 + i), px, py, 20);
                        }
                    }
                    if (i != keyIndex) continue;
                    g.setColor(0xA0D5F2);
                }
                g.setColor(255, 255, 255);
                // Anchors 36 (LEFT|BOTTOM) and 40 (RIGHT|BOTTOM) pin the soft-key labels to the
                // lower corners.
                g.drawString("\u786e\u5b9a", 6, 311, 36);
                g.drawString("\u8fd4\u56de", 234, 311, 40);
                break;
            }
        }
        if (GameData.fadingOut) {
            GameData.drawFadeOut(g);
        }
    }
}
