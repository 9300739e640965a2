/*
 * MIDlet entry point: the constructor runs Bootstrap.init, records itself in instance, creates the
 * shared GameCanvas only if none exists yet and shows it; startApp starts the canvas loop, and
 * quit runs destroyApp then notifyDestroyed.
 */
package bin.gameclient;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Bootstrap;
import unnamed.GameCanvas;

/**
 * 游戏启动入口。
 * 负责初始化画布并将其显示出来。
 */
public class ClientMIDlet extends MIDlet {
	private static Display display;
	public static GameCanvas canvas;
	public static ClientMIDlet instance;

	public ClientMIDlet(){
		// 先完成全局初始化，再创建Display和GameCanvas。
		Bootstrap.init();
		instance = this;

		display = Display.getDisplay(this);

		// canvas is static, so a second construction reuses the first canvas and does not call
		// setCurrent again.
		if(canvas == null){
			canvas = new GameCanvas(this);

			display.setCurrent(canvas);
		}
	}

	public void startApp() throws MIDletStateChangeException {
		canvas.startLoop();
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {

	}

	public final void quit() {
		try{
			destroyApp(true);
			notifyDestroyed();
		}catch(MIDletStateChangeException ex){
			ex.printStackTrace();
		}
	}
}
