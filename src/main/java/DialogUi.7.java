import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogUi {
    public static int mode = 0;
    public static int lastIndex = -1;
    public static int scrollOffset = 0;
    public static int cursorRow = 0;
    public static Screen renderer = Game.screen;
    private static final int[] levelColors = {12434830, 5530433, 16118749, 9276777, 13883055, 10591108, 13883055, 0};
    public static final byte[][] cellSizes = {{7, 10}, {14, 14}, {6, 7}, {7, 10}, {13, 19}, {7, 10}};
    public static final byte[][] alternateFrameSizes = {{7, 10}, {14, 14}, {6, 7}, {7, 10}, {13, 19}, {7, 9}};
    public static int baseHeight = 343;
    public static int panelWidth = Math.min(176, Screen.width);
    private static byte[] buffer;
    public static Sprite iconImages = new Sprite("i3", 0, true);
    private static final String[] menuLabels = {"存储进度", "读取进度", "游戏设置", "返回游戏", "退出游戏"};
    private static final String[] itemCategoryNames = {"元宝", "飞行", "经验", "等级", "宝箱"};
    private static Hero[] buffList = null;
    public static String[] tabNames = {"属性", "背包", "升官", "火枪", "技能", "任务", "系统"};
    private static final String[] categoryNames = {"药品", "装备", "任务"};
    public static Sprite effectImages = new Sprite("te2", 0, true);

    private static void drawTabs(Graphics graphics, String label, int selected) {
        drawBorderBox(57, 2, 73, 200);
        for (int index = 0; index < tabNames.length; index++) {
            Image tabFrame = Game.loadImage("/ui/m63.png");
            renderer.drawImage(tabFrame, Screen.originX() + 70, Screen.originY() + 8, 0, 0);
            if (index == selected) {
                Image tabIcon = Game.loadImage("/ui/m64.png");
                renderer.drawRegion(tabIcon, 0, index * tabIcon.getHeight() / 7, tabIcon.getWidth() / 2, tabIcon.getHeight() / 7, 0, Screen.originX() + 100, Screen.originY() + 11 + index * 189 / 7, 0);
                Image tabMark = Game.loadImage("/ui/m68.png");
                renderer.drawImage(tabMark, Screen.originX() + 67, Screen.originY() + index * 189 / 7 + 8, 0, 0);
            } else {
                Image tabIcon = Game.loadImage("/ui/m64.png");
                renderer.drawRegion(tabIcon, tabIcon.getWidth() / 2, index * tabIcon.getHeight() / 7, tabIcon.getWidth() / 2, tabIcon.getHeight() / 7, 0, Screen.originX() + 100, Screen.originY() + 11 + index * 189 / 7, 0);
            }
        }
    }

    private static byte getItemCode(int kind, Item item) {
        byte code = -1;
        if (kind == 0) {
            code = item.equipCol;
        } else if (kind == 1) {
            if (item.kind == 0) {
                code = item.potionIndex;
            }
            if (item.kind == 1) {
                code = item.treasureIndex;
            }
            if (item.kind == 2) {
                code = item.roleIndex;
            }
        }
        return code;
    }

    private static void drawItemIcon(int type, int x, int y, Item item) {
        int srcX = 0;
        int srcY = 0;
        if (type == 0) {
            Object unused = null;
            int iconSize = 16;
            Image image;
            int rowY;
            if (item.code >= 135) {
                image = Game.loadImage("/ui/taozhuang.png");
                if (item.code < 140) {
                    srcX = (item.code - 135) * 16;
                } else if (item.code >= 140 && item.code <= 142) {
                    srcX = 80;
                } else if (item.code >= 143 && item.code <= 145) {
                    srcX = 96;
                } else if (item.code >= 146 && item.code <= 148) {
                    srcX = 112;
                } else if (item.code >= 149 && item.code <= 151) {
                    srcX = 128;
                }
                rowY = 0;
            } else {
                image = Game.loadImage("/ui/zhuangbei1.png");
                srcX = item.equipCol * 16;
                rowY = item.equipRow * 16;
            }
            Game.graphics.drawRegion(image, srcX, rowY, 16, 16, 0, x, y, 0);
        } else if (type == 1) {
            Image image = Game.loadImage("/ui/yaopin.png");
            int iconSize = 16;
            int rowY = item.potionIndex * 16;
            Game.graphics.drawRegion(image, rowY, 0, 16, 16, 0, x, y, 0);
        } else if (type == 2) {
            Image image = Game.loadImage("/ui/baowu.png");
            int iconSize = 16;
            int rowY = item.treasureIndex * 16;
            Game.graphics.drawRegion(image, rowY, 0, 16, 16, 0, x, y, 0);
        }
    }

    private static void drawItemIconWithCount(int type, int x, int y, Item item) {
        int srcX = 0;
        int srcY = 0;
        if (type == 4) {
            Image image = Game.loadImage("/ui/jineng.png");
            int iconSize = 16;
            int rowX = (item.code / 4) * 16;
            Game.graphics.drawRegion(image, rowX, 0, 16, 16, 0, x, y, 0);
        } else if (type == 0) {
            Object unused = null;
            int iconSize = 16;
            Image image;
            int rowY;
            if (item.code >= 135) {
                image = Game.loadImage("/ui/taozhuang.png");
                if (item.code < 140) {
                    srcX = (item.code - 135) * 16;
                } else if (item.code >= 140 && item.code <= 142) {
                    srcX = 80;
                } else if (item.code >= 143 && item.code <= 145) {
                    srcX = 96;
                } else if (item.code >= 146 && item.code <= 148) {
                    srcX = 112;
                } else if (item.code >= 149 && item.code <= 151) {
                    srcX = 128;
                }
                rowY = 0;
            } else {
                image = Game.loadImage("/ui/zhuangbei1.png");
                srcX = item.equipCol * 16;
                rowY = item.equipRow * 16;
            }
            Game.graphics.drawRegion(image, srcX, rowY, 16, 16, 0, x, y, 0);
            drawText(Game.graphics, 2, 0, drawCountText(String.valueOf(item.count)), x + 15, y + 10, 1);
        } else if (type == 1) {
            Image image = Game.loadImage("/ui/yaopin.png");
            int iconSize = 16;
            int rowY = item.potionIndex * 16;
            Game.graphics.drawRegion(image, rowY, 0, 16, 16, 0, x, y, 0);
            drawText(Game.graphics, 2, 0, drawCountText(String.valueOf(item.count)), x + 15, y + 10, 1);
        } else if (type == 2) {
            Image image = Game.loadImage("/ui/baowu.png");
            int iconSize = 16;
            int rowY = item.treasureIndex * 16;
            Game.graphics.drawRegion(image, rowY, 0, 16, 16, 0, x, y, 0);
            drawText(Game.graphics, 2, 0, drawCountText(String.valueOf(item.count)), x + 15, y + 10, 1);
        } else if (type == 3) {
            Image image = Game.loadImage("/ui/renwu.png");
            int iconSize = 16;
            int rowY = item.roleIndex * 16;
            Game.graphics.drawRegion(image, rowY, 0, 16, 16, 0, x, y, 0);
            drawText(Game.graphics, 2, 0, drawCountText(String.valueOf(item.count)), x + 15, y + 10, 1);
        }
    }

    private static int browseItems(Graphics graphics, Item[] items, int mode) {
        Game.inventory.getItems(new int[]{1, 0}, true);
        int columns = 4;
        int frames = 0;
        int col = 0;
        int row = 0;
        int top = 0;
        int done = 0;
        while (done == 0) {
            Screen.pollInput();
            if (Screen.isFirePressed()) {
                if (row * 6 + col < items.length) {
                    if (mode == 0) {
                        runCoinTrade(graphics, 2, items[row * 6 + col]);
                    } else {
                        runCoinTrade(graphics, 3, items[row * 6 + col]);
                    }
                }
            } else {
                if (Screen.isBackPressed()) {
                    int exit = 1;
                    return -1;
                }
                if (Screen.isKeyPressed(1)) {
                    if (row > 0 && --row < top) {
                        top--;
                    }
                } else if (Screen.isKeyPressed(16)) {
                    if (row < items.length - 1) {
                        row++;
                        if (row - top > 3 && top < items.length - 1) {
                            top++;
                        }
                    }
                } else if (Screen.isKeyPressed(64)) {
                    if (col > 0) {
                        col--;
                    }
                } else if (Screen.isKeyPressed(4) && col < 5) {
                    col++;
                }
            }
            Screen.releaseKeys();
            frames++;
            drawPanelBackground(graphics);
            drawPriceDialog(graphics, top, items.length);
            for (int gridRow = 0; gridRow < 4; gridRow++) {
                for (int gridCol = 0; gridCol < 6; gridCol++) {
                    drawSlotBox(15 + gridCol * 25, 35 + 25 * gridRow, false);
                }
                for (int gridCol = 0; gridCol < items.length; gridCol++) {
                    if (((gridCol / 4 - top < 5 ? 1 : 0) & (gridCol / 6 - top >= 0 ? 1 : 0)) != 0) {
                        if (mode == 1) {
                            drawItemIcon(1, Screen.originX() + 17 + gridCol % 6 * 25, Screen.originY() + 37 + (gridCol / 6 - top) * 25, items[gridCol]);
                        } else if (mode == 0) {
                            drawItemIcon(0, Screen.originX() + 17 + gridCol % 6 * 25, Screen.originY() + 37 + (gridCol / 6 - top) * 25, items[gridCol]);
                        }
                    }
                }
            }
            for (int gridRow = 0; gridRow < 4; gridRow++) {
                if (row == top + gridRow) {
                    drawSlotBox(15 + 25 * col, 35 + 25 * gridRow, true);
                }
            }
            for (int index = 0; index < items.length; index++) {
                if (row * 6 + col == index) {
                    drawItemValue(graphics, items[index]);
                    drawItemDescPanel(items[index], false, lastIndex);
                }
            }
            renderer.present();
            Game.endFrame();
        }
        return -1;
    }

    private static int browseItemsWithCount(Graphics graphics, Item[] items, int mode) {
        Item[] allItems = Game.inventory.getItems(new int[]{1, 0}, true);
        int columns = 4;
        int frames = 0;
        int col = 0;
        int row = 0;
        int top = 0;
        int done = 0;
        while (done == 0) {
            Screen.pollInput();
            if (Screen.isFirePressed()) {
                if (row * 6 + col < items.length) {
                    if (mode == 0) {
                        runGoldTrade(graphics, 2, items[row * 6 + col]);
                    } else {
                        runGoldTrade(graphics, 3, items[row * 6 + col]);
                    }
                }
            } else {
                if (Screen.isBackPressed()) {
                    int exit = 1;
                    return -1;
                }
                if (Screen.isKeyPressed(1)) {
                    if (row > 0 && --row < top) {
                        top--;
                    }
                } else if (Screen.isKeyPressed(16)) {
                    if (row < items.length - 1) {
                        row++;
                        if (row - top > 3 && top < items.length - 1) {
                            top++;
                        }
                    }
                } else if (Screen.isKeyPressed(64)) {
                    if (col > 0) {
                        col--;
                    }
                } else if (Screen.isKeyPressed(4) && col < 5) {
                    col++;
                }
            }
            Screen.releaseKeys();
            frames++;
            drawPanelBackground(graphics);
            drawYuanbaoPriceDialog(graphics, top, items.length);
            for (int gridRow = 0; gridRow < 4; gridRow++) {
                for (int gridCol = 0; gridCol < 6; gridCol++) {
                    drawSlotBox(15 + gridCol * 25, 35 + 25 * gridRow, false);
                }
                for (int gridCol = 0; gridCol < items.length; gridCol++) {
                    if (((gridCol / 4 - top < 5 ? 1 : 0) & (gridCol / 6 - top >= 0 ? 1 : 0)) != 0) {
                        if (mode == 1) {
                            for (int k = 0; k < allItems.length; k++) {
                                drawItemIcon(1, Screen.originX() + 18 + gridCol % 6 * 25, Screen.originY() + 38 + (gridCol / 6 - top) * 25, items[gridCol]);
                            }
                        } else if (mode == 0) {
                            drawItemIcon(0, Screen.originX() + 17 + gridCol % 6 * 25, Screen.originY() + 37 + (gridCol / 6 - top) * 25, items[gridCol]);
                        }
                    }
                }
            }
            for (int gridRow = 0; gridRow < 4; gridRow++) {
                if (row == top + gridRow) {
                    drawSlotBox(15 + 25 * col, 35 + 25 * gridRow, true);
                }
            }
            for (int index = 0; index < items.length; index++) {
                if (row * 6 + col == index) {
                    runGoldTradeDetail(graphics, items[index]);
                    drawItemDescPanel(items[index], false, lastIndex);
                }
            }
            drawButton(graphics, Screen.originX(), Screen.height - Screen.originY(), Screen.width - Screen.originX() * 2, 0, true, true, false);
            renderer.present();
            Game.endFrame();
        }
        return -1;
    }

    private static int showEquipMenu(Graphics playerState) {
        int choice = 0;
        return runSelectionMenu(playerState, null, new String[]{"装备", "出售", "取消"}, true, false);
    }

    private static int showUseMenu(Graphics playerState) {
        int choice = 0;
        return runSelectionMenu(playerState, null, new String[]{"使用", "出售", "取消"}, true, false);
    }

    private static int showUpgradeMenu(Graphics playerState) {
        int choice = 0;
        return runSelectionMenu(playerState, null, new String[]{"升级", "取消"}, true, false);
    }

    private static int showUpgradeMenuCompact(Graphics playerState) {
        int choice = 0;
        return runSelectionMenu(playerState, null, new String[]{"升级", "取消"}, true, false);
    }

    private static int showRelocateMenu(Graphics playerState) {
        int choice = 0;
        return runSelectionMenu(playerState, null, new String[]{"升迁", "取消"}, true, false);
    }

    private static int showSellMenu(Graphics playerState) {
        int choice = 0;
        return runSelectionMenu(playerState, null, new String[]{"出售", "取消"}, true, false);
    }

    private static boolean runBagScreen(Graphics playerState, int gender) {
        int listHeight = 64;
        int rowCount = 20;
        int done = 0;
        // stage 0 picks a category, stage 1 picks a slot in the grid
        int stage = 0;
        int tab = 0;
        int col = 0;
        int row = 0;
        int selected = -1;
        int visibleRows = 4;
        while (done == 0) {
            Game.background.paint(playerState);
            drawPanelFrameFilled(playerState, gender);
            drawCategoryList(playerState, tab);
            drawBagGrid(playerState, col, row, visibleRows, rowCount, listHeight, tab);
            drawButton(playerState, Screen.originX(), Screen.height - Screen.originY(), Screen.width - Screen.originX() * 2, 0, true, true, false);
            Screen.pollInput();
            if (Screen.isFirePressed()) {
                if (stage == 0) {
                    stage++;
                } else if (stage == 1) {
                    if (tab == 0) {
                        Item[] items = Game.inventory.getItems(new int[]{0}, true);
                        if (selected != -1 && selected < items.length && items[selected] != null) {
                            switch (showUseMenu(playerState)) {
                                case 0: {
                                    Hero hero = chooseItem(playerState);
                                    if (hero == null || selected == -1) {
                                        break;
                                    }
                                    if (hero.canUse(1, items[selected])) {
                                        hero.applyItemEffect(Game.inventory, items[selected]);
                                        Game.inventory.removeItem(items[selected].code, 1);
                                        showMessage(playerState, "使用成功", 10, 2);
                                        break;
                                    }
                                    showMessage(playerState, "未使用", 10, 2);
                                    break;
                                }
                                case 1:
                                    if (selected != -1) {
                                        runCoinTrade(playerState, 1, items[selected]);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (tab == 1) {
                        Item[] items = Game.inventory.getEquipment(new int[]{1, 2, 0, 3});
                        if (selected != -1 && selected < items.length && items[selected] != null) {
                            switch (showEquipMenu(playerState)) {
                                case 0: {
                                    Hero hero = chooseItem(playerState);
                                    if (hero == null || selected == -1) {
                                        break;
                                    }
                                    if (hero.canUse(0, items[selected])) {
                                        hero.equipItem(items[selected].slot, items[selected]);
                                        showMessage(playerState, new StringBuffer().append("装备了").append(items[selected].name).toString(), 10, 2);
                                        stage--;
                                        break;
                                    }
                                    showMessage(playerState, new StringBuffer().append(items[selected].name).append("装不上").toString(), 10, 2);
                                    break;
                                }
                                case 1: {
                                    runCoinTrade(playerState, 0, items[selected]);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    } else if (tab == 2) {
                        Item[] items = Game.inventory.getItems(new int[]{2}, true);
                        if (selected != -1 && selected < items.length && items[selected] != null) {
                            switch (showSellMenu(playerState)) {
                                case 0: {
                                    runCoinTrade(playerState, 1, items[selected]);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                }
            } else if (Screen.isBackPressed()) {
                if (stage == 1) {
                    stage--;
                    col = 0;
                    row = 0;
                } else {
                    done = 1;
                }
            }
            switch (stage) {
                case 0:
                    if (Screen.isKeyPressed(1)) {
                        tab = GameUtil.wrapIndex(tab - 1, 0, categoryNames.length - 1);
                        Screen.clearKeys();
                    } else if (Screen.isKeyPressed(16)) {
                        tab = GameUtil.wrapIndex(tab + 1, 0, categoryNames.length - 1);
                        Screen.clearKeys();
                    }
                    break;
                case 1:
                    if (Screen.isKeyPressed(64)) {
                        if (col > 0) {
                            col--;
                        }
                    } else if (Screen.isKeyPressed(4)) {
                        if (col < 3) {
                            col++;
                        }
                    } else if (Screen.isKeyPressed(1)) {
                        if (row > 0) {
                            row--;
                        }
                        if (row >= 3) {
                            visibleRows--;
                        }
                    } else if (Screen.isKeyPressed(16)) {
                        if (row < rowCount - 1) {
                            row++;
                        }
                        if (((row > 3 ? 1 : 0) & (visibleRows < rowCount ? 1 : 0)) != 0) {
                            visibleRows++;
                        }
                    }
                    selected = findSelectedItemIndex(playerState, col, row, visibleRows, rowCount, listHeight, tab);
                    break;
                default:
                    break;
            }
            if (selected != -1 && stage == 1) {
                if (tab == 0) {
                    drawItemDescPanel(Game.inventory.getItems(new int[]{0}, true)[selected], false, lastIndex);
                }
                if (tab == 1) {
                    drawItemPanel(Game.inventory.getEquipment(new int[]{1, 2, 0, 3})[selected], false, lastIndex);
                }
                if (tab == 2) {
                    drawItemDescPanel(Game.inventory.getItems(new int[]{2}, true)[selected], false, lastIndex);
                }
            }
            Screen.releaseKeys();
            renderer.present();
            Game.endFrame();
        }
        return false;
    }

    private static void drawBagGrid(Graphics graphics, int col, int row, int visibleRows, int extra, int listHeight, int tab) {
        for (int gridRow = 0; gridRow < 4; gridRow++) {
            for (int gridCol = 0; gridCol < 4; gridCol++) {
                drawSlotBox(46 + gridCol * 26, 51 + gridRow * 31, false);
            }
        }
        if (tab == 0) {
            Item[] items = Game.inventory.getItems(new int[]{0}, true);
            int[] codes = new int[items.length];
            for (int index = 0; index < items.length; index++) {
                codes[index] = getItemCode(1, items[index]);
                if (((index / 4 - (visibleRows - 4) < 4 ? 1 : 0) & (index / 4 - (visibleRows - 4) >= 0 ? 1 : 0)) != 0) {
                    drawItemIconWithCount(1, Screen.originX() + 49 + (index % 4) * 26, Screen.originY() + 54 + (index / 4 - (visibleRows - 4)) * 31, items[index]);
                }
            }
        }
        if (tab == 1) {
            Object unused = null;
            Item[] items = Game.inventory.getEquipment(new int[]{1, 2, 0, 3});
            int[] codes = new int[items.length];
            for (int index = 0; index < items.length; index++) {
                codes[index] = getItemCode(0, items[index]);
                if (((index / 4 - (visibleRows - 4) < 4 ? 1 : 0) & (index / 4 - (visibleRows - 4) >= 0 ? 1 : 0)) != 0) {
                    drawItemIconWithCount(0, Screen.originX() + 49 + (index % 4) * 26, Screen.originY() + 54 + (index / 4 - (visibleRows - 4)) * 31, items[index]);
                }
            }
        }
        if (tab == 2) {
            Item[] items = Game.inventory.getItems(new int[]{2}, true);
            int[] codes = new int[items.length];
            for (int index = 0; index < items.length; index++) {
                codes[index] = getItemCode(1, items[index]);
                if (((index / 4 - (visibleRows - 4) < 4 ? 1 : 0) & (index / 4 - (visibleRows - 4) >= 0 ? 1 : 0)) != 0) {
                    drawItemIconWithCount(3, Screen.originX() + 49 + (index % 4) * 26, Screen.originY() + 54 + (index / 4 - (visibleRows - 4)) * 31, items[index]);
                }
            }
        }
    }

    private static int findSelectedItemIndex(Graphics graphics, int col, int row, int visibleRows, int rowCount, int listHeight, int tab) {
        int result = 0;
        int slotRow;
        if (row < 4) {
            slotRow = row;
        } else {
            slotRow = row - (visibleRows - 4);
        }
        drawSlotBox(46 + col * 26, 51 + slotRow * 31, true);
        lastIndex = Screen.originY() + 56 + slotRow * 24;
        if (tab == 0) {
            Object unused = null;
            Item[] items = Game.inventory.getItems(new int[]{0}, true);
            int[] codes = new int[items.length];
            for (int index = 0; index < items.length; index++) {
                codes[index] = getItemCode(1, items[index]);
                if (((index % 4 == col ? 1 : 0) & (index / 4 == slotRow + (visibleRows - 4) ? 1 : 0)) != 0) {
                    return index;
                }
            }
        }
        if (tab == 1) {
            Object unused = null;
            Item[] items = Game.inventory.getEquipment(new int[]{1, 2, 0, 3});
            int[] codes = new int[items.length];
            for (int index = 0; index < items.length; index++) {
                codes[index] = getItemCode(0, items[index]);
                if (((index % 4 == col ? 1 : 0) & (index / 4 == slotRow + (visibleRows - 4) ? 1 : 0)) != 0) {
                    return index;
                }
            }
        }
        if (tab == 2) {
            Object unused = null;
            Item[] items = Game.inventory.getItems(new int[]{2}, true);
            int[] codes = new int[items.length];
            for (int index = 0; index < items.length; index++) {
                codes[index] = getItemCode(1, items[index]);
                if (((index % 4 == col ? 1 : 0) & (index / 4 == slotRow + (visibleRows - 4) ? 1 : 0)) != 0) {
                    return index;
                }
            }
        }
        return -1;
    }

}
