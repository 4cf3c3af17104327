import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogUi {

    public static int mode = 0;
    public static int scrollOffset = -1;
    public static int accentColor = 15654848;
    public static int offsetY = 0;
    public static int counter = 0;
    /** Default drawing helper. */
    public static Screen renderer = Game.screen;
    /** Lower bound of the progress range that caps the item menu. */
    public static int baseHeight = 343;
    /** Upper bound of the progress range that caps the item menu. */
    public static int frameDelay = 500;

    /** Panel width: min(176, screen width). */
    public static int panelWidth = Math.min(176, Screen.screenWidth);

    public static int runSelectionMenu(Graphics g, String title, String[] options, boolean cancelEnabled, boolean alwaysClose) {
        int panelW = 150;
        int rowH = 20;
        int rowGap = 25;
        int maxVisible = Math.min(4, options != null ? options.length : 1);
        int panelH = maxVisible * rowH + (title != null && title.length() > 0 ? 60 : 18);
        int x = (Screen.screenWidth - panelW) >>1;
        int y = (Screen.screenHeight - panelH) >>1;
        int contentY = (title != null && title.length() > 0) ? y : y - 25;
        int selectedIdx = 0;
        int firstVisible = 0;
        int scrollOffset = (options.length < 3) ? 40 : 50;
        int close = 0;
        int skip = 0;
        int animCounter = 0;

        while (close == 0) {
            Screen.pollInput();
            if (Screen.isKeyPressed( 1)) {
                animCounter = 0;
                if (selectedIdx > 0) {
                    selectedIdx--;
                    if (selectedIdx < firstVisible) {
                        firstVisible--;
                    }
                } else {
                    selectedIdx = options.length - 1;
                    firstVisible = options.length - maxVisible;
                }
            }
            else if (Screen.isKeyPressed( 16)) { // DOWN
                animCounter = 0;
                if (selectedIdx < options.length - 1) {
                    selectedIdx++;
                    if (selectedIdx >= firstVisible + maxVisible) {
                        firstVisible++;
                    }
                } else {
                    selectedIdx = 0;
                    firstVisible = 0;
                }
            }
            else if (Screen.isConfirmPressed()) {
                close = 1;
                return selectedIdx;
            }
            if (cancelEnabled && Screen.isCancelPressed()) {
                if (alwaysClose) {
                    close = 1;
                    return -1;
                }
                close = 1;
            }
            if (skip == 0 && options != null) {
                for (int row = 0; row < maxVisible; row++) {
                    int idx = row + firstVisible;
                    animCounter++;
                    animCounter %= 6;

                    if (selectedIdx == idx) {
                        g.setColor(7565886);
                        g.setColor(3309413);
                        g.fillRect(Screen.originX() + 52 + 1, Screen.screenHeight / 2 - 22 + idx * 25 + 1, 72, 23);
                        Image imgRow = Game.loadImage("/ui/m69.png");
                        renderer.drawImage(imgRow, Screen.originX() + 52, Screen.screenHeight / 2 - 22 + idx * 25, 0, 0);
                        renderer.drawImage(imgRow, Screen.originX() + 52 + 38, Screen.screenHeight / 2 - 22 + idx * 25, Screen.flipTransform(true, false), 0);
                        g.setColor(0);
                        renderer.drawString(g, options[idx], x + 75 + 1, contentY + rowGap * row + scrollOffset + 4, 3);
                    } else {
                        g.setColor(7565886);
                        g.fillRect(Screen.originX() + 52 + 1, Screen.screenHeight / 2 - 22 + idx * 25 + 1, 72, 23);
                        Image imgRow = Game.loadImage("/ui/m69.png");
                        renderer.drawImage(imgRow, Screen.originX() + 52, Screen.screenHeight / 2 - 22 + idx * 25, 0, 0);
                        renderer.drawImage(imgRow, Screen.originX() + 52 + 38, Screen.screenHeight / 2 - 22 + idx * 25, Screen.flipTransform(true, false), 0);
                        g.setColor(10012579);
                        renderer.drawString(g, options[idx], x + 75 + 1, contentY + rowGap * row + scrollOffset + 4, 3);
                    }
                }
            }
            Screen.resetKeys();
            renderer.flush();
            Game.waitFrame();
        }
        return -1;
    }

    /**
     * Party-member selection popup showing each member's two gauges.
     * Returns the selected index, or -1 on cancel.
     */
    public static int runItemMenu(Graphics g, String title, String[] options, boolean cancelEnabled, boolean alwaysClose) {
        int panelW = 150;
        int rowH = 20;
        int rowGap = 20;
        int maxVisible = options.length;

        // Height cap rules.
        if (maxVisible == 2 && Game.storyProgress[0] >= 390 && Game.storyProgress[0] <= 400) {
            maxVisible = 1;
        } else if (Game.storyProgress[0] >= baseHeight && Game.storyProgress[0] <= frameDelay) {
            if (maxVisible == 3) maxVisible = 2;
        } else if (Game.storyProgress[0] >= frameDelay && maxVisible == 4) {
            maxVisible = 3;
        }

        int panelH2 = Math.min(4, options != null ? maxVisible : 1);
        int panelH = panelH2 * 20 + (title != null && title.length() > 0 ? 60 : 18);
        int x = (Screen.screenWidth - panelW) >>1;
        int y = (Screen.screenHeight - panelH) >>1;
        int contentY = (title != null && title.length() > 0) ? y : y - 25;
        int selectedIdx = 0;
        int firstVisible = 0;
        int scrollOffset = (options.length < 3) ? 40 : 50;
        int close = 0;
        int skip = 0;
        int animCounter = 0;

        if (panelH2 == 2 && Game.storyProgress[0] >= 390 && Game.storyProgress[0] <= 400) {
            panelH2 = 1;
        } else if (panelH2 == 3 && Game.storyProgress[0] >= baseHeight && Game.storyProgress[0] <= frameDelay) {
            panelH2 = 2;
        } else if (Game.storyProgress[0] >= frameDelay && panelH2 == 4) {
            panelH2 = 3;
        }

        while (close == 0) {
            Screen.pollInput();
            if (Screen.isKeyPressed( 1)) {
                // UP
                animCounter = 0;
                if (selectedIdx > 0) selectedIdx--;
            }
            else if (Screen.isKeyPressed( 16)) { // DOWN
                animCounter = 0;
                if (Game.storyProgress[0] >= baseHeight && Game.storyProgress[0] <= frameDelay) {
                    if (selectedIdx < panelH2 - 1) selectedIdx++;
                    else selectedIdx = panelH2 - 1;
                } else {
                    if (selectedIdx < panelH2) selectedIdx++;
                    else selectedIdx = panelH2;
                }
            }
            else if (Screen.isConfirmPressed()) {
                close = 1;
                return selectedIdx;
            }
            if (cancelEnabled && Screen.isCancelPressed()) {
                if (alwaysClose) {
                    close = 1;
                    return -1;
                }
                close = 1;
            }
            if (skip == 0 && options != null) {
                drawPanel(g, Screen.originX()+55, Screen.screenHeight/2-29+3, 105, 30 * panelH2);

                for (int row = 0; row < panelH2; row++) {
                    int idx = row + firstVisible;
                    animCounter++;
                    animCounter %= 6;

                    if (selectedIdx >= 2) selectedIdx = 2;

                    // Current values; entries 6 and 7 are shown against the maxima below.
                    int[] statA = {
                        Game.party.members[idx].level,
                        Game.party.members[idx].attack + Game.party.members[idx].attackBonus,
                        Game.party.members[idx].defense,
                        Game.party.members[idx].speed,
                        Game.party.members[idx].exp / 100,
                        Game.party.members[idx].energy / 100,
                        Game.party.members[idx].hp,
                        Game.party.members[idx].mp,
                        Game.party.members[idx].luck
                    };
                    int[] statB = {
                        Game.party.members[idx].level,
                        Game.party.members[idx].attack + Game.party.members[idx].attackBonus,
                        Game.party.members[idx].defense,
                        Game.party.members[idx].speed,
                        Game.party.members[idx].expMax / 100,
                        Game.party.members[idx].energyMax / 100,
                        Game.party.members[idx].hpMax,
                        Game.party.members[idx].mpMax,
                        Game.party.members[idx].luck
                    };

                    Image imgAtk = Game.loadImage("/ui/m44.png");

                    if (selectedIdx == idx) {
                        drawPanel2(g, Screen.originX() + 60, Screen.screenHeight / 2 - 22 + selectedIdx * 25, 56, 25);
                        g.setColor(10012579);
                        g.fillRect(Screen.originX()+60+3, Screen.screenHeight/2-22+selectedIdx*25+3, 50, 19);

                        g.setColor(2444329);
                        renderer.drawString(g, options[idx], x+75, contentY+rowH*row+scrollOffset+2, 3);

                        renderer.drawRegion(imgAtk, 0, 0, imgAtk.getWidth(), imgAtk.getHeight()/2, Screen.flipTransform(false, false), x+75+30, contentY+20*row+scrollOffset+2-6, 0);
                        drawDigits(g, 2, 0, toDigitBytes(String.valueOf(statA[6]+"/"+statB[6])), x+75+50, contentY+20*row+scrollOffset+2-7, 2);
                        renderer.drawRegion(imgAtk, 0, imgAtk.getHeight()/2, imgAtk.getWidth(), imgAtk.getHeight()/2, Screen.flipTransform(false, false), x+75+30, contentY+20*row+scrollOffset+2+imgAtk.getHeight()-8, 0);
                        drawDigits(g, 2, 0, toDigitBytes(String.valueOf(statA[7]+"/"+statB[7])), x+75+50, contentY+20*row+scrollOffset+2+imgAtk.getHeight()-9, 2);
                    } else {
                        drawPanel2(g, Screen.originX() + 60, Screen.screenHeight / 2 - 22 + idx * 25, 56, 25);
                        g.setColor(10012579);
                        renderer.drawString(g, options[idx], x+75, contentY+rowH*row+scrollOffset+2, 3);

                        renderer.drawRegion(imgAtk, 0, 0, imgAtk.getWidth(), imgAtk.getHeight()/2, Screen.flipTransform(false, false), x+75+30, contentY+20*row+scrollOffset+2-6, 0);
                        drawDigits(g, 2, 0, toDigitBytes(String.valueOf(statA[6]+"/"+statB[6])), x+75+50, contentY+20*row+scrollOffset+2-7, 2);
                        renderer.drawRegion(imgAtk, 0, imgAtk.getHeight()/2, imgAtk.getWidth(), imgAtk.getHeight()/2, Screen.flipTransform(false, false), x+75+30, contentY+20*row+scrollOffset+2+imgAtk.getHeight()-8, 0);
                        drawDigits(g, 2, 0, toDigitBytes(String.valueOf(statA[7]+"/"+statB[7])), x+75+50, contentY+20*row+scrollOffset+2+imgAtk.getHeight()-9, 2);
                    }
                }
            }
            Screen.resetKeys();
            renderer.flush();
            Game.waitFrame();
        }
        return -1;
    }

    /**
     * Draws a bordered panel, translucent where alpha is supported.
     */
    public static void drawPanel(Graphics g, int x, int y, int width, int height) {
        if (Screen.supportsAlpha) {
            fillColorRect(x, y+1, width, height, -870556751);
        } else {
            g.setColor(1858481);
            g.fillRect(x, y+1, width, height);
        }
        g.setColor(11728467);
        g.drawLine(x, y, x, y+height);
        g.drawLine(x+1, y, x+width, y);
        g.drawLine(x+width, y, x+width, y+height);
        g.drawLine(x, y+height, x+width, y+height);
    }

    /**
     * Draws an item's stat block (icons and "+n" values), its name and its use level.
     */
    public static void drawStatsPanel(Item itemComp, int startY) {
        int offsetY = 20;
        int[] statLabels = {
            itemComp.attackBonus,
            itemComp.defenseBonus,
            itemComp.speedBonus,
            itemComp.luckBonus,
            itemComp.critRate/ 100,
            itemComp.dodgeRate/ 100
        };
        Image imgStat = Game.loadImage("/ui/shuxing.png");

        for (int i = 0; i < 3; i++) {
            renderer.drawRegion(imgStat, 0, i * imgStat.getHeight() / 8, imgStat.getWidth(), imgStat.getHeight() / 8, 0, Screen.originX() + 25, startY - 39 + 65 + 15 * i + offsetY, 0);
            drawDigits(Game.graphics, 0, 0, toDigitBytes(String.valueOf("+"+statLabels[i])), Screen.originX() + 50, startY - 39 + 67 + 15 * i + offsetY, 0);
        }

        for (int i = 3; i < 5; i++) {
            renderer.drawRegion(imgStat, 0, i * imgStat.getHeight() / 8, imgStat.getWidth(), imgStat.getHeight() / 8, 0, Screen.originX() + 90, startY - 39 + 65 + 15 * (i - 3) + offsetY, 0);
            drawDigits(Game.graphics, 0, 0, toDigitBytes(String.valueOf("+"+statLabels[i])), Screen.originX() + 115, startY - 39 + 67 + 15 * (i - 3) + offsetY, 0);
        }

        drawDigits(Game.graphics, 0, 0, toDigitBytes(String.valueOf("+"+statLabels[5])), Screen.originX() + 115, startY - 39 + 67 + 30 + offsetY, 0);
        renderer.drawRegion(imgStat, 0, 7 * imgStat.getHeight() / 8, imgStat.getWidth(), imgStat.getHeight() / 8, 0, Screen.originX() + 90, startY - 39 + 67 + 30 + offsetY, 0);
        TextRenderer.drawOutlinedString(Game.graphics, itemComp.name, Screen.originX() + 90, startY - 39 + 22 + offsetY, 0, 16777215, 17);
        TextRenderer.drawOutlinedString(Game.graphics, "使用等级："+itemComp.useLevel, Screen.originX() + 90, startY - 39 + 42 + offsetY, 0, 16777215, 17);
    }

    public static int runListWithDetails(Graphics g, int selectedIdx, String title, String[] options, String[] details, boolean showHint2) {
        boolean hasTitle = (title != null && title.length() > 0);
        int itemH = 43;
        int maxVisible = Math.min(TextRenderer.flagEnabled ? 2 : 5, options.length);
        int startIdx = selectedIdx;
        int firstVisible = 0;
        int scrollOffset = 0;

        boolean loop = true;
        while (loop) {
            Screen.pollInput();
            if (Screen.isKeyPressed( 1)) {
                // UP
                if (startIdx > 0) {
                    startIdx--;
                    if (startIdx < firstVisible) firstVisible--;
                }
            }
            else if (Screen.isKeyPressed( 16)) {
                // DOWN
                if (startIdx < options.length - 1) {
                    startIdx++;
                    if (startIdx > firstVisible + maxVisible - 1) firstVisible++;
                }
            }
            else if (Screen.isConfirmPressed()) {
                loop = false;
            }
            else if (showHint2 && Screen.isCancelPressed()) {
                return -1;
            }
            Screen.resetKeys();

            // Scroll-indicator flags; computed but not drawn.
            byte flags = 0;
            if (firstVisible > 0) flags |= 2;
            drawBackground(g);

            drawBackdrop2(g);
            if (firstVisible + maxVisible < options.length) {
                byte flagsWithDown = (byte) (flags | 4);
            }

            drawOptionList(g, options, startIdx, firstVisible,
                Screen.screenWidth / 2, Screen.originY() + 67, itemH, maxVisible,
                16187241, 16187241, 10641704, 10641704, 3);
            drawDetailList(g, details, startIdx, firstVisible,
                Screen.screenWidth / 2, Screen.originY() + 67 + 15, itemH, maxVisible,
                16187241, 16187241, 10641704, 6042373, 3);

            // Title with ornament.
            if (hasTitle) {
                Image imgTitle = Game.loadImage("/ui/t28.png");
                Image imgOrn = Game.loadImage("/ui/m21.png");
                renderer.drawImage(imgOrn, (Screen.screenWidth / 2) - imgOrn.getWidth(), Screen.originY() + 32, Screen.flipTransform(true, false), 0);
                renderer.drawImage(imgOrn, (Screen.screenWidth / 2), Screen.originY() + 32, Screen.flipTransform(false, false), 0);

                if (title.equals("保存记录")) {
                    renderer.drawRegion(imgTitle, 0, 0, imgTitle.getWidth(), imgTitle.getHeight()/6, 0, (Screen.screenWidth / 2) - imgTitle.getWidth() / 2, Screen.originY() + 38, 0);
                } else {
                    renderer.drawRegion(imgTitle, 0, 13, imgTitle.getWidth(), imgTitle.getHeight()/6, 0, (Screen.screenWidth / 2) - imgTitle.getWidth() / 2, Screen.originY() + 38, 0);
                }
            }
            Game.waitFrame();
            renderer.flush();
        }
        return startIdx;
    }

    private static void drawBackdrop2(Graphics g) {
        Image backdrop = Game.loadImage("/ui/m39.png");
        int imageH = backdrop.getHeight();
        renderer.drawImage(backdrop, Screen.originX() + 27, Screen.originY() + 52, 0, 0);
        renderer.drawImage(backdrop, Screen.originX() + 27, Screen.originY() + 52 + imageH, 0, 0);
        renderer.drawImage(backdrop, Screen.originX() + 27, Screen.originY() + 52 + 2 * imageH, 0, 0);
    }

    /**
     * Draws a frame with image corners and three-tone borders.
     */
    private static void drawFrame(Graphics g, int x, int y, int w, int h) {
        Image corner = Game.loadImage("/ui/m49.png");

        renderer.drawImage(corner, Screen.originX() + x, Screen.originY() + y, Screen.flipTransform(true, false), 0); // TL
        renderer.drawImage(corner, Screen.originX() + x + w - corner.getWidth(), Screen.originY() + y, Screen.flipTransform(false, false), 0); // TR
        renderer.drawImage(corner, Screen.originX() + x, Screen.originY() + y + h - corner.getHeight(), Screen.flipTransform(true, true), 0); // BL
        renderer.drawImage(corner, Screen.originX() + x + w - corner.getWidth(), Screen.originY() + y + h - corner.getHeight(), Screen.flipTransform(false, true), 0); // BR

        g.setColor(146241);
        g.drawLine(Screen.originX() + x, Screen.originY() + y + corner.getHeight(), Screen.originX() + x, Screen.originY() + y + h - corner.getHeight());
        g.drawLine(Screen.originX() + x + corner.getWidth(), Screen.originY() + y, Screen.originX() + x + w - corner.getWidth(), Screen.originY() + y);
        g.drawLine(Screen.originX() + x + w - 1, Screen.originY() + y + corner.getHeight(), Screen.originX() + x + w - 1, Screen.originY() + y + h - corner.getHeight());
        g.drawLine(Screen.originX() + x + corner.getWidth(), Screen.originY() + y + h - 1, Screen.originX() + x + w - corner.getWidth(), Screen.originY() + y + h - 1);

        g.setColor(1410443);
        g.drawLine((Screen.originX() + x) + 1, Screen.originY() + y + corner.getHeight(), Screen.originX() + x + 1, Screen.originY() + y + h - corner.getHeight());
        g.drawLine((Screen.originX() + x + corner.getWidth()), Screen.originY() + y + 1, Screen.originX() + x + w - corner.getWidth(), Screen.originY() + y + 1);
        g.drawLine((Screen.originX() + x + w - 2), Screen.originY() + y + corner.getHeight(), Screen.originX() + x + w - 1 - 1, Screen.originY() + y + h - corner.getHeight());
        g.drawLine((Screen.originX() + x + corner.getWidth()), Screen.originY() + y + h - 1 - 1, Screen.originX() + x + w - corner.getWidth(), Screen.originY() + y + h - 1 - 1);

        g.setColor(16509704);
        g.drawLine((Screen.originX() + x) + 2, Screen.originY() + y + corner.getHeight(), Screen.originX() + x + 2, Screen.originY() + y + h - corner.getHeight());
        g.drawLine((Screen.originX() + x + corner.getWidth()), Screen.originY() + y + 2, Screen.originX() + x + w - corner.getHeight(), Screen.originY() + y + 2);
        g.drawLine((Screen.originX() + x + w - 3), Screen.originY() + y + corner.getHeight(), Screen.originX() + x + w - 2 - 1, Screen.originY() + y + h - corner.getHeight());
        g.drawLine((Screen.originX() + x + corner.getWidth()), Screen.originY() + y + h - 2 - 1, Screen.originX() + x + w - corner.getWidth(), Screen.originY() + y + h - 2 - 1);
    }

    /**
     * Draws a filled box with image corners and a banded border.
     */
    private static void drawBorderBox(int x, int y, int w, int h) {
        int inset = 15;
        if (Screen.supportsAlpha) {
            fillColorRect(Screen.originX()+x , Screen.originY()+y, w, h, -865475881);
        } else {
            Game.graphics.setColor(6939351);
            Game.graphics.fillRect(Screen.originX() + x, Screen.originY() + y, w, h);
        }

        Image bottomCorner = Game.loadImage("/ui/m47.png");
        Image topCorner = Game.loadImage("/ui/m48.png");

        renderer.drawImage(topCorner, Screen.originX() + x, Screen.originY() + y, Screen.flipTransform(true, false), 0);
        renderer.drawImage(topCorner, Screen.originX() + x + w - topCorner.getWidth(), Screen.originY() + y, Screen.flipTransform(false, false), 0);

        renderer.drawImage(bottomCorner, Screen.originX() + x, Screen.originY() + y + h - bottomCorner.getHeight(), Screen.flipTransform(true, false), 0);
        renderer.drawImage(bottomCorner, Screen.originX() + x + w - bottomCorner.getWidth(), Screen.originY() + y + h - bottomCorner.getHeight(), Screen.flipTransform(false, false), 0);

        Game.graphics.setColor(16767634);
        Game.graphics.drawLine(Screen.originX() + x, Screen.originY() + y, Screen.originX() + x + w, Screen.originY() + y);

        Game.graphics.setColor(9856070);
        Game.graphics.drawLine(Screen.originX() + x, Screen.originY() + y, Screen.originX() + x, Screen.originY() + y + h);
        Game.graphics.drawLine(Screen.originX() + x, Screen.originY() + y + 1, Screen.originX() + x + w, Screen.originY() + y + 1);
        Game.graphics.drawLine(Screen.originX() + x + w - 1, Screen.originY() + y, Screen.originX() + x + w - 1, Screen.originY() + y + h);
        Game.graphics.drawLine(Screen.originX() + x, Screen.originY() + y + h - 1, Screen.originX() + x + w, Screen.originY() + y + h - 1);

        Game.graphics.setColor(15385715);
        Game.graphics.drawLine(Screen.originX() + x + 1, Screen.originY() + y, Screen.originX() + x + 1, Screen.originY() + y + h);
        Game.graphics.drawLine(Screen.originX() + x, Screen.originY() + y + 1 + 1, Screen.originX() + x + w, Screen.originY() + y + 1 + 1);
        Game.graphics.drawLine(Screen.originX() + x - 1 + w - 1, Screen.originY() + y, Screen.originX() + x + w - 1 - 1, Screen.originY() + y + h);
        Game.graphics.drawLine(Screen.originX() + x, Screen.originY() + y + h - 1 - 1, Screen.originX() + x + w, Screen.originY() + y + h - 1 - 1);

        Game.graphics.setColor(12489541);
        Game.graphics.drawLine(Screen.originX() + x + 2, Screen.originY() + y, Screen.originX() + x + 2, Screen.originY() + y + h);
        Game.graphics.drawLine(Screen.originX() + x, Screen.originY() + y + 2 + 1, Screen.originX() + x + w, Screen.originY() + y + 2 + 1);
        Game.graphics.drawLine(Screen.originX() + x - 2 + w - 1, Screen.originY() + y, Screen.originX() + x + w - 2 - 1, Screen.originY() + y + h);
        Game.graphics.drawLine(Screen.originX() + x, Screen.originY() + y + h - 2 - 1, Screen.originX() + x + w, Screen.originY() + y + h - 2 - 1);

        Game.graphics.setColor(16768653);
        Game.graphics.drawLine(Screen.originX() + x + 3, Screen.originY() + y, Screen.originX() + x + 3, Screen.originY() + y + h);
        Game.graphics.drawLine(Screen.originX() + x, Screen.originY() + y + 3 + 1, Screen.originX() + x + w, Screen.originY() + y + 3 + 1);
        Game.graphics.drawLine(Screen.originX() + x - 3 + w - 1, Screen.originY() + y, Screen.originX() + x + w - 3 - 1, Screen.originY() + y + h);
        Game.graphics.drawLine(Screen.originX() + x, Screen.originY() + y + h - 3 - 1, Screen.originX() + x + w, Screen.originY() + y + h - 3 - 1);

        Game.graphics.setColor(12489541);
        Game.graphics.drawLine(Screen.originX() + x + 4, Screen.originY() + y, Screen.originX() + x + 4, Screen.originY() + y + h);
        Game.graphics.drawLine(Screen.originX() + x, Screen.originY() + y + 4 + 1, Screen.originX() + x + w, Screen.originY() + y + 4 + 1);
        Game.graphics.drawLine(Screen.originX() + x - 4 + w - 1, Screen.originY() + y, Screen.originX() + x + w - 4 - 1, Screen.originY() + y + h);
        Game.graphics.drawLine(Screen.originX() + x, Screen.originY() + y + h - 4 - 1, Screen.originX() + x + w, Screen.originY() + y + h - 4 - 1);
    }
}
