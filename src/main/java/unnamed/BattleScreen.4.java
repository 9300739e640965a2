package unnamed;
import java.util.Random;
import javax.microedition.lcdui.Image;

public final class BattleScreen {

    public final int[][] boardX;
    public final int[][] boardY;
    public Tile[][] cells;
    public Image[] gemImages;
    public Image[] bodyImages;
    public Image[] effectImages;
    public Image selectImage;
    public Image cursorImage2;
    public static Random random = new Random();
    public int cursorRow, cursorCol;
    public static int gameState = 0;
    public PartyMember[] players;
    public GridPos hoveredUnit;
    public static int activeSide = 0;
    public boolean canScore = false;
    public int animationTick;
    public ItemList enemyState;
    public static int[][] animOffsets = {new int[5], new int[5]};
    public static int[] animOffsetsExtra = new int[2];
    public ItemList  cardList;
    public int changeType;
    public boolean canSwap;
    public int pendingValue;
    public boolean busy = false;
    public boolean gameOver = false;
    public boolean skipBlock;
    public int[] damageValues;
    public int ifDepth;
    public int[] loopCount;
    public int[] bonusValues;
    public int[] hitCounts;
    public int[] comboValues;
    public int lastMatchIndex;
    public int[] gemMatchBuffer;
    public boolean[] gemMatched;
    public ItemList hoverState;
    public int castState;
    public int aiChosenIndex;
    public boolean bonusReady = false;
    public int widget;
    public int aiTargetSlot;
    public BoxPanel effectPanel;
    public int magicPower;
    public int bannerIndex;
    public int bonusTimer;
    public int bonusIndex;
    public int bonusCount;
    public static int[] damageDealt = {0, 0};
    public ItemList activeEffects;
    public int countdown;
    public boolean actChanged;
    public boolean decaying = false;
    public ItemList attributePaints;

    // Runs the battle script one line at a time; each line is a list of '&'-terminated tokens
    // whose first token is the command. Commands that need the game to act stop the loop.
    private void runScript(ItemList script) {
        Object unusedObject1 = null;
        Object unusedObject2 = null;
        int unusedInt1 = 0;
        int unusedInt2 = 0;
        ItemList args = new ItemList();
        Object unusedObject3 = null;
        if (this.gameOver) {
            this.bonusReady = false;
            this.busy = true;
            this.gameOver = false;
            this.pendingValue = 0;
            this.castState = 2;
            return;
        }
        // busy is cleared either by a command that hands control back to the game (it sets
        // gameState) or by running off the end of the script. Otherwise every line in sequence is
        // executed within this one call.
        while (this.busy) {
            // pendingValue is the index of the current script line. It survives between calls, so
            // a script paused by a state-changing command resumes where it left off.
            String line = (String) script.get(this.pendingValue);
            args.clear();
            int tokenStart = 0;
            int tokenLength = 0;
            char[] chars = new char[line.length()];
            line.getChars(0, chars.length, chars, 0);
            // Every token, including the last one, must be followed by '&'. Text after the final
            // '&' is dropped. For example, "IF&1&>&3&5&" yields the tokens IF, 1, >, 3, 5.
            for (int index = 0; index < chars.length; index++) {
                tokenLength++;
                if (chars[index] == '&') {
                    // tokenLength counts the '&' itself, so one is subtracted to leave it out of
                    // the token.
                    args.add(new String(chars, tokenStart, tokenLength - 1));
                    // This moves past the token and its '&'. For "ab&c&", the first token starts
                    // at 0 with length 2, and the next token starts at 3.
                    tokenStart += tokenLength;
                    tokenLength = 0;
                }
            }
            String command;
            // IF pushes a block whose id is args[1] onto damageValues at the new ifDepth. ELSE and
            // ENDIF act only when their id equals the id at the current depth. An IF inside a
            // block that is already being skipped pushes nothing. Its ELSE and ENDIF are then
            // ignored only if their id differs, so every block needs its own id.
            if ((command = (String) args.get(0)).equals("IF")) {
                if (!this.skipBlock) {
                    this.ifDepth++;
                    this.damageValues[this.ifDepth] = parseInt((String) args.get(1));
                    String operator;
                    if ((operator = (String) args.get(2)).equals(">")) {
                        int extra = 0;
                        int first;
                        // Each operand is either a literal (one token) or "VARIABLE" followed by a
                        // gemMatchBuffer slot (two tokens). extra tracks how far the later
                        // operands shift. For example, "IF&1&>&VARIABLE&2&10&" tests
                        // gemMatchBuffer[2] > 10.
                        if (((String) args.get(3)).equals("VARIABLE")) {
                            extra++;
                            first = this.gemMatchBuffer[parseInt((String) args.get(4))];
                        } else {
                            first = parseInt((String) args.get(3));
                        }
                        int left = first;
                        extra++;
                        int rightRaw;
                        if (((String) args.get(3 + extra)).equals("VARIABLE")) {
                            extra++;
                            rightRaw = this.gemMatchBuffer[parseInt((String) args.get(3 + extra))];
                        } else {
                            rightRaw = parseInt((String) args.get(3 + extra));
                        }
                        int right = rightRaw;
                        // A false condition sets skipBlock. Commands guarded by !skipBlock are
                        // then passed over until the matching ELSE or ENDIF.
                        if (left <= right) {
                            this.skipBlock = true;
                        }
                    } else if (operator.equals("=")) {
                        int extra = 0;
                        int first;
                        if (((String) args.get(3)).equals("VARIABLE")) {
                            extra++;
                            first = this.gemMatchBuffer[parseInt((String) args.get(4))];
                        } else {
                            first = parseInt((String) args.get(3));
                        }
                        int left = first;
                        extra++;
                        int rightRaw;
                        if (((String) args.get(3 + extra)).equals("VARIABLE")) {
                            extra++;
                            rightRaw = this.gemMatchBuffer[parseInt((String) args.get(3 + extra))];
                        } else {
                            rightRaw = parseInt((String) args.get(3 + extra));
                        }
                        int right = rightRaw;
                        if (left != right) {
                            this.skipBlock = true;
                        }
                    } else if (operator.equals("<")) {
                        int extra = 0;
                        int first;
                        if (((String) args.get(3)).equals("VARIABLE")) {
                            extra++;
                            first = this.gemMatchBuffer[parseInt((String) args.get(4))];
                        } else {
                            first = parseInt((String) args.get(3));
                        }
                        int left = first;
                        extra++;
                        int rightRaw;
                        if (((String) args.get(3 + extra)).equals("VARIABLE")) {
                            extra++;
                            rightRaw = this.gemMatchBuffer[parseInt((String) args.get(3 + extra))];
                        } else {
                            rightRaw = parseInt((String) args.get(3 + extra));
                        }
                        int right = rightRaw;
                        if (left >= right) {
                            this.skipBlock = true;
                        }
                    } else if (operator.equals("SWITCH")) {
                        if (!this.gemMatched[parseInt((String) args.get(3))]) {
                            this.skipBlock = true;
                        }
                    } else if (operator.equals("INGEM") && (this.gemMatchBuffer[parseInt((String) args.get(4))] < 0 || this.gemMatchBuffer[parseInt((String) args.get(4))] >= 8
                            || this.gemMatchBuffer[parseInt((String) args.get(6))] < 0 || this.gemMatchBuffer[parseInt((String) args.get(6))] >= 8)) {
                        this.skipBlock = true;
                    }
                }
            } else if (command.equals("ELSE")) {
                // ELSE runs even while skipping, because it is what ends the skip for the other
                // branch. With a non-matching id it has no effect.
                if (this.damageValues[this.ifDepth] == parseInt((String) args.get(1))) {
                    if (this.skipBlock) {
                        this.skipBlock = false;
                    } else {
                        this.skipBlock = true;
                    }
                }
            } else if (command.equals("ENDIF")) {
                // ENDIF clears skipBlock and pops a level only when its id matches the innermost
                // open block.
                if (this.damageValues[this.ifDepth] == parseInt((String) args.get(1))) {
                    this.skipBlock = false;
                    this.damageValues[this.ifDepth] = 0;
                    this.ifDepth--;
                }
            } else {
                int[] target;
                int targetIndex;
                int targetValue;
                if (command.equals("FOR")) {
                    if (!this.skipBlock) {
                        int found = 1;
                        // The loop stack holds ids in comboValues[0..lastMatchIndex]. If this id
                        // is already open, the FOR line pushes nothing.
                        for (int k = 0; k <= this.lastMatchIndex; k++) {
                            if (this.comboValues[k] == parseInt((String) args.get(1))) {
                                found = 0;
                            }
                        }
                        if (found != 0) {
                            this.lastMatchIndex++;
                            // Each open loop keeps three things: bonusValues holds the pass count,
                            // loopCount holds the passes finished, and hitCounts holds the line
                            // index of its FOR.
                            this.comboValues[this.lastMatchIndex] = parseInt((String) args.get(1));
                            this.bonusValues[this.lastMatchIndex] = parseInt((String) args.get(2));
                            target = this.hitCounts;
                            targetIndex = this.lastMatchIndex;
                            targetValue = this.pendingValue;
                            target[targetIndex] = targetValue;
                        }
                    }
                } else if (command.equals("ENDFOR")) {
                    // ENDFOR matches only the innermost open loop. For example, "FOR&1&3&" ...
                    // "ENDFOR&1&" runs the body three times: loopCount goes 1 and 2 (jump back),
                    // then 3 >= 3 pops the loop. A pass count of 0 or 1 still runs the body once.
                    if (!this.skipBlock && this.comboValues[this.lastMatchIndex] == parseInt((String) args.get(1))) {
                        this.loopCount[this.lastMatchIndex]++;
                        if (this.loopCount[this.lastMatchIndex] >= this.bonusValues[this.lastMatchIndex]) {
                            this.loopCount[this.lastMatchIndex] = 0;
                            this.bonusValues[this.lastMatchIndex] = 0;
                            this.hitCounts[this.lastMatchIndex] = 0;
                            this.lastMatchIndex--;
                        } else {
                            // This jumps to the FOR line itself. The increment at the bottom then
                            // moves to the first body line, so the FOR is not executed again.
                            this.pendingValue = this.hitCounts[this.lastMatchIndex];
                        }
                    }
                } else if (command.equals("SETVARIABLE")) {
                    if (!this.skipBlock) {
                        int amount = ((String) args.get(2)).equals("VARIABLE") ? this.gemMatchBuffer[parseInt((String) args.get(3))]
                                : parseInt((String) args.get(2));
                        target = this.gemMatchBuffer;
                        targetIndex = parseInt((String) args.get(1));
                        targetValue = amount;
                        target[targetIndex] = targetValue;
                    }
                } else if (command.equals("SETSWITCH")) {
                    if (!this.skipBlock) {
                        if (parseInt((String) args.get(2)) == 0) {
                            this.gemMatched[parseInt((String) args.get(1))] = false;
                        } else {
                            this.gemMatched[parseInt((String) args.get(1))] = true;
                        }
                    }
                } else if (command.equals("ADDREMOVEGEM")) {
                    if (!this.skipBlock) {
                        int extra = 0;
                        int first;
                        if (((String) args.get(1)).equals("VARIABLE")) {
                            extra++;
                            first = this.gemMatchBuffer[parseInt((String) args.get(2))];
                        } else {
                            first = parseInt((String) args.get(1));
                        }
                        int left = first;
                        extra++;
                        int rightRaw;
                        if (((String) args.get(1 + extra)).equals("VARIABLE")) {
                            extra++;
                            rightRaw = this.gemMatchBuffer[parseInt((String) args.get(1 + extra))];
                        } else {
                            rightRaw = parseInt((String) args.get(1 + extra));
                        }
                        int right = rightRaw;
                        this.enemyState.add(new GridPos(left, right));
                    }
                } else if (command.equals("SET")) {
                    if (parseInt((String) args.get(1)) == 0) {
                        this.canSwap = false;
                    } else {
                        this.canSwap = true;
                    }
                } else if (command.equals("ADDCHANGEGEM")) {
                    if (!this.skipBlock) {
                        int extra = 0;
                        int first;
                        if (((String) args.get(1)).equals("VARIABLE")) {
                            extra++;
                            first = this.gemMatchBuffer[parseInt((String) args.get(2))];
                        } else {
                            first = parseInt((String) args.get(1));
                        }
                        int left = first;
                        extra++;
                        int rightRaw;
                        if (((String) args.get(1 + extra)).equals("VARIABLE")) {
                            extra++;
                            rightRaw = this.gemMatchBuffer[parseInt((String) args.get(1 + extra))];
                        } else {
                            rightRaw = parseInt((String) args.get(1 + extra));
                        }
                        int right = rightRaw;
                        this.cardList.add(new GridPos(left, right));
                    }
                } else if (command.equals("SETCHANGETYPE")) {
                    if (((String) args.get(1)).equals("VARIABLE")) {
                        this.changeType = this.gemMatchBuffer[parseInt((String) args.get(2))];
                    } else {
                        this.changeType = parseInt((String) args.get(1));
                    }
                } else if (command.equals("ADDACTTIME")) {
                    this.players[this.activeSide].canAct++;
                } else if (command.equals("REMOVEGEM")) {
                    this.gameState = 2;
                    this.busy = false;
                } else if (command.equals("CHANGEGEM")) {
                    this.gameState = 7;
                    this.busy = false;
                } else if (command.equals("SELECTGEM")) {
                    this.gameState = 6;
                    this.busy = false;
                } else if (command.equals("DEALDAMAGE")) {
                    // Damage always goes to the side opposite activeSide (1 - activeSide). It adds
                    // to the static running total instead of replacing it.
                    int amount = ((String) args.get(1)).equals("VARIABLE") ? this.gemMatchBuffer[parseInt((String) args.get(2))] : parseInt((String) args.get(1));
                    damageDealt[1 - this.activeSide] = damageDealt[1 - this.activeSide] + amount;
                    this.gameState = 14;
                    this.busy = false;
                } else if (command.equals("SETGEMEFFECT")) {
                    if (parseInt((String) args.get(1)) == 0) {
                        this.canScore = false;
                    } else {
                        this.canScore = true;
                    }
                } else if (command.equals("WAIT")) {
                    this.countdown = parseInt((String) args.get(1));
                    this.gameState = 16;
                    this.busy = false;
                } else if (command.equals("SETATTRIBUTEPAINT")) {
                    this.attributePaints = new ItemList();
                    int count = parseInt((String) args.get(1));
                    for (int index = 0; index < count; index++) {
                        this.attributePaints.add(new Integer(parseInt((String) args.get(2 + index))));
                    }
                } else if (command.equals("ADDSTOPANU")) {
                    if (!this.skipBlock) {
                        int extra = 0;
                        Actor actor = new Actor(parseInt((String) args.get(1)));
                        if (parseInt((String) args.get(2)) == 0) {
                            actor.pushValue(parseInt((String) args.get(2)));
                            Actor actorA;
                            int first;
                            if (((String) args.get(3)).equals("VARIABLE")) {
                                extra++;
                                actorA = actor;
                                first = this.gemMatchBuffer[parseInt((String) args.get(4))];
                            } else {
                                actorA = actor;
                                first = parseInt((String) args.get(3));
                            }
                            actorA.pushValue(first);
                            extra++;
                            Actor actorB;
                            int second;
                            if (((String) args.get(3 + extra)).equals("VARIABLE")) {
                                extra++;
                                actorB = actor;
                                second = this.gemMatchBuffer[parseInt((String) args.get(3 + extra))];
                            } else {
                                actorB = actor;
                                second = parseInt((String) args.get(3 + extra));
                            }
                            actorB.pushValue(second);
                        }
                        actor.applyPosition();
                        System.out.println(new StringBuffer("x = ").append(actor.getValue(1)).toString());
                        System.out.println(new StringBuffer("y = ").append(actor.getValue(2)).toString());
                        this.activeEffects.add(actor);
                    }
                } else if (command.equals("STARTSTOPANU")) {
                    this.gameState = 15;
                    this.busy = false;
                } else if (command.equals("PAINTANUSTOP")) {
                    int extra = 0;
                    Actor actor = new Actor(parseInt((String) args.get(1)));
                    if (parseInt((String) args.get(2)) == 0) {
                        actor.pushValue(parseInt((String) args.get(2)));
                        Actor actorA;
                        int first;
                        if (((String) args.get(3)).equals("VARIABLE")) {
                            extra++;
                            actorA = actor;
                            first = this.gemMatchBuffer[parseInt((String) args.get(4))];
                        } else {
                            actorA = actor;
                            first = parseInt((String) args.get(3));
                        }
                        actorA.pushValue(first);
                        extra++;
                        Actor actorB;
                        int second;
                        if (((String) args.get(3 + extra)).equals("VARIABLE")) {
                            extra++;
                            actorB = actor;
                            second = this.gemMatchBuffer[parseInt((String) args.get(3 + extra))];
                        } else {
                            actorB = actor;
                            second = parseInt((String) args.get(3 + extra));
                        }
                        actorB.pushValue(second);
                    }
                    actor.applyPosition();
                    this.activeEffects.add(actor);
                    this.gameState = 15;
                    this.busy = false;
                } else if (command.equals("MAGICFIGHT")) {
                    int extra = 0;
                    this.effectPanel = new BoxPanel(parseInt((String) args.get(1)));
                    int side;
                    int sideTmp;
                    // Side token: 0 means activeSide and 1 means the other side. Any other value
                    // is used unchanged as a side index. For example, with activeSide 1, the
                    // tokens 0, 1 and 2 give sides 1, 0 and 2.
                    if ((side = parseInt((String) args.get(2))) == 0) {
                        sideTmp = this.activeSide;
                        side = sideTmp;
                    } else if (side == 1) {
                        sideTmp = 1 - this.activeSide;
                        side = sideTmp;
                    }
                    this.bonusTimer = side;
                    BoxPanel panel;
                    int posX;
                    int posY;
                    // Side 0 gets flags 0 and the first Layout position. Every other side gets
                    // flags 1 and the second position.
                    if (side == 0) {
                        this.effectPanel.flags = 0;
                        panel = this.effectPanel;
                        posX = Layout.textX;
                        posY = Layout.arrowX;
                    } else {
                        this.effectPanel.flags = 1;
                        panel = this.effectPanel;
                        posX = Layout.arrowY;
                        posY = Layout.menuItemX;
                    }
                    panel.setPosition(posX, posY);
                    // The banner index decides which values follow. Banners 0 and 3 read
                    // magicPower. Banner 1 reads magicPower then bonusIndex. Banner 2 reads
                    // bonusIndex. Banner 4 reads magicPower, bonusIndex and bonusCount. Any other
                    // banner reads none of them and leaves them unchanged.
                    this.bannerIndex = parseInt((String) args.get(3));
                    switch (this.bannerIndex) {
                        case 0:
                            if (((String) args.get(4)).equals("VARIABLE")) {
                                this.magicPower = this.gemMatchBuffer[parseInt((String) args.get(5))];
                                break;
                            }
                            this.magicPower = parseInt((String) args.get(4));
                            break;
                        case 1:
                            {
                                BattleScreen battle;
                                int value;
                                if (((String) args.get(4)).equals("VARIABLE")) {
                                    extra++;
                                    battle = this;
                                    value = this.gemMatchBuffer[parseInt((String) args.get(5))];
                                } else {
                                    battle = this;
                                    value = parseInt((String) args.get(4));
                                }
                                battle.magicPower = value;
                                extra++;
                                if (((String) args.get(4 + extra)).equals("VARIABLE")) {
                                    extra++;
                                    this.bonusIndex = this.gemMatchBuffer[parseInt((String) args.get(4 + extra))];
                                    break;
                                }
                                this.bonusIndex = parseInt((String) args.get(4 + extra));
                                break;
                            }
                        case 2:
                            if (((String) args.get(4)).equals("VARIABLE")) {
                                this.bonusIndex = this.gemMatchBuffer[parseInt((String) args.get(5))];
                                break;
                            }
                            this.bonusIndex = parseInt((String) args.get(4));
                            break;
                        case 3:
                            if (((String) args.get(4)).equals("VARIABLE")) {
                                this.magicPower = this.gemMatchBuffer[parseInt((String) args.get(5))];
                                break;
                            }
                            this.magicPower = parseInt((String) args.get(4));
                            break;
                        case 4:
                            {
                                BattleScreen battle;
                                int value;
                                if (((String) args.get(4)).equals("VARIABLE")) {
                                    extra++;
                                    battle = this;
                                    value = this.gemMatchBuffer[parseInt((String) args.get(5))];
                                } else {
                                    battle = this;
                                    value = parseInt((String) args.get(4));
                                }
                                battle.magicPower = value;
                                extra++;
                                BattleScreen battle2;
                                int second;
                                if (((String) args.get(4 + extra)).equals("VARIABLE")) {
                                    extra++;
                                    battle2 = this;
                                    second = this.gemMatchBuffer[parseInt((String) args.get(4 + extra))];
                                } else {
                                    battle2 = this;
                                    second = parseInt((String) args.get(4 + extra));
                                }
                                battle2.bonusIndex = second;
                                extra++;
                                BattleScreen battle3;
                                int third;
                                if (((String) args.get(4 + extra)).equals("VARIABLE")) {
                                    extra++;
                                    battle3 = this;
                                    third = this.gemMatchBuffer[parseInt((String) args.get(4 + extra))];
                                } else {
                                    battle3 = this;
                                    third = parseInt((String) args.get(4 + extra));
                                }
                                battle3.bonusCount = third;
                                break;
                            }
                        default:
                            break;
                    }
                    this.gameState = 18;
                    this.busy = false;
                } else if (command.equals("MAGICHARM")) {
                    if (((String) args.get(1)).equals("VARIABLE")) {
                        this.magicPower = this.gemMatchBuffer[parseInt((String) args.get(2))];
                    } else {
                        this.magicPower = parseInt((String) args.get(1));
                    }
                } else if (command.equals("GETSELECTGEMTYPE")) {
                    target = this.gemMatchBuffer;
                    targetIndex = parseInt((String) args.get(1));
                    // hoveredUnit.x is the first index into cells, and GETINFOTYPE uses the same
                    // order.
                    targetValue = this.cells[this.hoveredUnit.x][this.hoveredUnit.y].type;
                    target[targetIndex] = targetValue;
                } else if (command.equals("GETSELECTGEMXY")) {
                    this.gemMatchBuffer[parseInt((String) args.get(1))] = this.hoveredUnit.x;
                    target = this.gemMatchBuffer;
                    targetIndex = parseInt((String) args.get(2));
                    targetValue = this.hoveredUnit.y;
                    target[targetIndex] = targetValue;
                } else if (command.equals("GETINFOTYPE")) {
                    int extra = 0;
                    int first;
                    if (((String) args.get(2)).equals("VARIABLE")) {
                        extra++;
                        first = this.gemMatchBuffer[parseInt((String) args.get(3))];
                    } else {
                        first = parseInt((String) args.get(2));
                    }
                    int left = first;
                    extra++;
                    int rightRaw;
                    if (((String) args.get(2 + extra)).equals("VARIABLE")) {
                        extra++;
                        rightRaw = this.gemMatchBuffer[parseInt((String) args.get(2 + extra))];
                    } else {
                        rightRaw = parseInt((String) args.get(2 + extra));
                    }
                    int right = rightRaw;
                    target = this.gemMatchBuffer;
                    targetIndex = parseInt((String) args.get(1));
                    targetValue = this.cells[left][right].type;
                    target[targetIndex] = targetValue;
                } else if (command.equals("GETLOOPNUM")) {
                    target = this.gemMatchBuffer;
                    targetIndex = parseInt((String) args.get(1));
                    // args[2] is a position on the loop stack, not a loop id.
                    targetValue = this.loopCount[parseInt((String) args.get(2))];
                    target[targetIndex] = targetValue;
                } else if (command.equals("CLEARCHANGEGEM")) {
                    this.cardList.clear();
                } else if (command.equals("CLEARREMOVEGEM")) {
                    this.enemyState.clear();
                } else if (command.equals("GETRANDOM")) {
                    int minValue = parseInt((String) args.get(1));
                    int rangeValue = parseInt((String) args.get(2));
                    // The result lies in min..min+range-1. For example, min 2 and range 3 give 2,
                    // 3 or 4. A range of 0 throws ArithmeticException from the int remainder.
                    int rolled = minValue + Math.abs(random.nextInt() % rangeValue);
                    target = this.gemMatchBuffer;
                    targetIndex = parseInt((String) args.get(3));
                    targetValue = rolled;
                    target[targetIndex] = targetValue;
                } else if (command.equals("RANDOMNUMPOINT")) {
                    int count = parseInt((String) args.get(1));
                    // Each RANDOMNUMPOINT replaces the previous list of points that GETRANDOMPOINT
                    // reads from.
                    this.hoverState = null;
                    this.hoverState = new ItemList();
                    int index = 0;
                    while (index < count) {
                        Random source = random;
                        // This retries random cells in 0..7 until isCellFree accepts one. If no
                        // cell ever passes, the loop never ends.
                        while (true) {
                            int absX = Math.abs(source.nextInt() % 8);
                            int absY = Math.abs(random.nextInt() % 8);
                            if (isCellFree(absX, absY)) {
                                this.hoverState.add(new GridPos(absX, absY));
                                index++;
                                break;
                            }
                            source = random;
                        }
                    }
                } else if (command.equals("GETRANDOMPOINT")) {
                    int extra = 0;
                    int first;
                    if (((String) args.get(1)).equals("VARIABLE")) {
                        extra++;
                        first = this.gemMatchBuffer[parseInt((String) args.get(2))];
                    } else {
                        first = parseInt((String) args.get(1));
                    }
                    int left = first;
                    extra++;
                    // The first operand is a list index, not a coordinate. The point's x and y go
                    // into the next two tokens' gemMatchBuffer slots.
                    GridPos point = (GridPos) this.hoverState.get(left);
                    this.gemMatchBuffer[parseInt((String) args.get(1 + extra))] = point.x;
                    extra++;
                    target = this.gemMatchBuffer;
                    targetIndex = parseInt((String) args.get(1 + extra));
                    targetValue = point.y;
                    target[targetIndex] = targetValue;
                } else if (command.equals("ADDBUFF")) {
                    int side;
                    int sideTmp;
                    if ((side = parseInt((String) args.get(1))) == 0) {
                        sideTmp = this.activeSide;
                        side = sideTmp;
                    } else if (side == 1) {
                        sideTmp = 1 - this.activeSide;
                        side = sideTmp;
                    }
                    Effect effect;
                    (effect = new Effect()).endIndex = parseInt((String) args.get(2));
                    effect.startIndex = parseInt((String) args.get(3));
                    effect.count = parseInt((String) args.get(4));
                    for (int k = 0; k < args.size - 5; k++) {
                        effect.addItem(new Integer(parseInt((String) args.get(5 + k))));
                    }
                    this.players[side].addEffect(effect);
                } else if (command.equals("ADDFLOATSTRINGXY")) {
                    if (!this.skipBlock) {
                        showFloatingText((String) args.get(1), parseInt((String) args.get(2)), parseInt((String) args.get(3)));
                    }
                } else if (command.equals("GETCURRENTBATTLE")) {
                    target = this.gemMatchBuffer;
                    targetIndex = parseInt((String) args.get(1));
                    targetValue = this.activeSide;
                    target[targetIndex] = targetValue;
                } else if (command.equals("CHANGEACT")) {
                    if (!this.skipBlock) {
                        int side;
                        int sideTmp;
                        if ((side = parseInt((String) args.get(1))) == 0) {
                            sideTmp = this.activeSide;
                            side = sideTmp;
                        } else if (side == 1) {
                            sideTmp = 1 - this.activeSide;
                            side = sideTmp;
                        }
                        int amount;
                        // A loss larger than the current energy is limited so energy stops at 0.
                        // For example, energy 3 with amount -5 becomes -3. Gains are not limited.
                        // animOffsetsExtra accumulates the same applied change.
                        if ((amount = ((String) args.get(2)).equals("VARIABLE") ? this.gemMatchBuffer[parseInt((String) args.get(3))]
                                : parseInt((String) args.get(2))) <= 0 && Math.abs(amount) > this.players[side].energy) {
                            amount = -this.players[side].energy;
                        }
                        animOffsetsExtra[side] += amount;
                        this.players[side].energy += amount;
                        this.actChanged = true;
                    }
                } else if (command.equals("CHANGEMAGIC")) {
                    if (!this.skipBlock) {
                        int extra = 0;
                        int first;
                        // Token order is side (args[1]), then the stat (literal or VARIABLE pair),
                        // then the amount. animOffsets has five entries per side, so stat must be
                        // 0..4.
                        if (((String) args.get(2)).equals("VARIABLE")) {
                            extra++;
                            first = this.gemMatchBuffer[parseInt((String) args.get(3))];
                        } else {
                            first = parseInt((String) args.get(2));
                        }
                        int stat = first;
                        int side;
                        int sideTmp;
                        if ((side = parseInt((String) args.get(1))) == 0) {
                            sideTmp = this.activeSide;
                            side = sideTmp;
                        } else if (side == 1) {
                            sideTmp = 1 - this.activeSide;
                            side = sideTmp;
                        }
                        int rightVal;
                        if (((String) args.get(3 + extra)).equals("VARIABLE")) {
                            extra++;
                            rightVal = this.gemMatchBuffer[parseInt((String) args.get(3 + extra))];
                        } else {
                            rightVal = parseInt((String) args.get(3 + extra));
                        }
                        int amount = rightVal;
                        int[][] offsets;
                        if (rightVal > 0) {
                            // A gain is limited so baseStats does not exceed getAttribute(stat).
                            // For example, base 4 with a cap of 6 and amount +5 gives +2. A loss
                            // is limited so baseStats stops at 0.
                            if (amount + this.players[side].baseStats[stat] > this.players[side].getAttribute(stat)) {
                                amount = this.players[side].getAttribute(stat) - this.players[side].baseStats[stat];
                            }
                            offsets = animOffsets;
                        } else {
                            if (Math.abs(amount) > this.players[side].baseStats[stat]) {
                                amount = -this.players[side].baseStats[stat];
                            }
                            offsets = animOffsets;
                        }
                        offsets[side][stat] += amount;
                        this.players[side].baseStats[stat] += amount;
                    }
                    // decaying is set even when the change was skipped by a failed IF.
                    this.decaying = true;
                } else if (command.equals("VARIABLEMATH")) {
                    int amount = ((String) args.get(3)).equals("VARIABLE") ? this.gemMatchBuffer[parseInt((String) args.get(4))] : parseInt((String) args.get(3));
                    // Operators other than + - * / leave the slot unchanged.
                    if (((String) args.get(2)).equals("+")) {
                        target = this.gemMatchBuffer;
                        targetIndex = parseInt((String) args.get(1));
                        targetValue = target[targetIndex] + amount;
                        target[targetIndex] = targetValue;
                    } else if (((String) args.get(2)).equals("-")) {
                        target = this.gemMatchBuffer;
                        targetIndex = parseInt((String) args.get(1));
                        targetValue = target[targetIndex] - amount;
                        target[targetIndex] = targetValue;
                    } else if (((String) args.get(2)).equals("*")) {
                        target = this.gemMatchBuffer;
                        targetIndex = parseInt((String) args.get(1));
                        targetValue = target[targetIndex] * amount;
                        target[targetIndex] = targetValue;
                    } else if (((String) args.get(2)).equals("/")) {
                        target = this.gemMatchBuffer;
                        targetIndex = parseInt((String) args.get(1));
                        // Integer division truncates toward zero, so 7/2 gives 3 and -7/2 gives
                        // -3. A divisor of 0 throws ArithmeticException.
                        targetValue = target[targetIndex] / amount;
                        target[targetIndex] = targetValue;
                    }
                }
            }
            // This runs after every command, including the ones that clear busy, which is why a
            // paused script resumes on the next line.
            this.pendingValue++;
            // Running off the end stops the loop and sets gameOver, so the next call takes the
            // reset branch at the top instead of restarting immediately.
            if (this.pendingValue >= script.size) {
                this.busy = false;
                this.pendingValue = 0;
                this.gameOver = true;
            }
        }
    }

}
