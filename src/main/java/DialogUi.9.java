import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogUi {
    public static int state = 0;
    public static int selectedIndex = -1;
    public static int backgroundColor = 15654848;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static int frameCount = 0;
    public static int timeout = 10000;
    public static Screen screen = Game.screen;
    public static int panelWidth = Math.min(176, Screen.width);
    public static String[] menuTitles = {"属性", "背包", "升官", "火枪", "技能", "任务", "系统"};
    private static String messageText;
    public static BattleUnit[] battleUnits;

    public static boolean showAttributeDialog(Graphics graphics, int[] values, boolean showSign, int option,
            boolean highlight, boolean modal, Hero hero) {
        values[values.length - 2] /= 100;
        values[values.length - 1] /= 100;
        String[] labels = new String[values.length];
        for (int index = 0; index < values.length; index++) {
            if (showSign && values[index] >= 0 && index != 1) {
                labels[index] = new StringBuffer().append('+').append(String.valueOf(values[index])).toString();
            } else {
                labels[index] = String.valueOf(values[index]);
            }
        }
        drawFrame(graphics, 10, 25, Screen.width - 20, Screen.height - 100);
        int top = 20;
        int[] bonuses = {hero.growByFive, hero.growthDef, hero.growthSpd, hero.growthLuck, hero.growthAgi / 100,
                hero.growthInt / 100};
        Image icons = Game.loadImage("/ui/shuxing.png");
        // first column: three attributes
        for (int row = 0; row < 3; row++) {
            screen.drawRegion(icons, 0, row * icons.getHeight() / 8, icons.getWidth(), icons.getHeight() / 8, 0,
                    Screen.originX() + 25, Screen.originY() + 50 + 15 * row + top, 0);
            drawGlyphs(Game.graphics, 0, 0,
                    toGlyphs(String.valueOf(new StringBuffer().append("+").append(bonuses[row]).toString())),
                    Screen.originX() + 50, Screen.originY() + 52 + 15 * row + top, 0);
        }
        // second column: two attributes
        for (int row = 3; row < 5; row++) {
            screen.drawRegion(icons, 0, row * icons.getHeight() / 8, icons.getWidth(), icons.getHeight() / 8, 0,
                    Screen.originX() + 100, Screen.originY() + 50 + 15 * (row - 3) + top, 0);
            drawGlyphs(Game.graphics, 0, 0,
                    toGlyphs(String.valueOf(new StringBuffer().append("+").append(bonuses[row]).toString())),
                    Screen.originX() + 125, Screen.originY() + 52 + 15 * (row - 3) + top, 0);
        }
        drawGlyphs(Game.graphics, 0, 0,
                toGlyphs(String.valueOf(new StringBuffer().append("+").append(bonuses[5]).toString())),
                Screen.originX() + 125, Screen.originY() + 52 + 30 + top, 0);
        screen.drawRegion(icons, 0, 7 * icons.getHeight() / 8, icons.getWidth(), icons.getHeight() / 8, 0,
                Screen.originX() + 100, Screen.originY() + 52 + 30 + top, 0);
        GameUtil.drawOutlinedText(Game.graphics, hero.name, Screen.originX() + 90, Screen.originY() + 22 + top, 0,
                16777215, 17);
        screen.flush();
        return awaitConfirm(false);
    }

    private static void drawHeroBars(Graphics graphics, Image image, Hero hero, int slot) {
        Image bars = Game.loadImage("/ui/XUI_18.png");
        int barWidth = 44;
        int gap = (Screen.width - barWidth * 3) / 4;
        int top = Screen.height - 48;
        int left = gap + (gap + barWidth) * slot;
        if (hero.hp > hero.maxHp) {
            hero.hp = hero.maxHp;
        }
        drawGlyphs(graphics, 2, -1, toGlyphs(new StringBuffer().append(hero.hp).append("/").append(hero.maxHp).toString()),
                left + barWidth / 2, top + 20, 2);
        int hpFill = hero.hp * (barWidth - 4) / hero.maxHp;
        screen.drawRegion(bars, 0, 0, hpFill, bars.getHeight(), 0, left + 3, top + 27, 20);
        drawGlyphs(graphics, 2, -1, toGlyphs(new StringBuffer().append(hero.mp).append("/").append(hero.maxMp).toString()),
                left + barWidth / 2, top + 32, 2);
        int mpFill = hero.mp * (barWidth - 4) / hero.maxMp;
        graphics.setColor(255);
        screen.drawRegion(bars, bars.getWidth() / 2, 0, mpFill, bars.getHeight(), 0, left + 3, top + 39, 20);
    }

    public static void drawUnitStatus(Graphics graphics) {
        if (battleUnits != null && battleUnits.length > 0) {
            drawActiveUnitStatus(graphics);
            battleUnits = null;
        }
    }

    public static int findActiveUnit() {
        int notFound = -1;
        for (int index = 0; index < battleUnits.length; index++) {
            if (battleUnits[index].active) {
                return index;
            }
        }
        return notFound;
    }

    public static void drawActiveUnitStatus(Graphics graphics) {
        int active = findActiveUnit();
        if (active == -1) {
            return;
        }
        int[][] stats = {{battleUnits[active].hp, battleUnits[active].mp},
                {battleUnits[active].maxHp, battleUnits[active].maxMp}};
        Image background = Game.loadImage("/ui/m51.png");
        screen.drawImage(background, Screen.originX() + 53, Screen.height - 45, 0, 0);
        Image labels = Game.loadImage("/ui/m24.png");
        Image gauge = Game.loadImage("/ui/t18.png");
        int lift = 0;
        if (battleUnits[active].roleId == 0 && battleUnits[active].name.equals("杜子腾")) {
            screen.drawRegion(labels, 0, 6 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                    Screen.originX() + 75, Screen.height - 46, 0);
            screen.drawRegion(labels, 0, 7 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                    Screen.originX() + 75, Screen.height - 26, 0);
            drawGlyphs(graphics, 2, 0,
                    toGlyphs(String.valueOf(new StringBuffer().append(stats[0][0]).append("/").append(stats[1][0]).toString())),
                    Screen.originX() + 150, Screen.height - 48, 2);
            screen.drawRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.originX() + 117,
                    Screen.height - 38, 0);
            screen.drawRegion(gauge, 0, 2 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][0] / stats[1][0],
                    gauge.getHeight() / 3, 0, Screen.originX() + 117, Screen.height - 38, 0);
            drawGlyphs(graphics, 2, 0,
                    toGlyphs(String.valueOf(new StringBuffer().append(stats[0][1]).append("/").append(stats[1][1]).toString())),
                    Screen.originX() + 150, Screen.height - 31, 2);
            screen.drawRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.originX() + 117,
                    Screen.height - 21, 0);
            screen.drawRegion(gauge, 0, 1 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][1] / stats[1][1],
                    gauge.getHeight() / 3, 0, Screen.originX() + 117, Screen.height - 21, 0);
        } else if (battleUnits[active].roleId == 1 && battleUnits[active].name.equals("孟思莹")) {
            screen.drawRegion(labels, 0, 6 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                    Screen.originX() + 75, Screen.height - 46, 0);
            screen.drawRegion(labels, 0, 7 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                    Screen.originX() + 75, Screen.height - 26, 0);
            drawGlyphs(graphics, 2, 0,
                    toGlyphs(String.valueOf(new StringBuffer().append(stats[0][0]).append("/").append(stats[1][0]).toString())),
                    Screen.originX() + 150, Screen.height - 48, 2);
            screen.drawRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.originX() + 117,
                    Screen.height - 38, 0);
            screen.drawRegion(gauge, 0, 2 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][0] / stats[1][0],
                    gauge.getHeight() / 3, 0, Screen.originX() + 117, Screen.height - 38, 0);
            drawGlyphs(graphics, 2, 0,
                    toGlyphs(String.valueOf(new StringBuffer().append(stats[0][1]).append("/").append(stats[1][1]).toString())),
                    Screen.originX() + 150, Screen.height - 31, 2);
            screen.drawRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.originX() + 117,
                    Screen.height - 21, 0);
            screen.drawRegion(gauge, 0, 1 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][1] / stats[1][1],
                    gauge.getHeight() / 3, 0, Screen.originX() + 117, Screen.height - 21, 0);
        } else if (battleUnits[active].roleId == 2 && battleUnits[active].name.equals("建玲")) {
            screen.drawRegion(labels, 0, 6 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                    Screen.originX() + 75, Screen.height - 46, 0);
            screen.drawRegion(labels, 0, 7 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                    Screen.originX() + 75, Screen.height - 26, 0);
            drawGlyphs(graphics, 2, 0,
                    toGlyphs(String.valueOf(new StringBuffer().append(stats[0][0]).append("/").append(stats[1][0]).toString())),
                    Screen.originX() + 150, Screen.height - 48, 2);
            screen.drawRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.originX() + 117,
                    Screen.height - 38, 0);
            screen.drawRegion(gauge, 0, 2 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][0] / stats[1][0],
                    gauge.getHeight() / 3, 0, Screen.originX() + 117, Screen.height - 38, 0);
            drawGlyphs(graphics, 2, 0,
                    toGlyphs(String.valueOf(new StringBuffer().append(stats[0][1]).append("/").append(stats[1][1]).toString())),
                    Screen.originX() + 150, Screen.height - 31, 2);
            screen.drawRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.originX() + 117,
                    Screen.height - 21, 0);
            screen.drawRegion(gauge, 0, 1 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][1] / stats[1][1],
                    gauge.getHeight() / 3, 0, Screen.originX() + 117, Screen.height - 21, 0);
        } else if (battleUnits[active].roleId == 3 && battleUnits[active].name.equals("建 玲")) {
            Image portrait = Game.loadImage("/ui/duihua3.png");
            screen.drawRegion(portrait, 70, 50, 80, 60, Screen.mirrorTransform(true, false), 0, Screen.height - 60, 0);
            screen.drawRegion(labels, 0, 6 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                    Screen.originX() + 75, Screen.height - 46, 0);
            screen.drawRegion(labels, 0, 7 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                    Screen.originX() + 75, Screen.height - 26, 0);
            drawGlyphs(graphics, 2, 0,
                    toGlyphs(String.valueOf(new StringBuffer().append(stats[0][0]).append("/").append(stats[1][0]).toString())),
                    Screen.originX() + 150, Screen.height - 48, 2);
            screen.drawRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.originX() + 117,
                    Screen.height - 38, 0);
            screen.drawRegion(gauge, 0, 2 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][0] / stats[1][0],
                    gauge.getHeight() / 3, 0, Screen.originX() + 117, Screen.height - 38, 0);
            drawGlyphs(graphics, 2, 0,
                    toGlyphs(String.valueOf(new StringBuffer().append(stats[0][1]).append("/").append(stats[1][1]).toString())),
                    Screen.originX() + 150, Screen.height - 31, 2);
            screen.drawRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.originX() + 117,
                    Screen.height - 21, 0);
            screen.drawRegion(gauge, 0, 1 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][1] / stats[1][1],
                    gauge.getHeight() / 3, 0, Screen.originX() + 117, Screen.height - 21, 0);
        } else {
            // other units show the hit point gauge only
            Image portrait = Game.loadImage("/ui/t47.png");
            screen.drawRegion(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(),
                    Screen.mirrorTransform(false, false), 0, Screen.height - portrait.getHeight() - lift, 0);
            screen.drawRegion(labels, 0, 6 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                    Screen.originX() + 75, Screen.height - 36, 0);
            drawGlyphs(graphics, 2, 0,
                    toGlyphs(String.valueOf(new StringBuffer().append(stats[0][0]).append("/").append(stats[1][0]).toString())),
                    Screen.originX() + 150, Screen.height - 38, 2);
            screen.drawRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.originX() + 117,
                    Screen.height - 28, 0);
            screen.drawRegion(gauge, 0, 2 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][0] / stats[1][0],
                    gauge.getHeight() / 3, 0, Screen.originX() + 117, Screen.height - 28, 0);
        }
    }

    private static void drawHeroStatus(Graphics graphics, Hero hero) {
        int[][] stats = {{hero.hp, hero.mp}, {hero.maxHp, hero.maxMp}};
        Image background = Game.loadImage("/ui/m51.png");
        screen.drawImage(background, Screen.originX() + 53, Screen.height - 45, 0, 0);
        Image labels = Game.loadImage("/ui/m24.png");
        screen.drawRegion(labels, 0, 6 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                Screen.originX() + 75, Screen.height - 46, 0);
        screen.drawRegion(labels, 0, 7 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                Screen.originX() + 75, Screen.height - 26, 0);
        Image gauge = Game.loadImage("/ui/t18.png");
        drawGlyphs(graphics, 2, 0,
                toGlyphs(String.valueOf(new StringBuffer().append(stats[0][0]).append("/").append(stats[1][0]).toString())),
                Screen.originX() + 150, Screen.height - 48, 2);
        screen.drawRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.originX() + 117,
                Screen.height - 38, 0);
        screen.drawRegion(gauge, 0, 2 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][0] / stats[1][0],
                gauge.getHeight() / 3, 0, Screen.originX() + 117, Screen.height - 38, 0);
        drawGlyphs(graphics, 2, 0,
                toGlyphs(String.valueOf(new StringBuffer().append(stats[0][1]).append("/").append(stats[1][1]).toString())),
                Screen.originX() + 150, Screen.height - 31, 2);
        screen.drawRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.originX() + 117,
                Screen.height - 21, 0);
        screen.drawRegion(gauge, 0, 1 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][1] / stats[1][1],
                gauge.getHeight() / 3, 0, Screen.originX() + 117, Screen.height - 21, 0);
    }

    public static Item selectItem(Item[] items, Hero hero, int mode) {
        Item chosen = null;
        Graphics graphics = Game.graphics;
        int ticks = 0;
        int rows;
        if (mode == 1) {
            rows = 4;
        } else {
            rows = 3;
        }
        int cursorRow = 0;
        int firstRow = 0;
        int cursorCol = 0;
        int scrollTick = 0;
        int done = 0;
        while (done == 0) {
            Screen.updateKeys();
            if (Screen.isPressed(1)) {
                if (cursorRow > 0) {
                    cursorRow--;
                    scrollTick = 0;
                    if (cursorRow < firstRow) {
                        firstRow--;
                    }
                }
            } else if (Screen.isPressed(16)) {
                if (mode == 1) {
                    if (cursorRow < rows - 1) {
                        cursorRow++;
                    }
                } else if (mode == 2 && cursorRow < items.length - 1) {
                    cursorRow++;
                    scrollTick = 0;
                    if (cursorRow - 1 - firstRow > 1 && firstRow < items.length - 1) {
                        firstRow++;
                    }
                }
            } else if (Screen.isPressed(64)) {
                if (mode == 1 && cursorCol > 0) {
                    cursorCol--;
                }
            } else if (Screen.isPressed(4)) {
                if (mode == 1 && cursorCol < 3) {
                    cursorCol++;
                }
            } else if (Screen.isFirePressed()) {
                if (items.length == 0) {
                    continue;
                }
                if (mode == 1 && cursorRow * 4 + cursorCol < items.length) {
                    chosen = items[cursorRow * 4 + cursorCol];
                }
                if (mode == 2) {
                    chosen = items[cursorRow];
                    if (cursorRow < items.length) {
                        if (!hero.canAfford(mode, chosen)) {
                            showMessage(graphics, hero.failMessage, 10, 2);
                        } else {
                            done = 1;
                        }
                    }
                } else if (cursorRow * 4 + cursorCol < items.length) {
                    if (!hero.canAfford(mode, chosen)) {
                        showMessage(graphics, hero.failMessage, 10, 2);
                    } else {
                        done = 1;
                    }
                }
            } else if (Screen.isBackPressed()) {
                chosen = null;
                done = 1;
            }
            Screen.resetKeys();
            drawScene(graphics);
            if (mode == 1) {
                drawGridFrame();
            }
            if (mode == 2) {
                drawListFrame();
                if (items.length > 0) {
                    drawScrollingText(items[cursorRow].description, scrollTick++);
                }
            }
            Item[] owned = Game.inventory.filterItems(new int[]{0}, true);
            int[] codes = new int[owned.length];
            for (int row = 0; row < rows; row++) {
                if (mode == 2) {
                    drawSlot(22, 30 + 23 * row, false);
                    if (firstRow + row < items.length) {
                        drawItemIcon(4, Screen.originX() + 33 - 8, Screen.originY() + 33 + 23 * row, items[firstRow + row]);
                    }
                    if (cursorRow == firstRow + row) {
                        drawSlot(25, 30 + 23 * row, true);
                    }
                    drawBox(50, 31 + 23 * row, 130, 25);
                    if (cursorRow == firstRow + row) {
                        graphics.setColor(16777215);
                    } else {
                        graphics.setColor(6042373);
                    }
                    if (firstRow + row < items.length) {
                        screen.drawText(graphics, items[firstRow + row].name, Screen.originX() + 100 + 15,
                                Screen.originY() + 41 + 23 * row, 3);
                    }
                } else if (mode == 1) {
                    for (int col = 0; col < 4; col++) {
                        drawSlot(30 + col * 25, 30 + 25 * row, false);
                    }
                    if (cursorRow == row) {
                        drawSlot(30 + 25 * cursorCol, 30 + 25 * row, true);
                    }
                    for (int index = 0; index < owned.length; index++) {
                        codes[index] = getItemCode(1, owned[index]);
                        if (index / 4 - firstRow < 3 & index / 4 - firstRow >= 0) {
                            drawItemIcon(1, Screen.originX() + 32 + index % 4 * 25,
                                    Screen.originY() + 32 + (index / 4 - firstRow) * 25, owned[index]);
                        }
                    }
                    drawCursorRow(cursorRow, cursorCol, rows);
                }
            }
            if (mode == 1) {
                for (int index = 0; index < owned.length; index++) {
                    if (cursorRow * 4 + cursorCol == index) {
                        drawItemDetail(owned[index], false, selectedIndex);
                    }
                }
            }
            screen.flush();
            Game.nextFrame();
        }
        return chosen;
    }

    private static void drawCursorRow(int row, int col, int rows) {
        for (int index = 0; index < rows; index++) {
            if (row == index) {
                drawSlot(30 + 25 * col, 30 + 25 * index, true);
            }
        }
    }

    private static void drawGridFrame() {
        drawPanel(20, 20, 115, 120);
    }

    private static void drawListFrame() {
        drawPanel(15, 20, 175, 155);
        drawBox(31, 120, 145, 35);
    }

    private static void drawBox(int x, int y, int width, int height) {
        drawBorder(Game.graphics, Screen.originX() + x, Screen.originY() + y, width, height);
    }
}
