/*
 * Holds the game's global state in static fields and moves it to and from a MIDP RecordStore.
 * initNewGame or loadGame builds a fresh BattleState, item list and unit bag; saveGame writes
 * these plus world-map, challenge and riddle progress as one decimal-text record per value, and
 * loadGame reads them back in the same order, then rebuilds equipment stats. Item helpers look
 * entries up by kind. The rest draws the loading screen with a random tip and a bar-wipe fade,
 * whose progress lives in the shared fadingIn, fadingOut and fadeStep fields.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 全局游戏数据。
 * 这个类管理存档读写、物品、队伍，以及加载界面和过场渐变的状态。
 */
public final class GameData {
	public static BattleState battle;
	public static String nickname;
	public static DoublyLinkedList equipBag;		// 玩家拥有的所有单位
	public static DoublyLinkedList itemList;		// 玩家拥有的物品（代号+数量）
	/**
	 * Starting gold; initNewGame does not reset it, and loadGame overwrites it from the save.
	 */
	public static int gold = 50000;

	/**
	 * Name of the RecordStore shared by saveGame, loadGame and hasSave.
	 */
	public static String storeName = "aaa";

	/**
	 * Builds a fresh game: three starter items, six slotted units, five starting spells, baseStats
	 * from row 0 of GameTables.unitStats and zeroed bonus, per-game and equipment arrays. nickname
	 * and gold are left untouched.
	 */
	public static void initNewGame() {
		equipBag = new DoublyLinkedList();
		itemList = new DoublyLinkedList();
		itemList.add(new SkillIcon(0, 10));
        itemList.add(new SkillIcon(1, 10));
        itemList.add(new SkillIcon(2, 10));
        
		battle = new BattleState();
		// 29 entries cover every equipStats index BattleState reads, up to 28.
		battle.equipStats = new int[29];
		for(int i=0; i<battle.equipStats.length; i++){
			battle.equipStats[i] = 0;
		}
		battle.stageIndex = 0;// 进度从头开始
		battle.experience = 0;
		battle.level = 1;
        battle.pieces = new UnitInfo[6];
		for(int i=0; i<battle.pieces.length; i++){
			battle.pieces[i] = null;
		}
        // Arguments follow the type, level, extra-rows order loadGame also uses, so the slots get
        // types 1 to 6 at levels 0, 1, 2, 3, 4 and 2.
        battle.pieces[0] = new UnitInfo(1, 0, null);
        battle.pieces[1] = new UnitInfo(2, 1, null);
        battle.pieces[2] = new UnitInfo(3, 2, null);
        battle.pieces[3] = new UnitInfo(4, 3, null);
        battle.pieces[4] = new UnitInfo(5, 4, null);
        battle.pieces[5] = new UnitInfo(6, 2, null);
        battle.baseStats = new int[6];
		for(int i=0; i<battle.baseStats.length; i++){
			// stageIndex was just set to 0, so this copies row 0.
			battle.baseStats[i] = GameTables.unitStats[battle.stageIndex][i];
		}
        battle.bonusStats = new int[5];
		for(int i=0; i<battle.bonusStats.length; i++){
			battle.bonusStats[i] = 0;
		}
		battle.currentStats = new int[5];
        for(int i=0; i<battle.currentStats.length; i++){
			battle.currentStats[i] = 0;
		}
		// Runs after pieces are filled, since it sums their extra rows into equipStats.
		battle.recalcEquipStats();

		battle.equippedSpells = new DoublyLinkedList();
		// These five ids start unlocked. isUnlocked also accepts any id in ownedSpells.
		battle.equippedSpells.add(new Integer(22));
		battle.equippedSpells.add(new Integer(6));
		battle.equippedSpells.add(new Integer(25));
		battle.equippedSpells.add(new Integer(24));
		battle.equippedSpells.add(new Integer(23));
		battle.ownedSpells = new DoublyLinkedList();//初始无任何完成
	}

	/**
	 * Each value is written as decimal text in its own record, in this order: player name, gold,
	 * item count followed by kind/count pairs, owned-unit count followed by each unit's type,
	 * level, extra-row count and row pairs, then experience, level, the six slots, equipped and
	 * owned spell ids (each list count first), three world-map values, best challenge stage, riddle
	 * unlocked flags, riddle solved flags and riddle level. loadGame reads by the same running
	 * index, so any change here must be mirrored there.
	 */
	public static void saveGame(){
		int index = 0;
		try {
			// Opening with create set to true and closing at once makes sure the store exists
			// before the per-record writes; failures are only printed and the save goes on.
			RecordStore.openRecordStore(storeName, true).closeRecordStore(); //第一个为存储名，第二个为不存在时是否创建
		} catch (RecordStoreFullException e1) {
			e1.printStackTrace();
		} catch (RecordStoreNotFoundException e1) {
			e1.printStackTrace();
		} catch (RecordStoreException e1) {
			e1.printStackTrace();
		}


		// index counts records from 0 and every write advances it by one, so each record's
		// position depends on all list sizes written before it; three items, for example, take 1 +
		// 3*2 = 7 records.
		UiUtil.accessRecord(false, nickname.getBytes(), storeName, index);//读写标志 数据 存档名 记录编号
		index++;

		UiUtil.accessRecord(false, intToText(gold).getBytes(), storeName, index);
		index++;

		UiUtil.accessRecord(false, intToText(itemList.size).getBytes(), storeName, index);
		index++;
		for(int i=0; i<itemList.size; i++){
			SkillIcon icon = (SkillIcon)itemList.get(i);
			
			UiUtil.accessRecord(false, intToText(icon.kind).getBytes(), storeName, index);
			index++;
			UiUtil.accessRecord(false, intToText(icon.count).getBytes(), storeName, index);
			index++;
		}

		UiUtil.accessRecord(false, intToText(equipBag.size).getBytes(), storeName, index);
		index++;
		for(int i=0; i<equipBag.size; i++){
			UnitInfo unit = (UnitInfo)equipBag.get(i);

			UiUtil.accessRecord(false, intToText(unit.typeIndex).getBytes(), storeName, index);
			index++;
			UiUtil.accessRecord(false, intToText(unit.level).getBytes(), storeName, index);
			index++;

			UiUtil.accessRecord(false, intToText(unit.extraRows.size).getBytes(), storeName, index);
			index++;
			for(int j=0; j<unit.extraRows.size; j++){
				int[] extra = (int[])(unit.extraRows.get(j));

				UiUtil.accessRecord(false, intToText(extra[0]).getBytes(), storeName, index);
				index++;
				UiUtil.accessRecord(false, intToText(extra[1]).getBytes(), storeName, index);
				index++;
			}
		}


		UiUtil.accessRecord(false, intToText(battle.experience).getBytes(), storeName, index);
		index++;//余额
		UiUtil.accessRecord(false, intToText(battle.level).getBytes(), storeName, index);
		index++;//能量点数
        
		// A filled slot writes type, level, row count and rows; an empty one writes a single 1000,
		// so a unit whose typeIndex is 1000 would load back as an empty slot.
		for(int i=0; i<6; i++){
			if(battle.pieces[i] != null){
				UnitInfo unit = battle.pieces[i];

				UiUtil.accessRecord(false, intToText(unit.typeIndex).getBytes(), storeName, index);
				index++;
				UiUtil.accessRecord(false, intToText(unit.level).getBytes(), storeName, index);
				index++;

				UiUtil.accessRecord(false, intToText(unit.extraRows.size).getBytes(), storeName, index);
				index++;
				for(int j=0; j<unit.extraRows.size; j++){
					
					int[] extra = (int[])(battle.pieces[i].extraRows.get(j));

					UiUtil.accessRecord(false, intToText(extra[0]).getBytes(), storeName, index);
					index++;
					UiUtil.accessRecord(false, intToText(extra[1]).getBytes(), storeName, index);
					index++;
				}
			}else{//空位置记为1000
				UiUtil.accessRecord(false, intToText(1000).getBytes(), storeName, index);
				index++;
			}
		}
        
		UiUtil.accessRecord(false, intToText(battle.equippedSpells.size).getBytes(), storeName, index);
		index++;
		for(int i=0; i<battle.equippedSpells.size; i++){
			
			UiUtil.accessRecord(false, intToText(((Integer)(battle.equippedSpells.get(i))).intValue()).getBytes(), storeName, index);
			index++;
		}
        
		UiUtil.accessRecord(false, intToText(battle.ownedSpells.size).getBytes(), storeName, index);
		index++;
		for(int i=0; i<battle.ownedSpells.size; i++){
			
			UiUtil.accessRecord(false, intToText(((Integer)(battle.ownedSpells.get(i))).intValue()).getBytes(), storeName, index);
			index++;
		}
        
		UiUtil.accessRecord(false, intToText(WorldMapScreen.mapsUnlocked).getBytes(), storeName, index);
		index++;
		
		UiUtil.accessRecord(false, intToText(WorldMapScreen.visibleDecorCount).getBytes(), storeName, index);
		index++;
		
		UiUtil.accessRecord(false, intToText(WorldMapScreen.finishEventCount).getBytes(), storeName, index);
		index++;
		
		UiUtil.accessRecord(false, intToText(ChallengeScreen.bestStage).getBytes(), storeName, index);
		index++;
		
		// Flags are stored as 1 for true and 0 for false, one record each.
		for(int i=0; i<RiddleScreen.unlocked.length; i++){
			if(RiddleScreen.unlocked[i]){
				UiUtil.accessRecord(false, intToText(1).getBytes(), storeName, index);
			}else{
				UiUtil.accessRecord(false, intToText(0).getBytes(), storeName, index);
			}
			index++;
		}
		
		for(int i=0; i<RiddleScreen.solved.length; i++){
			if(RiddleScreen.solved[i]){
				UiUtil.accessRecord(false, intToText(1).getBytes(), storeName, index);
			}else{
				UiUtil.accessRecord(false, intToText(0).getBytes(), storeName, index);
			}
			index++;
		}
		
		// Last record, so index is not advanced.
		UiUtil.accessRecord(false, intToText(RiddleScreen.level).getBytes(), storeName, index);
	}

	/**
	 * 从MIDP RecordStore中恢复进度。
	 * 读取顺序必须与saveGame的写入顺序一致。
	 */
	public static void loadGame(){
		int index = 0;
		byte[] record = null;//从存档读到的东西存这

		try {
			// Same store check as in saveGame; errors are only printed and loading goes on.
			RecordStore.openRecordStore(storeName, true).closeRecordStore();
		} catch (RecordStoreFullException e1) {
			e1.printStackTrace();
		} catch (RecordStoreNotFoundException e1) {
			e1.printStackTrace();
		} catch (RecordStoreException e1) {
			e1.printStackTrace();
		}

		// Every container is rebuilt before reading, so nothing from the previous game survives;
		// stageIndex is not in the save and restarts at 0.
		equipBag = new DoublyLinkedList();
		itemList = new DoublyLinkedList();
		battle = new BattleState();
		battle.equipStats = new int[29];
		for(int i=0; i<battle.equipStats.length; i++){
			battle.equipStats[i] = 0;
		}
		battle.stageIndex = 0;
		battle.pieces = new UnitInfo[6];
		for(int i=0; i<battle.pieces.length; i++){
			battle.pieces[i] = null;
		}

		battle.equippedSpells = new DoublyLinkedList();
		battle.ownedSpells = new DoublyLinkedList();
		
		System.out.println("1---------");
		record = UiUtil.accessRecord(true, intToText(0).getBytes(), storeName, index);
		// Decoded with the platform default encoding, the same one getBytes used in saveGame.
		nickname = new String(record, 0, record.length);
		index++;

		System.out.println("1---------a");
		record = UiUtil.accessRecord(true, intToText(0).getBytes(), storeName, index);
		gold = textToInt(new String(record, 0, record.length));
		index++;

		// Base stats are not saved; they come from row 0 of GameTables.unitStats because
		// stageIndex is 0.
		battle.baseStats = new int[6];
		for(int i=0; i<battle.baseStats.length; i++){
			battle.baseStats[i] = GameTables.unitStats[battle.stageIndex][i];
		}
        
		battle.bonusStats = new int[5];
		for(int i=0; i<battle.bonusStats.length; i++){
			battle.bonusStats[i] = 0;
		}
		
		battle.currentStats = new int[5];
        for(int i=0; i<battle.currentStats.length; i++){
			battle.currentStats[i] = 0;
		}
		
        System.out.println("2---------");
		int kind = 0;
		int count = 0;
        record = UiUtil.accessRecord(true, intToText(itemList.size).getBytes(), storeName, index);
		// A list count precedes its entries; here it gives how many kind/count pairs follow.
		int length = textToInt(new String(record, 0, record.length));
		index++;

		for(int i=0; i<length; i++){
			record = UiUtil.accessRecord(true, intToText(0).getBytes(), storeName, index);
			kind = textToInt(new String(record, 0, record.length));
			index++;

			record = UiUtil.accessRecord(true, intToText(0).getBytes(), storeName, index);
			count = textToInt(new String(record, 0, record.length));
			index++;
			
			itemList.add(new SkillIcon(kind, count));
		}
		
		System.out.println("3---------");
		record = UiUtil.accessRecord(true, intToText(equipBag.size).getBytes(), storeName, index);
		int bagSize = textToInt(new String(record, 0, record.length));
		index++;
        
		int typeIndex = 0;
		int level = 0;
		int rowCount = 0;
		int[][] extraRows = null;

		for(int i=0; i<bagSize; i++){
			record = UiUtil.accessRecord(true, intToText(0).getBytes(), storeName, index);
			typeIndex = textToInt(new String(record, 0, record.length));
			index++;

			record = UiUtil.accessRecord(true, intToText(0).getBytes(), storeName, index);
			level = textToInt(new String(record, 0, record.length));
			index++;

			record = UiUtil.accessRecord(true, intToText(0).getBytes(), storeName, index);
			rowCount = textToInt(new String(record, 0, record.length));//附加行数
			index++;
			
			// A row count of 0 gives null rows and reads nothing more, matching a unit saved with
			// no rows.
			if(rowCount != 0){
				extraRows = new int[rowCount][2];
				for(int j=0; j<rowCount; j++){
					record = UiUtil.accessRecord(true, intToText(0).getBytes(), storeName, index);
					extraRows[j][0] = textToInt(new String(record, 0, record.length));
					index++;

					record = UiUtil.accessRecord(true, intToText(0).getBytes(), storeName, index);
					extraRows[j][1] = textToInt(new String(record, 0, record.length));
					index++;
				}
			}else{//为空时不执行读取
				extraRows = null;
			}

			equipBag.add(new UnitInfo(typeIndex, level, extraRows));
		}
		
		System.out.println("4---------");
		record = UiUtil.accessRecord(true, intToText(battle.experience).getBytes(), storeName, index);
		battle.experience = textToInt(new String(record, 0, record.length));
		index++;
		
		record = UiUtil.accessRecord(true, intToText(battle.level).getBytes(), storeName, index);
		battle.level = textToInt(new String(record, 0, record.length));
		index++;
        
        System.out.println("5---------");
		for(int i=0; i<6; i++){
			record = UiUtil.accessRecord(true, intToText(1000).getBytes(), storeName, index);
			// The first record of each slot is either a type or the 1000 empty marker; only a type
			// is followed by level, row count and rows.
			typeIndex = textToInt(new String(record, 0, record.length));
			index++;

			if(typeIndex == 1000){//1000表示该位置为空
				battle.pieces[i] = null;
			}else{
				record = UiUtil.accessRecord(true, intToText(0).getBytes(), storeName, index);
				level = textToInt(new String(record, 0, record.length));
				index++;

				record = UiUtil.accessRecord(true, intToText(0).getBytes(), storeName, index);
				rowCount = textToInt(new String(record, 0, record.length));//附加行数
				index++;

				if(rowCount != 0){
					extraRows = new int[rowCount][2];
					for(int j=0; j<rowCount; j++){
						record = UiUtil.accessRecord(true, intToText(0).getBytes(), storeName, index);
						extraRows[j][0] = textToInt(new String(record, 0, record.length));
						index++;

						record = UiUtil.accessRecord(true, intToText(0).getBytes(), storeName, index);
						extraRows[j][1] = textToInt(new String(record, 0, record.length));
						index++;
					}
				}else{
					extraRows = null;
				}

				battle.pieces[i] = new UnitInfo(typeIndex, level, extraRows);
			}
		}
        
		System.out.println("6---------");
		record = UiUtil.accessRecord(true, intToText(0).getBytes(), storeName, index);
		// length is reused for the equipped-spell count here and the owned-spell count next.
		length = textToInt(new String(record, 0, record.length));
		index++;
		
		for(int i=0; i<length; i++){
			record = UiUtil.accessRecord(true, intToText(0).getBytes(), storeName, index);
			int unlockedId = textToInt(new String(record, 0, record.length));
			index++;

			battle.equippedSpells.add(new Integer(unlockedId));
		}

		System.out.println("7---------");
		record = UiUtil.accessRecord(true, intToText(0).getBytes(), storeName, index);
		length = textToInt(new String(record, 0, record.length));
		index++;
		
		for(int i=0; i<length; i++){
			record = UiUtil.accessRecord(true, intToText(0).getBytes(), storeName, index);
			int clearedId = textToInt(new String(record, 0, record.length));
			index++;

			battle.ownedSpells.add(new Integer(clearedId));
		}

		System.out.println("8---------");
		record = UiUtil.accessRecord(true, intToText(WorldMapScreen.mapsUnlocked).getBytes(), storeName, index);
		WorldMapScreen.mapsUnlocked = textToInt(new String(record, 0, record.length));
		index++;
		
		record = UiUtil.accessRecord(true, intToText(WorldMapScreen.visibleDecorCount).getBytes(), storeName, index);
		WorldMapScreen.visibleDecorCount = textToInt(new String(record, 0, record.length));
		index++;
		
		record = UiUtil.accessRecord(true, intToText(WorldMapScreen.visibleDecorCount).getBytes(), storeName, index);
		WorldMapScreen.finishEventCount = textToInt(new String(record, 0, record.length));
		index++;
		
		record = UiUtil.accessRecord(true, intToText(ChallengeScreen.bestStage).getBytes(), storeName, index);
		ChallengeScreen.bestStage = textToInt(new String(record, 0, record.length));
		index++;

		System.out.println("9---------");
		for(int i=0; i<RiddleScreen.unlocked.length; i++){
			record = UiUtil.accessRecord(true, intToText(1).getBytes(), storeName, index);
			// Any nonzero value reads as true.
			RiddleScreen.unlocked[i] = (textToInt(new String(record, 0, record.length)) == 0) ?
					false : true;
			index++;
		}
		//1对应true，0为false
		System.out.println("10---------");
		for(int i=0; i<RiddleScreen.solved.length; i++){
			record = UiUtil.accessRecord(true, intToText(1).getBytes(), storeName, index);
			RiddleScreen.solved[i] = (textToInt(new String(record, 0, record.length)) == 0) ?
					false : true;
			index++;
		}
		
		// Last record; its value becomes the riddle level.
		record = UiUtil.accessRecord(true, intToText(1).getBytes(), storeName, index);
		RiddleScreen.level = textToInt(new String(record, 0, record.length));

		// Equipment stats are not saved, so they are rebuilt once the slots are back; the map
		// refresh runs after its counters are restored.
		battle.recalcEquipStats();
		WorldMapScreen.refreshOpenedMaps();
		System.out.println("11---------");
	}

	/**
	 * Returns the count of the first entry of that kind, or 0 when the kind is absent or the list
	 * is empty.
	 */
	public static int getItemCount(int type){
		for(int i=0; i<itemList.size; i++){
			SkillIcon item = (SkillIcon)(itemList.get(i));
			if(item.kind == type){
				return item.count;
			}
		}

		return 0;//找不到对应物品
	}

	/**
	 * Adds delta to each entry of that kind and removes one whose count lands exactly on 0; an
	 * absent kind is not added and a result below 0 is kept. Example: count 3 and delta -3 gives
	 * 0, so the entry goes.
	 */
	public static void addItemCount(int type, int delta){
		for(int i=0; i<itemList.size; i++){
			SkillIcon item = (SkillIcon)(itemList.get(i));
			if(item.kind == type){
				item.count += delta;
				if(item.count == 0){
					itemList.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * Decimal text, so 1000 becomes "1000", the form textToInt reads back.
	 */
	private static String intToText(int value){
		return new Integer(value).toString();
	}

	/**
	 * Folds decimal digits left to right: "123" gives ((1)*10+2)*10+3 = 123. It expects digits
	 * only, with no sign, and empty text gives 0.
	 */
	private static int textToInt(String text){
		int length = text.length();
		int sum = 0;
		
		for(int i=0; i<length; i++){
			sum = sum * 10 + text.charAt(i) - '0';
		}
		
		return sum;
	}

	/**
	 * A spell counts as unlocked if its id is in ownedSpells or in equippedSpells; owned ones are
	 * checked first.
	 */
	public static boolean isUnlocked(int magicId){
		System.out.println("13121412414");
		for(int i=0; i<battle.ownedSpells.size; i++){
			System.out.println("111");
			if(((Integer)(battle.ownedSpells.get(i))).intValue() == magicId){
				return true;
			}
		}

		for(int i=0; i<battle.equippedSpells.size; i++){
			System.out.println("222");
			if(((Integer)(battle.equippedSpells.get(i))).intValue() == magicId){
				return true;
			}
		}

		return false;
	}

	/**
	 * Opens with create set to true, so a missing store is created empty and reported as no save;
	 * a store error also leaves records at 0 and returns false.
	 */
	public static boolean hasSave() throws RecordStoreNotOpenException{
		RecordStore rs = null;
		int records = 0;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			records = rs.getNumRecords();
			rs.closeRecordStore();
		} catch (RecordStoreFullException e1) {
			e1.printStackTrace();
		} catch (RecordStoreNotFoundException e1) {
			e1.printStackTrace();
		} catch (RecordStoreException e1) {
			e1.printStackTrace();
		}

		if(records == 0){//无存档
			return false;
		}else{
			return true;
		}
	}
	//以上为存档相关

	private static Random rand = new Random();
	private static String[] tips = {"战斗中尽量进行四连消可以获得更大的优势.","战斗中按数字键7可以使用魔法,按数字键9可以使用武器," +
			"不过你要确定魔法值和行动力是否够用.","不断的更新自己的装备和装备更强的魔法会使战斗变的更加容易.","在剧情模式中战胜不了敌人的时候," +
			"可以考虑去提升下等级或者更新下装备.","进行挑战模式或者解谜模式会有很多奖励哦.快速模式是练级的不二选择.","魔法不只有对敌人产生伤害的," +
			"还有的魔法会对棋盘产生效果的.","装备是可以进行升级和制作的,在战前补给的选项中可以看到."};
	/**
	 * Declared after rand and tips because static fields initialise in textual order and this
	 * initialiser uses both.
	 */
	private static ScrollingText loadingPanel = new ScrollingText(200, 320, tips[randomTipIndex()], 0);

	/**
	 * The modulus 7 matches the seven entries in tips.
	 */
	private static int randomTipIndex(){
		return Math.abs(rand.nextInt())%7;//在0-6中随机选一条提示
	}

	/**
	 * While fadingIn is set, only the fade-in bars are drawn and the loading text and tip are
	 * skipped.
	 */
	public static void drawLoading(Graphics g){
		if(fadingIn){
			drawFadeIn(g);
			return;
		}

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0x000000);//底 黑
		// The screen is drawn as 240 by 320 pixels.
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xffffff);//字 白
		g.drawString("加载中,请稍后...", 0, 320, Graphics.BOTTOM | Graphics.LEFT);

		loadingPanel.paint(g, 20, 20);
	}

	public static void resetLoadingPanel(){
		// A new panel so the next loading screen shows a freshly picked tip.
		loadingPanel = new ScrollingText(200, 320, tips[randomTipIndex()], 0);//换一条提示
	}

	/**
	 * fadeStep is shared by both fades and reset to 0 when either ends, so one fade should run at
	 * a time.
	 */
	public static boolean fadingOut = false;
	public static boolean fadingIn = false;
	public static int barWidth = 20;
	public static int fadeStep = 0;

	/**
	 * Draws 240/barWidth = 12 black bars whose width shrinks as fadeStep grows; at fadeStep 5 each
	 * bar is 15 wide with a 5-pixel gap.
	 */
	public static void drawFadeOut(Graphics g){
		g.setColor(0x000000);
		for(int i=0; i<240/barWidth; i++){
			g.fillRect(0 + i * barWidth, 0, barWidth - fadeStep, 320);
		}
	}
	/**
	 * The limit of 20 steps matches the default barWidth of 20, so bars have shrunk to nothing
	 * when the fade ends.
	 */
	public static void stepFadeOut(){
		fadeStep++;
		if(fadeStep == 20){
			fadingOut = false;
			fadeStep = 0;
		}
	}

	/**
	 * Mirror of drawFadeOut: each bar is fadeStep wide, so bars grow from the left edge of their
	 * 20-pixel cell.
	 */
	private static void drawFadeIn(Graphics g){
		g.setColor(0x000000);
		for(int i=0; i<240/barWidth; i++){
			g.fillRect(0 + i * barWidth, 0, fadeStep, 320);
		}
	}
	/**
	 * Uses greater-than, so fadeStep can reach 20 (full-width bars) before the fade ends at 21,
	 * one step later than stepFadeOut.
	 */
	public static void stepFadeIn(){
		fadeStep++;
		if(fadeStep > 20){
			fadingIn = false;
			fadeStep = 0;
		}
	}
}
