import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogUi {

    public static int advances = 0;

    public static int stateCommand = -1;

    public static int maskColor = 15654848;

    public static int str1Color = 16711680;

    public static int scrollOffset = 0;

    public static int offsetY = 0;
    public static int cursorRow = 0;
    public static int cursorCol = 10000;

    public static Screen renderer = Game.screen;

    public static BattleUnit currentPanel;
    public static int panelWidth = Math.min(176, Screen.screenWidth);
    public static int dialogY = (Screen.screenHeight - DialogUi.dialogHeight) / 2;
    public static final int offsetLimit = DialogUi.dialogHeight > 204 ? DialogUi.dialogHeight - 204 : 0;

    public static int currentColor = 0;
    private static int tickCounter = 0;
    public static Sprite iconImages = new Sprite("i3", 0, true);
    private static Hero[] buffList = null;
    public static Sprite characterTab1 = new Sprite("zhujue01", 0, true);
    public static Sprite characterTab2 = new Sprite("zhujue02", 0, true);
    public static Sprite characterTab3 = new Sprite("zhujue03", 0, true);
    private static int lastPanel;
    private static Image backgroundImage;

    private static int frameColor = 0;
    private static int delayTicks = 0;
    private static int comboCount = 0;
    public static int selectedIndex;
    public static int scrollIndex = 0;

    private static void drawCurrentUnit(Graphics g, int memberIndex) {
        int[] current = new int[]{Game.party.members[memberIndex].level, Game.party.members[memberIndex].baseY + Game.party.members[memberIndex].bonusY, Game.party.members[memberIndex].baseX, Game.party.members[memberIndex].baseZ,
                Game.party.members[memberIndex].baseSpirit / 100, Game.party.members[memberIndex].baseDepth / 100, Game.party.members[memberIndex].hp, Game.party.members[memberIndex].mp,
                Game.party.members[memberIndex].exp};
        int[] maximum = new int[]{Game.party.members[memberIndex].level, Game.party.members[memberIndex].baseY + Game.party.members[memberIndex].bonusY, Game.party.members[memberIndex].baseX, Game.party.members[memberIndex].baseZ,
                Game.party.members[memberIndex].spirit / 100, Game.party.members[memberIndex].luck / 100, Game.party.members[memberIndex].maxHp, Game.party.members[memberIndex].maxMp,
                Game.party.members[memberIndex].exp};
        // the bar image holds three stacked bars: hp, mp and experience
        Image bars = Game.loadImage("/ui/m22.png");
        Image icon = Game.loadImage("/ui/m16.png");
        renderer.drawImage(icon, Screen.originX() + 19, Screen.originY() + 122, Screen.transform(false, false), 0);
        icon = Game.loadImage("/ui/m13.png");
        renderer.drawRegion(icon, 0, 0, icon.getWidth(), icon.getHeight(), Screen.transform(false, false), Screen.originX() + 64, Screen.originY() + 123, 0);
        renderer.drawRegion(bars, 0, 0, bars.getWidth() * current[6] / maximum[6], bars.getHeight() / 3, Screen.transform(false, false), Screen.originX() + 67,
                Screen.originY() + 128, 0);
        drawDigits(g, 2, 0, loadBytes(String.valueOf(new StringBuffer().append(current[6]).append("/").append(maximum[6]).toString())),
                Screen.originX() + 120, Screen.originY() + 129, 2);
        icon = Game.loadImage("/ui/m18.png");
        renderer.drawImage(icon, Screen.originX() + 19, Screen.originY() + 141, Screen.transform(false, false), 0);
        icon = Game.loadImage("/ui/m13.png");
        renderer.drawRegion(icon, 0, 0, icon.getWidth(), icon.getHeight(), Screen.transform(false, false), Screen.originX() + 64, Screen.originY() + 142, 0);
        renderer.drawRegion(bars, 0, 1 * bars.getHeight() / 3, bars.getWidth() * current[7] / maximum[7], bars.getHeight() / 3, Screen.transform(false, false),
                Screen.originX() + 67, Screen.originY() + 147, 0);
        drawDigits(g, 2, 0, loadBytes(String.valueOf(new StringBuffer().append(current[7]).append("/").append(maximum[7]).toString())),
                Screen.originX() + 120, Screen.originY() + 148, 2);
        icon = Game.loadImage("/ui/m19.png");
        renderer.drawImage(icon, Screen.originX() + 19, Screen.originY() + 161, Screen.transform(false, false), 0);
        icon = Game.loadImage("/ui/m13.png");
        renderer.drawRegion(icon, 0, 0, icon.getWidth(), icon.getHeight(), Screen.transform(false, false), Screen.originX() + 64, Screen.originY() + 161, 0);
        renderer.drawRegion(bars, 0, 2 * bars.getHeight() / 3, bars.getWidth() * current[8] / Game.expTable[current[0]], bars.getHeight() / 3, Screen.transform(false, false),
                Screen.originX() + 67, Screen.originY() + 166, 0);
        drawDigits(g, 2, 0,
                loadBytes(String.valueOf(new StringBuffer().append(current[8]).append("/").append(Game.expTable[current[0]]).toString())),
                Screen.originX() + 120, Screen.originY() + 167, 2);
        icon = Game.loadImage("/ui/m24.png");
        for (int row = 0; row < 6; ++row) {
            renderer.drawRegion(icon, 0, row * icon.getHeight() / 15, icon.getWidth(), icon.getHeight() / 15, 0, Screen.originX() + 107,
                        Screen.originY() + 35 + row * 14, 0);
            drawDigits(g, 2, 0, loadBytes(String.valueOf(current[row])), Screen.originX() + 141, Screen.originY() + 37 + 14 * row, 2);
        }
    }

    private static int drawEquipGrid(Graphics g, int column, int row, int scrollPos, Hero hero, int page, int type, int kind) {
        byte codeMode = 0;
        if (Screen.alphaSupported) {
            fillColorRect(Screen.originX() + 15, Screen.originY() + 121, 150, 57, -870556751);
        } else {
            g.setColor(1858481);
            g.fillRect(Screen.originX() + 15, Screen.originY() + 121, 150, 57);
        }

        Image corner = Game.loadImage("/ui/m41.png");
        renderer.drawImage(corner, Screen.originX() + 15, Screen.originY() + 121, Screen.transform(true, false), 0);
        renderer.drawImage(corner, Screen.originX() + 159, Screen.originY() + 121, Screen.transform(false, false), 0);
        renderer.drawImage(corner, Screen.originX() + 15, Screen.originY() + 172, Screen.transform(true, true), 0);
        renderer.drawImage(corner, Screen.originX() + 159, Screen.originY() + 172, Screen.transform(false, true), 0);
        g.setColor(11728467);
        g.drawLine(Screen.originX() + 15, Screen.originY() + 121, Screen.originX() + 15, Screen.originY() + 172 + 6);
        g.drawLine(Screen.originX() + 15, Screen.originY() + 121, Screen.originX() + 159 + 6, Screen.originY() + 121);
        g.drawLine(Screen.originX() + 15, Screen.originY() + 172 + 6, Screen.originX() + 158 + 6, Screen.originY() + 172 + 6);
        g.drawLine(Screen.originX() + 159 + 6, Screen.originY() + 121, Screen.originX() + 159 + 6, Screen.originY() + 172 + 6);
        g.setColor(2218181);
        g.fillRect(Screen.originX() + 18, Screen.originY() + 128, 18, 40);
        g.setColor(16774983);
        g.drawLine(Screen.originX() + 18, Screen.originY() + 128, Screen.originX() + 18, Screen.originY() + 168);
        g.drawLine(Screen.originX() + 18, Screen.originY() + 128, Screen.originX() + 35, Screen.originY() + 128);
        g.drawLine(Screen.originX() + 18, Screen.originY() + 168, Screen.originX() + 35, Screen.originY() + 168);
        g.drawLine(Screen.originX() + 35, Screen.originY() + 128, Screen.originX() + 35, Screen.originY() + 168);
        Image image = Game.loadImage("/ui/m41.png");
        renderer.drawImage(image, Screen.originX() + 18, Screen.originY() + 128, Screen.transform(true, false), 0);
        renderer.drawImage(image, Screen.originX() + 30, Screen.originY() + 128, Screen.transform(false, false), 0);
        renderer.drawImage(image, Screen.originX() + 18, Screen.originY() + 163, Screen.transform(true, true), 0);
        renderer.drawImage(image, Screen.originX() + 30, Screen.originY() + 163, Screen.transform(false, true), 0);
        image = Game.loadImage("/ui/t29.png");
        renderer.drawRegion(image, image.getWidth() / 4 * kind, 0, image.getWidth() / 4, image.getHeight(), 0, Screen.originX() + 21,
                Screen.originY() + 137, 0);
        // first grid row shown in the two-row window
        int firstRow = scrollPos - 2;
        int viewRow;
        if (row < 2) {
            viewRow = row;
        } else {
            viewRow = row - firstRow;
        }

        for (int gridRow = 0; gridRow < 2; ++gridRow) {
            for (int gridCol = 0; gridCol < 4; ++gridCol) {
                drawSlotBox(40 + gridCol * 28, 125 + gridRow * 27, false);
            }
        }

        image = Game.loadImage("/ui/m36.png");
        renderer.drawRegion(image, 0, 0, image.getWidth(), image.getHeight() / 2, Screen.transform(false, false), Screen.originX() + 152, Screen.originY() + 124, 0);
        renderer.drawRegion(image, 0, 0, image.getWidth(), image.getHeight() / 2, Screen.transform(false, true), Screen.originX() + 152, Screen.originY() + 164, 0);
        renderer.drawRegion(image, 0, image.getHeight() / 2, image.getWidth(), image.getHeight() / 2, Screen.transform(false, false),
                Screen.originX() + 152, Screen.originY() + 134 + 20 * row / 15, 0);
        g.setColor(23177);
        g.drawLine(Screen.originX() + 152, Screen.originY() + 136, Screen.originX() + 152, Screen.originY() + 163);
        g.drawLine(Screen.originX() + 162, Screen.originY() + 136, Screen.originX() + 162, Screen.originY() + 163);
        Item[] items = Game.party.getSkillsByIdsAndType(new int[]{kind}, type);
        byte[] codes = new byte[items.length];
        int selected = -1;
        for (int index = 0; index < items.length; ++index) {
            codes[index] = getItemCode(codeMode, items[index]);
            boolean visible = index / 4 - firstRow < 2 & index / 4 - firstRow >= 0;
            if (visible) {
                drawItemIconWithCount(0, Screen.originX() + 43 + index % 4 * 28, Screen.originY() + 128 + (index / 4 - firstRow) * 27, items[index]);
            }

            drawSlotBox(40 + column * 28, 128 + viewRow * 27, true);
            if (index % 4 == column & index / 4 == viewRow + firstRow) {
                drawItemPanel(items[index], true, Screen.originY() + 119 + (index / 4 - firstRow) * 28);
                selected = index;
            }
        }

        return selected;
    }

    private static void drawPanelFrame(Graphics g, int titleIndex) {
        g.setColor(14928951);
        g.fillRect(Screen.originX() + 4, Screen.originY() + 21, Screen.viewWidth() - 8, Screen.viewHeight() - 21);
        Image titles = Game.loadImage("/ui/m67.png");
        Image banner = Game.loadImage("/ui/m2.png");
        Image side = Game.loadImage("/ui/m6.png");
        renderer.drawImage(side, Screen.originX(), Screen.originY() + 12, 0, 0);
        renderer.drawImage(side, Screen.originX() + 132, Screen.originY() + 12, Screen.transform(true, false), 0);
        renderer.drawImage(banner, Screen.originX() + 32, Screen.originY() + 1, Screen.transform(true, false), 0);
        renderer.drawImage(banner, Screen.originX() + 32 + banner.getWidth(), Screen.originY() + 1, 0, 0);
        renderer.drawRegion(titles, 0, titleIndex * titles.getHeight() / 7, titles.getWidth(), titles.getHeight() / 7, 0, Screen.screenWidth / 2 + 2 - titles.getWidth() / 2,
                Screen.originY(), 0);
        banner = Game.loadImage("/ui/m20.png");
        renderer.drawImage(banner, Screen.originX() + 8, Screen.originY() + 30, 0, 0);
        renderer.drawImage(banner, Screen.originX() + 8 + banner.getWidth(), Screen.originY() + 30, Screen.transform(true, false), 0);
        renderer.drawImage(banner, Screen.originX() + 8, Screen.originY() + 30 + banner.getHeight(), Screen.transform(false, true), 0);
        renderer.drawImage(banner, Screen.originX() + 8 + banner.getWidth(), Screen.originY() + 30 + banner.getHeight(), Screen.transform(true, true), 0);
        titles = Game.loadImage("/ui/m1.png");
        renderer.drawImage(titles, Screen.originX() - 13, Screen.originY() + 177, 0, 0);
        renderer.drawImage(titles, Screen.originX() + 157, Screen.originY() + 177, Screen.transform(true, false), 0);
    }

    private static void drawPanelFrameFilled(Graphics g, int titleIndex) {
        g.setColor(14928951);
        g.fillRect(Screen.originX() + 4, Screen.originY() + 21, Screen.viewWidth() - 8, Screen.viewHeight() - 21);
        Image titles = Game.loadImage("/ui/m67.png");
        Image banner = Game.loadImage("/ui/m2.png");
        Image side = Game.loadImage("/ui/m6.png");
        renderer.drawImage(side, Screen.originX(), Screen.originY() + 12, 0, 0);
        renderer.drawImage(side, Screen.originX() + 132, Screen.originY() + 12, Screen.transform(true, false), 0);
        renderer.drawImage(banner, Screen.originX() + 32, Screen.originY() + 1, Screen.transform(true, false), 0);
        renderer.drawImage(banner, Screen.originX() + 32 + banner.getWidth(), Screen.originY() + 1, 0, 0);
        renderer
                .drawRegion(titles, 0, titleIndex * titles.getHeight() / 7, titles.getWidth(), titles.getHeight() / 7, 0, Screen.screenWidth / 2 + 2 - titles.getWidth() / 2, Screen.originY(), 0);
        g.setColor(16306820);
        g.fillRect(Screen.originX() + 8, Screen.originY() + 30, Screen.viewWidth() - 18, Screen.viewHeight() - 38);
        banner = Game.loadImage("/ui/m20.png");
        renderer.drawImage(banner, Screen.originX() + 8, Screen.originY() + 30, 0, 0);
        renderer.drawImage(banner, Screen.originX() + 8 + banner.getWidth(), Screen.originY() + 30, Screen.transform(true, false), 0);
        renderer.drawImage(banner, Screen.originX() + 8, Screen.originY() + 30 + banner.getHeight(), Screen.transform(false, true), 0);
        renderer.drawImage(banner, Screen.originX() + 8 + banner.getWidth(), Screen.originY() + 30 + banner.getHeight(), Screen.transform(true, true), 0);
        drawSlotBackground(Game.graphics);
        titles = Game.loadImage("/ui/m1.png");
        renderer.drawImage(titles, Screen.originX() - 13, Screen.originY() + 177, 0, 0);
        renderer.drawImage(titles, Screen.originX() + 157, Screen.originY() + 177, Screen.transform(true, false), 0);
    }

    private static void drawPlainPanel(Graphics g) {
        g.setColor(14928951);
        g.fillRect(Screen.originX() + 4, Screen.originY() + 21, Screen.viewWidth() - 8, Screen.viewHeight() - 21);
        Image banner = Game.loadImage("/ui/m2.png");
        Image side = Game.loadImage("/ui/m6.png");
        Image frame = Game.loadImage("/ui/m20.png");
        renderer.drawImage(side, Screen.originX(), Screen.originY() + 12, 0, 0);
        renderer.drawImage(side, Screen.originX() + 132, Screen.originY() + 12, Screen.transform(true, false), 0);
        renderer.drawImage(banner, Screen.originX() + 32, Screen.originY() + 1, Screen.transform(true, false), 0);
        renderer.drawImage(banner, Screen.originX() + 32 + banner.getWidth(), Screen.originY() + 1, 0, 0);
        renderer.drawImage(frame, Screen.originX() + 8, Screen.originY() + 30, 0, 0);
        renderer.drawImage(frame, Screen.originX() + 8 + frame.getWidth(), Screen.originY() + 30, Screen.transform(true, false), 0);
        renderer.drawImage(frame, Screen.originX() + 8, Screen.originY() + 30 + frame.getHeight(), Screen.transform(false, true), 0);
        renderer.drawImage(frame, Screen.originX() + 8 + frame.getWidth(), Screen.originY() + 30 + frame.getHeight(), Screen.transform(true, true), 0);
        banner = Game.loadImage("/ui/m1.png");
        renderer.drawImage(banner, Screen.originX() - 13, Screen.originY() + 177, 0, 0);
        renderer.drawImage(banner, Screen.originX() + 157, Screen.originY() + 177, Screen.transform(true, false), 0);
    }

    private static void drawCharacterTabs(Graphics g, int character) {
        Image arrow = Game.loadImage("/ui/m14.png");
        Image image = Game.loadImage("/ui/m23.png");
        renderer.drawImage(image, Screen.originX() + 18, Screen.originY() + 33, 0, 0);
        if (character == 0) {
            characterTab1.setAnim(1, false);
            characterTab1.posX = Screen.originX() + 55;
            characterTab1.posY = Screen.originY() + 93;
            characterTab1.draw(Game.graphics, 0, 0);
            characterTab1.tickAnim();
        } else if (character == 1) {
            characterTab2.setAnim(1, false);
            characterTab2.posX = Screen.originX() + 55;
            characterTab2.posY = Screen.originY() + 93;
            characterTab2.draw(Game.graphics, 0, 0);
            characterTab2.tickAnim();
        } else {
            characterTab3.setAnim(1, false);
            characterTab3.posX = Screen.originX() + 55;
            characterTab3.posY = Screen.originY() + 93;
            characterTab3.draw(Game.graphics, 0, 0);
            characterTab3.tickAnim();
        }

        image = Game.loadImage("/ui/m15.png");
        renderer.drawImage(image, Screen.originX() + 25, Screen.originY() + 102, Screen.transform(false, false), 0);
        renderer.drawImage(image, Screen.originX() + 25 + image.getWidth(), Screen.originY() + 102, Screen.transform(true, false), 0);
        renderer.drawImage(arrow, Screen.originX() + 28 - arrow.getWidth(), Screen.originY() + 106, Screen.transform(true, false), 0);
        renderer.drawImage(arrow, Screen.originX() + 82, Screen.originY() + 106, Screen.transform(false, false), 0);
        arrow = Game.loadImage("/ui/w6.png");

        for (int index = 0; index < buffList.length; ++index) {
            if (index == character) {
                renderer.drawRegion(arrow, 0, index * arrow.getHeight() / 5, arrow.getWidth(), arrow.getHeight() / 5, 0, Screen.originX() + 37,
                        Screen.originY() + 105, 0);
            }
        }

    }

    private static int drawSlotAt(Graphics g, int slot) {
        int[][] positions = new int[][]{{10, 46}, {10, 75}, {80, 46}, {80, 75}};
        int x = positions[slot][0];
        int y = positions[slot][1];
        drawSlotBox(x, y, true);
        return y;
    }

    private static void drawEquipmentPanel(Graphics g, int selection, int heroIndex) {
        Hero hero = buffList[heroIndex];
        int[][] positions = new int[][]{{10, 46}, {10, 75}, {80, 46}, {80, 75}};
        drawSlotBox(positions[0][0], positions[0][1], false);
        drawSlotBox(positions[1][0], positions[1][1], false);
        drawSlotBox(positions[2][0], positions[2][1], false);
        drawSlotBox(positions[3][0], positions[3][1], false);
        Item[] slots = new Item[16];

        for (int index = 0; index < slots.length; ++index) {
            Item item = hero.getEquipped(index);
            if (item != null) {
                drawItemIcon(0, Screen.originX() + positions[item.slot][0] + 3, Screen.originY() + positions[item.slot][1] + 3, item);
            }
        }

        g.setColor(16769959);
        g.fillRect(Screen.originX() + 103, Screen.originY() + 34, 61, 85);
        g.setColor(11829578);
        g.drawLine(Screen.originX() + 164, Screen.originY() + 35, Screen.originX() + 164, Screen.originY() + 119);
        g.drawLine(Screen.originX() + 103, Screen.originY() + 119, Screen.originX() + 164, Screen.originY() + 119);
        Image image = Game.loadImage("/ui/m8.png");
        renderer.drawImage(image, Screen.originX() + 56, Screen.originY() + 183, 0, 0);
        image = Game.loadImage("/ui/m7.png");
        renderer.drawImage(image, Screen.originX() + 56, Screen.originY() + 180, 0, 0);
        drawDigits(g, 2, 0, loadBytes(String.valueOf(Game.party.gold)), Screen.originX() + 73,
                Screen.originY() + Screen.viewHeight() - 15 - 6, 0);
    }

    public static void drawSlotBox(int x, int y, boolean highlighted) {
        if (highlighted) {
            Image cursor = Game.loadImage("/ui/m26.png");
            renderer.drawImage(cursor, Screen.originX() + x - 2 - 8, Screen.originY() + y + 8 - 2, 0, 0);
        } else {

            if (Screen.alphaSupported) {
                fillColorRect(Screen.originX() + x + 1 + 1, Screen.originY() + y + 1 + 1, 17, 17, -868818468);
            } else {
                Game.graphics.setColor(3596764);
                Game.graphics.fillRect(Screen.originX() + x + 1, Screen.originY() + y + 1, 18, 18);
            }

            Game.graphics.setColor(960705);
            Game.graphics.drawLine(Screen.originX() + x, Screen.originY() + y + 1, Screen.originX() + x, Screen.originY() + y + 18);
            Game.graphics.drawLine(Screen.originX() + x + 1, Screen.originY() + y, Screen.originX() + x + 19, Screen.originY() + y);
            Game.graphics.drawLine(Screen.originX() + x + 21, Screen.originY() + y + 1, Screen.originX() + x + 21, Screen.originY() + y + 18);
            Game.graphics.drawLine(Screen.originX() + x + 1, Screen.originY() + y + 21, Screen.originX() + x + 19, Screen.originY() + y + 21);
            Game.graphics.setColor(870993);
            Game.graphics.drawLine(Screen.originX() + x + 1, Screen.originY() + y + 1, Screen.originX() + x + 1, Screen.originY() + y + 18);
            Game.graphics.drawLine(Screen.originX() + x + 1, Screen.originY() + y + 1, Screen.originX() + x + 19, Screen.originY() + y + 1);
            Game.graphics.drawLine(Screen.originX() + x + 20, Screen.originY() + y + 1, Screen.originX() + x + 20, Screen.originY() + y + 18);
            Game.graphics.drawLine(Screen.originX() + x + 1, Screen.originY() + y + 20, Screen.originX() + x + 19, Screen.originY() + y + 20);
            Game.graphics.setColor(16771969);
            Game.graphics.drawLine(Screen.originX() + x + 2, Screen.originY() + y + 1, Screen.originX() + x + 2, Screen.originY() + y + 18);
            Game.graphics.drawLine(Screen.originX() + x + 1, Screen.originY() + y + 2, Screen.originX() + x + 19, Screen.originY() + y + 2);
            Game.graphics.drawLine(Screen.originX() + x + 19, Screen.originY() + y + 1, Screen.originX() + x + 19, Screen.originY() + y + 17);
            Game.graphics.drawLine(Screen.originX() + x + 1, Screen.originY() + y + 19, Screen.originX() + x + 17, Screen.originY() + y + 19);
            Image corner = Game.loadImage("/ui/m4.png");
            renderer.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.transform(true, false), Screen.originX() + x, Screen.originY() + y, 0);
            renderer.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.transform(true, true), Screen.originX() + x, Screen.originY() + y + 22
                    - corner.getHeight(), 0);
            renderer.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.transform(false, false), Screen.originX() + x + 22
                    - corner.getWidth(), Screen.originY() + y, 0);
            renderer.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.transform(false, true), Screen.originX() + x + 22
                    - corner.getWidth(), Screen.originY() + y + 22
                    - corner.getHeight(), 0);
        }

    }

    private static int showItemMenu(Graphics g, Hero hero, int slot) {
        int done = 0;

        while (done == 0) {
            String[] equippedOptions = new String[]{"替换", "卸下", "取消"};
            String[] emptyOptions = new String[]{"装备", "取消"};
            int choice;
            if (hero.getEquipped(slot) != null) {
                choice = selectWithHandler(g, null, equippedOptions, true, false, hero, slot);
                if (choice == 0) {
                    return 2;
                }

                if (choice == 1) {
                    return 3;
                }

                if (choice == 2) {
                    return 0;
                }
            } else {
                choice = selectWithHandler(g, null, emptyOptions, true, false, hero, slot);
                if (choice == 0) {
                    return 1;
                }

                return 0;
            }
        }

        return 0;
    }

}
