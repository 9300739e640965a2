package unnamed;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen
{
    public final int boardX[][];
    public final int boardY[][];
    public Gem cells[][];
    public Image gemImages[];
    public Image bodyImages[];
    public Image effectImages[];
    public Image comboImages[];
    public Image panelImages[];
    public Image numberFont;
    public Image bannerImage;
    public Sprite menuPanel;
    public Image selectImage;
    public Image enemyInfoImage;
    public Image cursorImage2;
    public Image footer;
    public Image iconImage2;
    public Image enemyFullMagicImage;
    public Image cursorImage;
    public Image scoreImage;
    public Image selectGemLeftImage;
    public Sprite dialogPanel;
    public Sprite battleWinPanel;
    public Image confirmImage;
    public Image bombImage;
    public Image buttonImage;
    public Image arrowImage;
    public Image backdropImage;
    public Image fightBackUpImage;
    public Image bottomBandImage;
    public Image borderImage;
    public Image attributeImages[];
    public Image gameOverImage;
    public Sprite barPanels[];
    public Sprite endPanel;
    public static Random random = new Random();
    
    public int cursorRow;
    public int cursorCol;
    public static int gameState = 0;
    public BattleUnit players[];
    public static int activeSide = 0;
    public int battleMode;
    public int levelIndex;
    public int menuIndex;
    public Point aiMoves[];
    public int scrollY;
    public static int animOffsets[][] = {new int[5], new int[5]};
    public static int animOffsetsExtra[] = new int[2];
    public boolean busy;
    public DoublyLinkedList hoverState;
    public int aiChosenIndex;
    public int aiTargetSlot;
    public static int damageDealt[] = new int[2];
    public static int hpChange[] = new int[2];
    public final int directionDeltas[][];
    public boolean aiWinningMove;
    public boolean aiCanUseSkill;
    public boolean aiHasAffordable;
    public boolean aiTurnActive;
    public final int defaultLayout[][];
    public DoublyLinkedList activeEffects;
    public int countdown;
    public int pageCount;
    public int animTick;
    private ScrollingText introSprite;
    
    public static DoublyLinkedList battleState;
    public static boolean showFloatingTexts = true;
    public boolean actChanged;
    public boolean decaying;
    public DoublyLinkedList attributePaints;
    public int offsets[][];
    public boolean battleDone;
    
    private static void resetActiveSide()
    {
        activeSide = 0;
    }
    private boolean hasSwapMoves()
    {
        Point moves[];
        if((moves = findSwapMoves())[0] == null && moves[1] == null)
            return false;
        return true;
    }
    // 试探每个格子向四个方向的交换，找出能连成最多同色宝石的一步
    private Point[] findSwapMoves()
    {
        // Every (cell, direction) pair is tried once per call, and the socketed flags serve as the
        // visited marks. Any earlier socketed values on the gems are overwritten here. Returns two
        // nulls when no swap makes a run of 3 or more.
        System.out.println("\u7535\u8111\u4ea4\u6362\u601d\u8003\u4e2d");
        aiWinningMove = false;
        Point point[] = new Point[2];
        point[0] = null;
        point[1] = null;
        int bestCombo = 0;
        for(int i = 0; i < cells.length; i++)
        {
            for(int j = 0; j < cells[0].length; j++)
                for(int k = 0; k < 4; k++)
                    cells[i][j].socketed[k] = false;

        }

        for(int i = 0; i < cells.length; i++)
        {
            for(int j = 0; j < cells[0].length; j++)
            {
                for(int k = 0; k < 4; k++)
                {
                    if(!cells[i][j].socketed[k])
                    {
                        // directionDeltas rows are {row step, column step}. A swap is only tried
                        // when the neighbour lies inside the grid; the direction is still marked
                        // as tried either way.
                        if(i + directionDeltas[k][0] >= 0 && i + directionDeltas[k][0] <= cells.length - 1 && j + directionDeltas[k][1] >= 0 && j + directionDeltas[k][1] <= cells[0].length - 1)
                        {
                            // Both type and level are swapped, so a level-1 type 6 gem moves as a
                            // unit. The same four assignments further down undo the swap and leave
                            // the grid as it was.
                            boolean isGreyGemType = false;
                            int currentGemType = cells[i][j].type;
                            int currentGemLevel = cells[i][j].level;
                            cells[i][j].type = cells[i + directionDeltas[k][0]][j + directionDeltas[k][1]].type;
                            cells[i][j].level = cells[i + directionDeltas[k][0]][j + directionDeltas[k][1]].level;
                            cells[i + directionDeltas[k][0]][j + directionDeltas[k][1]].type = currentGemType;
                            cells[i + directionDeltas[k][0]][j + directionDeltas[k][1]].level = currentGemLevel;
                            // Flags a swap where either cell holds a type 6 gem at level 1. On a
                            // tie with the best run so far, such a swap replaces the stored move.
                            if((cells[i][j].type == 6 || cells[i + directionDeltas[k][0]][j + directionDeltas[k][1]].type == 6) && (cells[i][j].level == 1 || cells[i + directionDeltas[k][0]][j + directionDeltas[k][1]].level == 1))
                                isGreyGemType = true;
                            // Only the run lengths at (i, j) are checked, not at the neighbour. A
                            // swap is still found from the other side, because only the own
                            // direction's flag is set.
                            int consecutiveInfo[] = countRuns(i, j);
                            if(consecutiveInfo[0] >= 3 || consecutiveInfo[1] >= 3)
                            {
                                // bestCombo becomes the larger of the two counts. For example,
                                // counts {3, 5} against a best of 4 store this move and set
                                // bestCombo to 5.
                                if(consecutiveInfo[0] > bestCombo || consecutiveInfo[1] > bestCombo)
                                {
                                    bestCombo = consecutiveInfo[0];
                                    if(consecutiveInfo[1] > bestCombo)
                                        bestCombo = consecutiveInfo[1];
                                    point[0] = new Point(i, j);
                                    point[1] = new Point(i + directionDeltas[k][0], j + directionDeltas[k][1]);
                                } else
                                if(consecutiveInfo[0] >= bestCombo || consecutiveInfo[1] >= bestCombo)
                                    if(isGreyGemType)
                                    {
                                        point[0] = new Point(i, j);
                                        point[1] = new Point(i + directionDeltas[k][0], j + directionDeltas[k][1]);
                                    }
                            }
                            currentGemType = cells[i][j].type;
                            currentGemLevel = cells[i][j].level;
                            cells[i][j].type = cells[i + directionDeltas[k][0]][j + directionDeltas[k][1]].type;
                            cells[i][j].level = cells[i + directionDeltas[k][0]][j + directionDeltas[k][1]].level;
                            cells[i + directionDeltas[k][0]][j + directionDeltas[k][1]].type = currentGemType;
                            cells[i + directionDeltas[k][0]][j + directionDeltas[k][1]].level = currentGemLevel;
                        }
                        cells[i][j].socketed[k] = true;
                    }
                }

            }

        }

        // A best run of 4 or more marks the move as winning, and runAiTurn then prefers it over
        // skills and cards.
        if(bestCombo >= 4)
            aiWinningMove = true;
        return point;
    }
    private void pickRandomAction()
    {
        do
        {
            // nextInt() can be negative, so the remainder is made non-negative, giving 0..size-1.
            // This loops until an affordable card is drawn. It must only be called when
            // hasAffordableCard() is true, which runAiTurn guarantees.
            int index = Math.abs(random.nextInt() % players[1].skills.size);
            Hero hero = (Hero)players[1].skills.get(index);
            // A card is affordable when each of the five base stats is at least the card's
            // matching stat.
            if(players[1].baseStats[0] >= hero.stats[0] && players[1].baseStats[1] >= hero.stats[1] && players[1].baseStats[2] >= hero.stats[2] && players[1].baseStats[3] >= hero.stats[3] && players[1].baseStats[4] >= hero.stats[4])
            {
                aiChosenIndex = index;
                return;
            }
        } while(true);
    }
    private void pickTargetSlot()
    {
        // The first element of an equipment's skills list is its energy cost. When this is called,
        // canUseSkill() has already held, so if slot 0 cannot be paid, slot 1 exists and can.
        if(players[1].equipment[0] != null && players[1].energy >= ((Integer)players[1].equipment[0].skills.get(0)).intValue())
            aiTargetSlot = 0;
        else
            aiTargetSlot = 1;
    }
    private void runAiTurn()
    {
        System.out.println("\u7535\u8111\u7684AI\u5224\u65ad");
        int bestAction = 0;
        aiTurnActive = true;
        aiCanUseSkill = canUseSkill();
        aiHasAffordable = hasAffordableCard();
        // findSwapMoves must run before the checks below because it sets aiWinningMove. aiMoves
        // keeps the chosen swap for action 0.
        aiMoves = findSwapMoves();
        // Priority order: a winning swap (run of 4+), then an equipment skill, then a card, then
        // the best plain swap.
        if(aiWinningMove)
        {
            bestAction = 0;
            applyAiAction(bestAction);
        } else
        if(aiCanUseSkill)
        {
            bestAction = 2;
            applyAiAction(bestAction);
        } else
        if(aiHasAffordable)
        {
            bestAction = 1;
            applyAiAction(bestAction);
        } else
        {
            bestAction = 0;
            applyAiAction(bestAction);
        }
    }
    private void applyAiAction(int action)
    {
        switch(action)
        {
        case 1:
            pickRandomAction();
            gameState = 8;
            break;

        case 2:
            pickTargetSlot();
            gameState = 10;
            break;

        // Action 0 leaves gameState unchanged, and the swap in aiMoves is used.
        case 0:
        default:
            break;
        }
    }
    private boolean canUseSkill()
    {
        // With no equipment in either slot, no skill is possible. Otherwise a slot qualifies when
        // the enemy's energy covers its cost.
        if(players[1].equipment[0] == null && players[1].equipment[1] == null)
            return false;
        if(players[1].equipment[0] != null && players[1].energy >= ((Integer)players[1].equipment[0].skills.get(0)).intValue())
            return true;
        return players[1].equipment[1] != null && players[1].energy >= ((Integer)players[1].equipment[1].skills.get(0)).intValue();
    }
    private boolean hasAffordableCard()
    {
        Hero hero = null;
        if(players[1].skills.size == 0)
            return false;
        for(int i = 0; i < players[1].skills.size; i++)
        {
            hero = (Hero)players[1].skills.get(i);
            if(players[1].baseStats[0] >= hero.stats[0] && players[1].baseStats[1] >= hero.stats[1] && players[1].baseStats[2] >= hero.stats[2] && players[1].baseStats[3] >= hero.stats[3] && players[1].baseStats[4] >= hero.stats[4])
                return true;
        }

        return false;
    }
    private void fillGridRandom()
    {
        // Images go in pairs per gem type, gem image then body image. The pairs for types 5 and 6
        // sit in reversed order (6 before 5) in this array.
        Image images[] = new Image[16];
        images[0] = gemImages[0];
        images[1] = bodyImages[0];
        images[2] = gemImages[1];
        images[3] = bodyImages[1];
        images[4] = gemImages[2];
        images[5] = bodyImages[2];
        images[6] = gemImages[3];
        images[7] = bodyImages[3];
        images[8] = gemImages[4];
        images[9] = bodyImages[4];
        images[10] = gemImages[6];
        images[11] = bodyImages[6];
        images[12] = gemImages[5];
        images[13] = bodyImages[5];
        images[14] = gemImages[7];
        images[15] = bodyImages[7];
        for(int i = 0; i < cells.length; i++)
        {
            for(int j = 0; j < cells[0].length; j++)
            {
                cells[i][j] = new Gem(images);
                // x comes from the column using itemHeight, and y from the row using itemWidth.
                cells[i][j].posX = 0 + GameConstants.buttonHeight + j * UiMetrics.itemHeight;
                cells[i][j].posY = GameConstants.statusPanelHeight + i * UiMetrics.itemWidth;
                // Every cell is set to -1 first, so cells not yet filled are still -1 while
                // hasMatch checks earlier cells.
                cells[i][j].type = -1;
                cells[i][j].level = 0;
            }

        }

        // 随机填充宝石，直到该格不构成三连
        for(int i = 0; i < cells.length; i++)
        {
            for(int j = 0; j < cells[0].length; j++)
            {
                // A roll of 7 is stored as type 6 at level 1. The cell is re-rolled until hasMatch
                // finds no run, so the starting board has no ready matches. cont is always true,
                // so only the hasMatch test ends the loop.
                cells[i][j].type = randomGemType();
                Gem gem;
                boolean cont;
                int lvl;
                if(cells[i][j].type == 7)
                {
                    cells[i][j].type = 6;
                    gem = cells[i][j];
                    cont = true;
                    lvl = 1;
                } else
                {
                    gem = cells[i][j];
                    cont = true;
                    lvl = 0;
                }
                do
                {
                    if(!cont)
                        break;
                    gem.level = lvl;
                    if(!hasMatch(i, j))
                        break;
                    cells[i][j].type = randomGemType();
                    if(cells[i][j].type == 7)
                    {
                        cells[i][j].type = 6;
                        gem = cells[i][j];
                        cont = true;
                        lvl = 1;
                    } else
                    {
                        gem = cells[i][j];
                        cont = true;
                        lvl = 0;
                    }
                } while(true);
            }

        }

        for(int i = 0; i < images.length; i++)
            images[i] = null;

    }
    private void loadGridLayout(int mapIndex)
    {
        Image images[] = new Image[16];
        images[0] = gemImages[0];
        images[1] = bodyImages[0];
        images[2] = gemImages[1];
        images[3] = bodyImages[1];
        images[4] = gemImages[2];
        images[5] = bodyImages[2];
        images[6] = gemImages[3];
        images[7] = bodyImages[3];
        images[8] = gemImages[4];
        images[9] = bodyImages[4];
        images[10] = gemImages[6];
        images[11] = bodyImages[6];
        images[12] = gemImages[5];
        images[13] = bodyImages[5];
        images[14] = gemImages[7];
        images[15] = bodyImages[7];
        for(int i = 0; i < cells.length; i++)
        {
            for(int j = 0; j < cells[0].length; j++)
            {
                cells[i][j] = new Gem(images);
                cells[i][j].posX = 0 + GameConstants.buttonHeight + j * UiMetrics.itemHeight;
                cells[i][j].posY = GameConstants.statusPanelHeight + i * UiMetrics.itemWidth;
                cells[i][j].type = -1;
                cells[i][j].level = 0;
            }

        }

        // Types are copied straight from the table, and every level stays 0. Unlike
        // resetGridToDefault, a 7 here is not turned into a level-1 type 6.
        for(int i = 0; i < cells.length; i++)
            for(int j = 0; j < cells[0].length; j++)
                cells[i][j].type = MaterialMixTable.mixRules[mapIndex][i][j];

        for(int i = 0; i < images.length; i++)
            images[i] = null;

    }
    private void resetGridToDefault()
    {
        Image images[] = new Image[16];
        images[0] = gemImages[0];
        images[1] = bodyImages[0];
        images[2] = gemImages[1];
        images[3] = bodyImages[1];
        images[4] = gemImages[2];
        images[5] = bodyImages[2];
        images[6] = gemImages[3];
        images[7] = bodyImages[3];
        images[8] = gemImages[4];
        images[9] = bodyImages[4];
        images[10] = gemImages[6];
        images[11] = bodyImages[6];
        images[12] = gemImages[5];
        images[13] = bodyImages[5];
        images[14] = gemImages[7];
        images[15] = bodyImages[7];
        for(int i = 0; i < cells.length; i++)
        {
            for(int j = 0; j < cells[0].length; j++)
            {
                cells[i][j] = new Gem(images);
                cells[i][j].posX = 0 + GameConstants.buttonHeight + j * UiMetrics.itemHeight;
                cells[i][j].posY = GameConstants.statusPanelHeight + i * UiMetrics.itemWidth;
                cells[i][j].type = -1;
                cells[i][j].level = 0;
            }

        }

        for(int i = 0; i < cells.length; i++)
        {
            for(int j = 0; j < cells[0].length; j++)
            {
                cells[i][j].type = defaultLayout[i][j];
                // A 7 in the layout stands for a type 6 gem at level 1, the same mapping
                // fillGridRandom uses.
                if(cells[i][j].type == 7)
                {
                    cells[i][j].type = 6;
                    cells[i][j].level = 1;
                } else
                {
                    cells[i][j].level = 0;
                }
            }

        }

        for(int i = 0; i < images.length; i++)
            images[i] = null;

    }
    private boolean isGridEmpty()
    {
        for(int i = 0; i < cells.length; i++)
            for(int j = 0; j < cells[0].length; j++)
                if(cells[i][j].type != -1)
                    return false;

        return true;
    }
    private boolean noActiveEffects()
    {
        // True when the list is empty or no effect is still loaded.
        if(activeEffects.size == 0)
            return true;
        for(int i = 0; i < activeEffects.size; i++)
        {
            Actor actor;
            if((actor = (Actor)activeEffects.get(i)).loaded)
                return false;
        }

        return true;
    }
    private void drawActiveEffects(Graphics g)
    {
        if(noActiveEffects())
            return;
        for(int i = 0; i < activeEffects.size; i++)
        {
            Actor actor;
            if(!(actor = (Actor)activeEffects.get(i)).loaded)
                continue;
            actor.sprite.draw(g);
        }

    }
    /**
     * Once all effects have finished, the list is cleared and play moves on to state 8.
     */
    private void updateEffects()
    {
        if(noActiveEffects())
        {
            activeEffects.clear();
            busy = true;
            gameState = 8;
            return;
        }
        for(int i = 0; i < activeEffects.size; i++)
        {
            Actor actor;
            if(!(actor = (Actor)activeEffects.get(i)).loaded)
                continue;
            // A sprite on its last frame is unloaded instead of advanced, so its last frame is
            // drawn for one tick.
            if(actor.sprite.isLastFrame())
            {
                actor.loaded = false;
                continue;
            }
            actor.sprite.advance();
        }

    }
    /**
     * State 8 follows once the countdown reaches zero or below.
     */
    private void tickCountdown()
    {
        countdown--;
        if(countdown <= 0)
        {
            busy = true;
            gameState = 8;
        }
    }
        // 内部方法：加载关卡资源
    private void updateLoadStage()
    {
        // animTick wraps at 1000. The prompt blinks on animTick % 4, so it shows for two ticks and
        // hides for two.
        animTick = animTick + 1;
        if(animTick >= 1000)
            animTick = 0;
        // Page 0 builds the stage in a single tick, and page 1 waits for a confirm key.
        if(pageCount == 0)
        {
            panelImages[1] = null;
            panelImages[1] = UiUtil.loadImage((new StringBuffer()).append("/enemyTx").append(Config.counts[StageData.enemyIds[levelIndex]]).append(".png").toString());
            // The player's hp carries over into the newly built BattleUnit.
            int hps = players[0].hp; // 玩家血量
            players[0] = new BattleUnit(GameData.battle);
            players[0].hp = hps;
            players[1] = new BattleUnit(StageData.enemyIds[levelIndex]);
            fillGridRandom();
            hpChange[0] = 0;
            hpChange[1] = 0;
            damageDealt[0] = 0;
            damageDealt[1] = 0;
            players[0].animation.flags = 1;
            players[0].animation.setPosition(GameConstants.playerAnimX, GameConstants.playerAnimY);
            players[1].animation.setPosition(GameConstants.enemyAnimX, GameConstants.enemyAnimY);
            resetActiveSide(); // 重置当前回合方
            pageCount = 1;
            return;
        }
        if(pageCount == 1)
        {
            // Either key mask starts the battle. pageCount goes back to 0 so the next stage loads
            // again.
            if(KeyState.consumeKey(0x4020) || KeyState.consumeKey(0x8000))
            {
                gameState = 13;
                showFloatingText("\u6218\u6597\u5f00\u59cb", 120, 160);
                pageCount = 0;
                return;
            }
        }
    }
        // 内部方法：绘制关卡加载界面
    private void drawStageIntro(Graphics g)
    {
        if(pageCount == 1)
        {
            g.setColor(0, 0, 0);
            // This fills the whole 240x320 screen. Anchor 17 is HCENTER | TOP, so strings are
            // centred on x = 120.
            g.fillRect(0, 0, 240, 320);
            battleWinPanel.setPosition(10, 30);
            battleWinPanel.draw(g);
            g.setColor(255, 255, 255);
            // levelIndex is 0-based, so the displayed level is one higher.
            g.drawString((new StringBuffer()).append("\u7b2c").append(levelIndex + 1).append("\u5173").toString(), 120, 60, 17);
            if(panelImages[1] != null)
                g.drawImage(panelImages[1], 120, 115, 17);
            g.drawString(Config.names[StageData.enemyIds[levelIndex]], 120, 85, 17);
            introSprite.paint(g, 50, 165);
            g.setColor(255, 0, 0);
            if(animTick % 4 <= 1)
                g.drawString("\u6309\u786e\u5b9a\u952e\u5f00\u59cb\u6218\u6597.", 120, 290, 17);
        } else
        {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(255, 255, 255);
            g.drawString("\u52a0\u8f7d\u4e2d...", 120, 160, 17);
        }
    }
        // 内部方法：清理垃圾，优化内存
    private static void collectGarbage()
    {
        System.gc();
    }
    public static void showFloatingText(String text, int x, int y)
    {
        battleState.add(new TextBox(text, x , y )); // 添加浮动文字
    }
    private static void drawFloatingTexts(Graphics g)
    {
        if(!showFloatingTexts) // 浮动文字是否显示
            return;
        for(int i = 0; i < battleState.size; i++)
        {
            TextBox textBox = (TextBox)battleState.get(i);
            // 白色描边，红色正文
            g.setColor(255, 255, 255);
            // The text is drawn at eight one-pixel offsets in white, then in red on top, to give
            // an outline. It rises by cursor pixels.
            g.drawString(textBox.text, textBox.width + 1, textBox.height - textBox.cursor, 17);
            g.drawString(textBox.text, textBox.width, textBox.height - textBox.cursor + 1, 17);
            g.drawString(textBox.text, textBox.width + 1, textBox.height - textBox.cursor + 1, 17);
            g.drawString(textBox.text, textBox.width - 1, textBox.height - textBox.cursor, 17);
            g.drawString(textBox.text, textBox.width, textBox.height - textBox.cursor - 1, 17);
            g.drawString(textBox.text, textBox.width - 1, textBox.height - textBox.cursor - 1, 17);
            g.drawString(textBox.text, textBox.width - 1, textBox.height - textBox.cursor + 1, 17);
            g.drawString(textBox.text, textBox.width + 1, textBox.height - textBox.cursor - 1, 17);
            g.setColor(255, 0, 0);
            g.drawString(textBox.text, textBox.width, textBox.height - textBox.cursor, 17);
        }

    }
        // 内部方法：更新浮动文字位置
    private static void updateFloatingTexts()
    {
        TextBox textBox;
        // Each tick lifts every text by one pixel. A text is dropped once cursor passes 20, so it
        // lives about 21 ticks.
        for(int i = 0; i < battleState.size; i++)
            (textBox = (TextBox)battleState.get(i)).cursor = ((TextBox) textBox).cursor + 1;

        for(int i = 0; i < battleState.size; i++)
            if((textBox = (TextBox)battleState.get(i)).cursor > 20)
                battleState.remove(i);

    }
    private void updateShakeOffsets()
    {
        	// Each shake offset moves one step toward zero per call. actChanged is cleared once
        	// both are zero.
        	if(actChanged){
        	  if(animOffsetsExtra[0]!=0){
            		if (animOffsetsExtra[0] > 0 ) {
            			animOffsetsExtra[0]--;
            			if (animOffsetsExtra[0] < 0 ) {
            				animOffsetsExtra[0]=0;
            				actChanged=false;
            			}
            		}else{
            			animOffsetsExtra[0]++;
            			if (animOffsetsExtra[0] > 0) {
            				animOffsetsExtra[0]=0;
            				actChanged=false;
            			}
            		}
            	}
             	  if(animOffsetsExtra[1]!=0){
                   		if (animOffsetsExtra[1] > 0 ) {
                   			animOffsetsExtra[1]--;
                   			if (animOffsetsExtra[1] < 0 ) {
                   				animOffsetsExtra[1]=0;
                   				actChanged=false;
                   			}
                   		}else{
                   			animOffsetsExtra[1]++;
                   			if (animOffsetsExtra[1] > 0) {
                   				animOffsetsExtra[1]=0;
                   				actChanged=false;
                   			}
                   		}
                   	}
             	  if(animOffsetsExtra[0]==0&&animOffsetsExtra[1]==0){
            		  actChanged=false;
            	  }
        	}
       
    }
    private void decayShakeOffsets()
    {
    	// Each offset steps one unit toward zero. decaying stays true while any offset is
    	// non-zero.
    	if(decaying){	for(int i = 0; i < animOffsets[0].length; i++)
        if(animOffsets[0][i] != 0)
        {
            if(animOffsets[0][i] > 0)
            {
                animOffsets[0][i]--;
                if(animOffsets[0][i] < 0)
                    animOffsets[0][i] = 0;
                continue;
            }
            animOffsets[0][i]++;
            if(animOffsets[0][i] > 0)
                animOffsets[0][i] = 0;
        }

    for(int i = 0; i < animOffsets[1].length; i++)
        if(animOffsets[1][i] != 0)
        {
            if(animOffsets[1][i] > 0)
            {
                animOffsets[1][i]--;
                if(animOffsets[1][i] < 0)
                    animOffsets[1][i] = 0;
                continue;
            }
            animOffsets[1][i]++;
            if(animOffsets[1][i] > 0)
                animOffsets[1][i] = 0;
        }

    decaying = false;
    for(int i = 0; i < animOffsets[0].length; i++)
        if(animOffsets[0][i] != 0)
            decaying = true;

    for(int i = 0; i < animOffsets[1].length; i++)
        if(animOffsets[1][i] != 0)
            decaying = true;
    	}
    
    }
    private boolean isCellFree(int i, int j)
    {
        // A cell is not free when (i, j) is already in hoverState.
        if(hoverState.size == 0)
            return true;
        for(int k = 0; k < hoverState.size; k++)
        {
            Point point;
            if((point = (Point)hoverState.get(k)).x == i && point.y == j)
                return false;
        }

        return true;
    }
    private void decayOffsets()
    {
        // Each displayed-stat offset moves one unit toward zero per call. An offset of 3 takes
        // three calls to settle.
        for(int i = 0; i < 5; i++)
        {
            if(offsets[0][i] != 0)
            {
                if(offsets[0][i] > 0)
                {
                    offsets[0][i]--;
                    if(offsets[0][i] < 0)
                        offsets[0][i] = 0;
                } else
                {
                    offsets[0][i]++;
                    if(offsets[0][i] > 0)
                        offsets[0][i] = 0;
                }
            }
            if(offsets[1][i] != 0)
            {
                if(offsets[1][i] > 0)
                {
                    offsets[1][i]--;
                    if(offsets[1][i] < 0)
                        offsets[1][i] = 0;
                } else
                {
                    offsets[1][i]++;
                    if(offsets[1][i] > 0)
                        offsets[1][i] = 0;
                }
            }
        }

        // battleDone is true only when all ten offsets are zero.
        battleDone = true;
        for(int i = 0; i < 5; i++)
        {
            if(offsets[0][i] != 0)
            {
                battleDone = false;
                return;
            }
            if(offsets[1][i] != 0)
            {
                battleDone = false;
                return;
            }
        }

    }
    private void drawHandCards(Graphics g)
    {
        for(int i = 0; i < attributePaints.size; i++)
        {
            // Each entry is a stat index, which must be valid for effectImages and offsets. The
            // offset is added to the real stat, so a change counts down on screen. Rows are 25
            // pixels apart, and anchor 20 is LEFT | TOP.
            int z = ((Integer)attributePaints.get(i)).intValue();
            g.drawImage(effectImages[z], 75, 230 + i * 25, 20);
            UiUtil.drawNumber(g, numberFont, players[0].getStat(z) + offsets[0][z], 105, 236 + i * 25, 20, 0);
            g.drawImage(effectImages[z], 142, 230 + i * 25, 20);
            UiUtil.drawNumber(g, numberFont, players[1].getStat(z) + offsets[1][z], 130, 236 + i * 25, 20, 0);
        }

    }
}
