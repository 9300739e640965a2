package unnamed;
import javax.microedition.lcdui.Image;

/**
 * Holds per-battle display state plus the tutorial script. The tutorial is a numbered state
 * machine driven by repeated calls to advanceTutorial. Its step numbers are also set from outside
 * this class, so renumbering a step means updating every place that jumps into it.
 */
public final class BattleScreen {
    public final int[][] boardX;
    public Image[] images;
    public int selection;
    /**
     * Static, so the mode set by the tutorial is shared by every BattleScreen instance and
     * outlives the one that set it.
     */
    public static int battleMode = 0;
    public int tick;
    /**
     * Step counter for advanceTutorial. This method only ever moves it forward, and several values
     * it waits on are entered from other code.
     */
    public int tutorialStep;

    // Advances the battle tutorial by one step: shows the next hint or waits for the player's action.
    private void advanceTutorial() {
        // Each call handles exactly one step and returns, so at most one dialog is queued per
        // call. Step 0 moves straight to 2, so step 1 is never reached from here.
        if (tutorialStep == 0) {
            showDialog("NULL", -1,
                    "\u6b22\u8fce\u6765\u5230\u8fd9\u4e2a\u795e\u5947\u7684\u4e16\u754c,\u4e0b\u9762\u6211\u5c06\u4ecb\u7ecd\u4e00\u4e0b\u6218\u6597\u7684\u57fa\u672c\u89c4\u5219.\u5982\u679c\u4f60\u5df2\u7ecf\u6e05\u695a\u4e86,\u53ef\u4ee5\u6309\u6570\u5b57\u952e0\u76f4\u63a5\u8df3\u8fc7.",
                    100);
            tutorialStep = 2;
            return;
        }
        if (tutorialStep == 1) {
            showDialog("NULL", -1, "\u4f60\u9700\u8981\u542c\u561b?", 100);
            return;
        }
        if (tutorialStep == 2) {
            showDialog("NULL", -1,
                    "\u9996\u5148\u4ecb\u7ecd\u4e00\u4e0b\u6218\u6597\u754c\u9762\u4e0a\u663e\u793a\u7684\u4fe1\u606f",
                    100);
            tutorialStep = 3;
            return;
        }
        if (tutorialStep == 3) {
            showDialog("NULL", -1,
                    "\u73b0\u5728\u7ea2\u6846\u5185\u663e\u793a\u7684\u5206\u522b\u662f\u654c\u4eba\u548c\u73a9\u5bb6\u7684\u5934\u50cf\u548c\u751f\u547d\u503c,\u5f53\u73a9\u5bb6\u7684\u751f\u547d\u503c\u4e3a0\u65f6,\u6218\u6597\u5c31\u5931\u8d25\u4e86,\u5f53\u654c\u4eba\u7684\u751f\u547d\u503c\u4e3a0\u65f6,\u5219\u6218\u6597\u80dc\u5229.",
                    100);
            tutorialStep = 4;
            return;
        }
        if (tutorialStep == 4) {
            showDialog("NULL", -1,
                    "\u73b0\u5728\u7ea2\u6846\u5185\u663e\u793a\u7684\u5206\u522b\u662f\u654c\u4eba\u548c\u73a9\u5bb6\u7684\u9b54\u6cd5\u69fd,\u6218\u6597\u4e2d\u91ca\u653e\u9b54\u6cd5\u7684\u65f6\u5019\u4f1a\u6d88\u8017\u76f8\u5e94\u7684\u9b54\u6cd5\u503c,\u9b54\u6cd5\u503c\u901a\u8fc7\u6d88\u9664\u76f8\u5e94\u5b9d\u77f3\u6765\u83b7\u5f97,\u6211\u4f1a\u5728\u540e\u9762\u4ecb\u7ecd\u6d88\u9664\u5b9d\u77f3\u7684\u65b9\u6cd5.",
                    100);
            tutorialStep = 5;
            return;
        }
        if (tutorialStep == 5) {
            showDialog("NULL", -1,
                    "\u73b0\u5728\u7ea2\u6846\u5185\u663e\u793a\u7684\u5206\u522b\u662f\u654c\u4eba\u548c\u73a9\u5bb6\u7684\u884c\u52a8\u529b,\u6218\u6597\u4e2d\u4f7f\u7528\u6b66\u5668\u4f1a\u6d88\u8017\u76f8\u5e94\u6570\u91cf\u7684\u884c\u52a8\u529b,\u884c\u52a8\u529b\u901a\u8fc7\u6d88\u9664\u68cb\u76d8\u4e0a\u7684\u978b\u5b50\u5f62\u72b6\u5b9d\u77f3\u6765\u83b7\u5f97.",
                    100);
            tutorialStep = 6;
            return;
        }
        if (tutorialStep == 6) {
            // From this step on, the last showDialog argument changes from 100 to 240. Keep that
            // split in place if steps are inserted or moved around here.
            showDialog("NULL", -1,
                    "\u73b0\u5728\u7ea2\u6846\u5185\u663e\u793a\u7684\u662f\u6218\u6597\u4e2d\u7684\u68cb\u76d8,\u6211\u4eec\u9700\u8981\u6d88\u9664\u68cb\u76d8\u4e2d\u7684\u68cb\u5b50\u6765\u83b7\u5f97\u76f8\u5e94\u7684\u9b54\u6cd5\u6216\u884c\u52a8\u529b,\u4e5f\u53ef\u4ee5\u6d88\u9664\u5b9d\u77f3\u5bf9\u654c\u4eba\u9020\u6210\u4f24\u5bb3.",
                    240);
            tutorialStep = 7;
            return;
        }
        if (tutorialStep == 7) {
            showDialog("NULL", -1,
                    "\u4e0b\u9762\u6211\u6765\u4ecb\u7ecd\u4e00\u4e0b\u68cb\u5b50\u7684\u6837\u5b50\u4e0e\u529f\u80fd.",
                    240);
            tutorialStep = 8;
            return;
        }
        if (tutorialStep == 8) {
            showDialog("NULL", -1,
                    "\u56fe\u4e2d\u6240\u663e\u793a\u7684\u662f\u7ea2\u5b9d\u77f3,\u6d88\u9664\u5b83\u4eec\u4f1a\u83b7\u5f97\u76f8\u5e94\u7684\u7ea2\u8272\u9b54\u6cd5\u503c.",
                    240);
            tutorialStep = 9;
            return;
        }
        if (tutorialStep == 9) {
            showDialog("NULL", -1,
                    "\u56fe\u4e2d\u6240\u663e\u793a\u7684\u662f\u9ec4\u5b9d\u77f3,\u6d88\u9664\u5b83\u4eec\u4f1a\u83b7\u5f97\u76f8\u5e94\u7684\u9ec4\u8272\u9b54\u6cd5\u503c.",
                    240);
            tutorialStep = 10;
            return;
        }
        if (tutorialStep == 10) {
            showDialog("NULL", -1,
                    "\u56fe\u4e2d\u6240\u663e\u793a\u7684\u662f\u84dd\u5b9d\u77f3,\u6d88\u9664\u5b83\u4eec\u4f1a\u83b7\u5f97\u76f8\u5e94\u7684\u84dd\u8272\u9b54\u6cd5\u503c.",
                    240);
            tutorialStep = 11;
            return;
        }
        if (tutorialStep == 11) {
            showDialog("NULL", -1,
                    "\u56fe\u4e2d\u6240\u663e\u793a\u7684\u662f\u7eff\u5b9d\u77f3,\u6d88\u9664\u5b83\u4eec\u4f1a\u83b7\u5f97\u76f8\u5e94\u7684\u7eff\u8272\u9b54\u6cd5\u503c.",
                    240);
            tutorialStep = 12;
            return;
        }
        if (tutorialStep == 12) {
            showDialog("NULL", -1,
                    "\u56fe\u4e2d\u6240\u663e\u793a\u7684\u662f\u7d2b\u5b9d\u77f3,\u6d88\u9664\u5b83\u4eec\u4f1a\u83b7\u5f97\u76f8\u5e94\u7684\u7d2b\u8272\u9b54\u6cd5\u503c.",
                    240);
            tutorialStep = 13;
            return;
        }
        if (tutorialStep == 13) {
            showDialog("NULL", -1,
                    "\u56fe\u4e2d\u6240\u663e\u793a\u7684\u662f\u884c\u52a8\u5b9d\u77f3,\u6d88\u9664\u5b83\u4eec\u4f1a\u83b7\u5f97\u76f8\u5e94\u7684\u884c\u52a8\u529b.",
                    240);
            tutorialStep = 14;
            return;
        }
        if (tutorialStep == 14) {
            showDialog("NULL", -1,
                    "\u56fe\u4e2d\u6240\u663e\u793a\u7684\u662f\u9ab7\u9ac5\u5b9d\u77f3,\u6d88\u9664\u5b83\u4eec\u4f1a\u76f4\u63a5\u5bf9\u654c\u4eba\u9020\u6210\u4f24\u5bb3.",
                    240);
            tutorialStep = 15;
            return;
        }
        if (tutorialStep == 15) {
            showDialog("NULL", -1,
                    "\u5176\u4e2d\u7ea2\u8272\u7684\u9ab7\u9ac5\u5b9d\u77f3\u6bd4\u8f83\u7279\u6b8a.\u6d88\u9664\u7ea2\u8272\u5b9d\u77f3\u540e\u4f1a\u5f15\u7206\u5468\u56f4\u7684\u5b9d\u77f3",
                    240);
            tutorialStep = 16;
            return;
        }
        if (tutorialStep == 16) {
            showDialog("NULL", -1, "\u6bd4\u5982\u6d88\u9664\u8fd9\u9897\u5b9d\u77f3.", 240);
            tutorialStep = 17;
            return;
        }
        if (tutorialStep == 17) {
            showDialog("NULL", -1, "\u5c06\u4f1a\u5f15\u7206\u5468\u56f4\u7684\u8fd9\u4e9b\u5b9d\u77f3.", 240);
            tutorialStep = 18;
            return;
        }
        if (tutorialStep == 18) {
            showDialog("NULL", -1,
                    "\u4e0b\u9762\u5f00\u59cb\u8fdb\u884c\u4e00\u4e0b\u57fa\u672c\u64cd\u4f5c.\u8fd9\u4e2a\u662f\u9009\u62e9\u5b9d\u77f3\u7684\u6807\u8bb0,\u53ef\u4ee5\u901a\u8fc7\u5bfc\u822a\u952e\u7684\u4e0a,\u4e0b,\u5de6,\u53f3,\u6216\u8005\u6570\u5b57\u952e2\uff0c4\uff0c6\uff0c8\u8fdb\u884c\u79fb\u52a8.",
                    240);
            tutorialStep = 19;
            return;
        }
        if (tutorialStep == 19) {
            showDialog("NULL", -1,
                    "\u73b0\u5728\u8bf7\u4f60\u5c06\u5149\u6807\u79fb\u52a8\u5230\u5c4f\u5e55\u95ea\u70c1\u7684\u90a3\u4e2a\u4f4d\u7f6e.",
                    240);
            tutorialStep = 20;
            return;
        }
        // This is a waiting step. It hands control back to normal play with battleMode 0 and
        // leaves tutorialStep unchanged, so each call while here just sets the mode again. This
        // method never sets step 21; the board input handling has to move the tutorial on once the
        // player has done the requested action.
        if (tutorialStep == 20) {
            battleMode = 0;
            return;
        }
        // Entered only from outside this method, after the player completes the action asked for
        // at step 19.
        if (tutorialStep == 21) {
            showDialog("NULL", -1, "\u4f60\u505a\u7684\u5f88\u597d,\u63a5\u4e0b\u6765\u8bf7\u70b9\u51fb\u786e\u5b9a\u952e.", 240);
            tutorialStep = 22;
            return;
        }
        // Same waiting pattern as step 20: the tutorial stays here until other code sets step 23.
        if (tutorialStep == 22) {
            battleMode = 0;
            return;
        }
        if (tutorialStep == 23) {
            showDialog("NULL", -1,
                    "\u73b0\u5728\u5149\u6807\u53d8\u6210\u4e86\u53e6\u5916\u4e00\u79cd\u5f62\u6001,\u4f60\u73b0\u5728\u53ef\u4ee5\u5c06\u5f53\u524d\u5b9d\u77f3\u4e0e\u5468\u56f4\u7684\u5b9d\u77f3\u8fdb\u884c\u4ea4\u6362,\u4e0a,\u4e0b,\u5de6,\u53f3\u5206\u522b\u4ee3\u8868\u6253\u7b97\u8fdb\u884c\u4ea4\u6362\u7684\u65b9\u5411,\u5982\u679c\u4ea4\u6362\u4e4b\u540e\u5982\u679c\u67093\u4e2a\u62163\u4e2a\u4ee5\u540e\u5b9d\u77f3\u76f8\u8fde\u7684\u8bdd\u5c31\u4f1a\u5c06\u76f8\u8fde\u7684\u5b9d\u77f3\u6d88\u9664\u6389,\u540c\u65f6\u83b7\u5f97\u5b9d\u77f3\u7684\u6548\u679c.",
                    240);
            tutorialStep = 24;
            return;
        }
        if (tutorialStep == 24) {
            showDialog("NULL", -1, "\u4e0b\u9762\u4f60\u8bd5\u7740\u628a\u5b9d\u77f3\u5411\u5de6\u4ea4\u6362\u4e00\u4e0b.", 240);
            tutorialStep = 25;
            return;
        }
        // Waits with battleMode 0 until other code moves the tutorial to step 26. This method
        // never assigns 26.
        if (tutorialStep == 25) {
            battleMode = 0;
            return;
        }
        if (tutorialStep == 26) {
            showDialog("NULL", -1,
                    "\u4f60\u505a\u7684\u975e\u5e38\u597d,\u4f60\u5e94\u8be5\u53d1\u73b0\u6d88\u9664\u7ea2\u5b9d\u77f3\u540e\u4f60\u7684\u7ea2\u8272\u9b54\u6cd5\u503c\u4e5f\u589e\u52a0\u4e86.",
                    240);
            tutorialStep = 27;
            return;
        }
        if (tutorialStep == 27) {
            showDialog("NULL", -1,
                    "\u63a5\u4e0b\u6765\u8981\u719f\u6089\u4ee4\u4e00\u9879\u89c4\u5219,\u5f53\u76f8\u8fde\u5b9d\u77f3\u8fbe\u5230\u56db\u4e2a\u6216\u56db\u4e2a\u4ee5\u4e0a\u65f6,\u4f1a\u83b7\u5f97\u989d\u5916\u7684\u4e00\u6b21\u884c\u52a8\u673a\u4f1a,\u4f60\u81ea\u5df1\u8bd5\u8bd5\u5c06\u8fd9\u4e2a\u884c\u52a8\u5b9d\u77f3\u5411\u53f3\u4ea4\u6362\u4e00\u4e0b.",
                    240);
            tutorialStep = 28;
            return;
        }
        // Waits for the player's move; step 29 is set elsewhere.
        if (tutorialStep == 28) {
            battleMode = 0;
            return;
        }
        if (tutorialStep == 29) {
            showDialog("NULL", -1,
                    "\u5f88\u597d,\u770b\u6765\u4f60\u5df2\u7ecf\u57fa\u672c\u638c\u63e1\u4e86\u5982\u4f55\u8fdb\u884c\u5b9d\u77f3\u4ea4\u6362,\u4e0b\u9762\u8ba9\u6211\u4eec\u770b\u770b\u9ab7\u9ac5\u5b9d\u77f3\u6709\u6ca1\u6709\u6548\u679c\u5427.",
                    240);
            tutorialStep = 30;
            return;
        }
        if (tutorialStep == 30) {
            showDialog("NULL", -1, "\u628a\u8fd9\u4e2a\u5b9d\u77f3\u5411\u53f3\u4ea4\u6362\u4e00\u4e0b.", 240);
            tutorialStep = 31;
            return;
        }
        // Waits for the player's move; step 32 is set elsewhere.
        if (tutorialStep == 31) {
            battleMode = 0;
            return;
        }
        if (tutorialStep == 32) {
            showDialog("NULL", -1,
                    "\u505a\u7684\u4e0d\u9519,\u4f60\u73b0\u5728\u4e5f\u5e94\u8be5\u77e5\u9053\u7ea2\u9ab7\u9ac5\u7684\u7206\u70b8\u6548\u679c\u662f\u4ec0\u4e48\u6837\u4e86,\u7b2c\u4e00\u6b21\u51cf\u5c11\u654c\u4eba\u7684\u751f\u547d\u662f\u4e0d\u662f\u5f88\u6fc0\u52a8\u554a?\u4e3a\u4e86\u51fb\u8d25\u5bf9\u624b,\u4f60\u8fd8\u9700\u8981\u719f\u60892\u79cd\u64cd\u4f5c.",
                    240);
            tutorialStep = 33;
            return;
        }
        if (tutorialStep == 33) {
            showDialog("NULL", -1,
                    "\u9996\u5148\u662f\u4f7f\u7528\u9b54\u6cd5,\u8bf7\u6309\u6570\u5b57\u952e7\uff0c\u8c03\u51fa\u9b54\u6cd5\u9009\u5355.",
                    240);
            tutorialStep = 34;
            return;
        }
        // Unlike the other waiting steps, this one advances itself. It polls the key each call and
        // stays on 34 until the key reads as pressed. battleMode is not touched here.
        if (tutorialStep == 34) {
            // waits for the magic menu key
            if (KeyInput.isKeyPressed(128)) {
                tutorialStep = 35;
                return;
            }
        } else {
            if (tutorialStep == 35) {
                showDialog("NULL", -1,
                        "\u4f60\u73b0\u5728\u770b\u5230\u7684\u5c31\u662f\u9b54\u6cd5\u9009\u5355\u754c\u9762.\u53ef\u4ee5\u901a\u8fc7\u5bfc\u822a\u952e\u4e0a,\u4e0b\u6216\u8005\u6570\u5b57\u952e2\uff0c8\u8fdb\u884c\u6280\u80fd\u7684\u9009\u62e9.\u786e\u5b9a\u952e\u8fdb\u884c\u9009\u62e9.",
                        240);
                tutorialStep = 36;
                return;
            }
            if (tutorialStep == 36) {
                showDialog("NULL", -1,
                        "\u7ea2\u6846\u90e8\u5206\u662f\u6280\u80fd\u7684\u540d\u79f0.\u6bd4\u5982\u8fd9\u4e2a\u6280\u80fd\u53eb\u505a\u96f7\u7535\u672f.",
                        240);
                tutorialStep = 37;
                return;
            }
            if (tutorialStep == 37) {
                showDialog("NULL", -1,
                        "\u8fd9\u91cc\u7ea2\u6846\u90e8\u5206\u662f\u6280\u80fd\u6240\u6d88\u8017\u7684\u9b54\u6cd5\u503c.\u5bf9\u5e94\u7684\u5b9d\u77f3\u8868\u793a\u6240\u9700\u8981\u7684\u9b54\u6cd5\u7684\u79cd\u7c7b.\u9700\u8981\u6ce8\u610f\u7684\u662f,\u5b9d\u77f3\u70b9\u4eae\u4e86\u8bf4\u660e\u4f60\u7684\u8be5\u9b54\u6cd5\u503c\u8db3\u591f\u91ca\u653e\u8be5\u6280\u80fd,\u56e0\u6b64\u5fc5\u987b\u6240\u6709\u7684\u5b9d\u77f3\u90fd\u70b9\u4eae\u4e86\u624d\u53ef\u91ca\u653e\u8be5\u6280\u80fd.",
                        240);
                tutorialStep = 38;
                return;
            }
            if (tutorialStep == 38) {
                showDialog("NULL", -1, "\u63a5\u4e0b\u6765\u8bf7\u4f60\u4f7f\u7528\u96f7\u7535\u672f\u653b\u51fb\u654c\u4eba.",
                        240);
                tutorialStep = 39;
                return;
            }
            // Waits with battleMode 8 instead of 0. Step 40 is never set here, so code outside has
            // to move the tutorial on after the player's action.
            if (tutorialStep == 39) {
                battleMode = 8;
                return;
            }
            if (tutorialStep == 40) {
                showDialog("NULL", -1,
                        "\u5f88\u597d,\u4f60\u5df2\u7ecf\u6210\u529f\u7684\u91ca\u653e\u4e86\u4f60\u7684\u7b2c\u4e00\u4e2a\u6280\u80fd.",
                        240);
                tutorialStep = 41;
                return;
            }
            if (tutorialStep == 41) {
                showDialog("NULL", -1,
                        "\u63a5\u4e0b\u6765\u4f60\u9700\u8981\u5c1d\u8bd5\u4e00\u4e0b\u6b66\u5668\u653b\u51fb.\u8bf7\u6309\u6570\u5b57\u952e9\u8c03\u51fa\u6b66\u5668\u9009\u5355.",
                        240);
                tutorialStep = 42;
                return;
            }
            // Works like step 34: it polls its own key and advances on a press. Without a press
            // the method ends, because the later steps sit in the else branch.
            if (tutorialStep == 42) {
                // waits for the weapon menu key
                if (KeyInput.isKeyPressed(512)) {
                    tutorialStep = 43;
                    return;
                }
            } else {
                if (tutorialStep == 43) {
                    showDialog("NULL", -1,
                            "\u5f88\u597d,\u4f60\u73b0\u5728\u770b\u5230\u7684\u5c31\u662f\u6b66\u5668\u9009\u5355.",
                            240);
                    tutorialStep = 44;
                    return;
                }
                if (tutorialStep == 44) {
                    showDialog("NULL", -1,
                            "\u5728\u8fd9\u91cc\u901a\u8fc7\u5bfc\u822a\u952e\u5de6,\u53f3\u6216\u8005\u6570\u5b57\u952e4\uff0c6\u8fdb\u884c\u6b66\u5668\u7684\u9009\u62e9,\u786e\u5b9a\u952e\u8fdb\u884c\u786e\u8ba4.",
                            240);
                    tutorialStep = 45;
                    return;
                }
                if (tutorialStep == 45) {
                    showDialog("NULL", -1,
                            "\u7ea2\u6846\u5185\u662f\u6b66\u5668\u7684\u5c5e\u6027,\u5206\u522b\u8868\u793a\u6d88\u8017\u7684\u884c\u52a8\u529b\u548c\u6b66\u5668\u7684\u4f24\u5bb3.",
                            240);
                    tutorialStep = 46;
                    return;
                }
                if (tutorialStep == 46) {
                    showDialog("NULL", -1,
                            "\u4e0b\u9762\u6211\u4eec\u9009\u62e9\u5355\u624b\u5251\u5bf9\u654c\u4eba\u8fdb\u884c\u653b\u51fb\u5427.",
                            240);
                    tutorialStep = 47;
                    return;
                }
                // Waits with battleMode 10. Step 48 is entered from outside this method.
                if (tutorialStep == 47) {
                    battleMode = 10;
                    return;
                }
                if (tutorialStep == 48) {
                    showDialog("NULL", -1,
                            "\u975e\u5e38\u6f02\u4eae\u7684\u4e00\u51fb,\u4f60\u73b0\u5728\u5e94\u8be5\u5df2\u7ecf\u638c\u63e1\u4e86\u57fa\u672c\u7684\u6218\u6597\u65b9\u6cd5.\u4ee5\u540e\u4e5f\u4f1a\u9047\u5230\u5404\u79cd\u5404\u6837\u7684\u654c\u4eba,\u9700\u8981\u4f60\u8fd0\u7528\u81ea\u5df1\u7684\u529b\u91cf\u53bb\u6218\u80dc\u654c\u4eba.",
                            240);
                    tutorialStep = 49;
                    return;
                }
                if (tutorialStep == 49) {
                    showDialog("NULL", -1,
                            "\u654c\u4eba\u88ab\u4f60\u6253\u5012\u4e86,\u770b\u770b\u80fd\u83b7\u5f97\u4ec0\u4e48\u6837\u7684\u5956\u52b1.",
                            240);
                    tutorialStep = 50;
                    return;
                }
                // Moves on with no dialog, so one call is spent between the dialog at 49 and the
                // switch to battleMode 9 at 51.
                if (tutorialStep == 50) {
                    tutorialStep = 51;
                    return;
                }
                // Waits with battleMode 9 until outside code sets step 52. Steps 54 and 56 repeat
                // this pattern and wait for steps 55 and 57.
                if (tutorialStep == 51) {
                    battleMode = 9;
                    return;
                }
                if (tutorialStep == 52) {
                    showDialog("NULL", -1,
                            "\u6253\u8d25\u654c\u4eba\u53ef\u4ee5\u83b7\u5f97\u76f8\u5e94\u7684\u7ecf\u9a8c\u4e0e\u91d1\u94b1.",
                            240);
                    tutorialStep = 53;
                    return;
                }
                if (tutorialStep == 53) {
                    showDialog("NULL", -1,
                            "\u606d\u559c\u4f60\u5347\u7ea7\u4e86,\u6bcf\u6b21\u5347\u7ea7\u4eba\u7269\u7684\u5c5e\u6027\u90fd\u4f1a\u63d0\u5347,\u540c\u65f6\u53ef\u4ee5\u6709\u4e00\u70b9\u5c5e\u6027\u70b9\u8ba9\u4f60\u5206\u914d,\u6253\u9020\u51fa\u81ea\u5df1\u559c\u6b22\u7684\u4e2a\u6027\u5316\u82f1\u96c4.\u4e0b\u9762\u8bf7\u4f60\u9009\u62e9\u81ea\u5df1\u559c\u6b22\u7684\u5c5e\u6027\u8fdb\u884c\u6dfb\u52a0\u5427.",
                            240);
                    tutorialStep = 54;
                    return;
                }
                if (tutorialStep == 54) {
                    battleMode = 9;
                    return;
                }
                if (tutorialStep == 55) {
                    showDialog("NULL", -1,
                            "\u8fd9\u91cc\u663e\u793a\u7684\u662f\u4f60\u83b7\u5f97\u7684\u6750\u6599,\u6750\u6599\u53ef\u4ee5\u7528\u6765\u5347\u7ea7\u88c5\u5907,\u5236\u4f5c\u88c5\u5907\u7b49,\u7528\u9014\u5f88\u591a.",
                            240);
                    tutorialStep = 56;
                    return;
                }
                if (tutorialStep == 56) {
                    battleMode = 9;
                    return;
                }
                if (tutorialStep == 57) {
                    showDialog("NULL", -1,
                            "\u52c7\u8005,\u5728\u4f60\u9762\u524d\u4f1a\u662f\u4e00\u6761\u975e\u5e38\u8270\u8f9b\u7684\u9053\u8def,\u6211\u4f1a\u4fdd\u4f51\u4f60\u7684.",
                            240);
                    tutorialStep = 58;
                    return;
                }
                // Last step. tutorialStep stays at 58, so calling this again before the scene
                // change takes effect would repeat all three actions.
                if (tutorialStep == 58) {
                    // tutorial finished: leave the battle
                    collectGarbage();
                    // Set before WorldMapScreen is constructed, so that screen's constructor
                    // already sees the tutorial as completed.
                    GameData.tutorialCompleted = true;
                    GameCanvas.setScene(new WorldMapScreen());
                }
            }
        }
    }
}
