/*
 * Holds one combatant's battle figures: hp, five magic pools with caps, six magic levels, energy,
 * and a base/bonus pair for each of five combat stats. The player is built from a BattleState, an
 * enemy from GameData2 rows by id, and a default unit by the no-argument constructor. Effects
 * enter through addEffect. Each updateEffects call drops expired effects, applies the per-turn
 * types 5 to 7 (which also write BattleScreen's static hp-change, damage and floating-text state),
 * then calls recalcBonuses to rebuild every bonus from types 0 to 4. getStat reads base plus bonus
 * by stat index.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class BattleUnit {
	
    public int hp;//血量

    public int maxHp;//最大血量

    /**
     * Five pools, indexes 0 to 4; each constructor sets the cap for a pool at the same index of
     * maxMagic.
     */
    public int[] magic;
	
    public int[] maxMagic;// 魔法上限

    /**
     * Six entries, one more than magic; both data constructors copy indexes 0 to 5.
     */
    public int[] magicLevels;

    public int energy;

    public int baseAttack;
    /**
     * Rebuilt by recalcBonuses as the sum of all type-0 effect values; getAttack adds it to
     * baseAttack.
     */
    public int attackBonus;
    
    public int baseMagicAttack;
    /**
     * Sum of type-1 effect values, rebuilt by recalcBonuses.
     */
    public int magicAttackBonus;
    
    public int baseDefense;
    /**
     * Sum of type-2 effect values, rebuilt by recalcBonuses.
     */
    public int defenseBonus;
    
    public int baseSkull;
    /**
     * Sum of type-3 effect values, rebuilt by recalcBonuses.
     */
    public int skullBonus;

    public int baseCrit;
    /**
     * Sum of type-4 effect values, rebuilt by recalcBonuses.
     */
    public int critBonus;

	/**
	 * Every constructor sets 1, and updateEffects sets 0 for an active type-7 effect; nothing in
	 * this class sets it back.
	 */
	public int actionsLeft;//能否行动，晕眩效果会使其失去行动力
	
    /**
     * Holds ItemHolder entries. addEffect keeps one entry per effectType and count pair, and
     * updateEffects removes an entry once its elapsed reaches its duration.
     */
    public DoublyLinkedList effects;//buff/debuff effects list //动态数组，储存Effect
    
    /**
     * Holds one Hero per spell id, in the order the source lists them.
     */
    public DoublyLinkedList skills; //动态数组，储存技能
    
    /**
     * Two slots; a slot stays null when the source has nothing for it.
     */
    public UnitInfo[] equipment;//装备
    
    public Sprite animation;//立绘
	
	/**
	 * The BattleState constructor reads this while it is still 0, so that path always loads the
	 * actor 0 files.
	 */
	public int imageIndex = 0;

    /**
     * Default unit with 100 hp. attackBonus starts at 1, but the first recalcBonuses resets it to
     * 0. Attack, magic attack, crit, equipment slots and animation stay at 0 or null.
     */
    public BattleUnit() {//战斗初始化
        this.hp = 100;
        this.maxHp = 100;
        this.magic = new int[5];

        for(int attr = 0; attr < this.magic.length; ++attr) {
            this.magic[attr] = 0;
        }

        this.maxMagic = new int[5];

        for(int attr = 0; attr < this.maxMagic.length; ++attr) {
            this.maxMagic[attr] = 30;
        }

        this.magicLevels = new int[6];

        for(int lvl = 0; lvl < this.magicLevels.length; ++lvl) {
            this.magicLevels[lvl] = 1;
        }

        this.energy = 0;
        this.attackBonus = 1;
        this.baseDefense = 20;
		this.baseSkull = 1;
        this.defenseBonus = 0;
		this.skullBonus = 0;
		this.actionsLeft = 1;
        this.effects = new DoublyLinkedList();
        this.skills = new DoublyLinkedList();
        this.equipment = new UnitInfo[2];

    }

    /**
     * Player unit: copies pools, caps, levels, energy and stats 0 to 4 from state with every bonus
     * at 0, turns each equipped spell id into a Hero, and stores the state's equipment pieces as
     * the same objects, not copies.
     */
    public BattleUnit(BattleState state) {
        this.maxHp = state.baseStats[0];
        this.maxHp += (state.baseStats[4] + state.bonusStats[3]) * 2;
        this.maxHp = state.getMaxHp();

        // The unit starts at full health, with maxHp equal to state.getMaxHp().
        this.hp = this.maxHp;
        this.magic = new int[5];
        int index;
        for(index = 0; index < this.magic.length; ++index) {
            this.magic[index] = state.getStartMagic(index);
        }

        this.maxMagic = new int[5];

        for(index = 0; index < this.maxMagic.length; ++index) {
            this.maxMagic[index] = state.getMagicCap(index);
        }

        this.magicLevels = new int[6];

        for(index = 0; index < this.magicLevels.length; ++index) {
            this.magicLevels[index] = state.getMagicLevel(index);
        }

        // Energy is read at index 5, just past the five values copied into magic.
        this.energy = state.getStartMagic(5);
        this.baseAttack = state.getCombatStat(0);
        this.attackBonus = 0;
        this.baseMagicAttack = state.getCombatStat(1);
        this.magicAttackBonus = 0;
        this.baseDefense = state.getCombatStat(2);
        this.defenseBonus = 0;
        this.baseSkull = state.getCombatStat(3);
        this.skullBonus = 0;
        this.baseCrit = state.getCombatStat(4);
        this.critBonus = 0;
		this.actionsLeft = 1;
		System.out.println("11111");
        this.effects = new DoublyLinkedList();
        this.skills = new DoublyLinkedList();

        // Each element of equippedSpells is cast to Integer, so any other element type throws
        // here.
        for(int skillIndex = 0; skillIndex < state.equippedSpells.size; ++skillIndex) {
            int skillId = ((Integer)state.equippedSpells.get(skillIndex)).intValue();
            Hero skill = new Hero(skillId);
            this.skills.add(skill);
        }

        this.equipment = new UnitInfo[2];
        if (state.pieces[0] != null) {
            this.equipment[0] = state.pieces[0];
        }

        if (state.pieces[1] != null) {
            this.equipment[1] = state.pieces[1];
        }

        Image[] images = new Image[2];
        // Image 0 is the actor picture and image 1 the shared /aida.png; the .anu path uses the
        // same actor number, e.g. /actor0.png with /actor0.anu.
        images[0] = UiUtil.loadImage(new StringBuffer().append("/actor").append(this.imageIndex).append(".png").toString());
        images[1] = UiUtil.loadImage("/aida.png");
        this.animation = new Sprite(new StringBuffer().append("/actor").append(this.imageIndex).append(".anu").toString(), images);
    }

    /**
     * enemyId must index a row in every GameData2 table used here. Rows of startMagic need at
     * least 6 entries, and -1 in equipmentIds marks an empty equipment slot.
     */
    public BattleUnit(int enemyId) {
        // baseStats columns are read as 0 maxHp, 1 attack, 2 magic attack, 3 defense, 4 skull, 5
        // crit, an order that differs from getStat, where defense is index 2 and skull index 3.
        this.maxHp = GameData2.baseStats[enemyId][0];
        this.hp = this.maxHp;
        this.magic = new int[5];

        int index;
        for(index = 0; index < this.magic.length; ++index) {
            this.magic[index] = GameData2.startMagic[enemyId][index];
        }

        this.maxMagic = new int[5];

        for(index = 0; index < this.maxMagic.length; ++index) {
            this.maxMagic[index] = GameData2.magicCaps[enemyId][index];
        }

        this.magicLevels = new int[6];

        for(index = 0; index < this.magicLevels.length; ++index) {
            this.magicLevels[index] = GameData2.magicLevels[enemyId][index];
        }

        this.energy = GameData2.startMagic[enemyId][5];
        this.baseAttack = GameData2.baseStats[enemyId][1];
        // As in the default constructor, this 1 lasts only until the first recalcBonuses call;
        // magicAttackBonus keeps Java's default 0.
        this.attackBonus = 1;
        this.baseDefense = GameData2.baseStats[enemyId][3];
        this.defenseBonus = 0;
        this.baseMagicAttack = GameData2.baseStats[enemyId][2];
		this.baseSkull = GameData2.baseStats[enemyId][4];
        this.skullBonus = 0;
		this.baseCrit = GameData2.baseStats[enemyId][5];
		this.critBonus = 0;
		this.actionsLeft = 1;
        this.effects = new DoublyLinkedList();
        this.skills = new DoublyLinkedList();

        // The row length sets the skill count, so an empty spellIds row gives a unit with no
        // skills.
        for(int skillIndex = 0; skillIndex < GameData2.spellIds[enemyId].length; ++skillIndex) {
            int skillId = GameData2.spellIds[enemyId][skillIndex];
            Hero skill = new Hero(skillId);
            this.skills.add(skill);
        }

        this.equipment = new UnitInfo[2];
        // Enemy slots get new UnitInfo objects built from the id with 0 and null, unlike the
        // player path, which stores existing pieces.
        if (GameData2.equipmentIds[enemyId][0] != -1) {
            this.equipment[0] = new UnitInfo(GameData2.equipmentIds[enemyId][0], 0, null);
        }

        if (GameData2.equipmentIds[enemyId][1] != -1) {
            this.equipment[1] = new UnitInfo(GameData2.equipmentIds[enemyId][1], 0, null);
        }

        Image[] images = new Image[2];
        // actorIds maps the enemy id to the number used in both its /actorN image path and its
        // animation path.
        images[0] = UiUtil.loadImage(new StringBuffer().append("/actor").append(GameData2.actorIds[enemyId]).append(".png").toString());
        images[1] = UiUtil.loadImage("/aida.png");
        this.animation = new Sprite(new StringBuffer().append("/actor").append(GameData2.actorIds[enemyId]).append(".anu").toString(), images);
    }

    /**
     * An effect with the same effectType and count as an existing one refreshes that effect
     * instead of being added. It takes the new duration and items, and elapsed restarts at 0.
     */
    public final void addEffect(ItemHolder effect) {
        // Linear scan; the first match is refreshed in place. Example: a type-2 effect with count
        // 1 already present at elapsed 2 takes the new duration and items, elapsed goes to 0, and
        // the list size stays the same.
        for(int index = 0; index < this.effects.size; ++index) {
            ItemHolder existing = (ItemHolder)this.effects.get(index);
            if (existing.effectType == effect.effectType && existing.count == effect.count) {
                existing.duration = effect.duration;
                existing.elapsed = 0;
                existing.items = effect.items;
                return;
            }
        }

        this.effects.add(effect);
    }

    public final void updateEffects() {
        // Decrementing index after remove makes the loop test the same index again.
        for(int index = 0; index < this.effects.size; ++index) {
            ItemHolder effect = (ItemHolder)this.effects.get(index);
            // Expired effects (elapsed >= duration) are dropped before any effect is applied.
            if (effect.elapsed >= effect.duration) {
                this.effects.remove(index--);
            }
        }

        for(int index = 0; index < this.effects.size; ++index) {
            ItemHolder effect = (ItemHolder)this.effects.get(index);
            // The first item is read for every effect, whatever its type, so each effect needs a
            // non-empty items list whose first element is an Integer.
            int value = ((Integer)effect.items.get(0)).intValue();
			System.out.println(new StringBuffer().append(effect.effectType).append("fasfasfasfsafa").toString());
            switch(effect.effectType) {
                case 5:
                    this.hp -= value;
					// activeSide picks the hpChange and damageNumbers entry written; the text goes
					// at y 240 for side 0 and y 40 for side 1.
					BattleScreen.hpChange[BattleScreen.activeSide] += value;
					BattleScreen.damageNumbers[BattleScreen.activeSide][9] = value;
                    BattleScreen.showFloatingText("中毒", 35, 40 + (1 - BattleScreen.activeSide) * 200);
                    break;
				case 6:
                    // Healing is capped at maxHp, e.g. hp 95 with value 10 ends at 100, not 105.
                    this.hp += value;
                    if (this.hp > this.maxHp) {
                        this.hp = this.maxHp;
                    }
					break;
				case 7:
					this.actionsLeft = 0;
                    BattleScreen.showFloatingText("晕眩,丧失一回合!", 80, 40 + (1 - BattleScreen.activeSide) * 200);
					break;
				default:
                    break;
            }

            // elapsed counts applications. An effect with duration 3 is applied 3 times and
            // removed at the start of the next call.
            ++effect.elapsed;
        }

        // Runs after removal, so bonuses from effects that just expired are gone before the next
        // getStat.
        this.recalcBonuses();
    }

    public final void recalcBonuses() {
        // Bonuses are rebuilt from zero on each call, so repeated calls never accumulate; two
        // type-0 effects worth 3 and -1 give attackBonus 2.
        this.attackBonus = 0;
        this.magicAttackBonus = 0;
        this.defenseBonus = 0;
        this.skullBonus = 0;
        this.critBonus = 0;

        for(int index = 0; index < this.effects.size; ++index) {
            ItemHolder effect = (ItemHolder)this.effects.get(index);
            switch(effect.effectType) {
                case 0:
                    this.attackBonus += ((Integer)effect.items.get(0)).intValue();
                    break;
                case 1:
                    this.magicAttackBonus += ((Integer)effect.items.get(0)).intValue();
                    break;
                case 2:
                    this.defenseBonus += ((Integer)effect.items.get(0)).intValue();
                    break;
                case 3:
                    this.skullBonus += ((Integer)effect.items.get(0)).intValue();
                    break;
				case 4:
                    this.critBonus += ((Integer)effect.items.get(0)).intValue();
                    break;
            }
        }

    }

    /**
     * Index must be 0 to 4; there is no bounds check.
     */
    public final int getMaxMagic(int index) {
        return this.maxMagic[index];
    }

    private int getAttack() {
        // Only a negative sum is raised to 1, and a sum of exactly 0 is returned as 0. Example:
        // base 5 with bonus -8 gives 1, and with bonus -5 gives 0.
        return this.baseAttack + this.attackBonus < 0 ? 1 : this.baseAttack + this.attackBonus;
	}

    private int getMagicAttack() {
        // Unlike getAttack, this and the other stat sums are not clamped and can be negative.
        return this.baseMagicAttack + this.magicAttackBonus;
    }

    private int getDefense() {
        return this.baseDefense + this.defenseBonus;
    }

    private int getSkull() {
        return this.baseSkull + this.skullBonus;
    }

    private int getCrit() {
        return this.baseCrit + this.critBonus;
    }

	/**
	 * Indexes 0 to 4 are attack, magic attack, defense, skull and crit; any other index returns 0.
	 */
	public final int getStat(int statIndex) {
        switch(statIndex) {
            case 0:
                return this.getAttack();
            case 1:
                return this.getMagicAttack();
            case 2:
                return this.getDefense();
			case 3:
                return this.getSkull();
            case 4:
                return this.getCrit();
        }

        return 0;
    }
}
