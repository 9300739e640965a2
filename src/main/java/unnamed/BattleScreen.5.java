package unnamed;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
    public final int[][] boardX;
    public Image[] gemImages;
    public Image[] panelImages;
    public Image barBackground, numberFont, bannerImage;
    public Sprite menuPanel;
    public Image selectImage, enemyInfoImage, background, attackImage, footer, iconImage, cursorImage3;
    public Sprite dialogPanel;
    public Image confirmImage;
    public Image bombImage;
    public Image buttonImage, arrowImage, backdropImage, fightBackUpImage, bottomBandImage, borderImage;
    public static Random random = new Random();
    public static int gameState = 0;
    public Fighter[] fighters;
    /**
     * 0 is the player and 1 the opponent. 1 - activeSide is always the other side.
     */
    public static int activeSide = 0;
    public int menuCursor;
    public static boolean isDuel = false;
    public int battleTurn;
    public boolean casting, awaitingCast;
    public int skillState, aiChosenIndex;
    public boolean skillActive;
    public int castFrames, battleMode, aiTargetSlot, animFrames, animStep;
    public boolean showStatus;
    public int menuIndex;
    public Sprite effectSprite;
    public int actionFrames;
    public boolean effectAnimating;
    public int magicHarm, bannerIndex, effectTarget, effectDuration, statIndex;
    public String[][] effectNames;
    /**
     * Per side, added to hp wherever HP is drawn.
     */
    public static int[] vibrationOffsets = new int[2];
    /**
     * Ten slots per side, where 0 marks a free slot.
     */
    public static int[][] damageNumbers = new int[][] {new int[10], new int[10]};
    public boolean inBattleMenu, battleRunning;
    public static DoublyLinkedList battleState;
    public int[][] offsets;
    public boolean actionDone;

    // skillState: 0 = choosing a skill, 1 = applying it, 2 = finished, 3 = showing the cast message
    private void handleSkillInput() {
        Object obj = null;
        if (skillState == 0) {
            if (activeSide != 0) {
                Hero hero = (Hero)fighters[activeSide].skills.get(aiChosenIndex);
                // All five costs are checked before any is deducted, so a failed check leaves the
                // stats untouched. skillState stays 0, so the opponent's choice is retried on the
                // next tick.
                for(int i = 0; i < 5; i++) {
                    if(fighters[activeSide].baseStats[i] < hero.stats[i]) {
                        System.out.println("魔法值不够");
                        return;
                    }
                }
                // Blocks only skills that have a cooldown and still have turns left on it.
                if(hero.cooldown != 0 && hero.cooldownLeft != 0) {
                    System.out.println("CD中!!!!");
                    return;
                }
                for(int i = 0; i < 5; i++) {
                    fighters[activeSide].baseStats[i] -= hero.stats[i];
                }
                fighters[activeSide].canAct--;
                // cooldownLeft is set only for skills with a cooldown, so a cooldown of 0 never
                // blocks.
                if(hero.cooldown != 0) {
                    hero.cooldownLeft = hero.cooldown;
                }
                // The opponent's cast goes through state 3 so the "used ... magic" message shows
                // for 20 frames first. Player casts below go straight to state 1.
                skillState = 3;
                skillActive = true;
                casting = true;
                awaitingCast = false;
                return;
            }
            // In a duel only skill 0 can be confirmed, and there is no key that backs out of the
            // menu.
            if (isDuel) {
                if (KeyState.consumeKey(1028)) {
                    aiChosenIndex--;
                    if (aiChosenIndex < 0) {
                        aiChosenIndex = 0;
                        return;
                    }
                } else if (KeyState.consumeKey(2304)) {
                    aiChosenIndex++;
                    if (aiChosenIndex > fighters[0].skills.size - 1) {
                        aiChosenIndex = fighters[0].skills.size - 1;
                        return;
                    }
                } else if ((KeyState.consumeKey(16416) || KeyState.consumeKey(32768)) && aiChosenIndex == 0) {
                    Hero hero = (Hero)fighters[0].skills.get(aiChosenIndex);
                    for(int i = 0; i < 5; i++) {
                        if(fighters[0].baseStats[i] < hero.stats[i]) {
                            System.out.println("魔法值不够");
                            return;
                        }
                    }
                    if(hero.cooldown != 0 && hero.cooldownLeft != 0) {
                        System.out.println("CD中!!!!");
                        return;
                    }
                    for(int i = 0; i < 5; i++) {
                        fighters[0].baseStats[i] -= hero.stats[i];
                    }
                    fighters[0].canAct--;
                    if(hero.cooldown != 0) {
                        hero.cooldownLeft = hero.cooldown;
                    }
                    skillState = 1;
                    skillActive = true;
                    casting = true;
                    awaitingCast = false;
                    return;
                }
            } else if (KeyState.consumeKey(1028)) {
                aiChosenIndex--;
                if (aiChosenIndex < 0) {
                    aiChosenIndex = 0;
                    return;
                }
            } else if (KeyState.consumeKey(2304)) {
                aiChosenIndex++;
                if (aiChosenIndex > fighters[0].skills.size - 1) {
                    aiChosenIndex = fighters[0].skills.size - 1;
                    return;
                }
            } else {
                if (KeyState.consumeKey(16416) || KeyState.consumeKey(32768)) {
                    Hero hero = (Hero)fighters[0].skills.get(aiChosenIndex);
                    for(int i = 0; i < 5; i++) {
                        if(fighters[0].baseStats[i] < hero.stats[i]) {
                            System.out.println("魔法值不够");
                            return;
                        }
                    }
                    if(hero.cooldown != 0 && hero.cooldownLeft != 0) {
                        System.out.println("CD中!!!!");
                        return;
                    }
                    for(int i = 0; i < 5; i++) {
                        fighters[0].baseStats[i] -= hero.stats[i];
                    }
                    fighters[0].canAct--;
                    if(hero.cooldown != 0) {
                        hero.cooldownLeft = hero.cooldown;
                    }
                    skillState = 1;
                    skillActive = true;
                    casting = true;
                    awaitingCast = false;
                    return;
                }
                // Backing out resets the choice so the menu reopens on the first skill.
                if (KeyState.consumeKey(65536)) {
                    aiChosenIndex = 0;
                    gameState = 0;
                    return;
                }
            }
        } else {
            if (skillState == 1) {
                // Called on every tick while skillState is 1. Only state 2 below hands control
                // back, with gameState 12.
                applySkill(((Hero)fighters[activeSide].skills.get(aiChosenIndex)).effectId);
                return;
            }
            if (skillState == 2) {
                System.out.println("技能使用结束了");
                skillState = 0;
                gameState = 12;
                return;
            }
            if (skillState == 3) {
                castFrames++;
                if (castFrames >= 20) {
                    castFrames = 0;
                    skillState = 1;
                }
            }
        }
    }

    private void drawSkillMenu(Graphics g) {
        Object obj = null;
        if (skillState == 0) {
            if (activeSide == 0) {
                g.setColor(255, 255, 255);
                menuPanel.setPosition(GameConstants.zeroOffset, GameConstants.scoreX);
                menuPanel.draw(g);
                g.setColor(255, 0, 0);
                g.drawRect(11, 59 + aiChosenIndex * GameConstants.rowHeight, 217, 30);
                g.setColor(255, 255, 255);
                for(int j = 0; j < fighters[0].skills.size; j++) {
                    Hero hero = (Hero)fighters[0].skills.get(j);
                    g.drawString(hero.name, GameConstants.scoreY, GameConstants.timerX + j * GameConstants.rowHeight, 17);
                    // Icons are drawn only for non-zero costs, each shown with its amount.
                    for(int i = 0; i < 5; i++)
                        if(hero.stats[i] != 0) {
                            // greyed icon when the fighter lacks this magic value
                            if(fighters[activeSide].baseStats[i] < hero.stats[i])
                                g.drawRegion(cursorImage3, i * 10, 0, 10, 10, 0, GameConstants.timerY + i * GameConstants.buttonY, GameConstants.barX + j * GameConstants.rowHeight, 20);
                            else
                                g.drawRegion(iconImage, i * 10, 0, 10, 10, 0, GameConstants.timerY + i * GameConstants.buttonY, GameConstants.barX + j * GameConstants.rowHeight, 20);
                            UiUtil.drawNumber(g, numberFont, hero.stats[i], GameConstants.barWidth + i * GameConstants.buttonY, GameConstants.barY + j * GameConstants.rowHeight, 20, 0);
                        }

                }
                return;
            }
        } else if (skillState != 1 && skillState != 2 && skillState == 3) {
            g.setColor(0, 0, 0);
            g.fillRect(30, 130, 180, 60);
            g.setColor(255, 255, 255);
            g.drawString((new StringBuffer("使用了")).append(((Hero)fighters[activeSide].skills.get(aiChosenIndex)).name).append("魔法").toString(), 120, 160, 17);
        }
    }

    private void handleBattleInput() {
        if (activeSide == 0) {
            if (battleMode == 0) {
                if(isDuel) {
                    if(KeyState.consumeKey(4112)) {
                        if(aiTargetSlot == 0) aiTargetSlot = 1;
                        else aiTargetSlot = 0;
                    } else if(KeyState.consumeKey(8256)) {
                        if(aiTargetSlot == 0) aiTargetSlot = 1;
                        else aiTargetSlot = 0;
                    } else if((KeyState.consumeKey(16416) || KeyState.consumeKey(32768)) && aiTargetSlot == 1 && fighters[0].energy >= ((Integer)fighters[0].equipment[aiTargetSlot].values.get(0)).intValue()) {
                        fighters[0].energy -= ((Integer)fighters[0].equipment[aiTargetSlot].values.get(0)).intValue();
                        fighters[0].canAct--;
                        inBattleMenu = true;
                        battleMode = 1;
                    }
                } else {
                    // With both slots filled, left and right toggle the slot. With one filled, the
                    // slot is forced to it. With none, nothing can be confirmed, but the back key
                    // still leaves.
                    if(fighters[0].equipment[0] != null || fighters[0].equipment[1] != null)
                        if(fighters[0].equipment[0] != null && fighters[0].equipment[1] != null) {
                          if(KeyState.consumeKey(4112)) {
                            if (aiTargetSlot == 0) aiTargetSlot = 1;
                            else aiTargetSlot = 0;
                          } else if(KeyState.consumeKey(8256)) {
                            if (aiTargetSlot == 0) aiTargetSlot = 1;
                            else aiTargetSlot = 0;
                          } else if((KeyState.consumeKey(16416) || KeyState.consumeKey(32768)) && fighters[0].energy >= ((Integer)fighters[0].equipment[aiTargetSlot].values.get(0)).intValue()) {
                              fighters[0].energy -= ((Integer)fighters[0].equipment[aiTargetSlot].values.get(0)).intValue();
                              fighters[0].canAct--;
                              inBattleMenu = true;
                        battleMode = 1;
                          }
                        } else
                            if(fighters[0].equipment[0] != null) {
                                aiTargetSlot = 0;
                                if((KeyState.consumeKey(16416) || KeyState.consumeKey(32768)) && fighters[0].energy >= ((Integer)fighters[0].equipment[aiTargetSlot].values.get(0)).intValue()) {
                                    fighters[0].energy -= ((Integer)fighters[0].equipment[aiTargetSlot].values.get(0)).intValue();
                                    fighters[0].canAct--;
                                    inBattleMenu = true;
                        battleMode = 1;
                                }
                            } else
                                if(fighters[0].equipment[1] != null) {
                                    aiTargetSlot = 1;
                                    if((KeyState.consumeKey(16416) || KeyState.consumeKey(32768)) && fighters[0].energy >= ((Integer)fighters[0].equipment[aiTargetSlot].values.get(0)).intValue()) {
                                        fighters[0].energy -= ((Integer)fighters[0].equipment[aiTargetSlot].values.get(0)).intValue();
                                        fighters[0].canAct--;
                                        inBattleMenu = true;
                        battleMode = 1;
                                    }
                                }
                    if (KeyState.consumeKey(65536)) {
                        gameState = 0;
                        return;
                    }
                }
            } else if (battleMode == 1) {
                // Step 0 waits 20 ticks, then starts sequence 1 at the attack position. Step 1
                // applies hits and returns both fighters to sequence 0. Step 2 waits for
                // allDamageDone before handing over to gameState 14.
                if (animStep == 0) {
                    fighters[0].animation.advance();
                    fighters[1].animation.advance();
                    animFrames++;
                    if (animFrames == 20) {
                        animFrames = 0;
                        animStep = 1;
                        fighters[activeSide].animation.setFrame(1);
                        fighters[activeSide].animation.setPosition(GameConstants.menuItemX, GameConstants.menuItemY);
                    }
                } else if (animStep == 1) {
                    if (fighters[activeSide].animation.getFrameCount() != 0) {
                        int[] frame = fighters[activeSide].animation.getFrameData(0);
                        switch (fighters[0].equipment[aiTargetSlot].type) {
                        case 0:
                        case 1:
                        case 2:
                            // Integer scaling by frame[2]: damage 25 with frame[2] = 14 gives 25 *
                            // 4 / 10 = 10, and frame[2] = 10 gives 0. This runs on every step-1
                            // tick that passes the check above, so a hit is the sum over those
                            // ticks.
                            fighters[1 - activeSide].hp -= calcDamage() * (frame[2] - 10) / 10;
                            // HP drops at once, but the bars draw hp + vibrationOffsets, so
                            // raising the offset by the same amount keeps the shown HP at its old
                            // value for now.
                            vibrationOffsets[1 - activeSide] += calcDamage() * (frame[2] - 10) / 10;
                            // Stores the number in the first free slot of the target's 10; a zero
                            // entry means free, and when all 10 are taken the number is not
                            // stored.
                            for(int l = 0; l < damageNumbers[0].length; l++)
                                if(damageNumbers[1 - activeSide][l] == 0) {
                                    damageNumbers[1 - activeSide][l] = calcDamage() * (frame[2] - 10) / 10;
                                    break;
                                }

                            fighters[1 - activeSide].animation.setFrame(3);
                            fighters[1 - activeSide].animation.model.frame = 0;
                            break;
                        default:
                            break;
                        }
                    }
                    fighters[0].animation.advance();
                    fighters[1].animation.advance();
                    // The hit sequence 3 is reset to idle once its last frame is reached.
                    if (fighters[1 - activeSide].animation.model.sequence == 3 && fighters[1 - activeSide].animation.isLastFrame())
                        fighters[1 - activeSide].animation.setFrame(0);
                    if (fighters[activeSide].animation.isLastFrame()) {
                        fighters[activeSide].animation.setFrame(0);
                        fighters[activeSide].animation.setPosition(GameConstants.textX, GameConstants.arrowX);
                    }
                    // The next step starts only when both fighters are back in sequence 0.
                    if (fighters[activeSide].animation.model.sequence == 0 && fighters[1 - activeSide].animation.model.sequence == 0)
                        animStep = 2;
                } else if (animStep == 2) {
                    fighters[0].animation.advance();
                    fighters[1].animation.advance();
                    if (allDamageDone()) {
                        animStep = 0;
                        battleMode = 2;
                    }
                }
            } else if (battleMode == 2) {
                inBattleMenu = false;
                battleMode = 0;
                gameState = 14;
            }
        } else {
            if (battleMode == 0) {
                // The opponent's attack deducts energy with no check, using the slot already held
                // in aiTargetSlot.
                fighters[activeSide].energy -= ((Integer)fighters[activeSide].equipment[aiTargetSlot].values.get(0)).intValue();
                fighters[activeSide].canAct--;
                battleMode = 1;
                inBattleMenu = true;
            } else if (battleMode == 1) {
                if (animStep == 0) {
                    fighters[0].animation.advance();
                    fighters[1].animation.advance();
                    animFrames++;
                    if (animFrames == 20) {
                        animFrames = 0;
                        animStep = 1;
                        fighters[activeSide].animation.setFrame(1);
                        fighters[activeSide].animation.setPosition(GameConstants.iconX, GameConstants.iconY);
                    }
                } else if (animStep == 1) {
                    if (fighters[activeSide].animation.getFrameCount() != 0) {
                        int[] frame = fighters[activeSide].animation.getFrameData(0);
                        switch (fighters[0].equipment[aiTargetSlot].type) {
                        case 0:
                        case 1:
                        case 2:
                            fighters[1 - activeSide].hp -= calcDamage() * (frame[2] - 10) / 10;
                            vibrationOffsets[1 - activeSide] += calcDamage() * (frame[2] - 10) / 10;
                            for(int l = 0; l < damageNumbers[0].length; l++)
                                if(damageNumbers[1 - activeSide][l] == 0) {
                                    damageNumbers[1 - activeSide][l] = calcDamage() * (frame[2] - 10) / 10;
                                    break;
                                }

                            fighters[1 - activeSide].animation.setFrame(3);
                            fighters[1 - activeSide].animation.model.frame = 0;
                            break;
                        default:
                            break;
                        }
                    }
                    fighters[0].animation.advance();
                    fighters[1].animation.advance();
                    if (fighters[1 - activeSide].animation.model.sequence == 3 && fighters[1 - activeSide].animation.isLastFrame())
                        fighters[1 - activeSide].animation.setFrame(0);
                    if (fighters[activeSide].animation.isLastFrame()) {
                        fighters[activeSide].animation.setFrame(0);
                        fighters[activeSide].animation.setPosition(GameConstants.arrowY, GameConstants.textY);
                    }
                    if (fighters[activeSide].animation.model.sequence == 0 && fighters[1 - activeSide].animation.model.sequence == 0)
                        animStep = 2;
                } else if (animStep == 2) {
                    fighters[0].animation.advance();
                    fighters[1].animation.advance();
                    if (allDamageDone()) {
                        animStep = 0;
                        battleMode = 2;
                    }
                }
            } else if (battleMode == 2) {
                inBattleMenu = false;
                battleMode = 0;
                gameState = 14;
            }
        }
    }

    /**
     * Equipment value 1 plus base attack. When the target's baseSpeed is 0 the sum is returned as
     * is and may be 0; otherwise it is raised to at least 1. The result does not depend on the
     * random call, so the repeated calls for one hit agree.
     */
    private int calcDamage() {
        int i = 0;
        i += ((Integer)fighters[activeSide].equipment[aiTargetSlot].values.get(1)).intValue();
        i += fighters[activeSide].baseAttack;
        if(fighters[1 - activeSide].baseSpeed == 0)
            return i;
        // the roll is not used; the call only advances the generator
        Math.abs(random.nextInt() % 100);
        if(i == 0)
            i = 1;
        return i;
    }

    private void drawEquipmentScreen(Graphics g) {
        if (battleMode == 0) {
            if (activeSide == 0) {
                dialogPanel.setPosition(32, 42);
                dialogPanel.draw(g);
                g.drawImage(buttonImage, 120, 63, 17);
                g.drawImage(bombImage, 65, 60, 17);
                g.drawImage(bombImage, 175, 60, 17);
                g.drawImage(arrowImage, 60, 83, 17);
                g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, 180, 83, 17);
                g.drawImage(confirmImage, 120, 113, 17);
                if (fighters[0].equipment[0] != null) {
                    g.drawImage(fighters[0].equipment[0].icon, 65, 68, 17);
                    // A two-handed weapon in slot 0 also fills the right slot's picture. The
                    // highlight below then boxes both.
                    if (fighters[0].equipment[0].twoHanded) {
                        g.drawImage(fighters[0].equipment[0].icon, 175, 68, 17);
                    }
                }
                if (fighters[0].equipment[1] != null) {
                    g.drawImage(fighters[0].equipment[1].icon, 175, 68, 17);
                }
                if (fighters[0].equipment[aiTargetSlot] != null) {
                    g.setColor(255, 0, 0);
                    // Slot boxes sit at x 53 and 163, 110 pixels apart.
                    g.drawRect(53 + aiTargetSlot * 110, 64, 25, 25);
                    if (fighters[0].equipment[0] != null && fighters[0].equipment[0].twoHanded) {
                        g.drawRect(163, 64, 25, 25);
                    }
                    g.setColor(255, 255, 255);
                    g.drawString(fighters[0].equipment[aiTargetSlot].name, 120, 66, 17);
                    switch (fighters[0].equipment[aiTargetSlot].type) {
                        case 0:
                        case 1:
                        case 2:
                            g.drawImage(gemImages[5], 60, 130, 20);
                            UiUtil.drawNumber(g, numberFont, ((Integer)fighters[0].equipment[aiTargetSlot].values.get(0)).intValue(), 90, 140, 20, 0);
                            g.drawImage(gemImages[6], 120, 130, 20);
                            UiUtil.drawNumber(g, numberFont, ((Integer)fighters[0].equipment[aiTargetSlot].values.get(1)).intValue(), 150, 140, 20, 0);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            }
        } else if (battleMode == 1) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(fightBackUpImage, 0, 0, 20);
            g.drawImage(backdropImage, 0, 0 + fightBackUpImage.getHeight(), 20);
            g.drawImage(bottomBandImage, 0, 0 + fightBackUpImage.getHeight() + backdropImage.getHeight(), 20);
            g.setColor(255, 255, 255);
            if (showStatus) {
                g.drawImage(panelImages[0], 0, 228, 20);
                g.drawImage(footer, -1, 250, 20);
                if (fighters[0].hp + vibrationOffsets[0] >= 0) {
                    // height of the emptied part of the player's bar
                    int lost = (fighters[0].maxHp - (fighters[0].hp + vibrationOffsets[0])) * 33 / fighters[0].maxHp;
                    System.out.println(lost);
                    g.drawRegion(attackImage, 0, lost, 35, 33 - lost, 0, 0, 267 + lost, 20);
                }
                g.drawImage(background, 0, 228, 20);
                UiUtil.drawFraction(g, numberFont, barBackground,
                        fighters[0].hp + vibrationOffsets[0] < 0 ? 0 : fighters[0].hp + vibrationOffsets[0],
                        fighters[0].maxHp, GameConstants.hpTextX, GameConstants.hpTextY, 20, 0);
                g.drawImage(borderImage, 165, 228, 20);
                int enemyHp = fighters[1].hp + vibrationOffsets[1] < 0 ? 0 : fighters[1].hp + vibrationOffsets[1];
                // Worked example: a 60-pixel-wide banner with 30 of 120 HP shows 30 * 60 / 120 =
                // 15 pixels. The clamp above keeps the width from going negative.
                g.drawRegion(bannerImage, 0, 0, enemyHp * bannerImage.getWidth() / fighters[1].maxHp, 12, 0, 165, 234 + GameConstants.barOffsetY, 20);
                UiUtil.drawFraction(g, numberFont, barBackground, enemyHp, fighters[1].maxHp, 197, 236, 20, 0);
                g.drawImage(panelImages[1], 165, 250, 20);
            }
            fighters[0].animation.draw(g);
            fighters[1].animation.draw(g);
        }
    }

    /**
     * menuIndex 0 waits 20 ticks and starts the cast sequence 2. Index 1 applies the effect chosen
     * by bannerIndex and plays the effect sprite. Index 2 waits for damage numbers, an empty
     * battleState and actionDone before moving to gameState 14.
     */
    private void updateTurnAction() {
        if (menuIndex == 0) {
            actionFrames++;
            if (actionFrames == 20) {
                actionFrames = 0;
                menuIndex = 1;
                fighters[activeSide].animation.setFrame(2);
                battleRunning = true;
            }
            fighters[0].animation.advance();
            fighters[1].animation.advance();
        } else if (menuIndex == 1) {
            if (effectSprite.getFrameCount() != 0) {
                int[] frame = effectSprite.getFrameData(0);
                switch (bannerIndex) {
                    case 0:
                        fighters[1 - activeSide].hp -= computeMagicDamage() * (frame[2] - 10) / 10;
                        vibrationOffsets[1 - activeSide] += computeMagicDamage() * (frame[2] - 10) / 10;
                        for(int k = 0; k < damageNumbers[0].length; k++)
                            if(damageNumbers[1 - activeSide][k] == 0) {
                                damageNumbers[1 - activeSide][k] = computeMagicDamage() * (frame[2] - 10) / 10;
                                break;
                            }

                        fighters[1 - activeSide].animation.setFrame(3);
                        break;
                    case 1: {
                        // poison
                        ItemHolder ef;
                        (ef = new ItemHolder()).endIndex = effectDuration;
                        ef.startIndex = 5;
                        ef.count = 0;
                        ef.addItem(new Integer(magicHarm));
                        fighters[effectTarget].addEffect(ef);
                        if(effectTarget == 0) {
                            // Text coordinates match the rest positions each fighter is returned
                            // to, player first, opponent second.
                            showFloatingText("中毒", GameConstants.textX, GameConstants.arrowX);
                        } else {
                            showFloatingText("中毒", GameConstants.arrowY, GameConstants.textY);
                        }
                        fighters[1 - activeSide].animation.setFrame(3);
                        break;
                    }
                    case 2: {
                        // stun
                        ItemHolder ef;
                        (ef = new ItemHolder()).endIndex = effectDuration;
                        ef.startIndex = 7;
                        ef.count = 0;
                        ef.addItem(new Integer(0));
                        fighters[effectTarget].addEffect(ef);
                        if(effectTarget == 0) {
                            showFloatingText("晕眩", GameConstants.textX, GameConstants.arrowX);
                        } else {
                            showFloatingText("晕眩", GameConstants.arrowY, GameConstants.textY);
                        }
                        fighters[1 - activeSide].animation.setFrame(3);
                        break;
                    }
                    case 3: {
                        // heal, capped at the maximum HP
                        int total = 0;
                        int heal = computeMagicDamage();
                        // Caps the heal at the missing HP: hp 90 of 100 with a heal of 25 restores
                        // 10.
                        if(fighters[activeSide].hp + computeMagicDamage() > fighters[activeSide].maxHp)
                            heal = fighters[activeSide].maxHp - fighters[activeSide].hp;
                        fighters[activeSide].hp += heal;
                        // Lowering the offset by the healed amount keeps the drawn HP unchanged at
                        // this point, the mirror of how damage is handled.
                        vibrationOffsets[activeSide] -= heal;
                        for(int l = 0; l < damageNumbers[0].length; l++)
                            if(damageNumbers[activeSide][l] == 0) {
                                // A negative entry marks a heal in the same slot table that damage
                                // uses.
                                damageNumbers[activeSide][l] = -computeMagicDamage();
                                break;
                            }
                        break;
                    }
                    case 4: {
                        // stat change
                        int z = 0;
                        ItemHolder effect;
                        (effect = new ItemHolder()).endIndex = effectDuration;
                        effect.startIndex = statIndex;
                        effect.count = 0;
                        // Clamps a reduction so the stat cannot drop below zero: stat 3 with
                        // magicHarm -5 becomes -3. This rewrites the magicHarm field itself, not a
                        // local copy.
                        if(magicHarm < 0 && fighters[effectTarget].getStat(statIndex) < Math.abs(magicHarm))
                            magicHarm = -fighters[effectTarget].getStat(statIndex);
                        System.out.println((new StringBuffer("magicHarm = ")).append(magicHarm).append("--------------------").toString());
                        effect.addItem(new Integer(magicHarm));
                        fighters[effectTarget].addEffect(effect);
                        fighters[effectTarget].recalcBonuses();
                        offsets[effectTarget][statIndex] -= magicHarm;
                        // z selects the row of effectNames: 0 for a raise, 1 for a cut. A
                        // magicHarm of 0 keeps row 0.
                        if(magicHarm > 0)
                            z = 0;
                        if(magicHarm < 0)
                            z = 1;
                        if(effectTarget == 0) {
                            showFloatingText(effectNames[z][statIndex], GameConstants.textX, GameConstants.arrowX);
                        } else {
                            showFloatingText(effectNames[z][statIndex], GameConstants.arrowY, GameConstants.textY);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            fighters[0].animation.advance();
            fighters[1].animation.advance();
            if (effectAnimating)
                effectSprite.advance();
            if (effectAnimating && effectSprite.isLastFrame())
                effectAnimating = false;
            if (fighters[1 - activeSide].animation.model.sequence == 3 && fighters[1 - activeSide].animation.isLastFrame())
                fighters[1 - activeSide].animation.setFrame(0);
            // The effect sprite starts only after the caster's sequence 2 reaches its last frame.
            if (fighters[activeSide].animation.isLastFrame() && fighters[activeSide].animation.model.sequence == 2) {
                effectAnimating = true;
                fighters[activeSide].animation.setFrame(0);
            }
            // Leaving index 1 needs both fighters idle and the effect sprite finished.
            if (fighters[activeSide].animation.model.sequence == 0 && fighters[1 - activeSide].animation.model.sequence == 0 && !effectAnimating)
                menuIndex = 2;
        } else if (menuIndex == 2) {
            fighters[0].animation.advance();
            fighters[1].animation.advance();
            if (allDamageDone() && battleState.size == 0 && actionDone) {
                battleRunning = false;
                menuIndex = 0;
                gameState = 14;
            }
        }
        refreshView();
    }
}
