import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogUi {

    // ── Constants & State ──────────────────────────────────────────────────────

    public static int mode = 0;
    public static int lastIndex = -1;
    public static int colorLight = 0xEEDFC0;
    public static int colorRed = 0xFF0000;
    public static int colorDark = 0x29281D;
    public static int getRankExp    = 0;
    public static int auxValue = 0;
    public static int auxCount = 0;
    public static int currentHeroLevel = 10000;
    public static Screen renderer = Game.screen;
    public static int height = 343;
    public static int DUAL_GUNNER_FLAG = 500;
    public static int panelWidth = Math.min(176, Screen.width);
    public static int currentColor = 0;
    private static Hero[] buffList = null;


    public static String tabNames[] = {"属性", "背包", "升官", "火枪", "技能", "任务", "系统"};
    public static final int boxColors[] = {0xA16724, 0xA16724, 0x752A00, 0xA16724, 0xA16724};

    private static int lastPanel;
    private static int frameIndex;

    // Sub-tabs
    private static final String[] categoryNames = { "药品", "装备", "任务" };
    private static final String[] storyBranches = { "主线", "支线" };

    private static Hero[] activeMissions = new Hero[0];

    private static Image backgroundImage;
    private static Image frameImage;

    public static int selectedIndex = 0;
    private static int frameColor = 0;

    private static String hintText;
    private static String lastMessage;

    public static Sprite efect2 = new Sprite("te2", 0, true);

    public static BattleUnit[] characters = null;
    private static int[] cooldowns = null;

    private static void drawCategoryList(Graphics g, int selectedCategory) {
        Image listImg = Game.loadImage("/ui/m10.png");
        renderer.drawImage(listImg, Screen.getX() + 10, Screen.getY() + 45, 0, 0);
        for (int i = 0; i < DialogUi.categoryNames.length; i++) {
            if (i == selectedCategory) {
                Image activeImg = Game.loadImage("/ui/m28.png");
                renderer.drawRegion(activeImg, 0, i * activeImg.getHeight() / 3, activeImg.getWidth(),
                        activeImg.getHeight() / 3, 0, Screen.getX() + 20, Screen.getY() + 48 + 40 * i, 0);
            } else {
                Image inactiveImg = Game.loadImage("/ui/m27.png");
                renderer.drawRegion(inactiveImg, 0, i * inactiveImg.getHeight() / 3, inactiveImg.getWidth(),
                        inactiveImg.getHeight() / 3, 0, Screen.getX() + 20, Screen.getY() + 48 + 40 * i, 0);
            }
        }

        Image moneyLabel = Game.loadImage("/ui/m8.png");
        renderer.drawImage(moneyLabel, Screen.getX() + 56, Screen.getY() + 183, 0, 0);
        Image moneyIcon = Game.loadImage("/ui/m7.png");
        renderer.drawImage(moneyIcon, Screen.getX() + 56, Screen.getY() + 180, 0, 0);
        DialogUi.drawBagGrid(g, 2, 0, DialogUi.loadBytes(String.valueOf(Game.party.gold)),
                Screen.getX() + 75, Screen.getY() + Screen.getHeight() - 21, 0);
    }

    private static boolean runShopLoop(Graphics g, int panelIndex) {
        boolean running = false;
        int focusLevel = 0;
        int shopCategory = 0;
        int itemScrollOffset = 0;
        int displayFirstItem = 0;
        int scrollTick = 0;
        int visibleBegin = 3;
        int ownedCount = 0;
        for (int j = 0; j < Game.shopRows.length; j++) {
            if (Game.shopRows[j][2].equals("1") || Game.shopRows[j][2].equals("2")) {
                ownedCount++;
            }
        }
        String[][] ownedRows = new String[ownedCount][];
        int idx = 0;
        for (int j = 0; j < Game.shopRows.length; j++) {
            if (Game.shopRows[j][2].equals("1") || Game.shopRows[j][2].equals("2")) {
                ownedRows[idx] = Game.shopRows[j];
                idx++;
            }
        }

        int displayCount = ownedCount;
        while (!running) {
            Screen.pollKeys();
            if (Screen.isFirePressed()) {
                if (focusLevel < 1) {
                    focusLevel++;
                }
            }
            else if (Screen.isBackPressed()) {
                if (focusLevel != 0) {
                    focusLevel--;
                    itemScrollOffset = 0;
                    displayFirstItem = 0;
                    visibleBegin = 3;
                }
                else {
                    running = true;
                }
            }
            switch (focusLevel) {
                case 0: {
                    if (Screen.isKeyDown(1)) {
                        shopCategory = GameUtil.wrapIndex(shopCategory - 1, 0, DialogUi.storyBranches.length - 1);
                    }
                    else if (Screen.isKeyDown(16)) {
                        shopCategory = GameUtil.wrapIndex(shopCategory + 1, 0, DialogUi.storyBranches.length - 1);
                    }
                    if (shopCategory == 0) {
                        displayCount = ownedCount;
                    }
                    else {
                        displayCount = Game.ownedRows.length;
                    }
                    scrollTick = 0;
                    break;
                }
                case 1: {
                    if (Screen.isKeyDown(64)) {
                        if (itemScrollOffset > 0) {
                            itemScrollOffset--;
                        }
                    }
                    else if (Screen.isKeyDown(4)) {
                        if (itemScrollOffset < 5) {
                            itemScrollOffset++;
                        }
                    }
                    else if (Screen.isKeyDown(1)) {
                        if (displayFirstItem > 0) {
                            displayFirstItem--;
                        }
                        if (displayFirstItem >= 2) {
                            visibleBegin--;
                        }
                        scrollTick = 0;
                    }
                    else if (Screen.isKeyDown(16)) {
                        if (displayFirstItem < displayCount - 1) {
                            displayFirstItem++;
                        }
                        if ((displayFirstItem > 2) & (visibleBegin < displayCount)) {
                            visibleBegin++;
                        }
                        scrollTick = 0;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            Game.background.paint(g);
            DialogUi.drawPanelFrameFilled(g, panelIndex);
            DialogUi.drawSubTabs(g, shopCategory);
            scrollTick = DialogUi.drawItemList(g, focusLevel, itemScrollOffset, displayFirstItem, visibleBegin,
                    displayCount, shopCategory, ownedRows, scrollTick);
            DialogUi.drawButton(g, Screen.getX(), Screen.height - Screen.getY(), Screen.width - Screen.getX() * 2, 0, true, true, false);
            Screen.endFrame();
            renderer.flush();
            Game.present();
        }
        return false;
    }
    private static int drawItemList(Graphics g, int focusLevel, int scrollOffset,
                                    int selectedItem, int visibleEnd, int itemCount, int shopCategory, String[][] shopItems, int redFlag)  {
        Image arrowImg = Game.loadImage("/ui/m36.png");
        int arrowOffsetY = 0;
        Image barImg = Game.loadImage("/ui/m31.png");
        Image desImg  = Game.loadImage("/ui/m33.png");
        renderer.drawImage(barImg, Screen.getX() + 32, Screen.getY() + 45, 0, 0);
        renderer.drawImage(barImg, Screen.getX() + 32, Screen.getY() + 45 + barImg.getHeight(), 0, 0);
        renderer.drawImage(barImg, Screen.getX() + 32, Screen.getY() + 44 + 2 * barImg.getHeight(), 0, 0);
        renderer.drawImage(desImg, Screen.getX() + 32, Screen.getY() + 46 + 3 * barImg.getHeight(), 0, 0);
        int selectedItem2 = 0;
        if (selectedItem < 3) selectedItem2 = selectedItem;
        else {
            selectedItem2 = selectedItem - (visibleEnd - 3);
        }
        g.setColor(9019268);
        g.fillRect(Screen.getX() + 144, Screen.getY() + 46, 5, 64);
        renderer.drawRegion(arrowImg, 0, 0, arrowImg.getWidth(), arrowImg.getHeight() / 2, Screen.getTransform(false, false), Screen.getX() + 142, Screen.getY() + 45, 0);
        renderer.drawRegion(arrowImg, 0, 0, arrowImg.getWidth(), arrowImg.getHeight() / 2, Screen.getTransform(false, true), Screen.getX() + 142, Screen.getY() + 103, 0);
        if (itemCount > 1) {
            renderer.drawRegion(arrowImg, 0, arrowImg.getHeight() / 2, arrowImg.getWidth(), arrowImg.getHeight() / 2, Screen.getTransform(false, false), Screen.getX() + 142, Screen.getY() + 55+selectedItem * 38 / (itemCount - 1), 0);
        }

        Image selectionImg = Game.loadImage("/ui/m26.png");
        int[] itemYPositions = {46, 69, 93};
        int degreeFlag = 0;
        int visibleStart;
        if (selectedItem < 3) visibleStart = 0;
        else {
            visibleStart = selectedItem - 2;
        }
        Image nicon  = Game.loadImage("/ui/m30.png");
        int iconYOffset = 0;
        for (int row = 0; row < 3; row++) {
            if (shopCategory == 0) {
                if (visibleStart + row < shopItems.length) {
                    int shopCode = Integer.parseInt(shopItems[visibleStart + row][2]);
                    g.setColor(0);
                    renderer.drawString(g, shopItems[visibleStart + row][0], Screen.getX() + 50, Screen.getY() + 1+itemYPositions[row], 0);
                    if (shopCode == 2) {
                        renderer.drawImage(nicon, Screen.getX() + 83, Screen.getY() + 13+itemYPositions[row], 0, 6);
                    }
                }
            }
            else {
                int itemCode = Integer.parseInt(Game.ownedRows[visibleStart + row][2]);
                if (itemCode == 0) {
                    renderer.drawString(g, "？？？？", Screen.getX() + 50, Screen.getY() + 1+itemYPositions[row], 0);
                }
                else {
                    g.setColor(0);
                    renderer.drawString(g, Game.ownedRows[visibleStart + row][0], Screen.getX() + 30, Screen.getY() + 1+itemYPositions[row], 0);
                }
                if (itemCode == 2) {
                    renderer.drawImage(nicon, Screen.getX() + 83, Screen.getY() + 13+itemYPositions[row], 0, 6);
                }
            }
            if (focusLevel == 1 && row == selectedItem2) {
                renderer.drawRegion(selectionImg, 0, 0, selectionImg.getWidth(), selectionImg.getHeight(), 0, Screen.getX() + 35, Screen.getY() + 10+itemYPositions[selectedItem2], 0);
            }
        }
        for (int row = 0; row < 3; ++row) {
            if (focusLevel == 1) {
                if (shopCategory == 0) {
                    Integer.parseInt(Game.shopRows[visibleStart + row][2]);
                    String[] descriptionLines = GameUtil.splitText(shopItems[visibleStart + selectedItem2][1], '|', 60);
                    DialogUi.drawScrollList(g, redFlag++, descriptionLines, Screen.getX() + 40, Screen.getY() + 125, 100, 40, 0x025871, 0xE3E3E3);
                }
                else {
                    Integer.parseInt(Game.ownedRows[visibleStart + row][2]);
                    String[] descriptionLines = GameUtil.splitText(Game.ownedRows[visibleStart + selectedItem2][1], '|', 60);
                    DialogUi.drawScrollList(g, redFlag++, descriptionLines, Screen.getX() + 40, Screen.getY() + 125, 100, 40, 0x025871, 0xE3E3E3);
                }
            }
        }
        return redFlag;
    }

    private static void drawSubTabs(Graphics g, int selectedSub) {
        Image mainImg = Game.loadImage("/ui/m38.png");
        Image inactiveImg  = Game.loadImage("/ui/m11.png");
        for (int i = 0; i < DialogUi.storyBranches.length; i++) {
            if (i == selectedSub) {
                Image activeImg = Game.loadImage("/ui/m34.png");
                renderer.drawRegion(activeImg, 0, 0, activeImg.getWidth(), activeImg.getHeight(), 0, Screen.getX() + 8, Screen.getY() + 38+i * activeImg.getHeight(), 0);
                renderer.drawRegion(mainImg, 0, i * mainImg.getHeight() / 2, mainImg.getWidth(), mainImg.getHeight() / 2, 0, Screen.getX() + 11, Screen.getY() + 42+i * 44, 0);
            }
            else {
                Image inactiveImg1 = Game.loadImage("/ui/m35.png");
                renderer.drawRegion(inactiveImg1, 0, 0, inactiveImg1.getWidth(), inactiveImg1.getHeight(), 0, Screen.getX() + 8, Screen.getY() + 38+i * inactiveImg1.getHeight(), 0);
                renderer.drawRegion(inactiveImg, 0, i * inactiveImg.getHeight() / 2, mainImg.getWidth(), mainImg.getHeight() / 2, 0, Screen.getX() + 11, Screen.getY() + 42+i * 44, 0);
            }
        }
    }
    private static Hero chooseItem(Graphics g) {
        if (DialogUi.buffList.length == 1) {
            return DialogUi.buffList[0];
        }
        int choiceIndex = 0;
        String[] itemNames = new String[DialogUi.buffList.length];
        int itemCount = itemNames.length;
        if (itemCount == 2 && Game.progress[0] >= 390 && Game.progress[0] <= 400) {
            itemCount = 1;
        }
        else if (Game.progress[0] < DialogUi.DUAL_GUNNER_FLAG && Game.progress[0] >= DialogUi.height) {
            if (itemCount == 3) {
                itemCount = 2;
            }
        }
        else if (Game.progress[0] >= DialogUi.DUAL_GUNNER_FLAG && itemCount == 4) {
            itemCount = 3;
        }
        for (int i = 0; i < itemCount; ++i) {
            itemNames[i] = DialogUi.buffList[i].displayName;
        }
        choiceIndex = DialogUi.runItemMenu(g, null, itemNames, true, true);
        if (choiceIndex < 0) {
            return null;
        }
        return DialogUi.buffList[choiceIndex];
    }

    public static int openBuyMenu(Graphics g, int menuMode, GameScene previousScene) {
        DialogUi.mode = menuMode;
        loadMateList();
        int choiceIndex = -2;
        String[] options = { "购买商品", "退出商店" };
        int selectedChoice = 0;
        DialogUi.lastPanel = 0;
        DialogUi.frameIndex = 0;
        boolean running = false;
        while (!running) {
            previousScene.render(g);
            choiceIndex = DialogUi.selectFromMenu(g, "欢迎光临", options, true, false);
            if (choiceIndex == selectedChoice) {
                DialogUi.runSellList(g, menuMode);
                continue;
            }
            running = true;
        }
        DialogUi.releaseMates();
        return DialogUi.mode;
    }

    public static int openSellMenu(Graphics g, int menuMode, GameScene previousScene) {
        DialogUi.mode = menuMode;
        loadMateList();
        int choiceIndex = -2;
        String[] options = { "购买商品", "退出商店" };
        int selectedChoice = 0;
        DialogUi.lastPanel = 0;
        DialogUi.frameIndex = 0;
        boolean running = false;
        while (!running) {
            previousScene.render(g);
            choiceIndex = DialogUi.selectFromMenu(g, "欢迎光临", options, true, false);
            if (choiceIndex == selectedChoice) {
                runBuyList(g, menuMode);
                continue;
            }
            running = true;
        }
        DialogUi.releaseMates();
        return DialogUi.mode;
    }

    private static void runBuyList(Graphics g, int shopTypeId) {
        short categoryCode = Game.shopData[shopTypeId][0][0];
        boolean xt = false;
        while (!xt) {
            Item[] items = Database.findItems(categoryCode, Game.shopData[shopTypeId][1]);
            String[] itemNames = new String[items.length];
            String[] itemPrices = new String[items.length];
            String[] itemDescriptions = new String[items.length];
            byte[] itemFlags = new byte[items.length];
            for (int i = 0; i < items.length; i++) {
                itemFlags[i] = DialogUi.getItemCode(categoryCode, items[i]);
                itemNames[i] = items[i].name;
                itemPrices[i] = String.valueOf(items[i].price);
                itemDescriptions[i] = items[i].description;
                if (categoryCode == 1) {
                    if (items[i].type == 3) {
                        itemDescriptions[i] = new StringBuffer().append(itemDescriptions[i]).append(",").append(items[i].requiredLevel).append("级可用").toString();
                    }
                }
            }
            int selectedItem = DialogUi.browseItems(g, items, categoryCode);
            if (selectedItem >= 0) {
                if (categoryCode == 0) {
                    DialogUi.runCoinTrade(g, 2, items[selectedItem]);
                }
                else {
                    DialogUi.runCoinTrade(g, 3, items[selectedItem]);
                }
                renderer.flush();
                Game.present();
                continue;
            }
            xt = true;
        }
    }

    private static void runSellList(Graphics g, int menuModeId) {
        short i = Game.shopData[menuModeId][0][0];
        boolean ct = false;
        while (!ct) {
            Item[] lt = Database.findItems(i, Game.shopData[menuModeId][1]);
            String[] st = new String[lt.length];
            String[] it = new String[lt.length];
            String[] dt = new String[lt.length];
            byte[] bt = new byte[lt.length];
            for (int j = 0; j < lt.length; ++j) {
                bt[j] = DialogUi.getItemCode(i, lt[j]);
                st[j] = lt[j].name;
                it[j] = String.valueOf(lt[j].price);
                dt[j] = lt[j].description;
                if (i == 1) {
                    if (lt[j].type == 3) {
                        dt[j] = new StringBuffer().append(dt[j]).append(",").append(lt[j].requiredLevel).append("级可用").toString();
                    }
                }
            }
            int selectedIndex = DialogUi.browseItemsWithCount(g, lt, i);
            if (selectedIndex >= 0) {
                if (i == 0) {
                    DialogUi.runGoldTrade(g, 2, lt[selectedIndex]);
                } else {
                    DialogUi.runGoldTrade(g, 3, lt[selectedIndex]);
                }
                renderer.flush();
                Game.present();
                continue;
            }
            ct = true;
        }
    }

    public static void drawPriceDialog(Graphics g, int altBg, int secondaryLevel) {
        drawBorderedBox(g, 12, 140, 165, 167);
        Image img = Game.loadImage("/ui/m7.png");
        renderer.drawImage(img, Screen.getX() + 79, Screen.getY() + 148, 0, 0);
        g.setColor(0);
        renderer.drawString(g, "物品价格：", Screen.getX() + 18, Screen.getY() + 147, 0);
        g.setColor(0xFFFFFF);
        renderer.drawString(g, "购买", Screen.getX() + 15, Screen.getY() + 179, 0);
        renderer.drawString(g, "取消", Screen.getX() + 139, Screen.getY() + 179, 0);
    }

    public static void drawYuanbaoPriceDialog(Graphics g, int altBg, int secondaryLevel) {
        drawBorderedBox(g, 12, 140, 165, 167);
        Image img = Game.loadImage("/ui/yuanbao.png");
        renderer.drawImage(img, Screen.getX() + 79, Screen.getY() + 148, 0, 0);
        g.setColor(0);
        renderer.drawString(g, "物品价格：", Screen.getX() + 18, Screen.getY() + 147, 0);
    }

    public static void loadItems() {
        Party party = Game.party;
        int count = 0;
        for (int i = 0; i < party.memberCount; i++) {
            if (party.members[i].flagged) {
                if (count <= 4) count++;
            }
        }
        activeMissions = new Hero[count];
        int index = 0;
        for (int i = 0; i < party.memberCount; i++) {
            if (party.members[i].flagged) {
                if (count <= 4) {
                    activeMissions[index++] = party.members[i];
                }
            }
        }
        int index2 = selectedIndex;
        if (index2 < 1 && index2 > 3) index2 = 1;
        backgroundImage = Game.loadImage("/b_bat1.png");
        int[] colors = {0x000000, 0xE9D874, 0xC8AA61, 0xEAD6A1};
        frameColor = colors[index2];
    }

    /**
     * Drops the loaded images and member list and unloads stage 2.
     */
    public static void unloadResources() {
        backgroundImage = null;
        frameImage = null;
        activeMissions = null;
        Game.unloadStage(2);
    }

    public static void showMessage(String text, int messageStyle) {
        lastMessage = text;
        DialogUi.drawMessage(Game.graphics, messageStyle);
    }

    public static void setHintText(String text) {
        hintText = text;
        DialogUi.drawHint(Game.graphics);
    }

    public static void drawMessage(Graphics g, int messageStyle) {
        if (DialogUi.lastMessage == null || DialogUi.lastMessage == "") return;
        String[] lines = GameUtil.splitText(DialogUi.lastMessage, '|', DialogUi.panelWidth - 80);
        DialogUi.drawScrollListSimple(g, messageStyle++, lines, Screen.getX() + 35, Screen.height - Screen.getY() - 97 + 15, DialogUi.panelWidth - 40, 22, 0xFFFFFF);
        return;

    }

    /**
     * Select targets from an array of characters.
     * @param units     array of selectable characters
     * @param maxTargets maximum number to select
     * @param allowCancel whether the player can cancel
     * @return array of selected characters, or null if cancelled
     */
    public static BattleUnit[] selectEntries(BattleUnit[] units, int maxTargets, boolean allowCancel) {
        // ── Early out ─────────────────────────────────────────────────────
        if (units.length == 0 || maxTargets == 0) {
            return new BattleUnit[0];
        }

        // ── Read user input ───────────────────────────────────────────────

        Screen.resetRepeat();
        int maxVisibleTargets = Math.min(maxTargets, units.length);
        Vector selected = new Vector();
        int cursorIndex = 0;
        DialogUi.setHintText(null);
        boolean done = false;
        DialogUi.setHintText(units[cursorIndex].displayName);
        while (!done) {
            Screen.pollKeys();
            if (Screen.isKeyDown(1)) {
                cursorIndex--;
                if (cursorIndex < 0) {
                    cursorIndex += units.length;
                }
                DialogUi.setHintText(units[cursorIndex].displayName);
            }
            else if (Screen.isKeyDown(16)) {
                cursorIndex++;
                cursorIndex %= units.length;
                DialogUi.setHintText(units[cursorIndex].displayName);
            }
            else if (Screen.isFirePressed()) {
                for (int j = 0; j < units.length; j++) {
                    if (units[j].isTarget) {
                        selected.addElement(units[j]);
                    }
                }
                done = true;
            }
            else if (allowCancel && Screen.isBackPressed()) {
                for (int j = 0; j < units.length; j++) {
                    units[j].isTarget = false;
                }
                Screen.endFrame();
                return null;
            }
            Screen.endFrame();
            for (int j = 0; j < units.length; j++) {
                if ((j >= maxVisibleTargets - (units.length - cursorIndex)) & ((j < cursorIndex | j >= cursorIndex + maxVisibleTargets))) {
                    units[j].isTarget = false;
                }
                else {
                    units[j].isTarget = true;
                }
            }
            DialogUi.characters = units;
            DialogUi.renderFrames(1);
        }
        for (int i = 0; i < units.length; i++) {
            units[i].isTarget = false;
        }
        BattleUnit[] selectedUnits = new BattleUnit[selected.size()];
        for (int i = 0; i < selected.size(); i++) {
            selectedUnits[i] = (BattleUnit) selected.elementAt(i);
        }
        DialogUi.characters = selectedUnits;
        return selectedUnits;
    }

    public static int runItemInfo(Hero hero) {
        Image image = Game.loadImage("/ui/m62.png");
        Image image2 = Game.loadImage("/ui/m54.png");
        Image image3 = Game.loadImage("/ui/m57.png");
        int n = 0;
        int length = 0;
        int activeOption = 0;
        Graphics g = Game.graphics;
        int width = 0;
        final int dialogX = Screen.width / 2 - 59;
        final int dialogY = Screen.height / 2 - 60;
        final int[] buttonX = { dialogX + 45, dialogX + 92, dialogX + 1, dialogX +45, dialogX +33 };
        final int[] buttonY = { dialogY +45, dialogY +45, dialogY +45, dialogY +90, dialogY -10 };
        final int[] regionIndex = {2, 0, 1, 3};
        boolean running = false;
        while (!running) {
            Screen.pollKeys();
            if (Screen.isKeyDown(1)) {
                if (activeOption == 3) {
                    activeOption = 0;
                    Screen.resetRepeat();
                }
                else {
                    activeOption = 4;
                    Screen.resetRepeat();
                }
                length = 0;
            }
            else if (Screen.isKeyDown(16)) {
                if (activeOption == 4) {
                    activeOption = 0;
                    Screen.resetRepeat();
                }
                else {
                    activeOption = 3;
                    Screen.resetRepeat();
                }
                length = 0;
            }
            else if (Screen.isKeyDown(64)) {
                if (activeOption == 1) {
                    activeOption = 0;
                    Screen.resetRepeat();
                }
                else {
                    activeOption = 2;
                    Screen.resetRepeat();
                }
                length = 0;
            }
            else if (Screen.isKeyDown(4)) {
                if (activeOption == 2) {
                    activeOption = 0;
                    Screen.resetRepeat();
                }
                else {
                    activeOption = 1;
                    Screen.resetRepeat();
                }
                length = 0;
            }
            else {
                final Screen screen2 = DialogUi.renderer;
                if (Screen.isFirePressed()) {
                    running = true;
                }
                else {
                    final Screen screen3 = DialogUi.renderer;
                    if (Screen.isBackPressed()) {
                        activeOption = -1;
                        running = true;
                    }
                }
            }
            Screen.endFrame();
            DialogUi.drawScene(g);
            DialogUi.drawEntryBars(g, hero);
            g.drawImage(Game.loadImage("/ui/m53.png"), dialogX, dialogY, 0);
            length += 10;
            if (length > image2.getWidth()) {
                length = image2.getWidth();
            }
            for (int i = 0; i < 4; ++i) {
                g.drawRegion(image, 0, image.getHeight() * regionIndex[i] / 4, image.getWidth(), image.getHeight() / 4, 0, buttonX[i] + 2, buttonY[i] + 2, 0);
            }
            if (((activeOption >= 0) & (activeOption < 4))) {
                g.drawRegion(image2, 0, 0, length, image2.getHeight(), 0, buttonX[activeOption] - 5, buttonY[activeOption] + 20, 0);
            }
            if (activeOption == 4) {
                DialogUi.efect2.posX = buttonX[4] + 32;
                DialogUi.efect2.posY = buttonY[4] + 27;
                DialogUi.efect2.draw(Game.graphics, 0, 0);
                DialogUi.efect2.tickAnim();
                g.drawRegion(image3, 0, 0, image3.getWidth(), image3.getHeight(), 0, buttonX[4] + 8, buttonY[4] - 2, 0);
            }
            else {
                g.drawRegion(image3, 0, 0, image3.getWidth(), image3.getHeight(), 0, buttonX[4] + 8, buttonY[4] - 2, 0);
            }
            DialogUi.renderer.flush();
            Game.present();
        }
        return activeOption;
    }
}
