/*
 * Holds one player's stats, spells and six unit slots and derives combat figures from them. Most
 * getters add a base, a bonus and an equipment entry for one stat, and getCombatStat also adds the
 * per-game currentStats. equipStats is only filled by recalcEquipStats, so that must run after
 * pieces change and before the getters' results are used.
 */
package unnamed;

/**
 * 游戏中的角色状态数据。
 * 包括基础属性、各类增益、装备属性、出战单位以及关卡记录。
 */
public final class BattleState {//游戏中数据
	public int stageIndex;              // 进度索引，也用作基础属性表的行号
    public int experience;              // 经验
    public int level;                   // 等级
    public int[] baseStats;             // 基础属性
    public int[] bonusStats;            // 固定数值增益
    public int[] currentStats;          // 本局内的临时增益
    public int[] equipStats;            // 装备带来的所有数值
    public DoublyLinkedList ownedSpells; // 已拥有的法术id
    public DoublyLinkedList equippedSpells;// 已装备的法术id
    public UnitInfo[] pieces;           // 出战单位，共6个位置

	/** 计算最大生命值。 */
	public final int getMaxHp(){
		// The bracket equals getStat(3); for example baseStats[0]=100, getStat(3)=15 and
		// equipStats[10]=5 give 100 + 30 + 5 = 135.
		return baseStats[0] + (baseStats[4] + bonusStats[3] + equipStats[3]) * 2 + equipStats[10];
	}

	/**
	 * 读取某个属性的最终值，等于基础值、固定值和装备值之和。
	 */
	public final int getStat(int index) {
		int ret = 0;
		// baseStats is offset by one against bonusStats and equipStats, so index runs 0..4. For
		// example, index 2 sums baseStats[3], bonusStats[2] and equipStats[2].
		ret += baseStats[index + 1];
		ret += bonusStats[index];
		ret += equipStats[index];
		return ret;
	}

	/**
	 * 根据不同属性的权重，计算战斗属性值。
	 */
	public final int getCombatStat(int index){
		// Each case divides one summed stat by three, truncating, then adds currentStats[index]
		// and equipStats[5 + index]; cases 3 and 4 both use getStat(0). Example: getStat(2)=10 in
		// case 1 gives 3 plus the two extras.
		switch(index){
		case 0:
			return (baseStats[5] + bonusStats[4] + equipStats[4])/3 + currentStats[index] + equipStats[5];
		case 1:
			return (baseStats[3] + bonusStats[2] + equipStats[2])/3 + currentStats[index] + equipStats[6];
		case 2:
			return (baseStats[4] + bonusStats[3] + equipStats[3])/3 + currentStats[index] + equipStats[7];
		case 3:
			return (baseStats[1] + bonusStats[0] + equipStats[0])/3 + currentStats[index] + equipStats[8];
		case 4:
			return (baseStats[1] + bonusStats[0] + equipStats[0])/3 + currentStats[index] + equipStats[9];
		}

		//其他参数返回0
		return 0;
	}

	/**
	 * 计算开场魔法值
	 */
	public final int getStartMagic(int index){
		// index 5 has no stat of its own, so it borrows getStat(1); equipStats[17] to [22] hold
		// the per-index start bonus.
		if(index == 5){
			return getStat(1) / 4 + getStat(4) / 5 + equipStats[17 + index];
		}
		
		return getStat(index) / 4 + getStat(4) / 5 + equipStats[17 + index];
	}

	/**
	 * 计算魔法上限
	 */
	public final int getMagicCap(int index){
		if(index == 5){
			return 200;
		}
		
		// Unlike getStat this leaves out equipStats for both stats; baseStats[index+1]=8,
		// bonusStats[index]=2, baseStats[3]=6, bonusStats[2]=0 and equipStats[11+index]=4 give
		// 8+2+6+0+10+4 = 30.
		return baseStats[index + 1] + bonusStats[index] +
				baseStats[3] + bonusStats[2] + 10 + equipStats[11 + index];
	}

	/**
	 * 计算魔法等级
	 */
	public final int getMagicLevel(int index){
		if(index == 5){
			// index 5 uses stat 1, baseStats[2] plus bonusStats[1], before dividing by six.
			return (baseStats[2] + bonusStats[1])/6 + equipStats[23 + index];
		}
		
		// equipStats has 29 entries, so 23 + index reaches its last index, 28, at index 5.
		return (baseStats[index + 1] + bonusStats[index])/6 + equipStats[23 + index];
	}

	/**
	 * 根据出战单位的附加属性重新累计装备属性。
	 * 存档不保存装备属性，读档后由此重算。
	 */
	public final void recalcEquipStats(){
		// Cleared first because the loop below only adds.
		for(int i=0; i<equipStats.length; i++){
			equipStats[i] = 0;
		}

		//重新算所有装备对应的属性
		for(int i=0; i<pieces.length; i++){
			if(pieces[i] == null){
				continue;
			}
			for(int j=0; j<pieces[i].extraRows.size; j++){
				int[] extra = (int[])(pieces[i].extraRows.get(j));

				// Each extra row names a target equipStats slot in extra[0] and an abilityLevels
				// row in extra[1]; the unit's level picks the column, except level 5, which reads
				// column 0.
				if(pieces[i].level == 5){
					equipStats[extra[0]] += EquipmentData.abilityLevels[extra[1]][0];
				}else{
					equipStats[extra[0]] += EquipmentData.abilityLevels[extra[1]][pieces[i].level];
				}
			}

			// Only slots 2, 4 and 5 also add their first statValues entry into equipStats[7].
			if(i == 2 || i == 4 || i == 5){
				equipStats[7] += ((Integer)(pieces[i].statValues.get(0))).intValue();
			}
		}
	}
}
