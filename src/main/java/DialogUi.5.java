import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogUi {
    public static int mode = 0;
    public static int lastIndex = -1;
    public static int highlightColor = 15654848;
    public static int redColor = 16711680;
    public static int borderColor = 2697245;
    public static int scrollOffset = 0;
    public static int offsetY = 0;
    public static int cursorRow = 0;
    public static boolean autoBreak = false;
    public static int maxValue = 10000;
    public static Screen renderer = Game.defaultScreen;
    public static BattleUnit currentPanel;
    private static final int[] levelColors = {12434830, 5530433, 16118749, 9276777, 13883055, 10591108, 13883055, 0};
    public static final byte[][] cellSizes = {{7, 10}, {14, 14}, {6, 7}, {7, 10}, {13, 19}, {7, 10}};
    private static final String[] imagePaths = {"/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png",
            "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png"};
    public static int panelWidth = Math.min(176, Screen.screenHeight);
    public static boolean needsRedraw;
    public static boolean isBusy;
    public static Sprite iconImages = new Sprite("i3", 0, true);
    private static final String[] menuLabels = {"\u5b58\u50a8\u8fdb\u5ea6", "\u8bfb\u53d6\u8fdb\u5ea6",
            "\u6e38\u620f\u8bbe\u7f6e", "\u8fd4\u56de\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"};
    private static final String[] shopLabels = {"\u5143\u5b9d", "\u98de\u884c", "\u7ecf\u9a8c", "\u7b49\u7ea7", "\u5b9d\u7bb1"};
    private static Hero[] buffList = null;
    public static String[] tabLabels = {"\u5c5e\u6027", "\u80cc\u5305", "\u5347\u5b98", "\u706b\u67aa", "\u6280\u80fd",
            "\u4efb\u52a1", "\u7cfb\u7edf"};
    public static final int[] boxColors = {10577700, 10577700, 7678464, 10577700, 10577700};
    private static int menuOffsetX;
    private static int menuOffsetY;
    private static Image cachedImage;
    public static Sprite effectImages = new Sprite("te2", 0, true);
    private static int[] cachedValues = null;
    public static int cursorState = -2;

    public static boolean showArchiveMenu(Graphics graphics, GameScene scene) {
        int selected = 0;
        int scrollStart = 0;
        int maxVisible = DialogUi.menuLabels.length;
        boolean done = false;
        int repeatDelay = 0;

        while (!done) {
            Screen.pollKeys();
            repeatDelay++;

            if (Screen.confirmPressed()) {
                switch (selected) {
                case 0:
                    if (Game.findSlot(1) > -1) {
                        showMessage(graphics, "存档完成!", 10, 0);
                    } else {
                        showMessage(graphics, "放弃存档!", 10, 0);
                    }
                    break;
                case 1:
                    if (Game.isReady()) {
                        Game.finish();
                        done = true;
                    }
                    break;
                case 2:
                    showMusicToggle(graphics);
                    break;
                case 3:
                    done = true;
                    break;
                case 4:
                    if (showPrompt(graphics, "是否退出游戏?")) {
                        Game.setState(0, -1, -1, -1);
                        done = true;
                    }
                    break;
                default:
                    break;
                }
                Game.scene.reset();
            } else {
                if (Screen.cancelPressed()) {
                    done = true;
                    continue;
                }
                if (Screen.keyHeld(1)) {
                    repeatDelay = 0;
                    if (selected > 0) {
                        if (--selected < scrollStart) {
                            scrollStart--;
                        }
                    } else {
                        // wrap to the last entry
                        selected = DialogUi.menuLabels.length - 1;
                        scrollStart = DialogUi.menuLabels.length - maxVisible;
                    }
                } else if (Screen.keyHeld(16)) {
                    repeatDelay = 0;
                    if (selected < DialogUi.menuLabels.length - 1) {
                        selected++;
                        if (selected >= scrollStart + maxVisible) {
                            scrollStart++;
                        }
                    } else {
                        // wrap to the first entry
                        selected = 0;
                        scrollStart = 0;
                    }
                }
            }

            drawPanelFrame(graphics, 6);
            drawSelectionList(graphics, selected);
            drawButton(graphics, Screen.getX(), Screen.screenWidth - Screen.getY(), Screen.screenHeight
                    - Screen.getX() * 2, 0, true, true, false);
            Screen.endFrame();
            DialogUi.renderer.flush();
            Game.flushFrame();
        }

        return false;
    }

    public static void showMusicToggle(Graphics graphics) {
        boolean done = false;

        while (!done) {
            Screen.pollKeys();

            showPrompt(graphics, "是否开启音乐");

            if (Screen.confirmPressed()) {
                // enable music
                GameUtil.musicOn = true;
                GameUtil.playMusic(GameUtil.currentMusicId, GameUtil.musicLoop);
                done = true;
            } else if (Screen.cancelPressed()) {
                // disable music
                GameUtil.musicOn = false;
                GameUtil.stopMusic();
                done = true;
            }

            Screen.endFrame();
            DialogUi.renderer.flush();
            Game.waitFrame(60L);
        }
    }

    public static void showPurchaseMenu(Graphics graphics, GameScene scene, int type) {
        int selected = 0;
        int scrollStart = 0;
        int maxVisible = DialogUi.shopLabels.length;
        boolean done = false;
        int cooldown = 0;

        while (!done) {
            scene.paintBackground(graphics);
            Screen.pollKeys();
            cooldown++;

            if (Screen.confirmPressed()) {
                switch (selected) {
                case 0:
                    purchaseItem(graphics, 17);
                    break;
                case 1:
                    if (Game.fastLearnOpened) {
                        showMessage(graphics, "已经学会直升机|不能重复购买", 10, 0);
                    } else {
                        purchaseItem(graphics, 7);
                    }
                    break;
                case 2:
                    if (Game.expMultiplier > 3) {
                        showMessage(graphics, "多倍经验已经开启|不能重复购买", 10, 0);
                    } else {
                        purchaseItem(graphics, 0);
                    }
                    break;
                case 3:
                    purchaseItem(graphics, 15);
                    break;
                case 4:
                    purchaseItem(graphics, 8);
                    break;
                default:
                    break;
                }
                Game.scene.reset();
            } else {
                if (Screen.cancelPressed()) {
                    done = true;
                    continue;
                }
                if (Screen.keyHeld(1)) {
                    if (selected > 0) {
                        selected--;
                        if (selected < scrollStart) {
                            scrollStart--;
                        }
                        cooldown = 0;
                    }
                } else if (Screen.keyHeld(16)) {
                    cooldown = 0;
                    if (selected < maxVisible - 1) {
                        selected++;
                        if (selected - 1 - scrollStart > 1 && scrollStart < maxVisible - 1) {
                            scrollStart++;
                        }
                        cooldown = 0;
                    }
                }
            }

            Game.scene.paint(graphics);
            drawPlainPanel(graphics);
            drawItemList(graphics, selected, scrollStart, maxVisible, cooldown++);
            drawButton(graphics, Screen.getX(), Screen.screenWidth - Screen.getY(), Screen.screenHeight
                    - Screen.getX() * 2, 0, true, true, false);

            Screen.endFrame();
            DialogUi.renderer.flush();
            Game.flushFrame();
        }
    }

    public static void drawPanel2(Graphics graphics, int left, int top, int width, int height) {
        graphics.setColor(3309413);
        graphics.fillRect(left, top, width, height);
        graphics.setColor(11727446);
        graphics.drawLine(left + 1, top, left + width - 2, top);
        graphics.drawLine(left + 1, top + height - 1, left + width - 2, top + height - 1);
        graphics.drawLine(left, top + 1, left, top + height - 2);
        graphics.drawLine(left + width - 1, top + 1, left + width - 1, top + height - 2);
    }

    public static void drawFramedBox(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(6727804);
        graphics.drawLine(x + 1, y, x + width - 2, y);
        graphics.drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);
        graphics.drawLine(x, y + 1, x + width - 2, y + height - 2);
        graphics.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);
        graphics.setColor(10012579);
        graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(6727804);
        graphics.drawLine(x + 1 + 1, y + 1 + 1, x + width - 2 - 1, y + 1 + 1);
        graphics.drawLine(x + 1 + 1, y + height - 2 - 1, x + width - 2 - 1, y + height - 2 - 1);
        graphics.drawLine(x + 1 + 1, y + 1 + 1, x + 1 + 1, y + height - 2 - 1);
        graphics.drawLine(x + width - 2 - 1, y + 1 + 1, x + width - 2 - 1, y + height - 2 - 1);
        graphics.setColor(1123613);
        graphics.drawLine(x + 1 + 2, y + 1 + 2, x + width - 2 - 2, y + 1 + 2);
        graphics.drawLine(x + width - 2 - 2, y + 1 + 2, x + width - 2 - 2, y + 1 + 2);
        graphics.drawLine(x + 1 + 2, y + 1 + 2, x + 1 + 2, y + height - 2 - 2);
        graphics.drawLine(x + width - 2 - 2, y + 1 + 2, x + width - 2 - 2, y + height - 2 - 2);
    }

    private static void drawSelectionList(Graphics graphics, int selectedIndex) {
        Image labelsImage = Game.loadImage("/ui/t28.png");
        Image selectionImage = Game.loadImage("/ui/m26.png");

        drawBackground(graphics);

        for (int i = 0; i < 5; i++) {
            Image rowImage = Game.loadImage("/ui/m21.png");
            DialogUi.renderer.drawImage(rowImage, Screen.getX() + 38, Screen.getY() + 52 + i * 25, Screen
                    .facing(true, false), 0);
            DialogUi.renderer.drawImage(rowImage, Screen.getX() + 38 + rowImage.getWidth(), Screen
                    .getY()
                    + 52 + i * 25, Screen.facing(false, false), 0);

            DialogUi.renderer.drawImageRegion(labelsImage, 0, i * labelsImage.getHeight() / 6, labelsImage
                    .getWidth(), labelsImage.getHeight() / 6, 0, Screen.getX() + 70, Screen.getY() + 58 + i
                    * 25, 0);

            if (i == selectedIndex) {
                DialogUi.renderer.drawImage(selectionImage, Screen.getX() + 21, Screen.getY() + 54 + i * 25,
                        0, 0);
            }
        }
    }

    private static void drawItemList(Graphics graphics, int selectedIndex, int startIndex,
            int visibleCount, int frameIndex) {
        // Draw background selection panel
        drawPlainSlotBackground(graphics);

        int listWidth = Screen.screenWidth == 320 ? 166 : 122;
        int listHeight = (Screen.screenWidth - listWidth) / 4;

        Image scrollIndicator = Game.loadImage("/ui/jifeidian.png");
        Image topPanelImage = Game.loadImage("/ui/m36.png");
        Image selectionImage = Game.loadImage("/ui/m26.png");
        Image descriptionPanelImage = Game.loadImage("/ui/m74.png");

        DialogUi.renderer.drawImageRegion(descriptionPanelImage, 0, 0, descriptionPanelImage.getWidth(),
                descriptionPanelImage.getHeight() / 2, 0, Screen.getX() + 55, Screen.getY() + 2, 0);

        // Upper halves of the scroll arrows
        DialogUi.renderer.drawImageRegion(topPanelImage, 0, 0, topPanelImage.getWidth(), topPanelImage
                .getHeight() / 2, Screen.facing(false, false), Screen.getX() + 137, Screen.getY() + 50, 0);
        DialogUi.renderer.drawImageRegion(topPanelImage, 0, 0, topPanelImage.getWidth(), topPanelImage
                .getHeight() / 2, Screen.facing(false, true), Screen.getX() + 137, Screen.getY() + 108, 0);

        Image highlightBoxImage = Game.loadImage("/ui/m33.png");
        DialogUi.renderer.drawImage(highlightBoxImage, Screen.getX() + 28, Screen.getY() + 52 + 69, 0, 0);

        // Draw option boxes, the scroll thumb and the cursor
        for (int i = 0; i < 3; i++) {
            Image optionBoxImage = Game.loadImage("/ui/m31.png");
            DialogUi.renderer.drawImage(optionBoxImage, Screen.getX() + 28, Screen.getY() + 50 + i
                    * optionBoxImage.getHeight(), 0, 0);
            DialogUi.renderer.drawImageRegion(topPanelImage, 0, topPanelImage.getHeight() / 2, topPanelImage
                    .getWidth(), topPanelImage.getHeight() / 2, Screen.facing(false, false), Screen
                    .getX()
                    + 137, Screen.getY() + 50 + topPanelImage.getHeight() / 2 + selectedIndex * 28 / 3, 0);
            if (startIndex == 0) {
                DialogUi.renderer.drawImage(selectionImage, Screen.getX() + 20, Screen
                        .getY()
                        + 60 + selectedIndex * 24 - 2, 0, 0);
            } else {
                DialogUi.renderer.drawImage(selectionImage, Screen.getX() + 20, Screen
                        .getY()
                        + 60 + (selectedIndex - startIndex) * 24 - 2, 0, 0);
            }
        }

        // Draw selection labels and text
        int textPage = frameIndex++ / 2;
        for (int row = 0; row < 3; row++) {
            if (startIndex + row < visibleCount) {
                DialogUi.renderer.drawImageRegion(scrollIndicator, 0, (startIndex + row) * scrollIndicator
                        .getHeight()
                        / visibleCount, scrollIndicator.getWidth(), scrollIndicator.getHeight()
                        / visibleCount, 0, Screen.getX() + 59, Screen.getY()
                        + (Screen.getViewHeight() - (visibleCount * 20 - 3)) / 2
                        + row * 24 + 3 - 5, 0);

                String[] descriptionLines = GameUtil.splitText(Game.messageTexts[selectedIndex], '|', 56);
                drawScrollList(graphics, textPage++, descriptionLines, Screen.getX() + 35,
                        Screen.getY() + 130, 100, 40, 153713, 14935011);
            }
        }
    }

    private static void loadMateList() {
        buffList = new Hero[Game.party.size];
        System.out.println(new StringBuffer().append("mateList : ").append(buffList).toString());
        for (int i = 0; i < buffList.length; i++) {
            buffList[i] = Game.party.members[i];
        }
    }

    public static void releaseMates() {
        GameUtil.storeMates(buffList);
        buffList = null;
        Game.setPhase(2);
    }

    public static void showMainMenu(Graphics graphics, GameScene scene) {
        loadMateList();
        int selectedTab = 0;
        boolean done = false;
        while (!done) {
            Screen.pollKeys();
            menuOffsetX = 0;
            menuOffsetY = 0;
            drawCurrentScene(graphics);
            drawTabMenu(graphics, null, selectedTab);
            if (Screen.cancelPressed()) {
                done = true;
            }
            if (Screen.confirmPressed()) {
                // the last tab closes the menu
                if (selectedTab == 6) {
                    done = true;
                }
                openTab(selectedTab);
            } else if (Screen.keyPressed(1)) {
                selectedTab = GameUtil.wrapIndex(selectedTab - 1, 0, 6);
            } else if (Screen.keyPressed(16)) {
                selectedTab = GameUtil.wrapIndex(selectedTab + 1, 0, 6);
            }
            Screen.endFrame();
            DialogUi.renderer.flush();
            Game.flushFrame();
        }
        releaseMates();
    }

    public static void openTab(int tab) {
        switch (tab) {
        case 0:
            runBagScreen(Game.graphics, tab);
            break;
        case 1:
            runInventoryScreen(Game.graphics, tab);
            break;
        case 2:
            if (Game.storyProgress[0] < Game.promotionStage) {
                showMessage(Game.graphics, "\u65f6\u673a\u5c1a\u672a\u6210\u719f", 10, 0);
                break;
            }
            runPromotionScreen(Game.graphics, tab);
            break;
        case 3:
            if (Game.storyProgress[0] < Game.firearmStage) {
                showMessage(Game.graphics, "\u65f6\u673a\u5c1a\u672a\u6210\u719f", 10, 0);
                break;
            }
            runFirearmScreen(Game.graphics, tab);
            break;
        case 4:
            if (Game.storyProgress[0] < Game.skillStage) {
                showMessage(Game.graphics, "\u65f6\u673a\u5c1a\u672a\u6210\u719f", 10, 0);
                break;
            }
            runSkillScreen(Game.graphics, tab);
            break;
        case 5:
            runQuestScreen(Game.graphics, tab);
            break;
        case 6:
            showArchiveMenu(Game.graphics, Game.scene);
            break;
        default:
            break;
        }
    }

    public static void drawCurrentScene(Graphics graphics) {
        drawScene(graphics, Game.scene);
    }

    public static void drawScene(Graphics graphics, GameScene scene) {
        drawScene(graphics, scene, true);
    }

    public static void drawScene(Graphics graphics, GameScene scene, boolean refresh) {
        if (scene != null && scene.mapLayer != null && scene.tileSet != null) {
            if (refresh) {
                scene.prepare();
            }
            scene.paint(graphics);
        }
    }

    private static boolean runBagScreen(Graphics graphics, int returnScreenId) {
        int visibleItems = 2;
        int itemCapacity = 15;
        int selectedTab = 0;
        int selectedCharacter = 0;
        int selectedSlot = 0;
        int secondarySelection = 0;
        int lineOffset = 0;
        // 1 = equip, 2 = replace
        int equipMode = 0;
        int chosenItem = -1;
        boolean done = false;

        while (!done) {
            Game.battleUnits[selectedCharacter].update();
            Hero currentHero = Game.party.members[selectedCharacter];

            Game.scene.paintBackground(graphics);
            drawPanelFrame(graphics, returnScreenId);
            drawCharacterTabs(graphics, selectedCharacter);
            drawItemPanel(graphics, selectedSlot, selectedCharacter);
            drawAttributeBars(graphics, selectedCharacter);
            drawButton(graphics, Screen.getX(), Screen.screenWidth - Screen.getY(), Screen.screenHeight
                    - Screen.getX() * 2, 0, true, true, false);
            Screen.pollKeys();

            if (Screen.confirmPressed()) {
                if (selectedTab < 1) {
                    selectedTab++;
                } else if (selectedTab == 1) {
                    switch (showItemMenu(graphics, currentHero, selectedSlot)) {
                    case 1:
                        equipMode = 1;
                        selectedTab++;
                        break;
                    case 2:
                        equipMode = 2;
                        selectedTab++;
                        break;
                    case 3:
                        currentHero.equipItem(selectedSlot, null);
                        break;
                    default:
                        break;
                    }
                } else if (selectedTab == 2) {
                    Item[] items = Game.party.getSkillsByIdsAndType(new int[] { selectedSlot },
                            selectedCharacter);

                    if (chosenItem != -1 & selectedSlot != -1) {
                        if (currentHero.getEquipped(selectedSlot) != null) {
                            if (equipMode == 1) {
                                if (currentHero.equipItem(items[chosenItem].slot, items[chosenItem]) != null) {
                                    showMessage(graphics, "装备了" + items[chosenItem].itemName, 10, 2);
                                    selectedTab--;
                                } else {
                                    showMessage(graphics, "暂时不能使用", 10, 2);
                                    selectedTab--;
                                }
                            }

                            if (equipMode == 2) {
                                if (currentHero.equipItem(items[chosenItem].slot, items[chosenItem]) != null) {
                                    showMessage(graphics, "替换成" + items[chosenItem].itemName, 10, 2);
                                    selectedTab--;
                                } else {
                                    showMessage(graphics, "暂时不能使用", 10, 2);
                                    selectedTab--;
                                }
                            }
                        } else {
                            if (equipMode == 1) {
                                Item[] freshItems = Game.party.getSkillsByIdsAndType(new int[] { selectedSlot },
                                        selectedCharacter);
                                if (currentHero.equipItem(freshItems[chosenItem].slot, freshItems[chosenItem]) != null) {
                                    showMessage(graphics, "装备了" + freshItems[chosenItem].itemName, 10, 2);
                                    selectedTab--;
                                } else {
                                    showMessage(graphics, "暂时不能使用", 10, 2);
                                    selectedTab--;
                                }
                            }

                            if (equipMode == 2) {
                                selectedTab--;
                            }
                        }
                    }
                }
            } else if (Screen.cancelPressed()) {
                if (selectedTab != 0) {
                    selectedTab--;
                } else {
                    done = true;
                }
            }

            // Handle directional key navigation
            switch (selectedTab) {
            case 0:
                // Character selection
                if (Screen.keyHeld(64)) {
                    if (buffList.length > 3) {
                        selectedCharacter = GameUtil
                                .wrapIndex(selectedCharacter - 1, 0, buffList.length - 1 - 1);
                    } else if (buffList.length == 3) {
                        selectedCharacter = GameUtil.wrapIndex(selectedCharacter - 1, 0, buffList.length
                                - 1 - 1);
                    } else {
                        selectedCharacter = GameUtil.wrapIndex(selectedCharacter - 1, 0, buffList.length
                                - 1);
                    }
                } else if (Screen.keyHeld(4)) {
                    if (buffList.length > 3) {
                        selectedCharacter = GameUtil
                                .wrapIndex(selectedCharacter + 1, 0, buffList.length - 1 - 1);
                    } else if (buffList.length == 3) {
                        selectedCharacter = GameUtil.wrapIndex(selectedCharacter - 1, 0, buffList.length
                                - 1 - 1);
                    } else {
                        selectedCharacter = GameUtil.wrapIndex(selectedCharacter + 1, 0, buffList.length
                                - 1);
                    }
                }
                break;
            case 1:
                // Equipment slot selection on a 2x2 grid
                if (Screen.keyHeld(64)) {
                    if (selectedSlot >= 2) {
                        selectedSlot = selectedSlot - 2;
                        Screen.endFrame();
                    }
                } else if (Screen.keyHeld(4)) {
                    if (selectedSlot < 2) {
                        selectedSlot = selectedSlot + 2;
                    }
                } else if (Screen.keyHeld(1)) {
                    if (selectedSlot == 1 || selectedSlot == 3) {
                        selectedSlot--;
                    }
                } else if (Screen.keyHeld(16) && (selectedSlot == 0 || selectedSlot == 2)) {
                    selectedSlot++;
                }
                int lineOffsetForSlot = drawSlotAt(graphics, selectedSlot);
                drawItemInfo(currentHero.getEquipped(selectedSlot), false, Screen.getY()
                        + lineOffsetForSlot);
                break;
            case 2:
                // Item list selection
                if (Screen.keyHeld(64)) {
                    if (secondarySelection > 0) {
                        secondarySelection--;
                    }
                } else if (Screen.keyHeld(4)) {
                    if (secondarySelection < 3) {
                        secondarySelection++;
                    }
                } else if (Screen.keyHeld(1)) {
                    if (lineOffset > 0) {
                        lineOffset--;
                    }
                    if (lineOffset >= 1) {
                        visibleItems--;
                    }
                } else if (Screen.keyHeld(16)) {
                    if (lineOffset < itemCapacity - 1) {
                        lineOffset++;
                    }
                    if (lineOffset > 1 & visibleItems < itemCapacity) {
                        visibleItems++;
                    }
                }

                chosenItem = showSelectedEntry(graphics, secondarySelection, lineOffset, visibleItems,
                        currentHero, equipMode, selectedCharacter, selectedSlot);
                break;
            default:
                break;
            }
            Screen.endFrame();
            DialogUi.renderer.flush();
            Game.flushFrame();
        }

        return false;
    }
}
