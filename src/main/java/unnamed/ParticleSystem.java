/*
 * Animates up to 200 particles stored as rows of 13 ints, each flying out in a short burst and
 * then homing in on a destination. init must run first: it allocates the zeroed rows and loads six
 * images, one per type. spawn claims the first inactive row and gives it a random burst velocity.
 * Each update moves every active row, first by the decaying burst and then by a homing velocity
 * computed once toward the destination. On arrival it frees the row and steps down a BattleScreen
 * counter for the row's target and type, and draw paints the active rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ParticleSystem {
    public int[][] particles; // [200][x, y, type, active, destX, destY, velX, velY, targetIdx, startVX, startVY, ticks, aimed]
    /**
     * Six images indexed by particle type, so type must be 0 to 5 when drawn.
     */
    public Image[] particleImages;

    public final void init() {
        this.particles = new int[200][13];
        for (int i = 0; i < 200; i++) {
            for (int j = 0; j < 13; j++) {
                this.particles[i][j] = 0;
            }
        }
        this.particleImages = new Image[6];
        for (int i = 0; i < this.particleImages.length; i++) {
            this.particleImages[i] = UiUtil.loadImage(new StringBuffer().append("/lizi").append(i).append(".png").toString());
        }
    }

    public final void update() {
        int base;
        int addend;
        int subtrahend;
        for (int i = 0; i < 200; i++) {
            if (this.particles[i][3] == 1) {
                // Homing starts as soon as either burst component is 0; the aimed flag in slot 12
                // limits the velocity calculation to once per spawn.
                if (this.particles[i][9] == 0 || this.particles[i][10] == 0) {
                    if (this.particles[i][12] == 0) {
                        System.out.println("fsaffasfa");
                        // Both differences are shifted left by 10 before atan2, and the cos and
                        // sin results are scaled by 10000 and shifted right by 20, so the homing
                        // speed depends on the TrigTables scale.
                        int angle = TrigTables.atan2((this.particles[i][4] << 10) - (this.particles[i][0] << 10),
                                (this.particles[i][5] << 10) - (this.particles[i][1] << 10));
                        int wrappedAngle = angle % 360;
                        this.particles[i][6] = (TrigTables.cos(wrappedAngle) * 10000) >> 20;
                        this.particles[i][7] = (TrigTables.sin(wrappedAngle) * 10000) >> 20;
                        // A component that rounds to 0 while that axis still has distance left
                        // becomes 1 or -1 toward the target, so the particle keeps moving on that
                        // axis.
                        if (this.particles[i][6] == 0 && this.particles[i][4] - this.particles[i][0] != 0) {
                            this.particles[i][6] = (this.particles[i][4] - this.particles[i][0] > 0) ? 1 : -1;
                        }
                        if (this.particles[i][7] == 0 && this.particles[i][5] - this.particles[i][1] != 0) {
                            this.particles[i][7] = (this.particles[i][5] - this.particles[i][1] > 0) ? 1 : -1;
                        }
                        this.particles[i][12] = 1;
                    }
                }
                // Uses the position from the previous step, so a row is freed on the update after
                // the move that lands on its destination.
                if (this.particles[i][0] == this.particles[i][4] && this.particles[i][1] == this.particles[i][5]) {
                    this.particles[i][3] = 0;
                    if (this.particles[i][2] <= 4) {
                        int target = this.particles[i][8];
                        // Types 0 to 4 lower the target's animOffsets entry for that type by one,
                        // never below 0.
                        BattleScreen.animOffsets[target][this.particles[i][2]]--;
                        if (BattleScreen.animOffsets[this.particles[i][8]][this.particles[i][2]] < 0) {
                            BattleScreen.animOffsets[this.particles[i][8]][this.particles[i][2]] = 0;
                        }
                    } else if (this.particles[i][2] == 5) {
                        // Type 5 moves the target's energyAnimOffsets entry one step toward 0: 3
                        // becomes 2, -2 becomes -1, and 0 is raised to 1 and then reset to 0.
                        if (BattleScreen.energyAnimOffsets[this.particles[i][8]] > 0) {
                            BattleScreen.energyAnimOffsets[this.particles[i][8]]--;
                            if (BattleScreen.energyAnimOffsets[this.particles[i][8]] < 0) {
                                BattleScreen.energyAnimOffsets[this.particles[i][8]] = 0;
                            }
                        } else {
                            BattleScreen.energyAnimOffsets[this.particles[i][8]]++;
                            if (BattleScreen.energyAnimOffsets[this.particles[i][8]] > 0) {
                                BattleScreen.energyAnimOffsets[this.particles[i][8]] = 0;
                            }
                        }
                    }
                }
                if (this.particles[i][3] != 0) {
                    // A second way to finish: y has reached the destination and the x speed in
                    // slot 6 is 2 or less, so the row is freed even if x is still off target, with
                    // the same counter bookkeeping.
                    if (this.particles[i][1] == this.particles[i][5] && Math.abs(this.particles[i][6]) <= 2) {// 纵向已到达且横向速度很小
                        this.particles[i][3] = 0; // Set active to 0
                        if (this.particles[i][2] <= 4) {
                            int target = this.particles[i][8];
                            BattleScreen.animOffsets[target][this.particles[i][2]] = BattleScreen.animOffsets[target][this.particles[i][2]] - 1;
                            if (BattleScreen.animOffsets[this.particles[i][8]][this.particles[i][2]] < 0) {
                                BattleScreen.animOffsets[this.particles[i][8]][this.particles[i][2]] = 0;
                            }
                        } else if (this.particles[i][2] == 5) {
                            if (BattleScreen.energyAnimOffsets[this.particles[i][8]] > 0) {
                                BattleScreen.energyAnimOffsets[this.particles[i][8]]--;
                                if (BattleScreen.energyAnimOffsets[this.particles[i][8]] < 0) {
                                    BattleScreen.energyAnimOffsets[this.particles[i][8]] = 0;
                                }
                            } else {
                                BattleScreen.energyAnimOffsets[this.particles[i][8]]++;
                                if (BattleScreen.energyAnimOffsets[this.particles[i][8]] > 0) {
                                    BattleScreen.energyAnimOffsets[this.particles[i][8]] = 0;
                                }
                            }
                        }
                    }
                }
                if (this.particles[i][9] == 0 || this.particles[i][10] == 0) {
                    base = this.particles[i][0];
                    // When the remaining distance is smaller than one step, the step is exactly
                    // the remaining distance, so x lands on destX: x 100, destX 104 and speed 6
                    // move to 104, not 106.
                    if (Math.abs(this.particles[i][4] - this.particles[i][0]) < Math.abs(this.particles[i][6])) {
                        addend = this.particles[i][4];
                        subtrahend = this.particles[i][0];
                    } else {
                        addend = this.particles[i][6];
                        subtrahend = 0;
                    }
                } else {
                    // During the burst the position moves by slot 9 with no overshoot check.
                    base = this.particles[i][0];
                    addend = this.particles[i][9];
                    subtrahend = 0;
                }
                this.particles[i][0] = base + (addend - subtrahend);
                if (this.particles[i][10] == 0 || this.particles[i][9] == 0) {
                    base = this.particles[i][1];
                    if (Math.abs(this.particles[i][5] - this.particles[i][1]) < Math.abs(this.particles[i][7])) {
                        addend = this.particles[i][5];
                        subtrahend = this.particles[i][1];
                    } else {
                        addend = this.particles[i][7];
                        subtrahend = 0;
                    }
                } else {
                    base = this.particles[i][1];
                    addend = this.particles[i][10];
                    subtrahend = 0;
                }
                this.particles[i][1] = base + (addend - subtrahend);
                // Slot 11 counts updates. The burst is halved after updates 2 and 4 and cleared
                // after update 6, so a burst of 9 moves 9, 9, 4, 4, 2, 2. The arithmetic shift
                // keeps -1 at -1, so a negative burst reaches 0 only at update 6.
                this.particles[i][11]++;
                switch (this.particles[i][11]) {
                    case 6:
                        this.particles[i][9] = 0;
                        this.particles[i][10] = 0;
                        break;
                    default:
                        if (this.particles[i][11] < 6 && this.particles[i][11] % 2 == 0) {
                            this.particles[i][9] = this.particles[i][9] >> 1;
                            this.particles[i][10] = this.particles[i][10] >> 1;
                        }
                        break;
                }
            }
        }
    }

    public final void draw(Graphics g) {
        for (int i = 0; i < 200; i++) {
            if (this.particles[i][3] == 1) {
                // Anchor 3 combines HCENTER and VCENTER, so the image is centred on the particle's
                // position.
                g.drawImage(this.particleImages[this.particles[i][2]], this.particles[i][0], this.particles[i][1], 3);
            }
        }
    }

    public final void spawn(int srcX, int srcY, int particleType, int destX, int destY, int initialVelocity, int targetIdx) {
        int aimY = 0;
        int aimX = 0;
        // Takes the first free row; when all 200 are active the call does nothing.
        for (int j = 0; j < 200; j++) {
            if (this.particles[j][3] == 0) {
                // The remainder keeps the sign of nextInt(), so each offset is -19 to 19; only the
                // direction from the source to this jittered aim point is used.
                int offsetX = BattleScreen.random.nextInt() % 20;
                aimY = srcY + BattleScreen.random.nextInt() % 20;
                aimX = srcX + offsetX;
                this.particles[j][0] = srcX;
                this.particles[j][1] = srcY;
                this.particles[j][2] = particleType;
                this.particles[j][3] = 1;
                this.particles[j][4] = destX;
                this.particles[j][5] = destY;
                this.particles[j][8] = targetIdx;
                int angle = TrigTables.atan2((aimX << 10) - (srcX << 10), (aimY << 10) - (srcY << 10));
                int wrappedAngle = angle % 360;
                // The burst speed scales with initialVelocity through the same cos and sin values
                // and the shift by 20.
                this.particles[j][9] = (TrigTables.cos(wrappedAngle) * initialVelocity) >> 20;
                this.particles[j][10] = (TrigTables.sin(wrappedAngle) * initialVelocity) >> 20;
                this.particles[j][11] = 0;
                this.particles[j][12] = 0;
                // Adding 2 shifts both components, so a computed -2 becomes 0 and the particle
                // starts homing on its first update.
                this.particles[j][9] += 2;
                this.particles[j][10] += 2;
                System.out.println(new StringBuffer().append("横向速度 = ").append(this.particles[j][6]).toString());
                System.out.println(new StringBuffer().append("纵向速度 = ").append(this.particles[j][7]).toString());
                System.out.println(new StringBuffer().append("横向速度1 = ").append(this.particles[j][9]).toString());
                System.out.println(new StringBuffer().append("纵向速度1 = ").append(this.particles[j][10]).toString());
                return;
            }
        }
    }
}
