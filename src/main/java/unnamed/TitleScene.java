/*
 * Runs the title menu as a state machine that update advances and paint draws from the same state
 * field. Loading waits for the fade-in and then loads the menu art; the menu then either switches
 * to another scene, loads a saved game, or moves to a notice or prompt state. The scene is a
 * lazily created singleton, so every entry that leaves it resets state and selection so the art is
 * loaded again on the next visit.
 */
package unnamed;

import bin.gameclient.ClientMIDlet;
import bin.gameclient.GameClient;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class TitleScene extends Drawable {
    /**
     * Shared instance; leaving the menu resets its fields instead of discarding it.
     */
    private static TitleScene instance = null;

    /**
     * 0 loading, 1 menu, 2 no-save notice, 3 exit confirmation, 4 closing screen, 5
     * exit-and-connect confirmation.
     */
    private int state = 0;

    private Animation selector;

    private Image menuImage;

    private Image menuBackImage;

    private Image lastImage;
    /**
     * Menu entry from 0 to 6; it wraps at both ends and also picks the row the selector is drawn
     * on.
     */
    private int selection;

    public static Drawable getInstance() {
        if (instance == null) {
            instance = new TitleScene();
        }
        return instance;
    }

    @Override // unnamed.Drawable
    public final void paint(Graphics graphics) {
        switch (this.state) {
            case 0:
                // Until loading finishes only the loading screen is drawn, so the images used by
                // later states are not touched yet.
                GameStore.drawLoadingScreen(graphics);
                return;
            case 1:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 240, 320);
                // Seven backing bars 29 pixels apart at y = 5 + i * 29, centred on x 88 by anchor
                // 17 (TOP | HCENTER).
                for (int i = 0; i < 7; i++) {
                    graphics.drawImage(this.menuBackImage, 88, 5 + (i * 29), 17);
                }
                graphics.drawImage(this.menuImage, 88, 10, 17);
                // The selector sits on the bar of the selected entry (for example, selection 3
                // gives y = 5 + 87 = 92), and its animation advances once per paint.
                this.selector.x = 88;
                this.selector.y = 5 + (this.selection * 29);
                this.selector.renderer.advanceFrame();
                this.selector.draw(graphics);
                return;
            case 2:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(255, 255, 255);
                graphics.drawString("暂无存档.", 88, 80, 17);
                return;
            case 3:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(255, 255, 255);
                graphics.drawString("是否退出游戏?", 88, 100, 17);
                // Anchors 36 and 40 (BOTTOM | LEFT and BOTTOM | RIGHT) pin the two soft-key labels
                // to the lower-left and lower-right corners at y 204.
                graphics.drawString("确定", 0, 204, 36);
                graphics.drawString("返回", 176, 204, 40);
                return;
            case 4:
                // Anchor 3 (HCENTER | VCENTER) centres the closing image on the point (88, 102);
                // this state does no background fill.
                graphics.drawImage(this.lastImage, 88, 102, 3);
                graphics.setColor(255, 255, 255);
                graphics.drawString("跟多精彩游戏", 88, 70, 17);
                graphics.drawString("尽在游戏频道", 88, 100, 17);
                graphics.drawString("wap.games.example", 88, 130, 17);
                graphics.drawString("访问", 0, 204, 36);
                graphics.drawString("退出", 176, 204, 40);
                return;
            case 5:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(255, 255, 255);
                graphics.drawString("是否退出游戏", 88, 70, 17);
                graphics.drawString("并激活联网", 88, 100, 17);
                graphics.drawString("确定", 0, 204, 36);
                graphics.drawString("返回", 176, 204, 40);
                return;
            default:
                return;
        }
    }

    @Override // unnamed.Drawable
    public final void update() {
        // The music setting is applied on every tick, whatever the state.
        MusicPlayer.applyMusicSetting();
        switch (this.state) {
            case 0:
                // While the fade-in runs, each tick only advances it; loading happens on the first
                // tick after it ends.
                if (GameStore.fadingIn) {
                    GameStore.updateFadeIn();
                    return;
                }
                this.menuImage = ImageLoader.getImage("/menuString.png");
                this.menuBackImage = ImageLoader.getImage("/menuStringBack.png");
                this.lastImage = ImageLoader.getImage("/last.png");
                Image[] imageArr = new Image[2];
                imageArr[0] = null;
                imageArr[1] = null;
                Image[] selectImages = new Image[1];
                selectImages[0] = ImageLoader.getImage("/menuSelect.png");
                // The selector's starting position is overwritten on the first menu paint.
                this.selector = new Animation("/menuSelect.anu", selectImages);
                this.selector.x = 120;
                this.selector.y = 75;
                selectImages[0] = null;
                this.state = 1;
                return;
            case 1:
                // Only one key is acted on per tick: once a check consumes its key, the else chain
                // and short-circuit || skip the later checks. Key 1028 moves back and 2304 moves
                // forward.
                if (KeyState.consumeKey(1028)) {
                    this.selection--;
                    // Moving back from entry 0 wraps to 6, and moving forward from 6 wraps to 0.
                    if (this.selection < 0) {
                        this.selection = 6;
                        return;
                    }
                    return;
                } else if (KeyState.consumeKey(2304)) {
                    this.selection++;
                    if (this.selection > 6) {
                        this.selection = 0;
                        return;
                    }
                    return;
                } else if (!KeyState.consumeKey(16416) && !KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                    return;
                } else {
                    switch (this.selection) {
                        case 0:
                            // Resetting selection and state and dropping menuImage sends the next
                            // visit to this singleton through loading again.
                            this.selection = 0;
                            this.state = 0;
                            MapScreen.resetProgress();
                            System.out.println("fsaf");
                            this.menuImage = null;
                            System.gc();
                            GameCanvas.setScene(new NameInputScreen());
                            return;
                        case 1:
                            try {
                                // A saved game is loaded and opened on the map; without one the
                                // no-save notice is shown, and a record store that is not open
                                // leaves the menu as it is.
                                if (GameStore.hasSaveData()) {
                                    System.out.println("LOAD之前..........");
                                    GameStore.loadAll();
                                    System.out.println("LOAD之后..........");
                                    this.selection = 0;
                                    this.state = 0;
                                    this.menuImage = null;
                                    System.gc();
                                    GameClient.setScene(new MapScreen());
                                    return;
                                }
                                this.state = 2;
                                return;
                            } catch (RecordStoreNotOpenException e) {
                                e.printStackTrace();
                                return;
                            }
                        case 2:
                            this.selection = 0;
                            this.state = 0;
                            this.menuImage = null;
                            System.gc();
                            GameCanvas.setScene(new SoundSettingsScreen());
                            return;
                        case 3:
                            this.selection = 0;
                            this.state = 0;
                            this.menuImage = null;
                            System.gc();
                            GameCanvas.setScene(new HelpScreen());
                            return;
                        case 4:
                            this.selection = 0;
                            this.state = 0;
                            this.menuImage = null;
                            System.gc();
                            GameCanvas.setScene(new AboutScreen());
                            return;
                        // Entries 5 and 6 stay in this scene and open the exit-and-connect and
                        // exit confirmations.
                        case 5:
                            this.state = 5;
                            return;
                        case 6:
                            this.state = 3;
                            return;
                        default:
                            return;
                    }
                }
            case 2:
                // Any of the three keys dismisses the notice back to the menu.
                if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED) || KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                    this.state = 1;
                    return;
                }
                return;
            case 3:
                // Confirming the exit does not quit yet; it shows the closing screen, where either
                // choice quits.
                if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.NUM5_PRESSED) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                    this.state = 4;
                    return;
                } else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                    this.state = 1;
                    return;
                } else {
                    return;
                }
            case 4:
                if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.NUM5_PRESSED) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                    // The finally block calls quit after the platform request whether the request
                    // returns or throws.
                    try {
                        ClientMIDlet.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
                        return;
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                        return;
                    } finally {
                        ClientMIDlet.instance.quit();
                    }
                } else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                    // The right soft key quits without making the platform request.
                    ClientMIDlet.instance.quit();
                    return;
                } else {
                    return;
                }
            case 5:
                // Confirming works like the closing screen but is reached straight from the menu;
                // here the right soft key returns to the menu instead of quitting.
                if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.NUM5_PRESSED) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
                    try {
                        ClientMIDlet.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
                        return;
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                        return;
                    } finally {
                        ClientMIDlet.instance.quit();
                    }
                } else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
                    this.state = 1;
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
