/*
 * Runs a screen with two states. In state 0, update waits for any fade-in to finish, then builds
 * and initializes a GemBattleScreen, starts a fade-out and switches to state 1. In state 1, update
 * and paint are handed to that board. While a fade-out runs, it replaces the state handling in
 * update, and paint draws it on top of either state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelScreen extends Drawable {
   private int state = 0;
   private int battleMode = 0;
   private int timer = 0;
   private int enemyId = 0;
   private int background = 0;
   private GemBattleScreen board;

   public LevelScreen() {
      this.battleMode = 0;
   }

   public LevelScreen(int battleMode, int enemyId, int background) {
      this.battleMode = battleMode;
      this.enemyId = enemyId;
      this.background = background;
   }

   public final void paint(Graphics graphics) {
      switch(this.state) {
      case 0:
         GameStore.drawLoadingScreen(graphics);
         break;
      case 1:
         graphics.setColor(0, 255, 0);
         graphics.drawRect(32, 72, 176, 176);
         this.board.paint(graphics);
         break;
      }

      // The fade cells are painted after the state's content, so they cover it.
      if (GameStore.fadingOut) {
         GameStore.drawFadeCells(graphics);
      }

   }

   public final void update() {
      MusicPlayer.applyMusicSetting();
      if (GameStore.fadingOut) {
         GameStore.updateFadeOut();
      } else {
         switch(this.state) {
         case 0:
            if (GameStore.fadingIn) {
               GameStore.updateFadeIn();
               return;
            }

            // board is null until this point, and state changes only after it is initialized, so
            // paint never reaches case 1 with a null board.
            this.board = new GemBattleScreen();
            this.board.init(this.battleMode, 0, this.enemyId, this.background);
            GameStore.fadingOut = true;
            this.state = 1;
            return;
         case 1:
            this.board.update();
         }
      }

   }
}
