/*
 * Animates a title screen with a scrolling background, drifting clouds and two flocks of flapping
 * birds, and leaves for the main menu on a key press. The scene has two states: state 0 draws a
 * loading screen and waits until GameData.fadingIn is false, then loads every image and builds all
 * sprite data in one call; state 1 advances and draws the animation on each tick. Clouds and both
 * flocks keep their positions in int rows inside shared arrays and share one Random. Both flocks
 * also share the birdY scratch value. Each update step moves its objects and, once they have left
 * the visible area, respawns them at a random edge.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene driven through update() and render(); neither method touches sprite arrays until
 * loadResources has moved state to 1, because before then the arrays and the Random are still
 * null.
 */
public final class BirdScene extends Scene {
    /**
     * 0 while waiting to load (loading screen), 1 once images and sprite data are ready; other
     * values draw and update nothing.
     */
    public int state;
    public Image imgBackground;
    public Image imgBirdSmall;
    public Image imgBirdMedium;
    public Image imgBirdLarge;
    public Image imgCloud1;
    public Image imgCloud2;
    public Image imgCloud3;
    public Image imgCloud4;
    public Image imgStartText;
    /**
     * Row count of birdData and birdData2; the init and respawn code writes rows 0 to 6 by fixed
     * index, so a value below 7 would throw and rows past 6 would keep x and y at 0.
     */
    public int birdNum;
    /**
     * Flight direction of the first flock: 0 means x grows by moveX each tick and sprites are
     * drawn unmirrored, 1 means x shrinks and sprites are drawn mirrored.
     */
    public int birdDir;
    /**
     * Base height for a flock's formation, rewritten before each flock is placed; the second flock
     * overwrites the value the first flock used, so it only holds meaning during a placement.
     */
    public int birdY;
    /**
     * Horizontal pixels per tick for the first flock, drawn in 2 to 5 by abs(n) % 4 + 2.
     */
    public int moveX;
    /**
     * Upward pixels per tick for the first flock; the retry loop only accepts 1 out of abs(n) % 2,
     * so flocks always climb by 1 pixel.
     */
    public int moveY;
    /**
     * Background offset, advanced by updateGame and wrapped at 414 to match the spacing of the two
     * background copies.
     */
    public int scrollX;
    // per cloud: x, y, horizontal speed, image variant (0 or 1)
    public int[][] cloudData;
    /**
     * Number of cloud rows in cloudData; each row also yields one companion image in
     * drawCloudLayer.
     */
    public int cloudNum;
    // per bird: x, y, size (0-2), animation frame (0-7)
    public int[][] birdData;
    /**
     * Second flock with the same row layout as birdData, steered by birdDir2, moveX2 and moveY2
     * instead.
     */
    public int[][] birdData2;
    /**
     * Single source of randomness for clouds and both flocks, created in initClouds, so that call
     * must run before either flock is placed.
     */
    public Random rnd;
    /**
     * Tick counter that wraps to 0 after 999.
     */
    public int time;
    /**
     * Direction of the second flock, with the same meaning as birdDir.
     */
    public int birdDir2;
    public int moveX2;
    public int moveY2;

    public BirdScene() {
        this.state = 0;
        this.birdNum = 7;
        this.birdDir = 1;
        this.birdY = 0;
        this.moveX = 0;
        this.moveY = 0;
        this.scrollX = 0;
        this.cloudNum = 5;
        this.time = 0;
        this.birdDir2 = 0;
        this.moveX2 = 0;
        this.moveY2 = 0;
        return;
    }

    /**
     * Draws only the loading screen until resources are ready, so no image field is read while
     * still null.
     */
    public final void render(final Graphics g) {
        switch (this.state) {
            case 0: {
                GameData.drawLoading(g);
                return;
            }
            case 1: {
                this.drawScene(g);
                break;
            }
            default: {
            }
        }
    }

    /**
     * Applies the current music setting on every tick, before any state work.
     */
    public final void update() {
        MusicPlayer.applyMusicSetting();
        switch (this.state) {
            case 0: {
                // Loading waits until the fade-in has finished, then runs once; loadResources sets
                // state to 1, so it is not repeated on the next tick.
                if (!GameData.fadingIn) {
                    this.loadResources();
                    break;
                }
                break;
            }
            case 1: {
                this.updateGame();
                break;
            }
        }
    }

    /**
     * Loads the nine images, then builds clouds before birds because initClouds creates the Random
     * that both flock initialisers use. Pending key presses are cleared before entering state 1,
     * so a key held during loading does not skip the title straight away.
     */
    private void loadResources() {
        this.imgBackground = UiUtil.loadImage("/beginBack.png");
        this.imgBirdSmall = UiUtil.loadImage("/bird0.png");
        this.imgBirdMedium = UiUtil.loadImage("/bird1.png");
        this.imgBirdLarge = UiUtil.loadImage("/bird2.png");
        this.imgCloud1 = UiUtil.loadImage("/yuncai1.png");
        this.imgCloud2 = UiUtil.loadImage("/yuncai2.png");
        this.imgCloud3 = UiUtil.loadImage("/yuncai3.png");
        this.imgCloud4 = UiUtil.loadImage("/yuncai4.png");
        this.imgStartText = UiUtil.loadImage("/beginString.png");
        this.initClouds();
        this.initBirds();
        this.initSecondBirds();
        KeyState.reset();
        this.state = 1;
    }

    /**
     * Drops back to state 0 and asks for a garbage collection before the scene is replaced, so a
     * reused instance would reload its resources.
     */
    private void resetState() {
        System.gc();
        this.state = 0;
    }

    /**
     * Places the first flock in a fixed V-like formation just past one edge, heading inward. Bird
     * 0 leads and the others trail in columns about 17 px apart.
     */
    private void initBirds() {
        this.birdData = new int[this.birdNum][4];
        // 0 enters from the left edge moving right, 1 enters from the right edge moving left.
        this.birdDir = Math.abs(this.rnd.nextInt()) % 2;
        // The signed remainder of nextInt() % 25 lies in -24..24, so birdY falls in 216..264.
        this.birdY = 240 + this.rnd.nextInt() % 25;
        do {
            this.moveX = Math.abs(this.rnd.nextInt()) % 4 + 2;
        } while (this.moveX == 0);
        do {
            this.moveY = Math.abs(this.rnd.nextInt()) % 2;
        } while (this.moveY == 0);
        // Left entry: bird 0 sits at x -20, which the visibility test still counts as off screen.
        // Birds 1 and 2 trail at -37..-39, birds 3 and 4 at -54..-56, bird 5 at -71..-73 and bird
        // 6 at -88..-90.
        if (this.birdDir == 0) {
            this.birdData[0][0] = -20;
            // Leader height is birdY plus 0..139, so with birdY 240 and a remainder of 100 it
            // starts at 340, below the 320 limit.
            this.birdData[0][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 140;
            this.birdData[1][0] = -37 - Math.abs(this.rnd.nextInt()) % 3;
            // Bird 1 sits 9..17 px below birdY and bird 2 9..17 px above, for example birdY 240
            // with remainder 5 gives 254 and 226.
            this.birdData[1][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 + 9;
            this.birdData[2][0] = -37 - Math.abs(this.rnd.nextInt()) % 3;
            this.birdData[2][1] = this.birdY - Math.abs(this.rnd.nextInt()) % 9 - 9;
            this.birdData[3][0] = -54 - Math.abs(this.rnd.nextInt()) % 3;
            this.birdData[3][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 + 9;
            this.birdData[5][0] = -71 - Math.abs(this.rnd.nextInt()) % 3;
            this.birdData[5][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 - 9;
            this.birdData[4][0] = -54 - Math.abs(this.rnd.nextInt()) % 3;
            // birdY + 15 - r - 9 with r in 0..8 puts bird 4 between birdY - 2 and birdY + 6.
            this.birdData[4][1] = this.birdY + 15 - Math.abs(this.rnd.nextInt()) % 9 - 9;
            this.birdData[6][0] = -88 - Math.abs(this.rnd.nextInt()) % 3;
            this.birdData[6][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 - 9;
            // Each bird gets its own size 0..2 and a random starting frame 0..7, so wing beats in
            // a flock are out of phase.
            for (int i = 0; i < this.birdNum; ++i) {
                this.birdData[i][2] = Math.abs(this.rnd.nextInt()) % 3;
                this.birdData[i][3] = Math.abs(this.rnd.nextInt()) % 8;
            }
        }
        if (this.birdDir == 1) {
            // Right entry mirrors the left one: the leader starts at 240 and trailing birds sit at
            // 257..259, 274..276, 291..293 and 308..310.
            this.birdData[0][0] = 240;
            this.birdData[0][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 140;
            this.birdData[1][0] = 257 + Math.abs(this.rnd.nextInt()) % 3;
            this.birdData[1][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 + 9;
            this.birdData[2][0] = 257 + Math.abs(this.rnd.nextInt()) % 3;
            this.birdData[2][1] = this.birdY - Math.abs(this.rnd.nextInt()) % 9 - 9;
            this.birdData[3][0] = 274 + Math.abs(this.rnd.nextInt()) % 3;
            this.birdData[3][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 + 9;
            this.birdData[5][0] = 291 + Math.abs(this.rnd.nextInt()) % 3;
            this.birdData[5][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 - 9;
            this.birdData[4][0] = 274 + Math.abs(this.rnd.nextInt()) % 3;
            this.birdData[4][1] = this.birdY + 15 - Math.abs(this.rnd.nextInt()) % 9 - 9;
            this.birdData[6][0] = 308 + Math.abs(this.rnd.nextInt()) % 3;
            this.birdData[6][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 - 9;
            for (int i = 0; i < this.birdNum; ++i) {
                this.birdData[i][2] = Math.abs(this.rnd.nextInt()) % 3;
                this.birdData[i][3] = Math.abs(this.rnd.nextInt()) % 8;
            }
        }
    }

    /**
     * Moves every bird of the first flock, advances its frame, and re-places the whole flock only
     * when no bird is inside the visible area.
     */
    private void updateBirds() {
        for (int i = 0; i < this.birdNum; ++i) {
            if (this.birdDir == 0) {
                this.birdData[i][0] += this.moveX;
            } else {
                this.birdData[i][0] -= this.moveX;
            }
            this.birdData[i][1] -= this.moveY;
            // Frames cycle 0..7; the reset at 8 keeps the frame index inside the 8 cells that
            // drawBirds reads from each sheet.
            ++this.birdData[i][3];
            if (this.birdData[i][3] == 8) {
                this.birdData[i][3] = 0;
            }
        }
        // respawn the flock once every bird has left the screen
        boolean allOffScreen = true;
        for (int i = 0; i < this.birdNum; ++i) {
            // A bird counts as visible only with x strictly between -20 and 240 and y strictly
            // between 0 and 320; one visible bird is enough to stop the respawn.
            if (this.birdData[i][0] < 240 && this.birdData[i][0] > -20 && this.birdData[i][1] < 320 && this.birdData[i][1] > 0) {
                allOffScreen = false;
            }
        }
        // Same placement as initBirds, redone with fresh direction, speed, height, sizes and
        // frames, reusing the existing birdData rows.
        if (allOffScreen) {
            this.birdDir = Math.abs(this.rnd.nextInt()) % 2;
            this.birdY = 240 + this.rnd.nextInt() % 25;
            do {
                this.moveX = Math.abs(this.rnd.nextInt()) % 4 + 2;
            } while (this.moveX == 0);
            do {
                this.moveY = Math.abs(this.rnd.nextInt()) % 2;
            } while (this.moveY == 0);
            if (this.birdDir == 0) {
                this.birdData[0][0] = -20;
                this.birdData[0][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 140;
                this.birdData[1][0] = -37 - Math.abs(this.rnd.nextInt()) % 3;
                this.birdData[1][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 + 9;
                this.birdData[2][0] = -37 - Math.abs(this.rnd.nextInt()) % 3;
                this.birdData[2][1] = this.birdY - Math.abs(this.rnd.nextInt()) % 9 - 9;
                this.birdData[3][0] = -54 - Math.abs(this.rnd.nextInt()) % 3;
                this.birdData[3][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 + 9;
                this.birdData[5][0] = -71 - Math.abs(this.rnd.nextInt()) % 3;
                this.birdData[5][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 - 9;
                this.birdData[4][0] = -54 - Math.abs(this.rnd.nextInt()) % 3;
                this.birdData[4][1] = this.birdY + 15 - Math.abs(this.rnd.nextInt()) % 9 - 9;
                this.birdData[6][0] = -88 - Math.abs(this.rnd.nextInt()) % 3;
                this.birdData[6][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 - 9;
                for (int i = 0; i < this.birdNum; ++i) {
                    this.birdData[i][2] = Math.abs(this.rnd.nextInt()) % 3;
                    this.birdData[i][3] = Math.abs(this.rnd.nextInt()) % 8;
                }
            }
            if (this.birdDir == 1) {
                this.birdData[0][0] = 240;
                this.birdData[0][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 140;
                this.birdData[1][0] = 257 + Math.abs(this.rnd.nextInt()) % 3;
                this.birdData[1][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 + 9;
                this.birdData[2][0] = 257 + Math.abs(this.rnd.nextInt()) % 3;
                this.birdData[2][1] = this.birdY - Math.abs(this.rnd.nextInt()) % 9 - 9;
                this.birdData[3][0] = 274 + Math.abs(this.rnd.nextInt()) % 3;
                this.birdData[3][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 + 9;
                this.birdData[5][0] = 291 + Math.abs(this.rnd.nextInt()) % 3;
                this.birdData[5][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 - 9;
                this.birdData[4][0] = 274 + Math.abs(this.rnd.nextInt()) % 3;
                this.birdData[4][1] = this.birdY + 15 - Math.abs(this.rnd.nextInt()) % 9 - 9;
                this.birdData[6][0] = 308 + Math.abs(this.rnd.nextInt()) % 3;
                this.birdData[6][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 - 9;
                for (int i = 0; i < this.birdNum; ++i) {
                    this.birdData[i][2] = Math.abs(this.rnd.nextInt()) % 3;
                    this.birdData[i][3] = Math.abs(this.rnd.nextInt()) % 8;
                }
            }
        }
    }

    /**
     * Picks the sprite sheet by bird size and mirrors it for left-moving flocks; sizes outside
     * 0..2 draw nothing.
     */
    private void drawBirds(final Graphics g) {
        for (int i = 0; i < this.birdNum; ++i) {
            if (this.birdData[i][2] == 0) {
                if (this.birdDir == 0) {
                    // Frame f of the small sheet is the 8x7 cell at y = f * 7, so frame 5 starts
                    // at y 35; transform 0 is Sprite.TRANS_NONE, 2 is Sprite.TRANS_MIRROR,
                    // anchor 20 is TOP | LEFT.
                    g.drawRegion(this.imgBirdSmall, 0, this.birdData[i][3] * 7, 8, 7, 0, this.birdData[i][0], this.birdData[i][1], 20);
                } else {
                    g.drawRegion(this.imgBirdSmall, 0, this.birdData[i][3] * 7, 8, 7, 2, this.birdData[i][0], this.birdData[i][1], 20);
                }
            } else if (this.birdData[i][2] == 1) {
                if (this.birdDir == 0) {
                    // Medium frames are 12x11 cells stacked vertically, so frame 3 starts at y 33.
                    g.drawRegion(this.imgBirdMedium, 0, this.birdData[i][3] * 11, 12, 11, 0, this.birdData[i][0], this.birdData[i][1], 20);
                } else {
                    g.drawRegion(this.imgBirdMedium, 0, this.birdData[i][3] * 11, 12, 11, 2, this.birdData[i][0], this.birdData[i][1], 20);
                }
            } else if (this.birdData[i][2] == 2) {
                if (this.birdDir == 0) {
                    // Large frames are 16x14 cells, so frame 7 starts at y 98, and the sheet needs
                    // 8 cells (112 px) of height.
                    g.drawRegion(this.imgBirdLarge, 0, this.birdData[i][3] * 14, 16, 14, 0, this.birdData[i][0], this.birdData[i][1], 20);
                } else {
                    g.drawRegion(this.imgBirdLarge, 0, this.birdData[i][3] * 14, 16, 14, 2, this.birdData[i][0], this.birdData[i][1], 20);
                }
            }
        }
    }

    /**
     * Creates the Random and gives each cloud a random x in 0..239, a y in 30..229, a nonzero
     * speed and an image variant. The console lines only mark progress.
     */
    private void initClouds() {
        this.rnd = new Random();
        System.out.println("111111111");
        this.cloudData = new int[this.cloudNum][4];
        for (int i = 0; i < this.cloudNum; ++i) {
            System.out.println("3");
            this.cloudData[i][0] = Math.abs(this.rnd.nextInt()) % 240;
            System.out.println("4");
            this.cloudData[i][1] = 30 + Math.abs(this.rnd.nextInt()) % 200;
            System.out.println("5");
            // The signed remainder gives -2..2, and the loop below rejects 0, so initial speeds
            // are ±1 or ±2 and clouds start drifting either way.
            this.cloudData[i][2] = this.rnd.nextInt() % 3;
            System.out.println("6");
            this.cloudData[i][3] = Math.abs(this.rnd.nextInt()) % 2;
            System.out.println("7");
            while (this.cloudData[i][2] == 0) {
                this.cloudData[i][2] = this.rnd.nextInt() % 3;
            }
            System.out.println("111111111");
        }
        System.out.println("222222");
    }

    /**
     * Moves every cloud by its speed, then respawns any cloud that has left the screen. Variant 0
     * is tested against imgCloud1's width and variant 1 against imgCloud2's width.
     */
    private void updateClouds() {
        for (int i = 0; i < this.cloudNum; ++i) {
            this.cloudData[i][0] += this.cloudData[i][2];
        }
        for (int i = 0; i < this.cloudNum; ++i) {
            if (this.cloudData[i][3] == 0) {
                // Off-screen means fully past the left edge by the width of imgCloud1, or strictly
                // past x 240; a cloud respawned at 240 is therefore not caught again on the next
                // pass.
                if (this.cloudData[i][0] + this.imgCloud1.getWidth() < 0 || this.cloudData[i][0] > 240) {
                    // Side 0 respawns just left of the screen at x -100 with a rightward speed;
                    // side 1 respawns at x 240 with a leftward speed.
                    final int side = Math.abs(this.rnd.nextInt()) % 2;
                    if (side == 0) {
                        this.cloudData[i][0] = -100;
                    } else {
                        this.cloudData[i][0] = 240;
                    }
                    this.cloudData[i][1] = 30 + Math.abs(this.rnd.nextInt()) % 200;
                    do {
                        // The retry keeps a speed of magnitude 1 or 2; the sign is then forced by
                        // the side so the cloud always moves into the screen.
                        this.cloudData[i][2] = this.rnd.nextInt() % 3;
                    } while (this.cloudData[i][2] == 0);
                    if (side == 0) {
                        this.cloudData[i][2] = Math.abs(this.cloudData[i][2]);
                    } else {
                        this.cloudData[i][2] = -Math.abs(this.cloudData[i][2]);
                    }
                    // The variant is redrawn, so a cloud can switch between imgCloud1 and
                    // imgCloud2 images at respawn.
                    this.cloudData[i][3] = Math.abs(this.rnd.nextInt()) % 2;
                }
            } else if (this.cloudData[i][0] + this.imgCloud2.getWidth() < 0 || this.cloudData[i][0] > 240) {
                final int side = Math.abs(this.rnd.nextInt()) % 2;
                if (side == 0) {
                    this.cloudData[i][0] = -100;
                } else {
                    this.cloudData[i][0] = 240;
                }
                this.cloudData[i][1] = 30 + Math.abs(this.rnd.nextInt()) % 200;
                // The abs first pick gives 0..2, and the loop only replaces a 0 with a signed
                // value, so after the sign step the speed is again ±1 or ±2.
                this.cloudData[i][2] = Math.abs(this.rnd.nextInt()) % 3;
                while (this.cloudData[i][2] == 0) {
                    this.cloudData[i][2] = this.rnd.nextInt() % 3;
                }
                if (side == 0) {
                    this.cloudData[i][2] = Math.abs(this.cloudData[i][2]);
                } else {
                    this.cloudData[i][2] = -Math.abs(this.cloudData[i][2]);
                }
                this.cloudData[i][3] = Math.abs(this.rnd.nextInt()) % 2;
            }
        }
    }

    /**
     * Draws the front cloud images at the cloud positions, choosing the image by each row's
     * variant.
     */
    private void drawClouds(final Graphics g) {
        for (int i = 0; i < this.cloudNum; ++i) {
            if (this.cloudData[i][3] == 0) {
                g.drawImage(this.imgCloud1, this.cloudData[i][0], this.cloudData[i][1], 20);
            } else {
                g.drawImage(this.imgCloud2, this.cloudData[i][0], this.cloudData[i][1], 20);
            }
        }
    }

    /**
     * Draws the rear cloud images shifted 20 px right and 40 px down from each cloud. They share
     * cloudData, so each one moves in step with its front cloud.
     */
    private void drawCloudLayer(final Graphics g) {
        for (int i = 0; i < this.cloudNum; ++i) {
            if (this.cloudData[i][3] == 0) {
                g.drawImage(this.imgCloud3, this.cloudData[i][0] + 20, this.cloudData[i][1] + 40, 20);
            } else {
                g.drawImage(this.imgCloud4, this.cloudData[i][0] + 20, this.cloudData[i][1] + 40, 20);
            }
        }
    }

    private void drawScene(final Graphics g) {
        // Two copies 414 px apart scroll left 1 px per tick; scrollX wraps at 414, at which point
        // the second copy's position becomes the first's.
        g.drawImage(this.imgBackground, 0 - this.scrollX, 0, 20);
        g.drawImage(this.imgBackground, 414 - this.scrollX, 0, 20);
        // Layering is back to front: rear clouds, first flock, second flock, then front clouds, so
        // birds appear between the two cloud layers.
        this.drawCloudLayer(g);
        this.drawBirds(g);
        this.drawSecondBirds(g);
        this.drawClouds(g);
        // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so the title image and the prompt below
        // are centred on x 120.
        g.drawImage(this.imgStartText, 120, 20, 17);
        g.setColor(255, 0, 0);
        // The prompt is drawn in red at y 260, using the colour just set.
        g.drawString("\u6309\u4efb\u610f\u952e\u5f00\u59cb\u6e38\u620f", 120, 260, 17);
    }

    /**
     * Advances one frame of the title animation, then checks for a key to leave the title screen.
     */
    private void updateGame() {
        ++this.time;
        if (this.time >= 1000) {
            this.time = 0;
        }
        ++this.scrollX;
        if (this.scrollX >= 414) {
            this.scrollX = 0;
        }
        // Clouds update before birds; the two flocks are independent, but they share rnd and
        // birdY.
        this.updateClouds();
        this.updateBirds();
        this.updateSecondBirds();
        // Any one of the listed keys leaves the screen. Because || stops at the first true call,
        // only the first pressed key in this order is consumed and later ones stay pending.
        if (KeyState.consumeKey(16416) || KeyState.consumeKey(KeyState.LEFT_SOFT_PRESSED) || KeyState.consumeKey(KeyState.RIGHT_SOFT_PRESSED) || KeyState.consumeKey(1028) || KeyState.consumeKey(2304) || KeyState.consumeKey(4112) || KeyState.consumeKey(8256) || KeyState.consumeKey(KeyState.NUM1_PRESSED) || KeyState.consumeKey(KeyState.NUM3_PRESSED) || KeyState.consumeKey(KeyState.NUM7_PRESSED) || KeyState.consumeKey(KeyState.NUM9_PRESSED)) {
            this.resetState();
            // The scene is reset before the menu replaces it, so its state is 0 again if this
            // instance is shown later.
            GameCanvas.setScene(new MainMenuScreen());
        }
    }

    /**
     * Places the second flock exactly as initBirds places the first, using birdData2, birdDir2,
     * moveX2 and moveY2. It overwrites birdY, so it must run after initBirds has finished with
     * that value.
     */
    private void initSecondBirds() {
        this.birdData2 = new int[this.birdNum][4];
        this.birdDir2 = Math.abs(this.rnd.nextInt()) % 2;
        this.birdY = 240 + this.rnd.nextInt() % 25;
        do {
            this.moveX2 = Math.abs(this.rnd.nextInt()) % 4 + 2;
        } while (this.moveX2 == 0);
        do {
            this.moveY2 = Math.abs(this.rnd.nextInt()) % 2;
        } while (this.moveY2 == 0);
        if (this.birdDir2 == 0) {
            this.birdData2[0][0] = -20;
            this.birdData2[0][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 140;
            this.birdData2[1][0] = -37 - Math.abs(this.rnd.nextInt()) % 3;
            this.birdData2[1][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 + 9;
            this.birdData2[2][0] = -37 - Math.abs(this.rnd.nextInt()) % 3;
            this.birdData2[2][1] = this.birdY - Math.abs(this.rnd.nextInt()) % 9 - 9;
            this.birdData2[3][0] = -54 - Math.abs(this.rnd.nextInt()) % 3;
            this.birdData2[3][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 + 9;
            this.birdData2[5][0] = -71 - Math.abs(this.rnd.nextInt()) % 3;
            this.birdData2[5][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 - 9;
            this.birdData2[4][0] = -54 - Math.abs(this.rnd.nextInt()) % 3;
            this.birdData2[4][1] = this.birdY + 15 - Math.abs(this.rnd.nextInt()) % 9 - 9;
            this.birdData2[6][0] = -88 - Math.abs(this.rnd.nextInt()) % 3;
            this.birdData2[6][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 - 9;
            for (int i = 0; i < this.birdNum; ++i) {
                this.birdData2[i][2] = Math.abs(this.rnd.nextInt()) % 3;
                this.birdData2[i][3] = Math.abs(this.rnd.nextInt()) % 8;
            }
        }
        if (this.birdDir2 == 1) {
            this.birdData2[0][0] = 240;
            this.birdData2[0][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 140;
            this.birdData2[1][0] = 257 + Math.abs(this.rnd.nextInt()) % 3;
            this.birdData2[1][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 + 9;
            this.birdData2[2][0] = 257 + Math.abs(this.rnd.nextInt()) % 3;
            this.birdData2[2][1] = this.birdY - Math.abs(this.rnd.nextInt()) % 9 - 9;
            this.birdData2[3][0] = 274 + Math.abs(this.rnd.nextInt()) % 3;
            this.birdData2[3][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 + 9;
            this.birdData2[5][0] = 291 + Math.abs(this.rnd.nextInt()) % 3;
            this.birdData2[5][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 - 9;
            this.birdData2[4][0] = 274 + Math.abs(this.rnd.nextInt()) % 3;
            this.birdData2[4][1] = this.birdY + 15 - Math.abs(this.rnd.nextInt()) % 9 - 9;
            this.birdData2[6][0] = 308 + Math.abs(this.rnd.nextInt()) % 3;
            this.birdData2[6][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 - 9;
            for (int i = 0; i < this.birdNum; ++i) {
                this.birdData2[i][2] = Math.abs(this.rnd.nextInt()) % 3;
                this.birdData2[i][3] = Math.abs(this.rnd.nextInt()) % 8;
            }
        }
    }

    /**
     * Moves and respawns the second flock exactly as updateBirds does the first, and uses the same
     * visible-area test.
     */
    private void updateSecondBirds() {
        for (int i = 0; i < this.birdNum; ++i) {
            if (this.birdDir2 == 0) {
                this.birdData2[i][0] += this.moveX2;
            } else {
                this.birdData2[i][0] -= this.moveX2;
            }
            this.birdData2[i][1] -= this.moveY2;
            ++this.birdData2[i][3];
            if (this.birdData2[i][3] == 8) {
                this.birdData2[i][3] = 0;
            }
        }
        // respawn the flock once every bird has left the screen
        boolean allOffScreen = true;
        for (int i = 0; i < this.birdNum; ++i) {
            if (this.birdData2[i][0] < 240 && this.birdData2[i][0] > -20 && this.birdData2[i][1] < 320 && this.birdData2[i][1] > 0) {
                allOffScreen = false;
            }
        }
        if (allOffScreen) {
            this.birdDir2 = Math.abs(this.rnd.nextInt()) % 2;
            // Unlike the first flock, a respawned second flock starts higher: 160 + nextInt() % 60
            // gives a birdY in 101..219.
            this.birdY = 160 + this.rnd.nextInt() % 60;
            do {
                this.moveX2 = Math.abs(this.rnd.nextInt()) % 4 + 2;
            } while (this.moveX2 == 0);
            do {
                this.moveY2 = Math.abs(this.rnd.nextInt()) % 2;
            } while (this.moveY2 == 0);
            if (this.birdDir2 == 0) {
                this.birdData2[0][0] = -20;
                this.birdData2[0][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 140;
                this.birdData2[1][0] = -37 - Math.abs(this.rnd.nextInt()) % 3;
                this.birdData2[1][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 + 9;
                this.birdData2[2][0] = -37 - Math.abs(this.rnd.nextInt()) % 3;
                this.birdData2[2][1] = this.birdY - Math.abs(this.rnd.nextInt()) % 9 - 9;
                this.birdData2[3][0] = -54 - Math.abs(this.rnd.nextInt()) % 3;
                this.birdData2[3][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 + 9;
                this.birdData2[5][0] = -71 - Math.abs(this.rnd.nextInt()) % 3;
                this.birdData2[5][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 - 9;
                this.birdData2[4][0] = -54 - Math.abs(this.rnd.nextInt()) % 3;
                this.birdData2[4][1] = this.birdY + 15 - Math.abs(this.rnd.nextInt()) % 9 - 9;
                this.birdData2[6][0] = -88 - Math.abs(this.rnd.nextInt()) % 3;
                this.birdData2[6][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 - 9;
                for (int i = 0; i < this.birdNum; ++i) {
                    this.birdData2[i][2] = Math.abs(this.rnd.nextInt()) % 3;
                    this.birdData2[i][3] = Math.abs(this.rnd.nextInt()) % 8;
                }
            }
            if (this.birdDir2 == 1) {
                this.birdData2[0][0] = 240;
                this.birdData2[0][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 140;
                this.birdData2[1][0] = 257 + Math.abs(this.rnd.nextInt()) % 3;
                this.birdData2[1][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 + 9;
                this.birdData2[2][0] = 257 + Math.abs(this.rnd.nextInt()) % 3;
                this.birdData2[2][1] = this.birdY - Math.abs(this.rnd.nextInt()) % 9 - 9;
                this.birdData2[3][0] = 274 + Math.abs(this.rnd.nextInt()) % 3;
                this.birdData2[3][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 + 9;
                this.birdData2[5][0] = 291 + Math.abs(this.rnd.nextInt()) % 3;
                this.birdData2[5][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 - 9;
                this.birdData2[4][0] = 274 + Math.abs(this.rnd.nextInt()) % 3;
                this.birdData2[4][1] = this.birdY + 15 - Math.abs(this.rnd.nextInt()) % 9 - 9;
                this.birdData2[6][0] = 308 + Math.abs(this.rnd.nextInt()) % 3;
                this.birdData2[6][1] = this.birdY + Math.abs(this.rnd.nextInt()) % 9 - 9;
                for (int i = 0; i < this.birdNum; ++i) {
                    this.birdData2[i][2] = Math.abs(this.rnd.nextInt()) % 3;
                    this.birdData2[i][3] = Math.abs(this.rnd.nextInt()) % 8;
                }
            }
        }
    }

    /**
     * Draws the second flock with the same sheets, cell sizes and mirroring rule as drawBirds,
     * keyed on birdDir2.
     */
    private void drawSecondBirds(final Graphics g) {
        for (int i = 0; i < this.birdNum; ++i) {
            if (this.birdData2[i][2] == 0) {
                if (this.birdDir2 == 0) {
                    g.drawRegion(this.imgBirdSmall, 0, this.birdData2[i][3] * 7, 8, 7, 0, this.birdData2[i][0], this.birdData2[i][1], 20);
                } else {
                    g.drawRegion(this.imgBirdSmall, 0, this.birdData2[i][3] * 7, 8, 7, 2, this.birdData2[i][0], this.birdData2[i][1], 20);
                }
            } else if (this.birdData2[i][2] == 1) {
                if (this.birdDir2 == 0) {
                    g.drawRegion(this.imgBirdMedium, 0, this.birdData2[i][3] * 11, 12, 11, 0, this.birdData2[i][0], this.birdData2[i][1], 20);
                } else {
                    g.drawRegion(this.imgBirdMedium, 0, this.birdData2[i][3] * 11, 12, 11, 2, this.birdData2[i][0], this.birdData2[i][1], 20);
                }
            } else if (this.birdData2[i][2] == 2) {
                if (this.birdDir2 == 0) {
                    g.drawRegion(this.imgBirdLarge, 0, this.birdData2[i][3] * 14, 16, 14, 0, this.birdData2[i][0], this.birdData2[i][1], 20);
                } else {
                    g.drawRegion(this.imgBirdLarge, 0, this.birdData2[i][3] * 14, 16, 14, 2, this.birdData2[i][0], this.birdData2[i][1], 20);
                }
            }
        }
    }
}
