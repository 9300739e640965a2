package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
    private static final int SCREEN_WIDTH = 240;
    private static final int SCREEN_HEIGHT = 320;

    private static final int MENU_MAIN = 0;
    private static final int MENU_SAVE = 1;
    private static final int MENU_SOUND = 2;
    private static final int MENU_HELP = 3;
    private static final int MENU_EXIT = 4;
    private static final int MENU_SAVED = 5;
    private static final int MENU_SAVING = 6;

    private static final int INPUT_FIRE = 16416;
    private static final int INPUT_CONFIRM = 32768;
    private static final int INPUT_ESCAPE = 65536;
    private static final int INPUT_UP = 1028;
    private static final int INPUT_DOWN = 2304;
    private static final int INPUT_LEFT = 4112;
    private static final int INPUT_RIGHT = 8256;

    public final int[][] boardX;
    public final int[][] boardY;
    public Image[] gemImages;
    public Image[] bodyImages;
    public Image[] effectImages;
    public Image background;
    public Image[] attributeImages;
    public int animationTick;
    public static int gameState = 0;
    public ScrollingText dialogSprite;
    public int battleId;
    public int comboCount;
    public boolean busy;
    public int selectedAction;
    public String hintText;
    public boolean hintVisible;
    public int revealProgress;
    public int lineWidth;
    public DoublyLinkedList pendingState;
    public int lineIndex;
    public boolean lineDone;
    public int fadeTimer;
    public int fadeAlpha;
    public String[] menuItems;
    public int menuIndex2;
    public int menuMode;
    public boolean menuOpen;
    public Sprite titleSprite;
    public Sprite cursorSprite;
    public Image menuIcon;

    private void drawTalk(Graphics graphics) {
        System.out.println("TALK++++++++" + hintVisible);
        if (hintVisible == true) {

            graphics.setColor(0x00000000);
            graphics.fillRect(0, fadeTimer, SCREEN_WIDTH, 50);
            // draw the two lines of text, revealed progressively through the clip
            if (lineDone != true) {
                // The first line's clip is revealProgress pixels wide. This 22-pixel band ends
                // exactly where the second line starts, so the second line stays hidden until it
                // gets its own clip.
                graphics.setClip(20, fadeTimer, revealProgress, 22);
            }
            if (lineIndex < pendingState.size) {

                graphics.setColor(0x00FFFFFF);
                graphics.drawString((String) pendingState.get(lineIndex), 20, fadeTimer, Graphics.TOP | Graphics.LEFT);
            }
            if (lineDone != true) {
                // revealProgress counts pixels across both lines. With lineWidth 200 and
                // revealProgress 250, the first line shows in full and the second shows 50 pixels.
                // This divides by lineWidth, so lineWidth must not be zero.
                if ((revealProgress / lineWidth) != 0) {
                    graphics.setClip(20, fadeTimer + 22, (revealProgress) % lineWidth, 22);
                }
            }
            if (lineIndex + 1 < pendingState.size) {

                graphics.setColor(0x00FFFFFF);
                graphics.drawString((String) pendingState.get(lineIndex + 1), 20, fadeTimer + 22, Graphics.TOP | Graphics.LEFT);
            }
            // Restores the full-screen clip so later drawing in the same frame is not cut to the
            // text band.
            if (lineDone != true)
                graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
    }

    private void updateTalk() {
        System.out.println("TALK-----------" + lineDone);
        if (lineDone) { // both lines fully shown, wait for a key to go on
            if ((KeyState.consumeKey(INPUT_FIRE))) {

                // Pages move two lines at a time. With 5 lines the pages start at 0, 2 and 4;
                // after the page at 4, lineIndex is 6, which is at least 5, so the talk ends.
                lineIndex += 2;
                if (lineIndex >= pendingState.size) {
                    gameState = 19;
                    busy = true;
                } else {

                    revealProgress = 0;
                    lineDone = false;
                }
            }

        } else {
            // Fire during the reveal skips straight to the fully shown state; the next fire then
            // turns the page.
            if ((KeyState.consumeKey(INPUT_FIRE))) {

                lineDone = true;
            }

            // fadeAlpha is the reveal speed in pixels per update. The text is done once both lines
            // are full, or once one full line is shown when it is the last line.
            revealProgress += fadeAlpha;
            if ((lineIndex + 1 >= pendingState.size && revealProgress >= lineWidth))
                lineDone = true;
            if (revealProgress >= lineWidth * 2)
                lineDone = true;
        }
    }

    /**
     * Splits talk into lines no wider than lineWidth and resets the reveal state. lineWidth must
     * be wider than any single character, or a one-char span already fills the width, start never
     * moves, and the split loop never ends. k of -1 skips the head image.
     */
    private void initTalk(String s, int k, String talk, int depth) {
        fadeTimer = depth;
        lineIndex = 0;
        hintText = talk;


        if (k != -1) {
            UiUtil.loadImage("/head" + k + ".png");
        }
        hintVisible = true;
        lineDone = false;
        pendingState = new DoublyLinkedList();
        revealProgress = 0;

        Font f = Font.getFont(Font.FACE_SYSTEM, 0, 8);
        char chars[] = null;
        int start, length;
        length = 0;
        start = 0;

        chars = new char[hintText.length()];
        hintText.getChars(0, chars.length, chars, 0);
        // split the text into lines that fit lineWidth or end at a line break
        for (int i = 0; i < chars.length; i++) {
            length++;
            // The char that reaches lineWidth is pushed to the next line, and i-- makes the loop
            // count it again. With lineWidth 200, if the 12th char brings the width to 204, the
            // first 11 chars become a line and the 12th starts the next one.
            if (f.charsWidth(chars, start, length) >= lineWidth) {
                pendingState.add(new String(chars, start, length - 1));
                start += length - 1;
                length = 0;
                i--;
            } else if (start + length < chars.length && chars[start + length] == '\n') {
                String line = new String(chars, start, length);
                if (start + length == chars.length)
                    break;
                pendingState.add(line);
                start += length;
                length = 0;
            }
        }
        // The remainder is always added, so the list is never empty; empty text gives one empty
        // line.
        pendingState.add(new String(chars, start, length));

        System.out.println("----------------------------");
        // Hands control to the talk update and draw code.
        gameState = 21;
    }

    /**
     * Reads an optional leading '-' and then treats every following char as a decimal digit (char
     * - '0'); "-42" gives 42, then -42. An empty string throws from charAt(0).
     */
    private static int parseInt(String s) {
        int a, b;
        b = 0;
        a = b;

        if (s.charAt(0) == '-') {
            int lenth = s.length();
            for (int i = 1; i < lenth; i++) {
                a = a * 10 + s.charAt(i) - '0';
            }
            return -a;
        } else {
            int lenth = s.length();
            for (int i = 0; i < lenth; i++) {
                a = a * 10 + s.charAt(i) - '0';
            }
            return a;
        }
    }

    private void drawMenu(Graphics g) {
        // Clear the screen with black
        g.setColor(0, 0, 0); // RGB(0, 0, 0)
        g.fillRect(0, 0, 240, 320);
        titleSprite.setPosition(12, 30);
        titleSprite.draw(g);
        if (menuMode == 0) {
            // Set color to white
            g.setColor(255, 255, 255); // RGB(255, 255, 255)
            // Draw menu items
            for (int i = 0; i < menuItems.length; i++) {
                // Draw each menu item with some spacing
                g.drawImage(menuIcon, 120, 75 + i * 35, Graphics.HCENTER | Graphics.TOP);
                g.drawString(menuItems[i], 120, 78 + i * 35, Graphics.HCENTER | Graphics.TOP);
            }
            cursorSprite.advance();
            // Lines up with the item icons at 75 + i * 35. The item text sits 3 pixels lower, at
            // 78 + i * 35.
            cursorSprite.setPosition(120, 75 + menuIndex2 * 35);
            cursorSprite.draw(g);
            g.setColor(255, 255, 255); // RGB(255, 255, 255)

            // Draw "Confirm" and "Return" options at bottom
            g.drawString("确定", 30, 270, Graphics.BOTTOM | Graphics.LEFT);

            g.drawString("返回", 210, 270, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (menuMode == 1) {
            // Set color to white
            g.setColor(255, 255, 255); // RGB(255, 255, 255)

            // Draw title
            g.drawString("保存游戏", 120, 60, Graphics.HCENTER | Graphics.TOP);

            // Draw question
            g.drawString("是否要记录游戏?", 120, 120, Graphics.HCENTER | Graphics.TOP);

            g.setColor(255, 255, 255); // RGB(255, 255, 255)

            // Draw "Confirm" and "Return" options at bottom
            g.drawString("确定", 30, 270, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("返回", 210, 270, Graphics.BOTTOM | Graphics.RIGHT);

        } else if (menuMode == 2) {
            // Set color to white
            g.setColor(255, 255, 255); // RGB(255, 255, 255)

            // Draw title
            g.drawString("声音设置", 120, 60, Graphics.HCENTER | Graphics.TOP);

            // Draw question
            g.drawString("是否要开启声音?", 120, 120, Graphics.HCENTER | Graphics.TOP);
            if (menuOpen) {
                // Highlight "yes" in red
                g.setColor(255, 0, 0); // RGB(255, 0, 0)
                // Draw options
                g.drawString("是", 70, 180, Graphics.HCENTER | Graphics.TOP);
                g.setColor(255, 255, 255); // RGB(255, 255, 255)
                g.drawString("否", 170, 180, Graphics.HCENTER | Graphics.TOP);
            } else {
                // Set color to white
                g.setColor(255, 255, 255); // RGB(255, 255, 255)
                // Draw options
                g.drawString("是", 70, 180, Graphics.HCENTER | Graphics.TOP);
                g.setColor(255, 0, 0); // RGB(255, 0, 0)
                g.drawString("否", 170, 180, Graphics.HCENTER | Graphics.TOP);
            }


            // Draw "Confirm" and "Return" options at bottom
            g.setColor(255, 255, 255); // RGB(255, 255, 255)
            g.drawString("确定", 30, 270, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("返回", 210, 270, Graphics.BOTTOM | Graphics.RIGHT);

        } else if (menuMode == 3) {
            System.out.println("1000000000000000000");
            // Set color to white
            g.setColor(255, 255, 255); // RGB(255, 255, 255)

            // Draw title
            g.drawString("游戏帮助", 120, 60, Graphics.HCENTER | Graphics.TOP);

            // Draw help content
            dialogSprite.paint(g, 50, 85);
            // Draw "Return" option
            g.setColor(255, 255, 255); // RGB(255, 255, 255)
            g.drawString("返回", 210, 270, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (menuMode == 4) {
            // Set color to white
            g.setColor(255, 255, 255); // RGB(255, 255, 255)

            // Draw title
            g.drawString("退出游戏", 120, 60, Graphics.HCENTER | Graphics.TOP);

            // Draw question
            g.drawString("是否确定退出游戏?", 120, 120, Graphics.HCENTER | Graphics.TOP);

            // Draw warning message
            g.drawString("建议退出前进行记录.", 120, 150, Graphics.HCENTER | Graphics.TOP);

            // Set color to white
            g.setColor(255, 255, 255); // RGB(255, 255, 255)

            // Draw "Confirm" and "Return" options at bottom
            g.drawString("确定", 30, 270, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("返回", 210, 270, Graphics.BOTTOM | Graphics.RIGHT);

        } else if (menuMode == 5) {
            // Set color to white
            g.setColor(255, 255, 255); // RGB(255, 255, 255)

            // Draw save status message
            g.drawString("记录成功.", 120, 120, Graphics.HCENTER | Graphics.TOP);
            g.setColor(255, 255, 255); // RGB(255, 255, 255)

            // Draw "Return" option at bottom
            g.drawString("返回", 210, 270, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (menuMode == 6) {
            // Set color to white
            g.setColor(255, 255, 255); // RGB(255, 255, 255)

            // Draw save status message
            g.drawString("记录中,请稍后...", 120, 120, Graphics.HCENTER | Graphics.TOP);
        }
    }


    private void handleMenuInput() {
        if (menuMode == MENU_MAIN) {
            if (KeyState.consumeKey(INPUT_UP)) {
                // Up and down stop at the ends of the list instead of wrapping around.
                menuIndex2--;
                if (menuIndex2 < 0) {
                    menuIndex2 = 0;
                }
            } else if (KeyState.consumeKey(INPUT_DOWN)) {
                menuIndex2++;
                int menuCount = menuItems.length;
                if (menuIndex2 > menuCount - 1) {
                    menuIndex2 = menuCount - 1;
                }

            } else if (KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM)) {
                // Item order is 0 resume, 1 sound, 2 help, 3 exit. Any other index does nothing,
                // so menuItems and these cases must stay in step.
                switch (menuIndex2) {
                    case 0: {
                        menuIndex2 = 0;
                        gameState = 0;
                        break;
                    }
                    case 1: {
                        // menuOpen holds which of the two sound choices is highlighted, and it
                        // starts from the current mute state.
                        menuOpen = MusicPlayer.isMuted();
                        menuMode = MENU_SOUND;
                        break;
                    }
                    case 2: {
                        menuMode = MENU_HELP;
                        break;
                    }
                    case 3: {
                        menuMode = MENU_EXIT;
                        break;
                    }
                }
            } else if (KeyState.consumeKey(INPUT_ESCAPE)) {
                menuIndex2 = 0;
                gameState = 0;
            }
        } else if (menuMode == MENU_SAVE) {
            if (KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM)) {
                menuMode = MENU_SAVING;
            } else if (KeyState.consumeKey(INPUT_ESCAPE)) {
                menuMode = MENU_MAIN;
            }
        } else if (menuMode == MENU_SOUND) {
            if (KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM)) {
                // Confirming with menuOpen true calls mute, and with it false calls resetMusic.
                // Either way the menu returns to the main page.
                if (menuOpen) {
                    MusicPlayer.mute();
                } else {
                    MusicPlayer.resetMusic();
                }

                menuMode = MENU_MAIN;
            } else if (KeyState.consumeKey(INPUT_ESCAPE)) {
                menuMode = MENU_MAIN;
            } else if (KeyState.consumeKey(INPUT_LEFT)) {
                if (menuOpen) {
                    menuOpen = false;
                } else {
                    menuOpen = true;
                }
            } else if (KeyState.consumeKey(INPUT_RIGHT)) {
                if (menuOpen) {
                    menuOpen = false;
                } else {
                    menuOpen = true;
                }
            }
        } else if (menuMode == MENU_HELP) {
            dialogSprite.handleScroll();

            // confirm keys are swallowed here; only escape leaves the help page
            if (!KeyState.consumeKey(INPUT_FIRE) && !KeyState.consumeKey(INPUT_CONFIRM)
                    && KeyState.consumeKey(INPUT_ESCAPE)) {
                menuMode = MENU_MAIN;
            }
        } else if (menuMode == MENU_EXIT) {
            if (KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM)) {
                menuMode = MENU_MAIN;
                // menuMode is reset first, so the menu opens on the main page the next time this
                // object is used.
                collectGarbage();

                GameCanvas.setScene(new ModeSelectScreen());

            } else if (KeyState.consumeKey(INPUT_ESCAPE)) {
                menuMode = MENU_MAIN;
            }
        } else if (menuMode == MENU_SAVED) {
            if (KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM) || KeyState.consumeKey(INPUT_ESCAPE)) {
                menuMode = MENU_MAIN;
            }
        } else if (menuMode == MENU_SAVING) {
            // Saving runs one input pass after confirm. This lets a frame in mode 6 draw the
            // waiting message before saveGame blocks.
            GameData.saveGame();
            menuMode = MENU_SAVED;
        }
    }
}
