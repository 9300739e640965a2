package unnamed;

/**
 * 棋手实例数据。
 * 这里把棋手的能力值、等级、经验、名称和技能一起封装起来。
 */
public final class Hero {//记录角色属性
	/**
	 * Leaves stats, name and skills null.
	 */
	public Hero(){}

	/**
	 * 根据棋手类型初始化能力值、等级、星级和技能。
	 */
	public Hero(int typeId){
		// typeId indexes rows of SkillTable and ActionScripts.scripts, so it must be valid in
		// every one of them.
		this.typeId = typeId;

		stats = new int[5];
		for(int i=0; i<stats.length; i++){
			stats[i] = SkillTable.effectTable[typeId][i];
		}

		experience = 0;
		baseLevel = SkillTable.counters[typeId];

		name = SkillTable.skillNames[typeId];

		skills = new DoublyLinkedList();
		for(int i=0; i<ActionScripts.scripts[typeId].length; i++){
			skills.add(ActionScripts.scripts[typeId][i]);
		}

		rarity = SkillTable.maxValues[typeId];
	}

	public int rarity = 0;
	public int typeId;
	public int baseLevel;
	public int experience;
	public String name;
	public int[] stats;
	public DoublyLinkedList skills;
}
