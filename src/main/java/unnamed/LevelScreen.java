package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelScreen extends Drawable {
   private int state = 0;
   private int startX = 0;
   private int timer = 0;
   private int difficulty = 0;
   private int mode = 0;
   private GemBattleScreen board;

   public LevelScreen() {
      this.startX = 0;
   }

   public LevelScreen(int startX, int difficulty, int mode) {
      this.startX = startX;
      this.difficulty = difficulty;
      this.mode = mode;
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

      if (GameStore.fadingOut) {
         GameStore.drawFadeCells(graphics);
      }

   }

   public final void update() {
      MusicPlayer.applyMute();
      if (GameStore.fadingOut) {
         GameStore.updateFadeOut();
      } else {
         switch(this.state) {
         case 0:
            if (GameStore.fadingIn) {
               GameStore.updateFadeIn();
               return;
            }

            this.board = new GemBattleScreen();
            this.board.init(this.startX, 0, this.difficulty, this.mode);
            GameStore.fadingOut = true;
            this.state = 1;
            return;
         case 1:
            this.board.update();
         }
      }

   }
}
