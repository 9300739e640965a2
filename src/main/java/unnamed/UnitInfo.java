package unnamed;

import javax.microedition.lcdui.Image;

/** Item entry built from the EquipmentData tables. */
public final class UnitInfo {
    public String name;
    public String description;
    public int typeIndex;
    public int level;
    public int category;
    public int slot;
    public int price;
    public boolean isTwoHanded;
    public Image icon;
    public DoublyLinkedList statValues;
    public DoublyLinkedList extraRows;

    public UnitInfo() {}

    /** Full constructor: (type, level, extraData) → builds name/desc/icon/effects */
    public UnitInfo(int typeIndex, int level, int[][] extraRows) {
        this.typeIndex = typeIndex;
        this.name = EquipmentData.equipmentTypeNames[typeIndex];
        this.description = EquipmentData.equipmentTypeTexts[typeIndex];
        this.category = EquipmentData.typeCategories[typeIndex];
        // Only category 0 is two-handed.
        this.isTwoHanded = this.category == 0;
        // category indexes slotIndexes, so every typeCategories entry must be a valid index there.
        this.slot = EquipmentData.slotIndexes[this.category];
        // The icon path comes from iconNumbers, e.g. 3 gives "/icon3.png".
        this.icon = UiUtil.loadImage(new StringBuffer().append("/icon").append(EquipmentData.iconNumbers[typeIndex]).append(".png").toString());
        this.level = level;
        this.price = EquipmentData.basePrices[typeIndex];

        this.statValues = new DoublyLinkedList();
        // level 5 uses the same effect row as level 0
        if (this.level == 5) {
            for (int i = 0; i < EquipmentData.levelStats[typeIndex][0].length; i++) {
                this.statValues.add(new Integer(EquipmentData.levelStats[typeIndex][0][i]));
            }
        } else {
            // Any level other than 5 indexes its row directly, so it must lie within that type's
            // row count.
            for (int i = 0; i < EquipmentData.levelStats[typeIndex][this.level].length; i++) {
                this.statValues.add(new Integer(EquipmentData.levelStats[typeIndex][this.level][i]));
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
