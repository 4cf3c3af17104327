import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogUi {
   
   public static int mode = 0;
   public static int lastIndex = -1;
   public static int highlightColor = 238 << 16 | 223 << 8 | 192;
   public static int redColor = 255 << 16 | 0 << 8 | 0;
   public static int scrollOffset = 0;
   public static boolean autoBreak = false;
   public static Screen renderer;
   public static boolean isBusy;
   public static boolean needsRedraw;
   private static byte[] buffer;
   public static Sprite iconImages;
   private static Image backgroundImage;
   
   static {
      renderer = Game.screen;
      iconImages = new Sprite("i3", 0, true);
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

      Game.overlay.reset();
      return false;
   }
   public static boolean showConfirm(Graphics graphics, String message, boolean compact, int mode, boolean drawBackground) {
      if (drawBackground) {
         if (mode == 3 && backgroundImage != null) {
            renderFrames(1);
         } else {
            Game.overlay.draw(graphics);
         }
      }
      int panelW;
      int panelH;
      if (Screen.width > 220) {
         panelW = 176;
         panelH = 208;
      } else {
         panelW = Screen.width;
         panelH = Screen.height;
      }
      int offsetX = 0;
      int offsetY = 0;
      int textSize = 0;
      int iconSize = 0;
      if (Screen.width > 250) {
         int extraY = 70;
         int iconSpacing = 27;
         int panelTop = 15;
      } else if (Screen.width > 200 & Screen.width < 250) {
         int extraY = 35;
         int iconSpacing = 15;
      } else if (Screen.width < 200) {
         int extraY = 0;
         int iconSpacing = 15;
      }
      int extraY = 20;
      int iconSpacing = 10;
      int panelTop = panelH / 10;
      int textWidth = panelW - 20;
      int contentHeight = panelH / 2;
      int topOffset = panelH / 8;
      graphics.setColor(0);
      graphics.fillRect(0, 0, Screen.width, Screen.height);
      graphics.setColor(0xFFFFFF);
      graphics.drawString("确定", 5, Screen.height - 20, 0);
      graphics.drawString("取消", Screen.width - GameUtil.measureText("取消") - 5, Screen.height - 20, 0);
      String[] lines = GameUtil.splitText(message, '|', textWidth - 25);
      int maxLines = contentHeight / Screen.lineHeight;
      int totalTextHeight = 0;
      boolean done = false;
      boolean result = false;
      int state = 0;

      while (!done) {
         Screen.beginFrame();
         int lineShift;
         if (Screen.width > 180) {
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
               Game.screen.drawText(graphics, text, Screen.width / 2, textTop + lineIndex * Screen.lineHeight + 20 - lineShift + extraY, 17);
            } else {
               graphics.setColor(0xFFFFFF);
               Game.screen.drawText(graphics, text, Screen.width / 2, textTop + lineIndex * Screen.lineHeight + 30 - lineShift + extraY, 17);
            }
         }

         if (Screen.isOkPressed()) {
            result = true;
            done = true;
         } else if (Screen.isCancelPressed()) {
            result = false;
            done = true;
         }

         Screen.endFrame();
         renderer.refresh();
         Game.flushFrame();
      }

      return result;
   }
   
   public static void showMessage(Graphics g, String text, int delay, int mode, int duration, boolean autoClose) {
      int tick = 0;
      if (text != null) {
         if (text.length() != 0) {
            int margin = 5;
            int width = 176;
            int x = (Screen.width - width) / 2;
            int[] mBorderColors = {10577700, 10577700, 10577700};
            int i = 0;
            String[] lines = GameUtil.splitText(text, '|', width - 36);
            int height = 18 + lines.length * Screen.rowHeight;
            int y = (Screen.height - height) * 2 / 5;
            int mFrameCnt = 0;

            if(mode == 1){
               Game.overlay.draw(g);
            }else if(mode == 3 && backgroundImage != null){
               renderFrames(1);
            }

            g.setColor(0);
            g.fillRect(0, 0, Screen.width, Screen.height);
            while (true) {

               ++mFrameCnt;
               for(i = 0; i < lines.length; ++i) {
                  g.setColor(0xFFFFFF);
                  Game.screen.drawText(g, lines[i], x + 88, y + (lines.length == 1 ? height / 2 : 10 + i * Screen.rowHeight), 17);
                  g.setColor(0xFFFFFF);
                  g.drawString("确定", 5, Screen.height - 20, 0);
               }

               ++tick;
               Screen.beginFrame();
               if(autoClose){
                  if(tick < duration){
                     renderer.refresh();
                     Game.flushFrame();
                     continue;
                  }
                  Screen.beginFrame();
                  Screen.endFrame();
               }else if(!Screen.isActionPressed() || delay > 0 && mFrameCnt <= 5){
                  // Wait for the action key; with a delay, ignore it during the first frames.
                  Screen.endFrame();
                  Game.flushFrame();
                  renderer.refresh();
                  continue;
               }
               break;
            }
            if(autoClose){
               Game.setScene(2);
               Screen.endFrame();
               Game.flushFrame();
               Screen.flush(g);
            }
         }
      }
   }
   public static void runMainMenu( Graphics graphics) {
      int selectedItem = 0;
      boolean refreshUI = false;
      int idleTicks = 0;
      int unuse = 10;
      int fadeIn = 25;
      int addfadeIn = 0;
      int addfadeIn1 = 0;
      int widthAdd = 0;
      int widthAddNew = 8;

      while (!refreshUI) {
         Screen.beginFrame();
         idleTicks++;
         if (Screen.isActionPressed()) {
            // Every menu action skips the redraw of this frame.
            switch (buffer[selectedItem]) {
               case 0:
                  Game.stopGame();
                  refreshUI = true;
                  continue;
               case 1:
                  if (Game.checkExit()) {
                     refreshUI = true;
                  }
                  continue;
               case 2:
                  Game.tick();
                  continue;
               case 3:
                  showHelpText(graphics, GameUtil.getHelpText((byte)0), false);
                  continue;
               case 4:
                  showHelpText(graphics, GameUtil.getHelpText((byte)1), true);
                  continue;
               case 5:
                  refreshUI = GameUtil.openPlatformUrl(GameUtil.getHelpText((byte)20),true);
                  if (refreshUI) {
                     Game.exitGame();
                  }
                  continue;
               case 6:
                  if(askYesNo(Game.graphics,"是否退出游戏?",true)){
                     refreshUI = true;
                     Game.exitGame();
                     continue;
                  }
                  refreshUI = true;
                  Game.exitGame();
                  continue;
               case 8:
                  refreshUI = GameUtil.openPlatformUrl(GameUtil.getHelpText((byte)29),true);
                  continue;
               case 9:
                  refreshUI = GameUtil.openPlatformUrl(GameUtil.getHelpText((byte)21),true);
                  if (refreshUI) {
                     Game.exitGame();
                  }
                  continue;
               case 10:
                  refreshUI = GameUtil.openPlatformUrl(GameUtil.getHelpText((byte)21),true);
                  if (refreshUI) {
                     Game.exitGame();
                  }
                  continue;
               case 11:
                  refreshUI = GameUtil.openPlatformUrl(GameUtil.getHelpText((byte)22),true);
                  if (refreshUI) {
                     Game.exitGame();
                  }
                  continue;
               case 12:
                  refreshUI = GameUtil.openPlatformUrl(GameUtil.getHelpText((byte)23),true);
                  if (refreshUI) {
                     Game.exitGame();
                  }
                  continue;
               default:
                  continue;
            }
         }
         if (!Screen.isCancelPressed()) {
            if (Screen.keyHeld(65)) {
               idleTicks = 0;
               if (selectedItem > 0) selectedItem--;
               else selectedItem = buffer.length - 1;
            } else if (Screen.keyHeld(20)) {
               idleTicks = 0;
               if (selectedItem < buffer.length - 1) selectedItem++;
               else selectedItem = 0;
            }
         }
         Screen.endFrame();
         Image bgOption = Game.loadImage("/ui/fengmian4.png");
         // The option strip holds 11 stacked entries.
         int width = bgOption.getWidth();
         int height = bgOption.getHeight() / 11;
         int xImg = Screen.width / 2;
         int yImg = Screen.height - height;
      
         Image bg = Game.loadImage("/ui/fengmian1.png");

         graphics.setColor(0);
         graphics.fillRect(0, 0, Screen.width, Screen.height);
         renderer.drawImage(bg, Screen.width / 2, Screen.height / 2, 0, 3);
         if (unuse > 140) {
            unuse = 140;
         }
         if (fadeIn > 140) {
            fadeIn = 140;
         }
         iconImages.setAnim(0, false);
         iconImages.posX = xImg + 58 + widthAddNew;
         iconImages.posY = yImg + widthAddNew;
         iconImages.draw(Game.graphics, 0, 0);
         iconImages.tickAnim();
         iconImages.setAnim(0, false);
         iconImages.posX = xImg - 44 - widthAddNew;
         iconImages.posY = yImg + widthAddNew;
         iconImages.draw(Game.graphics, 0, 0);
         iconImages.tickAnim();

         unuse += 20;
         fadeIn += 5;

         renderer.drawImageRegion(bgOption, 0, 1 + buffer[selectedItem] * height, width, height, 0, 7 + xImg, yImg, 3);

         renderer.refresh();
         Game.flushFrame();
      }
      Game.setPhase(0);
      Game.setScene(2);
   }
   public static int selectRecord(boolean isLoad, boolean[] isEmpty, String[] highValues, String[] normValues){
      String[] leftTexts = new String[highValues.length];
      String[] rightTexts = new String[highValues.length];

      int offset = 0;
      for (int i = 0; i < highValues.length; i++) {
         leftTexts[i] = normValues[i];
         rightTexts[i] =  highValues[i];
      }

      int index = Game.lastRecordIndex;

      Graphics g = Game.graphics;
      while (true) {
         index = runListWithDetails(Game.graphics, index, (isLoad ? "读取" : "保存") + "记录", leftTexts, rightTexts, true);
         if (index < 0) {
            return index;
         }
         if (isEmpty[index]) {
            if(isLoad){
               showSmallMessage(g,"当前记录为空",10,0);
               continue;
            }
         } else if (!isLoad && !showPrompt(g,"是否覆盖当前记录？")) {
            continue;
         }
         return index;
      }
   }

   
}
