import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogUi {

    public static int mode = 0;
    public static int lastIndex = -1;

    public static int highlightColor = 15654848, redColor = 16711680;
    public static int borderColor = 2697245, scrollOffset = 0;
    public static int offsetY = 0;
    public static int cursorRow = 0;

    public static Screen renderer = Game.screen;

    private static final int[] panelColors = {12434830, 5530433, 16118749, 9276777, 13883055, 10591108, 13883055, 0};
    private static final String[] numberImagePaths = {"/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png",
            "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png"};
    public static int panelWidth = Math.min(176, Screen.viewWidth);
    public static int currentColor = 0;

    public static boolean isBusy;
    public static boolean needsRedraw;

    private static final String[] pauseMenuItems = {"存储进度", "读取进度", "游戏设置", "返回游戏", "退出游戏"};
    private static Hero[] buffList = null;

    private static final String[] officeTitles = {"知县", "知府", "巡抚", "总督", "大学士"};

    private static Image cachedImage;
    private static boolean stateFlag = false;
    private static short textSpacing = 20;
    // x, y, width and height of each glyph in a strip image
    private static final byte[][] glyphRects = {{0, 0, 5, 12}, {7, 0, 8, 12}, {16, 0, 12, 12}, {28, 0, 10, 12},
            {38, 0, 11, 12}, {49, 0, 13, 12}};

    public static int hoverIndex = 0, hoverIndex2 = -2;
    public static int[] shuffleOrder = new int[4];
    public static boolean[] buttonStates = {false, false, false, false};

    private static Item[] loadEntries(Graphics graphics, Hero party) {
        Item[] entries = party.getItemsMatching(new int[]{0, 1});
        String[] names = new String[entries.length];
        String[] descriptions = new String[entries.length];
        byte[] categories = new byte[entries.length];
        for (int index = 0; index < names.length; ++index) {
            Item entry = entries[index];
            if (entry != null) {
                categories[index] = getItemCode(2, entry);
                names[index] = entry.name;
                descriptions[index] = entry.description;
            }
        }
        return entries;
    }

    public static void drawOfficePanel(Graphics graphics, int memberIndex, int slotIndex, int dialogState, Item[] candidates) {
        Image panelFrame = Game.loadImage("/ui/m14.png");
        Image header = Game.loadImage("/ui/m15.png");
        renderer.drawImage(header, Screen.getOffsetX() + 61, Screen.getOffsetY() + 30, Screen.flipFlags(false, false), 0);
        renderer.drawImage(header, Screen.getOffsetX() + 61 + header.getWidth(), Screen.getOffsetY() + 30, Screen.flipFlags(true, false), 0);
        renderer.drawImage(panelFrame, Screen.getOffsetX() + 53, Screen.getOffsetY() + 34, Screen.flipFlags(true, false), 0);
        renderer.drawImage(panelFrame, Screen.getOffsetX() + 118, Screen.getOffsetY() + 34, 0, 0);
        Image tile = Game.loadImage("/ui/m45.png");
        int tileCount = 60;
        for (int index = 0; index < tileCount; ++index) {
            renderer.drawImage(tile, Screen.getOffsetX() + 35 + index * tile.getWidth(), Screen.getOffsetY() + 77 - 10, 0, 0);
        }
        drawFrame(Game.graphics, 33, 64, 124, 107);
        Image list = Game.loadImage("/ui/w6.png");
        for (int index = 0; index < buffList.length; ++index) {
            if (index == memberIndex) {
                renderer.drawImageRegion(list, 0, index * list.getHeight() / 5, list.getWidth(), list.getHeight() / 5, 0, Screen.getOffsetX() + 73, Screen.getOffsetY() + 34, 0);
            }
        }
        Item[] entries = loadEntries(graphics, Game.party.members[memberIndex]);
        if (entries != null && entries.length != 0) {
            for (int index = 0; index < entries.length; ++index) {
                drawItemIconWithCount(4, Screen.getOffsetX() + 13, Screen.getOffsetY() + 77 - 10 + index * 24, entries[index]);
            }
        }
        for (int index = 0; index < 3; ++index) {
            drawSlotBox(10, 64 + index * 24, false);
            if (dialogState != 1 || index != slotIndex) continue;
            if (slotIndex < entries.length) {
                drawItemIconWithCount(4, Screen.getOffsetX() + 13, Screen.getOffsetY() + 77 - 10 + index * 24, entries[index]);
                renderer.drawText(graphics, entries[slotIndex].name, Screen.getOffsetX() + 45, Screen.getOffsetY() + 75 - 10, 0);
                String[] descLines = GameUtil.splitText(entries[slotIndex].description, '|', 60);
                drawScrollList(graphics, hoverIndex2++, descLines, Screen.getOffsetX() + 40, Screen.getOffsetY() + 100 - 10, 100, 75, 0xFFFFFF, 0);
            }
            drawSlotBox(10, 64 + index * 24, true);
        }
        Image coin = Game.loadImage("/ui/yuanbao.png");
        Image coinFrame = Game.loadImage("/ui/m8.png");
        renderer.drawImage(coinFrame, Screen.getOffsetX() + 56, Screen.getOffsetY() + 183, 0, 0);
        renderer.drawImage(coin, Screen.getOffsetX() + 56, Screen.getOffsetY() + 186, 0, 0);
        drawDigits(graphics, 2, 0, loadBytes(String.valueOf(Game.party.score)), Screen.getOffsetX() + 75, Screen.getOffsetY() + Screen.getViewHeight() - 21, 0);
    }

    public static void drawOfficeDetail(Graphics graphics, int hoverIndex, int slotIndex, int dialogState, Item[] candidates) {
        Image panelFrame = Game.loadImage("/ui/m14.png");
        Image header = Game.loadImage("/ui/m15.png");
        renderer.drawImage(header, Screen.getOffsetX() + 61, Screen.getOffsetY() + 30, Screen.flipFlags(false, false), 0);
        renderer.drawImage(header, Screen.getOffsetX() + 61 + header.getWidth(), Screen.getOffsetY() + 30, Screen.flipFlags(true, false), 0);
        renderer.drawImage(panelFrame, Screen.getOffsetX() + 53, Screen.getOffsetY() + 34, Screen.flipFlags(true, false), 0);
        renderer.drawImage(panelFrame, Screen.getOffsetX() + 118, Screen.getOffsetY() + 34, 0, 0);
        Image tile = Game.loadImage("/ui/m45.png");
        int tileCount = 60;
        for (int index = 0; index < tileCount; ++index) {
            renderer.drawImage(tile, Screen.getOffsetX() + 35 + index * tile.getWidth(), Screen.getOffsetY() + 77 - 10, 0, 0);
        }
        drawFrame(Game.graphics, 33, 64, 124, 107);
        Image list = Game.loadImage("/ui/w6.png");
        renderer.drawImageRegion(list, 0, hoverIndex * list.getHeight() / 5, list.getWidth(), list.getHeight() / 5, 0, Screen.getOffsetX() + 73, Screen.getOffsetY() + 34, 0);
        Item[] entries = loadEntries(graphics, Game.party.members[hoverIndex]);
        if (entries != null && entries.length != 0) {
            for (int slot = 0; slot < entries.length; ++slot) {
                drawItemIconWithCount(4, Screen.getOffsetX() + 13, Screen.getOffsetY() + 77 - 10 + slot * 24, entries[slot]);
            }
        }
        for (int index = 0; index < 3; ++index) {
            drawSlotBox(10, 64 + index * 24, false);
            if (dialogState != 1 || index != slotIndex) continue;
            if (slotIndex < entries.length) {
                drawItemIconWithCount(4, Screen.getOffsetX() + 13, Screen.getOffsetY() + 77 - 10 + index * 24, entries[index]);
                graphics.drawString(entries[slotIndex].name, Screen.getOffsetX() + 50, Screen.getOffsetY() + 75, 0);
                String[] descLines = GameUtil.splitText(entries[slotIndex].description, '|', 60);
                drawScrollList(graphics, hoverIndex2++, descLines, Screen.getOffsetX() + 40, Screen.getOffsetY() + 100 - 10, 100, 75, 0xFFFFFF, 0);
            }
            drawSlotBox(10, 64 + index * 24, true);
        }
        Image coin = Game.loadImage("/ui/yuanbao.png");
        Image coinFrame = Game.loadImage("/ui/m8.png");
        renderer.drawImage(coinFrame, Screen.getOffsetX() + 56, Screen.getOffsetY() + 183, 0, 0);
        renderer.drawImage(coin, Screen.getOffsetX() + 56, Screen.getOffsetY() + 186, 0, 0);
        drawDigits(graphics, 2, 0, loadBytes(String.valueOf(Game.party.score)), Screen.getOffsetX() + 75, Screen.getOffsetY() + Screen.getViewHeight() - 21, 0);
    }

    public static void runSkillUpgrade(Graphics graphics, int target) {
        boolean exit = false;
        int phase = 0;
        int partyIndex = 0;
        int skillIndex = 0;
        Item[] cachedItems = null;
        hoverIndex = Game.party.members[0].level;
        while (!exit) {
            Screen.pollInput();
            if (phase == 0) {
                if (!Screen.isPressed(64) && !Screen.isPressed(4)) {
                    if (Screen.confirmPressed()) {
                        phase = 1;
                    } else if (Screen.cancelPressed()) {
                        if (!Game.tutorialDone[0]) {
                            showMessage(graphics, "请先完成教学", 10, 0);
                        } else {
                            exit = true;
                        }
                    }
                }
            } else if (phase == 1) {
                Hero hero;
                if (Screen.isPressed(1)) {
                    if (skillIndex > 0) --skillIndex; else skillIndex = 0;
                } else if (Screen.isPressed(16)) {
                    if (skillIndex < 2) ++skillIndex; else skillIndex = 2;
                } else if (Screen.confirmPressed()) {
                    int choice = showUpgradeMenuCompact(graphics);
                    switch (choice) {
                        case 0: {
                            hero = Game.party.members[partyIndex];
                            short currentSkill = hero.skillSlots[skillIndex];
                            // -1 marks a skill with no further upgrade
                            if (Game.skillUpgrades[currentSkill][1] == -1) {
                                showMessage(graphics, "已经是最高技能了", 10, 0);
                                renderer.clearPressed();
                                break;
                            }
                            if (Game.skillUpgrades[currentSkill][0] > Game.party.score) {
                                showMessage(graphics, "元宝不足", 10, 0);
                                renderer.clearPressed();
                                break;
                            }
                            hero.learnSkill(Game.skillUpgrades[currentSkill][1]);
                            Game.party.score -= Game.skillUpgrades[currentSkill][0];
                            showMessage(graphics, "技能升级成功", 10, 0);
                            renderer.clearPressed();
                            break;
                        }
                    }
                } else if (Screen.cancelPressed()) {
                    phase = 0;
                }
            }
            Game.scene.render(graphics);
            drawPanelFrame(graphics, 4);
            drawOfficeDetail(graphics, partyIndex, skillIndex, phase, cachedItems);
            drawButton(graphics, Screen.getOffsetX(), Screen.viewBottom - Screen.getOffsetY(), Screen.viewWidth - Screen.getOffsetX() * 2, 0, true, true, false);
            Screen.flush();
            renderer.present();
            Game.update();
        }
    }

    public static boolean runOfficeUpgrade(Graphics graphics, int startMode) {
        int menuMode = 0;
        int selection = 0;
        int scroll = 0;
        int subMode = 0;
        int totalOffices = officeTitles.length;
        boolean exit = false;
        int submenuCursor = 0;
        while (!exit) {
            Screen.pollInput();
            if (Screen.confirmPressed()) {
                if (subMode == 0) {
                    if (selection == totalOffices - 1 && Game.officeUnlocked[selection]) {
                        showMessage(graphics, "恭喜已经升级成为 | 最高官阶大学士", 10, 0);
                    } else {
                        System.out.println(new StringBuffer().append("zhenjia : ").append(Game.officeUnlocked[selection]).toString());
                        if (!Game.officeUnlocked[selection]) {
                            // offices must be bought in order
                            boolean allowed = selection == 0 || Game.officeUnlocked[selection - 1];
                            if (allowed) {
                                int relocateMenu = showRelocateMenu(graphics);
                                switch (relocateMenu) {
                                    case 0:
                                        subMode = 1;
                                        break;
                                }
                            } else {
                                showMessage(graphics, "买官需循序渐进|以防天怒人怨", 10, 0);
                            }
                        } else {
                            showMessage(graphics, "您已经升级过此官位了！", 10, 0);
                        }
                    }
                } else if (subMode == 1) {
                    if (Screen.confirmPressed()) {
                        if (Game.party.score >= Game.officeCosts[selection]) {
                            showMessage(graphics, new StringBuffer().append("恭喜升级成功").append(officeTitles[selection]).toString(), 10, 0);
                            Game.party.score -= Game.officeCosts[selection];
                            System.out.println(new StringBuffer().append("yuanbao : ").append(Game.party.score).toString());
                            Game.officeUnlocked[selection] = true;
                            System.out.println(new StringBuffer().append("World.isofficerlevelup[curIndex]: ").append(Game.officeUnlocked[selection]).toString());
                            applyOfficeBonus(selection);
                            subMode = 0;
                        } else {
                            showMessage(graphics, "元宝不足", 10, 0);
                        }
                    } else if (Screen.cancelPressed()) {
                        subMode = 0;
                    }
                }
            } else if (Screen.cancelPressed()) {
                if (subMode == 0) {
                    if (!Game.officeUnlocked[0]) {
                        showMessage(graphics, "请先完成教学", 10, 0);
                    } else {
                        exit = true;
                    }
                } else if (subMode == 1) {
                    subMode = 0;
                } else if (subMode == 2) {
                    subMode = 0;
                }
            } else if (Screen.isPressed(1)) {
                if (menuMode == 0 && selection > 0 && --selection < scroll) {
                    --scroll;
                }
            } else if (Screen.isPressed(16) && menuMode == 0 && selection < totalOffices - 1) {
                ++selection;
                if (selection - 1 - scroll > 1 && scroll < totalOffices - 1) {
                    ++scroll;
                }
            }
            Game.scene.render(graphics);
            drawPanelFrame(graphics, 2);
            drawOfficeList(graphics, subMode, totalOffices, selection, scroll);
            onOfficeChanged(selection);
            drawButton(graphics, Screen.getOffsetX(), Screen.viewBottom - Screen.getOffsetY(), Screen.viewWidth - Screen.getOffsetX() * 2, 0, true, true, false);
            Screen.flush();
            renderer.present();
            Game.update();
        }
        return false;
    }

    public static void onOfficeChanged(int index){
        // no-op
    }

    public static void drawOfficeList(Graphics graphics, int startRow, int totalItems, int selectedRow, int scrollOffset) {
        Image list = Game.loadImage("/ui/m36.png");
        Image Cloud = Game.loadImage("/ui/m26.png");
        Image smoke = Game.loadImage("/ui/m77.png");
        Image scroll = Game.loadImage("/ui/guanwei.png");
        graphics.setColor(61166);
        graphics.fillRect(Screen.getOffsetX() + 18, Screen.getOffsetY() + 103, 139, 72);
        drawFrame(Game.graphics, 18, 103, 139, 72);
        graphics.setColor(1401502);
        graphics.drawLine(Screen.getOffsetX() + 137, Screen.getOffsetY() + 33, Screen.getOffsetX() + 137, Screen.getOffsetY() + 91);
        graphics.drawLine(Screen.getOffsetX() + 136 + list.getWidth(), Screen.getOffsetY() + 33, Screen.getOffsetX() + 136 + list.getWidth(), Screen.getOffsetY() + 91);
        renderer.drawImageRegion(list, 0, 0, list.getWidth(), list.getHeight() / 2, Screen.flipFlags(false, false), Screen.getOffsetX() + 137, Screen.getOffsetY() + 32, 0);
        renderer.drawImageRegion(list, 0, 0, list.getWidth(), list.getHeight() / 2, Screen.flipFlags(false, true), Screen.getOffsetX() + 137, Screen.getOffsetY() + 90, 0);
        for (int index = 0; index < 3; ++index) {
            Image bg = Game.loadImage("/ui/m31.png");
            renderer.drawImage(bg, Screen.getOffsetX() + 27, Screen.getOffsetY() + (Screen.getViewHeight() - (totalItems * 20 - 3)) / 2 + index * 23 - 22, 0, 0);
            renderer.drawImageRegion(list, 0, list.getHeight() / 2, list.getWidth(), list.getHeight() / 2, Screen.flipFlags(false, false), Screen.getOffsetX() + 137, Screen.getOffsetY() + 43 + selectedRow * 18 / (totalItems - 3), 0);
            if (scrollOffset == 0) {
                renderer.drawImage(Cloud, Screen.getOffsetX() + 15, Screen.getOffsetY() + 38 + selectedRow * 23 - 2, 0, 0);
                continue;
            }
            renderer.drawImage(Cloud, Screen.getOffsetX() + 15, Screen.getOffsetY() + 38 + (selectedRow - scrollOffset) * 23 - 2, 0, 0);
        }
        for (int index = 0; index < 3; ++index) {
            if (scrollOffset + index >= totalItems) continue;
            renderer.drawImageRegion(scroll, 0, (scrollOffset + index) * scroll.getHeight() / 5, scroll.getWidth(), scroll.getHeight() / totalItems, 0, Screen.getOffsetX() + 37, Screen.getOffsetY() + 35 + index * 23, 0);
            Image yuanbao = Game.loadImage("/ui/m78.png");
            renderer.drawImage(yuanbao, Screen.getOffsetX() + 30, Screen.getOffsetY() + 155, 0, 0);
            drawDigits(graphics, 2, 0, loadBytes(String.valueOf(Game.officeValues[startRow])), Screen.getOffsetX() + 62, Screen.getOffsetY() + Screen.getViewHeight() - 49, 0);
        }
        drawAttributeBonus(selectedRow);
        for (int index = 0; index < 3; ++index) {
            if (Game.officeUnlocked[scrollOffset + index]) {
                renderer.drawImage(smoke, Screen.getOffsetX() + 66, Screen.getOffsetY() + index * (smoke.getHeight() + 5) + 35, 0, 0);
            }
        }
        if (startRow == 1) {
            Game.graphics.setColor(1341392);
            Game.graphics.fillRect(Screen.getOffsetX() + 18, Screen.getOffsetY() + 40, 139, 82);
            drawFrame(Game.graphics, 18, 40, 139, 82);
            renderer.drawText(graphics, new StringBuffer().append("需要元宝：").append(Game.officeCosts[selectedRow]).toString(), Screen.getOffsetX() + 45, Screen.getOffsetY() + 75 - 10, 0);
            renderer.drawText(graphics, new StringBuffer().append("是否升级   ").append(officeTitles[selectedRow]).toString(), Screen.getOffsetX() + 45, Screen.getOffsetY() + 75 - 10, 0);
        }
        if (startRow == 2) {
            Game.graphics.setColor(1341392);
            Game.graphics.fillRect(Screen.getOffsetX() + 18, Screen.getOffsetY() + 30, 139, 72);
            drawFrame(Game.graphics, 18, 30, 139, 72);
            Game.graphics.drawString("是否直接", Screen.getOffsetX() + 60, Screen.getOffsetY() + 55, 0);
            Game.graphics.drawString("购买大学士", Screen.getOffsetX() + 55, Screen.getOffsetY() + 75, 0);
        }
        Image icon = Game.loadImage("/ui/yuanbao.png");
        Image seal = Game.loadImage("/ui/m8.png");
        renderer.drawImage(seal, Screen.getOffsetX() + 56, Screen.getOffsetY() + 183, 0, 0);
        renderer.drawImage(icon, Screen.getOffsetX() + 56, Screen.getOffsetY() + 185, 0, 0);
        drawDigits(Game.graphics, 2, 0, loadBytes(String.valueOf(Game.party.score)), Screen.getOffsetX() + 75, Screen.getOffsetY() + Screen.getViewHeight() - 21, 0);
    }

    public static void applyOfficeBonus(int index) {
        Player party = Game.party.members[0];
        party.maxHp += Game.hpBonus[index];
        party.baseHp += Game.hpBonus[index];
        party.maxMp += Game.mpBonus[index];
        party.baseMp += Game.mpBonus[index];
        party.baseX += Game.attackBonus[index];
        party.attackPower += Game.attackBonus[index];
        party.baseY += Game.defenseBonus[index];
        party.defense += Game.defenseBonus[index];
        party.baseDepth += Game.luckBonus[index];
        party.luck += Game.luckBonus[index];
        party.baseZ += Game.agilityBonus[index];
        party.agility += Game.agilityBonus[index];
        party.baseSpirit += Game.spiritBonus[index];
        party.spirit += Game.spiritBonus[index];
        Game.party.removeItem(8, Game.itemCounts[index]);
        Game.bonusApplied[index] = true;
    }

    public static void drawAttributeBonus(int index) {
        Item entry = new Item();
        int offsetY = 20;
        int[] bonuses = new int[]{
            entry.hpBonus = Game.hpBonus[index],
            entry.mpBonus = Game.mpBonus[index],
            entry.defenseBonus = Game.defenseBonus[index],
            entry.agilityBonus = Game.agilityBonus[index],
            entry.spiritBonus = Game.spiritBonus[index],
            entry.luckBonus = Game.luckBonus[index]
        };
        Image icon = Game.loadImage("/ui/shuxing.png");
        for (int row = 0; row < 3; ++row) {
            renderer.drawImageRegion(icon, 0, row * icon.getHeight() / 8, icon.getWidth(), icon.getHeight() / 8, 0, Screen.getOffsetX() + 30, Screen.getOffsetY() + 92 - 5 + 15 * row + offsetY, 0);
            drawDigits(Game.graphics, 0, 0, loadBytes(String.valueOf(new StringBuffer().append("+").append(bonuses[row]).toString())), Screen.getOffsetX() + 55, Screen.getOffsetY() + 94 - 5 + 15 * row + offsetY, 0);
        }
        for (int row = 3; row < 5; ++row) {
            renderer.drawImageRegion(icon, 0, row * icon.getHeight() / 8, icon.getWidth(), icon.getHeight() / 8, 0, Screen.getOffsetX() + 95, Screen.getOffsetY() + 92 - 5 + 15 * (row - 3) + offsetY, 0);
            drawDigits(Game.graphics, 0, 0, loadBytes(String.valueOf(new StringBuffer().append("+").append(bonuses[row]).toString())), Screen.getOffsetX() + 120, Screen.getOffsetY() + 94 - 5 + 15 * (row - 3) + offsetY, 0);
        }
        drawDigits(Game.graphics, 0, 0, loadBytes(String.valueOf(new StringBuffer().append("+").append(bonuses[5]).toString())), Screen.getOffsetX() + 120, Screen.getOffsetY() + 94 - 5 + 30 + offsetY, 0);
        renderer.drawImageRegion(icon, 0, 7 * icon.getHeight() / 8, icon.getWidth(), icon.getHeight() / 8, 0, Screen.getOffsetX() + 95, Screen.getOffsetY() + 94 - 5 + 30 + offsetY, 0);
    }

    // One step of a shuffle: swaps a random entry of the unused front part into the tail slot and returns it
    public static int pickRandomIndex(int reset, int maxChoices) {
        if (reset == 0) {
            for (int i = 0; i < shuffleOrder.length - 1; ++i) {
                shuffleOrder[i] = i + 1;
            }
        }
        if (reset >= maxChoices) {
            return -1;
        }
        int randomIndex = new Random().nextInt(maxChoices - reset);
        int temp = shuffleOrder[maxChoices - 1 - reset];
        shuffleOrder[maxChoices - 1 - reset] = shuffleOrder[randomIndex];
        shuffleOrder[randomIndex] = temp;
        return shuffleOrder[maxChoices - 1 - reset];
    }

    public static void resetFlags(int dw, int dh, int targetIndex) {
        System.out.println("dawdawdawdawda");
        for (int i = 0; i < buttonStates.length; ++i) {
            buttonStates[i] = false;
        }
        pickRandomIndex(targetIndex, shuffleOrder.length);
    }
}
