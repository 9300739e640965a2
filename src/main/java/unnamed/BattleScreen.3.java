package unnamed;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 对战界面
 */
public final class BattleScreen {
	/**
	 * 八个相邻方向的偏移量.
	 */
	public final int[][] boardX;
	/**
	 * 各类宝石飞向的目标坐标.
	 */
	public final int[][] boardY;
	/**
	 * Indexed [row][col] on an 8x8 board. Tile.x and Tile.y hold screen pixels, with x taken from
	 * the column.
	 */
	public Tile[][] cells;
	/**
	 * 宝石图片
	 */
	public Image[] gemImages;
	public Image[] bodyImages;
	public Image[] effectImages;
	public Image[] comboImages;
	public Image[] panelImages;
	public Image numberFont;
	public Image bannerImage;
	public Image selectImage;
	public Image footer;
	public Image enemyFullMagicImage;
	public Image bombImage;
	public Image arrowImage;
	public BoxPanel[] barPanels;
	/**
	 * 游戏逻辑随机数发生器
	 */
	public static Random random = new Random();
	/**
	 * 游戏状态
	 */
	public static int gameState = 0;
	/**
	 * 角色数据集
	 */
	public PartyMember[] players;
	/**
	 * 当前活动的玩家
	 */
	public static int activeSide = 0;
	/**
	 * 特效管理器
	 */
	public ParticleSystem effects;
	public int battleMode;
	public int counter;
	/**
	 * 匹配的宝石集.
	 */
	public ItemList matches;
	/**
	 * 要单独删除的宝石.
	 */
	public ItemList enemyState;
	public int pendingAction;
	/**
	 * 动画帧
	 */
	public int animationTick;
	public boolean canScore;
	/**
	 * Per side, the pending display gain for stat kinds 0..4.
	 */
	public static int[][] animOffsets = { new int[5], new int[5] };
	/**
	 * Per side, the pending energy gain.
	 */
	public static int[] animOffsetsExtra = new int[2];
	public ItemList cardList;
	public int changeType;
	public int shakeTimer;
	public int effectTimer;
	public int[] attackPower;
	/**
	 * 存放每列宝石的链表集.
	 */
	public ItemList[] columnGems;
	/**
	 * 每列宝石下落距离.
	 */
	public int[][] fallDistance;
	/**
	 * 下落阶段,0为下落前,1为下落后.
	 */
	public int dropPhase;
	/**
	 * 下落步长.
	 */
	public int dropStep;
	/**
	 * 已下落的像素数.
	 */
	public int dropProgress;
	/**
	 * 最大下落格数.
	 */
	public int comboCount;
	public boolean canSwap;
	public boolean busy;
	public int aiChosenIndex;
	public boolean bonusReady;
	/**
	 * Indexed by the side that receives the damage.
	 */
	public static int[] damageDealt = new int[2];
	public boolean playerWon;

	/**
	 * Returns 1 or 0 when pos1 lies after or before pos2 in x, otherwise 3 or 2 by y, and -1 for
	 * equal positions. For diagonal pairs the x direction wins.
	 */
	private static int directionBetween(GridPos pos1, GridPos pos2) {
		int first = 0;
		int second = 0;
		int dx = pos1.x - pos2.x;
		int dy = pos1.y - pos2.y;

		if (dx > 0) {
			return 1;
		}

		if (dx < 0) {
			return 0;
		}

		if (dy > 0) {
			return 3;
		}

		if (dy < 0) {
			return 2;
		}

		return -1;
	}

	/**
	 * 消除宝石
	 */
	private void updateClear() {
		int kind = 0;

		// Phase 0 applies all clears in one tick, and phase 1 waits for the clear animation to
		// finish.
		if ((pendingAction) == 0) {
			for (int row = 0; row < cells.length; row++) {
				for (int col = 0; col < cells[0].length; col++) {
					// Only cells cleared in this pass should show a clear effect.
					cells[row][col].effectIndex = -1;
				}
			}

			if (matches != null) {
				System.out.println(new StringBuffer().append("本次消除的组数:")
						.append(matches.size).toString());

				for (int i = 0; i < matches.size; i++) {
					GridPos[] group = (GridPos[]) (GridPos[]) matches.get(i);

					if (canScore && (battleMode != 3)) {
						for (int k = 0; k < group.length; k++) {
							// A cell shared by a horizontal and a vertical run is already empty
							// when the second group is handled, so its -1 is skipped. kind ends as
							// the last non-empty type in the group.
							if (cells[group[k].x][group[k].y].type != -1) {
								kind = cells[group[k].x][group[k].y].type;
							}
						}

						System.out.println(new StringBuffer().append("key = ")
								.append(kind).toString());

						// Runs of four or more give the active side one extra action.
						if (group.length >= 4) {
							System.out.println("额外的行动回合");
							players[activeSide].canAct++;
							showFloatingText("四连消除,获得额外的行动机会", 120, 160);
						}

						if (kind <= 4) {
							// The gain is run length plus the side's level in that kind, capped at
							// getAttribute(kind). The animated gain is lowered by the overflow so
							// it shows only what was added. For example, stat 8, cap 10, run 3 and
							// level 1 give 12, clipped to 10, and animOffsets grows by 2.
							players[activeSide].baseStats[kind] += group.length
									+ players[activeSide].levels[kind];
							animOffsets[activeSide][kind] += group.length
									+ players[activeSide].levels[kind];

							if (players[activeSide].baseStats[kind] > players[activeSide]
									.getAttribute(kind)) {
								animOffsets[activeSide][kind] -= players[activeSide].baseStats[kind]
										- players[activeSide]
												.getAttribute(kind);
								players[activeSide].baseStats[kind] = players[activeSide]
										.getAttribute(kind);
							}

							for (int k = 0; k < group.length; k++) {
								// One particle per cleared gem flies from the gem centre to the
								// target for this kind and side. The board's x index gives the
								// screen row.
								effects.spawn(Layout.buttonHeight + group[k].y
										* GridLayout.itemHeight + 11,
										Layout.rowSpacing + group[k].x
												* GridLayout.itemWidth + 11,
										kind, boardY[kind + activeSide * 6][0],
										boardY[kind + activeSide * 6][1],
										10000, activeSide);
							}

							// Each level adds one more particle, cycling through the group's gems
							// and offset 11 pixels in one of the eight directions.
							for (int k = 0; k < players[activeSide].levels[kind]; k++) {
								effects.spawn(Layout.buttonHeight
										+ group[k % group.length].y
										* GridLayout.itemHeight
										+ 11 + boardX[k % 8][0] * 11,
										Layout.rowSpacing
												+ group[k % group.length].x
												* GridLayout.itemWidth + 11
												+ boardX[k % 8][1] * 11, kind,
										boardY[kind + activeSide * 6][0],
										boardY[kind + activeSide * 6][1],
										10000, activeSide);
							}
						} else if (kind == 5) { // 增加能量
							players[activeSide].energy += group.length
									+ players[activeSide].levels[kind];
							animOffsetsExtra[activeSide] += group.length
									+ players[activeSide].levels[kind];

							for (int k = 0; k < group.length; k++) {
								effects.spawn(Layout.buttonHeight + group[k].y
										* GridLayout.itemHeight + 11,
										Layout.rowSpacing + group[k].x
												* GridLayout.itemWidth + 11,
										kind, boardY[kind + activeSide * 6][0],
										boardY[kind + activeSide * 6][1],
										10000, activeSide);
							}

							for (int k = 0; k < players[activeSide].levels[kind]; k++) {
								effects.spawn(Layout.buttonHeight
										+ group[k % group.length].y
										* GridLayout.itemHeight
										+ 11 + boardX[k % 8][0] * 11,
										Layout.rowSpacing
												+ group[k % group.length].x
												* GridLayout.itemWidth + 11
												+ boardX[k % 8][1] * 11, kind,
										boardY[kind + activeSide * 6][0],
										boardY[kind + activeSide * 6][1],
										10000, activeSide);
							}
						} else if (kind == 6) { // 骷髅
							for (int k = 0; k < group.length; k++) {
								if ((cells[group[k].x][group[k].y].type == 6)
										&& (cells[group[k].x][group[k].y].variant == 0)) {
									System.out.println("+1骷髅");
									// Damage is counted for the opposing side.
									damageDealt[1 - activeSide] += 1;
								} else if ((cells[group[k].x][group[k].y].type == 6)
										&& (cells[group[k].x][group[k].y].variant == 1)) {
									System.out.println("+5骷髅");
									damageDealt[1 - activeSide] += 5;

									// An exploding skull queues every non-empty neighbour inside
									// the 8x8 board for single removal.
									for (int dir = 0; dir < 8; dir++) {
										if ((group[k].x + boardX[dir][0] >= 0)
												&& (group[k].x + boardX[dir][0] <= 7)
												&& (group[k].y + boardX[dir][1] >= 0)
												&& (group[k].y + boardX[dir][1] <= 7)
												&& (cells[group[k].x
														+ boardX[dir][0]][group[k].y
														+ boardX[dir][1]].type != -1)) {
											enemyState
													.add(new GridPos(
															group[k].x
																	+ boardX[dir][0],
															group[k].y
																	+ boardX[dir][1]));
										}
									}
								} else {
									damageDealt[1 - activeSide] += 1;
								}
							}
						}
					}

					// The effect is chosen from type and variant before they are reset: 2 for gems
					// and energy, 1 for a plain skull, 0 for an exploding skull.
					for (int k = 0; k < group.length; k++) {
						if (cells[group[k].x][group[k].y].type <= 5) {
							cells[group[k].x][group[k].y].effectIndex = 2;
						} else if ((cells[group[k].x][group[k].y].type == 6)
								&& (cells[group[k].x][group[k].y].variant == 0)) {
							cells[group[k].x][group[k].y].effectIndex = 1;
						} else if ((cells[group[k].x][group[k].y].type == 6)
								&& (cells[group[k].x][group[k].y].variant == 1)) {
							cells[group[k].x][group[k].y].effectIndex = 0;
						}

						cells[group[k].x][group[k].y].type = -1;
						cells[group[k].x][group[k].y].variant = 0;
					}
				}

				matches.clear();
			}

			if (enemyState != null) {
				// enemyState.size is read on every pass, so neighbours queued by an exploding
				// skull during this loop are cleared in the same pass, chaining explosions.
				for (int i = 0; i < enemyState.size; i++) {
					System.out.println(new StringBuffer().append("要删除单个宝石的数量:")
							.append(enemyState.size).toString());

					GridPos pos = (GridPos) enemyState.get(i);

					// Cells already cleared, including ones queued twice, give no score or damage.
					if (canScore && (cells[pos.x][pos.y].type != -1)) {
						if (cells[pos.x][pos.y].type <= 4) {
							(players[activeSide]).baseStats[cells[pos.x][pos.y].type] += 1;
							animOffsets[activeSide][cells[pos.x][pos.y].type] += 1;
							if ((players[activeSide]).baseStats[cells[pos.x][pos.y].type] > (players[activeSide])
									.getAttribute(cells[pos.x][pos.y].type)) {
								animOffsets[activeSide][cells[pos.x][pos.y].type] -= 1;
								(players[activeSide]).baseStats[cells[pos.x][pos.y].type] = (players[activeSide])
										.getAttribute(cells[pos.x][pos.y].type);
							}

							effects.spawn(Layout.buttonHeight + pos.y
									* GridLayout.itemHeight + 11,
									Layout.rowSpacing + pos.x
											* GridLayout.itemWidth + 11,
									cells[pos.x][pos.y].type,
									boardY[cells[pos.x][pos.y].type + activeSide
											* 6][0],
									boardY[cells[pos.x][pos.y].type + activeSide
											* 6][1],
									10000, activeSide);
						} else if (cells[pos.x][pos.y].type == 5) { // 增加能量
							animOffsetsExtra[activeSide] += 1;
							(players[activeSide]).energy += 1;

							effects.spawn(Layout.buttonHeight + pos.y
									* GridLayout.itemHeight + 11,
									Layout.rowSpacing + pos.x
											* GridLayout.itemWidth + 11,
									cells[pos.x][pos.y].type,
									boardY[cells[pos.x][pos.y].type + activeSide
											* 6][0],
									boardY[cells[pos.x][pos.y].type + activeSide
											* 6][1],
									10000, activeSide);
						} else if (cells[pos.x][pos.y].type == 6) { // 骷髅
							if (cells[pos.x][pos.y].variant != 0) {
								if (cells[pos.x][pos.y].variant == 1) { // 爆炸骷髅

									System.out.println("爆炸骷髅");

									for (int dir = 0; dir < 8; dir++) {
										if ((pos.x + boardX[dir][0] >= 0)
												&& (pos.x + boardX[dir][0] <= 7)
												&& (pos.y + boardX[dir][1] >= 0)
												&& (pos.y + boardX[dir][1] <= 7)
												&& (cells[pos.x
														+ boardX[dir][0]][pos.y
														+ boardX[dir][1]].type != -1)) {
											enemyState.add(new GridPos(pos.x
													+ boardX[dir][0], pos.y
													+ boardX[dir][1]));
										}
									}

									damageDealt[1 - activeSide] += 5;
								}
							} else {
								damageDealt[1 - activeSide] += 1;
							}
						}
					}

					// A cell emptied by a group keeps the effect chosen there.
					if (cells[pos.x][pos.y].effectIndex == -1) {
						if (cells[pos.x][pos.y].type <= 5) {
							cells[pos.x][pos.y].effectIndex = 2;
						} else if ((cells[pos.x][pos.y].type == 6)
								&& (cells[pos.x][pos.y].variant == 0)) {
							cells[pos.x][pos.y].effectIndex = 1;
						} else if ((cells[pos.x][pos.y].type == 6)
								&& (cells[pos.x][pos.y].variant == 1)) {
							cells[pos.x][pos.y].effectIndex = 0;
						}
					}

					cells[pos.x][pos.y].type = -1;
					cells[pos.x][pos.y].variant = 0;
				}

				enemyState.clear();
			}

			pendingAction = 1;
		} else if (pendingAction == 1) {
			animationTick += 1;

			// The wait lasts one full cycle of the frames of barPanels[3].
			if (animationTick >= (barPanels[3].model.frameCount)) {
				animationTick = 0;

				pendingAction = 0;

				if ((matches.size == 0) && (enemyState.size == 0)) {
					if (!canSwap) {
						busy = true;
						gameState = 8;
					} else {
						gameState = 3;
						canScore = true;
					}
				}
			}
		}
	}

	/**
	 * 渲染动画
	 */
	private void drawSprites(Graphics g) {
		if ((pendingAction) == 0) {
			// The panels are rewound so each clear effect starts from its first frame.
			barPanels[0].setFrame(0);
			barPanels[1].setFrame(0);
			barPanels[2].setFrame(0);
			barPanels[3].setFrame(0);
		}

		else if ((pendingAction) == 1) {
			for (int row = 0; row < cells.length; row++) {
				for (int col = 0; col < cells[0].length; col++) {
					if ((cells[row][col].type == -1)
							&& (cells[row][col].effectIndex != -1)
							&& (cells[row][col].effectIndex != 0)) {
						barPanels[cells[row][col].effectIndex].setPosition(
								(Layout.buttonHeight + (col * GridLayout.itemHeight)),
								(Layout.rowSpacing + (row * GridLayout.itemWidth)));
						barPanels[cells[row][col].effectIndex].draw(g);
					}
				}
			}

			// Exploding-skull effects (index 0) are drawn in a second pass so they appear above
			// the other clear effects.
			for (int row = 0; row < cells.length; row++) {
				for (int col = 0; col < cells[0].length; col++) {
					if ((cells[row][col].type == -1)
							&& (cells[row][col].effectIndex == 0)) {
						barPanels[cells[row][col].effectIndex].setPosition(
								(Layout.buttonHeight + (col * GridLayout.itemHeight)),
								(Layout.rowSpacing + (row * GridLayout.itemWidth)));
						barPanels[cells[row][col].effectIndex].draw(g);
					}
				}
			}

			barPanels[0].advance();
			barPanels[1].advance();
			barPanels[2].advance();
			barPanels[3].advance();
		}
	}

	/**
	 * 等待片刻后,把选中的格子变为指定的宝石.
	 */
	private void updateSpawn() {
		if (shakeTimer == 0) {
			// Wait several ticks before converting. The reset comes before the increment, so the
			// counter is left at 1 for the next wait.
			if (effectTimer >= 8) {
				effectTimer = 0;
				shakeTimer = 1;
			}

			effectTimer += 1;
		} else if (shakeTimer == 1) {
			for (int i = 0; i < cardList.size; i++) {
				GridPos pos = (GridPos) cardList.get(i);
				// This uses the same encoding as randomGemType: 7 becomes a type-6 skull with
				// variant 1.
				if (changeType == 7) {
					cells[pos.x][pos.y].type = 6;
					cells[pos.x][pos.y].variant = 1;
				} else {
					cells[pos.x][pos.y].type = changeType;
					cells[pos.x][pos.y].variant = 0;
				}
			}

			shakeTimer = 0;
			gameState = 1;
		}
	}

	private void drawSpawn(Graphics g) {
		// The marker animation plays over each target cell only during the wait.
		if (shakeTimer == 0) {
			g.setColor(0, 0, 0);

			barPanels[3].advance();

			for (int i = 0; i < cardList.size; i++) {
				GridPos pos = (GridPos) cardList.get(i);

				barPanels[3].setPosition((Layout.buttonHeight + (pos.y * GridLayout.itemHeight)),
										(Layout.rowSpacing + (pos.x * GridLayout.itemWidth)));

				barPanels[3].draw(g);
			}
		}
	}

	/**
	 * 产生随机宝石类型
	 */
	private int randomGemType() {
		// The draw is 0..99, and attackPower holds percentage weights per type. Weights {30, 70}
		// give type 0 for draws 0-29 and type 1 for 30-99. If the weights sum below 100, a draw
		// past the total returns -1.
		int randomNumber = Math.abs(random.nextInt() % 100);
		int totalWeight = 0;

		for (int i = 0; i < attackPower.length; i++) {
			totalWeight += attackPower[i];
			if (randomNumber < totalWeight) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 准备下落,填充空格.
	 */
	private void prepareFall() {
		int[] columnCount = new int[8];
		comboCount = 0;

		for (int x = 0; x < columnCount.length; x++) {
			columnCount[x] = 0;
		}

		for (int x = 0; x < cells.length; x++) {
			for (int y = 0; y < cells[0].length; y++) {
				fallDistance[x][y] = 0;
			}
		}

		for (int x = 0; x < cells.length; x++) {
			for (int y = 0; y < cells[0].length; y++) {
				// cells is indexed [row][col], so this counts the empty cells of column x. The
				// loops use cells.length and cells[0].length interchangeably, so the grid must be
				// square.
				if (cells[y][x].type == -1) {
					columnCount[x] += 1;
				}
			}
		}

		// Mode 3 adds no new gems, so the board only empties.
		if (battleMode != 3) {
			for (int x = 0; x < columnCount.length; x++) {
				columnGems[x] = new ItemList();

				for (int y = 0; y < columnCount[x]; y++) {
					int type = 0;
					int level = 0;

					type = randomGemType();

					// Type 7 stands for the exploding skull, stored as type 6 with variant 1.
					if (type == 7) {
						type = 6;
						level = 1;
					}

					// Screen x comes from the column and screen y from the row. Each new gem
					// starts one row above the board top.
					columnGems[x].add(new Tile(Layout.buttonHeight
							+ (x * GridLayout.itemHeight), Layout.rowSpacing
							- GridLayout.itemWidth, type, level));
				}

				// comboCount ends as the largest number of rows any gem falls, new or existing.
				if (columnGems[x].size > comboCount) {
					comboCount = columnGems[x].size;
				}
			}
		}

		for (int x = 0; x < cells.length; x++) {
			for (int y = 0; y < cells[0].length; y++) {
				// fallDistance[y][x] is the number of empty cells below row y in column x.
				for (int m = y + 1; m < cells.length; m++) {
					if (cells[m][x].type == -1) {
						fallDistance[y][x] += 1;
					}
				}

				if (fallDistance[y][x] > comboCount) {
					comboCount = fallDistance[y][x];
				}
			}
		}

		gameState = 5;
	}

	/**
	 * 更新下落动画
	 */
	private void updateFall() {
		if (dropPhase == 0) {
			for (int x = 0; x < cells.length; x++) {
				for (int y = 0; y < cells[0].length; y++) {
					// A gem keeps moving only while the rows already covered are fewer than its
					// fall distance. comboCount, the largest fall, decides when the phase ends.
					if (fallDistance[x][y] > ((dropProgress - dropStep) / GridLayout.itemHeight)) {
						cells[x][y].y += dropStep;
					}
				}
			}

			if (battleMode != 3) {
				for (int x = 0; x < columnGems.length; x++) {
					for (int y = 0; y < columnGems[x].size; y++) {
						// Every new gem in a column starts one row above the board. The gem at
						// list index y keeps moving until it has travelled y + 1 rows, so it stops
						// over row y.
						if (y + 1 > ((dropProgress - dropStep) / GridLayout.itemHeight)) {
							Tile tile = (Tile) columnGems[x].get(y);
							((Tile) tile).y += dropStep;
						}
					}
				}
			}

			if ((dropProgress / GridLayout.itemHeight) >= comboCount) {
				dropProgress = 0;
				dropPhase = 1;
			}

			dropProgress += dropStep;
		} else if (dropPhase == 1) {
			// Rows are walked bottom to top so each gem moves into a cell whose own gem has
			// already moved down. A top-down order would overwrite gems before they move.
			for (int x = cells.length - 1; x >= 0; x--) {
				for (int y = 0; y < cells[0].length; y++) {
					if (fallDistance[x][y] != 0) {
						// The gem drops by the number of empty cells below it, landing on the
						// settled stack. For example, with rows 6 and 7 of a column empty, the gem
						// in row 5 moves to row 7.
						cells[x + fallDistance[x][y]][y].type = cells[x][y].type;
						cells[x + fallDistance[x][y]][y].variant = cells[x][y].variant;

						cells[x][y].type = -1;
						cells[x][y].variant = 0;
					}
				}
			}

			if (battleMode != 3) {
				for (int x = 0; x < columnGems.length; x++) {
					for (int y = 0; y < columnGems[x].size; y++) {
						Tile tile = (Tile) columnGems[x].get(y);
						// New gems fill rows 0 .. n-1 from the top. These are the n cells left
						// empty at the top by the compaction above.
						cells[y][x].type = ((Tile) tile).type;
						cells[y][x].variant = ((Tile) tile).variant;
					}
				}
			}

			// Phase 0 shifted pixel positions, so every cell is snapped back to its grid position.
			// This discards any overshoot from the dropStep increments.
			for (int x = 0; x < cells.length; x++) {
				for (int y = 0; y < cells[0].length; y++) {
					cells[x][y].x = (Layout.buttonHeight + (y * GridLayout.itemHeight));
					cells[x][y].y = (Layout.rowSpacing + (x * GridLayout.itemWidth));
				}
			}

			dropPhase = 0;
			gameState = 1;
		}
	}

	/**
	 * 渲染宝石下落动画
	 */
	private void drawGems(Graphics g) {
		if (dropPhase == 0) {
			if (battleMode != 3) {
				for (int x = 0; x < columnGems.length; x++) {
					for (int y = 0; y < columnGems[x].size; y++) {
						Tile tile = (Tile) columnGems[x].get(y);
						// Anchor 20 is TOP | LEFT, and the exploding skull has its own image at
						// index 7.
						if ((((Tile) tile).type == 6) && (((Tile) tile).variant == 1)) { // 爆炸骷髅使用单独的图片
							g.drawImage(gemImages[7], (((Tile) tile).x),
									(((Tile) tile).y), 20);
						} else {
							g.drawImage(gemImages[((Tile) tile).type],
									(((Tile) tile).x), (((Tile) tile).y), 20);
						}
					}
				}
			}
		} else if (dropPhase == 1) {
			if (battleMode != 3) {
				for (int x = 0; x < columnGems.length; x++) {
					for (int y = 0; y < columnGems[x].size; y++) {
						Tile tile = (Tile) columnGems[x].get(y);
						if ((((Tile) tile).type == 6) && (((Tile) tile).variant == 1)) { // 爆炸骷髅使用单独的图片
							g.drawImage(gemImages[7], (((Tile) tile).x),
									(((Tile) tile).y), 20);
						} else {
							g.drawImage(gemImages[((Tile) tile).type],
									(((Tile) tile).x), (((Tile) tile).y), 20);
						}
					}
				}
			}
		}
	}

	/**
	 * 查找三连宝石
	 */
	private void findMatches() {
		matches.clear();
		enemyState.clear();
		int first = 0;
		int second = 0;

		ItemList group = new ItemList();

		for (int row = 0; row < cells.length; row++) {
			for (int col = 0; col < cells[0].length; col++) {
				cells[row][col].horizontalChecked = false;
				cells[row][col].verticalChecked = false;
			}
		}

		for (int row = 0; row < cells.length; row++) {
			for (int col = 0; col < cells[0].length; col++) {
				group.clear();
				group.add(new GridPos(row, col));
				int length = 1;

				int k;

				// The run through this cell is collected by walking left, then right, over equal
				// non-empty types. Marking its cells as checked keeps the run from being reported
				// again from another of its cells.
				if (!cells[row][col].horizontalChecked) {
					for (k = -1; ((col + k) >= 0)
							&& ((col + k) <= (cells[0].length - 1))
							&& (cells[row][col].type != -1)
							&& (cells[row][col + k].type == cells[row][col].type); k += -1) {
						group.add(new GridPos(row, col + k));
						length++;
					}

					for (k = 1; ((col + k) >= 0)
							&& ((col + k) <= (cells[0].length - 1))
							&& (cells[row][col].type != -1)
							&& (cells[row][col + k].type == cells[row][col].type); k += 1) {
						group.add(new GridPos(row, col + k));
						length++;
					}

					// Only runs of three or more count. A cell can sit in a horizontal and a
					// vertical group at once.
					if (length >= 3) {
						GridPos[] pattern = new GridPos[length];

						for (k = 0; k < length; k++) {
							GridPos pos = (GridPos) group.get(k);
							pattern[k] = new GridPos(pos.x, pos.y);
							cells[(pos.x)][(pos.y)].horizontalChecked = true;
						}

						matches.add(pattern);
					}

					cells[row][col].horizontalChecked = true;
				}

				group.clear();
				group.add(new GridPos(row, col));
				int layered = 1;

				if (!cells[row][col].verticalChecked) {
					for (k = -1; ((row + k) >= 0)
							&& ((row + k) <= (cells.length - 1))
							&& (cells[row][col].type != -1)
							&& (cells[row + k][col].type == cells[row][col].type); k += -1) {
						group.add(new GridPos(row + k, col));
						layered++;
					}

					for (k = 1; ((row + k) >= 0)
							&& ((row + k) <= (cells.length - 1))
							&& (cells[row][col].type != -1)
							&& (cells[row + k][col].type == cells[row][col].type); k += 1) {
						group.add(new GridPos(row + k, col));
						layered++;
					}

					if (layered >= 3) {
						GridPos[] pattern = new GridPos[layered];

						for (k = 0; k < layered; k++) {
							GridPos pos = (GridPos) group.get(k);
							pattern[k] = new GridPos(pos.x, pos.y);
							cells[(pos.x)][(pos.y)].verticalChecked = true;
						}

						matches.add(pattern);
					}

					cells[row][col].verticalChecked = true;
				}
			}
		}

		if ((matches.size) == 0) {
			if (battleMode != 3) {
				// With no matches outside mode 3, the board is refilled if no move is left. Then a
				// pending bonus, pending damage or the script decides the next state.
				if (!hasMove()) { // On the off chance the grid cannot be
									// matched, then.
					fillGridRandom();
				}

				if (bonusReady) {
					busy = true;
					gameState = 8;
				} else if (damageDealt[1 - activeSide] > 0) {
					gameState = 14;
				} else {
					updateScript();
				}
			} else {
				// Mode 3 never refills, and with no move left the side wins only if the board is
				// empty.
				if (!hasMove()) {
					if (isGridEmpty()) {
						playerWon = true;
						gameState = 9;
					} else {
						playerWon = false;
						gameState = 9;
					}
				} else {
					gameState = 0;
				}
			}
		} else {
			gameState = 2;
		}
	}

	private static void enterResultState() {
		gameState = 4;
	}
}
