package unnamed;

import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the battle screen. It holds both combatants (index 0 player, 1 enemy), runs the turn and
 * damage animation, and draws the result screens for each battleMode.
 */
public final class BattleScreen
{
    public Image[] panelImages;
    public Image barBackground;
    public Image numberFont;
    public Image bannerImage;
    public Sprite menuPanel;
    public Image selectImage;
    public Image iconImage;
    public Image fightBackUpImage;
    public Image background;
    public Image attackImage;
    public Image footer;
    public Image cursorImage1;
    public Image cursorImage2;
    public Image cursorImage3;
    public Sprite battleWinPanel;
    public Image backdropImage;
    public Image bigActImage;
    public Image bottomBandImage;
    public Image borderImage;
    public Image[] attributeImages;
    public Image gameOverImage;
    public static Random random = new Random();
    public static int gameState = 0; // battle phase state machine
    public BattleUnit[] players;
    public static int activeSide = 0; // which player's turn: 0 or 1
    public static int enemyId = 0;
    public int battleMode;         // 0 and 2 = normal battles, 1 = challenge, 3 = riddle
    public int levelIndex; // challenge level index
    public int initialMode;
    public static boolean isDuel = false;
    public Dialog dialogSprite;
    public int animationTick;
    public boolean animating;
    public int flashTimer;
    public DoublyLinkedList cardList;
    public boolean aiTurnActive;
    public int animFrames;
    public boolean busy;
    public int aiChosenIndex;
    public boolean hudVisible;
    public Sprite effectPanel;
    public boolean confirmed;
    public int magicPower;
    /**
     * These are per-side arrays, index 0 player and 1 enemy. damageDealt is damage waiting to
     * land. damageNumbers holds ten floating-number slots per side, with 0 meaning empty.
     */
    public static int[] damageDealt = new int[2];
    public int damageState;
    public static int[] hpChange = new int[2];
    public static int[][] damageNumbers = new int[2][10];
    public int[] damageAges;
    public boolean inBattleMenu;
    public boolean battleRunning;
    public int cursorRow2;
    public int cursorCol2;
    public String[] attrNames;
    public boolean playerWon;
    public int messageIndex;
    public DoublyLinkedList itemList;
    public int idleCounter;
    public boolean actionChosen;
    private Dialog introSprite;
    public int inputDelay; // step of the scripted sequence


    private int computeMagicDamage()
    {
        int baseDamage = Math.abs(magicPower);
        // Damage is |magicPower| plus the caster's baseDefense.
        int spellDmg = baseDamage + players[activeSide].baseDefense;
        // A defender with baseSpeed 0 takes the sum directly, skipping the floor of 1 below, so
        // the result can be 0 here.
        if (players[1 - activeSide].baseSpeed == 0) return spellDmg;
        int hitRoll = Math.abs(random.nextInt() % 100);
        // Otherwise, a sum of exactly 0 is raised to 1.
        if (spellDmg == 0) spellDmg = 1;
        System.out.println("魔法伤害 = " + spellDmg);
        return spellDmg;
    }


    private void drawBattle2(Graphics g)
    {   // draws layered battle UI
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(bigActImage, 0, 0, 20);
        // Three layers are stacked vertically, each at a y equal to the total height of the layers
        // above it.
        g.drawImage(backdropImage, 0, 0 + bigActImage.getHeight(), 20);
        g.drawImage(bottomBandImage, 0, 0 + bigActImage.getHeight() + backdropImage.getHeight(), 20);
        g.setColor(255, 255, 255);
        if (hudVisible)
        {
            g.drawImage(panelImages[0], 0, 228, 20);
            g.drawImage(footer, -1, 250, 20);
            if (players[0].hp + hpChange[0] >= 0)
            {
                System.out.println((players[0].maxHp - (players[0].hp + hpChange[0])) * 33 / players[0].maxHp);
                // This is the number of rows missing from the top of the 33-pixel gauge: (maxHp -
                // shown) * 33 / maxHp. With maxHp 100 and 40 shown, that is 60*33/100 = 19, so
                // rows 19..32 (height 14) are drawn at y = 267 + 19 = 286. The bottom edge stays
                // fixed while the gauge drains downward. maxHp must not be zero.
                g.drawRegion(attackImage, 0, (players[0].maxHp - (players[0].hp + hpChange[0])) * 33 / players[0].maxHp, 35, 33 - (players[0].maxHp - (players[0].hp + hpChange[0])) * 33 / players[0].maxHp, 0, 0, 267 + (players[0].maxHp - (players[0].hp + hpChange[0])) * 33 / players[0].maxHp, 20);
            }
            g.drawImage(background, 0, 228, 20);
            // A negative shown value is printed as 0 rather than passed through.
            if (players[0].hp + hpChange[0] < 0)
                UiUtil.drawScore(g, numberFont, barBackground, 0, players[0].maxHp, Layout.playerHpX, Layout.playerHpY, 20, 0);
            else
                UiUtil.drawScore(g, numberFont, barBackground, players[0].hp + hpChange[0], players[0].maxHp, Layout.playerHpX, Layout.playerHpY, 20, 0);
            g.drawImage(borderImage, 165, 228, 20);

            // The enemy bar width scales with shown HP: a 60-pixel banner at 30 of 120 HP draws 15
            // pixels. The bar is skipped when the shown value is negative.
            if (players[1].hp + hpChange[1] >= 0) g.drawRegion(bannerImage, 0, 0, bannerImage.getWidth() * (players[1].hp + hpChange[1]) / players[1].maxHp, 12, 0, 165, 234 + Layout.enemyOffsetY, 20);
            if (players[1].hp + hpChange[1] < 0)
                UiUtil.drawScore(g, numberFont, barBackground, 0, players[1].maxHp, 197, 236, 20, 0);
            else
                UiUtil.drawScore(g, numberFont, barBackground, players[1].hp + hpChange[1], players[1].maxHp, 197, 236, 20, 0);
            g.drawImage(panelImages[1], 165, 250, 20);
            drawHandCards(g);
        }
        players[0].animation.draw(g);
        players[1].animation.draw(g);
        if (confirmed) effectPanel.draw(g);
    }

    /**
     * This is a two-call handshake: the first call only arms damageState, so the hit lands one
     * update later. The second call moves the defender's damageDealt into its HP, queues it as a
     * floating number, and enters state 11 with 12 as the state to resume.
     */
    private void applyPendingDamage()
    {
        if (damageState == 0)
        {
            damageState = 1;
            return;
        }
        if (damageState == 1)
        {
            // hpChange rises by the same amount hp drops, so the shown value hp + hpChange starts
            // at the old HP and updateDamageEffects walks it down one point per tick. Example: hp
            // 50 and damage 12 give hp 38 and hpChange 12. The bar shows 50, 49, … and settles on
            // 38 after 12 ticks.
            hpChange[1 - activeSide] += damageDealt[1 - activeSide];
            players[1 - activeSide].hp -= damageDealt[1 - activeSide];
            if (players[1 - activeSide].hp < 0) players[1 - activeSide].hp = 0;
            // The number takes the first zero slot of ten. When all ten are in use it is not
            // shown, but HP is still reduced.
            for (int i = 0; i < damageNumbers[0].length; ++i)
                if (damageNumbers[1 - activeSide][i] == 0)
                {
                    damageNumbers[1 - activeSide][i] = damageDealt[1 - activeSide];
                    break;
                }
            damageDealt[1 - activeSide] = 0;
            damageState = 0;
            gameState = 11;
            cursorRow2 = 12;
            return;
        }
    }

    private void drawDamageNumbers(Graphics g)
    {
        if (damageDealt[0] != 0) UiUtil.drawNumber(g, selectImage, damageDealt[0], 30, 260, 20, 0);
        if (damageDealt[1] != 0)
            UiUtil.drawNumber(g, selectImage, damageDealt[1], 30, 12 + Layout.enemyOffsetY, 20, 0);
        for (int i = 0; i < damageNumbers[0].length; ++i)
        {
            int dmg = damageNumbers[0][i];
            // Positive entries follow an arc of -4a + a*a/2 pixels, where a is the age, using
            // integer division. Age 0 gives 0, age 4 gives -8 (the peak, 8 px up), age 8 is back
            // at 0 and age 19 gives +104, so the number hops up and then falls. Negative entries
            // are drawn as their magnitude and rise 2 px per tick with no arc.
            if (dmg > 0)
            {
                if (!inBattleMenu && !battleRunning)
                    UiUtil.drawNumber(g, selectImage, dmg, 30 + 2 * damageAges[i], 12 - 4 * damageAges[i] + damageAges[i] * damageAges[i] * 1 / 2 + 248, 20, 0);
                else
                    UiUtil.drawNumber(g, selectImage, dmg, Layout.damageX + 2 * damageAges[i], Layout.damageY - 4 * damageAges[i] + damageAges[i] * damageAges[i] * 1 / 2, 20, 0);
            }
            else if (dmg < 0)
                UiUtil.drawNumber(g, selectImage, -dmg, Layout.damageX, Layout.damageY - 2 * damageAges[i], 20, 0);
        }
        for (int i = 0; i < damageNumbers[1].length; ++i)
        {
            int dmg = damageNumbers[1][i];
            if (dmg > 0)
            {
                // Enemy-side numbers start sideSpacingX to the right of the player's point and
                // drift left 2 px per tick instead of right.
                if (!inBattleMenu && !battleRunning)
                    UiUtil.drawNumber(g, selectImage, dmg, 30 + 2 * damageAges[i], 12 - 4 * damageAges[i] + damageAges[i] * damageAges[i] * 1 / 2 + Layout.enemyOffsetY, 20, 0);
                else
                    UiUtil.drawNumber(g, selectImage, dmg, Layout.damageX + Layout.sideSpacingX - 2 * damageAges[i], Layout.damageY - 4 * damageAges[i] + damageAges[i] * damageAges[i] * 1 / 2, 20, 0);
            }
            else if (dmg < 0)
                UiUtil.drawNumber(g, selectImage, -dmg, Layout.damageX + Layout.sideSpacingX, Layout.damageY - 2 * damageAges[i], 20, 0);
        }
    }

    private void updateDamageEffects()
    {
        // Each side's hpChange moves one step toward 0 per call, clamped so it never overshoots.
        if (hpChange[0] != 0)
            if (hpChange[0] > 0)
            {
                hpChange[0]--;
                if (hpChange[0] <= 0) hpChange[0] = 0;
            }
            else
            {
                ++hpChange[0];
                if (hpChange[0] >= 0) hpChange[0] = 0;
            }
        if (hpChange[1] != 0)
            if (hpChange[1] > 0)
            {
                hpChange[1]--;
                if (hpChange[1] <= 0) hpChange[1] = 0;
            }
            else
            {
                ++hpChange[1];
                if (hpChange[1] >= 0) hpChange[1] = 0;
            }
        for (int i = 0; i < damageNumbers[0].length; ++i)
        {
            int e = damageNumbers[0][i];
            if (e != 0)
            {
                ++damageAges[i];
                // Each queued number lives 20 updates. Clearing the value frees the slot for
                // applyPendingDamage.
                if (damageAges[i] >= 20)
                {
                    damageAges[i] = 0;
                    damageNumbers[0][i] = 0;
                }
            }
        }
        for (int i = 0; i < damageNumbers[1].length; ++i)
        {
            int e = damageNumbers[1][i];
            if (e != 0)
            {
                ++damageAges[i];
                if (damageAges[i] >= 20)
                {
                    damageAges[i] = 0;
                    damageNumbers[1][i] = 0;
                }
            }
        }
    }

    /**
     * Returns true only when both ten-slot queues are empty, i.e. every floating number has aged
     * out.
     */
    private static boolean allDamageDone()
    {
        for (int i = 0; i < damageNumbers[0].length; ++i)
            if (damageNumbers[0][i] != 0) return false;
        for (int i = 0; i < damageNumbers[1].length; ++i)
            if (damageNumbers[1][i] != 0) return false;
        return true;
    }


    private void switchTurn()
    {
        if (activeSide == 0)
        { // switch from player to enemy
            // Both the outgoing and the incoming side are reset to one action.
            players[activeSide].actionsLeft = 1;
            activeSide = 1;
            players[activeSide].actionsLeft = 1;
            System.out.println("轮到敌人行动!!!");
        }
        else
        { // switch from enemy to player
            players[activeSide].actionsLeft = 1;
            activeSide = 0;
            players[activeSide].actionsLeft = 1;
            System.out.println("轮到玩家行动!!!");
        }
    }

    private void updateScript()
    {
        boolean f=false;
        // In a duel, scripted steps 25, 28, 31, 39 and 47 grant the player one extra action. The
        // grant comes before the actionsLeft check, so it can keep the turn from switching.
        if (isDuel && inputDelay == 25) f=true;
        if (isDuel && inputDelay == 28) f=true;
        if (isDuel && inputDelay == 31) f=true;
        if (isDuel && inputDelay == 39) f=true;
        if (isDuel && inputDelay == 47) f=true;
        if(f){
        players[0].actionsLeft++;
        }
        if (players[activeSide].actionsLeft == 0)
        {
            switchTurn();
            gameState = 13;
        }
        else
        {
            actionChosen = false;
            gameState = 0;
        }
        // These blocks run after the state choice above so that state 19 overrides it. Each block
        // matches one step and advances it by one. The new value never matches a later block, so
        // at most one fires per call.
        expose:
        {
            if (isDuel && inputDelay == 25) inputDelay = 26;
            else break expose;
            gameState = 19;
        }
        expose:
        {
            if (isDuel && inputDelay == 28) inputDelay = 29;
            else
                break expose;
            gameState = 19;
        }
        expose:
        {
            if (isDuel && inputDelay == 31) inputDelay = 32;
            else break expose;
            gameState = 19;
        }
        expose:
        {
            if (isDuel && inputDelay == 39) inputDelay = 40;
            else break expose;
            gameState = 19;
        }
        expose:
        {
            if (isDuel && inputDelay == 47) inputDelay = 48;
            else break expose;
            gameState = 19;
        }
    }

    private void performAttack()
    {
        // Runs the active side's effects, then goes to state 11 with 12 as the state to resume.
        players[activeSide].updateEffects();
        gameState = 11;
        cursorRow2 = 12;
    }

    private void checkBattleEnd()
    {
        // The player's HP is checked first, so if both sides reach 0 together the battle counts as
        // lost.
        if (players[0].hp <= 0)
        {
            playerWon = false;
            gameState = 9;
            return;
        }
        if (players[1].hp <= 0)
        { // enemy died
            playerWon = true;
            gameState = 9;
            return;
        }
        if (busy)
        {
            aiTurnActive = true;
            gameState = 8;
            return;
        }
        // cursorRow2 holds the state to resume; performAttack and applyPendingDamage set it to 12.
        gameState = cursorRow2;
    }

    private void handleInput()
    {
        if (battleMode == 0 || battleMode == 2)
        { // normal battle result
            if (playerWon)
            {
                if (messageIndex == 0)
                {
                    // At duel step 47 the drop roll runs without waiting for a key, and the script
                    // moves to step 48.
                    if (isDuel && inputDelay == 47)
                    {
                        itemList = null;
                        itemList = new DoublyLinkedList();
                        // Only entries whose first field is 1 can drop. The roll is 0..99 and the
                        // test is <=, so a chance value c succeeds c+1 times in 100; even c = 0
                        // drops 1% of the time. The quantity is 1..field[3], which must be
                        // nonzero.
                        for (int j = 0; j < (GameTables2.dropTables[enemyId]).length; j++)
                        {
                            if (GameTables2.dropTables[enemyId][j][0] == 0)
                                continue;
                            if (GameTables2.dropTables[enemyId][j][0] != 1)
                                continue;
                            int k = Math.abs(random.nextInt() % 100);
                            if (k <= GameTables2.dropTables[enemyId][j][2])
                            {
                                int l = Math.abs(random.nextInt() % GameTables2.dropTables[enemyId][j][3]) + 1;
                                itemList.add(new int[]{GameTables2.dropTables[enemyId][j][0], GameTables2.dropTables[enemyId][j][1], l});
                            }
                        }
                        messageIndex = 1;
                        inputDelay = 48;
                        gameState = 19;
                    }
                    else if (KeyState.consumeKey(16416) || KeyState.consumeKey(32768))
                    {
                        itemList = null;
                        itemList = new DoublyLinkedList();
                        for (int j = 0; j < (GameTables2.dropTables[enemyId]).length; j++)
                        {
                            if (GameTables2.dropTables[enemyId][j][0] == 0)
                                continue;
                            if (GameTables2.dropTables[enemyId][j][0] != 1)
                                continue;
                            int k = Math.abs(random.nextInt() % 100);
                            if (k <= GameTables2.dropTables[enemyId][j][2])
                            {
                                int l = Math.abs(random.nextInt() % GameTables2.dropTables[enemyId][j][3]) + 1;
                                itemList.add(new int[]{GameTables2.dropTables[enemyId][j][0], GameTables2.dropTables[enemyId][j][1], l});
                            }
                        }
                        messageIndex = 1;
                    }
                }
                else if (messageIndex == 1)
                {
                    if (isDuel && inputDelay == 51)
                    {
                        GameData.battle.coins += GameTables2.prices[enemyId];
                        GameData.limit += GameTables2.rewards[enemyId];
                        // At most one level is gained per win, even if coins cover several
                        // thresholds. energy must be at least 1 to index rewardTable.
                        if (GameData.battle.coins >= GameTables.rewardTable[GameData.battle.energy - 1])
                        {
                            GameData.battle.coins -= GameTables.rewardTable[GameData.battle.energy - 1];
                            GameData.battle.energy++;
                            messageIndex = 2;
                        }
                        // In this scripted branch, no level-up leaves messageIndex at 1.
                        inputDelay = 52;
                        gameState = 19;
                    }
                    else if (KeyState.consumeKey(16416) || KeyState.consumeKey(32768))
                    {
                        GameData.battle.coins += GameTables2.prices[enemyId];
                        GameData.limit += GameTables2.rewards[enemyId];
                        if (GameData.battle.coins >= GameTables.rewardTable[GameData.battle.energy - 1])
                        {
                            GameData.battle.coins -= GameTables.rewardTable[GameData.battle.energy - 1];
                            GameData.battle.energy++;
                            messageIndex = 2;
                        }
                        else
                        {
                            messageIndex = 3;
                        }
                    }
                }
                else if (messageIndex == 2)
                {
                    if (KeyState.consumeKey(1028))
                    {
                        cursorCol2--;
                        if (cursorCol2 < 0) cursorCol2 = 0;
                    }
                    else if (KeyState.consumeKey(2304))
                    {
                        cursorCol2++;
                        // cursorCol2 stays within 0..attrNames.length-1.
                        if (cursorCol2 > attrNames.length - 1) cursorCol2 = attrNames.length - 1;
                    }
                    else if (KeyState.consumeKey(16416))
                    {
                        // One point goes to the selected attribute, and the cursor resets for the
                        // next level-up.
                        GameData.battle.bonusStats[cursorCol2]++;
                        cursorCol2 = 0;
                        messageIndex = 3;
                        if (isDuel)
                        {
                            inputDelay = 55;
                            gameState = 19;
                        }
                    }
                }
                else if (messageIndex == 3)
                {
                    if (isDuel)
                    {
                        for (int i = 0; i < itemList.size; i++)
                        {
                            int[] p = (int[]) itemList.get(i);
                            if (p[0] == 0) continue;
                            if (p[0] != 1) continue;

                            // A drop adds its count to every inventory entry of the same kind. A
                            // new entry is added only when none match.
                            boolean flag2 = true;
                            // check whether the item is already in the inventory
                            for (int k = 0; k < GameData.itemList.size; k++)
                            {
                                SkillIcon icon = (SkillIcon) GameData.itemList.get(k);
                                if (icon.kind != p[1]) continue;
                                icon.addCount(p[2]);
                                flag2 = false;
                            }

                            if (flag2)
                            {
                                GameData.itemList.add(new SkillIcon(p[1], p[2]));
                            }
                        }
                        messageIndex = 0;
                        WorldMapScreen.resumeFromBattle = true;
                        inputDelay = 57;
                        gameState = 19;
                    }
                    else if (KeyState.consumeKey(16416) || KeyState.consumeKey(32768))
                    {
                        for (int i = 0; i < itemList.size; i++)
                        {
                            int[] p = (int[]) itemList.get(i);
                            if (p[0] == 0) continue;
                            if (p[0] != 1) continue;

                            boolean flag2 = true;
                            // check whether the item is already in the inventory
                            for (int k = 0; k < GameData.itemList.size; k++)
                            {
                                SkillIcon icon = (SkillIcon) GameData.itemList.get(k);
                                if (icon.kind != p[1]) continue;
                                icon.addCount(p[2]);
                                flag2 = false;
                            }

                            if (flag2)
                            {
                                GameData.itemList.add(new SkillIcon(p[1], p[2]));
                            }
                        }

                        if (battleMode == 0)
                        {
                            messageIndex = 0;
                            WorldMapScreen.resumeFromBattle = true;
                            collectGarbage();
                            GameData.fadingIn = true;
                            GameCanvas.setScene(new WorldMapScreen());
                        }
                        else if (battleMode == 2)
                        {
                            collectGarbage();
                            GameData.fadingIn = true;
                            GameCanvas.setScene(new ModeSelectScreen());
                        }
                    }
                }
                return;
            }
            else if (messageIndex == 0)
            {
                idleCounter++;
                // After a loss, the game-over screen holds for 20 updates before a key is
                // accepted.
                if (idleCounter == 20)
                {
                    idleCounter = 0;
                    messageIndex = 1;
                }
            }
            else if (messageIndex == 1)
            {
                if (KeyState.consumeKey(16416) || KeyState.consumeKey(32768))
                {
                    messageIndex = 0;
                    collectGarbage();
                    GameData.fadingIn = true;
                    GameCanvas.setScene(new MainMenuScreen());
                }
            }
        }
        else if (battleMode == 1)
        { // challenge mode result
            if (playerWon)
            {
                if (messageIndex == 0)
                {
                    // When this is not the last level, advance and show the next monster's intro
                    // (state 17) using the incremented index.
                    if (levelIndex < ChallengeScreen.levelValues.length - 1)
                    {
                        if (KeyState.consumeKey(16416) || KeyState.consumeKey(32768))
                        {
                            gameState = 17;
                            levelIndex++;
                            introSprite = new Dialog(140, 320, ChallengeScreen.monsterDescriptions[levelIndex], 1);
                        }
                    }
                    else if (KeyState.consumeKey(16416) || KeyState.consumeKey(32768))
                    {
                        // After the last level, bestStage is set to levelIndex + 1, which equals
                        // levelValues.length.
                        levelIndex++;
                        ChallengeScreen.bestStage = levelIndex;
                        collectGarbage();
                        GameData.fadingIn = true;
                        GameCanvas.setScene(new ModeSelectScreen());
                    }
                }
            }
            else if (messageIndex == 0 && (KeyState.consumeKey(16416) || KeyState.consumeKey(32768)))
            {
                // On a loss, the level reached is recorded as bestStage.
                ChallengeScreen.bestStage = levelIndex;
                collectGarbage();
                GameData.fadingIn = true;
                GameCanvas.setScene(new ModeSelectScreen());
            }
        }
        else if (battleMode == 3 && (KeyState.consumeKey(16416) || KeyState.consumeKey(32768)))
        { // riddle mode result
            if (playerWon)
            {
                // Marks the riddle picked by initialMode as solved before moving to the next.
                RiddleScreen.solved[initialMode] = true;
                RiddleScreen.advanceLevel();
            }
            collectGarbage();
            GameData.fadingIn = true;
            GameCanvas.setScene(new RiddleScreen());
        }
    }


    private void drawResultScreen(Graphics g)
    {
        if (battleMode == 0 || battleMode == 2)
        { // normal battle result
            if (playerWon)
            {
                battleWinPanel.setPosition(10, 30);
                battleWinPanel.draw(g);
                if (messageIndex == 0)
                {
                    g.setColor(0, 0, 0);
                    g.fillRect(60, 100, 120, 120);
                    g.setColor(255, 255, 255);
                    // Anchor 17 is TOP|HCENTER, so x 120 centres text on the 240-pixel screen;
                    // anchor 20 elsewhere is TOP|LEFT.
                    g.drawString("恭喜你获得了胜利!", 120, 160, 17);
                }
                else if (messageIndex == 1)
                {
                    g.setColor(0, 0, 0);
                    g.fillRect(60, 100, 120, 120);
                    g.setColor(255, 255, 255);
                    g.drawString("获得经验:", 120, 120, 17);
                    UiUtil.drawNumber(g, numberFont, GameTables2.prices[enemyId], 120, 140, 20, 0);
                    g.drawString("获得金钱:", 120, 160, 17);
                    UiUtil.drawNumber(g, numberFont, GameTables2.rewards[enemyId], 120, 180, 20, 0);
                }
                else if (messageIndex == 2)
                {
                    g.setColor(0, 0, 0);
                    g.fillRect(60, 100, 120, 120);
                    g.setColor(255, 255, 255);
                    g.drawString("恭喜你升级了!", 120, 60, 17);
                    g.drawString("你有一点属性点可分配", 120, 80, 17);
                    for (int i = 0; i < attrNames.length; ++i)
                    {
                        g.setColor(255, 255, 255);
                        if (i == cursorCol2) g.setColor(255, 0, 0);
                        g.drawImage(attributeImages[i], 80, 120 + i * 25, 20);
                        g.drawString(attrNames[i], 120, 120 + i * 25, 20);
                    }
                }
                else if (messageIndex == 3)
                {
                    g.setColor(0, 0, 0);
                    g.fillRect(60, 100, 120, 120);
                    g.setColor(255, 255, 255);
                    g.drawString("你获得了以下道具:", 120, 120, 17);
                    // Rows are placed by list index, so skipped entries leave gaps.
                    for (int i = 0; i < itemList.size; i++)
                    {
                        int[] p = (int[]) itemList.get(i);
                        if (p[0] == 0) continue;
                        if (p[0] != 1) continue;
                        g.drawString(MaterialData.names[p[1]], 50, 160 + i * 25, 20);
                        g.drawString("数量:", 130, 160 + i * 25, 20);
                        UiUtil.drawNumber(g, numberFont, p[2], 185, 166 + i * 25, 20, 0);
                    }
                }
            }
            else if (messageIndex == 0)
            {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(gameOverImage, 120, 160, 17);
            }
            else if (messageIndex == 1)
            {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(gameOverImage, 120, 160, 17);
            }
        }
        else if (battleMode == 1)
        { // challenge mode result
            battleWinPanel.setPosition(10, 30);
            battleWinPanel.draw(g);
            if (playerWon)
            {
                if (messageIndex != 0) return;
                // This is checked while levelIndex still points at the final level; bestStage
                // decides between the two completion texts.
                if (levelIndex < ChallengeScreen.levelValues.length - 1)
                {
                    g.setColor(255, 255, 255);
                    g.drawString("恭喜你通过了第" + (levelIndex + 1) + "关!", 120, 160, 17);
                    g.drawString("你可以挑战下一关了!", 120, 185, 17);
                }
                else if (ChallengeScreen.bestStage < ChallengeScreen.levelValues.length - 1)
                {
                    g.setColor(255, 255, 255);
                    g.drawString("恭喜你通过了所有关卡!", 120, 160, 17);
                    g.drawString("你获得了传说中的道具:", 120, 185, 17);
                    g.drawString("王者之冠", 120, 210, 17);
                }
                else
                {
                    g.setColor(255, 255, 255);
                    g.drawString("恭喜你通过了所有关卡!", 120, 160, 17);
                    g.drawString("你获得了大量奖金:", 120, 185, 17);
                }
            }
            else if (messageIndex == 0)
            {
                g.setColor(255, 255, 255);
                g.drawString("挑战失败了!", 120, 160, 17);
            }
        }
        else if (battleMode == 3)
        { // riddle mode result
            battleWinPanel.setPosition(10, 30);
            battleWinPanel.draw(g);
            if (playerWon)
            {
                g.setColor(255, 255, 255);
                g.drawString("恭喜你解谜成功!", 120, 160, 17);
            }
            else
            {
                g.setColor(255, 255, 255);
                g.drawString("对不起,你解谜失败了!", 120, 160, 17);
            }
        }
    }

}
