/*
 * Static helpers used across the game: soft-key labels, reading and writing one RMS record per
 * numbered slot, signed decimal parsing, and drawing integers from an image strip of ten digit
 * glyphs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 旧式静态工具方法合集。
 */
public final class GameUtil {
    /**
     * 在屏幕左下角和右下角绘制两个软键标签。
     */
    public static void drawSoftKeys(Graphics graphics, String left, String right) {
        // Anchor 36 is LEFT | BOTTOM and 40 is RIGHT | BOTTOM, so the left label starts at x 6,
        // the right label ends at x 170, and both rest on y 204.
        graphics.drawString(left, 6, 204, 36);
        graphics.drawString(right, 170, 204, 40);
    }

    /**
     * 读写 RMS 中指定槽位的记录：读取时返回记录内容；写入时槽位不存在则追加记录。
     */
    public static final byte[] readWriteRecord(boolean readOnly, byte[] data, String storeName, int slotIndex) {
        byte[] result = null;
        // Writing null data returns null at once; reading with null data is allowed and gives null
        // when the slot is missing.
        if (data == null && !readOnly) {
            return null;
        }
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            // Slot n is record ID n + 1, because RMS IDs start at 1. On a write, a missing slot is
            // appended at the next free ID, which equals n + 1 only when slots are filled in
            // order; on a read, the caller's data comes back as a default.
            if (recordStore.getNumRecords() < slotIndex + 1) {
                System.out.println("0000000");
                if (!readOnly) {
                    recordStore.addRecord(data, 0, data.length);
                } else {
                    result = data;
                }
            } else if (readOnly) {
                result = recordStore.getRecord(slotIndex + 1);
            } else {
                recordStore.setRecord(slotIndex + 1, data, 0, data.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            // a failed read or write still releases the store
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception closeException) {
            }
        }
        return result;
    }

    /** 把十进制文本解析成整数，支持负号。 */
    public static int parseSignedInt(String text) {
        int index = 0;
        int value = 0;
        // A leading '-' is skipped and the total negated, so "-42" builds 4, then 42, and returns
        // -42; empty text fails at charAt(0).
        if (text.charAt(0) == '-') {
            int length = text.length();
            for (int i = 1; i < length; i++) {
                char ch = text.charAt(i);
                value = value * 10 + ch - 48;
            }
            return -value;
        }
        int length = text.length();
        for (int i = index; i < length; i++) {
            char ch = text.charAt(i);
            value = value * 10 + ch - 48;
        }
        return value;
    }

    /** 以横向排列的数字图集绘制整数文本。 */
    public static void drawDigits(Graphics graphics, Image digits, int value, int x, int y, int anchor, int unused) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        String text = String.valueOf(value);
        int digitCount = text.length() > 0 ? text.length() : 0;
        int digitWidth = digits.getWidth() / 10;
        int digitHeight = digits.getHeight();
        int baseX = x;
        int baseY = y;
        for (int i = 0; i < digitCount; i++) {
            // Digit d is cut at x = d * digitWidth and drawn with TOP | HCENTER (17); the
            // (digitCount - 1) * digitWidth / 2 shift centres the number, so 123 with 8-pixel
            // glyphs lands at x - 8, x and x + 8.
            graphics.drawRegion(digits, (text.charAt(i) - 48) * digitWidth, 0, digitWidth, digitHeight, 0,
                    baseX + digitWidth * i - (digitCount - 1) * digitWidth / 2, baseY, 17);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
