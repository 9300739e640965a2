package unnamed;

/**
 * 游戏中的角色状态数据。
 * 包括基础属性、各类增益、装备属性、出战单位以及关卡记录。
 */
public final class BattleState {//游戏中数据
	public int stageIndex;              // 进度索引，也用作基础属性表的行号
    public int coins;                   // 金币
    public int energy;                  // 能量点数
    public int[] baseStats;             // 基础属性
    public int[] bonusStats;            // 固定数值增益
    public int[] currentStats;          // 本局内的临时增益
    public int[] equipStats;            // 装备带来的所有数值
    public DoublyLinkedList clearedIds; // 已完成的关卡id
    public DoublyLinkedList unlockedIds;// 已解锁的关卡id
    public UnitInfo[] pieces;           // 出战单位，共6个位置

	/** 计算总战力的综合值。 */
	public final int totalPower(){
		int power1;
		int power2;
		int power3;

		// Index-0 base value plus twice the combined index-4 base, index-3 bonus and index-3 equip
		// values, plus equipStats[10]. For example, 100 + (10+3+2)*2 = 130 before equipStats[10]
		// is added.
		power1 = baseStats[0] + (baseStats[4] + bonusStats[3] + equipStats[3]) * 2;
		power2 = power1 + equipStats[10];
		power3 = power2;

		return power3;
	}

	/**
	 * 读取某个属性的最终值，等于基础值、固定值和装备值之和。
	 */
	public final int getStat(int param) {
		int ret = 0;
		// baseStats is offset by one against bonusStats and equipStats, so param runs 0..4. For
		// example, param 2 sums baseStats[3], bonusStats[2] and equipStats[2].
		ret += baseStats[param + 1];
		ret += bonusStats[param];
		ret += equipStats[param];
		return ret;
	}

	/**
	 * 根据不同属性的权重，计算临时增幅值。
	 */
	public final int getBonus(int param){
		switch(param){
		case 0:
			// Integer division truncates, so a sum of 10 contributes 3.
			return (baseStats[5] + bonusStats[4] + equipStats[4])/3 + currentStats[param] + equipStats[5];
		case 1:
			return (baseStats[3] + bonusStats[2] + equipStats[2])/3 + currentStats[param] + equipStats[6];
		case 2:
			return (baseStats[4] + bonusStats[3] + equipStats[3])/3 + currentStats[param] + equipStats[7];
		case 3:
			return (baseStats[1] + bonusStats[0] + equipStats[0])/3 + currentStats[param] + equipStats[8];
		case 4:
			return (baseStats[1] + bonusStats[0] + equipStats[0])/3 + currentStats[param] + equipStats[9];
		}

		//其他参数返回0
		return 0;
	}

	/**
	 * 计算当前HP
	 */
	public final int getHp(int param){
		if(param == 5){
			// Slot 5 uses getStat(1), since getStat(5) would read past the five-entry bonusStats.
			return getStat(1) / 4 + getStat(4) / 5 + equipStats[17 + param];
		}
		
		return getStat(param) / 4 + getStat(4) / 5 + equipStats[17 + param];
	}

	/**
	 * 计算最大HP
	 */
	public final int getMaxHp(int param){
		if(param == 5){
			return 200;
		}
		
		return baseStats[param + 1] + bonusStats[param] +
				baseStats[3] + bonusStats[2] + 10 + equipStats[11 + param];
	}

	/**
	 * 计算速度
	 */
	public final int getSpeed(int param){
		if(param == 5){
			return (baseStats[2] + bonusStats[1])/6 + equipStats[23 + param];
		}
		
		// equipStats has 29 entries, so 23 + param reaches its last index, 28, at param 5.
		return (baseStats[param + 1] + bonusStats[param])/6 + equipStats[23 + param];
	}

	/**
	 * 根据出战单位的附加属性重新累计装备属性。
	 * 存档不保存装备属性，读档后由此重算。
	 */
	public final void recalcEquipStats(){
		// Clearing is required because the loop below only adds.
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

				// Level 5 reads column 0 of abilityLevels, not column 5.
				if(pieces[i].level == 5){
					equipStats[extra[0]] += EquipmentData.abilityLevels[extra[1]][0];
				}else{
					equipStats[extra[0]] += EquipmentData.abilityLevels[extra[1]][pieces[i].level];
				}
			}

			// Slots 2, 4 and 5 also add their first effect id, so units placed there need at least
			// one.
			if(i == 2 || i == 4 || i == 5){
				equipStats[7] += ((Integer)(pieces[i].statValues.get(0))).intValue();
			}
		}
	}
}
