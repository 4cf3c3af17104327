import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Shared UI state and drawing helpers: text measuring, digit strings, buttons, arrows, scroll lists,
// the loading screen and a scrolling text dialog.
public class DialogUi
{
    public static int mode = 0;
    public static int lastIndex = -1;
    public static int highlightColor = 0xeedfc0;
    public static int redColor = 0xff0000;
    public static int borderColor = 0x29281d;
    public static int scrollOffset = 0;
    public static int offsetY = 0;
    public static int cursorRow = 0;
    public static boolean autoBreak = false;
    public static int maxValue = 10000;
    /** Default drawing helper. */
    public static Screen renderer = Game.screen;
    public static BattleUnit currentPanel;
    private static final int[] levelColors = new int[] {0xbdbd8e, 0x546341, 0xf5f3dd, 0x8d8d69, 0xd3d6af, 0xa19b84,
            0xd3d6af, 0x0};
    public static final byte[][] cellSizes = new byte[][] {
        {7, 10}, {14, 14}, {6, 7}, {7, 10}, {13, 19}, {7, 10},
    };
    public static final byte[][] alternateFrameSizes = new byte[][] {
        {7, 10}, {14, 14}, {6, 7}, {7, 10}, {13, 19}, {7, 9},
    };
    // 数字图片相对路径：
    private static final String[] digitImagePaths = new String[] {
        "/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png", "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png"
    };
    /** Lower bound of the progress range that caps the member menu. */
    public static int memberCapStart = 343;
    /** Upper bound of the progress range that caps the member menu. */
    public static int memberCapEnd = 500;
    /** 面板宽度: min(176, 屏幕宽度) */
    public static int panelWidth = Math.min(176, Screen.screenWidth);
    public static int dialogHeight = Screen.screenHeight > 220 ? 204 : Screen.screenHeight;
    public static int boxLeft = (Screen.screenWidth - panelWidth) / 2;
    public static int dialogY = (Screen.screenHeight - dialogHeight) / 2;
    public static final int offsetLimit = dialogHeight > 204 ? dialogHeight - 204 : 0;
    public static final int dialogRight = boxLeft + panelWidth;
    public static final int dialogBottom = dialogY + dialogHeight;
    public static int currentColor = 0;
    private static int baseX = 0;
    private static int baseY = 0;
    public static boolean isBusy;
    public static boolean needsRedraw;
    private static byte[] titleOptions = new byte[] {0, 1, 2, 3, 4, 5, 8, 9, 10, 6};
    public static Sprite iconImages = new Sprite("i3", 0, true);
    private static final String[] menuLabels = new String[] {"存储进度", "读取进度", "游戏设置", "返回游戏", "退出游戏"};
    private static final String[] realmNames = new String[] {"灵启期", "炼神期", "辟谷期", "结丹期", "玉境期", "寂灭期",
            "化神期", "归虚期", "幻鼎期"};
    private static final String[] itemCategoryNames = new String[] {"元宝", "飞行", "经验", "等级", "宝箱"};
    private static Hero[] mateList = null;
    public static Sprite characterTab1 = new Sprite("zhujue01", 0, true);
    public static Sprite characterTab2 = new Sprite("zhujue02", 0, true);
    public static Sprite characterTab3 = new Sprite("zhujue03", 0, true);
    public static String[] tabNames = new String[] {"属性", "背包", "升官", "火枪", "技能", "任务", "系统"};
    private static final int[] tabColors = new int[] {0xf5f3dd, 0x5f5d4b, 0xf5f3dd};
    public static final int[] boxColors = new int[] {0xa16724, 0xa16724, 0x752a00, 0xa16724, 0xa16724};
    private static int lastPanel;
    private static int frameIndex;
    // Sub-tabs
    private static final String[] categoryNames = new String[] {"药品", "装备", "任务"};
    private static final String[] storyBranches = new String[] {"主线", "支线"};
    private static final String[] officeTitles = new String[] {"知县", "知府", "巡抚", "总督", "大学士"};
    private static final String[] characterNames = new String[] {"小郭", "小梁", "小马", "大麻"};
    private static final String[] emptySlotLabels = new String[] {"", "", "", "", "", "", "", ""};
    private static Hero[] battleMembers = new Hero[0];
    private static Image backgroundImage;
    private static Image frameImage;
    public static int selectedIndex = 0;
    private static int frameColor = 0;
    public static int cursor = 0;
    private static String hintText;
    private static String lastMessage;
    public static Sprite effectImages = new Sprite("te2", 0, true);
    public static BattleUnit[] characters;
    private static final int[] shakeOffsets = new int[] {15, 0, -9, 0, 6, 0, -3};
    public static boolean panelVisible = false;
    private static boolean blackout = false;
    private static int delayTicks = 0;
    private static boolean initialized = false;
    private static boolean pressedRight = false;
    private static int flashTimer = 0;
    private static int comboCount = 0;
    private static int[] cooldowns = null;
    private static int maxCharges = 20;
    private static int hoverIndex3 = 0;
    private static Item[] dropItems = new Item[0];
    private static Item[] unitsB = new Item[0];
    public static int bannerOffset;
    public static int bannerSpeed;
    public static boolean bannerExpanding = true;
    public static int sparkleFrames;
    public static int sparkleOffset;
    public static Sprite dianAnim = new Sprite("dian", 0, true);
    public static int flashColorIndex = 0;
    public static boolean inRealm = false;
    private static int savedMapId = 0;
    private static int savedX = 0;
    private static int savedY = 0;
    private static int savedDirection = 0;
    private static int savedLayer = 0;
    private static short[] removedMembers = new short[2];
    private static short maxLevel = 20;
    private static short baseSpeed = 10;
    private static short bonusDamage = 0;
    private static short bonusDefense = 0;
    private static short screenW = (short) Screen.screenWidth;
    private static short screenH = (short) Screen.screenHeight;
    // x, y, width and height of each glyph in a strip image
    private static final byte[][] frameRects = new byte[][] {
        {0, 0, 5, 12},
        {7, 0, 8, 12},
        {16, 0, 12, 12},
        {28, 0, 10, 12},
        {38, 0, 11, 12},
        {49, 0, 13, 12}
    };
    public static int menuIndexA = 0;
    public static int hoverIndex = 0;
    public static int skillTextScroll = -2;
    public static int[] shuffleOrder = new int[4];
    public static boolean[] buttonStates = new boolean[4];
    /** 可贴纸的脸部部位 */
    private static final String[] faceLabels = new String[] {"左眼", "右眼", "鼻子", "嘴巴"};
    public static boolean textSkipped = false;
    private static int menuOffsetX;
    private static int menuOffsetY;
    private static Image cachedImage;
    private static int[] cachedValues = null;
    public static int cursorState = -2;
    private static int tickCounter = 0;
    public static int scrollIndex = 0;
    public static int uiCounter = 0;
    private static int shakeFrame = 0;
    private static boolean enableShakeY = false;
    private static boolean enableShakeX = false;
    private static int flashColor = 0;
    public static int unitListBarYOffset;
    private static boolean stateFlag = false;
    private static short textSpacing = 20;


    public static int measureString( Graphics graphics, String text, int spacing )
    {
        if( text == null )
        {
            return 0;
        }
        int lineH = graphics.getFont().getHeight() + 2;
        int total = 0;

        for( int i = 0; i < text.length(); i++ )
        {
            int charWidth = graphics.getFont().charWidth( text.charAt( i ) );
            int skip = parseControlChar( text, 0, charWidth, lineH, i );
            if( (skip != 0) )
            {
                i += skip - 1;
            }
            else
            {
                total += charWidth + spacing;
            }
        }

        return total;
    }


    private static int parseControlChar( String text, int pass, int width, int lineH, int index )
    {
        int consumed = 0;
        char ch = text.charAt( index );
        if( ch == '|' )
        {
            if( pass == 0 )
            {
                offsetY = width - 1;
            }
            else
            {
                cursorRow = lineH - 1;
            }
            consumed = 1;
        }
        else if( ch == '#' )
        {
            borderColor = Integer.parseInt( text.substring( index + 1, index + 7 ), 16 );
            consumed = 7;
        }
        else if( ch == '$' )
        {
            autoBreak = true;
            if( pass == 0 )
            {
                offsetY = width - 1;
            }
            else
            {
                cursorRow = lineH - 1;
            }
            consumed = 1;
        }
        return consumed;
    }


    public static byte[] loadBytes( String text )
    {
        byte[] codes = new byte[text.length()];
        for( int i = 0; i < codes.length; i++ )
        {
            char ch = text.charAt( i );
            switch( ch )
            {
                case '+':
                    codes[i] = 12;
                    break;
                case '-':
                    codes[i] = 13;
                    break;
                default:
                    codes[i] = (byte) ( ch - '0' + 1 );
                    break;
                case ':':
                case '闪':
                    codes[i] = 14;
                    break;
                case ' ':
                    codes[i] = 0;
                    break;
                case '/':
                    codes[i] = 11;
                    break;
                case '暴':
                    codes[i] = 15;
                    break;
            }
        }
        return codes;
    }


    private static void drawDialogBackground( Graphics graphics, boolean flagA, boolean flagB )
    {
        drawBorderedBox( graphics, 12, 40, 163, 184 );
        drawButton( graphics, Screen.getOffsetX(),
                Screen.screenHeight - Screen.getOffsetY(), Screen.screenWidth - Screen.getOffsetX() * 2, 0, true, true, false );
    }


    public static void drawBorderBox( Graphics graphics, int x, int y, int w, int h, int[] colors, boolean flagA,
                                      boolean flagB, int depth, boolean flagC )
    {

        drawInsetBox( graphics, x + colors.length - 5 + 5,
                y + colors.length - 5 + 2, w - colors.length * 2 + 0 + 10 - 10, h - colors.length * 2 + 0 + 10 );
        if( !flagC )
        {
            return;
        }
    }


    public static void drawButton( Graphics graphics, int x, int y, int w, int h, boolean flagA, boolean flagB, boolean flagC )
    {

        Image capImage = Game.loadImage( "/ui/m25.png" );
        int cornerW = 29;
        int cornerH = 14;
        int insetX = 5;
        int insetY = 2;

        Image rightCorner = Game.loadImage( "/ui/m9.png" );
        renderer.drawImageRegion( rightCorner, 0, 0, cornerW, cornerH, Screen.combineFlags(
                true, false ), x + w - cornerW - 10, y + h - cornerH - 4, 0 );
        renderer.drawImageRegion( capImage, 0, capImage.getHeight() / 2, capImage.getWidth(),
                capImage.getHeight() / 2, 0, x + w - cornerW + insetX - 10, y + h - cornerH + insetY - 4, 0 );

        Image leftCorner = Game.loadImage( "/ui/m9.png" );
        renderer.drawImageRegion( leftCorner, 0, 0, cornerW, cornerH, Screen.combineFlags(
                false, false ), x + 10, y + h - cornerH - 4, 0 );
        renderer.drawImageRegion( capImage, 0, 0, capImage.getWidth(),
                capImage.getHeight() / 2, 0, x + insetX + 10, y + h - cornerH + insetY - 4, 0 );
    }


    private static void drawArrows( Graphics graphics, int x, int y, int w, int h, int mask, boolean flag )
    {
        if( (mask == 1) )
        {
            return;
        }

        Image image = Game.loadImage( "/ui/jiantou.png" );
        if( (mask & 2) != 0 )
        {
            if( (h == 0) )
            {
                renderer.drawImageRegion( image, 0, 0, image.getWidth() / 2,
                        image.getHeight(), Screen.combineFlags( false, false ), x, y, 0 );
            }
            else
            {
                renderer.drawImageRegion( image, 0, 0, image.getWidth() / 2,
                        image.getHeight(), Screen.combineFlags( false, false ), x + (w - 9) / 2, y, 0 );
            }
        }
        if( (mask & 4) != 0 )
        {
            if( (h == 0) )
            {
                renderer.drawImageRegion( image, 0, 0, image.getWidth() / 2,
                        image.getHeight(), Screen.combineFlags( false, true ), x + w, y + 1, 0 );
            }
            else
            {
                renderer.drawImageRegion( image, 0, 0, image.getWidth() / 2,
                        image.getHeight(), Screen.combineFlags( false, true ), x + (w - 9) / 2, y + h - 11, 0 );
            }
        }
        if( (mask & 8) != 0 )
        {
            renderer.drawImageRegion( image, image.getWidth() / 2, 0, image.getWidth() / 2,
                    image.getHeight(), Screen.combineFlags( true, false ), x, y + (h - 11) / 2, 0 );
        }
        if( (mask & 0x10) != 0 )
        {
            renderer.drawImageRegion( image, image.getWidth() / 2, 0, image.getWidth() / 2,
                    image.getHeight(), Screen.combineFlags( false, false ), x + w - 8 - 2, y + (h - 11) / 2, 0 );
        }
    }


    public static void drawLabeledIcon( Graphics graphics, Image image, String text, int x, int y, int w, int h,
                                        boolean flag )
    {
        drawFramedPanel( graphics, x - 1, y - 1, w + 2, h + 2 );
        drawFramedPanel( graphics, x, y, w, h );
        int iconW = 0;
        int iconH = 0;
        if( (image != null) )
        {
            iconW = image.getWidth() + 2;
            iconH = image.getHeight();
        }
        int textTotalW = iconW + measureString( graphics, text, 1 );
        int lineH = 20;
        int startX = x + (w - textTotalW) / 2;
        int iconY = y + (h - iconH) / 2;
        int textY = y + (h - lineH) / 2 + 1;
        if( (image != null) )
        {
            graphics.drawImage( image, startX, iconY, 0 );
            startX += iconW;
        }
        if( (text == null) )
        {
            return;
        }

        for( int k = 0; k < text.length(); k++ )
        {
            int charWidth = graphics.getFont().charWidth( text.charAt( k ) );
            int skip = parseControlChar( text, 0, charWidth, lineH, k );
            if( (skip != 0) )
            {
                k += skip - 1;
            }
            else
            {
                graphics.setColor( borderColor );
                graphics.drawChar( text.charAt( k ), startX, textY, 0 );
                startX += charWidth + 1;
            }
        }
    }


    public static void drawDigits( Graphics graphics, int index, int spacing, byte[] digits, int x, int y, int align )
    {
        if( (digits == null) || (digits.length == 0) )
        {
            return;
        }

        byte cellW = cellSizes[index][0];
        byte cellH = cellSizes[index][1];
        switch( align )
        {
            case 1:
                x -= (cellW + spacing) * digits.length - spacing;
                break;
            case 2:
                x -= ((cellW + spacing) * digits.length - spacing) / 2;
                break;
        }
        for( int k = 0; k < digits.length; k++ )
        {
            if( (digits[k] == 17) )
            {
                renderer.drawImageRegion( Game.loadImage( digitImagePaths[index] ), digits[k] * cellW, 0, cellW + 5,
                        cellH, 0, x + k * cellW + spacing * k, y, 0 );
            }
            else
            {
                renderer.drawImageRegion( Game.loadImage( digitImagePaths[index] ), digits[k] * cellW, 0, cellW,
                        cellH, 0, x + k * cellW + spacing * k, y, 0 );
            }
        }
    }


    private static void drawScrollList( Graphics graphics, int offset, String[] items, int x, int y, int w, int h, int outline,
                                        int fill )
    {
        int rowHeight = Screen.lineHeight + 2;
        if( (items == null) )
        {
            return;
        }

        int scrollPos = offset % (items.length * rowHeight + h) - h;
        Screen.pushClip( graphics, x, y, w, h );
        for( int k = 0; k < items.length; k++ )
        {
            if( (k * rowHeight - scrollPos > -rowHeight / 2) && (k * rowHeight - scrollPos < h + rowHeight / 2) )
            {
                GameUtil.drawOutlinedText( graphics, items[k], x + w / 2, y - scrollPos + k * rowHeight, outline, fill,
                        3 );
            }
        }
        Screen.popClip( graphics );
    }


    private static void drawScrollListSimple( Graphics graphics, int offset, String[] items, int x, int y, int w, int h,
                                              int color )
    {
        int rowHeight = Screen.lineHeight + 2;
        if( (items == null) )
        {
            return;
        }

        int scrollPos = offset % (items.length * rowHeight + h) - h;
        Screen.pushClip( graphics, x, y, w, h );
        for( int k = 0; k < items.length; k++ )
        {
            if( (k * rowHeight - scrollPos > -rowHeight / 2) && (k * rowHeight - scrollPos < h + rowHeight / 2) )
            {
                GameUtil.drawText( graphics, items[k], x + w / 2, y - scrollPos + k * rowHeight, color, 3 );
            }
        }
        Screen.popClip( graphics );
    }


    public static void drawLoadingProgress( int percent )
    {
        Graphics graphics = Game.graphics;
        graphics.setColor( 0 );
        graphics.fillRect( 0, 0, Screen.screenWidth, Screen.screenHeight );

        Image image = Game.loadImage( "/ui/load.png" );
        if( Screen.screenWidth > 200 )
        {
            renderer.drawImageRegion( image, 0, 0, image.getWidth(), image.getHeight(), 0,
                    Screen.screenWidth / 2, Screen.screenHeight / 2, 3 );
        }
        else if( Screen.screenWidth < 180 )
        {
            renderer.drawImageRegion( image, 0, 0, image.getWidth(), image.getHeight(), 0,
                    Screen.screenWidth / 2 - image.getWidth() / 2, Screen.screenHeight / 2 - image.getHeight() / 2, 0 );
        }

        graphics.setColor( 0xffffff );
        graphics.setColor( 60, 60, 60 );
        graphics.drawLine( 0, Screen.screenHeight - 27, Screen.screenWidth, Screen.screenHeight - 27 );
        graphics.setColor( 255, 255, 255 );
        graphics.drawLine( 0, Screen.screenHeight - 27, percent * Screen.screenWidth / 100, Screen.screenHeight - 27 );

        renderer.drawAlignedString( graphics, "资源加载中" + String.valueOf( percent ) + "%", Screen.screenWidth >> 1,
                Screen.screenHeight - 39, 3 );

        GameUtil.drawOutlinedText( graphics, Game.loadingTexts[Game.loadingIndex], Screen.screenWidth / 2,
                20, 0x520000, 0xFFEFA4, 3 );

        renderer.repaintNow();
        Game.pause( 50 );
    }


    private static boolean waitForConfirm( boolean flag )
    {
        boolean result = false;
        boolean done = false;
        Screen.updateInput();
        while( !done )
        {
            Screen.updateInput();
            if( Screen.isBackPressed() )
            {
                done = true;
                result = false;
            }
            if( Screen.isSpecialPressed() && !Screen.paused )
            {
                done = true;
                result = true;
            }
            Screen.finishFrame();
            Game.flushFrame();
        }
        return result;
    }


    public static boolean showScrollingText( Graphics graphics, String text, boolean flag )
    {
        int boxWidth;
        int boxHeight;
        if( Screen.screenWidth > 220 )
        {
            boxWidth = 176;
            boxHeight = 208;
        }
        else
        {
            boxWidth = Screen.screenWidth;
            boxHeight = Screen.screenHeight;
        }
        int xShift = 0;
        int yShift = 0;
        int yShift2 = 0;
        int extraY = 0;
        if( Screen.screenWidth > 250 )
        {
            xShift = 70;
            yShift = -27;
            yShift2 = 15;
        }
        else if( (Screen.screenWidth > 200 ) & (Screen.screenWidth < 250 ) )
        {
            xShift = 35;
            extraY = 15;
        }
        else if( Screen.screenWidth < 200 )
        {
            xShift = 0;
            extraY = 15;
        }
        int topY = boxHeight / 10 + 27;
        int textW = boxWidth - 20;
        int textH = boxHeight / 2 - 18;
        int pad = boxHeight / 8;
        drawDialogBackground( graphics, true, false );
        String[] lines = GameUtil.splitText( text, '|', textW - 70 );
        int visibleLines = textH / Screen.lineHeight;
        int firstLine = 0;
        boolean done = false;
        boolean result = false;
        while( !done )
        {
            Screen.updateInput();
            int scrollAdjust;
            if( Screen.screenWidth > 220 )
            {
                scrollAdjust = -15;
            }
            else if( Screen.screenWidth > 176 && Screen.screenWidth < 220 )
            {
                scrollAdjust = 30;
            }
            else if( Screen.screenWidth > 320 )
            {
                scrollAdjust = -300;
            }
            else
            {
                scrollAdjust = 35;
            }
            graphics.setColor( borderColor );
            if( lines.length < visibleLines )
            {
                int lineBaseY = topY + pad + (visibleLines - lines.length) / 2 * Screen.lineHeight;
                for( int k = 0; k < lines.length; k++ )
                {
                    if( flag )
                    {

                        renderer.drawAlignedString( graphics, lines[k], Screen.screenWidth / 2, lineBaseY
                                + k * Screen.lineHeight + 40 - scrollAdjust, 17 );
                    }
                    else
                    {

                        renderer.drawAlignedString( graphics, lines[k], Screen.screenWidth / 3, lineBaseY
                                + k * Screen.lineHeight + 30 - scrollAdjust, 17 );
                    }
                }
            }
            else
            {
                int lineBaseY = topY + pad;
                for( int k = 0; k < visibleLines; k++ )
                {
                    if( flag )
                    {
                        if( lines[firstLine + k].endsWith( "#0xff0000" ) )
                        {
                            graphics.setColor( 0xff0000 );
                        }
                    }
                    renderer.drawAlignedString( graphics, lines[firstLine + k], Screen.screenWidth / 2, lineBaseY + k *
                            Screen.lineHeight + 30 - scrollAdjust - yShift, 17 );
                    graphics.setColor( borderColor );
                }
                if( firstLine > 0 )
                {
                    if( Screen.screenWidth < 360 )
                    {
                        drawArrows( graphics, 10 + xShift, topY + 14 - scrollAdjust + extraY,
                                textW, pad * 2 + textH - 8, 2, false );
                    }
                    else
                    {
                        drawArrows( graphics, 10 + xShift + 10 * 2, topY + 14 - scrollAdjust + extraY + 38 + 10,
                                textW, pad * 2 + textH - 8, 2, false );
                    }
                    if( Screen.isHeld( 1 ) )
                    {
                        firstLine--;
                        drawDialogBackground( graphics, true, false );
                    }
                }
                if( firstLine < lines.length - visibleLines )
                {
                    if( Screen.screenWidth < 360 )
                    {
                        drawArrows( graphics, 10 + xShift, topY - 6 - scrollAdjust - yShift - yShift2 + 50,
                                textW, pad * 2 + textH - 8, 4, false );
                    }
                    else
                    {
                        drawArrows( graphics, 10 + xShift + 10 * 2, topY - 6 - scrollAdjust - yShift - yShift2 + 55 + 1 * 2,
                                textW, pad * 2 + textH - 8, 4, false );
                    }
                    if( Screen.isHeld( 16 ) )
                    {
                        firstLine++;
                        drawDialogBackground( graphics, true, false );
                    }
                }
            }
            if( Screen.isSpecialPressed() )
            {
                result = true;
                done = true;
            }
            else if( Screen.isBackPressed() )
            {
                result = false;
                done = true;
            }
            Screen.finishFrame();
            renderer.repaintNow();
            Game.flushFrame();
        }
        return result;
    }


    public static void showDialogue( String name, String text, GameScene scene, Image image, int x, int portrait )
    {
        showScrollingText( Game.graphics, name + "：|" + text, true );
    }


    public static void typeText( GameScene scene, Graphics graphics, String text, int delay, int mode, int x, int y,
                                 int w, int h, int marginX, int marginY )
    {
        String[] lines = GameUtil.splitText( text, '|', w - marginX * 2 );
        int shown = 0;
        while( true )
        {
            Screen.updateInput();
            if( Screen.isSpecialPressed() )
            {
                if( textSkipped || shown > text.length() )
                {
                    break;
                }
                textSkipped = true;
            }
            Screen.finishFrame();
            scene.drawFrame( graphics );
            drawFramedPanel( graphics, x, y, w, h );
            int left = textSkipped ? text.length() : shown++;
            graphics.setColor( borderColor );
            for( int k = 0; k < lines.length && left > 0; k++ )
            {
                renderer.drawAlignedString( graphics, lines[k].substring( 0, Math.min( left, lines[k].length() ) ),
                        x + marginX, y + marginY + k * Screen.lineHeight, 0 );
                left -= lines[k].length();
            }
            renderer.repaintNow();
            Game.pause( delay );
        }
    }


    public static void showNoticeBox( Graphics graphics, Image image, int w, int x, int y, int h, int margin,
                                      boolean flag )
    {
        drawLabeledIcon( graphics, image, null, x, y, w, h, flag );
    }

/**
 * Dialogs, trade screens, and message boxes.
 */
    /** Quantity picker for an item paid in gold; returns true when the deal is confirmed. */
    private static boolean runCoinTrade(Graphics g, int type, Item item) {
        Image arrowImg = Game.loadImage("/ui/m14.png");
        Party party = Game.party;

        int w = 160, h = 146;
        int sx = (Screen.screenWidth - w) >> 1;
        int sy = (Screen.screenHeight - h) >> 1;

        boolean isSell = type == 0 || type == 1;
        boolean isEquipment = type == 2 || type == 0 || type == 4;

        String title;
        if (isSell)
            title = "卖出";
        else if (type == 4)
            title = "收藏";
        else
            title = "";
        title = title + item.name;

        int price;
        if (isSell)
            price = item.baseGold;
        else
            price = item.gold / Game.priceDivisor;
        int maxQty = party.getAmount(item.itemId, isEquipment ? 0 : 1, isSell);

        if (!isSell && maxQty <= 0) {
            showMessage(g, "已经达到最大数量", 10, type == 5 ? 3 : 2);
            return false;
        }

        int qty = 1;
        byte[] qtyBuf = loadBytes(qty + "");
        byte[] priceBuf = loadBytes(price * qty + "");
        boolean ok = false;
        boolean done = false;
        while (!done) {
            Screen.updateInput();
            if (Screen.isHeld(1)) {
                if (qty > 1) {
                    qty--;
                    qtyBuf = loadBytes(qty + "");
                    priceBuf = loadBytes((price * qty) + "");
                }
            } else if (Screen.isHeld(16)) {
                if (qty < maxQty) {
                    qty++;
                    qtyBuf = loadBytes(qty + "");
                    priceBuf = loadBytes((price * qty) + "");
                }
            } else if (Screen.isHeld(64)) {
                if (qty > 1) {
                    qty--;
                    qtyBuf = loadBytes(qty + "");
                    priceBuf = loadBytes((price * qty) + "");
                }
            } else if (Screen.isHeld(4)) {
                if (qty < maxQty) {
                    qty++;
                    qtyBuf = loadBytes(qty + "");
                    priceBuf = loadBytes((price * qty) + "");
                }
            } else if (Screen.isSpecialPressed()) {
                if (isSell) {
                    party.gold += price * qty;
                    if (isEquipment)
                        party.removeEquipment(item.itemId, qty);
                    else
                        party.removeItem(item.itemId, qty);
                } else {
                    if (party.gold < price * qty) {
                        showMessage(g, "您的钱不够", 10, 2);
                        return false;
                    }
                    if (isEquipment)
                        party.addEquipment(item.itemId, qty);
                    else
                        party.addItem(item.itemId, qty);
                    party.gold -= price * qty;
                    maxQty = party.getAmount(item.itemId, isEquipment ? 0 : 1, isSell);
                    showMessage(g, "交易成功!", 10, type == 5 ? 3 : 0);
                }
                ok = true;
                done = true;
            } else if (Screen.isBackPressed()) {
                ok = false;
                done = true;
            }
            Screen.finishFrame();
            if (type == 4) {
                g.setColor(0x29281D);
                renderer.drawAlignedString(g, title, sx + w / 2, sy + 13 + 30, 3);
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
                drawButton(g, Screen.screenWidth / 2 - 56 - dx, Screen.screenHeight / 2 + 9 - dy, 113, 121, true, true, false);
                g.setColor(0x29281D);
                renderer.drawAlignedString(g, title, Screen.screenWidth / 2 + 4 - dx, Screen.screenHeight / 2 + 45 - dy, 3);
                renderer.drawAlignedString(g, "数量", Screen.screenWidth / 2 - 60 + 58 - 32 - dx, Screen.screenHeight / 2 + 68 - dy, 0);
                drawDigits(g, 3, 0, qtyBuf, Screen.screenWidth / 2 - 58 + 5 + 110 - 32 - dx, Screen.screenHeight / 2 + 70 - dy, 2);
                renderer.drawImageRegion(arrowImg, 0, 0, arrowImg.getWidth(), arrowImg.getHeight(),
                        Screen.combineFlags(false, false),
                        Screen.screenWidth / 2 - 56 + 90 - 32 - dx,
                        Screen.screenHeight / 2 + 69 - dy, 0);
                renderer.drawImageRegion(arrowImg, 0, 0, arrowImg.getWidth(), arrowImg.getHeight(),
                        Screen.combineFlags(true, false),
                        Screen.screenWidth / 2 - 56 + 120 - 32 - dx,
                        Screen.screenHeight / 2 + 69 - dy, 0);
                renderer.drawAlignedString(g, "金钱", Screen.screenWidth / 2 - 60 + 58 - 32 - dx, Screen.screenHeight / 2 + 88 - dy, 0);
                drawDigits(g, 0, 0, priceBuf, Screen.screenWidth / 2 - 56 + 110 - 32 - dx, Screen.screenHeight / 2 + 90 - dy, 2);
            }
            renderer.repaintNow();
            Game.flushFrame();
        }
        return ok;
    }

    /* Like runCoinTrade, but buying is paid in 元宝 */
    private static boolean runYuanbaoTrade(Graphics g, int type, Item item) {
        Image arrowImg = Game.loadImage("/ui/tip.png");
        Party party = Game.party;

        int w = 160, h = 146;
        int sx = (Screen.screenWidth - w) >> 1;
        int sy = (Screen.screenHeight - h) >> 1;

        boolean isSell = type == 0 || type == 1;
        boolean isEquipment = type == 2 || type == 0 || type == 4;

        String title;
        if (isSell)
            title = "卖出";
        else if (type == 4)
            title = "收藏";
        else
            title = "";
        title = title + item.name;

        int price;
        if (isSell)
            price = item.baseGold;
        else
            price = item.gold / Game.priceDivisor;
        int maxQty = party.getAmount(item.itemId, isEquipment ? 0 : 1, isSell);

        if (!isSell && maxQty <= 0) {
            showMessage(g, "已经达到最大数量", 10, type == 5 ? 3 : 2);
            return false;
        }

        int qty = 1;
        byte[] qtyBuf = loadBytes(qty + "");
        byte[] priceBuf = loadBytes((price * qty) + "");
        boolean ok = false;
        boolean done = false;
        while (!done) {
            Screen.updateInput();
            if (Screen.isHeld(1)) {
                if (qty > 1) {
                    qty--;
                    qtyBuf = loadBytes(qty + "");
                    priceBuf = loadBytes((price * qty) + "");
                }
            } else if (Screen.isHeld(16)) {
                if (qty < maxQty) {
                    qty++;
                    qtyBuf = loadBytes(qty + "");
                    priceBuf = loadBytes((price * qty) + "");
                }
            } else if (Screen.isHeld(64)) {
                if (qty > 1) {
                    qty--;
                    qtyBuf = loadBytes(qty + "");
                    priceBuf = loadBytes((price * qty) + "");
                }
            } else if (Screen.isHeld(4)) {
                if (qty < maxQty) {
                    qty++;
                    qtyBuf = loadBytes(qty + "");
                    priceBuf = loadBytes((price * qty) + "");
                }
            } else if (Screen.isSpecialPressed()) {
                if (isSell) {
                    party.gold += price * qty;
                    if (isEquipment)
                        party.removeEquipment(item.itemId, qty);
                    else
                        party.removeItem(item.itemId, qty);
                } else {
                    if (party.score < price * qty) {
                        showMessage(g, "您的元宝不够", 10, 2);
                        return false;
                    }
                    if (isEquipment)
                        party.addEquipment(item.itemId, qty);
                    else
                        party.addItem(item.itemId, qty);
                    party.score -= price * qty;
                    maxQty = party.getAmount(item.itemId, isEquipment ? 0 : 1, isSell);
                    showMessage(g, "交易成功!", 10, type == 5 ? 3 : 0);
                }
                ok = true;
                done = true;
            } else if (Screen.isBackPressed()) {
                ok = false;
                done = true;
            }
            Screen.finishFrame();
            if (type == 4) {
                g.setColor(0x29281D);
                renderer.drawAlignedString(g, title, sx + w / 2, sy + 13 + 30, 3);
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
                drawButton(g, Screen.screenWidth / 2 - 56 - dx, Screen.screenHeight / 2 + 9 - dy, 113, 121, true, true, false);
                g.setColor(0x29281D);
                renderer.drawAlignedString(g, title, Screen.screenWidth / 2 + 4 - dx, Screen.screenHeight / 2 + 45 - dy, 3);
                renderer.drawAlignedString(g, "数量", Screen.screenWidth / 2 - 60 + 58 - 32 - dx, Screen.screenHeight / 2 + 68 - dy, 0);
                drawDigits(g, 3, 0, qtyBuf, Screen.screenWidth / 2 - 58 + 110 - 32 - dx, Screen.screenHeight / 2 + 70 - dy, 2);
                renderer.drawImageRegion(arrowImg, 0, 0, arrowImg.getWidth(), arrowImg.getHeight(),
                        Screen.combineFlags(false, false),
                        Screen.screenWidth / 2 - 56 + 90 - 32 - dx,
                        Screen.screenHeight / 2 + 69 - dy, 0);
                renderer.drawImageRegion(arrowImg, 0, 0, arrowImg.getWidth(), arrowImg.getHeight(),
                        Screen.combineFlags(true, false),
                        Screen.screenWidth / 2 - 56 + 120 - 32 - dx,
                        Screen.screenHeight / 2 + 69 - dy, 0);
                renderer.drawAlignedString(g, "元宝", Screen.screenWidth / 2 - 60 + 58 - 32 - dx, Screen.screenHeight / 2 + 88 - dy, 0);
                drawDigits(g, 0, 0, priceBuf, Screen.screenWidth / 2 - 56 + 110 - 32 - dx, Screen.screenHeight / 2 + 90 - dy, 2);
            }
            renderer.repaintNow();
            Game.flushFrame();
        }
        return ok;
    }

    /*
     * ================================================================
     * CONFIRMATION / PROMPT
     * ================================================================
     */

    private static void drawMessage(Graphics g, String msg, boolean centered, boolean flag1) {
        int w = 160, h = 146;
        int sx = (Screen.screenWidth - w) >> 1;
        int sy = (Screen.screenHeight - h) >> 1;
        int rowH = 22;
        drawSlotBackground(g);
        if (msg == null)
            return;
        g.setColor(0);
        String[] lines = GameUtil.splitText(msg, '|', 90);
        for (int i = 0; i < lines.length; i++) {
            if (centered)
                renderer.drawAlignedString(g, lines[i], Screen.screenWidth / 2 + 10, Screen.screenHeight / 2 + (i - 1) * rowH, 17);
            else
                renderer.drawAlignedString(g, lines[i], sx + 5 + 5, sy + 11 + 9 + i * rowH, 6);
        }
    }

    public static boolean showPrompt(Graphics g, String msg) {
        drawMessage(g, msg, true, false);

        drawButton(g, Screen.getOffsetX(), Screen.screenHeight - Screen.getOffsetY(),
                Screen.screenWidth - Screen.getOffsetX() * 2, 0, true, true, false);
        renderer.repaintNow();
        return waitForConfirm(false);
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
        int sx = (Screen.screenWidth - listW) >> 1;
        int sy = (Screen.screenHeight - listH) >> 1;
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
                renderer.drawAlignedString(g, lines[start + i], sx + listW / 2, sy + 40 + i * lineH, 3);
            }
            int arrowFlags = 1;
            if (start > 0)
                arrowFlags |= 2;
            if (start + visible < lines.length)
                arrowFlags |= 4;
            drawArrows(g, sx, sy + 20, listW, listH - 20, arrowFlags, true);
            renderer.repaintNow();
            Screen.updateInput();
            if (Screen.isHeld(1)) {
                if (start > 0)
                    start--;
            } else if (Screen.isHeld(16)) {
                if (start + visible < lines.length)
                    start++;
            } else if (Screen.isSpecialPressed() || Screen.isBackPressed()) {
                done = true;
            }
            Screen.finishFrame();
            Game.flushFrame();
        }
    }


    public static void drawBorderedBox(Graphics g, int x1, int y1, int x2, int y2) {
        g.setColor(0x54B5AC);
        g.fillRect(Screen.getOffsetX() + x1 + 1, Screen.getOffsetY() + y1 + 1, x2 - x1 - 1, y2 - y1 - 1);
        g.setColor(0);
        g.drawLine(Screen.getOffsetX() + x1, Screen.getOffsetY() + y1, Screen.getOffsetX() + x1, Screen.getOffsetY() + y2 - 1);
        g.drawLine(Screen.getOffsetX() + x2 - 1, Screen.getOffsetY() + y1, Screen.getOffsetX() + x2 - 1, Screen.getOffsetY() + y2 - 1);
        g.drawLine(Screen.getOffsetX() + x1, Screen.getOffsetY() + y1, Screen.getOffsetX() + x2 - 1, Screen.getOffsetY() + y1);
        g.drawLine(Screen.getOffsetX() + x1, Screen.getOffsetY() + y2 - 1, Screen.getOffsetX() + x2 - 1, Screen.getOffsetY() + y2 - 1);
        g.setColor(0x2A5F49);
        g.drawLine(Screen.getOffsetX() + x1 + 2, Screen.getOffsetY() + y1 + 2, Screen.getOffsetX() + x1 + 2, Screen.getOffsetY() + y2 - 3);
        g.drawLine(Screen.getOffsetX() + x2 - 3, Screen.getOffsetY() + y1 + 2, Screen.getOffsetX() + x2 - 3, Screen.getOffsetY() + y2 - 3);
        g.drawLine(Screen.getOffsetX() + x1 + 2, Screen.getOffsetY() + y1 + 2, Screen.getOffsetX() + x2 - 3, Screen.getOffsetY() + y1 + 2);
        g.drawLine(Screen.getOffsetX() + x1 + 2, Screen.getOffsetY() + y2 - 3, Screen.getOffsetX() + x2 - 3, Screen.getOffsetY() + y2 - 3);
    }


    public static void drawSlotBackground(Graphics g) {
        if (Screen.supportsAlpha)
            fillColorRect(Screen.getOffsetX() + 32, Screen.getOffsetY() + 43, 120, 129, 0xCC7BB36D);
        else {
            g.setColor(0x7BB36D);
            g.fillRect(Screen.getOffsetX() + 32, Screen.getOffsetY() + 41, 120, 131);
        }
        Image bImg = Game.loadImage("/ui/m5.png");
        renderer.drawImageTransformed(bImg, Screen.getOffsetX() + 27, Screen.getOffsetY() + 38, Screen.combineFlags(false, false), 0);
    }

    public static void drawBackground(Graphics g) {
        if (Screen.supportsAlpha)
            fillColorRect(Screen.getOffsetX() + 27, Screen.getOffsetY() + 52, 120, 129, 0xCC7BB36D);
        else {
            g.setColor(0x7BB36D);
            g.fillRect(Screen.getOffsetX() + 27, Screen.getOffsetY() + 53, 120, 131);
        }
        Image bImg = Game.loadImage("/ui/m5.png");
        renderer.drawImageTransformed(bImg, Screen.getOffsetX() + 22, Screen.getOffsetY() + 45, Screen.combineFlags(false, false), 0);
    }

    public static void drawPlainSlotBackground(Graphics g) {
        g.setColor(0x7BB36D);
        g.fillRect(Screen.getOffsetX() + 27, Screen.getOffsetY() + 52, 120, 129);
        Image bImg = Game.loadImage("/ui/m5.png");
        renderer.drawImageTransformed(bImg, Screen.getOffsetX() + 22, Screen.getOffsetY() + 45, Screen.combineFlags(false, false), 0);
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
        boolean confirmed = false;
        boolean hidden = false;
        int boxH = visible * lineH + (title != null && title.length() > 0 ? 18 : 18);
        int sx = (Screen.screenWidth - boxW) >> 1;
        int sy = (Screen.screenHeight - boxH) >> 1;
        sy = title != null && title.length() > 0 ? sy - lineH : sy - lineH;
        int selectedIndex = 0;
        int scrollOffset = 0;
        int colorIdx = 0;
        while (!confirmed) {
            Screen.updateInput();
            if (Screen.isHeld(1)) {
                colorIdx = 0;
                if (selectedIndex > 0) {
                    selectedIndex--;
                    if (selectedIndex < scrollOffset)
                        scrollOffset--;
                } else {
                    selectedIndex = items.length - 1;
                    scrollOffset = items.length - visible;
                }

            } else if (Screen.isHeld(16)) {
                colorIdx = 0;
                if (selectedIndex < items.length - 1) {
                    selectedIndex++;
                    if (selectedIndex >= scrollOffset + visible)
                        scrollOffset++;
                } else {
                    selectedIndex = 0;
                    scrollOffset = 0;
                }
            } else if (Screen.isSpecialPressed()) {
                if ("\u4efb\u52a1\u63d0\u793a".equals(title))
                    hidden = true;
                confirmed = true;
            }
            if (!hidden) {
                drawFramedPanel(g, Screen.getOffsetX() + 15, Screen.screenHeight / 2 - 28, 146, 30 * visible);
                if (items != null)
                    for (int i = 0; i < visible; i++) {
                        int idx = i + scrollOffset;
                        colorIdx++;
                        colorIdx = colorIdx % 6;

                        if (selectedIndex == idx) {
                            drawFramedBox(g, Screen.getOffsetX() + 30, Screen.screenHeight / 2 - 22 + i * lineH, 112 + 4, 25);
                            g.setColor(0x254C29);
                            g.fillRect(Screen.getOffsetX() + 30 + 3, Screen.screenHeight / 2 - 22 + i * lineH + 3, 110, 19);

                            g.setColor(0x0);
                            renderer.drawAlignedString(g, items[idx], sx + boxW / 2, Screen.screenHeight / 2 - 22 + i * lineH + 3, 17);
                        } else {
                            drawFramedBox(g, Screen.getOffsetX() + 30, Screen.screenHeight / 2 - 22 + i * lineH, 112 + 4, 25);
                            g.setColor(0x0);
                            renderer.drawAlignedString(g, items[idx], sx + boxW / 2, Screen.screenHeight / 2 - 22 + i * lineH + 5, 17);
                        }
                    }
            }
            Screen.finishFrame();
            renderer.repaintNow();
            Game.flushFrame();
        }
        return selectedIndex;
    }

    /*
     * ================================================================
     * SELECTION MENU WITH CANCEL (exit code)
     * ================================================================
     */

    public static int selectWithHandler(Graphics g, String title, String[] items, boolean cancelEnabled,
                                        boolean alwaysClose, Hero actor, int slot) {
        int boxW = 150;
        int h = 25;
        int rows = 4;
        int visible = Math.min(rows, items != null ? items.length : 1);
        int boxH = visible * 20 + (title != null && title.length() > 0 ? 60 : 18);
        int sx = (Screen.screenWidth - boxW) >> 1;
        int sy = (Screen.screenHeight - boxH) >> 1;
        sy = (title != null && title.length() > 0 ? sy : sy - h);
        int selectedIndex = 0;
        int scrollOffset = 0;
        int listTop = items.length < 3 ? 40 : 50;
        boolean confirmed = false;
        boolean hidden = false;
        int colorIdx = 0;
        while (!confirmed) {
            Screen.updateInput();
            if (Screen.isHeld(1)) {
                colorIdx = 0;
                if (selectedIndex > 0) {
                    selectedIndex--;
                    if (selectedIndex < scrollOffset)
                        scrollOffset--;
                } else {
                    selectedIndex = items.length - 1;
                    scrollOffset = items.length - visible;
                }
            } else if (Screen.isHeld(16)) {
                colorIdx = 0;
                if (selectedIndex < items.length - 1) {
                    selectedIndex++;
                    if (selectedIndex >= scrollOffset + visible)
                        scrollOffset++;
                } else {
                    selectedIndex = 0;
                    scrollOffset = 0;
                }
            } else if (Screen.isSpecialPressed()) {
                confirmed = true;
            }
            // Cancel returns 2 when something is equipped in the slot, else 1
            if (cancelEnabled && Screen.isBackPressed()) {
                int result = 1;
                if (actor.getEquipped(slot) == null)
                    result = 1;
                else
                    result = 2;
                return result;
            }
            if (!hidden && items != null)
                for (int i = 0; i < visible; i++) {
                    int idx = i + scrollOffset;
                    colorIdx++;
                    colorIdx = colorIdx % 6;
                    if (selectedIndex == idx) {
                        g.setColor(0x73723E);
                        g.setColor(0x327F65);
                        g.fillRect(Screen.getOffsetX() + 52 + 1, Screen.screenHeight / 2 - 22 + i * 25 + 1, 72, 23);
                        Image borderImg = Game.loadImage("/ui/m69.png");
                        renderer.drawImageTransformed(borderImg, Screen.getOffsetX() + 52, Screen.screenHeight / 2 - 22 + i * 25, 0, 0);
                        renderer.drawImageTransformed(borderImg, Screen.getOffsetX() + 52 + 38, Screen.screenHeight / 2 - 22 + i * 25, Screen.combineFlags(true, false), 0);
                        g.setColor(0x0);

                        renderer.drawAlignedString(g, items[idx], sx + boxW / 2 + 1, sy + 25 * i + listTop + 6, 3);
                    } else {
                        g.setColor(0x73723E);
                        g.fillRect(Screen.getOffsetX() + 52 + 1, Screen.screenHeight / 2 - 22 + i * 25 + 1, 72, 23);
                        Image borderImg = Game.loadImage("/ui/m69.png");
                        renderer.drawImageTransformed(borderImg, Screen.getOffsetX() + 52, Screen.screenHeight / 2 - 22 + i * 25, 0, 0);
                        renderer.drawImageTransformed(borderImg, Screen.getOffsetX() + 52 + 38, Screen.screenHeight / 2 - 22 + i * 25, Screen.combineFlags(true, false), 0);
                        g.setColor(0x98C7A3);
                        renderer.drawAlignedString(g, items[idx], sx + boxW / 2 + 1, sy + 25 * i + listTop + 6, 3);
                    }
                }
            Screen.finishFrame();
            renderer.repaintNow();
            Game.flushFrame();
        }
        return selectedIndex;
    }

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
        int listTop = (options.length < 3) ? 40 : 50;
        int close = 0;
        int skip = 0;
        int animCounter = 0;

        while (close == 0) {
            Screen.updateInput();
            if (Screen.isPressed( 1)) {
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
            else if (Screen.isPressed( 16)) { // DOWN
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
            else if (Screen.isSpecialPressed()) {
                close = 1;
                return selectedIdx;
            }
            if (cancelEnabled && Screen.isBackPressed()) {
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
                        g.fillRect(Screen.getOffsetX() + 52 + 1, Screen.screenHeight / 2 - 22 + row * 25 + 1, 72, 23);
                        Image imgRow = Game.loadImage("/ui/m69.png");
                        renderer.drawImageTransformed(imgRow, Screen.getOffsetX() + 52, Screen.screenHeight / 2 - 22 + row * 25, 0, 0);
                        renderer.drawImageTransformed(imgRow, Screen.getOffsetX() + 52 + 38, Screen.screenHeight / 2 - 22 + row * 25, Screen.combineFlags(true, false), 0);
                        g.setColor(0);
                        renderer.drawAlignedString(g, options[idx], x + 75 + 1, contentY + rowGap * row + listTop + 4, 3);
                    } else {
                        g.setColor(7565886);
                        g.fillRect(Screen.getOffsetX() + 52 + 1, Screen.screenHeight / 2 - 22 + row * 25 + 1, 72, 23);
                        Image imgRow = Game.loadImage("/ui/m69.png");
                        renderer.drawImageTransformed(imgRow, Screen.getOffsetX() + 52, Screen.screenHeight / 2 - 22 + row * 25, 0, 0);
                        renderer.drawImageTransformed(imgRow, Screen.getOffsetX() + 52 + 38, Screen.screenHeight / 2 - 22 + row * 25, Screen.combineFlags(true, false), 0);
                        g.setColor(10012579);
                        renderer.drawAlignedString(g, options[idx], x + 75 + 1, contentY + rowGap * row + listTop + 4, 3);
                    }
                }
            }
            Screen.resetInput();
            renderer.repaintNow();
            Game.flushFrame();
        }
        return -1;
    }

    /**
     * Party-member selection popup showing each member's two gauges.
     * Returns the selected index, or -1 on cancel.
     */
    public static int runMemberMenu(Graphics g, String title, String[] options, boolean cancelEnabled, boolean alwaysClose) {
        int panelW = 150;
        int rowH = 20;
        int maxVisible = options.length;

        // Height cap rules.
        if (maxVisible == 2 && Game.variables[0] >= 390 && Game.variables[0] <= 400) {
            maxVisible = 1;
        } else if (Game.variables[0] >= memberCapStart && Game.variables[0] <= memberCapEnd) {
            if (maxVisible == 3) maxVisible = 2;
        } else if (Game.variables[0] >= memberCapEnd && maxVisible == 4) {
            maxVisible = 3;
        }

        int visibleRows = Math.min(4, options != null ? maxVisible : 1);
        int panelH = visibleRows * 20 + (title != null && title.length() > 0 ? 60 : 18);
        int x = (Screen.screenWidth - panelW) >>1;
        int y = (Screen.screenHeight - panelH) >>1;
        int contentY = (title != null && title.length() > 0) ? y : y - 25;
        int selectedIdx = 0;
        int firstVisible = 0;
        int listTop = (options.length < 3) ? 40 : 50;
        int close = 0;
        int skip = 0;
        int animCounter = 0;

        if (visibleRows == 2 && Game.variables[0] >= 390 && Game.variables[0] <= 400) {
            visibleRows = 1;
        } else if (visibleRows == 3 && Game.variables[0] >= memberCapStart && Game.variables[0] <= memberCapEnd) {
            visibleRows = 2;
        } else if (Game.variables[0] >= memberCapEnd && visibleRows == 4) {
            visibleRows = 3;
        }

        while (close == 0) {
            Screen.updateInput();
            if (Screen.isPressed( 1)) {
                // UP
                animCounter = 0;
                if (selectedIdx > 0) selectedIdx--;
            }
            else if (Screen.isPressed( 16)) { // DOWN
                animCounter = 0;
                if (Game.variables[0] >= memberCapStart && Game.variables[0] <= memberCapEnd) {
                    if (selectedIdx < visibleRows - 1) selectedIdx++;
                    else selectedIdx = visibleRows - 1;
                } else {
                    if (selectedIdx < visibleRows) selectedIdx++;
                    else selectedIdx = visibleRows;
                }
            }
            else if (Screen.isSpecialPressed()) {
                close = 1;
                return selectedIdx;
            }
            if (cancelEnabled && Screen.isBackPressed()) {
                if (alwaysClose) {
                    close = 1;
                    return -1;
                }
                close = 1;
            }
            if (skip == 0 && options != null) {
                drawPanel(g, Screen.getOffsetX()+55, Screen.screenHeight/2-29+3, 105, 30 * visibleRows);

                for (int row = 0; row < visibleRows; row++) {
                    int idx = row + firstVisible;
                    animCounter++;
                    animCounter %= 6;

                    if (selectedIdx >= 2) selectedIdx = 2;

                    // Current values; entries 6 and 7 are shown against the maxima below.
                    int[] current = {
                        Game.party.members[idx].level,
                        Game.party.members[idx].baseY + Game.party.members[idx].bonusDefense,
                        Game.party.members[idx].defense,
                        Game.party.members[idx].speed,
                        Game.party.members[idx].exp / 100,
                        Game.party.members[idx].rage / 100,
                        Game.party.members[idx].hp,
                        Game.party.members[idx].mp,
                        Game.party.members[idx].luck
                    };
                    int[] maximum = {
                        Game.party.members[idx].level,
                        Game.party.members[idx].baseY + Game.party.members[idx].bonusDefense,
                        Game.party.members[idx].defense,
                        Game.party.members[idx].speed,
                        Game.expTable[Game.party.members[idx].level] / 100,
                        Game.party.members[idx].maxRage / 100,
                        Game.party.members[idx].maxHp,
                        Game.party.members[idx].maxMp,
                        Game.party.members[idx].luck
                    };

                    Image gaugeIcons = Game.loadImage("/ui/m44.png");

                    if (selectedIdx == idx) {
                        drawRowPanel(g, Screen.getOffsetX() + 60, Screen.screenHeight / 2 - 22 + selectedIdx * 25, 56, 25);
                        g.setColor(10012579);
                        g.fillRect(Screen.getOffsetX()+60+3, Screen.screenHeight/2-22+selectedIdx*25+3, 50, 19);

                        g.setColor(2444329);
                        renderer.drawAlignedString(g, options[idx], x+75, contentY+rowH*row+listTop+2, 3);

                        renderer.drawImageRegion(gaugeIcons, 0, 0, gaugeIcons.getWidth(), gaugeIcons.getHeight()/2, Screen.combineFlags(false, false), x+75+30, contentY+20*row+listTop+2-6, 0);
                        drawDigits(g, 2, 0, loadBytes(String.valueOf(current[6]+"/"+maximum[6])), x+75+50, contentY+20*row+listTop+2-7, 2);
                        renderer.drawImageRegion(gaugeIcons, 0, gaugeIcons.getHeight()/2, gaugeIcons.getWidth(), gaugeIcons.getHeight()/2, Screen.combineFlags(false, false), x+75+30, contentY+20*row+listTop+2+gaugeIcons.getHeight()-8, 0);
                        drawDigits(g, 2, 0, loadBytes(String.valueOf(current[7]+"/"+maximum[7])), x+75+50, contentY+20*row+listTop+2+gaugeIcons.getHeight()-9, 2);
                    } else {
                        drawRowPanel(g, Screen.getOffsetX() + 60, Screen.screenHeight / 2 - 22 + idx * 25, 56, 25);
                        g.setColor(10012579);
                        renderer.drawAlignedString(g, options[idx], x+75, contentY+rowH*row+listTop+2, 3);

                        renderer.drawImageRegion(gaugeIcons, 0, 0, gaugeIcons.getWidth(), gaugeIcons.getHeight()/2, Screen.combineFlags(false, false), x+75+30, contentY+20*row+listTop+2-6, 0);
                        drawDigits(g, 2, 0, loadBytes(String.valueOf(current[6]+"/"+maximum[6])), x+75+50, contentY+20*row+listTop+2-7, 2);
                        renderer.drawImageRegion(gaugeIcons, 0, gaugeIcons.getHeight()/2, gaugeIcons.getWidth(), gaugeIcons.getHeight()/2, Screen.combineFlags(false, false), x+75+30, contentY+20*row+listTop+2+gaugeIcons.getHeight()-8, 0);
                        drawDigits(g, 2, 0, loadBytes(String.valueOf(current[7]+"/"+maximum[7])), x+75+50, contentY+20*row+listTop+2+gaugeIcons.getHeight()-9, 2);
                    }
                }
            }
            Screen.resetInput();
            renderer.repaintNow();
            Game.flushFrame();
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
    public static void drawStatsPanel(Item item, int startY) {
        int offsetY = 20;
        int[] statValues = {
            item.attackBonus,
            item.defenseBonus,
            item.agilityBonus,
            item.dodgeRate,
            item.critRate/ 100,
            item.dodgeRate/ 100
        };
        Image imgStat = Game.loadImage("/ui/shuxing.png");

        for (int i = 0; i < 3; i++) {
            renderer.drawImageRegion(imgStat, 0, i * imgStat.getHeight() / 8, imgStat.getWidth(), imgStat.getHeight() / 8, 0, Screen.getOffsetX() + 25, startY - 39 + 65 + 15 * i + offsetY, 0);
            drawDigits(Game.graphics, 0, 0, loadBytes(String.valueOf("+"+statValues[i])), Screen.getOffsetX() + 50, startY - 39 + 67 + 15 * i + offsetY, 0);
        }

        for (int i = 3; i < 5; i++) {
            renderer.drawImageRegion(imgStat, 0, i * imgStat.getHeight() / 8, imgStat.getWidth(), imgStat.getHeight() / 8, 0, Screen.getOffsetX() + 90, startY - 39 + 65 + 15 * (i - 3) + offsetY, 0);
            drawDigits(Game.graphics, 0, 0, loadBytes(String.valueOf("+"+statValues[i])), Screen.getOffsetX() + 115, startY - 39 + 67 + 15 * (i - 3) + offsetY, 0);
        }

        drawDigits(Game.graphics, 0, 0, loadBytes(String.valueOf("+"+statValues[5])), Screen.getOffsetX() + 115, startY - 39 + 67 + 30 + offsetY, 0);
        renderer.drawImageRegion(imgStat, 0, 7 * imgStat.getHeight() / 8, imgStat.getWidth(), imgStat.getHeight() / 8, 0, Screen.getOffsetX() + 90, startY - 39 + 67 + 30 + offsetY, 0);
        GameUtil.drawOutlinedText(Game.graphics, item.name, Screen.getOffsetX() + 90, startY - 39 + 22 + offsetY, 0, 16777215, 17);
        GameUtil.drawOutlinedText(Game.graphics, "使用等级："+item.level, Screen.getOffsetX() + 90, startY - 39 + 42 + offsetY, 0, 16777215, 17);
    }

    public static int runListWithDetails(Graphics g, int initialIndex, String title, String[] options, String[] details, boolean allowCancel) {
        boolean hasTitle = (title != null && title.length() > 0);
        int itemH = 43;
        int maxVisible = Math.min(GameUtil.flagEnabled ? 2 : 5, options.length);
        int selectedIdx = initialIndex;
        int firstVisible = 0;

        boolean loop = true;
        while (loop) {
            Screen.updateInput();
            if (Screen.isPressed( 1)) {
                // UP
                if (selectedIdx > 0) {
                    selectedIdx--;
                    if (selectedIdx < firstVisible) firstVisible--;
                }
            }
            else if (Screen.isPressed( 16)) {
                // DOWN
                if (selectedIdx < options.length - 1) {
                    selectedIdx++;
                    if (selectedIdx > firstVisible + maxVisible - 1) firstVisible++;
                }
            }
            else if (Screen.isSpecialPressed()) {
                loop = false;
            }
            else if (allowCancel && Screen.isBackPressed()) {
                return -1;
            }
            Screen.resetInput();

            // Scroll-indicator flags; computed but not drawn.
            byte flags = 0;
            if (firstVisible > 0) flags |= 2;
            drawBackground(g);

            drawListBackdrop(g);
            if (firstVisible + maxVisible < options.length) {
                byte flagsWithDown = (byte) (flags | 4);
            }

            drawOptionList(g, options, selectedIdx, firstVisible,
                Screen.screenWidth / 2, Screen.getOffsetY() + 67, itemH, maxVisible,
                16187241, 16187241, 10641704, 10641704, 3);
            drawOptionList(g, details, selectedIdx, firstVisible,
                Screen.screenWidth / 2, Screen.getOffsetY() + 67 + 15, itemH, maxVisible,
                16187241, 16187241, 10641704, 6042373, 3);

            // Title with ornament.
            if (hasTitle) {
                Image imgTitle = Game.loadImage("/ui/t28.png");
                Image imgOrn = Game.loadImage("/ui/m21.png");
                renderer.drawImageTransformed(imgOrn, (Screen.screenWidth / 2) - imgOrn.getWidth(), Screen.getOffsetY() + 32, Screen.combineFlags(true, false), 0);
                renderer.drawImageTransformed(imgOrn, (Screen.screenWidth / 2), Screen.getOffsetY() + 32, Screen.combineFlags(false, false), 0);

                if (title.equals("保存记录")) {
                    renderer.drawImageRegion(imgTitle, 0, 0, imgTitle.getWidth(), imgTitle.getHeight()/6, 0, (Screen.screenWidth / 2) - imgTitle.getWidth() / 2, Screen.getOffsetY() + 38, 0);
                } else {
                    renderer.drawImageRegion(imgTitle, 0, 13, imgTitle.getWidth(), imgTitle.getHeight()/6, 0, (Screen.screenWidth / 2) - imgTitle.getWidth() / 2, Screen.getOffsetY() + 38, 0);
                }
            }
            Game.flushFrame();
            renderer.repaintNow();
        }
        return selectedIdx;
    }

    private static void drawOptionList(Graphics g, String[] items, int selected, int first, int x, int y, int rowH,
                                       int count, int selOutline, int selFill, int outline, int fill, int anchor) {
        for (int i = first; i < first + count && i < items.length; i++) {
            GameUtil.drawOutlinedText(g, items[i], x, y + (i - first) * rowH, i == selected ? selOutline : outline,
                    i == selected ? selFill : fill, anchor);
        }
    }

    private static void drawListBackdrop(Graphics g) {
        Image backdrop = Game.loadImage("/ui/m39.png");
        int imageH = backdrop.getHeight();
        renderer.drawImageTransformed(backdrop, Screen.getOffsetX() + 27, Screen.getOffsetY() + 52, 0, 0);
        renderer.drawImageTransformed(backdrop, Screen.getOffsetX() + 27, Screen.getOffsetY() + 52 + imageH, 0, 0);
        renderer.drawImageTransformed(backdrop, Screen.getOffsetX() + 27, Screen.getOffsetY() + 52 + 2 * imageH, 0, 0);
    }

    /**
     * Draws a frame with image corners and three-tone borders.
     */
    private static void drawFrame(Graphics g, int x, int y, int w, int h) {
        Image corner = Game.loadImage("/ui/m49.png");

        renderer.drawImageTransformed(corner, Screen.getOffsetX() + x, Screen.getOffsetY() + y, Screen.combineFlags(true, false), 0); // TL
        renderer.drawImageTransformed(corner, Screen.getOffsetX() + x + w - corner.getWidth(), Screen.getOffsetY() + y, Screen.combineFlags(false, false), 0); // TR
        renderer.drawImageTransformed(corner, Screen.getOffsetX() + x, Screen.getOffsetY() + y + h - corner.getHeight(), Screen.combineFlags(true, true), 0); // BL
        renderer.drawImageTransformed(corner, Screen.getOffsetX() + x + w - corner.getWidth(), Screen.getOffsetY() + y + h - corner.getHeight(), Screen.combineFlags(false, true), 0); // BR

        g.setColor(146241);
        g.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + corner.getHeight(), Screen.getOffsetX() + x, Screen.getOffsetY() + y + h - corner.getHeight());
        g.drawLine(Screen.getOffsetX() + x + corner.getWidth(), Screen.getOffsetY() + y, Screen.getOffsetX() + x + w - corner.getWidth(), Screen.getOffsetY() + y);
        g.drawLine(Screen.getOffsetX() + x + w - 1, Screen.getOffsetY() + y + corner.getHeight(), Screen.getOffsetX() + x + w - 1, Screen.getOffsetY() + y + h - corner.getHeight());
        g.drawLine(Screen.getOffsetX() + x + corner.getWidth(), Screen.getOffsetY() + y + h - 1, Screen.getOffsetX() + x + w - corner.getWidth(), Screen.getOffsetY() + y + h - 1);

        g.setColor(1410443);
        g.drawLine((Screen.getOffsetX() + x) + 1, Screen.getOffsetY() + y + corner.getHeight(), Screen.getOffsetX() + x + 1, Screen.getOffsetY() + y + h - corner.getHeight());
        g.drawLine((Screen.getOffsetX() + x + corner.getWidth()), Screen.getOffsetY() + y + 1, Screen.getOffsetX() + x + w - corner.getWidth(), Screen.getOffsetY() + y + 1);
        g.drawLine((Screen.getOffsetX() + x + w - 2), Screen.getOffsetY() + y + corner.getHeight(), Screen.getOffsetX() + x + w - 1 - 1, Screen.getOffsetY() + y + h - corner.getHeight());
        g.drawLine((Screen.getOffsetX() + x + corner.getWidth()), Screen.getOffsetY() + y + h - 1 - 1, Screen.getOffsetX() + x + w - corner.getWidth(), Screen.getOffsetY() + y + h - 1 - 1);

        g.setColor(16509704);
        g.drawLine((Screen.getOffsetX() + x) + 2, Screen.getOffsetY() + y + corner.getHeight(), Screen.getOffsetX() + x + 2, Screen.getOffsetY() + y + h - corner.getHeight());
        g.drawLine((Screen.getOffsetX() + x + corner.getWidth()), Screen.getOffsetY() + y + 2, Screen.getOffsetX() + x + w - corner.getHeight(), Screen.getOffsetY() + y + 2);
        g.drawLine((Screen.getOffsetX() + x + w - 3), Screen.getOffsetY() + y + corner.getHeight(), Screen.getOffsetX() + x + w - 2 - 1, Screen.getOffsetY() + y + h - corner.getHeight());
        g.drawLine((Screen.getOffsetX() + x + corner.getWidth()), Screen.getOffsetY() + y + h - 2 - 1, Screen.getOffsetX() + x + w - corner.getWidth(), Screen.getOffsetY() + y + h - 2 - 1);
    }

    /**
     * Draws a filled box with image corners and a banded border.
     */
    private static void drawBorderBox(int x, int y, int w, int h) {
        int inset = 15;
        if (Screen.supportsAlpha) {
            fillColorRect(Screen.getOffsetX()+x , Screen.getOffsetY()+y, w, h, -865475881);
        } else {
            Game.graphics.setColor(6939351);
            Game.graphics.fillRect(Screen.getOffsetX() + x, Screen.getOffsetY() + y, w, h);
        }

        Image bottomCorner = Game.loadImage("/ui/m47.png");
        Image topCorner = Game.loadImage("/ui/m48.png");

        renderer.drawImageTransformed(topCorner, Screen.getOffsetX() + x, Screen.getOffsetY() + y, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(topCorner, Screen.getOffsetX() + x + w - topCorner.getWidth(), Screen.getOffsetY() + y, Screen.combineFlags(false, false), 0);

        renderer.drawImageTransformed(bottomCorner, Screen.getOffsetX() + x, Screen.getOffsetY() + y + h - bottomCorner.getHeight(), Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(bottomCorner, Screen.getOffsetX() + x + w - bottomCorner.getWidth(), Screen.getOffsetY() + y + h - bottomCorner.getHeight(), Screen.combineFlags(false, false), 0);

        Game.graphics.setColor(16767634);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y);

        Game.graphics.setColor(9856070);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y, Screen.getOffsetX() + x, Screen.getOffsetY() + y + h);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + 1, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y + 1);
        Game.graphics.drawLine(Screen.getOffsetX() + x + w - 1, Screen.getOffsetY() + y, Screen.getOffsetX() + x + w - 1, Screen.getOffsetY() + y + h);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + h - 1, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y + h - 1);

        Game.graphics.setColor(15385715);
        Game.graphics.drawLine(Screen.getOffsetX() + x + 1, Screen.getOffsetY() + y, Screen.getOffsetX() + x + 1, Screen.getOffsetY() + y + h);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + 1 + 1, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y + 1 + 1);
        Game.graphics.drawLine(Screen.getOffsetX() + x - 1 + w - 1, Screen.getOffsetY() + y, Screen.getOffsetX() + x + w - 1 - 1, Screen.getOffsetY() + y + h);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + h - 1 - 1, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y + h - 1 - 1);

        Game.graphics.setColor(12489541);
        Game.graphics.drawLine(Screen.getOffsetX() + x + 2, Screen.getOffsetY() + y, Screen.getOffsetX() + x + 2, Screen.getOffsetY() + y + h);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + 2 + 1, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y + 2 + 1);
        Game.graphics.drawLine(Screen.getOffsetX() + x - 2 + w - 1, Screen.getOffsetY() + y, Screen.getOffsetX() + x + w - 2 - 1, Screen.getOffsetY() + y + h);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + h - 2 - 1, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y + h - 2 - 1);

        Game.graphics.setColor(16768653);
        Game.graphics.drawLine(Screen.getOffsetX() + x + 3, Screen.getOffsetY() + y, Screen.getOffsetX() + x + 3, Screen.getOffsetY() + y + h);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + 3 + 1, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y + 3 + 1);
        Game.graphics.drawLine(Screen.getOffsetX() + x - 3 + w - 1, Screen.getOffsetY() + y, Screen.getOffsetX() + x + w - 3 - 1, Screen.getOffsetY() + y + h);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + h - 3 - 1, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y + h - 3 - 1);

        Game.graphics.setColor(12489541);
        Game.graphics.drawLine(Screen.getOffsetX() + x + 4, Screen.getOffsetY() + y, Screen.getOffsetX() + x + 4, Screen.getOffsetY() + y + h);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + 4 + 1, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y + 4 + 1);
        Game.graphics.drawLine(Screen.getOffsetX() + x - 4 + w - 1, Screen.getOffsetY() + y, Screen.getOffsetX() + x + w - 4 - 1, Screen.getOffsetY() + y + h);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + h - 4 - 1, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y + h - 4 - 1);
    }

   public static boolean purchaseItem(Graphics graphics, int itemIndex) {
      StringBuffer message = new StringBuffer();
      message.append(GameUtil.purchaseDescriptions[itemIndex]);
      System.out.println("kashfosahoifdhsaoihdoih ");
      if(GameUtil.paidFlag){
         if (itemIndex == 4) {
            message.append(GameUtil.getHelpText((byte)28));
         }else{
            message.append(GameUtil.getHelpText((byte)2));
         }
      }else{
         message.append(GameUtil.getHelpText((byte)2));
      }

      String priceText = "";
      int price;
      if (itemIndex == 11) {
         priceText = "开启剧情";
         price = 4;
      } else {
         price = 2;
         if (itemIndex == 17) {
            priceText = "购买元宝";
         } else if (itemIndex == 0) {
            priceText = "多倍经验";
         } else if (itemIndex == 1) {
            priceText = "购买金钱";
         } else if (itemIndex == 7) {
            priceText = "驾驶直升机";
         } else if (itemIndex == 15) {
            priceText = "步步高升";
         } else if (itemIndex == 8) {
            priceText = "妙手空空";
         } else if (itemIndex == 13) {
            priceText = "瞬间秒杀";
         } else if (itemIndex == 2) {
            priceText = "死亡复活";
         }
      }

      // The first confirmation may set the flag that asks for a second, final confirmation.
      if (itemIndex != 11) {
         if (!isBusy) {
            if (showConfirm(Game.graphics,"用户收到短信后，请不要回复信息。尊敬的用户，点击下一步即同意向10650000发送短信以确认购买示例精品单机游戏，费用为" + priceText + "，不含通信费。客服电话:010-55501234。",false,3,false )) {
               if (GameUtil.verifyAndMark(itemIndex)) {
                  if (isBusy) {
                     showMessage(Game.graphics, "短信发送中，请勿退出游戏", 15,2, 63, true);
                     if (showConfirm(Game.graphics,"用户收到短信后，请不要回复信息。尊敬的用户，再次点击下一步即同意向10650000发送短信以完成支付示例精品单机游戏，费用为" + price + "不含通信费。客服：4000000000.您将选择使用中国移动通信账户支付业务。",false, 3 ,true)) {
                        if (GameUtil.verifyAndMark(itemIndex)) {
                           Game.applyPurchase(itemIndex);
                           showMessage(Game.graphics, "感谢您使用您已购买成功ok键返回游戏",10,2, 20, false);
                           isBusy = false;
                           return true;
                        }
                        showMessage(Game.graphics, "购买失败，请您重新购买。", 10,2, 20, false);
                     }
                  }
               } else {
                  showMessage(Game.graphics, "购买失败，请您重新购买。",10,2, 20, false);
               }
            }
         } else if (showConfirm(Game.graphics,"用户收到短信后，请不要回复信息。尊敬的用户，再次点击下一步即同意向10650000发送短信以完成支付示例精品单机游戏，费用为" + price + "不含通信费。客服：4000000000.您将选择使用中国移动通信账户支付业务。",false, 3 ,false)) {
            if (GameUtil.verifyAndMark(itemIndex)) {
               Game.applyPurchase(itemIndex);
               showMessage(Game.graphics, "感谢您使用您已购买成功ok键返回游戏",10,2, 20, false);
               isBusy = false;
               return true;
            }
            showMessage(Game.graphics, "购买失败，请您重新购买。",10,2, 20, false);
         }
      } else if (!needsRedraw) {
         if (showConfirm(Game.graphics,"用户收到短信后，请不要回复信息。尊敬的用户，点击下一步即同意向10650000发送短信以确认购买示例精品单机游戏，费用为" + priceText +"，不含通信费。客服电话:010-55501234。",false,3,false )) {
            if (GameUtil.verifyAndMark(itemIndex)) {
               if (needsRedraw) {
                  showMessage(Game.graphics, "短信发送中，请勿退出游戏", 15,2, 63, true);
                  if (showConfirm(Game.graphics,"用户收到短信后，请不要回复信息。尊敬的用户，再次点击下一步即同意向10650000发送短信以完成支付示例精品单机游戏，费用为" + price + "不含通信费。客服：4000000000.您将选择使用中国移动通信账户支付业务。",false, 3 ,true)) {
                     if (GameUtil.verifyAndMark(itemIndex)) {
                        Game.applyPurchase(itemIndex);
                        showMessage(Game.graphics, "感谢您使用您已购买成功ok键返回游戏",10,2, 20, false);
                        needsRedraw = false;
                        return true;
                     }
                     showMessage(Game.graphics, "购买失败，请您重新购买。", 10,2, 20, false);
                  }
               }
            } else {
               showMessage(Game.graphics, "购买失败，请您重新购买。",10,2, 20, false);
            }
         }
      } else if (showConfirm(Game.graphics,"用户收到短信后，请不要回复信息。尊敬的用户，再次点击下一步即同意向10650000发送短信以完成支付示例精品单机游戏，费用为" + price + "不含通信费。客服：4000000000.您将选择使用中国移动通信账户支付业务。",false, 3 ,false)) {
         if (GameUtil.verifyAndMark(itemIndex)) {
            Game.applyPurchase(itemIndex);
            showMessage(Game.graphics, "感谢您使用您已购买成功ok键返回游戏",10,2, 20, false);
            needsRedraw = false;
            return true;
         }
         showMessage(Game.graphics, "购买失败，请您重新购买。", 10,2, 20, false);
      }

      Game.scene.refreshStage();
      return false;
   }
   public static boolean showConfirm(Graphics graphics, String message, boolean compact, int mode, boolean drawBackground) {
      if (drawBackground) {
         if (mode == 3 && backgroundImage != null) {
            renderFrames(1);
         } else {
            Game.scene.drawFrame(graphics);
         }
      }
      int panelW;
      int panelH;
      if (Screen.screenWidth > 220) {
         panelW = 176;
         panelH = 208;
      } else {
         panelW = Screen.screenWidth;
         panelH = Screen.screenHeight;
      }
      int offsetX = 0;
      int offsetY = 0;
      int textSize = 0;
      int iconSize = 0;
      int extraY = 20;
      int iconSpacing = 10;
      int panelTop = panelH / 10;
      if (Screen.screenWidth > 250) {
         extraY = 70;
         iconSpacing = 27;
         panelTop = 15;
      } else if (Screen.screenWidth > 200 & Screen.screenWidth < 250) {
         extraY = 35;
         iconSpacing = 15;
      } else if (Screen.screenWidth < 200) {
         extraY = 0;
         iconSpacing = 15;
      }
      int textWidth = panelW - 20;
      int contentHeight = panelH / 2;
      int topOffset = panelH / 8;
      graphics.setColor(0);
      graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
      graphics.setColor(0xFFFFFF);
      graphics.drawString("确定", 5, Screen.screenHeight - 20, 0);
      graphics.drawString("取消", Screen.screenWidth - GameUtil.measureText("取消") - 5, Screen.screenHeight - 20, 0);
      String[] lines = GameUtil.splitText(message, '|', textWidth - 25);
      int maxLines = contentHeight / Screen.lineHeight;
      int totalTextHeight = 0;
      boolean done = false;
      boolean result = false;
      int state = 0;

      while (!done) {
         Screen.updateInput();
         int lineShift;
         if (Screen.screenWidth > 180) {
            lineShift = -15;
         } else {
            lineShift = 35;
         }

         // Vertically centre the text block inside the content area.
         int textTop = panelTop + topOffset + (maxLines - lines.length) / 2 * Screen.lineHeight;

         for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
            String text = lines[lineIndex];
            if (compact) {
               graphics.setColor(0xFFFFFF);
               Game.screen.drawAlignedString(graphics, text, Screen.screenWidth / 2, textTop + lineIndex * Screen.lineHeight + 20 - lineShift + extraY, 17);
            } else {
               graphics.setColor(0xFFFFFF);
               Game.screen.drawAlignedString(graphics, text, Screen.screenWidth / 2, textTop + lineIndex * Screen.lineHeight + 30 - lineShift + extraY, 17);
            }
         }

         if (Screen.isSpecialPressed()) {
            result = true;
            done = true;
         } else if (Screen.isBackPressed()) {
            result = false;
            done = true;
         }

         Screen.finishFrame();
         renderer.repaintNow();
         Game.flushFrame();
      }

      return result;
   }
   
   public static void showMessage(Graphics g, String text, int delay, int mode, int duration, boolean autoClose) {
      int tick = 0;
      if (text != null) {
         if (text.length() != 0) {
            int width = 176;
            int x = (Screen.screenWidth - width) / 2;
            int i = 0;
            String[] lines = GameUtil.splitText(text, '|', width - 36);
            int height = 18 + lines.length * Screen.lineHeight;
            int y = (Screen.screenHeight - height) * 2 / 5;
            int frameCount = 0;

            if(mode == 1){
               Game.scene.drawFrame(g);
            }else if(mode == 3 && backgroundImage != null){
               renderFrames(1);
            }

            g.setColor(0);
            g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            while (true) {

               ++frameCount;
               for(i = 0; i < lines.length; ++i) {
                  g.setColor(0xFFFFFF);
                  Game.screen.drawAlignedString(g, lines[i], x + 88, y + (lines.length == 1 ? height / 2 : 10 + i * Screen.lineHeight), 17);
                  g.setColor(0xFFFFFF);
                  g.drawString("确定", 5, Screen.screenHeight - 20, 0);
               }

               ++tick;
               Screen.updateInput();
               if(autoClose){
                  if(tick < duration){
                     renderer.repaintNow();
                     Game.flushFrame();
                     continue;
                  }
                  Screen.updateInput();
                  Screen.finishFrame();
               }else if(!Screen.isActionPressed() || delay > 0 && frameCount <= 5){
                  // Wait for the action key; with a delay, ignore it during the first frames.
                  Screen.finishFrame();
                  Game.flushFrame();
                  renderer.repaintNow();
                  continue;
               }
               break;
            }
            if(autoClose){
               Game.unloadStage(2);
               Screen.finishFrame();
               Game.flushFrame();
               renderer.repaintNow();
            }
         }
      }
   }
   public static void showMessage(Graphics g, String text, int delay, int mode) {
      showMessage(g, text, delay, mode, 0, false);
   }
   public static void runMainMenu( Graphics graphics) {
      int selectedItem = 0;
      boolean done = false;
      int idleTicks = 0;
      int iconInset = 8;

      while (!done) {
         Screen.updateInput();
         idleTicks++;
         if (Screen.isActionPressed()) {
            // Every menu action skips the redraw of this frame.
            switch (titleOptions[selectedItem]) {
               case 0:
                  Game.newGame();
                  done = true;
                  continue;
               case 1:
                  if (Game.loadFromSlot()) {
                     done = true;
                  }
                  continue;
               case 2:
                  Game.openSettings();
                  continue;
               case 3:
                  showScrollingText(graphics, GameUtil.getHelpText((byte)0), false);
                  continue;
               case 4:
                  showScrollingText(graphics, GameUtil.getHelpText((byte)1), true);
                  continue;
               case 5:
                  done = GameUtil.openPlatformUrl(GameUtil.getHelpText((byte)20),true);
                  if (done) {
                     Game.exitGame();
                  }
                  continue;
               case 6:
                  if(showPrompt(Game.graphics,"是否退出游戏?")){
                     done = true;
                     Game.exitGame();
                     continue;
                  }
                  continue;
               case 8:
                  done = GameUtil.openPlatformUrl(GameUtil.getHelpText((byte)29),true);
                  continue;
               case 9:
                  done = GameUtil.openPlatformUrl(GameUtil.getHelpText((byte)21),true);
                  if (done) {
                     Game.exitGame();
                  }
                  continue;
               case 10:
                  done = GameUtil.openPlatformUrl(GameUtil.getHelpText((byte)21),true);
                  if (done) {
                     Game.exitGame();
                  }
                  continue;
               case 11:
                  done = GameUtil.openPlatformUrl(GameUtil.getHelpText((byte)22),true);
                  if (done) {
                     Game.exitGame();
                  }
                  continue;
               case 12:
                  done = GameUtil.openPlatformUrl(GameUtil.getHelpText((byte)23),true);
                  if (done) {
                     Game.exitGame();
                  }
                  continue;
               default:
                  continue;
            }
         }
         if (!Screen.isBackPressed()) {
            if (Screen.isHeld(65)) {
               idleTicks = 0;
               if (selectedItem > 0) selectedItem--;
               else selectedItem = titleOptions.length - 1;
            } else if (Screen.isHeld(20)) {
               idleTicks = 0;
               if (selectedItem < titleOptions.length - 1) selectedItem++;
               else selectedItem = 0;
            }
         }
         Screen.finishFrame();
         Image optionStrip = Game.loadImage("/ui/fengmian4.png");
         // The option strip holds 11 stacked entries.
         int width = optionStrip.getWidth();
         int height = optionStrip.getHeight() / 11;
         int xImg = Screen.screenWidth / 2;
         int yImg = Screen.screenHeight - height;
      
         Image cover = Game.loadImage("/ui/fengmian1.png");

         graphics.setColor(0);
         graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
         renderer.drawImageTransformed(cover, Screen.screenWidth / 2, Screen.screenHeight / 2, 0, 3);
         iconImages.setAnim(0, false);
         iconImages.posX = xImg + 58 + iconInset;
         iconImages.posY = yImg + iconInset;
         iconImages.draw(Game.graphics, 0, 0);
         iconImages.tickAnim();
         iconImages.setAnim(0, false);
         iconImages.posX = xImg - 44 - iconInset;
         iconImages.posY = yImg + iconInset;
         iconImages.draw(Game.graphics, 0, 0);
         iconImages.tickAnim();

         renderer.drawImageRegion(optionStrip, 0, 1 + titleOptions[selectedItem] * height, width, height, 0, 7 + xImg, yImg, 3);

         renderer.repaintNow();
         Game.flushFrame();
      }
      Game.unloadStage(0);
      Game.unloadStage(2);
   }
   public static int selectRecord(boolean isLoad, boolean[] isEmpty, String[] headers, String[] names){
      String[] options = new String[headers.length];
      String[] details = new String[headers.length];

      for (int i = 0; i < headers.length; i++) {
         options[i] = names[i];
         details[i] =  headers[i];
      }

      int index = Game.lastRecordIndex;

      Graphics g = Game.graphics;
      while (true) {
         index = runListWithDetails(Game.graphics, index, (isLoad ? "读取" : "保存") + "记录", options, details, true);
         if (index < 0) {
            return index;
         }
         if (isEmpty[index]) {
            if(isLoad){
               showMessage(g,"当前记录为空",10,0);
               continue;
            }
         } else if (!isLoad && !showPrompt(g,"是否覆盖当前记录？")) {
            continue;
         }
         return index;
      }
   }

    public static boolean showArchiveMenu(Graphics graphics, GameScene scene) {
        int selected = 0;
        int scrollStart = 0;
        int maxVisible = DialogUi.menuLabels.length;
        boolean done = false;
        int repeatDelay = 0;

        while (!done) {
            Screen.updateInput();
            repeatDelay++;

            if (Screen.isSpecialPressed()) {
                switch (selected) {
                case 0:
                    if (Game.saveToSlot(1) > -1) {
                        showMessage(graphics, "存档完成!", 10, 0);
                    } else {
                        showMessage(graphics, "放弃存档!", 10, 0);
                    }
                    break;
                case 1:
                    if (Game.loadFromSlot()) {
                        Game.closeScene();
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
                        Game.changeScene(0, -1, -1, -1);
                        done = true;
                    }
                    break;
                default:
                    break;
                }
                Game.scene.refreshStage();
            } else {
                if (Screen.isBackPressed()) {
                    done = true;
                    continue;
                }
                if (Screen.isHeld(1)) {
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
                } else if (Screen.isHeld(16)) {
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
            drawButton(graphics, Screen.getOffsetX(), Screen.screenHeight - Screen.getOffsetY(), Screen.screenWidth
                    - Screen.getOffsetX() * 2, 0, true, true, false);
            Screen.finishFrame();
            DialogUi.renderer.repaintNow();
            Game.flushFrame();
        }

        return false;
    }

    public static void showMusicToggle(Graphics graphics) {
        boolean done = false;

        while (!done) {
            Screen.updateInput();

            showPrompt(graphics, "是否开启音乐");

            if (Screen.isSpecialPressed()) {
                // enable music
                GameUtil.musicOn = true;
                GameUtil.playMusic(GameUtil.currentMusicId, GameUtil.musicLoop);
                done = true;
            } else if (Screen.isBackPressed()) {
                // disable music
                GameUtil.musicOn = false;
                GameUtil.stopMusic();
                done = true;
            }

            Screen.finishFrame();
            DialogUi.renderer.repaintNow();
            Game.flushFrame();
        }
    }

    public static void showPurchaseMenu(Graphics graphics, GameScene scene, int type) {
        int selected = 0;
        int scrollStart = 0;
        int maxVisible = DialogUi.itemCategoryNames.length;
        boolean done = false;
        int cooldown = 0;

        while (!done) {
            scene.drawFrame(graphics);
            Screen.updateInput();
            cooldown++;

            if (Screen.isSpecialPressed()) {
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
                Game.scene.refreshStage();
            } else {
                if (Screen.isBackPressed()) {
                    done = true;
                    continue;
                }
                if (Screen.isHeld(1)) {
                    if (selected > 0) {
                        selected--;
                        if (selected < scrollStart) {
                            scrollStart--;
                        }
                        cooldown = 0;
                    }
                } else if (Screen.isHeld(16)) {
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

            Game.scene.drawFrame(graphics);
            drawPlainPanel(graphics);
            drawItemList(graphics, selected, scrollStart, maxVisible, cooldown++);
            drawButton(graphics, Screen.getOffsetX(), Screen.screenHeight - Screen.getOffsetY(), Screen.screenWidth
                    - Screen.getOffsetX() * 2, 0, true, true, false);

            Screen.finishFrame();
            DialogUi.renderer.repaintNow();
            Game.flushFrame();
        }
    }

    public static void drawRowPanel(Graphics graphics, int left, int top, int width, int height) {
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
        graphics.drawLine(x, y + 1, x, y + height - 2);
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
            DialogUi.renderer.drawImageTransformed(rowImage, Screen.getOffsetX() + 38, Screen.getOffsetY() + 52 + i * 25, Screen
                    .combineFlags(true, false), 0);
            DialogUi.renderer.drawImageTransformed(rowImage, Screen.getOffsetX() + 38 + rowImage.getWidth(), Screen
                    .getOffsetY()
                    + 52 + i * 25, Screen.combineFlags(false, false), 0);

            DialogUi.renderer.drawImageRegion(labelsImage, 0, i * labelsImage.getHeight() / 6, labelsImage
                    .getWidth(), labelsImage.getHeight() / 6, 0, Screen.getOffsetX() + 70, Screen.getOffsetY() + 58 + i
                    * 25, 0);

            if (i == selectedIndex) {
                DialogUi.renderer.drawImageTransformed(selectionImage, Screen.getOffsetX() + 21, Screen.getOffsetY() + 54 + i * 25,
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

        Image labelStrip = Game.loadImage("/ui/jifeidian.png");
        Image arrowImage = Game.loadImage("/ui/m36.png");
        Image selectionImage = Game.loadImage("/ui/m26.png");
        Image titleImage = Game.loadImage("/ui/m74.png");

        DialogUi.renderer.drawImageRegion(titleImage, 0, 0, titleImage.getWidth(),
                titleImage.getHeight() / 2, 0, Screen.getOffsetX() + 55, Screen.getOffsetY() + 2, 0);

        // Upper halves of the scroll arrows
        DialogUi.renderer.drawImageRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage
                .getHeight() / 2, Screen.combineFlags(false, false), Screen.getOffsetX() + 137, Screen.getOffsetY() + 50, 0);
        DialogUi.renderer.drawImageRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage
                .getHeight() / 2, Screen.combineFlags(false, true), Screen.getOffsetX() + 137, Screen.getOffsetY() + 108, 0);

        Image highlightBoxImage = Game.loadImage("/ui/m33.png");
        DialogUi.renderer.drawImageTransformed(highlightBoxImage, Screen.getOffsetX() + 28, Screen.getOffsetY() + 52 + 69, 0, 0);

        // Draw option boxes, the scroll thumb and the cursor
        for (int i = 0; i < 3; i++) {
            Image optionBoxImage = Game.loadImage("/ui/m31.png");
            DialogUi.renderer.drawImageTransformed(optionBoxImage, Screen.getOffsetX() + 28, Screen.getOffsetY() + 50 + i
                    * optionBoxImage.getHeight(), 0, 0);
            DialogUi.renderer.drawImageRegion(arrowImage, 0, arrowImage.getHeight() / 2, arrowImage
                    .getWidth(), arrowImage.getHeight() / 2, Screen.combineFlags(false, false), Screen
                    .getOffsetX()
                    + 137, Screen.getOffsetY() + 50 + arrowImage.getHeight() / 2 + selectedIndex * 28 / 3, 0);
            if (startIndex == 0) {
                DialogUi.renderer.drawImageTransformed(selectionImage, Screen.getOffsetX() + 20, Screen
                        .getOffsetY()
                        + 60 + selectedIndex * 24 - 2, 0, 0);
            } else {
                DialogUi.renderer.drawImageTransformed(selectionImage, Screen.getOffsetX() + 20, Screen
                        .getOffsetY()
                        + 60 + (selectedIndex - startIndex) * 24 - 2, 0, 0);
            }
        }

        // Draw selection labels and text
        int textPage = frameIndex++ / 2;
        for (int row = 0; row < 3; row++) {
            if (startIndex + row < visibleCount) {
                DialogUi.renderer.drawImageRegion(labelStrip, 0, (startIndex + row) * labelStrip
                        .getHeight()
                        / visibleCount, labelStrip.getWidth(), labelStrip.getHeight()
                        / visibleCount, 0, Screen.getOffsetX() + 59, Screen.getOffsetY()
                        + (Screen.getViewHeight() - (visibleCount * 20 - 3)) / 2
                        + row * 24 + 3 - 5, 0);
            }
        }
        String[] descriptionLines = GameUtil.splitText(Game.messageTexts[selectedIndex], '|', 56);
        drawScrollList(graphics, textPage++, descriptionLines, Screen.getOffsetX() + 35,
                Screen.getOffsetY() + 130, 100, 40, 153713, 14935011);
    }

    private static void loadMateList() {
        mateList = new Hero[Game.party.memberCount];
        System.out.println(new StringBuffer().append("mateList : ").append(mateList).toString());
        for (int i = 0; i < mateList.length; i++) {
            mateList[i] = Game.party.members[i];
        }
    }

    public static void releaseMates() {
        GameUtil.storeMates(mateList);
        mateList = null;
        Game.unloadStage(2);
    }

    public static void showMainMenu(Graphics graphics, GameScene scene) {
        loadMateList();
        int selectedTab = 0;
        boolean done = false;
        while (!done) {
            Screen.updateInput();
            menuOffsetX = 0;
            menuOffsetY = 0;
            drawCurrentScene(graphics);
            drawTabs(graphics, null, selectedTab);
            if (Screen.isBackPressed()) {
                done = true;
            }
            if (Screen.isSpecialPressed()) {
                // the last tab closes the menu
                if (selectedTab == 6) {
                    done = true;
                }
                openTab(selectedTab);
            } else if (Screen.isPressed(1)) {
                selectedTab = GameUtil.wrapIndex(selectedTab - 1, 0, 6);
            } else if (Screen.isPressed(16)) {
                selectedTab = GameUtil.wrapIndex(selectedTab + 1, 0, 6);
            }
            Screen.finishFrame();
            DialogUi.renderer.repaintNow();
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
            if (Game.variables[0] < Game.timeThreshold1) {
                showMessage(Game.graphics, "\u65f6\u673a\u5c1a\u672a\u6210\u719f", 10, 0);
                break;
            }
            runOfficeUpgrade(Game.graphics, tab);
            break;
        case 3:
            if (Game.variables[0] < Game.timeThreshold3) {
                showMessage(Game.graphics, "\u65f6\u673a\u5c1a\u672a\u6210\u719f", 10, 0);
                break;
            }
            runGunUpgradeMenu(Game.graphics, tab);
            break;
        case 4:
            if (Game.variables[0] < Game.timeThreshold2) {
                showMessage(Game.graphics, "\u65f6\u673a\u5c1a\u672a\u6210\u719f", 10, 0);
                break;
            }
            runSkillUpgradeMenu(Game.graphics, tab);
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
        if (scene != null && scene.tileLayer != null && scene.chunks != null) {
            if (refresh) {
                scene.tileLayer.prepare();
            }
            scene.drawFrame(graphics);
        }
    }

    private static boolean runBagScreen(Graphics graphics, int panelIndex) {
        int visibleItems = 2;
        int itemCapacity = 15;
        int focusLevel = 0;
        int selectedCharacter = 0;
        int selectedSlot = 0;
        int secondarySelection = 0;
        int lineOffset = 0;
        // 1 = equip, 2 = replace
        int equipMode = 0;
        int chosenItem = -1;
        boolean done = false;

        while (!done) {
            Game.party.members[selectedCharacter].refreshStats();
            Hero currentHero = Game.party.members[selectedCharacter];

            Game.scene.drawFrame(graphics);
            drawPanelFrame(graphics, panelIndex);
            drawCharacterTabs(graphics, selectedCharacter);
            drawEquipmentPanel(graphics, selectedSlot, selectedCharacter);
            drawMemberStats(graphics, selectedCharacter);
            drawButton(graphics, Screen.getOffsetX(), Screen.screenHeight - Screen.getOffsetY(), Screen.screenWidth
                    - Screen.getOffsetX() * 2, 0, true, true, false);
            Screen.updateInput();

            if (Screen.isSpecialPressed()) {
                if (focusLevel < 1) {
                    focusLevel++;
                } else if (focusLevel == 1) {
                    switch (showItemMenu(graphics, currentHero, selectedSlot)) {
                    case 1:
                        equipMode = 1;
                        focusLevel++;
                        break;
                    case 2:
                        equipMode = 2;
                        focusLevel++;
                        break;
                    case 3:
                        currentHero.equipItem(selectedSlot, null);
                        break;
                    default:
                        break;
                    }
                } else if (focusLevel == 2) {
                    Item[] items = Game.party.getEquipmentBySlotAndType(new int[] { selectedSlot },
                            selectedCharacter);

                    if (chosenItem != -1 & selectedSlot != -1) {
                        if (currentHero.getEquipped(selectedSlot) != null) {
                            if (equipMode == 1) {
                                if (currentHero.equipItem(items[chosenItem].itemSlot, items[chosenItem]) != null) {
                                    showMessage(graphics, "装备了" + items[chosenItem].name, 10, 2);
                                    focusLevel--;
                                } else {
                                    showMessage(graphics, "暂时不能使用", 10, 2);
                                    focusLevel--;
                                }
                            }

                            if (equipMode == 2) {
                                if (currentHero.equipItem(items[chosenItem].itemSlot, items[chosenItem]) != null) {
                                    showMessage(graphics, "替换成" + items[chosenItem].name, 10, 2);
                                    focusLevel--;
                                } else {
                                    showMessage(graphics, "暂时不能使用", 10, 2);
                                    focusLevel--;
                                }
                            }
                        } else {
                            if (equipMode == 1) {
                                Item[] freshItems = Game.party.getEquipmentBySlotAndType(new int[] { selectedSlot },
                                        selectedCharacter);
                                if (currentHero.equipItem(freshItems[chosenItem].itemSlot, freshItems[chosenItem]) != null) {
                                    showMessage(graphics, "装备了" + freshItems[chosenItem].name, 10, 2);
                                    focusLevel--;
                                } else {
                                    showMessage(graphics, "暂时不能使用", 10, 2);
                                    focusLevel--;
                                }
                            }

                            if (equipMode == 2) {
                                focusLevel--;
                            }
                        }
                    }
                }
            } else if (Screen.isBackPressed()) {
                if (focusLevel != 0) {
                    focusLevel--;
                } else {
                    done = true;
                }
            }

            // Handle directional key navigation
            switch (focusLevel) {
            case 0:
                // Character selection
                if (Screen.isHeld(64)) {
                    if (mateList.length > 3) {
                        selectedCharacter = GameUtil
                                .wrapIndex(selectedCharacter - 1, 0, mateList.length - 1 - 1);
                    } else if (mateList.length == 3) {
                        selectedCharacter = GameUtil.wrapIndex(selectedCharacter - 1, 0, mateList.length
                                - 1 - 1);
                    } else {
                        selectedCharacter = GameUtil.wrapIndex(selectedCharacter - 1, 0, mateList.length
                                - 1);
                    }
                } else if (Screen.isHeld(4)) {
                    if (mateList.length > 3) {
                        selectedCharacter = GameUtil
                                .wrapIndex(selectedCharacter + 1, 0, mateList.length - 1 - 1);
                    } else if (mateList.length == 3) {
                        selectedCharacter = GameUtil.wrapIndex(selectedCharacter - 1, 0, mateList.length
                                - 1 - 1);
                    } else {
                        selectedCharacter = GameUtil.wrapIndex(selectedCharacter + 1, 0, mateList.length
                                - 1);
                    }
                }
                break;
            case 1:
                // Equipment slot selection on a 2x2 grid
                if (Screen.isHeld(64)) {
                    if (selectedSlot >= 2) {
                        selectedSlot = selectedSlot - 2;
                        Screen.finishFrame();
                    }
                } else if (Screen.isHeld(4)) {
                    if (selectedSlot < 2) {
                        selectedSlot = selectedSlot + 2;
                    }
                } else if (Screen.isHeld(1)) {
                    if (selectedSlot == 1 || selectedSlot == 3) {
                        selectedSlot--;
                    }
                } else if (Screen.isHeld(16) && (selectedSlot == 0 || selectedSlot == 2)) {
                    selectedSlot++;
                }
                int lineOffsetForSlot = drawSlotAt(graphics, selectedSlot);
                drawItemPanel(currentHero.getEquipped(selectedSlot), false, Screen.getOffsetY()
                        + lineOffsetForSlot);
                break;
            case 2:
                // Item list selection
                if (Screen.isHeld(64)) {
                    if (secondarySelection > 0) {
                        secondarySelection--;
                    }
                } else if (Screen.isHeld(4)) {
                    if (secondarySelection < 3) {
                        secondarySelection++;
                    }
                } else if (Screen.isHeld(1)) {
                    if (lineOffset > 0) {
                        lineOffset--;
                    }
                    if (lineOffset >= 1) {
                        visibleItems--;
                    }
                } else if (Screen.isHeld(16)) {
                    if (lineOffset < itemCapacity - 1) {
                        lineOffset++;
                    }
                    if (lineOffset > 1 & visibleItems < itemCapacity) {
                        visibleItems++;
                    }
                }

                chosenItem = drawEquipGrid(graphics, secondarySelection, lineOffset, visibleItems,
                        currentHero, equipMode, selectedCharacter, selectedSlot);
                break;
            default:
                break;
            }
            Screen.finishFrame();
            DialogUi.renderer.repaintNow();
            Game.flushFrame();
        }

        return false;
    }

    private static void drawCurrentUnit(Graphics g) {
        if (currentPanel != null) {
            currentPanel.mainSprite.draw(g, 0, 0);
        }
    }

    private static void drawMemberStats(Graphics g, int memberIndex) {
        int[] current = new int[]{Game.party.members[memberIndex].level, Game.party.members[memberIndex].baseY + Game.party.members[memberIndex].bonusDefense, Game.party.members[memberIndex].baseX, Game.party.members[memberIndex].baseZ,
                Game.party.members[memberIndex].baseSpirit / 100, Game.party.members[memberIndex].baseDepth / 100, Game.party.members[memberIndex].hp, Game.party.members[memberIndex].mp,
                Game.party.members[memberIndex].exp};
        int[] maximum = new int[]{Game.party.members[memberIndex].level, Game.party.members[memberIndex].baseY + Game.party.members[memberIndex].bonusDefense, Game.party.members[memberIndex].baseX, Game.party.members[memberIndex].baseZ,
                Game.party.members[memberIndex].spirit / 100, Game.party.members[memberIndex].luck / 100, Game.party.members[memberIndex].maxHp, Game.party.members[memberIndex].maxMp,
                Game.party.members[memberIndex].exp};
        // the bar image holds three stacked bars: hp, mp and experience
        Image bars = Game.loadImage("/ui/m22.png");
        Image icon = Game.loadImage("/ui/m16.png");
        renderer.drawImageTransformed(icon, Screen.getOffsetX() + 19, Screen.getOffsetY() + 122, Screen.combineFlags(false, false), 0);
        icon = Game.loadImage("/ui/m13.png");
        renderer.drawImageRegion(icon, 0, 0, icon.getWidth(), icon.getHeight(), Screen.combineFlags(false, false), Screen.getOffsetX() + 64, Screen.getOffsetY() + 123, 0);
        renderer.drawImageRegion(bars, 0, 0, bars.getWidth() * current[6] / maximum[6], bars.getHeight() / 3, Screen.combineFlags(false, false), Screen.getOffsetX() + 67,
                Screen.getOffsetY() + 128, 0);
        drawDigits(g, 2, 0, loadBytes(String.valueOf(new StringBuffer().append(current[6]).append("/").append(maximum[6]).toString())),
                Screen.getOffsetX() + 120, Screen.getOffsetY() + 129, 2);
        icon = Game.loadImage("/ui/m18.png");
        renderer.drawImageTransformed(icon, Screen.getOffsetX() + 19, Screen.getOffsetY() + 141, Screen.combineFlags(false, false), 0);
        icon = Game.loadImage("/ui/m13.png");
        renderer.drawImageRegion(icon, 0, 0, icon.getWidth(), icon.getHeight(), Screen.combineFlags(false, false), Screen.getOffsetX() + 64, Screen.getOffsetY() + 142, 0);
        renderer.drawImageRegion(bars, 0, 1 * bars.getHeight() / 3, bars.getWidth() * current[7] / maximum[7], bars.getHeight() / 3, Screen.combineFlags(false, false),
                Screen.getOffsetX() + 67, Screen.getOffsetY() + 147, 0);
        drawDigits(g, 2, 0, loadBytes(String.valueOf(new StringBuffer().append(current[7]).append("/").append(maximum[7]).toString())),
                Screen.getOffsetX() + 120, Screen.getOffsetY() + 148, 2);
        icon = Game.loadImage("/ui/m19.png");
        renderer.drawImageTransformed(icon, Screen.getOffsetX() + 19, Screen.getOffsetY() + 161, Screen.combineFlags(false, false), 0);
        icon = Game.loadImage("/ui/m13.png");
        renderer.drawImageRegion(icon, 0, 0, icon.getWidth(), icon.getHeight(), Screen.combineFlags(false, false), Screen.getOffsetX() + 64, Screen.getOffsetY() + 161, 0);
        renderer.drawImageRegion(bars, 0, 2 * bars.getHeight() / 3, bars.getWidth() * current[8] / Game.expTable[current[0]], bars.getHeight() / 3, Screen.combineFlags(false, false),
                Screen.getOffsetX() + 67, Screen.getOffsetY() + 166, 0);
        drawDigits(g, 2, 0,
                loadBytes(String.valueOf(new StringBuffer().append(current[8]).append("/").append(Game.expTable[current[0]]).toString())),
                Screen.getOffsetX() + 120, Screen.getOffsetY() + 167, 2);
        icon = Game.loadImage("/ui/m24.png");
        for (int row = 0; row < 6; ++row) {
            renderer.drawImageRegion(icon, 0, row * icon.getHeight() / 15, icon.getWidth(), icon.getHeight() / 15, 0, Screen.getOffsetX() + 107,
                        Screen.getOffsetY() + 35 + row * 14, 0);
            drawDigits(g, 2, 0, loadBytes(String.valueOf(current[row])), Screen.getOffsetX() + 141, Screen.getOffsetY() + 37 + 14 * row, 2);
        }
    }

    private static int drawEquipGrid(Graphics g, int column, int row, int scrollPos, Hero hero, int equipMode, int memberIndex, int slot) {
        byte codeMode = 0;
        if (Screen.supportsAlpha) {
            fillColorRect(Screen.getOffsetX() + 15, Screen.getOffsetY() + 121, 150, 57, -870556751);
        } else {
            g.setColor(1858481);
            g.fillRect(Screen.getOffsetX() + 15, Screen.getOffsetY() + 121, 150, 57);
        }

        Image corner = Game.loadImage("/ui/m41.png");
        renderer.drawImageTransformed(corner, Screen.getOffsetX() + 15, Screen.getOffsetY() + 121, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(corner, Screen.getOffsetX() + 159, Screen.getOffsetY() + 121, Screen.combineFlags(false, false), 0);
        renderer.drawImageTransformed(corner, Screen.getOffsetX() + 15, Screen.getOffsetY() + 172, Screen.combineFlags(true, true), 0);
        renderer.drawImageTransformed(corner, Screen.getOffsetX() + 159, Screen.getOffsetY() + 172, Screen.combineFlags(false, true), 0);
        g.setColor(11728467);
        g.drawLine(Screen.getOffsetX() + 15, Screen.getOffsetY() + 121, Screen.getOffsetX() + 15, Screen.getOffsetY() + 172 + 6);
        g.drawLine(Screen.getOffsetX() + 15, Screen.getOffsetY() + 121, Screen.getOffsetX() + 159 + 6, Screen.getOffsetY() + 121);
        g.drawLine(Screen.getOffsetX() + 15, Screen.getOffsetY() + 172 + 6, Screen.getOffsetX() + 158 + 6, Screen.getOffsetY() + 172 + 6);
        g.drawLine(Screen.getOffsetX() + 159 + 6, Screen.getOffsetY() + 121, Screen.getOffsetX() + 159 + 6, Screen.getOffsetY() + 172 + 6);
        g.setColor(2218181);
        g.fillRect(Screen.getOffsetX() + 18, Screen.getOffsetY() + 128, 18, 40);
        g.setColor(16774983);
        g.drawLine(Screen.getOffsetX() + 18, Screen.getOffsetY() + 128, Screen.getOffsetX() + 18, Screen.getOffsetY() + 168);
        g.drawLine(Screen.getOffsetX() + 18, Screen.getOffsetY() + 128, Screen.getOffsetX() + 35, Screen.getOffsetY() + 128);
        g.drawLine(Screen.getOffsetX() + 18, Screen.getOffsetY() + 168, Screen.getOffsetX() + 35, Screen.getOffsetY() + 168);
        g.drawLine(Screen.getOffsetX() + 35, Screen.getOffsetY() + 128, Screen.getOffsetX() + 35, Screen.getOffsetY() + 168);
        Image image = Game.loadImage("/ui/m41.png");
        renderer.drawImageTransformed(image, Screen.getOffsetX() + 18, Screen.getOffsetY() + 128, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(image, Screen.getOffsetX() + 30, Screen.getOffsetY() + 128, Screen.combineFlags(false, false), 0);
        renderer.drawImageTransformed(image, Screen.getOffsetX() + 18, Screen.getOffsetY() + 163, Screen.combineFlags(true, true), 0);
        renderer.drawImageTransformed(image, Screen.getOffsetX() + 30, Screen.getOffsetY() + 163, Screen.combineFlags(false, true), 0);
        image = Game.loadImage("/ui/t29.png");
        renderer.drawImageRegion(image, image.getWidth() / 4 * slot, 0, image.getWidth() / 4, image.getHeight(), 0, Screen.getOffsetX() + 21,
                Screen.getOffsetY() + 137, 0);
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
        renderer.drawImageRegion(image, 0, 0, image.getWidth(), image.getHeight() / 2, Screen.combineFlags(false, false), Screen.getOffsetX() + 152, Screen.getOffsetY() + 124, 0);
        renderer.drawImageRegion(image, 0, 0, image.getWidth(), image.getHeight() / 2, Screen.combineFlags(false, true), Screen.getOffsetX() + 152, Screen.getOffsetY() + 164, 0);
        renderer.drawImageRegion(image, 0, image.getHeight() / 2, image.getWidth(), image.getHeight() / 2, Screen.combineFlags(false, false),
                Screen.getOffsetX() + 152, Screen.getOffsetY() + 134 + 20 * row / 15, 0);
        g.setColor(23177);
        g.drawLine(Screen.getOffsetX() + 152, Screen.getOffsetY() + 136, Screen.getOffsetX() + 152, Screen.getOffsetY() + 163);
        g.drawLine(Screen.getOffsetX() + 162, Screen.getOffsetY() + 136, Screen.getOffsetX() + 162, Screen.getOffsetY() + 163);
        Item[] items = Game.party.getEquipmentBySlotAndType(new int[]{slot}, memberIndex);
        byte[] codes = new byte[items.length];
        int selected = -1;
        for (int index = 0; index < items.length; ++index) {
            codes[index] = getItemCode(codeMode, items[index]);
            boolean visible = index / 4 - firstRow < 2 & index / 4 - firstRow >= 0;
            if (visible) {
                drawItemIconWithCount(0, Screen.getOffsetX() + 43 + index % 4 * 28, Screen.getOffsetY() + 128 + (index / 4 - firstRow) * 27, items[index]);
            }

            drawSlotBox(40 + column * 28, 128 + viewRow * 27, true);
            if (index % 4 == column & index / 4 == viewRow + firstRow) {
                drawItemPanel(items[index], true, Screen.getOffsetY() + 119 + (index / 4 - firstRow) * 28);
                selected = index;
            }
        }

        return selected;
    }

    private static void drawPanelFrame(Graphics g, int titleIndex) {
        g.setColor(14928951);
        g.fillRect(Screen.getOffsetX() + 4, Screen.getOffsetY() + 21, Screen.getViewWidth() - 8, Screen.getViewHeight() - 21);
        Image titles = Game.loadImage("/ui/m67.png");
        Image banner = Game.loadImage("/ui/m2.png");
        Image side = Game.loadImage("/ui/m6.png");
        renderer.drawImageTransformed(side, Screen.getOffsetX(), Screen.getOffsetY() + 12, 0, 0);
        renderer.drawImageTransformed(side, Screen.getOffsetX() + 132, Screen.getOffsetY() + 12, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(banner, Screen.getOffsetX() + 32, Screen.getOffsetY() + 1, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(banner, Screen.getOffsetX() + 32 + banner.getWidth(), Screen.getOffsetY() + 1, 0, 0);
        renderer.drawImageRegion(titles, 0, titleIndex * titles.getHeight() / 7, titles.getWidth(), titles.getHeight() / 7, 0, Screen.screenWidth / 2 + 2 - titles.getWidth() / 2,
                Screen.getOffsetY(), 0);
        banner = Game.loadImage("/ui/m20.png");
        renderer.drawImageTransformed(banner, Screen.getOffsetX() + 8, Screen.getOffsetY() + 30, 0, 0);
        renderer.drawImageTransformed(banner, Screen.getOffsetX() + 8 + banner.getWidth(), Screen.getOffsetY() + 30, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(banner, Screen.getOffsetX() + 8, Screen.getOffsetY() + 30 + banner.getHeight(), Screen.combineFlags(false, true), 0);
        renderer.drawImageTransformed(banner, Screen.getOffsetX() + 8 + banner.getWidth(), Screen.getOffsetY() + 30 + banner.getHeight(), Screen.combineFlags(true, true), 0);
        titles = Game.loadImage("/ui/m1.png");
        renderer.drawImageTransformed(titles, Screen.getOffsetX() - 13, Screen.getOffsetY() + 177, 0, 0);
        renderer.drawImageTransformed(titles, Screen.getOffsetX() + 157, Screen.getOffsetY() + 177, Screen.combineFlags(true, false), 0);
    }

    private static void drawPanelFrameFilled(Graphics g, int titleIndex) {
        g.setColor(14928951);
        g.fillRect(Screen.getOffsetX() + 4, Screen.getOffsetY() + 21, Screen.getViewWidth() - 8, Screen.getViewHeight() - 21);
        Image titles = Game.loadImage("/ui/m67.png");
        Image banner = Game.loadImage("/ui/m2.png");
        Image side = Game.loadImage("/ui/m6.png");
        renderer.drawImageTransformed(side, Screen.getOffsetX(), Screen.getOffsetY() + 12, 0, 0);
        renderer.drawImageTransformed(side, Screen.getOffsetX() + 132, Screen.getOffsetY() + 12, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(banner, Screen.getOffsetX() + 32, Screen.getOffsetY() + 1, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(banner, Screen.getOffsetX() + 32 + banner.getWidth(), Screen.getOffsetY() + 1, 0, 0);
        renderer
                .drawImageRegion(titles, 0, titleIndex * titles.getHeight() / 7, titles.getWidth(), titles.getHeight() / 7, 0, Screen.screenWidth / 2 + 2 - titles.getWidth() / 2, Screen.getOffsetY(), 0);
        g.setColor(16306820);
        g.fillRect(Screen.getOffsetX() + 8, Screen.getOffsetY() + 30, Screen.getViewWidth() - 18, Screen.getViewHeight() - 38);
        banner = Game.loadImage("/ui/m20.png");
        renderer.drawImageTransformed(banner, Screen.getOffsetX() + 8, Screen.getOffsetY() + 30, 0, 0);
        renderer.drawImageTransformed(banner, Screen.getOffsetX() + 8 + banner.getWidth(), Screen.getOffsetY() + 30, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(banner, Screen.getOffsetX() + 8, Screen.getOffsetY() + 30 + banner.getHeight(), Screen.combineFlags(false, true), 0);
        renderer.drawImageTransformed(banner, Screen.getOffsetX() + 8 + banner.getWidth(), Screen.getOffsetY() + 30 + banner.getHeight(), Screen.combineFlags(true, true), 0);
        drawSlotBackground(Game.graphics);
        titles = Game.loadImage("/ui/m1.png");
        renderer.drawImageTransformed(titles, Screen.getOffsetX() - 13, Screen.getOffsetY() + 177, 0, 0);
        renderer.drawImageTransformed(titles, Screen.getOffsetX() + 157, Screen.getOffsetY() + 177, Screen.combineFlags(true, false), 0);
    }

    private static void drawPlainPanel(Graphics g) {
        g.setColor(14928951);
        g.fillRect(Screen.getOffsetX() + 4, Screen.getOffsetY() + 21, Screen.getViewWidth() - 8, Screen.getViewHeight() - 21);
        Image banner = Game.loadImage("/ui/m2.png");
        Image side = Game.loadImage("/ui/m6.png");
        Image frame = Game.loadImage("/ui/m20.png");
        renderer.drawImageTransformed(side, Screen.getOffsetX(), Screen.getOffsetY() + 12, 0, 0);
        renderer.drawImageTransformed(side, Screen.getOffsetX() + 132, Screen.getOffsetY() + 12, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(banner, Screen.getOffsetX() + 32, Screen.getOffsetY() + 1, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(banner, Screen.getOffsetX() + 32 + banner.getWidth(), Screen.getOffsetY() + 1, 0, 0);
        renderer.drawImageTransformed(frame, Screen.getOffsetX() + 8, Screen.getOffsetY() + 30, 0, 0);
        renderer.drawImageTransformed(frame, Screen.getOffsetX() + 8 + frame.getWidth(), Screen.getOffsetY() + 30, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(frame, Screen.getOffsetX() + 8, Screen.getOffsetY() + 30 + frame.getHeight(), Screen.combineFlags(false, true), 0);
        renderer.drawImageTransformed(frame, Screen.getOffsetX() + 8 + frame.getWidth(), Screen.getOffsetY() + 30 + frame.getHeight(), Screen.combineFlags(true, true), 0);
        banner = Game.loadImage("/ui/m1.png");
        renderer.drawImageTransformed(banner, Screen.getOffsetX() - 13, Screen.getOffsetY() + 177, 0, 0);
        renderer.drawImageTransformed(banner, Screen.getOffsetX() + 157, Screen.getOffsetY() + 177, Screen.combineFlags(true, false), 0);
    }

    private static void drawCharacterTabs(Graphics g, int character) {
        Image arrow = Game.loadImage("/ui/m14.png");
        Image image = Game.loadImage("/ui/m23.png");
        renderer.drawImageTransformed(image, Screen.getOffsetX() + 18, Screen.getOffsetY() + 33, 0, 0);
        if (character == 0) {
            characterTab1.setAnim(1, false);
            characterTab1.posX = Screen.getOffsetX() + 55;
            characterTab1.posY = Screen.getOffsetY() + 93;
            characterTab1.draw(Game.graphics, 0, 0);
            characterTab1.tickAnim();
        } else if (character == 1) {
            characterTab2.setAnim(1, false);
            characterTab2.posX = Screen.getOffsetX() + 55;
            characterTab2.posY = Screen.getOffsetY() + 93;
            characterTab2.draw(Game.graphics, 0, 0);
            characterTab2.tickAnim();
        } else {
            characterTab3.setAnim(1, false);
            characterTab3.posX = Screen.getOffsetX() + 55;
            characterTab3.posY = Screen.getOffsetY() + 93;
            characterTab3.draw(Game.graphics, 0, 0);
            characterTab3.tickAnim();
        }

        image = Game.loadImage("/ui/m15.png");
        renderer.drawImageTransformed(image, Screen.getOffsetX() + 25, Screen.getOffsetY() + 102, Screen.combineFlags(false, false), 0);
        renderer.drawImageTransformed(image, Screen.getOffsetX() + 25 + image.getWidth(), Screen.getOffsetY() + 102, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(arrow, Screen.getOffsetX() + 28 - arrow.getWidth(), Screen.getOffsetY() + 106, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(arrow, Screen.getOffsetX() + 82, Screen.getOffsetY() + 106, Screen.combineFlags(false, false), 0);
        arrow = Game.loadImage("/ui/w6.png");

        for (int index = 0; index < mateList.length; ++index) {
            if (index == character) {
                renderer.drawImageRegion(arrow, 0, index * arrow.getHeight() / 5, arrow.getWidth(), arrow.getHeight() / 5, 0, Screen.getOffsetX() + 37,
                        Screen.getOffsetY() + 105, 0);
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
        Hero hero = mateList[heroIndex];
        int[][] positions = new int[][]{{10, 46}, {10, 75}, {80, 46}, {80, 75}};
        drawSlotBox(positions[0][0], positions[0][1], false);
        drawSlotBox(positions[1][0], positions[1][1], false);
        drawSlotBox(positions[2][0], positions[2][1], false);
        drawSlotBox(positions[3][0], positions[3][1], false);
        Item[] slots = new Item[16];

        for (int index = 0; index < slots.length; ++index) {
            Item item = hero.getEquipped(index);
            if (item != null) {
                drawItemIcon(0, Screen.getOffsetX() + positions[item.itemSlot][0] + 3, Screen.getOffsetY() + positions[item.itemSlot][1] + 3, item);
            }
        }

        g.setColor(16769959);
        g.fillRect(Screen.getOffsetX() + 103, Screen.getOffsetY() + 34, 61, 85);
        g.setColor(11829578);
        g.drawLine(Screen.getOffsetX() + 164, Screen.getOffsetY() + 35, Screen.getOffsetX() + 164, Screen.getOffsetY() + 119);
        g.drawLine(Screen.getOffsetX() + 103, Screen.getOffsetY() + 119, Screen.getOffsetX() + 164, Screen.getOffsetY() + 119);
        Image image = Game.loadImage("/ui/m8.png");
        renderer.drawImageTransformed(image, Screen.getOffsetX() + 56, Screen.getOffsetY() + 183, 0, 0);
        image = Game.loadImage("/ui/m7.png");
        renderer.drawImageTransformed(image, Screen.getOffsetX() + 56, Screen.getOffsetY() + 180, 0, 0);
        drawDigits(g, 2, 0, loadBytes(String.valueOf(Game.party.gold)), Screen.getOffsetX() + 73,
                Screen.getOffsetY() + Screen.getViewHeight() - 15 - 6, 0);
    }

    public static void drawSlotBox(int x, int y, boolean highlighted) {
        if (highlighted) {
            Image cursor = Game.loadImage("/ui/m26.png");
            renderer.drawImageTransformed(cursor, Screen.getOffsetX() + x - 2 - 8, Screen.getOffsetY() + y + 8 - 2, 0, 0);
        } else {

            if (Screen.supportsAlpha) {
                fillColorRect(Screen.getOffsetX() + x + 1 + 1, Screen.getOffsetY() + y + 1 + 1, 17, 17, -868818468);
            } else {
                Game.graphics.setColor(3596764);
                Game.graphics.fillRect(Screen.getOffsetX() + x + 1, Screen.getOffsetY() + y + 1, 18, 18);
            }

            Game.graphics.setColor(960705);
            Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + 1, Screen.getOffsetX() + x, Screen.getOffsetY() + y + 18);
            Game.graphics.drawLine(Screen.getOffsetX() + x + 1, Screen.getOffsetY() + y, Screen.getOffsetX() + x + 19, Screen.getOffsetY() + y);
            Game.graphics.drawLine(Screen.getOffsetX() + x + 21, Screen.getOffsetY() + y + 1, Screen.getOffsetX() + x + 21, Screen.getOffsetY() + y + 18);
            Game.graphics.drawLine(Screen.getOffsetX() + x + 1, Screen.getOffsetY() + y + 21, Screen.getOffsetX() + x + 19, Screen.getOffsetY() + y + 21);
            Game.graphics.setColor(870993);
            Game.graphics.drawLine(Screen.getOffsetX() + x + 1, Screen.getOffsetY() + y + 1, Screen.getOffsetX() + x + 1, Screen.getOffsetY() + y + 18);
            Game.graphics.drawLine(Screen.getOffsetX() + x + 1, Screen.getOffsetY() + y + 1, Screen.getOffsetX() + x + 19, Screen.getOffsetY() + y + 1);
            Game.graphics.drawLine(Screen.getOffsetX() + x + 20, Screen.getOffsetY() + y + 1, Screen.getOffsetX() + x + 20, Screen.getOffsetY() + y + 18);
            Game.graphics.drawLine(Screen.getOffsetX() + x + 1, Screen.getOffsetY() + y + 20, Screen.getOffsetX() + x + 19, Screen.getOffsetY() + y + 20);
            Game.graphics.setColor(16771969);
            Game.graphics.drawLine(Screen.getOffsetX() + x + 2, Screen.getOffsetY() + y + 1, Screen.getOffsetX() + x + 2, Screen.getOffsetY() + y + 18);
            Game.graphics.drawLine(Screen.getOffsetX() + x + 1, Screen.getOffsetY() + y + 2, Screen.getOffsetX() + x + 19, Screen.getOffsetY() + y + 2);
            Game.graphics.drawLine(Screen.getOffsetX() + x + 19, Screen.getOffsetY() + y + 1, Screen.getOffsetX() + x + 19, Screen.getOffsetY() + y + 17);
            Game.graphics.drawLine(Screen.getOffsetX() + x + 1, Screen.getOffsetY() + y + 19, Screen.getOffsetX() + x + 17, Screen.getOffsetY() + y + 19);
            Image corner = Game.loadImage("/ui/m4.png");
            renderer.drawImageRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.combineFlags(true, false), Screen.getOffsetX() + x, Screen.getOffsetY() + y, 0);
            renderer.drawImageRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.combineFlags(true, true), Screen.getOffsetX() + x, Screen.getOffsetY() + y + 22
                    - corner.getHeight(), 0);
            renderer.drawImageRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.combineFlags(false, false), Screen.getOffsetX() + x + 22
                    - corner.getWidth(), Screen.getOffsetY() + y, 0);
            renderer.drawImageRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.combineFlags(false, true), Screen.getOffsetX() + x + 22
                    - corner.getWidth(), Screen.getOffsetY() + y + 22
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

    private static void drawTabs(Graphics graphics, String label, int selected) {
        drawBorderBox(57, 2, 73, 200);
        for (int index = 0; index < tabNames.length; index++) {
            Image tabFrame = Game.loadImage("/ui/m63.png");
            renderer.drawImageTransformed(tabFrame, Screen.getOffsetX() + 70, Screen.getOffsetY() + 8, 0, 0);
            if (index == selected) {
                Image tabIcon = Game.loadImage("/ui/m64.png");
                renderer.drawImageRegion(tabIcon, 0, index * tabIcon.getHeight() / 7, tabIcon.getWidth() / 2, tabIcon.getHeight() / 7, 0, Screen.getOffsetX() + 100, Screen.getOffsetY() + 11 + index * 189 / 7, 0);
                Image tabMark = Game.loadImage("/ui/m68.png");
                renderer.drawImageTransformed(tabMark, Screen.getOffsetX() + 67, Screen.getOffsetY() + index * 189 / 7 + 8, 0, 0);
            } else {
                Image tabIcon = Game.loadImage("/ui/m64.png");
                renderer.drawImageRegion(tabIcon, tabIcon.getWidth() / 2, index * tabIcon.getHeight() / 7, tabIcon.getWidth() / 2, tabIcon.getHeight() / 7, 0, Screen.getOffsetX() + 100, Screen.getOffsetY() + 11 + index * 189 / 7, 0);
            }
        }
    }

    private static byte getItemCode(int kind, Item item) {
        byte code = -1;
        if (kind == 0) {
            code = item.tileX;
        } else if (kind == 1) {
            if (item.type == 0) {
                code = item.tileX;
            }
            if (item.type == 1) {
                code = item.tileX;
            }
            if (item.type == 2) {
                code = item.tileX;
            }
        }
        return code;
    }

    private static void drawItemIcon(int type, int x, int y, Item item) {
        int srcX = 0;
        if (type == 0) {
            Image image;
            int rowY;
            if (item.itemId >= 135) {
                image = Game.loadImage("/ui/taozhuang.png");
                if (item.itemId < 140) {
                    srcX = (item.itemId - 135) * 16;
                } else if (item.itemId >= 140 && item.itemId <= 142) {
                    srcX = 80;
                } else if (item.itemId >= 143 && item.itemId <= 145) {
                    srcX = 96;
                } else if (item.itemId >= 146 && item.itemId <= 148) {
                    srcX = 112;
                } else if (item.itemId >= 149 && item.itemId <= 151) {
                    srcX = 128;
                }
                rowY = 0;
            } else {
                image = Game.loadImage("/ui/zhuangbei1.png");
                srcX = item.tileX * 16;
                rowY = item.tileY * 16;
            }
            Game.graphics.drawRegion(image, srcX, rowY, 16, 16, 0, x, y, 0);
        } else if (type == 1) {
            Image image = Game.loadImage("/ui/yaopin.png");
            int iconX = item.tileX * 16;
            Game.graphics.drawRegion(image, iconX, 0, 16, 16, 0, x, y, 0);
        } else if (type == 2) {
            Image image = Game.loadImage("/ui/baowu.png");
            int iconX = item.tileX * 16;
            Game.graphics.drawRegion(image, iconX, 0, 16, 16, 0, x, y, 0);
        }
    }

    private static void drawItemIconWithCount(int type, int x, int y, Item item) {
        int srcX = 0;
        if (type == 4) {
            Image image = Game.loadImage("/ui/jineng.png");
            int rowX = (item.itemId / 4) * 16;
            Game.graphics.drawRegion(image, rowX, 0, 16, 16, 0, x, y, 0);
        } else if (type == 0) {
            Image image;
            int rowY;
            if (item.itemId >= 135) {
                image = Game.loadImage("/ui/taozhuang.png");
                if (item.itemId < 140) {
                    srcX = (item.itemId - 135) * 16;
                } else if (item.itemId >= 140 && item.itemId <= 142) {
                    srcX = 80;
                } else if (item.itemId >= 143 && item.itemId <= 145) {
                    srcX = 96;
                } else if (item.itemId >= 146 && item.itemId <= 148) {
                    srcX = 112;
                } else if (item.itemId >= 149 && item.itemId <= 151) {
                    srcX = 128;
                }
                rowY = 0;
            } else {
                image = Game.loadImage("/ui/zhuangbei1.png");
                srcX = item.tileX * 16;
                rowY = item.tileY * 16;
            }
            Game.graphics.drawRegion(image, srcX, rowY, 16, 16, 0, x, y, 0);
            drawDigits(Game.graphics, 2, 0, loadBytes(String.valueOf(item.itemCount)), x + 15, y + 10, 1);
        } else if (type == 1) {
            Image image = Game.loadImage("/ui/yaopin.png");
            int iconX = item.tileX * 16;
            Game.graphics.drawRegion(image, iconX, 0, 16, 16, 0, x, y, 0);
            drawDigits(Game.graphics, 2, 0, loadBytes(String.valueOf(item.itemCount)), x + 15, y + 10, 1);
        } else if (type == 2) {
            Image image = Game.loadImage("/ui/baowu.png");
            int iconX = item.tileX * 16;
            Game.graphics.drawRegion(image, iconX, 0, 16, 16, 0, x, y, 0);
            drawDigits(Game.graphics, 2, 0, loadBytes(String.valueOf(item.itemCount)), x + 15, y + 10, 1);
        } else if (type == 3) {
            Image image = Game.loadImage("/ui/renwu.png");
            int iconX = item.tileX * 16;
            Game.graphics.drawRegion(image, iconX, 0, 16, 16, 0, x, y, 0);
            drawDigits(Game.graphics, 2, 0, loadBytes(String.valueOf(item.itemCount)), x + 15, y + 10, 1);
        }
    }

    private static int browseItems(Graphics graphics, Item[] items, int mode) {
        Game.party.getItemsMatching(new int[]{1, 0}, true);
        int col = 0;
        int row = 0;
        int top = 0;
        int done = 0;
        while (done == 0) {
            Screen.updateInput();
            if (Screen.isSpecialPressed()) {
                if (row * 6 + col < items.length) {
                    if (mode == 0) {
                        runCoinTrade(graphics, 2, items[row * 6 + col]);
                    } else {
                        runCoinTrade(graphics, 3, items[row * 6 + col]);
                    }
                }
            } else {
                if (Screen.isBackPressed()) {
                    return -1;
                }
                if (Screen.isPressed(1)) {
                    if (row > 0 && --row < top) {
                        top--;
                    }
                } else if (Screen.isPressed(16)) {
                    if (row < items.length - 1) {
                        row++;
                        if (row - top > 3 && top < items.length - 1) {
                            top++;
                        }
                    }
                } else if (Screen.isPressed(64)) {
                    if (col > 0) {
                        col--;
                    }
                } else if (Screen.isPressed(4) && col < 5) {
                    col++;
                }
            }
            Screen.finishFrame();
            drawPlainPanel(graphics);
            drawPriceDialog(graphics, top, items.length);
            for (int gridRow = 0; gridRow < 4; gridRow++) {
                for (int gridCol = 0; gridCol < 6; gridCol++) {
                    drawSlotBox(15 + gridCol * 25, 35 + 25 * gridRow, false);
                }
                for (int gridCol = 0; gridCol < items.length; gridCol++) {
                    if (((gridCol / 6 - top < 4 ? 1 : 0) & (gridCol / 6 - top >= 0 ? 1 : 0)) != 0) {
                        if (mode == 1) {
                            drawItemIcon(1, Screen.getOffsetX() + 17 + gridCol % 6 * 25, Screen.getOffsetY() + 37 + (gridCol / 6 - top) * 25, items[gridCol]);
                        } else if (mode == 0) {
                            drawItemIcon(0, Screen.getOffsetX() + 17 + gridCol % 6 * 25, Screen.getOffsetY() + 37 + (gridCol / 6 - top) * 25, items[gridCol]);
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
            renderer.repaintNow();
            Game.flushFrame();
        }
        return -1;
    }

    private static int browseItemsWithCount(Graphics graphics, Item[] items, int mode) {
        Item[] allItems = Game.party.getItemsMatching(new int[]{1, 0}, true);
        int col = 0;
        int row = 0;
        int top = 0;
        int done = 0;
        while (done == 0) {
            Screen.updateInput();
            if (Screen.isSpecialPressed()) {
                if (row * 6 + col < items.length) {
                    if (mode == 0) {
                        runYuanbaoTrade(graphics, 2, items[row * 6 + col]);
                    } else {
                        runYuanbaoTrade(graphics, 3, items[row * 6 + col]);
                    }
                }
            } else {
                if (Screen.isBackPressed()) {
                    return -1;
                }
                if (Screen.isPressed(1)) {
                    if (row > 0 && --row < top) {
                        top--;
                    }
                } else if (Screen.isPressed(16)) {
                    if (row < items.length - 1) {
                        row++;
                        if (row - top > 3 && top < items.length - 1) {
                            top++;
                        }
                    }
                } else if (Screen.isPressed(64)) {
                    if (col > 0) {
                        col--;
                    }
                } else if (Screen.isPressed(4) && col < 5) {
                    col++;
                }
            }
            Screen.finishFrame();
            drawPlainPanel(graphics);
            drawYuanbaoPriceDialog(graphics, top, items.length);
            for (int gridRow = 0; gridRow < 4; gridRow++) {
                for (int gridCol = 0; gridCol < 6; gridCol++) {
                    drawSlotBox(15 + gridCol * 25, 35 + 25 * gridRow, false);
                }
                for (int gridCol = 0; gridCol < items.length; gridCol++) {
                    if (((gridCol / 6 - top < 4 ? 1 : 0) & (gridCol / 6 - top >= 0 ? 1 : 0)) != 0) {
                        if (mode == 1) {
                            for (int k = 0; k < allItems.length; k++) {
                                drawItemIcon(1, Screen.getOffsetX() + 18 + gridCol % 6 * 25, Screen.getOffsetY() + 38 + (gridCol / 6 - top) * 25, items[gridCol]);
                            }
                        } else if (mode == 0) {
                            drawItemIcon(0, Screen.getOffsetX() + 17 + gridCol % 6 * 25, Screen.getOffsetY() + 37 + (gridCol / 6 - top) * 25, items[gridCol]);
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
                    drawItemAmount(graphics, items[index]);
                    drawItemDescPanel(items[index], false, lastIndex);
                }
            }
            drawButton(graphics, Screen.getOffsetX(), Screen.screenHeight - Screen.getOffsetY(), Screen.screenWidth - Screen.getOffsetX() * 2, 0, true, true, false);
            renderer.repaintNow();
            Game.flushFrame();
        }
        return -1;
    }

    private static int showEquipMenu(Graphics g) {
        return runSelectionMenu(g, null, new String[]{"装备", "出售", "取消"}, true, false);
    }

    private static int showUseMenu(Graphics g) {
        return runSelectionMenu(g, null, new String[]{"使用", "出售", "取消"}, true, false);
    }

    private static int showUpgradeMenu(Graphics g) {
        return runSelectionMenu(g, null, new String[]{"升级", "取消"}, true, false);
    }

    private static int showUpgradeMenuCompact(Graphics g) {
        return runSelectionMenu(g, null, new String[]{"升级", "取消"}, true, false);
    }

    private static int showRelocateMenu(Graphics g) {
        return runSelectionMenu(g, null, new String[]{"升迁", "取消"}, true, false);
    }

    private static int showSellMenu(Graphics g) {
        return runSelectionMenu(g, null, new String[]{"出售", "取消"}, true, false);
    }

    private static boolean runInventoryScreen(Graphics g, int panelIndex) {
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
            Game.scene.drawFrame(g);
            drawPanelFrameFilled(g, panelIndex);
            drawCategoryList(g, tab);
            drawBagGrid(g, col, row, visibleRows, rowCount, listHeight, tab);
            drawButton(g, Screen.getOffsetX(), Screen.screenHeight - Screen.getOffsetY(), Screen.screenWidth - Screen.getOffsetX() * 2, 0, true, true, false);
            Screen.updateInput();
            if (Screen.isSpecialPressed()) {
                if (stage == 0) {
                    stage++;
                } else if (stage == 1) {
                    if (tab == 0) {
                        Item[] items = Game.party.getItemsMatching(new int[]{0}, true);
                        if (selected != -1 && selected < items.length && items[selected] != null) {
                            switch (showUseMenu(g)) {
                                case 0: {
                                    Hero hero = chooseMember(g);
                                    if (hero == null || selected == -1) {
                                        break;
                                    }
                                    if (hero.canAfford(1, items[selected])) {
                                        hero.applyItemEffect(Game.party, items[selected]);
                                        Game.party.removeItem(items[selected].itemId, 1);
                                        showMessage(g, "使用成功", 10, 2);
                                        break;
                                    }
                                    showMessage(g, "未使用", 10, 2);
                                    break;
                                }
                                case 1:
                                    if (selected != -1) {
                                        runCoinTrade(g, 1, items[selected]);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (tab == 1) {
                        Item[] items = Game.party.getEquipmentBySlot(new int[]{1, 2, 0, 3});
                        if (selected != -1 && selected < items.length && items[selected] != null) {
                            switch (showEquipMenu(g)) {
                                case 0: {
                                    Hero hero = chooseMember(g);
                                    if (hero == null || selected == -1) {
                                        break;
                                    }
                                    if (hero.canAfford(0, items[selected])) {
                                        hero.equipItem(items[selected].itemSlot, items[selected]);
                                        showMessage(g, new StringBuffer().append("装备了").append(items[selected].name).toString(), 10, 2);
                                        stage--;
                                        break;
                                    }
                                    showMessage(g, new StringBuffer().append(items[selected].name).append("装不上").toString(), 10, 2);
                                    break;
                                }
                                case 1: {
                                    runCoinTrade(g, 0, items[selected]);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    } else if (tab == 2) {
                        Item[] items = Game.party.getItemsMatching(new int[]{2}, true);
                        if (selected != -1 && selected < items.length && items[selected] != null) {
                            switch (showSellMenu(g)) {
                                case 0: {
                                    runCoinTrade(g, 1, items[selected]);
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
                    visibleRows = 4;
                } else {
                    done = 1;
                }
            }
            switch (stage) {
                case 0:
                    if (Screen.isPressed(1)) {
                        tab = GameUtil.wrapIndex(tab - 1, 0, categoryNames.length - 1);
                        Screen.resetInput();
                    } else if (Screen.isPressed(16)) {
                        tab = GameUtil.wrapIndex(tab + 1, 0, categoryNames.length - 1);
                        Screen.resetInput();
                    }
                    break;
                case 1:
                    if (Screen.isPressed(64)) {
                        if (col > 0) {
                            col--;
                        }
                    } else if (Screen.isPressed(4)) {
                        if (col < 3) {
                            col++;
                        }
                    } else if (Screen.isPressed(1)) {
                        if (row > 0) {
                            row--;
                        }
                        if (row >= 3) {
                            visibleRows--;
                        }
                    } else if (Screen.isPressed(16)) {
                        if (row < rowCount - 1) {
                            row++;
                        }
                        if (((row > 3 ? 1 : 0) & (visibleRows < rowCount ? 1 : 0)) != 0) {
                            visibleRows++;
                        }
                    }
                    selected = findSelectedItemIndex(g, col, row, visibleRows, rowCount, listHeight, tab);
                    break;
                default:
                    break;
            }
            if (selected != -1 && stage == 1) {
                if (tab == 0) {
                    drawItemDescPanel(Game.party.getItemsMatching(new int[]{0}, true)[selected], false, lastIndex);
                }
                if (tab == 1) {
                    drawItemPanel(Game.party.getEquipmentBySlot(new int[]{1, 2, 0, 3})[selected], false, lastIndex);
                }
                if (tab == 2) {
                    drawItemDescPanel(Game.party.getItemsMatching(new int[]{2}, true)[selected], false, lastIndex);
                }
            }
            Screen.finishFrame();
            renderer.repaintNow();
            Game.flushFrame();
        }
        return false;
    }

    private static void drawBagGrid(Graphics graphics, int col, int row, int visibleRows, int rowCount, int listHeight, int tab) {
        for (int gridRow = 0; gridRow < 4; gridRow++) {
            for (int gridCol = 0; gridCol < 4; gridCol++) {
                drawSlotBox(46 + gridCol * 26, 51 + gridRow * 31, false);
            }
        }
        if (tab == 0) {
            Item[] items = Game.party.getItemsMatching(new int[]{0}, true);
            int[] codes = new int[items.length];
            for (int index = 0; index < items.length; index++) {
                codes[index] = getItemCode(1, items[index]);
                if (((index / 4 - (visibleRows - 4) < 4 ? 1 : 0) & (index / 4 - (visibleRows - 4) >= 0 ? 1 : 0)) != 0) {
                    drawItemIconWithCount(1, Screen.getOffsetX() + 49 + (index % 4) * 26, Screen.getOffsetY() + 54 + (index / 4 - (visibleRows - 4)) * 31, items[index]);
                }
            }
        }
        if (tab == 1) {
            Item[] items = Game.party.getEquipmentBySlot(new int[]{1, 2, 0, 3});
            int[] codes = new int[items.length];
            for (int index = 0; index < items.length; index++) {
                codes[index] = getItemCode(0, items[index]);
                if (((index / 4 - (visibleRows - 4) < 4 ? 1 : 0) & (index / 4 - (visibleRows - 4) >= 0 ? 1 : 0)) != 0) {
                    drawItemIconWithCount(0, Screen.getOffsetX() + 49 + (index % 4) * 26, Screen.getOffsetY() + 54 + (index / 4 - (visibleRows - 4)) * 31, items[index]);
                }
            }
        }
        if (tab == 2) {
            Item[] items = Game.party.getItemsMatching(new int[]{2}, true);
            int[] codes = new int[items.length];
            for (int index = 0; index < items.length; index++) {
                codes[index] = getItemCode(1, items[index]);
                if (((index / 4 - (visibleRows - 4) < 4 ? 1 : 0) & (index / 4 - (visibleRows - 4) >= 0 ? 1 : 0)) != 0) {
                    drawItemIconWithCount(3, Screen.getOffsetX() + 49 + (index % 4) * 26, Screen.getOffsetY() + 54 + (index / 4 - (visibleRows - 4)) * 31, items[index]);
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
        lastIndex = Screen.getOffsetY() + 56 + slotRow * 24;
        if (tab == 0) {
            Item[] items = Game.party.getItemsMatching(new int[]{0}, true);
            int[] codes = new int[items.length];
            for (int index = 0; index < items.length; index++) {
                codes[index] = getItemCode(1, items[index]);
                if (((index % 4 == col ? 1 : 0) & (index / 4 == slotRow + (visibleRows - 4) ? 1 : 0)) != 0) {
                    return index;
                }
            }
        }
        if (tab == 1) {
            Item[] items = Game.party.getEquipmentBySlot(new int[]{1, 2, 0, 3});
            int[] codes = new int[items.length];
            for (int index = 0; index < items.length; index++) {
                codes[index] = getItemCode(0, items[index]);
                if (((index % 4 == col ? 1 : 0) & (index / 4 == slotRow + (visibleRows - 4) ? 1 : 0)) != 0) {
                    return index;
                }
            }
        }
        if (tab == 2) {
            Item[] items = Game.party.getItemsMatching(new int[]{2}, true);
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

    private static void drawCategoryList(Graphics g, int selectedCategory) {
        Image listImg = Game.loadImage("/ui/m10.png");
        renderer.drawImageTransformed(listImg, Screen.getOffsetX() + 10, Screen.getOffsetY() + 45, 0, 0);
        for (int i = 0; i < DialogUi.categoryNames.length; i++) {
            if (i == selectedCategory) {
                Image activeImg = Game.loadImage("/ui/m28.png");
                renderer.drawImageRegion(activeImg, 0, i * activeImg.getHeight() / 3, activeImg.getWidth(),
                        activeImg.getHeight() / 3, 0, Screen.getOffsetX() + 20, Screen.getOffsetY() + 48 + 40 * i, 0);
            } else {
                Image inactiveImg = Game.loadImage("/ui/m27.png");
                renderer.drawImageRegion(inactiveImg, 0, i * inactiveImg.getHeight() / 3, inactiveImg.getWidth(),
                        inactiveImg.getHeight() / 3, 0, Screen.getOffsetX() + 20, Screen.getOffsetY() + 48 + 40 * i, 0);
            }
        }

        Image moneyLabel = Game.loadImage("/ui/m8.png");
        renderer.drawImageTransformed(moneyLabel, Screen.getOffsetX() + 56, Screen.getOffsetY() + 183, 0, 0);
        Image moneyIcon = Game.loadImage("/ui/m7.png");
        renderer.drawImageTransformed(moneyIcon, Screen.getOffsetX() + 56, Screen.getOffsetY() + 180, 0, 0);
        DialogUi.drawDigits(g, 2, 0, DialogUi.loadBytes(String.valueOf(Game.party.gold)),
                Screen.getOffsetX() + 75, Screen.getOffsetY() + Screen.getViewHeight() - 21, 0);
    }

    private static boolean runQuestScreen(Graphics g, int panelIndex) {
        boolean done = false;
        int focusLevel = 0;
        int questTab = 0;
        int itemScrollOffset = 0;
        int displayFirstItem = 0;
        int scrollTick = 0;
        int visibleBegin = 3;
        int startedCount = 0;
        for (int j = 0; j < Game.mainQuests.length; j++) {
            if (Game.mainQuests[j][2].equals("1") || Game.mainQuests[j][2].equals("2")) {
                startedCount++;
            }
        }
        String[][] startedQuests = new String[startedCount][];
        int idx = 0;
        for (int j = 0; j < Game.mainQuests.length; j++) {
            if (Game.mainQuests[j][2].equals("1") || Game.mainQuests[j][2].equals("2")) {
                startedQuests[idx] = Game.mainQuests[j];
                idx++;
            }
        }

        int displayCount = startedCount;
        while (!done) {
            Screen.updateInput();
            if (Screen.isSpecialPressed()) {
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
                    done = true;
                }
            }
            switch (focusLevel) {
                case 0: {
                    if (Screen.isHeld(1)) {
                        questTab = GameUtil.wrapIndex(questTab - 1, 0, DialogUi.storyBranches.length - 1);
                    }
                    else if (Screen.isHeld(16)) {
                        questTab = GameUtil.wrapIndex(questTab + 1, 0, DialogUi.storyBranches.length - 1);
                    }
                    if (questTab == 0) {
                        displayCount = startedCount;
                    }
                    else {
                        displayCount = Game.sideQuests.length;
                    }
                    scrollTick = 0;
                    break;
                }
                case 1: {
                    if (Screen.isHeld(64)) {
                        if (itemScrollOffset > 0) {
                            itemScrollOffset--;
                        }
                    }
                    else if (Screen.isHeld(4)) {
                        if (itemScrollOffset < 5) {
                            itemScrollOffset++;
                        }
                    }
                    else if (Screen.isHeld(1)) {
                        if (displayFirstItem > 0) {
                            displayFirstItem--;
                        }
                        if (displayFirstItem >= 2) {
                            visibleBegin--;
                        }
                        scrollTick = 0;
                    }
                    else if (Screen.isHeld(16)) {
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
            Game.scene.drawFrame(g);
            DialogUi.drawPanelFrameFilled(g, panelIndex);
            DialogUi.drawSubTabs(g, questTab);
            scrollTick = DialogUi.drawQuestList(g, focusLevel, itemScrollOffset, displayFirstItem, visibleBegin,
                    displayCount, questTab, startedQuests, scrollTick);
            DialogUi.drawButton(g, Screen.getOffsetX(), Screen.screenHeight - Screen.getOffsetY(), Screen.screenWidth - Screen.getOffsetX() * 2, 0, true, true, false);
            Screen.finishFrame();
            renderer.repaintNow();
            Game.flushFrame();
        }
        return false;
    }
    private static int drawQuestList(Graphics g, int focusLevel, int scrollOffset,
                                    int selectedItem, int visibleEnd, int itemCount, int questTab, String[][] quests, int scrollTick)  {
        Image arrowImg = Game.loadImage("/ui/m36.png");
        Image barImg = Game.loadImage("/ui/m31.png");
        Image desImg  = Game.loadImage("/ui/m33.png");
        renderer.drawImageTransformed(barImg, Screen.getOffsetX() + 32, Screen.getOffsetY() + 45, 0, 0);
        renderer.drawImageTransformed(barImg, Screen.getOffsetX() + 32, Screen.getOffsetY() + 45 + barImg.getHeight(), 0, 0);
        renderer.drawImageTransformed(barImg, Screen.getOffsetX() + 32, Screen.getOffsetY() + 44 + 2 * barImg.getHeight(), 0, 0);
        renderer.drawImageTransformed(desImg, Screen.getOffsetX() + 32, Screen.getOffsetY() + 46 + 3 * barImg.getHeight(), 0, 0);
        int selectedRow = 0;
        if (selectedItem < 3) selectedRow = selectedItem;
        else {
            selectedRow = selectedItem - (visibleEnd - 3);
        }
        g.setColor(9019268);
        g.fillRect(Screen.getOffsetX() + 144, Screen.getOffsetY() + 46, 5, 64);
        renderer.drawImageRegion(arrowImg, 0, 0, arrowImg.getWidth(), arrowImg.getHeight() / 2, Screen.combineFlags(false, false), Screen.getOffsetX() + 142, Screen.getOffsetY() + 45, 0);
        renderer.drawImageRegion(arrowImg, 0, 0, arrowImg.getWidth(), arrowImg.getHeight() / 2, Screen.combineFlags(false, true), Screen.getOffsetX() + 142, Screen.getOffsetY() + 103, 0);
        if (itemCount > 1) {
            renderer.drawImageRegion(arrowImg, 0, arrowImg.getHeight() / 2, arrowImg.getWidth(), arrowImg.getHeight() / 2, Screen.combineFlags(false, false), Screen.getOffsetX() + 142, Screen.getOffsetY() + 55+selectedItem * 38 / (itemCount - 1), 0);
        }

        Image selectionImg = Game.loadImage("/ui/m26.png");
        int[] itemYPositions = {46, 69, 93};
        int visibleStart;
        if (selectedItem < 3) visibleStart = 0;
        else {
            visibleStart = selectedItem - 2;
        }
        Image doneMark  = Game.loadImage("/ui/m30.png");
        for (int row = 0; row < 3; row++) {
            if (questTab == 0) {
                if (visibleStart + row < quests.length) {
                    int questState = Integer.parseInt(quests[visibleStart + row][2]);
                    g.setColor(0);
                    renderer.drawAlignedString(g, quests[visibleStart + row][0], Screen.getOffsetX() + 50, Screen.getOffsetY() + 1+itemYPositions[row], 0);
                    if (questState == 2) {
                        renderer.drawImageTransformed(doneMark, Screen.getOffsetX() + 83, Screen.getOffsetY() + 13+itemYPositions[row], 0, 6);
                    }
                }
            }
            else {
                int questState = Integer.parseInt(Game.sideQuests[visibleStart + row][2]);
                if (questState == 0) {
                    renderer.drawAlignedString(g, "？？？？", Screen.getOffsetX() + 50, Screen.getOffsetY() + 1+itemYPositions[row], 0);
                }
                else {
                    g.setColor(0);
                    renderer.drawAlignedString(g, Game.sideQuests[visibleStart + row][0], Screen.getOffsetX() + 30, Screen.getOffsetY() + 1+itemYPositions[row], 0);
                }
                if (questState == 2) {
                    renderer.drawImageTransformed(doneMark, Screen.getOffsetX() + 83, Screen.getOffsetY() + 13+itemYPositions[row], 0, 6);
                }
            }
            if (focusLevel == 1 && row == selectedRow) {
                renderer.drawImageRegion(selectionImg, 0, 0, selectionImg.getWidth(), selectionImg.getHeight(), 0, Screen.getOffsetX() + 35, Screen.getOffsetY() + 10+itemYPositions[selectedRow], 0);
            }
        }
        for (int row = 0; row < 3; ++row) {
            if (focusLevel == 1) {
                if (questTab == 0) {
                    Integer.parseInt(Game.mainQuests[visibleStart + row][2]);
                    String[] descriptionLines = GameUtil.splitText(quests[visibleStart + selectedRow][1], '|', 60);
                    DialogUi.drawScrollList(g, scrollTick++, descriptionLines, Screen.getOffsetX() + 40, Screen.getOffsetY() + 125, 100, 40, 0x025871, 0xE3E3E3);
                }
                else {
                    Integer.parseInt(Game.sideQuests[visibleStart + row][2]);
                    String[] descriptionLines = GameUtil.splitText(Game.sideQuests[visibleStart + selectedRow][1], '|', 60);
                    DialogUi.drawScrollList(g, scrollTick++, descriptionLines, Screen.getOffsetX() + 40, Screen.getOffsetY() + 125, 100, 40, 0x025871, 0xE3E3E3);
                }
            }
        }
        return scrollTick;
    }

    private static void drawSubTabs(Graphics g, int selectedSub) {
        Image activeLabels = Game.loadImage("/ui/m38.png");
        Image inactiveLabels  = Game.loadImage("/ui/m11.png");
        for (int i = 0; i < DialogUi.storyBranches.length; i++) {
            if (i == selectedSub) {
                Image activeTab = Game.loadImage("/ui/m34.png");
                renderer.drawImageRegion(activeTab, 0, 0, activeTab.getWidth(), activeTab.getHeight(), 0, Screen.getOffsetX() + 8, Screen.getOffsetY() + 38+i * activeTab.getHeight(), 0);
                renderer.drawImageRegion(activeLabels, 0, i * activeLabels.getHeight() / 2, activeLabels.getWidth(), activeLabels.getHeight() / 2, 0, Screen.getOffsetX() + 11, Screen.getOffsetY() + 42+i * 44, 0);
            }
            else {
                Image inactiveTab = Game.loadImage("/ui/m35.png");
                renderer.drawImageRegion(inactiveTab, 0, 0, inactiveTab.getWidth(), inactiveTab.getHeight(), 0, Screen.getOffsetX() + 8, Screen.getOffsetY() + 38+i * inactiveTab.getHeight(), 0);
                renderer.drawImageRegion(inactiveLabels, 0, i * inactiveLabels.getHeight() / 2, activeLabels.getWidth(), activeLabels.getHeight() / 2, 0, Screen.getOffsetX() + 11, Screen.getOffsetY() + 42+i * 44, 0);
            }
        }
    }
    private static Hero chooseMember(Graphics g) {
        if (DialogUi.mateList.length == 1) {
            return DialogUi.mateList[0];
        }
        int choiceIndex = 0;
        String[] memberNames = new String[DialogUi.mateList.length];
        int shownCount = memberNames.length;
        if (shownCount == 2 && Game.variables[0] >= 390 && Game.variables[0] <= 400) {
            shownCount = 1;
        }
        else if (Game.variables[0] < DialogUi.memberCapEnd && Game.variables[0] >= DialogUi.memberCapStart) {
            if (shownCount == 3) {
                shownCount = 2;
            }
        }
        else if (Game.variables[0] >= DialogUi.memberCapEnd && shownCount == 4) {
            shownCount = 3;
        }
        for (int i = 0; i < shownCount; ++i) {
            memberNames[i] = DialogUi.mateList[i].displayName;
        }
        choiceIndex = DialogUi.runMemberMenu(g, null, memberNames, true, true);
        if (choiceIndex < 0) {
            return null;
        }
        return DialogUi.mateList[choiceIndex];
    }

    public static int openYuanbaoShop(Graphics g, int menuMode, GameScene previousScene) {
        DialogUi.mode = menuMode;
        loadMateList();
        int choiceIndex = -2;
        String[] options = { "购买商品", "退出商店" };
        int selectedChoice = 0;
        DialogUi.lastPanel = 0;
        DialogUi.frameIndex = 0;
        boolean done = false;
        while (!done) {
            previousScene.drawFrame(g);
            choiceIndex = DialogUi.selectFromMenu(g, "欢迎光临", options, true, false);
            if (choiceIndex == selectedChoice) {
                DialogUi.runYuanbaoShopList(g, menuMode);
                continue;
            }
            done = true;
        }
        DialogUi.releaseMates();
        return DialogUi.mode;
    }

    public static int openGoldShop(Graphics g, int menuMode, GameScene previousScene) {
        DialogUi.mode = menuMode;
        loadMateList();
        int choiceIndex = -2;
        String[] options = { "购买商品", "退出商店" };
        int selectedChoice = 0;
        DialogUi.lastPanel = 0;
        DialogUi.frameIndex = 0;
        boolean done = false;
        while (!done) {
            previousScene.drawFrame(g);
            choiceIndex = DialogUi.selectFromMenu(g, "欢迎光临", options, true, false);
            if (choiceIndex == selectedChoice) {
                runGoldShopList(g, menuMode);
                continue;
            }
            done = true;
        }
        DialogUi.releaseMates();
        return DialogUi.mode;
    }

    private static void runGoldShopList(Graphics g, int shopTypeId) {
        short categoryCode = Game.shopData[shopTypeId][0][0];
        boolean done = false;
        while (!done) {
            Item[] items = Database.findItems(categoryCode, Game.shopData[shopTypeId][1]);
            String[] itemNames = new String[items.length];
            String[] itemPrices = new String[items.length];
            String[] itemDescriptions = new String[items.length];
            byte[] itemFlags = new byte[items.length];
            for (int i = 0; i < items.length; i++) {
                itemFlags[i] = DialogUi.getItemCode(categoryCode, items[i]);
                itemNames[i] = items[i].name;
                itemPrices[i] = String.valueOf(items[i].gold);
                itemDescriptions[i] = items[i].description;
                if (categoryCode == 1) {
                    if (items[i].type == 3) {
                        itemDescriptions[i] = new StringBuffer().append(itemDescriptions[i]).append(",").append(items[i].level).append("级可用").toString();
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
                renderer.repaintNow();
                Game.flushFrame();
                continue;
            }
            done = true;
        }
    }

    private static void runYuanbaoShopList(Graphics g, int menuModeId) {
        short categoryCode = Game.shopData[menuModeId][0][0];
        boolean done = false;
        while (!done) {
            Item[] items = Database.findItems(categoryCode, Game.shopData[menuModeId][1]);
            String[] itemNames = new String[items.length];
            String[] itemPrices = new String[items.length];
            String[] itemDescriptions = new String[items.length];
            byte[] itemFlags = new byte[items.length];
            for (int j = 0; j < items.length; ++j) {
                itemFlags[j] = DialogUi.getItemCode(categoryCode, items[j]);
                itemNames[j] = items[j].name;
                itemPrices[j] = String.valueOf(items[j].gold);
                itemDescriptions[j] = items[j].description;
                if (categoryCode == 1) {
                    if (items[j].type == 3) {
                        itemDescriptions[j] = new StringBuffer().append(itemDescriptions[j]).append(",").append(items[j].level).append("级可用").toString();
                    }
                }
            }
            int selectedIndex = DialogUi.browseItemsWithCount(g, items, categoryCode);
            if (selectedIndex >= 0) {
                if (categoryCode == 0) {
                    DialogUi.runYuanbaoTrade(g, 2, items[selectedIndex]);
                } else {
                    DialogUi.runYuanbaoTrade(g, 3, items[selectedIndex]);
                }
                renderer.repaintNow();
                Game.flushFrame();
                continue;
            }
            done = true;
        }
    }

    public static void drawPriceDialog(Graphics g, int firstRow, int itemCount) {
        drawBorderedBox(g, 12, 140, 165, 167);
        Image img = Game.loadImage("/ui/m7.png");
        renderer.drawImageTransformed(img, Screen.getOffsetX() + 79, Screen.getOffsetY() + 148, 0, 0);
        g.setColor(0);
        renderer.drawAlignedString(g, "物品价格：", Screen.getOffsetX() + 18, Screen.getOffsetY() + 147, 0);
        g.setColor(0xFFFFFF);
        renderer.drawAlignedString(g, "购买", Screen.getOffsetX() + 15, Screen.getOffsetY() + 179, 0);
        renderer.drawAlignedString(g, "取消", Screen.getOffsetX() + 139, Screen.getOffsetY() + 179, 0);
    }

    public static void drawYuanbaoPriceDialog(Graphics g, int firstRow, int itemCount) {
        drawBorderedBox(g, 12, 140, 165, 167);
        Image img = Game.loadImage("/ui/yuanbao.png");
        renderer.drawImageTransformed(img, Screen.getOffsetX() + 79, Screen.getOffsetY() + 148, 0, 0);
        g.setColor(0);
        renderer.drawAlignedString(g, "物品价格：", Screen.getOffsetX() + 18, Screen.getOffsetY() + 147, 0);
    }

    public static void loadBattleResources() {
        Party party = Game.party;
        int count = 0;
        for (int i = 0; i < party.memberCount; i++) {
            if (party.members[i].active) {
                if (count <= 4) count++;
            }
        }
        battleMembers = new Hero[count];
        int index = 0;
        for (int i = 0; i < party.memberCount; i++) {
            if (party.members[i].active) {
                if (index < count) {
                    battleMembers[index++] = party.members[i];
                }
            }
        }
        int colorIndex = selectedIndex;
        if (colorIndex < 1 || colorIndex > 3) colorIndex = 1;
        backgroundImage = Game.loadImage("/b_bat1.png");
        int[] colors = {0x000000, 0xE9D874, 0xC8AA61, 0xEAD6A1};
        frameColor = colors[colorIndex];
    }

    /**
     * Drops the loaded images and member list and unloads stage 2.
     */
    public static void unloadResources() {
        backgroundImage = null;
        frameImage = null;
        battleMembers = null;
        Game.unloadStage(2);
    }

    public static void showMessage(String text, int scrollTick) {
        lastMessage = text;
        DialogUi.drawMessage(Game.graphics, scrollTick);
    }

    public static void setHintText(String text) {
        hintText = text;
        DialogUi.drawMessage(Game.graphics);
    }

    public static void drawMessage(Graphics g, int scrollTick) {
        if (DialogUi.lastMessage == null || DialogUi.lastMessage == "") return;
        String[] lines = GameUtil.splitText(DialogUi.lastMessage, '|', DialogUi.panelWidth - 80);
        DialogUi.drawScrollListSimple(g, scrollTick++, lines, Screen.getOffsetX() + 35, Screen.screenHeight - Screen.getOffsetY() - 97 + 15, DialogUi.panelWidth - 40, 22, 0xFFFFFF);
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

        Screen.resetInput();
        int maxVisibleTargets = Math.min(maxTargets, units.length);
        Vector selected = new Vector();
        int cursorIndex = 0;
        DialogUi.setHintText(null);
        boolean done = false;
        DialogUi.setHintText(units[cursorIndex].displayName);
        while (!done) {
            Screen.updateInput();
            if (Screen.isHeld(1)) {
                cursorIndex--;
                if (cursorIndex < 0) {
                    cursorIndex += units.length;
                }
                DialogUi.setHintText(units[cursorIndex].displayName);
            }
            else if (Screen.isHeld(16)) {
                cursorIndex++;
                cursorIndex %= units.length;
                DialogUi.setHintText(units[cursorIndex].displayName);
            }
            else if (Screen.isSpecialPressed()) {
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
                Screen.finishFrame();
                return null;
            }
            Screen.finishFrame();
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
        Image optionImage = Game.loadImage("/ui/m62.png");
        Image underlineImage = Game.loadImage("/ui/m54.png");
        Image topOptionImage = Game.loadImage("/ui/m57.png");
        int underlineWidth = 0;
        int activeOption = 0;
        Graphics g = Game.graphics;
        final int dialogX = Screen.screenWidth / 2 - 59;
        final int dialogY = Screen.screenHeight / 2 - 60;
        final int[] buttonX = { dialogX + 45, dialogX + 92, dialogX + 1, dialogX +45, dialogX +33 };
        final int[] buttonY = { dialogY +45, dialogY +45, dialogY +45, dialogY +90, dialogY -10 };
        final int[] regionIndex = {2, 0, 1, 3};
        boolean done = false;
        while (!done) {
            Screen.updateInput();
            if (Screen.isHeld(1)) {
                if (activeOption == 3) {
                    activeOption = 0;
                    Screen.resetInput();
                }
                else {
                    activeOption = 4;
                    Screen.resetInput();
                }
                underlineWidth = 0;
            }
            else if (Screen.isHeld(16)) {
                if (activeOption == 4) {
                    activeOption = 0;
                    Screen.resetInput();
                }
                else {
                    activeOption = 3;
                    Screen.resetInput();
                }
                underlineWidth = 0;
            }
            else if (Screen.isHeld(64)) {
                if (activeOption == 1) {
                    activeOption = 0;
                    Screen.resetInput();
                }
                else {
                    activeOption = 2;
                    Screen.resetInput();
                }
                underlineWidth = 0;
            }
            else if (Screen.isHeld(4)) {
                if (activeOption == 2) {
                    activeOption = 0;
                    Screen.resetInput();
                }
                else {
                    activeOption = 1;
                    Screen.resetInput();
                }
                underlineWidth = 0;
            }
            else {
                if (Screen.isSpecialPressed()) {
                    done = true;
                }
                else {
                    if (Screen.isBackPressed()) {
                        activeOption = -1;
                        done = true;
                    }
                }
            }
            Screen.finishFrame();
            DialogUi.drawScene(g);
            DialogUi.drawHeroStatus(g, hero);
            g.drawImage(Game.loadImage("/ui/m53.png"), dialogX, dialogY, 0);
            underlineWidth += 10;
            if (underlineWidth > underlineImage.getWidth()) {
                underlineWidth = underlineImage.getWidth();
            }
            for (int i = 0; i < 4; ++i) {
                g.drawRegion(optionImage, 0, optionImage.getHeight() * regionIndex[i] / 4, optionImage.getWidth(), optionImage.getHeight() / 4, 0, buttonX[i] + 2, buttonY[i] + 2, 0);
            }
            if (((activeOption >= 0) & (activeOption < 4))) {
                g.drawRegion(underlineImage, 0, 0, underlineWidth, underlineImage.getHeight(), 0, buttonX[activeOption] - 5, buttonY[activeOption] + 20, 0);
            }
            if (activeOption == 4) {
                DialogUi.effectImages.posX = buttonX[4] + 32;
                DialogUi.effectImages.posY = buttonY[4] + 27;
                DialogUi.effectImages.draw(Game.graphics, 0, 0);
                DialogUi.effectImages.tickAnim();
                g.drawRegion(topOptionImage, 0, 0, topOptionImage.getWidth(), topOptionImage.getHeight(), 0, buttonX[4] + 8, buttonY[4] - 2, 0);
            }
            else {
                g.drawRegion(topOptionImage, 0, 0, topOptionImage.getWidth(), topOptionImage.getHeight(), 0, buttonX[4] + 8, buttonY[4] - 2, 0);
            }
            DialogUi.renderer.repaintNow();
            Game.flushFrame();
        }
        return activeOption;
    }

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
        drawFrame(graphics, 10, 25, Screen.screenWidth - 20, Screen.screenHeight - 100);
        int top = 20;
        int[] bonuses = {hero.growthHp, hero.growthMp, hero.growthDefense, hero.growthAgility, hero.growthSpirit / 100,
                hero.growthLuck / 100};
        Image icons = Game.loadImage("/ui/shuxing.png");
        // first column: three attributes
        for (int row = 0; row < 3; row++) {
            renderer.drawImageRegion(icons, 0, row * icons.getHeight() / 8, icons.getWidth(), icons.getHeight() / 8, 0,
                    Screen.getOffsetX() + 25, Screen.getOffsetY() + 50 + 15 * row + top, 0);
            drawDigits(Game.graphics, 0, 0,
                    loadBytes(String.valueOf(new StringBuffer().append("+").append(bonuses[row]).toString())),
                    Screen.getOffsetX() + 50, Screen.getOffsetY() + 52 + 15 * row + top, 0);
        }
        // second column: two attributes
        for (int row = 3; row < 5; row++) {
            renderer.drawImageRegion(icons, 0, row * icons.getHeight() / 8, icons.getWidth(), icons.getHeight() / 8, 0,
                    Screen.getOffsetX() + 100, Screen.getOffsetY() + 50 + 15 * (row - 3) + top, 0);
            drawDigits(Game.graphics, 0, 0,
                    loadBytes(String.valueOf(new StringBuffer().append("+").append(bonuses[row]).toString())),
                    Screen.getOffsetX() + 125, Screen.getOffsetY() + 52 + 15 * (row - 3) + top, 0);
        }
        drawDigits(Game.graphics, 0, 0,
                loadBytes(String.valueOf(new StringBuffer().append("+").append(bonuses[5]).toString())),
                Screen.getOffsetX() + 125, Screen.getOffsetY() + 52 + 30 + top, 0);
        renderer.drawImageRegion(icons, 0, 7 * icons.getHeight() / 8, icons.getWidth(), icons.getHeight() / 8, 0,
                Screen.getOffsetX() + 100, Screen.getOffsetY() + 52 + 30 + top, 0);
        GameUtil.drawOutlinedText(Game.graphics, hero.displayName, Screen.getOffsetX() + 90, Screen.getOffsetY() + 22 + top, 0,
                16777215, 17);
        renderer.repaintNow();
        return waitForConfirm(false);
    }

    private static void drawHeroBars(Graphics graphics, Image image, Hero hero, int slot) {
        Image bars = Game.loadImage("/ui/XUI_18.png");
        int barWidth = 44;
        int gap = (Screen.screenWidth - barWidth * 3) / 4;
        int top = Screen.screenHeight - 48;
        int left = gap + (gap + barWidth) * slot;
        if (hero.hp > hero.maxHp) {
            hero.hp = hero.maxHp;
        }
        drawDigits(graphics, 2, -1, loadBytes(new StringBuffer().append(hero.hp).append("/").append(hero.maxHp).toString()),
                left + barWidth / 2, top + 20, 2);
        int hpFill = hero.hp * (barWidth - 4) / hero.maxHp;
        renderer.drawImageRegion(bars, 0, 0, hpFill, bars.getHeight(), 0, left + 3, top + 27, 20);
        drawDigits(graphics, 2, -1, loadBytes(new StringBuffer().append(hero.mp).append("/").append(hero.maxMp).toString()),
                left + barWidth / 2, top + 32, 2);
        int mpFill = hero.mp * (barWidth - 4) / hero.maxMp;
        graphics.setColor(255);
        renderer.drawImageRegion(bars, bars.getWidth() / 2, 0, mpFill, bars.getHeight(), 0, left + 3, top + 39, 20);
    }

    public static void drawUnitStatus(Graphics graphics) {
        if (characters != null && characters.length > 0) {
            drawActiveUnitStatus(graphics);
            characters = null;
        }
    }

    public static int findActiveUnit() {
        int notFound = -1;
        for (int index = 0; index < characters.length; index++) {
            if (characters[index].isTarget) {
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
        int[][] stats = {{characters[active].hp, characters[active].mp},
                {characters[active].maxHp, characters[active].maxMp}};
        Image background = Game.loadImage("/ui/m51.png");
        renderer.drawImageTransformed(background, Screen.getOffsetX() + 53, Screen.screenHeight - 45, 0, 0);
        Image labels = Game.loadImage("/ui/m24.png");
        Image gauge = Game.loadImage("/ui/t18.png");
        int lift = 0;
        if (characters[active].typeId == 0 && characters[active].displayName.equals("杜子腾")) {
            renderer.drawImageRegion(labels, 0, 6 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                    Screen.getOffsetX() + 75, Screen.screenHeight - 46, 0);
            renderer.drawImageRegion(labels, 0, 7 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                    Screen.getOffsetX() + 75, Screen.screenHeight - 26, 0);
            drawDigits(graphics, 2, 0,
                    loadBytes(String.valueOf(new StringBuffer().append(stats[0][0]).append("/").append(stats[1][0]).toString())),
                    Screen.getOffsetX() + 150, Screen.screenHeight - 48, 2);
            renderer.drawImageRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117,
                    Screen.screenHeight - 38, 0);
            renderer.drawImageRegion(gauge, 0, 2 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][0] / stats[1][0],
                    gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117, Screen.screenHeight - 38, 0);
            drawDigits(graphics, 2, 0,
                    loadBytes(String.valueOf(new StringBuffer().append(stats[0][1]).append("/").append(stats[1][1]).toString())),
                    Screen.getOffsetX() + 150, Screen.screenHeight - 31, 2);
            renderer.drawImageRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117,
                    Screen.screenHeight - 21, 0);
            renderer.drawImageRegion(gauge, 0, 1 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][1] / stats[1][1],
                    gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117, Screen.screenHeight - 21, 0);
        } else if (characters[active].typeId == 1 && characters[active].displayName.equals("孟思莹")) {
            renderer.drawImageRegion(labels, 0, 6 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                    Screen.getOffsetX() + 75, Screen.screenHeight - 46, 0);
            renderer.drawImageRegion(labels, 0, 7 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                    Screen.getOffsetX() + 75, Screen.screenHeight - 26, 0);
            drawDigits(graphics, 2, 0,
                    loadBytes(String.valueOf(new StringBuffer().append(stats[0][0]).append("/").append(stats[1][0]).toString())),
                    Screen.getOffsetX() + 150, Screen.screenHeight - 48, 2);
            renderer.drawImageRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117,
                    Screen.screenHeight - 38, 0);
            renderer.drawImageRegion(gauge, 0, 2 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][0] / stats[1][0],
                    gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117, Screen.screenHeight - 38, 0);
            drawDigits(graphics, 2, 0,
                    loadBytes(String.valueOf(new StringBuffer().append(stats[0][1]).append("/").append(stats[1][1]).toString())),
                    Screen.getOffsetX() + 150, Screen.screenHeight - 31, 2);
            renderer.drawImageRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117,
                    Screen.screenHeight - 21, 0);
            renderer.drawImageRegion(gauge, 0, 1 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][1] / stats[1][1],
                    gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117, Screen.screenHeight - 21, 0);
        } else if (characters[active].typeId == 2 && characters[active].displayName.equals("建玲")) {
            renderer.drawImageRegion(labels, 0, 6 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                    Screen.getOffsetX() + 75, Screen.screenHeight - 46, 0);
            renderer.drawImageRegion(labels, 0, 7 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                    Screen.getOffsetX() + 75, Screen.screenHeight - 26, 0);
            drawDigits(graphics, 2, 0,
                    loadBytes(String.valueOf(new StringBuffer().append(stats[0][0]).append("/").append(stats[1][0]).toString())),
                    Screen.getOffsetX() + 150, Screen.screenHeight - 48, 2);
            renderer.drawImageRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117,
                    Screen.screenHeight - 38, 0);
            renderer.drawImageRegion(gauge, 0, 2 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][0] / stats[1][0],
                    gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117, Screen.screenHeight - 38, 0);
            drawDigits(graphics, 2, 0,
                    loadBytes(String.valueOf(new StringBuffer().append(stats[0][1]).append("/").append(stats[1][1]).toString())),
                    Screen.getOffsetX() + 150, Screen.screenHeight - 31, 2);
            renderer.drawImageRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117,
                    Screen.screenHeight - 21, 0);
            renderer.drawImageRegion(gauge, 0, 1 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][1] / stats[1][1],
                    gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117, Screen.screenHeight - 21, 0);
        } else if (characters[active].typeId == 3 && characters[active].displayName.equals("建 玲")) {
            Image portrait = Game.loadImage("/ui/duihua3.png");
            renderer.drawImageRegion(portrait, 70, 50, 80, 60, Screen.combineFlags(true, false), 0, Screen.screenHeight - 60, 0);
            renderer.drawImageRegion(labels, 0, 6 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                    Screen.getOffsetX() + 75, Screen.screenHeight - 46, 0);
            renderer.drawImageRegion(labels, 0, 7 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                    Screen.getOffsetX() + 75, Screen.screenHeight - 26, 0);
            drawDigits(graphics, 2, 0,
                    loadBytes(String.valueOf(new StringBuffer().append(stats[0][0]).append("/").append(stats[1][0]).toString())),
                    Screen.getOffsetX() + 150, Screen.screenHeight - 48, 2);
            renderer.drawImageRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117,
                    Screen.screenHeight - 38, 0);
            renderer.drawImageRegion(gauge, 0, 2 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][0] / stats[1][0],
                    gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117, Screen.screenHeight - 38, 0);
            drawDigits(graphics, 2, 0,
                    loadBytes(String.valueOf(new StringBuffer().append(stats[0][1]).append("/").append(stats[1][1]).toString())),
                    Screen.getOffsetX() + 150, Screen.screenHeight - 31, 2);
            renderer.drawImageRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117,
                    Screen.screenHeight - 21, 0);
            renderer.drawImageRegion(gauge, 0, 1 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][1] / stats[1][1],
                    gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117, Screen.screenHeight - 21, 0);
        } else {
            // other units show the hit point gauge only
            Image portrait = Game.loadImage("/ui/t47.png");
            renderer.drawImageRegion(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(),
                    Screen.combineFlags(false, false), 0, Screen.screenHeight - portrait.getHeight() - lift, 0);
            renderer.drawImageRegion(labels, 0, 6 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                    Screen.getOffsetX() + 75, Screen.screenHeight - 36, 0);
            drawDigits(graphics, 2, 0,
                    loadBytes(String.valueOf(new StringBuffer().append(stats[0][0]).append("/").append(stats[1][0]).toString())),
                    Screen.getOffsetX() + 150, Screen.screenHeight - 38, 2);
            renderer.drawImageRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117,
                    Screen.screenHeight - 28, 0);
            renderer.drawImageRegion(gauge, 0, 2 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][0] / stats[1][0],
                    gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117, Screen.screenHeight - 28, 0);
        }
    }

    private static void drawHeroStatus(Graphics graphics, Hero hero) {
        int[][] stats = {{hero.hp, hero.mp}, {hero.maxHp, hero.maxMp}};
        Image background = Game.loadImage("/ui/m51.png");
        renderer.drawImageTransformed(background, Screen.getOffsetX() + 53, Screen.screenHeight - 45, 0, 0);
        Image labels = Game.loadImage("/ui/m24.png");
        renderer.drawImageRegion(labels, 0, 6 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                Screen.getOffsetX() + 75, Screen.screenHeight - 46, 0);
        renderer.drawImageRegion(labels, 0, 7 * labels.getHeight() / 15, labels.getWidth(), labels.getHeight() / 15, 0,
                Screen.getOffsetX() + 75, Screen.screenHeight - 26, 0);
        Image gauge = Game.loadImage("/ui/t18.png");
        drawDigits(graphics, 2, 0,
                loadBytes(String.valueOf(new StringBuffer().append(stats[0][0]).append("/").append(stats[1][0]).toString())),
                Screen.getOffsetX() + 150, Screen.screenHeight - 48, 2);
        renderer.drawImageRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117,
                Screen.screenHeight - 38, 0);
        renderer.drawImageRegion(gauge, 0, 2 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][0] / stats[1][0],
                gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117, Screen.screenHeight - 38, 0);
        drawDigits(graphics, 2, 0,
                loadBytes(String.valueOf(new StringBuffer().append(stats[0][1]).append("/").append(stats[1][1]).toString())),
                Screen.getOffsetX() + 150, Screen.screenHeight - 31, 2);
        renderer.drawImageRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117,
                Screen.screenHeight - 21, 0);
        renderer.drawImageRegion(gauge, 0, 1 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][1] / stats[1][1],
                gauge.getHeight() / 3, 0, Screen.getOffsetX() + 117, Screen.screenHeight - 21, 0);
    }

    public static Item selectItem(Item[] items, Hero hero, int mode) {
        Item chosen = null;
        Graphics graphics = Game.graphics;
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
            Screen.updateInput();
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
            } else if (Screen.isSpecialPressed()) {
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
                            showMessage(graphics, hero.failText, 10, 2);
                        } else {
                            done = 1;
                        }
                    }
                } else if (cursorRow * 4 + cursorCol < items.length) {
                    if (!hero.canAfford(mode, chosen)) {
                        showMessage(graphics, hero.failText, 10, 2);
                    } else {
                        done = 1;
                    }
                }
            } else if (Screen.isBackPressed()) {
                chosen = null;
                done = 1;
            }
            Screen.resetInput();
            drawScene(graphics);
            if (mode == 1) {
                drawGridFrame();
            }
            if (mode == 2) {
                drawListFrame();
                if (items.length > 0) {
                    showMessage(items[cursorRow].description, scrollTick++);
                }
            }
            Item[] owned = Game.party.getItemsMatching(new int[]{0}, true);
            int[] codes = new int[owned.length];
            for (int row = 0; row < rows; row++) {
                if (mode == 2) {
                    drawSlotBox(22, 30 + 23 * row, false);
                    if (firstRow + row < items.length) {
                        drawItemIcon(4, Screen.getOffsetX() + 33 - 8, Screen.getOffsetY() + 33 + 23 * row, items[firstRow + row]);
                    }
                    if (cursorRow == firstRow + row) {
                        drawSlotBox(25, 30 + 23 * row, true);
                    }
                    drawBox(50, 31 + 23 * row, 130, 25);
                    if (cursorRow == firstRow + row) {
                        graphics.setColor(16777215);
                    } else {
                        graphics.setColor(6042373);
                    }
                    if (firstRow + row < items.length) {
                        renderer.drawAlignedString(graphics, items[firstRow + row].name, Screen.getOffsetX() + 100 + 15,
                                Screen.getOffsetY() + 41 + 23 * row, 3);
                    }
                } else if (mode == 1) {
                    for (int col = 0; col < 4; col++) {
                        drawSlotBox(30 + col * 25, 30 + 25 * row, false);
                    }
                    if (cursorRow == row) {
                        drawSlotBox(30 + 25 * cursorCol, 30 + 25 * row, true);
                    }
                    for (int index = 0; index < owned.length; index++) {
                        codes[index] = getItemCode(1, owned[index]);
                        if (index / 4 - firstRow < 3 & index / 4 - firstRow >= 0) {
                            drawItemIcon(1, Screen.getOffsetX() + 32 + index % 4 * 25,
                                    Screen.getOffsetY() + 32 + (index / 4 - firstRow) * 25, owned[index]);
                        }
                    }
                    drawCursorRow(cursorRow, cursorCol, rows);
                }
            }
            if (mode == 1) {
                for (int index = 0; index < owned.length; index++) {
                    if (cursorRow * 4 + cursorCol == index) {
                        drawItemDescPanel(owned[index], false, selectedIndex);
                    }
                }
            }
            renderer.repaintNow();
            Game.flushFrame();
        }
        return chosen;
    }

    private static void drawCursorRow(int row, int col, int rows) {
        for (int index = 0; index < rows; index++) {
            if (row == index) {
                drawSlotBox(30 + 25 * col, 30 + 25 * index, true);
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
        drawInsetBox(Game.graphics, Screen.getOffsetX() + x, Screen.getOffsetY() + y, width, height);
    }

    private static void drawPanel(int x, int y, int w, int h) {
        if (Screen.supportsAlpha) {
            fillColorRect(Screen.getOffsetX() + x, Screen.getOffsetY() + y, w, h, -868651620);
        } else {
            Game.graphics.setColor(3763612);
            Game.graphics.fillRect(Screen.getOffsetX() + x, Screen.getOffsetY() + y, w, h);
        }

        Image imgCorner = Game.loadImage("/ui/m47.png");
        Image imgCornerSm = Game.loadImage("/ui/m48.png");
        renderer.drawImageTransformed(imgCornerSm, Screen.getOffsetX() + x, Screen.getOffsetY() + y, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(imgCornerSm, Screen.getOffsetX() + x + w - imgCornerSm.getWidth(), Screen.getOffsetY() + y, Screen.combineFlags(false, false), 0);
        renderer.drawImageTransformed(imgCorner, Screen.getOffsetX() + x, Screen.getOffsetY() + y + h - imgCorner.getHeight(), Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(imgCorner, Screen.getOffsetX() + x + w - imgCorner.getWidth(), Screen.getOffsetY() + y + h - imgCorner.getHeight(), Screen.combineFlags(false, false), 0);
        Game.graphics.setColor(16767634);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y);
        Game.graphics.setColor(9856070);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y, Screen.getOffsetX() + x, Screen.getOffsetY() + y + h);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + 1, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y + 1);
        Game.graphics.drawLine(Screen.getOffsetX() + x + w - 1, Screen.getOffsetY() + y, Screen.getOffsetX() + x + w - 1, Screen.getOffsetY() + y + h);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + h - 1, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y + h - 1);
        Game.graphics.setColor(15385715);
        Game.graphics.drawLine(Screen.getOffsetX() + x + 1, Screen.getOffsetY() + y, Screen.getOffsetX() + x + 1, Screen.getOffsetY() + y + h);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + 1 + 1, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y + 1 + 1);
        Game.graphics.drawLine(Screen.getOffsetX() + x - 1 + w - 1, Screen.getOffsetY() + y, Screen.getOffsetX() + x + w - 1 - 1, Screen.getOffsetY() + y + h);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + h - 1 - 1, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y + h - 1 - 1);
        Game.graphics.setColor(12489541);
        Game.graphics.drawLine(Screen.getOffsetX() + x + 2, Screen.getOffsetY() + y, Screen.getOffsetX() + x + 2, Screen.getOffsetY() + y + h);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + 2 + 1, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y + 2 + 1);
        Game.graphics.drawLine(Screen.getOffsetX() + x - 2 + w - 1, Screen.getOffsetY() + y, Screen.getOffsetX() + x + w - 2 - 1, Screen.getOffsetY() + y + h);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + h - 2 - 1, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y + h - 2 - 1);
        Game.graphics.setColor(16768653);
        Game.graphics.drawLine(Screen.getOffsetX() + x + 3, Screen.getOffsetY() + y, Screen.getOffsetX() + x + 3, Screen.getOffsetY() + y + h);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + 3 + 1, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y + 3 + 1);
        Game.graphics.drawLine(Screen.getOffsetX() + x - 3 + w - 1, Screen.getOffsetY() + y, Screen.getOffsetX() + x + w - 3 - 1, Screen.getOffsetY() + y + h);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + h - 3 - 1, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y + h - 3 - 1);
        Game.graphics.setColor(12489541);
        Game.graphics.drawLine(Screen.getOffsetX() + x + 4, Screen.getOffsetY() + y, Screen.getOffsetX() + x + 4, Screen.getOffsetY() + y + h);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + 4 + 1, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y + 4 + 1);
        Game.graphics.drawLine(Screen.getOffsetX() + x - 4 + w - 1, Screen.getOffsetY() + y, Screen.getOffsetX() + x + w - 4 - 1, Screen.getOffsetY() + y + h);
        Game.graphics.drawLine(Screen.getOffsetX() + x, Screen.getOffsetY() + y + h - 4 - 1, Screen.getOffsetX() + x + w, Screen.getOffsetY() + y + h - 4 - 1);
    }

    public static void runMenu(Hero unit, Item[] items) {
        int SLOTS_PER_ROW = 3;

        Graphics gc = Game.graphics;



        String[] itemNames = new String[items.length];
        String[] itemHeldCount = new String[items.length];
        String[][] itemDesc = new String[items.length][];

        for (int i = 0; i < items.length; i++) {
            itemNames[i] = items[i].name;
            itemHeldCount[i] = String.valueOf(items[i].itemCount);
            itemDesc[i] = GameUtil.splitText(items[i].description, '|', 104);
        }

        int cursorX = 0;
        int cursorY = 0;
        int scrollRow = 0;
        boolean done = false;
        while (!done) {
            Screen.updateInput();

            if (Screen.isSpecialPressed()) {
                int active = cursorX + cursorY * 4;
                if (active < items.length) {
                    runCoinTrade(gc, 5, items[active]);
                }
            } else if (Screen.isBackPressed()) {
                done = true;
            } else if (Screen.isPressed(1)) {
                if (cursorY > 0) {
                    if (--cursorY < scrollRow) {
                        scrollRow--;
                    }
                }
            } else if (Screen.isPressed(16)) {
                if (cursorY < itemNames.length - 1) {
                    cursorY++;
                    if (cursorY - scrollRow > 2 && scrollRow < itemNames.length - 1) {
                        scrollRow++;
                    }
                }
            } else if (Screen.isPressed(64)) {
                if (cursorX > 0) {
                    cursorX--;
                }
            } else if (Screen.isPressed(4)) {
                if (cursorX < 3) {
                    cursorX++;
                }
            }

            Screen.resetInput();

            drawScene(gc);

            for (int i = 0; i < battleMembers.length; i++) {
                drawHeroBars(gc, frameImage, battleMembers[i], i);
            }

            drawScrollBar(scrollRow, items.length);

            for (int r = 0; r < SLOTS_PER_ROW; r++) {
                if (itemNames != null) {
                    for (int j = 0; j < 4; j++) {
                        drawSlotBox(30 + j * (4 + 21), 30 + (4 + 21) * r, false);
                    }

                    for (int j = 0; j < items.length; j++) {
                        int drawRow = j / 4;

                        if (drawRow - scrollRow < SLOTS_PER_ROW && drawRow - scrollRow >= 0) {
                            drawItemIcon(1,
                                    Screen.getOffsetX() + (4 + 21) * (j % 4) + 33,
                                    Screen.getOffsetY() + (4 + 21) * (drawRow - scrollRow) + 33,
                                    items[j]);
                        }
                    }
                }
            }

            drawCursor(cursorY, scrollRow, cursorX);


            for (int i = 0; i < items.length; i++) {
                if (cursorX + cursorY * 4 == i) {
                    drawItemDescPanel(items[i], false, selectedIndex);
                }
            }

            renderer.repaintNow();
            Game.flushFrame();
        }

    }

    private static void drawCursor(int cursorY, int scrollRow, int cursorX) {
        for (int r = 0; r < 3; r++) {
            if (cursorY == scrollRow + r) {
                drawSlotBox(30 + (4 + 21) * cursorX, 30 + (4 + 21) * r, true);
            }
        }
    }

    private static void drawScrollBar(int scrollRow, int itemCount) {
        drawPanel(20, 20, 125, 90);

        Image img = Game.loadImage("/ui/m36.png");

        renderer.drawImageRegion(img, 0, 0, img.getWidth(), img.getHeight() / 2, Screen.combineFlags(false, false), Screen.getOffsetX() + 128, Screen.getOffsetY() + 30, 0);
        renderer.drawImageRegion(img, 0, 0, img.getWidth(), img.getHeight() / 2, Screen.combineFlags(false, true), Screen.getOffsetX() + 128, Screen.getOffsetY() + 90, 0);
        renderer.drawImageRegion(img, 0, img.getHeight() / 2, img.getWidth(), img.getHeight() / 2, Screen.combineFlags(false, false), Screen.getOffsetX() + 128, Screen.getOffsetY() + 40 + scrollRow * 64 / itemCount, 0);


        Game.graphics.setColor(23177);
        Game.graphics.drawLine(Screen.getOffsetX() + 128, Screen.getOffsetY() + 30, Screen.getOffsetX() + 128, Screen.getOffsetY() + 90);
        Game.graphics.drawLine(Screen.getOffsetX() + 128 + img.getWidth(), Screen.getOffsetY() + 30, Screen.getOffsetX() + 128 + img.getWidth(), Screen.getOffsetY() + 90);
    }

    public static void renderFrames(int frames) {
        for (int i = 0; i < frames; i++) {
            drawScene(Game.graphics);
            drawUnitStatus(Game.graphics);
            renderer.repaintNow();
            Game.flushFrame();
        }
    }

    public static void drawScene(Graphics dbGraphics) {

        drawCurrentUnit(dbGraphics);

        drawBackdrop(dbGraphics);

        Config.instance.sortUnits();

        drawMessage(dbGraphics);
    }

    public static void drawMessage(Graphics dbGraphics) {
        if (hintText == null || hintText == "") {
            return;
        }


        int messageBoxX = Screen.screenWidth / 2;

        dbGraphics.setColor(0);

        renderer.drawAlignedString(dbGraphics, hintText, messageBoxX, 15, 3);
    }

    public static void drawBackdrop(Graphics dbGraphics) {
        if (blackout) {
            dbGraphics.setColor(0);
            dbGraphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            return;
        }


        // a flash fills every other frame with the flash colour
        if (flashTimer-- > 0) {
            if (flashTimer % 2 == 0) {
                dbGraphics.setColor(flashColor);
                dbGraphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);

                return;
            }
        }

        int offsetX = 0;
        int offsetY = 0;

        if (shakeFrame++ < shakeOffsets.length) {
            if (enableShakeX) {
                offsetX += shakeOffsets[shakeFrame % shakeOffsets.length];
            }

            if (enableShakeY) {
                offsetY += shakeOffsets[shakeFrame % shakeOffsets.length];
            }

        }

        dbGraphics.setColor(0);
        dbGraphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);


        renderer.drawImageTransformed(backgroundImage, offsetX, offsetY - 15, 0, 0);

        drawChrome(dbGraphics);


        for (int i = 0; i < Game.party.unitCount; i++) {
            if (Game.party.members[i].isTarget) {
            }
        }
    }

    private static void drawChrome(Graphics g) {
        drawTopBar(g);

        int BOTTOM_HEIGHT = 60;
        int bottomY = Screen.screenHeight - BOTTOM_HEIGHT;

        drawFramedPanel(g, 0, bottomY, Screen.screenWidth, BOTTOM_HEIGHT);
    }

    public static void drawTopBar(Graphics gc) {
        int x = 0;
        int y = 0;
        int CORNER = 15;

        gc.setColor(3698078);
        gc.fillRect(x, y, Screen.screenWidth, CORNER + CORNER + 5);


        Image imgCorner = Game.loadImage("/ui/m47.png");

        renderer.drawImageTransformed(imgCorner, x, y + 1, Screen.combineFlags(true, true), 0);
        renderer.drawImageTransformed(imgCorner, x + Screen.screenWidth - imgCorner.getWidth(), y + 1, Screen.combineFlags(false, true), 0);
        renderer.drawImageTransformed(imgCorner, x, imgCorner.getHeight() + 5, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(imgCorner, x + Screen.screenWidth - imgCorner.getWidth(), imgCorner.getHeight() + 5, Screen.combineFlags(false, false), 0);


        Game.graphics.setColor(16767634);
        Game.graphics.drawLine(x, y, x + Screen.screenWidth, y);
        Game.graphics.setColor(9856070);
        Game.graphics.drawLine(x, y + CORNER, x, 30 - CORNER + 5);
        Game.graphics.drawLine(x + CORNER, 1,
                x + Screen.screenWidth - CORNER, 1);
        Game.graphics.drawLine(x + Screen.screenWidth - 1, y + CORNER,
                x + Screen.screenWidth - 1, 30 - CORNER + 5);
        Game.graphics.drawLine(x + CORNER, 29,
                x + Screen.screenWidth - CORNER, 29);
        Game.graphics.setColor(15385715);
        Game.graphics.drawLine(1, y + CORNER, 1, 30 - CORNER + 5);
        Game.graphics.drawLine(x + CORNER, 2,
                x + Screen.screenWidth - CORNER, 2);
        Game.graphics.drawLine(-1 + Screen.screenWidth - 1, y + CORNER,
                x + Screen.screenWidth - 1 - 1, 30 - CORNER + 5);
        Game.graphics.drawLine(x + CORNER, 33,
                x + Screen.screenWidth - CORNER, 33);
        Game.graphics.setColor(12489541);
        Game.graphics.drawLine(2, y + CORNER, 2, 30 - CORNER + 5);
        Game.graphics.drawLine(x + CORNER, 3,
                x + Screen.screenWidth - CORNER, 3);
        Game.graphics.drawLine(-2 + Screen.screenWidth - 1, y + CORNER,
                x + Screen.screenWidth - 2 - 1, 30 - CORNER + 5);
        Game.graphics.drawLine(x + CORNER, 32,
                x + Screen.screenWidth - CORNER, 32);
        Game.graphics.setColor(16768653);
        Game.graphics.drawLine(3, y + CORNER, 3, 30 - CORNER + 5);
        Game.graphics.drawLine(x + CORNER, 4,
                x + Screen.screenWidth - CORNER, 4);
        Game.graphics.drawLine(-3 + Screen.screenWidth - 1, y + CORNER,
                x + Screen.screenWidth - 3 - 1, 30 - CORNER + 5);
        Game.graphics.drawLine(x + CORNER, 31,
                x + Screen.screenWidth - CORNER, 31);
        Game.graphics.setColor(12489541);
        Game.graphics.drawLine(4, y + CORNER, 4, 30 - CORNER + 5);
        Game.graphics.drawLine(x + CORNER, 5,
                x + Screen.screenWidth - CORNER, 5);
        Game.graphics.drawLine(-4 + Screen.screenWidth - 1, y + CORNER,
                x + Screen.screenWidth - 4 - 1, 30 - CORNER + 5);
        Game.graphics.drawLine(x + CORNER, 30,
                x + Screen.screenWidth - CORNER, 30);
    }

    private static void drawInsetBox(Graphics g, int x, int y, int w, int h) {
        if (Screen.supportsAlpha) {
            fillColorRect(x, y, w, h, -865475881);
        } else {
            Game.graphics.setColor(6939351);
            Game.graphics.fillRect(x, y, w, h);

        }

        g.setColor(11728467);
        g.drawLine(x, y, x + w, y);
        g.drawLine(x, y, x, y + h - 1);
        g.drawLine(x + w, y, x + w, y + h - 1);
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);


        Image imgCorner = Game.loadImage("/ui/m41.png");

        renderer.drawImageRegion(imgCorner, 0, 0, imgCorner.getWidth(), imgCorner.getHeight(), Screen.combineFlags(true, false), x, y, 0);
        renderer.drawImageRegion(imgCorner, 0, 0, imgCorner.getWidth(), imgCorner.getHeight(), Screen.combineFlags(false, false), x + w - imgCorner.getWidth() + 1, y, 0);
        renderer.drawImageRegion(imgCorner, 0, 0, imgCorner.getWidth(), imgCorner.getHeight(), Screen.combineFlags(true, true), x, y + h - imgCorner.getHeight(), 0);
        renderer.drawImageRegion(imgCorner, 0, 0, imgCorner.getWidth(), imgCorner.getHeight(), Screen.combineFlags(false, true), x + w - imgCorner.getWidth() + 1, y + h - imgCorner.getHeight(), 0);
    }

    public static void drawFramedPanel(Graphics dbGraphics, int x, int y, int w, int h) {


        if (Screen.supportsAlpha) {
            fillColorRect(x, y, w + 1, h, -865475881);
        } else {
            Game.graphics.setColor(6939351);
            Game.graphics.fillRect(x, y, w + 1, h);
        }

        int CORNER = 15;

        Image imgCorner = Game.loadImage("/ui/m47.png");
        Image imgCornerSm = Game.loadImage("/ui/m48.png");

        renderer.drawImageTransformed(imgCornerSm, x, y, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(imgCornerSm, x + w - imgCornerSm.getWidth(), y, Screen.combineFlags(false, false), 0);
        renderer.drawImageTransformed(imgCorner, x, y + h - imgCorner.getHeight(), Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(imgCorner, x + w - imgCorner.getWidth(), y + h - imgCorner.getHeight(), Screen.combineFlags(false, false), 0);


        Game.graphics.setColor(16767634);
        Game.graphics.drawLine(x, y, x + w, y);



        Game.graphics.setColor(9856070);
        Game.graphics.drawLine(x, y + CORNER, x, y + h - CORNER);

        Game.graphics.drawLine(x + CORNER, y + 1,
                x + w - CORNER, y + 1);
        Game.graphics.drawLine(x + w - 1, y + CORNER,
                x + w - 1, y + h - CORNER);
        Game.graphics.drawLine(x + CORNER, y + h - 1,
                x + w - CORNER, y + h - 1);


        Game.graphics.setColor(15385715);
        Game.graphics.drawLine(x + 1, y + CORNER, x + 1, y + h - CORNER);

        Game.graphics.drawLine(x + CORNER, y + 1 + 1,
                x + w - CORNER, y + 1 + 1);
        Game.graphics.drawLine(x - 1 + w - 1, y + CORNER,
                x + w - 1 - 1, y + h - CORNER);
        Game.graphics.drawLine(x + CORNER, y + h - 1 - 1,
                x + w - CORNER, y + h - 1 - 1);



        Game.graphics.setColor(12489541);
        Game.graphics.drawLine(x + 2, y + CORNER, x + 2, y + h - CORNER);

        Game.graphics.drawLine(x + CORNER, y + 2 + 1,
                x + w - CORNER, y + 2 + 1);
        Game.graphics.drawLine(x - 2 + w - 1, y + CORNER,
                x + w - 2 - 1, y + h - CORNER);
        Game.graphics.drawLine(x + CORNER, y + h - 2 - 1,
                x + w - CORNER, y + h - 2 - 1);


        Game.graphics.setColor(16768653);
        Game.graphics.drawLine(x + 3, y + CORNER, x + 3, y + h - CORNER);

        Game.graphics.drawLine(x + CORNER, y + 3 + 1,
                x + w - CORNER, y + 3 + 1);
        Game.graphics.drawLine(x - 3 + w - 1, y + CORNER,
                x + w - 3 - 1, y + h - CORNER);
        Game.graphics.drawLine(x + CORNER, y + h - 3 - 1,
                x + w - CORNER, y + h - 3 - 1);


        Game.graphics.setColor(12489541);
        Game.graphics.drawLine(x + 4, y + CORNER, x + 4, y + h - CORNER);

        Game.graphics.drawLine(x + CORNER, y + 4 + 1,
                x + w - CORNER, y + 4 + 1);
        Game.graphics.drawLine(x - 4 + w - 1, y + CORNER,
                x + w - 4 - 1, y + h - CORNER);
        Game.graphics.drawLine(x + CORNER, y + h - 4 - 1,
                x + w - CORNER, y + h - 4 - 1);
    }


    public static void setBlackout(boolean blackout) {
        DialogUi.blackout = blackout;
    }

    public static void setShake(boolean enableShakeX, boolean enableShakeY) {
        GameUtil.vibrate(500);

        shakeFrame = 0;
        DialogUi.enableShakeY = enableShakeY;
        DialogUi.enableShakeX = enableShakeX;
    }

    public static void setFlash(int flashTime, int flashColor) {
        DialogUi.flashColor = flashColor;
        DialogUi.flashTimer = flashTime * 2;
    }

    private static void drawConfirmButton(Graphics g) {
        int x = 10;
        int y = Screen.screenHeight - 20;

        String s = "确定";

        GameUtil.drawOutlinedText(g, s, x, y, 0xFFFFFF, 0x222222, 0);
    }

    public static void showCgTransition(int cg, String text, int direction) {
        Graphics gc = Game.graphics;

        int DIALOG_TOP = Screen.screenHeight == 320 ? 166 : 122;
        int DIALOG_HEIGHT = Screen.screenHeight - DIALOG_TOP;
        int TOP_HEIGHT = DIALOG_HEIGHT / 4;


        Image bg = null;
        String filename = "/ui/cg" + cg + ".png";

        bg = Game.loadImage(filename);

        String[] texts = GameUtil.splitText(text, '|', Screen.screenWidth - 90);


        int scrollPos = -10;
        int step = 2;
        int dx = 0;
        int dy = 0;

        // the image starts one full size off screen and slides in
        int bgx = bg.getWidth();
        int bgy = bg.getHeight();

        switch (direction) {
            case 0:
                dy = step;
                bgx = 0;
                bgy = -bgy;
                break;
            case 1:
                dy = -step;
                bgx = 0;
                break;
            case 2:
                dx = step;
                bgy = 0;
                bgx = -bgx;
                break;
            case 3:
                dx = -step;
                bgy = 0;
                break;
        }

        while (true) {
            gc.setColor(0);
            gc.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);


            if (bgx == 0 && bgy == 0) {
                gc.drawImage(bg, Screen.screenWidth / 2, 0, 1 | 16);

                drawScrollList(gc, scrollPos++,
                        texts, 30, TOP_HEIGHT + DIALOG_TOP, Screen.screenWidth - 60, Screen.screenHeight - DIALOG_TOP,
                        0xff0000, 0xffffff);
            } else {
                bgx += dx;
                bgy += dy;

                gc.drawImage(bg, bgx + Screen.screenWidth / 2, bgy + 0, 1 | 16);
            }

            if (scrollPos > 'Ϩ') {
                drawConfirmButton(gc);

                Screen.updateInput();
                if (Screen.isSpecialPressed() ||
                        Screen.isBackPressed()) {
                    Game.unloadStage(2);
                    break;
                }

                Screen.resetInput();
            }


            renderer.repaintNow();
            Game.flushFrame();
        }
    }

    public static void showStoryScene(int sceneId, String text) {
        Graphics graphics = Game.graphics;
        int boxHeight = (Screen.screenHeight == 320) ? 166 : 122;
        int topY = (Screen.screenHeight - boxHeight) / 4;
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
        String[] lines = GameUtil.splitText(text, '|', Screen.screenWidth - 90);
        int scrollPos = -20;
        while (true) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            if (sceneId <= 4) {
                if (sceneId == 1) {
                    if (frameTick % 12 != 0) {
                        graphics.drawImage(mainImage, Screen.screenWidth / 2, 0, 17);
                    } else {
                        graphics.drawImage(secondImage, Screen.screenWidth / 2, 0, 17);
                    }
                    frameTick++;
                } else if (sceneId == 4) {
                    graphics.drawImage(mainImage, Screen.screenWidth / 2, 0, 17);
                    if (holdTicks >= 20) {
                        graphics.setColor(0);
                        graphics.fillRect(0, (Screen.screenHeight / 16) * 11, Screen.screenWidth, 100);
                    }
                    holdTicks++;
                } else if (sceneId == 3) {
                    graphics.drawImage(mainImage, 0, 20, 0);
                } else {
                    graphics.drawImage(mainImage, Screen.screenWidth / 2, 0, 17);
                }
            } else {
                graphics.drawImage(mainImage, Screen.screenWidth / 2, 0, 17);
                for (int index = 0; index < 10; index++) {
                    sprites[index].posX = spriteX[index];
                    sprites[index].posY = spriteY[index];
                    sprites[index].draw(Game.graphics, 0, 0);
                    sprites[index].tickAnim();
                }
            }
            drawScrollList(graphics, scrollPos++, lines, 30, topY + boxHeight + 18,
                    Screen.screenWidth - 60, Screen.screenHeight - boxHeight - 2 - 100,
                    0xff0000, 0xffffff);
            if (scrollPos > 240) {
                drawConfirmButton(graphics);
                Screen.updateInput();
                if (Screen.isSpecialPressed() || Screen.isBackPressed()) {
                    Game.unloadStage(2);
                    return;
                }
                Screen.resetInput();
            }
            renderer.repaintNow();
            Game.flushFrame();
        }
    }

    public static void showEndingCredits(Graphics graphics) {
        Item[] items = Game.party.getItemsMatching(new int[] { 0, 4, 5 }, true);
        short[] itemIds = new short[items.length];
        short[] itemCounts = new short[items.length];
        for (int index = 0; index < items.length; index++) {
            itemIds[index] = items[index].itemId;
            itemCounts[index] = items[index].itemCount;
        }
        for (int index = 0; index < Game.heroes.length; index++) {
            for (int slot = 0; slot < 6; slot++) {
                Game.party.addEquipment(Game.heroes[index].equipped[slot], 1);
            }
        }
        short[][] heroItemIds = new short[Game.heroes.length][];
        for (int index = 0; index < Game.heroes.length; index++) {
            Item[] heroItems = Game.heroes[index].getItemsMatching(new int[] { 2 });
            heroItemIds[index] = new short[heroItems.length];
            for (int slot = 0; slot < heroItems.length; slot++) {
                heroItemIds[index][slot] = heroItems[slot].itemId;
            }
        }
        Game.unloadStage(2);
        GameUtil.playMusic(0, true);
        drawCreditsText(graphics, "星河互娱|荣誉出品|“ NOVA ”", 0xffff00, true, false);
        drawCreditsText(graphics, "感谢您的支持", 0xffff00, true, true);
        Game.closeScene();
    }

    private static void drawCreditsText(Graphics graphics, String text, int color, boolean centered, boolean fadeOut) {
        int lineHeight = 24;
        String[] lines = GameUtil.splitText(text, '|', Screen.screenWidth);
        int startY = (Screen.screenHeight - lines.length * lineHeight) / 2;
        int fadeSteps = 20;
        int[] fadeColors = GameUtil.blendPalette(fadeSteps, 0, color);
        for (int frame = 0; frame < (fadeSteps << 1) + 20; frame++) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            int colorValue;
            if (frame < fadeSteps) {
                colorValue = fadeColors[frame];
            } else if (!fadeOut && frame >= fadeSteps * 2) {
                colorValue = fadeColors[(fadeSteps << 1) + 20 - 1 - frame];
            } else {
                colorValue = fadeColors[fadeSteps - 1];
            }
            graphics.setColor(colorValue);
            for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
                if (centered) {
                    renderer.drawAlignedString(graphics, lines[lineIndex], Screen.screenWidth / 2, startY + lineHeight * lineIndex, 3);
                } else {
                    renderer.drawAlignedString(graphics, lines[lineIndex], (Screen.screenWidth - 100) / 2, startY + lineHeight * lineIndex, 6);
                }
            }
            renderer.repaintNow();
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
        if (cameraX < Screen.screenWidth / 2) {
            leftBand = cameraX + Screen.screenWidth / 2;
            rightBand = Screen.screenWidth / 2 - cameraX;
        } else if (cameraX > Screen.screenWidth / 2) {
            leftBand = 0;
            rightBand = cameraX - Screen.screenWidth / 2;
        }
        if (Screen.supportsAlpha) {
            fillColorRect(leftBand, 0, rightBand, Screen.screenHeight, 0xcc000000);
        } else {
            Game.graphics.setColor(0);
            Game.graphics.fillRect(leftBand, 0, rightBand, Screen.screenHeight);
        }
        if (cameraY < Screen.screenHeight / 2) {
            topBand = cameraY + Screen.screenHeight / 2;
            bottomBand = Screen.screenHeight / 2 - cameraY;
        } else if (cameraY > Screen.screenHeight / 2) {
            topBand = 0;
            bottomBand = cameraY - Screen.screenHeight / 2;
        }
        if (leftBand == 0) {
            if (Screen.supportsAlpha) {
                fillColorRect(rightBand, topBand, Screen.screenWidth - rightBand, bottomBand, 0xcc000000);
            } else {
                Game.graphics.setColor(0);
                Game.graphics.fillRect(rightBand, topBand, Screen.screenWidth - rightBand, bottomBand);
            }
        } else if (Screen.supportsAlpha) {
            fillColorRect(0, topBand, leftBand, bottomBand, 0xcc000000);
        } else {
            Game.graphics.setColor(0);
            Game.graphics.fillRect(0, topBand, leftBand, bottomBand);
        }
        renderer.drawImageTransformed(effectImage, cameraX, cameraY, Screen.combineFlags(false, false), 40);
        renderer.drawImageTransformed(effectImage, cameraX, cameraY, Screen.combineFlags(true, false), 36);
        renderer.drawImageTransformed(effectImage, cameraX, cameraY, Screen.combineFlags(true, true), 20);
        renderer.drawImageTransformed(effectImage, cameraX, cameraY, Screen.combineFlags(false, true), 24);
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
        if (Screen.supportsAlpha) {
            fillColorRect(0, 0, Screen.screenWidth, Screen.screenHeight, 0x99000000);
        } else {
            Game.graphics.setColor(0);
            Game.graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        }
        renderer.drawImageTransformed(waveImage, Screen.screenWidth / 2, Screen.screenHeight / 2 + bannerOffset, Screen.combineFlags(false, false), 40);
        renderer.drawImageTransformed(waveImage, Screen.screenWidth / 2, Screen.screenHeight / 2 + bannerOffset, Screen.combineFlags(true, false), 36);
        renderer.drawImageTransformed(waveImage, Screen.screenWidth / 2, Screen.screenHeight / 2 - bannerOffset, Screen.combineFlags(true, true), 20);
        renderer.drawImageTransformed(waveImage, Screen.screenWidth / 2, Screen.screenHeight / 2 - bannerOffset, Screen.combineFlags(false, true), 24);
        Game.graphics.setColor(0);
        if (Screen.supportsAlpha) {
            fillColorRect(0, 0, Screen.screenWidth, Screen.screenHeight / 2 - waveImage.getHeight() + bannerOffset, 0xfa000000);
        } else {
            Game.graphics.setColor(0);
            Game.graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight / 2 - waveImage.getHeight() + bannerOffset);
        }
        if (Screen.supportsAlpha) {
            fillColorRect(0, Screen.screenHeight / 2 + waveImage.getHeight() - bannerOffset, Screen.screenWidth,
                    Screen.screenHeight / 2 - waveImage.getHeight() + bannerOffset, 0xfa000000);
        } else {
            Game.graphics.setColor(0);
            Game.graphics.fillRect(0, Screen.screenHeight / 2 + waveImage.getHeight() - bannerOffset, Screen.screenWidth,
                    Screen.screenHeight / 2 - waveImage.getHeight() + bannerOffset);
        }
    }

    public static void drawCornerSparkles() {
        Image sparkImage = Game.loadImage("/ui/effect_03.png");
        Game.flushFrame();
        if (sparkleFrames > 0) {
            sparkleFrames--;
            renderer.drawImageTransformed(sparkImage, -3 - sparkleOffset, -3 - sparkleOffset, Screen.combineFlags(true, false), 20);
            renderer.drawImageTransformed(sparkImage, 3 + Screen.screenWidth + sparkleOffset, -3 - sparkleOffset, Screen.combineFlags(false, false), 24);
            renderer.drawImageTransformed(sparkImage, -3 - sparkleOffset, 3 + Screen.screenHeight + sparkleOffset, Screen.combineFlags(true, true), 36);
            renderer.drawImageTransformed(sparkImage, 3 + Screen.screenWidth - sparkleOffset, 3 + Screen.screenHeight + sparkleOffset, Screen.combineFlags(false, true), 40);
            sparkleOffset = -sparkleOffset;
        } else {
            Game.sparkles = false;
        }
    }

    public static void fillColorRect(int x, int y, int w, int h, int color) {
        // The emulator's drawRGB does not clip, so the rectangle is cut to the screen first.
        w = Math.max(0, Math.min(x + w, Screen.screenWidth) - Math.max(x, 0));
        h = Math.max(0, Math.min(y + h, Screen.screenHeight) - Math.max(y, 0));
        int[] pixels = new int[w * h];
        for (int p = 0; p < pixels.length; p++) {
            pixels[p] = color;
        }
        Game.graphics.drawRGB(pixels, 0, 0, Math.max(x, 0), Math.max(y, 0), w, h, true);
    }

    public static int getCameraX() {
        int cameraX = Screen.screenWidth / 2;
        if (Game.scene.selectedActor.posX < Screen.screenWidth / 2) {
            cameraX = Game.scene.selectedActor.posX;
        } else if (Game.scene.selectedActor.posX > Game.scene.pixelWidth - Screen.screenWidth / 2) {
            cameraX = Game.scene.selectedActor.posX - (Game.scene.pixelWidth - Screen.screenWidth);
        }
        return cameraX;
    }

    public static int getCameraY() {
        int cameraY = Screen.screenHeight / 2;
        if (Game.scene.selectedActor.posY < Screen.screenHeight / 2) {
            cameraY = Game.scene.selectedActor.posY;
        } else if (Game.scene.selectedActor.posY > Game.scene.pixelHeight - Screen.screenHeight / 2) {
            cameraY = Game.scene.selectedActor.posY - (Game.scene.pixelHeight - Screen.screenHeight);
        }
        return cameraY;
    }

    public static void drawFollowSprite() {
        dianAnim.posX = getCameraX() + 1;
        dianAnim.posY = getCameraY() - 20 - 20;
        dianAnim.draw(Game.graphics, 0, 0);
        dianAnim.tickAnim();
    }

    public static void drawItemPanel(Item item, boolean showIcon, int posY) {
        if (item == null) {
            return;
        }
        int boxHeight = 110;
        if (!showIcon) {
            boxHeight -= 16;
        }
        int top;
        if (posY < Screen.screenHeight / 2) {
            top = Screen.getOffsetY() + Screen.getViewHeight() - 4 - boxHeight;
        } else {
            top = Screen.getOffsetY() + 4;
        }
        if (Screen.supportsAlpha) {
            fillColorRect(Screen.getOffsetX() + 18, top, 140, boxHeight, -1298157204);
        } else {
            Game.graphics.setColor(10465644);
            Game.graphics.fillRect(Screen.getOffsetX() + 18, top, 140, boxHeight);
        }
        Game.graphics.setColor(3100257);
        Game.graphics.drawRect(Screen.getOffsetX() + 18, top, 140, boxHeight);
        drawStatsPanel(item, top);
        if (showIcon) {
            Image capImage = Game.loadImage("/ui/m25.png");
            renderer.drawImageRegion(capImage, 0, 0, capImage.getWidth(), capImage.getHeight() / 2, 0,
                    Screen.getOffsetX() + 22, top - 2 + boxHeight - 1, 36);
            renderer.drawImageRegion(capImage, 0, capImage.getHeight() / 2, capImage.getWidth(), capImage.getHeight() / 2, 0,
                    Screen.getOffsetX() + 18 + 140 - 4, top - 2 + boxHeight - 1, 40);
        }
    }

    public static void drawItemDescPanel(Item item, boolean showIcon, int posY) {
        if (item == null) {
            return;
        }
        String[] lines = GameUtil.splitText(item.description, '|', panelWidth - 90);
        int boxHeight = (lines.length + 2) * 17 + 5;
        if (!showIcon) {
            boxHeight -= 16;
        }
        int top;
        if (posY < Screen.screenHeight / 2) {
            top = (Screen.getOffsetY() + Screen.getViewHeight() - 4 - boxHeight) - 10;
        } else {
            top = Screen.getOffsetY() + 4;
        }
        if (Screen.supportsAlpha) {
            fillColorRect(Screen.getOffsetX() + 18, top, 140, boxHeight, -1298157204);
        } else {
            Game.graphics.setColor(10465644);
            Game.graphics.fillRect(Screen.getOffsetX() + 18, top, 140, boxHeight);
        }
        Game.graphics.setColor(3100257);
        Game.graphics.drawRect(Screen.getOffsetX() + 18, top, 140, boxHeight);
        GameUtil.drawOutlinedText(Game.graphics, item.name, Screen.getOffsetX() + 90, top + 3, 0, 0xffffff, 17);
        for (int lineIdx = 0; lineIdx < lines.length; lineIdx++) {
            if (lineIdx == 0) {
                GameUtil.drawOutlinedText(Game.graphics, lines[lineIdx], Screen.getOffsetX() + 25, top + 20, 0, 0xffffff, 20);
            } else {
                GameUtil.drawOutlinedText(Game.graphics, lines[lineIdx], Screen.getOffsetX() + 25, top + 20 + lineIdx * 17, 0, 0xffffff, 20);
            }
        }
        if (showIcon) {
            Image capImage = Game.loadImage("/ui/m25.png");
            Image cornerImage = Game.loadImage("/ui/m9.png");
            renderer.drawImageTransformed(cornerImage, Screen.getOffsetX() + 21, top - 2 + boxHeight, 0, 36);
            renderer.drawImageTransformed(cornerImage, Screen.getOffsetX() + 18 + 140 - 3, top - 2 + boxHeight, 0, 40);
            renderer.drawImageRegion(capImage, 0, 0, capImage.getWidth(), capImage.getHeight() / 2, 0,
                    Screen.getOffsetX() + 22, top + boxHeight - 1, 36);
            renderer.drawImageRegion(capImage, 0, capImage.getHeight() / 2, capImage.getWidth(), capImage.getHeight() / 2, 0,
                    Screen.getOffsetX() + 18 + 140 - 4, top + boxHeight - 1, 40);
        }
    }

    public static void drawScreenFlash() {
        if (Screen.supportsAlpha) {
            int[] flashColors = { 0xcc000000, 0xccff0000 };
            fillColorRect(0, 0, Screen.screenWidth, Screen.screenHeight, flashColors[flashColorIndex]);
        } else {
            int[] flashColors = { 0, 0xff0000 };
            Game.graphics.setColor(flashColors[flashColorIndex]);
            Game.graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        }
    }

    // Toggles the jade-realm training: leaving restores the party and the saved location,
    // entering saves the location and removes the companions.
    public static boolean tryLeaveRealm(boolean resetPos) {
        if (Game.variables[0] < 280) {
            showMessage(Game.graphics, "此功能尚未开启", 10, 1);
            return true;
        }
        if (inRealm) {
            if (showConfirmDialog("您是否要结束玉境修炼？")) {
                inRealm = false;
                for (int index = 0; index < removedMembers.length; index++) {
                    if (removedMembers[index] != 0) {
                        Game.party.recruit(removedMembers[index]);
                        Game.scene.linkParty();
                        removedMembers[index] = 0;
                    }
                }
                Game.changeScene(savedMapId, savedX, savedY, savedDirection);
                return false;
            }
            if (resetPos) {
                Game.scene.selectedActor.posX = 74;
                Game.scene.selectedActor.posY = 262;
            }
            return true;
        }
        if (Sprite.aiState == 2) {
            showMessage(Game.graphics, "玉境圣地，不能使用幻兽飞行", 10, 1);
            return true;
        }
        savedMapId = Game.mapId;
        savedX = Game.scene.selectedActor.posX;
        savedY = Game.scene.selectedActor.posY;
        savedDirection = Game.scene.selectedActor.animIndex;
        savedLayer = 1;
        inRealm = true;
        if (Game.party.memberCount == 1) {
            removedMembers[0] = 0;
            removedMembers[1] = 0;
        } else if (Game.party.memberCount == 2) {
            removedMembers[0] = 1;
            removedMembers[1] = 0;
        } else if (Game.party.memberCount == 3) {
            removedMembers[0] = 1;
            removedMembers[1] = 2;
        }
        for (int index = 0; index < removedMembers.length; index++) {
            if (removedMembers[index] != 0) {
                Game.party.removeMember(removedMembers[index]);
                Game.scene.linkParty();
            }
        }
        return false;
    }

    public static boolean showConfirmDialog(String text) {
        if ((text == null) || (text.length() == 0)) {
            return false;
        }
        int boxWidth = 176;
        int boxX = (Screen.screenWidth - boxWidth) / 2;
        int[] borderColors = { 10577700, 10577700, 10577700 };
        String[] lines = GameUtil.splitText(text, '|', 140);
        int boxHeight = 18 + lines.length * Screen.lineHeight + 20;
        int boxY = ((Screen.screenHeight - boxHeight) * 2) / 5;
        Game.scene.drawFrame(Game.graphics);
        while (true) {
            drawBorderBox(Game.graphics, boxX, boxY, 176, boxHeight, borderColors, true, false, boxColors[4], true);
            drawButton(Game.graphics, boxX, boxY, 176, boxHeight, true, true, false);
            for (int lineIdx = 0; lineIdx < lines.length; lineIdx++) {
                Game.graphics.setColor(0);
                renderer.drawAlignedString(Game.graphics, lines[lineIdx], boxX + (88), boxY + ((lines.length == 1) ? ((boxHeight / 2) + 2) : (20 + lineIdx * Screen.lineHeight)), 3);
            }
            Screen.updateInput();
            if (Screen.isSpecialPressed()) {
                return true;
            }
            if (Screen.isBackPressed()) {
                return false;
            }
            Screen.resetInput();
            Game.flushFrame();
            renderer.repaintNow();
        }
    }

    public static void drawItemValue(Graphics graphics, Item item) {
        int useRaw = 0;
        int adjust = -5;
        int baseOffset = 90;
        Game.divisor = 1;
        drawDigits(graphics, 2, 0, loadBytes(String.valueOf(((useRaw != 0) ? item.baseGold : (item.gold / Game.divisor)) * 1)), Screen.screenWidth / 2 - 56 + 110 - 32 - adjust,
                Screen.screenHeight / 2 + 133 - baseOffset, 2);
    }

    public static void drawItemAmount(Graphics graphics, Item item) {
        int useRaw = 0;
        int adjust = -5;
        int baseOffset = 90;
        Game.divisor = 1;
        drawDigits(graphics, 2, 0,
                loadBytes(String.valueOf(((useRaw != 0) ? item.baseGold : (item.gold / Game.divisor)) * 1)),
                Screen.screenWidth / 2 - 56 + 110 - 32 - adjust,
                Screen.screenHeight / 2 + 133 - baseOffset,
                2);
    }

    public static void drawRealmUpgradeMenu(Graphics graphics) {
        int phase = 0;
        int selected = 0;
        int scrollTop = 0;
        int realmCount = realmNames.length;
        int done = 0;
        while (done == 0) {
            Screen.updateInput();
            if (Screen.isSpecialPressed()) {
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
                                        if (items[idx].itemId == requiredItemId && items[idx].itemCount >= Game.stageCost[selected]) {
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
            } else if (Screen.isBackPressed()) {
                if (phase > 0) {
                    phase = 0;
                } else {
                    done = 1;
                    continue;
                }
            } else if (Screen.isHeld(1)) {
                if (phase == 0 && selected > 0) {
                    selected--;
                    if (selected < scrollTop) {
                        scrollTop--;
                    }
                }
            } else if (Screen.isHeld(16) && phase == 0 && selected < realmCount - 1) {
                selected++;
                if (selected - 1 - scrollTop > 1 && scrollTop < realmCount - 1) {
                    scrollTop++;
                }
            }
            drawPanelFrame(graphics, 3);
            if (phase == 0) {
                drawUpgradePanel(graphics, selected, scrollTop, 9);
            } else {
                drawUpgradeConfirm(graphics, selected, phase);
            }
            drawButton(graphics, Screen.getOffsetX(), Screen.screenHeight - Screen.getOffsetY(),
                    Screen.screenWidth - Screen.getOffsetX() * 2, 0, true, true, false);
            Screen.resetInput();
            renderer.repaintNow();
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

	public static void drawUpgradePanel(Graphics g, int selected, int top, int state) {
		int count = realmNames.length;
		drawBorderedBox(g, 12, 30, 163, 204);
		Image frameImg = Game.loadImage("/ui/t31.png");
		Image titleImg = Game.loadImage("/ui/t28.png");
		Image arrowImg = Game.loadImage("/ui/t27.png");
		Image labelImg = Game.loadImage("/ui/t32.png");
		renderer.drawImageTransformed(frameImg, Screen.getOffsetX() + 63, Screen.getOffsetY() + 22, 0, 0);
		renderer.drawImageRegion(titleImg, 0, 5 * titleImg.getHeight() / 6, titleImg.getWidth(), titleImg.getHeight() / 6,
				0, Screen.getOffsetX() + 66, Screen.getOffsetY() + 25, 0);
		g.setColor(9019268);
		g.fillRect(Screen.getOffsetX() + 152, Screen.getOffsetY() + 42, 5, 80);
		renderer.drawImageRegion(arrowImg, 0, 0, arrowImg.getWidth(), arrowImg.getHeight() / 2,
				Screen.combineFlags(false, false), Screen.getOffsetX() + 151, Screen.getOffsetY() + 35, 0);
		renderer.drawImageRegion(arrowImg, 0, 0, arrowImg.getWidth(), arrowImg.getHeight() / 2,
				Screen.combineFlags(false, true), Screen.getOffsetX() + 151, Screen.getOffsetY() + 120, 0);
		for (int k = 0; k < 3; k++) {
			drawInsetBox(Game.graphics, Screen.getOffsetX() + 45,
					Screen.getOffsetY() + (Screen.getViewHeight() - (count * 20 - 3)) / 2 + k * 27 + 30, 88, 20);
			// scroll bar thumb
			renderer.drawImageRegion(arrowImg, 0, arrowImg.getHeight() / 2, arrowImg.getWidth(), arrowImg.getHeight() / 2,
					Screen.combineFlags(false, false), Screen.getOffsetX() + 151,
					Screen.getOffsetY() + 43 + selected * 70 / (count - 1), 0);
			if (top == 0) {
				g.setColor(11003330);
				g.fillRect(Screen.getOffsetX() + 47,
						Screen.getOffsetY() + (Screen.getViewHeight() - (count * 20 - 3)) / 2 + selected * 27 + 30 + 1, 84, 16);
			} else {
				g.setColor(11003330);
				g.fillRect(Screen.getOffsetX() + 47,
						Screen.getOffsetY() + (Screen.getViewHeight() - (count * 20 - 3)) / 2 + (selected - top) * 27 + 30 + 1,
						84, 16);
			}
			drawInsetBox(Game.graphics, Screen.getOffsetX() + 26, Screen.getOffsetY() + 127, 123, 63);
			drawUpgradeStats(selected);
		}
		for (int k = 0; k < 3; k++) {
			if (top + k < count) {
				renderer.drawImageRegion(labelImg, 0, (top + k) * labelImg.getHeight() / count, labelImg.getWidth(),
						labelImg.getHeight() / count, 0, Screen.getOffsetX() + 68, Screen.getOffsetY() + 48 + k * 27, 0);
			}
		}
	}

	public static void drawUpgradeConfirm(Graphics g, int index, int state) {
		drawBorderedBox(g, 12, 40, 163, 144);
		if (state == 1) {
			g.drawString("是否升级" + realmNames[index], Screen.getOffsetX() + 30, Screen.getOffsetY() + 80, 0);
		} else if (state == 2) {
			g.drawString("真缘不足", Screen.getOffsetX() + 55, Screen.getOffsetY() + 70, 0);
			g.drawString("请购买真缘", Screen.getOffsetX() + 48, Screen.getOffsetY() + 90, 0);
		}
		drawButton(g, Screen.getOffsetX(), Screen.screenHeight - Screen.getOffsetY(), Screen.screenWidth - Screen.getOffsetX() * 2, 0, true,
				true, false);
	}

	public static void drawUpgradeStats(int index) {
		Item item = new Item();
		int offset = 20;
		int[] bonuses = { item.maxHp = (short) Game.hpGains[index], item.maxMp = (short) Game.mpGains[index],
				item.attackBonus = Game.attackGains[index], item.defenseBonus = Game.defenseGains[index],
				item.agilityBonus = Game.agilityGains[index], item.dodgeRate = (short) Game.luckGains[index] };
		Image image = Game.loadImage("/ui/shuxing.png");
		for (int k = 0; k < 3; k++) {
			renderer.drawImageRegion(image, 0, k * image.getHeight() / 8, image.getWidth(), image.getHeight() / 8, 0,
					Screen.getOffsetX() + 30, Screen.getOffsetY() + 122 + 15 * k + offset, 0);
			drawDigits(Game.graphics, 0, 0, loadBytes(String.valueOf("+" + bonuses[k])), Screen.getOffsetX() + 55,
					Screen.getOffsetY() + 124 + 15 * k + offset, 0);
		}
		for (int k = 3; k < 5; k++) {
			renderer.drawImageRegion(image, 0, k * image.getHeight() / 8, image.getWidth(), image.getHeight() / 8, 0,
					Screen.getOffsetX() + 95, Screen.getOffsetY() + 122 + 15 * (k - 3) + offset, 0);
			drawDigits(Game.graphics, 0, 0, loadBytes(String.valueOf("+" + bonuses[k])), Screen.getOffsetX() + 120,
					Screen.getOffsetY() + 124 + 15 * (k - 3) + offset, 0);
		}
		drawDigits(Game.graphics, 0, 0, loadBytes(String.valueOf("+" + bonuses[5])), Screen.getOffsetX() + 120,
				Screen.getOffsetY() + 124 + 30 + offset, 0);
		renderer.drawImageRegion(image, 0, 7 * image.getHeight() / 8, image.getWidth(), image.getHeight() / 8, 0,
				Screen.getOffsetX() + 95, Screen.getOffsetY() + 124 + 30 + offset, 0);
		GameUtil.drawOutlinedText(Game.graphics, "所需真缘：" + Game.stageCost[index], Screen.getOffsetX() + 90,
				Screen.getOffsetY() + 110 + offset, 0, 16777215, 17);
	}

	public static boolean runSilverLottery(Graphics g) {
		boolean running = true;
		Sprite sprite = new Sprite("te5", 0, true);
		if (Game.party.gold < 500) {
			showMessage(Game.graphics, "金钱不足", -1, 0);
			return false;
		}
		Game.party.gold -= 500;
		showMessage(Game.graphics, "押上500银", -1, 0);
		while (running) {
			Game.scene.drawFrame(g);
			g.setColor(0);
			g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
			sprite.posX = Screen.getOffsetX() + 85;
			sprite.posY = Screen.getOffsetY() + 100;
			sprite.draw(Game.graphics, 0, 0);
			sprite.tickAnim();
			int chanceSum = 0;
			if (sprite.frameNo == sprite.frames.partFrames[sprite.animIndex].length - 1
					&& sprite.frameTicks == ((sprite.frames.partFrames[sprite.animIndex][sprite.frameNo] & 0xffff) >> 10)
							- 1) {
				int rand = GameUtil.randomBelow(99);
				short prizeType = -1;
				int prizeRow = -1;
				short money = -1;
				Item[] items = null;
				short[] itemCounts = null;
				for (int k = 0; k < Game.lotteryTable.length; k++) {
					if (prizeType == -1) {
						chanceSum += Game.lotteryTable[k][0][0];
						if (rand < chanceSum) {
							prizeRow = k;
							prizeType = Game.lotteryTable[k][1][0];
						}
					}
				}
				switch (prizeType) {
					case 0: {
						money = Game.lotteryTable[prizeRow][2][0];
						Game.party.gold += money;
						break;
					}
					case 1: {
						short kinds[] = new short[Game.lotteryTable[prizeRow][2].length];
						for (int k = 0; k < Game.lotteryTable[prizeRow][2].length; k++) {
							kinds[k] = Game.lotteryTable[prizeRow][2][k];
							Game.party.addEquipment(kinds[k], 1);
						}
						items = Database.findItems(0, kinds);
						break;
					}
					case 2: {
						short kinds[] = new short[Game.lotteryTable[prizeRow][2].length];
						itemCounts = new short[Game.lotteryTable[prizeRow][3].length];
						for (int k = 0; k < Game.lotteryTable[prizeRow][2].length; k++) {
							kinds[k] = Game.lotteryTable[prizeRow][2][k];
							itemCounts[k] = Game.lotteryTable[prizeRow][3][k];
							Game.party.addItem(kinds[k], itemCounts[k]);
						}
						items = Database.findItems(1, kinds);
						break;
					}
					case 3: {
						Game.rates[0] = 2;
						Game.turnCounters[0] += 10;
						break;
					}
					case 4: {
						Game.rates[1] = 2;
						Game.turnCounters[1] += 10;
						break;
					}
					default:
						break;
				}
				boolean stayInDialog = true;
				while (stayInDialog) {
					Screen.updateInput();
					if (Screen.isSpecialPressed()) {
						running = false;
						stayInDialog = false;
					} else if (Screen.isBackPressed()) {
						running = false;
						stayInDialog = false;
					}
					Screen.finishFrame();
					switch (prizeType) {
						case 0: {
							g.setColor(0x0);
							renderer.drawAlignedString(g, "恭喜获得：" + money + "金",
									Screen.getOffsetX() + 20, Screen.getOffsetY() + 70, 0);
							break;
						}
						case 1: {
							g.setColor(0x0);
							for (int k = 0; k < items.length; k++) {
								String name = "装备：" + items[k].name;
								renderer.drawAlignedString(g, "恭喜获得 ：", Screen.getOffsetX() + 52, Screen.getOffsetY() + 70, 0);
								renderer.drawAlignedString(g, name, Screen.getOffsetX() + 37, Screen.getOffsetY() + 85 + 15 * k, 0);
							}
							break;
						}
						case 2: {
							g.setColor(0x0);
							for (int k = 0; k < items.length; k++) {
								String name = itemCounts[k] + "个" + items[k].name;
								renderer.drawAlignedString(g, "恭喜获得 ：", Screen.getOffsetX() + 52, Screen.getOffsetY() + 70, 0);
								renderer.drawAlignedString(g, name, Screen.getOffsetX() + 47, Screen.getOffsetY() + 85 + 15 * k, 0);
							}
							break;
						}
						case 3: {
							g.setColor(0x0);
							renderer.drawAlignedString(g, "恭喜获得:", Screen.getOffsetX() + 50, Screen.getOffsetY() + 70, 0);
							renderer.drawAlignedString(g, "10场战斗双倍经验", Screen.getOffsetX() + 30, Screen.getOffsetY() + 85, 0);
							break;
						}
						case 4: {
							g.setColor(0x0);
							renderer.drawAlignedString(g, "恭喜获得:", Screen.getOffsetX() + 60, Screen.getOffsetY() + 70, 0);
							renderer.drawAlignedString(g, "10场战斗双倍金钱", Screen.getOffsetX() + 30, Screen.getOffsetY() + 85, 0);
							break;
						}
						default:
							break;
					}
					Game.flushFrame();
					renderer.repaintNow();
				}
			}
			Game.flushFrame();
			renderer.repaintNow();
		}
		return true;
	}

	private static void drawGunGrid(int choice, int mode) {
		int x = Screen.getOffsetX() + 18;
		int y = Screen.getOffsetY() + 123;
		if (Screen.supportsAlpha) {
			fillColorRect(Screen.getOffsetX() + 18, Screen.getOffsetY() + 123, 139, 60, -870795312);
		} else {
			Game.graphics.setColor(1619920);
			Game.graphics.fillRect(x, Screen.getOffsetY() + 123, 139, 60);
		}
		drawFrame(Game.graphics, (x - Screen.getOffsetX()), (y - Screen.getOffsetY()), 139, 60);
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 2; j++) {
				x = Screen.getOffsetX() + (28) + (i * 72);
				y = Screen.getOffsetY() + (34) + (j * 46);
				if (Screen.supportsAlpha) {
					fillColorRect(x, y, 52, 40, -870213167);
				} else {
					Game.graphics.setColor(2202065);
					Game.graphics.fillRect(x, y, 52, 40);
				}
				drawFrame(Game.graphics, (x - Screen.getOffsetX()), (y - Screen.getOffsetY()), 52, 40);
			}
		}
		Image cursorImg = Game.loadImage("/ui/m26.png");
		Image unlockedMark = Game.loadImage("/ui/m30.png");
		Image gunImg1 = Game.loadImage("/ui/qiang01.png");
		Image gunImg2 = Game.loadImage("/ui/qiang02.png");
		Image gunImg3 = Game.loadImage("/ui/qiang03.png");
		Image gunImg4 = Game.loadImage("/ui/qiang04.png");
		renderer.drawImageTransformed(gunImg1, Screen.getOffsetX() + (28), Screen.getOffsetY() + (34), 0, 0);
		renderer.drawImageTransformed(gunImg2, Screen.getOffsetX() + (28 + 72), Screen.getOffsetY() + (34), 0, 0);
		renderer.drawImageTransformed(gunImg3, Screen.getOffsetX() + (28), Screen.getOffsetY() + (34 + 46), 0, 0);
		renderer.drawImageTransformed(gunImg4, Screen.getOffsetX() + (28 + 72), Screen.getOffsetY() + (34 + 46), 0, 0);
		for (int i = 0; i < characterNames.length; i++) {
			if (i == choice) {
				if (choice == 0) {
					renderer.drawImageRegion(cursorImg, 0, 0, cursorImg.getWidth(), cursorImg.getHeight(), 0,
							Screen.getOffsetX() + (18), Screen.getOffsetY() + (80 - 30), 0);
					renderer.drawAlignedString(Game.graphics, Game.descLineA[choice], Screen.getOffsetX() + (20),
							Screen.getOffsetY() + (100 + 30), 0);
					renderer.drawAlignedString(Game.graphics, Game.descLineB[choice], Screen.getOffsetX() + (20),
							Screen.getOffsetY() + (100 + 50), 0);
				} else if (choice == 1) {
					renderer.drawImageRegion(cursorImg, 0, 0, cursorImg.getWidth(), cursorImg.getHeight(), 0,
							Screen.getOffsetX() + (18 + 72), Screen.getOffsetY() + (80 - 30), 0);
					renderer.drawAlignedString(Game.graphics, Game.descLineA[choice], Screen.getOffsetX() + (20),
							Screen.getOffsetY() + (100 + 30), 0);
					renderer.drawAlignedString(Game.graphics, Game.descLineB[choice], Screen.getOffsetX() + (20),
							Screen.getOffsetY() + (100 + 50), 0);
				} else if (choice == 2) {
					renderer.drawImageRegion(cursorImg, 0, 0, cursorImg.getWidth(), cursorImg.getHeight(), 0,
							Screen.getOffsetX() + (18), Screen.getOffsetY() + (80 - 30 + 46), 0);
					renderer.drawAlignedString(Game.graphics, Game.descLineA[choice], Screen.getOffsetX() + (20),
							Screen.getOffsetY() + (100 + 30), 0);
					renderer.drawAlignedString(Game.graphics, Game.descLineB[choice], Screen.getOffsetX() + (20),
							Screen.getOffsetY() + (100 + 50), 0);
				} else if (choice == 3) {
					renderer.drawImageRegion(cursorImg, 0, 0, cursorImg.getWidth(), cursorImg.getHeight(), 0,
							Screen.getOffsetX() + (18 + 72), Screen.getOffsetY() + (80 - 30 + 46), 0);
					renderer.drawAlignedString(Game.graphics, Game.descLineA[choice], Screen.getOffsetX() + (20),
							Screen.getOffsetY() + (100 + 30), 0);
					renderer.drawAlignedString(Game.graphics, Game.descLineB[choice], Screen.getOffsetX() + (20),
							Screen.getOffsetY() + (100 + 50), 0);
				}

			}
			if (Game.gunUnlocked[0]) {
				renderer.drawImageTransformed(unlockedMark, Screen.getOffsetX() + (38), Screen.getOffsetY() + (80 - 30), 0, 0);
			}
			if (Game.gunUnlocked[1]) {
				renderer.drawImageTransformed(unlockedMark, Screen.getOffsetX() + (38 + 72), Screen.getOffsetY() + (80 - 30), 0, 0);
			}
			if (Game.gunUnlocked[2]) {
				renderer.drawImageTransformed(unlockedMark, Screen.getOffsetX() + (38), Screen.getOffsetY() + (80 + 16), 0, 0);
			}
			if (Game.gunUnlocked[3]) {
				renderer.drawImageTransformed(unlockedMark, Screen.getOffsetX() + (38 + 72), Screen.getOffsetY() + (80 + 16), 0, 0);
			}
		}
		if (mode == 1) {
			if (Screen.supportsAlpha) {
				fillColorRect(Screen.getOffsetX() + (25), Screen.getOffsetY() + (80 - 30), 125, 50, -855703297);
			} else {
				Game.graphics.setColor(0xff00ff);
				Game.graphics.fillRect(Screen.getOffsetX() + (25), Screen.getOffsetY() + (80 - 30), 125, 50);
			}
			drawFrame(Game.graphics, (25), (80 - 30), 125, 50);
			Game.graphics.setColor(0xffffff);
			Game.graphics.drawString("元宝不足", Screen.getOffsetX() + (55), Screen.getOffsetY() + (85 - 30), 0);
			Game.graphics.drawString("是否购买元宝", Screen.getOffsetX() + (40), Screen.getOffsetY() + (105 - 30), 0);
		}
		if (mode == 2) {
			if (Screen.supportsAlpha) {
				fillColorRect(Screen.getOffsetX() + (25), Screen.getOffsetY() + (80 - 30), 125, 50, -855703297);
			} else {
				Game.graphics.setColor(0xff00ff);
				Game.graphics.fillRect(Screen.getOffsetX() + (25), Screen.getOffsetY() + (80 - 30), 125, 50);
			}
			drawFrame(Game.graphics, (25), (80 - 30), 125, 50);
			Game.graphics.setColor(0xffffff);
			Game.graphics.drawString("是否购买", Screen.getOffsetX() + (55), Screen.getOffsetY() + (85 - 30), 0);
			Game.graphics.drawString("终极火枪", Screen.getOffsetX() + (55), Screen.getOffsetY() + (105 - 30), 0);

		}
		Image yuanbaoImg = Game.loadImage("/ui/yuanbao.png");
		Image moneyLabel = Game.loadImage("/ui/m8.png");
		renderer.drawImageTransformed(moneyLabel, Screen.getOffsetX() + (56), Screen.getOffsetY() + (183), 0, 0);
		renderer.drawImageTransformed(yuanbaoImg, Screen.getOffsetX() + (56), Screen.getOffsetY() + (185), 0, 0);
		drawDigits(Game.graphics, 2, 0, loadBytes(String.valueOf(Game.party.score)), Screen.getOffsetX() + (75),
				Screen.getOffsetY() + Screen.getViewHeight() - 21, 0);
	}

	public static boolean runGunUpgradeMenu(Graphics g, int tab) {
		boolean done = false;
		int mode = 0;
		int selectedGun = 0;
		while (!done) {
			Screen.updateInput();
			if (mode == 0) {
				if (Screen.isPressed(64)) {
					if (selectedGun >= 1) {
						if (selectedGun == 2) {
						} else {
							selectedGun = selectedGun - 1;
						}
					}
				} else if (Screen.isPressed(4)) {
					if (selectedGun <= 2) {
						if (selectedGun == 1) {
						} else {
							selectedGun = selectedGun + 1;
						}
					}
				} else if (Screen.isPressed(1)) {
					if (selectedGun >= 2) {
						selectedGun = selectedGun - 2;
					}
				} else if (Screen.isPressed(16)) {
					if (selectedGun <= 1) {
						selectedGun = selectedGun + 2;
					}
				} else if (Screen.isSpecialPressed()) {
					if (mode == 0) {
						if (Game.gunUnlocked[selectedGun]) {
							showMessage(g, "该火枪已经升级", 10, 0);
						} else {
							boolean previousUnlocked;
							if (selectedGun == 0) {
								previousUnlocked = true;
							} else {
								previousUnlocked = Game.gunUnlocked[selectedGun - 1];
							}
							if (selectedGun < 3) {
								if (previousUnlocked) {
									int choice = showUpgradeMenu(g);
									switch (choice) {
										case 0:
											if (Game.party.score >= Game.gunCosts[selectedGun]) {
												showMessage(g, "恭喜火枪升级成功", 10, 0);
												Game.gunUnlocked[selectedGun] = true;
												Game.party.score -= Game.gunCosts[selectedGun];
												Game.party.addItem(Game.gunItemIds[selectedGun], 1);
											} else {
												showMessage(g, "元宝不足", 10, 0);
											}
										default:
											break;
									}
								} else {
									showMessage(g, "火枪升级需循序渐进|以防枪械走火|财毁人亡", 10, 0);
								}
							} else if (purchaseItem(g, 18)) {
								Game.gunUnlocked[3] = true;
							}
						}
					}
				} else if (Screen.isBackPressed()) {
					if (mode == 1) {
						mode = 0;
					} else if (mode == 0) {
						if (!Game.gunUnlocked[0]) {
							showMessage(g, "请先完成教学", 10, 0);
						} else {
							done = true;
						}
					}
				}
			} else if (mode == 1) {
				if (Screen.isSpecialPressed()) {
					mode = 0;
				} else if (Screen.isBackPressed()) {
					mode = 0;
				}
			}
			Game.scene.drawFrame(g);
			drawPanelFrame(g, 3);
			drawGunGrid(selectedGun, mode);
			drawButton(g, Screen.getOffsetX(), Screen.screenHeight - Screen.getOffsetY(), Screen.screenWidth - Screen.getOffsetX() * 2, 0,
					true, true, false);
			Screen.finishFrame();
			renderer.repaintNow();
			Game.flushFrame();
		}
		return false;
	}

	public static void runSkillUpgradeMenu(Graphics g, int tab) {
		boolean done = false;
		int mode = 1;
		int memberIndex = 0;
		int skillRow = 0;
		Item[] candidates = null;
		while (!done) {
			Screen.updateInput();
			if (mode == 0) {
				if (Screen.isPressed(64)) {
					if (mateList.length >= 3) {
						memberIndex = GameUtil.wrapIndex(memberIndex - 1, 0, mateList.length - 1 - 1);
					} else {
						memberIndex = GameUtil.wrapIndex(memberIndex - 1, 0, mateList.length - 1);
					}
				} else if (Screen.isPressed(4)) {
					if (mateList.length >= 3) {
						memberIndex = GameUtil.wrapIndex(memberIndex + 1, 0, mateList.length - 1 - 1);
					} else {
						memberIndex = GameUtil.wrapIndex(memberIndex + 1, 0, mateList.length - 1);
					}
				} else if (Screen.isSpecialPressed()) {
					mode = 1;
				} else if (Screen.isBackPressed()) {
					if (!Game.tutorialDone[0]) {
						showMessage(g, "请先完成教学", 10, 0);
					} else {
						done = true;
					}
				}
			} else if (mode == 1) {
				if (Screen.isPressed(1)) {
					if (skillRow > 0) {
						skillRow = skillRow - 1;
					} else {
						skillRow = 0;
					}
				} else if (Screen.isPressed(16)) {
					if (skillRow < 2) {
						skillRow = skillRow + 1;
					} else {
						skillRow = 2;
					}

				} else if (Screen.isSpecialPressed()) {
					int choice = showUpgradeMenuCompact(g);
					switch (choice) {
						case 0:
							// 检查资源，研究武功
							Hero hero = Game.party.members[memberIndex];
							short skillId = hero.statusCodes[skillRow];
							if (Game.skillTable[skillId][1] == -1) {
								showMessage(g, "已经是最高技能了", 10, 0);
								Screen.resetInput();
							} else if (Game.skillTable[skillId][0] > Game.party.score) {
								showMessage(g, "元宝不足", 10, 0);
								Screen.resetInput();
							} else {
								hero.learnSkill(Game.skillTable[skillId][1]);
								Game.party.score -= Game.skillTable[skillId][0];
								Game.tutorialDone[0] = true;
								showMessage(g, "技能升级成功", 10, 0);
								Screen.resetInput();
							}
						default:
							break;
					}
				} else if (Screen.isBackPressed()) {
					mode = 0;
				}
			}
			Game.scene.drawFrame(g);
			drawPanelFrame(g, 4);
			drawSkillPanel(g, memberIndex, skillRow, mode, candidates);
			drawButton(g, Screen.getOffsetX(), Screen.screenHeight - Screen.getOffsetY(), Screen.screenWidth - Screen.getOffsetX() * 2, 0,
					true, true, false);
			Screen.finishFrame();
			renderer.repaintNow();
			Game.flushFrame();
		}
	}

    private static Item[] loadEntries(Graphics graphics, Hero hero) {
        Item[] entries = hero.getItemsMatching(new int[]{0, 1});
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

    public static void drawSkillPanel(Graphics graphics, int memberIndex, int slotIndex, int dialogState, Item[] candidates) {
        Image panelFrame = Game.loadImage("/ui/m14.png");
        Image header = Game.loadImage("/ui/m15.png");
        renderer.drawImageTransformed(header, Screen.getOffsetX() + 61, Screen.getOffsetY() + 30, Screen.combineFlags(false, false), 0);
        renderer.drawImageTransformed(header, Screen.getOffsetX() + 61 + header.getWidth(), Screen.getOffsetY() + 30, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(panelFrame, Screen.getOffsetX() + 53, Screen.getOffsetY() + 34, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(panelFrame, Screen.getOffsetX() + 118, Screen.getOffsetY() + 34, 0, 0);
        Image tile = Game.loadImage("/ui/m45.png");
        int tileCount = 60;
        for (int index = 0; index < tileCount; ++index) {
            renderer.drawImageTransformed(tile, Screen.getOffsetX() + 35 + index * tile.getWidth(), Screen.getOffsetY() + 77 - 10, 0, 0);
        }
        drawFrame(Game.graphics, 33, 64, 124, 107);
        Image list = Game.loadImage("/ui/w6.png");
        for (int index = 0; index < mateList.length; ++index) {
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
                renderer.drawAlignedString(graphics, entries[slotIndex].name, Screen.getOffsetX() + 45, Screen.getOffsetY() + 75 - 10, 0);
                String[] descLines = GameUtil.splitText(entries[slotIndex].description, '|', 60);
                drawScrollList(graphics, skillTextScroll++, descLines, Screen.getOffsetX() + 40, Screen.getOffsetY() + 100 - 10, 100, 75, 0xFFFFFF, 0);
            }
            drawSlotBox(10, 64 + index * 24, true);
        }
        Image coin = Game.loadImage("/ui/yuanbao.png");
        Image coinFrame = Game.loadImage("/ui/m8.png");
        renderer.drawImageTransformed(coinFrame, Screen.getOffsetX() + 56, Screen.getOffsetY() + 183, 0, 0);
        renderer.drawImageTransformed(coin, Screen.getOffsetX() + 56, Screen.getOffsetY() + 186, 0, 0);
        drawDigits(graphics, 2, 0, loadBytes(String.valueOf(Game.party.score)), Screen.getOffsetX() + 75, Screen.getOffsetY() + Screen.getViewHeight() - 21, 0);
    }

    public static void drawSkillDetail(Graphics graphics, int memberIndex, int slotIndex, int dialogState, Item[] candidates) {
        Image panelFrame = Game.loadImage("/ui/m14.png");
        Image header = Game.loadImage("/ui/m15.png");
        renderer.drawImageTransformed(header, Screen.getOffsetX() + 61, Screen.getOffsetY() + 30, Screen.combineFlags(false, false), 0);
        renderer.drawImageTransformed(header, Screen.getOffsetX() + 61 + header.getWidth(), Screen.getOffsetY() + 30, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(panelFrame, Screen.getOffsetX() + 53, Screen.getOffsetY() + 34, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(panelFrame, Screen.getOffsetX() + 118, Screen.getOffsetY() + 34, 0, 0);
        Image tile = Game.loadImage("/ui/m45.png");
        int tileCount = 60;
        for (int index = 0; index < tileCount; ++index) {
            renderer.drawImageTransformed(tile, Screen.getOffsetX() + 35 + index * tile.getWidth(), Screen.getOffsetY() + 77 - 10, 0, 0);
        }
        drawFrame(Game.graphics, 33, 64, 124, 107);
        Image list = Game.loadImage("/ui/w6.png");
        renderer.drawImageRegion(list, 0, memberIndex * list.getHeight() / 5, list.getWidth(), list.getHeight() / 5, 0, Screen.getOffsetX() + 73, Screen.getOffsetY() + 34, 0);
        Item[] entries = loadEntries(graphics, Game.party.members[memberIndex]);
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
                drawScrollList(graphics, skillTextScroll++, descLines, Screen.getOffsetX() + 40, Screen.getOffsetY() + 100 - 10, 100, 75, 0xFFFFFF, 0);
            }
            drawSlotBox(10, 64 + index * 24, true);
        }
        Image coin = Game.loadImage("/ui/yuanbao.png");
        Image coinFrame = Game.loadImage("/ui/m8.png");
        renderer.drawImageTransformed(coinFrame, Screen.getOffsetX() + 56, Screen.getOffsetY() + 183, 0, 0);
        renderer.drawImageTransformed(coin, Screen.getOffsetX() + 56, Screen.getOffsetY() + 186, 0, 0);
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
            Screen.updateInput();
            if (phase == 0) {
                if (!Screen.isPressed(64) && !Screen.isPressed(4)) {
                    if (Screen.isSpecialPressed()) {
                        phase = 1;
                    } else if (Screen.isBackPressed()) {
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
                } else if (Screen.isSpecialPressed()) {
                    int choice = showUpgradeMenuCompact(graphics);
                    switch (choice) {
                        case 0: {
                            hero = Game.party.members[partyIndex];
                            short currentSkill = hero.statusCodes[skillIndex];
                            // -1 marks a skill with no further upgrade
                            if (Game.skillTable[currentSkill][1] == -1) {
                                showMessage(graphics, "已经是最高技能了", 10, 0);
                                Screen.resetInput();
                                break;
                            }
                            if (Game.skillTable[currentSkill][0] > Game.party.score) {
                                showMessage(graphics, "元宝不足", 10, 0);
                                Screen.resetInput();
                                break;
                            }
                            hero.learnSkill(Game.skillTable[currentSkill][1]);
                            Game.party.score -= Game.skillTable[currentSkill][0];
                            Game.tutorialDone[0] = true;
                            showMessage(graphics, "技能升级成功", 10, 0);
                            Screen.resetInput();
                            break;
                        }
                    }
                } else if (Screen.isBackPressed()) {
                    phase = 0;
                }
            }
            Game.scene.drawFrame(graphics);
            drawPanelFrame(graphics, 4);
            drawSkillDetail(graphics, partyIndex, skillIndex, phase, cachedItems);
            drawButton(graphics, Screen.getOffsetX(), Screen.screenHeight - Screen.getOffsetY(), Screen.screenWidth - Screen.getOffsetX() * 2, 0, true, true, false);
            Screen.finishFrame();
            renderer.repaintNow();
            Game.flushFrame();
        }
    }

    public static boolean runOfficeUpgrade(Graphics graphics, int startMode) {
        int menuMode = 0;
        int selection = 0;
        int scroll = 0;
        int subMode = 0;
        int totalOffices = officeTitles.length;
        boolean exit = false;
        while (!exit) {
            Screen.updateInput();
            if (Screen.isSpecialPressed()) {
                if (subMode == 0) {
                    if (selection == totalOffices - 1 && Game.officeUnlocked[selection]) {
                        showMessage(graphics, "恭喜已经升级成为 | 最高官阶大学士", 10, 0);
                    } else {
                        System.out.println(new StringBuffer().append("zhenjia : ").append(Game.officeUnlocked[selection]).toString());
                        if (!Game.officeUnlocked[selection]) {
                            // offices must be bought in order
                            boolean allowed = selection == 0 || Game.officeUnlocked[selection - 1];
                            if (allowed) {
                                int choice = showRelocateMenu(graphics);
                                switch (choice) {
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
                    if (Screen.isSpecialPressed()) {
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
                    } else if (Screen.isBackPressed()) {
                        subMode = 0;
                    }
                }
            } else if (Screen.isBackPressed()) {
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
            Game.scene.drawFrame(graphics);
            drawPanelFrame(graphics, 2);
            drawOfficeList(graphics, subMode, totalOffices, selection, scroll);
            onOfficeChanged(selection);
            drawButton(graphics, Screen.getOffsetX(), Screen.screenHeight - Screen.getOffsetY(), Screen.screenWidth - Screen.getOffsetX() * 2, 0, true, true, false);
            Screen.finishFrame();
            renderer.repaintNow();
            Game.flushFrame();
        }
        return false;
    }

    public static void onOfficeChanged(int index){
        // no-op
    }

    public static void drawOfficeList(Graphics graphics, int subMode, int totalItems, int selectedRow, int scrollOffset) {
        Image arrows = Game.loadImage("/ui/m36.png");
        Image cursorImg = Game.loadImage("/ui/m26.png");
        Image ownedMark = Game.loadImage("/ui/m77.png");
        Image titles = Game.loadImage("/ui/guanwei.png");
        graphics.setColor(61166);
        graphics.fillRect(Screen.getOffsetX() + 18, Screen.getOffsetY() + 103, 139, 72);
        drawFrame(Game.graphics, 18, 103, 139, 72);
        graphics.setColor(1401502);
        graphics.drawLine(Screen.getOffsetX() + 137, Screen.getOffsetY() + 33, Screen.getOffsetX() + 137, Screen.getOffsetY() + 91);
        graphics.drawLine(Screen.getOffsetX() + 136 + arrows.getWidth(), Screen.getOffsetY() + 33, Screen.getOffsetX() + 136 + arrows.getWidth(), Screen.getOffsetY() + 91);
        renderer.drawImageRegion(arrows, 0, 0, arrows.getWidth(), arrows.getHeight() / 2, Screen.combineFlags(false, false), Screen.getOffsetX() + 137, Screen.getOffsetY() + 32, 0);
        renderer.drawImageRegion(arrows, 0, 0, arrows.getWidth(), arrows.getHeight() / 2, Screen.combineFlags(false, true), Screen.getOffsetX() + 137, Screen.getOffsetY() + 90, 0);
        for (int index = 0; index < 3; ++index) {
            Image bg = Game.loadImage("/ui/m31.png");
            renderer.drawImageTransformed(bg, Screen.getOffsetX() + 27, Screen.getOffsetY() + (Screen.getViewHeight() - (totalItems * 20 - 3)) / 2 + index * 23 - 22, 0, 0);
            renderer.drawImageRegion(arrows, 0, arrows.getHeight() / 2, arrows.getWidth(), arrows.getHeight() / 2, Screen.combineFlags(false, false), Screen.getOffsetX() + 137, Screen.getOffsetY() + 43 + selectedRow * 18 / (totalItems - 3), 0);
            if (scrollOffset == 0) {
                renderer.drawImageTransformed(cursorImg, Screen.getOffsetX() + 15, Screen.getOffsetY() + 38 + selectedRow * 23 - 2, 0, 0);
                continue;
            }
            renderer.drawImageTransformed(cursorImg, Screen.getOffsetX() + 15, Screen.getOffsetY() + 38 + (selectedRow - scrollOffset) * 23 - 2, 0, 0);
        }
        for (int index = 0; index < 3; ++index) {
            if (scrollOffset + index >= totalItems) continue;
            renderer.drawImageRegion(titles, 0, (scrollOffset + index) * titles.getHeight() / 5, titles.getWidth(), titles.getHeight() / totalItems, 0, Screen.getOffsetX() + 37, Screen.getOffsetY() + 35 + index * 23, 0);
            Image yuanbao = Game.loadImage("/ui/m78.png");
            renderer.drawImageTransformed(yuanbao, Screen.getOffsetX() + 30, Screen.getOffsetY() + 155, 0, 0);
            drawDigits(graphics, 2, 0, loadBytes(String.valueOf(Game.officeCosts[selectedRow])), Screen.getOffsetX() + 62, Screen.getOffsetY() + Screen.getViewHeight() - 49, 0);
        }
        drawAttributeBonus(selectedRow);
        for (int index = 0; index < 3; ++index) {
            if (Game.officeUnlocked[scrollOffset + index]) {
                renderer.drawImageTransformed(ownedMark, Screen.getOffsetX() + 66, Screen.getOffsetY() + index * (ownedMark.getHeight() + 5) + 35, 0, 0);
            }
        }
        if (subMode == 1) {
            Game.graphics.setColor(1341392);
            Game.graphics.fillRect(Screen.getOffsetX() + 18, Screen.getOffsetY() + 40, 139, 82);
            drawFrame(Game.graphics, 18, 40, 139, 82);
            renderer.drawAlignedString(graphics, new StringBuffer().append("需要元宝：").append(Game.officeCosts[selectedRow]).toString(), Screen.getOffsetX() + 45, Screen.getOffsetY() + 75 - 10, 0);
            renderer.drawAlignedString(graphics, new StringBuffer().append("是否升级   ").append(officeTitles[selectedRow]).toString(), Screen.getOffsetX() + 45, Screen.getOffsetY() + 95 - 10, 0);
        }
        if (subMode == 2) {
            Game.graphics.setColor(1341392);
            Game.graphics.fillRect(Screen.getOffsetX() + 18, Screen.getOffsetY() + 30, 139, 72);
            drawFrame(Game.graphics, 18, 30, 139, 72);
            Game.graphics.drawString("是否直接", Screen.getOffsetX() + 60, Screen.getOffsetY() + 55, 0);
            Game.graphics.drawString("购买大学士", Screen.getOffsetX() + 55, Screen.getOffsetY() + 75, 0);
        }
        Image icon = Game.loadImage("/ui/yuanbao.png");
        Image seal = Game.loadImage("/ui/m8.png");
        renderer.drawImageTransformed(seal, Screen.getOffsetX() + 56, Screen.getOffsetY() + 183, 0, 0);
        renderer.drawImageTransformed(icon, Screen.getOffsetX() + 56, Screen.getOffsetY() + 185, 0, 0);
        drawDigits(Game.graphics, 2, 0, loadBytes(String.valueOf(Game.party.score)), Screen.getOffsetX() + 75, Screen.getOffsetY() + Screen.getViewHeight() - 21, 0);
    }

    public static void applyOfficeBonus(int index) {
        Hero member = Game.party.members[0];
        member.maxHp += Game.hpBonus[index];
        member.baseHp += Game.hpBonus[index];
        member.maxMp += Game.mpBonus[index];
        member.baseMp += Game.mpBonus[index];
        member.baseX += Game.attackBonus[index];
        member.attackPower += Game.attackBonus[index];
        member.baseY += Game.defenseBonus[index];
        member.defense += Game.defenseBonus[index];
        member.baseDepth += Game.luckBonus[index];
        member.luck += Game.luckBonus[index];
        member.baseZ += Game.agilityBonus[index];
        member.agility += Game.agilityBonus[index];
        member.baseSpirit += Game.spiritBonus[index];
        member.spirit += Game.spiritBonus[index];
        Game.party.removeItem(8, Game.itemCounts[index]);
        Game.officeUnlocked[index] = true;
    }

    public static void drawAttributeBonus(int index) {
        Item entry = new Item();
        int offsetY = 20;
        int[] bonuses = new int[]{
            entry.maxHp = (short) Game.hpBonus[index],
            entry.maxMp = (short) Game.mpBonus[index],
            entry.defenseBonus = Game.defenseBonus[index],
            entry.agilityBonus = Game.agilityBonus[index],
            entry.critRate = (short) Game.spiritBonus[index],
            entry.dodgeRate = (short) Game.luckBonus[index]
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
            for (int i = 0; i < shuffleOrder.length; ++i) {
                shuffleOrder[i] = i;
            }
        }
        if (reset >= maxChoices) {
            return -1;
        }
        int randomIndex = new Random().nextInt(maxChoices - reset);
        int tail = shuffleOrder[maxChoices - 1 - reset];
        shuffleOrder[maxChoices - 1 - reset] = shuffleOrder[randomIndex];
        shuffleOrder[randomIndex] = tail;
        return shuffleOrder[maxChoices - 1 - reset];
    }

    public static void resetFlags(int targetPart, int stickResult, int stuckCount) {
        System.out.println("dawdawdawdawda");
        for (int i = 0; i < buttonStates.length; ++i) {
            buttonStates[i] = false;
        }
        pickRandomIndex(stuckCount, shuffleOrder.length);
    }

    /**
     * 贴脸小游戏 — 入口。
     *   state==0  等待开始 (确认键进入 state=1)
     *   state==1  游戏中 (按键选择部位, 确认键贴纸; 216 帧后时间结束)
     *   state==2  游戏结束 (确认键重新开始)
     *   state==3  过关 (确认或取消键退出)
     */
    public static void runFaceStage(Graphics g) {
        int cursorPart = 0;
        int cursorStepFrames = 10;
        int elapsed = 0;
        int state = 0;
        int stickResult = -1;
        int targetPart = 0;
        int frameCount = 0;
        int stuckCount = 0;
        boolean isOver = false;
        while (!isOver) {
            Screen.updateInput();
            if (state == 0) {
                resetFlags(targetPart, stickResult, stuckCount);
                if (Screen.isSpecialPressed()) {
                    resetFlags(targetPart, stickResult, stuckCount);
                    targetPart = shuffleOrder[shuffleOrder.length - 1];
                    state = 1;
                }
            } else if (state == 1) {
                if (elapsed == 216) {
                    state = 2;
                }
                if (targetPart == -1) {
                    state = 3;
                }
                if (targetPart == -1) {
                    stickResult = 4;
                }
                System.out.println("papindex1 : " + cursorPart);
                if (cursorPart != 4 && frameCount % cursorStepFrames == 0) {
                    cursorPart++;
                    System.out.println("papindex : " + cursorPart);
                    if (cursorPart > faceLabels.length - 1) cursorPart = 0;
                }
                if (stickResult == 0 && Screen.isSpecialPressed()) {
                    stickResult = -1;
                }
                if (stickResult == 1) {
                    stuckCount++;
                    targetPart = pickRandomIndex(stuckCount, shuffleOrder.length);
                    stickResult = 0;
                    System.out.println("temp : " + targetPart);
                }
                if (stickResult == 2) {
                    targetPart = pickRandomIndex(stuckCount, shuffleOrder.length);
                    stickResult = 0;
                }
                if (stickResult == 3) stickResult = -1;
                if (stickResult == 4 && Screen.isSpecialPressed()) {
                    resetFlags(targetPart, stickResult, stuckCount);
                    System.out.println("temp 1 : " + targetPart);
                }
                if (Screen.isHeld(1)) {
                    cursorPart--;
                    cursorPart = cursorPart < 0 ? 0 : cursorPart;
                } else if (Screen.isHeld(16)) {
                    cursorPart++;
                    cursorPart = cursorPart > faceLabels.length - 1 ? faceLabels.length - 1 : cursorPart;
                } else if (Screen.isSpecialPressed()) {
                    if (!buttonStates[cursorPart]) {
                        if (cursorPart == targetPart) {
                            buttonStates[cursorPart] = true;
                            stickResult = 1;
                        } else {
                            stickResult = 2;
                        }
                    } else {
                        showMessage(g, "已贴", 10, 0);
                    }
                    System.out.println("index : " + state);
                    System.out.println("temp 2 : " + targetPart);
                }
                frameCount++;
                elapsed++;
            } else if (state == 2) {
                if (Screen.isSpecialPressed()) {
                    state = 0;
                    elapsed = 0;
                    stuckCount = 0;
                    targetPart = 0;
                    resetFlags(targetPart, stickResult, stuckCount);
                    stickResult = -1;
                }
            } else if (state == 3) {
                Game.graphics.setColor(0xff0000);
                Game.graphics.fillRect(Screen.getOffsetX() + 25, Screen.getOffsetY() + 100, 125, 50);
                drawFrame(Game.graphics, 25, 100, 125, 50);
                Game.graphics.setColor(0xffffff);
                Game.graphics.drawString("恭喜过关", Screen.getOffsetX() + 55, Screen.getOffsetY() + 100 + 15, 0);
                if (Screen.isSpecialPressed()) {
                    isOver = true;
                } else if (Screen.isBackPressed()) {
                    isOver = true;
                }
            }
            Game.scene.drawFrame(g);
            drawPlainPanel(g);
            Image zhi = Game.loadImage("/ui/zhi.png");
            g.setColor(0xff0000);
            if (targetPart != -1) {
                g.drawString(faceLabels[targetPart], Screen.getOffsetX() + 15, Screen.getOffsetY() + 55, 0);
            }

            drawFaceHud(g, elapsed, state, cursorPart);
            if (state == 3) {
                Game.graphics.setColor(0x1477D0);
                Game.graphics.fillRect(Screen.getOffsetX() + 25, Screen.getOffsetY() + 100, 125, 50);
                drawFrame(Game.graphics, 25, 100, 125, 50);
                Game.graphics.setColor(0xffffff);
                Game.graphics.drawString("恭喜过关", Screen.getOffsetX() + 55, Screen.getOffsetY() + 100 + 15, 0);
            }
            for (int i = 0; i < faceLabels.length; i++) {
                if (cursorPart == i) {
                    g.setColor(0xffff00);
                } else {
                    g.setColor(0xffffff);
                }
                if (buttonStates[i]) {
                }
            }
            if (stickResult == 1) {
                g.setColor(0x00ffff);
                if (targetPart == 0) {
                    renderer.drawImageTransformed(zhi, Screen.getOffsetX() + 50, Screen.getOffsetY() + 100, 0, 0);
                } else if (targetPart == 1) {
                    renderer.drawImageTransformed(zhi, Screen.getOffsetX() + 95, Screen.getOffsetY() + 100, 0, 0);
                } else if (targetPart == 2) {
                    renderer.drawImageTransformed(zhi, Screen.getOffsetX() + 75, Screen.getOffsetY() + 115, 0, 0);
                } else {
                    renderer.drawImageTransformed(zhi, Screen.getOffsetX() + 70, Screen.getOffsetY() + 145, 0, 0);
                }
            }
            if (stickResult == 2) {
                showMessage(g, "贴的部位错误", 10, 0);
            }
            drawButton(g, Screen.getOffsetX(), Screen.screenHeight - Screen.getOffsetY(), Screen.screenWidth - Screen.getOffsetX() * 2, 0, true, true, false);
            Screen.finishFrame();
            renderer.repaintNow();
            Game.flushFrame();
        }
    }

    /**
     * 绘制贴脸小游戏的脸部、倒计时条和当前选中部位的贴纸。
     */
    private static void drawFaceHud(Graphics g, int elapsed, int state, int cursorPart) {
        Image lianImg, lianImg1, lianImg2, lianImg3, lian_jiao, lianjiao_jiao;
        lianImg = Game.loadImage("/ui/lian1.png");
        lianImg1 = Game.loadImage("/ui/lian2.png");
        lianImg2 = Game.loadImage("/ui/lian3.png");
        lianImg3 = Game.loadImage("/ui/lian4.png");
        lian_jiao = Game.loadImage("/ui/m70.png");
        lianjiao_jiao = Game.loadImage("/ui/m73.png");

        int y_distance = 10;
        renderer.drawImageTransformed(lianImg1, Screen.getOffsetX() + 15, Screen.getOffsetY() + 90 + y_distance, Screen.combineFlags(false, false), 0);
        renderer.drawImageTransformed(lianImg1, Screen.getOffsetX() + 137, Screen.getOffsetY() + 90 + y_distance, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(lianImg, Screen.getOffsetX() + 33, Screen.getOffsetY() + 44 + y_distance, Screen.combineFlags(false, false), 0);
        renderer.drawImageTransformed(lianImg, Screen.getOffsetX() + 33 + lianImg.getWidth(), Screen.getOffsetY() + 44 + y_distance, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(lianImg2, Screen.getOffsetX() + 45, Screen.getOffsetY() + 44 + y_distance + lianImg1.getHeight(), Screen.combineFlags(false, false), 0);
        renderer.drawImageTransformed(lianImg2, Screen.getOffsetX() + 45 + lianImg2.getWidth(), Screen.getOffsetY() + 44 + y_distance + lianImg1.getHeight(), Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(lianImg3, Screen.getOffsetX() + 45, Screen.getOffsetY() + 44 + y_distance + lianImg1.getHeight() + lianImg2.getHeight(), Screen.combineFlags(false, false), 0);
        renderer.drawImageTransformed(lianImg3, Screen.getOffsetX() + 45 + lianImg3.getWidth(), Screen.getOffsetY() + 44 + y_distance + lianImg1.getHeight() + lianImg2.getHeight(), Screen.combineFlags(true, false), 0);

        g.setColor(0xBBC3DD);
        int barX = 27;
        int barY = 34;
        int w = 116;
        int h = 18;
        g.fillRect(Screen.getOffsetX() + barX, Screen.getOffsetY() + barY, w, h);
        g.setColor(0x212F5D);
        g.fillRect(Screen.getOffsetX() + barX, Screen.getOffsetY() + barY, w - elapsed / 2, h);
        int jiao_y = 34;
        renderer.drawImageTransformed(lian_jiao, Screen.getOffsetX() + 25, Screen.getOffsetY() + jiao_y, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(lian_jiao, Screen.getOffsetX() + 130, Screen.getOffsetY() + jiao_y, Screen.combineFlags(false, false), 0);

        renderer.drawImageTransformed(lianjiao_jiao, Screen.getOffsetX() + 20 + 40, Screen.getOffsetY() + 37, 0, 0);
        g.setColor(0x023B41);
        g.drawLine(Screen.getOffsetX() + barX + 14, Screen.getOffsetY() + 34, Screen.getOffsetX() + 130, Screen.getOffsetY() + 34);
        g.drawLine(Screen.getOffsetX() + barX + 14, Screen.getOffsetY() + 34 + h - 1, Screen.getOffsetX() + 130, Screen.getOffsetY() + 34 + h - 1);

        g.setColor(0x15858B);
        g.drawLine(Screen.getOffsetX() + barX + 14, Screen.getOffsetY() + 34 + 1, Screen.getOffsetX() + 130, Screen.getOffsetY() + 34 + 1);
        g.drawLine(Screen.getOffsetX() + barX + 14, Screen.getOffsetY() + 34 + h - 2, Screen.getOffsetX() + 130, Screen.getOffsetY() + 34 + h - 2);

        g.setColor(0x33B0DF);
        g.drawLine(Screen.getOffsetX() + barX + 14, Screen.getOffsetY() + 34 + 2, Screen.getOffsetX() + 130, Screen.getOffsetY() + 34 + 2);
        g.drawLine(Screen.getOffsetX() + barX + 14, Screen.getOffsetY() + 34 + h - 3, Screen.getOffsetX() + 130, Screen.getOffsetY() + 34 + h - 3);

        Image tishi = Game.loadImage("/ui/w5.png");
        renderer.drawImageRegion(tishi, 0, 0, tishi.getWidth(), tishi.getHeight() / 2, 0, Screen.getOffsetX() + 55, Screen.getOffsetY() + 2, 0);
        Image zhi = Game.loadImage("/ui/zhi.png");
        Image tijiao = Game.loadImage("/ui/m72.png");
        Image kaishi = Game.loadImage("/ui/m76.png");
        if (cursorPart == 0) {
            renderer.drawImageTransformed(zhi, Screen.getOffsetX() + 50, Screen.getOffsetY() + 100, 0, 0);
        } else if (cursorPart == 1) {
            renderer.drawImageTransformed(zhi, Screen.getOffsetX() + 95, Screen.getOffsetY() + 100, 0, 0);
        } else if (cursorPart == 2) {
            renderer.drawImageTransformed(zhi, Screen.getOffsetX() + 75, Screen.getOffsetY() + 115, 0, 0);
        } else if (cursorPart == 3) {
            renderer.drawImageTransformed(zhi, Screen.getOffsetX() + 70, Screen.getOffsetY() + 145, 0, 0);
        }
        if (state == 2) {
            Game.graphics.setColor(0x1477D0);
            Game.graphics.fillRect(Screen.getOffsetX() + 25, Screen.getOffsetY() + 100, 125, 50);
            drawFrame(Game.graphics, 25, 100, 125, 50);
            Game.graphics.setColor(0xffffff);
            Game.graphics.drawString("游戏结束", Screen.getOffsetX() + 55, Screen.getOffsetY() + 100 + 15, 0);

        } else if (state == 0) {
            renderer.drawImageTransformed(tijiao, Screen.getOffsetX() + 20, Screen.getOffsetY() + 100 - 68, 0, 0);
            renderer.drawImageTransformed(kaishi, Screen.getOffsetX() + 29, Screen.getOffsetY() + 100 - 68 + 48, 0, 0);
        }
    }

    // =========================================================================
    // 打灰机小游戏
    // =========================================================================

    /**
     * 打灰机游戏 — 入口。4 个状态:
     *   state==0  开始画面 (确认或取消键进入 state=1)
     *   state==1  游戏中 (按键 64 / 4 击打左右两侧; 分数到 220 过关, 232 帧后结束)
     *   state==2  游戏结束 (确认或取消键回 state=0)
     *   state==3  过关 (确认或取消键退出)
     */
    public static void runPigStage(Graphics g) {
        boolean isOver = false;
        int target = 0;
        int state = 0;
        int hitSide = 0;
        int elapsed = 0;
        int pigState = 0;
        int score = 0;
        int blinkFrames = 10;
        int frameTick = 0;
        int otherNum = 0;
        Image targetImg = Game.loadImage("/ui/m71.png");
        while (!isOver) {
            Screen.updateInput();
            if (state == 0) {
                score = 0;
                if (Screen.isSpecialPressed()) {
                    state = 1;
                } else if (Screen.isBackPressed()) {
                    state = 1;
                }
            } else if (state == 1) {
                if (elapsed == 232) {
                    state = 2;
                }
                if (score == 220) {
                    state = 3;
                }
                if (Screen.isHeld(64)) {
                    hitSide = 1;
                    Screen.resetInput();
                    if (target < 5) {
                        score += 20;
                    } else {
                        showMessage(g, "打错了", 10, 0);
                    }
                    target = GameUtil.randomBelow(10);
                } else if (Screen.isHeld(4)) {
                    hitSide = 2;
                    Screen.resetInput();
                    if (target >= 5) {
                        score += 20;
                    } else {
                        showMessage(g, "打错了", 10, 0);
                    }
                    target = GameUtil.randomBelow(10);
                } else {
                    hitSide = 0;
                }

                elapsed++;
            } else if (state == 2) {
                if (Screen.isSpecialPressed()) {
                    state = 0;
                } else if (Screen.isBackPressed()) {
                    state = 0;
                }
            } else if (state == 3) {
                if (Screen.isSpecialPressed()) {
                    isOver = true;
                } else if (Screen.isBackPressed()) {
                    isOver = true;
                }
            }
            drawPlainPanel(g);
            drawPigHud(g, elapsed, state, hitSide, pigState, score, otherNum);
            if (state == 1) {
                if (target < 5) {
                    if (frameTick % blinkFrames == 0) {
                        renderer.drawImageRegion(targetImg, 0, 0, targetImg.getWidth() / 4, targetImg.getHeight(), 0, Screen.getOffsetX() + 42, Screen.getOffsetY() + 70, 0);

                    } else {

                        renderer.drawImageRegion(targetImg, targetImg.getWidth() / 4, 0, targetImg.getWidth() / 4, targetImg.getHeight(), 0, Screen.getOffsetX() + 42, Screen.getOffsetY() + 70, 0);

                    }
                } else {
                    if (frameTick % blinkFrames == 0) {
                        renderer.drawImageRegion(targetImg, 2 * targetImg.getWidth() / 4, 0, targetImg.getWidth() / 4, targetImg.getHeight(), 0, Screen.getOffsetX() + 123, Screen.getOffsetY() + 70, 0);
                    } else {

                        renderer.drawImageRegion(targetImg, 3 * targetImg.getWidth() / 4, 0, targetImg.getWidth() / 4, targetImg.getHeight(), 0, Screen.getOffsetX() + 123, Screen.getOffsetY() + 70, 0);
                    }
                }
            }
            frameTick++;
            drawButton(g, Screen.getOffsetX(), Screen.screenHeight - Screen.getOffsetY(), Screen.screenWidth - Screen.getOffsetX() * 2, 0, true, true, false);
            Screen.finishFrame();
            renderer.repaintNow();
            Game.flushFrame();
        }
    }

    /**
     * 绘制打灰机画面 (身体图 + 顶部倒计时条 + 击打图标 + 结束提示)。
     */
    private static void drawPigHud(Graphics g, int elapsed, int state, int hitSide, int pigState, int score, int otherNum) {
        Image piguImg, piguImg1, piguImg2, piguImg3, shenti, shenti1, shenti2, shenti3, handDown, handUp;
        piguImg = Game.loadImage("/ui/pigu1.png");
        piguImg1 = Game.loadImage("/ui/pigu2.png");
        piguImg2 = Game.loadImage("/ui/pigu3.png");
        piguImg3 = Game.loadImage("/ui/pigu4.png");
        handDown = Game.loadImage("/ui/xingzhang.png");
        handUp = Game.loadImage("/ui/xingzhang2.png");
        shenti = Game.loadImage("/ui/m70.png");
        shenti1 = Game.loadImage("/ui/m72.png");
        shenti2 = Game.loadImage("/ui/m73.png");
        shenti3 = Game.loadImage("/ui/m75.png");
        renderer.drawImageTransformed(piguImg, Screen.getOffsetX() + 15, Screen.getOffsetY() + 57, Screen.combineFlags(false, false), 0);
        renderer.drawImageTransformed(piguImg, Screen.getOffsetX() + 15 + piguImg.getWidth(), Screen.getOffsetY() + 57, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(piguImg1, Screen.getOffsetX() + 15, Screen.getOffsetY() + 95, Screen.combineFlags(false, false), 0);
        renderer.drawImageTransformed(piguImg1, Screen.getOffsetX() + 15 + piguImg1.getWidth(), Screen.getOffsetY() + 95, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(piguImg2, Screen.getOffsetX() + 26, Screen.getOffsetY() + 119, 0, 0);
        renderer.drawImageTransformed(piguImg2, Screen.getOffsetX() + 26 + piguImg2.getWidth(), Screen.getOffsetY() + 119, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(piguImg3, Screen.getOffsetX() + 25, Screen.getOffsetY() + 146, 0, 0);
        renderer.drawImageTransformed(piguImg3, Screen.getOffsetX() + 25 + piguImg3.getWidth(), Screen.getOffsetY() + 146, Screen.combineFlags(true, false), 0);
        g.setColor(0xBBC3DD);
        int barX = 27;
        int barY = 34;
        int w = 116;
        int h = 18;
        g.fillRect(Screen.getOffsetX() + barX, Screen.getOffsetY() + barY, w, h);
        g.setColor(0x212F5D);
        g.fillRect(Screen.getOffsetX() + barX, Screen.getOffsetY() + barY, w - elapsed / 2, h);
        int jiao_y = 34;
        renderer.drawImageTransformed(shenti, Screen.getOffsetX() + 25, Screen.getOffsetY() + jiao_y, Screen.combineFlags(true, false), 0);
        renderer.drawImageTransformed(shenti, Screen.getOffsetX() + 130, Screen.getOffsetY() + jiao_y, Screen.combineFlags(false, false), 0);
        renderer.drawImageTransformed(shenti2, Screen.getOffsetX() + 50, Screen.getOffsetY() + 37, 0, 0);
        g.setColor(0x023B41);
        g.drawLine(Screen.getOffsetX() + barX + 14, Screen.getOffsetY() + 34, Screen.getOffsetX() + 130, Screen.getOffsetY() + 34);
        g.drawLine(Screen.getOffsetX() + barX + 14, Screen.getOffsetY() + 34 + h - 1, Screen.getOffsetX() + 130, Screen.getOffsetY() + 34 + h - 1);
        g.setColor(0x15858B);
        g.drawLine(Screen.getOffsetX() + barX + 14, Screen.getOffsetY() + 34 + 1, Screen.getOffsetX() + 130, Screen.getOffsetY() + 34 + 1);
        g.drawLine(Screen.getOffsetX() + barX + 14, Screen.getOffsetY() + 34 + h - 2, Screen.getOffsetX() + 130, Screen.getOffsetY() + 34 + h - 2);
        g.setColor(0x33B0DF);
        g.drawLine(Screen.getOffsetX() + barX + 14, Screen.getOffsetY() + 34 + 2, Screen.getOffsetX() + 130, Screen.getOffsetY() + 34 + 2);
        g.drawLine(Screen.getOffsetX() + barX + 14, Screen.getOffsetY() + 34 + h - 3, Screen.getOffsetX() + 130, Screen.getOffsetY() + 34 + h - 3);

        Image tishi = Game.loadImage("/ui/w5.png");
        renderer.drawImageRegion(tishi, 0, tishi.getHeight() / 2, tishi.getWidth(), tishi.getHeight() / 2, 0, Screen.getOffsetX() + 54, Screen.getOffsetY() + 2, 0);
        if (hitSide == 0) {
            renderer.drawImageTransformed(handUp, Screen.getOffsetX() + 10, Screen.getOffsetY() + 100 - 45, Screen.combineFlags(false, false), 0);
            renderer.drawImageTransformed(handUp, Screen.getOffsetX() + 100, Screen.getOffsetY() + 100 - 45, Screen.combineFlags(true, false), 0);
        } else if (hitSide == 1) {
            renderer.drawImageTransformed(handDown, Screen.getOffsetX() + 10, Screen.getOffsetY() + 100, Screen.combineFlags(false, false), 0);
            renderer.drawImageTransformed(handUp, Screen.getOffsetX() + 100, Screen.getOffsetY() + 100 - 45, Screen.combineFlags(true, false), 0);
        } else if (hitSide == 2) {
            renderer.drawImageTransformed(handUp, Screen.getOffsetX() + 10, Screen.getOffsetY() + 100 - 45, Screen.combineFlags(false, false), 0);
            renderer.drawImageTransformed(handDown, Screen.getOffsetX() + 100, Screen.getOffsetY() + 100, Screen.combineFlags(true, false), 0);
        }
        if (state == 0) {
            renderer.drawImageTransformed(shenti1, Screen.getOffsetX() + 20, Screen.getOffsetY() + 100 - 68, 0, 0);
            renderer.drawImageTransformed(shenti3, Screen.getOffsetX() + 29, Screen.getOffsetY() + 100 - 68 + 55, 0, 0);
        } else if (state == 2) {
            g.setColor(0x1477D0);
            g.fillRect(Screen.getOffsetX() + 40, Screen.getOffsetY() + 100 - 20, 120, 60);
            drawFrame(g, 40, 100 - 20, 120, 60);
            g.drawString("游戏结束", Screen.getOffsetX() + 70, Screen.getOffsetY() + 100 - 15, 0);

        } else if (state == 3) {
            g.setColor(0x1477D0);
            g.fillRect(Screen.getOffsetX() + 40, Screen.getOffsetY() + 100 - 20, 120, 60);
            drawFrame(g, 40, 100 - 20, 120, 60);
            g.drawString("恭喜过关", Screen.getOffsetX() + 70, Screen.getOffsetY() + 100 - 15, 0);

        }
    }

    // =========================================================================
    // 兑换页
    // =========================================================================

    /**
     * 兑换页 — 3 档用金钱兑换元宝, 取消键退出。
     */
    public static void runExchangeScreen(Graphics g) {
        int choose = 0;
        boolean over = false;
        while (!over) {
            Game.scene.drawFrame(g);
            Screen.updateInput();
            if (Screen.isHeld(1)) {
                if (choose < 1) {
                    choose = 0;
                } else {
                    choose--;
                }
            } else if (Screen.isHeld(16)) {
                if (choose > 1) {
                    choose = 2;
                } else {
                    choose++;
                }
            }
            if (choose == 0) {
                if (Screen.isSpecialPressed()) {
                    if (Game.party.gold >= Game.prices[0]) {
                        Game.party.gold -= Game.prices[0];
                        Game.party.score += Game.rewards[0];
                        showMessage(g, "兑换成功", 10, 1);
                    } else {
                        showMessage(g, "金钱不足", 10, 1);
                    }
                }
            } else if (choose == 1) {
                if (Screen.isSpecialPressed()) {
                    if (Game.party.gold >= Game.prices[1]) {
                        Game.party.gold -= Game.prices[1];
                        Game.party.score += Game.rewards[1];
                        showMessage(g, "兑换成功", 10, 1);
                    } else {
                        showMessage(g, "金钱不足", 10, 1);
                    }
                }
            } else if (choose == 2) {
                if (Screen.isSpecialPressed()) {
                    if (Game.party.gold >= Game.prices[2]) {
                        Game.party.gold -= Game.prices[2];
                        Game.party.score += Game.rewards[2];
                        showMessage(g, "兑换成功", 10, 1);
                    } else {
                        showMessage(g, "金钱不足", 10, 0);
                    }
                }
            }
            if (Screen.isBackPressed()) {
                over = true;
            }
            drawPlainPanel(g);
            drawExchangeList(g, choose);
            drawButton(g, Screen.getOffsetX(), Screen.screenHeight - Screen.getOffsetY(), Screen.screenWidth - Screen.getOffsetX() * 2, 0, true, true, false);
            Screen.finishFrame();
            renderer.repaintNow();
            Game.flushFrame();
        }
    }

    /**
     * 绘制兑换列表 (标题 /ui/m74.png + 3 条兑换行 + 底部金钱 + 选择箭头)。
     */
    public static void drawExchangeList(Graphics g, int choose) {
        Image jiantu1 = Game.loadImage("/ui/m7.png");
        Image jiantu2 = Game.loadImage("/ui/yuanbao.png");
        Image jiantuTitle = Game.loadImage("/ui/m74.png");
        renderer.drawImageRegion(jiantuTitle, 0, jiantuTitle.getHeight() / 2, jiantuTitle.getWidth(), jiantuTitle.getHeight(), 0, Screen.getOffsetX() + 55, Screen.getOffsetY() + 2, 0);
        for (int i = 0; i < 3; i++) {
            g.setColor(0x696969);
            int rowY = 45;
            g.fillRect(Screen.getOffsetX() + 15, Screen.getOffsetY() + rowY + i * 50, 146, 25);
            Image jiantuLine = Game.loadImage("/ui/m69.png");
            renderer.drawImageTransformed(jiantuLine, Screen.getOffsetX() + 15, Screen.getOffsetY() + rowY + i * 50, Screen.combineFlags(false, false), 0);
            renderer.drawImageTransformed(jiantuLine, Screen.getOffsetX() + 15 + jiantuLine.getWidth() + 70, Screen.getOffsetY() + rowY + i * 50, Screen.combineFlags(true, false), 0);
            int lineX = 50;
            int h = 24;
            g.setColor(0xB6470F);
            g.drawLine(Screen.getOffsetX() + lineX, Screen.getOffsetY() + rowY + i * 50, Screen.getOffsetX() + lineX + 85, Screen.getOffsetY() + rowY + i * 50);
            g.drawLine(Screen.getOffsetX() + lineX, Screen.getOffsetY() + rowY + h + i * 50, Screen.getOffsetX() + lineX + 85, Screen.getOffsetY() + rowY + h + i * 50);
            g.setColor(0xE3F86F);
            g.drawLine(Screen.getOffsetX() + lineX, Screen.getOffsetY() + rowY + 1 + i * 50, Screen.getOffsetX() + lineX + 85, Screen.getOffsetY() + rowY + 1 + i * 50);
            g.drawLine(Screen.getOffsetX() + lineX, Screen.getOffsetY() + rowY + h - 1 + i * 50, Screen.getOffsetX() + lineX + 85, Screen.getOffsetY() + rowY + h - 1 + i * 50);
        }
        renderer.drawAlignedString(g, "" + Game.prices[0], Screen.getOffsetX() + 25 - 2, Screen.getOffsetY() + 45 + 3, 0);
        renderer.drawImageTransformed(jiantu1, Screen.getOffsetX() + 60, Screen.getOffsetY() + 45 + 4, Screen.combineFlags(false, false), 0);
        renderer.drawAlignedString(g, "VS", Screen.getOffsetX() + 78, Screen.getOffsetY() + 45 + 3, 0);
        renderer.drawAlignedString(g, "" + Game.rewards[0], Screen.getOffsetX() + 103, Screen.getOffsetY() + 45 + 3, 0);
        renderer.drawImageTransformed(jiantu2, Screen.getOffsetX() + 132, Screen.getOffsetY() + 49 + 3, Screen.combineFlags(false, false), 0);
        renderer.drawAlignedString(g, "" + Game.prices[1], Screen.getOffsetX() + 25 - 2, Screen.getOffsetY() + 45 + 50 + 3, 0);
        renderer.drawImageTransformed(jiantu1, Screen.getOffsetX() + 60, Screen.getOffsetY() + 45 + 50 + 4, Screen.combineFlags(false, false), 0);
        renderer.drawAlignedString(g, "VS", Screen.getOffsetX() + 78, Screen.getOffsetY() + 45 + 50 + 3, 0);
        renderer.drawAlignedString(g, "" + Game.rewards[1], Screen.getOffsetX() + 103, Screen.getOffsetY() + 45 + 50 + 3, 0);
        renderer.drawImageTransformed(jiantu2, Screen.getOffsetX() + 132, Screen.getOffsetY() + 99 + 3, Screen.combineFlags(false, false), 0);
        renderer.drawAlignedString(g, "" + Game.prices[2], Screen.getOffsetX() + 25 - 2, Screen.getOffsetY() + 45 + 100 + 3, 0);
        renderer.drawImageTransformed(jiantu1, Screen.getOffsetX() + 56 + 2, Screen.getOffsetY() + 45 + 104, Screen.combineFlags(false, false), 0);
        renderer.drawAlignedString(g, "VS", Screen.getOffsetX() + 78, Screen.getOffsetY() + 45 + 100 + 3, 0);
        renderer.drawAlignedString(g, "" + Game.rewards[2], Screen.getOffsetX() + 103, Screen.getOffsetY() + 45 + 100 + 3, 0);
        renderer.drawImageTransformed(jiantu2, Screen.getOffsetX() + 132, Screen.getOffsetY() + 145 + 4 + 3, Screen.combineFlags(false, false), 0);

        // 底部显示当前金钱
        Image lijian_money = Game.loadImage("/ui/m8.png");
        renderer.drawImageTransformed(lijian_money, Screen.getOffsetX() + 56, Screen.getOffsetY() + 183, 0, 0);
        renderer.drawImageTransformed(jiantu1, Screen.getOffsetX() + 56, Screen.getOffsetY() + 180, 0, 0);
        drawDigits(g, 2, 0, loadBytes(String.valueOf(Game.party.gold)), Screen.getOffsetX() + 75, Screen.getOffsetY() + Screen.getViewHeight() - 21, 0);
        Image cursorImg = Game.loadImage("/ui/m26.png");
        renderer.drawImageTransformed(cursorImg, Screen.getOffsetX() + 5, Screen.getOffsetY() + 45 + 10 + choose * 50, 0, 0);
    }
}
