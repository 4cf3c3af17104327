import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogUi {
    public static int selectionAnim = 0;
    public static int selectedIndex = -1;
    public static int selectionColor = 15654848;
    public static int selectionBorder = 2697245;
    public static int scrollY = 0;
    public static int scrollLimit = 0;
    public static int maxScrollY = 10000;
    public static Screen screen = Game.screen;
    public static int winHeight = 343;
    public static int winWidth = Math.min(176, Screen.width);
    private static Hero[] mateList = new Hero[0];
    private static Image imgBg;
    private static Image imgBtn;
    public static int uiCounter = 0;
    private static String statusText;
    private static final int[] SHAKE_OFFSETS = new int[]{15, 0, -9, 0, 6, 0, -3};
    private static boolean showLabel = false;
    private static int nextShakeTime = 0;
    private static boolean enableShakeY = false;
    private static boolean enableShakeX = false;
    private static int flashTime = 0;
    private static int itemCountViewStatus = 0;
    public static int unitListBarYOffset;

    private static void drawPanel(int x, int y, int w, int h) {
        if (Screen.alphaEnabled) {
            fillColorRect(Screen.offsetX() + x, Screen.offsetY() + y, w, h, -868651620);
        } else {
            Game.graphics.setColor(3763612);
            Game.graphics.fillRect(Screen.offsetX() + x, Screen.offsetY() + y, w, h);
        }

        int CORNER = 15;
        Image imgCorner = Game.loadImage("/ui/m47.png");
        Image imgCornerSm = Game.loadImage("/ui/m48.png");
        screen.drawImage(imgCornerSm, Screen.offsetX() + x, Screen.offsetY() + y, Screen.flipTransform(true, false), 0);
        screen.drawImage(imgCornerSm, Screen.offsetX() + x + w - imgCornerSm.getWidth(), Screen.offsetY() + y, Screen.flipTransform(false, false), 0);
        screen.drawImage(imgCorner, Screen.offsetX() + x, Screen.offsetY() + y + h - imgCorner.getHeight(), Screen.flipTransform(true, false), 0);
        screen.drawImage(imgCorner, Screen.offsetX() + x + w - imgCorner.getWidth(), Screen.offsetY() + y + h - imgCorner.getHeight(), Screen.flipTransform(false, false), 0);
        Game.graphics.setColor(16767634);
        Game.graphics.drawLine(Screen.offsetX() + x, Screen.offsetY() + y, Screen.offsetX() + x + w, Screen.offsetY() + y);
        Game.graphics.setColor(9856070);
        Game.graphics.drawLine(Screen.offsetX() + x, Screen.offsetY() + y, Screen.offsetX() + x, Screen.offsetY() + y + h);
        Game.graphics.drawLine(Screen.offsetX() + x, Screen.offsetY() + y + 1, Screen.offsetX() + x + w, Screen.offsetY() + y + 1);
        Game.graphics.drawLine(Screen.offsetX() + x + w - 1, Screen.offsetY() + y, Screen.offsetX() + x + w - 1, Screen.offsetY() + y + h);
        Game.graphics.drawLine(Screen.offsetX() + x, Screen.offsetY() + y + h - 1, Screen.offsetX() + x + w, Screen.offsetY() + y + h - 1);
        Game.graphics.setColor(15385715);
        Game.graphics.drawLine(Screen.offsetX() + x + 1, Screen.offsetY() + y, Screen.offsetX() + x + 1, Screen.offsetY() + y + h);
        Game.graphics.drawLine(Screen.offsetX() + x, Screen.offsetY() + y + 1 + 1, Screen.offsetX() + x + w, Screen.offsetY() + y + 1 + 1);
        Game.graphics.drawLine(Screen.offsetX() + x - 1 + w - 1, Screen.offsetY() + y, Screen.offsetX() + x + w - 1 - 1, Screen.offsetY() + y + h);
        Game.graphics.drawLine(Screen.offsetX() + x, Screen.offsetY() + y + h - 1 - 1, Screen.offsetX() + x + w, Screen.offsetY() + y + h - 1 - 1);
        Game.graphics.setColor(12489541);
        Game.graphics.drawLine(Screen.offsetX() + x + 2, Screen.offsetY() + y, Screen.offsetX() + x + 2, Screen.offsetY() + y + h);
        Game.graphics.drawLine(Screen.offsetX() + x, Screen.offsetY() + y + 2 + 1, Screen.offsetX() + x + w, Screen.offsetY() + y + 2 + 1);
        Game.graphics.drawLine(Screen.offsetX() + x - 2 + w - 1, Screen.offsetY() + y, Screen.offsetX() + x + w - 2 - 1, Screen.offsetY() + y + h);
        Game.graphics.drawLine(Screen.offsetX() + x, Screen.offsetY() + y + h - 2 - 1, Screen.offsetX() + x + w, Screen.offsetY() + y + h - 2 - 1);
        Game.graphics.setColor(16768653);
        Game.graphics.drawLine(Screen.offsetX() + x + 3, Screen.offsetY() + y, Screen.offsetX() + x + 3, Screen.offsetY() + y + h);
        Game.graphics.drawLine(Screen.offsetX() + x, Screen.offsetY() + y + 3 + 1, Screen.offsetX() + x + w, Screen.offsetY() + y + 3 + 1);
        Game.graphics.drawLine(Screen.offsetX() + x - 3 + w - 1, Screen.offsetY() + y, Screen.offsetX() + x + w - 3 - 1, Screen.offsetY() + y + h);
        Game.graphics.drawLine(Screen.offsetX() + x, Screen.offsetY() + y + h - 3 - 1, Screen.offsetX() + x + w, Screen.offsetY() + y + h - 3 - 1);
        Game.graphics.setColor(12489541);
        Game.graphics.drawLine(Screen.offsetX() + x + 4, Screen.offsetY() + y, Screen.offsetX() + x + 4, Screen.offsetY() + y + h);
        Game.graphics.drawLine(Screen.offsetX() + x, Screen.offsetY() + y + 4 + 1, Screen.offsetX() + x + w, Screen.offsetY() + y + 4 + 1);
        Game.graphics.drawLine(Screen.offsetX() + x - 4 + w - 1, Screen.offsetY() + y, Screen.offsetX() + x + w - 4 - 1, Screen.offsetY() + y + h);
        Game.graphics.drawLine(Screen.offsetX() + x, Screen.offsetY() + y + h - 4 - 1, Screen.offsetX() + x + w, Screen.offsetY() + y + h - 4 - 1);
    }

    public static void runMenu(Hero unit, Item[] items) {
        int WIN_W = 132;
        int BORDER = 7;
        int SLOTS_PER_ROW = 3;

        Graphics gc = Game.graphics;

        int anim = 0;


        String[] itemNames = new String[items.length];
        String[] itemHeldCount = new String[items.length];
        String[][] itemDesc = new String[items.length][];

        for (int i = 0; i < items.length; i++) {
            itemNames[i] = items[i].name;
            itemHeldCount[i] = String.valueOf(items[i].count);
            itemDesc[i] = GameUtil.splitText(items[i].description, '|', 104);
        }

        int cursorX = 0;
        int cursorY = 0;
        int scrollRow = 0;
        boolean showDetail = false;
        while (!showDetail) {
            Screen.pollInput();

            if (Screen.isConfirmPressed()) {
                int active = cursorX + cursorY * 4;
                if (active < items.length) {
                    runItemTrade(gc, 5, items[active]);
                }
            } else if (Screen.isCancelPressed()) {
                showDetail = true;
            } else if (Screen.isKeyPressed(1)) {
                if (cursorY > 0) {
                    if (--cursorY < scrollRow) {
                        scrollRow--;
                    }
                }
            } else if (Screen.isKeyPressed(16)) {
                if (cursorY < itemNames.length - 1) {
                    cursorY++;
                    if (cursorY - scrollRow > 2 && scrollRow < itemNames.length - 1) {
                        scrollRow++;
                    }
                }
            } else if (Screen.isKeyPressed(64)) {
                if (cursorX > 0) {
                    cursorX--;
                }
            } else if (Screen.isKeyPressed(4)) {
                if (cursorX < 3) {
                    cursorX++;
                }
            }

            Screen.resetInput();

            drawScene(gc);

            for (int i = 0; i < mateList.length; i++) {
                drawEntrySlot(gc, imgBtn, mateList[i], i);
            }

            drawScrollBar(scrollRow, items.length);

            anim++;

            for (int r = 0; r < SLOTS_PER_ROW; r++) {
                if (itemNames != null) {
                    for (int j = 0; j < 4; j++) {
                        drawSlotBox(30 + j * (4 + 21), 30 + (4 + 21) * r, false);
                    }

                    for (int j = 0; j < items.length; j++) {
                        int drawRow = j / 4;

                        if (drawRow - scrollRow < SLOTS_PER_ROW && drawRow - scrollRow >= 0) {
                            drawItemIcon(1,
                                    Screen.offsetX() + (4 + 21) * (j % 4) + 33,
                                    Screen.offsetY() + (4 + 21) * (drawRow - scrollRow) + 33,
                                    items[j]);
                        }
                    }
                }
            }

            drawCursor(cursorY, scrollRow, cursorX);


            for (int i = 0; i < items.length; i++) {
                if (cursorX + cursorY * 4 == i) {
                    drawItemDescPanel(items[i], false, selectedIndex);
                }
            }

            screen.flush();
            Game.repaintFrame();
        }

    }

    private static void drawCursor(int cursorY, int scrollRow, int cursorX) {
        for (int r = 0; r < 3; r++) {
            if (cursorY == scrollRow + r) {
                drawSlotBox(30 + (4 + 21) * cursorX, 30 + (4 + 21) * r, true);
            }
        }
    }

    private static void drawScrollBar(int scrollRow, int itemCount) {
        drawPanel(20, 20, 125, 90);

        Image img = Game.loadImage("/ui/m36.png");

        screen.drawRegion(img, 0, 0, img.getWidth(), img.getHeight() / 2, Screen.flipTransform(false, false), Screen.offsetX() + 128, Screen.offsetY() + 30, 0);
        screen.drawRegion(img, 0, 0, img.getWidth(), img.getHeight() / 2, Screen.flipTransform(false, true), Screen.offsetX() + 128, Screen.offsetY() + 90, 0);
        screen.drawRegion(img, 0, img.getHeight() / 2, img.getWidth(), img.getHeight() / 2, Screen.flipTransform(false, false), Screen.offsetX() + 128, Screen.offsetY() + 40 + scrollRow * 64 / itemCount, 0);


        Game.graphics.setColor(23177);
        Game.graphics.drawLine(Screen.offsetX() + 128, Screen.offsetY() + 30, Screen.offsetX() + 128, Screen.offsetY() + 90);
        Game.graphics.drawLine(Screen.offsetX() + 128 + img.getWidth(), Screen.offsetY() + 30, Screen.offsetX() + 128 + img.getWidth(), Screen.offsetY() + 90);
    }

    public static void renderFrames(int frames) {
        for (int i = 0; i < frames; i++) {
            drawScene(Game.graphics);
            flushEntries(Game.graphics);
            screen.flush();
            Game.repaintFrame();
        }
    }

    public static void drawScene(Graphics dbGraphics) {

        drawCurrentUnit(dbGraphics);

        drawBackdrop(dbGraphics);

        Config.instance.update();

        drawMessage(dbGraphics);
    }

    public static void drawMessage(Graphics dbGraphics) {
        if (statusText == null || statusText == "") {
            return;
        }


        int messageBoxX = Screen.width / 2;

        dbGraphics.setColor(0);

        screen.drawText(dbGraphics, statusText, messageBoxX, 15, 3);
    }

    public static void drawBackdrop(Graphics dbGraphics) {
        int BACKGROUND_X = 2;

        if (showLabel) {
            dbGraphics.setColor(0);
            dbGraphics.fillRect(0, 0, Screen.width, Screen.height);
            return;
        }


        // a flash fills every other frame with the flash colour
        if (flashTime-- > 0) {
            if (flashTime % 2 == 0) {
                dbGraphics.setColor(itemCountViewStatus);
                dbGraphics.fillRect(0, 0, Screen.width, Screen.height);

                return;
            }
        }

        int offsetX = 0;
        int offsetY = 0;

        if (nextShakeTime++ < SHAKE_OFFSETS.length) {
            if (enableShakeX) {
                offsetX += SHAKE_OFFSETS[nextShakeTime % SHAKE_OFFSETS.length];
            }

            if (enableShakeY) {
                offsetY += SHAKE_OFFSETS[nextShakeTime % SHAKE_OFFSETS.length];
            }

        }

        dbGraphics.setColor(0);
        dbGraphics.fillRect(0, 0, Screen.width, Screen.height);


        screen.drawImage(imgBg, offsetX, offsetY - 15, 0, 0);

        drawChrome(dbGraphics);


        for (int i = 0; i < ((Group) Game.group).count; i++) {
            if (Game.group.members[i].selected) {
            }
        }
    }

    private static void drawChrome(Graphics g) {
        drawTopBar(g);

        int BOTTOM_HEIGHT = 60;
        int bottomY = Screen.height - BOTTOM_HEIGHT;

        drawFramedPanel(g, 0, bottomY, Screen.width, BOTTOM_HEIGHT);
    }

    public static void drawTopBar(Graphics gc) {
        int x = 0;
        int y = 0;
        int CORNER = 15;

        gc.setColor(3698078);
        gc.fillRect(x, y, Screen.width, CORNER + CORNER + 5);


        Image imgCorner = Game.loadImage("/ui/m47.png");

        screen.drawImage(imgCorner, x, y + 1, Screen.flipTransform(true, true), 0);
        screen.drawImage(imgCorner, x + Screen.width - imgCorner.getWidth(), y + 1, Screen.flipTransform(false, true), 0);
        screen.drawImage(imgCorner, x, imgCorner.getHeight() + 5, Screen.flipTransform(true, false), 0);
        screen.drawImage(imgCorner, x + Screen.width - imgCorner.getWidth(), imgCorner.getHeight() + 5, Screen.flipTransform(false, false), 0);


        Game.graphics.setColor(16767634);
        Game.graphics.drawLine(x, y, x + Screen.width, y);
        Game.graphics.setColor(9856070);
        Game.graphics.drawLine(x, y + CORNER, x, 30 - CORNER + 5);
        Game.graphics.drawLine(x + CORNER, 1,
                x + Screen.width - CORNER, 1);
        Game.graphics.drawLine(x + Screen.width - 1, y + CORNER,
                x + Screen.width - 1, 30 - CORNER + 5);
        Game.graphics.drawLine(x + CORNER, 29,
                x + Screen.width - CORNER, 29);
        Game.graphics.setColor(15385715);
        Game.graphics.drawLine(1, y + CORNER, 1, 30 - CORNER + 5);
        Game.graphics.drawLine(x + CORNER, 2,
                x + Screen.width - CORNER, 2);
        Game.graphics.drawLine(-1 + Screen.width - 1, y + CORNER,
                x + Screen.width - 1 - 1, 30 - CORNER + 5);
        Game.graphics.drawLine(x + CORNER, 33,
                x + Screen.width - CORNER, 33);
        Game.graphics.setColor(12489541);
        Game.graphics.drawLine(2, y + CORNER, 2, 30 - CORNER + 5);
        Game.graphics.drawLine(x + CORNER, 3,
                x + Screen.width - CORNER, 3);
        Game.graphics.drawLine(-2 + Screen.width - 1, y + CORNER,
                x + Screen.width - 2 - 1, 30 - CORNER + 5);
        Game.graphics.drawLine(x + CORNER, 32,
                x + Screen.width - CORNER, 32);
        Game.graphics.setColor(16768653);
        Game.graphics.drawLine(3, y + CORNER, 3, 30 - CORNER + 5);
        Game.graphics.drawLine(x + CORNER, 4,
                x + Screen.width - CORNER, 4);
        Game.graphics.drawLine(-3 + Screen.width - 1, y + CORNER,
                x + Screen.width - 3 - 1, 30 - CORNER + 5);
        Game.graphics.drawLine(x + CORNER, 31,
                x + Screen.width - CORNER, 31);
        Game.graphics.setColor(12489541);
        Game.graphics.drawLine(4, y + CORNER, 4, 30 - CORNER + 5);
        Game.graphics.drawLine(x + CORNER, 5,
                x + Screen.width - CORNER, 5);
        Game.graphics.drawLine(-4 + Screen.width - 1, y + CORNER,
                x + Screen.width - 4 - 1, 30 - CORNER + 5);
        Game.graphics.drawLine(x + CORNER, 30,
                x + Screen.width - CORNER, 30);
    }

    private static void drawInsetBox(Graphics g, int x, int y, int w, int h) {
        if (Screen.alphaEnabled) {
            fillColorRect(x, y, w, h, -865475881);
        } else {
            Game.graphics.setColor(6939351);
            Game.graphics.fillRect(x, y, w, h);

        }

        g.setColor(11728467);
        g.drawLine(x, y, x + w, y);
        g.drawLine(x, y, x, y + h - 1);
        g.drawLine(x + w, y, x + w, y + h - 1);
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);


        Image imgCorner = Game.loadImage("/ui/m41.png");

        screen.drawRegion(imgCorner, 0, 0, imgCorner.getWidth(), imgCorner.getHeight(), Screen.flipTransform(true, false), x, y, 0);
        screen.drawRegion(imgCorner, 0, 0, imgCorner.getWidth(), imgCorner.getHeight(), Screen.flipTransform(false, false), x + w - imgCorner.getWidth() + 1, y, 0);
        screen.drawRegion(imgCorner, 0, 0, imgCorner.getWidth(), imgCorner.getHeight(), Screen.flipTransform(true, true), x, y + h - imgCorner.getHeight(), 0);
        screen.drawRegion(imgCorner, 0, 0, imgCorner.getWidth(), imgCorner.getHeight(), Screen.flipTransform(false, true), x + w - imgCorner.getWidth() + 1, y + h - imgCorner.getHeight(), 0);
    }

    public static void drawFramedPanel(Graphics dbGraphics, int x, int y, int w, int h) {


        if (Screen.alphaEnabled) {
            fillColorRect(x, y, w + 1, h, -865475881);
        } else {
            Game.graphics.setColor(6939351);
            Game.graphics.fillRect(x, y, w + 1, h);
        }

        int CORNER = 15;

        Image imgCorner = Game.loadImage("/ui/m47.png");
        Image imgCornerSm = Game.loadImage("/ui/m48.png");

        screen.drawImage(imgCornerSm, x, y, Screen.flipTransform(true, false), 0);
        screen.drawImage(imgCornerSm, x + w - imgCornerSm.getWidth(), y, Screen.flipTransform(false, false), 0);
        screen.drawImage(imgCorner, x, y + h - imgCorner.getHeight(), Screen.flipTransform(true, false), 0);
        screen.drawImage(imgCorner, x + w - imgCorner.getWidth(), y + h - imgCorner.getHeight(), Screen.flipTransform(false, false), 0);


        Game.graphics.setColor(16767634);
        Game.graphics.drawLine(x, y, x + w, y);



        Game.graphics.setColor(9856070);
        Game.graphics.drawLine(x, y + CORNER, x, y + h - CORNER);

        Game.graphics.drawLine(x + CORNER, y + 1,
                x + w - CORNER, y + 1);
        Game.graphics.drawLine(x + w - 1, y + CORNER,
                x + w - 1, y + h - CORNER);
        Game.graphics.drawLine(x + CORNER, y + h - 1,
                x + w - CORNER, y + h - 1);


        Game.graphics.setColor(15385715);
        Game.graphics.drawLine(x + 1, y + CORNER, x + 1, y + h - CORNER);

        Game.graphics.drawLine(x + CORNER, y + 1 + 1,
                x + w - CORNER, y + 1 + 1);
        Game.graphics.drawLine(x - 1 + w - 1, y + CORNER,
                x + w - 1 - 1, y + h - CORNER);
        Game.graphics.drawLine(x + CORNER, y + h - 1 - 1,
                x + w - CORNER, y + h - 1 - 1);



        Game.graphics.setColor(12489541);
        Game.graphics.drawLine(x + 2, y + CORNER, x + 2, y + h - CORNER);

        Game.graphics.drawLine(x + CORNER, y + 2 + 1,
                x + w - CORNER, y + 2 + 1);
        Game.graphics.drawLine(x - 2 + w - 1, y + CORNER,
                x + w - 2 - 1, y + h - CORNER);
        Game.graphics.drawLine(x + CORNER, y + h - 2 - 1,
                x + w - CORNER, y + h - 2 - 1);


        Game.graphics.setColor(16768653);
        Game.graphics.drawLine(x + 3, y + CORNER, x + 3, y + h - CORNER);

        Game.graphics.drawLine(x + CORNER, y + 3 + 1,
                x + w - CORNER, y + 3 + 1);
        Game.graphics.drawLine(x - 3 + w - 1, y + CORNER,
                x + w - 3 - 1, y + h - CORNER);
        Game.graphics.drawLine(x + CORNER, y + h - 3 - 1,
                x + w - CORNER, y + h - 3 - 1);


        Game.graphics.setColor(12489541);
        Game.graphics.drawLine(x + 4, y + CORNER, x + 4, y + h - CORNER);

        Game.graphics.drawLine(x + CORNER, y + 4 + 1,
                x + w - CORNER, y + 4 + 1);
        Game.graphics.drawLine(x - 4 + w - 1, y + CORNER,
                x + w - 4 - 1, y + h - CORNER);
        Game.graphics.drawLine(x + CORNER, y + h - 4 - 1,
                x + w - CORNER, y + h - 4 - 1);
    }


    public static void setBlackout(boolean showLabel) {
        DialogUi.showLabel = showLabel;
    }

    public static void setShake(boolean enableShakeX, boolean enableShakeY) {
        int time = 500;

        GameUtil.vibrate2(time);

        nextShakeTime = 0;
        DialogUi.enableShakeY = enableShakeY;
        DialogUi.enableShakeX = enableShakeX;
    }

    public static void setFlash(int flashTime, int itemCountViewStatus) {
        DialogUi.itemCountViewStatus = itemCountViewStatus;
        DialogUi.flashTime = flashTime * 2;
    }

    private static void drawConfirmButton(Graphics g) {
        int x = 10;
        int y = Screen.height - 20;

        String s = "确定";

        GameUtil.drawOutlinedText(g, s, x, y, 0xFFFFFF, 0x222222, 0);
    }

    public static void showCgTransition(int cg, String engine, int direction) {
        Graphics gc = Game.graphics;

        int DIALOG_TOP = Screen.height == 320 ? 166 : 122;
        int DIALOG_HEIGHT = Screen.height - DIALOG_TOP;
        int TOP_HEIGHT = DIALOG_HEIGHT / 4;


        Image bg = null;
        String filename = "/ui/cg" + cg + ".png";

        bg = Game.loadImage(filename);

        String[] texts = GameUtil.splitText(engine, '|', Screen.width - 90);


        int actor2 = -10;
        int step = 2;
        int dx = 0;
        int dy = 0;

        // the image starts one full size off screen and slides in
        int bgx = bg.getWidth();
        int bgy = bg.getHeight();

        switch (direction) {
            case 0:
                dy = step;
                bgx = 0;
                bgy = -bgy;
                break;
            case 1:
                dy = -step;
                bgx = 0;
                break;
            case 2:
                dx = step;
                bgy = 0;
                bgx = -bgx;
                break;
            case 3:
                dx = -step;
                bgy = 0;
                break;
        }

        while (true) {
            gc.setColor(0);
            gc.fillRect(0, 0, Screen.width, Screen.height);


            if (bgx == 0 && bgy == 0) {
                gc.drawImage(bg, Screen.width / 2, 0, 1 | 16);

                drawScrollList(gc, actor2++,
                        texts, 30, TOP_HEIGHT + DIALOG_TOP, Screen.width - 60, Screen.height - DIALOG_TOP,
                        0xff0000, 0xffffff);
            } else {
                bgx += dx;
                bgy += dy;

                gc.drawImage(bg, bgx + Screen.width / 2, bgy + 0, 1 | 16);
            }

            if (actor2 > 'Ϩ') {
                drawConfirmButton(gc);

                Screen.pollInput();
                if (Screen.isConfirmPressed() ||
                        Screen.isCancelPressed()) {
                    Game.setState(2);
                    break;
                }

                Screen.resetInput();
            }


            screen.flush();
            Game.repaintFrame();
        }
    }
}
