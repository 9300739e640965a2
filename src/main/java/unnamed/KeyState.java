/*
 * Key input is kept as two static bitmasks: justPressed holds presses not yet handled and held
 * holds keys still down, with one bit per key from keyToMask. Scenes poll these each frame.
 * consumeKey takes only fresh presses and clears them from both masks. consumePress also answers
 * true while a key is held.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

//按键状态
public final class KeyState 
{
	/**
	 * Clears both masks, so every pending press and held key is forgotten at once.
	 */
	public static final void reset()
	{
		justPressed = 0;
		held = 0;
	}
	public static int held = 0;
	public static int justPressed = 0;
	/**
	 * Codes are tested in order and the first match wins. An unknown code yields 0, which matches
	 * no mask test. -7 and -6 are mapped to the right and left soft keys.
	 */
	public static int keyToMask(int keyCode) 
	{
        if (keyCode == -7){ return RIGHT_SOFT_PRESSED; }
        if (keyCode == -6){ return LEFT_SOFT_PRESSED; }
        if (keyCode == Canvas.UP){ return UP_PRESSED; }
        if (keyCode == Canvas.LEFT){ return LEFT_PRESSED; }
        if (keyCode == Canvas.RIGHT){ return RIGHT_PRESSED; }
        if (keyCode == Canvas.DOWN){ return DOWN_PRESSED; }
        if (keyCode == Canvas.FIRE){ return FIRE_PRESSED; }
        if (keyCode == Canvas.GAME_B){ return GAME_B_PRESSED; }
        if (keyCode == Canvas.GAME_C){ return GAME_C_PRESSED; }
        if (keyCode == Canvas.KEY_POUND){ return POUND_PRESSED; }
        if (keyCode == Canvas.KEY_STAR){ return STAR_PRESSED; }
        if (keyCode == Canvas.KEY_NUM0){ return NUM0_PRESSED; }
        if (keyCode == Canvas.KEY_NUM1){ return NUM1_PRESSED; }
        if (keyCode == Canvas.KEY_NUM2){ return NUM2_PRESSED; }
        if (keyCode == Canvas.KEY_NUM3){ return NUM3_PRESSED; }
        if (keyCode == Canvas.KEY_NUM4){ return NUM4_PRESSED; }
        if (keyCode == Canvas.KEY_NUM5){ return NUM5_PRESSED; }
        if (keyCode == Canvas.KEY_NUM6){ return NUM6_PRESSED; }
        if (keyCode == Canvas.KEY_NUM7){ return NUM7_PRESSED; }
        if (keyCode == Canvas.KEY_NUM8){ return NUM8_PRESSED; }
        if (keyCode == Canvas.KEY_NUM9){ return NUM9_PRESSED; }
        return 0;
    }
	/**
	 * Digit keys use the bit equal to their value, for example NUM5 is 1 << 5 = 32. The arrows and
	 * fire use bits 10 to 14, the soft keys 15 and 16, star and pound 18 and 19, and game B and C
	 * 20 and 21.
	 */
	public static final int UP_PRESSED = 1 << 10;
	public static final int DOWN_PRESSED = 1 << 11;
	public static final int LEFT_PRESSED = 1 << 12;
	public static final int RIGHT_PRESSED = 1 << 13;
	public static final int FIRE_PRESSED = 1 << 14;
	public static final int NUM1_PRESSED = 1 << 1;
	public static final int NUM3_PRESSED = 1 << 3;
	public static final int NUM7_PRESSED = 1 << 7;
	public static final int NUM9_PRESSED = 1 << 9;
	public static final int STAR_PRESSED = 1 << 18;
	public static final int NUM0_PRESSED = 1;
	public static final int NUM2_PRESSED = 1 << 2;
	public static final int LEFT_SOFT_PRESSED = 1 << 15;// 左软键
	public static final int RIGHT_SOFT_PRESSED = 1 << 16;
	public static final int NUM4_PRESSED = 1 << 4;
	public static final int NUM5_PRESSED = 1 << 5;
	public static final int NUM6_PRESSED = 1 << 6;
	public static final int NUM8_PRESSED = 1 << 8;
	public static final int POUND_PRESSED = 1 << 19;
	public static final int GAME_B_PRESSED = 1 << 20;
	public static final int GAME_C_PRESSED = 1 << 21;
	
	/**
	 * Each HELD alias equals its PRESSED bit, so one constant works against either mask. Only the
	 * field being tested differs.
	 */
	public static final int FIRE_HELD = FIRE_PRESSED;
	public static final int LEFT_HELD = LEFT_PRESSED;
	public static final int RIGHT_HELD = RIGHT_PRESSED;
	public static final int UP_HELD = UP_PRESSED;
	public static final int DOWN_HELD = DOWN_PRESSED;
	public static final int RIGHT_SOFT_HELD = RIGHT_SOFT_PRESSED;
	public static final int LEFT_SOFT_HELD = LEFT_SOFT_PRESSED;
	public static final int NUM0_HELD = NUM0_PRESSED;
	public static final int NUM1_HELD = NUM1_PRESSED;
	public static final int NUM2_HELD = NUM2_PRESSED;
	public static final int NUM3_HELD = NUM3_PRESSED;
	public static final int NUM7_HELD = NUM7_PRESSED;
	public static final int NUM9_HELD = NUM9_PRESSED;
	public static final int STAR_HELD = STAR_PRESSED;
	public static final int NUM6_HELD = NUM6_PRESSED;
	public static final int NUM8_HELD = NUM8_PRESSED;
	
	/**
	 * A fresh press is reported once and its bits are cleared from justPressed. While the key
	 * stays in held, this keeps returning true on every call, so a held key repeats each frame. If
	 * several bits are passed, any one being set gives true.
	 */
	public static boolean consumePress(int keyMask) 
	{
		if ((KeyState.justPressed & keyMask) != 0) 
		{
			KeyState.justPressed &= ~keyMask;
			return true;
		}
		if ((KeyState.held & keyMask) != 0) 
		{
			return true; // 保持态也算响应
		}
		return false;
	}

	/**
	 * Only a fresh press counts. Its bits are cleared from both masks, so the key fires again only
	 * after a new press, and consumePress also stops seeing it. Example: consumeKey(UP_PRESSED |
	 * NUM2_PRESSED) with only UP set clears both bits and returns true.
	 */
	public static boolean consumeKey(int keyMask) 
	{
		if ((KeyState.justPressed & keyMask) != 0) 
		{
			KeyState.justPressed &= ~keyMask;
			KeyState.held &= ~keyMask; // 一次性消费
			return true;
		}
		return false;
	}
}
