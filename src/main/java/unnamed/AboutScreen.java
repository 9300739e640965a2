/*
 * Shows the about screen. While state is 0 it draws the loading panel and loads the background
 * once GameData.fadingIn is false. In state 1 it scrolls and paints the text from /about.txt over
 * that background until the right soft key returns to the main menu.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏关于界面 —— 显示游戏关于文本
 */
public final class AboutScreen extends Scene {

    /**
     * 0 means the assets are not loaded and 1 means the text is showing; release sets it back to 0
     * so a later update loads the sprite again.
     */
    public int state = 0;

    /** 背景精灵 */
    public Sprite sprite;

    /** 滚动文本展示区 */
    private ScrollingText aboutText = new ScrollingText(140, 320, "/about.txt");

    public final void update() {
        MusicPlayer.applyMusicSetting();
        switch (state) {
            case 0: {
                if (!GameData.fadingIn) {
                    loadAssets();
                }
                break;
            }
            case 1: {
                aboutText.handleScroll();
                if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                    release();
                    GameCanvas.setScene(MainMenuScreen.getInstance());
                }
                break;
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
                sprite.draw(g);
                g.setColor(255, 255, 255);
                // Anchor 17 is HCENTER|TOP, so the title is centred on x=120 of the 240-pixel-wide
                // screen.
                g.drawString("游戏关于", 120, 60, 17);
                aboutText.paint(g, 50, 85);
                g.setColor(255, 255, 255);
                // Anchor 40 is RIGHT|BOTTOM, so the label's lower-right corner sits at (210,270).
                g.drawString("返回", 210, 270, 40);
                break;
            }
        }
    }

    /** 加载背景精灵 */
    private void loadAssets() {
        sprite = new Sprite("/battleWinScreen.anu", new Image[] {
            UiUtil.loadImage("/ui.png")
        });
        sprite.setPosition(12, 30);
        state = 1;
    }

    private void release() {
        sprite = null;
        state = 0;
        System.gc();
    }
}
