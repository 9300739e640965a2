package unnamed;

import javax.microedition.lcdui.Image;

/** Item entry built from the EquipmentData tables. */
public final class UnitInfo {
    public String name;
    public String description;
    public int typeIndex;
    public int level;
    public int category;
    public int value;
    public int rarity;
    public boolean isPlayerUnit;
    public Image icon;
    public DoublyLinkedList effectIds;
    public DoublyLinkedList extraRows;

    public UnitInfo() {}

    /** Full constructor: (type, level, extraData) → builds name/desc/icon/effects */
    public UnitInfo(int typeIndex, int level, int[][] extraRows) {
        this.typeIndex = typeIndex;
        this.name = EquipmentData.equipmentTypeNames[typeIndex];
        this.description = EquipmentData.equipmentTypeTexts[typeIndex];
        this.category = EquipmentData.qualityLevels[typeIndex];
        // Only category 0 marks a player unit.
        this.isPlayerUnit = this.category == 0;
        // category indexes slotIndexes, so every qualityLevels entry must be a valid index there.
        this.value = EquipmentData.slotIndexes[this.category];
        // The icon path comes from levelRequirements, e.g. 3 gives "/icon3.png".
        this.icon = UiUtil.loadImage(new StringBuffer().append("/icon").append(EquipmentData.levelRequirements[typeIndex]).append(".png").toString());
        this.level = level;
        this.rarity = EquipmentData.basePrices[typeIndex];

        this.effectIds = new DoublyLinkedList();
        // level 5 uses the same effect row as level 0
        if (this.level == 5) {
            for (int i = 0; i < EquipmentData.attributeRanges[typeIndex][0].length; i++) {
                this.effectIds.add(new Integer(EquipmentData.attributeRanges[typeIndex][0][i]));
            }
        } else {
            // Any level other than 5 indexes its row directly, so it must lie within that type's
            // row count.
            for (int i = 0; i < EquipmentData.attributeRanges[typeIndex][this.level].length; i++) {
                this.effectIds.add(new Integer(EquipmentData.attributeRanges[typeIndex][this.level][i]));
            }
        }

        this.extraRows = new DoublyLinkedList();
        // A null argument leaves extraRows as an empty list rather than null.
        if (extraRows != null) {
            for (int i = 0; i < extraRows.length; i++) {
                this.extraRows.add(extraRows[i]);
            }
        }
    }
}
