package unnamed;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏战斗界面
 */
public final class BattleScreen {
    public final int[][] boardX;
    public final int[][] boardY;
    public Gem[][] cells;
	public Image[] gemImages;
	public Image[] effectImages;
	public Image[] panelImages;
	/**
	 * 绘制数字用的图片
	 */
	public Image iconImage;
	public Image bannerImage;
	public Sprite menuPanel;
	public Image bigActImage;
	public Image cursorImage2;
	public Image cursorImage3;
	/**
	 * 光标图片
	 */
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
	public Image[] attributeImages;
	public Image gameOverImage;
	public Sprite[] barPanels;
	public Sprite endPanel;
	/**
	 * 随机数
	 */
	public static Random random = new Random();
	public static int gameState = 0;
	public BattleUnit[] players;
	public static int activeSide = 0;
	public static int enemyId = 0;
	public int battleMode;
	public static boolean isDuel = false;
	/**
	 * 当前宝石栏的光标所在位置
	 */
	public Point activeUnit;
	public int animationTick;
	public Point[] aiMoves;
	public int Widget;
	public int aiTargetSlot;
	/**
	 * 属性页选择的光标
	 */
	public int cursorCol2;
	/**
	 * 英雄的属性
	 */
	public String[] attrNames;
	public DoublyLinkedList itemList;
	public final int[][] defaultLayout;
	/**
	 * This selects which tutorial step drawTutorial draws. Every step also requires isDuel, and
	 * several require a particular gameState.
	 */
	public int inputDelay;
	/**
	 * This is the frame counter for drawTutorial, kept between 0 and 999.
	 */
	public int lastInput;
	/**
	 * 宝石闪烁的控制标志
	 */
	public int blinkPhase;
	/**
	 * 提示文字的Y坐标
	 */
	public int fadeTimer;

	/**
	 * 按当前步骤绘制提示文字和闪烁的红框
	 */
	private void drawTutorial(Graphics graphics) {
		// This is advanced once per call, so it counts frames. Wrapping at 1000 keeps it small,
		// and since 1000 is a multiple of 4, the flashing red frames below keep their rhythm
		// across the wrap.
		lastInput++;
		if (lastInput >= 1000) {
			lastInput = 0;
		}
		// blinkPhase is 1 on frames where lastInput % 6 is 0 or 1, and 0 on the other four. The
		// arrow hints use it to step 3 pixels outward and back.
		if (lastInput % 6 >= 2) {
			blinkPhase = 0;
		} else {
			blinkPhase = 1;
		}
		// Branches are tested top to bottom and each one returns, so their order decides which
		// step wins when conditions overlap. Step 20 with gameState 21 is handled here before the
		// general step 20 branch below, and step 39 with gameState 8 is handled before the spell
		// panel branch. When isDuel is false no branch matches, and only the blink counters
		// change.
		if (isDuel && gameState == 21 && inputDelay == 4) {
			graphics.setColor(255, 0, 0);
			// lastInput % 4 <= 1 shows the red frame on two frames out of every four, which makes
			// it flash.
			if (lastInput % 4 <= 1) {
				// Steps 4, 5 and 6 split the 240-pixel width into the columns 0 to 70, 70 to 195
				// and 195 to 240 (70 + 125 + 45 = 240). Each column is framed in the top band of
				// height 50 and in the bottom band from y 230.
				graphics.drawRect(0, 0, 70, 50);
				graphics.drawRect(0, 230, 70, 70);
			}
			return;
		}
		if (isDuel && gameState == 21 && inputDelay == 5) {
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				graphics.drawRect(70, 0, 125, 50);
				graphics.drawRect(70, 230, 125, 70);
			}
			return;
		}
		if (isDuel && gameState == 21 && inputDelay == 6) {
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				graphics.drawRect(195, 0, 45, 50);
				graphics.drawRect(195, 230, 45, 70);
			}
			return;
		}
		if (isDuel && gameState == 21 && inputDelay == 7) {
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				// This frames the whole 176 by 176 square at (32, 50).
				graphics.drawRect(32, 50, 176, 176);
			}
			return;
		}
		if (isDuel && gameState == 21 && inputDelay == 9) {
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				// Steps 9 to 14 frame every cell whose defaultLayout value is the step minus 9, so
				// step 12 frames value 3. The loop takes its bounds from cells, so defaultLayout
				// must be at least as large as cells in both directions, and cells needs at least
				// one row for cells[0].
				for (int row = 0; row < cells.length; row++) {
					for (int col = 0; col < cells[0].length; col++) {
						if (defaultLayout[row][col] == 0) {
							// A cell's top-left is the board origin plus column times Tile.width
							// and row times Tile.height. The frame is a fixed 22 by 22.
							graphics.drawRect(UiLayout.boardLeft + col * Tile.width, UiLayout.boardTop + row * Tile.height, 22, 22);
						}
					}
				}
			}
			return;
		}
		if (isDuel && gameState == 21 && inputDelay == 10) {
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				for (int row = 0; row < cells.length; row++) {
					for (int col = 0; col < cells[0].length; col++) {
						if (defaultLayout[row][col] == 1) {
							graphics.drawRect(UiLayout.boardLeft + col * Tile.width, UiLayout.boardTop + row * Tile.height, 22, 22);
						}
					}
				}
			}
			return;
		}
		if (isDuel && gameState == 21 && inputDelay == 11) {
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				for (int row = 0; row < cells.length; row++) {
					for (int col = 0; col < cells[0].length; col++) {
						if (defaultLayout[row][col] == 2) {
							graphics.drawRect(UiLayout.boardLeft + col * Tile.width, UiLayout.boardTop + row * Tile.height, 22, 22);
						}
					}
				}
			}
			return;
		}
		if (isDuel && gameState == 21 && inputDelay == 12) {
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				for (int row = 0; row < cells.length; row++) {
					for (int col = 0; col < cells[0].length; col++) {
						if (defaultLayout[row][col] == 3) {
							graphics.drawRect(UiLayout.boardLeft + col * Tile.width, UiLayout.boardTop + row * Tile.height, 22, 22);
						}
					}
				}
			}
			return;
		}
		if (isDuel && gameState == 21 && inputDelay == 13) {
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				for (int row = 0; row < cells.length; row++) {
					for (int col = 0; col < cells[0].length; col++) {
						if (defaultLayout[row][col] == 4) {
							graphics.drawRect(UiLayout.boardLeft + col * Tile.width, UiLayout.boardTop + row * Tile.height, 22, 22);
						}
					}
				}
			}
			return;
		}
		if (isDuel && gameState == 21 && inputDelay == 14) {
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				for (int row = 0; row < cells.length; row++) {
					for (int col = 0; col < cells[0].length; col++) {
						if (defaultLayout[row][col] == 5) {
							graphics.drawRect(UiLayout.boardLeft + col * Tile.width, UiLayout.boardTop + row * Tile.height, 22, 22);
						}
					}
				}
			}
			return;
		}
		if (isDuel && gameState == 21 && inputDelay == 15) {
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				for (int row = 0; row < cells.length; row++) {
					for (int col = 0; col < cells[0].length; col++) {
						// Step 15 frames values 6 and 7 together.
						if (defaultLayout[row][col] == 6 || defaultLayout[row][col] == 7) {
							graphics.drawRect(UiLayout.boardLeft + col * Tile.width, UiLayout.boardTop + row * Tile.height, 22, 22);
						}
					}
				}
			}
			return;
		}
		if (isDuel && gameState == 21 && inputDelay == 17) {
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				// This frames the single cell at column 5, row 1.
				graphics.drawRect(UiLayout.boardLeft + 5 * Tile.width, UiLayout.boardTop + 1 * Tile.height, 22, 22);
			}
			return;
		}
		if (isDuel && gameState == 21 && inputDelay == 18) {
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				// This frames the 3 by 3 block of rows 0 to 2 and columns 4 to 6.
				for (int row = 0; row < 3; row++) {
					for (int col = 4; col < 7; col++) {
						graphics.drawRect(UiLayout.boardLeft + col * Tile.width, UiLayout.boardTop + row * Tile.height, 22, 22);
					}
				}
			}
			return;
		}
		if (isDuel && gameState == 21 && inputDelay == 19) {
			// This draws the cursor at the activeUnit cell, under the flashing frame on the target
			// cell.
			graphics.drawImage(cursorImage, UiLayout.boardLeft + activeUnit.x * Tile.width, UiLayout.boardTop + activeUnit.y * Tile.height, 20);
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				graphics.drawRect(UiLayout.boardLeft + 0 * Tile.width, UiLayout.boardTop + 0 * Tile.height, 22, 22);
			}
			return;
		}
		if (isDuel && gameState == 21 && inputDelay == 20) {
			graphics.drawImage(cursorImage, UiLayout.boardLeft + activeUnit.x * Tile.width, UiLayout.boardTop + activeUnit.y * Tile.height, 20);
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				graphics.drawRect(UiLayout.boardLeft + 1 * Tile.width, UiLayout.boardTop + 2 * Tile.height, 22, 22);
			}
			return;
		}
		// This is reached for step 20 only when gameState is not 21. It draws the hint bar at
		// fadeTimer together with the frame on column 1, row 2.
		if (isDuel && inputDelay == 20) {
			graphics.setColor(0, 0, 0);
			// The bar spans the 240-pixel width and is 50 pixels tall. Text anchor 17 is TOP |
			// HCENTER, so x 120 centres it.
			graphics.fillRect(0, fadeTimer, 240, 50);
			graphics.setColor(255, 255, 255);
			graphics.drawString("\u5c06\u5149\u6807\u79fb\u81f3\u95ea\u5149\u70b9.", 120, fadeTimer, 17);
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				graphics.drawRect(UiLayout.boardLeft + 1 * Tile.width, UiLayout.boardTop + 2 * Tile.height, 22, 22);
			}
			return;
		}
		// Steps 28 and 31 show their hint only while animationTick is below 2 and gameState is 0.
		// With gameState 21, the later branches draw just the frame.
		if (isDuel && inputDelay == 28 && animationTick < 2 && gameState == 0) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, fadeTimer, 240, 50);
			graphics.setColor(255, 255, 255);
			graphics.drawString("\u5c06\u95ea\u5149\u5904\u5b9d\u77f3\u5411\u53f3\u4ea4\u6362.", 120, fadeTimer, 17);
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				graphics.drawRect(UiLayout.boardLeft + 2 * Tile.width, UiLayout.boardTop + 2 * Tile.height, 22, 22);
			}
			return;
		}
		if (isDuel && inputDelay == 31 && animationTick < 2 && gameState == 0) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, fadeTimer, 240, 50);
			graphics.setColor(255, 255, 255);
			graphics.drawString("\u5c06\u95ea\u5149\u5904\u5b9d\u77f3\u5411\u53f3\u4ea4\u6362.", 120, fadeTimer, 17);
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				graphics.drawRect(UiLayout.boardLeft + 4 * Tile.width, UiLayout.boardTop + 2 * Tile.height, 22, 22);
			}
			return;
		}
		if (isDuel && inputDelay == 39 && gameState == 8) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, fadeTimer, 240, 50);
			graphics.setColor(255, 255, 255);
			graphics.drawString("\u8bf7\u4f7f\u7528\u96f7\u7535\u672f.", 120, fadeTimer, 17);
			return;
		}
		if (isDuel && inputDelay == 47 && gameState == 10 && Widget == 0) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, fadeTimer, 240, 50);
			graphics.setColor(255, 255, 255);
			graphics.drawString("\u8bf7\u4f7f\u7528\u5355\u624b\u5251\u653b\u51fb.", 120, fadeTimer, 17);
			return;
		}
		if (isDuel && gameState == 21 && inputDelay == 22) {
			graphics.drawImage(cursorImage, UiLayout.boardLeft + activeUnit.x * Tile.width, UiLayout.boardTop + activeUnit.y * Tile.height, 20);
			return;
		}
		if (isDuel && gameState == 21 && inputDelay == 24) {
			// Four arrows surround cell aiMoves[0], so aiMoves must hold at least one entry. The
			// left and top arrows are drawn as is, the right one mirrored (transform 2,
			// TRANS_MIRROR) and the bottom one flipped (transform 1, TRANS_MIRROR_ROT180). When
			// blinkPhase is 1, each arrow sits 3 pixels further from the cell.
			graphics.drawImage(selectGemLeftImage, -5 + blinkPhase % 2 * -3 + UiLayout.boardLeft + aiMoves[0].x * Tile.width, 5 + UiLayout.boardTop + aiMoves[0].y * Tile.height, 20);
			graphics.drawImage(scoreImage, 5 + UiLayout.boardLeft + aiMoves[0].x * Tile.width, -5 + blinkPhase % 2 * -3 + UiLayout.boardTop + aiMoves[0].y * Tile.height, 20);
			graphics.drawRegion(selectGemLeftImage, 0, 0, selectGemLeftImage.getWidth(), selectGemLeftImage.getHeight(), 2, 20 + blinkPhase % 2 * 3 + UiLayout.boardLeft + aiMoves[0].x * Tile.width,
					5 + UiLayout.boardTop + aiMoves[0].y * Tile.height, 20);
			graphics.drawRegion(scoreImage, 0, 0, scoreImage.getWidth(), scoreImage.getHeight(), 1, 5 + UiLayout.boardLeft + aiMoves[0].x * Tile.width,
					20 + blinkPhase % 2 * 3 + UiLayout.boardTop + aiMoves[0].y * Tile.height, 20);
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				// This is a 40 by 40 frame starting 12 pixels inside the cell at column 0, row 1.
				graphics.drawRect(UiLayout.boardLeft + 0 * Tile.width + 12, UiLayout.boardTop + 1 * Tile.height + 12, 40, 40);
			}
			return;
		}
		if (isDuel && gameState == 21 && inputDelay == 25) {
			graphics.drawImage(selectGemLeftImage, -5 + blinkPhase % 2 * -3 + UiLayout.boardLeft + aiMoves[0].x * Tile.width, 5 + UiLayout.boardTop + aiMoves[0].y * Tile.height, 20);
			graphics.drawImage(scoreImage, 5 + UiLayout.boardLeft + aiMoves[0].x * Tile.width, -5 + blinkPhase % 2 * -3 + UiLayout.boardTop + aiMoves[0].y * Tile.height, 20);
			graphics.drawRegion(selectGemLeftImage, 0, 0, selectGemLeftImage.getWidth(), selectGemLeftImage.getHeight(), 2, 20 + blinkPhase % 2 * 3 + UiLayout.boardLeft + aiMoves[0].x * Tile.width,
					5 + UiLayout.boardTop + aiMoves[0].y * Tile.height, 20);
			graphics.drawRegion(scoreImage, 0, 0, scoreImage.getWidth(), scoreImage.getHeight(), 1, 5 + UiLayout.boardLeft + aiMoves[0].x * Tile.width,
					20 + blinkPhase % 2 * 3 + UiLayout.boardTop + aiMoves[0].y * Tile.height, 20);
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				graphics.drawRect(UiLayout.boardLeft + 0 * Tile.width + 12, UiLayout.boardTop + 1 * Tile.height + 12, 40, 40);
			}
			return;
		}
		if (isDuel && gameState == 21 && inputDelay == 28) {
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				graphics.drawRect(UiLayout.boardLeft + 2 * Tile.width, UiLayout.boardTop + 2 * Tile.height, 22, 22);
			}
			return;
		}
		if (isDuel && gameState == 21 && inputDelay == 31) {
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				graphics.drawRect(UiLayout.boardLeft + 4 * Tile.width, UiLayout.boardTop + 2 * Tile.height, 22, 22);
			}
			return;
		}
		if (isDuel && inputDelay == 36) {
			menuPanel.setPosition(UiLayout.panelX, UiLayout.panelY);
			menuPanel.paint(graphics);
			graphics.setColor(255, 255, 255);
			// Spell names come from players[0], and each row sits UiLayout.spellRowStep below the
			// previous one.
			for (int i = 0; i < players[0].skills.size; i++) {
				Spell spell = (Spell) players[0].skills.get(i);
				graphics.drawString(spell.name, UiLayout.spellNameX, UiLayout.spellNameY + i * UiLayout.spellRowStep, 17);
				// Only the five cost colours 0 to 4 are shown, and a colour with zero cost draws
				// nothing.
				for (int color = 0; color < 5; color++) {
					if (spell.cost[color] != 0) {
						Image costImage;
						// The cost icon is the 10 by 10 slice at x = color * 10, taken from
						// cursorImage3 when the active side holds fewer gems of that colour than
						// the cost, otherwise from cursorImage2. For example, colour 3 takes x 30
						// to 40.
						if (players[activeSide].gemCounts[color] < spell.cost[color]) {
							costImage = cursorImage3;
						} else {
							costImage = cursorImage2;
						}
						graphics.drawRegion(costImage, color * 10, 0, 10, 10, 0, UiLayout.costIconX + color * UiLayout.costColumnStep, UiLayout.costIconY + i * UiLayout.spellRowStep, 20);
						NumberFont.drawNumber(graphics, iconImage, spell.cost[color], UiLayout.costNumberX + color * UiLayout.costColumnStep, UiLayout.costNumberY + i * UiLayout.spellRowStep, 20, 0);
					}
				}
			}
			return;
		}
		if (isDuel && inputDelay == 37) {
			menuPanel.setPosition(UiLayout.panelX, UiLayout.panelY);
			menuPanel.paint(graphics);
			graphics.setColor(255, 255, 255);
			for (int i = 0; i < players[0].skills.size; i++) {
				Spell spell = (Spell) players[0].skills.get(i);
				graphics.drawString(spell.name, UiLayout.spellNameX, UiLayout.spellNameY + i * UiLayout.spellRowStep, 17);
				for (int color = 0; color < 5; color++) {
					if (spell.cost[color] != 0) {
						Image costImage;
						if (players[activeSide].gemCounts[color] < spell.cost[color]) {
							costImage = cursorImage3;
						} else {
							costImage = cursorImage2;
						}
						graphics.drawRegion(costImage, color * 10, 0, 10, 10, 0, UiLayout.costIconX + color * UiLayout.costColumnStep, UiLayout.costIconY + i * UiLayout.spellRowStep, 20);
						NumberFont.drawNumber(graphics, iconImage, spell.cost[color], UiLayout.costNumberX + color * UiLayout.costColumnStep, UiLayout.costNumberY + i * UiLayout.spellRowStep, 20, 0);
					}
				}
			}
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				graphics.drawRect(UiLayout.spellNameX - 30, UiLayout.spellNameY, 65, 22);
			}
			return;
		}
		if (isDuel && inputDelay == 38) {
			menuPanel.setPosition(UiLayout.panelX, UiLayout.panelY);
			menuPanel.paint(graphics);
			graphics.setColor(255, 255, 255);
			for (int i = 0; i < players[0].skills.size; i++) {
				Spell spell = (Spell) players[0].skills.get(i);
				graphics.drawString(spell.name, UiLayout.spellNameX, UiLayout.spellNameY + i * UiLayout.spellRowStep, 17);
				for (int color = 0; color < 5; color++) {
					if (spell.cost[color] != 0) {
						Image costImage;
						if (players[activeSide].gemCounts[color] < spell.cost[color]) {
							costImage = cursorImage3;
						} else {
							costImage = cursorImage2;
						}
						graphics.drawRegion(costImage, color * 10, 0, 10, 10, 0, UiLayout.costIconX + color * UiLayout.costColumnStep, UiLayout.costIconY + i * UiLayout.spellRowStep, 20);
						NumberFont.drawNumber(graphics, iconImage, spell.cost[color], UiLayout.costNumberX + color * UiLayout.costColumnStep, UiLayout.costNumberY + i * UiLayout.spellRowStep, 20, 0);
					}
				}
			}
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				graphics.drawRect(UiLayout.costIconX - 4, UiLayout.spellNameY - 2, 140, 24);
			}
			return;
		}
		if (isDuel && inputDelay == 39 && (gameState == 19 || gameState == 21)) {
			menuPanel.setPosition(UiLayout.panelX, UiLayout.panelY);
			menuPanel.paint(graphics);
			graphics.setColor(255, 255, 255);
			for (int i = 0; i < players[0].skills.size; i++) {
				Spell spell = (Spell) players[0].skills.get(i);
				graphics.drawString(spell.name, UiLayout.spellNameX, UiLayout.spellNameY + i * UiLayout.spellRowStep, 17);
				for (int color = 0; color < 5; color++) {
					if (spell.cost[color] != 0) {
						Image costImage;
						if (players[activeSide].gemCounts[color] < spell.cost[color]) {
							costImage = cursorImage3;
						} else {
							costImage = cursorImage2;
						}
						graphics.drawRegion(costImage, color * 10, 0, 10, 10, 0, UiLayout.costIconX + color * UiLayout.costColumnStep, UiLayout.costIconY + i * UiLayout.spellRowStep, 20);
						NumberFont.drawNumber(graphics, iconImage, spell.cost[color], UiLayout.costNumberX + color * UiLayout.costColumnStep, UiLayout.costNumberY + i * UiLayout.spellRowStep, 20, 0);
					}
				}
			}
			return;
		}
		// Steps 44 to 47 draw the equipment dialog. Steps 45 and 46 add a red frame, while 44 and
		// 47 do not.
		if (isDuel && inputDelay == 44) {
			dialogPanel.setPosition(32, 42);
			dialogPanel.paint(graphics);
			graphics.drawImage(buttonImage, 120, 63, 17);
			graphics.drawImage(bombImage, 65, 60, 17);
			graphics.drawImage(bombImage, 175, 60, 17);
			graphics.drawImage(arrowImage, 60, 83, 17);
			graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, 180, 83, 17);
			graphics.drawImage(confirmImage, 120, 113, 17);
			// Slot 0 is drawn on the left at x 65 and repeated on the right at x 175 if it is
			// twoHanded. Slot 1 is drawn on the right afterwards, so it covers the repeated icon
			// when both slots are set.
			if (players[0].equipment[0] != null) {
				graphics.drawImage(players[0].equipment[0].icon, 65, 68, 17);
				if (players[0].equipment[0].twoHanded) {
					graphics.drawImage(players[0].equipment[0].icon, 175, 68, 17);
				}
			}
			if (players[0].equipment[1] != null) {
				graphics.drawImage(players[0].equipment[1].icon, 175, 68, 17);
			}
			// aiTargetSlot must be a valid index into equipment. An empty slot skips the name and
			// stats.
			if (players[0].equipment[aiTargetSlot] != null) {
				graphics.setColor(255, 0, 0);
				graphics.setColor(255, 255, 255);
				graphics.drawString(players[0].equipment[aiTargetSlot].name, 120, 66, 17);
				// Types 0 to 2 show two values, stats entries 0 and 1, which must be Integer
				// objects. Other types show only the name.
				switch (players[0].equipment[aiTargetSlot].type) {
					case 0:
					case 1:
					case 2:
						graphics.drawImage(gemImages[5], 60, 130, 20);
						NumberFont.drawNumber(graphics, iconImage, ((Integer) players[0].equipment[aiTargetSlot].stats.get(0)).intValue(), 90, 140, 20, 0);
						graphics.drawImage(gemImages[6], 120, 130, 20);
						NumberFont.drawNumber(graphics, iconImage, ((Integer) players[0].equipment[aiTargetSlot].stats.get(1)).intValue(), 150, 140, 20, 0);
						break;
					default:
						break;
				}
			}
			return;
		}
		if (isDuel && inputDelay == 45) {
			dialogPanel.setPosition(32, 42);
			dialogPanel.paint(graphics);
			graphics.drawImage(buttonImage, 120, 63, 17);
			graphics.drawImage(bombImage, 65, 60, 17);
			graphics.drawImage(bombImage, 175, 60, 17);
			graphics.drawImage(arrowImage, 60, 83, 17);
			graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, 180, 83, 17);
			graphics.drawImage(confirmImage, 120, 113, 17);
			if (players[0].equipment[0] != null) {
				graphics.drawImage(players[0].equipment[0].icon, 65, 68, 17);
				if (players[0].equipment[0].twoHanded) {
					graphics.drawImage(players[0].equipment[0].icon, 175, 68, 17);
				}
			}
			if (players[0].equipment[1] != null) {
				graphics.drawImage(players[0].equipment[1].icon, 175, 68, 17);
			}
			if (players[0].equipment[aiTargetSlot] != null) {
				graphics.setColor(255, 0, 0);
				graphics.setColor(255, 255, 255);
				graphics.drawString(players[0].equipment[aiTargetSlot].name, 120, 66, 17);
				switch (players[0].equipment[aiTargetSlot].type) {
					case 0:
					case 1:
					case 2:
						graphics.drawImage(gemImages[5], 60, 130, 20);
						NumberFont.drawNumber(graphics, iconImage, ((Integer) players[0].equipment[aiTargetSlot].stats.get(0)).intValue(), 90, 140, 20, 0);
						graphics.drawImage(gemImages[6], 120, 130, 20);
						NumberFont.drawNumber(graphics, iconImage, ((Integer) players[0].equipment[aiTargetSlot].stats.get(1)).intValue(), 150, 140, 20, 0);
						break;
					default:
						break;
				}
			}
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				graphics.drawRect(43, 53, 150, 60);
			}
			return;
		}
		if (isDuel && inputDelay == 46) {
			dialogPanel.setPosition(32, 42);
			dialogPanel.paint(graphics);
			graphics.drawImage(buttonImage, 120, 63, 17);
			graphics.drawImage(bombImage, 65, 60, 17);
			graphics.drawImage(bombImage, 175, 60, 17);
			graphics.drawImage(arrowImage, 60, 83, 17);
			graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, 180, 83, 17);
			graphics.drawImage(confirmImage, 120, 113, 17);
			if (players[0].equipment[0] != null) {
				graphics.drawImage(players[0].equipment[0].icon, 65, 68, 17);
				if (players[0].equipment[0].twoHanded) {
					graphics.drawImage(players[0].equipment[0].icon, 175, 68, 17);
				}
			}
			if (players[0].equipment[1] != null) {
				graphics.drawImage(players[0].equipment[1].icon, 175, 68, 17);
			}
			if (players[0].equipment[aiTargetSlot] != null) {
				graphics.setColor(255, 0, 0);
				graphics.setColor(255, 255, 255);
				graphics.drawString(players[0].equipment[aiTargetSlot].name, 120, 66, 17);
				switch (players[0].equipment[aiTargetSlot].type) {
					case 0:
					case 1:
					case 2:
						graphics.drawImage(gemImages[5], 60, 130, 20);
						NumberFont.drawNumber(graphics, iconImage, ((Integer) players[0].equipment[aiTargetSlot].stats.get(0)).intValue(), 90, 140, 20, 0);
						graphics.drawImage(gemImages[6], 120, 130, 20);
						NumberFont.drawNumber(graphics, iconImage, ((Integer) players[0].equipment[aiTargetSlot].stats.get(1)).intValue(), 150, 140, 20, 0);
						break;
					default:
						break;
				}
			}
			graphics.setColor(255, 0, 0);
			if (lastInput % 4 <= 1) {
				graphics.drawRect(56, 120, 124, 40);
			}
			return;
		}
		if (isDuel && inputDelay == 47 && (gameState == 19 || gameState == 21)) {
			dialogPanel.setPosition(32, 42);
			dialogPanel.paint(graphics);
			graphics.drawImage(buttonImage, 120, 63, 17);
			graphics.drawImage(bombImage, 65, 60, 17);
			graphics.drawImage(bombImage, 175, 60, 17);
			graphics.drawImage(arrowImage, 60, 83, 17);
			graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, 180, 83, 17);
			graphics.drawImage(confirmImage, 120, 113, 17);
			if (players[0].equipment[0] != null) {
				graphics.drawImage(players[0].equipment[0].icon, 65, 68, 17);
				if (players[0].equipment[0].twoHanded) {
					graphics.drawImage(players[0].equipment[0].icon, 175, 68, 17);
				}
			}
			if (players[0].equipment[1] != null) {
				graphics.drawImage(players[0].equipment[1].icon, 175, 68, 17);
			}
			if (players[0].equipment[aiTargetSlot] != null) {
				graphics.setColor(255, 0, 0);
				graphics.setColor(255, 255, 255);
				graphics.drawString(players[0].equipment[aiTargetSlot].name, 120, 66, 17);
				switch (players[0].equipment[aiTargetSlot].type) {
					case 0:
					case 1:
					case 2:
						graphics.drawImage(gemImages[5], 60, 130, 20);
						NumberFont.drawNumber(graphics, iconImage, ((Integer) players[0].equipment[aiTargetSlot].stats.get(0)).intValue(), 90, 140, 20, 0);
						graphics.drawImage(gemImages[6], 120, 130, 20);
						NumberFont.drawNumber(graphics, iconImage, ((Integer) players[0].equipment[aiTargetSlot].stats.get(1)).intValue(), 150, 140, 20, 0);
						break;
					default:
						break;
				}
			}
			return;
		}
		// Steps 49, 50 and 51 draw the same victory panel.
		if (isDuel && inputDelay == 49) {
			battleWinPanel.setPosition(10, 30);
			battleWinPanel.paint(graphics);
			graphics.setColor(0, 0, 0);
			graphics.fillRect(60, 100, 120, 120);
			graphics.setColor(255, 255, 255);
			graphics.drawString("\u606d\u559c\u4f60\u83b7\u5f97\u4e86\u80dc\u5229!", 120, 160, 17);
			return;
		}
		if (isDuel && (inputDelay == 50 || inputDelay == 51)) {
			battleWinPanel.setPosition(10, 30);
			battleWinPanel.paint(graphics);
			graphics.setColor(0, 0, 0);
			graphics.fillRect(60, 100, 120, 120);
			graphics.setColor(255, 255, 255);
			graphics.drawString("\u606d\u559c\u4f60\u83b7\u5f97\u4e86\u80dc\u5229!", 120, 160, 17);
			return;
		}
		if (isDuel && inputDelay == 53) {
			battleWinPanel.setPosition(10, 30);
			battleWinPanel.paint(graphics);
			graphics.setColor(0, 0, 0);
			graphics.fillRect(60, 100, 120, 120);
			graphics.setColor(255, 255, 255);
			graphics.drawString("\u83b7\u5f97\u7ecf\u9a8c:", 120, 120, 17);
			// enemyId indexes both reward tables, so it must be in range for each.
			NumberFont.drawNumber(graphics, iconImage, EnemyData.rewardExp[enemyId], 120, 140, 20, 0);
			graphics.drawString("\u83b7\u5f97\u91d1\u94b1:", 120, 160, 17);
			NumberFont.drawNumber(graphics, iconImage, EnemyData.rewardGold[enemyId], 120, 180, 20, 0);
			return;
		}
		if (isDuel && inputDelay == 54) {
			battleWinPanel.setPosition(10, 30);
			battleWinPanel.paint(graphics);
			graphics.setColor(0, 0, 0);
			graphics.fillRect(60, 100, 120, 120);
			graphics.setColor(255, 255, 255);
			graphics.drawString("\u606d\u559c\u4f60\u5347\u7ea7\u4e86!", 120, 60, 17);
			graphics.drawString("\u4f60\u6709\u4e00\u70b9\u5c5e\u6027\u53ef\u4ee5\u5206\u914d", 120, 80, 17);
			// Rows are 25 pixels apart from y 120, so the third attribute sits at y 170, and the
			// entry at cursorCol2 is drawn in red. attributeImages needs at least as many entries
			// as attrNames.
			for (int i = 0; i < attrNames.length; i++) {
				graphics.setColor(255, 255, 255);
				if (i == cursorCol2) {
					graphics.setColor(255, 0, 0);
				}
				graphics.drawImage(attributeImages[i], 80, 120 + i * 25, 20);
				graphics.drawString(attrNames[i], 120, 120 + i * 25, 20);
			}
			return;
		}
		if (isDuel && inputDelay == 56) {
			battleWinPanel.setPosition(10, 30);
			battleWinPanel.paint(graphics);
			graphics.setColor(0, 0, 0);
			graphics.fillRect(60, 100, 120, 120);
			graphics.setColor(255, 255, 255);
			graphics.drawString("\u4f60\u83b7\u5f97\u4e86\u4ee5\u4e0b\u9053\u5177:", 120, 120, 17);
			// Each entry is an int array. Only entries whose first element is 1 are listed, using
			// element 1 as an index into ItemData.names and element 2 as the count. The row comes
			// from the list index, so skipped entries leave gaps; entry 1 draws at y 185.
			for (int i = 0; i < itemList.size; i++) {
				int[] entry = (int[]) itemList.get(i);
				if (entry[0] != 0 && entry[0] == 1) {
					graphics.drawString(ItemData.names[entry[1]], 50, 160 + i * 25, 20);
					graphics.drawString("\u6570\u91cf:", 130, 160 + i * 25, 20);
					NumberFont.drawNumber(graphics, iconImage, entry[2], 185, 166 + i * 25, 20, 0);
				}
			}
			return;
		}
		// The remaining steps share one hint bar, and any other step value draws nothing.
		String hint;
		// Step 22 reaches this chain only when gameState is not 21, since that case returns
		// earlier with the cursor alone.
		if (isDuel && inputDelay == 34) {
			hint = "\u8bf7\u6309\u6570\u5b57\u952e7.";
		} else if (isDuel && inputDelay == 42) {
			hint = "\u8bf7\u6309\u6570\u5b57\u952e9.";
		} else if (isDuel && inputDelay == 22) {
			hint = "\u8bf7\u70b9\u51fb\u786e\u5b9a\u952e.";
		} else if (isDuel && inputDelay == 20) {
			hint = "\u5c06\u5149\u6807\u79fb\u81f3\u95ea\u70c1\u5904.";
		} else if (isDuel && inputDelay == 25) {
			hint = "\u70b9\u51fb\u5bfc\u822a\u952e\u5de6\u6216\u8005\u6570\u5b57\u952e4.";
		} else {
			return;
		}
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, fadeTimer, 240, 50);
		graphics.setColor(255, 255, 255);
		graphics.drawString(hint, 120, fadeTimer, 17);
	}
}
