/*
 * Shows the logo with a sound prompt, then waits for a connection before moving to the title
 * scene. In state 0, the left soft key turns music on and the right soft key turns it off. Either
 * key moves to state 1, which creates the Connection once and polls it until it is ready.
 */
package bin.gameclient;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Connection;
import unnamed.Drawable;
import unnamed.ImageLoader;
import unnamed.KeyState;
import unnamed.MusicPlayer;
import unnamed.Screen;
import unnamed.TitleScene;

public final class LogoScene extends Drawable
{
	/** 当前状态 */
	private byte state;

	private Connection gameScene;

	/** 图片数组 */
	private Image[] images = new Image[2];

	public LogoScene()
	{
		images[0] = ImageLoader.getImage("/logo/gameLogo.png");
		images[1] = ImageLoader.getImage("/logo/button.png");
	}

	public final void paint(Graphics g)
	{
		// Clears the area first, so in state 1 only black is drawn.
		g.setColor(0x0);
		g.fillRect(0, 0, 320, 240);

		switch (state)
		{
			case 0:
				g.setColor(0);
				g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
				g.drawImage(images[0], Screen.screenWidth >> 1, Screen.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(images[1], Screen.screenWidth >> 1, Screen.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
				break;
			default:
		}
	}

	public final void update()
	{
		switch (state)
		{
			case 0:
				if (KeyState.consumePress(KeyState.LEFT_SOFT_PRESSED))
				{
					MusicPlayer.enableMusic();
					state = 1;
				}
				else if (KeyState.consumePress(KeyState.RIGHT_SOFT_PRESSED))
				{
					MusicPlayer.disableMusic();
					state = 1;
				}
				break;

			case 1:
				if (gameScene == null)
				{
					gameScene = new Connection(ClientMIDlet.instance, ClientMIDlet.canvas, 6);
				}

				if (Connection.isReady())
				{
					// Releases the logo images and stops the logo MP3 before handing over to the
					// title scene.
					this.images = null;
					GameClient.mp3Player.stop();
					GameClient.setScene(new TitleScene());
				}
				break;

			default:
		}

	}


}
