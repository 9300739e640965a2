package unnamed;

import bin.gameclient.ClientMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主Canvas类，处理渲染、输入和主循环
 * Handles rendering, input, and the main game loop for the application
 */
public final class GameCanvas extends Canvas implements Runnable {

    private static Scene scene;
    public boolean resumeMusic;
    public Image blackImage;
    public int pauseState = 0;
    public int framesSinceResume = 0;
    public boolean justResumed = false;
    public int firstPauseDone = 0;
    public static MusicPlayer musicPlayer;
    public static MusicPlayer soundPlayer;
    private long lastFrameTime;

    /**
     * Draw order matters: the scene first, then the pause overlay on top of it, then the black
     * bars last.
     */
    public final void paint(Graphics g) {
        scene.render(g);
        if (this.pauseState == 1) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image covers the screen from (0,
            // 0).
            g.drawImage(this.blackImage, 0, 0, 20);
            g.drawImage(this.blackImage, 0, 0, 20);
            g.setColor(255, 255, 255);
            // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so x 120 centres the text across the
            // 240-pixel play area.
            g.drawString("游戏暂停中...", 120, 120, 17);
            g.drawString("按任意键继续游戏", 120, 160, 17);
        }

        // The bars are painted last so nothing the scene draws beyond 240x320 stays visible.
        g.setColor(0x000000);
        // 用黑色条填充屏幕右侧和底部的空边
        g.fillRect(240, 0, 32, 320);
        g.fillRect(0, 320, 272, 16);
    }

    private Thread gameThread;

    /**
     * 构造GameCanvas实例
     * Constructs a GameCanvas instance
     *
     * @param midlet MIDlet实例引用
     */
    public GameCanvas(ClientMIDlet midlet) {
        this.setFullScreenMode(true);

        setScene(new SplashScreen());//加载启动画面

        this.blackImage = UiUtil.loadImage("/black.png");//加载
        // These players are static, so each new GameCanvas replaces the ones every other user
        // shares.
        this.musicPlayer = new MusicPlayer();
        this.musicPlayer.loadMidi("/sound.mid", 100);

        this.soundPlayer = new MusicPlayer();
        this.soundPlayer.loadMp3("/logo/sound1.mp3", 100);

        this.hasPointerMotionEvents();
    }

    /**
     * 启动游戏循环
     * Starts the game loop
     */
    public final void startLoop() {
        // run() keeps looping only while gameThread is the running thread, so calling this again
        // makes the previous loop stop after its current frame.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }


    /**
     * 游戏主循环
     * Main game loop
     */
    public final void run() {
        Thread thread = Thread.currentThread();
        while (thread == this.gameThread) {
            try {
                lastFrameTime = System.currentTimeMillis();

                // pauseState is set to 1 by hideNotify. The first pause is cleared at once without
                // a key. Later pauses wait for one of the listed keys.
                if (this.pauseState == 1) { //如果游戏暂停
                    // 第一次进入暂停时直接恢复
                    if (this.firstPauseDone == 0) {
                        this.firstPauseDone = 1;
                        this.pauseState = 0;
                        if (this.resumeMusic) {
                            MusicPlayer.enableMusic();
                        }
                        this.framesSinceResume = 0;
                        // Starting the 40-frame resume window keeps hideNotify from pausing again
                        // straight away.
                        this.justResumed = true;
                    } else if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.NUM0_PRESSED) || KeyState.consumeKey(KeyState.NUM1_PRESSED) || KeyState.consumeKey(KeyState.NUM2_PRESSED) || KeyState.consumeKey(KeyState.NUM3_PRESSED) || KeyState.consumeKey(KeyState.NUM4_PRESSED) || KeyState.consumeKey(KeyState.NUM5_PRESSED) || KeyState.consumeKey(KeyState.NUM6_PRESSED) || KeyState.consumeKey(KeyState.NUM7_PRESSED) || KeyState.consumeKey(KeyState.NUM8_PRESSED) || KeyState.consumeKey(KeyState.NUM9_PRESSED) || KeyState.consumeKey(KeyState.NUM0_PRESSED) || KeyState.consumeKey(KeyState.STAR_PRESSED) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED) || KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED) || KeyState.consumeKey(KeyState.UP_PRESSED) || KeyState.consumeKey(KeyState.DOWN_PRESSED) || KeyState.consumeKey(KeyState.LEFT_PRESSED) || KeyState.consumeKey(KeyState.RIGHT_PRESSED) || KeyState.consumeKey(KeyState.POUND_PRESSED)) {
                        this.pauseState = 0;
                        if (this.resumeMusic) {
                            MusicPlayer.enableMusic();
                        }
                        this.framesSinceResume = 0;
                        this.justResumed = true;
                    }
                }
                this.updateFrame();
                // lastFrameTime now holds how long this frame took, in milliseconds.
                this.lastFrameTime = System.currentTimeMillis() - this.lastFrameTime;
                // Each frame is padded to 50 ms, about 20 frames per second. For example, a 30 ms
                // frame waits 20 ms. Frames of 50 ms or more only yield.
                if (this.lastFrameTime < 50L) {
                    synchronized (this) {
                        this.wait(50L - this.lastFrameTime);
                        continue;
                    }
                }
                Thread.yield();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 处理一帧的更新
     * Executes the logic for one game frame
     */
    private void updateFrame() {
        // While paused, the scene is frozen but still repainted, so the pause overlay shows.
        if (this.pauseState == 0) { // 如果游戏没有暂停
            scene.update();
        }

        if (this.justResumed) {
            ++this.framesSinceResume;
            // 40 frames at 50 ms each is about 2 seconds.
            if (this.framesSinceResume >= 40) {
                this.justResumed = false;
            }
        }

        this.repaint();//刷新页面
        // This blocks until paint has run, so the next update never overlaps a pending paint.
        this.serviceRepaints();//立即处理重绘
    }

    public static void setScene(Scene newScene) {
        scene = newScene;
    }

    /**
     * Handles key press events
     * 处理按键按下事件
     *
     * @param keyCode 被按下的键码
     */
    public final void keyPressed(int keyCode) {
        // Both the raw key bit and its game-action bit are set, so either one can be tested.
        int mask = KeyState.keyToMask(keyCode);
        KeyState.held |= mask;
        int gameAction = this.getGameAction(keyCode);
        if (gameAction != 0) {
            int actionMask = KeyState.keyToMask(gameAction);
            KeyState.held |= actionMask;
        }
        // justPressed becomes every held bit, not only the key just pressed.
        KeyState.justPressed = KeyState.held;
    }

    /**
     * Handles key release events
     * 处理按键释放事件
     *
     * @param keyCode 被释放的键码
     */
    public final void keyReleased(int keyCode) {
        // Both bits are cleared on release. justPressed is left as it was.
        int mask = KeyState.keyToMask(keyCode);
        KeyState.held &= ~mask;
        int gameAction = this.getGameAction(keyCode);
        if (gameAction != 0) {
            int actionMask = KeyState.keyToMask(gameAction);
            KeyState.held &= ~actionMask;
        }
    }

    /**
     * Handles pointer press events (touch screen)
     * 处理指针按下事件（触摸屏）
     *
     * @param x 指针X坐标
     * @param y 指针Y坐标
     */
    public final void pointerPressed(int x, int y) {
    }

    /**
     * Handles pointer drag events (touch screen)
     * 处理指针拖动事件（触摸屏）
     *
     * @param x 指针X坐标
     * @param y 指针Y坐标
     */
    public final void pointerDragged(int x, int y) {
    }

    /**
     * Handles pointer release events (touch screen)
     * 处理指针释放事件（触摸屏）
     *
     * @param x 指针X坐标
     * @param y 指针Y坐标
     */
    public final void pointerReleased(int x, int y) {
    }

    /**
     * 当Canvas被隐藏时调用
     * Called when the Canvas is hidden
     */
    public final void hideNotify() {
        // A hide during the resume window is ignored. The image is loaded here because paint draws
        // it whenever pauseState is 1.
        if (!this.justResumed) {
            if (this.blackImage == null) {
                this.blackImage = UiUtil.loadImage("/black.png");
            }
            musicPlayer.stop();
            this.pauseState = 1;
        }
    }

    /**
     * 当Canvas变为可见时调用
     * Called when the Canvas is shown
     */
    public final void showNotify() {
    }
}
