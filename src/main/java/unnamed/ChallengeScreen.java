/*
 * Challenge-mode menu scene run as a state machine. update moves state 0 (reset the loading panel)
 * to 1 (wait out the fade-in, load assets, start a fade-out) to 2 (the menu), and the menu can
 * open 3 (scrolling rules). While GameData.fadingOut is set, update only steps the fade, so no
 * input is read. Leaving resets state to 0, runs System.gc, sets GameData.fadingIn and hands over
 * through GameCanvas.setScene.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChallengeScreen extends Scene {

    public int state = 0;
    public Sprite background;
    public Image menuBack;
    public Sprite selector;
    public Sprite rulesBackground;
    private ScrollingText rulesText = new ScrollingText(140, 150, "在挑战模式中你需要连续进行10场战斗,每场战斗的难度会一点一点的增加,并且每场战斗结束后生命值并不会回复,系统会记录你当前的最好成绩,当第一次通关挑战模式的时候会获得传说中的装备.", 1);
    public String[] menuItems = new String[]{"开始挑战", "阅读规则"};
    public int selectedItem = 0;
    public static int[] enemyIds = new int[]{0, 1, 2, 3, 4, 5, 6};
    /**
     * A value of 0 is drawn as no record; any other value is drawn as the stage number.
     */
    public static int bestStage = 0;
    public static String[] monsterDescriptions = new String[]{"哥布林灵巧而邪恶,在战斗中它们更倾向于使用陷阱和诡计.", "一个哥布林首领,肌肉发达,战斗经验丰富.是个难缠的对手.", "魔王的大将之一,火焰的掌控者,人称'烈 焰 法 师'.", "皮糙肉厚,爪子锋利,看上去就很可怕的强劲敌人.", "小恶魔是一种恶毒的小鬼,就连一些恶作剧也是致命的.", "一些法师为了永存,在活着的时候将自己变为了不死生物-巫妖.", "曼提柯尔是一种由其它生物混合而成的可怕怪物.凶残并且邪恶."};

    public static void resetBestStage() {
        bestStage = 0;
    }

    public final void render(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (state) {
            case 1:
                GameData.drawLoading(g);
                break;
            case 2:
                this.paintMenu(g);
                break;
            case 3:
                this.paintRules(g);
        }

        // Drawn after the state's screen so the fade covers it.
        if (GameData.fadingOut) {
            GameData.drawFadeOut(g);
        }

    }

    public final void update() {
        MusicPlayer.applyMusicSetting();
        if (GameData.fadingOut) {
            GameData.stepFadeOut();
        } else {
            switch (state) {
                case 0:
                    GameData.resetLoadingPanel();
                    state = 1;
                    break;
                case 1:
                    if (GameData.fadingIn) {
                        GameData.stepFadeIn();
                    } else {
                        this.loadAssets();
                        GameData.fadingOut = true;
                        state = 2;
                    }
                    break;
                case 2:
                    this.updateMenu();
                    break;
                case 3:
                    this.updateRules();
            }

        }
    }

    private void updateMenu() {
        // Key mask 1028 moves the selection back and 2304 moves it forward, clamped to
        // 0..menuItems.length-1; the else-if chain consumes at most one action per update.
        if (KeyState.consumeKey(1028)) {
            --selectedItem;
            if (selectedItem < 0) {
                selectedItem = 0;
            }
        } else if (KeyState.consumeKey(2304)) {
            ++selectedItem;
            if (selectedItem > this.menuItems.length - 1) {
                selectedItem = this.menuItems.length - 1;
            }
        } else if (KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED) || KeyState.consumeKey(16416)) {
            if (selectedItem == 0) {
                // Resetting to 0 means this instance would reload its assets if it ran again.
                state = 0;
                collectGarbage();
                GameData.fadingIn = true;
                GameCanvas.setScene(new StageScene(1));
            } else if (selectedItem == 1) {
                state = 3;
            }
        } else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
            state = 0;
            collectGarbage();
            GameData.fadingIn = true;
            GameCanvas.setScene(new ModeSelectScreen());
        }
    }

    private void paintMenu(Graphics g) {
        g.setColor(0, 0, 0);
        // Clears the full 240x320 screen first; anchor 17 centers each string horizontally on its
        // top edge.
        g.fillRect(0, 0, 240, 320);
        this.background.draw(g);
        g.setColor(255, 255, 255);
        g.drawString("挑战模式", 120, 10, 17);
        g.drawString("目前最好记录", 120, 40, 17);
        if (bestStage == 0) {
            g.drawString("目前没有记录", 120, 70, 17);
        } else {
            g.drawString(new StringBuffer().append("第").append(bestStage).append("关.").toString(), 120, 70, 17);
        }

        for (int i = 0; i < menuItems.length; ++i) {
            g.setColor(255, 255, 255);
            // Items sit 50 pixels apart from y 125, and the selector uses the same y, so item 1
            // and its marker are both at 175.
            g.drawImage(this.menuBack, 120, 125 + i * 50, 17);
            g.drawString(menuItems[i], 120, 128 + i * 50, 17);
        }

        // The selector animation steps once per paint.
        selector.advance();
        selector.setPosition(120, 125 + selectedItem * 50);
        selector.draw(g);
        g.setColor(255, 255, 255);
        // Anchors 36 and 40 pin the soft-key labels by their bottom-left and bottom-right corners.
        g.drawString("确定", 40, 280, 36);
        g.setColor(255, 255, 255);
        g.drawString("返回", 200, 280, 40);
    }

    private void updateRules() {
        rulesText.handleScroll();
        // Keys 1028 and 2304 scroll the text inside handleScroll; the right soft key returns to
        // the menu.
        if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
            state = 2;
        }
    }

    private void paintRules(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        rulesBackground.draw(g);
        g.setColor(255, 255, 255);
        g.drawString("挑战规则", 120, 60, 17);
        rulesText.paint(g, 50, 85);
        g.setColor(255, 255, 255);
        g.drawString("返回", 210, 270, 40);
    }

    private void loadAssets() {
        // Runs on each pass through state 1, building fresh sprites and reloading the images.
        background = new Sprite("/challengeScreenBack.anu", new Image[]{UiUtil.loadImage("/ui.png")});
        selector = new Sprite("/menuSelect.anu", new Image[]{UiUtil.loadImage("/menuSelect.png")});
        this.menuBack = UiUtil.loadImage("/menuStringBack.png");
        rulesBackground = new Sprite("/battleWinScreen.anu", new Image[]{UiUtil.loadImage("/ui.png")});
        this.rulesBackground.setPosition(12, 30);
    }

    private static void collectGarbage() {
        System.gc();
    }
}
