/*
 * Shows a logo and a button image until a soft key is pressed; the key also chooses whether music
 * plays. In phase 1, update creates a Connection once and polls Connection.isReady on each call.
 * When it reports ready, the images are released, the sound player is stopped and the scene is
 * replaced by a CgScreen. render draws the pictures only in phase 0, so phase 1 shows a black
 * screen.
 */
package unnamed;

import bin.gameclient.ClientMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Scene {
   public Connection session;
   public byte phase;
   /**
    * Index 0 is the logo and 1 the button; both are dropped when the scene changes.
    */
   public Image[] images = new Image[2];

   public SplashScreen() {
      this.images[0] = UiUtil.loadImage("/logo/gameLogo.png");
      this.images[1] = UiUtil.loadImage("/logo/button.png");
   }

   public final void render(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
      switch (this.phase) {
         case 0:
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            // Anchor 3 is HCENTER | VCENTER, which centres the logo. Anchor 33 is HCENTER |
            // BOTTOM, which puts the button on the bottom edge.
            graphics.drawImage(this.images[0], Screen.screenWidth >> 1, Screen.screenHeight >> 1, 3);
            graphics.drawImage(this.images[1], Screen.screenWidth >> 1, Screen.screenHeight, 33);
         default:
      }
   }

   public final void update() {
      switch (this.phase) {
         case 0:
            // One key turns music on and the other turns it off. Either key continues to phase 1.
            if (KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
               MusicPlayer.enableMusic();
               this.phase = 1;
            } else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
               MusicPlayer.disableMusic();
               this.phase = 1;
            }
            break;
         case 1:
            // update runs repeatedly, so the null check makes sure only one Connection is
            // constructed.
            if (this.session == null) {
               this.session = new Connection(ClientMIDlet.instance, ClientMIDlet.canvas, 4);
            }

            if (Connection.isReady()) {
               this.images = null;
               GameCanvas.soundPlayer.stop();
               GameCanvas.setScene(new CgScreen());
            }
      }

   }
}
