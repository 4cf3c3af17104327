/*
 * Provides a full-screen game canvas that draws into an offscreen image and copies it to the
 * display in paint, shaking it sideways or showing a pause screen when needed. Input is kept in
 * static bitmasks. keyPressed and the touch zones of pointerPressed map raw codes to action bits
 * in keyState. updateInput at the start of a frame derives the newly pressed bits, and finishFrame
 * at its end clears releases that came before the frame saw the press. Game code draws through
 * getBufferGraphics or the region helpers, calls repaintNow, and queries keys with isHeld,
 * isPressed and consumePress, while the view helpers center a 176 by 208 area on larger screens.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Screen extends Canvas {
    public static int spare = 0;
    public static int deviceType = 0;
    public static boolean offscreenBuffer = false;
    public final int touchWidth;
    public final int touchHeight;
    public static int
        lineHeight,
        screenWidth = 240,
        screenHeight = 320,
        canvasHeight = 0,
        clipTop = 0,
        offsetX = 0,
        offsetY = 0;

    private int defaultHeight = 320;
    public static byte itemWidth = 20;
    public static byte itemHeight = 24;
    public static byte panelHeight = 36;
    public static byte gapSize = 6;
    public static byte menuWidth = 40;
    public static byte marginSize = 10;
    public static byte stepSize = 3;
    public static byte hudPadding = 17;
    public static byte dialogHeight = 33;

    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    /**
     * Evaluated when the class loads, so GameMIDlet.instance must already be set; true when the
     * display reports more than two alpha levels.
     */
    public static final boolean supportsAlpha =
            Display.getDisplay(GameMIDlet.instance).numAlphaLevels() > 2;
    public static int shakeTimer = 0;
    public static int shakeOffset = 0;
    /**
     * One saved clip shared by pushClip and popClip; it holds a single level, so a second pushClip
     * before popClip overwrites the first saved region.
     */
    public static int savedClipX, savedClipY, savedClipWidth, savedClipHeight;
    public static boolean paused = false;
    private Image buffer;

    public static Screen instance = null;

    private Graphics bufferGraphics;

    /**
     * Counts updateInput calls since the last resetInput and serves as the clock for press timing.
     */
    private static int frameCount = 0;
    public static int keyState = 0;
    private static int pressedKeys = 0;
    private static int lastKeyState = 0;
    private static int releasedKeys = 0; // releases deferred until the frame has seen the press

    // Delay counter for held-key repeats
    public static int repeatCount = 0;

    /* ---- Press timing per direction key ---- */
    public static int[] lastPressTime = new int[14];
    /**
     * Indexed by bitToIndex of an action mask; 14 slots cover bits 0 to 13, the highest mask being
     * 8192.
     */
    public static boolean[] keyArmed = new boolean[14];
    public static int[] pressInterval = new int[14];

    public static boolean recordPresses = false;

    public static int lineAscent = 18;
    /**
     * Width of one character in smallFont, measured when the class loads.
     */
    public static int spaceW = smallFont.charWidth('\u53e3');

    // UI vertical metrics
    public static int textLineHeight = lineAscent + 2;

    public static int reserved = 0;

    /**
     * The buffer is sized from the static defaults at construction, 240 by 320, and sizeChanged
     * leaves it as is; instance is set last so other code can reach this canvas.
     */
    public Screen() {
        touchWidth = 30;
        touchHeight = 30;
        setFullScreenMode(true);
        canvasHeight = screenHeight;
        lineHeight = smallFont.getHeight() + 2;
        buffer = Image.createImage(screenWidth, screenHeight);
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.setFont(smallFont);
        instance = this;
    }

    public Graphics getBufferGraphics() {
        return bufferGraphics;
    }

    /**
     * Caps the view at 176 pixels wide; at width 240 it returns 176.
     */
    public static int getViewWidth() {
        if (screenWidth > 176) {
            return 176;
        }
        return screenWidth;
    }

    /**
     * Above 220 pixels the height becomes 208, not 220; at 320 it returns 208, and at 220 or less
     * the full height.
     */
    public static int getViewHeight() {
        if (screenHeight > 220) {
            return 208;
        }
        return screenHeight;
    }

    /**
     * Centers the capped view: at width 240, offsetX = (240 - 176) / 2 = 32. On narrower screens
     * the stored value is returned unchanged, which starts at 0.
     */
    public static int getOffsetX() {
        if (screenWidth > 176) {
            offsetX = (screenWidth - 176) / 2;
        }
        return offsetX;
    }

    /**
     * At height 320, offsetY = (320 - 208) / 2 = 56.
     */
    public static int getOffsetY() {
        if (screenHeight > 220) {
            offsetY = (screenHeight - 208) / 2;
        }
        return offsetY;
    }

    public void sizeChanged(int w, int h) {
    }

    /**
     * While paused, draws a black screen with one message centered (HCENTER|TOP, 0x11) and one at
     * the bottom right (RIGHT|TOP, 0x18) instead of the buffer.
     */
    public void paint(Graphics g) {
        if (paused) {
            g.setFont(smallFont);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xffffff);
            g.drawString("\u7ee7\u7eed\u6e38\u620f", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            g.drawString("\u7ee7\u7eed", screenWidth, screenHeight - 26, Graphics.RIGHT | Graphics.TOP);
        }
        else {
            // Each paint during a shake uses one tick and alternates the buffer by 3 pixels:
            // shakeTimer 4 becomes 3 and draws at -3, then 2 at +3, until it reaches 0.
            if (shakeTimer > 0) {
                shakeTimer--;
                shakeOffset = (shakeTimer & 1) == 0 ? 3 : -3;
                g.drawImage(buffer, shakeOffset, 0, 0);
            }
            else {
                g.drawImage(buffer, 0, 0, 0);
            }
        }
    }

    // Save clip info
    public static void pushClip(Graphics g, int x, int y, int w, int h) {
        savedClipX = g.getClipX();
        savedClipY = g.getClipY();
        savedClipWidth = g.getClipWidth();
        savedClipHeight = g.getClipHeight();
        g.setClip(x, y, w, h);
        g.clipRect(x, y, w, h);
    }

    // Restore clip info
    public static void popClip(Graphics g) {
        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        g.clipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    /**
     * serviceRepaints blocks until the pending paint has run, so the buffer reaches the display
     * before this returns.
     */
    public void repaintNow() {
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Edges are inclusive, so rectangles that only touch, such as ax2 == bx1, count as
     * intersecting; & evaluates all four comparisons.
     */
    public static boolean rectsIntersect(int ax1, int ay1, int ax2, int ay2,
            int bx1, int by1, int bx2, int by2) {
        return (ax1 <= bx2) & (ax2 >= bx1) & (ay1 <= by2) & (ay2 >= by1);
    }

    /**
     * Packs the flags into two bits, flipX as bit 1 and flipY as bit 0, giving 0 to 3.
     */
    public static int combineFlags(boolean flipX, boolean flipY) {
        if (flipX) {
            return flipY ? 3 : 2;
        }
        return flipY ? 1 : 0;
    }

    /**
     * Shrinks width and height so the region ends at the image edge; for a 100-pixel-wide image
     * with x = 80 and w = 40, w becomes 20. Draws into the offscreen buffer, not the display.
     */
    public void drawImageRegion(Image img, int x, int y, int w, int h,
            int rotation, int dstX, int dstY, int anchor) {
        if (x + w > img.getWidth()) {
            w = img.getWidth() - x;
        }
        if (y + h > img.getHeight()) {
            h = img.getHeight() - y;
        }
        bufferGraphics.drawRegion(img, x, y, w, h, rotation, dstX, dstY, anchor);
    }

    public void drawImageTransformed(Image img, int dstX, int dstY,
            int rotation, int anchor) {
        bufferGraphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                rotation, dstX, dstY, anchor);
    }

    /**
     * Pauses when the canvas is hidden, dropping held keys so none stay set, and repaints so the
     * pause screen shows.
     */
    public void hideNotify() {
        paused = true;
        resetInput();
        GameUtil.stopMusic();
        this.repaint();
    }

    public void showNotify() {
        this.repaint();
    }

    public static void resetInput() {
        frameCount = 0;
        keyState = 0;
        pressedKeys = 0;
        lastKeyState = 0;
        releasedKeys = 0; // Clear stale release events
        repeatCount = 0;
    }

    public static void updateInput() {
        updatePressedEdges();
    }

    public static void finishFrame() {
        applyReleaseEdges();
    }

    // Computes the keys newly pressed since the last frame
    private static void updatePressedEdges() {
        // A bit is newly pressed when it is set now but was clear at the previous call;
        // lastKeyState 0x01 and keyState 0x05 give pressedKeys 0x04.
        pressedKeys = ~lastKeyState & keyState;
        lastKeyState = keyState;
        frameCount++;
    }

    // Applies the deferred key releases
    private static void applyReleaseEdges() {
        // Clear keys whose release was deferred so that their press stayed
        // visible for one frame.
        keyState &= ~releasedKeys;
        releasedKeys = 0;
    }

    // Trigger key. Pressing button.
    public void keyPressed(int keyCode) {
        int keyMask = keyCodeToAction(keyCode);
        // An unmapped code yields 0 and leaves keyState unchanged.
        keyState |= keyMask;

        // While paused, only the right soft key (8192) resumes; it clears input first so the
        // resume press does not reach the game, and restarts the current track if music is on.
        if (paused) {
            if (keyMask == 8192) {
                resetInput();
                paused = false;
                if (GameUtil.musicOn) {
                    GameUtil.musicOn = true;
                    GameUtil.playMusic(GameUtil.currentMusicId, true);
                }
            }

            return;
        }

        // For the four direction masks, stores the frames since that key's previous press in
        // pressInterval, stamping with frameCount minus 5, and arms the key; bitToIndex maps 0x40
        // to 6, 1 to 0, 0x10 to 4 and 4 to 2.
        if (recordPresses) {
            if ((keyMask == 0x40) || (keyMask == 1) || (keyMask == 0x10) ||
                    (keyMask == 4)) {
                int index = bitToIndex(keyMask);
                pressInterval[index] = (frameCount - 5 - lastPressTime[index]);
                lastPressTime[index] = (frameCount - 5);
                keyArmed[index] = true;
            }

        }
    }

    public void keyReleased(int keyCode) {
        int keyMask = keyCodeToAction(keyCode);

        // If updateInput already saw the press, the bit is cleared now; clearing it earlier would
        // hide a press made and released within one frame, so such a release waits in releasedKeys
        // until finishFrame.
        if ((lastKeyState & keyMask) != 0) {
            keyState &= (~keyMask);
            repeatCount = 0;
        }
        else {
            // Defer the release until the frame has seen the press
            releasedKeys |= keyMask;
        }
    }

    /**
     * Maps touch zones to key codes: a 30-pixel strip at top center, the bottom 90 pixels split
     * into left and right halves for the soft keys, and 30 by 30 corners at top left and top
     * right. At width 240 the top-center zone is x 106 to 134, and x = 120 at the bottom hits
     * neither half.
     */
    public void pointerPressed(int x, int y) {
        byte zoneSize = 30;
        boolean inTopCenter = x - (screenWidth / 2 - 15) > 0 & x - (screenWidth / 2 - 15) < 30;
        if (inTopCenter & (y < zoneSize))
            keyPressed(KEY_NUM0); // Top-center region

        if ((x < screenWidth / 2) & (y > (screenHeight - 90)))
            keyPressed(6); // Left-down region

        if ((x > screenWidth - (screenWidth / 2)) &
                (y > (screenHeight - 90)))
            keyPressed(7);// Right-down region

        // Top-left region
        if ((x < zoneSize) & (y < zoneSize))
            keyPressed(KEY_NUM7);
        if ((x > (screenWidth - zoneSize)) & (y < zoneSize))
            keyPressed(KEY_NUM9);
    }// pointerPressed

    public void pointerReleased(int x, int y) {
        boolean inTopCenter = ((x - (screenWidth / 2 - 15)) > 0)
                & ((x - (screenWidth / 2 - 15)) < 30);

        if (inTopCenter & (y < 30))
            keyReleased(KEY_NUM0);

        if (x < screenWidth / 2 & y > screenHeight - 90)
            keyReleased(6); // Left-down region
        if (x > screenWidth - (screenWidth / 2) & y > screenHeight - 90)
            keyReleased(7); // Right-down region
        if (x < 30 & y < 30)
            keyReleased(KEY_NUM7); // Top-left
        if (x > screenWidth - 30 & y < 30)
            keyReleased(KEY_NUM9); // Top-right
    }// pointerReleased

    public static boolean isHeld(int keyCode) {
        return (keyState & keyCode) != 0;
    }

    public static boolean isPressed(int keyCode) {
        return (pressedKeys & keyCode) != 0;
    }

    /**
     * repeatCount is shared by all keys. The first call with the key held returns true, the next
     * ten calls return false whatever the state, and after that each call returns whether the key
     * is held, until a release or resetInput sets repeatCount back to 0.
     */
    public static boolean consumePress(int keyBit) {
        if (repeatCount == 0) {
            if ((keyState & keyBit) != 0) {
                repeatCount++;
                return true;
            }
            else {
                return false;
            }
        }
        else if (repeatCount > 10) {
            return (keyState & keyBit) != 0;
        }
        else {
            // Repeat frame: signal ignore
            repeatCount++;
            return false;
        }
    }

    // Returns the index of the highest set bit of value.
    public static int bitToIndex(int value) {
        // For 0x40 the loop shifts six times and returns 6; both 0 and 1 return 0.
        int index = 0;
        while ((value >> 1) != 0) {
            value >>= 1;
            index++;
        }
        return index;
    }

    public static boolean isAnyJustPressed() {
        // 16383 sets bits 0 to 13, covering every mask keyCodeToAction can return.
        return isPressed(16383);
    }

    // Keycode to internal engine options
    private static int keyCodeToAction(int code) {
        // Negative codes are negated, so -6 and 6 both map to the left soft key.
        if (code < 0) {
            code = -code;
        }
        // Digit keys arrive as character codes 48 to 57, '#' as 35 and '*' as 42; unmapped codes
        // return 0.
        switch (code) {
            case KEY_NUM2:
            case 1:
                return 1;    // UP
            case KEY_NUM8:
            case 2:
                return 16;   // DOWN
            case KEY_NUM4:
            case 3:
                return 64;   // LEFT
            case KEY_NUM6:
            case 4:
                return 4;    // RIGHT
            case KEY_NUM5:
            case 5:
                return 256;  // FIRE
            case 6:
                return 4096; // LEFT SOFTKEY
            case 7:
                return 8192; // RIGHT SOFTKEY
            case KEY_NUM1:
                return 128;  // KEY_NUM1
            case KEY_NUM7:
                return 32;   // USER1 top-left
            case KEY_NUM9:
                return 8; // USER2 top-right
            case KEY_NUM3:
                return 2;  // KEY_NUM3
            case KEY_NUM0:
                return 1024;
            case KEY_POUND:
                return 512;
            case KEY_STAR:
                return 2048;
    }
        return 0;
    }

    // Right soft key
    public static boolean isBackPressed() {
        return isPressed(8192);
    }

    // Fire or left soft key
    public static boolean isSpecialPressed() {
        // Mask 0x1100 joins FIRE (256) and the left soft key (4096), so either one counts.
        return isPressed(0x100 | 0x1000);
    }

    // Left soft key
    public static boolean isActionPressed() {
        return isPressed(0x1000);

    }

    // Aligns the string by the given anchor bits and always draws it
    // with a TOP|LEFT anchor
    public void drawAlignedString(Graphics g, String str, int x, int y, int opts) {
        // Null or empty strings draw nothing.
        if ((str == null) || (str.length() <= 0))
            return;

        // Anchor bits are applied by hand: RIGHT (8) moves x left by the full string width and
        // HCENTER (1) by half, so a 40-pixel string at x = 100 starts at 80.
        if (0 != (opts & Graphics.RIGHT))
            x -= g.getFont().stringWidth(str);
        else if (0 != (opts & Graphics.HCENTER))
            x -= g.getFont().stringWidth(str) >> 1;

        int dy = y;

        // BOTTOM (32) raises the text by lineAscent, 18 by default, and VCENTER (2) by half of it,
        // using this fixed metric rather than the font height.
        if (0 != (opts & Graphics.BOTTOM))
            dy -= lineAscent;
        else if (0 != (opts & Graphics.VCENTER))
            dy -= lineAscent >> 1;

        g.drawString(str, x, dy, Graphics.TOP | Graphics.LEFT);
    }

    // Renders a single character with the default anchor
    public void drawChar(Graphics g, char ch, int x, int y, int anchor) {
        g.drawChar(ch, x, y, 0);
    }
}
