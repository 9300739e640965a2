package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen
{
    /*
     * 画面/棋盘相关
     */
    public final int[][] boardX;
    
    public final int[][] boardY;

    /*
     * 跟宝石/棋盘有关的变量---------------------------------------    
     */
    public Tile[][] cells;
    
    /*
     * 素材
     */
    /***加载png文件后，创建的Image对象**/
    public Image[] gemImages;	
    public Image[] bodyImages;
    public Image[] comboImages;    
    public Image[] panelImages;   
    public Image barBackground;
    public Image numberFont;
    public Image bannerImage;
    public Image spriteImage;
    public Image boardBackground;
    public Image enemyInfoImage;
    public Image gaugeOverlay;
    public Image cursorImage2;
    public Image bigActImage;
    public Image background;
    public Image attackImage;
    public Image footer;
    public Image bannerImage2;
    public Image iconImage2;
    public Image enemyFullMagicImage;

    /*
     * 棋盘相关：手的移动
     */
    public Image selectImage;//选框
    public Image scoreImage;//上箭头    
    public Image selectGemLeftImage;//左箭头 
    
	public static int gameState = 0;// 表示游戏状态
	
	public PartyMember[] players;
	
	public static int activeSide = 0;
	public static boolean isDuel = false;
	public int[] barColors;	
	public int blinkTick;	
	public GridPos hoveredUnit;
	public int selectPhase;//选择阶段
	
	public GridPos activeUnit;
	public int animationTick;//交换流程当前所处的步骤
	public GridPos[] aiMoves;
	
	public boolean animating;//本次交换能否形成消除
	public int scrollX;//交换动画和提示文字所用的帧计数
	public int flashTimer;//交换的方向
	public int scrollY;//交换动画每帧移动的距离
	public int arrowPhase;  //交换时箭头闪烁状态 0 1
    public int arrowTick;	   
    /*效果动画坐标计时*/
    public static int[][] animOffsets = new int[][] { new int[5], new int[5] };    
    public static int[] animOffsetsExtra = new int[2];      
    public boolean busy;    
    public static int[] hpChange = new int[2];    
    /**
     * 对战引导的步骤
     */
    public int inputDelay;

    /**
     * 绘制战斗HUD
     */
    private void drawBattleHud( Graphics g )
    {
    	g.drawImage( boardBackground, 0, 228, Graphics.TOP | Graphics.LEFT );    	
        g.drawImage( enemyInfoImage, 0, 0, Graphics.TOP
                | Graphics.LEFT );//将其绘画到（0,0）位置

		NumberDrawer.drawScore( g, numberFont, barBackground,
				players[0].hp + hpChange[0] < 0 ? 0 : players[0].hp
						+ hpChange[0], players[0].maxHp, Layout.ICON_SIZE,
				Layout.PANEL_WIDTH, Graphics.TOP | Graphics.LEFT, 0 ); //HP的数字

        for( int i = 0; i < 5; i++ )
        {
            // The shown stat is baseStats minus its animation offset, clamped to 0 rather than
            // shown negative.
            NumberDrawer.drawNumber( g, numberFont,
                    players[0].baseStats[i] - animOffsets[0][i] < 0 ? 0
                            : players[0].baseStats[i] - animOffsets[0][i], Layout.TEXT_OFFSET_X,
                    Layout.PANEL_HEIGHT + i * Layout.CURSOR_SIZE,
                    Graphics.TOP | Graphics.LEFT, 0 );//列出素质数字，5行
        }

        for( int i = 0; i < 5; i++ )//5行
        {
            g.setColor( barColors[i] );
            // Bar length is Layout.SLOT_Y scaled by the shown stat over getAttribute(i).
            // getAttribute must not return 0, or the integer division throws ArithmeticException.
            g.fillRect( Layout.HUD_Y, Layout.HUD_X + i * Layout.TAB_HEIGHT, Layout.SLOT_Y
                    * ( players[0].baseStats[i] - animOffsets[0][i] ) / players[0].getAttribute( i ), Layout.SLOT_GAP );
        }

        for( int i = 0; i < 5; i++ )
        {
            g.setColor( barColors[i] );
            /*敌方属性条*/
            g.fillRect( Layout.dialog_Y, Layout.dialog_GAP + i * Layout.dialog_PAD, Layout.list_TOP
                    * ( players[1].baseStats[i] - animOffsets[1][i] ) / players[1].getAttribute( i ), Layout.cell_PADDING );
        }

        for( int i = 0; i < 5; i++ )
        {
            g.drawImage( gaugeOverlay, Layout.HUD_Y, Layout.HUD_X + i * Layout.TAB_HEIGHT, Graphics.TOP | Graphics.LEFT );
        }

        // blinkTick goes back to 0 after reaching 1001, which keeps the count small.
        blinkTick++;

        if( blinkTick > 1000 )
            blinkTick = 0;

        for( int i = 0; i < 5; i++ )
        {
            // The full-stat icon shows only when the shown stat equals getAttribute(i), and only
            // on two frames out of every four (blinkTick % 4 of 0 or 1).
            if( blinkTick % 4 <= 1 && players[0].baseStats[i] - animOffsets[0][i] == players[0].getAttribute( i ) ) {
                g.drawImage( iconImage2, Layout.TAB_GAP, Layout.BOX_WIDTH + i * 13,
                        Graphics.TOP | Graphics.LEFT );
            }
        }
        for( int i = 0; i < 5; i++ )
        {
            g.drawImage( cursorImage2, Layout.dialog_Y, Layout.dialog_GAP + i * Layout.dialog_PAD, Graphics.TOP | Graphics.LEFT );
        }
        for( int i = 0; i < 5; i++ )
        {
            // Same two-on, two-off blink for side 1 at full stat.
            if( blinkTick % 4 <= 1 && players[1].baseStats[i] - animOffsets[1][i] == players[1].getAttribute( i ) ) {
                g.drawImage( enemyFullMagicImage, Layout.BOX_HEIGHT, Layout.MARGIN_OFFSET + i * 9,
                        Graphics.TOP | Graphics.LEFT );
            }
        }
        g.drawImage(bigActImage, 194, -4, Graphics.TOP | Graphics.LEFT);         
        g.drawImage(bigActImage, 194, 228, Graphics.TOP | Graphics.LEFT);    
        g.drawImage( panelImages[0], 0, 230, Graphics.TOP | Graphics.LEFT );
        g.drawImage(footer, -1, 250,Graphics.TOP | Graphics.LEFT);
        // hpChange is added to hp for display only. This guard skips the gauge once the sum drops
        // below zero.
        if (players[0].hp + hpChange[0] >= 0) {
            System.out.println((players[0].maxHp - (players[0].hp + hpChange[0])) * 33 /  players[0].maxHp);
            // lost = (maxHp − shown hp) * 33 / maxHp rows are cut from the top of the 35×33 gauge.
            // The rest is drawn lower by the same amount, so the gauge drains from the top. For
            // example, maxHp 100 and hp 50 give 16, so rows 16..32 are drawn at y 283.
            g.drawRegion(attackImage,0,(players[0].maxHp - (players[0].hp + hpChange[0])) * 33 /  players[0].maxHp, 35, 33-(players[0].maxHp - (players[0].hp + hpChange[0])) * 33 /  players[0].maxHp,0,0,267 + (players[0].maxHp - (players[0].hp + hpChange[0])) * 33 /  players[0].maxHp, Graphics.TOP | Graphics.LEFT);  
        }
        // Drawn after the HP gauge, so it lies over the gauge wherever both images have opaque
        // pixels.
        g.drawImage(background, 0, 228, Graphics.TOP | Graphics.LEFT);
         /* 数值 */

		NumberDrawer.drawScore( g, numberFont, barBackground,
				players[0].hp + hpChange[0], players[0].maxHp,
				Layout.ICON_SIZE, Layout.PANEL_WIDTH, Graphics.TOP | Graphics.LEFT, 0 );
        
         if (players[1].hp + hpChange[1] >= 0) {  
        	 System.out.println( "hp = " + (players[1].hp + hpChange[1]));
        	 System.out.println( "battlers[ENEMY].hp = " + players[1].hp );
        	 System.out.println( "hpChange[1] = " + hpChange[1] );
             // Width scales with remaining HP. For example, 30 of 60 HP on a 100-pixel banner
             // draws 50 pixels. The >= 0 guard above keeps the width from going negative.
             g.drawRegion( bannerImage, 0, 0,
                      (players[1].hp + hpChange[1]) * bannerImage.getWidth() /players[1].maxHp,
                     12, 0, 0, 0 + Layout.MENU_MARGIN_X,
                     Graphics.TOP | Graphics.LEFT );
             
         }
         
         NumberDrawer.drawScore( g, numberFont, barBackground,
                 players[1].hp + hpChange[1] < 0 ? 0 : players[1].hp + hpChange[1],
         		players[1].maxHp, Layout.PANEL_GAP, Layout.BORDER_WIDTH, Graphics.TOP | Graphics.LEFT, 0 ); 
         
         /*敌方*/
         g.drawImage( panelImages[1], 0, 12 + Layout.MENU_MARGIN_X, Graphics.TOP
                 | Graphics.LEFT );
         g.drawImage( bannerImage2, 0, 0 + Layout.MENU_MARGIN_X, Graphics.TOP
                 | Graphics.LEFT );
      /* 素质数字 */
         for( int i = 0; i < 5; i++ )
         {
             NumberDrawer.drawNumber( g, numberFont,
                     players[1].baseStats[i] - animOffsets[1][i] < 0 ? 0
                             : players[1].baseStats[i] - animOffsets[1][i],/*数字 */
                             Layout.leVEL_Y, Layout.SKILL_Y + i * Layout.ITEM_PADDING,/*数字的位置*/
                             Graphics.TOP | Graphics.LEFT, 0 );

         }
         /*我方图腾数值*/
         NumberDrawer.drawNumber(g, numberFont, players[0].energy - animOffsetsExtra[0] < 0 ? 0 : players[0].energy - animOffsetsExtra[0], Layout.EXTRA_ENEMY_X, Layout.EXTRA_ENEMY_Y, Graphics.TOP
                 | Graphics.LEFT, 0);
         /* 敌方图腾数值 */
         NumberDrawer.drawNumber(g, numberFont,  players[1].energy - animOffsetsExtra[1] < 0 ? 0 : players[1].energy - animOffsetsExtra[1], Layout.EXTRA_PLAYER_X, Layout.EXTRA_PLAYER_Y, Graphics.TOP
                 | Graphics.LEFT, 0);
    }

    /**
     * True when the cell is part of three or more equal types in a straight line either way. A run
     * longer than three also counts.
     */
    private boolean hasMatch( int x1, int y1 )
    {        
        int[] match = countRuns( x1, y1 );

        if( match[0] >= 3 || match[1] >= 3 )
            return true;
        return false;
    }
    
    /**
     * Returns {run along row x, run along column y} through cell [x][y], counting the cell itself,
     * so each value is at least 1. For example, types A A A B in row x, with y on the third A,
     * give match[0] = 3. An empty cell (type -1) ends every loop at once and yields {1, 1}.
     */
    private int[] countRuns( int x, int y )
    {
        int i;
        //该宝石所在横行和纵列上同色宝石的数目
        int[] match = new int[] { 0, 0 };// 数组初始化，把元素数值全部置为0
        int len;

        // 在横向上查找
        len = 1;	/* 长度为1 */

        // Each walk stops at the board edge or at the first different type. The bounds tests come
        // first in the && chain, so no index outside the board is read.
        for( i = 1; y - i >= 0 && y - i < cells[0].length && cells[x][y - i].type == cells[x][y].type
                && cells[x][y].type != -1; i++ )
            len++;

        for( i = 1; y + i >= 0 && y + i < cells[0].length && cells[x][y + i].type == cells[x][y].type
                && cells[x][y].type != -1; i++ )
            len++;

        match[0] = len;//有几个这样的颜色的宝石

        // 在纵向上查找
        len = 1;

        for( i = 1; x - i >= 0 && x - i < cells.length && cells[x - i][y].type == cells[x][y].type
                && cells[x][y].type != -1; i++ )
            len++;

        for( i = 1; x + i >= 0 && x + i < cells.length && cells[x + i][y].type == cells[x][y].type
                && cells[x][y].type != -1; i++ )
            len++;

        match[1] = len;

        return match;
    }


    /**
     * 接收按键、更新光标位置、处理被选择宝石
     */
    private void advancePhase()
    {
        // Two-step handshake. The first call only clears hoveredUnit and enters phase 1, so no key
        // is read on that frame. Later calls poll until a gem is confirmed, then reset to phase 0,
        // mark busy and switch gameState to 8.
        if( selectPhase == 0 )
        {
            hoveredUnit = null;
            selectPhase = 1;
            return;
        }
        if( selectPhase == 1 )
        {
            hoveredUnit = pollCursorSelection();

            if( hoveredUnit != null )
            {
                selectPhase = 0; /* 重置选择阶段 */
                busy = true;
                gameState = 8;
            }
        }
    }

    private void drawBoard( Graphics g)
    {
        drawCursor( g );
    }
    /**
     * 负责更新游戏逻辑中的取选择宝石项目（光标）等
     * 
     * @return 返回此刻确认选择的宝石。如果没有确认，则返回null
     */
    private GridPos pollCursorSelection()
    {    	
        if( isDuel == true )
        {
            // Duel mode runs a scripted sequence keyed by inputDelay. Step 20 allows free movement
            // until the cursor reaches row 2, column 1, then sets step 21 and gameState 19. Step
            // 22 accepts only the confirm key at the current spot. Steps 28 and 31 allow movement
            // but return a selection only when confirm is pressed on row 2, column 2 or row 2,
            // column 4. Any other step ignores input and returns null.
            if (inputDelay == 20)
            {
                if( KeyInput.consumeKey( 1028 ))
                {/* 上 */
                    activeUnit.x--;/*activeUnit 当前宝石行列*/

                    if( activeUnit.x < 0 )
                        activeUnit.x = 0;
                } else if( KeyInput.consumeKey( 2304 ))
                {/* 下 */
                    activeUnit.x++;

                    if( activeUnit.x > cells.length - 1 )
                        activeUnit.x = cells.length - 1;
                } else if( KeyInput.consumeKey( 4112 ))
                {/* 左 */
                    activeUnit.y--;

                    if( activeUnit.y < 0 )
                        activeUnit.y = 0;
                } else if( KeyInput.consumeKey( 8256 ))
                    {/* 右 */
                    activeUnit.y++;

                    if( activeUnit.y > cells[0].length - 1 )
                        activeUnit.y = cells[0].length - 1;
                }
                
                           
                if (activeUnit.x == 2 && activeUnit.y == 1)
                {
                    inputDelay = 21;
                    gameState = 19;
                }
    
            }
            else if ( inputDelay == 22 )
            {
                if( KeyInput.consumeKey( 16416 ))
                {
                   GridPos unit = new GridPos();/* 用它来表示当前光标所指宝石 */
                   unit.x = activeUnit.x;
                   unit.y = activeUnit.y;/* 具体表示在第几行和第几列 */
                   inputDelay = 23;  
                   gameState = 19; 
                   return unit;
                }
            }
            else if ( inputDelay == 28 )
            {
                if( KeyInput.consumeKey( 1028 ))
                {
                    activeUnit.x--;/*activeUnit 当前宝石行列*/

                    if( activeUnit.x < 0 )
                        activeUnit.x = 0;
                } else if( KeyInput.consumeKey( 2304 ))
                {
                    activeUnit.x++;

                    if( activeUnit.x > cells.length - 1 )
                        activeUnit.x = cells.length - 1;
                } else if( KeyInput.consumeKey( 4112 ))
                {/* 左 */
                    activeUnit.y--;

                    if( activeUnit.y < 0 )
                        activeUnit.y = 0;
                } else if( KeyInput.consumeKey( 8256 ))
                {/* 右 */
                    activeUnit.y++;

                    if( activeUnit.y > cells[0].length - 1 )
                        activeUnit.y = cells[0].length - 1;
                } else if( KeyInput.consumeKey( 16416 ))
                {
                    if (activeUnit.x == 2 && activeUnit.y == 2)
                    {
                        GridPos unit = new GridPos();/* 用它来表示当前光标所指宝石 */
                        unit.x = activeUnit.x;
                        unit.y = activeUnit.y;/* 具体表示在第几行和第几列 */
                        return unit;
                    }
                }
            }
            else if ( inputDelay == 31 )
            {
                if( KeyInput.consumeKey( 1028 ))
                {
                    activeUnit.x--;/*activeUnit 当前宝石行列*/

                    if( activeUnit.x < 0 )
                        activeUnit.x = 0;
                } else if( KeyInput.consumeKey( 2304 ))
                {
                    activeUnit.x++;

                    if( activeUnit.x > cells.length - 1 )
                        activeUnit.x = cells.length - 1;
                } else if( KeyInput.consumeKey( 4112 ))
                {/* 左 */
                    activeUnit.y--;

                    if( activeUnit.y < 0 )
                        activeUnit.y = 0;
                } else if( KeyInput.consumeKey( 8256 ))
                {/* 右 */
                    activeUnit.y++;

                    if( activeUnit.y > cells[0].length - 1 )
                        activeUnit.y = cells[0].length - 1;
                } else if( KeyInput.consumeKey( 16416 ))
                {
                    if (activeUnit.x == 2 && activeUnit.y == 4)
                    {
                        GridPos unit = new GridPos();/* 用它来表示当前光标所指宝石 */
                        unit.x = activeUnit.x;
                        unit.y = activeUnit.y;/* 具体表示在第几行和第几列 */
                        return unit;
                    }
                }
            }
            
        }
        else 
        {
        
        // Up and down move row x, and left and right move column y, each clamped to the board. The
        // else-if chain handles at most one key per call.
        if( KeyInput.consumeKey( 1028 ))
            {
                activeUnit.x--;/*activeUnit 当前宝石行列*/

                if( activeUnit.x < 0 )
                    activeUnit.x = 0;
            } else if( KeyInput.consumeKey( 2304 ))
            {
                activeUnit.x++;

                if( activeUnit.x > cells.length - 1 )
                    activeUnit.x = cells.length - 1;
            } else if( KeyInput.consumeKey( 4112 ))
            {/* 左 */
                activeUnit.y--;

                if( activeUnit.y < 0 )
                    activeUnit.y = 0;
            } else if( KeyInput.consumeKey( 8256 ))
            {/* 右 */
                activeUnit.y++;

                if( activeUnit.y > cells[0].length - 1 )
                    activeUnit.y = cells[0].length - 1;
            } else if( KeyInput.consumeKey( 16416 ))
            {
                // A new GridPos is returned so the caller's copy stays fixed while activeUnit
                // keeps moving.
                GridPos unit = new GridPos();/* 用它来表示当前光标所指宝石 */
                unit.x = activeUnit.x;
                unit.y = activeUnit.y;/* 具体表示在第几行和第几列 */
                return unit;
            }
        
        }
        return null;
    }

    /**
     * 在光标所指的宝石上画选框
     * @param g
     */
    private void drawCursor( Graphics g )
    {
        // Column y sets the screen x, and row x sets the screen y.
        g.drawImage( selectImage, Layout.BUTTON_HEIGHT + activeUnit.y * GridLayout.ITEM_WIDTH,
                Layout.ROW_SPACING + activeUnit.x * GridLayout.ITEM_HEIGHT, Graphics.TOP | Graphics.LEFT );
    }

    /**
     * Swap state machine, advanced once per frame by animationTick. For side 0, tick 0 picks the
     * first gem and tick 1 picks a neighbour with a direction key. Tick 2 either starts the move
     * or shows the refusal for 20 frames and returns to tick 0. Tick 3 slides both gems. Any other
     * side arrives with both aiMoves already set and jumps straight from tick 0 to tick 3.
     */
    private void updateSwap()
    {
        if( activeSide == 0 )
        {
            if( animationTick == 0 )
            {
                cells[activeUnit.x][activeUnit.y].hidden = true;
                // Tick 0 waits here until a gem is confirmed; a null result keeps the machine in
                // tick 0.
                aiMoves[0] = pollCursorSelection();

                if( aiMoves[0] != null )
                {
                    System.out.println( "swapGem[0].x = " + aiMoves[0].x );
                    System.out.println( "swapGem[0].y = " + aiMoves[0].y );
                }

                if( aiMoves[0] != null )
                {
                    animationTick = 1;
                }
            } else if( animationTick == 1 )
            {
                aiMoves[1] = null;
                cells[activeUnit.x][activeUnit.y].hidden = true;

                if( isDuel == true )
                {
                    if( inputDelay == 25 )
                    {
                        if( KeyInput.consumeKey( 4112 ))
                        {
                            if( aiMoves[0].y - 1 >= 0 )
                                aiMoves[1] = new GridPos( aiMoves[0].x, aiMoves[0].y - 1 );
                        }
                    }
                    else if( inputDelay == 28 )
                    {
                        if( KeyInput.consumeKey( 8256 ))
                        {
                            if( aiMoves[0].y + 1 <= cells.length - 1 )
                                aiMoves[1] = new GridPos( aiMoves[0].x, aiMoves[0].y + 1 );
                        }
                    }
                    else if( inputDelay == 31 )
                    {
                        if( KeyInput.consumeKey( 8256 ))
                        {
                            if(aiMoves[0].y + 1 <= cells.length - 1 )
                                aiMoves[1] = new GridPos( aiMoves[0].x, aiMoves[0].y + 1 );
                        }
                    }
                }
                else 
                {
                
                	 if( KeyInput.consumeKey( 1028 ))
                     {
                         if( aiMoves[0].x - 1 >= 0 )
                             aiMoves[1] = new GridPos( aiMoves[0].x - 1, aiMoves[0].y );
                     } else if( KeyInput.consumeKey( 2304 ))
                     {
                         if( aiMoves[0].x + 1 <= cells.length - 1 )
                             aiMoves[1] = new GridPos( aiMoves[0].x + 1, aiMoves[0].y );
                     } else if( KeyInput.consumeKey( 4112 ))
                     {
                         if( aiMoves[0].y - 1 >= 0 )
                             aiMoves[1] = new GridPos( aiMoves[0].x, aiMoves[0].y - 1 );
                     } else if( KeyInput.consumeKey( 8256 ))
                     {
                         if( aiMoves[0].y + 1 <= cells.length - 1 )
                             aiMoves[1] = new GridPos( aiMoves[0].x, aiMoves[0].y + 1 );
                     }
                }
                
                System.out.println( "-----swapGem[0].x = " + aiMoves[0].x );
                System.out.println( "-----swapGem[0].y = " + aiMoves[0].y );

                if( aiMoves[1] != null )
                {
                    System.out.println( "-----swapGem[1].x = " + aiMoves[1].x );
                    System.out.println( "-----swapGem[1].y = " + aiMoves[1].y );
                }

                if( aiMoves[1] != null )
                {

                    // Picking the same cell twice drops the second pick and stays in tick 1 to
                    // wait for another key.
                    if( aiMoves[0].x == aiMoves[1].x && aiMoves[0].y == aiMoves[1].y )
                    {
                        aiMoves[1] = null;
                        return;
                    }

                    // The result is kept in animating so tick 2 knows whether to slide the gems or
                    // show the refusal.
                    animating = trySwap( aiMoves[0], aiMoves[1] );
                    animationTick = 2;
                }

            } else if( animationTick == 2 )
            {

                if( animating )
                {
                    /* 计算交换的方向 */
                    flashTimer = directionBetween( aiMoves[0], aiMoves[1] );

                    // An action is spent only on a swap that forms a match. A refused swap costs
                    // nothing.
                    players[activeSide].canAct--;/* 已使用一次行动 */

                    animationTick = 3;
                } else
                {
                    // scrollX also times the refusal message; after 20 frames it is cleared and
                    // the first pick starts over.
                    scrollX++;

                    if( scrollX >= 20 )
                    {
                        scrollX = 0;
                        animationTick = 0;
                    }
                }
            } else if( animationTick == 3 )
            {
                switch( flashTimer )
                {
                case 0:
                    cells[aiMoves[0].x][aiMoves[0].y].posY += scrollY;
                    cells[aiMoves[1].x][aiMoves[1].y].posY -= scrollY;
                    break;

                case 1:
                    cells[aiMoves[0].x][aiMoves[0].y].posY -= scrollY;
                    cells[aiMoves[1].x][aiMoves[1].y].posY += scrollY;
                    break;

                case 2:
                    cells[aiMoves[0].x][aiMoves[0].y].posX += scrollY;
                    cells[aiMoves[1].x][aiMoves[1].y].posX -= scrollY;
                    break;

                case 3:
                    cells[aiMoves[0].x][aiMoves[0].y].posX -= scrollY;
                    cells[aiMoves[1].x][aiMoves[1].y].posX += scrollY;
                    break;
                }

                // Gems slide for four frames, moving scrollY each frame. For example, scrollY 6
                // gives 24 pixels before the snap.
                scrollX++;

                /* 等到swap动画执行的差不多了 */
                if( scrollX == 4 )
                {
                    /* 更换1，2的类型 */
                    int temp = cells[aiMoves[0].x][aiMoves[0].y].type;
                    // type and level are exchanged only after the slide has run, so the drawn gem
                    // keeps its old look while it moves.
                    cells[aiMoves[0].x][aiMoves[0].y].type = cells[aiMoves[1].x][aiMoves[1].y].type;
                    cells[aiMoves[1].x][aiMoves[1].y].type = temp;

                    /* 交换level */
                    temp = cells[aiMoves[0].x][aiMoves[0].y].level;
                    cells[aiMoves[0].x][aiMoves[0].y].level = cells[aiMoves[1].x][aiMoves[1].y].level;
                    cells[aiMoves[1].x][aiMoves[1].y].level = temp;

                    // Positions are recomputed from the grid rather than kept from the slide. Each
                    // gem therefore lands on its slot whatever the slide added. gameState 1 then
                    // ends the swap.
                    cells[aiMoves[0].x][aiMoves[0].y].posX = Layout.BUTTON_HEIGHT + aiMoves[0].y
                            * GridLayout.ITEM_WIDTH;
                    cells[aiMoves[0].x][aiMoves[0].y].posY = Layout.ROW_SPACING + aiMoves[0].x
                            * GridLayout.ITEM_HEIGHT;
                    cells[aiMoves[1].x][aiMoves[1].y].posX = Layout.BUTTON_HEIGHT + aiMoves[1].y
                            * GridLayout.ITEM_WIDTH;
                    cells[aiMoves[1].x][aiMoves[1].y].posY = Layout.ROW_SPACING + aiMoves[1].x
                            * GridLayout.ITEM_HEIGHT;

                    scrollX = 0;
                    animationTick = 0;
                    gameState = 1; /* 此次交换结束 */
                }
            }
        } else
        {
            // Here aiMoves must already hold two cells before tick 0. No input is read and no
            // match test is made on this path.
            if( animationTick == 0 )
            {
                flashTimer = directionBetween( aiMoves[0], aiMoves[1] );
                players[activeSide].canAct--;
                animationTick = 3;
            } else if( animationTick == 3 )
            {
                switch( flashTimer )
                {
                case 0:
                    cells[aiMoves[0].x][aiMoves[0].y].posY += scrollY;
                    cells[aiMoves[1].x][aiMoves[1].y].posY -= scrollY;
                    break;

                case 1:
                    cells[aiMoves[0].x][aiMoves[0].y].posY -= scrollY;
                    cells[aiMoves[1].x][aiMoves[1].y].posY += scrollY;
                    break;

                case 2:
                    cells[aiMoves[0].x][aiMoves[0].y].posX += scrollY;
                    cells[aiMoves[1].x][aiMoves[1].y].posX -= scrollY;
                    break;

                case 3:
                    cells[aiMoves[0].x][aiMoves[0].y].posX -= scrollY;
                    cells[aiMoves[1].x][aiMoves[1].y].posX += scrollY;
                    break;
                }

                scrollX++;

                /* 等到swap动画执行的差不多了 */
                if( scrollX == 4 )
                {
                    /* 更换1，2的类型 */
                    int temp = cells[aiMoves[0].x][aiMoves[0].y].type;
                    cells[aiMoves[0].x][aiMoves[0].y].type = cells[aiMoves[1].x][aiMoves[1].y].type;
                    cells[aiMoves[1].x][aiMoves[1].y].type = temp;

                    /* 交换level */
                    temp = cells[aiMoves[0].x][aiMoves[0].y].level;
                    cells[aiMoves[0].x][aiMoves[0].y].level = cells[aiMoves[1].x][aiMoves[1].y].level;
                    cells[aiMoves[1].x][aiMoves[1].y].level = temp;

                    cells[aiMoves[0].x][aiMoves[0].y].posX = Layout.BUTTON_HEIGHT + aiMoves[0].y
                            * GridLayout.ITEM_WIDTH;
                    cells[aiMoves[0].x][aiMoves[0].y].posY = Layout.ROW_SPACING + aiMoves[0].x
                            * GridLayout.ITEM_HEIGHT;
                    cells[aiMoves[1].x][aiMoves[1].y].posX = Layout.BUTTON_HEIGHT + aiMoves[1].y
                            * GridLayout.ITEM_WIDTH;
                    cells[aiMoves[1].x][aiMoves[1].y].posY = Layout.ROW_SPACING + aiMoves[1].x
                            * GridLayout.ITEM_HEIGHT;

                    scrollX = 0;
                    animationTick = 0;
                    gameState = 1; /* 此次交换结束 */
                }
            }            
        }
    }
    //绘画交换过程中的动画 -- 选中宝石四周的箭头闪动
    private void drawSwap( Graphics g )
    {
        if( animationTick == 0 )
        {
            drawCursor( g );
        } else if( animationTick == 1 )
        {
            arrowTick++;
            if( arrowTick == 6 )
                arrowTick = 0;

            // arrowTick cycles 0..5, so arrowPhase is 1 on ticks 0 and 1 and 0 on the other four.
            // Phase 1 pushes each arrow 3 pixels farther from the gem, which gives a short outward
            // pulse.
            arrowPhase = arrowTick >= 2 ? 0 : 1;
             g.drawImage( selectGemLeftImage, -5 + ( arrowPhase % 2 ) * -3
                   + Layout.BUTTON_HEIGHT + aiMoves[0].y * GridLayout.ITEM_WIDTH, 5 + Layout.ROW_SPACING
                   + aiMoves[0].x * GridLayout.ITEM_HEIGHT, Graphics.TOP | Graphics.LEFT );
             g.drawImage( scoreImage, 5 + Layout.BUTTON_HEIGHT + aiMoves[0].y * GridLayout.ITEM_WIDTH,
                   -5 + ( arrowPhase % 2 ) * -3 + Layout.ROW_SPACING + aiMoves[0].x
                           * GridLayout.ITEM_HEIGHT, Graphics.TOP | Graphics.LEFT );
            
            
            // Transform 2 is Sprite.TRANS_MIRROR, which turns the left arrow into a right arrow.
            // Transform 1 in the next call is TRANS_MIRROR_ROT180, which flips the up arrow into a
            // down arrow. At phase 1 the left arrow sits at cell x − 8 and the right arrow at cell
            // x + 23.
            g.drawRegion( selectGemLeftImage, 0, 0, selectGemLeftImage.getWidth(), selectGemLeftImage.getHeight(), 2, 
                20+( arrowPhase % 2 ) * 3 + Layout.BUTTON_HEIGHT + aiMoves[0].y * GridLayout.ITEM_WIDTH
                 ,  5 + Layout.ROW_SPACING + aiMoves[0].x * GridLayout.ITEM_HEIGHT, Graphics.TOP | Graphics.LEFT );
             g.drawRegion( scoreImage, 0, 0, scoreImage.getWidth(), scoreImage.getHeight(), 1, /*箭头位置*/
                     5 + Layout.BUTTON_HEIGHT + aiMoves[0].y * GridLayout.ITEM_WIDTH
                 ,  20+( arrowPhase % 2 ) * 3 + Layout.ROW_SPACING + aiMoves[0].x * GridLayout.ITEM_HEIGHT, Graphics.TOP | Graphics.LEFT );
            g.setColor( 255, 0, 0 );
                  
        } else if( animationTick == 2 )
        {
            if( !animating )
            {
                g.setColor( 0xff0000 );
                // The text rises one pixel per frame as scrollX counts up, from y 100 to y 81,
                // before tick 0 resumes.
                g.drawString( "不能交换", 120, 100 - scrollX, Graphics.TOP | Graphics.HCENTER );
            }
        }
    }
    /**
     * Swaps only the type values, asks whether either cell would then sit in a run of three, and
     * swaps back on both paths. The board is left as it was and only the answer escapes. level is
     * never touched here because countRuns reads type alone.
     */
    private boolean trySwap( GridPos pos1, GridPos pos2 )
    {	
        int temp = cells[pos1.x][pos1.y].type;
        cells[pos1.x][pos1.y].type = cells[pos2.x][pos2.y].type;
        cells[pos2.x][pos2.y].type = temp;		
		
        if( !hasMatch( pos1.x, pos1.y ) && !hasMatch( pos2.x, pos2.y ) )
        {
            temp = cells[pos1.x][pos1.y].type;/* 将原先交换好的宝石再交换回去 */
            cells[pos1.x][pos1.y].type = cells[pos2.x][pos2.y].type;
            cells[pos2.x][pos2.y].type = temp;
            
            return false;
        } else
        {
            temp = cells[pos1.x][pos1.y].type;/* 将原先交换好的宝石再交换回去 */
            cells[pos1.x][pos1.y].type = cells[pos2.x][pos2.y].type;
            cells[pos2.x][pos2.y].type = temp;
            
            return true;
        }
    }

}
