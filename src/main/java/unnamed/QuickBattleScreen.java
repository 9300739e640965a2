/*
 * Asks whether to fight a random monster. update steps through state 0 (reset the loading panel),
 * state 1 (wait for the fade-in, load the sprite and start a fade-out) and state 2 (read confirm
 * or back). render draws the loading panel or the prompt to match, and input waits while a
 * fade-out runs.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 快速模式界面：随机一个怪物与你战斗。
 */
public final class QuickBattleScreen extends Scene {
    /**
     * 0 resets loading, 1 is loading and 2 is waiting for a choice; it is set back to 0 before
     * leaving the screen.
     */
    public int state = 0;
    public Sprite sprite;

    public final void update() {
        MusicPlayer.applyMusicSetting();
        if (GameData.fadingOut) {
            GameData.stepFadeOut();
            return;
        }
        switch (this.state) {
            case 0: {
                GameData.resetLoadingPanel();
                this.state = 1;
                return;
            }
            case 1: {
                if (GameData.fadingIn) {
                    GameData.stepFadeIn();
                    return;
                }
                loadAssets();
                GameData.fadingOut = true;
                this.state = 2;
                return;
            }
            case 2: {
                handleConfirm();
                return;
            }
        }
    }

    public final void render(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (this.state) {
            // State 0 has no case, so that frame shows only the fade overlay if one is active.
            case 1: {
                GameData.drawLoading(g);
                break;
            }
            case 2: {
                drawConfirm(g);
                break;
            }
        }
        if (GameData.fadingOut) {
            GameData.drawFadeOut(g);
        }
    }

    /** 绘制确认界面：提示快速模式规则，等待确认或返回 */
    private void drawConfirm(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        this.sprite.draw(g);
        g.setColor(255, 255, 255);
        g.drawString("快速模式", 120, 10, 17);
        g.drawString("随机一个怪物与你战斗", 120, 120, 17);
        g.drawString("是否进行战斗?", 120, 185, 17);
        UiUtil.drawSoftKeys(g, "确定", "返回");
    }

    /** 确认进行快速战斗，或返回模式选择 */
    private void handleConfirm() {
        // A press of key code 4112 or 8256 is consumed first, and then this frame does nothing
        // else.
        if (!KeyState.consumeKey(4112) && !KeyState.consumeKey(8256)) {
            if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                this.state = 0;
                collectGarbage();
                GameData.fadingIn = true;
                // Math.abs of the remainder gives an index in 0..names.length-1. With nextInt() =
                // -17 and 5 names, -17 % 5 = -2, which gives 2.
                GameCanvas.setScene(new StageScene(2, Math.abs(BattleScreen.random.nextInt() % GameData2.names.length), 0));
            } else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                this.state = 0;
                collectGarbage();
                GameData.fadingIn = true;
                GameCanvas.setScene(new ModeSelectScreen());
            }
        }
    }


    /** 加载资源 */
    private void loadAssets() {
        this.sprite = new Sprite("/playerScreen.anu", new Image[] { UiUtil.loadImage("/ui.png") });
    }

    private static void collectGarbage() {
        System.gc();
    }
}
