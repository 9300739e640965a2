/*
 * Holds one spell's figures, copied from the SkillTable and ActionScripts rows picked by typeId:
 * five costs, cooldown, name, price and a script list.
 */
package unnamed;

/**
 * 法术实例数据。
 * 这里把法术的消耗、冷却、名称和脚本一起封装起来。
 */
public final class Hero {//记录法术属性
	/**
	 * Leaves costs, name and script null.
	 */
	public Hero(){}

	/**
	 * 根据法术编号初始化消耗、冷却、价格和脚本。
	 */
	public Hero(int typeId){
		this.typeId = typeId;

		// A new array, so changing costs never alters SkillTable.spellCosts.
		costs = new int[5];
		for(int i=0; i<costs.length; i++){
			costs[i] = SkillTable.spellCosts[typeId][i];
		}

		cooldownLeft = 0;
		cooldown = SkillTable.cooldowns[typeId];

		name = SkillTable.skillNames[typeId];

		script = new DoublyLinkedList();
		for(int i=0; i<ActionScripts.scripts[typeId].length; i++){
			script.add(ActionScripts.scripts[typeId][i]);
		}

		price = SkillTable.prices[typeId];
	}

	public int price = 0;
	public int typeId;
	public int cooldown;
	public int cooldownLeft;
	public String name;
	public int[] costs;
	public DoublyLinkedList script;
}
