/*
 * Runs a fixed-rate game loop on its own thread and draws whichever scene is current. Each frame,
 * the loop updates the static scene unless the game is paused, then repaints. paint renders the
 * scene into a 176x208 back buffer and copies that buffer to the screen. Key events fold raw and
 * game-action masks into KeyState for scenes to read. hideNotify pauses the game and stops the
 * MIDI music, and the next consumed key resumes it.
 */
package bin.gameclient;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Drawable;
import unnamed.ImageLoader;
import unnamed.KeyState;
import unnamed.MusicPlayer;

public final class GameClient extends Canvas implements Runnable
{
	/**
	 * The loop in run keeps going only while this field refers to the running thread, so pointing
	 * it at another thread ends that loop.
	 */
	private Thread loopThread;

	/** 当前正在显示的游戏状态 */
	private static Drawable scene;
	/** 本帧开始时间，随后为本帧耗时 */
	private long frameTime;
	/** 是否暂停 */
	private int pauseState = 0;
	/** 暂停或继续游戏转换时的遮罩 */
	private Image blackImage;

	private int spareCounter = 0;
	/** 暂停，继续游戏转换时的界面转换 */
	private boolean fadeActive = false;
	/**
	 * Counts the frames since play resumed, and fadeActive is cleared once this count reaches 40.
	 */
	private int fadeFrames = 0;

	private Image backBuffer;

	public static MusicPlayer midiPlayer;
	public static MusicPlayer mp3Player;

	public GameClient(ClientMIDlet midlet)
	{
		setFullScreenMode(true);

		//初始化背景
		backBuffer = Image.createImage(176, 208);

		//初始化当前要显示的游戏状态
		scene = new LogoScene();

		//加载暂停时的遮罩
		blackImage = ImageLoader.getImage("/black.png");

		//初始化音乐播放工厂
		midiPlayer = new MusicPlayer();
		//播放背景音乐sound
		midiPlayer.loadMidi("/sound.mid", 100);
		//播放mp3格式音乐 同上参数
		mp3Player = new MusicPlayer();
		mp3Player.loadMp3("/logo/sound1.mp3", 100);

		//查询是否支持触屏事件，结果未使用
		this.hasPointerMotionEvents();

	}

	protected final void paint(Graphics g)
	{
		g.setColor(0x0);
		g.fillRect(0, 0, 320, 240);

		Graphics bufferGraphics = backBuffer.getGraphics();
		scene.paint(bufferGraphics);

		g.setColor(0x0, 0x0, 0x0);
		g.fillRect(0, 0, 320, 240);

		// Anchor 20 is TOP|LEFT, so the buffer's top-left corner lands at (72,16).
		g.drawImage(backBuffer, 72, 16, 20);

		//如果游戏被暂停，显示暂停画面
		if (pauseState == 1)
		{
			g.drawImage(blackImage, 0, 0, 20);
			g.drawImage(blackImage, 0, 0, 20);
			g.setColor(255, 255, 255);
			g.drawString("游戏暂停中...", 120, 120, 17);
			g.drawString("按任意键继续游戏", 120, 160, 17);
		}
	}

	/**
	 * 开始主循环
	 */
	public final void startLoop()
	{
		loopThread = new Thread(this);
		loopThread.start();
	}

	/**
	 * 主循环
	 */
	public final void run()
	{
		for (Thread currentThread = Thread.currentThread();
				currentThread == loopThread;)
		{
			try
			{
				frameTime = System.currentTimeMillis();

				// While paused, any key resumes play and restarts the fade counter.
				if (pauseState == 1 && KeyState.consumeKey(~0))
				{
					pauseState = 0;
					fadeFrames = 0;
					fadeActive = true;
				}

				if (pauseState == 0)
				{
					scene.update();
				}

				if (fadeActive && ++fadeFrames >= 40)
				{
					fadeActive = false;
				}

				//刷新界面
				repaint();
				serviceRepaints();

				//循环时间
				frameTime = System.currentTimeMillis() - frameTime;
				if (frameTime < 50)
				{
					synchronized (this)
					{
						// Pads each frame to 50 ms, so a frame that took 12 ms then waits 38 ms,
						// while a frame that took 50 ms or more only yields.
						wait(50 - frameTime);
					}
				}
				else
				{
					Thread.yield();
				}
			}
			catch (Exception ex)
			{
				// Any exception, including an interrupted wait, skips the rest of the frame and
				// the loop goes on.
				continue;
			}
		}
	}

	/**
	 * 手动切换界面
	 */
	public static void setScene(Drawable scene)
	{
		GameClient.scene = scene;
	}

	/**
	 * 按键事件
	 */
	protected final void keyPressed(int keyCode)
	{
		int mappedCode = KeyState.keyToMask(keyCode);
		KeyState.held |= mappedCode;//持续地
		if ((keyCode = getGameAction(keyCode)) != 0)
		{
			mappedCode = KeyState.keyToMask(keyCode);
			KeyState.held |= mappedCode;
		}

		// justPressed takes the whole held set, so keys that are still held also count as newly
		// pressed.
		KeyState.justPressed = KeyState.held;
	}

	/**
	 * 释放键盘事件
	 */
	protected final void keyReleased(int keyCode)
	{
		int mappedCode = KeyState.keyToMask(keyCode);
		KeyState.held &= ~mappedCode;
		if ((keyCode = getGameAction(keyCode)) != 0)
		{
			mappedCode = KeyState.keyToMask(keyCode);
			KeyState.held &= ~mappedCode;
		}
	}

	/**
	 * 拖动事件
	 */
	protected final void pointerDragged(int x, int y)
	{
		/*
		 * @param x - 光标相对此 Canvas 坐标系统的 x 位置
		 * @param y - 光标相对此 Canvas 坐标系统的 y 位置
		 */
	}

	/**
	 * 按下事件
	 */
	protected final void pointerPressed(int x, int y)
	{
	}

	/**
	 * 放开事件
	 */
	protected final void pointerReleased(int x, int y)
	{
	}

	/**
	 * 后台模式
	 */
	public final void hideNotify()
	{
		// Hiding does not pause the game while a resume fade is still running.
		if (!fadeActive)
		{
			if (blackImage == null)
			{
				blackImage = ImageLoader.getImage("/black.png");
			}
			//音乐停止
			midiPlayer.stop();
			pauseState = 1;
		}
	}

	/**
	 * 从后台模式返回
	 */
	public final void showNotify()
	{
	}
}
