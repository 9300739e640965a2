/*
 * Plays a sprite-driven cutscene and then hands control to BirdScene. update runs a three-step
 * state machine: state 0 resets the loading panel, state 1 loads every image and builds cgSprite,
 * and state 2 advances the animation each tick. render follows the same state, drawing the loading
 * panel in state 1 and the sprite plus a skip label in state 2. The scene ends on the 304th
 * advance or earlier when the right soft key is consumed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CgScreen extends Scene {
    public int state = 0;
    public Sprite cgSprite;
    public Image blackImage;
    public int frameCounter = 0;

    public CgScreen() {
    }

    public void render(Graphics g) {
        switch(this.state) {
        case 0:
        default:
            break;
        case 1:
            GameData.drawLoading(g);
            break;
        case 2:
            this.drawCgScreen(g);
        }

    }

    public void update() {
        MusicPlayer.applyMusicSetting();
        switch(this.state) {
        case 0:
            GameData.resetLoadingPanel();
            this.state = 1;
            return;
        case 1:
            this.loadImages();
            this.state = 2;
            return;
        case 2:
            this.advanceFrame();
            return;
        default:
        }
    }

    private void loadImages() {
        this.blackImage = UiUtil.loadImage("/black.png");
        this.cgSprite = new Sprite("/cg.anu", new Image[]{UiUtil.loadImage("/head0.png"), UiUtil.loadImage("/enemyTx0.png"), UiUtil.loadImage("/enemyTx4.png"), UiUtil.loadImage("/enemyTx2.png"), UiUtil.loadImage("/head1.png"), UiUtil.loadImage("/fightBack0.png"), UiUtil.loadImage("/fightBack2.png"), UiUtil.loadImage("/fightBack4.png"), UiUtil.loadImage("/actor5.png"), UiUtil.loadImage("/actor0.png"), UiUtil.loadImage("/actor4.png"), UiUtil.loadImage("/image21.png"), UiUtil.loadImage("/image7.png"), UiUtil.loadImage("/actor8.png"), UiUtil.loadImage("/actor6.png"), UiUtil.loadImage("/aida.png"), UiUtil.loadImage("/image22.png"), UiUtil.loadImage("/image19.png"), UiUtil.loadImage("/cgyun1.png"), UiUtil.loadImage("/cgyun2.png"), UiUtil.loadImage("/image3.png")});
    }

    /**
     * Valid only in state 2, since cgSprite is built by loadImages during state 1. The counter is
     * bumped after the sprite advances, so the first call leaves it at 1.
     */
    private void advanceFrame() {
        this.cgSprite.advance();
        ++this.frameCounter;
        // Frames 300 to 303 are drawn before this test reaches 304 and switches scene, so the
        // closing overlay is shown in full.
        if (this.frameCounter == 304) {
            GameCanvas.setScene(new BirdScene());
        }

        if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
            GameCanvas.setScene(new BirdScene());
        }

    }

    private void drawCgScreen(Graphics g) {
        this.cgSprite.draw(g);
        g.setColor(255, 255, 255);
        // Anchor 40 is BOTTOM|RIGHT, so the label's bottom-right corner sits at (240, 320).
        g.drawString("跳过", 240, 320, 40);
        // Each frame from 300 to 303 draws one more copy of blackImage at the top-left (anchor 20
        // is TOP|LEFT), from one copy up to four.
        if (this.frameCounter == 300) {
            g.drawImage(this.blackImage, 0, 0, 20);
        }

        if (this.frameCounter == 301) {
            g.drawImage(this.blackImage, 0, 0, 20);
            g.drawImage(this.blackImage, 0, 0, 20);
        }

        if (this.frameCounter == 302) {
            g.drawImage(this.blackImage, 0, 0, 20);
            g.drawImage(this.blackImage, 0, 0, 20);
            g.drawImage(this.blackImage, 0, 0, 20);
        }

        if (this.frameCounter == 303) {
            g.drawImage(this.blackImage, 0, 0, 20);
            g.drawImage(this.blackImage, 0, 0, 20);
            g.drawImage(this.blackImage, 0, 0, 20);
            g.drawImage(this.blackImage, 0, 0, 20);
        }

    }
}
