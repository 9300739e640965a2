/*
 * A two-state help scene. In state 0 it shows the shared loading indicator until GameData.fadingIn
 * is false, then loads its background sprite and moves to state 1. In state 1 the help text
 * scrolls and is drawn over that sprite. The right soft key drops the sprite, resets to state 0
 * and hands control back to the main menu singleton.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen extends Scene 
{
    public Sprite backgroundSprite;
	private ScrollingText helpText;
    public int state = 0;

    public HelpScreen() 
	{	
        this.helpText = new ScrollingText(140, 160, "/help.txt");
    }

    public final void render(Graphics g)
    {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		switch (state)
		{
		case 0:
			GameData.drawLoading(g);
			break;
		case 1:
			g.setColor(0,0,0);
			g.fillRect(0, 0, 240, 320);
			backgroundSprite.draw(g);
			g.setColor(0xffffff);
			g.drawString("帮助关于", 120,60, Graphics.HCENTER|Graphics.TOP);
			helpText.paint(g, 50, 85);
			g.setColor(0xffffff);
			g.drawString("返回",210,270,Graphics.BOTTOM|Graphics.RIGHT);
			break;
		}
    }

	public final void update()
    {
		MusicPlayer.applyMusicSetting();
		switch (state)
		{
		case 0:
			if(!GameData.fadingIn)
			{
				loadResources();
			}
			break;
		case 1:
			helpText.handleScroll();
			if(KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED))
			{
				exitHelp();
				GameCanvas.setScene(MainMenuScreen.getInstance());
			}
			break;
		}
    }

    // ------------- 加载资源 -------------

    private void loadResources() 
	{
        Image [] images = new Image[1];
		images[0] = UiUtil.loadImage("/ui.png");
        backgroundSprite = new Sprite("/battleWinScreen.anu",images);
		backgroundSprite.setPosition(12, 30);
        // State changes only after the sprite exists, so render never reaches
        // backgroundSprite.draw with a null sprite.
        state = 1;
    }

    private void exitHelp()
    {
		// The sprite is nulled before System.gc so its images can be collected, and state 0 keeps
		// render from touching it again.
		backgroundSprite = null;
        state = 0;
        System.gc();
    }
}
