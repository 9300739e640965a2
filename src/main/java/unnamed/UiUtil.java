/*
 * Static helpers that draw soft key labels, load images through ImageLoader, read and write
 * record-store entries by index, parse decimal strings and draw numbers. Number drawing uses a
 * strip image of ten equal-width glyphs, with digit d at x = d * width / 10.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

//界面绘制、RMS存取与数字解析工具方法
public final class UiUtil 
{
	/**
	 * 在屏幕底部显示软按键提示文字。    */
	public static void drawSoftKeys(Graphics g, String left, String right) 
	{
        // Positions are fixed for a 240 by 320 screen: 6 pixels in from each side and 2 pixels
        // above the bottom edge.
        g.drawString(left,  6, 318, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(right, 234, 318, Graphics.RIGHT | Graphics.BOTTOM);
    }
	//调用imageloader的加载方法
    public static Image loadImage(String filename) {return ImageLoader.getImage(filename);}
    //从RMS中加载/存取数据
    public static final byte[] accessRecord(
    		boolean isLoad,
            byte[] saveData,
            String storeName,
            int offset) {
        // Record ids start at 1, so offset n maps to record n+1. Save always returns null. Load
        // returns saveData, the caller's default, when that record is absent, and null on any exception.
        byte[] result = null;
        // A save with null data is refused up front. A load with a null default is allowed and
        // returns null when the record is absent.
        if(saveData==null&&!isLoad)return null;
        RecordStore recordStore = null;
        try {
        	recordStore = RecordStore.openRecordStore(storeName, true);
            // addRecord takes the next free id, so new data lands at id offset+1 only when exactly
            // offset records already exist.
            if(recordStore.getNumRecords()<offset+1)
            {
                System.out.println("0000000");
                if(!isLoad)recordStore.addRecord(saveData, 0, saveData.length);
                else result=saveData;
            }
            else
            {
                if(isLoad)
                {
                    result=recordStore.getRecord(offset+1);
                }
                else recordStore.setRecord(
                		offset+1,
                		saveData,
                		0,
                		saveData.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            // a failed read or write still releases the store
            try { if(recordStore!=null)recordStore.closeRecordStore(); } catch (Exception e2) { }
        }
        return result;
    }
    /**
     * Parses by subtracting '0' (48) from each char, and a leading '-' negates the total. "-42"
     * builds 4, then 42, then -42. Characters are not checked. An empty string throws from
     * charAt(0), and overflow wraps.
     */
    public static int parseInt(String numStr) {
        int theNum = 0;
        if (numStr.charAt(0) == '-') {
            int numStrLength = numStr.length();
            for (int j = 1; j < numStrLength; j++) {
                theNum = theNum * 10 + numStr.charAt(j) - 48;
            }
            theNum = theNum * (-1);
        } else {
            int numStrLength = numStr.length();
            for (int j = 0; j < numStrLength; j++) {
                theNum = theNum * 10 + numStr.charAt(j) - 48;
            }
        }
        return theNum;
    }
    //绘制分数条
    public static void drawScore(Graphics g, Image numImg,Image headImg,int score,int hp,int x,int y, int orgPoint, int slotNum) 
	{
		String digits = String.valueOf(score);
		int digitCount = digits.length();
		int slotCount = digitCount > slotNum ? digitCount : slotNum;
		int charImgW = numImg.getWidth()/10;

		g.drawImage(headImg, x, y, Graphics.LEFT|Graphics.TOP);
		drawDigits(g, numImg, hp, x+headImg.getWidth(), y, orgPoint, slotNum);
		drawDigits(g, numImg, score, x-slotCount*charImgW, y, Graphics.LEFT|Graphics.TOP, slotNum);
	}
	/**
	 * Precondition: num is non-negative. Slots beyond its digit count are filled with leading
	 * zeros, so 5 in 3 slots draws 005.
	 */
	private static void drawDigits(Graphics g, Image numImg, int num, int x, int y, int orgPoint, int slotNum) 
	{
		// The clip is saved because each slot below replaces it with its own rectangle.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		String digits = String.valueOf(num);
		int digitCount = digits.length();
		if (digitCount > slotNum)
			slotNum = digitCount;
		int charImgW = numImg.getWidth()/10;
		int charImgH = numImg.getHeight();
		int startPointX = x;
		int startPointY = y;
		int canvasWidth = charImgW*slotNum;
		int canvasHeight = charImgH;
		// With no horizontal bit, the left edge is used. For RIGHT with 3 slots of 8 pixels,
		// drawing starts 24 pixels left of x.
		switch (orgPoint & (Graphics.LEFT|Graphics.RIGHT|Graphics.HCENTER))
		{
		case Graphics.LEFT:
			break;
		case Graphics.RIGHT:
			startPointX -= canvasWidth;
			break;
		case Graphics.HCENTER:
			startPointX -= canvasWidth / 2;
			break;
		default:
			break;
		}
		switch (orgPoint & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER))
		{
		case Graphics.TOP:
			break;
		case Graphics.BOTTOM:
			startPointY -= canvasHeight;
			break;
		case Graphics.VCENTER:
			startPointY -= canvasHeight / 2;
			break;
		default:
			break;
		}
		for (int i = 0; i < slotNum; i++)
		{
			// The first slotNum - digitCount slots get 0, and the rest read the string in order.
			// For 5 in 3 slots, i = 0 and 1 give 0, and i = 2 gives '5'.
			int digit = i < slotNum - digitCount ? 0 : digits.charAt(i - slotNum + digitCount) - 48;
			int slotX = startPointX + i*charImgW ;
			// ===== 关键：设置裁剪到当前槽位 =====
			g.setClip(slotX, startPointY, charImgW, charImgH);
			// ===== 偏移图像，让对应数字落在槽位内 =====
			g.drawImage(numImg, slotX - digit * charImgW, startPointY, Graphics.LEFT | Graphics.TOP);
		}
		// ===== 还原裁剪区域（防止影响其他绘制）=====
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	/**
	 * Uses the same anchor math as drawDigits, but copies each glyph with drawRegion, centered and
	 * shifted by a further (slotNum - 1) * width / 2. With LEFT, x = 100, 3 slots and 8-pixel
	 * glyphs, the centers fall at 92, 100 and 108, so the row spans 88 to 111 around x.
	 */
	public static void drawNumber(Graphics g, Image numImg, int num, int x, int y, int orgPoint, int slotNum)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		String digits = String.valueOf(num);
		int digitCount = digits.length();
		if (digitCount > slotNum)
			slotNum = digitCount;
		int charImgW = numImg.getWidth()/10;
		int charImgH = numImg.getHeight();
		int startPointX = x;
		int startPointY = y;
		int canvasWidth = charImgW*slotNum;
		int canvasHeight = charImgH;
		switch (orgPoint & (Graphics.LEFT|Graphics.RIGHT|Graphics.HCENTER))
		{
		case Graphics.LEFT:
			break;
		case Graphics.RIGHT:
			startPointX -= canvasWidth;
			break;
		case Graphics.HCENTER:
			startPointX -= canvasWidth / 2;
			break;
		default:
			break;
		}
		switch (orgPoint & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER))
		{
		case Graphics.TOP:
			break;
		case Graphics.BOTTOM:
			startPointY -= canvasHeight;
			break;
		case Graphics.VCENTER:
			startPointY -= canvasHeight / 2;
			break;
		default:
			break;
		}
		for (int i = 0; i < slotNum; i++)
		{
			int digit = i < slotNum - digitCount ? 0 : digits.charAt(i - slotNum + digitCount) - 48;
			int drawX = startPointX + charImgW * i - (slotNum-1)*charImgW/2;
			// Transform 0 copies the glyph unrotated, taken from source x = digit * glyphWidth.
			g.drawRegion(numImg, digit*charImgW, 0,charImgW,charImgH, 0, drawX, startPointY, Graphics.HCENTER|Graphics.TOP);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
