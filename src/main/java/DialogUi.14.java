import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogUi {

    public static int dialogType = 0;
    public static int dmap = -1;
    public static int scrollOffset = 0;
    public static int offsetY = 0;
    public static Screen renderer = Game.screen;
    public static final int offsetLimit = ((DialogUi) null).dialogHeight > 204 ? ((DialogUi) null).dialogHeight - 204 : 0;
    public static Sprite characterTab3 = new Sprite("zhujue03", 0, true);
    public static int[] shuffleOrder = new int[4];
    public static boolean[] buttonStates = new boolean[]{false, false, false, false};

    /** 可贴纸的脸部部位 */
    private static final String[] faceLabels = new String[] {"左眼", "右眼", "鼻子", "嘴巴"};

    /**
     * 贴脸小游戏 — 入口。
     *   sele==0  等待开始 (确认键进入 sele=1)
     *   sele==1  游戏中 (按键选择部位, 确认键贴纸; 216 帧后时间结束)
     *   sele==2  游戏结束 (确认键重新开始)
     *   sele==3  过关 (确认或取消键退出)
     */
    public static void runFaceStage(Graphics g) {
        int papIndex = 0;
        int papIndex1 = 0;
        int time = 10;
        int time1 = 0;
        int sele1 = 0;
        int sele = 0;
        int sele2 = -1;
        int sele3 = 0;
        int frameCount = 0;
        int sele4 = 0;
        boolean isOver = false;
        while (!isOver) {
            Screen.pollKeys();
            if (sele == 0) {
                resetFaceRound(sele3, sele2, sele4);
                if (Screen.firePressed()) {
                    resetFaceRound(sele3, sele2, sele4);
                    sele = 1;
                }
            } else if (sele == 1) {
                if (sele1 == 216) {
                    sele = 2;
                }
                if (sele3 == -1) {
                    sele = 3;
                }
                if (sele3 == -1) {
                    sele2 = 4;
                }
                System.out.println("papindex1 : " + papIndex);
                if (papIndex != 4 && frameCount % time == 0) {
                    papIndex++;
                    System.out.println("papindex : " + papIndex);
                    if (papIndex > faceLabels.length - 1) papIndex = 0;
                }
                if (sele2 == 0 && Screen.firePressed()) {
                    sele2 = -1;
                }
                if (sele2 == 1) {
                    sele4++;
                    sele3 = pickRandomIndex(sele4, shuffleOrder.length);
                    sele2 = 0;
                    System.out.println("temp : " + sele3);
                }
                if (sele2 == 2) {
                    sele3 = pickRandomIndex(sele4, shuffleOrder.length);
                    sele2 = 0;
                }
                if (sele2 == 3) sele2 = -1;
                if (sele2 == 4 && Screen.firePressed()) {
                    resetFaceRound(sele3, sele2, sele4);
                    System.out.println("temp 1 : " + sele3);
                }
                if (Screen.isKeyHeld(1)) {
                    papIndex--;
                    papIndex = papIndex < 0 ? 0 : papIndex;
                } else if (Screen.isKeyHeld(16)) {
                    papIndex++;
                    papIndex = papIndex > faceLabels.length - 1 ? faceLabels.length - 1 : papIndex;
                } else if (Screen.firePressed()) {
                    if (!buttonStates[papIndex]) {
                        if (papIndex == sele3) {
                            buttonStates[papIndex] = true;
                            sele2 = 1;
                        } else {
                            sele2 = 2;
                        }
                    } else {
                        showMessage(g, "已贴", 10, 0);
                    }
                    System.out.println("index : " + sele);
                    System.out.println("temp 2 : " + sele3);
                }
                frameCount++;
                sele1++;
            } else if (sele == 2) {
                if (Screen.firePressed()) {
                    sele = 0;
                    sele1 = 0;
                    sele4 = 0;
                    sele3 = 0;
                    resetFaceRound(sele3, sele2, sele4);
                    sele2 = -1;
                }
            } else if (sele == 3) {
                Game.graphics.setColor(0xff0000);
                Game.graphics.fillRect(Screen.getX() + 25, Screen.getY() + 100, 125, 50);
                drawFrame(Game.graphics, 25, 100, 125, 50);
                Game.graphics.setColor(0xffffff);
                Game.graphics.drawString("恭喜过关", Screen.getX() + 55, Screen.getY() + 100 + 15, 0);
                if (Screen.firePressed()) {
                    isOver = true;
                } else if (Screen.cancelPressed()) {
                    isOver = true;
                }
            }
            Game.gameScene.render(g);
            drawPlainPanel(g);
            Image zhi = Game.loadImage("/ui/zhi.png");
            g.setColor(0xff0000);
            if (sele3 != -1) {
                g.drawString(faceLabels[sele3], Screen.getX() + 15, Screen.getY() + 55, 0);
            }

            drawFaceHud(g, sele1, sele, papIndex);
            if (sele == 3) {
                Game.graphics.setColor(0x1477D0);
                Game.graphics.fillRect(Screen.getX() + 25, Screen.getY() + 100, 125, 50);
                drawFrame(Game.graphics, 25, 100, 125, 50);
                Game.graphics.setColor(0xffffff);
                Game.graphics.drawString("恭喜过关", Screen.getX() + 55, Screen.getY() + 100 + 15, 0);
            }
            for (int i = 0; i < faceLabels.length; i++) {
                if (papIndex == i) {
                    g.setColor(0xffff00);
                } else {
                    g.setColor(0xffffff);
                }
                if (buttonStates[i]) {
                }
            }
            if (sele2 == 1) {
                g.setColor(0x00ffff);
                if (sele3 == 0) {
                    renderer.drawImage(zhi, Screen.getX() + 50, Screen.getY() + 100, 0, 0);
                } else if (sele3 == 1) {
                    renderer.drawImage(zhi, Screen.getX() + 95, Screen.getY() + 100, 0, 0);
                } else if (sele3 == 2) {
                    renderer.drawImage(zhi, Screen.getX() + 75, Screen.getY() + 115, 0, 0);
                } else {
                    renderer.drawImage(zhi, Screen.getX() + 70, Screen.getY() + 145, 0, 0);
                }
            }
            if (sele2 == 2) {
                showMessage(g, "贴的部位错误", 10, 0);
            }
            drawButton(g, Screen.getX(), Screen.screenHeight - Screen.getY(), Screen.screenWidth - Screen.getX() * 2, 0, true, true, false);
            Screen.present();
            renderer.flushLayer();
            Game.endFrame();
        }
    }

    /**
     * 绘制贴脸小游戏的脸部、倒计时条和当前选中部位的贴纸。
     */
    private static void drawFaceHud(Graphics g, int sele1, int sele, int papIndex) {
        Image lianImg, lianImg1, lianImg2, lianImg3, lian_jiao, lianjiao_jiao;
        lianImg = Game.loadImage("/ui/lian1.png");
        lianImg1 = Game.loadImage("/ui/lian2.png");
        lianImg2 = Game.loadImage("/ui/lian3.png");
        lianImg3 = Game.loadImage("/ui/lian4.png");
        lian_jiao = Game.loadImage("/ui/m70.png");
        lianjiao_jiao = Game.loadImage("/ui/m73.png");

        int y_distance = 10;
        renderer.drawImage(lianImg1, Screen.getX() + 15, Screen.getY() + 90 + y_distance, Screen.getTransform(false, false), 0);
        renderer.drawImage(lianImg1, Screen.getX() + 137, Screen.getY() + 90 + y_distance, Screen.getTransform(true, false), 0);
        renderer.drawImage(lianImg, Screen.getX() + 33, Screen.getY() + 44 + y_distance, Screen.getTransform(false, false), 0);
        renderer.drawImage(lianImg, Screen.getX() + 33 + lianImg.getWidth(), Screen.getY() + 44 + y_distance, Screen.getTransform(true, false), 0);
        renderer.drawImage(lianImg2, Screen.getX() + 45, Screen.getY() + 44 + y_distance + lianImg1.getHeight(), Screen.getTransform(false, false), 0);
        renderer.drawImage(lianImg2, Screen.getX() + 45 + lianImg2.getWidth(), Screen.getY() + 44 + y_distance + lianImg1.getHeight(), Screen.getTransform(true, false), 0);
        renderer.drawImage(lianImg3, Screen.getX() + 45, Screen.getY() + 44 + y_distance + lianImg1.getHeight() + lianImg2.getHeight(), Screen.getTransform(false, false), 0);
        renderer.drawImage(lianImg3, Screen.getX() + 45 + lianImg3.getWidth(), Screen.getY() + 44 + y_distance + lianImg1.getHeight() + lianImg2.getHeight(), Screen.getTransform(true, false), 0);

        g.setColor(0xBBC3DD);
        int no_x = 27;
        int no_y = 34;
        int w = 116;
        int h = 18;
        g.fillRect(Screen.getX() + no_x, Screen.getY() + no_y, w, h);
        g.setColor(0x212F5D);
        g.fillRect(Screen.getX() + no_x, Screen.getY() + no_y, w - sele1 / 2, h);
        int jiao_y = 34;
        renderer.drawImage(lian_jiao, Screen.getX() + 25, Screen.getY() + jiao_y, Screen.getTransform(true, false), 0);
        renderer.drawImage(lian_jiao, Screen.getX() + 130, Screen.getY() + jiao_y, Screen.getTransform(false, false), 0);

        renderer.drawImage(lianjiao_jiao, Screen.getX() + 20 + 40, Screen.getY() + 37, 0, 0);
        g.setColor(0x023B41);
        g.drawLine(Screen.getX() + no_x + 14, Screen.getY() + 34, Screen.getX() + 130, Screen.getY() + 34);
        g.drawLine(Screen.getX() + no_x + 14, Screen.getY() + 34 + h - 1, Screen.getX() + 130, Screen.getY() + 34 + h - 1);

        g.setColor(0x15858B);
        g.drawLine(Screen.getX() + no_x + 14, Screen.getY() + 34 + 1, Screen.getX() + 130, Screen.getY() + 34 + 1);
        g.drawLine(Screen.getX() + no_x + 14, Screen.getY() + 34 + h - 2, Screen.getX() + 130, Screen.getY() + 34 + h - 2);

        g.setColor(0x33B0DF);
        g.drawLine(Screen.getX() + no_x + 14, Screen.getY() + 34 + 2, Screen.getX() + 130, Screen.getY() + 34 + 2);
        g.drawLine(Screen.getX() + no_x + 14, Screen.getY() + 34 + h - 3, Screen.getX() + 130, Screen.getY() + 34 + h - 3);

        Image tishi = Game.loadImage("/ui/w5.png");
        renderer.drawRegion(tishi, 0, 0, tishi.getWidth(), tishi.getHeight() / 2, 0, Screen.getX() + 55, Screen.getY() + 2, 0);
        Image zhi = Game.loadImage("/ui/zhi.png");
        Image tijiao = Game.loadImage("/ui/m72.png");
        Image kaishi = Game.loadImage("/ui/m76.png");
        if (papIndex == 0) {
            renderer.drawImage(zhi, Screen.getX() + 50, Screen.getY() + 100, 0, 0);
        } else if (papIndex == 1) {
            renderer.drawImage(zhi, Screen.getX() + 95, Screen.getY() + 100, 0, 0);
        } else if (papIndex == 2) {
            renderer.drawImage(zhi, Screen.getX() + 75, Screen.getY() + 115, 0, 0);
        } else if (papIndex == 3) {
            renderer.drawImage(zhi, Screen.getX() + 70, Screen.getY() + 145, 0, 0);
        }
        if (sele == 2) {
            Game.graphics.setColor(0x1477D0);
            Game.graphics.fillRect(Screen.getX() + 25, Screen.getY() + 100, 125, 50);
            drawFrame(Game.graphics, 25, 100, 125, 50);
            Game.graphics.setColor(0xffffff);
            Game.graphics.drawString("游戏结束", Screen.getX() + 55, Screen.getY() + 100 + 15, 0);

        } else if (sele == 0) {
            renderer.drawImage(tijiao, Screen.getX() + 20, Screen.getY() + 100 - 68, 0, 0);
            renderer.drawImage(kaishi, Screen.getX() + 29, Screen.getY() + 100 - 68 + 48, 0, 0);
        }
    }

    // =========================================================================
    // 打灰机小游戏
    // =========================================================================

    /**
     * 打灰机游戏 — 入口。4 个状态:
     *   sele==0  开始画面 (确认或取消键进入 sele=1)
     *   sele==1  游戏中 (按键 64 / 4 击打左右两侧; 分数到 220 过关, 232 帧后结束)
     *   sele==2  游戏结束 (确认或取消键回 sele=0)
     *   sele==3  过关 (确认或取消键退出)
     */
    public static void runPigStage(Graphics g) {
        boolean isOver = false;
        int sele1 = 0;
        int sele = 0;
        int pigIndex = 0;
        int isPig = 0;
        int pigState = 0;
        int count = 0;
        int g_Count = 10;
        int g_TL = 0;
        int otherNum = 0;
        Image will_die = Game.loadImage("/ui/m71.png");
        while (!isOver) {
            Screen.pollKeys();
            if (sele == 0) {
                count = 0;
                if (Screen.firePressed()) {
                    sele = 1;
                } else if (Screen.cancelPressed()) {
                    sele = 1;
                }
            } else if (sele == 1) {
                if (isPig == 232) {
                    sele = 2;
                }
                if (count == 220) {
                    sele = 3;
                }
                if (Screen.isKeyHeld(64)) {
                    pigIndex = 1;
                    Screen.consumeKey();
                    if (sele1 < 5) {
                        count += 20;
                    } else {
                        showMessage(g, "打错了", 10, 0);
                    }
                    sele1 = GameUtil.randomBelow(10);
                } else if (Screen.isKeyHeld(4)) {
                    pigIndex = 2;
                    Screen.consumeKey();
                    if (sele1 >= 5) {
                        count += 20;
                    } else {
                        showMessage(g, "打错了", 10, 0);
                    }
                    sele1 = GameUtil.randomBelow(10);
                } else {
                    pigIndex = 0;
                }

                isPig++;
            } else if (sele == 2) {
                if (Screen.firePressed()) {
                    sele = 0;
                } else if (Screen.cancelPressed()) {
                    sele = 0;
                }
            } else if (sele == 3) {
                if (Screen.firePressed()) {
                    isOver = true;
                } else if (Screen.cancelPressed()) {
                    isOver = true;
                }
            }
            drawPlainPanel(g);
            drawPigHud(g, isPig, sele, pigIndex, pigState, count, otherNum);
            if (sele == 1) {
                if (sele1 < 5) {
                    if (g_TL % g_Count == 0) {
                        renderer.drawRegion(will_die, 0, 0, will_die.getWidth() / 4, will_die.getHeight(), 0, Screen.getX() + 42, Screen.getY() + 70, 0);

                    } else {

                        renderer.drawRegion(will_die, will_die.getWidth() / 4, 0, will_die.getWidth() / 4, will_die.getHeight(), 0, Screen.getX() + 42, Screen.getY() + 70, 0);

                    }
                } else {
                    if (g_TL % g_Count == 0) {
                        renderer.drawRegion(will_die, 2 * will_die.getWidth() / 4, 0, will_die.getWidth() / 4, will_die.getHeight(), 0, Screen.getX() + 123, Screen.getY() + 70, 0);
                    } else {

                        renderer.drawRegion(will_die, 3 * will_die.getWidth() / 4, 0, will_die.getWidth() / 4, will_die.getHeight(), 0, Screen.getX() + 123, Screen.getY() + 70, 0);
                    }
                }
            }
            g_TL++;
            drawButton(g, Screen.getX(), Screen.screenHeight - Screen.getY(), Screen.screenWidth - Screen.getX() * 2, 0, true, true, false);
            Screen.present();
            renderer.flushLayer();
            Game.endFrame();
        }
    }

    /**
     * 绘制打灰机画面 (身体图 + 顶部倒计时条 + 击打图标 + 结束提示)。
     */
    private static void drawPigHud(Graphics g, int isPig, int sele, int pigIndex, int pigState, int count, int otherNum) {
        Image lianImg, lianImg1, lianImg2, lianImg3, shenti, shenti1, shenti2, shenti3, bt1, bt2;
        lianImg = Game.loadImage("/ui/pigu1.png");
        lianImg1 = Game.loadImage("/ui/pigu2.png");
        lianImg2 = Game.loadImage("/ui/pigu3.png");
        lianImg3 = Game.loadImage("/ui/pigu4.png");
        bt1 = Game.loadImage("/ui/xingzhang.png");
        bt2 = Game.loadImage("/ui/xingzhang2.png");
        shenti = Game.loadImage("/ui/m70.png");
        shenti1 = Game.loadImage("/ui/m72.png");
        shenti2 = Game.loadImage("/ui/m73.png");
        shenti3 = Game.loadImage("/ui/m75.png");
        renderer.drawImage(lianImg, Screen.getX() + 15, Screen.getY() + 57, Screen.getTransform(false, false), 0);
        renderer.drawImage(lianImg, Screen.getX() + 15 + lianImg.getWidth(), Screen.getY() + 57, Screen.getTransform(true, false), 0);
        renderer.drawImage(lianImg1, Screen.getX() + 15, Screen.getY() + 95, Screen.getTransform(false, false), 0);
        renderer.drawImage(lianImg1, Screen.getX() + 15 + lianImg1.getWidth(), Screen.getY() + 95, Screen.getTransform(true, false), 0);
        renderer.drawImage(lianImg2, Screen.getX() + 26, Screen.getY() + 119, 0, 0);
        renderer.drawImage(lianImg2, Screen.getX() + 26 + lianImg2.getWidth(), Screen.getY() + 119, Screen.getTransform(true, false), 0);
        renderer.drawImage(lianImg3, Screen.getX() + 25, Screen.getY() + 146, 0, 0);
        renderer.drawImage(lianImg3, Screen.getX() + 25 + lianImg3.getWidth(), Screen.getY() + 146, Screen.getTransform(true, false), 0);
        g.setColor(0xBBC3DD);
        int no_x = 27;
        int no_y = 34;
        int w = 116;
        int h = 18;
        g.fillRect(Screen.getX() + no_x, Screen.getY() + no_y, w, h);
        g.setColor(0x212F5D);
        g.fillRect(Screen.getX() + no_x, Screen.getY() + no_y, w - isPig / 2, h);
        int jiao_y = 34;
        renderer.drawImage(shenti, Screen.getX() + 25, Screen.getY() + jiao_y, Screen.getTransform(true, false), 0);
        renderer.drawImage(shenti, Screen.getX() + 130, Screen.getY() + jiao_y, Screen.getTransform(false, false), 0);
        renderer.drawImage(shenti2, Screen.getX() + 50, Screen.getY() + 37, 0, 0);
        g.setColor(0x023B41);
        g.drawLine(Screen.getX() + no_x + 14, Screen.getY() + 34, Screen.getX() + 130, Screen.getY() + 34);
        g.drawLine(Screen.getX() + no_x + 14, Screen.getY() + 34 + h - 1, Screen.getX() + 130, Screen.getY() + 34 + h - 1);
        g.setColor(0x15858B);
        g.drawLine(Screen.getX() + no_x + 14, Screen.getY() + 34 + 1, Screen.getX() + 130, Screen.getY() + 34 + 1);
        g.drawLine(Screen.getX() + no_x + 14, Screen.getY() + 34 + h - 2, Screen.getX() + 130, Screen.getY() + 34 + h - 2);
        g.setColor(0x33B0DF);
        g.drawLine(Screen.getX() + no_x + 14, Screen.getY() + 34 + 2, Screen.getX() + 130, Screen.getY() + 34 + 2);
        g.drawLine(Screen.getX() + no_x + 14, Screen.getY() + 34 + h - 3, Screen.getX() + 130, Screen.getY() + 34 + h - 3);

        Image tishi = Game.loadImage("/ui/w5.png");
        renderer.drawRegion(tishi, 0, tishi.getHeight() / 2, tishi.getWidth(), tishi.getHeight() / 2, 0, Screen.getX() + 54, Screen.getY() + 2, 0);
        if (pigIndex == 0) {
            renderer.drawImage(bt2, Screen.getX() + 10, Screen.getY() + 100 - 45, Screen.getTransform(false, false), 0);
            renderer.drawImage(bt2, Screen.getX() + 100, Screen.getY() + 100 - 45, Screen.getTransform(true, false), 0);
        } else if (pigIndex == 1) {
            renderer.drawImage(bt1, Screen.getX() + 10, Screen.getY() + 100, Screen.getTransform(false, false), 0);
            renderer.drawImage(bt2, Screen.getX() + 100, Screen.getY() + 100 - 45, Screen.getTransform(true, false), 0);
        } else if (pigIndex == 2) {
            renderer.drawImage(bt2, Screen.getX() + 10, Screen.getY() + 100 - 45, Screen.getTransform(false, false), 0);
            renderer.drawImage(bt1, Screen.getX() + 100, Screen.getY() + 100, Screen.getTransform(true, false), 0);
        }
        if (sele == 0) {
            renderer.drawImage(shenti1, Screen.getX() + 20, Screen.getY() + 100 - 68, 0, 0);
            renderer.drawImage(shenti3, Screen.getX() + 29, Screen.getY() + 100 - 68 + 55, 0, 0);
        } else if (sele == 2) {
            g.setColor(0x1477D0);
            g.fillRect(Screen.getX() + 40, Screen.getY() + 100 - 20, 120, 60);
            drawFrame(g, 40, 100 - 20, 120, 60);
            g.drawString("游戏结束", Screen.getX() + 70, Screen.getY() + 100 - 15, 0);

        } else if (sele == 3) {
            g.setColor(0x1477D0);
            g.fillRect(Screen.getX() + 40, Screen.getY() + 100 - 20, 120, 60);
            drawFrame(g, 40, 100 - 20, 120, 60);
            g.drawString("恭喜过关", Screen.getX() + 70, Screen.getY() + 100 - 15, 0);

        }
    }

    // =========================================================================
    // 兑换页
    // =========================================================================

    /**
     * 兑换页 — 3 档用金钱兑换元宝, 取消键退出。
     */
    public static void runExchangeScreen(Graphics g) {
        int choose = 0;
        boolean over = false;
        while (!over) {
            Game.gameScene.renderBackground(g);
            Screen.pollKeys();
            if (Screen.isKeyHeld(1)) {
                if (choose < 1) {
                    choose = 0;
                } else {
                    choose--;
                }
            } else if (Screen.isKeyHeld(16)) {
                if (choose > 1) {
                    choose = 2;
                } else {
                    choose++;
                }
            }
            if (choose == 0) {
                if (Screen.firePressed()) {
                    if (Game.wallet.gold >= Game.prices[0]) {
                        Game.wallet.gold -= Game.prices[0];
                        Game.wallet.yuanbao += Game.rewards[0];
                        showMessage(g, "兑换成功", 10, 1);
                    } else {
                        showMessage(g, "金钱不足", 10, 1);
                    }
                }
            } else if (choose == 1) {
                if (Screen.firePressed()) {
                    if (Game.wallet.gold >= Game.prices[1]) {
                        Game.wallet.gold -= Game.prices[1];
                        Game.wallet.yuanbao += Game.rewards[1];
                        showMessage(g, "兑换成功", 10, 1);
                    } else {
                        showMessage(g, "金钱不足", 10, 1);
                    }
                }
            } else if (choose == 2) {
                if (Screen.firePressed()) {
                    if (Game.wallet.gold >= Game.prices[2]) {
                        Game.wallet.gold -= Game.prices[2];
                        Game.wallet.yuanbao += Game.rewards[2];
                        showMessage(g, "兑换成功", 10, 1);
                    } else {
                        showMessage(g, "金钱不足", 10, 0);
                    }
                }
            }
            if (Screen.cancelPressed()) {
                over = true;
            }
            drawPlainPanel(g);
            drawExchangeList(g, choose);
            drawButton(g, Screen.getX(), Screen.screenHeight - Screen.getY(), Screen.screenWidth - Screen.getX() * 2, 0, true, true, false);
            Screen.present();
            renderer.flushLayer();
            Game.endFrame();
        }
    }

    /**
     * 绘制兑换列表 (标题 /ui/m74.png + 3 条兑换行 + 底部金钱 + 选择箭头)。
     */
    public static void drawExchangeList(Graphics g, int choose) {
        Image jiantu1 = Game.loadImage("/ui/m7.png");
        Image jiantu2 = Game.loadImage("/ui/yuanbao.png");
        Image jiantuTitle = Game.loadImage("/ui/m74.png");
        renderer.drawRegion(jiantuTitle, 0, jiantuTitle.getHeight() / 2, jiantuTitle.getWidth(), jiantuTitle.getHeight(), 0, Screen.getX() + 55, Screen.getY() + 2, 0);
        for (int i = 0; i < 3; i++) {
            g.setColor(0x696969);
            int no_y = 45;
            g.fillRect(Screen.getX() + 15, Screen.getY() + no_y + i * 50, 146, 25);
            Image jiantuLine = Game.loadImage("/ui/m69.png");
            renderer.drawImage(jiantuLine, Screen.getX() + 15, Screen.getY() + no_y + i * 50, Screen.getTransform(false, false), 0);
            renderer.drawImage(jiantuLine, Screen.getX() + 15 + jiantuLine.getWidth() + 70, Screen.getY() + no_y + i * 50, Screen.getTransform(true, false), 0);
            int no_x = 50;
            int h = 24;
            g.setColor(0xB6470F);
            g.drawLine(Screen.getX() + no_x, Screen.getY() + no_y + i * 50, Screen.getX() + no_x + 85, Screen.getY() + no_y + i * 50);
            g.drawLine(Screen.getX() + no_x, Screen.getY() + no_y + h + i * 50, Screen.getX() + no_x + 85, Screen.getY() + no_y + h + i * 50);
            g.setColor(0xE3F86F);
            g.drawLine(Screen.getX() + no_x, Screen.getY() + no_y + 1 + i * 50, Screen.getX() + no_x + 85, Screen.getY() + no_y + 1 + i * 50);
            g.drawLine(Screen.getX() + no_x, Screen.getY() + no_y + h - 1 + i * 50, Screen.getX() + no_x + 85, Screen.getY() + no_y + h - 1 + i * 50);
        }
        renderer.drawText(g, "" + Game.prices[0], Screen.getX() + 25 - 2, Screen.getY() + 45 + 3, 0);
        renderer.drawImage(jiantu1, Screen.getX() + 60, Screen.getY() + 45 + 4, Screen.getTransform(false, false), 0);
        renderer.drawText(g, "VS", Screen.getX() + 78, Screen.getY() + 45 + 3, 0);
        renderer.drawText(g, "" + Game.rewards[0], Screen.getX() + 103, Screen.getY() + 45 + 3, 0);
        renderer.drawImage(jiantu2, Screen.getX() + 132, Screen.getY() + 49 + 3, Screen.getTransform(false, false), 0);
        renderer.drawText(g, "" + Game.prices[1], Screen.getX() + 25 - 2, Screen.getY() + 45 + 50 + 3, 0);
        renderer.drawImage(jiantu1, Screen.getX() + 60, Screen.getY() + 45 + 50 + 4, Screen.getTransform(false, false), 0);
        renderer.drawText(g, "VS", Screen.getX() + 78, Screen.getY() + 45 + 50 + 3, 0);
        renderer.drawText(g, "" + Game.rewards[1], Screen.getX() + 103, Screen.getY() + 45 + 50 + 3, 0);
        renderer.drawImage(jiantu2, Screen.getX() + 132, Screen.getY() + 99 + 3, Screen.getTransform(false, false), 0);
        renderer.drawText(g, "" + Game.prices[2], Screen.getX() + 25 - 2, Screen.getY() + 45 + 100 + 3, 0);
        renderer.drawImage(jiantu1, Screen.getX() + 56 + 2, Screen.getY() + 45 + 104, Screen.getTransform(false, false), 0);
        renderer.drawText(g, "VS", Screen.getX() + 78, Screen.getY() + 45 + 100 + 3, 0);
        renderer.drawText(g, "" + Game.rewards[2], Screen.getX() + 103, Screen.getY() + 45 + 100 + 3, 0);
        renderer.drawImage(jiantu2, Screen.getX() + 132, Screen.getY() + 145 + 4 + 3, Screen.getTransform(false, false), 0);

        // 底部显示当前金钱
        Image lijian_money = Game.loadImage("/ui/m8.png");
        renderer.drawImage(lijian_money, Screen.getX() + 56, Screen.getY() + 183, 0, 0);
        renderer.drawImage(jiantu1, Screen.getX() + 56, Screen.getY() + 180, 0, 0);
        drawDigits(g, 2, 0, loadBytes(String.valueOf(Game.wallet.gold)), Screen.getX() + 75, Screen.getY() + Screen.getHeight() - 21, 0);
        Image zhi = Game.loadImage("/ui/m26.png");
        renderer.drawImage(zhi, Screen.getX() + 5, Screen.getY() + 45 + 10 + choose * 50, 0, 0);
    }

}
