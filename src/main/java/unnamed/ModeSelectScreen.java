/*
 * Shows the mode-select menu with the player's name, level and gold, and starts the chosen mode.
 * update walks states 0 to 3: reset the loading panel, wait out any fade-in, load images and start
 * a fade-out, then take menu input. The static showTutorial flag routes entry to state 3, which
 * draws a hint panel over the menu until it is dismissed and the flag is cleared. Every scene
 * change goes through the same steps: reset state, run the collector, set GameData.fadingIn, then
 * call GameCanvas.setScene.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ModeSelectScreen extends Scene {
    public int state = 0;
    public String[] modeNames = new String[]{"剧情模式", "挑战模式", "快速模式", "解谜模式"};
    public int selectedIndex = 0;
    public Image backImage;
    public Image numberImage;
    public Sprite modeScreenBack;
    public Sprite menuSelectSprite;
    public Sprite battleWinSprite;
    /**
     * Static, so it outlives this screen; the only code here that changes it is
     * handleTutorialInput, which sets it to false.
     */
    public static boolean showTutorial = false;
    public String[] infoLabels = new String[]{"姓名:", "等级:", "金钱:"};

    public ModeSelectScreen() {
    }

    public void render(Graphics g) {
        // The font is set on every render, before any state draws text.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch(this.state) {
        case 0:
        default:
            break;
        case 1:
            GameData.drawLoading(g);
            break;
        case 2:
            this.drawModeMenu(g);
            break;
        case 3:
            this.drawModeMenu(g);
            this.drawTutorial(g);
        }

        // Drawn after the menu, so the fade-out covers whatever this state rendered.
        if (GameData.fadingOut) {
            GameData.drawFadeOut(g);
        }

    }

    public void update() {
        MusicPlayer.applyMusicSetting();
        // While a fade-out runs, update only steps the fade, so menu input and state changes wait
        // until it ends.
        if (GameData.fadingOut) {
            GameData.stepFadeOut();
        } else {
            switch(this.state) {
            case 0:
                GameData.resetLoadingPanel();
                this.state = 1;
                return;
            case 1:
                // Loading waits until the fade-in flag clears; each tick meanwhile only steps the
                // fade.
                if (GameData.fadingIn) {
                    GameData.stepFadeIn();
                } else {
                    this.loadImages();
                    // Images are loaded before state 2 or 3 is entered, because both draw with
                    // these sprites.
                    GameData.fadingOut = true;
                    if (showTutorial) {
                        this.state = 3;
                    } else {
                        this.state = 2;
                    }
                }

                return;
            case 2:
                this.handleMenuInput();
                return;
            case 3:
                this.handleTutorialInput();
            default:
            }
        }

    }

    private void loadImages() {
        this.backImage = UiUtil.loadImage("/tx1.png");
        this.modeScreenBack = new Sprite("/modeScreenBack.anu", new Image[]{UiUtil.loadImage("/ui.png"), UiUtil.loadImage("/menuStringBack.png"), this.backImage});
        // This sprite serves as the tutorial panel behind the hint text; it is placed once, at
        // (10, 30).
        this.battleWinSprite = new Sprite("/battleWinScreen.anu", new Image[]{UiUtil.loadImage("/ui.png")});
        this.battleWinSprite.setPosition(10, 30);
        this.numberImage = UiUtil.loadImage("/num0.png");
        this.menuSelectSprite = new Sprite("/menuSelect.anu", new Image[]{UiUtil.loadImage("/menuSelect.png")});
    }

    /**
     * Called just before each scene switch.
     */
    private static void runGc() {
        System.gc();
    }

    private void handleMenuInput() {
        // Moving past either end clamps instead of wrapping: at index 0 the decrement gives -1,
        // which is reset to 0.
        if (KeyState.consumeKey(1028)) {
            --this.selectedIndex;
            if (this.selectedIndex >= 0) {
                return;
            }

            this.selectedIndex = 0;
        } else if (KeyState.consumeKey(2304)) {
            ++this.selectedIndex;
            if (this.selectedIndex <= this.modeNames.length - 1) {
                return;
            }

            this.selectedIndex = this.modeNames.length - 1;
        } else {
            // Either of two keys confirms; the || short-circuits, so the second key is not checked
            // once the first returns true. With no confirm, only the right soft key is handled,
            // and it goes back to MainMenuScreen.
            if (!KeyState.consumeKey(16416) && !KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                    // Every exit resets state to 0, runs the collector and sets fadingIn before
                    // switching scene.
                    this.state = 0;
                    runGc();
                    GameData.fadingIn = true;
                    GameCanvas.setScene(new MainMenuScreen());
                }

                return;
            }

            // The cases follow the modeNames order, and an index outside 0 to 3 changes nothing.
            switch(this.selectedIndex) {
            case 0:
                this.state = 0;
                runGc();
                // Only the first mode resets WorldMapScreen's script state before building the new
                // scene.
                WorldMapScreen.resetScriptState();
                GameData.fadingIn = true;
                GameCanvas.setScene(new WorldMapScreen());
                return;
            case 1:
                this.state = 0;
                runGc();
                GameData.fadingIn = true;
                GameCanvas.setScene(new ChallengeScreen());
                return;
            case 2:
                this.state = 0;
                runGc();
                GameData.fadingIn = true;
                GameCanvas.setScene(new QuickBattleScreen());
                return;
            case 3:
                this.state = 0;
                runGc();
                GameData.fadingIn = true;
                GameCanvas.setScene(new RiddleScreen());
            }
        }

    }

    /**
     * Info labels sit at y 45, 70 and 95, with values beside them at x 175 or 190. Mode names are
     * centred at y 153 + 30i, giving 153, 183, 213 and 243.
     */
    private void drawModeMenu(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        this.modeScreenBack.draw(g);
        g.setColor(255, 255, 255);
        g.drawString("选择模式", 120, 10, 17);

        int i;
        for(i = 0; i < this.infoLabels.length; ++i) {
            g.drawString(this.infoLabels[i], 120, 45 + i * 25, 20);
        }

        for(i = 0; i < this.modeNames.length; ++i) {
            g.drawString(this.modeNames[i], 120, 153 + i * 30, 17);
        }

        g.drawString(GameData.nickname, 175, 45, 20);
        UiUtil.drawNumber(g, this.numberImage, GameData.battle.level, 190, 71, 20, 0);
        UiUtil.drawNumber(g, this.numberImage, GameData.gold, 190, 96, 20, 0);
        // The selector sits 5 pixels above its name; index 2 puts it at y 208 against the name at
        // 213.
        this.menuSelectSprite.setPosition(119, 148 + this.selectedIndex * 30);
        // The selector animation advances during render, so it keeps moving in state 3 even though
        // input goes to the tutorial.
        this.menuSelectSprite.advance();
        this.menuSelectSprite.draw(g);
        g.setColor(255, 255, 255);
        UiUtil.drawSoftKeys(g, "确定", "返回");
    }

    private void handleTutorialInput() {
        // The same two confirm keys close the hint. State 2 is then restored and showTutorial is
        // cleared, so a later visit goes straight to the menu unless the flag is set again.
        if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
            showTutorial = false;
            this.state = 2;
        }

    }

    private void drawTutorial(Graphics g) {
        this.battleWinSprite.draw(g);
        g.setColor(255, 255, 255);
        g.drawString("如果您是第一次游戏.", 120, 130, 17);
        g.drawString("建议先进行剧情模式.", 120, 160, 17);
    }
}
