/*
 * Lets the player turn music on or off. State 0 copies the current setting from
 * MusicPlayer.isMusicOn into the static soundOn flag and loads the panel. State 1 toggles soundOn
 * on key code 4112 or 8256 and applies it through MusicPlayer on confirm, or leaves it unapplied
 * on the right soft key. Both exits go to a new MainMenuScreen.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 声音设置界面 —— 是否开启游戏音乐
 */
public final class SoundSettingsScreen extends Scene {

    /** 是否开启声音 */
    public static boolean soundOn = true;

    public Sprite sprite;
    public int state = 0;

    /**
     * State 0 loads the background and reads the current music flag, then switches to state 1.
     * State 1 handles input every frame after that.
     */
    public final void update() {
        MusicPlayer.applyMusicSetting();
        switch (state) {
            case 0:
                initScreen();
                break;
            case 1:
                // Key code 16416 or the left soft key falls through to the apply step below; the
                // checks stop at the first key consumed.
                if (!KeyState.consumeKey(16416)) {
                    if (!KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                        if (!KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                            if (!KeyState.consumeKey(4112)) {
                                if (!KeyState.consumeKey(8256)) break;
                                soundOn = !soundOn;
                            } else {
                                soundOn = !soundOn;
                            }
                            break;
                        }
                        // The right soft key exits without calling enableMusic or disableMusic.
                        state = 0;
                        resetState();
                        GameCanvas.setScene(new MainMenuScreen());
                        break;
                    }
                }
                if (soundOn) {
                    MusicPlayer.enableMusic();
                } else {
                    MusicPlayer.disableMusic();
                }
                state = 0;
                resetState();
                GameCanvas.setScene(new MainMenuScreen());
                break;
        }
    }

    public final void render(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (state) {
            case 0: {
                GameData.drawLoading(g);
            }
            break;
            case 1: {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 240, 320);
                sprite.draw(g);
                g.setColor(255, 255, 255);
                g.drawString("声音设置", 120, 60, 17);
                g.drawString("是否要开启声音?", 120, 120, 17);
                // The selected option is drawn red: when soundOn is true the first choice is
                // highlighted, otherwise the colour is left red for the second.
                if (soundOn) {
                    g.setColor(255, 0, 0);
                    g.drawString("是", 70, 180, 17);
                    g.setColor(255, 255, 255);
                } else {
                    g.setColor(255, 255, 255);
                    g.drawString("是", 70, 180, 17);
                    g.setColor(255, 0, 0);
                }
                g.drawString("否", 170, 180, 17);
                g.setColor(255, 255, 255);
                // Anchor 36 is LEFT|BOTTOM and 40 is RIGHT|BOTTOM, pinning the labels to the lower
                // corners.
                g.drawString("确定", 30, 270, 36);
                g.drawString("返回", 210, 270, 40);
            }
            break;
        }
    }

    /** 加载资源 */
    private void initScreen() {
        soundOn = MusicPlayer.isMusicOn();
        sprite = new Sprite("/battleWinScreen.anu", new Image[] {
                UiUtil.loadImage("/ui.png")
        });
        sprite.setPosition(12, 30);
        state = 1;
    }

    private void resetState() {
        state = 0;
        System.gc();
    }
}
