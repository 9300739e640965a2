package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Battle screen: fields and constructor, the entry into a battle and the per-frame drawing and update dispatch.
public final class BattleScreen {
	public final int[][] directionDeltas;
	public final int[][] textPositions;
	public Gem[][] cells;
	public Image[] gemImages;
	public Image[] bodyImages;
	public Image[] skillImages;
	public Image[] barImage;
	public Image[] positionMark;
	public Image selectTime2;
	public Image attackImage;
	public Image hpIcon;
	public Sprite dialogPanel;
	public Image smallNumberImage;
	public Image playerInfoImage;
	public Image enemyInfoImage;
	public Image batteryFull;
	public Image enemyMagicBottleImage;
	public Image arrowImage;
	public Image playerHeadBackImage;
	public Image playerHpImage;
	public Image playerHpUpImage;
	public Image smallGem;
	public Image smallGemDarkImage;
	public Image enemyHeadBackImage;
	public Image playerFullMagicImage;
	public Image enemyFullMagicImage;
	public Image gemSelectImage;
	public Image selectGemUpImage;
	public Image selectGemLeftImage;
	public Sprite weaponBackSprite;
	public Sprite battleWinPanel;
	public Image weaponStringImage;
	public Image weaponIconImage;
	public Image weaponNameImage;
	public Image weaponHandImage;
	public Image fightBackImage;
	public Image fightBackUpImage;
	public Image bottomBandImage;
	public Image borderImage;
	public Image[] attributeImages;
	public Image gameOverImage;
	public Sprite[] effectSprites;
	public Sprite backgroundSprite;
	public static Random random = new Random();
	public int rowCount;
	public int colCount;
	/**
	 * This is static, so it is shared by all instances and kept between battles. enterBattle sets
	 * it on every path except a battleMode outside 0 to 3.
	 */
	public static int gameState = 0;
	public BattleUnit[] players;
	public static int activeSide = 0;
	public ParticleSystem effects;
	public static int enemyId = 0;
	public int backgroundIndex;
	public int battleMode;
	public int levelIndex;
	public int initialMode;
	public static boolean isDuel = false;
	public ScrollingText dialogSprite;
	public int[] attributeColors;
	public int blinkTick;
	public Point hoveredUnit;
	public int selectPhase;
	public Point activeUnit;
	public int animationTick;
	public Point[] aiMoves;
	public boolean animating;
	public int attackCount;
	public int scrollY;
	public int flashTimer;
	public int arrowPhase;
	public int arrowTick;
	public DoublyLinkedList altar;
	public DoublyLinkedList playerSkillState;
	public int select;
	public int selectOffset;
	public boolean canScore;
	public static int[][] animOffsets = { new int[5], new int[5] };
	public static int[] animOffsetsExtra = new int[2];
	public DoublyLinkedList cardList;
	public int changeType;
	public int shakeTimer;
	public int effectTimer;
	public int[] columnLimits;
	public DoublyLinkedList[] columnGems;
	public int[][] fallDistance;
	public int pendingState;
	public int idleAmplitude;
	public int currentAmplitude;
	public int comboCount;
	public boolean canSwap;
	public int pendingValue;
	public boolean busy;
	public boolean gameOver;
	public boolean skipBlock;
	public int[] damageValues;
	public int ifDepth;
	public int[] loopCount;
	public int[] bonusValues;
	public int[] hitCounts;
	public int[] comboValues;
	public int lastMatchIndex;
	public int[] gemMatchBuffer;
	public boolean[] gemMatched;
	public DoublyLinkedList hoverState;
	public int castState;
	public int aiChosenIndex;
	public boolean bonusReady;
	public int castFrames;
	public int widgetIndex;
	public int aiTargetSlot;
	public int animStep;
	public int menuIndex;
	public boolean hudVisible;
	public int focusIndex;
	public Sprite effectPanel;
	public int selectCount;
	public boolean confirmed;
	public int magicPower;
	public int bannerIndex;
	public int bonusTimer;
	public int bonusIndex;
	public int bonusCount;
	public String[][] effectNames;
	public static int[] damageDealt = new int[2];
	public int damageState;
	public static int[] hpChange = new int[2];
	public static int[][] damageNumbers = { new int[10], new int[10] };
	public int[] damageAges;
	public boolean inBattleMenu;
	public boolean battleRunning;
	public int cursorRow;
	public int cursorCol;
	public String[] attrNames;
	public boolean playerWon;
	public int messageIndex;
	public DoublyLinkedList targetGems;
	public int idleCounter;
	public final int[][] orthogonalDeltas;
	public boolean aiWinningMove;
	public boolean aiCanUseSkill;
	public boolean aiHasAffordable;
	public boolean aiTurnActive;
	public final int[][] defaultLayout;
	public DoublyLinkedList itemList;
	public int countdown;
	public int pageCount;
	public int animTick;
	private ScrollingText introSprite;
	public static DoublyLinkedList battleState;
	public static boolean showFloatingTexts = true;
	public boolean actChanged;
	public boolean decaying;
	public DoublyLinkedList attackGemPositions;
	public int[][] offsets;
	public boolean battleDone;
	public int inputDelay;
	public int lastInput;
	public int blinkPhase;
	public String talkText;
	public boolean hintVisible;
	public int pendingAction;
	public int lineWidth;
	public DoublyLinkedList comboChainGems;
	public int lineIndex;
	public boolean lineDone;
	public int fadeTimer;
	public int fadeAlpha;
	public String[] menuItems;
	public int pauseMenuIndex;
	public int menuMode;
	public boolean menuOpen;
	public Sprite titleSprite;
	public Sprite cursorSprite;
	public Image menuIcon;

	public BattleScreen() {
		{
			// Each entry is a {d0, d1} step. Entries 0 to 3 are the four orthogonal steps and 4 to
			// 7 the four diagonals, so taking only the first four gives the orthogonal neighbours.
			final int[][] t = new int[8][];
			final int[] r0 = new int[2];
			r0[1] = 1;
			t[0] = r0;
			final int[] r1 = new int[2];
			r1[1] = -1;
			t[1] = r1;
			final int[] r2 = new int[2];
			r2[0] = 1;
			t[2] = r2;
			final int[] r3 = new int[2];
			r3[0] = -1;
			t[3] = r3;
			t[4] = new int[] { 1, 1 };
			t[5] = new int[] { 1, -1 };
			t[6] = new int[] { -1, 1 };
			t[7] = new int[] { -1, -1 };
			directionDeltas = t;
		}
		// Twelve {x, y} pairs. The first five step down by 13 from y 236 to 288 at x 78, and
		// entries 6 to 10 step down by 9 from y 6 to 42 at x 77.
		textPositions = new int[][] { { 78, 236 }, { 78, 249 }, { 78, 262 }, { 78, 275 }, { 78, 288 },
				{ 216, 252 }, { 77, 6 }, { 77, 15 }, { 77, 24 }, { 77, 33 }, { 77, 42 }, { 217, 18 } };
		backgroundIndex = 0;
		battleMode = 0;
		levelIndex = 0;
		initialMode = 0;

		dialogSprite = new ScrollingText(140, 320, "/help.txt");
		attributeColors = new int[] { 16711680, 16776960, 255, 65280, 16711935 };

		blinkTick = 0;

		hoveredUnit = null;
		selectPhase = 0;
		activeUnit = new Point();
		animationTick = 0;
		aiMoves = new Point[2];
		attackCount = 0;

		scrollY = 0;
		flashTimer = 5;
		arrowPhase = 0;

		arrowTick = 0;
		altar = new DoublyLinkedList();
		playerSkillState = new DoublyLinkedList();
		select = 0;
		selectOffset = 0;
		canScore = true;
		cardList = new DoublyLinkedList();
		changeType = 0;
		shakeTimer = 0;
		effectTimer = 0;
		columnLimits = new int[] { 15, 15, 15, 15, 15, 15, 7, 3 };

		// Only the array is created here. Its eight list slots are still null.
		columnGems = new DoublyLinkedList[8];

		fallDistance = new int[8][8];
		pendingState = 0;
		idleAmplitude = 11;
		currentAmplitude = idleAmplitude;

		comboCount = 0;
		canSwap = true;
		pendingValue = 0;
		busy = true;
		gameOver = false;
		skipBlock = false;
		damageValues = new int[5];
		ifDepth = -1;
		loopCount = new int[5];
		bonusValues = new int[5];

		hitCounts = new int[5];

		comboValues = new int[5];
		lastMatchIndex = -1;
		gemMatchBuffer = new int[10];
		gemMatched = new boolean[10];
		castState = 0;
		aiChosenIndex = 0;
		bonusReady = false;
		castFrames = 0;
		widgetIndex = 0;
		aiTargetSlot = 0;
		animStep = 0;
		menuIndex = 0;
		hudVisible = true;
		focusIndex = 0;
		effectPanel = null;
		selectCount = 0;
		confirmed = false;
		magicPower = 0;
		bannerIndex = 0;
		bonusTimer = 0;
		bonusIndex = 0;
		bonusCount = 0;

		effectNames = new String[][] { { "物伤上升", "法伤上升", "防御上升", "骷髅上升", "暴击上升" },
				{ "物伤下降", "法伤下降",
						"防御下降", "骷髅下降", "暴击下降" } };
		damageState = 0;
		damageAges = new int[10];
		inBattleMenu = false;
		battleRunning = false;
		cursorRow = 0;
		cursorCol = 0;

		attrNames = new String[] { "力量", "敏捷", "智力", "体力", "士气" };
		playerWon = false;
		messageIndex = 0;
		idleCounter = 0;
		{
			// These are the same four orthogonal steps as directionDeltas 0 to 3, but in a
			// different order: {-1,0}, {1,0}, {0,-1}, {0,1}. Unset slots are 0 by Java array
			// defaults.
			final int[][] t = new int[4][];
			final int[] r0 = new int[2];
			r0[0] = -1;
			t[0] = r0;
			final int[] r1 = new int[2];
			r1[0] = 1;
			t[1] = r1;
			final int[] r2 = new int[2];
			r2[1] = -1;
			t[2] = r2;
			final int[] r3 = new int[2];
			r3[1] = 1;
			t[3] = r3;
			orthogonalDeltas = t;
		}
		aiWinningMove = false;
		aiCanUseSkill = false;
		aiHasAffordable = false;
		aiTurnActive = false;
		{
			// This is an 8 by 8 table with one row per grid row, matching the 8x8 cells grid built
			// in enterBattle. Slots not assigned stay 0.
			final int[][] l = new int[8][];
			final int[] a0 = new int[8];
			a0[0] = 1;
			a0[2] = 2;
			a0[3] = 5;
			a0[4] = 3;
			a0[5] = 6;
			a0[6] = 4;
			a0[7] = 2;
			l[0] = a0;

			final int[] a1 = new int[8];
			a1[0] = 3;
			a1[2] = 4;
			a1[3] = 5;
			a1[4] = 2;
			a1[5] = 7;
			a1[6] = 3;
			a1[7] = 2;
			l[1] = a1;
			final int[] a2 = new int[8];
			a2[1] = 3;
			a2[2] = 5;
			a2[3] = 1;
			a2[4] = 6;
			a2[5] = 5;
			a2[6] = 2;
			a2[7] = 5;
			l[2] = a2;
			final int[] a3 = new int[8];
			a3[0] = 1;
			a3[1] = 4;
			a3[3] = 5;
			a3[4] = 5;
			a3[5] = 3;
			a3[6] = 2;
			a3[7] = 7;
			l[3] = a3;
			final int[] a4 = new int[8];
			a4[0] = 1;
			a4[1] = 3;
			a4[2] = 2;
			a4[3] = 4;
			a4[6] = 1;
			l[4] = a4;
			l[5] = new int[] { 2, 2, 4, 6, 1, 1, 3, 3 };
			final int[] a6 = new int[8];
			a6[2] = 2;
			a6[4] = 5;
			a6[5] = 3;
			a6[6] = 3;
			a6[7] = 1;
			l[6] = a6;
			final int[] a7 = new int[8];
			a7[0] = 7;
			a7[1] = 2;
			a7[2] = 1;
			a7[3] = 4;
			a7[4] = 4;
			a7[5] = 2;
			a7[7] = 5;
			l[7] = a7;
			defaultLayout = l;
		}

		itemList = new DoublyLinkedList();
		new DoublyLinkedList();
		countdown = 0;
		pageCount = 0;
		animTick = 0;
		actChanged = false;
		decaying = false;
		offsets = new int[][] { new int[5], new int[5] };

		battleDone = true;
		inputDelay = 0;
		lastInput = 0;
		blinkPhase = 0;
		hintVisible = false;
		lineWidth = 208;
		lineIndex = 0;
		lineDone = false;
		fadeTimer = 0;
		fadeAlpha = 15;

		menuItems = new String[] { "继续游戏", "声音设置", "游戏帮助", "主菜单" };
		pauseMenuIndex = 0;
		menuMode = 0;
		menuOpen = false;
	}

	public final void enterBattle(
			int battleType, int level, int enemyType, int background) {
		// isDuel is static and must be cleared here, or a previous duel would carry over into this
		// battle.
		isDuel = false;
		// battle type 4 is a duel played as a normal battle
		if (battleType == 4) {
			battleType = 0;
			isDuel = true;
		}
		// This must be set before positionMark is loaded, because that file name indexes
		// GameData2.counts by enemyId.
		enemyId = enemyType;
		System.out.println("enemyId = " + enemyId + "------------------------------");
		backgroundIndex = background;
		// The static list is replaced on every entry so that nothing from the previous battle
		// survives.
		battleState = new DoublyLinkedList();
		battleMode = battleType;
		this.initialMode = level;
		gemImages = new Image[8];
		for (int i = 0; i < gemImages.length; i++)
			gemImages[i] = UiUtil.loadImage("/a" + i + ".png");
		bodyImages = new Image[8];
		for (int i = 0; i < bodyImages.length; i++)
			bodyImages[i] = UiUtil.loadImage("/b" + i + ".png");
		attributeImages = new Image[5];
		for (int i = 0; i < attributeImages.length; i++)
			attributeImages[i] = UiUtil.loadImage("/attribute" + i + ".png");

		barImage = new Image[2];
		barImage[0] = UiUtil.loadImage("/leftHand.png");
		barImage[1] = UiUtil.loadImage("/rightHand.png");
		UiUtil.loadImage("/a5.png");
		positionMark = new Image[2];
		positionMark[0] = UiUtil.loadImage("/tx1.png");
		positionMark[1] = UiUtil.loadImage(
				"/enemyTx" + GameData2.counts[enemyId] + ".png");

		selectTime2 = UiUtil.loadImage("/semi.png");
		attackImage = UiUtil.loadImage("/num09.png");
		smallNumberImage = UiUtil.loadImage("/num04.png");
		UiUtil.loadImage("/fangyu.png");

		hpIcon = UiUtil.loadImage("/hp.png");
		smallGem = UiUtil.loadImage("/smallGemBright.png");
		smallGemDarkImage = UiUtil.loadImage("/smallGemDark.png");
		playerInfoImage = UiUtil.loadImage("/playerInformation.png");
		enemyInfoImage = UiUtil.loadImage("/enemyInformation.png");
		batteryFull = UiUtil.loadImage("/playerMagicBottle.png");
		enemyMagicBottleImage = UiUtil.loadImage("/enemyMagicBottle.png");
		arrowImage = UiUtil.loadImage("/bigAct.png");
		playerHeadBackImage = UiUtil.loadImage("/playerHeadBack.png");
		playerHpImage = UiUtil.loadImage("/playerHp.png");
		playerHpUpImage = UiUtil.loadImage("/playerHpUp.png");
		enemyHeadBackImage = UiUtil.loadImage("/enemyHeadBack.png");
		playerFullMagicImage = UiUtil.loadImage("/playerFullMagic.png");
		enemyFullMagicImage = UiUtil.loadImage("/enemyFullMagic.png");
		weaponStringImage = UiUtil.loadImage("/weaponString.png");
		weaponIconImage = UiUtil.loadImage("/weaponIcon.png");
		weaponNameImage = UiUtil.loadImage("/weaponName.png");
		weaponHandImage = UiUtil.loadImage("/weaponHand.png");
		gameOverImage = UiUtil.loadImage("/gameOver0.png");
		fightBackImage = UiUtil.loadImage(
				"/fightBack" + backgroundIndex + ".png");

		// One single-image array is shared by the background, weapon, dialog and win-panel
		// sprites.
		Image[] uiImages = new Image[1];
		uiImages[0] = UiUtil.loadImage("/ui.png");
		// Mode 3 is the puzzle mode. It gets its own background and, further down, a fixed layout
		// instead of a random grid.
		if (battleMode != 3) {
			backgroundSprite = new Sprite("/fightBack.anu", uiImages);
		} else {
			backgroundSprite = new Sprite("/RiddleScreenBack.anu", uiImages);
		}

		weaponBackSprite = new Sprite("/weaponBack.anu", uiImages);

		dialogPanel = new Sprite("/magicBack.anu", uiImages);

		battleWinPanel = new Sprite("/battleWinScreen.anu", uiImages);
		fightBackUpImage = UiUtil.loadImage("/fightBackUp.png");
		bottomBandImage = UiUtil.loadImage("/fightBackMiddle.png");
		UiUtil.loadImage("/fightBackDown.png");
		borderImage = UiUtil.loadImage("/fightEnemyBack.png");
		UiUtil.loadImage("/button.png");
		Image[] titleImages = new Image[1];
		titleImages[0] = UiUtil.loadImage("/ui.png");
		titleSprite = new Sprite("/battleWinScreen.anu", titleImages);

		menuIcon = UiUtil.loadImage("/menuStringBack.png");
		Image[] cursorImages = new Image[1];
		cursorImages[0] = UiUtil.loadImage("/menuSelect.png");
		cursorSprite = new Sprite("/menuSelect.anu", cursorImages);

		cursorSprite.setPosition(120, 75);
		effectSprites = new Sprite[4];
		// one image array is shared by all four effect sprites
		Image[] effectImages = new Image[1];
		effectImages[0] = UiUtil.loadImage("/image7.png");
		effectSprites[0] = new Sprite("/anu8.anu", effectImages);
		effectImages[0] = UiUtil.loadImage("/image14.png");
		effectSprites[1] = new Sprite("/anu15.anu", effectImages);
		effectImages[0] = UiUtil.loadImage("/gemDelete.png");
		effectSprites[2] = new Sprite("/gemDelete.anu", effectImages);
		effectImages[0] = UiUtil.loadImage("/gemChange.png");
		effectSprites[3] = new Sprite("/gemChange.anu", effectImages);

		gemSelectImage = UiUtil.loadImage("/gemSelect.png");
		selectGemUpImage = UiUtil.loadImage("/selectGemUp.png");
		selectGemLeftImage = UiUtil.loadImage("/selectGemLeft.png");
		skillImages = new Image[5];
		for (int i = 0; i < skillImages.length; i++)
			skillImages[i] = UiUtil.loadImage("/attribute_" + i + ".png");

		Image[] deadImages = new Image[1];
		deadImages[0] = selectTime2;
		new Sprite("/dead.anu", deadImages);

		effects = new ParticleSystem();
		effects.init();
		// The generator is replaced and seeded from the clock on every entry, so random grids
		// differ between battles.
		random = new Random();
		random.setSeed(System.currentTimeMillis());
		colCount = 8;
		rowCount = 8;
		cells = new Gem[rowCount][colCount];

		// The isDuel test must come first. A duel has already had battleType turned into 0, so it
		// would otherwise take the random-fill branch.
		if (isDuel) {
			resetGridToDefault();
		} else if (battleMode != 3) {
			fillGridRandom();
		} else {
			loadGridLayout(initialMode);
		}
		// These static per-battle counters are zeroed here. Otherwise they would keep the values
		// from the last battle.
		hpChange[0] = 0;
		hpChange[1] = 0;
		damageDealt[0] = 0;
		damageDealt[1] = 0;
		// For mode 3, players[1] is left null. That is why positioning and resetCounter are
		// skipped for mode 3 below.
		players = new BattleUnit[2];
		players[0] = new BattleUnit(GameData.battle);
		if (battleMode == 0 || battleMode == 2) {
			players[1] = new BattleUnit(enemyId);
		} else if (battleMode == 1) {
			players[1] = new BattleUnit(ChallengeScreen.levelValues[levelIndex]);
		}
		if (battleMode != 3) {
			players[0].animation.flags = 1;
			players[0].animation.setPosition(
					GameConstants.textX, GameConstants.arrowX);
			players[1].animation.setPosition(
					GameConstants.arrowY, GameConstants.menuItemX);
		}
		if (battleMode != 3) {
			resetActiveSide();
		}
		// Start-up paths: modes 0 and 2 go to state 13 with the battle-start text. A duel goes to
		// state 19 and mode 1 to state 17 with an intro text, and neither shows a floating text.
		// Mode 3 goes to state 0 with the puzzle text.
		String startMsg;
		if (battleMode == 0 && !isDuel) {
			gameState = 13;
			startMsg = "战斗开始";
		} else {
			if (battleMode == 0 && isDuel) {
				gameState = 19;
				return;
			}
			if (battleMode == 1) {
				introSprite = new ScrollingText(140, 320,
						ChallengeScreen.monsterDescriptions[levelIndex], 1);
				gameState = 17;
				return;
			}
			if (battleMode == 2) {
				gameState = 13;
				startMsg = "战斗开始";
			} else {
				if (battleMode != 3) {
					return;
				}
				// In the puzzle, the player side moves first.
				activeSide = 0;
				gameState = 0;
				startMsg = "解谜开始";
			}
		}
		showFloatingText(startMsg, 120, 160);
	}

	public final void renderAnu(Graphics graphics) {
		// The font is reset every frame, since other screens may have changed it. It is system
		// face, plain style, small size.
		graphics.setFont(Font.getFont(0, 0, 8));
		backgroundSprite.setPosition(0, 0);
		backgroundSprite.draw(graphics);

		graphics.setColor(255, 255, 255);
		// States 8 and 10 show a back label on the right soft key. All other states show the menu
		// label.
		if (gameState != 10 && gameState != 8) {
			UiUtil.drawSoftKeys(graphics, "确定", "菜单");
		} else {
			UiUtil.drawSoftKeys(graphics, "确定", "返回");
		}

		if (battleMode != 3) {
			drawBattleHud(graphics);
		} else {
			graphics.setColor(255, 255, 255);
			graphics.drawString("将所有宝石消除则获得胜利!", 120, 245, 17);
			graphics.drawString("完成一定关卡可获得奖励!", 120, 270, 17);
		}
		// Every cell must be non-null. Type -1 marks an empty cell and is not drawn. A type 6 gem
		// at level 1 uses frame 7, and any other gem uses its type as the frame.
		for (int row = 0; row < cells.length; row++) {
			for (int col = 0; col < cells[0].length; col++) {
				if (cells[row][col].type != -1) {
					if (cells[row][col].type == 6 && cells[row][col].level == 1) {
						cells[row][col].sprite.setPosition(cells[row][col].posX, cells[row][col].posY);
						cells[row][col].sprite.setFrame(7);
						cells[row][col].sprite.draw(graphics);
						// A hidden cell plays its sprite animation one frame per draw. The flag is
						// cleared when the last frame is reached, and advance still runs once more
						// on that frame.
						if (cells[row][col].hidden) {
							if (cells[row][col].sprite.model.frame == cells[row][col].sprite.model.frameCount - 1) {
								cells[row][col].hidden = false;
							}
							cells[row][col].sprite.advance();
						}
					} else {
						cells[row][col].sprite.setPosition(cells[row][col].posX, cells[row][col].posY);
						cells[row][col].sprite.setFrame(cells[row][col].type);
						cells[row][col].sprite.draw(graphics);
						if (cells[row][col].hidden) {
							if (cells[row][col].sprite.model.frame == cells[row][col].sprite.model.frameCount - 1) {
								cells[row][col].hidden = false;
							}
							cells[row][col].sprite.advance();
						}
					}
				}
			}
		}
		// State overlays are drawn after the grid so that they sit on top of the gems.
		switch (gameState) {
			case 0:
				drawSwap(graphics);
				break;
			case 2:
				drawSprites(graphics);
				break;
			case 5:
				drawGems(graphics);
				break;
			case 6:
				drawBoard(graphics);
				break;
			case 7:
				drawSpawn(graphics);
				break;
			case 8:
				drawSkillMenu(graphics);
				break;
			case 9:
				drawResultScreen(graphics);
				break;
			case 10:
				drawEquipmentScreen(graphics);
				break;
			case 15:
				drawActiveEffects(graphics);
				break;
			case 17:
				drawStageIntro(graphics);
				break;
			case 18:
				drawBattle2(graphics);
				break;
			case 20:
				graphics.setColor(255, 0, 0);
				graphics.fillRect(0, 0, 240, 70);
				graphics.setColor(0, 0, 0);
				graphics.drawString("没有可以交换的棋子", 120, 30, 17);
				break;
			case 25:
				drawMenu(graphics);
				break;
			default:
				break;
		}
		// Damage numbers, floating texts and particles are drawn in every state, above the state
		// overlay.
		drawDamageNumbers(graphics);
		drawFloatingTexts(graphics);

		this.effects.draw(graphics);
		// The hint is suppressed while the state 25 menu is open. The talk box is drawn last so
		// that it covers everything else.
		if (gameState != 25) {
			drawTutorial(graphics);
		}
		if (gameState == 21) {
			drawTalk(graphics);
		}
	}

	public final void update() {
		// consumeKey is evaluated before isDuel, so this key is consumed every frame even outside
		// a duel. In a duel it ends the battle as a win, going to state 9 with inputDelay set to
		// 51.
		if (KeyState.consumeKey(1) && isDuel) {
			inputDelay = 51;
			playerWon = true;
			gameState = 9;
		}
		switch (gameState) {
			case 0:
				// The AI runs only when the enemy side is active and no AI turn is already in
				// progress. Player keys are read only when no animation is running and the mode is
				// not the puzzle.
				if (activeSide == 1 && !aiTurnActive) {
					runAiTurn();
				} else if (animationTick == 0 && battleMode != 3) {
					if (KeyState.consumeKey(128)) {
						gameState = 8;
					}
					if (KeyState.consumeKey(512)) {
						gameState = 10;
					}
					if (KeyState.consumeKey(65536)) {
						gameState = 25;
					}
				}
				// If a key above has switched the state, swap handling is skipped for this frame.
				if (gameState == 0) {
					updateSwap();
				}
				break;
			case 1:
				findMatches();
				break;
			case 2:
				updateClear();
				break;
			case 3:
				enterResultState();
				break;
			case 4:
				prepareFall();
				break;
			case 5:
				updateFall();
				break;
			case 6:
				advancePhase();
				break;
			case 7:
				updateSpawn();
				break;
			case 8:
				handleSkillInput();
				break;
			case 9:
				handleInput();
				break;
			case 10:
				handleBattleInput();
				break;
			case 11:
				checkBattleEnd();
				break;
			case 12:
				updateScript();
				break;
			case 13:
				performAttack();
				break;
			case 14:
				applyPendingDamage();
				break;
			case 15:
				updateEffects();
				break;
			case 16:
				tickCountdown();
				break;
			case 17:
				updateLoadStage();
				break;
			case 18:
				updateTurnAction();
				break;
			case 19:
				advanceTutorial();
				break;
			case 21:
				updateTalk();
				break;
			case 25:
				handleMenuInput();
				break;
			default:
				break;
		}
		// These updates run every frame whatever the state.
		updateDamageEffects();
		updateFloatingTexts();
		effects.update();
		updateShakeOffsets();
		decayShakeOffsets();
		// Keys are reset last, so any key no handler consumed this frame is dropped and not seen
		// next frame.
		KeyState.reset();
	}
}
