/*
 * A singleton main menu driven by state. State 0 steps the fade-in, then loads images. State 1
 * moves a highlight over seven entries, 0 to 6. State 2 shows a no-save notice, 3 an exit prompt,
 * 4 a closing screen with a link, and 5 a prompt to exit and go online. Entries that open another
 * scene reset selectedIndex and state to 0, release part of the images, then call
 * GameCanvas.setScene. Because the instance persists, coming back re-runs loading. render and
 * update share state.
 */
package unnamed;

import bin.gameclient.ClientMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class MainMenuScreen extends Scene
{
    public  int state = 0;
	public int selectedIndex = 0;
	public Sprite menuBackSprite;
	public Sprite menuSelectSprite;
	public Sprite resultSprite;
	public Image menuStringImage;
	public Image backgroundImage;
    /**
     * Created lazily and never cleared, so every return to the menu reuses the same object and its
     * fields.
     */
    private static MainMenuScreen instance;
    public static Scene getInstance()
    {
        if (instance == null) {instance = new MainMenuScreen();}
        return instance;
    }

    public final void render(Graphics g)
    {
		switch (state)
		{
		case 0:
			GameData.drawLoading(g);
			break;
		case 1:
			g.setColor(0,0,0);
			g.fillRect(0, 0, 240, 320);
			menuBackSprite.draw(g);
			g.drawImage(menuStringImage, 120,81,Graphics.HCENTER|Graphics.TOP);
			// The highlight y is 75 + selectedIndex * 29, so entry 3 sits at 162. advance is
			// called on every render, so the animation speed follows the render rate.
			menuSelectSprite.setPosition(120, 75+selectedIndex*29);
			menuSelectSprite.advance();
			menuSelectSprite.draw(g);
			break;
		case 2:
			g.setColor(0,0,0);
			g.fillRect(0, 0, 240, 320);
			resultSprite.draw(g);
			g.setColor(0xffffff);
			g.drawString("暂无存档.", 120, 160, Graphics.HCENTER|Graphics.TOP);
			break;
		case 3:
			g.setColor(0,0,0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.drawString("是否退出游戏?", 120, 160, Graphics.HCENTER|Graphics.TOP);
			g.drawString("确定", 0, 320, Graphics.LEFT|Graphics.BOTTOM);
			g.drawString("返回", 240, 320, Graphics.RIGHT|Graphics.BOTTOM);
			break;
		case 4:
			g.drawImage(backgroundImage, 0, 0, Graphics.LEFT|Graphics.TOP);
			g.setColor(0xffffff);
			g.drawString("跟多精彩游戏", 120,100, Graphics.HCENTER|Graphics.TOP);
			g.drawString("尽在游戏频道", 120,130, Graphics.HCENTER|Graphics.TOP);
			g.drawString("wap.games.example", 120,160, Graphics.HCENTER|Graphics.TOP);
			g.drawString("访问", 0, 320, Graphics.LEFT|Graphics.BOTTOM);
			g.drawString("退出", 240, 320, Graphics.RIGHT|Graphics.BOTTOM);
			break;
		case 5:
			g.setColor(0,0,0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.drawString("是否退出游戏", 120,100, Graphics.HCENTER|Graphics.TOP);
			g.drawString("并激活联网", 120,130, Graphics.HCENTER|Graphics.TOP);
			g.drawString("确定", 0, 320, Graphics.LEFT|Graphics.BOTTOM);
			g.drawString("返回", 240, 320, Graphics.RIGHT|Graphics.BOTTOM);
			break;
		}
    }

	public final void update()
    {
		MusicPlayer.applyMusicSetting();
		switch (state)
		{
		case 0:
			// While the fade is still running it is stepped once per frame. Loading happens only
			// on the first frame after it ends.
			if(!GameData.fadingIn)
			{
				loadResources();
				state = 1;
			}
			else
			{
				GameData.stepFadeIn();
			}
			break;
		case 1:
			{
				System.out.println(selectedIndex);
				// Only one branch runs per frame because of the else-if chain. Pressing up and
				// fire together handles up only, and the fire bit stays pending in justPressed for
				// the next frame. Going up from 0 wraps to 6.
				if(KeyState.consumeKey(KeyState.UP_PRESSED | KeyState.NUM2_PRESSED))
				{
					selectedIndex--;
					if(selectedIndex<0)
					{
						selectedIndex = 6;
						break;
					}
				}
				else if(KeyState.consumeKey(KeyState.DOWN_PRESSED | KeyState.NUM8_PRESSED))
				{
					selectedIndex++;
					if(selectedIndex>6)
					{
						selectedIndex = 0;
						break;
					}
				}
				else if (KeyState.consumeKey(KeyState.FIRE_PRESSED | KeyState.NUM5_PRESSED) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED))
				{
					switch(selectedIndex)
					{
					// A new game sets showTutorial and resets the progress of the challenge,
					// riddle and world map screens before opening name input. state is set to 0
					// first so the menu reloads when it is shown again.
					case 0:
						selectedIndex = 0;
						state = 0;
						ModeSelectScreen.showTutorial = true;

						// 重置所有进度
						ChallengeScreen.resetBestStage();
						RiddleScreen.resetProgress();
						WorldMapScreen.resetProgress();

						releaseResources();   // 先释放主菜单图片
						GameCanvas.setScene(new NameInputScreen());
						break;
					case 1:
						try
						{
							// If RecordStoreNotOpenException is thrown, the trace is printed and
							// state stays 1, since state only changes after loadGame returns.
							if(GameData.hasSave())
							{
								System.out.println("LOAD之前..........");
								GameData.loadGame();
								System.out.println("LOAD之后..........");
								selectedIndex = 0;
								state = 0;
								releaseResources();
								GameCanvas.setScene(new ModeSelectScreen());
							}
							else
							{
								// From the no-save notice, fire, 5 or either soft key returns to
								// the menu.
								state = 2;
							}
						}
						catch(RecordStoreNotOpenException e)
						{
							e.printStackTrace();
						}
						break;
					case 2:
						selectedIndex = 0;
						state = 0;
						releaseResources();
						GameCanvas.setScene(new SoundSettingsScreen());
						break;
					case 3:
						selectedIndex = 0;
						state = 0;
						releaseResources();
						GameCanvas.setScene(new HelpScreen());
						break;
					case 4:
						selectedIndex = 0;
						state = 0;
						releaseResources();
						GameCanvas.setScene(new AboutScreen());
						break;
					// Entries 5 and 6 stay on this scene and keep its images, changing only the
					// state.
					case 5:
						state = 5;
						break;
					case 6:
						state = 3;
						break;
					}
				}
			}
			break;
		case 2:
			if (KeyState.consumeKey(KeyState.FIRE_PRESSED | KeyState.NUM5_PRESSED) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED) || KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED))
			{
				state = 1;
			}
			break;
		case 3:
			// Confirming here does not quit at once. It moves to the state 4 closing screen, while
			// the right soft key returns to the menu.
			if (KeyState.consumeKey(KeyState.FIRE_PRESSED | KeyState.NUM5_PRESSED) || KeyState.consumeKey(KeyState.NUM5_PRESSED) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED))
			{
				state = 4;
			}
			else if (KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED))
			{
				state =  1;
			}
			break;
		case 4:
			if(KeyState.consumeKey(KeyState.FIRE_PRESSED | KeyState.NUM5_PRESSED) || KeyState.consumeKey(KeyState.NUM5_PRESSED) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED))
			{
				// finally quits whether platformRequest succeeded or threw
				// ConnectionNotFoundException. The right soft key quits without the request.
				try
				{
					ClientMIDlet.instance.platformRequest("http://portal.example/go");
				}
				catch (ConnectionNotFoundException e)
				{
					e.printStackTrace();
				}
				finally
				{
					ClientMIDlet.instance.quit();
				}
			}
			else if(KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED))
			{
				ClientMIDlet.instance.quit();
			}
			break;
		case 5:
			// This works like state 4, except that the right soft key goes back to the menu
			// instead of quitting.
			if(KeyState.consumeKey(KeyState.FIRE_PRESSED | KeyState.NUM5_PRESSED) || KeyState.consumeKey(KeyState.NUM5_PRESSED) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED))
			{
				try
				{
					ClientMIDlet.instance.platformRequest("http://portal.example/go");
				}
				catch (ConnectionNotFoundException e)
				{
					e.printStackTrace();
				}
				finally
				{
					ClientMIDlet.instance.quit();
				}
			}
			else if(KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED))
			{
				state = 1;
			}
			break;
		}
    }
    /**
     * Rebuilds every image and sprite from the start. resultSprite backs the state 2 notice and
     * backgroundImage the state 4 screen. Nulling the array slots drops only this method's
     * references.
     */
    private void loadResources()
	{
		selectedIndex = 0;
		menuStringImage = UiUtil.loadImage("/menuString.png");
		Image [] images;
		images = new Image[3];
		images[0] = UiUtil.loadImage("/ui.png");
		images[1] = UiUtil.loadImage("/menuStringBack.png");
		menuBackSprite = new Sprite("/menuBack.anu",images);
		menuBackSprite.setPosition(28, 40);
		images[0] = null;
		images[1] = null;
		
		backgroundImage = UiUtil.loadImage("/last.png");
		images = new Image[1];
		images[0] = UiUtil.loadImage("/ui.png");
		resultSprite = new Sprite("/battleWinScreen.anu",images);
		resultSprite.setPosition(10,30);
		
		images = new Image[1];
		images[0] = UiUtil.loadImage("/menuSelect.png");
		menuSelectSprite = new Sprite("/menuSelect.anu",images);
		menuSelectSprite.setPosition(120, 75);
		images[0] = null;
	}
    /**
     * Drops only menuStringImage and menuBackSprite. menuSelectSprite, resultSprite and
     * backgroundImage stay referenced.
     */
    private void releaseResources()
    {
		menuStringImage = null;
		menuBackSprite = null;
		// The images kept here are overwritten by the next loadResources, which runs each time
		// state returns to 0.
		System.gc();
    }
}
