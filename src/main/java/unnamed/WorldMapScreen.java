/*
 * Runs the world-map scene as a state machine: it loads the map images, lets the player move a
 * marker over a horizontally scrolling map, opens an action menu on an unlocked event, and runs
 * that event's script. update advances the current state each frame and render draws it, both
 * switching on the same state field. runScript executes a list of '&'-separated script lines until
 * TALK, FIGHT or OPENEVENT stops it. TALK and OPENEVENT resume it by setting state 4 with
 * scriptRunning true; after FIGHT, loadMapResources resumes it when resumeFromBattle is set. Map
 * progress and all interpreter state are static, so they stay in place when this scene object is
 * replaced, for example by a battle.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instance fields hold images and per-screen UI state. Static fields hold progress and script
 * state that other screens and later instances read.
 */
public final class WorldMapScreen extends Scene {
	
	/*------------------主场景状态机-------------*/
	public int			state = 0;										//场景状态
	
	/*------------------主场景资源---------------*/
	public Sprite		mapSprite;										//地图
	public Image 		cloudImage1;									//云朵图
	public Image 		cloudImage2;									//云朵图
	public Image 		cloudShadow1;									//云朵阴影
	public Image 		cloudShadow2;									//云朵阴影
	/**
	 * Index 0 is drawn centred on each unlocked event and index 1 at every path dot; loaded from
	 * /mapElement0.png and /mapElement1.png.
	 */
	public Image[]		mapElements;									//地图元素
	/**
	 * Loaded from /map0.png to /map8.png; mapTilePlacements only refers to indexes 1 to 8.
	 */
	public Image[]		mapTiles;										//地图瓦片（数组初始化为9）
	public Sprite		mapBackSprite;									//地图界面按钮
	public Image		mapBackElement;									//地图界面遮幕
	public Sprite		mapSelectSprite;								//地图角色标识
	public Image		talkNameBack;									//主角名背景
	public Sprite		mapAppearSprite;								//获得新地图的动画
	public Sprite		mapActBackSprite;								//按钮背景
	
	public Image		menuStringBack;
	
	/**
	 * loadMapResources reads and clears this, then enters state 4 instead of 2, so the interrupted
	 * script continues at the stored static scriptLineIndex.
	 */
	public static boolean	resumeFromBattle = false;					//加载后直接进入脚本状态
	
	/**
	 * Both taken from elements 3 and 2 of the map sprite's frame data.
	 */
	public int			mapHeight;										//地图高度
	public int			mapWidth;										//地图宽度
	/**
	 * The map shows through the window viewLeft..viewLeft+viewWidth, viewTop..viewTop+viewHeight;
	 * only scrollX moves it, and vertically it stays fixed at viewTop.
	 */
	public int			viewLeft = 20;									//可视区域左部
	public int			viewTop = 35;									//可视区域高部
	public int			viewHeight = 240;								//可视区域高度
	public int			viewWidth = 200;								//可视区域宽度
	/**
	 * Kept in 0..mapWidth-viewWidth by the three-way clamp repeated wherever playerX changes.
	 */
	public int			scrollX = 0;									//X上地图滚动距离
	
	/**
	 * Marker position in map coordinates; the screen position adds viewLeft and viewTop and
	 * subtracts scrollX.
	 */
	public int			playerX = 0;									//角色X坐标	
	public int			playerY = 0;									//角色Y坐标
	
	/**
	 * Set from hitTestMapEvent() every frame in state 2, so it is -1 when the marker is off every
	 * event; loadScript and unlock phase 3 use it as the event index.
	 */
	public static int			currentMapEvent = 0;								//当前地图事件 自动变动
	/**
	 * Twenty event centres, indexed like mapNames and the script table; only the first
	 * mapsUnlocked entries are drawn and hit-tested.
	 */
	public static int[][]		mapEventPositions = {
						{130, 152}, {168, 181}, {243, 160}, {189, 155}, {208, 114},				//地图事件中心坐标
						{176, 105}, {149, 80}, {111, 90}, {56, 65}, {92, 49},
						{134, 31}, {174, 47}, {210, 28}, {250, 34}, {237, 63},
						{258, 94}, {286, 70}, {333, 74}, {389, 59}, {469, 103}
						};

	/**
	 * Each row is {mapTiles index, x, y}; drawMap draws the first visibleDecorCount rows, so at
	 * most 8 can be shown.
	 */
	public static int[][]		mapTilePlacements = {
						{2, 168, 121}, {4, 141, 41}, {1, 31, 39}, {3, 155, 10}, {5, 242, -25},	//地图瓦片放置设置  1图索引 2坐标
						{6, 273, 33}, {7, 323, 36}, {8, 439, 46}								//一行三个
						};
						
	/**
	 * 114 dots, exactly the sum of pathPointCounts, stored segment after segment in order.
	 */
	public int[][] pathPoints = {
						{139, 161}, {145, 167}, {151, 172}, {157, 177}, {175, 178},
						{183, 176}, {191, 174}, {199, 172}, {206, 170}, {213, 167},
						{220, 165}, {226, 163}, {234, 161}, {234, 156}, {228, 155},
						{222, 154}, {216, 153}, {210, 153}, {204, 154}, {198, 154},
						{193, 155}, {197, 139}, {199, 133}, {201, 127}, {203, 121},
						{199, 112}, {193, 110}, {188, 108}, {183, 106}, {169, 100},
						{165, 95}, {161, 90}, {158, 85}, {154, 81}, {140, 82},
						{133, 84}, {126, 87}, {119, 89}, {102, 86}, {96, 83},
						{90, 80}, {83, 76}, {76, 72}, {69, 69}, {63, 67},
						{63, 60}, {68, 58}, {74, 56}, {79, 54}, {84, 52},
						{98, 46}, {105, 45}, {111, 43}, {117, 40}, {123, 37},
						{128, 35}, {140, 34}, {146, 37}, {152, 39}, {158, 42},
						{163, 44}, {168, 46}, {179, 43}, {184, 41}, {189, 38},
						{194, 35}, {200, 32}, {215, 30}, {221, 31}, {227, 32},
						{232, 34}, {239, 34}, {247, 41}, {245, 47}, {243, 52},
						{242, 57}, {241, 69}, {244, 73}, {247, 78}, {250, 82},
						{253, 86}, {263, 89}, {268, 86}, {273, 82}, {278, 79},
						{282, 75}, {292, 72}, {297, 74}, {303, 75}, {309, 76},
						{314, 76}, {320, 76}, {325, 76}, {339, 79}, {344, 81},
						{351, 81}, {357, 79}, {363, 75}, {369, 71}, {374, 68},
						{379, 65}, {383, 62}, {395, 61}, {401, 64}, {409, 67},
						{416, 71}, {423, 75}, {430, 78}, {436, 85}, {441, 90},
						{445, 96}, {449, 102}, {454, 107}, {461, 106}
						};
						
	/**
	 * Nineteen segments, one between each pair of consecutive events; e.g. segment 0 is the 4 dots
	 * {139,161}..{157,177} between event 0 at {130,152} and event 1 at {168,181}.
	 */
	public int[] pathPointCounts = {														//每段路径点数
						4, 9, 8, 4, 4,															//5
						5, 4, 7, 5, 6,															//10
						6, 5, 5, 4, 5,															//15
						5, 7, 9, 12																//19
						};
	
	/**
	 * Display name per event index, drawn under the map when the marker is on that event.
	 */
	public String[] mapNames = {
						"\u521d\u59cb\u4e4b\u5730", "\u585e\u62c9\u5e73\u539f", "\u73ab\u7470\u5e84\u56ed", "\u9b54\u5973\u5821", "\u897f\u6d77\u5cb8",
						"\u6076\u9b3c\u5c71\u5730", "\u8ff7\u60d8\u4e4b\u5854", "\u8d2b\u7620\u4e4b\u5730", "\u6208\u591a\u738b\u57ce", "\u6355\u98df\u4e4b\u5730",
						"\u8bc5\u5492\u5e73\u539f", "\u5927\u7ade\u6280\u573a", "\u9634\u5f71\u68ee\u6797", "\u4ea1\u7075\u53e4\u5821", "\u98df\u4eba\u9b54\u8425\u5730",
						"\u8ff7\u96fe\u6d77\u5cb8", "\u9f99\u4e4b\u5893\u7891", "\u70c8\u706b\u796d\u575b", "\u51b3\u6218\u4e4b\u8c37", "\u672b\u65e5\u57ce\u5821",
						};
	
	/*------------------地图逻辑数据-------------*/
	public static int			mapsUnlocked = 1;								//解锁数-当前进行到的地图
	/**
	 * First OPENEVENT field; unlock phase 3 sets mapOpened at this index.
	 */
	public static int			openedMap = 0;								//选中的地图
	/**
	 * Second OPENEVENT field; its entry in pathPointCounts sets how many dots phase 0 of
	 * updateMapUnlock animates.
	 */
	public static int			pathSegment = 0;								//选中的关卡
	/**
	 * Number of path segments drawn in full; each finished unlock animation raises it by one.
	 */
	public static int			completedMaps = 0;								//已通关地图
	/**
	 * How many rows of mapTilePlacements drawMap shows; raised by one per unlock whose reward
	 * field is nonzero.
	 */
	public static int			visibleDecorCount = 0;							//解锁的装饰
	public static int			rewardFlag = 0;									//地图通关奖励标志
	/**
	 * Raised by FINISHEVENT and tested by IF ... FINISH; resetProgress clears it, resetScriptState
	 * does not.
	 */
	public static int			finishEventCount = 0;
	/**
	 * Holds 26 flags while only 20 events exist; index 0 is set here and again by resetProgress.
	 */
	public static boolean[]		mapOpened = new boolean[26];					//地图满级标识
	
	static {
		// 初始地图默认打通
		mapOpened[0] = true;
	}
	
	/**
	 * Pixels the marker moves per key press.
	 */
	public int			scrollStep = 3;													//滚动步长
	/**
	 * Eight clouds of six ints each, laid out as described in initClouds.
	 */
	public int[][]		cloudParticles;													//云粒子系统
	public int			frameCounter = 0;												//动画帧计数器
	/**
	 * Half-width of the square around an event centre that counts as a hit.
	 */
	public int			hitRadius = 5;													//地图事件碰撞半径
	
	/**
	 * Order must match the cases of the switch in updateEventMenu.
	 */
	public String[]	eventMenuItems = {"\u51fa\u51fb", "\u6218\u524d\u51c6\u5907", "\u6218\u524d\u8865\u7ed9", "\u8fd4\u56de"};		//暂停菜单项目
	public int 		selectedIndex = 0;												//当前选中项索引
	
	/*------------------地图剧情-------------------------*/
	public static DoublyLinkedList				eventScript;									//事件脚本数组 
	
	/**
	 * 0 initialise flags, 1 run lines each frame, 2 finished and return to map browsing.
	 */
	public static int					scriptPhase = 0;								//脚本阶段
	/**
	 * Static, so it survives a battle scene and the script resumes at the same line.
	 */
	public static int					scriptLineIndex = 0;							//脚本行索引
	/**
	 * Cleared by any blocking command or by reaching the end; set again by whichever state resumes
	 * the script.
	 */
	public static boolean				scriptRunning = true;							//脚本是否运行中
	/**
	 * Set on the last line so the next runScript call ends the script, not the current one.
	 */
	public static boolean				scriptEndPending = false;						//脚本结束标记

	/**
	 * While true, every command except ELSE and ENDIF is passed over.
	 */
	public static boolean skipBlock = false;

        /**
         * Stack of open IF ids, ifDepth is the top index (-1 when empty); five slots limit nesting
         * to five.
         */
        public static int[] ifIds = new int[5];
public static int ifDepth = -1;

/**
 * Parallel stacks per open FOR: iterations done, iteration limit, index of the FOR line, and loop
 * id; forDepth is the top index.
 */
public static int[] forCounters = new int[5];
public static int[] forLimits = new int[5];
public static int[] forReturnIndex = new int[5];
public static int[] forIds = new int[5];
public static int forDepth = -1;

/**
 * Ten numbered variables and switches, addressed by index fields of script lines.
 */
public static int[] variables = new int[10];
        public static boolean[] switches = new boolean[10];

        // talk
        public boolean talkActive = false;

        public String talkName;
        public Image talkHead;
        public String talkText;
        /**
         * Pixels of the current two-line page revealed so far: 0..lineWidth covers the first line,
         * lineWidth..2*lineWidth the second.
         */
        public int revealWidth;
        /**
         * Used both as the wrap width in showTalk and as the reveal length of one line.
         */
        public int lineWidth = 208;
        public DoublyLinkedList talkLines;
        /**
         * Index of the first of the two lines on the current page; advances by 2 per page.
         */
        public int talkLineIndex = 0;
        public boolean talkPageDone = false;
        /**
         * At 15 pixels a frame, a two-line page (416 pixels) reveals in 28 frames and a single
         * last line (208) in 14.
         */
        public int revealSpeed = 15;
        /**
         * Frame counter within the current unlock phase, reset at each phase change.
         */
        public int phaseTimer = 0;
        /**
         * 0 path dots, 1 appear animation, 2 pause, 3 place marker and resume script.
         */
        public int unlockPhase = 0;
        /**
         * Dots of the segment being animated that show beyond the completed ones; drawMap adds it
         * to its dot count.
         */
        public int pathStep = 0;
        


        /*------------------主菜单资源-------------------------*/
	public String[]		settingsMenuItems = {"\u7ee7\u7eed\u6e38\u620f", "\u4fdd\u5b58\u6e38\u620f", "\u58f0\u97f3\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u4e3b\u83dc\u5355"};
	/**
	 * Row highlighted in the options list, 0..4.
	 */
	public int 			optionIndex = 0;								//菜单选择
	/**
	 * 0 list, 1 save prompt, 2 sound choice, 3 help, 4 exit prompt, 5 saved message, 6 saving.
	 */
	public int				optionsScreen = 0;								//菜单状态机
	/**
	 * Choice shown on the sound screen; only confirming applies it through MusicPlayer.
	 */
	public boolean			soundEnabled = false;							//声音是否开启
	public ScrollingText helpText = new ScrollingText(140, 160, "/help.txt");
	
	/**
	 * Drawn as the options menu background.
	 */
	public Sprite			battleWinSprite;								//设置界面背景
	public Sprite			menuSelectSprite;								//设置界面选择框
	public Image			menuItemBack;									//设置界面背景



    /**
     * Sets the small system font each frame so drawString widths match the font showTalk measures
     * with.
     */
    public final void render(Graphics g) 
	{
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));		

		switch(state)
		{
			//初始化加载界面
			case 0://未使用
			// Nothing is drawn here; update moves on to state 1 in the same frame.
			break;
			case 1:
				GameData.drawLoading(g);
			break;
			//地图初始界面
			case 2:
				drawMap(g);
				
				g.setColor(0xffffff);
				UiUtil.drawSoftKeys(g, "\u786e\u5b9a", "\u83dc\u5355");
			break;
			//主菜单界面
			case 7:
				drawOptionsMenu(g);
			break;
			//地图事件界面
			case 3:
				drawMap(g);
				drawEventMenu(g);
				
				g.setColor(0xffffff);
				UiUtil.drawSoftKeys(g, "\u786e\u5b9a", "\u8fd4\u56de");
			break;
			case 4://脚本
				// Script lines run inside update, so this state only shows the map.
				drawMap(g);
				
				g.setColor(0xffffff);
				UiUtil.drawSoftKeys(g, "\u786e\u5b9a", "\u83dc\u5355");
			break;
			case 5://剧情
				drawMap(g);
				drawTalk(g);
				
				g.setColor(0xffffff);
				UiUtil.drawSoftKeys(g, "\u786e\u5b9a", "\u83dc\u5355");
			break;
			case 6://地图获得
				drawMap(g);
				drawMapUnlock(g);
				
				g.setColor(0xffffff);
				UiUtil.drawSoftKeys(g, "\u786e\u5b9a", "\u83dc\u5355");
			break;
		}
	// Drawn after the state's content so the fade covers everything.
	if (GameData.fadingOut) {
	GameData.drawFadeOut(g);
	}
    }

    public final void update() 
	{
		
		// Applied every frame, before the fade check.
		MusicPlayer.applyMusicSetting();
		// While fading out, state logic pauses, so input is ignored until the fade ends.
		if (GameData.fadingOut) {
        	GameData.stepFadeOut();
        	return;
    		}

		switch(state)
		{
			case 0://重置加载
			GameData.resetLoadingPanel();
			state = 1;
			break;
			case 1://加载界面
			// Loading waits for the fade-in to finish, then loads everything in one frame; the
			// state chosen by loadMapResources runs once the fade-out started here ends.
			if(GameData.fadingIn){GameData.stepFadeIn();return;}
			loadMapResources();
			GameData.fadingOut = true;
			break;
			case 2:
				updateMapInput();
			break;
			case 7:
				updateOptionsMenu();
			break;
			case 3:
				updateEventMenu();//地图界面单独状态机
			break;
			case 4:
				updateScript();
			break;
			case 5:
				
				updateTalk();
			break;
			case 6:
				updateMapUnlock();
			break;
		}
		
    }

    private void loadMapResources() 
	{
		// Load main map sprite
		Image[] mapImages = new Image[1];
		mapImages[0] = UiUtil.loadImage("/map.png");
		mapSprite = new Sprite("/map.anu", mapImages);
		// Element 2 is taken as the map width and element 3 as the height.
		int[] mapBounds = mapSprite.model.getFrameData();
		mapWidth = mapBounds[2];
		mapHeight = mapBounds[3];
		
		talkNameBack = UiUtil.loadImage("/talkNameBack.png");
		// Load cloud images
		cloudImage1 = UiUtil.loadImage("/yuncai1.png");
		cloudImage2 = UiUtil.loadImage("/yuncai2.png");
		cloudShadow1 = UiUtil.loadImage("/yuncai3.png");
		cloudShadow2 = UiUtil.loadImage("/yuncai4.png");
		
		// Load map elements
		mapElements = new Image[2];
		for (int i = 0; i < mapElements.length; i++) {
			mapElements[i] = UiUtil.loadImage(new StringBuffer()
				.append("/mapElement").append(i).append(".png").toString());
		}
		
		Image[] uiImages = new Image[1];
		uiImages[0] = UiUtil.loadImage("/ui.png");
		// Both sprites share one image array holding /ui.png.
		mapBackSprite = new Sprite("/mapBackDown.anu", uiImages);
		mapActBackSprite = new Sprite("/mapActBack.anu", uiImages);
		
		Image[] battleWinImages = new Image[1];
		// A second copy of /ui.png is loaded for this sprite rather than reusing uiImages.
		battleWinImages[0] = UiUtil.loadImage("/ui.png");
		battleWinSprite = new Sprite("/battleWinScreen.anu", battleWinImages);
		menuItemBack = UiUtil.loadImage("/menuStringBack.png");
		
		Image[] menuSelectImages = new Image[1];
		menuSelectImages[0] = UiUtil.loadImage("/menuSelect.png");
		menuSelectSprite = new Sprite("/menuSelect.anu", menuSelectImages);
		menuSelectSprite.setPosition(120, 75);
		
		mapBackElement = UiUtil.loadImage("/mapBackElement.png");
		menuStringBack = UiUtil.loadImage("/menuStringBack.png");
		
		
		// Set default positions. Leaving the map off an event (options -> main menu) leaves
		// currentMapEvent at -1, so the marker then starts on the first event.
		if (currentMapEvent < 0) {
			currentMapEvent = 0;
		}
		// The marker starts on the current event so browsing resumes where it left off.
		playerX = mapEventPositions[currentMapEvent][0];
		playerY = mapEventPositions[currentMapEvent][1];
		
		// Example: event 0 gives playerX 130, 130 - 100 = 30 ≥ 0, so scrollX is 30 when mapWidth
		// is at least 230; event 8 (x 56) gives 56 - 100 < 0, so scrollX is 0.
		if (playerX - viewWidth / 2 < 0) {
			scrollX = 0;
		} else if (playerX + viewWidth / 2 > mapWidth) {
			scrollX = mapWidth - viewWidth;
		} else {
			scrollX = playerX - viewWidth / 2;
		}
		
		
		Image[] mapSelectImages = new Image[1];
		mapSelectImages[0] = UiUtil.loadImage("/mapSelect.png");
		mapSelectSprite = new Sprite("/mapSelect.anu", mapSelectImages);
		
		// Load new map unlock animation
		Image[] mapAppearImages = new Image[1];
		mapAppearImages[0] = UiUtil.loadImage("/mapAppear.png");
		mapAppearSprite = new Sprite("/mapAppear.anu", mapAppearImages);
		
		
		
		// Load map tiles
		mapTiles = new Image[9];
		for (int i = 0; i < mapTiles.length; i++) {
			mapTiles[i] = UiUtil.loadImage(new StringBuffer()
				.append("/map").append(i).append(".png").toString());
		}
		
		// Check if returning from battle
		if (resumeFromBattle) {
			// Static scriptPhase and scriptLineIndex still hold where the script stopped, so
			// runScript continues from the line after FIGHT.
			state = 4;
			scriptRunning = true;
			resumeFromBattle = false;
		} else {
			state = 2;
		}
		System.out.println("3333");
		// Clouds are re-randomised on every load.
		initClouds();
	
    }

    // 重置地图进度
    public static void resetProgress() {
	// Sets a new-game state; every mapOpened flag is cleared before index 0 is set again, so no
	// flag from an earlier game remains.
	WorldMapScreen.mapsUnlocked = 1; // 只解锁初始地图
	WorldMapScreen.openedMap = 0;
	WorldMapScreen.pathSegment = 0;
	WorldMapScreen.completedMaps = 0;
	WorldMapScreen.visibleDecorCount = 0;
	WorldMapScreen.rewardFlag = 0;
	WorldMapScreen.finishEventCount = 0;
	WorldMapScreen.currentMapEvent = 0;
	// 重置所有地图为未打通状态
	for (int i = 0; i < mapOpened.length; i++) {
	    mapOpened[i] = false;
	}
	// 只有初始地图为打通状态
	mapOpened[0] = true;
    }

    // 按已解锁地图数刷新已打通地图的标志
    public static void refreshOpenedMaps() {
	// Each finished unlock raises completedMaps and mapsUnlocked together, so completedMaps is one
	// less; e.g. mapsUnlocked 3 gives completedMaps 2 and flags 0..2 true, the rest false.
	WorldMapScreen.completedMaps = WorldMapScreen.mapsUnlocked - 1;
	for (int i = 0; i < mapOpened.length; i++) {
	    mapOpened[i] = false;
	}
	for (int i = 0; i < WorldMapScreen.mapsUnlocked; i++) {
	    mapOpened[i] = true;
	}
    }

    private void updateMapInput() 
	{
		// Clouds only drift while the map is being browsed.
		updateClouds();
		
		// The hit test uses the position from before this frame's movement, so confirm acts on the
		// event the marker was on at the start of the frame.
		currentMapEvent = hitTestMapEvent();
		System.out.println("currentMapEvent = " + currentMapEvent);
		
		// 上
		if (KeyState.consumePress(1028)) {
			playerY -= scrollStep;
            // Vertical moves only clamp to 0..mapHeight; the view never scrolls vertically.
            if (playerY < 0) {
                playerY = 0;
			}
        }
        // 下
	if (KeyState.consumePress(2304)) {
            playerY += scrollStep;
            if (playerY > mapHeight) {
                playerY = mapHeight;
			}
        }
        // 左
	if (KeyState.consumePress(4112)) {
            playerX -= scrollStep;
            if (playerX < 0) {
                playerX = 0;
			}
            
			// Same clamp as in loadMapResources, keeping the view inside the map while the marker
			// stays centred where possible.
			if (playerX - viewWidth / 2 < 0) {
				scrollX = 0;
			} else if (playerX + viewWidth / 2 > mapWidth) {
				scrollX = mapWidth - viewWidth;
			} else {
				scrollX = playerX - viewWidth / 2;
			}
			
			
			
        }
        // 右
	if (KeyState.consumePress(8256)) {
            playerX += scrollStep;
            if (playerX > mapWidth) {
                playerX = mapWidth;
			}
			
			if (playerX - viewWidth / 2 < 0) {
				scrollX = 0;
			} else if (playerX + viewWidth / 2 > mapWidth) {
				scrollX = mapWidth - viewWidth;
			} else {
				scrollX = playerX - viewWidth / 2;
			}
			
			
        }

		// 确定
		if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) 
		{
			// Check if clicking on a map event
			if (currentMapEvent != -1) {
				// Confirm does nothing unless the marker is on an unlocked event.
				state = 3;
			}
        } 
		else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) 
		{
			//地图设置
			state = 7;
		}
		
    }

    /**
     * Returns the lowest unlocked event index whose open square contains the marker, or -1. With
     * hitRadius 5 and event 0 at {130,152}, playerX must be 126..134 and playerY 148..156; values
     * 125 or 135 miss.
     */
    private int hitTestMapEvent() {
        for (int i = 0; i < mapsUnlocked; i++) {
            if (playerX > mapEventPositions[i][0] - hitRadius
		    && playerX < mapEventPositions[i][0] - hitRadius
			    + (hitRadius << 1)
		    && playerY > mapEventPositions[i][1] - hitRadius
		    && playerY < mapEventPositions[i][1] - hitRadius
			    + (hitRadius << 1)) {
                return i;
            }
        }
        return -1;
    }

    private void initClouds() {
	// 云属性
	// param0 flip
	// param1 pos_x
	// param2 pos_y
	// param3 speed_x
	// param4 speed_y
	// param5 draw_order_flag
	cloudParticles = new int[8][6];
	int i = 0;
	for (; i < 8; i++) {
	    // nextInt() % 2 gives -1, 0 or 1; abs folds it to 0 or 1 to choose an image pair.
	    cloudParticles[i][0] = Math.abs(BattleScreen.random.nextInt() % 2);
	    // x ends up in 1..399 and y in 1..99, since % keeps the sign of nextInt().
	    cloudParticles[i][1] = (BattleScreen.random.nextInt() % 200) + 200;
	    cloudParticles[i][2] = (BattleScreen.random.nextInt() % 50) + 50;
	    cloudParticles[i][3] = BattleScreen.random.nextInt() % 2;
	    // Any int % 1 is 0, so vertical speed is always 0 and the loop below repeats until
	    // horizontal speed is -1 or 1.
	    cloudParticles[i][4] = BattleScreen.random.nextInt() % 1;
	    cloudParticles[i][5] = 0;
	    while (cloudParticles[i][3] == 0 && cloudParticles[i][4] == 0) {
		cloudParticles[i][3] = BattleScreen.random.nextInt() % 2;
		cloudParticles[i][4] = BattleScreen.random.nextInt() % 1;
	    }
	}
    }

    private void updateClouds() {
	frameCounter++;
	// Clouds move only on every fifth frame, giving one pixel per five frames horizontally.
	if ((frameCounter % 5) != 0)
	    return;
	int i = 0;
	for (; i < 8; i++) {
	    // The random % 1 term is always 0, so only the stored speed moves the cloud.
	    cloudParticles[i][1] += BattleScreen.random.nextInt() % 1 + cloudParticles[i][3];
	    cloudParticles[i][2] += BattleScreen.random.nextInt() % 1 + cloudParticles[i][4];
	}
    }

    private void drawClouds(Graphics g) 
	{
		int i = 0;
		int cloud = 0;
		int n = 0;
		// Clears the drawn flags so each cloud is picked exactly once in the loop below.
		for (; n < 8; n++) cloudParticles[n][5] = 0;
		for (n = 0; n < 8; n++) 
		{
			// 按纵坐标从小到大依次绘制
			int minY = 500;
			for (i = 0; i < 8; i++) if (cloudParticles[i][5] == 0 && cloudParticles[i][2] < minY) {
					minY = cloudParticles[i][2];
					cloud = i;
				}
			cloudParticles[cloud][5] = 1;
		 	if (cloudParticles[cloud][0] == 0) 
			{
				// Anchor 0x14 is TOP|LEFT; the shadow is offset down and right from its cloud, by
				// different amounts for each image pair.
				g.drawImage(cloudImage1, viewLeft + cloudParticles[cloud][1] - scrollX, viewTop + cloudParticles[cloud][2], 0x14);
				g.drawImage(cloudShadow1, viewLeft + cloudParticles[cloud][1] + 5 - scrollX, viewTop + cloudParticles[cloud][2] + 50, 0x14);
			} 
			else if (cloudParticles[cloud][0] == 1) 
			{
				g.drawImage(cloudImage2, viewLeft + cloudParticles[cloud][1] - scrollX, viewTop + cloudParticles[cloud][2], 0x14);
				g.drawImage(cloudShadow2, viewLeft + cloudParticles[cloud][1] + 7 - scrollX, viewTop + cloudParticles[cloud][2] + 45, 0x14);
			}
		}
    }

    private void drawMap(Graphics g) 
	{
		g.setColor(0x000000);
		// Clears the full 240x320 screen before the clipped map is drawn.
		g.fillRect(0, 0, 240, 320);

		// 地图
		g.setClip(viewLeft, viewTop, viewWidth, viewHeight);
		mapSprite.setPosition(viewLeft - scrollX, viewTop);
		mapSprite.draw(g);
		
		// 道路
		g.setColor(0xff0000);
		// Counts the dots of finished segments; e.g. completedMaps 2 gives 4 + 9 = 13, plus
		// pathStep dots during an unlock animation.
		int totalPathPoints = 0;
		int i = 0;
		for (; i < completedMaps; i++) {
			totalPathPoints += pathPointCounts[i];
		}
		
		for (i = 0; i < totalPathPoints + pathStep; i++) 
		{
			g.drawImage(mapElements[1], viewLeft + pathPoints[i][0]-scrollX, viewTop + pathPoints[i][1], 0x14);
		}
		
		// 地图瓦片
		g.setClip(viewLeft, 0, viewWidth, 320); 
		for (i = 0; i < visibleDecorCount; i++) {
			g.drawImage(mapTiles[mapTilePlacements[i][0]], viewLeft + mapTilePlacements[i][1]-scrollX,
				viewTop + mapTilePlacements[i][2], 0x14);
		}
		
		// 地图事件
		g.setClip(viewLeft, viewTop, viewWidth, viewHeight);
		for (i = 0; i < mapsUnlocked; i++) {
			// Anchor 0x03 is HCENTER|VCENTER, centring the event icon on its position.
			g.drawImage(mapElements[0], viewLeft + mapEventPositions[i][0]-scrollX,
				viewTop + mapEventPositions[i][1], 0x03);
		}
		
		// In state 6 the marker is hidden while phase 0 of updateMapUnlock moves playerX along the
		// path, which still moves scrollX.
		if(state!=6)
		{
			mapSelectSprite.setPosition(viewLeft+playerX-scrollX, viewTop+playerY);
			mapSelectSprite.advance();
			mapSelectSprite.draw(g);
		}

		
		// 云朵
		drawClouds(g);
		
		// 地图ui界面

		g.setClip(0, 0, 240, 320);
		g.drawImage(mapBackElement, 240 - mapBackElement.getWidth(), 0, 0x14);

		mapBackSprite.setPosition(0, 240);
		mapBackSprite.draw(g);
		
		if(hitTestMapEvent()!=-1)
		{
			g.setColor(0xffffff);
			// The name is shown for the event under the marker, except while a script or dialogue
			// runs.
			if(state!=5&&state!=4)
			{
				g.drawString(mapNames[hitTestMapEvent()], 120, 260, 17);
			}
		}
		
    }
	
	
	private void updateEventMenu()
	{
		// Up and down clamp selectedIndex to 0..3 without wrapping.
		if (KeyState.consumeKey(1028)) 	{
			selectedIndex = selectedIndex-1 ;
			if (selectedIndex < 0) {
				selectedIndex = 0;
			}
		} else if (KeyState.consumeKey(2304)) {
			selectedIndex = selectedIndex+1 ;
			if (selectedIndex > eventMenuItems.length-1) {
				selectedIndex = eventMenuItems.length-1;
			}
		} else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
			switch(selectedIndex)
			{
				// Case 0 starts the event script (state 4); cases 1 and 2 release the images and
				// hand over to another screen with a fade-in, leaving state 0 so a later return
				// reloads.
				case 0:loadScript(currentMapEvent);break;//地图事件加载
				case 1:unloadMapResources();GameData.fadingIn = true;state = 0;GameCanvas.setScene(new InventoryScreen());break;//战前准备
				case 2:unloadMapResources();GameData.fadingIn = true;state = 0;GameCanvas.setScene(new ShopScreen());break;//战前补给
				case 3:selectedIndex = 0;state = 2;break;//返回地图选择界面
			}
		} 
		else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) 
		{
			selectedIndex = 0;
			state = 2;
		}
		
	}
	
	private void drawEventMenu(Graphics g)
	{
		
		g.setColor(0x000000);
		// Menu rows are 32 pixels apart from y 100, with the highlighted row's text in red.
		mapActBackSprite.setPosition(70, 90);
		mapActBackSprite.draw(g);
		
		for(int i = 0;i<eventMenuItems.length;i++)
		{
			g.setColor(0xffffff);
			if(i==selectedIndex)
			{
				g.setColor(0xFF0000);
			}
			
			g.drawImage(menuStringBack,120,100+32*i,17);
			g.drawString(eventMenuItems[i], 120, 103+32*i, 17);
		}
	}
	
	private void updateScript()
	{
		switch(scriptPhase)
		{
			case 0://初次运行
				// Phase 0 only resets the run flags; lines start running on the next frame.
				scriptRunning = true;
				scriptEndPending = false;
				scriptPhase =1;
				break;
			case 1://循环
				runScript(eventScript);	
				break;
			case 2://结束事件，也就是在runscript中自动转换
				// Phase 2 is set by runScript one frame after the last line has run.
				state = 2;
				scriptPhase = 0;
				break;
		}
	}

	private void loadScript(int eventId  ) 
	{
		// Builds a fresh static list from the event's script rows. scriptPhase and scriptLineIndex
		// are expected to be 0, as the end-of-script path leaves them.
		WorldMapScreen.eventScript = new DoublyLinkedList();
		
		for (int i = 0; i < DialogScriptTable.eventScripts[eventId ].length; i++) {
			WorldMapScreen.eventScript.add(DialogScriptTable.eventScripts[eventId ][i]);
		}
		state = 4;
	}
	
	public static void resetScriptState() 
	{
		// Clears the interpreter stacks, variables and switches; eventScript, scriptPhase and
		// finishEventCount are left alone.
		scriptLineIndex = 0;
		scriptRunning = true;
		scriptEndPending = false;
		
		skipBlock = false;
		ifDepth = -1;
		forDepth = -1;	
		for (int i = 0; i < ifIds.length; i++) {
		ifIds[i] = 0;
		}

		for (int i = 0; i < forCounters.length; i++) {
		forCounters[i] = 0;
		}

		for (int i = 0; i < forLimits.length; i++) {
		forLimits[i] = 0;
		}

		for (int i = 0; i < forReturnIndex.length; i++) {
		forReturnIndex[i] = 0;
		}

		for (int i = 0; i < forIds.length; i++) {
		forIds[i] = 0;
		}
		
		for (int i = 0; i < variables.length; i++) {
		variables[i] = 0;

		}
		
		for (int i = 0; i < switches.length; i++) {
		switches[i] = false;

		}

	}
	/**
	 * Runs lines from scriptLineIndex in a loop within one frame until a blocking command or the
	 * end of the script clears scriptRunning.
	 */
	private void runScript(DoublyLinkedList script)
	{
        	int leftValue;
        	int rightValue;
		String key = null;
		String operator = null;
		int operand = 0;

        	DoublyLinkedList valueList = new DoublyLinkedList();

		String lineString = null;
		System.out.println("\u4f7f\u7528\u6280\u80fd");
		System.out.println("---------doDirectOver = " + scriptEndPending);
		
			// The end is handled here on the following frame, so a final blocking command finishes
			// before the map returns.
			if (scriptEndPending) {
			scriptRunning = true;
			scriptEndPending = false;
			scriptLineIndex = 0;
			scriptPhase = 2;
			return;
			}
			
			while(scriptRunning){
				lineString = (String)script.get(scriptLineIndex);
				valueList.clear();
				// 以'&'分隔脚本行参数
				int fieldStart = 0;
				int fieldLength = 0;
				char[] chars = new char[lineString.length()];
				lineString.getChars(0, chars.length, chars, 0);
				int col = 0;
				for (; col < chars.length; col++) {
					fieldLength++;
					if (chars[col] == '&') {
						valueList.add(new String(chars, fieldStart, fieldLength - 1));
						fieldStart += fieldLength;
						fieldLength = 0;
					}
				}
				key = (String)valueList.get(0);
				System.out.println("key = " + key);
				// IF pushes its id (field 1) only while nothing is being skipped. Inside a skipped
				// block nothing is pushed, so inner ELSE and ENDIF lines are ignored as long as
				// their id differs from the one on top. Nested IFs therefore need distinct ids,
				// and at most five levels fit in ifIds.
				if(key.equals("IF"))
				{
					if(!skipBlock)
					{
						ifDepth++;
                                		ifIds[ifDepth] = UiUtil.parseInt((String)valueList.get(1));
						operator = (String)valueList.get(2);
						// Each side of a comparison is either a literal field or "VARIABLE"
						// followed by an index field. E.g. "IF&1&>&VARIABLE&2&5&" compares
						// variables[2] with 5, and "IF&1&>&7&VARIABLE&2&" compares 7 with
						// variables[2].
						if(operator.equals(">")){
							int index = 0;
							if (((String)valueList.get(3)).equals("VARIABLE")) {
								leftValue = variables[UiUtil.parseInt((String)valueList.get(3 + (++index)))];
								} else {
								leftValue = UiUtil.parseInt((String)valueList.get(3));
							}
							if (((String)valueList.get(3 + (++index))).equals("VARIABLE")) {
								rightValue = variables[UiUtil.parseInt((String)valueList.get(3 + (++index)))];
								} else {
								rightValue = UiUtil.parseInt((String)valueList.get(3 + index));
							}
							// The block is skipped when the test fails: for ">" that means left <=
							// right.
							if (leftValue <= rightValue) {
								skipBlock = true;
								
							}
						}
						else if(operator.equals("=")){
							int index = 0;
							if (((String)valueList.get(3)).equals("VARIABLE")) {
								leftValue = variables[UiUtil.parseInt((String)valueList.get(3 + (++index)))];
								} else {
								leftValue = UiUtil.parseInt((String)valueList.get(3));
							}
							if (((String)valueList.get(3 + (++index))).equals("VARIABLE")) {
								rightValue = variables[UiUtil.parseInt((String)valueList.get(3 + (++index)))];
								} else {
								rightValue = UiUtil.parseInt((String)valueList.get(3 + index));
							}
							if (!(rightValue == leftValue)) {
								skipBlock = true;
								
							}
						}
						else if(operator.equals("<")){
						int index = 0;
							if (((String)valueList.get(3)).equals("VARIABLE")) {
								leftValue = variables[UiUtil.parseInt((String)valueList.get(3 + (++index)))];
								} else {
								leftValue = UiUtil.parseInt((String)valueList.get(3));
							}
							if (((String)valueList.get(3 + (++index))).equals("VARIABLE")) {
								rightValue = variables[UiUtil.parseInt((String)valueList.get(3 + (++index)))];
								} else {
								rightValue = UiUtil.parseInt((String)valueList.get(3 + index));
							}
							if (leftValue >= rightValue) {
								skipBlock = true;
							}
						}
						else if(operator.equals("SWITCH")){
							// SWITCH runs the block only when switches[field 3] is true.
							if(!switches[UiUtil.parseInt((String)valueList.get(3))]){
								skipBlock = true;
								
							}
						}
						else if(operator.equals("FINISH")){
							// FINISH runs the block only when finishEventCount is greater than
							// field 3.
							if(finishEventCount<=UiUtil.parseInt((String)valueList.get(3))){
								skipBlock = true;
								
							}
						}
					}
					
				}
				else if (key.equals("ELSE")) 
				{		      
					// Only an ELSE whose id matches the innermost open IF flips skipping.
					if (ifIds[ifDepth] == UiUtil.parseInt((String)valueList.get(1))) {
						if(skipBlock){skipBlock = false;}
						else{ skipBlock = true;}
						}
				}
				else if (key.equals("ENDIF")) 
				{		      
					// A matching ENDIF ends skipping and pops the IF.
					if (ifIds[ifDepth] == UiUtil.parseInt((String)valueList.get(1))) {
						skipBlock = false;
						ifIds[ifDepth] = 0;
						ifDepth--;
					}
				}
				else if (key.equals("FOR")) 
				{
				if (!skipBlock) {

				// A FOR whose id is already on the stack is not pushed again.
				int newLoop = 1;
				for (int depth = 0; depth <= forDepth; depth++) {
				if (forIds[depth] == UiUtil.parseInt((String)valueList.get(1))) {
					newLoop = 0;
				}
				}
				if (newLoop != 0) {
				forDepth++;
				forIds[forDepth] = UiUtil.parseInt((String)valueList.get(1));
				forLimits[forDepth] = UiUtil.parseInt((String)valueList.get(2));
				// Stores the FOR line's own index; after a jump back the increment at the end of
				// the loop moves to the line after FOR.
				forReturnIndex[forDepth] = scriptLineIndex;
				}
				}
							}
				else if (key.equals("ENDFOR")) 
				{
					if (!skipBlock) {

				// Only the innermost loop's ENDFOR counts. With limit 3 the counter goes 1, 2
				// (jump back each time), then 3 pops the loop, so the body runs 3 times; limits 0
				// and 1 both run it once.
				if (forIds[forDepth] == UiUtil.parseInt((String)valueList.get(1))) {
				forCounters[forDepth]++;

				if (forCounters[forDepth] >= forLimits[forDepth]) {
				forCounters[forDepth] = 0;
				forLimits[forDepth] = 0;
				forReturnIndex[forDepth] = 0;
				forDepth--;
				} else {
				scriptLineIndex = forReturnIndex[forDepth]; 
				}
				}
				}
				}
				else if (key.equals("SETVARIABLE")) 
				{		
					System.out.println("\u8bbe\u7f6e\u53d8\u91cf");   
					if (!skipBlock) {
						// Field 1 is the variable index and field 2 the new value.
						variables[UiUtil.parseInt((String)valueList.get(1))] = UiUtil.parseInt((String)valueList.get(2));
					}
				}
				else if (key.equals("SETSWITCH")) 
				{
						if (!skipBlock) {
							// Field 2 of 0 turns the switch off; any other number turns it on.
							if(UiUtil.parseInt((String)valueList.get(2)) ==0){
							switches[UiUtil.parseInt((String)valueList.get(1))] = false;
							}
							else{
							switches[UiUtil.parseInt((String)valueList.get(1))] = true;
							}
						}
				}
				else if (key.equals("VARIABLEMATH")) 
				{					
					System.out.println("\u53d8\u91cf\u8fd0\u7b97"); 
		                        if (!skipBlock) {
		                        // Field 2 is the operator and the operand is field 3, or
		                        // variables[field 4] when field 3 is "VARIABLE"; a zero operand
		                        // for "/" throws ArithmeticException.
		                        operand = ((String)valueList.get(3)).equals("VARIABLE") ? variables[UiUtil.parseInt((String)valueList.get(4))] : UiUtil.parseInt((String)valueList.get(3));
		                    	if (((String)valueList.get(2)).equals("+")) {
		                        	variables[UiUtil.parseInt((String)valueList.get(1))] += operand;
		                        } else if (((String)valueList.get(2)).equals("-")) {
		                        	variables[UiUtil.parseInt((String)valueList.get(1))] -= operand;
		                        } else if (((String)valueList.get(2)).equals("*")) {
		                        	variables[UiUtil.parseInt((String)valueList.get(1))] *= operand;
		                        } else if (((String)valueList.get(2)).equals("/")) {
		                        	variables[UiUtil.parseInt((String)valueList.get(1))] /= operand;
		                        }
		                        }
				}
				else if (key.equals("TALK")) 
				{	
					if (!skipBlock) {	
						// Fields are speaker name, portrait id and text; the loop stops until
						// updateTalk resumes it.
						showTalk( (String)valueList.get(1),UiUtil.parseInt((String)valueList.get(2)),(String)valueList.get(3) );
						scriptRunning = false;
					}
				}
				else if (key.equals("FIGHT")) 
				{	
					if (!skipBlock) {
						// Fields are enemy id and background; the scene is replaced, and
						// resumeFromBattle brings the script back.
						enterBattle( UiUtil.parseInt((String)valueList.get(1)),UiUtil.parseInt((String)valueList.get(2)) );
						scriptRunning = false;
					}
				}
				else if (key.equals("OPENEVENT")) 
				{	
					if (!skipBlock) {	
						// Fields are map to mark opened, path segment to animate and reward flag.
						openEvent( UiUtil.parseInt((String)valueList.get(1)),UiUtil.parseInt((String)valueList.get(2)),UiUtil.parseInt((String)valueList.get(3))  );
						// Resumed by the last phase of updateMapUnlock.
						scriptRunning = false;
					}
				}
				else if (key.equals("FINISHEVENT")) 
				{	
					if (!skipBlock) {	
						++finishEventCount;							
					}
				}
				// The index advances after every line, blocking ones included, so a resumed script
				// starts at the next line.
				scriptLineIndex++;
				
				// size is the line count of the script list; reaching it ends the script.
				if(scriptLineIndex >= script.size)
				{
					scriptRunning = false;
					scriptLineIndex = 0;
					scriptEndPending = true;
				}	
		
				System.out.println("doDirectOver = " + scriptEndPending);
			}

	}
	
	private void showTalk(String talkName, int headId,String talkText) 
	{
			this.talkLineIndex = 0;
			this.talkName = talkName;
			this.talkText = talkText;
			
			
			// With headId -1 no portrait is loaded. updateTalk clears the previous one when each talk
			// ends, so none is shown.
			if(headId != -1){this.talkHead = UiUtil.loadImage(new StringBuffer()
				.append("/head").append(headId).append(".png").toString());}


			this.talkActive = true;
		
			this.talkPageDone = false;
			this.talkLines = new DoublyLinkedList();
			
			this.revealWidth = 0;
			// 按行宽和换行符拆分对话文本
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			String line = null;
			char[] chars = new char[this.talkText.length()];
			int lineStart = 0;
			int lineLength = 0;
			this.talkText.getChars(0, chars.length, chars, 0);
			int col = 0;
			for (; col < chars.length; col++) {
				lineLength++;
				// When the run from lineStart reaches lineWidth, the line ends just before the character
				// that overflowed. A '\n' ahead ends the line before it.
				if (font.charsWidth(chars, lineStart, lineLength) >= this.lineWidth) {
					line = new String(chars, lineStart, lineLength - 1);
				lineStart += lineLength - 1;
				lineLength = 0;
			} else if (lineStart + lineLength < chars.length && chars[(lineStart + lineLength)] == '\n') {
				line = new String(chars, lineStart, lineLength);
				lineStart += lineLength;
			lineLength = 0;
			// Nothing is measured again after a '\n', so this cancels the col-- below.
			col++;
				if (lineStart == chars.length) {
					break;
				}
				} else {
					// 继续（跳过本次循环迭代）
					continue;
				}
			this.talkLines.add(line);
			line = null;
			// Steps col back so the character that overflowed is read again as the first of the
			// next line.
			col--;
			}
			// The remaining text is always added as the last line, even when it is empty.
			this.talkLines.add(new String(chars, lineStart, lineLength));
			state = 5;
			
	}
	
	private void updateTalk() 
	{
		if (!talkPageDone) {
			// Confirm during the reveal finishes the page at once.
			if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
				talkPageDone = true;
			}
			revealWidth += revealSpeed;
			// With only one line left on this page, one line's width is enough to finish it.
			if (talkLineIndex + 1 >= talkLines.size 
			&& revealWidth >= lineWidth) {
				talkPageDone = true;
			}
			if (revealWidth >= lineWidth * 2) {
				talkPageDone = true;
			}
		} else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
			// Two lines per page; past the end the dialogue closes, the portrait is dropped and
			// the script resumes at the line after TALK.
			talkLineIndex = talkLineIndex + 2;
			if (talkLineIndex >= talkLines.size) {
				talkHead = null;
				state = 4;
				scriptRunning = true;
				return ;
			}
			talkPageDone = false;
		revealWidth = 0;
		}
	}
	
	private void drawTalk(Graphics g) 
	{
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		if (talkActive) {
			if(this.talkHead != null)
			{
				g.drawImage(this.talkHead, 60, 240, 0x24);
			}
			// "NULL" hides the name box, and "NAME" shows GameData.nickname in place of the
			// literal.
			if(!"NULL".equals(this.talkName))
			{
				g.drawImage(this.talkNameBack, 0, 240, 0x24);
				g.setColor(0xffffff);
				if(this.talkName.equals("NAME")){g.drawString(GameData.nickname, 15, 220, 0x14);}
				else{g.drawString(this.talkName, 8, 220, 0x14);}
				System.out.println(this.talkName);
			}
			if (!talkPageDone) {
				// The first line at y 258 is clipped to revealWidth pixels, so it appears left to
				// right.
				g.setClip(20, 258, revealWidth	, 22);
			}
			if (talkLineIndex < this.talkLines.size) {
				g.setColor(0xffffff);
				
					g.drawString((String)this.talkLines.get(talkLineIndex), 20, 258, 20);
			}
			// Until revealWidth reaches lineWidth the clip above still covers only y 258..280,
			// which hides the second line at y 280. After that, e.g. revealWidth 210 shows 2
			// pixels of it.
			if (!talkPageDone && revealWidth/lineWidth!=0) {
				g.setClip(20, 280, revealWidth%lineWidth, 22);
			}
			if (talkLineIndex + 1 < this.talkLines.size) {
				g.setColor(0xffffff);
				g.drawString((String)this.talkLines.get(talkLineIndex +1), 20, 280, 20);
			}
			// Restores the full-screen clip changed above.
			if (!talkPageDone) {
				g.setClip(0, 0, 240, 320);
			}
		} 
	}
	//-------------地图获得动画，换关--------------//
	
	private void enterBattle(int enemyId,int background) 
	{		
		// Releases the map images before the battle scene is set.
		unloadMapResources();
		GameData.fadingIn = true;
		
		// A background of 10 is special-cased to StageScene(4, enemyId, 3).
		if (background == 10) {
			GameCanvas.setScene(new StageScene(4, enemyId, 3));
		} else {
			GameCanvas.setScene(new StageScene(0, enemyId, background));
		}
	}
	
	private void unloadMapResources()
	{
		//清除界面资源
		mapSprite = null;
		
		cloudImage1 = null;
		cloudImage2 = null;
		cloudShadow1 = null;
		cloudShadow2 = null;
		
		mapElements = null;
		
		mapBackSprite = null;
		mapBackElement = null;
		
		mapSelectSprite = null;
		
		talkNameBack = null;
		
		// Asks the VM to reclaim the released images before the next scene loads its own.
		System.gc();
		// Back to state 0 so a later update on this object reloads everything.
		state = 0;
	}
	
	private void openEvent(int map, int segment,int reward) 
	{
		// Stores the OPENEVENT fields and restarts the animation from phase 0 with no dots shown.
		openedMap = map; 
		pathSegment = segment; 
		rewardFlag = reward; 
		phaseTimer = 0; 
		unlockPhase = 0; 
		pathStep = 0;
		state = 6;
	}
	
	private void drawMapUnlock(Graphics g) 
	{
		switch(unlockPhase)
		{
			// Phase 0 draws nothing beyond the map; its dots come from drawMap through pathStep.
			case 0:break;
			case 1:
			mapAppearSprite.draw(g);
			break;
		}
	}
	
	private void updateMapUnlock() 
	{
		switch(unlockPhase)
		{
			case 0:
			// --------路径动画
			phaseTimer++;
			// One more dot shows every 3 frames.
			if (phaseTimer == 3) {
				phaseTimer = 0;
				pathStep++;
			}
			// Dots are indexed from completedMaps while the length comes from pathSegment, so the
			// two are expected to agree. E.g. both 0: pathStep 1..4 shows pathPoints[0..3] over 12
			// frames.
			int segmentStart = 0;
			int s = 0;
			for (; s < completedMaps; s++) {
				segmentStart += pathPointCounts[s];
			}

			// Until the first dot shows (pathStep 0) the marker stays where it is.
			if (pathStep > 0) {
			playerX = pathPoints[segmentStart + pathStep - 1][0];
			playerY = pathPoints[segmentStart + pathStep - 1][1];
			}
			if (playerX - viewWidth / 2 < 0) {
				scrollX = 0;
		} else if (playerX + viewWidth / 2 > mapWidth) {
			scrollX = mapWidth - viewWidth;
		} else {
			scrollX = playerX - viewWidth / 2;
		}
			
			// Resetting pathStep while raising completedMaps keeps drawMap's dot count the same,
			// so the path does not flicker.
			if (pathStep >= pathPointCounts[pathSegment]) {
				pathStep = 0;

				completedMaps++;
			//---------------- 获得新地图(动画)

			mapAppearSprite.setSequence(0);
			// mapsUnlocked is still the index of the event being unlocked, so the appear animation
			// plays at that event.
			mapAppearSprite.setPosition(viewLeft+mapEventPositions[mapsUnlocked][0]-scrollX, viewTop+mapEventPositions[mapsUnlocked][1]);
				unlockPhase = 1;
				return;
			}
			break;
			case 1:
			phaseTimer++;
			mapAppearSprite.advance();
			// After 6 frames of animation the event counts as unlocked and becomes visible and
			// hit-testable.
			if (phaseTimer == 6) {
				mapsUnlocked++;
				phaseTimer = 0;
				// 更新装饰
				if (rewardFlag != 0) {
					visibleDecorCount++;
				}
				unlockPhase = 2;
				return;
			}
			break;
			case 2:
			phaseTimer++;
					// Holds the result on screen for 10 frames.
					if (phaseTimer == 10) {
					phaseTimer = 0;
					unlockPhase = 3;
					return;
					}	
			break;
			case 3:			
			//-----------获得新地图（换关）
				playerX = mapEventPositions[currentMapEvent+1][0];
				playerY = mapEventPositions[currentMapEvent+1][1];
				if (playerX - viewWidth / 2 < 0) {
					scrollX = 0;
				} else if (playerX + viewWidth / 2 > mapWidth) {
					scrollX = mapWidth - viewWidth;
				} else {
					scrollX = playerX - viewWidth / 2;
				}
				unlockPhase = 0;
				state = 4;
				scriptRunning = true;
		    	mapOpened[openedMap] = true;
			break;
		}
	}
	
	
	private void drawOptionsMenu(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		
		battleWinSprite.setPosition(12, 30);
		battleWinSprite.draw(g);
		
		if (optionsScreen == 0) 
		{
			g.setColor(0xffffff);
			
			for (int i = 0; i < settingsMenuItems.length; i++) 
			{
				// Rows are 35 pixels apart from y 75; the selector sprite uses the same spacing.
				g.drawImage(menuItemBack, 120, 75 + i *35, 17);
				g.drawString(settingsMenuItems[i], 120, 78 + i *35, 17);
			}
			
			menuSelectSprite.advance();
			menuSelectSprite.setPosition(120, 75 + optionIndex *35);
			menuSelectSprite.draw(g);
			g.setColor(0xffffff);
			// Anchors 0x24 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) place the soft-key labels in the
			// corners.
			g.drawString("\u786e\u5b9a",30, 270, 0x24);
			g.drawString("\u8fd4\u56de",210, 270, 40);
		} 
		else if (optionsScreen == 1)
		{
			g.setColor(0xffffff);
			g.drawString("\u4fdd\u5b58\u6e38\u620f",120, 60, 17);
			g.drawString("\u662f\u5426\u8981\u8bb0\u5f55\u6e38\u620f?",120, 120, 17);
			
			
			g.setColor(0xffffff);
			g.drawString("\u786e\u5b9a",30, 270, 0x24);
			g.drawString("\u8fd4\u56de",210, 270, 40);
		}
		else if (optionsScreen == 2)
		{
			g.setColor(0xffffff);
			g.drawString("\u58f0\u97f3\u8bbe\u7f6e",120, 60, 17);
			g.drawString("\u662f\u5426\u8981\u5f00\u542f\u58f0\u97f3?",120, 120, 17);
			
			// The highlighted answer in red follows soundEnabled.
			if(this.soundEnabled){	g.setColor(0xFF0000);
				g.drawString("\u662f",70, 180, 17);
				g.setColor(0xffffff);
				g.drawString("\u5426",170, 180, 17);}
			else{	g.setColor(0xffffff);
				g.drawString("\u662f",70, 180, 17);
				g.setColor(0xFF0000);
				g.drawString("\u5426",170, 180, 17);}
			
			g.setColor(0xffffff);
			g.drawString("\u786e\u5b9a",30, 270, 0x24);
			g.drawString("\u8fd4\u56de",210, 270, 40);
		}
		else if(optionsScreen == 3)
		{
			g.setColor(0xffffff);
			
			g.drawString("\u6e38\u620f\u5e2e\u52a9",120, 60, 17);
			// helpText draws its scrolled text below the title; handleScroll in updateOptionsMenu
			// moves it.
			helpText.paint(g, 50, 85);
			
			
			g.setColor(0xffffff);
			g.drawString("\u8fd4\u56de",210, 270, 40);
		}
		
		else if(optionsScreen == 4)
		{
			
			g.setColor(0xffffff);
			g.drawString("\u9000\u51fa\u6e38\u620f",120, 60, 17);
			g.drawString("\u662f\u5426\u786e\u5b9a\u9000\u51fa\u6e38\u620f?",120, 120, 17);
			g.drawString("\u5efa\u8bae\u9000\u51fa\u524d\u8fdb\u884c\u8bb0\u5f55.",120, 150, 17);
			
			g.setColor(0xffffff);
			g.drawString("\u786e\u5b9a",30, 270, 0x24);
			g.drawString("\u8fd4\u56de",210, 270, 40);
		}
		
		else if(optionsScreen == 5)
		{
			g.setColor(0xffffff);
			g.drawString("\u8bb0\u5f55\u6210\u529f.",120, 120, 17);
			
			g.setColor(0xffffff);
			g.drawString("\u8fd4\u56de",210, 270, 40);
		}
		else if(optionsScreen == 6)
		{
			g.setColor(0xffffff);
			g.drawString("\u8bb0\u5f55\u4e2d,\u8bf7\u7a0d\u540e...",120, 120, 17);
		}
	}
	
	private void updateOptionsMenu()
	{
		if(optionsScreen == 0)
		{
			if (KeyState.consumeKey(1028)) 	{
			optionIndex = optionIndex-1 ;
			if (optionIndex < 0) {
				optionIndex = 0;
			}
			} else if (KeyState.consumeKey(2304)) {
				optionIndex = optionIndex+1 ;
				if (optionIndex > settingsMenuItems.length-1) {
					optionIndex = settingsMenuItems.length-1;
				}
			} else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) {
				switch(optionIndex)
				{
					// Continue and the right soft key both return to map browsing with the
					// selection reset.
					case 0:optionIndex = 0;state = 2;break;
					case 1:optionsScreen = 1;break;
					// soundEnabled takes MusicPlayer.isMusicOn(). Confirming while it is true calls
					// enableMusic; otherwise it calls disableMusic. Left and right toggle it.
					case 2:soundEnabled = MusicPlayer.isMusicOn();optionsScreen = 2;break;	
					case 3:optionsScreen = 3;break;		
					case 4:optionsScreen = 4;break; //主界面
				}
			} 
			else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) 
			{
					optionIndex = 0;
					state = 2;
			}
		}
		else if(optionsScreen == 1)
		{
			if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) 
			{
				// Saving goes through screen 6 so the saving message can be drawn before the save
				// runs on the next update.
				optionsScreen = 6;
			} 
			else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) 
			{
				optionsScreen = 0;
			}
		}
		else if(optionsScreen == 2)
		{
			if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) 
			{
				// Only confirming applies the choice; the right soft key leaves music unchanged.
				if(soundEnabled)MusicPlayer.enableMusic();
				else MusicPlayer.disableMusic();
				optionsScreen = 0;
			} 
			else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) 
			{
				optionsScreen = 0;
			}
			else if (KeyState.consumeKey(4112)) 
			{
				if(soundEnabled)soundEnabled = false;
				else soundEnabled = true;
			}
			else if (KeyState.consumeKey(8256)) 
			{
				if(soundEnabled)soundEnabled = false;
				else soundEnabled = true;
			}
		}
		else if(optionsScreen == 3)
		{
			// Scrolling is handled every frame before the keys are checked.
			helpText.handleScroll();
			// Confirm is consumed here and does nothing.
			if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) 
			{
				// 帮助界面确定键无操作
			} 
			else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) 
			{
				optionsScreen = 0;
			}
		}
		else if(optionsScreen == 4)
		{
			if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED)) 
			{
				optionsScreen = 0;
				// Releases the map images, then leaves the map for the mode selection screen.
				unloadMapResources();
				GameCanvas.setScene(new ModeSelectScreen());
			} 
			else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) 
			{
				optionsScreen = 0;
			}
		}
		else if(optionsScreen == 5)
		{
			if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED) || KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED)) 
			{
				optionsScreen = 0;
			}
		}
		else if(optionsScreen == 6)
		{
			// Runs the save in one update, then shows the saved message.
			GameData.saveGame();
			optionsScreen = 5;
		}
	}
	

		
       
}
