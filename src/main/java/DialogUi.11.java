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
    public static int maxValue = 10000;
    public static Screen renderer = Game.screen;
    // 数字图片相对路径：
    private static final String[] digitImagePaths = { "/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png",
            "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png" };
    private static final String[] imagePaths = { "/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png",
            "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png" };
    public static int baseHeight = 343;
    public static int panelWidth = Math.min(176, Screen.width);
    public static int boxLeft = (Screen.width - panelWidth) / 2;
    public static int currentColor = 0;
    public static boolean isBusy = false;
    public static final int[] boxColors = new int[] { 10577700, 10577700, 7678464, 10577700, 10577700 };
    public static BattleUnit[] characters;
    private static Item[] dropItems = new Item[0];
    public static int bannerOffset = 0;
    public static int bannerSpeed;
    public static boolean bannerExpanding = true;
    public static int offsetX;
    public static int offsetY2;
    public static Sprite dianAnim = new Sprite("dian", 0, true);
    public static int alpha = 0;
    public static boolean finished = false;
    private static int savedMapId = 0;
    private static int savedX = 0;
    private static int savedY = 0;
    private static int savedDirection = 0;
    private static int savedStep = 0;
    private static short[] counters = new short[2];

    public static void showStoryScene(int sceneId, String text) {
        Graphics graphics = Game.canvas;
        int boxHeight = (Screen.height == 320) ? 166 : 122;
        int topY = (Screen.height - boxHeight) / 4;
        Image mainImage = null;
        Image secondImage = null;
        int frameTick = 0;
        int holdTicks = 0;
        Sprite[] sprites = new Sprite[10];
        int[] spriteX = { 20, 200, 170, 112, 142, 156, 114, 58, 80, 210 };
        int[] spriteY = { 23, 44, 100, 76, 168, 26, 18, 60, 145, 165 };
        if (sceneId <= 4) {
            if (sceneId == 1) {
                mainImage = Game.loadImage("/ui/cg1_1.png");
                secondImage = Game.loadImage("/ui/cg1_2.png");
            } else {
                mainImage = Game.loadImage(new StringBuffer().append("/ui/cg").append(sceneId).append(".png").toString());
            }
        } else {
            mainImage = Game.loadImage(new StringBuffer().append("/ui/shenqi_").append(sceneId).append(".png").toString());
            for (int spriteIndex = 0; spriteIndex < 10; spriteIndex++) {
                sprites[spriteIndex] = new Sprite("shanxingxing_1", 0, true);
                sprites[spriteIndex].frameNo = spriteIndex % 3;
            }
        }
        String[] lines = GameUtil.splitText(text, '|', Screen.width - 90);
        int scrollPos = -20;
        while (true) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            if (sceneId <= 4) {
                if (sceneId == 1) {
                    if (frameTick % 12 != 0) {
                        graphics.drawImage(mainImage, Screen.width / 2, 0, 17);
                    } else {
                        graphics.drawImage(secondImage, Screen.width / 2, 0, 17);
                    }
                    frameTick++;
                } else if (sceneId == 4) {
                    graphics.drawImage(mainImage, Screen.width / 2, 0, 17);
                    if (holdTicks >= 20) {
                        graphics.setColor(0);
                        graphics.fillRect(0, (Screen.height / 16) * 11, Screen.width, 100);
                    }
                    holdTicks++;
                } else if (sceneId == 3) {
                    graphics.drawImage(mainImage, 0, 20, 0);
                } else {
                    graphics.drawImage(mainImage, Screen.width / 2, 0, 17);
                }
            } else {
                graphics.drawImage(mainImage, Screen.width / 2, 0, 17);
                for (int index = 0; index < 10; index++) {
                    sprites[index].posX = spriteX[index];
                    sprites[index].posY = spriteY[index];
                    sprites[index].draw(Game.canvas, 0, 0);
                    sprites[index].tickAnim();
                }
            }
            drawScrollList(graphics, scrollPos++, lines, 30, topY + boxHeight + 18,
                    Screen.width - 60, Screen.height - boxHeight - 2 - 100,
                    0xff0000, 0xffffff);
            if (scrollPos > 240) {
                drawConfirmButton(graphics);
                Screen.pollKeys();
                if (Screen.isOkPressed() || Screen.isCancelPressed()) {
                    Game.openScene(2);
                    return;
                }
                Screen.clearKeys();
            }
            renderer.present();
            Game.flushFrame();
        }
    }

    public static void showEndingCredits(Graphics graphics) {
        Item[] items = Game.party.getItemsMatching(new int[] { 0, 4, 5 }, true);
        short[] itemIds = new short[items.length];
        short[] itemCounts = new short[items.length];
        for (int index = 0; index < items.length; index++) {
            itemIds[index] = items[index].itemCode;
            itemCounts[index] = items[index].count;
        }
        for (int index = 0; index < Game.heroes.length; index++) {
            for (int slot = 0; slot < 6; slot++) {
                Game.party.addSkill(Game.heroes[index].equipped[slot], 1);
            }
        }
        short[][] heroItemIds = new short[Game.heroes.length][];
        for (int index = 0; index < Game.heroes.length; index++) {
            Item[] heroItems = Game.heroes[index].getItemsMatching(new int[] { 2 });
            heroItemIds[index] = new short[heroItems.length];
            for (int slot = 0; slot < heroItems.length; slot++) {
                heroItemIds[index][slot] = heroItems[slot].itemCode;
            }
        }
        Game.setPhase(2);
        GameUtil.playMusic(0, true);
        drawCreditsText(graphics, "星河互娱|荣誉出品|“ NOVA ”", 0xffff00, true, false);
        drawCreditsText(graphics, "感谢您的支持", 0xffff00, true, true);
        Game.closeScene();
    }

    private static void drawCreditsText(Graphics graphics, String text, int color, boolean centered, boolean fadeOut) {
        int lineHeight = 24;
        String[] lines = GameUtil.splitText(text, '|', Screen.width);
        int startY = (Screen.height - lines.length * lineHeight) / 2;
        int fadeSteps = 20;
        int[] fadeColors = GameUtil.blendPalette(fadeSteps, 0, color);
        for (int frame2 = 0; frame2 < (fadeSteps << 1) + 20; frame2++) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            int colorValue;
            if (frame2 < fadeSteps) {
                colorValue = fadeColors[frame2];
            } else if (!fadeOut && frame2 >= fadeSteps * 2) {
                colorValue = fadeColors[(fadeSteps << 1) + 20 - 1 - frame2];
            } else {
                colorValue = fadeColors[fadeSteps - 1];
            }
            graphics.setColor(colorValue);
            for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
                if (centered) {
                    renderer.drawString(graphics, lines[lineIndex], Screen.width / 2, startY + lineHeight * lineIndex, 3);
                } else {
                    renderer.drawString(graphics, lines[lineIndex], (Screen.width - 100) / 2, startY + lineHeight * lineIndex, 6);
                }
            }
            renderer.present();
            Game.flushFrame();
        }
    }

    public static void drawVignette() {
        Image effectImage = Game.loadImage("/ui/effect_01.png");
        int cameraX = getCameraX();
        int cameraY = getCameraY();
        int leftBand = 0;
        int topBand = 0;
        int rightBand = 0;
        int bottomBand = 0;
        if (cameraX < Screen.width / 2) {
            leftBand = cameraX + Screen.width / 2;
            rightBand = Screen.width / 2 - cameraX;
        } else if (cameraX > Screen.width / 2) {
            leftBand = 0;
            rightBand = cameraX - Screen.width / 2;
        }
        if (Screen.translucent) {
            fillColorRect(leftBand, 0, rightBand, Screen.height, 0xcc000000);
        } else {
            Game.canvas.setColor(0);
            Game.canvas.fillRect(leftBand, 0, rightBand, Screen.height);
        }
        if (cameraY < Screen.height / 2) {
            topBand = cameraY + Screen.height / 2;
            bottomBand = Screen.height / 2 - cameraY;
        } else if (cameraY > Screen.height / 2) {
            topBand = 0;
            bottomBand = cameraY - Screen.height / 2;
        }
        if (leftBand == 0) {
            if (Screen.translucent) {
                fillColorRect(rightBand, topBand, Screen.width - rightBand, bottomBand, 0xcc000000);
            } else {
                Game.canvas.setColor(0);
                Game.canvas.fillRect(rightBand, topBand, Screen.width - rightBand, bottomBand);
            }
        } else if (Screen.translucent) {
            fillColorRect(0, topBand, leftBand, bottomBand, 0xcc000000);
        } else {
            Game.canvas.setColor(0);
            Game.canvas.fillRect(0, topBand, leftBand, bottomBand);
        }
        renderer.drawImage(effectImage, cameraX, cameraY, Screen.flipMode(false, false), 40);
        renderer.drawImage(effectImage, cameraX, cameraY, Screen.flipMode(true, false), 36);
        renderer.drawImage(effectImage, cameraX, cameraY, Screen.flipMode(true, true), 20);
        renderer.drawImage(effectImage, cameraX, cameraY, Screen.flipMode(false, true), 24);
    }

    public static void drawBannerEffect() {
        Image waveImage = Game.loadImage("/ui/effect_02.png");
        if (bannerExpanding) {
            if (bannerOffset < waveImage.getHeight()) {
                bannerOffset += bannerSpeed;
                if (bannerOffset > waveImage.getHeight()) {
                    bannerOffset = waveImage.getHeight();
                }
            }
        } else if (bannerOffset > 0) {
            bannerOffset -= bannerSpeed;
            if (bannerOffset < 0) {
                bannerOffset = 0;
            }
        }
        if (Screen.translucent) {
            fillColorRect(0, 0, Screen.width, Screen.height, 0x99000000);
        } else {
            Game.canvas.setColor(0);
            Game.canvas.fillRect(0, 0, Screen.width, Screen.height);
        }
        renderer.drawImage(waveImage, Screen.width / 2, Screen.height / 2 + bannerOffset, Screen.flipMode(false, false), 40);
        renderer.drawImage(waveImage, Screen.width / 2, Screen.height / 2 + bannerOffset, Screen.flipMode(true, false), 36);
        renderer.drawImage(waveImage, Screen.width / 2, Screen.height / 2 - bannerOffset, Screen.flipMode(true, true), 20);
        renderer.drawImage(waveImage, Screen.width / 2, Screen.height / 2 - bannerOffset, Screen.flipMode(false, true), 24);
        Game.canvas.setColor(0);
        if (Screen.translucent) {
            fillColorRect(0, 0, Screen.width, Screen.height / 2 - waveImage.getHeight() + bannerOffset, 0xfa000000);
        } else {
            Game.canvas.setColor(0);
            Game.canvas.fillRect(0, 0, Screen.width, Screen.height / 2 - waveImage.getHeight() + bannerOffset);
        }
        if (Screen.translucent) {
            fillColorRect(0, Screen.height / 2 + waveImage.getHeight() - bannerOffset, Screen.width,
                    Screen.height / 2 - waveImage.getHeight() + bannerOffset, 0xfa000000);
        } else {
            Game.canvas.setColor(0);
            Game.canvas.fillRect(0, Screen.height / 2 + waveImage.getHeight() - bannerOffset, Screen.width,
                    Screen.height / 2 - waveImage.getHeight() + bannerOffset);
        }
    }

    public static void drawCornerSparkles() {
        Image sparkImage = Game.loadImage("/ui/effect_03.png");
        Game.flushFrame();
        if (offsetX > 0) {
            offsetX--;
            renderer.drawImage(sparkImage, -3 - offsetY2, -3 - offsetY2, Screen.flipMode(true, false), 20);
            renderer.drawImage(sparkImage, 3 + Screen.width + offsetY2, -3 - offsetY2, Screen.flipMode(false, false), 24);
            renderer.drawImage(sparkImage, -3 - offsetY2, 3 + Screen.height + offsetY2, Screen.flipMode(true, true), 36);
            renderer.drawImage(sparkImage, 3 + Screen.width - offsetY2, 3 + Screen.height + offsetY2, Screen.flipMode(false, true), 40);
            offsetY2 = -offsetY2;
        } else {
            Game.effectActive = false;
        }
    }

    public static void fillColorRect(int x, int y, int w, int h, int color) {
        int[] pixels = new int[w * h];
        for (int p = 0; p < pixels.length; p++) {
            pixels[p] = color;
        }
        Game.canvas.drawRGB(pixels, 0, 0, x, y, w, h, true);
    }

    public static int getCameraX() {
        int cameraX = Screen.width / 2;
        if (Game.map.player.posX < Screen.width / 2) {
            cameraX = Game.map.player.posX;
        } else if (Game.map.player.posX > Game.map.mapWidth - Screen.width / 2) {
            cameraX = Game.map.player.posX - (Game.map.mapWidth - Screen.width);
        }
        return cameraX;
    }

    public static int getCameraY() {
        int cameraY = Screen.height / 2;
        if (Game.map.player.posY < Screen.height / 2) {
            cameraY = Game.map.player.posY;
        } else if (Game.map.player.posY > Game.map.mapHeight - Screen.height / 2) {
            cameraY = Game.map.player.posY - (Game.map.mapHeight - Screen.height);
        }
        return cameraY;
    }

    public static void drawFollowSprite() {
        dianAnim.posX = getCameraX() + 1;
        dianAnim.posY = getCameraY() - 20 - 20;
        dianAnim.draw(Game.canvas, 0, 0);
        dianAnim.tickAnim();
    }

    public static void drawItemPanel(Item item, boolean showIcon, int posY) {
        if (item == null) {
            return;
        }
        int boxWidth = 0;
        int boxHeight = 110;
        if (!showIcon) {
            boxHeight -= 16;
        }
        int top;
        if (posY < Screen.height / 2) {
            top = Screen.originY() + Screen.contentHeight() - 4 - boxHeight;
        } else {
            top = Screen.originY() + 4;
        }
        if (Screen.translucent) {
            fillColorRect(Screen.originX() + 18, top, 140, boxHeight, -1298157204);
        } else {
            Game.canvas.setColor(10465644);
            Game.canvas.fillRect(Screen.originX() + 18, top, 140, boxHeight);
        }
        Game.canvas.setColor(3100257);
        Game.canvas.drawRect(Screen.originX() + 18, top, 140, boxHeight);
        drawStatsPanel(item, top);
        if (showIcon) {
            Image capImage = Game.loadImage("/ui/m25.png");
            renderer.drawRegion(capImage, 0, 0, capImage.getWidth(), capImage.getHeight() / 2, 0,
                    Screen.originX() + 22, top - 2 + boxHeight - 1, 36);
            renderer.drawRegion(capImage, 0, capImage.getHeight() / 2, capImage.getWidth(), capImage.getHeight() / 2, 0,
                    Screen.originX() + 18 + 140 - 4, top - 2 + boxHeight - 1, 40);
        }
    }

    public static void drawItemDescPanel(Item item, boolean showIcon, int posY) {
        if (item == null) {
            return;
        }
        int boxWidth = 0;
        String[] lines = GameUtil.splitText(item.description, '|', panelWidth - 90);
        boxWidth = 0;
        int boxHeight = (lines.length + 2) * 17 + 5;
        if (!showIcon) {
            boxHeight -= 16;
        }
        int top;
        if (posY < Screen.height / 2) {
            top = (Screen.originY() + Screen.contentHeight() - 4 - boxHeight) - 10;
        } else {
            top = Screen.originY() + 4;
        }
        if (Screen.translucent) {
            fillColorRect(Screen.originX() + 18, top, 140, boxHeight, -1298157204);
        } else {
            Game.canvas.setColor(10465644);
            Game.canvas.fillRect(Screen.originX() + 18, top, 140, boxHeight);
        }
        Game.canvas.setColor(3100257);
        Game.canvas.drawRect(Screen.originX() + 18, top, 140, boxHeight);
        GameUtil.drawOutlinedText(Game.canvas, item.icon, Screen.originX() + 90, top + 3, 0, 0xffffff, 17);
        for (int lineIdx = 0; lineIdx < lines.length; lineIdx++) {
            if (lineIdx == 0) {
                GameUtil.drawOutlinedText(Game.canvas, lines[lineIdx], Screen.originX() + 25, top + 20, 0, 0xffffff, 20);
            } else {
                GameUtil.drawOutlinedText(Game.canvas, lines[lineIdx], Screen.originX() + 25, top + 20 + lineIdx * 17, 0, 0xffffff, 20);
            }
        }
        if (showIcon) {
            Image capImage = Game.loadImage("/ui/m25.png");
            Image cornerImage = Game.loadImage("/ui/m9.png");
            renderer.drawImage(cornerImage, Screen.originX() + 21, top - 2 + boxHeight, 0, 36);
            renderer.drawImage(cornerImage, Screen.originX() + 18 + 140 - 3, top - 2 + boxHeight, 0, 40);
            renderer.drawRegion(capImage, 0, 0, capImage.getWidth(), capImage.getHeight() / 2, 0,
                    Screen.originX() + 22, top + boxHeight - 1, 36);
            renderer.drawRegion(capImage, 0, capImage.getHeight() / 2, capImage.getWidth(), capImage.getHeight() / 2, 0,
                    Screen.originX() + 18 + 140 - 4, top + boxHeight - 1, 40);
        }
    }

    public static void drawScreenFlash() {
        if (Screen.translucent) {
            int[] flashColors = { 0xcc000000, 0xccff0000 };
            fillColorRect(0, 0, Screen.width, Screen.height, flashColors[alpha]);
        } else {
            int[] flashColors = { 0, 0xff0000 };
            Game.canvas.setColor(flashColors[alpha]);
            Game.canvas.fillRect(0, 0, Screen.width, Screen.height);
        }
    }

    // Toggles the jade-realm training: leaving restores the party and the saved location,
    // entering saves the location and removes the companions.
    public static boolean tryLeaveRealm(boolean resetPos) {
        if (Game.progress[0] < 280) {
            showMessage(Game.canvas, "此功能尚未开启", 10, 1);
            return true;
        }
        if (finished) {
            if (showConfirmDialog("您是否要结束玉境修炼？")) {
                finished = false;
                for (int index = 0; index < counters.length; index++) {
                    if (counters[index] != 0) {
                        Game.party.recruit(counters[index]);
                        Game.map.refreshMap();
                        counters[index] = 0;
                    }
                }
                Game.restoreLocation(savedMapId, savedX, savedY, savedDirection);
                return false;
            }
            if (resetPos) {
                Game.map.player.posX = 74;
                Game.map.player.posY = 262;
            }
            return true;
        }
        if (Sprite.aiState == 2) {
            showMessage(Game.canvas, "玉境圣地，不能使用幻兽飞行", 10, 1);
            return true;
        }
        savedMapId = Game.mapId;
        savedX = Game.map.player.posX;
        savedY = Game.map.player.posY;
        savedDirection = Game.map.player.animIndex;
        savedStep = 1;
        finished = true;
        if (Game.party.memberCount == 1) {
            counters[0] = 0;
            counters[1] = 0;
        } else if (Game.party.memberCount == 2) {
            counters[0] = 1;
            counters[1] = 0;
        } else if (Game.party.memberCount == 3) {
            counters[0] = 1;
            counters[1] = 2;
        }
        for (int index = 0; index < counters.length; index++) {
            if (counters[index] != 0) {
                Game.party.removeMember(counters[index]);
                Game.map.refreshMap();
            }
        }
        return false;
    }

    public static boolean showConfirmDialog(String text) {
        if ((text == null) || (text.length() == 0)) {
            return false;
        }
        int boxWidth = 176;
        int boxX = (Screen.width - boxWidth) / 2;
        int[] borderColors = { 10577700, 10577700, 10577700 };
        String[] lines = GameUtil.splitText(text, '|', 140);
        int boxHeight = 18 + lines.length * Screen.lineHeight + 20;
        int boxY = ((Screen.height - boxHeight) * 2) / 5;
        int ticks = 0;
        Game.map.paintMap(Game.canvas);
        while (true) {
            ticks++;
            drawBorderBox(Game.canvas, boxX, boxY, 176, boxHeight, borderColors, true, false, boxColors[4], true);
            drawButton(Game.canvas, boxX, boxY, 176, boxHeight, true, true, false);
            for (int lineIdx = 0; lineIdx < lines.length; lineIdx++) {
                Game.canvas.setColor(0);
                renderer.drawString(Game.canvas, lines[lineIdx], boxX + (88), boxY + ((lines.length == 1) ? ((boxHeight / 2) + 2) : (20 + lineIdx * Screen.lineHeight)), 3);
            }
            Screen.pollKeys();
            if (Screen.isOkPressed()) {
                return true;
            }
            if (Screen.isCancelPressed()) {
                return false;
            }
            Screen.clearKeys();
            Game.flushFrame();
            renderer.present();
        }
    }

    public static void drawItemValue(Graphics graphics, Item item) {
        int useRaw = 0;
        int adjust = -5;
        int baseOffset = 90;
        Game.divisor = 1;
        drawDigits(graphics, 2, 0, loadBytes(String.valueOf(((useRaw != 0) ? (int) item.rawValue : (item.baseValue / Game.divisor)) * 1)), Screen.width / 2 - 56 + 110 - 32 - adjust,
                Screen.height / 2 + 133 - baseOffset, 2);
    }

    public static void drawItemAmount(Graphics graphics, Item item) {
        int useRaw = 0;
        int adjust = -5;
        int baseOffset = 90;
        Game.divisor = 1;
        drawDigits(graphics, 2, 0,
                loadBytes(String.valueOf(((useRaw != 0) ? (int) item.rawValue : (item.baseValue / Game.divisor)) * 1)),
                Screen.width / 2 - 56 + 110 - 32 - adjust,
                Screen.height / 2 + 133 - baseOffset,
                2);
    }

    public static void drawRealmUpgradeMenu(Graphics graphics) {
        int phase = 0;
        int selected = 0;
        int scrollTop = 0;
        int realmCount = realmNames.length;
        int done = 0;
        while (done == 0) {
            Screen.pollKeys();
            if (Screen.isOkPressed()) {
                if (phase == 0) {
                    if (selected == 8 && Game.stageCleared[selected]) {
                        showMessage(graphics, "恭喜，玉境已经修炼到天仙期，|你已经成为一代高手", 10, 0);
                    } else {
                        if (!Game.stageCleared[selected]) {
                            boolean canUnlock;
                            if (selected == 0) {
                                canUnlock = true;
                            } else {
                                canUnlock = Game.stageCleared[selected - 1];
                            }
                            if (canUnlock) {
                                int requiredItemId = 8;
                                int hasItem = 0;
                                Item[] items = Game.party.getItemsMatching(new int[] { 1 }, true);
                                if (items != null) {
                                    for (int idx = 0; idx < items.length; idx++) {
                                        if (items[idx].itemCode == requiredItemId && items[idx].count >= Game.stageCost[selected]) {
                                            hasItem = 1;
                                            phase = 1;
                                        }
                                    }
                                    if (hasItem == 0) {
                                        phase = 2;
                                    }
                                } else {
                                    phase = 2;
                                }
                            } else {
                                showMessage(graphics, "修炼需循序渐进|以防走火入魔", 10, 0);
                            }
                        } else {
                            showMessage(graphics, "该修真期已修炼成功", 10, 0);
                        }
                    }
                } else if (phase == 1) {
                    applyRealmStats(selected);
                    showMessage(graphics, "恭喜升级成功", 10, 0);
                    phase = 0;
                } else if (phase == 2) {
                    phase = 0;
                }
            } else if (Screen.isCancelPressed()) {
                if (phase > 0) {
                    phase = 0;
                } else {
                    done = 1;
                    continue;
                }
            } else if (Screen.isKeyHeld(1)) {
                if (phase == 0 && selected > 0) {
                    selected--;
                    if (selected < scrollTop) {
                        scrollTop--;
                    }
                }
            } else if (Screen.isKeyHeld(16) && phase == 0 && selected < realmCount - 1) {
                selected++;
                if (selected - 1 - scrollTop > 1 && scrollTop < realmCount - 1) {
                    scrollTop++;
                }
            }
            drawPanelFrame(graphics, 3);
            if (phase == 0) {
                drawWeaponPanel(graphics, selected, scrollTop, 9);
            } else {
                drawUpgradeDialog(graphics, selected, phase);
            }
            drawButton(graphics, Screen.originX(), Screen.height - Screen.originY(),
                    Screen.width - Screen.originX() * 2, 0, true, true, false);
            Screen.clearKeys();
            renderer.present();
            Game.flushFrame();
        }
    }

    // Adds the stage's stat gains to the lead party member and consumes the required items.
    public static void applyRealmStats(int realm) {
        BattleUnit member = Game.party.members[0];
        member.maxHp += Game.hpGains[realm];
        member.baseHp += Game.hpGains[realm];
        member.maxMp += Game.mpGains[realm];
        member.baseMp += Game.mpGains[realm];
        member.baseX += Game.attackGains[realm];
        member.attackPower += Game.attackGains[realm];
        member.baseY += Game.defenseGains[realm];
        member.defense += Game.defenseGains[realm];
        member.baseDepth += Game.luckGains[realm];
        member.luck += Game.luckGains[realm];
        member.baseZ += Game.agilityGains[realm];
        member.agility += Game.agilityGains[realm];
        member.baseSpirit += Game.spiritGains[realm];
        member.spirit += Game.spiritGains[realm];
        Game.party.removeItem(8, Game.stageCost[realm]);
        Game.stageCleared[realm] = true;
    }

}
