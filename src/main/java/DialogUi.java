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
    private static final String[] digitImagePaths = new String[] {
        "/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png", "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png"
    };
    private static final String[] imagePaths = new String[] {
        "/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png", "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png"
    };
    public static int baseHeight = 343;
    public static int frameDelay = 500;
    public static int panelWidth = Math.min(176, Screen.width);
    public static int dialogHeight = Screen.height > 220 ? 204 : Screen.height;
    public static int boxLeft = (Screen.width - panelWidth) / 2;
    public static int dialogY = (Screen.height - dialogHeight) / 2;
    public static final int offsetLimit = dialogHeight > 204 ? dialogHeight - 204 : 0;
    public static final int dialogRight = boxLeft + panelWidth;
    public static final int dialogBottom = dialogY + dialogHeight;
    public static int currentColor = 0;
    private static int baseX = 0;
    private static int baseY = 0;
    public static boolean isBusy;
    public static boolean needsRedraw;
    private static byte[] buffer;
    public static Sprite iconImages = new Sprite("i3", 0, true);
    private static final String[] menuLabels = new String[] {"存储进度", "读取进度", "游戏设置", "返回游戏", "退出游戏"};
    private static final String[] realmNames = new String[] {"灵启期", "炼神期", "辟谷期", "结丹期", "玉境期", "寂灭期",
            "化神期", "归虚期", "幻鼎期"};
    private static final String[] itemCategoryNames = new String[] {"元宝", "飞行", "经验", "等级", "宝箱"};
    private static Hero[] buffList = null;
    public static Sprite characterTab1 = new Sprite("zhujue01", 0, true);
    public static Sprite characterTab2 = new Sprite("zhujue02", 0, true);
    public static Sprite characterTab3 = new Sprite("zhujue03", 0, true);
    public static String[] tabNames = new String[] {"属性", "背包", "升官", "火枪", "技能", "任务", "系统"};
    private static final int[] tabColors = new int[] {0xf5f3dd, 0x5f5d4b, 0xf5f3dd};
    public static final int[] boxColors = new int[] {0xa16724, 0xa16724, 0x752a00, 0xa16724, 0xa16724};
    private static int lastPanel;
    private static int frameIndex;
    private static final String[] categoryNames = new String[] {"药品", "装备", "任务"};
    private static final String[] storyBranches = new String[] {"主线", "支线"};
    private static final String[] officeTitles = new String[] {"知县", "知府", "巡抚", "总督", "大学士"};
    private static final String[] characterNames = new String[] {"小郭", "小梁", "小马", "大麻"};
    private static final String[] emptySlotLabels = new String[] {"", "", "", "", "", "", "", ""};
    private static Hero[] activeMissions = new Hero[0];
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
    public static int offsetX;
    public static int offsetY2;
    public static Sprite dianAnim = new Sprite("dian", 0, true);
    public static int alpha = 0;
    public static boolean finished = false;
    private static int savedMapId = 0;
    private static int savedX = 0;
    private static int savedY = 0;
    private static int savedDirection = 0;
    private static int savedLayer = 0;
    private static short[] counters = new short[2];
    private static short maxLevel = 20;
    private static short baseSpeed = 10;
    private static short bonusDamage = 0;
    private static short bonusDefense = 0;
    private static short screenW = (short) Screen.width;
    private static short screenH = (short) Screen.height;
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
    public static int hoverIndex2 = -2;
    public static int[] shuffleOrder = new int[4];
    public static boolean[] buttonStates = new boolean[4];
    private static final String[] faceLabels = new String[] {"左眼", "右眼", "鼻子", "嘴巴"};


    public static int measureString( Graphics graphics, String text, int spacing )
    {
        if( text == null )
        {
            return 0;
        }
        int unusedLen = 0;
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
        drawButton( graphics, Screen.getMargin(),
                Screen.height - Screen.getBottomMargin(), Screen.width - Screen.getMargin() * 2, 0, true, true, false );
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

        Image image = Game.loadImage( "/ui/m25.png" );
        int top = 29;
        int bottom = 14;
        int top2 = 5;
        int bottom2 = 2;

        Image image1 = Game.loadImage( "/ui/m9.png" );
        renderer.drawImage( image1, 0, 0, top, bottom, Screen.getTransform(
                true, false ), x + w - top - 10, y + h - bottom - 4, 0 );
        renderer.drawImage( image, 0, image.getHeight() / 2, image.getWidth(),
                image.getHeight() / 2, 0, x + w - top + top2 - 10, y + h - bottom + bottom2 - 4, 0 );

        Image image2 = Game.loadImage( "/ui/m9.png" );
        renderer.drawImage( image2, 0, 0, top, bottom, Screen.getTransform(
                false, false ), x + 10, y + h - bottom - 4, 0 );
        renderer.drawImage( image, 0, 0, image.getWidth(),
                image.getHeight() / 2, 0, x + top2 + 10, y + h - bottom + bottom2 - 4, 0 );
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
                renderer.drawImage( image, 0, 0, image.getWidth() / 2,
                        image.getHeight(), Screen.getTransform( false, false ), x, y, 0 );
            }
            else
            {
                renderer.drawImage( image, 0, 0, image.getWidth() / 2,
                        image.getHeight(), Screen.getTransform( false, false ), x + (w - 9) / 2, y, 0 );
            }
        }
        if( (mask & 4) != 0 )
        {
            if( (h == 0) )
            {
                renderer.drawImage( image, 0, 0, image.getWidth() / 2,
                        image.getHeight(), Screen.getTransform( false, true ), x + w, y + 1, 0 );
            }
            else
            {
                renderer.drawImage( image, 0, 0, image.getWidth() / 2,
                        image.getHeight(), Screen.getTransform( false, true ), x + (w - 9) / 2, y + h - 11, 0 );
            }
        }
        if( (mask & 8) != 0 )
        {
            renderer.drawImage( image, image.getWidth() / 2, 0, image.getWidth() / 2,
                    image.getHeight(), Screen.getTransform( true, false ), x, y + (h - 11) / 2, 0 );
        }
        if( (mask & 0x10) != 0 )
        {
            renderer.drawImage( image, image.getWidth() / 2, 0, image.getWidth() / 2,
                    image.getHeight(), Screen.getTransform( false, false ), x + w - 8 - 2, y + (h - 11) / 2, 0 );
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
        int unusedA = 0;
        int lineH = 20;
        int startX = x + (w - textTotalW) / 2;
        int iconY = y + (h - iconH) / 2;
        int textY = y + (h - lineH) / 2 + 1;
        int unusedB = 0;
        if( (image != null) )
        {
            graphics.drawImage( image, startX, iconY, 0 );
            startX += 2;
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
                renderer.drawImage( Game.loadImage( digitImagePaths[index] ), digits[k] * cellW, 0, cellW + 5,
                        cellH, 0, x + k * cellW + spacing * k, y, 0 );
            }
            else
            {
                renderer.drawImage( Game.loadImage( digitImagePaths[index] ), digits[k] * cellW, 0, cellW,
                        cellH, 0, x + k * cellW + spacing * k, y, 0 );
            }
        }
    }


    private static void drawScrollList( Graphics graphics, int offset, String[] items, int x, int y, int w, int h, int color1,
                                        int color2 )
    {
        int rowHeight = Screen.rowHeight + 2;
        int unused = 1;
        if( (items == null) )
        {
            return;
        }

        int scrollPos = offset % ((items.length * rowHeight + h) / 1) * 1 - h;
        Screen.setClip( graphics, x, y, w, h );
        for( int k = 0; k < items.length; k++ )
        {
            if( (k * rowHeight - scrollPos > -rowHeight / 2) && (k * rowHeight - scrollPos < h + rowHeight / 2) )
            {
                GameUtil.drawOutlinedText( graphics, items[k], x + w / 2, y - scrollPos + k * rowHeight, color1, color2,
                        3 );
            }
        }
        Screen.resetClip( graphics );
    }


    private static void drawScrollListSimple( Graphics graphics, int offset, String[] items, int x, int y, int w, int h,
                                              int color )
    {
        int rowHeight = Screen.rowHeight + 2;
        int unused = 1;
        if( (items == null) )
        {
            return;
        }

        int scrollPos = offset % ((items.length * rowHeight + h) / 1) * 1 - h;
        Screen.setClip( graphics, x, y, w, h );
        for( int k = 0; k < items.length; k++ )
        {
            if( (k * rowHeight - scrollPos > -rowHeight / 2) && (k * rowHeight - scrollPos < h + rowHeight / 2) )
            {
                GameUtil.drawText( graphics, items[k], x + w / 2, y - scrollPos + k * rowHeight, color, 3 );
            }
        }
        Screen.resetClip( graphics );
    }


    public static void drawLoadingProgress( int percent )
    {
        Graphics graphics = Game.graphics;
        graphics.setColor( 0 );
        graphics.fillRect( 0, 0, Screen.width, Screen.height );

        Image image = Game.loadImage( "/ui/load.png" );
        if( Screen.width > 200 )
        {
            renderer.drawImage( image, 0, 0, image.getWidth(), image.getHeight(), 0,
                    Screen.width / 2, Screen.height / 2, 3 );
        }
        else if( Screen.width < 180 )
        {
            renderer.drawImage( image, 0, 0, image.getWidth(), image.getHeight(), 0,
                    Screen.width / 2 - image.getWidth() / 2, Screen.height / 2 - image.getHeight() / 2, 0 );
        }

        graphics.setColor( 0xffffff );
        graphics.setColor( 60, 60, 60 );
        graphics.drawLine( 0, Screen.height - 27, Screen.width, Screen.height - 27 );
        graphics.setColor( 255, 255, 255 );
        graphics.drawLine( 0, Screen.height - 27, percent * Screen.width / 100, Screen.height - 27 );

        renderer.drawText( graphics, "资源加载中" + String.valueOf( percent ) + "%", Screen.width >> 1,
                Screen.height - 39, 3 );

        GameUtil.drawOutlinedText( graphics, Game.loadingTexts[Game.loadingIndex], Screen.width / 2,
                20, 0x520000, 0xFFEFA4, 3 );

        renderer.flush();
        Game.sleep( 50L );
    }


    private static boolean toggle( boolean flag )
    {
        boolean result = false;
        boolean done = false;
        Screen.beginInput();
        while( !done )
        {
            Screen.pollKeys();
            if( Screen.wasCancelPressed() )
            {
                done = true;
                result = false;
            }
            if( Screen.wasConfirmPressed() && !Screen.locked )
            {
                done = true;
                result = true;
            }
            Screen.endInput();
            Game.endFrame();
        }
        return result;
    }


    public static boolean showScrollingText( Graphics graphics, String text, boolean flag )
    {
        int boxWidth;
        int boxHeight;
        if( Screen.width > 220 )
        {
            boxWidth = 176;
            boxHeight = 208;
        }
        else
        {
            boxWidth = Screen.width;
            boxHeight = Screen.height;
        }
        int xShift = 0;
        int yShift = 0;
        int yShift2 = 0;
        int extraY = 0;
        if( Screen.width > 250 )
        {
            xShift = 70;
            yShift = -27;
            yShift2 = 15;
        }
        else if( (Screen.width > 200 ) & (Screen.width < 250 ) )
        {
            xShift = 35;
            extraY = 15;
        }
        else if( Screen.width < 200 )
        {
            xShift = 0;
            extraY = 15;
        }
        int unusedGap = 10;
        int topY = boxHeight / 10 + 27;
        int textW = boxWidth - 20;
        int textH = boxHeight / 2 - 18;
        int pad = boxHeight / 8;
        drawDialogBackground( graphics, true, false );
        int unusedZero = 0;
        int unusedEighty = 80;
        String[] lines = GameUtil.splitText( text, '|', textW - 70 );
        int visibleLines = textH / Screen.lineHeight;
        int firstLine = 0;
        boolean done = false;
        boolean result = false;
        int unusedIdx = 0;
        while( !done )
        {
            Screen.pollKeys();
            int scrollAdjust;
            if( Screen.width > 220 )
            {
                scrollAdjust = -15;
            }
            else if( Screen.width > 176 && Screen.width < 220 )
            {
                scrollAdjust = 30;
            }
            else if( Screen.width > 320 )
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

                        renderer.drawText( graphics, lines[k], Screen.width / 2, lineBaseY
                                + k * Screen.lineHeight + 40 - scrollAdjust, 17 );
                    }
                    else
                    {

                        renderer.drawText( graphics, lines[k], Screen.width / 3, lineBaseY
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
                        renderer.drawText( graphics, lines[firstLine + k], Screen.width / 2, lineBaseY + k *
                                Screen.lineHeight + 30 - scrollAdjust - yShift, 17 );
                    }
                }
                if( firstLine > 0 )
                {
                    if( Screen.width < 360 )
                    {
                        drawArrows( graphics, 10 + xShift, topY + 14 - scrollAdjust + extraY,
                                textW, pad * 2 + textH - 8, 2, false );
                    }
                    else
                    {
                        drawArrows( graphics, 10 + xShift + 10 * 2, topY + 14 - scrollAdjust + extraY + 38 + 10,
                                textW, pad * 2 + textH - 8, 2, false );
                    }
                    if( Screen.isKeyDown( 1 ) )
                    {
                        firstLine--;
                        drawDialogBackground( graphics, true, false );
                    }
                }
                if( firstLine < lines.length - visibleLines )
                {
                    if( Screen.width < 360 )
                    {
                        drawArrows( graphics, 10 + xShift, topY - 6 - scrollAdjust - yShift - yShift2 + 50,
                                textW, pad * 2 + textH - 8, 4, false );
                    }
                    else
                    {
                        drawArrows( graphics, 10 + xShift + 10 * 2, topY - 6 - scrollAdjust - yShift - yShift2 + 55 + 1 * 2,
                                textW, pad * 2 + textH - 8, 4, false );
                    }
                    if( Screen.isKeyDown( 16 ) )
                    {
                        firstLine++;
                        drawDialogBackground( graphics, true, false );
                    }
                }
            }
            if( Screen.wasSelectPressed() )
            {
                result = true;
                done = true;
            }
            else if( Screen.wasCancelPressed() )
            {
                result = false;
                done = true;
            }
            Screen.endInput();
            renderer.flush();
            Game.endFrame();
        }
        return result;
    }
}
