import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Dialogs, trade screens, and message boxes.
 */
public class DialogUi {

    public static int mode = 0;

    public static int lastIndex = -1;

    public static int highlightColor = 0xEEDFC0;

    public static int redColor = 0xff0000;

    public static int borderColor = 0x29281D;

    public static int scrollOffset = 0;

    public static int cursorRow = 0;

    public static int maxValue = 10000;

    public static Screen renderer = Game.screen;

    /** 面板宽度: min(176, 屏幕宽度) */
    public static int panelWidth = Math.min(176, Screen.width);

    /** Quantity picker for an item paid in gold; returns true when the deal is confirmed. */
    private static boolean runCoinTrade(Graphics g, int type, Item item) {
        Image coinImg = Game.loadImage("/ui/m14.png");
        Party pt = Game.party;

        int w = 160, h = 146;
        int sx = (Screen.width - w) >> 1;
        int sy = (Screen.height - h) >> 1;
        int rowH = 26;

        boolean isBuy = type == 0 || type == 1;
        boolean isConsumable = type == 2 || type == 0 || type == 4;

        String title;
        if (isBuy)
            title = "卖出";
        else if (type == 4)
            title = "收藏";
        else
            title = "";
        title = title + item.name;

        int price;
        if (isBuy)
            price = (int) item.sellPrice;
        else
            price = item.buyPrice / Game.priceDivisor;
        int maxQty = pt.getLevel(item.itemId, isConsumable ? 0 : 1, isBuy);

        if (!isBuy && maxQty <= 0) {
            showMessage(g, "已经达到最大数量", 10, type == 5 ? 3 : 2);
            return false;
        }

        int qty = 1;
        byte[] qtyBuf = loadBytes(qty + "");
        byte[] priceBuf = loadBytes(price * qty + "");
        boolean ok = false;
        boolean done = false;
        while (!done) {
            Screen.pollInput();
            if (Screen.isKeyHeld(1)) {
                if (qty > 1) {
                    qty--;
                    qtyBuf = loadBytes(qty + "");
                    priceBuf = loadBytes((price * qty) + "");
                }
            } else if (Screen.isKeyHeld(16)) {
                if (qty < maxQty) {
                    qty++;
                    qtyBuf = loadBytes(qty + "");
                    priceBuf = loadBytes((price * qty) + "");
                }
            } else if (Screen.isKeyHeld(64)) {
                if (qty > 1) {
                    qty--;
                    qtyBuf = loadBytes(qty + "");
                    priceBuf = loadBytes((price * qty) + "");
                }
            } else if (Screen.isKeyHeld(4)) {
                if (qty < maxQty) {
                    qty++;
                    qtyBuf = loadBytes(qty + "");
                    priceBuf = loadBytes((price * qty) + "");
                }
            } else if (Screen.isOkPressed()) {
                if (isBuy) {
                    pt.gold += price * qty;
                    if (isConsumable)
                        pt.removeSkill(item.itemId, qty);
                    else
                        pt.removeItem(item.itemId, qty);
                } else {
                    if (pt.gold < price * qty) {
                        showMessage(g, "您的钱不够", 10, 2);
                        return false;
                    }
                    if (isConsumable)
                        pt.addSkill(item.itemId, qty);
                    else
                        pt.addItem(item.itemId, qty);
                    pt.gold -= price * qty;
                    maxQty = pt.getLevel(item.itemId, isConsumable ? 0 : 1, isBuy);
                    showMessage(g, "交易成功!", 10, type == 5 ? 3 : 0);
                }
                ok = true;
                done = true;
            } else if (Screen.isCancelPressed()) {
                ok = false;
                done = true;
            }
            Screen.endInput();
            if (type == 4) {
                g.setColor(0x29281D);
                renderer.drawString(g, title, sx + w / 2, sy + 13 + 30, 3);
                int cy = sy + 10;
                if (qty < maxQty)
                    drawArrows(g, sx + 25, cy + 36, 50, 0, 4, type == 5);
                g.setColor(117, 42, 0);
                g.fillRect(sx + 60, cy + 48, 40, 20);
                g.setColor(226, 194, 112);
                g.fillRect(sx + 61, cy + 49, 38, 18);
                drawDigits(g, 0, 0, qtyBuf, sx + w / 2, cy + 53, 2);
            } else {
                drawBorderedBox(g, 43, 43, 144, 144);
                int dx = -5;
                int dy = 90;
                drawButton(g, Screen.width / 2 - 56 - dx, Screen.height / 2 + 9 - dy, 113, 121, true, true, false);
                g.setColor(0x29281D);
                renderer.drawString(g, title, Screen.width / 2 + 4 - dx, Screen.height / 2 + 45 - dy, 3);
                renderer.drawString(g, "数量", Screen.width / 2 - 60 + 58 - 32 - dx, Screen.height / 2 + 68 - dy, 0);
                drawDigits(g, 3, 0, qtyBuf, Screen.width / 2 - 58 + 5 + 110 - 32 - dx, Screen.height / 2 + 70 - dy, 2);
                renderer.drawImage(coinImg, 0, 0, coinImg.getWidth(), coinImg.getHeight(),
                        Screen.getFrame(false, false),
                        Screen.width / 2 - 56 + 90 - 32 - dx,
                        Screen.height / 2 + 69 - dy, 0);
                renderer.drawImage(coinImg, 0, 0, coinImg.getWidth(), coinImg.getHeight(),
                        Screen.getFrame(true, false),
                        Screen.width / 2 - 56 + 120 - 32 - dx,
                        Screen.height / 2 + 69 - dy, 0);
                renderer.drawString(g, "金钱", Screen.width / 2 - 60 + 58 - 32 - dx, Screen.height / 2 + 88 - dy, 0);
                drawDigits(g, 0, 0, priceBuf, Screen.width / 2 - 56 + 110 - 32 - dx, Screen.height / 2 + 90 - dy, 2);
            }
            renderer.present();
            Game.flushFrame();
        }
        return ok;
    }

    /* Like runCoinTrade, but buying is paid in 元宝 */
    private static boolean runGoldTrade(Graphics g, int type, Item item) {
        Image coinImg = Game.loadImage("/ui/tip.png");
        Party pt = Game.party;

        int w = 160, h = 146;
        int sx = (Screen.width - w) >> 1;
        int sy = (Screen.height - h) >> 1;
        int rowH = 26;

        boolean isBuy = type == 0 || type == 1;
        boolean isConsumable = type == 2 || type == 0 || type == 4;

        String title;
        if (isBuy)
            title = "卖出";
        else if (type == 4)
            title = "收藏";
        else
            title = "";
        title = title + item.name;

        int price;
        if (isBuy)
            price = (int) item.sellPrice;
        else
            price = item.buyPrice / Game.priceDivisor;
        int maxQty = pt.getLevel(item.itemId, isConsumable ? 0 : 1, isBuy);

        if (!isBuy && maxQty <= 0) {
            showMessage(g, "已经达到最大数量", 10, type == 5 ? 3 : 2);
            return false;
        }

        int qty = 1;
        byte[] qtyBuf = loadBytes(qty + "");
        byte[] priceBuf = loadBytes((price * qty) + "");
        boolean ok = false;
        boolean done = false;
        while (!done) {
            Screen.pollInput();
            if (Screen.isKeyHeld(1)) {
                if (qty > 1) {
                    qty--;
                    qtyBuf = loadBytes(qty + "");
                    priceBuf = loadBytes((price * qty) + "");
                }
            } else if (Screen.isKeyHeld(16)) {
                if (qty < maxQty) {
                    qty++;
                    qtyBuf = loadBytes(qty + "");
                    priceBuf = loadBytes((price * qty) + "");
                }
            } else if (Screen.isKeyHeld(64)) {
                if (qty > 1) {
                    qty--;
                    qtyBuf = loadBytes(qty + "");
                    priceBuf = loadBytes((price * qty) + "");
                }
            } else if (Screen.isKeyHeld(4)) {
                if (qty < maxQty) {
                    qty++;
                    qtyBuf = loadBytes(qty + "");
                    priceBuf = loadBytes((price * qty) + "");
                }
            } else if (Screen.isOkPressed()) {
                if (isBuy) {
                    pt.gold += price * qty;
                    if (isConsumable)
                        pt.removeSkill(item.itemId, qty);
                    else
                        pt.removeItem(item.itemId, qty);
                } else {
                    if (pt.score < price * qty) {
                        showMessage(g, "您的元宝不够", 10, 2);
                        return false;
                    }
                    if (isConsumable)
                        pt.addSkill(item.itemId, qty);
                    else
                        pt.addItem(item.itemId, qty);
                    pt.score -= price * qty;
                    maxQty = pt.getLevel(item.itemId, isConsumable ? 0 : 1, isBuy);
                    showMessage(g, "交易成功!", 10, type == 5 ? 3 : 0);
                }
                ok = true;
                done = true;
            } else if (Screen.isCancelPressed()) {
                ok = false;
                done = true;
            }
            Screen.endInput();
            if (type == 4) {
                g.setColor(0x29281D);
                renderer.drawString(g, title, sx + w / 2, sy + 13 + 30, 3);
                int cy = sy + 10;
                if (qty < maxQty)
                    drawArrows(g, sx + 25, cy + 36, 50, 0, 4, type == 5);
                g.setColor(117, 42, 0);
                g.fillRect(sx + 60, cy + 48, 40, 20);
                g.setColor(226, 194, 112);
                g.fillRect(sx + 61, cy + 49, 38, 18);
                drawDigits(g, 0, 0, qtyBuf, sx + w / 2, cy + 53, 2);
            } else {
                drawBorderedBox(g, 43, 43, 144, 144);
                int dx = -5;
                int dy = 90;
                drawButton(g, Screen.width / 2 - 56 - dx, Screen.height / 2 + 9 - dy, 113, 121, true, true, false);
                g.setColor(0x29281D);
                renderer.drawString(g, title, Screen.width / 2 + 4 - dx, Screen.height / 2 + 45 - dy, 3);
                renderer.drawString(g, "数量", Screen.width / 2 - 60 + 58 - 32 - dx, Screen.height / 2 + 68 - dy, 0);
                drawDigits(g, 3, 0, qtyBuf, Screen.width / 2 - 58 + 110 - 32 - dx, Screen.height / 2 + 70 - dy, 2);
                renderer.drawImage(coinImg, 0, 0, coinImg.getWidth(), coinImg.getHeight(),
                        Screen.getFrame(false, false),
                        Screen.width / 2 - 56 + 90 - 32 - dx,
                        Screen.height / 2 + 69 - dy, 0);
                renderer.drawImage(coinImg, 0, 0, coinImg.getWidth(), coinImg.getHeight(),
                        Screen.getFrame(true, false),
                        Screen.width / 2 - 56 + 120 - 32 - dx,
                        Screen.height / 2 + 69 - dy, 0);
                renderer.drawString(g, "元宝", Screen.width / 2 - 60 + 58 - 32 - dx, Screen.height / 2 + 88 - dy, 0);
                drawDigits(g, 0, 0, priceBuf, Screen.width / 2 - 56 + 110 - 32 - dx, Screen.height / 2 + 90 - dy, 2);
            }
            renderer.present();
            Game.flushFrame();
        }
        return ok;
    }

    /*
     * ================================================================
     * CONFIRMATION / PROMPT
     * ================================================================
     */

    private static void drawMessage(Graphics g, String msg, boolean flag, boolean flag1) {
        int w = 160, h = 146;
        int sx = (Screen.width - w) >> 1;
        int sy = (Screen.height - h) >> 1;
        int rowH = 22;
        drawSlotBackground(g);
        if (msg == null)
            return;
        g.setColor(0);
        String[] lines = GameUtil.splitText(msg, '|', 90);
        for (int i = 0; i < lines.length; i++) {
            if (flag)
                renderer.drawString(g, lines[i], Screen.width / 2 + 10, Screen.height / 2 + (i - 1) * rowH, 17);
            else
                renderer.drawString(g, lines[i], sx + 5 + 5, sy + 11 + 9 + i * rowH, 6);
        }
    }

    public static boolean showPrompt(Graphics g, String msg) {
        drawMessage(g, msg, true, false);

        drawButton(g, Screen.getOriginX(), Screen.height - Screen.getOriginY(),
                Screen.width - Screen.getOriginX() * 2, 0, true, true, false);
        renderer.present();
        return toggle(false);
    }

    public static boolean payForStory(String str, int frame) {
        boolean flag = false;
        System.out.println("剧情收费进来了");
        if (GameUtil.verifyAndMark(frame))
            flag = true;
        if (flag)
            Game.applyStoryPayment(frame);
        return flag;
    }

    /**
     * 滚动文本列表。文本用 | 分行，上下键滚动，确认键或取消键退出。
     */
    public static void showScrollList(Graphics g, String title, String text, boolean allowCancel) {
        final int listW = 160;
        final int lineH = 24;
        String[] lines = GameUtil.splitText(text, '|', listW);
        if (lines.length <= 0)
            return;
        int visible = Math.min(4, lines.length);
        int listH = visible * lineH + 40;
        int sx = (Screen.width - listW) >> 1;
        int sy = (Screen.height - listH) >> 1;
        int start = 0;
        int arrowCount = 1;
        boolean done = false;
        while (!done) {
            drawInsetBox(g, sx, sy, listW, listH);
            if (title != null && title.length() > 0) {
                GameUtil.drawOutlinedText(g, title, sx + listW / 2, sy + lineH / 2,
                        0xEEEEEE, 0x363126, 3);
            }
            for (int i = 0; i < visible; i++) {
                renderer.drawString(g, lines[start + i], sx + listW / 2, sy + 40 + i * lineH, 3);
            }
            int arrowFlags = 1;
            if (start > 0)
                arrowFlags |= 2;
            if (start + visible < lines.length)
                arrowFlags |= 4;
            drawArrows(g, sx, sy + 20, listW, listH - 20, arrowFlags, true);
            renderer.present();
            Screen.pollInput();
            if (Screen.isKeyHeld(1)) {
                if (start > 0)
                    start--;
            } else if (Screen.isKeyHeld(16)) {
                if (start + visible < lines.length)
                    start++;
            } else if (Screen.isOkPressed() || Screen.isCancelPressed()) {
                done = true;
            }
            Screen.endInput();
            Game.flushFrame();
        }
    }


    public static void drawBorderedBox(Graphics g, int x1, int y1, int x2, int y2) {
        g.setColor(0x54B5AC);
        g.fillRect(Screen.getOriginX() + x1 + 1, Screen.getOriginY() + y1 + 1, x2 - x1 - 1, y2 - y1 - 1);
        g.setColor(0);
        g.drawLine(Screen.getOriginX() + x1, Screen.getOriginY() + y1, Screen.getOriginX() + x1, Screen.getOriginY() + y2 - 1);
        g.drawLine(Screen.getOriginX() + x2 - 1, Screen.getOriginY() + y1, Screen.getOriginX() + x2 - 1, Screen.getOriginY() + y2 - 1);
        g.drawLine(Screen.getOriginX() + x1, Screen.getOriginY() + y1, Screen.getOriginX() + x2 - 1, Screen.getOriginY() + y1);
        g.drawLine(Screen.getOriginX() + x1, Screen.getOriginY() + y2 - 1, Screen.getOriginX() + x2 - 1, Screen.getOriginY() + y2 - 1);
        g.setColor(0x2A5F49);
        g.drawLine(Screen.getOriginX() + x1 + 2, Screen.getOriginY() + y1 + 2, Screen.getOriginX() + x1 + 2, Screen.getOriginY() + y2 - 3);
        g.drawLine(Screen.getOriginX() + x2 - 3, Screen.getOriginY() + y1 + 2, Screen.getOriginX() + x2 - 3, Screen.getOriginY() + y2 - 3);
        g.drawLine(Screen.getOriginX() + x1 + 2, Screen.getOriginY() + y1 + 2, Screen.getOriginX() + x2 - 3, Screen.getOriginY() + y1 + 2);
        g.drawLine(Screen.getOriginX() + x1 + 2, Screen.getOriginY() + y2 - 3, Screen.getOriginX() + x2 - 3, Screen.getOriginY() + y2 - 3);
    }


    public static void drawSlotBackground(Graphics g) {
        if (Screen.translucent)
            fillColorRect(Screen.getOriginX() + 32, Screen.getOriginY() + 43, 120, 129, 0xCC7BB36D);
        else {
            g.setColor(0x7BB36D);
            g.fillRect(Screen.getOriginX() + 32, Screen.getOriginY() + 41, 120, 131);
        }
        Image bImg = Game.loadImage("/ui/m5.png");
        renderer.drawImage(bImg, Screen.getOriginX() + 27, Screen.getOriginY() + 38, Screen.getFrame(false, false), 0);
    }

    public static void drawBackground(Graphics g) {
        if (Screen.translucent)
            fillColorRect(Screen.getOriginX() + 27, Screen.getOriginY() + 52, 120, 129, 0xCC7BB36D);
        else {
            g.setColor(0x7BB36D);
            g.fillRect(Screen.getOriginX() + 27, Screen.getOriginY() + 53, 120, 131);
        }
        Image bImg = Game.loadImage("/ui/m5.png");
        renderer.drawImage(bImg, Screen.getOriginX() + 22, Screen.getOriginY() + 45, Screen.getFrame(false, false), 0);
    }

    public static void drawPlainSlotBackground(Graphics g) {
        g.setColor(0x7BB36D);
        g.fillRect(Screen.getOriginX() + 27, Screen.getOriginY() + 52, 120, 129);
        Image bImg = Game.loadImage("/ui/m5.png");
        renderer.drawImage(bImg, Screen.getOriginX() + 22, Screen.getOriginY() + 45, Screen.getFrame(false, false), 0);
    }

    /*
     * ================================================================
     * SELECTION MENU (scrollable list)
     * ================================================================
     */

    public static int selectFromMenu(Graphics g, String title, String[] items, boolean flag,
                                     boolean flag1) {
        int boxW = 150;
        int lineH = 25;
        int rows = 4;
        int visible = Math.min(rows, items != null ? items.length : 1);
        int lineWidth = 20;
        boolean confirmed = false;
        boolean hidden = false;
        int boxH = visible * lineH + (title != null && title.length() > 0 ? 18 : 18);
        int sx = (Screen.width - boxW) >> 1;
        int sy = (Screen.height - boxH) >> 1;
        sy = title != null && title.length() > 0 ? sy - lineH : sy - lineH;
        int selectedIndex = 0;
        int scrollOffset = 0;
        int sellTab = 40;
        int colorIdx = 0;
        while (!confirmed) {
            Screen.pollInput();
            if (Screen.isKeyHeld(1)) {
                colorIdx = 0;
                if (selectedIndex > 0) {
                    selectedIndex--;
                    if (selectedIndex < scrollOffset)
                        scrollOffset--;
                } else {
                    selectedIndex = items.length - 1;
                    scrollOffset = items.length - visible;
                }

            } else if (Screen.isKeyHeld(16)) {
                colorIdx = 0;
                if (selectedIndex < items.length - 1) {
                    selectedIndex++;
                    if (selectedIndex >= scrollOffset + visible)
                        scrollOffset++;
                } else {
                    selectedIndex = 0;
                    scrollOffset = 0;
                }
            } else if (Screen.isOkPressed()) {
                if (title.equals("\u4efb\u52a1\u63d0\u793a"))
                    hidden = true;
                else
                    confirmed = true;
            }
            if (!hidden) {
                drawFramedPanel(g, Screen.getOriginX() + 15, Screen.height / 2 - 28, 146, 30 * visible);
                if (items != null)
                    for (int i = 0; i < visible; i++) {
                        int idx = i + scrollOffset;
                        colorIdx++;
                        colorIdx = colorIdx % 6;

                        if (selectedIndex == idx) {
                            drawFramedBox(g, Screen.getOriginX() + 30, Screen.height / 2 - 22 + selectedIndex * lineH, 112 + 4, 25);
                            g.setColor(0x254C29);
                            g.fillRect(Screen.getOriginX() + 30 + 3, Screen.height / 2 - 22 + selectedIndex * lineH + 3, 110, 19);

                            g.setColor(0x0);
                            renderer.drawString(g, items[idx], sx + boxW / 2, Screen.height / 2 - 22 + selectedIndex * lineWidth + 3, 17);
                        } else {
                            drawFramedBox(g, Screen.getOriginX() + 30, Screen.height / 2 - 22 + idx * lineH, 112 + 4, 25);
                            g.setColor(0x0);
                            renderer.drawString(g, items[idx], sx + boxW / 2, Screen.height / 2 - 22 + idx * lineWidth + 5, 17);
                        }
                    }
            }
            Screen.endInput();
            renderer.present();
            Game.flushFrame();
        }
        return selectedIndex;
    }

    /*
     * ================================================================
     * SELECTION MENU WITH CANCEL (exit code)
     * ================================================================
     */

    public static int selectWithHandler(Graphics g, String title, String[] items, boolean flag,
                                        boolean flag1, Hero actor, int type) {
        int boxW = 150;
        int LineWidth = 20;
        int h = 25;
        int rows = 4;
        int visible = Math.min(rows, items != null ? items.length : 1);
        int boxH = visible * 20 + (title != null && title.length() > 0 ? 60 : 18);
        int sx = (Screen.width - boxW) >> 1;
        int sy = (Screen.height - boxH) >> 1;
        sy = (title != null && title.length() > 0 ? sy : sy - h);
        int selectedIndex = 0;
        int scrollOffset = 0;
        int sellTab = items.length < 3 ? 40 : 50;
        boolean confirmed = false;
        boolean hidden = false;
        int colorIdx = 0;
        while (!confirmed) {
            Screen.pollInput();
            if (Screen.isKeyHeld(1)) {
                colorIdx = 0;
                if (selectedIndex > 0) {
                    selectedIndex--;
                    if (selectedIndex < scrollOffset)
                        scrollOffset--;
                } else {
                    selectedIndex = items.length - 1;
                    scrollOffset = items.length - visible;
                }
            } else if (Screen.isKeyHeld(16)) {
                colorIdx = 0;
                if (selectedIndex < items.length - 1) {
                    selectedIndex++;
                    if (selectedIndex >= scrollOffset + visible)
                        scrollOffset++;
                } else {
                    selectedIndex = 0;
                    scrollOffset = 0;
                }
            } else if (Screen.isOkPressed()) {
                confirmed = true;
            }
            // Cancel returns 2 when something is equipped in the slot, else 1
            if (flag && Screen.isCancelPressed()) {
                int cmd = 1;
                if (actor.getEquipped(type) == null)
                    cmd = 1;
                else
                    cmd = 2;
                return cmd;
            }
            if (!hidden && items != null)
                for (int i = 0; i < visible; i++) {
                    int idx = i + scrollOffset;
                    colorIdx++;
                    colorIdx = colorIdx % 6;
                    if (selectedIndex == idx) {
                        g.setColor(0x73723E);
                        g.setColor(0x327F65);
                        g.fillRect(Screen.getOriginX() + 52 + 1, Screen.height / 2 - 22 + idx * 25 + 1, 72, 23);
                        Image borderImg = Game.loadImage("/ui/m69.png");
                        renderer.drawImage(borderImg, Screen.getOriginX() + 52, Screen.height / 2 - 22 + idx * 25, 0, 0);
                        renderer.drawImage(borderImg, Screen.getOriginX() + 52 + 38, Screen.height / 2 - 22 + idx * 25, Screen.getFrame(true, false), 0);
                        g.setColor(0x0);

                        renderer.drawString(g, items[idx], sx + boxW / 2 + 1, sy + 25 * i + sellTab + 6, 3);
                    } else {
                        g.setColor(0x73723E);
                        g.fillRect(Screen.getOriginX() + 52 + 1, Screen.height / 2 - 22 + idx * 25 + 1, 72, 23);
                        Image borderImg = Game.loadImage("/ui/m69.png");
                        renderer.drawImage(borderImg, Screen.getOriginX() + 52, Screen.height / 2 - 22 + idx * 25, 0, 0);
                        renderer.drawImage(borderImg, Screen.getOriginX() + 52 + 38, Screen.height / 2 - 22 + idx * 25, Screen.getFrame(true, false), 0);
                        g.setColor(0x98C7A3);
                        renderer.drawString(g, items[idx], sx + boxW / 2 + 1, sy + 25 * i + sellTab + 6, 3);
                    }
                }
            Screen.endInput();
            renderer.present();
            Game.flushFrame();
        }
        return selectedIndex;
    }

}
