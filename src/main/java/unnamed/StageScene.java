package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏场景类，处理游戏进行时的逻辑和渲染
 * Game scene class for handling in-game logic and rendering
 */
public final class StageScene extends Scene {
    /**
     * Phase 0 shows the loading screen and phase 1 plays. battle stays null until update switches
     * to phase 1.
     */
    public int phase = 0;       // 当前战斗阶段 (Current battle phase)
    public int battleMode = 0;
    public int riddleIndex = 0;
    public int enemyId = 0;
    public int background = 0;
    public BattleScreen battle;      // 当前战斗 (Current battle)
    
    /**
     * Fields that a constructor does not set stay 0.
     */
    public StageScene() {
        this.battleMode = 0;
    }
    
    public StageScene(int battleMode, int enemyId, int background) {
        this.battleMode = battleMode;
        this.enemyId = enemyId;
        this.background = background;
    }
    
    public StageScene(int battleMode) {
        this.battleMode = battleMode;
    }
    
    public StageScene(int battleMode, int riddleIndex) {
        this.battleMode = battleMode;
        this.riddleIndex = riddleIndex;
    }
    
    public final void render(Graphics g) {
        switch (phase) {
            case 0:
                GameData.drawLoading(g);
                break;
            // Case 1 falls through to default, which only breaks.
            case 1:
                this.drawPlay(g);
            default:
                break;
        }
        
        if (GameData.fadingOut) {
            GameData.drawFadeOut(g);
        }
    }
    
    private void drawPlay(Graphics g) {
        g.setColor(0, 255, 0);
        g.drawRect(32, 72, 176, 176);
        
        battle.render(g);
    }
    
    public final void update() {
        // The music setting is applied every frame, even while a fade is running.
        MusicPlayer.applyMusicSetting();
        if (GameData.fadingOut) {
            GameData.stepFadeOut();
        } else {
            switch (phase) {
                case 0:
                    if (GameData.fadingIn) {
                        GameData.stepFadeIn();
                    } else {
                        // The battle is built only after the fade-in ends. The fade-out then runs
                        // on the following frames before battle.update is first called.
                        this.createLevel(this.battleMode, this.riddleIndex, this.enemyId);
                        GameData.fadingOut = true;
                        this.phase = 1;
                    }
                    break;
                case 1:
                    this.battle.update();
            }
        }
    }
    
    private void createLevel(int battleMode, int riddleIndex, int enemyId) {
        this.battle = new BattleScreen();
        this.battle.enterBattle(battleMode, riddleIndex, enemyId, this.background);
    }
}
