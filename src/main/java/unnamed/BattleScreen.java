/*
 * Runs one battle of a two-sided match-three game on an 8 by 8 grid. enterBattle must come first:
 * it loads the images, builds the grid and both BattleUnit sides and sets the first state. After
 * that, update and render each switch on the static gameState once per frame. Every step does a
 * little work and names the next state, so a move cycles through swap, match search, clear and
 * fall until no run is left, then damage, end checks and the turn change. Skill scripts in
 * runScript reuse those states and resume in state 8. Static arrays such as damageDealt and
 * hpChange pass values between steps and drawing.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Battle screen: fields and constructor, the entry into a battle and the per-frame drawing and update dispatch.
public final class BattleScreen {
	/**
	 * Eight {row, column} steps. Indexes 0 to 3 are the orthogonal neighbours and 4 to 7 the
	 * diagonals. The exploding skull walks all eight to queue its neighbours, and updateClear
	 * reuses them as 11-pixel offsets for extra particles.
	 */
	public final int[][] directionDeltas;
	/**
	 * Particle destinations as {x, y}, indexed by gem kind plus activeSide * 6. Entries 0 to 5 sit
	 * at the player's HUD at the bottom and 6 to 11 at the opponent's at the top. For example,
	 * kind 2 cleared by side 1 flies to entry 8, (77, 24).
	 */
	public final int[][] textPositions;
	/**
	 * The board, indexed [row][column]. A type of -1 marks an empty cell, types 0 to 4 are the
	 * five magic kinds and 5 is energy. Type 6 is a skull, which explodes when its level is 1.
	 */
	public Gem[][] cells;
	/**
	 * Indexed by gem type. drawFall uses entry 7 for a falling exploding skull, and the weapon
	 * panel uses entries 5 and 6 as its cost and damage icons.
	 */
	public Image[] gemImages;
	public Image[] bodyImages;
	public Image[] skillImages;
	public Image[] handImages;
	/**
	 * Entry 0 is the player's portrait and entry 1 the opponent's, chosen through
	 * GameData2.portraits. updateLoadStage replaces entry 1 for each challenge stage.
	 */
	public Image[] portraitImages;
	public Image separatorImage;
	public Image numberImage;
	public Image hpBarImage;
	/**
	 * Panel behind the skill list, also drawn by the tutorial steps that explain the skill menu.
	 */
	public Sprite magicBackSprite;
	public Image smallNumberImage;
	public Image playerInfoImage;
	public Image enemyInfoImage;
	public Image playerMagicBottleImage;
	public Image enemyMagicBottleImage;
	public Image bigActImage;
	public Image playerHeadBackImage;
	public Image playerHpImage;
	public Image playerHpUpImage;
	public Image smallGemBrightImage;
	public Image smallGemDarkImage;
	public Image enemyHeadBackImage;
	public Image playerFullMagicImage;
	public Image enemyFullMagicImage;
	public Image gemSelectImage;
	public Image selectGemUpImage;
	public Image selectGemLeftImage;
	public Sprite weaponBackSprite;
	/**
	 * Panel behind the result pages, the challenge stage intro and several tutorial pages.
	 */
	public Sprite battleWinPanel;
	public Image weaponStringImage;
	public Image weaponIconImage;
	public Image weaponNameImage;
	public Image weaponHandImage;
	public Image fightBackImage;
	public Image fightBackUpImage;
	public Image fightBackMiddleImage;
	public Image fightEnemyBackImage;
	public Image[] attributeImages;
	public Image gameOverImage;
	/**
	 * Clear effects indexed by a cell's clearEffect: 0 for an exploding skull, 1 for a plain
	 * skull, 2 for a gem or energy. Entry 3 animates gem changes, and its frame count also times
	 * the clear wait.
	 */
	public Sprite[] effectSprites;
	public Sprite backgroundSprite;
	/**
	 * One generator shared by grid fills, drops, skill picks and script rolls. enterBattle
	 * replaces it with one seeded from the clock.
	 */
	public static Random random = new Random();
	public int rowCount;
	public int colCount;
	/**
	 * Current step of the battle, read by both update and render. Values in use: 0 board input, 1
	 * to 5 the match, clear and fall chain, 6 and 7 script gem pick and change, 8 skill menu and
	 * scripts, 9 results, 10 weapon attack, 11 to 14 turn flow and damage. The rest are 15 script
	 * animations, 16 WAIT, 17 challenge stage intro, 18 magic fight, 19 tutorial, 21 dialog and 25
	 * pause menu.
	 */
	public static int gameState = 0;
	public BattleUnit[] players;
	/**
	 * 0 is the player and 1 the opponent. Effects of a clear or hit go to 1 - activeSide; for
	 * example, damageDealt[1] holds damage the player has queued against the opponent.
	 */
	public static int activeSide = 0;
	public ParticleSystem particles;
	/**
	 * Opponent id for the current battle. It indexes the GameData2 portraits, names, rewards and
	 * drop tables.
	 */
	public static int enemyId = 0;
	public int backgroundIndex;
	/**
	 * 0 and 2 are one-off battles; a win returns to the world map or to the mode select. 1 is the
	 * challenge chain and 3 is the riddle board. A battleType of 4 passed to enterBattle also runs
	 * as 0, with isDuel set.
	 */
	public int battleMode;
	/**
	 * Challenge stage, an index into ChallengeScreen.enemyIds and monsterDescriptions.
	 */
	public int levelIndex;
	/**
	 * Riddle board index. It chooses the MaterialMixTable layout and the RiddleScreen.solved entry
	 * set on a win.
	 */
	public int riddleIndex;
	/**
	 * True for the scripted tutorial battle, where tutorialStep limits input to the requested
	 * action.
	 */
	public static boolean isDuel = false;
	public ScrollingText helpText;
	/**
	 * Bar colours for the five magic kinds as 0xRRGGBB values: red, yellow, blue, green and
	 * magenta.
	 */
	public int[] attributeColors;
	/**
	 * Frame counter for the HUD blink; drawBattleHud wraps it once it passes 1000.
	 */
	public int blinkTick;
	/**
	 * Cell picked during state 6 for the SELECTGEM script command. GETSELECTGEMTYPE and
	 * GETSELECTGEMXY read it.
	 */
	public Point selectedGem;
	/**
	 * 0 clears the last pick; 1 polls the cursor until a cell is confirmed.
	 */
	public int selectPhase;
	/**
	 * Cursor cell with x as the row and y as the column, the same order as cells.
	 */
	public Point cursorCell;
	/**
	 * Swap step, 0 to 3; see updateSwap.
	 */
	public int swapStep;
	/**
	 * The two cells of a swap: entry 0 is moved and entry 1 is its neighbour. For the opponent,
	 * runAiTurn fills both before updateSwap runs.
	 */
	public Point[] swapGems;
	public boolean swapValid;
	/**
	 * Counts slide frames in step 3 and refusal frames in step 2; each use resets it to 0.
	 */
	public int swapFrame;
	/**
	 * Result of directionBetween: 0 moves the first gem down, 1 up, 2 right and 3 left, with the
	 * second gem moving the opposite way.
	 */
	public int swapDirection;
	/**
	 * Pixels moved per slide frame. Four frames at 5 give 20 pixels before the gems snap into
	 * their new cells.
	 */
	public int swapSpeed;
	/**
	 * 1 for two of every six arrowTick values; the selection arrows then sit 3 pixels further out.
	 */
	public int arrowPhase;
	public int arrowTick;
	/**
	 * Runs found by findMatches, each a Point[] of at least three cells. updateClear scores them
	 * and empties the list.
	 */
	public DoublyLinkedList matchGroups;
	/**
	 * Single cells to clear: neighbours of exploding skulls and cells queued by the ADDREMOVEGEM
	 * script command.
	 */
	public DoublyLinkedList gemsToRemove;
	public int clearPhase;
	/**
	 * Counts calls in clear phase 1, up to the frame count of effectSprites[3].
	 */
	public int clearFrame;
	/**
	 * When false, cleared cells give no magic, energy or skull damage. SETGEMEFFECT changes it,
	 * and a clear that goes on to a refill sets it back to true.
	 */
	public boolean canScore;
	/**
	 * Per side and magic kind, the part of a recent gain not yet shown. The HUD draws magic minus
	 * this offset, and decayStatOffsets moves it one step toward 0 per update while decaying is
	 * set.
	 */
	public static int[][] animOffsets = { new int[5], new int[5] };
	/**
	 * Same as animOffsets for energy; decayEnergyOffsets counts it down while actChanged is set.
	 */
	public static int[] energyAnimOffsets = new int[2];
	/**
	 * Cells the CHANGEGEM script command turns into changeType.
	 */
	public DoublyLinkedList gemsToChange;
	/**
	 * Target type for gem changes, where 7 means a type-6 skull of level 1.
	 */
	public int changeType;
	public int changePhase;
	/**
	 * Call counter for the pause before a gem change is applied.
	 */
	public int changeWait;
	/**
	 * Chance in percent of each type for new gems. The entries add up to 100, so randomGemType
	 * always finds a type; index 7 is the exploding skull.
	 */
	public int[] gemWeights;
	/**
	 * New gems per column for the current fall, created by prepareFall. Entry y ends in row y.
	 */
	public DoublyLinkedList[] columnGems;
	/**
	 * Rows each cell drops, indexed [row][column].
	 */
	public int[][] fallDistance;
	/**
	 * 0 animates the fall; 1 writes the result into cells.
	 */
	public int fallPhase;
	/**
	 * Pixels moved per fall frame.
	 */
	public int fallStep;
	/**
	 * Pixels covered so far in the fall. It starts at fallStep, so the covered-row count on the
	 * first frame is 0.
	 */
	public int fallProgress;
	/**
	 * Largest number of rows any gem falls. The animation ends once fallProgress covers this many
	 * cell heights.
	 */
	public int maxFall;
	/**
	 * Set by the SET script command. When false, a finished clear returns to the script in state 8
	 * instead of refilling the board.
	 */
	public boolean fallAfterClear;
	/**
	 * Index of the next script line to run; it survives between calls to runScript.
	 */
	public int scriptLine;
	/**
	 * Loop flag for runScript. Commands that hand control to another state clear it, and those
	 * states set it again before returning to state 8.
	 */
	public boolean scriptRunning;
	/**
	 * Set when the script ran past its last line. The next runScript call then resets the script
	 * state and marks the cast finished.
	 */
	public boolean scriptEnded;
	/**
	 * True while lines are inside a false IF, or in the untaken half of an IF/ELSE.
	 */
	public boolean skipBlock;
	/**
	 * Stack of open IF ids, five deep, with ifDepth as the top index.
	 */
	public int[] ifIds;
	/**
	 * -1 means no IF is open.
	 */
	public int ifDepth;
	/**
	 * Passes finished per open loop, indexed by stack depth.
	 */
	public int[] loopCount;
	public int[] loopTotals;
	public int[] loopStartLines;
	public int[] loopIds;
	/**
	 * -1 means no loop is open; each loop stack holds five entries.
	 */
	public int loopDepth;
	/**
	 * Ten integer variables shared by all script commands.
	 */
	public int[] scriptVars;
	/**
	 * Ten flags set by SETSWITCH and tested by IF with the SWITCH operator.
	 */
	public boolean[] scriptSwitches;
	/**
	 * Distinct cells drawn by RANDOMNUMPOINT and read back by GETRANDOMPOINT.
	 */
	public DoublyLinkedList randomPoints;
	/**
	 * Skill cast step; see handleSkillInput.
	 */
	public int castState;
	/**
	 * Selected skill in the caster's list; pickRandomSkill sets it for the opponent.
	 */
	public int skillIndex;
	/**
	 * True while a skill script runs. findMatches and checkBattleEnd then hand control back to
	 * state 8 instead of ending the action.
	 */
	public boolean skillActive;
	/**
	 * Frames the cast message has been shown.
	 */
	public int castFrames;
	/**
	 * Weapon attack phase: 0 choose and pay, 1 animate, 2 finish.
	 */
	public int weaponPhase;
	/**
	 * Equipment slot used for the attack, 0 or 1.
	 */
	public int weaponSlot;
	/**
	 * Ticks waited before the attack animation starts; reaching 20 ends the wait.
	 */
	public int weaponWait;
	/**
	 * Sub-step of weapon phase 1: 0 wait, 1 attack animation, 2 wait for damage numbers.
	 */
	public int weaponStep;
	/**
	 * Shows the HP panels in the weapon and magic fight scenes.
	 */
	public boolean hudVisible;
	/**
	 * Magic fight step; see updateMagicFight.
	 */
	public int magicStep;
	/**
	 * Effect animation created by the MAGICFIGHT command.
	 */
	public Sprite magicSprite;
	public int magicWait;
	/**
	 * True from the end of the caster's cast animation until magicSprite reaches its last frame.
	 */
	public boolean magicSpritePlaying;
	/**
	 * Effect amount: damage base, poison value, heal base or stat change. It is set by MAGICFIGHT
	 * or MAGICHARM.
	 */
	public int magicPower;
	/**
	 * Kind of magic effect: 0 damage, 1 poison, 2 stun, 3 heal, 4 stat change.
	 */
	public int magicKind;
	/**
	 * Side a poison, stun or stat effect lands on.
	 */
	public int magicTarget;
	/**
	 * Turns an added effect lasts.
	 */
	public int magicDuration;
	/**
	 * Stat index changed by a kind-4 effect.
	 */
	public int magicStat;
	/**
	 * Floating labels for stat effects: row 0 for raises and row 1 for cuts, one column per stat
	 * index.
	 */
	public String[][] effectNames;
	/**
	 * Damage queued against each side. applyPendingDamage applies it; until then it is shown in
	 * small digits.
	 */
	public static int[] damageDealt = new int[2];
	/**
	 * 0 waits one call; 1 applies the queued damage.
	 */
	public int damageState;
	/**
	 * Per side, an amount added to hp for display, so bars and numbers lag a change.
	 * updateDamageEffects moves it one point toward 0 per update.
	 */
	public static int[] hpChange = new int[2];
	/**
	 * Ten slots of floating damage numbers per side. 0 marks a free slot, and a negative value
	 * shows a heal.
	 */
	public static int[][] damageNumbers = { new int[10], new int[10] };
	/**
	 * Age of each damage number slot; a number expires at age 20.
	 */
	public int[] damageAges;
	/**
	 * This flag and inMagicFight are set during the fight scenes. Damage numbers use the
	 * fight-scene positions while either is true.
	 */
	public boolean inWeaponFight;
	public boolean inMagicFight;
	/**
	 * State checkBattleEnd moves to when nobody has lost and no skill is running.
	 */
	public int resumeState;
	/**
	 * Highlighted stat on the level-up page.
	 */
	public int attributeCursor;
	/**
	 * Names of the five stats on the level-up page; their count also bounds attributeCursor.
	 */
	public String[] attrNames;
	/**
	 * Outcome shown on the result pages.
	 */
	public boolean playerWon;
	/**
	 * Result page shown. For a won standard battle: 0 win message, 1 rewards, 2 level-up choice, 3
	 * item list.
	 */
	public int resultPage;
	/**
	 * Drops rolled on the first result page, each an int[] of {kind, item id, amount}.
	 */
	public DoublyLinkedList droppedItems;
	/**
	 * Ticks on the lost-battle page before it accepts a key.
	 */
	public int idleCounter;
	/**
	 * {row, column} steps for up, down, left and right, tried by findSwapMoves.
	 */
	public final int[][] orthogonalDeltas;
	/**
	 * Set by findSwapMoves when its best swap makes a run of four or more.
	 */
	public boolean aiWinningMove;
	public boolean aiCanUseWeapon;
	public boolean aiHasAffordableSkill;
	/**
	 * True once the opponent has chosen this action; endAction clears it so the next action is
	 * planned.
	 */
	public boolean aiTurnActive;
	/**
	 * Fixed tutorial board, [row][column], using randomGemType's encoding where 7 is an exploding
	 * skull. Entries not assigned stay 0. drawTutorial also reads it to frame cells by type.
	 */
	public final int[][] defaultLayout;
	/**
	 * Animations queued by ADDSTOPANU or PAINTANUSTOP and played in state 15.
	 */
	public DoublyLinkedList actors;
	/**
	 * Updates left for the WAIT script command.
	 */
	public int countdown;
	/**
	 * Challenge stage intro page: 0 loads the stage, 1 shows it and waits for a key.
	 */
	public int introPage;
	/**
	 * Blink counter for the stage intro prompt.
	 */
	public int animTick;
	private ScrollingText introText;
	/**
	 * Rising text labels. enterBattle creates the list, so it must run before showFloatingText.
	 */
	public static DoublyLinkedList floatingTexts;
	public static boolean showFloatingTexts = true;
	/**
	 * Set by CHANGEACT. While true, decayEnergyOffsets counts energyAnimOffsets toward 0.
	 */
	public boolean actChanged;
	/**
	 * Set by CHANGEMAGIC. While true, decayStatOffsets counts animOffsets toward 0.
	 */
	public boolean decaying;
	/**
	 * Stat indices listed by drawStatChanges in the magic fight scene, set by SETATTRIBUTEPAINT.
	 */
	public DoublyLinkedList shownStats;
	/**
	 * Per side and stat, display offsets for stat effects. They are added to the real stat when
	 * drawn and counted toward 0 by decayOffsets.
	 */
	public int[][] offsets;
	/**
	 * True once every entry of offsets is 0; the magic fight waits for it.
	 */
	public boolean offsetsSettled;
	/**
	 * Tutorial position; see advanceTutorial.
	 */
	public int tutorialStep;
	/**
	 * Frame counter for tutorial blinking, wrapped at 1000.
	 */
	public int hintTick;
	public int blinkPhase;
	/**
	 * Full text of the current dialog.
	 */
	public String talkText;
	public boolean talkVisible;
	/**
	 * Pixels of the two shown lines revealed so far.
	 */
	public int revealProgress;
	/**
	 * Maximum pixel width of one dialog line.
	 */
	public int lineWidth;
	/**
	 * Dialog split into lines by initTalk; two lines are shown at a time.
	 */
	public DoublyLinkedList talkLines;
	/**
	 * Index of the first of the two lines on screen.
	 */
	public int lineIndex;
	/**
	 * True once both shown lines are fully revealed.
	 */
	public boolean lineDone;
	/**
	 * Top y of the dialog box and of the tutorial hint bar.
	 */
	public int talkY;
	/**
	 * Pixels revealed per update.
	 */
	public int revealSpeed;
	/**
	 * Pause menu entries. Their order must match the cases in handleMenuInput.
	 */
	public String[] menuItems;
	public int pauseMenuIndex;
	/**
	 * Current pause menu page, one of the MENU_ constants.
	 */
	public int menuMode;
	/**
	 * Which sound choice is highlighted on the sound page.
	 */
	public boolean soundOnSelected;
	public Sprite menuPanelSprite;
	public Sprite cursorSprite;
	public Image menuItemBackImage;

	public BattleScreen() {
		{
			// Rows 0 to 3 step one cell right, left, down and up in {row, column} terms; rows 4 to
			// 7 are the four diagonals.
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
		// The first six points are the player's targets: five magic rows 13 pixels apart, then
		// energy. The last six are the opponent's, so textPositions[kind + side * 6] picks one.
		textPositions = new int[][] { { 78, 236 }, { 78, 249 }, { 78, 262 }, { 78, 275 }, { 78, 288 },
				{ 216, 252 }, { 77, 6 }, { 77, 15 }, { 77, 24 }, { 77, 33 }, { 77, 42 }, { 217, 18 } };
		backgroundIndex = 0;
		battleMode = 0;
		levelIndex = 0;
		riddleIndex = 0;

		// Help text, drawn and scrolled on the pause menu's help page.
		helpText = new ScrollingText(140, 160, "/help.txt");
		attributeColors = new int[] { 16711680, 16776960, 255, 65280, 16711935 };

		blinkTick = 0;

		selectedGem = null;
		selectPhase = 0;
		cursorCell = new Point();
		swapStep = 0;
		swapGems = new Point[2];
		swapFrame = 0;

		swapDirection = 0;
		swapSpeed = 5;
		arrowPhase = 0;

		arrowTick = 0;
		matchGroups = new DoublyLinkedList();
		gemsToRemove = new DoublyLinkedList();
		clearPhase = 0;
		clearFrame = 0;
		canScore = true;
		gemsToChange = new DoublyLinkedList();
		changeType = 0;
		changePhase = 0;
		changeWait = 0;
		// Six types at 15 percent each, the skull at 7 and the exploding skull at 3; randomGemType
		// relies on the total of 100.
		gemWeights = new int[] { 15, 15, 15, 15, 15, 15, 7, 3 };

		columnGems = new DoublyLinkedList[8];

		fallDistance = new int[8][8];
		fallPhase = 0;
		// Fall speed in pixels per frame; fallProgress starts at the same value.
		fallStep = 11;
		fallProgress = fallStep;

		maxFall = 0;
		fallAfterClear = true;
		scriptLine = 0;
		scriptRunning = true;
		scriptEnded = false;
		skipBlock = false;
		ifIds = new int[5];
		// -1 marks an empty IF stack; loopDepth below uses the same rule.
		ifDepth = -1;
		loopCount = new int[5];
		loopTotals = new int[5];

		loopStartLines = new int[5];

		loopIds = new int[5];
		loopDepth = -1;
		// Script variables and switches start at 0 and false. Nothing in this class clears them
		// later, so values left by one skill script are still there for the next one in the same
		// BattleScreen.
		scriptVars = new int[10];
		scriptSwitches = new boolean[10];
		castState = 0;
		skillIndex = 0;
		skillActive = false;
		castFrames = 0;
		weaponPhase = 0;
		weaponSlot = 0;
		weaponWait = 0;
		weaponStep = 0;
		hudVisible = true;
		magicStep = 0;
		magicSprite = null;
		magicWait = 0;
		magicSpritePlaying = false;
		magicPower = 0;
		magicKind = 0;
		magicTarget = 0;
		magicDuration = 0;
		magicStat = 0;

		effectNames = new String[][] { { "物伤上升", "法伤上升", "防御上升", "骷髅上升", "暴击上升" },
				{ "物伤下降", "法伤下降",
						"防御下降", "骷髅下降", "暴击下降" } };
		damageState = 0;
		damageAges = new int[10];
		inWeaponFight = false;
		inMagicFight = false;
		resumeState = 0;
		attributeCursor = 0;

		attrNames = new String[] { "力量", "敏捷", "智力", "体力", "士气" };
		playerWon = false;
		resultPage = 0;
		idleCounter = 0;
		{
			// Up, down, left and right as {row, column}, the order findSwapMoves tries them.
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
		aiCanUseWeapon = false;
		aiHasAffordableSkill = false;
		aiTurnActive = false;
		{
			// Each array is one board row; entries not assigned stay 0. Values of 7 become
			// exploding skulls in resetGridToDefault.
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

		actors = new DoublyLinkedList();
		new DoublyLinkedList();
		countdown = 0;
		introPage = 0;
		animTick = 0;
		actChanged = false;
		decaying = false;
		// Two sides by five stats, all zero, so offsetsSettled starts true.
		offsets = new int[][] { new int[5], new int[5] };

		offsetsSettled = true;
		tutorialStep = 0;
		hintTick = 0;
		blinkPhase = 0;
		talkVisible = false;
		// Dialog lines wrap at 208 pixels. With revealSpeed 15, a full line takes 14 updates to
		// appear (15 * 14 = 210).
		lineWidth = 208;
		lineIndex = 0;
		lineDone = false;
		talkY = 0;
		revealSpeed = 15;

		menuItems = new String[] { "继续游戏", "保存游戏", "声音设置", "游戏帮助", "主菜单" };
		pauseMenuIndex = 0;
		menuMode = 0;
		soundOnSelected = false;
	}

	/**
	 * Starts a battle. battleType picks the mode, level is kept as riddleIndex, enemyType picks
	 * the opponent for modes 0 and 2 and its portrait, and background picks the fightBack image.
	 */
	public final void enterBattle(
			int battleType, int level, int enemyType, int background) {
		isDuel = false;
		// battle type 4 is a duel played as a normal battle
		if (battleType == 4) {
			battleType = 0;
			isDuel = true;
		}
		// This must be set before portraitImages is loaded, because that file name indexes
		// GameData2.portraits by enemyId.
		enemyId = enemyType;
		System.out.println("enemyId = " + enemyId + "------------------------------");
		backgroundIndex = background;
		// A fresh list drops labels left from a previous battle. showFloatingText needs it before
		// the start message below.
		floatingTexts = new DoublyLinkedList();
		battleMode = battleType;
		this.riddleIndex = level;
		// Images load before the grid is built, because the grid builders copy gemImages and
		// bodyImages into a table for every cell.
		gemImages = new Image[8];
		for (int i = 0; i < gemImages.length; i++)
			gemImages[i] = UiUtil.loadImage("/a" + i + ".png");
		bodyImages = new Image[8];
		for (int i = 0; i < bodyImages.length; i++)
			bodyImages[i] = UiUtil.loadImage("/b" + i + ".png");
		attributeImages = new Image[5];
		for (int i = 0; i < attributeImages.length; i++)
			attributeImages[i] = UiUtil.loadImage("/attribute" + i + ".png");

		handImages = new Image[2];
		handImages[0] = UiUtil.loadImage("/leftHand.png");
		handImages[1] = UiUtil.loadImage("/rightHand.png");
		UiUtil.loadImage("/a5.png");
		portraitImages = new Image[2];
		portraitImages[0] = UiUtil.loadImage("/tx1.png");
		portraitImages[1] = UiUtil.loadImage(
				"/enemyTx" + GameData2.portraits[enemyId] + ".png");

		separatorImage = UiUtil.loadImage("/semi.png");
		numberImage = UiUtil.loadImage("/num09.png");
		smallNumberImage = UiUtil.loadImage("/num04.png");
		UiUtil.loadImage("/fangyu.png");

		hpBarImage = UiUtil.loadImage("/hp.png");
		smallGemBrightImage = UiUtil.loadImage("/smallGemBright.png");
		smallGemDarkImage = UiUtil.loadImage("/smallGemDark.png");
		playerInfoImage = UiUtil.loadImage("/playerInformation.png");
		enemyInfoImage = UiUtil.loadImage("/enemyInformation.png");
		playerMagicBottleImage = UiUtil.loadImage("/playerMagicBottle.png");
		enemyMagicBottleImage = UiUtil.loadImage("/enemyMagicBottle.png");
		bigActImage = UiUtil.loadImage("/bigAct.png");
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
		// The background index chooses the scene image the weapon and magic fights draw.
		fightBackImage = UiUtil.loadImage(
				"/fightBack" + backgroundIndex + ".png");

		Image[] uiImages = new Image[1];
		uiImages[0] = UiUtil.loadImage("/ui.png");
		// The riddle board uses its own background animation.
		if (battleMode != 3) {
			backgroundSprite = new Sprite("/fightBack.anu", uiImages);
		} else {
			backgroundSprite = new Sprite("/RiddleScreenBack.anu", uiImages);
		}

		weaponBackSprite = new Sprite("/weaponBack.anu", uiImages);

		magicBackSprite = new Sprite("/magicBack.anu", uiImages);

		battleWinPanel = new Sprite("/battleWinScreen.anu", uiImages);
		fightBackUpImage = UiUtil.loadImage("/fightBackUp.png");
		fightBackMiddleImage = UiUtil.loadImage("/fightBackMiddle.png");
		UiUtil.loadImage("/fightBackDown.png");
		fightEnemyBackImage = UiUtil.loadImage("/fightEnemyBack.png");
		UiUtil.loadImage("/button.png");
		Image[] menuPanelImages = new Image[1];
		menuPanelImages[0] = UiUtil.loadImage("/ui.png");
		menuPanelSprite = new Sprite("/battleWinScreen.anu", menuPanelImages);

		menuItemBackImage = UiUtil.loadImage("/menuStringBack.png");
		Image[] cursorImages = new Image[1];
		cursorImages[0] = UiUtil.loadImage("/menuSelect.png");
		cursorSprite = new Sprite("/menuSelect.anu", cursorImages);

		cursorSprite.setPosition(120, 75);
		// The index of each sprite is the clearEffect value drawn for a cell; entry 3 is the gem
		// change animation.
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
		// Stat icons for the stat change list in the magic fight, one per stat index.
		skillImages = new Image[5];
		for (int i = 0; i < skillImages.length; i++)
			skillImages[i] = UiUtil.loadImage("/attribute_" + i + ".png");

		Image[] deadImages = new Image[1];
		deadImages[0] = separatorImage;
		new Sprite("/dead.anu", deadImages);

		// The particles carry cleared gems to the HUD.
		particles = new ParticleSystem();
		particles.init();
		random = new Random();
		random.setSeed(System.currentTimeMillis());
		// The board is fixed at 8 by 8, and several loops below also use 8 or 7 directly as
		// bounds.
		colCount = 8;
		rowCount = 8;
		cells = new Gem[rowCount][colCount];

		// The duel's scripted steps aim at fixed cells such as row 2, column 1, which rely on this
		// layout. Riddles load their stored layout, and other battles start from a random grid
		// with no ready runs.
		if (isDuel) {
			resetGridToDefault();
		} else if (battleMode != 3) {
			fillGridRandom();
		} else {
			loadGridLayout(riddleIndex);
		}
		// These arrays are static, so leftovers from an earlier battle are cleared here.
		hpChange[0] = 0;
		hpChange[1] = 0;
		damageDealt[0] = 0;
		damageDealt[1] = 0;
		// The player side is built from GameData.battle. Mode 3 has no opponent and leaves
		// players[1] null; the mode-3 checks here and in render keep the HUD and the animation
		// setup away from it.
		players = new BattleUnit[2];
		players[0] = new BattleUnit(GameData.battle);
		if (battleMode == 0 || battleMode == 2) {
			players[1] = new BattleUnit(enemyId);
		} else if (battleMode == 1) {
			players[1] = new BattleUnit(ChallengeScreen.enemyIds[levelIndex]);
		}
		if (battleMode != 3) {
			players[0].animation.flags = 1;
			players[0].animation.setPosition(
					GameConstants.playerHomeX, GameConstants.playerHomeY);
			players[1].animation.setPosition(
					GameConstants.enemyHomeX, GameConstants.enemyHomeY);
		}
		// Every non-riddle battle opens with the player's move; the riddle branch below sets
		// activeSide directly.
		if (battleMode != 3) {
			resetActiveSide();
		}
		// Picks the first state: 13 starts a turn for modes 0 and 2, the duel enters the tutorial
		// at 19, challenges load their first stage at 17, and riddles go straight to board input
		// at 0. Only modes 0, 2 and 3 reach the start label. The duel and challenge branches
		// return before it, and any other mode returns with gameState unchanged.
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
				introText = new ScrollingText(140, 320,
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
				activeSide = 0;
				gameState = 0;
				startMsg = "解谜开始";
			}
		}
		showFloatingText(startMsg, 120, 160);
	}

	/**
	 * Draws one frame in layers, later layers covering earlier ones: background, soft key labels,
	 * HUD, grid, the overlay of the current state, damage numbers, floating labels, particles,
	 * tutorial hints and the dialog.
	 */
	public final void render(Graphics graphics) {
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		backgroundSprite.setPosition(0, 0);
		backgroundSprite.draw(graphics);

		graphics.setColor(255, 255, 255);
		// The right soft key label changes while the skill or weapon menu is open (states 8 and
		// 10).
		if (gameState != 10 && gameState != 8) {
			UiUtil.drawSoftKeys(graphics, "确定", "菜单");
		} else {
			UiUtil.drawSoftKeys(graphics, "确定", "返回");
		}

		// Riddle mode shows two lines of text instead of the HUD, which needs both players.
		if (battleMode != 3) {
			drawBattleHud(graphics);
		} else {
			graphics.setColor(255, 255, 255);
			graphics.drawString("将所有宝石消除则获得胜利!", 120, 245, 17);
			graphics.drawString("完成一定关卡可获得奖励!", 120, 270, 17);
		}
		// Every non-empty cell is drawn at its own posX and posY. The slide and fall steps
		// therefore animate gems by changing those fields, not by moving them between cells.
		// Exploding skulls use sprite sequence 7; every other type uses the sequence equal to its
		// type.
		for (int row = 0; row < cells.length; row++) {
			for (int col = 0; col < cells[0].length; col++) {
				if (cells[row][col].type != -1) {
					if (cells[row][col].type == 6 && cells[row][col].level == 1) {
						cells[row][col].sprite.setPosition(cells[row][col].posX, cells[row][col].posY);
						cells[row][col].sprite.setSequence(7);
						cells[row][col].sprite.draw(graphics);
						// A playingAnimation cell advances its sprite one frame per draw. The flag is
						// cleared when the last frame is reached, and advance still runs once more
						// on that frame.
						if (cells[row][col].playingAnimation) {
							if (cells[row][col].sprite.model.frame == cells[row][col].sprite.model.frameCount - 1) {
								cells[row][col].playingAnimation = false;
							}
							cells[row][col].sprite.advance();
						}
					} else {
						cells[row][col].sprite.setPosition(cells[row][col].posX, cells[row][col].posY);
						cells[row][col].sprite.setSequence(cells[row][col].type);
						cells[row][col].sprite.draw(graphics);
						if (cells[row][col].playingAnimation) {
							if (cells[row][col].sprite.model.frame == cells[row][col].sprite.model.frameCount - 1) {
								cells[row][col].playingAnimation = false;
							}
							cells[row][col].sprite.advance();
						}
					}
				}
			}
		}
		// Overlay for the current state; states not listed here draw nothing extra.
		switch (gameState) {
			case 0:
				drawSwap(graphics);
				break;
			case 2:
				drawClear(graphics);
				break;
			case 5:
				drawFall(graphics);
				break;
			case 6:
				drawSelectGem(graphics);
				break;
			case 7:
				drawChangeGem(graphics);
				break;
			case 8:
				drawSkillMenu(graphics);
				break;
			case 9:
				drawResultScreen(graphics);
				break;
			case 10:
				drawWeaponAttack(graphics);
				break;
			case 15:
				drawActiveEffects(graphics);
				break;
			case 17:
				drawStageIntro(graphics);
				break;
			case 18:
				drawMagicFight(graphics);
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
		drawDamageNumbers(graphics);
		drawFloatingTexts(graphics);

		this.particles.draw(graphics);
		// Tutorial hints draw over everything except the pause menu.
		if (gameState != 25) {
			drawTutorial(graphics);
		}
		if (gameState == 21) {
			drawTalk(graphics);
		}
	}

	/**
	 * Advances one frame: first the handler for gameState, then the timers shared by every state,
	 * then KeyState.reset.
	 */
	public final void update() {
		// consumeKey is evaluated before isDuel, so this key is consumed every frame even outside
		// a duel. In a duel it ends the battle as a win, going to state 9 with tutorialStep set to
		// 51.
		if (KeyState.consumeKey(KeyState.NUM0_PRESSED) && isDuel) {
			tutorialStep = 51;
			playerWon = true;
			gameState = 9;
		}
		switch (gameState) {
			case 0:
				// While it is the opponent's move and no action is planned yet, runAiTurn picks
				// one. A swap choice leaves gameState at 0, so updateSwap below starts playing it
				// in the same frame.
				if (activeSide == 1 && !aiTurnActive) {
					runAiTurn();
				} else if (swapStep == 0 && battleMode != 3) {
					// Menu keys are read only between swaps and never on the riddle board.
					if (KeyState.consumeKey(KeyState.NUM7_PRESSED)) {
						gameState = 8;
					}
					if (KeyState.consumeKey(KeyState.NUM9_PRESSED)) {
						gameState = 10;
					}
					if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) {
						gameState = 25;
					}
				}
				// Rechecked because a menu key above may have just left state 0.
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
				startFall();
				break;
			case 4:
				prepareFall();
				break;
			case 5:
				updateFall();
				break;
			case 6:
				updateSelectGem();
				break;
			case 7:
				updateChangeGem();
				break;
			case 8:
				handleSkillInput();
				break;
			case 9:
				handleResultInput();
				break;
			case 10:
				updateWeaponAttack();
				break;
			case 11:
				checkBattleEnd();
				break;
			case 12:
				endAction();
				break;
			case 13:
				startTurn();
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
				updateMagicFight();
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
		// These run in every state, so HP offsets, labels, particles and the magic and energy
		// offsets keep counting down during menus and fights.
		updateDamageEffects();
		updateFloatingTexts();
		particles.update();
		decayEnergyOffsets();
		decayStatOffsets();
		// The reset comes after all handlers, so each of them reads the same frame's keys.
		KeyState.reset();
	}

    /**
     * 绘制战斗HUD
     */
    private void drawBattleHud( Graphics g )
    {
    	// The opponent's panel sits at the top of the screen and the player's at y 228.
    	g.drawImage( playerInfoImage, 0, 228, Graphics.TOP | Graphics.LEFT );    	
        g.drawImage( enemyInfoImage, 0, 0, Graphics.TOP
                | Graphics.LEFT );//将其绘画到（0,0）位置

		// Player HP as current over maximum. The shown value is hp + hpChange, clamped to 0.
		UiUtil.drawScore( g, numberImage, separatorImage,
				players[0].hp + hpChange[0] < 0 ? 0 : players[0].hp
						+ hpChange[0], players[0].maxHp, GameConstants.playerHpX,
				GameConstants.playerHpY, Graphics.TOP | Graphics.LEFT, 0 ); //HP的数字

        // Five magic values, one row per kind, spaced playerStatSpacing apart.
        for( int i = 0; i < 5; i++ )
        {
            // The shown magic is magic minus its animation offset, clamped to 0 rather than
            // shown negative.
            UiUtil.drawNumber( g, numberImage,
                    players[0].magic[i] - animOffsets[0][i] < 0 ? 0
                            : players[0].magic[i] - animOffsets[0][i], GameConstants.playerStatX,
                    GameConstants.playerStatY + i * GameConstants.playerStatSpacing,
                    Graphics.TOP | Graphics.LEFT, 0 );//列出素质数字，5行
        }

        for( int i = 0; i < 5; i++ )//5行
        {
            g.setColor( attributeColors[i] );
            // Bar length is GameConstants.playerBarWidth scaled by shown stat over getMaxMagic(i).
            // getMaxMagic must not return 0, or the integer division throws ArithmeticException.
            g.fillRect( GameConstants.playerBarX, GameConstants.playerBarY + i * GameConstants.playerBarSpacing, GameConstants.playerBarWidth
                    * ( players[0].magic[i] - animOffsets[0][i] ) / players[0].getMaxMagic( i ), GameConstants.playerBarHeight );
        }

        // The opponent's bars use the same scaling with its own GameConstants sizes.
        for( int i = 0; i < 5; i++ )
        {
            g.setColor( attributeColors[i] );
            /*敌方属性条*/
            g.fillRect( GameConstants.enemyBarX, GameConstants.enemyBarY + i * GameConstants.enemyBarSpacing, GameConstants.enemyBarWidth
                    * ( players[1].magic[i] - animOffsets[1][i] ) / players[1].getMaxMagic( i ), GameConstants.enemyBarHeight );
        }

        // Bottle frames are drawn after the bars, so they sit on top of them.
        for( int i = 0; i < 5; i++ )
        {
            g.drawImage( playerMagicBottleImage, GameConstants.playerBarX, GameConstants.playerBarY + i * GameConstants.playerBarSpacing, Graphics.TOP | Graphics.LEFT );
        }

        blinkTick++;

        if( blinkTick > 1000 )
            blinkTick = 0;

        for( int i = 0; i < 5; i++ )
        {
            // The full-stat icon shows only when the shown stat equals getMaxMagic(i), and only
            // on two frames out of every four (blinkTick % 4 of 0 or 1).
            if( blinkTick % 4 <= 1 && players[0].magic[i] - animOffsets[0][i] == players[0].getMaxMagic( i ) ) {
                g.drawImage( playerFullMagicImage, GameConstants.playerFullMagicX, GameConstants.playerFullMagicY + i * 13,
                        Graphics.TOP | Graphics.LEFT );
            }
        }
        for( int i = 0; i < 5; i++ )
        {
            g.drawImage( enemyMagicBottleImage, GameConstants.enemyBarX, GameConstants.enemyBarY + i * GameConstants.enemyBarSpacing, Graphics.TOP | Graphics.LEFT );
        }
        for( int i = 0; i < 5; i++ )
        {
            if( blinkTick % 4 <= 1 && players[1].magic[i] - animOffsets[1][i] == players[1].getMaxMagic( i ) ) {
                g.drawImage( enemyFullMagicImage, GameConstants.enemyFullMagicX, GameConstants.enemyFullMagicY + i * 9,
                        Graphics.TOP | Graphics.LEFT );
            }
        }
        // The same act image is drawn beside both panels, at the top and at y 228.
        g.drawImage(bigActImage, 194, -4, Graphics.TOP | Graphics.LEFT);         
        g.drawImage(bigActImage, 194, 228, Graphics.TOP | Graphics.LEFT);    
        g.drawImage( portraitImages[0], 0, 230, Graphics.TOP | Graphics.LEFT );
        g.drawImage(playerHpUpImage, -1, 250,Graphics.TOP | Graphics.LEFT);
        // The player HP gauge is 33 pixels tall. The lost share is cut from the top of the image
        // and the rest is drawn lower by the same amount, so the gauge drains from the top. With
        // maxHp 100 and a shown 40, 60 * 33 / 100 = 19 rows are cut and 14 rows are drawn from y
        // 286.
        if (players[0].hp + hpChange[0] >= 0) {
            System.out.println((players[0].maxHp - (players[0].hp + hpChange[0])) * 33 /  players[0].maxHp);
            g.drawRegion(playerHpImage,0,(players[0].maxHp - (players[0].hp + hpChange[0])) * 33 /  players[0].maxHp, 35, 33-(players[0].maxHp - (players[0].hp + hpChange[0])) * 33 /  players[0].maxHp,0,0,267 + (players[0].maxHp - (players[0].hp + hpChange[0])) * 33 /  players[0].maxHp, Graphics.TOP | Graphics.LEFT);  
        }
        // The head frame is drawn over the gauge and the portrait.
        g.drawImage(playerHeadBackImage, 0, 228, Graphics.TOP | Graphics.LEFT);
         /* 数值 */

		UiUtil.drawScore( g, numberImage, separatorImage,
				players[0].hp + hpChange[0], players[0].maxHp,
				GameConstants.playerHpX, GameConstants.playerHpY, Graphics.TOP | Graphics.LEFT, 0 );
        
         // The opponent's bar is cut to a width of shown HP * image width / maxHp; for example, 50
         // of 200 HP on an 80-pixel image gives 20 pixels. It is skipped while the shown value is
         // negative.
         if (players[1].hp + hpChange[1] >= 0) {  
        	 System.out.println( "hp = " + (players[1].hp + hpChange[1]));
        	 System.out.println( "battlers[ENEMY].hp = " + players[1].hp );
        	 System.out.println( "hpChange[1] = " + hpChange[1] );
             g.drawRegion( hpBarImage, 0, 0,
                      (players[1].hp + hpChange[1]) * hpBarImage.getWidth() /players[1].maxHp,
                     12, 0, 0, 0 + GameConstants.enemyHudOffsetY,
                     Graphics.TOP | Graphics.LEFT );
             
         }
         
         // The opponent's HP number is clamped at 0 like the player's.
         UiUtil.drawScore( g, numberImage, separatorImage,
                 players[1].hp + hpChange[1] < 0 ? 0 : players[1].hp + hpChange[1],
         		players[1].maxHp, GameConstants.enemyHpX, GameConstants.enemyHpY, Graphics.TOP | Graphics.LEFT, 0 ); 
         
         /*敌方*/
         g.drawImage( portraitImages[1], 0, 12 + GameConstants.enemyHudOffsetY, Graphics.TOP
                 | Graphics.LEFT );
         g.drawImage( enemyHeadBackImage, 0, 0 + GameConstants.enemyHudOffsetY, Graphics.TOP
                 | Graphics.LEFT );
      /* 素质数字 */
         for( int i = 0; i < 5; i++ )
         {
             // Opponent magic values, shown as magic minus its offset and clamped at 0 like the
             // player's.
             UiUtil.drawNumber( g, numberImage,
                     players[1].magic[i] - animOffsets[1][i] < 0 ? 0
                             : players[1].magic[i] - animOffsets[1][i],/*数字 */
                             GameConstants.enemyStatX, GameConstants.enemyStatY + i * GameConstants.enemyStatSpacing,/*数字的位置*/
                             Graphics.TOP | Graphics.LEFT, 0 );

         }
         /*我方图腾数值*/
         UiUtil.drawNumber(g, numberImage, players[0].energy - energyAnimOffsets[0] < 0 ? 0 : players[0].energy - energyAnimOffsets[0], GameConstants.playerEnergyX, GameConstants.playerEnergyY, Graphics.TOP
                 | Graphics.LEFT, 0);
         /* 敌方图腾数值 */
         UiUtil.drawNumber(g, numberImage,  players[1].energy - energyAnimOffsets[1] < 0 ? 0 : players[1].energy - energyAnimOffsets[1], GameConstants.enemyEnergyX, GameConstants.enemyEnergyY, Graphics.TOP
                 | Graphics.LEFT, 0);
    }

    /**
     * True when the cell is part of a horizontal or vertical run of three or more. An empty cell
     * never counts, because countRuns then returns 1 for both.
     */
    private boolean hasMatch( int x, int y )
    {        
        int[] match = countRuns( x, y );

        if( match[0] >= 3 || match[1] >= 3 )
            return true;
        return false;
    }
    
    /**
     * Returns the {horizontal, vertical} lengths of the same-type run through cells[x][y], where x
     * is the row and y the column. For example, row types 4, 2, 2, 2, 5 with y on the middle 2
     * give a horizontal length of 3.
     */
    private int[] countRuns( int x, int y )
    {
        int i;
        //该宝石所在横行和纵列上同色宝石的数目
        int[] match = new int[] { 0, 0 };// 数组初始化，把元素数值全部置为0
        int len;

        // 在横向上查找
        len = 1;	/* 长度为1 */

        // Walks left, then right, while the type matches; the cell itself counts as 1.
        for( i = 1; y - i >= 0 && y - i < cells[0].length && cells[x][y - i].type == cells[x][y].type
                && cells[x][y].type != -1; i++ )
            len++;

        for( i = 1; y + i >= 0 && y + i < cells[0].length && cells[x][y + i].type == cells[x][y].type
                && cells[x][y].type != -1; i++ )
            len++;

        match[0] = len;//有几个这样的颜色的宝石

        // 在纵向上查找
        len = 1;

        // The same walk up and down the column gives the vertical length.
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
    private void updateSelectGem()
    {
        // Two-step handshake. The first call only clears selectedGem and enters phase 1, so no key
        // is read on that frame. Later calls poll until a gem is confirmed, then reset to phase 0,
        // set scriptRunning and switch gameState to 8.
        if( selectPhase == 0 )
        {
            selectedGem = null;
            selectPhase = 1;
            return;
        }
        if( selectPhase == 1 )
        {
            selectedGem = pollCursorSelection();

            if( selectedGem != null )
            {
                selectPhase = 0; /* 重置选择阶段 */
                // scriptRunning lets runScript go on from the line after SELECTGEM when state 8
                // calls it again.
                scriptRunning = true;
                gameState = 8;
            }
        }
    }

    /**
     * State 6 shows only the cursor over the board.
     */
    private void drawSelectGem( Graphics g)
    {
        drawCursor( g );
    }
    /**
     * 负责更新游戏逻辑中的取选择宝石项目（光标）等
     * 
     * @return 返回此刻确认选择的宝石。如果没有确认，则返回null
     */
    private Point pollCursorSelection()
    {    	
        if( isDuel == true )
        {
            // Duel mode runs a scripted sequence keyed by tutorialStep. Step 20 allows free movement
            // until the cursor reaches row 2, column 1, then sets step 21 and gameState 19. Step
            // 22 accepts only the confirm key at the current spot. Steps 28 and 31 allow movement
            // but return a selection only when confirm is pressed on row 2, column 2 or row 2,
            // column 4. Any other step ignores input and returns null.
            if (tutorialStep == 20)
            {
                // Only one key is taken per call, in the order up, down, left, right, and the
                // cursor is clamped to the grid edges.
                if( KeyState.consumeKey( INPUT_UP ))
                {/* 上 */
                    cursorCell.x--;/*cursorCell 当前宝石行列*/

                    if( cursorCell.x < 0 )
                        cursorCell.x = 0;
                } else if( KeyState.consumeKey( INPUT_DOWN ))
                {/* 下 */
                    cursorCell.x++;

                    if( cursorCell.x > cells.length - 1 )
                        cursorCell.x = cells.length - 1;
                } else if( KeyState.consumeKey( INPUT_LEFT ))
                {/* 左 */
                    cursorCell.y--;

                    if( cursorCell.y < 0 )
                        cursorCell.y = 0;
                } else if( KeyState.consumeKey( INPUT_RIGHT ))
                    {/* 右 */
                    cursorCell.y++;

                    if( cursorCell.y > cells[0].length - 1 )
                        cursorCell.y = cells[0].length - 1;
                }
                
                           
                // Reaching the flashing cell ends step 20 without returning a selection; state 19
                // then opens the next dialog.
                if (cursorCell.x == 2 && cursorCell.y == 1)
                {
                    tutorialStep = 21;
                    gameState = 19;
                }
    
            }
            else if ( tutorialStep == 22 )
            {
                // Step 22 ignores movement and takes confirm at the current cell, which step 20
                // left at row 2, column 1.
                if( KeyState.consumeKey( INPUT_FIRE ))
                {
                   Point unit = new Point();/* 用它来表示当前光标所指宝石 */
                   unit.x = cursorCell.x;
                   unit.y = cursorCell.y;/* 具体表示在第几行和第几列 */
                   tutorialStep = 23;  
                   gameState = 19; 
                   return unit;
                }
            }
            else if ( tutorialStep == 28 )
            {
                if( KeyState.consumeKey( INPUT_UP ))
                {
                    cursorCell.x--;/*cursorCell 当前宝石行列*/

                    if( cursorCell.x < 0 )
                        cursorCell.x = 0;
                } else if( KeyState.consumeKey( INPUT_DOWN ))
                {
                    cursorCell.x++;

                    if( cursorCell.x > cells.length - 1 )
                        cursorCell.x = cells.length - 1;
                } else if( KeyState.consumeKey( INPUT_LEFT ))
                {/* 左 */
                    cursorCell.y--;

                    if( cursorCell.y < 0 )
                        cursorCell.y = 0;
                } else if( KeyState.consumeKey( INPUT_RIGHT ))
                {/* 右 */
                    cursorCell.y++;

                    if( cursorCell.y > cells[0].length - 1 )
                        cursorCell.y = cells[0].length - 1;
                } else if( KeyState.consumeKey( INPUT_FIRE ))
                {
                    // Confirm anywhere else is read and ignored, so the cursor must be on row 2,
                    // column 2.
                    if (cursorCell.x == 2 && cursorCell.y == 2)
                    {
                        Point unit = new Point();/* 用它来表示当前光标所指宝石 */
                        unit.x = cursorCell.x;
                        unit.y = cursorCell.y;/* 具体表示在第几行和第几列 */
                        return unit;
                    }
                }
            }
            else if ( tutorialStep == 31 )
            {
                if( KeyState.consumeKey( INPUT_UP ))
                {
                    cursorCell.x--;/*cursorCell 当前宝石行列*/

                    if( cursorCell.x < 0 )
                        cursorCell.x = 0;
                } else if( KeyState.consumeKey( INPUT_DOWN ))
                {
                    cursorCell.x++;

                    if( cursorCell.x > cells.length - 1 )
                        cursorCell.x = cells.length - 1;
                } else if( KeyState.consumeKey( INPUT_LEFT ))
                {/* 左 */
                    cursorCell.y--;

                    if( cursorCell.y < 0 )
                        cursorCell.y = 0;
                } else if( KeyState.consumeKey( INPUT_RIGHT ))
                {/* 右 */
                    cursorCell.y++;

                    if( cursorCell.y > cells[0].length - 1 )
                        cursorCell.y = cells[0].length - 1;
                } else if( KeyState.consumeKey( INPUT_FIRE ))
                {
                    // The same rule for step 31, with the target on row 2, column 4.
                    if (cursorCell.x == 2 && cursorCell.y == 4)
                    {
                        Point unit = new Point();/* 用它来表示当前光标所指宝石 */
                        unit.x = cursorCell.x;
                        unit.y = cursorCell.y;/* 具体表示在第几行和第几列 */
                        return unit;
                    }
                }
            }
            
        }
        else 
        {
        
        // Outside the duel, the four directions and confirm share one else-if chain, so a call
        // moves the cursor or confirms, never both.
        if( KeyState.consumeKey( INPUT_UP ))
            {
                cursorCell.x--;/*cursorCell 当前宝石行列*/

                if( cursorCell.x < 0 )
                    cursorCell.x = 0;
            } else if( KeyState.consumeKey( INPUT_DOWN ))
            {
                cursorCell.x++;

                if( cursorCell.x > cells.length - 1 )
                    cursorCell.x = cells.length - 1;
            } else if( KeyState.consumeKey( INPUT_LEFT ))
            {/* 左 */
                cursorCell.y--;

                if( cursorCell.y < 0 )
                    cursorCell.y = 0;
            } else if( KeyState.consumeKey( INPUT_RIGHT ))
            {/* 右 */
                cursorCell.y++;

                if( cursorCell.y > cells[0].length - 1 )
                    cursorCell.y = cells[0].length - 1;
            } else if( KeyState.consumeKey( INPUT_FIRE ))
            {
                // A new Point is returned so the caller's copy stays fixed while cursorCell
                // keeps moving.
                Point unit = new Point();/* 用它来表示当前光标所指宝石 */
                unit.x = cursorCell.x;
                unit.y = cursorCell.y;/* 具体表示在第几行和第几列 */
                return unit;
            }
        
        }
        // null means nothing was confirmed on this call.
        return null;
    }

    /**
     * 在光标所指的宝石上画选框
     * @param g
     */
    private void drawCursor( Graphics g )
    {
        // The cell's column gives the x position and its row the y position.
        g.drawImage( gemSelectImage, GameConstants.boardX + cursorCell.y * UiMetrics.itemWidth,
                GameConstants.boardY + cursorCell.x * UiMetrics.itemHeight, Graphics.TOP | Graphics.LEFT );
    }

    /**
     * Swap state machine, advanced once per frame by swapStep. For side 0, tick 0 picks the
     * first gem and tick 1 picks a neighbour with a direction key. Tick 2 either starts the move
     * or shows the refusal for 20 frames and returns to tick 0. Tick 3 slides both gems. Any other
     * side arrives with both swapGems already set and jumps straight from tick 0 to tick 3.
     */
    private void updateSwap()
    {
        if( activeSide == 0 )
        {
            if( swapStep == 0 )
            {
                // The cell under the cursor plays its animation while the first gem is being
                // chosen.
                cells[cursorCell.x][cursorCell.y].playingAnimation = true;
                swapGems[0] = pollCursorSelection();

                if( swapGems[0] != null )
                {
                    System.out.println( "swapGem[0].x = " + swapGems[0].x );
                    System.out.println( "swapGem[0].y = " + swapGems[0].y );
                }

                // A confirmed cell moves to step 1, where a direction key picks the neighbour.
                if( swapGems[0] != null )
                {
                    swapStep = 1;
                }
            } else if( swapStep == 1 )
            {
                // Cleared on every call, so a call without a valid direction leaves no partner.
                swapGems[1] = null;
                cells[cursorCell.x][cursorCell.y].playingAnimation = true;

                // In the duel only the direction the tutorial asks for is accepted: left at step
                // 25, right at steps 28 and 31.
                if( isDuel == true )
                {
                    if( tutorialStep == 25 )
                    {
                        if( KeyState.consumeKey( INPUT_LEFT ))
                        {
                            if( swapGems[0].y - 1 >= 0 )
                                swapGems[1] = new Point( swapGems[0].x, swapGems[0].y - 1 );
                        }
                    }
                    else if( tutorialStep == 28 )
                    {
                        if( KeyState.consumeKey( INPUT_RIGHT ))
                        {
                            if( swapGems[0].y + 1 <= cells.length - 1 )
                                swapGems[1] = new Point( swapGems[0].x, swapGems[0].y + 1 );
                        }
                    }
                    else if( tutorialStep == 31 )
                    {
                        if( KeyState.consumeKey( INPUT_RIGHT ))
                        {
                            if(swapGems[0].y + 1 <= cells.length - 1 )
                                swapGems[1] = new Point( swapGems[0].x, swapGems[0].y + 1 );
                        }
                    }
                }
                else 
                {
                
                	 // One direction per call. A direction that would leave the grid is ignored
                	 // and the step keeps waiting.
                	 if( KeyState.consumeKey( INPUT_UP ))
                     {
                         if( swapGems[0].x - 1 >= 0 )
                             swapGems[1] = new Point( swapGems[0].x - 1, swapGems[0].y );
                     } else if( KeyState.consumeKey( INPUT_DOWN ))
                     {
                         if( swapGems[0].x + 1 <= cells.length - 1 )
                             swapGems[1] = new Point( swapGems[0].x + 1, swapGems[0].y );
                     } else if( KeyState.consumeKey( INPUT_LEFT ))
                     {
                         if( swapGems[0].y - 1 >= 0 )
                             swapGems[1] = new Point( swapGems[0].x, swapGems[0].y - 1 );
                     } else if( KeyState.consumeKey( INPUT_RIGHT ))
                     {
                         if( swapGems[0].y + 1 <= cells.length - 1 )
                             swapGems[1] = new Point( swapGems[0].x, swapGems[0].y + 1 );
                     }
                }
                
                System.out.println( "-----swapGem[0].x = " + swapGems[0].x );
                System.out.println( "-----swapGem[0].y = " + swapGems[0].y );

                if( swapGems[1] != null )
                {
                    System.out.println( "-----swapGem[1].x = " + swapGems[1].x );
                    System.out.println( "-----swapGem[1].y = " + swapGems[1].y );
                }

                if( swapGems[1] != null )
                {

                    // A partner equal to the first gem is dropped and the step keeps waiting.
                    if( swapGems[0].x == swapGems[1].x && swapGems[0].y == swapGems[1].y )
                    {
                        swapGems[1] = null;
                        return;
                    }

                    // The result is kept in swapValid so tick 2 knows whether to slide the gems or
                    // show the refusal.
                    swapValid = trySwap( swapGems[0], swapGems[1] );
                    swapStep = 2;
                }

            } else if( swapStep == 2 )
            {

                if( swapValid )
                {
                    /* 计算交换的方向 */
                    swapDirection = directionBetween( swapGems[0], swapGems[1] );

                    // An action is spent only on an accepted swap; a refused one costs nothing.
                    players[activeSide].actionsLeft--;/* 已使用一次行动 */

                    swapStep = 3;
                } else
                {
                    // swapFrame also times the refusal message; after 20 frames it is cleared and
                    // the first pick starts over.
                    swapFrame++;

                    if( swapFrame >= 20 )
                    {
                        swapFrame = 0;
                        swapStep = 0;
                    }
                }
            } else if( swapStep == 3 )
            {
                // Each frame moves both gems swapSpeed pixels toward each other's cells.
                switch( swapDirection )
                {
                case 0:
                    cells[swapGems[0].x][swapGems[0].y].posY += swapSpeed;
                    cells[swapGems[1].x][swapGems[1].y].posY -= swapSpeed;
                    break;

                case 1:
                    cells[swapGems[0].x][swapGems[0].y].posY -= swapSpeed;
                    cells[swapGems[1].x][swapGems[1].y].posY += swapSpeed;
                    break;

                case 2:
                    cells[swapGems[0].x][swapGems[0].y].posX += swapSpeed;
                    cells[swapGems[1].x][swapGems[1].y].posX -= swapSpeed;
                    break;

                case 3:
                    cells[swapGems[0].x][swapGems[0].y].posX -= swapSpeed;
                    cells[swapGems[1].x][swapGems[1].y].posX += swapSpeed;
                    break;
                }

                // Gems slide for four frames, moving swapSpeed each frame. For example, swapSpeed 6
                // gives 24 pixels before the snap.
                swapFrame++;

                /* 等到swap动画执行的差不多了 */
                if( swapFrame == 4 )
                {
                    /* 更换1，2的类型 */
                    int temp = cells[swapGems[0].x][swapGems[0].y].type;
                    cells[swapGems[0].x][swapGems[0].y].type = cells[swapGems[1].x][swapGems[1].y].type;
                    cells[swapGems[1].x][swapGems[1].y].type = temp;

                    /* 交换level */
                    temp = cells[swapGems[0].x][swapGems[0].y].level;
                    cells[swapGems[0].x][swapGems[0].y].level = cells[swapGems[1].x][swapGems[1].y].level;
                    cells[swapGems[1].x][swapGems[1].y].level = temp;

                    cells[swapGems[0].x][swapGems[0].y].posX = GameConstants.boardX + swapGems[0].y
                            * UiMetrics.itemWidth;
                    cells[swapGems[0].x][swapGems[0].y].posY = GameConstants.boardY + swapGems[0].x
                            * UiMetrics.itemHeight;
                    cells[swapGems[1].x][swapGems[1].y].posX = GameConstants.boardX + swapGems[1].y
                            * UiMetrics.itemWidth;
                    cells[swapGems[1].x][swapGems[1].y].posY = GameConstants.boardY + swapGems[1].x
                            * UiMetrics.itemHeight;

                    swapFrame = 0;
                    swapStep = 0;
                    gameState = 1; /* 此次交换结束 */
                }
            }
        } else
        {
            // Here swapGems must already hold two cells before tick 0. No input is read and no
            // match test is made on this path.
            if( swapStep == 0 )
            {
                // No input and no match test here: the swap came from findSwapMoves, which only
                // returns swaps that make a run.
                swapDirection = directionBetween( swapGems[0], swapGems[1] );
                players[activeSide].actionsLeft--;
                swapStep = 3;
            } else if( swapStep == 3 )
            {
                switch( swapDirection )
                {
                case 0:
                    cells[swapGems[0].x][swapGems[0].y].posY += swapSpeed;
                    cells[swapGems[1].x][swapGems[1].y].posY -= swapSpeed;
                    break;

                case 1:
                    cells[swapGems[0].x][swapGems[0].y].posY -= swapSpeed;
                    cells[swapGems[1].x][swapGems[1].y].posY += swapSpeed;
                    break;

                case 2:
                    cells[swapGems[0].x][swapGems[0].y].posX += swapSpeed;
                    cells[swapGems[1].x][swapGems[1].y].posX -= swapSpeed;
                    break;

                case 3:
                    cells[swapGems[0].x][swapGems[0].y].posX -= swapSpeed;
                    cells[swapGems[1].x][swapGems[1].y].posX += swapSpeed;
                    break;
                }

                swapFrame++;

                /* 等到swap动画执行的差不多了 */
                if( swapFrame == 4 )
                {
                    /* 更换1，2的类型 */
                    int temp = cells[swapGems[0].x][swapGems[0].y].type;
                    cells[swapGems[0].x][swapGems[0].y].type = cells[swapGems[1].x][swapGems[1].y].type;
                    cells[swapGems[1].x][swapGems[1].y].type = temp;

                    /* 交换level */
                    temp = cells[swapGems[0].x][swapGems[0].y].level;
                    cells[swapGems[0].x][swapGems[0].y].level = cells[swapGems[1].x][swapGems[1].y].level;
                    cells[swapGems[1].x][swapGems[1].y].level = temp;

                    cells[swapGems[0].x][swapGems[0].y].posX = GameConstants.boardX + swapGems[0].y
                            * UiMetrics.itemWidth;
                    cells[swapGems[0].x][swapGems[0].y].posY = GameConstants.boardY + swapGems[0].x
                            * UiMetrics.itemHeight;
                    cells[swapGems[1].x][swapGems[1].y].posX = GameConstants.boardX + swapGems[1].y
                            * UiMetrics.itemWidth;
                    cells[swapGems[1].x][swapGems[1].y].posY = GameConstants.boardY + swapGems[1].x
                            * UiMetrics.itemHeight;

                    swapFrame = 0;
                    swapStep = 0;
                    gameState = 1; /* 此次交换结束 */
                }
            }            
        }
    }
    //绘画交换过程中的动画 -- 选中宝石四周的箭头闪动
    private void drawSwap( Graphics g )
    {
        // Step 0 draws the cursor, step 1 draws four arrows around the chosen gem, and step 2
        // shows the refusal text.
        if( swapStep == 0 )
        {
            drawCursor( g );
        } else if( swapStep == 1 )
        {
            // arrowTick cycles from 0 to 5. arrowPhase is 1 for ticks 0 and 1, which pushes the
            // arrows 3 pixels outward.
            arrowTick++;
            if( arrowTick == 6 )
                arrowTick = 0;

            arrowPhase = arrowTick >= 2 ? 0 : 1;
             g.drawImage( selectGemLeftImage, -5 + ( arrowPhase % 2 ) * -3
                   + GameConstants.boardX + swapGems[0].y * UiMetrics.itemWidth, 5 + GameConstants.boardY
                   + swapGems[0].x * UiMetrics.itemHeight, Graphics.TOP | Graphics.LEFT );
             g.drawImage( selectGemUpImage, 5 + GameConstants.boardX + swapGems[0].y * UiMetrics.itemWidth,
                   -5 + ( arrowPhase % 2 ) * -3 + GameConstants.boardY + swapGems[0].x
                           * UiMetrics.itemHeight, Graphics.TOP | Graphics.LEFT );
            
            
            // The right arrow is the left image drawn with transform 2 (TRANS_MIRROR), and the
            // bottom arrow is the up image with transform 1 (TRANS_MIRROR_ROT180).
            g.drawRegion( selectGemLeftImage, 0, 0, selectGemLeftImage.getWidth(), selectGemLeftImage.getHeight(), 2, 
                20+( arrowPhase % 2 ) * 3 + GameConstants.boardX + swapGems[0].y * UiMetrics.itemWidth
                 ,  5 + GameConstants.boardY + swapGems[0].x * UiMetrics.itemHeight, Graphics.TOP | Graphics.LEFT );
             g.drawRegion( selectGemUpImage, 0, 0, selectGemUpImage.getWidth(), selectGemUpImage.getHeight(), 1, /*箭头位置*/
                     5 + GameConstants.boardX + swapGems[0].y * UiMetrics.itemWidth
                 ,  20+( arrowPhase % 2 ) * 3 + GameConstants.boardY + swapGems[0].x * UiMetrics.itemHeight, Graphics.TOP | Graphics.LEFT );
            g.setColor( 255, 0, 0 );
                  
        } else if( swapStep == 2 )
        {
            if( !swapValid )
            {
                g.setColor( 0xff0000 );
                // The text rises one pixel per frame as swapFrame counts up, from y 100 to y 81,
                // before tick 0 resumes.
                g.drawString( "不能交换", 120, 100 - swapFrame, Graphics.TOP | Graphics.HCENTER );
            }
        }
    }
    /**
     * Tests a swap without keeping it. Only the two types are exchanged, each cell is checked with
     * hasMatch, and the types are exchanged back on both paths, so the board is unchanged and only
     * the answer is returned. Levels stay put, which the test does not need since runs compare
     * types only.
     */
    private boolean trySwap( Point pos1, Point pos2 )
    {	
        int temp = cells[pos1.x][pos1.y].type;
        cells[pos1.x][pos1.y].type = cells[pos2.x][pos2.y].type;
        cells[pos2.x][pos2.y].type = temp;		
		
        // Refused when neither cell ends up in a run of three.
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

	/**
	 * Direction in which pos1 moves to reach pos2, with x as the row. For pos1 (3, 4) and pos2 (4,
	 * 4), dx is -1 and the result is 0, which moves pos1 down. Rows are compared before columns.
	 * Equal points give -1, for which updateSwap's slide moves nothing.
	 */
	private static int directionBetween(Point pos1, Point pos2) {
		int dx = pos1.x - pos2.x;
		int dy = pos1.y - pos2.y;

		if (dx > 0) {
			return 1;
		}

		if (dx < 0) {
			return 0;
		}

		if (dy > 0) {
			return 3;
		}

		if (dy < 0) {
			return 2;
		}

		return -1;
	}

	/**
	 * 消除宝石
	 */
	private void updateClear() {
		// Phase 0 does all the scoring and emptying in one call; phase 1 only waits for the effect
		// animation before the refill. kind holds the type of the group being scored.
		int kind = 0;

		if ((clearPhase) == 0) {
			// A clearEffect of -1 means no effect, so cells not cleared this time draw none.
			for (int row = 0; row < cells.length; row++) {
				for (int col = 0; col < cells[0].length; col++) {
					cells[row][col].clearEffect = -1;
				}
			}

			if (matchGroups != null) {
				System.out.println(new StringBuffer().append("本次消除的组数:")
						.append(matchGroups.size).toString());

				for (int i = 0; i < matchGroups.size; i++) {
					Point[] group = (Point[]) matchGroups.get(i);

					// Scoring is skipped when canScore is off or on the riddle board; the cells
					// are still emptied below.
					if (canScore && (battleMode != 3)) {
						for (int k = 0; k < group.length; k++) {
							// A cell shared with an earlier group in this pass (an L or a cross)
							// is already empty, so the type is read from the cells still filled.
							if (cells[group[k].x][group[k].y].type != -1) {
								kind = cells[group[k].x][group[k].y].type;
							}
						}

						System.out.println(new StringBuffer().append("key = ")
								.append(kind).toString());

						// A run of four or more gives the active side one more action this turn; a
						// run of five still gives only one.
						if (group.length >= 4) {
							System.out.println("额外的行动回合");
							players[activeSide].actionsLeft++;
							showFloatingText("四连消除,获得额外的行动机会", 120, 160);
						}

						if (kind <= 4) {
							// The gain is run length plus the side's level in that kind, capped at
							// getMaxMagic(kind). The animated gain is lowered by the overflow so
							// it shows only what was added. For example, stat 8, cap 10, run 3 and
							// level 1 give 12, clipped to 10, and animOffsets grows by 2.
							players[activeSide].magic[kind] += group.length
									+ players[activeSide].magicLevels[kind];
							animOffsets[activeSide][kind] += group.length
									+ players[activeSide].magicLevels[kind];

							if (players[activeSide].magic[kind] > players[activeSide]
									.getMaxMagic(kind)) {
								animOffsets[activeSide][kind] -= players[activeSide].magic[kind]
										- players[activeSide]
												.getMaxMagic(kind);
								players[activeSide].magic[kind] = players[activeSide]
										.getMaxMagic(kind);
							}

							// One particle per cleared cell flies from 11 pixels into the cell
							// toward this kind's HUD point.
							for (int k = 0; k < group.length; k++) {
								particles.spawn(GameConstants.boardX + group[k].y
										* UiMetrics.itemHeight + 11,
										GameConstants.boardY + group[k].x
												* UiMetrics.itemWidth + 11,
										kind, textPositions[kind + activeSide * 6][0],
										textPositions[kind + activeSide * 6][1],
										10000, activeSide);
							}

							// Each level the side holds in this kind adds one more particle. They
							// cycle through the group's cells and are offset 11 pixels in
							// directionDeltas order; level 0 adds none.
							for (int k = 0; k < players[activeSide].magicLevels[kind]; k++) {
								particles.spawn(GameConstants.boardX
										+ group[k % group.length].y
										* UiMetrics.itemHeight
										+ 11 + directionDeltas[k % 8][0] * 11,
										GameConstants.boardY
												+ group[k % group.length].x
												* UiMetrics.itemWidth + 11
												+ directionDeltas[k % 8][1] * 11, kind,
										textPositions[kind + activeSide * 6][0],
										textPositions[kind + activeSide * 6][1],
										10000, activeSide);
							}
						} else if (kind == 5) { // 增加能量
							// Energy gains have no cap here, unlike magic.
							players[activeSide].energy += group.length
									+ players[activeSide].magicLevels[kind];
							energyAnimOffsets[activeSide] += group.length
									+ players[activeSide].magicLevels[kind];

							for (int k = 0; k < group.length; k++) {
								particles.spawn(GameConstants.boardX + group[k].y
										* UiMetrics.itemHeight + 11,
										GameConstants.boardY + group[k].x
												* UiMetrics.itemWidth + 11,
										kind, textPositions[kind + activeSide * 6][0],
										textPositions[kind + activeSide * 6][1],
										10000, activeSide);
							}

							for (int k = 0; k < players[activeSide].magicLevels[kind]; k++) {
								particles.spawn(GameConstants.boardX
										+ group[k % group.length].y
										* UiMetrics.itemHeight
										+ 11 + directionDeltas[k % 8][0] * 11,
										GameConstants.boardY
												+ group[k % group.length].x
												* UiMetrics.itemWidth + 11
												+ directionDeltas[k % 8][1] * 11, kind,
										textPositions[kind + activeSide * 6][0],
										textPositions[kind + activeSide * 6][1],
										10000, activeSide);
							}
						} else if (kind == 6) { // 骷髅
							// Each skull in the run queues damage against the other side: 1 for a
							// plain skull, 5 for an exploding one. An exploding skull also queues
							// every filled neighbour in gemsToRemove.
							for (int k = 0; k < group.length; k++) {
								if ((cells[group[k].x][group[k].y].type == 6)
										&& (cells[group[k].x][group[k].y].level == 0)) {
									System.out.println("+1骷髅");
									damageDealt[1 - activeSide] += 1;
								} else if ((cells[group[k].x][group[k].y].type == 6)
										&& (cells[group[k].x][group[k].y].level == 1)) {
									System.out.println("+5骷髅");
									damageDealt[1 - activeSide] += 5;

									// Bounds are checked against 0 and 7 directly, the limits of
									// the fixed 8 by 8 grid.
									for (int dir = 0; dir < 8; dir++) {
										if ((group[k].x + directionDeltas[dir][0] >= 0)
												&& (group[k].x + directionDeltas[dir][0] <= 7)
												&& (group[k].y + directionDeltas[dir][1] >= 0)
												&& (group[k].y + directionDeltas[dir][1] <= 7)
												&& (cells[group[k].x
														+ directionDeltas[dir][0]][group[k].y
														+ directionDeltas[dir][1]].type != -1)) {
											gemsToRemove
													.add(new Point(
															group[k].x
																	+ directionDeltas[dir][0],
															group[k].y
																	+ directionDeltas[dir][1]));
										}
									}
								} else {
									damageDealt[1 - activeSide] += 1;
								}
							}
						}
					}

					// The effect is chosen from type and level before they are reset: 2 for gems
					// and energy, 1 for a plain skull, 0 for an exploding skull.
					for (int k = 0; k < group.length; k++) {
						if (cells[group[k].x][group[k].y].type <= 5) {
							cells[group[k].x][group[k].y].clearEffect = 2;
						} else if ((cells[group[k].x][group[k].y].type == 6)
								&& (cells[group[k].x][group[k].y].level == 0)) {
							cells[group[k].x][group[k].y].clearEffect = 1;
						} else if ((cells[group[k].x][group[k].y].type == 6)
								&& (cells[group[k].x][group[k].y].level == 1)) {
							cells[group[k].x][group[k].y].clearEffect = 0;
						}

						// Emptied here, before the animation plays. render skips cells with type
						// -1, and drawClear places the effects on them.
						cells[group[k].x][group[k].y].type = -1;
						cells[group[k].x][group[k].y].level = 0;
					}
				}

				// Emptied so the same groups are not scored twice.
				matchGroups.clear();
			}

			if (gemsToRemove != null) {
				// gemsToRemove.size is read on every pass, so neighbours queued by an exploding
				// skull during this loop are cleared in the same pass, chaining explosions.
				for (int i = 0; i < gemsToRemove.size; i++) {
					System.out.println(new StringBuffer().append("要删除单个宝石的数量:")
							.append(gemsToRemove.size).toString());

					Point pos = (Point) gemsToRemove.get(i);

					// A cell already emptied, by its group or by an earlier queue entry, scores
					// nothing, so a cell queued twice counts once.
					if (canScore && (cells[pos.x][pos.y].type != -1)) {
						if (cells[pos.x][pos.y].type <= 4) {
							(players[activeSide]).magic[cells[pos.x][pos.y].type] += 1;
							animOffsets[activeSide][cells[pos.x][pos.y].type] += 1;
							// The gain here is only one, so a gain past the cap is removed from
							// both the magic value and its offset.
							if ((players[activeSide]).magic[cells[pos.x][pos.y].type] > (players[activeSide])
									.getMaxMagic(cells[pos.x][pos.y].type)) {
								animOffsets[activeSide][cells[pos.x][pos.y].type] -= 1;
								(players[activeSide]).magic[cells[pos.x][pos.y].type] = (players[activeSide])
										.getMaxMagic(cells[pos.x][pos.y].type);
							}

							particles.spawn(GameConstants.boardX + pos.y
									* UiMetrics.itemHeight + 11,
									GameConstants.boardY + pos.x
											* UiMetrics.itemWidth + 11,
									cells[pos.x][pos.y].type,
									textPositions[cells[pos.x][pos.y].type + activeSide
											* 6][0],
									textPositions[cells[pos.x][pos.y].type + activeSide
											* 6][1],
									10000, activeSide);
						} else if (cells[pos.x][pos.y].type == 5) { // 增加能量
							energyAnimOffsets[activeSide] += 1;
							(players[activeSide]).energy += 1;

							particles.spawn(GameConstants.boardX + pos.y
									* UiMetrics.itemHeight + 11,
									GameConstants.boardY + pos.x
											* UiMetrics.itemWidth + 11,
									cells[pos.x][pos.y].type,
									textPositions[cells[pos.x][pos.y].type + activeSide
											* 6][0],
									textPositions[cells[pos.x][pos.y].type + activeSide
											* 6][1],
									10000, activeSide);
						} else if (cells[pos.x][pos.y].type == 6) { // 骷髅
							// Level 1 is the exploding skull: 5 damage, and its filled neighbours
							// are queued too. A skull at any level other than 0 or 1 deals
							// nothing.
							if (cells[pos.x][pos.y].level != 0) {
								if (cells[pos.x][pos.y].level == 1) { // 爆炸骷髅

									System.out.println("爆炸骷髅");

									for (int dir = 0; dir < 8; dir++) {
										if ((pos.x + directionDeltas[dir][0] >= 0)
												&& (pos.x + directionDeltas[dir][0] <= 7)
												&& (pos.y + directionDeltas[dir][1] >= 0)
												&& (pos.y + directionDeltas[dir][1] <= 7)
												&& (cells[pos.x
														+ directionDeltas[dir][0]][pos.y
														+ directionDeltas[dir][1]].type != -1)) {
											gemsToRemove.add(new Point(pos.x
													+ directionDeltas[dir][0], pos.y
													+ directionDeltas[dir][1]));
										}
									}

									damageDealt[1 - activeSide] += 5;
								}
							} else {
								damageDealt[1 - activeSide] += 1;
							}
						}
					}

					// A cell already marked by the group loop keeps that effect.
					if (cells[pos.x][pos.y].clearEffect == -1) {
						if (cells[pos.x][pos.y].type <= 5) {
							cells[pos.x][pos.y].clearEffect = 2;
						} else if ((cells[pos.x][pos.y].type == 6)
								&& (cells[pos.x][pos.y].level == 0)) {
							cells[pos.x][pos.y].clearEffect = 1;
						} else if ((cells[pos.x][pos.y].type == 6)
								&& (cells[pos.x][pos.y].level == 1)) {
							cells[pos.x][pos.y].clearEffect = 0;
						}
					}

					cells[pos.x][pos.y].type = -1;
					cells[pos.x][pos.y].level = 0;
				}

				// Emptied once the whole chain of queued cells has been processed.
				gemsToRemove.clear();
			}

			clearPhase = 1;
		} else if (clearPhase == 1) {
			clearFrame += 1;

			// The wait lasts one full cycle of the frames of effectSprites[3].
			if (clearFrame >= (effectSprites[3].model.frameCount)) {
				clearFrame = 0;

				clearPhase = 0;

				// Once both lists are empty the clear ends. With fallAfterClear off, the script
				// resumes at state 8; otherwise state 3 starts the refill and canScore is switched
				// back on.
				if ((matchGroups.size == 0) && (gemsToRemove.size == 0)) {
					if (!fallAfterClear) {
						scriptRunning = true;
						gameState = 8;
					} else {
						gameState = 3;
						canScore = true;
					}
				}
			}
		}
	}

	/**
	 * 渲染动画
	 */
	private void drawClear(Graphics g) {
		// Phase 0 rewinds every effect to its first frame, so each clear starts its animation from
		// the beginning.
		if ((clearPhase) == 0) {
			effectSprites[0].setSequence(0);
			effectSprites[1].setSequence(0);
			effectSprites[2].setSequence(0);
			effectSprites[3].setSequence(0);
		}

		else if ((clearPhase) == 1) {
			// Plain skull and gem effects are drawn first, so the exploding-skull effects drawn in
			// the second pass sit on top.
			for (int row = 0; row < cells.length; row++) {
				for (int col = 0; col < cells[0].length; col++) {
					if ((cells[row][col].type == -1)
							&& (cells[row][col].clearEffect != -1)
							&& (cells[row][col].clearEffect != 0)) {
						effectSprites[cells[row][col].clearEffect].setPosition(
								(GameConstants.boardX + (col * UiMetrics.itemHeight)),
								(GameConstants.boardY + (row * UiMetrics.itemWidth)));
						effectSprites[cells[row][col].clearEffect].draw(g);
					}
				}
			}

			for (int row = 0; row < cells.length; row++) {
				for (int col = 0; col < cells[0].length; col++) {
					if ((cells[row][col].type == -1)
							&& (cells[row][col].clearEffect == 0)) {
						effectSprites[cells[row][col].clearEffect].setPosition(
								(GameConstants.boardX + (col * UiMetrics.itemHeight)),
								(GameConstants.boardY + (row * UiMetrics.itemWidth)));
						effectSprites[cells[row][col].clearEffect].draw(g);
					}
				}
			}

			// All four sprites advance together. Effect 3 advances even when no cell uses it, and
			// its frame count sets the length of updateClear's wait.
			effectSprites[0].advance();
			effectSprites[1].advance();
			effectSprites[2].advance();
			effectSprites[3].advance();
		}
	}

	/**
	 * 等待片刻后,把选中的格子变为指定的宝石.
	 */
	private void updateChangeGem() {
		// Phase 0 waits. The test comes before the increment, so the switch happens on the call
		// that finds changeWait at 8, and the increment after the reset leaves it at 1 for the
		// next change.
		if (changePhase == 0) {
			if (changeWait >= 8) {
				changeWait = 0;
				changePhase = 1;
			}

			changeWait += 1;
		} else if (changePhase == 1) {
			// Every queued cell takes changeType. Only CLEARCHANGEGEM empties the list, so a later
			// CHANGEGEM would change the same cells again.
			for (int i = 0; i < gemsToChange.size; i++) {
				Point pos = (Point) gemsToChange.get(i);
				// This uses the same encoding as randomGemType: 7 becomes a type-6 skull with
				// level 1.
				if (changeType == 7) {
					cells[pos.x][pos.y].type = 6;
					cells[pos.x][pos.y].level = 1;
				} else {
					cells[pos.x][pos.y].type = changeType;
					cells[pos.x][pos.y].level = 0;
				}
			}

			changePhase = 0;
			// State 1 then looks for runs the new types made.
			gameState = 1;
		}
	}

	private void drawChangeGem(Graphics g) {
		// One shared sprite advances once per frame and is drawn at every queued cell, so all the
		// changes animate in step.
		if (changePhase == 0) {
			g.setColor(0, 0, 0);

			effectSprites[3].advance();

			for (int i = 0; i < gemsToChange.size; i++) {
				Point pos = (Point) gemsToChange.get(i);

				effectSprites[3].setPosition((GameConstants.boardX + (pos.y * UiMetrics.itemHeight)),
										(GameConstants.boardY + (pos.x * UiMetrics.itemWidth)));

				effectSprites[3].draw(g);
			}
		}
	}

	/**
	 * 产生随机宝石类型
	 */
	private int randomGemType() {
		// The draw is 0..99, and gemWeights holds percentage weights per type. Weights {30, 70}
		// give type 0 for draws 0-29 and type 1 for 30-99. If the weights sum below 100, a draw
		// past the total returns -1.
		int randomNumber = Math.abs(random.nextInt() % 100);
		int totalWeight = 0;

		for (int i = 0; i < gemWeights.length; i++) {
			totalWeight += gemWeights[i];
			if (randomNumber < totalWeight) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 准备下落,填充空格.
	 */
	private void prepareFall() {
		// Counts empty cells per column; columnCount[x] is how many new gems that column needs.
		int[] columnCount = new int[8];
		maxFall = 0;

		for (int x = 0; x < columnCount.length; x++) {
			columnCount[x] = 0;
		}

		for (int x = 0; x < cells.length; x++) {
			for (int y = 0; y < cells[0].length; y++) {
				fallDistance[x][y] = 0;
			}
		}

		// Here x is the column and y the row, so cells[y][x] walks down column x.
		for (int x = 0; x < cells.length; x++) {
			for (int y = 0; y < cells[0].length; y++) {
				if (cells[y][x].type == -1) {
					columnCount[x] += 1;
				}
			}
		}

		// The riddle board gets no new gems, so its empty cells stay empty.
		if (battleMode != 3) {
			for (int x = 0; x < columnCount.length; x++) {
				columnGems[x] = new DoublyLinkedList();

				for (int y = 0; y < columnCount[x]; y++) {
					int type = 0;
					int level = 0;

					type = randomGemType();

					// Type 7 stands for the exploding skull, stored as type 6 with level 1.
					if (type == 7) {
						type = 6;
						level = 1;
					}

					// New gems all start one cell above the board. updateFall moves gem y down y +
					// 1 rows, so it ends in row y.
					columnGems[x].add(new Gem(GameConstants.boardX
							+ (x * UiMetrics.itemHeight), GameConstants.boardY
							- UiMetrics.itemWidth, type, level));
				}

				// maxFall ends as the largest number of rows any gem falls, new or existing.
				if (columnGems[x].size > maxFall) {
					maxFall = columnGems[x].size;
				}
			}
		}

		// Each cell falls as many rows as there are empty cells below it in its column. For
		// example, with rows 5 and 6 of a column empty, rows 0 to 4 get 2 and row 7 gets 0.
		for (int x = 0; x < cells.length; x++) {
			for (int y = 0; y < cells[0].length; y++) {
				for (int m = y + 1; m < cells.length; m++) {
					if (cells[m][x].type == -1) {
						fallDistance[y][x] += 1;
					}
				}

				if (fallDistance[y][x] > maxFall) {
					maxFall = fallDistance[y][x];
				}
			}
		}

		// State 5 animates the fall next.
		gameState = 5;
	}

	/**
	 * 更新下落动画
	 */
	private void updateFall() {
		if (fallPhase == 0) {
			for (int x = 0; x < cells.length; x++) {
				for (int y = 0; y < cells[0].length; y++) {
					// A gem keeps moving only while the rows already covered are fewer than its
					// fall distance. maxFall, the largest fall, decides when the phase ends.
					if (fallDistance[x][y] > ((fallProgress - fallStep) / UiMetrics.itemHeight)) {
						cells[x][y].posY += fallStep;
					}
				}
			}

			// New gem y keeps moving while fewer than y + 1 rows have been covered.
			if (battleMode != 3) {
				for (int x = 0; x < columnGems.length; x++) {
					for (int y = 0; y < columnGems[x].size; y++) {
						if (y + 1 > ((fallProgress - fallStep) / UiMetrics.itemHeight)) {
							Gem gem = (Gem) columnGems[x].get(y);
							gem.posY += fallStep;
						}
					}
				}
			}

			// Once the covered distance reaches maxFall rows, the next phase writes the move into
			// cells. Setting fallProgress to 0 before the += leaves it at fallStep, the starting
			// value, for the next fall.
			if ((fallProgress / UiMetrics.itemHeight) >= maxFall) {
				fallProgress = 0;
				fallPhase = 1;
			}

			fallProgress += fallStep;
		} else if (fallPhase == 1) {
			// Rows are walked bottom-up, so each gem moves into a row whose content has already
			// moved out.
			for (int x = cells.length - 1; x >= 0; x--) {
				for (int y = 0; y < cells[0].length; y++) {
					if (fallDistance[x][y] != 0) {
						cells[x + fallDistance[x][y]][y].type = cells[x][y].type;
						cells[x + fallDistance[x][y]][y].level = cells[x][y].level;

						cells[x][y].type = -1;
						cells[x][y].level = 0;
					}
				}
			}

			// New gems fill the top rows, which are exactly the cells left empty after the shift.
			if (battleMode != 3) {
				for (int x = 0; x < columnGems.length; x++) {
					for (int y = 0; y < columnGems[x].size; y++) {
						Gem gem = (Gem) columnGems[x].get(y);
						cells[y][x].type = gem.type;
						cells[y][x].level = gem.level;
					}
				}
			}

			// Phase 0 shifted pixel positions, so every cell is snapped back to its grid position.
			// This discards any overshoot from the fallStep increments.
			for (int x = 0; x < cells.length; x++) {
				for (int y = 0; y < cells[0].length; y++) {
					cells[x][y].posX = (GameConstants.boardX + (y * UiMetrics.itemHeight));
					cells[x][y].posY = (GameConstants.boardY + (x * UiMetrics.itemWidth));
				}
			}

			fallPhase = 0;
			// State 1 checks the settled board for new runs, so cascades repeat the clear and
			// fall.
			gameState = 1;
		}
	}

	/**
	 * 渲染宝石下落动画
	 */
	private void drawFall(Graphics g) {
		// Only the new gems are drawn here. Cells already on the board are drawn by render's grid
		// loop at their shifted posY. Anchor 20 is TOP | LEFT.
		if (fallPhase == 0) {
			if (battleMode != 3) {
				for (int x = 0; x < columnGems.length; x++) {
					for (int y = 0; y < columnGems[x].size; y++) {
						Gem gem = (Gem) columnGems[x].get(y);
						if ((gem.type == 6) && (gem.level == 1)) { // 爆炸骷髅使用单独的图片
							g.drawImage(gemImages[7], (gem.posX),
									(gem.posY), 20);
						} else {
							g.drawImage(gemImages[gem.type],
									(gem.posX), (gem.posY), 20);
						}
					}
				}
			}
		} else if (fallPhase == 1) {
			if (battleMode != 3) {
				for (int x = 0; x < columnGems.length; x++) {
					for (int y = 0; y < columnGems[x].size; y++) {
						Gem gem = (Gem) columnGems[x].get(y);
						if ((gem.type == 6) && (gem.level == 1)) { // 爆炸骷髅使用单独的图片
							g.drawImage(gemImages[7], (gem.posX),
									(gem.posY), 20);
						} else {
							g.drawImage(gemImages[gem.type],
									(gem.posX), (gem.posY), 20);
						}
					}
				}
			}
		}
	}

	/**
	 * 查找三连宝石
	 */
	private void findMatches() {
		// Collects every horizontal and vertical run of three or more into matchGroups, then
		// chooses the next state.
		matchGroups.clear();
		gemsToRemove.clear();

		DoublyLinkedList group = new DoublyLinkedList();

		// rowChecked and columnChecked mark cells already in a recorded run, so the same run is
		// not recorded again from its other cells.
		for (int row = 0; row < cells.length; row++) {
			for (int col = 0; col < cells[0].length; col++) {
				cells[row][col].rowChecked = false;
				cells[row][col].columnChecked = false;
			}
		}

		for (int row = 0; row < cells.length; row++) {
			for (int col = 0; col < cells[0].length; col++) {
				// group lists the cell itself first, then the cells to its left, then those to its
				// right.
				group.clear();
				group.add(new Point(row, col));
				int length = 1;

				int k;

				if (!cells[row][col].rowChecked) {
					for (k = -1; ((col + k) >= 0)
							&& ((col + k) <= (cells[0].length - 1))
							&& (cells[row][col].type != -1)
							&& (cells[row][col + k].type == cells[row][col].type); k += -1) {
						group.add(new Point(row, col + k));
						length++;
					}

					for (k = 1; ((col + k) >= 0)
							&& ((col + k) <= (cells[0].length - 1))
							&& (cells[row][col].type != -1)
							&& (cells[row][col + k].type == cells[row][col].type); k += 1) {
						group.add(new Point(row, col + k));
						length++;
					}

					// Each run is stored as its own Point array. A cell in both a horizontal and a
					// vertical run appears in both groups.
					if (length >= 3) {
						Point[] pattern = new Point[length];

						for (k = 0; k < length; k++) {
							Point pos = (Point) group.get(k);
							pattern[k] = new Point(pos.x, pos.y);
							cells[(pos.x)][(pos.y)].rowChecked = true;
						}

						matchGroups.add(pattern);
					}

					// The cell is marked even when its run is too short, so it is not scanned
					// horizontally again.
					cells[row][col].rowChecked = true;
				}

				group.clear();
				group.add(new Point(row, col));
				int verticalLength = 1;

				if (!cells[row][col].columnChecked) {
					for (k = -1; ((row + k) >= 0)
							&& ((row + k) <= (cells.length - 1))
							&& (cells[row][col].type != -1)
							&& (cells[row + k][col].type == cells[row][col].type); k += -1) {
						group.add(new Point(row + k, col));
						verticalLength++;
					}

					for (k = 1; ((row + k) >= 0)
							&& ((row + k) <= (cells.length - 1))
							&& (cells[row][col].type != -1)
							&& (cells[row + k][col].type == cells[row][col].type); k += 1) {
						group.add(new Point(row + k, col));
						verticalLength++;
					}

					if (verticalLength >= 3) {
						Point[] pattern = new Point[verticalLength];

						for (k = 0; k < verticalLength; k++) {
							Point pos = (Point) group.get(k);
							pattern[k] = new Point(pos.x, pos.y);
							cells[(pos.x)][(pos.y)].columnChecked = true;
						}

						matchGroups.add(pattern);
					}

					cells[row][col].columnChecked = true;
				}
			}
		}

		if ((matchGroups.size) == 0) {
			if (battleMode != 3) {
				if (!hasSwapMoves()) { // On the off chance the grid cannot be
									// matched, then.
					fillGridRandom();
				}

				// A running skill gets control back first. Otherwise queued skull damage is
				// applied in state 14, and with none the action ends at once.
				if (skillActive) {
					scriptRunning = true;
					gameState = 8;
				} else if (damageDealt[1 - activeSide] > 0) {
					gameState = 14;
				} else {
					endAction();
				}
			} else {
				// On the riddle board a stuck grid ends the puzzle, and it counts as won only if
				// every cell is empty.
				if (!hasSwapMoves()) {
					if (isGridEmpty()) {
						playerWon = true;
						gameState = 9;
					} else {
						playerWon = false;
						gameState = 9;
					}
				} else {
					gameState = 0;
				}
			}
		} else {
			gameState = 2;
		}
	}

	/**
	 * Only moves to state 4, so prepareFall runs on the next update.
	 */
	private static void startFall() {
		gameState = 4;
	}

    // Runs the battle script one line at a time; each line is a list of '&'-terminated tokens
    // whose first token is the command. Commands that need the game to act stop the loop.
    private void runScript(DoublyLinkedList script) {
        // args is reused for each line's tokens.
        DoublyLinkedList args = new DoublyLinkedList();
        if (this.scriptEnded) {
            this.skillActive = false;
            this.scriptRunning = true;
            this.scriptEnded = false;
            this.scriptLine = 0;
            this.castState = 2;
            return;
        }
        // scriptRunning is cleared either by a command that hands control back to the game (it sets
        // gameState) or by running off the end of the script. Otherwise every line in sequence is
        // executed within this one call.
        while (this.scriptRunning) {
            // scriptLine is the index of the current script line. It survives between calls, so
            // a script paused by a state-changing command resumes where it left off.
            String line = (String) script.get(this.scriptLine);
            args.clear();
            int tokenStart = 0;
            int tokenLength = 0;
            // Each '&' ends a token, and text after the last '&' is dropped. For example, WAIT&30&
            // gives the tokens WAIT and 30.
            char[] chars = new char[line.length()];
            line.getChars(0, chars.length, chars, 0);
            for (int index = 0; index < chars.length; index++) {
                tokenLength++;
                if (chars[index] == '&') {
                    args.add(new String(chars, tokenStart, tokenLength - 1));
                    tokenStart += tokenLength;
                    tokenLength = 0;
                }
            }
            // Unknown commands fall through and do nothing. Only some commands check skipBlock;
            // those that do not, such as SET, WAIT, REMOVEGEM or DEALDAMAGE, run even inside a
            // false branch.
            String command = (String) args.get(0);
            // IF pushes a block whose id is args[1] onto ifIds at the new ifDepth. ELSE and
            // ENDIF act only when their id equals the id at the current depth. An IF inside a
            // block that is already being skipped pushes nothing. Its ELSE and ENDIF are then
            // ignored only if their id differs, so every block needs its own id.
            if (command.equals("IF")) {
                if (!this.skipBlock) {
                    this.ifDepth++;
                    this.ifIds[this.ifDepth] = parseInt((String) args.get(1));
                    String operator = (String) args.get(2);
                    // For >, the block is skipped when left <= right; = and < below follow the
                    // same pattern.
                    if (operator.equals(">")) {
                        int extra = 0;
                        int left;
                        // Each operand is either a literal (one token) or "VARIABLE" followed by a
                        // scriptVars slot (two tokens). extra tracks how far the later
                        // operands shift. For example, "IF&1&>&VARIABLE&2&10&" tests
                        // scriptVars[2] > 10.
                        if (((String) args.get(3)).equals("VARIABLE")) {
                            extra++;
                            left = this.scriptVars[parseInt((String) args.get(4))];
                        } else {
                            left = parseInt((String) args.get(3));
                        }
                        extra++;
                        int right;
                        if (((String) args.get(3 + extra)).equals("VARIABLE")) {
                            extra++;
                            right = this.scriptVars[parseInt((String) args.get(3 + extra))];
                        } else {
                            right = parseInt((String) args.get(3 + extra));
                        }
                        if (left <= right) {
                            this.skipBlock = true;
                        }
                    } else if (operator.equals("=")) {
                        int extra = 0;
                        int left;
                        if (((String) args.get(3)).equals("VARIABLE")) {
                            extra++;
                            left = this.scriptVars[parseInt((String) args.get(4))];
                        } else {
                            left = parseInt((String) args.get(3));
                        }
                        extra++;
                        int right;
                        if (((String) args.get(3 + extra)).equals("VARIABLE")) {
                            extra++;
                            right = this.scriptVars[parseInt((String) args.get(3 + extra))];
                        } else {
                            right = parseInt((String) args.get(3 + extra));
                        }
                        if (left != right) {
                            this.skipBlock = true;
                        }
                    } else if (operator.equals("<")) {
                        int extra = 0;
                        int left;
                        if (((String) args.get(3)).equals("VARIABLE")) {
                            extra++;
                            left = this.scriptVars[parseInt((String) args.get(4))];
                        } else {
                            left = parseInt((String) args.get(3));
                        }
                        extra++;
                        int right;
                        if (((String) args.get(3 + extra)).equals("VARIABLE")) {
                            extra++;
                            right = this.scriptVars[parseInt((String) args.get(3 + extra))];
                        } else {
                            right = parseInt((String) args.get(3 + extra));
                        }
                        if (left >= right) {
                            this.skipBlock = true;
                        }
                    } else if (operator.equals("SWITCH")) {
                        // SWITCH skips the block when the switch slot named by args[3] is false.
                        if (!this.scriptSwitches[parseInt((String) args.get(3))]) {
                            this.skipBlock = true;
                        }
                    } else if (operator.equals("INGEM") && (this.scriptVars[parseInt((String) args.get(4))] < 0 || this.scriptVars[parseInt((String) args.get(4))] >= 8
                            || this.scriptVars[parseInt((String) args.get(6))] < 0 || this.scriptVars[parseInt((String) args.get(6))] >= 8)) {
                        // Reached for INGEM when the variable slot named by args[4] or args[6]
                        // holds a value outside 0 to 7. Any operator not handled above skips
                        // nothing.
                        this.skipBlock = true;
                    }
                }
            } else if (command.equals("ELSE")) {
                // ELSE flips skipBlock only when its id matches the innermost open IF.
                if (this.ifIds[this.ifDepth] == parseInt((String) args.get(1))) {
                    if (this.skipBlock) {
                        this.skipBlock = false;
                    } else {
                        this.skipBlock = true;
                    }
                }
            } else if (command.equals("ENDIF")) {
                // ENDIF pops the innermost IF and resumes running lines.
                if (this.ifIds[this.ifDepth] == parseInt((String) args.get(1))) {
                    this.skipBlock = false;
                    this.ifIds[this.ifDepth] = 0;
                    this.ifDepth--;
                }
            } else {
                if (command.equals("FOR")) {
                    if (!this.skipBlock) {
                        int found = 1;
                        // The loop stack holds ids in loopIds[0..loopDepth]. If this id
                        // is already open, the FOR line pushes nothing.
                        for (int k = 0; k <= this.loopDepth; k++) {
                            if (this.loopIds[k] == parseInt((String) args.get(1))) {
                                found = 0;
                            }
                        }
                        if (found != 0) {
                            this.loopDepth++;
                            // Each open loop keeps three things: loopTotals holds the pass count,
                            // loopCount holds the passes finished, and loopStartLines holds the line
                            // index of its FOR.
                            this.loopIds[this.loopDepth] = parseInt((String) args.get(1));
                            this.loopTotals[this.loopDepth] = parseInt((String) args.get(2));
                            this.loopStartLines[this.loopDepth] = this.scriptLine;
                        }
                    }
                } else if (command.equals("ENDFOR")) {
                    // ENDFOR counts a pass. Until the total is reached it jumps back to the FOR
                    // line, and the scriptLine++ at the bottom then starts the body again. So
                    // FOR&1&3& ... ENDFOR&1& runs the body three times before the loop is popped.
                    if (!this.skipBlock && this.loopIds[this.loopDepth] == parseInt((String) args.get(1))) {
                        this.loopCount[this.loopDepth]++;
                        if (this.loopCount[this.loopDepth] >= this.loopTotals[this.loopDepth]) {
                            this.loopCount[this.loopDepth] = 0;
                            this.loopTotals[this.loopDepth] = 0;
                            this.loopStartLines[this.loopDepth] = 0;
                            this.loopDepth--;
                        } else {
                            this.scriptLine = this.loopStartLines[this.loopDepth];
                        }
                    }
                } else if (command.equals("SETVARIABLE")) {
                    // SETVARIABLE stores a literal or the value of another variable.
                    if (!this.skipBlock) {
                        int amount = ((String) args.get(2)).equals("VARIABLE") ? this.scriptVars[parseInt((String) args.get(3))]
                                : parseInt((String) args.get(2));
                        this.scriptVars[parseInt((String) args.get(1))] = amount;
                    }
                } else if (command.equals("SETSWITCH")) {
                    if (!this.skipBlock) {
                        // Any nonzero value turns the switch on.
                        if (parseInt((String) args.get(2)) == 0) {
                            this.scriptSwitches[parseInt((String) args.get(1))] = false;
                        } else {
                            this.scriptSwitches[parseInt((String) args.get(1))] = true;
                        }
                    }
                } else if (command.equals("ADDREMOVEGEM")) {
                    // ADDREMOVEGEM queues a cell as (row, column); REMOVEGEM clears the queued
                    // cells later in state 2.
                    if (!this.skipBlock) {
                        int extra = 0;
                        int left;
                        if (((String) args.get(1)).equals("VARIABLE")) {
                            extra++;
                            left = this.scriptVars[parseInt((String) args.get(2))];
                        } else {
                            left = parseInt((String) args.get(1));
                        }
                        extra++;
                        int right;
                        if (((String) args.get(1 + extra)).equals("VARIABLE")) {
                            extra++;
                            right = this.scriptVars[parseInt((String) args.get(1 + extra))];
                        } else {
                            right = parseInt((String) args.get(1 + extra));
                        }
                        this.gemsToRemove.add(new Point(left, right));
                    }
                } else if (command.equals("SET")) {
                    // SET 0 makes the next clear return to the script instead of refilling the
                    // board.
                    if (parseInt((String) args.get(1)) == 0) {
                        this.fallAfterClear = false;
                    } else {
                        this.fallAfterClear = true;
                    }
                } else if (command.equals("COUNTREMOVEGEM")) {
                    // The number of gems queued by ADDREMOVEGEM goes into the named variable.
                    this.scriptVars[parseInt((String) args.get(1))] = this.gemsToRemove.size;
                } else if (command.equals("ADDCHANGEGEM")) {
                    // ADDCHANGEGEM queues a cell for CHANGEGEM.
                    if (!this.skipBlock) {
                        int extra = 0;
                        int left;
                        if (((String) args.get(1)).equals("VARIABLE")) {
                            extra++;
                            left = this.scriptVars[parseInt((String) args.get(2))];
                        } else {
                            left = parseInt((String) args.get(1));
                        }
                        extra++;
                        int right;
                        if (((String) args.get(1 + extra)).equals("VARIABLE")) {
                            extra++;
                            right = this.scriptVars[parseInt((String) args.get(1 + extra))];
                        } else {
                            right = parseInt((String) args.get(1 + extra));
                        }
                        this.gemsToChange.add(new Point(left, right));
                    }
                } else if (command.equals("SETCHANGETYPE")) {
                    if (((String) args.get(1)).equals("VARIABLE")) {
                        this.changeType = this.scriptVars[parseInt((String) args.get(2))];
                    } else {
                        this.changeType = parseInt((String) args.get(1));
                    }
                } else if (command.equals("ADDACTTIME")) {
                    // ADDACTTIME gives the acting side one more action.
                    this.players[this.activeSide].actionsLeft++;
                } else if (command.equals("REMOVEGEM")) {
                    // REMOVEGEM, CHANGEGEM and SELECTGEM hand control to states 2, 7 and 6. While
                    // skillActive is set, the paths out of those states lead back to state 8 with
                    // scriptRunning set, and the script goes on at the next line.
                    this.gameState = 2;
                    this.scriptRunning = false;
                } else if (command.equals("CHANGEGEM")) {
                    this.gameState = 7;
                    this.scriptRunning = false;
                } else if (command.equals("SELECTGEM")) {
                    this.gameState = 6;
                    this.scriptRunning = false;
                } else if (command.equals("DEALDAMAGE")) {
                    // DEALDAMAGE adds to the damage queued against the acting side's opponent and
                    // hands control to state 14 to apply it.
                    int amount = ((String) args.get(1)).equals("VARIABLE") ? this.scriptVars[parseInt((String) args.get(2))] : parseInt((String) args.get(1));
                    damageDealt[1 - this.activeSide] = damageDealt[1 - this.activeSide] + amount;
                    this.gameState = 14;
                    this.scriptRunning = false;
                } else if (command.equals("SETGEMEFFECT")) {
                    // SETGEMEFFECT 0 turns off scoring for the gems the script clears.
                    if (parseInt((String) args.get(1)) == 0) {
                        this.canScore = false;
                    } else {
                        this.canScore = true;
                    }
                } else if (command.equals("WAIT")) {
                    // WAIT pauses the script for the given number of updates; see tickCountdown.
                    this.countdown = parseInt((String) args.get(1));
                    this.gameState = 16;
                    this.scriptRunning = false;
                } else if (command.equals("SETATTRIBUTEPAINT")) {
                    // SETATTRIBUTEPAINT takes a count, then that many stat indices.
                    this.shownStats = new DoublyLinkedList();
                    int count = parseInt((String) args.get(1));
                    for (int index = 0; index < count; index++) {
                        this.shownStats.add(new Integer(parseInt((String) args.get(2 + index))));
                    }
                } else if (command.equals("ADDSTOPANU")) {
                    // An Actor is built from the animation id in args[1]. When args[2] is 0 it
                    // also gets that 0 and two coordinates, each a literal or VARIABLE plus a
                    // slot; getValue(1) and getValue(2) read the coordinates back.
                    if (!this.skipBlock) {
                        int extra = 0;
                        Actor actor = new Actor(parseInt((String) args.get(1)));
                        if (parseInt((String) args.get(2)) == 0) {
                            actor.pushValue(parseInt((String) args.get(2)));
                            int first;
                            if (((String) args.get(3)).equals("VARIABLE")) {
                                extra++;
                                first = this.scriptVars[parseInt((String) args.get(4))];
                            } else {
                                first = parseInt((String) args.get(3));
                            }
                            actor.pushValue(first);
                            extra++;
                            int second;
                            if (((String) args.get(3 + extra)).equals("VARIABLE")) {
                                extra++;
                                second = this.scriptVars[parseInt((String) args.get(3 + extra))];
                            } else {
                                second = parseInt((String) args.get(3 + extra));
                            }
                            actor.pushValue(second);
                        }
                        actor.applyPosition();
                        System.out.println(new StringBuffer("x = ").append(actor.getValue(1)).toString());
                        System.out.println(new StringBuffer("y = ").append(actor.getValue(2)).toString());
                        this.actors.add(actor);
                    }
                } else if (command.equals("STARTSTOPANU")) {
                    // STARTSTOPANU plays every queued animation in state 15.
                    this.gameState = 15;
                    this.scriptRunning = false;
                } else if (command.equals("PAINTANUSTOP")) {
                    // PAINTANUSTOP builds an Actor the same way and starts playback at once.
                    // Unlike ADDSTOPANU, it does not check skipBlock.
                    int extra = 0;
                    Actor actor = new Actor(parseInt((String) args.get(1)));
                    if (parseInt((String) args.get(2)) == 0) {
                        actor.pushValue(parseInt((String) args.get(2)));
                        int first;
                        if (((String) args.get(3)).equals("VARIABLE")) {
                            extra++;
                            first = this.scriptVars[parseInt((String) args.get(4))];
                        } else {
                            first = parseInt((String) args.get(3));
                        }
                        actor.pushValue(first);
                        extra++;
                        int second;
                        if (((String) args.get(3 + extra)).equals("VARIABLE")) {
                            extra++;
                            second = this.scriptVars[parseInt((String) args.get(3 + extra))];
                        } else {
                            second = parseInt((String) args.get(3 + extra));
                        }
                        actor.pushValue(second);
                    }
                    actor.applyPosition();
                    this.actors.add(actor);
                    this.gameState = 15;
                    this.scriptRunning = false;
                } else if (command.equals("MAGICFIGHT")) {
                    int extra = 0;
                    // MAGICFIGHT: an args[2] of 0 targets the acting side and 1 the other side;
                    // any other value is used as a side number directly.
                    this.magicSprite = new Sprite(parseInt((String) args.get(1)));
                    int side = parseInt((String) args.get(2));
                    if (side == 0) {
                        side = this.activeSide;
                    } else if (side == 1) {
                        side = 1 - this.activeSide;
                    }
                    this.magicTarget = side;
                    int posX;
                    int posY;
                    // Side 0 gets flags 0 and the first GameConstants position. Every other side gets
                    // flags 1 and the second position.
                    if (side == 0) {
                        this.magicSprite.flags = 0;
                        posX = GameConstants.playerHomeX;
                        posY = GameConstants.playerHomeY;
                    } else {
                        this.magicSprite.flags = 1;
                        posX = GameConstants.enemyHomeX;
                        posY = GameConstants.enemyHomeY;
                    }
                    this.magicSprite.setPosition(posX, posY);
                    // The banner index decides which values follow. Banners 0 and 3 read
                    // magicPower. Banner 1 reads magicPower then magicDuration. Banner 2 reads
                    // magicDuration. Banner 4 reads magicPower, magicDuration and magicStat. Any other
                    // banner reads none of them and leaves them unchanged.
                    this.magicKind = parseInt((String) args.get(3));
                    switch (this.magicKind) {
                        case 0:
                            if (((String) args.get(4)).equals("VARIABLE")) {
                                this.magicPower = this.scriptVars[parseInt((String) args.get(5))];
                                break;
                            }
                            this.magicPower = parseInt((String) args.get(4));
                            break;
                        case 1:
                            {
                                int value;
                                if (((String) args.get(4)).equals("VARIABLE")) {
                                    extra++;
                                    value = this.scriptVars[parseInt((String) args.get(5))];
                                } else {
                                    value = parseInt((String) args.get(4));
                                }
                                this.magicPower = value;
                                extra++;
                                if (((String) args.get(4 + extra)).equals("VARIABLE")) {
                                    extra++;
                                    this.magicDuration = this.scriptVars[parseInt((String) args.get(4 + extra))];
                                    break;
                                }
                                this.magicDuration = parseInt((String) args.get(4 + extra));
                                break;
                            }
                        case 2:
                            if (((String) args.get(4)).equals("VARIABLE")) {
                                this.magicDuration = this.scriptVars[parseInt((String) args.get(5))];
                                break;
                            }
                            this.magicDuration = parseInt((String) args.get(4));
                            break;
                        case 3:
                            if (((String) args.get(4)).equals("VARIABLE")) {
                                this.magicPower = this.scriptVars[parseInt((String) args.get(5))];
                                break;
                            }
                            this.magicPower = parseInt((String) args.get(4));
                            break;
                        case 4:
                            {
                                int value;
                                if (((String) args.get(4)).equals("VARIABLE")) {
                                    extra++;
                                    value = this.scriptVars[parseInt((String) args.get(5))];
                                } else {
                                    value = parseInt((String) args.get(4));
                                }
                                this.magicPower = value;
                                extra++;
                                int second;
                                if (((String) args.get(4 + extra)).equals("VARIABLE")) {
                                    extra++;
                                    second = this.scriptVars[parseInt((String) args.get(4 + extra))];
                                } else {
                                    second = parseInt((String) args.get(4 + extra));
                                }
                                this.magicDuration = second;
                                extra++;
                                int third;
                                if (((String) args.get(4 + extra)).equals("VARIABLE")) {
                                    extra++;
                                    third = this.scriptVars[parseInt((String) args.get(4 + extra))];
                                } else {
                                    third = parseInt((String) args.get(4 + extra));
                                }
                                this.magicStat = third;
                                break;
                            }
                        default:
                            break;
                    }
                    this.gameState = 18;
                    this.scriptRunning = false;
                } else if (command.equals("MAGICHARM")) {
                    // MAGICHARM only sets the effect amount; it starts no fight.
                    if (((String) args.get(1)).equals("VARIABLE")) {
                        this.magicPower = this.scriptVars[parseInt((String) args.get(2))];
                    } else {
                        this.magicPower = parseInt((String) args.get(1));
                    }
                } else if (command.equals("GETSELECTGEMTYPE")) {
                    // selectedGem.x is the first index into cells, and GETINFOTYPE uses the same
                    // order.
                    this.scriptVars[parseInt((String) args.get(1))] = this.cells[this.selectedGem.x][this.selectedGem.y].type;
                } else if (command.equals("GETSELECTGEMXY")) {
                    this.scriptVars[parseInt((String) args.get(1))] = this.selectedGem.x;
                    this.scriptVars[parseInt((String) args.get(2))] = this.selectedGem.y;
                } else if (command.equals("GETINFOTYPE")) {
                    int extra = 0;
                    int left;
                    if (((String) args.get(2)).equals("VARIABLE")) {
                        extra++;
                        left = this.scriptVars[parseInt((String) args.get(3))];
                    } else {
                        left = parseInt((String) args.get(2));
                    }
                    extra++;
                    int right;
                    if (((String) args.get(2 + extra)).equals("VARIABLE")) {
                        extra++;
                        right = this.scriptVars[parseInt((String) args.get(2 + extra))];
                    } else {
                        right = parseInt((String) args.get(2 + extra));
                    }
                    this.scriptVars[parseInt((String) args.get(1))] = this.cells[left][right].type;
                } else if (command.equals("GETLOOPNUM")) {
                    // GETLOOPNUM reads loopCount by stack depth, not by loop id.
                    this.scriptVars[parseInt((String) args.get(1))] = this.loopCount[parseInt((String) args.get(2))];
                } else if (command.equals("CLEARCHANGEGEM")) {
                    this.gemsToChange.clear();
                } else if (command.equals("CLEARREMOVEGEM")) {
                    this.gemsToRemove.clear();
                } else if (command.equals("GETRANDOM")) {
                    // GETRANDOM stores a value from min to min + range - 1; for example,
                    // GETRANDOM&1&6&0& puts 1 to 6 into slot 0. The range must not be 0.
                    int minValue = parseInt((String) args.get(1));
                    int rangeValue = parseInt((String) args.get(2));
                    int rolled = minValue + Math.abs(random.nextInt() % rangeValue);
                    this.scriptVars[parseInt((String) args.get(3))] = rolled;
                } else if (command.equals("RANDOMPOINT")) {
                    // One random cell: its row goes into the scriptVars slot args[1] and its
                    // column into args[2] (skill 7, "死亡召唤", turns that cell into a skull).
                    this.scriptVars[parseInt((String) args.get(1))] = Math.abs(random.nextInt() % 8);
                    this.scriptVars[parseInt((String) args.get(2))] = Math.abs(random.nextInt() % 8);
                } else if (command.equals("RANDOMNUMPOINT")) {
                    // RANDOMNUMPOINT draws count distinct cells, retrying any cell already drawn.
                    // count must not exceed the 64 cells of the grid.
                    int count = parseInt((String) args.get(1));
                    this.randomPoints = null;
                    this.randomPoints = new DoublyLinkedList();
                    int index = 0;
                    while (index < count) {
                        while (true) {
                            int absX = Math.abs(random.nextInt() % 8);
                            int absY = Math.abs(random.nextInt() % 8);
                            if (isCellFree(absX, absY)) {
                                this.randomPoints.add(new Point(absX, absY));
                                index++;
                                break;
                            }
                        }
                    }
                } else if (command.equals("GETRANDOMPOINT")) {
                    int extra = 0;
                    int left;
                    if (((String) args.get(1)).equals("VARIABLE")) {
                        extra++;
                        left = this.scriptVars[parseInt((String) args.get(2))];
                    } else {
                        left = parseInt((String) args.get(1));
                    }
                    extra++;
                    // The first operand is a list index, not a coordinate. The point's x and y go
                    // into the next two tokens' scriptVars slots.
                    Point point = (Point) this.randomPoints.get(left);
                    this.scriptVars[parseInt((String) args.get(1 + extra))] = point.x;
                    extra++;
                    this.scriptVars[parseInt((String) args.get(1 + extra))] = point.y;
                } else if (command.equals("ADDBUFF")) {
                    // ADDBUFF reads the side as MAGICFIGHT does, then duration, effect type and
                    // count, and keeps every remaining token as an item value.
                    int side = parseInt((String) args.get(1));
                    if (side == 0) {
                        side = this.activeSide;
                    } else if (side == 1) {
                        side = 1 - this.activeSide;
                    }
                    ItemHolder effect = new ItemHolder();
                    effect.duration = parseInt((String) args.get(2));
                    effect.effectType = parseInt((String) args.get(3));
                    effect.count = parseInt((String) args.get(4));
                    for (int k = 0; k < args.size - 5; k++) {
                        effect.addItem(new Integer(parseInt((String) args.get(5 + k))));
                    }
                    this.players[side].addEffect(effect);
                } else if (command.equals("ADDFLOATSTRING")) {
                    // Without a position the text floats up from the middle of the screen.
                    if (!this.skipBlock) {
                        showFloatingText((String) args.get(1), 120, 160);
                    }
                } else if (command.equals("ADDFLOATSTRINGXY")) {
                    if (!this.skipBlock) {
                        showFloatingText((String) args.get(1), parseInt((String) args.get(2)), parseInt((String) args.get(3)));
                    }
                } else if (command.equals("GETCURRENTBATTLE")) {
                    // GETCURRENTBATTLE stores the acting side, 0 or 1.
                    this.scriptVars[parseInt((String) args.get(1))] = this.activeSide;
                } else if (command.equals("CHANGEACT")) {
                    if (!this.skipBlock) {
                        int side = parseInt((String) args.get(1));
                        if (side == 0) {
                            side = this.activeSide;
                        } else if (side == 1) {
                            side = 1 - this.activeSide;
                        }
                        int amount = ((String) args.get(2)).equals("VARIABLE") ? this.scriptVars[parseInt((String) args.get(3))]
                                : parseInt((String) args.get(2));
                        // A loss larger than the current energy is limited so energy stops at 0.
                        // For example, energy 3 with amount -5 becomes -3. Gains are not limited.
                        // energyAnimOffsets accumulates the same applied change.
                        if (amount <= 0 && Math.abs(amount) > this.players[side].energy) {
                            amount = -this.players[side].energy;
                        }
                        energyAnimOffsets[side] += amount;
                        this.players[side].energy += amount;
                        this.actChanged = true;
                    }
                } else if (command.equals("CHANGEMAGIC")) {
                    if (!this.skipBlock) {
                        int extra = 0;
                        int stat;
                        if (((String) args.get(2)).equals("VARIABLE")) {
                            extra++;
                            stat = this.scriptVars[parseInt((String) args.get(3))];
                        } else {
                            stat = parseInt((String) args.get(2));
                        }
                        int side = parseInt((String) args.get(1));
                        if (side == 0) {
                            side = this.activeSide;
                        } else if (side == 1) {
                            side = 1 - this.activeSide;
                        }
                        int amount;
                        if (((String) args.get(3 + extra)).equals("VARIABLE")) {
                            extra++;
                            amount = this.scriptVars[parseInt((String) args.get(3 + extra))];
                        } else {
                            amount = parseInt((String) args.get(3 + extra));
                        }
                        if (amount > 0) {
                            // A gain is limited so magic does not exceed getMaxMagic(stat).
                            // For example, base 4 with a cap of 6 and amount +5 gives +2. A loss
                            // is limited so magic stops at 0.
                            if (amount + this.players[side].magic[stat] > this.players[side].getMaxMagic(stat)) {
                                amount = this.players[side].getMaxMagic(stat) - this.players[side].magic[stat];
                            }
                        } else {
                            if (Math.abs(amount) > this.players[side].magic[stat]) {
                                amount = -this.players[side].magic[stat];
                            }
                        }
                        animOffsets[side][stat] += amount;
                        this.players[side].magic[stat] += amount;
                    }
                    // decaying is set even when the change itself was skipped.
                    this.decaying = true;
                } else if (command.equals("VARIABLEMATH")) {
                    // VARIABLEMATH uses integer arithmetic: / truncates and a divisor of 0 throws.
                    int amount = ((String) args.get(3)).equals("VARIABLE") ? this.scriptVars[parseInt((String) args.get(4))] : parseInt((String) args.get(3));
                    if (((String) args.get(2)).equals("+")) {
                        this.scriptVars[parseInt((String) args.get(1))] += amount;
                    } else if (((String) args.get(2)).equals("-")) {
                        this.scriptVars[parseInt((String) args.get(1))] -= amount;
                    } else if (((String) args.get(2)).equals("*")) {
                        this.scriptVars[parseInt((String) args.get(1))] *= amount;
                    } else if (((String) args.get(2)).equals("/")) {
                        this.scriptVars[parseInt((String) args.get(1))] /= amount;
                    }
                }
            }
            // This runs after every command, including the ones that clear scriptRunning, which is why a
            // paused script resumes on the next line.
            this.scriptLine++;
            // Running off the end stops the loop and sets scriptEnded, so the next call takes the
            // reset branch at the top instead of restarting immediately.
            if (this.scriptLine >= script.size) {
                this.scriptRunning = false;
                this.scriptLine = 0;
                this.scriptEnded = true;
            }
        }
    }

    // castState: 0 = choosing a skill, 1 = applying it, 2 = finished, 3 = showing the cast message
    private void handleSkillInput() {
        if (castState == 0) {
            // The opponent's skill, chosen earlier by pickRandomSkill, is paid for and cast
            // without input. It goes through castState 3, so the cast message shows first.
            if (activeSide != 0) {
                Hero hero = (Hero)players[activeSide].skills.get(skillIndex);
                // All five costs are checked before any is deducted, so a failed check leaves the
                // stats untouched. castState stays 0, so the opponent's choice is retried on the
                // next tick.
                for(int i = 0; i < 5; i++) {
                    if(players[activeSide].magic[i] < hero.costs[i]) {
                        System.out.println("魔法值不够");
                        return;
                    }
                }
                // A skill with a cooldown cannot be cast while its cooldownLeft is nonzero.
                if(hero.cooldown != 0 && hero.cooldownLeft != 0) {
                    System.out.println("CD中!!!!");
                    return;
                }
                for(int i = 0; i < 5; i++) {
                    players[activeSide].magic[i] -= hero.costs[i];
                }
                // A cast costs one action.
                players[activeSide].actionsLeft--;
                if(hero.cooldown != 0) {
                    hero.cooldownLeft = hero.cooldown;
                }
                castState = 3;
                skillActive = true;
                scriptRunning = true;
                scriptEnded = false;
                return;
            }
            // In the duel, escape is not read and only the first skill in the list can be cast.
            if (isDuel) {
                if (KeyState.consumeKey(INPUT_UP)) {
                    skillIndex--;
                    if (skillIndex < 0) {
                        skillIndex = 0;
                        return;
                    }
                } else if (KeyState.consumeKey(INPUT_DOWN)) {
                    skillIndex++;
                    if (skillIndex > players[0].skills.size - 1) {
                        skillIndex = players[0].skills.size - 1;
                        return;
                    }
                } else if ((KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM)) && skillIndex == 0) {
                    Hero hero = (Hero)players[0].skills.get(skillIndex);
                    for(int i = 0; i < 5; i++) {
                        if(players[0].magic[i] < hero.costs[i]) {
                            System.out.println("魔法值不够");
                            return;
                        }
                    }
                    if(hero.cooldown != 0 && hero.cooldownLeft != 0) {
                        System.out.println("CD中!!!!");
                        return;
                    }
                    for(int i = 0; i < 5; i++) {
                        players[0].magic[i] -= hero.costs[i];
                    }
                    players[0].actionsLeft--;
                    if(hero.cooldown != 0) {
                        hero.cooldownLeft = hero.cooldown;
                    }
                    // The player's casts skip the message state and run the script on the next
                    // tick.
                    castState = 1;
                    skillActive = true;
                    scriptRunning = true;
                    scriptEnded = false;
                    return;
                }
            } else if (KeyState.consumeKey(INPUT_UP)) {
                skillIndex--;
                if (skillIndex < 0) {
                    skillIndex = 0;
                    return;
                }
            } else if (KeyState.consumeKey(INPUT_DOWN)) {
                skillIndex++;
                if (skillIndex > players[0].skills.size - 1) {
                    skillIndex = players[0].skills.size - 1;
                    return;
                }
            } else {
                if (KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM)) {
                    Hero hero = (Hero)players[0].skills.get(skillIndex);
                    for(int i = 0; i < 5; i++) {
                        if(players[0].magic[i] < hero.costs[i]) {
                            System.out.println("魔法值不够");
                            return;
                        }
                    }
                    if(hero.cooldown != 0 && hero.cooldownLeft != 0) {
                        System.out.println("CD中!!!!");
                        return;
                    }
                    for(int i = 0; i < 5; i++) {
                        players[0].magic[i] -= hero.costs[i];
                    }
                    players[0].actionsLeft--;
                    if(hero.cooldown != 0) {
                        hero.cooldownLeft = hero.cooldown;
                    }
                    castState = 1;
                    skillActive = true;
                    scriptRunning = true;
                    scriptEnded = false;
                    return;
                }
                // Escape closes the menu and returns to board input without spending anything.
                if (KeyState.consumeKey(INPUT_ESCAPE)) {
                    skillIndex = 0;
                    gameState = 0;
                    return;
                }
            }
        } else {
            if (castState == 1) {
                // Called on every tick while castState is 1. Only state 2 below hands control
                // back, with gameState 12.
                runScript(((Hero)players[activeSide].skills.get(skillIndex)).script);
                return;
            }
            // runScript sets this once the script has ended. State 12 then lets endAction decide
            // whether the turn passes.
            if (castState == 2) {
                System.out.println("技能使用结束了");
                castState = 0;
                gameState = 12;
                return;
            }
            // The cast message stays up for 20 ticks before the script starts.
            if (castState == 3) {
                castFrames++;
                if (castFrames >= 20) {
                    castFrames = 0;
                    castState = 1;
                }
            }
        }
    }

    private void drawSkillMenu(Graphics g) {
        // Only the player's menu is drawn; while the opponent chooses nothing is drawn, until
        // castState 3 shows the cast message.
        if (castState == 0) {
            if (activeSide == 0) {
                g.setColor(255, 255, 255);
                magicBackSprite.setPosition(GameConstants.spellPanelX, GameConstants.spellPanelY);
                magicBackSprite.draw(g);
                g.setColor(255, 0, 0);
                // The red frame marks the selected row; rows are spellRowHeight apart starting at
                // y 59.
                g.drawRect(11, 59 + skillIndex * GameConstants.spellRowHeight, 217, 30);
                g.setColor(255, 255, 255);
                for(int j = 0; j < players[0].skills.size; j++) {
                    Hero hero = (Hero)players[0].skills.get(j);
                    g.drawString(hero.name, GameConstants.spellNameX, GameConstants.spellNameY + j * GameConstants.spellRowHeight, 17);
                    // Only nonzero costs get an icon, a 10 by 10 slice at x = kind * 10 of the
                    // dark or bright strip.
                    for(int i = 0; i < 5; i++)
                        if(hero.costs[i] != 0) {
                            // greyed icon when the fighter lacks this magic value
                            if(players[activeSide].magic[i] < hero.costs[i])
                                g.drawRegion(smallGemDarkImage, i * 10, 0, 10, 10, 0, GameConstants.gemX + i * GameConstants.gemSpacing, GameConstants.gemY + j * GameConstants.spellRowHeight, 20);
                            else
                                g.drawRegion(smallGemBrightImage, i * 10, 0, 10, 10, 0, GameConstants.gemX + i * GameConstants.gemSpacing, GameConstants.gemY + j * GameConstants.spellRowHeight, 20);
                            UiUtil.drawNumber(g, numberImage, hero.costs[i], GameConstants.gemNumberX + i * GameConstants.gemSpacing, GameConstants.gemNumberY + j * GameConstants.spellRowHeight, 20, 0);
                        }

                }
                return;
            }
        } else if (castState != 1 && castState != 2 && castState == 3) {
            g.setColor(0, 0, 0);
            g.fillRect(30, 130, 180, 60);
            g.setColor(255, 255, 255);
            g.drawString((new StringBuffer("使用了")).append(((Hero)players[activeSide].skills.get(skillIndex)).name).append("魔法").toString(), 120, 160, 17);
        }
    }

    /**
     * Runs a weapon attack over several calls. Phase 0 chooses and pays, phase 1 plays the
     * animations and applies damage on marked frames, and phase 2 hands over to state 14.
     */
    private void updateWeaponAttack() {
        if (activeSide == 0) {
            if (weaponPhase == 0) {
                // In the duel, left and right toggle the slot, and only slot 1 can be used.
                if(isDuel) {
                    if(KeyState.consumeKey(INPUT_LEFT)) {
                        if(weaponSlot == 0) weaponSlot = 1;
                        else weaponSlot = 0;
                    } else if(KeyState.consumeKey(INPUT_RIGHT)) {
                        if(weaponSlot == 0) weaponSlot = 1;
                        else weaponSlot = 0;
                    } else if((KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM)) && weaponSlot == 1 && players[0].energy >= ((Integer)players[0].equipment[weaponSlot].statValues.get(0)).intValue()) {
                        players[0].energy -= ((Integer)players[0].equipment[weaponSlot].statValues.get(0)).intValue();
                        players[0].actionsLeft--;
                        inWeaponFight = true;
                        weaponPhase = 1;
                    }
                } else {
                    // With two weapons, left and right toggle the slot; with one, the slot is
                    // fixed to it. With none, only escape below does anything.
                    if(players[0].equipment[0] != null || players[0].equipment[1] != null)
                        if(players[0].equipment[0] != null && players[0].equipment[1] != null) {
                          if(KeyState.consumeKey(INPUT_LEFT)) {
                            if (weaponSlot == 0) weaponSlot = 1;
                            else weaponSlot = 0;
                          } else if(KeyState.consumeKey(INPUT_RIGHT)) {
                            if (weaponSlot == 0) weaponSlot = 1;
                            else weaponSlot = 0;
                          } else if((KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM)) && players[0].energy >= ((Integer)players[0].equipment[weaponSlot].statValues.get(0)).intValue()) {
                              players[0].energy -= ((Integer)players[0].equipment[weaponSlot].statValues.get(0)).intValue();
                              players[0].actionsLeft--;
                              inWeaponFight = true;
                        weaponPhase = 1;
                          }
                        } else
                            if(players[0].equipment[0] != null) {
                                weaponSlot = 0;
                                if((KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM)) && players[0].energy >= ((Integer)players[0].equipment[weaponSlot].statValues.get(0)).intValue()) {
                                    players[0].energy -= ((Integer)players[0].equipment[weaponSlot].statValues.get(0)).intValue();
                                    players[0].actionsLeft--;
                                    inWeaponFight = true;
                        weaponPhase = 1;
                                }
                            } else
                                if(players[0].equipment[1] != null) {
                                    weaponSlot = 1;
                                    if((KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM)) && players[0].energy >= ((Integer)players[0].equipment[weaponSlot].statValues.get(0)).intValue()) {
                                        players[0].energy -= ((Integer)players[0].equipment[weaponSlot].statValues.get(0)).intValue();
                                        players[0].actionsLeft--;
                                        inWeaponFight = true;
                        weaponPhase = 1;
                                    }
                                }
                    // Escape returns to board input; the duel branch above does not read it.
                    if (KeyState.consumeKey(INPUT_ESCAPE)) {
                        gameState = 0;
                        return;
                    }
                }
            } else if (weaponPhase == 1) {
                // Step 0 idles both animations for 20 ticks before the attack starts.
                if (weaponStep == 0) {
                    players[0].animation.advance();
                    players[1].animation.advance();
                    weaponWait++;
                    if (weaponWait == 20) {
                        weaponWait = 0;
                        weaponStep = 1;
                        players[activeSide].animation.setSequence(1);
                        players[activeSide].animation.setPosition(GameConstants.playerAttackX, GameConstants.playerAttackY);
                    }
                } else if (weaponStep == 1) {
                    // Every frame that reports a marker deals a hit, scaled by the marker's third
                    // value as (frame[2] - 10) / 10. With calcDamage 8, a value of 20 gives 8 and
                    // 15 gives 4.
                    if (players[activeSide].animation.getMarkerCount() != 0) {
                        int[] frame = players[activeSide].animation.getMarkerOffset(0);
                        switch (players[0].equipment[weaponSlot].category) {
                        case 0:
                        case 1:
                        case 2:
                            players[1 - activeSide].hp -= calcDamage() * (frame[2] - 10) / 10;
                            // HP drops at once, but the bars draw hp + hpChange, so
                            // raising the offset by the same amount keeps the shown HP at its old
                            // value for now.
                            hpChange[1 - activeSide] += calcDamage() * (frame[2] - 10) / 10;
                            // The number takes the first free slot of ten; with all ten busy it is
                            // not shown.
                            for(int l = 0; l < damageNumbers[0].length; l++)
                                if(damageNumbers[1 - activeSide][l] == 0) {
                                    damageNumbers[1 - activeSide][l] = calcDamage() * (frame[2] - 10) / 10;
                                    break;
                                }

                            // The defender restarts its hit animation, sequence 3.
                            players[1 - activeSide].animation.setSequence(3);
                            players[1 - activeSide].animation.model.frame = 0;
                            break;
                        default:
                            break;
                        }
                    }
                    players[0].animation.advance();
                    players[1].animation.advance();
                    // The hit and attack animations return to sequence 0 on their last frames.
                    // Step 1 ends when both sides are back at 0.
                    if (players[1 - activeSide].animation.model.sequence == 3 && players[1 - activeSide].animation.isLastFrame())
                        players[1 - activeSide].animation.setSequence(0);
                    if (players[activeSide].animation.isLastFrame()) {
                        players[activeSide].animation.setSequence(0);
                        players[activeSide].animation.setPosition(GameConstants.playerHomeX, GameConstants.playerHomeY);
                    }
                    if (players[activeSide].animation.model.sequence == 0 && players[1 - activeSide].animation.model.sequence == 0)
                        weaponStep = 2;
                } else if (weaponStep == 2) {
                    players[0].animation.advance();
                    players[1].animation.advance();
                    // Waits until every floating damage number has expired.
                    if (allDamageDone()) {
                        weaponStep = 0;
                        weaponPhase = 2;
                    }
                }
            } else if (weaponPhase == 2) {
                inWeaponFight = false;
                weaponPhase = 0;
                // State 14 applies any other queued damage and then checks for the end of the
                // battle.
                gameState = 14;
            }
        } else {
            if (weaponPhase == 0) {
                // The opponent's attack deducts energy with no check, using the slot already held
                // in weaponSlot.
                players[activeSide].energy -= ((Integer)players[activeSide].equipment[weaponSlot].statValues.get(0)).intValue();
                players[activeSide].actionsLeft--;
                weaponPhase = 1;
                inWeaponFight = true;
            } else if (weaponPhase == 1) {
                if (weaponStep == 0) {
                    players[0].animation.advance();
                    players[1].animation.advance();
                    weaponWait++;
                    if (weaponWait == 20) {
                        weaponWait = 0;
                        weaponStep = 1;
                        players[activeSide].animation.setSequence(1);
                        // The opponent attacks from its own GameConstants position.
                        players[activeSide].animation.setPosition(GameConstants.enemyAttackX, GameConstants.enemyAttackY);
                    }
                } else if (weaponStep == 1) {
                    if (players[activeSide].animation.getMarkerCount() != 0) {
                        int[] frame = players[activeSide].animation.getMarkerOffset(0);
                        switch (players[activeSide].equipment[weaponSlot].category) {
                        case 0:
                        case 1:
                        case 2:
                            players[1 - activeSide].hp -= calcDamage() * (frame[2] - 10) / 10;
                            hpChange[1 - activeSide] += calcDamage() * (frame[2] - 10) / 10;
                            for(int l = 0; l < damageNumbers[0].length; l++)
                                if(damageNumbers[1 - activeSide][l] == 0) {
                                    damageNumbers[1 - activeSide][l] = calcDamage() * (frame[2] - 10) / 10;
                                    break;
                                }

                            players[1 - activeSide].animation.setSequence(3);
                            players[1 - activeSide].animation.model.frame = 0;
                            break;
                        default:
                            break;
                        }
                    }
                    players[0].animation.advance();
                    players[1].animation.advance();
                    if (players[1 - activeSide].animation.model.sequence == 3 && players[1 - activeSide].animation.isLastFrame())
                        players[1 - activeSide].animation.setSequence(0);
                    if (players[activeSide].animation.isLastFrame()) {
                        players[activeSide].animation.setSequence(0);
                        players[activeSide].animation.setPosition(GameConstants.enemyHomeX, GameConstants.enemyHomeY);
                    }
                    if (players[activeSide].animation.model.sequence == 0 && players[1 - activeSide].animation.model.sequence == 0)
                        weaponStep = 2;
                } else if (weaponStep == 2) {
                    players[0].animation.advance();
                    players[1].animation.advance();
                    if (allDamageDone()) {
                        weaponStep = 0;
                        weaponPhase = 2;
                    }
                }
            } else if (weaponPhase == 2) {
                inWeaponFight = false;
                weaponPhase = 0;
                gameState = 14;
            }
        }
    }

    /**
     * Equipment value 1 plus base attack. When the target's baseDefense is 0 the sum is returned as
     * is and may be 0; otherwise it is raised to at least 1. The result does not depend on the
     * random call, so the repeated calls for one hit agree.
     */
    private int calcDamage() {
        int damage = 0;
        // The second statValues entry is the weapon's damage, shown beside gemImages[6] in the
        // weapon panel.
        damage += ((Integer)players[activeSide].equipment[weaponSlot].statValues.get(1)).intValue();
        damage += players[activeSide].baseAttack;
        if(players[1 - activeSide].baseDefense == 0)
            return damage;
        // the roll is not used; the call only advances the generator
        random.nextInt();
        if(damage == 0)
            damage = 1;
        return damage;
    }

    private void drawWeaponAttack(Graphics g) {
        // Phase 0 draws the weapon panel for the player; phase 1 replaces the whole screen with
        // the fight scene.
        if (weaponPhase == 0) {
            if (activeSide == 0) {
                weaponBackSprite.setPosition(32, 42);
                weaponBackSprite.draw(g);
                g.drawImage(weaponNameImage, 120, 63, 17);
                g.drawImage(weaponIconImage, 65, 60, 17);
                g.drawImage(weaponIconImage, 175, 60, 17);
                g.drawImage(weaponHandImage, 60, 83, 17);
                g.drawRegion(weaponHandImage, 0, 0, weaponHandImage.getWidth(), weaponHandImage.getHeight(), 2, 180, 83, 17);
                g.drawImage(weaponStringImage, 120, 113, 17);
                if (players[0].equipment[0] != null) {
                    g.drawImage(players[0].equipment[0].icon, 65, 68, 17);
                    // A two-handed weapon in slot 0 also fills the right-hand icon.
                    if (players[0].equipment[0].isTwoHanded) {
                        g.drawImage(players[0].equipment[0].icon, 175, 68, 17);
                    }
                }
                if (players[0].equipment[1] != null) {
                    g.drawImage(players[0].equipment[1].icon, 175, 68, 17);
                }
                if (players[0].equipment[weaponSlot] != null) {
                    g.setColor(255, 0, 0);
                    // The frame sits at x 53 for slot 0 and at x 163 for slot 1; a two-handed slot
                    // 0 frames both.
                    g.drawRect(53 + weaponSlot * 110, 64, 25, 25);
                    if (players[0].equipment[0] != null && players[0].equipment[0].isTwoHanded) {
                        g.drawRect(163, 64, 25, 25);
                    }
                    g.setColor(255, 255, 255);
                    g.drawString(players[0].equipment[weaponSlot].name, 120, 66, 17);
                    // Categories 0 to 2 show the energy cost and the damage.
                    switch (players[0].equipment[weaponSlot].category) {
                        case 0:
                        case 1:
                        case 2:
                            g.drawImage(gemImages[5], 60, 130, 20);
                            UiUtil.drawNumber(g, numberImage, ((Integer)players[0].equipment[weaponSlot].statValues.get(0)).intValue(), 90, 140, 20, 0);
                            g.drawImage(gemImages[6], 120, 130, 20);
                            UiUtil.drawNumber(g, numberImage, ((Integer)players[0].equipment[weaponSlot].statValues.get(1)).intValue(), 150, 140, 20, 0);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            }
        } else if (weaponPhase == 1) {
            g.setColor(0, 0, 0);
            // The scene background is three images stacked from the top: the upper strip, the
            // background chosen in enterBattle, and the middle strip.
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.drawImage(fightBackUpImage, 0, 0, 20);
            g.drawImage(fightBackImage, 0, 0 + fightBackUpImage.getHeight(), 20);
            g.drawImage(fightBackMiddleImage, 0, 0 + fightBackUpImage.getHeight() + fightBackImage.getHeight(), 20);
            g.setColor(255, 255, 255);
            if (hudVisible) {
                g.drawImage(portraitImages[0], 0, 228, 20);
                g.drawImage(playerHpUpImage, -1, 250, 20);
                if (players[0].hp + hpChange[0] >= 0) {
                    // height of the emptied part of the player's bar
                    int lost = (players[0].maxHp - (players[0].hp + hpChange[0])) * 33 / players[0].maxHp;
                    System.out.println(lost);
                    g.drawRegion(playerHpImage, 0, lost, 35, 33 - lost, 0, 0, 267 + lost, 20);
                }
                g.drawImage(playerHeadBackImage, 0, 228, 20);
                UiUtil.drawScore(g, numberImage, separatorImage,
                        players[0].hp + hpChange[0] < 0 ? 0 : players[0].hp + hpChange[0],
                        players[0].maxHp, GameConstants.playerHpX, GameConstants.playerHpY, 20, 0);
                g.drawImage(fightEnemyBackImage, 165, 228, 20);
                // Opponent HP is clamped at 0 and scaled to the bar width, then drawn with its
                // number at (197, 236).
                int enemyHp = players[1].hp + hpChange[1] < 0 ? 0 : players[1].hp + hpChange[1];
                g.drawRegion(hpBarImage, 0, 0, enemyHp * hpBarImage.getWidth() / players[1].maxHp, 12, 0, 165, 234 + GameConstants.enemyHudOffsetY, 20);
                UiUtil.drawScore(g, numberImage, separatorImage, enemyHp, players[1].maxHp, 197, 236, 20, 0);
                g.drawImage(portraitImages[1], 165, 250, 20);
            }
            players[0].animation.draw(g);
            players[1].animation.draw(g);
        }
    }

    /**
     * magicStep 0 waits 20 ticks and starts the cast sequence 2. Index 1 applies the effect chosen
     * by magicKind and plays the effect sprite. Index 2 waits for damage numbers, an empty
     * floatingTexts and offsetsSettled before moving to gameState 14.
     */
    private void updateMagicFight() {
        if (magicStep == 0) {
            magicWait++;
            if (magicWait == 20) {
                magicWait = 0;
                magicStep = 1;
                // The caster plays its cast animation, sequence 2.
                players[activeSide].animation.setSequence(2);
                inMagicFight = true;
            }
            players[0].animation.advance();
            players[1].animation.advance();
        } else if (magicStep == 1) {
            // Effects land on frames of magicSprite that report a marker. Kind 0 uses the same
            // marker scaling as weapon hits.
            if (magicSprite.getMarkerCount() != 0) {
                int[] frame = magicSprite.getMarkerOffset(0);
                switch (magicKind) {
                    case 0:
                        // Damage always goes to the caster's opponent, while kinds 1, 2 and 4 use
                        // magicTarget.
                        players[1 - activeSide].hp -= computeMagicDamage() * (frame[2] - 10) / 10;
                        hpChange[1 - activeSide] += computeMagicDamage() * (frame[2] - 10) / 10;
                        for(int k = 0; k < damageNumbers[0].length; k++)
                            if(damageNumbers[1 - activeSide][k] == 0) {
                                damageNumbers[1 - activeSide][k] = computeMagicDamage() * (frame[2] - 10) / 10;
                                break;
                            }

                        players[1 - activeSide].animation.setSequence(3);
                        break;
                    case 1: {
                        // poison
                        ItemHolder ef = new ItemHolder();
                        ef.duration = magicDuration;
                        ef.effectType = 5;
                        ef.count = 0;
                        ef.addItem(new Integer(magicPower));
                        players[magicTarget].addEffect(ef);
                        if(magicTarget == 0) {
                            showFloatingText("中毒", GameConstants.playerHomeX, GameConstants.playerHomeY);
                        } else {
                            showFloatingText("中毒", GameConstants.enemyHomeX, GameConstants.enemyHomeY);
                        }
                        players[1 - activeSide].animation.setSequence(3);
                        break;
                    }
                    case 2: {
                        // stun
                        ItemHolder ef = new ItemHolder();
                        ef.duration = magicDuration;
                        ef.effectType = 7;
                        ef.count = 0;
                        ef.addItem(new Integer(0));
                        players[magicTarget].addEffect(ef);
                        if(magicTarget == 0) {
                            showFloatingText("晕眩", GameConstants.playerHomeX, GameConstants.playerHomeY);
                        } else {
                            showFloatingText("晕眩", GameConstants.enemyHomeX, GameConstants.enemyHomeY);
                        }
                        players[1 - activeSide].animation.setSequence(3);
                        break;
                    }
                    case 3: {
                        // heal, capped at the maximum HP
                        int total = 0;
                        int heal = computeMagicDamage();
                        if(players[activeSide].hp + computeMagicDamage() > players[activeSide].maxHp)
                            heal = players[activeSide].maxHp - players[activeSide].hp;
                        // The heal is capped so hp does not pass maxHp; for example, hp 90 of 100
                        // with a heal of 25 adds 10. hpChange is lowered by the heal, so the shown
                        // HP rises from the old value, and the negative number draws as a heal.
                        players[activeSide].hp += heal;
                        hpChange[activeSide] -= heal;
                        for(int l = 0; l < damageNumbers[0].length; l++)
                            if(damageNumbers[activeSide][l] == 0) {
                                damageNumbers[activeSide][l] = -computeMagicDamage();
                                break;
                            }
                        break;
                    }
                    case 4: {
                        // stat change
                        int nameRow = 0;
                        ItemHolder effect = new ItemHolder();
                        effect.duration = magicDuration;
                        effect.effectType = magicStat;
                        effect.count = 0;
                        // Clamps a reduction so the stat cannot drop below zero: stat 3 with
                        // magicPower -5 becomes -3. This rewrites the magicPower field itself, not a
                        // local copy.
                        if(magicPower < 0 && players[magicTarget].getStat(magicStat) < Math.abs(magicPower))
                            magicPower = -players[magicTarget].getStat(magicStat);
                        System.out.println((new StringBuffer("magicHarm = ")).append(magicPower).append("--------------------").toString());
                        effect.addItem(new Integer(magicPower));
                        players[magicTarget].addEffect(effect);
                        // recalcBonuses is called after the effect is added. offsets then
                        // subtracts magicPower, so the shown stat starts at its old value and
                        // decayOffsets counts it toward the new one.
                        players[magicTarget].recalcBonuses();
                        offsets[magicTarget][magicStat] -= magicPower;
                        // nameRow selects the row of effectNames: 0 for a raise, 1 for a cut. A
                        // magicPower of 0 keeps row 0.
                        if(magicPower > 0)
                            nameRow = 0;
                        if(magicPower < 0)
                            nameRow = 1;
                        if(magicTarget == 0) {
                            showFloatingText(effectNames[nameRow][magicStat], GameConstants.playerHomeX, GameConstants.playerHomeY);
                        } else {
                            showFloatingText(effectNames[nameRow][magicStat], GameConstants.enemyHomeX, GameConstants.enemyHomeY);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            players[0].animation.advance();
            players[1].animation.advance();
            // magicSprite plays from the end of the cast animation until its last frame.
            if (magicSpritePlaying)
                magicSprite.advance();
            if (magicSpritePlaying && magicSprite.isLastFrame())
                magicSpritePlaying = false;
            if (players[1 - activeSide].animation.model.sequence == 3 && players[1 - activeSide].animation.isLastFrame())
                players[1 - activeSide].animation.setSequence(0);
            if (players[activeSide].animation.isLastFrame() && players[activeSide].animation.model.sequence == 2) {
                magicSpritePlaying = true;
                players[activeSide].animation.setSequence(0);
            }
            // The effect step ends once both sides are back at sequence 0 and the effect sprite
            // has stopped.
            if (players[activeSide].animation.model.sequence == 0 && players[1 - activeSide].animation.model.sequence == 0 && !magicSpritePlaying)
                magicStep = 2;
        } else if (magicStep == 2) {
            players[0].animation.advance();
            players[1].animation.advance();
            if (allDamageDone() && floatingTexts.size == 0 && offsetsSettled) {
                inMagicFight = false;
                magicStep = 0;
                gameState = 14;
            }
        }
        // Runs on every call, so stat changes count down during all three steps.
        decayOffsets();
    }

    private int computeMagicDamage()
    {
        int baseDamage = Math.abs(magicPower);
        // Damage is |magicPower| plus the caster's baseMagicAttack.
        int spellDmg = baseDamage + players[activeSide].baseMagicAttack;
        // A defender with baseDefense 0 takes the sum directly, skipping the floor of 1 below, so
        // the result can be 0 here.
        if (players[1 - activeSide].baseDefense == 0) return spellDmg;
        // the roll is not used; the call only advances the generator
        random.nextInt();
        if (spellDmg == 0) spellDmg = 1;
        System.out.println("魔法伤害 = " + spellDmg);
        return spellDmg;
    }


    private void drawMagicFight(Graphics g)
    {   // draws layered battle UI
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(fightBackUpImage, 0, 0, 20);
        g.drawImage(fightBackImage, 0, 0 + fightBackUpImage.getHeight(), 20);
        g.drawImage(fightBackMiddleImage, 0, 0 + fightBackUpImage.getHeight() + fightBackImage.getHeight(), 20);
        g.setColor(255, 255, 255);
        // The same HP panels as the weapon fight, plus the list of stats named by
        // SETATTRIBUTEPAINT.
        if (hudVisible)
        {
            g.drawImage(portraitImages[0], 0, 228, 20);
            g.drawImage(playerHpUpImage, -1, 250, 20);
            if (players[0].hp + hpChange[0] >= 0)
            {
                System.out.println((players[0].maxHp - (players[0].hp + hpChange[0])) * 33 / players[0].maxHp);
                g.drawRegion(playerHpImage, 0, (players[0].maxHp - (players[0].hp + hpChange[0])) * 33 / players[0].maxHp, 35, 33 - (players[0].maxHp - (players[0].hp + hpChange[0])) * 33 / players[0].maxHp, 0, 0, 267 + (players[0].maxHp - (players[0].hp + hpChange[0])) * 33 / players[0].maxHp, 20);
            }
            g.drawImage(playerHeadBackImage, 0, 228, 20);
            if (players[0].hp + hpChange[0] < 0)
                UiUtil.drawScore(g, numberImage, separatorImage, 0, players[0].maxHp, GameConstants.playerHpX, GameConstants.playerHpY, 20, 0);
            else
                UiUtil.drawScore(g, numberImage, separatorImage, players[0].hp + hpChange[0], players[0].maxHp, GameConstants.playerHpX, GameConstants.playerHpY, 20, 0);
            g.drawImage(fightEnemyBackImage, 165, 228, 20);

            if (players[1].hp + hpChange[1] >= 0) g.drawRegion(hpBarImage, 0, 0, hpBarImage.getWidth() * (players[1].hp + hpChange[1]) / players[1].maxHp, 12, 0, 165, 234 + GameConstants.enemyHudOffsetY, 20);
            if (players[1].hp + hpChange[1] < 0)
                UiUtil.drawScore(g, numberImage, separatorImage, 0, players[1].maxHp, 197, 236, 20, 0);
            else
                UiUtil.drawScore(g, numberImage, separatorImage, players[1].hp + hpChange[1], players[1].maxHp, 197, 236, 20, 0);
            g.drawImage(portraitImages[1], 165, 250, 20);
            drawStatChanges(g);
        }
        players[0].animation.draw(g);
        players[1].animation.draw(g);
        // The effect sprite is drawn last, over both fighters.
        if (magicSpritePlaying) magicSprite.draw(g);
    }

    private void applyPendingDamage()
    {
        // The first call only moves to step 1, a one-frame pause before the damage lands.
        if (damageState == 0)
        {
            damageState = 1;
            return;
        }
        if (damageState == 1)
        {
            hpChange[1 - activeSide] += damageDealt[1 - activeSide];
            players[1 - activeSide].hp -= damageDealt[1 - activeSide];
            // Damage past 0 HP is taken off hpChange too, so the shown value starts at the old HP.
            if (players[1 - activeSide].hp < 0) hpChange[1 - activeSide] += players[1 - activeSide].hp;
            // For example, hp 3 and damage 5: hpChange rises by 5, then falls by 2 to 3, and hp is
            // set to 0. The shown value starts at 3 and counts down to 0.
            if (players[1 - activeSide].hp < 0) players[1 - activeSide].hp = 0;
            for (int i = 0; i < damageNumbers[0].length; ++i)
                if (damageNumbers[1 - activeSide][i] == 0)
                {
                    damageNumbers[1 - activeSide][i] = damageDealt[1 - activeSide];
                    break;
                }
            // Emptying the queue removes the small pending number.
            damageDealt[1 - activeSide] = 0;
            damageState = 0;
            // State 11 checks for a loss, then resumes state 12 to end the action.
            gameState = 11;
            resumeState = 12;
            return;
        }
    }

    private void drawDamageNumbers(Graphics g)
    {
        // Queued damage not yet applied is shown in small digits by the target's portrait.
        if (damageDealt[0] != 0) UiUtil.drawNumber(g, smallNumberImage, damageDealt[0], 30, 260, 20, 0);
        if (damageDealt[1] != 0)
            UiUtil.drawNumber(g, smallNumberImage, damageDealt[1], 30, 12 + GameConstants.enemyHudOffsetY, 20, 0);
        for (int i = 0; i < damageNumbers[0].length; ++i)
        {
            // Positive values are damage and negative ones heals. Heals rise straight up 2 pixels
            // per tick from the fight-scene position.
            int dmg = damageNumbers[0][i];
            if (dmg > 0)
            {
                // Damage numbers move 2 pixels sideways per tick along a curve of -4 * age + age *
                // age / 2 pixels: they rise 8 pixels by age 4, are back at the start by age 8, and
                // then drop. On the board they sit by the portraits; in a fight scene they start
                // at the GameConstants damage position.
                if (!inWeaponFight && !inMagicFight)
                    UiUtil.drawNumber(g, smallNumberImage, dmg, 30 + 2 * damageAges[i], 12 - 4 * damageAges[i] + damageAges[i] * damageAges[i] * 1 / 2 + 248, 20, 0);
                else
                    UiUtil.drawNumber(g, smallNumberImage, dmg, GameConstants.damageNumberX + 2 * damageAges[i], GameConstants.damageNumberY - 4 * damageAges[i] + damageAges[i] * damageAges[i] * 1 / 2, 20, 0);
            }
            else if (dmg < 0)
                UiUtil.drawNumber(g, smallNumberImage, -dmg, GameConstants.damageNumberX, GameConstants.damageNumberY - 2 * damageAges[i], 20, 0);
        }
        for (int i = 0; i < damageNumbers[1].length; ++i)
        {
            int dmg = damageNumbers[1][i];
            if (dmg > 0)
            {
                // Enemy-side numbers start enemyDamageOffsetX right of the player's point and
                // drift left 2 px per tick instead of right.
                if (!inWeaponFight && !inMagicFight)
                    UiUtil.drawNumber(g, smallNumberImage, dmg, 30 + 2 * damageAges[i], 12 - 4 * damageAges[i] + damageAges[i] * damageAges[i] * 1 / 2 + GameConstants.enemyHudOffsetY, 20, 0);
                else
                    UiUtil.drawNumber(g, smallNumberImage, dmg, GameConstants.damageNumberX + GameConstants.enemyDamageOffsetX - 2 * damageAges[i], GameConstants.damageNumberY - 4 * damageAges[i] + damageAges[i] * damageAges[i] * 1 / 2, 20, 0);
            }
            else if (dmg < 0)
                UiUtil.drawNumber(g, smallNumberImage, -dmg, GameConstants.damageNumberX + GameConstants.enemyDamageOffsetX, GameConstants.damageNumberY - 2 * damageAges[i], 20, 0);
        }
    }

    private void updateDamageEffects()
    {
        // hpChange moves one point toward 0 per update, so a hit of 5 takes 5 updates to show in
        // full.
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
        // Each busy slot ages by one per update and is freed at age 20.
        for (int i = 0; i < damageNumbers[0].length; ++i)
        {
            int number = damageNumbers[0][i];
            if (number != 0)
            {
                ++damageAges[i];
                if (damageAges[i] >= 20)
                {
                    damageAges[i] = 0;
                    damageNumbers[0][i] = 0;
                }
            }
        }
        for (int i = 0; i < damageNumbers[1].length; ++i)
        {
            int number = damageNumbers[1][i];
            if (number != 0)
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

    private static boolean allDamageDone()
    {
        // True only when no side has a damage number on screen; the fights wait for this.
        for (int i = 0; i < damageNumbers[0].length; ++i)
            if (damageNumbers[0][i] != 0) return false;
        for (int i = 0; i < damageNumbers[1].length; ++i)
            if (damageNumbers[1][i] != 0) return false;
        return true;
    }


    private void switchTurn()
    {
        // Both the side giving up the turn and the side taking it are set to one action.
        if (activeSide == 0)
        { // switch from player to enemy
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

    private void endAction()
    {
        // In the duel, the tutorial steps that end with an action give the player one more action,
        // so actionsLeft stays above 0 and the turn does not pass.
        boolean extraAction=false;
        if (isDuel && tutorialStep == 25) extraAction=true;
        if (isDuel && tutorialStep == 28) extraAction=true;
        if (isDuel && tutorialStep == 31) extraAction=true;
        if (isDuel && tutorialStep == 39) extraAction=true;
        if (isDuel && tutorialStep == 47) extraAction=true;
        if(extraAction){
        players[0].actionsLeft++;
        }
        // With no actions left the turn passes and state 13 starts it. Otherwise the same side
        // moves again, and clearing aiTurnActive lets the opponent plan its next action.
        if (players[activeSide].actionsLeft == 0)
        {
            switchTurn();
            gameState = 13;
        }
        else
        {
            aiTurnActive = false;
            gameState = 0;
        }
        // Each labeled block moves one waiting tutorial step to its follow-up and sends control to
        // state 19, overriding the state chosen above; break leaves the block when the step does
        // not match.
        advance:
        {
            if (isDuel && tutorialStep == 25) tutorialStep = 26;
            else break advance;
            gameState = 19;
        }
        advance:
        {
            if (isDuel && tutorialStep == 28) tutorialStep = 29;
            else
                break advance;
            gameState = 19;
        }
        advance:
        {
            if (isDuel && tutorialStep == 31) tutorialStep = 32;
            else break advance;
            gameState = 19;
        }
        advance:
        {
            if (isDuel && tutorialStep == 39) tutorialStep = 40;
            else break advance;
            gameState = 19;
        }
        advance:
        {
            if (isDuel && tutorialStep == 47) tutorialStep = 48;
            else break advance;
            gameState = 19;
        }
    }

    private void startTurn()
    {
        // players[activeSide].updateEffects runs for the side starting its turn, then state 11
        // checks for a loss and resumes state 12.
        players[activeSide].updateEffects();
        gameState = 11;
        resumeState = 12;
    }

    private void checkBattleEnd()
    {
        // The player's loss is tested first, so if both sides reach 0 HP the battle counts as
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
        // A running skill is resumed before resumeState is used.
        if (skillActive)
        {
            scriptRunning = true;
            gameState = 8;
            return;
        }
        // resumeState holds the state to resume; startTurn and applyPendingDamage set it to 12.
        gameState = resumeState;
    }

    private void handleResultInput()
    {
        // Modes 0 and 2 share the same pages; only the scene after the last page differs.
        if (battleMode == 0 || battleMode == 2)
        { // normal battle result
            if (playerWon)
            {
                if (resultPage == 0)
                {
                    // At tutorial step 47 the drops are rolled without waiting for a key.
                    if (isDuel && tutorialStep == 47)
                    {
                        droppedItems = null;
                        droppedItems = new DoublyLinkedList();
                        // Only drop entries whose first value is 1 are rolled. The test is roll <=
                        // entry[2] with a roll of 0 to 99, so a chance of 30 passes on 31 of the
                        // 100 possible rolls. The amount is 1 to entry[3].
                        for (int j = 0; j < (GameData2.dropTables[enemyId]).length; j++)
                        {
                            if (GameData2.dropTables[enemyId][j][0] == 0)
                                continue;
                            if (GameData2.dropTables[enemyId][j][0] != 1)
                                continue;
                            int roll = Math.abs(random.nextInt() % 100);
                            if (roll <= GameData2.dropTables[enemyId][j][2])
                            {
                                int amount = Math.abs(random.nextInt() % GameData2.dropTables[enemyId][j][3]) + 1;
                                droppedItems.add(new int[]{GameData2.dropTables[enemyId][j][0], GameData2.dropTables[enemyId][j][1], amount});
                            }
                        }
                        resultPage = 1;
                        tutorialStep = 48;
                        gameState = 19;
                    }
                    else if (KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM))
                    {
                        droppedItems = null;
                        droppedItems = new DoublyLinkedList();
                        for (int j = 0; j < (GameData2.dropTables[enemyId]).length; j++)
                        {
                            if (GameData2.dropTables[enemyId][j][0] == 0)
                                continue;
                            if (GameData2.dropTables[enemyId][j][0] != 1)
                                continue;
                            int roll = Math.abs(random.nextInt() % 100);
                            if (roll <= GameData2.dropTables[enemyId][j][2])
                            {
                                int amount = Math.abs(random.nextInt() % GameData2.dropTables[enemyId][j][3]) + 1;
                                droppedItems.add(new int[]{GameData2.dropTables[enemyId][j][0], GameData2.dropTables[enemyId][j][1], amount});
                            }
                        }
                        resultPage = 1;
                    }
                }
                else if (resultPage == 1)
                {
                    // At step 51 the rewards are paid without waiting for a key.
                    if (isDuel && tutorialStep == 51)
                    {
                        GameData.battle.experience += GameData2.expRewards[enemyId];
                        GameData.gold += GameData2.goldRewards[enemyId];
                        // At most one level is gained per win, even if experience covers several
                        // thresholds. level must be at least 1 to index levelUpExp.
                        if (GameData.battle.experience >= GameTables.levelUpExp[GameData.battle.level - 1])
                        {
                            GameData.battle.experience -= GameTables.levelUpExp[GameData.battle.level - 1];
                            GameData.battle.level++;
                            resultPage = 2;
                        }
                        // In this scripted branch, no level-up leaves resultPage at 1.
                        tutorialStep = 52;
                        gameState = 19;
                    }
                    else if (KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM))
                    {
                        GameData.battle.experience += GameData2.expRewards[enemyId];
                        GameData.gold += GameData2.goldRewards[enemyId];
                        // Without a level-up, the stat page is skipped and the item page follows.
                        if (GameData.battle.experience >= GameTables.levelUpExp[GameData.battle.level - 1])
                        {
                            GameData.battle.experience -= GameTables.levelUpExp[GameData.battle.level - 1];
                            GameData.battle.level++;
                            resultPage = 2;
                        }
                        else
                        {
                            resultPage = 3;
                        }
                    }
                }
                else if (resultPage == 2)
                {
                    if (KeyState.consumeKey(INPUT_UP))
                    {
                        attributeCursor--;
                        if (attributeCursor < 0) attributeCursor = 0;
                    }
                    else if (KeyState.consumeKey(INPUT_DOWN))
                    {
                        attributeCursor++;
                        // attributeCursor stays within 0..attrNames.length-1.
                        if (attributeCursor > attrNames.length - 1) attributeCursor = attrNames.length - 1;
                    }
                    else if (KeyState.consumeKey(INPUT_FIRE))
                    {
                        // The chosen stat gets one bonus point and the cursor goes back to the
                        // top.
                        GameData.battle.bonusStats[attributeCursor]++;
                        attributeCursor = 0;
                        resultPage = 3;
                        if (isDuel)
                        {
                            tutorialStep = 55;
                            gameState = 19;
                        }
                    }
                }
                else if (resultPage == 3)
                {
                    // In the duel the items are added at once and the tutorial goes on at step 57.
                    if (isDuel)
                    {
                        for (int i = 0; i < droppedItems.size; i++)
                        {
                            int[] p = (int[]) droppedItems.get(i);
                            if (p[0] == 0) continue;
                            if (p[0] != 1) continue;

                            boolean isNew = true;
                            // check whether the item is already in the inventory
                            for (int k = 0; k < GameData.itemList.size; k++)
                            {
                                SkillIcon icon = (SkillIcon) GameData.itemList.get(k);
                                if (icon.kind != p[1]) continue;
                                icon.addCount(p[2]);
                                isNew = false;
                            }

                            // A kind not yet in the inventory is appended as a new SkillIcon with
                            // the rolled amount.
                            if (isNew)
                            {
                                GameData.itemList.add(new SkillIcon(p[1], p[2]));
                            }
                        }
                        resultPage = 0;
                        WorldMapScreen.resumeFromBattle = true;
                        tutorialStep = 57;
                        gameState = 19;
                    }
                    else if (KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM))
                    {
                        for (int i = 0; i < droppedItems.size; i++)
                        {
                            int[] p = (int[]) droppedItems.get(i);
                            if (p[0] == 0) continue;
                            if (p[0] != 1) continue;

                            boolean isNew = true;
                            // check whether the item is already in the inventory
                            for (int k = 0; k < GameData.itemList.size; k++)
                            {
                                SkillIcon icon = (SkillIcon) GameData.itemList.get(k);
                                if (icon.kind != p[1]) continue;
                                icon.addCount(p[2]);
                                isNew = false;
                            }

                            if (isNew)
                            {
                                GameData.itemList.add(new SkillIcon(p[1], p[2]));
                            }
                        }

                        // Mode 0 returns to the world map and mode 2 to the mode select.
                        if (battleMode == 0)
                        {
                            resultPage = 0;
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
            else if (resultPage == 0)
            {
                // A lost battle waits 20 ticks on the game-over image; after that a key leads back
                // to the main menu.
                idleCounter++;
                if (idleCounter == 20)
                {
                    idleCounter = 0;
                    resultPage = 1;
                }
            }
            else if (resultPage == 1)
            {
                if (KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM))
                {
                    resultPage = 0;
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
                if (resultPage == 0)
                {
                    // Before the last stage, confirm moves on to the next one; state 17 loads it
                    // and keeps the player's remaining HP.
                    if (levelIndex < ChallengeScreen.enemyIds.length - 1)
                    {
                        if (KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM))
                        {
                            gameState = 17;
                            levelIndex++;
                            introText = new ScrollingText(140, 320, ChallengeScreen.monsterDescriptions[levelIndex], 1);
                        }
                    }
                    else if (KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM))
                    {
                        // After the last level, bestStage is set to levelIndex + 1, which equals
                        // enemyIds.length.
                        levelIndex++;
                        ChallengeScreen.bestStage = levelIndex;
                        collectGarbage();
                        GameData.fadingIn = true;
                        GameCanvas.setScene(new ModeSelectScreen());
                    }
                }
            }
            else if (resultPage == 0 && (KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM)))
            {
                // A lost challenge records the stage reached.
                ChallengeScreen.bestStage = levelIndex;
                collectGarbage();
                GameData.fadingIn = true;
                GameCanvas.setScene(new ModeSelectScreen());
            }
        }
        else if (battleMode == 3 && (KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM)))
        { // riddle mode result
            // A riddle result waits for a key whether won or lost, and both outcomes return to a
            // new RiddleScreen.
            if (playerWon)
            {
                // Marks the riddle picked by riddleIndex as solved before moving to the next.
                RiddleScreen.solved[riddleIndex] = true;
                RiddleScreen.advanceLevel();
            }
            collectGarbage();
            GameData.fadingIn = true;
            GameCanvas.setScene(new RiddleScreen());
        }
    }


    private void drawResultScreen(Graphics g)
    {
        // Draws the page handleResultInput is on; both methods use the same page numbers.
        if (battleMode == 0 || battleMode == 2)
        { // normal battle result
            if (playerWon)
            {
                battleWinPanel.setPosition(10, 30);
                battleWinPanel.draw(g);
                if (resultPage == 0)
                {
                    g.setColor(0, 0, 0);
                    g.fillRect(60, 100, 120, 120);
                    g.setColor(255, 255, 255);
                    g.drawString("恭喜你获得了胜利!", 120, 160, 17);
                }
                else if (resultPage == 1)
                {
                    g.setColor(0, 0, 0);
                    g.fillRect(60, 100, 120, 120);
                    g.setColor(255, 255, 255);
                    g.drawString("获得经验:", 120, 120, 17);
                    UiUtil.drawNumber(g, numberImage, GameData2.expRewards[enemyId], 120, 140, 20, 0);
                    g.drawString("获得金钱:", 120, 160, 17);
                    UiUtil.drawNumber(g, numberImage, GameData2.goldRewards[enemyId], 120, 180, 20, 0);
                }
                else if (resultPage == 2)
                {
                    g.setColor(0, 0, 0);
                    g.fillRect(60, 100, 120, 120);
                    g.setColor(255, 255, 255);
                    g.drawString("恭喜你升级了!", 120, 60, 17);
                    g.drawString("你有一点属性点可分配", 120, 80, 17);
                    // The highlighted stat is drawn in red; rows are 25 pixels apart from y 120.
                    for (int i = 0; i < attrNames.length; ++i)
                    {
                        g.setColor(255, 255, 255);
                        if (i == attributeCursor) g.setColor(255, 0, 0);
                        g.drawImage(attributeImages[i], 80, 120 + i * 25, 20);
                        g.drawString(attrNames[i], 120, 120 + i * 25, 20);
                    }
                }
                else if (resultPage == 3)
                {
                    g.setColor(0, 0, 0);
                    g.fillRect(60, 100, 120, 120);
                    g.setColor(255, 255, 255);
                    g.drawString("你获得了以下道具:", 120, 120, 17);
                    // Only entries with a first value of 1 are listed, and each row's position
                    // comes from its list index.
                    for (int i = 0; i < droppedItems.size; i++)
                    {
                        int[] p = (int[]) droppedItems.get(i);
                        if (p[0] == 0) continue;
                        if (p[0] != 1) continue;
                        g.drawString(MaterialData.names[p[1]], 50, 160 + i * 25, 20);
                        g.drawString("数量:", 130, 160 + i * 25, 20);
                        UiUtil.drawNumber(g, numberImage, p[2], 185, 166 + i * 25, 20, 0);
                    }
                }
            }
            else if (resultPage == 0)
            {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.drawImage(gameOverImage, 120, 160, 17);
            }
            else if (resultPage == 1)
            {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.drawImage(gameOverImage, 120, 160, 17);
            }
        }
        else if (battleMode == 1)
        { // challenge mode result
            battleWinPanel.setPosition(10, 30);
            battleWinPanel.draw(g);
            // Challenge wins show text only on page 0. The final stage's text depends on whether
            // bestStage is below the last index.
            if (playerWon)
            {
                if (resultPage != 0) return;
                if (levelIndex < ChallengeScreen.enemyIds.length - 1)
                {
                    g.setColor(255, 255, 255);
                    g.drawString("恭喜你通过了第" + (levelIndex + 1) + "关!", 120, 160, 17);
                    g.drawString("你可以挑战下一关了!", 120, 185, 17);
                }
                else if (ChallengeScreen.bestStage < ChallengeScreen.enemyIds.length - 1)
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
            else if (resultPage == 0)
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

    private static void resetActiveSide()
    {
        // Gives the first move to the player.
        activeSide = 0;
    }
    private boolean hasSwapMoves()
    {
        // True when findSwapMoves finds any swap that makes a run. Calling it also resets
        // aiWinningMove through findSwapMoves.
        Point moves[] = findSwapMoves();
        if(moves[0] == null && moves[1] == null)
            return false;
        return true;
    }
    // 试探每个格子向四个方向的交换，找出能连成最多同色宝石的一步
    private Point[] findSwapMoves()
    {
        // Every (cell, direction) pair is tried once per call, and the swapTried flags serve as the
        // visited marks. Any earlier swapTried values on the gems are overwritten here. Returns two
        // nulls when no swap makes a run of 3 or more.
        System.out.println("\u7535\u8111\u4ea4\u6362\u601d\u8003\u4e2d");
        aiWinningMove = false;
        Point moves[] = new Point[2];
        moves[0] = null;
        moves[1] = null;
        int bestCombo = 0;
        for(int i = 0; i < cells.length; i++)
        {
            for(int j = 0; j < cells[0].length; j++)
                for(int k = 0; k < 4; k++)
                    cells[i][j].swapTried[k] = false;

        }

        for(int i = 0; i < cells.length; i++)
        {
            for(int j = 0; j < cells[0].length; j++)
            {
                for(int k = 0; k < 4; k++)
                {
                    if(!cells[i][j].swapTried[k])
                    {
                        // orthogonalDeltas rows are {row step, column step}. A swap is only tried
                        // when the neighbour lies inside the grid; the direction is still marked
                        // as tried either way.
                        if(i + orthogonalDeltas[k][0] >= 0 && i + orthogonalDeltas[k][0] <= cells.length - 1 && j + orthogonalDeltas[k][1] >= 0 && j + orthogonalDeltas[k][1] <= cells[0].length - 1)
                        {
                            // After the trial swap, the flag is set when either cell holds a skull
                            // and either holds level 1, the exploding-skull case.
                            boolean movesExplodingSkull = false;
                            int currentGemType = cells[i][j].type;
                            int currentGemLevel = cells[i][j].level;
                            cells[i][j].type = cells[i + orthogonalDeltas[k][0]][j + orthogonalDeltas[k][1]].type;
                            cells[i][j].level = cells[i + orthogonalDeltas[k][0]][j + orthogonalDeltas[k][1]].level;
                            cells[i + orthogonalDeltas[k][0]][j + orthogonalDeltas[k][1]].type = currentGemType;
                            cells[i + orthogonalDeltas[k][0]][j + orthogonalDeltas[k][1]].level = currentGemLevel;
                            if((cells[i][j].type == 6 || cells[i + orthogonalDeltas[k][0]][j + orthogonalDeltas[k][1]].type == 6) && (cells[i][j].level == 1 || cells[i + orthogonalDeltas[k][0]][j + orthogonalDeltas[k][1]].level == 1))
                                movesExplodingSkull = true;
                            // Only the cell at (i, j) is measured. The neighbour's side of the
                            // same swap is measured when the scan reaches that neighbour and tries
                            // the opposite direction.
                            int runs[] = countRuns(i, j);
                            if(runs[0] >= 3 || runs[1] >= 3)
                            {
                                // A longer run replaces the best move; an equal run replaces it
                                // only when an exploding skull is involved. bestCombo keeps the
                                // longer of the two lengths.
                                if(runs[0] > bestCombo || runs[1] > bestCombo)
                                {
                                    bestCombo = runs[0];
                                    if(runs[1] > bestCombo)
                                        bestCombo = runs[1];
                                    moves[0] = new Point(i, j);
                                    moves[1] = new Point(i + orthogonalDeltas[k][0], j + orthogonalDeltas[k][1]);
                                } else
                                if(runs[0] >= bestCombo || runs[1] >= bestCombo)
                                    if(movesExplodingSkull)
                                    {
                                        moves[0] = new Point(i, j);
                                        moves[1] = new Point(i + orthogonalDeltas[k][0], j + orthogonalDeltas[k][1]);
                                    }
                            }
                            // The trial swap is undone, so the board is unchanged when the search
                            // returns.
                            currentGemType = cells[i][j].type;
                            currentGemLevel = cells[i][j].level;
                            cells[i][j].type = cells[i + orthogonalDeltas[k][0]][j + orthogonalDeltas[k][1]].type;
                            cells[i][j].level = cells[i + orthogonalDeltas[k][0]][j + orthogonalDeltas[k][1]].level;
                            cells[i + orthogonalDeltas[k][0]][j + orthogonalDeltas[k][1]].type = currentGemType;
                            cells[i + orthogonalDeltas[k][0]][j + orthogonalDeltas[k][1]].level = currentGemLevel;
                        }
                        cells[i][j].swapTried[k] = true;
                    }
                }

            }

        }

        // A best run of four or more earns an extra action, which runAiTurn ranks first.
        if(bestCombo >= 4)
            aiWinningMove = true;
        return moves;
    }
    private void pickRandomSkill()
    {
        do
        {
            // nextInt() can be negative, so the remainder is made non-negative, giving 0..size-1.
            // This loops until an affordable card is drawn. It must only be called when
            // hasAffordableSkill() is true, which runAiTurn guarantees.
            int index = Math.abs(random.nextInt() % players[1].skills.size);
            Hero hero = (Hero)players[1].skills.get(index);
            if(players[1].magic[0] >= hero.costs[0] && players[1].magic[1] >= hero.costs[1] && players[1].magic[2] >= hero.costs[2] && players[1].magic[3] >= hero.costs[3] && players[1].magic[4] >= hero.costs[4])
            {
                skillIndex = index;
                return;
            }
        } while(true);
    }
    private void pickWeaponSlot()
    {
        // The first element of an equipment's statValues list is its energy cost. When this is called,
        // canUseWeapon() has already held, so if slot 0 cannot be paid, slot 1 exists and can.
        if(players[1].equipment[0] != null && players[1].energy >= ((Integer)players[1].equipment[0].statValues.get(0)).intValue())
            weaponSlot = 0;
        else
            weaponSlot = 1;
    }
    private void runAiTurn()
    {
        System.out.println("\u7535\u8111\u7684AI\u5224\u65ad");
        int bestAction = 0;
        aiTurnActive = true;
        aiCanUseWeapon = canUseWeapon();
        aiHasAffordableSkill = hasAffordableSkill();
        // findSwapMoves must run before the checks below because it sets aiWinningMove. swapGems
        // keeps the chosen swap for action 0.
        swapGems = findSwapMoves();
        // Priority: a swap that makes four or more, then a weapon attack, then an affordable
        // skill, otherwise the best swap found.
        if(aiWinningMove)
        {
            bestAction = 0;
            applyAiAction(bestAction);
        } else
        if(aiCanUseWeapon)
        {
            bestAction = 2;
            applyAiAction(bestAction);
        } else
        if(aiHasAffordableSkill)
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
            pickRandomSkill();
            gameState = 8;
            break;

        case 2:
            pickWeaponSlot();
            gameState = 10;
            break;

        // Action 0 leaves gameState unchanged, and the swap in swapGems is used.
        case 0:
        default:
            break;
        }
    }
    private boolean canUseWeapon()
    {
        // True when a filled slot's energy cost, its first statValues entry, is covered by the
        // opponent's energy.
        if(players[1].equipment[0] == null && players[1].equipment[1] == null)
            return false;
        if(players[1].equipment[0] != null && players[1].energy >= ((Integer)players[1].equipment[0].statValues.get(0)).intValue())
            return true;
        return players[1].equipment[1] != null && players[1].energy >= ((Integer)players[1].equipment[1].statValues.get(0)).intValue();
    }
    private boolean hasAffordableSkill()
    {
        Hero hero = null;
        // True when all five costs of any opponent skill are met; cooldowns are not checked here.
        if(players[1].skills.size == 0)
            return false;
        for(int i = 0; i < players[1].skills.size; i++)
        {
            hero = (Hero)players[1].skills.get(i);
            if(players[1].magic[0] >= hero.costs[0] && players[1].magic[1] >= hero.costs[1] && players[1].magic[2] >= hero.costs[2] && players[1].magic[3] >= hero.costs[3] && players[1].magic[4] >= hero.costs[4])
                return true;
        }

        return false;
    }
    private void fillGridRandom()
    {
        // The sixteen-entry table pairs each gem image with its body image, and entries 10 to 13
        // put set 6 before set 5. All three grid builders build the same table, so they must be
        // changed together.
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
        // Every cell is rebuilt empty first, so hasMatch below sees only the cells already filled
        // above and to the left.
        for(int i = 0; i < cells.length; i++)
        {
            for(int j = 0; j < cells[0].length; j++)
            {
                cells[i][j] = new Gem(images);
                cells[i][j].posX = 0 + GameConstants.boardX + j * UiMetrics.itemHeight;
                cells[i][j].posY = GameConstants.boardY + i * UiMetrics.itemWidth;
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
                // finds no run, so the starting board has no ready matches.
                cells[i][j].type = randomGemType();
                int lvl;
                if(cells[i][j].type == 7)
                {
                    cells[i][j].type = 6;
                    lvl = 1;
                } else
                {
                    lvl = 0;
                }
                do
                {
                    cells[i][j].level = lvl;
                    if(!hasMatch(i, j))
                        break;
                    cells[i][j].type = randomGemType();
                    if(cells[i][j].type == 7)
                    {
                        cells[i][j].type = 6;
                        lvl = 1;
                    } else
                    {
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
                cells[i][j].posX = 0 + GameConstants.boardX + j * UiMetrics.itemHeight;
                cells[i][j].posY = GameConstants.boardY + i * UiMetrics.itemWidth;
                cells[i][j].type = -1;
                cells[i][j].level = 0;
            }

        }

        // Layout values are copied as stored, with every level 0.
        for(int i = 0; i < cells.length; i++)
            for(int j = 0; j < cells[0].length; j++)
                cells[i][j].type = MaterialMixTable.layouts[mapIndex][i][j];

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
                cells[i][j].posX = 0 + GameConstants.boardX + j * UiMetrics.itemHeight;
                cells[i][j].posY = GameConstants.boardY + i * UiMetrics.itemWidth;
                cells[i][j].type = -1;
                cells[i][j].level = 0;
            }

        }

        for(int i = 0; i < cells.length; i++)
        {
            for(int j = 0; j < cells[0].length; j++)
            {
                // A stored 7 becomes a level-1 skull, following randomGemType's encoding.
                cells[i][j].type = defaultLayout[i][j];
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
        // The riddle counts as won only when every cell is empty.
        for(int i = 0; i < cells.length; i++)
            for(int j = 0; j < cells[0].length; j++)
                if(cells[i][j].type != -1)
                    return false;

        return true;
    }
    private boolean noActiveEffects()
    {
        // True when the list is empty or no effect is still playing.
        if(actors.size == 0)
            return true;
        for(int i = 0; i < actors.size; i++)
        {
            Actor actor = (Actor)actors.get(i);
            if(actor.playing)
                return false;
        }

        return true;
    }
    private void drawActiveEffects(Graphics g)
    {
        // Draws each queued animation that is still playing.
        if(noActiveEffects())
            return;
        for(int i = 0; i < actors.size; i++)
        {
            Actor actor = (Actor)actors.get(i);
            if(!actor.playing)
                continue;
            actor.sprite.draw(g);
        }

    }
    private void updateEffects()
    {
        // When every animation has stopped, the list is emptied and the script resumes in state 8.
        if(noActiveEffects())
        {
            actors.clear();
            scriptRunning = true;
            gameState = 8;
            return;
        }
        for(int i = 0; i < actors.size; i++)
        {
            Actor actor = (Actor)actors.get(i);
            if(!actor.playing)
                continue;
            // A sprite on its last frame stops playing instead of advancing, so its last frame is
            // drawn for one tick.
            if(actor.sprite.isLastFrame())
            {
                actor.playing = false;
                continue;
            }
            actor.sprite.advance();
        }

    }
    private void tickCountdown()
    {
        // WAIT n lasts n updates; a value of 1 or less resumes after one.
        countdown--;
        if(countdown <= 0)
        {
            scriptRunning = true;
            gameState = 8;
        }
    }
        // 内部方法：加载关卡资源
    private void updateLoadStage()
    {
        // animTick drives the blinking prompt in drawStageIntro.
        animTick = animTick + 1;
        if(animTick >= 1000)
            animTick = 0;
        if(introPage == 0)
        {
            // Page 0 rebuilds the stage in one call: the new opponent's portrait, a fresh player
            // from GameData.battle with the HP left over from the last stage, a new opponent, a
            // random grid, and cleared offsets.
            portraitImages[1] = null;
            portraitImages[1] = UiUtil.loadImage((new StringBuffer()).append("/enemyTx").append(GameData2.portraits[ChallengeScreen.enemyIds[levelIndex]]).append(".png").toString());
            int hps = players[0].hp; // 玩家血量
            players[0] = new BattleUnit(GameData.battle);
            players[0].hp = hps;
            players[1] = new BattleUnit(ChallengeScreen.enemyIds[levelIndex]);
            fillGridRandom();
            hpChange[0] = 0;
            hpChange[1] = 0;
            damageDealt[0] = 0;
            damageDealt[1] = 0;
            players[0].animation.flags = 1;
            players[0].animation.setPosition(GameConstants.playerHomeX, GameConstants.playerHomeY);
            players[1].animation.setPosition(GameConstants.enemyHomeX, GameConstants.enemyHomeY);
            resetActiveSide(); // 重置当前回合方
            introPage = 1;
            return;
        }
        if(introPage == 1)
        {
            // Either key mask starts the battle. introPage goes back to 0 so the next stage loads
            // again.
            if(KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM))
            {
                gameState = 13;
                showFloatingText("\u6218\u6597\u5f00\u59cb", 120, 160);
                introPage = 0;
                return;
            }
        }
    }
        // 内部方法：绘制关卡加载界面
    private void drawStageIntro(Graphics g)
    {
        // Page 1 shows the stage number, the opponent's portrait, name and description, and a
        // blinking prompt; page 0 shows a loading message.
        if(introPage == 1)
        {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            battleWinPanel.setPosition(10, 30);
            battleWinPanel.draw(g);
            g.setColor(255, 255, 255);
            g.drawString((new StringBuffer()).append("\u7b2c").append(levelIndex + 1).append("\u5173").toString(), 120, 60, 17);
            if(portraitImages[1] != null)
                g.drawImage(portraitImages[1], 120, 115, 17);
            g.drawString(GameData2.names[ChallengeScreen.enemyIds[levelIndex]], 120, 85, 17);
            introText.paint(g, 50, 165);
            g.setColor(255, 0, 0);
            if(animTick % 4 <= 1)
                g.drawString("\u6309\u786e\u5b9a\u952e\u5f00\u59cb\u6218\u6597.", 120, 290, 17);
        } else
        {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.setColor(255, 255, 255);
            g.drawString("\u52a0\u8f7d\u4e2d...", 120, 160, 17);
        }
    }
        // 内部方法：清理垃圾，优化内存
    private static void collectGarbage()
    {
        // Asks for a collection before a new scene is built.
        System.gc();
    }
    public static void showFloatingText(String text, int x, int y)
    {
        // Adds a label at (x, y); it rises one pixel per update until it is removed.
        floatingTexts.add(new TextBox(text, x , y )); // 添加浮动文字
    }
    private static void drawFloatingTexts(Graphics g)
    {
        if(!showFloatingTexts) // 浮动文字是否显示
            return;
        for(int i = 0; i < floatingTexts.size; i++)
        {
            TextBox textBox = (TextBox)floatingTexts.get(i);
            // 白色描边，红色正文
            g.setColor(255, 255, 255);
            // The text is drawn at eight one-pixel offsets in white, then in red on top, to give
            // an outline. It rises by age pixels.
            g.drawString(textBox.text, textBox.originX + 1, textBox.originY - textBox.age, 17);
            g.drawString(textBox.text, textBox.originX, textBox.originY - textBox.age + 1, 17);
            g.drawString(textBox.text, textBox.originX + 1, textBox.originY - textBox.age + 1, 17);
            g.drawString(textBox.text, textBox.originX - 1, textBox.originY - textBox.age, 17);
            g.drawString(textBox.text, textBox.originX, textBox.originY - textBox.age - 1, 17);
            g.drawString(textBox.text, textBox.originX - 1, textBox.originY - textBox.age - 1, 17);
            g.drawString(textBox.text, textBox.originX - 1, textBox.originY - textBox.age + 1, 17);
            g.drawString(textBox.text, textBox.originX + 1, textBox.originY - textBox.age - 1, 17);
            g.setColor(255, 0, 0);
            g.drawString(textBox.text, textBox.originX, textBox.originY - textBox.age, 17);
        }

    }
        // 内部方法：更新浮动文字位置
    private static void updateFloatingTexts()
    {
        // Each tick lifts every text by one pixel. A text is dropped once age passes 20, so it
        // lives about 21 ticks.
        for(int i = 0; i < floatingTexts.size; i++)
            ((TextBox)floatingTexts.get(i)).age++;

        for(int i = 0; i < floatingTexts.size; i++)
            if(((TextBox)floatingTexts.get(i)).age > 20)
                floatingTexts.remove(i--);

    }
    private void decayEnergyOffsets()
    {
        	// While actChanged is set, each nonzero offset moves one step toward 0 per update, and
        	// the flag is cleared once both offsets are 0.
        	if(actChanged){
        	  if(energyAnimOffsets[0]!=0){
            		if (energyAnimOffsets[0] > 0 ) {
            			energyAnimOffsets[0]--;
            			if (energyAnimOffsets[0] < 0 ) {
            				energyAnimOffsets[0]=0;
            				actChanged=false;
            			}
            		}else{
            			energyAnimOffsets[0]++;
            			if (energyAnimOffsets[0] > 0) {
            				energyAnimOffsets[0]=0;
            				actChanged=false;
            			}
            		}
            	}
             	  if(energyAnimOffsets[1]!=0){
                   		if (energyAnimOffsets[1] > 0 ) {
                   			energyAnimOffsets[1]--;
                   			if (energyAnimOffsets[1] < 0 ) {
                   				energyAnimOffsets[1]=0;
                   				actChanged=false;
                   			}
                   		}else{
                   			energyAnimOffsets[1]++;
                   			if (energyAnimOffsets[1] > 0) {
                   				energyAnimOffsets[1]=0;
                   				actChanged=false;
                   			}
                   		}
                   	}
             	  if(energyAnimOffsets[0]==0&&energyAnimOffsets[1]==0){
            		  actChanged=false;
            	  }
        	}
       
    }
    private void decayStatOffsets()
    {
    	// While decaying is set, each nonzero offset moves one step toward 0. decaying is then
    	// recomputed and stays true while any offset is left.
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
        // A cell is not free when (i, j) is already in randomPoints.
        if(randomPoints.size == 0)
            return true;
        for(int k = 0; k < randomPoints.size; k++)
        {
            Point point = (Point)randomPoints.get(k);
            if(point.x == i && point.y == j)
                return false;
        }

        return true;
    }
    private void decayOffsets()
    {
        // Each of the ten offsets moves one step toward 0 per call.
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

        // offsetsSettled is true only when all ten offsets are zero.
        offsetsSettled = true;
        for(int i = 0; i < 5; i++)
        {
            if(offsets[0][i] != 0)
            {
                offsetsSettled = false;
                return;
            }
            if(offsets[1][i] != 0)
            {
                offsetsSettled = false;
                return;
            }
        }

    }
    private void drawStatChanges(Graphics g)
    {
        for(int i = 0; i < shownStats.size; i++)
        {
            // Each entry is a stat index, which must be valid for skillImages and offsets. The
            // offset is added to the real stat, so a change counts down on screen. Rows are 25
            // pixels apart, and anchor 20 is LEFT | TOP.
            int stat = ((Integer)shownStats.get(i)).intValue();
            g.drawImage(skillImages[stat], 75, 230 + i * 25, 20);
            UiUtil.drawNumber(g, numberImage, players[0].getStat(stat) + offsets[0][stat], 105, 236 + i * 25, 20, 0);
            g.drawImage(skillImages[stat], 142, 230 + i * 25, 20);
            UiUtil.drawNumber(g, numberImage, players[1].getStat(stat) + offsets[1][stat], 130, 236 + i * 25, 20, 0);
        }

    }

    /**
     * The tutorial is a numbered state machine driven by repeated calls to advanceTutorial; its
     * step counter is tutorialStep. Step numbers are also set from other methods, so renumbering a
     * step means updating every place that jumps into it.
     */
    // Advances the battle tutorial by one step: shows the next hint or waits for the player's action.
    private void advanceTutorial() {
        // Each dialog step calls initTalk, which switches to state 21, and moves tutorialStep on.
        // updateTalk returns to state 19 once the dialog is read, so the next call shows the
        // following step. Step 0 jumps past step 1.
        if (tutorialStep == 0) {
            initTalk("NULL", -1,
                    "\u6b22\u8fce\u6765\u5230\u8fd9\u4e2a\u795e\u5947\u7684\u4e16\u754c,\u4e0b\u9762\u6211\u5c06\u4ecb\u7ecd\u4e00\u4e0b\u6218\u6597\u7684\u57fa\u672c\u89c4\u5219.\u5982\u679c\u4f60\u5df2\u7ecf\u6e05\u695a\u4e86,\u53ef\u4ee5\u6309\u6570\u5b57\u952e0\u76f4\u63a5\u8df3\u8fc7.",
                    100);
            tutorialStep = 2;
            return;
        }
        if (tutorialStep == 1) {
            // Step 1 shows its dialog without moving on, so it would show again each time control
            // returns.
            initTalk("NULL", -1, "\u4f60\u9700\u8981\u542c\u561b?", 100);
            return;
        }
        if (tutorialStep == 2) {
            initTalk("NULL", -1,
                    "\u9996\u5148\u4ecb\u7ecd\u4e00\u4e0b\u6218\u6597\u754c\u9762\u4e0a\u663e\u793a\u7684\u4fe1\u606f",
                    100);
            tutorialStep = 3;
            return;
        }
        if (tutorialStep == 3) {
            initTalk("NULL", -1,
                    "\u73b0\u5728\u7ea2\u6846\u5185\u663e\u793a\u7684\u5206\u522b\u662f\u654c\u4eba\u548c\u73a9\u5bb6\u7684\u5934\u50cf\u548c\u751f\u547d\u503c,\u5f53\u73a9\u5bb6\u7684\u751f\u547d\u503c\u4e3a0\u65f6,\u6218\u6597\u5c31\u5931\u8d25\u4e86,\u5f53\u654c\u4eba\u7684\u751f\u547d\u503c\u4e3a0\u65f6,\u5219\u6218\u6597\u80dc\u5229.",
                    100);
            tutorialStep = 4;
            return;
        }
        if (tutorialStep == 4) {
            initTalk("NULL", -1,
                    "\u73b0\u5728\u7ea2\u6846\u5185\u663e\u793a\u7684\u5206\u522b\u662f\u654c\u4eba\u548c\u73a9\u5bb6\u7684\u9b54\u6cd5\u69fd,\u6218\u6597\u4e2d\u91ca\u653e\u9b54\u6cd5\u7684\u65f6\u5019\u4f1a\u6d88\u8017\u76f8\u5e94\u7684\u9b54\u6cd5\u503c,\u9b54\u6cd5\u503c\u901a\u8fc7\u6d88\u9664\u76f8\u5e94\u5b9d\u77f3\u6765\u83b7\u5f97,\u6211\u4f1a\u5728\u540e\u9762\u4ecb\u7ecd\u6d88\u9664\u5b9d\u77f3\u7684\u65b9\u6cd5.",
                    100);
            tutorialStep = 5;
            return;
        }
        if (tutorialStep == 5) {
            initTalk("NULL", -1,
                    "\u73b0\u5728\u7ea2\u6846\u5185\u663e\u793a\u7684\u5206\u522b\u662f\u654c\u4eba\u548c\u73a9\u5bb6\u7684\u884c\u52a8\u529b,\u6218\u6597\u4e2d\u4f7f\u7528\u6b66\u5668\u4f1a\u6d88\u8017\u76f8\u5e94\u6570\u91cf\u7684\u884c\u52a8\u529b,\u884c\u52a8\u529b\u901a\u8fc7\u6d88\u9664\u68cb\u76d8\u4e0a\u7684\u978b\u5b50\u5f62\u72b6\u5b9d\u77f3\u6765\u83b7\u5f97.",
                    100);
            tutorialStep = 6;
            return;
        }
        if (tutorialStep == 6) {
            // From this step on, the last initTalk argument changes from 100 to 240. Keep that
            // split in place if steps are inserted or moved around here.
            initTalk("NULL", -1,
                    "\u73b0\u5728\u7ea2\u6846\u5185\u663e\u793a\u7684\u662f\u6218\u6597\u4e2d\u7684\u68cb\u76d8,\u6211\u4eec\u9700\u8981\u6d88\u9664\u68cb\u76d8\u4e2d\u7684\u68cb\u5b50\u6765\u83b7\u5f97\u76f8\u5e94\u7684\u9b54\u6cd5\u6216\u884c\u52a8\u529b,\u4e5f\u53ef\u4ee5\u6d88\u9664\u5b9d\u77f3\u5bf9\u654c\u4eba\u9020\u6210\u4f24\u5bb3.",
                    240);
            tutorialStep = 7;
            return;
        }
        if (tutorialStep == 7) {
            initTalk("NULL", -1,
                    "\u4e0b\u9762\u6211\u6765\u4ecb\u7ecd\u4e00\u4e0b\u68cb\u5b50\u7684\u6837\u5b50\u4e0e\u529f\u80fd.",
                    240);
            tutorialStep = 8;
            return;
        }
        if (tutorialStep == 8) {
            initTalk("NULL", -1,
                    "\u56fe\u4e2d\u6240\u663e\u793a\u7684\u662f\u7ea2\u5b9d\u77f3,\u6d88\u9664\u5b83\u4eec\u4f1a\u83b7\u5f97\u76f8\u5e94\u7684\u7ea2\u8272\u9b54\u6cd5\u503c.",
                    240);
            tutorialStep = 9;
            return;
        }
        if (tutorialStep == 9) {
            initTalk("NULL", -1,
                    "\u56fe\u4e2d\u6240\u663e\u793a\u7684\u662f\u9ec4\u5b9d\u77f3,\u6d88\u9664\u5b83\u4eec\u4f1a\u83b7\u5f97\u76f8\u5e94\u7684\u9ec4\u8272\u9b54\u6cd5\u503c.",
                    240);
            tutorialStep = 10;
            return;
        }
        if (tutorialStep == 10) {
            initTalk("NULL", -1,
                    "\u56fe\u4e2d\u6240\u663e\u793a\u7684\u662f\u84dd\u5b9d\u77f3,\u6d88\u9664\u5b83\u4eec\u4f1a\u83b7\u5f97\u76f8\u5e94\u7684\u84dd\u8272\u9b54\u6cd5\u503c.",
                    240);
            tutorialStep = 11;
            return;
        }
        if (tutorialStep == 11) {
            initTalk("NULL", -1,
                    "\u56fe\u4e2d\u6240\u663e\u793a\u7684\u662f\u7eff\u5b9d\u77f3,\u6d88\u9664\u5b83\u4eec\u4f1a\u83b7\u5f97\u76f8\u5e94\u7684\u7eff\u8272\u9b54\u6cd5\u503c.",
                    240);
            tutorialStep = 12;
            return;
        }
        if (tutorialStep == 12) {
            initTalk("NULL", -1,
                    "\u56fe\u4e2d\u6240\u663e\u793a\u7684\u662f\u7d2b\u5b9d\u77f3,\u6d88\u9664\u5b83\u4eec\u4f1a\u83b7\u5f97\u76f8\u5e94\u7684\u7d2b\u8272\u9b54\u6cd5\u503c.",
                    240);
            tutorialStep = 13;
            return;
        }
        if (tutorialStep == 13) {
            initTalk("NULL", -1,
                    "\u56fe\u4e2d\u6240\u663e\u793a\u7684\u662f\u884c\u52a8\u5b9d\u77f3,\u6d88\u9664\u5b83\u4eec\u4f1a\u83b7\u5f97\u76f8\u5e94\u7684\u884c\u52a8\u529b.",
                    240);
            tutorialStep = 14;
            return;
        }
        if (tutorialStep == 14) {
            initTalk("NULL", -1,
                    "\u56fe\u4e2d\u6240\u663e\u793a\u7684\u662f\u9ab7\u9ac5\u5b9d\u77f3,\u6d88\u9664\u5b83\u4eec\u4f1a\u76f4\u63a5\u5bf9\u654c\u4eba\u9020\u6210\u4f24\u5bb3.",
                    240);
            tutorialStep = 15;
            return;
        }
        if (tutorialStep == 15) {
            initTalk("NULL", -1,
                    "\u5176\u4e2d\u7ea2\u8272\u7684\u9ab7\u9ac5\u5b9d\u77f3\u6bd4\u8f83\u7279\u6b8a.\u6d88\u9664\u7ea2\u8272\u5b9d\u77f3\u540e\u4f1a\u5f15\u7206\u5468\u56f4\u7684\u5b9d\u77f3",
                    240);
            tutorialStep = 16;
            return;
        }
        if (tutorialStep == 16) {
            initTalk("NULL", -1, "\u6bd4\u5982\u6d88\u9664\u8fd9\u9897\u5b9d\u77f3.", 240);
            tutorialStep = 17;
            return;
        }
        if (tutorialStep == 17) {
            initTalk("NULL", -1, "\u5c06\u4f1a\u5f15\u7206\u5468\u56f4\u7684\u8fd9\u4e9b\u5b9d\u77f3.", 240);
            tutorialStep = 18;
            return;
        }
        if (tutorialStep == 18) {
            initTalk("NULL", -1,
                    "\u4e0b\u9762\u5f00\u59cb\u8fdb\u884c\u4e00\u4e0b\u57fa\u672c\u64cd\u4f5c.\u8fd9\u4e2a\u662f\u9009\u62e9\u5b9d\u77f3\u7684\u6807\u8bb0,\u53ef\u4ee5\u901a\u8fc7\u5bfc\u822a\u952e\u7684\u4e0a,\u4e0b,\u5de6,\u53f3,\u6216\u8005\u6570\u5b57\u952e2\uff0c4\uff0c6\uff0c8\u8fdb\u884c\u79fb\u52a8.",
                    240);
            tutorialStep = 19;
            return;
        }
        if (tutorialStep == 19) {
            initTalk("NULL", -1,
                    "\u73b0\u5728\u8bf7\u4f60\u5c06\u5149\u6807\u79fb\u52a8\u5230\u5c4f\u5e55\u95ea\u70c1\u7684\u90a3\u4e2a\u4f4d\u7f6e.",
                    240);
            tutorialStep = 20;
            return;
        }
        // This is a waiting step. It hands control back to normal play with gameState 0 and
        // leaves tutorialStep unchanged, so each call while here just sets the mode again. This
        // method never sets step 21; the board input handling has to move the tutorial on once the
        // player has done the requested action.
        if (tutorialStep == 20) {
            gameState = 0;
            return;
        }
        if (tutorialStep == 21) {
            initTalk("NULL", -1, "\u4f60\u505a\u7684\u5f88\u597d,\u63a5\u4e0b\u6765\u8bf7\u70b9\u51fb\u786e\u5b9a\u952e.", 240);
            tutorialStep = 22;
            return;
        }
        if (tutorialStep == 22) {
            // Step 22 waits in board input until confirm in pollCursorSelection moves it to 23.
            gameState = 0;
            return;
        }
        if (tutorialStep == 23) {
            initTalk("NULL", -1,
                    "\u73b0\u5728\u5149\u6807\u53d8\u6210\u4e86\u53e6\u5916\u4e00\u79cd\u5f62\u6001,\u4f60\u73b0\u5728\u53ef\u4ee5\u5c06\u5f53\u524d\u5b9d\u77f3\u4e0e\u5468\u56f4\u7684\u5b9d\u77f3\u8fdb\u884c\u4ea4\u6362,\u4e0a,\u4e0b,\u5de6,\u53f3\u5206\u522b\u4ee3\u8868\u6253\u7b97\u8fdb\u884c\u4ea4\u6362\u7684\u65b9\u5411,\u5982\u679c\u4ea4\u6362\u4e4b\u540e\u5982\u679c\u67093\u4e2a\u62163\u4e2a\u4ee5\u540e\u5b9d\u77f3\u76f8\u8fde\u7684\u8bdd\u5c31\u4f1a\u5c06\u76f8\u8fde\u7684\u5b9d\u77f3\u6d88\u9664\u6389,\u540c\u65f6\u83b7\u5f97\u5b9d\u77f3\u7684\u6548\u679c.",
                    240);
            tutorialStep = 24;
            return;
        }
        if (tutorialStep == 24) {
            initTalk("NULL", -1, "\u4e0b\u9762\u4f60\u8bd5\u7740\u628a\u5b9d\u77f3\u5411\u5de6\u4ea4\u6362\u4e00\u4e0b.", 240);
            tutorialStep = 25;
            return;
        }
        // Waits with gameState 0 until other code moves the tutorial to step 26. This method
        // never assigns 26.
        if (tutorialStep == 25) {
            gameState = 0;
            return;
        }
        if (tutorialStep == 26) {
            initTalk("NULL", -1,
                    "\u4f60\u505a\u7684\u975e\u5e38\u597d,\u4f60\u5e94\u8be5\u53d1\u73b0\u6d88\u9664\u7ea2\u5b9d\u77f3\u540e\u4f60\u7684\u7ea2\u8272\u9b54\u6cd5\u503c\u4e5f\u589e\u52a0\u4e86.",
                    240);
            tutorialStep = 27;
            return;
        }
        if (tutorialStep == 27) {
            initTalk("NULL", -1,
                    "\u63a5\u4e0b\u6765\u8981\u719f\u6089\u4ee4\u4e00\u9879\u89c4\u5219,\u5f53\u76f8\u8fde\u5b9d\u77f3\u8fbe\u5230\u56db\u4e2a\u6216\u56db\u4e2a\u4ee5\u4e0a\u65f6,\u4f1a\u83b7\u5f97\u989d\u5916\u7684\u4e00\u6b21\u884c\u52a8\u673a\u4f1a,\u4f60\u81ea\u5df1\u8bd5\u8bd5\u5c06\u8fd9\u4e2a\u884c\u52a8\u5b9d\u77f3\u5411\u53f3\u4ea4\u6362\u4e00\u4e0b.",
                    240);
            tutorialStep = 28;
            return;
        }
        if (tutorialStep == 28) {
            // Steps 28 and 31 wait in board input; endAction moves them on after the swap.
            gameState = 0;
            return;
        }
        if (tutorialStep == 29) {
            initTalk("NULL", -1,
                    "\u5f88\u597d,\u770b\u6765\u4f60\u5df2\u7ecf\u57fa\u672c\u638c\u63e1\u4e86\u5982\u4f55\u8fdb\u884c\u5b9d\u77f3\u4ea4\u6362,\u4e0b\u9762\u8ba9\u6211\u4eec\u770b\u770b\u9ab7\u9ac5\u5b9d\u77f3\u6709\u6ca1\u6709\u6548\u679c\u5427.",
                    240);
            tutorialStep = 30;
            return;
        }
        if (tutorialStep == 30) {
            initTalk("NULL", -1, "\u628a\u8fd9\u4e2a\u5b9d\u77f3\u5411\u53f3\u4ea4\u6362\u4e00\u4e0b.", 240);
            tutorialStep = 31;
            return;
        }
        if (tutorialStep == 31) {
            gameState = 0;
            return;
        }
        if (tutorialStep == 32) {
            initTalk("NULL", -1,
                    "\u505a\u7684\u4e0d\u9519,\u4f60\u73b0\u5728\u4e5f\u5e94\u8be5\u77e5\u9053\u7ea2\u9ab7\u9ac5\u7684\u7206\u70b8\u6548\u679c\u662f\u4ec0\u4e48\u6837\u4e86,\u7b2c\u4e00\u6b21\u51cf\u5c11\u654c\u4eba\u7684\u751f\u547d\u662f\u4e0d\u662f\u5f88\u6fc0\u52a8\u554a?\u4e3a\u4e86\u51fb\u8d25\u5bf9\u624b,\u4f60\u8fd8\u9700\u8981\u719f\u60892\u79cd\u64cd\u4f5c.",
                    240);
            tutorialStep = 33;
            return;
        }
        if (tutorialStep == 33) {
            initTalk("NULL", -1,
                    "\u9996\u5148\u662f\u4f7f\u7528\u9b54\u6cd5,\u8bf7\u6309\u6570\u5b57\u952e7\uff0c\u8c03\u51fa\u9b54\u6cd5\u9009\u5355.",
                    240);
            tutorialStep = 34;
            return;
        }
        // Unlike the other waiting steps, this one advances itself. It polls the key each call and
        // stays on 34 until the key reads as pressed. gameState is not touched here.
        if (tutorialStep == 34) {
            // waits for the magic menu key
            if (KeyState.consumeKey(KeyState.NUM7_PRESSED)) {
                tutorialStep = 35;
                return;
            }
        } else {
            if (tutorialStep == 35) {
                initTalk("NULL", -1,
                        "\u4f60\u73b0\u5728\u770b\u5230\u7684\u5c31\u662f\u9b54\u6cd5\u9009\u5355\u754c\u9762.\u53ef\u4ee5\u901a\u8fc7\u5bfc\u822a\u952e\u4e0a,\u4e0b\u6216\u8005\u6570\u5b57\u952e2\uff0c8\u8fdb\u884c\u6280\u80fd\u7684\u9009\u62e9.\u786e\u5b9a\u952e\u8fdb\u884c\u9009\u62e9.",
                        240);
                tutorialStep = 36;
                return;
            }
            if (tutorialStep == 36) {
                initTalk("NULL", -1,
                        "\u7ea2\u6846\u90e8\u5206\u662f\u6280\u80fd\u7684\u540d\u79f0.\u6bd4\u5982\u8fd9\u4e2a\u6280\u80fd\u53eb\u505a\u96f7\u7535\u672f.",
                        240);
                tutorialStep = 37;
                return;
            }
            if (tutorialStep == 37) {
                initTalk("NULL", -1,
                        "\u8fd9\u91cc\u7ea2\u6846\u90e8\u5206\u662f\u6280\u80fd\u6240\u6d88\u8017\u7684\u9b54\u6cd5\u503c.\u5bf9\u5e94\u7684\u5b9d\u77f3\u8868\u793a\u6240\u9700\u8981\u7684\u9b54\u6cd5\u7684\u79cd\u7c7b.\u9700\u8981\u6ce8\u610f\u7684\u662f,\u5b9d\u77f3\u70b9\u4eae\u4e86\u8bf4\u660e\u4f60\u7684\u8be5\u9b54\u6cd5\u503c\u8db3\u591f\u91ca\u653e\u8be5\u6280\u80fd,\u56e0\u6b64\u5fc5\u987b\u6240\u6709\u7684\u5b9d\u77f3\u90fd\u70b9\u4eae\u4e86\u624d\u53ef\u91ca\u653e\u8be5\u6280\u80fd.",
                        240);
                tutorialStep = 38;
                return;
            }
            if (tutorialStep == 38) {
                initTalk("NULL", -1, "\u63a5\u4e0b\u6765\u8bf7\u4f60\u4f7f\u7528\u96f7\u7535\u672f\u653b\u51fb\u654c\u4eba.",
                        240);
                tutorialStep = 39;
                return;
            }
            // Waits with gameState 8 instead of 0. Step 40 is never set here, so code outside has
            // to move the tutorial on after the player's action.
            if (tutorialStep == 39) {
                gameState = 8;
                return;
            }
            if (tutorialStep == 40) {
                initTalk("NULL", -1,
                        "\u5f88\u597d,\u4f60\u5df2\u7ecf\u6210\u529f\u7684\u91ca\u653e\u4e86\u4f60\u7684\u7b2c\u4e00\u4e2a\u6280\u80fd.",
                        240);
                tutorialStep = 41;
                return;
            }
            if (tutorialStep == 41) {
                initTalk("NULL", -1,
                        "\u63a5\u4e0b\u6765\u4f60\u9700\u8981\u5c1d\u8bd5\u4e00\u4e0b\u6b66\u5668\u653b\u51fb.\u8bf7\u6309\u6570\u5b57\u952e9\u8c03\u51fa\u6b66\u5668\u9009\u5355.",
                        240);
                tutorialStep = 42;
                return;
            }
            if (tutorialStep == 42) {
                // waits for the weapon menu key
                if (KeyState.consumeKey(KeyState.NUM9_PRESSED)) {
                    tutorialStep = 43;
                    return;
                }
            } else {
                if (tutorialStep == 43) {
                    initTalk("NULL", -1,
                            "\u5f88\u597d,\u4f60\u73b0\u5728\u770b\u5230\u7684\u5c31\u662f\u6b66\u5668\u9009\u5355.",
                            240);
                    tutorialStep = 44;
                    return;
                }
                if (tutorialStep == 44) {
                    initTalk("NULL", -1,
                            "\u5728\u8fd9\u91cc\u901a\u8fc7\u5bfc\u822a\u952e\u5de6,\u53f3\u6216\u8005\u6570\u5b57\u952e4\uff0c6\u8fdb\u884c\u6b66\u5668\u7684\u9009\u62e9,\u786e\u5b9a\u952e\u8fdb\u884c\u786e\u8ba4.",
                            240);
                    tutorialStep = 45;
                    return;
                }
                if (tutorialStep == 45) {
                    initTalk("NULL", -1,
                            "\u7ea2\u6846\u5185\u662f\u6b66\u5668\u7684\u5c5e\u6027,\u5206\u522b\u8868\u793a\u6d88\u8017\u7684\u884c\u52a8\u529b\u548c\u6b66\u5668\u7684\u4f24\u5bb3.",
                            240);
                    tutorialStep = 46;
                    return;
                }
                if (tutorialStep == 46) {
                    initTalk("NULL", -1,
                            "\u4e0b\u9762\u6211\u4eec\u9009\u62e9\u5355\u624b\u5251\u5bf9\u654c\u4eba\u8fdb\u884c\u653b\u51fb\u5427.",
                            240);
                    tutorialStep = 47;
                    return;
                }
                // Waits with gameState 10. Step 48 is entered from outside this method.
                if (tutorialStep == 47) {
                    gameState = 10;
                    return;
                }
                if (tutorialStep == 48) {
                    initTalk("NULL", -1,
                            "\u975e\u5e38\u6f02\u4eae\u7684\u4e00\u51fb,\u4f60\u73b0\u5728\u5e94\u8be5\u5df2\u7ecf\u638c\u63e1\u4e86\u57fa\u672c\u7684\u6218\u6597\u65b9\u6cd5.\u4ee5\u540e\u4e5f\u4f1a\u9047\u5230\u5404\u79cd\u5404\u6837\u7684\u654c\u4eba,\u9700\u8981\u4f60\u8fd0\u7528\u81ea\u5df1\u7684\u529b\u91cf\u53bb\u6218\u80dc\u654c\u4eba.",
                            240);
                    tutorialStep = 49;
                    return;
                }
                if (tutorialStep == 49) {
                    initTalk("NULL", -1,
                            "\u654c\u4eba\u88ab\u4f60\u6253\u5012\u4e86,\u770b\u770b\u80fd\u83b7\u5f97\u4ec0\u4e48\u6837\u7684\u5956\u52b1.",
                            240);
                    tutorialStep = 50;
                    return;
                }
                // Moves on with no dialog, so one call is spent between the dialog at 49 and the
                // switch to gameState 9 at 51.
                if (tutorialStep == 50) {
                    tutorialStep = 51;
                    return;
                }
                // Waits with gameState 9 until outside code sets step 52. Steps 54 and 56 repeat
                // this pattern and wait for steps 55 and 57.
                if (tutorialStep == 51) {
                    gameState = 9;
                    return;
                }
                if (tutorialStep == 52) {
                    initTalk("NULL", -1,
                            "\u6253\u8d25\u654c\u4eba\u53ef\u4ee5\u83b7\u5f97\u76f8\u5e94\u7684\u7ecf\u9a8c\u4e0e\u91d1\u94b1.",
                            240);
                    tutorialStep = 53;
                    return;
                }
                if (tutorialStep == 53) {
                    initTalk("NULL", -1,
                            "\u606d\u559c\u4f60\u5347\u7ea7\u4e86,\u6bcf\u6b21\u5347\u7ea7\u4eba\u7269\u7684\u5c5e\u6027\u90fd\u4f1a\u63d0\u5347,\u540c\u65f6\u53ef\u4ee5\u6709\u4e00\u70b9\u5c5e\u6027\u70b9\u8ba9\u4f60\u5206\u914d,\u6253\u9020\u51fa\u81ea\u5df1\u559c\u6b22\u7684\u4e2a\u6027\u5316\u82f1\u96c4.\u4e0b\u9762\u8bf7\u4f60\u9009\u62e9\u81ea\u5df1\u559c\u6b22\u7684\u5c5e\u6027\u8fdb\u884c\u6dfb\u52a0\u5427.",
                            240);
                    tutorialStep = 54;
                    return;
                }
                if (tutorialStep == 54) {
                    gameState = 9;
                    return;
                }
                if (tutorialStep == 55) {
                    initTalk("NULL", -1,
                            "\u8fd9\u91cc\u663e\u793a\u7684\u662f\u4f60\u83b7\u5f97\u7684\u6750\u6599,\u6750\u6599\u53ef\u4ee5\u7528\u6765\u5347\u7ea7\u88c5\u5907,\u5236\u4f5c\u88c5\u5907\u7b49,\u7528\u9014\u5f88\u591a.",
                            240);
                    tutorialStep = 56;
                    return;
                }
                if (tutorialStep == 56) {
                    gameState = 9;
                    return;
                }
                if (tutorialStep == 57) {
                    initTalk("NULL", -1,
                            "\u52c7\u8005,\u5728\u4f60\u9762\u524d\u4f1a\u662f\u4e00\u6761\u975e\u5e38\u8270\u8f9b\u7684\u9053\u8def,\u6211\u4f1a\u4fdd\u4f51\u4f60\u7684.",
                            240);
                    tutorialStep = 58;
                    return;
                }
                if (tutorialStep == 58) {
                    // tutorial finished: leave the battle
                    collectGarbage();
                    // Set before the scene change, as on the other exits from the battle, so that
                    // WorldMapScreen's loading state plays the fade-in.
                    GameData.fadingIn = true;
                    GameCanvas.setScene(new WorldMapScreen());
                }
            }
        }
    }

	/**
	 * 按当前步骤绘制提示文字和闪烁的红框
	 */
	private void drawTutorial(Graphics graphics) {
		hintTick++;
		if (hintTick >= 1000) {
			hintTick = 0;
		}
		// blinkPhase is 1 on frames where hintTick % 6 is 0 or 1, and 0 on the other four. The
		// arrow hints use it to step 3 pixels outward and back.
		if (hintTick % 6 >= 2) {
			blinkPhase = 0;
		} else {
			blinkPhase = 1;
		}
		// advanceTutorial moves tutorialStep on as it opens a dialog, so the value seen here in
		// state 21 is one past the step that opened it. Steps 4 to 6 frame matching areas of the
		// top and bottom panels, and step 7 frames the board.
		if (isDuel && gameState == 21 && tutorialStep == 4) {
			graphics.setColor(255, 0, 0);
			// hintTick % 4 <= 1 shows the red frame on two frames out of every four, which makes
			// it flash.
			if (hintTick % 4 <= 1) {
				graphics.drawRect(0, 0, 70, 50);
				graphics.drawRect(0, 230, 70, 70);
			}
			return;
		}
		if (isDuel && gameState == 21 && tutorialStep == 5) {
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				graphics.drawRect(70, 0, 125, 50);
				graphics.drawRect(70, 230, 125, 70);
			}
			return;
		}
		if (isDuel && gameState == 21 && tutorialStep == 6) {
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				graphics.drawRect(195, 0, 45, 50);
				graphics.drawRect(195, 230, 45, 70);
			}
			return;
		}
		if (isDuel && gameState == 21 && tutorialStep == 7) {
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				graphics.drawRect(32, 50, 176, 176);
			}
			return;
		}
		// Steps 9 to 15 frame every cell whose starting type in defaultLayout matches the gem
		// being described: 0 to 5 in turn, then both skull values, even if the board has changed
		// since.
		if (isDuel && gameState == 21 && tutorialStep == 9) {
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				for (int row = 0; row < cells.length; row++) {
					for (int col = 0; col < cells[0].length; col++) {
						if (defaultLayout[row][col] == 0) {
							// A cell's top-left is the board origin plus column times UiMetrics.itemWidth
							// and row times UiMetrics.itemHeight. The frame is a fixed 22 by 22.
							graphics.drawRect(GameConstants.boardX + col * UiMetrics.itemWidth, GameConstants.boardY + row * UiMetrics.itemHeight, 22, 22);
						}
					}
				}
			}
			return;
		}
		if (isDuel && gameState == 21 && tutorialStep == 10) {
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				for (int row = 0; row < cells.length; row++) {
					for (int col = 0; col < cells[0].length; col++) {
						if (defaultLayout[row][col] == 1) {
							graphics.drawRect(GameConstants.boardX + col * UiMetrics.itemWidth, GameConstants.boardY + row * UiMetrics.itemHeight, 22, 22);
						}
					}
				}
			}
			return;
		}
		if (isDuel && gameState == 21 && tutorialStep == 11) {
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				for (int row = 0; row < cells.length; row++) {
					for (int col = 0; col < cells[0].length; col++) {
						if (defaultLayout[row][col] == 2) {
							graphics.drawRect(GameConstants.boardX + col * UiMetrics.itemWidth, GameConstants.boardY + row * UiMetrics.itemHeight, 22, 22);
						}
					}
				}
			}
			return;
		}
		if (isDuel && gameState == 21 && tutorialStep == 12) {
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				for (int row = 0; row < cells.length; row++) {
					for (int col = 0; col < cells[0].length; col++) {
						if (defaultLayout[row][col] == 3) {
							graphics.drawRect(GameConstants.boardX + col * UiMetrics.itemWidth, GameConstants.boardY + row * UiMetrics.itemHeight, 22, 22);
						}
					}
				}
			}
			return;
		}
		if (isDuel && gameState == 21 && tutorialStep == 13) {
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				for (int row = 0; row < cells.length; row++) {
					for (int col = 0; col < cells[0].length; col++) {
						if (defaultLayout[row][col] == 4) {
							graphics.drawRect(GameConstants.boardX + col * UiMetrics.itemWidth, GameConstants.boardY + row * UiMetrics.itemHeight, 22, 22);
						}
					}
				}
			}
			return;
		}
		if (isDuel && gameState == 21 && tutorialStep == 14) {
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				for (int row = 0; row < cells.length; row++) {
					for (int col = 0; col < cells[0].length; col++) {
						if (defaultLayout[row][col] == 5) {
							graphics.drawRect(GameConstants.boardX + col * UiMetrics.itemWidth, GameConstants.boardY + row * UiMetrics.itemHeight, 22, 22);
						}
					}
				}
			}
			return;
		}
		if (isDuel && gameState == 21 && tutorialStep == 15) {
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				for (int row = 0; row < cells.length; row++) {
					for (int col = 0; col < cells[0].length; col++) {
						if (defaultLayout[row][col] == 6 || defaultLayout[row][col] == 7) {
							graphics.drawRect(GameConstants.boardX + col * UiMetrics.itemWidth, GameConstants.boardY + row * UiMetrics.itemHeight, 22, 22);
						}
					}
				}
			}
			return;
		}
		// Step 17 frames the exploding skull at column 5, row 1. Step 18 frames the 3 by 3 block
		// around it, rows 0 to 2 and columns 4 to 6.
		if (isDuel && gameState == 21 && tutorialStep == 17) {
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				graphics.drawRect(GameConstants.boardX + 5 * UiMetrics.itemWidth, GameConstants.boardY + 1 * UiMetrics.itemHeight, 22, 22);
			}
			return;
		}
		if (isDuel && gameState == 21 && tutorialStep == 18) {
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				for (int row = 0; row < 3; row++) {
					for (int col = 4; col < 7; col++) {
						graphics.drawRect(GameConstants.boardX + col * UiMetrics.itemWidth, GameConstants.boardY + row * UiMetrics.itemHeight, 22, 22);
					}
				}
			}
			return;
		}
		if (isDuel && gameState == 21 && tutorialStep == 19) {
			// This draws the cursor at the cursorCell cell, under the flashing frame on the target
			// cell.
			graphics.drawImage(gemSelectImage, GameConstants.boardX + cursorCell.y * UiMetrics.itemWidth, GameConstants.boardY + cursorCell.x * UiMetrics.itemHeight, 20);
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				graphics.drawRect(GameConstants.boardX + 0 * UiMetrics.itemWidth, GameConstants.boardY + 0 * UiMetrics.itemHeight, 22, 22);
			}
			return;
		}
		// Step 20 frames the target cell, column 1, row 2, that pollCursorSelection waits for.
		if (isDuel && gameState == 21 && tutorialStep == 20) {
			graphics.drawImage(gemSelectImage, GameConstants.boardX + cursorCell.y * UiMetrics.itemWidth, GameConstants.boardY + cursorCell.x * UiMetrics.itemHeight, 20);
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				graphics.drawRect(GameConstants.boardX + 1 * UiMetrics.itemWidth, GameConstants.boardY + 2 * UiMetrics.itemHeight, 22, 22);
			}
			return;
		}
		// This is reached for step 20 only when gameState is not 21. It draws the hint bar at
		// talkY together with the frame on column 1, row 2.
		if (isDuel && tutorialStep == 20) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, talkY, SCREEN_WIDTH, 50);
			graphics.setColor(255, 255, 255);
			graphics.drawString("\u5c06\u5149\u6807\u79fb\u81f3\u95ea\u5149\u70b9.", 120, talkY, 17);
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				graphics.drawRect(GameConstants.boardX + 1 * UiMetrics.itemWidth, GameConstants.boardY + 2 * UiMetrics.itemHeight, 22, 22);
			}
			return;
		}
		// Steps 28 and 31 show their hint only while swapStep is below 2 and gameState is 0.
		// With gameState 21, the later branches draw just the frame.
		if (isDuel && tutorialStep == 28 && swapStep < 2 && gameState == 0) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, talkY, SCREEN_WIDTH, 50);
			graphics.setColor(255, 255, 255);
			graphics.drawString("\u5c06\u95ea\u5149\u5904\u5b9d\u77f3\u5411\u53f3\u4ea4\u6362.", 120, talkY, 17);
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				graphics.drawRect(GameConstants.boardX + 2 * UiMetrics.itemWidth, GameConstants.boardY + 2 * UiMetrics.itemHeight, 22, 22);
			}
			return;
		}
		if (isDuel && tutorialStep == 31 && swapStep < 2 && gameState == 0) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, talkY, SCREEN_WIDTH, 50);
			graphics.setColor(255, 255, 255);
			graphics.drawString("\u5c06\u95ea\u5149\u5904\u5b9d\u77f3\u5411\u53f3\u4ea4\u6362.", 120, talkY, 17);
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				graphics.drawRect(GameConstants.boardX + 4 * UiMetrics.itemWidth, GameConstants.boardY + 2 * UiMetrics.itemHeight, 22, 22);
			}
			return;
		}
		if (isDuel && tutorialStep == 39 && gameState == 8) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, talkY, SCREEN_WIDTH, 50);
			graphics.setColor(255, 255, 255);
			graphics.drawString("\u8bf7\u4f7f\u7528\u96f7\u7535\u672f.", 120, talkY, 17);
			return;
		}
		if (isDuel && tutorialStep == 47 && gameState == 10 && weaponPhase == 0) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, talkY, SCREEN_WIDTH, 50);
			graphics.setColor(255, 255, 255);
			graphics.drawString("\u8bf7\u4f7f\u7528\u5355\u624b\u5251\u653b\u51fb.", 120, talkY, 17);
			return;
		}
		// Step 22 shows only the cursor under the dialog.
		if (isDuel && gameState == 21 && tutorialStep == 22) {
			graphics.drawImage(gemSelectImage, GameConstants.boardX + cursorCell.y * UiMetrics.itemWidth, GameConstants.boardY + cursorCell.x * UiMetrics.itemHeight, 20);
			return;
		}
		if (isDuel && gameState == 21 && tutorialStep == 24) {
			// Four arrows surround cell swapGems[0], so swapGems must hold at least one entry. The
			// left and top arrows are drawn as is, the right one mirrored (transform 2,
			// TRANS_MIRROR) and the bottom one flipped (transform 1, TRANS_MIRROR_ROT180). When
			// blinkPhase is 1, each arrow sits 3 pixels further from the cell.
			graphics.drawImage(selectGemLeftImage, -5 + blinkPhase % 2 * -3 + GameConstants.boardX + swapGems[0].y * UiMetrics.itemWidth, 5 + GameConstants.boardY + swapGems[0].x * UiMetrics.itemHeight, 20);
			graphics.drawImage(selectGemUpImage, 5 + GameConstants.boardX + swapGems[0].y * UiMetrics.itemWidth, -5 + blinkPhase % 2 * -3 + GameConstants.boardY + swapGems[0].x * UiMetrics.itemHeight, 20);
			graphics.drawRegion(selectGemLeftImage, 0, 0, selectGemLeftImage.getWidth(), selectGemLeftImage.getHeight(), 2, 20 + blinkPhase % 2 * 3 + GameConstants.boardX + swapGems[0].y * UiMetrics.itemWidth,
					5 + GameConstants.boardY + swapGems[0].x * UiMetrics.itemHeight, 20);
			graphics.drawRegion(selectGemUpImage, 0, 0, selectGemUpImage.getWidth(), selectGemUpImage.getHeight(), 1, 5 + GameConstants.boardX + swapGems[0].y * UiMetrics.itemWidth,
					20 + blinkPhase % 2 * 3 + GameConstants.boardY + swapGems[0].x * UiMetrics.itemHeight, 20);
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				graphics.drawRect(GameConstants.boardX + 0 * UiMetrics.itemWidth + 12, GameConstants.boardY + 1 * UiMetrics.itemHeight + 12, 40, 40);
			}
			return;
		}
		// Steps 24 and 25 draw the same arrows and frame, under the dialogs opened at steps 23 and
		// 24.
		if (isDuel && gameState == 21 && tutorialStep == 25) {
			graphics.drawImage(selectGemLeftImage, -5 + blinkPhase % 2 * -3 + GameConstants.boardX + swapGems[0].y * UiMetrics.itemWidth, 5 + GameConstants.boardY + swapGems[0].x * UiMetrics.itemHeight, 20);
			graphics.drawImage(selectGemUpImage, 5 + GameConstants.boardX + swapGems[0].y * UiMetrics.itemWidth, -5 + blinkPhase % 2 * -3 + GameConstants.boardY + swapGems[0].x * UiMetrics.itemHeight, 20);
			graphics.drawRegion(selectGemLeftImage, 0, 0, selectGemLeftImage.getWidth(), selectGemLeftImage.getHeight(), 2, 20 + blinkPhase % 2 * 3 + GameConstants.boardX + swapGems[0].y * UiMetrics.itemWidth,
					5 + GameConstants.boardY + swapGems[0].x * UiMetrics.itemHeight, 20);
			graphics.drawRegion(selectGemUpImage, 0, 0, selectGemUpImage.getWidth(), selectGemUpImage.getHeight(), 1, 5 + GameConstants.boardX + swapGems[0].y * UiMetrics.itemWidth,
					20 + blinkPhase % 2 * 3 + GameConstants.boardY + swapGems[0].x * UiMetrics.itemHeight, 20);
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				graphics.drawRect(GameConstants.boardX + 0 * UiMetrics.itemWidth + 12, GameConstants.boardY + 1 * UiMetrics.itemHeight + 12, 40, 40);
			}
			return;
		}
		if (isDuel && gameState == 21 && tutorialStep == 28) {
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				graphics.drawRect(GameConstants.boardX + 2 * UiMetrics.itemWidth, GameConstants.boardY + 2 * UiMetrics.itemHeight, 22, 22);
			}
			return;
		}
		if (isDuel && gameState == 21 && tutorialStep == 31) {
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				graphics.drawRect(GameConstants.boardX + 4 * UiMetrics.itemWidth, GameConstants.boardY + 2 * UiMetrics.itemHeight, 22, 22);
			}
			return;
		}
		// Steps 36 to 39 redraw the skill panel under the dialogs about it. Step 37 frames the
		// first name and step 38 its cost row.
		if (isDuel && tutorialStep == 36) {
			magicBackSprite.setPosition(GameConstants.spellPanelX, GameConstants.spellPanelY);
			magicBackSprite.draw(graphics);
			graphics.setColor(255, 255, 255);
			// Spell names come from players[0], and each row sits GameConstants.spellRowHeight below the
			// previous one.
			for (int i = 0; i < players[0].skills.size; i++) {
				Hero spell = (Hero) players[0].skills.get(i);
				graphics.drawString(spell.name, GameConstants.spellNameX, GameConstants.spellNameY + i * GameConstants.spellRowHeight, 17);
				for (int color = 0; color < 5; color++) {
					if (spell.costs[color] != 0) {
						Image costImage;
						// The cost icon is the 10 by 10 slice at x = color * 10, taken from
						// smallGemDarkImage when the active side holds fewer gems of that colour than
						// the cost, otherwise from smallGemBrightImage. For example, colour 3 takes x 30
						// to 40.
						if (players[activeSide].magic[color] < spell.costs[color]) {
							costImage = smallGemDarkImage;
						} else {
							costImage = smallGemBrightImage;
						}
						graphics.drawRegion(costImage, color * 10, 0, 10, 10, 0, GameConstants.gemX + color * GameConstants.gemSpacing, GameConstants.gemY + i * GameConstants.spellRowHeight, 20);
						UiUtil.drawNumber(graphics, numberImage, spell.costs[color], GameConstants.gemNumberX + color * GameConstants.gemSpacing, GameConstants.gemNumberY + i * GameConstants.spellRowHeight, 20, 0);
					}
				}
			}
			return;
		}
		if (isDuel && tutorialStep == 37) {
			magicBackSprite.setPosition(GameConstants.spellPanelX, GameConstants.spellPanelY);
			magicBackSprite.draw(graphics);
			graphics.setColor(255, 255, 255);
			for (int i = 0; i < players[0].skills.size; i++) {
				Hero spell = (Hero) players[0].skills.get(i);
				graphics.drawString(spell.name, GameConstants.spellNameX, GameConstants.spellNameY + i * GameConstants.spellRowHeight, 17);
				for (int color = 0; color < 5; color++) {
					if (spell.costs[color] != 0) {
						Image costImage;
						if (players[activeSide].magic[color] < spell.costs[color]) {
							costImage = smallGemDarkImage;
						} else {
							costImage = smallGemBrightImage;
						}
						graphics.drawRegion(costImage, color * 10, 0, 10, 10, 0, GameConstants.gemX + color * GameConstants.gemSpacing, GameConstants.gemY + i * GameConstants.spellRowHeight, 20);
						UiUtil.drawNumber(graphics, numberImage, spell.costs[color], GameConstants.gemNumberX + color * GameConstants.gemSpacing, GameConstants.gemNumberY + i * GameConstants.spellRowHeight, 20, 0);
					}
				}
			}
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				graphics.drawRect(GameConstants.spellNameX - 30, GameConstants.spellNameY, 65, 22);
			}
			return;
		}
		if (isDuel && tutorialStep == 38) {
			magicBackSprite.setPosition(GameConstants.spellPanelX, GameConstants.spellPanelY);
			magicBackSprite.draw(graphics);
			graphics.setColor(255, 255, 255);
			for (int i = 0; i < players[0].skills.size; i++) {
				Hero spell = (Hero) players[0].skills.get(i);
				graphics.drawString(spell.name, GameConstants.spellNameX, GameConstants.spellNameY + i * GameConstants.spellRowHeight, 17);
				for (int color = 0; color < 5; color++) {
					if (spell.costs[color] != 0) {
						Image costImage;
						if (players[activeSide].magic[color] < spell.costs[color]) {
							costImage = smallGemDarkImage;
						} else {
							costImage = smallGemBrightImage;
						}
						graphics.drawRegion(costImage, color * 10, 0, 10, 10, 0, GameConstants.gemX + color * GameConstants.gemSpacing, GameConstants.gemY + i * GameConstants.spellRowHeight, 20);
						UiUtil.drawNumber(graphics, numberImage, spell.costs[color], GameConstants.gemNumberX + color * GameConstants.gemSpacing, GameConstants.gemNumberY + i * GameConstants.spellRowHeight, 20, 0);
					}
				}
			}
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				graphics.drawRect(GameConstants.gemX - 4, GameConstants.spellNameY - 2, 140, 24);
			}
			return;
		}
		if (isDuel && tutorialStep == 39 && (gameState == 19 || gameState == 21)) {
			magicBackSprite.setPosition(GameConstants.spellPanelX, GameConstants.spellPanelY);
			magicBackSprite.draw(graphics);
			graphics.setColor(255, 255, 255);
			for (int i = 0; i < players[0].skills.size; i++) {
				Hero spell = (Hero) players[0].skills.get(i);
				graphics.drawString(spell.name, GameConstants.spellNameX, GameConstants.spellNameY + i * GameConstants.spellRowHeight, 17);
				for (int color = 0; color < 5; color++) {
					if (spell.costs[color] != 0) {
						Image costImage;
						if (players[activeSide].magic[color] < spell.costs[color]) {
							costImage = smallGemDarkImage;
						} else {
							costImage = smallGemBrightImage;
						}
						graphics.drawRegion(costImage, color * 10, 0, 10, 10, 0, GameConstants.gemX + color * GameConstants.gemSpacing, GameConstants.gemY + i * GameConstants.spellRowHeight, 20);
						UiUtil.drawNumber(graphics, numberImage, spell.costs[color], GameConstants.gemNumberX + color * GameConstants.gemSpacing, GameConstants.gemNumberY + i * GameConstants.spellRowHeight, 20, 0);
					}
				}
			}
			return;
		}
		// Steps 44 to 47 redraw the weapon panel the same way. Step 45 frames the weapon icons and
		// step 46 the cost and damage values.
		if (isDuel && tutorialStep == 44) {
			weaponBackSprite.setPosition(32, 42);
			weaponBackSprite.draw(graphics);
			graphics.drawImage(weaponNameImage, 120, 63, 17);
			graphics.drawImage(weaponIconImage, 65, 60, 17);
			graphics.drawImage(weaponIconImage, 175, 60, 17);
			graphics.drawImage(weaponHandImage, 60, 83, 17);
			graphics.drawRegion(weaponHandImage, 0, 0, weaponHandImage.getWidth(), weaponHandImage.getHeight(), 2, 180, 83, 17);
			graphics.drawImage(weaponStringImage, 120, 113, 17);
			// Slot 0 is drawn on the left at x 65 and repeated on the right at x 175 if it is
			// two-handed (isTwoHanded). Slot 1 is drawn on the right afterwards, so it covers the
			// repeated icon when both slots are set.
			if (players[0].equipment[0] != null) {
				graphics.drawImage(players[0].equipment[0].icon, 65, 68, 17);
				if (players[0].equipment[0].isTwoHanded) {
					graphics.drawImage(players[0].equipment[0].icon, 175, 68, 17);
				}
			}
			if (players[0].equipment[1] != null) {
				graphics.drawImage(players[0].equipment[1].icon, 175, 68, 17);
			}
			// weaponSlot must be a valid index into equipment. An empty slot skips the name and
			// stats.
			if (players[0].equipment[weaponSlot] != null) {
				graphics.setColor(255, 0, 0);
				graphics.setColor(255, 255, 255);
				graphics.drawString(players[0].equipment[weaponSlot].name, 120, 66, 17);
				// Types 0 to 2 show two values, statValues entries 0 and 1, which must be Integer
				// objects. Other types show only the name.
				switch (players[0].equipment[weaponSlot].category) {
					case 0:
					case 1:
					case 2:
						graphics.drawImage(gemImages[5], 60, 130, 20);
						UiUtil.drawNumber(graphics, numberImage, ((Integer) players[0].equipment[weaponSlot].statValues.get(0)).intValue(), 90, 140, 20, 0);
						graphics.drawImage(gemImages[6], 120, 130, 20);
						UiUtil.drawNumber(graphics, numberImage, ((Integer) players[0].equipment[weaponSlot].statValues.get(1)).intValue(), 150, 140, 20, 0);
						break;
					default:
						break;
				}
			}
			return;
		}
		if (isDuel && tutorialStep == 45) {
			weaponBackSprite.setPosition(32, 42);
			weaponBackSprite.draw(graphics);
			graphics.drawImage(weaponNameImage, 120, 63, 17);
			graphics.drawImage(weaponIconImage, 65, 60, 17);
			graphics.drawImage(weaponIconImage, 175, 60, 17);
			graphics.drawImage(weaponHandImage, 60, 83, 17);
			graphics.drawRegion(weaponHandImage, 0, 0, weaponHandImage.getWidth(), weaponHandImage.getHeight(), 2, 180, 83, 17);
			graphics.drawImage(weaponStringImage, 120, 113, 17);
			if (players[0].equipment[0] != null) {
				graphics.drawImage(players[0].equipment[0].icon, 65, 68, 17);
				if (players[0].equipment[0].isTwoHanded) {
					graphics.drawImage(players[0].equipment[0].icon, 175, 68, 17);
				}
			}
			if (players[0].equipment[1] != null) {
				graphics.drawImage(players[0].equipment[1].icon, 175, 68, 17);
			}
			if (players[0].equipment[weaponSlot] != null) {
				graphics.setColor(255, 0, 0);
				graphics.setColor(255, 255, 255);
				graphics.drawString(players[0].equipment[weaponSlot].name, 120, 66, 17);
				switch (players[0].equipment[weaponSlot].category) {
					case 0:
					case 1:
					case 2:
						graphics.drawImage(gemImages[5], 60, 130, 20);
						UiUtil.drawNumber(graphics, numberImage, ((Integer) players[0].equipment[weaponSlot].statValues.get(0)).intValue(), 90, 140, 20, 0);
						graphics.drawImage(gemImages[6], 120, 130, 20);
						UiUtil.drawNumber(graphics, numberImage, ((Integer) players[0].equipment[weaponSlot].statValues.get(1)).intValue(), 150, 140, 20, 0);
						break;
					default:
						break;
				}
			}
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				graphics.drawRect(43, 53, 150, 60);
			}
			return;
		}
		if (isDuel && tutorialStep == 46) {
			weaponBackSprite.setPosition(32, 42);
			weaponBackSprite.draw(graphics);
			graphics.drawImage(weaponNameImage, 120, 63, 17);
			graphics.drawImage(weaponIconImage, 65, 60, 17);
			graphics.drawImage(weaponIconImage, 175, 60, 17);
			graphics.drawImage(weaponHandImage, 60, 83, 17);
			graphics.drawRegion(weaponHandImage, 0, 0, weaponHandImage.getWidth(), weaponHandImage.getHeight(), 2, 180, 83, 17);
			graphics.drawImage(weaponStringImage, 120, 113, 17);
			if (players[0].equipment[0] != null) {
				graphics.drawImage(players[0].equipment[0].icon, 65, 68, 17);
				if (players[0].equipment[0].isTwoHanded) {
					graphics.drawImage(players[0].equipment[0].icon, 175, 68, 17);
				}
			}
			if (players[0].equipment[1] != null) {
				graphics.drawImage(players[0].equipment[1].icon, 175, 68, 17);
			}
			if (players[0].equipment[weaponSlot] != null) {
				graphics.setColor(255, 0, 0);
				graphics.setColor(255, 255, 255);
				graphics.drawString(players[0].equipment[weaponSlot].name, 120, 66, 17);
				switch (players[0].equipment[weaponSlot].category) {
					case 0:
					case 1:
					case 2:
						graphics.drawImage(gemImages[5], 60, 130, 20);
						UiUtil.drawNumber(graphics, numberImage, ((Integer) players[0].equipment[weaponSlot].statValues.get(0)).intValue(), 90, 140, 20, 0);
						graphics.drawImage(gemImages[6], 120, 130, 20);
						UiUtil.drawNumber(graphics, numberImage, ((Integer) players[0].equipment[weaponSlot].statValues.get(1)).intValue(), 150, 140, 20, 0);
						break;
					default:
						break;
				}
			}
			graphics.setColor(255, 0, 0);
			if (hintTick % 4 <= 1) {
				graphics.drawRect(56, 120, 124, 40);
			}
			return;
		}
		if (isDuel && tutorialStep == 47 && (gameState == 19 || gameState == 21)) {
			weaponBackSprite.setPosition(32, 42);
			weaponBackSprite.draw(graphics);
			graphics.drawImage(weaponNameImage, 120, 63, 17);
			graphics.drawImage(weaponIconImage, 65, 60, 17);
			graphics.drawImage(weaponIconImage, 175, 60, 17);
			graphics.drawImage(weaponHandImage, 60, 83, 17);
			graphics.drawRegion(weaponHandImage, 0, 0, weaponHandImage.getWidth(), weaponHandImage.getHeight(), 2, 180, 83, 17);
			graphics.drawImage(weaponStringImage, 120, 113, 17);
			if (players[0].equipment[0] != null) {
				graphics.drawImage(players[0].equipment[0].icon, 65, 68, 17);
				if (players[0].equipment[0].isTwoHanded) {
					graphics.drawImage(players[0].equipment[0].icon, 175, 68, 17);
				}
			}
			if (players[0].equipment[1] != null) {
				graphics.drawImage(players[0].equipment[1].icon, 175, 68, 17);
			}
			if (players[0].equipment[weaponSlot] != null) {
				graphics.setColor(255, 0, 0);
				graphics.setColor(255, 255, 255);
				graphics.drawString(players[0].equipment[weaponSlot].name, 120, 66, 17);
				switch (players[0].equipment[weaponSlot].category) {
					case 0:
					case 1:
					case 2:
						graphics.drawImage(gemImages[5], 60, 130, 20);
						UiUtil.drawNumber(graphics, numberImage, ((Integer) players[0].equipment[weaponSlot].statValues.get(0)).intValue(), 90, 140, 20, 0);
						graphics.drawImage(gemImages[6], 120, 130, 20);
						UiUtil.drawNumber(graphics, numberImage, ((Integer) players[0].equipment[weaponSlot].statValues.get(1)).intValue(), 150, 140, 20, 0);
						break;
					default:
						break;
				}
			}
			return;
		}
		// Steps 49 to 56 draw the result pages behind the dialogs about them.
		if (isDuel && tutorialStep == 49) {
			battleWinPanel.setPosition(10, 30);
			battleWinPanel.draw(graphics);
			graphics.setColor(0, 0, 0);
			graphics.fillRect(60, 100, 120, 120);
			graphics.setColor(255, 255, 255);
			graphics.drawString("\u606d\u559c\u4f60\u83b7\u5f97\u4e86\u80dc\u5229!", 120, 160, 17);
			return;
		}
		if (isDuel && (tutorialStep == 50 || tutorialStep == 51)) {
			battleWinPanel.setPosition(10, 30);
			battleWinPanel.draw(graphics);
			graphics.setColor(0, 0, 0);
			graphics.fillRect(60, 100, 120, 120);
			graphics.setColor(255, 255, 255);
			graphics.drawString("\u606d\u559c\u4f60\u83b7\u5f97\u4e86\u80dc\u5229!", 120, 160, 17);
			return;
		}
		if (isDuel && tutorialStep == 53) {
			battleWinPanel.setPosition(10, 30);
			battleWinPanel.draw(graphics);
			graphics.setColor(0, 0, 0);
			graphics.fillRect(60, 100, 120, 120);
			graphics.setColor(255, 255, 255);
			graphics.drawString("\u83b7\u5f97\u7ecf\u9a8c:", 120, 120, 17);
			UiUtil.drawNumber(graphics, numberImage, GameData2.expRewards[enemyId], 120, 140, 20, 0);
			graphics.drawString("\u83b7\u5f97\u91d1\u94b1:", 120, 160, 17);
			UiUtil.drawNumber(graphics, numberImage, GameData2.goldRewards[enemyId], 120, 180, 20, 0);
			return;
		}
		if (isDuel && tutorialStep == 54) {
			battleWinPanel.setPosition(10, 30);
			battleWinPanel.draw(graphics);
			graphics.setColor(0, 0, 0);
			graphics.fillRect(60, 100, 120, 120);
			graphics.setColor(255, 255, 255);
			graphics.drawString("\u606d\u559c\u4f60\u5347\u7ea7\u4e86!", 120, 60, 17);
			graphics.drawString("\u4f60\u6709\u4e00\u70b9\u5c5e\u6027\u53ef\u4ee5\u5206\u914d", 120, 80, 17);
			// Rows are 25 pixels apart from y 120, so the third attribute sits at y 170, and the
			// entry at attributeCursor is drawn in red. attributeImages needs at least as many entries
			// as attrNames.
			for (int i = 0; i < attrNames.length; i++) {
				graphics.setColor(255, 255, 255);
				if (i == attributeCursor) {
					graphics.setColor(255, 0, 0);
				}
				graphics.drawImage(attributeImages[i], 80, 120 + i * 25, 20);
				graphics.drawString(attrNames[i], 120, 120 + i * 25, 20);
			}
			return;
		}
		if (isDuel && tutorialStep == 56) {
			battleWinPanel.setPosition(10, 30);
			battleWinPanel.draw(graphics);
			graphics.setColor(0, 0, 0);
			graphics.fillRect(60, 100, 120, 120);
			graphics.setColor(255, 255, 255);
			graphics.drawString("\u4f60\u83b7\u5f97\u4e86\u4ee5\u4e0b\u9053\u5177:", 120, 120, 17);
			// Each entry is an int array. Only entries whose first element is 1 are listed, using
			// element 1 as an index into MaterialData.names and element 2 as the count. The row comes
			// from the list index, so skipped entries leave gaps; entry 1 draws at y 185.
			for (int i = 0; i < droppedItems.size; i++) {
				int[] entry = (int[]) droppedItems.get(i);
				if (entry[0] != 0 && entry[0] == 1) {
					graphics.drawString(MaterialData.names[entry[1]], 50, 160 + i * 25, 20);
					graphics.drawString("\u6570\u91cf:", 130, 160 + i * 25, 20);
					UiUtil.drawNumber(graphics, numberImage, entry[2], 185, 166 + i * 25, 20, 0);
				}
			}
			return;
		}
		// The remaining steps with a waiting hint draw only the bar at talkY; any other step draws
		// nothing here.
		String hint;
		if (isDuel && tutorialStep == 34) {
			hint = "\u8bf7\u6309\u6570\u5b57\u952e7.";
		} else if (isDuel && tutorialStep == 42) {
			hint = "\u8bf7\u6309\u6570\u5b57\u952e9.";
		} else if (isDuel && tutorialStep == 22) {
			hint = "\u8bf7\u70b9\u51fb\u786e\u5b9a\u952e.";
		} else if (isDuel && tutorialStep == 20) {
			hint = "\u5c06\u5149\u6807\u79fb\u81f3\u95ea\u70c1\u5904.";
		} else if (isDuel && tutorialStep == 25) {
			hint = "\u70b9\u51fb\u5bfc\u822a\u952e\u5de6\u6216\u8005\u6570\u5b57\u952e4.";
		} else {
			return;
		}
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, talkY, SCREEN_WIDTH, 50);
		graphics.setColor(255, 255, 255);
		graphics.drawString(hint, 120, talkY, 17);
	}

    /**
     * Screen size in pixels, used for full-screen fills and clip resets.
     */
    private static final int SCREEN_WIDTH = 240;
    private static final int SCREEN_HEIGHT = 320;

    /**
     * Pause menu pages: the main list, then the save, sound, help and exit pages, then the saved
     * and saving messages.
     */
    private static final int MENU_MAIN = 0;
    private static final int MENU_SAVE = 1;
    private static final int MENU_SOUND = 2;
    private static final int MENU_HELP = 3;
    private static final int MENU_EXIT = 4;
    private static final int MENU_SAVED = 5;
    private static final int MENU_SAVING = 6;

    /**
     * Key masks passed to KeyState.consumeKey: two confirm keys, escape, and the four directions.
     */
    private static final int INPUT_FIRE = 16416;
    private static final int INPUT_CONFIRM = 32768;
    private static final int INPUT_ESCAPE = 65536;
    private static final int INPUT_UP = 1028;
    private static final int INPUT_DOWN = 2304;
    private static final int INPUT_LEFT = 4112;
    private static final int INPUT_RIGHT = 8256;

    private void drawTalk(Graphics graphics) {
        System.out.println("TALK++++++++" + talkVisible);
        // Draws the dialog box with two lines, revealed left to right by clipping while lineDone
        // is false.
        if (talkVisible == true) {

            graphics.setColor(0x00000000);
            graphics.fillRect(0, talkY, SCREEN_WIDTH, 50);
            // draw the two lines of text, revealed progressively through the clip
            if (lineDone != true) {
                graphics.setClip(20, talkY, revealProgress, 22);
            }
            if (lineIndex < talkLines.size) {

                graphics.setColor(0x00FFFFFF);
                graphics.drawString((String) talkLines.get(lineIndex), 20, talkY, Graphics.TOP | Graphics.LEFT);
            }
            if (lineDone != true) {
                if ((revealProgress / lineWidth) != 0) {
                    // The second line is clipped at revealProgress % lineWidth once the first is
                    // full. For example, revealProgress 250 with lineWidth 208 shows all of line
                    // one and 42 pixels of line two.
                    graphics.setClip(20, talkY + 22, (revealProgress) % lineWidth, 22);
                }
            }
            if (lineIndex + 1 < talkLines.size) {

                graphics.setColor(0x00FFFFFF);
                graphics.drawString((String) talkLines.get(lineIndex + 1), 20, talkY + 22, Graphics.TOP | Graphics.LEFT);
            }
            // The clip is reset to the full screen, so later drawing is not cut.
            if (lineDone != true)
                graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
    }

    private void updateTalk() {
        System.out.println("TALK-----------" + lineDone);
        if (lineDone) { // both lines fully shown, wait for a key to go on
            if ((KeyState.consumeKey(INPUT_FIRE))) {

                // The next two lines are shown. Past the end, control returns to the tutorial in
                // state 19 with scriptRunning set.
                lineIndex += 2;
                if (lineIndex >= talkLines.size) {
                    gameState = 19;
                    scriptRunning = true;
                } else {

                    revealProgress = 0;
                    lineDone = false;
                }
            }

        } else {
            // Fire while the text is revealing shows the rest at once.
            if ((KeyState.consumeKey(INPUT_FIRE))) {

                lineDone = true;
            }

            // revealSpeed is in pixels per update. The text is done once both lines
            // are full, or once one full line is shown when it is the last line.
            revealProgress += revealSpeed;
            if ((lineIndex + 1 >= talkLines.size && revealProgress >= lineWidth))
                lineDone = true;
            if (revealProgress >= lineWidth * 2)
                lineDone = true;
        }
    }

    /**
     * Splits talk into lines no wider than lineWidth and resets the reveal state. lineWidth must
     * be wider than any single character, or a one-char span already fills the width, start never
     * moves, and the split loop never ends. headIndex of -1 skips the head image.
     */
    private void initTalk(String s, int headIndex, String talk, int y) {
        talkY = y;
        lineIndex = 0;
        talkText = talk;


        if (headIndex != -1) {
            UiUtil.loadImage("/head" + headIndex + ".png");
        }
        talkVisible = true;
        lineDone = false;
        talkLines = new DoublyLinkedList();
        revealProgress = 0;

        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        char chars[] = null;
        int start, length;
        length = 0;
        start = 0;

        chars = new char[talkText.length()];
        talkText.getChars(0, chars.length, chars, 0);
        // split the text into lines that fit lineWidth or end at a line break
        for (int i = 0; i < chars.length; i++) {
            length++;
            // When a span reaches lineWidth, the line ends before the character that overflowed,
            // and i steps back so that character starts the next line.
            if (font.charsWidth(chars, start, length) >= lineWidth) {
                talkLines.add(new String(chars, start, length - 1));
                start += length - 1;
                length = 0;
                i--;
            } else if (start + length < chars.length && chars[start + length] == '\n') {
                // A line also ends where the character after the span is a line break.
                String line = new String(chars, start, length);
                if (start + length == chars.length)
                    break;
                talkLines.add(line);
                // The break itself is skipped and starts no line.
                start += length + 1;
                i++;
                length = 0;
            }
        }
        // The rest after the last break becomes the final line, which may be empty.
        talkLines.add(new String(chars, start, length));

        System.out.println("----------------------------");
        // State 21 runs updateTalk and drawTalk until the dialog is read.
        gameState = 21;
    }

    private static int parseInt(String s) {
        // Reads decimal digits with an optional leading '-', so "-12" gives -12. Other characters
        // are not checked, and an empty string throws from charAt(0).
        int value = 0;

        if (s.charAt(0) == '-') {
            int length = s.length();
            for (int i = 1; i < length; i++) {
                value = value * 10 + s.charAt(i) - '0';
            }
            return -value;
        } else {
            int length = s.length();
            for (int i = 0; i < length; i++) {
                value = value * 10 + s.charAt(i) - '0';
            }
            return value;
        }
    }

    /**
     * Draws the page named by menuMode over a black screen and the menu panel.
     */
    private void drawMenu(Graphics g) {
        // Clear the screen with black
        g.setColor(0, 0, 0); // RGB(0, 0, 0)
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        menuPanelSprite.setPosition(12, 30);
        menuPanelSprite.draw(g);
        if (menuMode == MENU_MAIN) {
            // Set color to white
            g.setColor(255, 255, 255); // RGB(255, 255, 255)
            // Draw menu items
            for (int i = 0; i < menuItems.length; i++) {
                // Draw each menu item with some spacing
                g.drawImage(menuItemBackImage, 120, 75 + i * 35, Graphics.HCENTER | Graphics.TOP);
                g.drawString(menuItems[i], 120, 78 + i * 35, Graphics.HCENTER | Graphics.TOP);
            }
            // The cursor sprite advances each drawn frame and moves to the selected row, 35 pixels
            // per item from y 75, like the items.
            cursorSprite.advance();
            cursorSprite.setPosition(120, 75 + pauseMenuIndex * 35);
            cursorSprite.draw(g);
            g.setColor(255, 255, 255); // RGB(255, 255, 255)

            // Draw "Confirm" and "Return" options at bottom
            g.drawString("确定", 30, 270, Graphics.BOTTOM | Graphics.LEFT);

            g.drawString("返回", 210, 270, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (menuMode == MENU_SAVE) {
            // Set color to white
            g.setColor(255, 255, 255); // RGB(255, 255, 255)

            // Draw title
            g.drawString("保存游戏", 120, 60, Graphics.HCENTER | Graphics.TOP);

            // Draw question
            g.drawString("是否要记录游戏?", 120, 120, Graphics.HCENTER | Graphics.TOP);

            g.setColor(255, 255, 255); // RGB(255, 255, 255)

            // Draw "Confirm" and "Return" options at bottom
            g.drawString("确定", 30, 270, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("返回", 210, 270, Graphics.BOTTOM | Graphics.RIGHT);

        } else if (menuMode == MENU_SOUND) {
            // Set color to white
            g.setColor(255, 255, 255); // RGB(255, 255, 255)

            // Draw title
            g.drawString("声音设置", 120, 60, Graphics.HCENTER | Graphics.TOP);

            // Draw question
            g.drawString("是否要开启声音?", 120, 120, Graphics.HCENTER | Graphics.TOP);
            // The highlighted sound choice is drawn in red.
            if (soundOnSelected) {
                // Highlight "yes" in red
                g.setColor(255, 0, 0); // RGB(255, 0, 0)
                // Draw options
                g.drawString("是", 70, 180, Graphics.HCENTER | Graphics.TOP);
                g.setColor(255, 255, 255); // RGB(255, 255, 255)
                g.drawString("否", 170, 180, Graphics.HCENTER | Graphics.TOP);
            } else {
                // Set color to white
                g.setColor(255, 255, 255); // RGB(255, 255, 255)
                // Draw options
                g.drawString("是", 70, 180, Graphics.HCENTER | Graphics.TOP);
                g.setColor(255, 0, 0); // RGB(255, 0, 0)
                g.drawString("否", 170, 180, Graphics.HCENTER | Graphics.TOP);
            }


            // Draw "Confirm" and "Return" options at bottom
            g.setColor(255, 255, 255); // RGB(255, 255, 255)
            g.drawString("确定", 30, 270, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("返回", 210, 270, Graphics.BOTTOM | Graphics.RIGHT);

        } else if (menuMode == MENU_HELP) {
            System.out.println("1000000000000000000");
            // Set color to white
            g.setColor(255, 255, 255); // RGB(255, 255, 255)

            // Draw title
            g.drawString("游戏帮助", 120, 60, Graphics.HCENTER | Graphics.TOP);

            // Draw help content
            helpText.paint(g, 50, 85);
            // Draw "Return" option
            g.setColor(255, 255, 255); // RGB(255, 255, 255)
            g.drawString("返回", 210, 270, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (menuMode == MENU_EXIT) {
            // Set color to white
            g.setColor(255, 255, 255); // RGB(255, 255, 255)

            // Draw title
            g.drawString("退出游戏", 120, 60, Graphics.HCENTER | Graphics.TOP);

            // Draw question
            g.drawString("是否确定退出游戏?", 120, 120, Graphics.HCENTER | Graphics.TOP);

            // Draw warning message
            g.drawString("建议退出前进行记录.", 120, 150, Graphics.HCENTER | Graphics.TOP);

            // Set color to white
            g.setColor(255, 255, 255); // RGB(255, 255, 255)

            // Draw "Confirm" and "Return" options at bottom
            g.drawString("确定", 30, 270, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("返回", 210, 270, Graphics.BOTTOM | Graphics.RIGHT);

        } else if (menuMode == MENU_SAVED) {
            // Set color to white
            g.setColor(255, 255, 255); // RGB(255, 255, 255)

            // Draw save status message
            g.drawString("记录成功.", 120, 120, Graphics.HCENTER | Graphics.TOP);
            g.setColor(255, 255, 255); // RGB(255, 255, 255)

            // Draw "Return" option at bottom
            g.drawString("返回", 210, 270, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (menuMode == MENU_SAVING) {
            // Set color to white
            g.setColor(255, 255, 255); // RGB(255, 255, 255)

            // Draw save status message
            g.drawString("记录中,请稍后...", 120, 120, Graphics.HCENTER | Graphics.TOP);
        }
    }


    private void handleMenuInput() {
        if (menuMode == MENU_MAIN) {
            // Up and down move the selection within the list and stop at its ends.
            if (KeyState.consumeKey(INPUT_UP)) {
                pauseMenuIndex--;
                if (pauseMenuIndex < 0) {
                    pauseMenuIndex = 0;
                }
            } else if (KeyState.consumeKey(INPUT_DOWN)) {
                pauseMenuIndex++;
                int menuCount = menuItems.length;
                if (pauseMenuIndex > menuCount - 1) {
                    pauseMenuIndex = menuCount - 1;
                }

            } else if (KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM)) {
                // Item order is 0 resume, 1 save, 2 sound, 3 help, 4 exit. Any other index does
                // nothing, so menuItems and these cases must stay in step.
                switch (pauseMenuIndex) {
                    case 0: {
                        pauseMenuIndex = 0;
                        gameState = 0;
                        break;
                    }
                    case 1: {
                        menuMode = MENU_SAVE;
                        break;
                    }
                    case 2: {
                        // soundOnSelected holds which of the two sound choices is highlighted, and it
                        // starts from the current music setting.
                        soundOnSelected = MusicPlayer.isMusicOn();
                        menuMode = MENU_SOUND;
                        break;
                    }
                    case 3: {
                        menuMode = MENU_HELP;
                        break;
                    }
                    case 4: {
                        menuMode = MENU_EXIT;
                        break;
                    }
                }
            } else if (KeyState.consumeKey(INPUT_ESCAPE)) {
                // Escape on the main page resumes the battle.
                pauseMenuIndex = 0;
                gameState = 0;
            }
        } else if (menuMode == MENU_SAVE) {
            // Confirm shows the saving page; the save itself runs on the next update.
            if (KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM)) {
                menuMode = MENU_SAVING;
            } else if (KeyState.consumeKey(INPUT_ESCAPE)) {
                menuMode = MENU_MAIN;
            }
        } else if (menuMode == MENU_SOUND) {
            if (KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM)) {
                // Confirming with soundOnSelected true calls enableMusic, and with it false disableMusic.
                // Either way the menu returns to the main page.
                if (soundOnSelected) {
                    MusicPlayer.enableMusic();
                } else {
                    MusicPlayer.disableMusic();
                }

                menuMode = MENU_MAIN;
            } else if (KeyState.consumeKey(INPUT_ESCAPE)) {
                menuMode = MENU_MAIN;
            } else if (KeyState.consumeKey(INPUT_LEFT)) {
                // Left and right both just toggle the highlighted choice.
                if (soundOnSelected) {
                    soundOnSelected = false;
                } else {
                    soundOnSelected = true;
                }
            } else if (KeyState.consumeKey(INPUT_RIGHT)) {
                if (soundOnSelected) {
                    soundOnSelected = false;
                } else {
                    soundOnSelected = true;
                }
            }
        } else if (menuMode == MENU_HELP) {
            helpText.handleScroll();

            // confirm keys are swallowed here; only escape leaves the help page
            if (!KeyState.consumeKey(INPUT_FIRE) && !KeyState.consumeKey(INPUT_CONFIRM)
                    && KeyState.consumeKey(INPUT_ESCAPE)) {
                menuMode = MENU_MAIN;
            }
        } else if (menuMode == MENU_EXIT) {
            // Confirm leaves the battle for the mode select screen.
            if (KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM)) {
                menuMode = MENU_MAIN;
                collectGarbage();

                GameCanvas.setScene(new ModeSelectScreen());

            } else if (KeyState.consumeKey(INPUT_ESCAPE)) {
                menuMode = MENU_MAIN;
            }
        } else if (menuMode == MENU_SAVED) {
            if (KeyState.consumeKey(INPUT_FIRE) || KeyState.consumeKey(INPUT_CONFIRM) || KeyState.consumeKey(INPUT_ESCAPE)) {
                menuMode = MENU_MAIN;
            }
        } else if (menuMode == MENU_SAVING) {
            // Saves, then shows the saved message until a key returns to the main page.
            GameData.saveGame();
            menuMode = MENU_SAVED;
        }
    }
}
