import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogUi {
	// Shared screen renderer.
	public static Screen renderer = Game.screen;
	public static boolean isBusy;

	public static int mode = 0;
	public static int lastIndex = -1;
	public static int highlightColor = 15654848;
	public static int borderColor = 2697245;
	public static int scrollOffset = 0;
	public static int offsetY = 0;
	public static int panelWidth = Math.min(176, Screen.width);

	private static final String[] menuLabels = { "存储进度", "读取进度", "游戏设置", "返回游戏", "退出游戏" };

	private static Hero buffList[] = null;

	private static final int[] levelColors = { 12434830, 5530433, 16118749, 9276777, 13883055, 10591108, 13883055,
			0 };

	private static final String[] characterNames = { "小郭", "小梁", "小马", "大麻" };
	private static short[] pairBuffer = new short[2];

	public static void drawUpgradePanel(Graphics g, int selected, int top, int state) {
		int count = upgradeNames.length;
		drawWindow(g, 12, 30, 163, 204);
		Image frameImg = Game.loadImage("/ui/t31.png");
		Image titleImg = Game.loadImage("/ui/t28.png");
		Image arrowImg = Game.loadImage("/ui/t27.png");
		Image labelImg = Game.loadImage("/ui/t32.png");
		renderer.drawImage(frameImg, Screen.originX() + 63, Screen.originY() + 22, 0, 0);
		renderer.drawRegion(titleImg, 0, 5 * titleImg.getHeight() / 6, titleImg.getWidth(), titleImg.getHeight() / 6,
				0, Screen.originX() + 66, Screen.originY() + 25, 0);
		g.setColor(9019268);
		g.fillRect(Screen.originX() + 152, Screen.originY() + 42, 5, 80);
		renderer.drawRegion(arrowImg, 0, 0, arrowImg.getWidth(), arrowImg.getHeight() / 2,
				Screen.flipTransform(false, false), Screen.originX() + 151, Screen.originY() + 35, 0);
		renderer.drawRegion(arrowImg, 0, 0, arrowImg.getWidth(), arrowImg.getHeight() / 2,
				Screen.flipTransform(false, true), Screen.originX() + 151, Screen.originY() + 120, 0);
		for (int k = 0; k < 3; k++) {
			drawInsetBox(Game.gfx, Screen.originX() + 45,
					Screen.originY() + (Screen.viewHeight() - (count * 20 - 3)) / 2 + k * 27 + 30, 88, 20);
			// scroll bar thumb
			renderer.drawRegion(arrowImg, 0, arrowImg.getHeight() / 2, arrowImg.getWidth(), arrowImg.getHeight() / 2,
					Screen.flipTransform(false, false), Screen.originX() + 151,
					Screen.originY() + 43 + selected * 70 / (count - 1), 0);
			if (top == 0) {
				g.setColor(11003330);
				g.fillRect(Screen.originX() + 47,
						Screen.originY() + (Screen.viewHeight() - (count * 20 - 3)) / 2 + selected * 27 + 30 + 1, 84, 16);
			} else {
				g.setColor(11003330);
				g.fillRect(Screen.originX() + 47,
						Screen.originY() + (Screen.viewHeight() - (count * 20 - 3)) / 2 + (selected - top) * 27 + 30 + 1,
						84, 16);
			}
			drawInsetBox(Game.gfx, Screen.originX() + 26, Screen.originY() + 127, 123, 63);
			drawUpgradeStats(selected);
		}
		for (int k = 0; k < 3; k++) {
			if (top + k < count) {
				renderer.drawRegion(labelImg, 0, (top + k) * labelImg.getHeight() / count, labelImg.getWidth(),
						labelImg.getHeight() / count, 0, Screen.originX() + 68, Screen.originY() + 48 + k * 27, 0);
			}
		}
	}

	public static void drawUpgradeConfirm(Graphics g, int index, int state) {
		drawWindow(g, 12, 40, 163, 144);
		if (state == 1) {
			g.drawString("是否升级" + upgradeNames[index], Screen.originX() + 30, Screen.originY() + 80, 0);
		} else if (state == 2) {
			g.drawString("真缘不足", Screen.originX() + 55, Screen.originY() + 70, 0);
			g.drawString("请购买真缘", Screen.originX() + 48, Screen.originY() + 90, 0);
		}
		drawButton(g, Screen.originX(), Screen.height - Screen.originY(), Screen.width - Screen.originX() * 2, 0, true,
				true, false);
	}

	public static void drawUpgradeStats(int index) {
		Item item = new Item();
		int offset = 20;
		int[] bonuses = { item.hpBonus = Game.upgradeHpBonus[index], item.mpBonus = Game.upgradeMpBonus[index],
				item.attackBonus = Game.upgradeAttackBonus[index], item.defenseBonus = Game.upgradeDefenseBonus[index],
				item.speedBonus = Game.upgradeSpeedBonus[index], item.luckBonus = Game.upgradeLuckBonus[index] };
		Image image = Game.loadImage("/ui/shuxing.png");
		for (int k = 0; k < 3; k++) {
			renderer.drawRegion(image, 0, k * image.getHeight() / 8, image.getWidth(), image.getHeight() / 8, 0,
					Screen.originX() + 30, Screen.originY() + 122 + 15 * k + offset, 0);
			drawBagGrid(Game.gfx, 0, 0, measureText(String.valueOf("+" + bonuses[k])), Screen.originX() + 55,
					Screen.originY() + 124 + 15 * k + offset, 0);
		}
		for (int k = 3; k < 5; k++) {
			renderer.drawRegion(image, 0, k * image.getHeight() / 8, image.getWidth(), image.getHeight() / 8, 0,
					Screen.originX() + 95, Screen.originY() + 122 + 15 * (k - 3) + offset, 0);
			drawBagGrid(Game.gfx, 0, 0, measureText(String.valueOf("+" + bonuses[k])), Screen.originX() + 120,
					Screen.originY() + 124 + 15 * (k - 3) + offset, 0);
		}
		drawBagGrid(Game.gfx, 0, 0, measureText(String.valueOf("+" + bonuses[5])), Screen.originX() + 120,
				Screen.originY() + 124 + 30 + offset, 0);
		renderer.drawRegion(image, 0, 7 * image.getHeight() / 8, image.getWidth(), image.getHeight() / 8, 0,
				Screen.originX() + 95, Screen.originY() + 124 + 30 + offset, 0);
		GameUtil.drawStyledText(Game.gfx, "所需真缘：" + Game.upgradeCosts[index], Screen.originX() + 90,
				Screen.originY() + 110 + offset, 0, 16777215, 17);
	}

	public static boolean runSilverLottery(Graphics g) {
		boolean running = true;
		Sprite sprite = new Sprite("te5", 0, true);
		if (Game.player.gold < 500) {
			showMessage(Game.gfx, "金钱不足", -1, 0);
			return false;
		}
		Game.player.gold -= 500;
		showMessage(Game.gfx, "押上500银", -1, 0);
		while (running) {
			Game.dialog.drawBackground(g);
			g.setColor(0);
			g.fillRect(0, 0, Screen.width, Screen.height);
			sprite.posX = Screen.originX() + 85;
			sprite.posY = Screen.originY() + 100;
			sprite.draw(Game.gfx, 0, 0);
			sprite.tickAnim();
			int goldWin = 0;
			if (sprite.frameNo == sprite.frames.frameTable[sprite.animIndex].length - 1
					&& sprite.frameTicks == ((sprite.frames.frameTable[sprite.animIndex][sprite.frameNo] & 0xffff) >> 10)
							- 1) {
				int rand = GameUtil.randomBelow(99);
				short i = -1;
				int itemNum = -1;
				short money = -1;
				Item[] items = null;
				short[] itemNums = null;
				for (int k = 0; k < Game.lotteryTable.length; k++) {
					if (i == -1) {
						goldWin += Game.lotteryTable[k][0][0];
						if (rand < goldWin) {
							itemNum = k;
							i = Game.lotteryTable[k][1][0];
						}
					}
				}
				switch (i) {
					case 0: {
						money = Game.lotteryTable[itemNum][2][0];
						Game.player.gold += money;
						break;
					}
					case 1: {
						short kinds[] = new short[Game.lotteryTable[itemNum][2].length];
						for (int k = 0; k < Game.lotteryTable[itemNum][2].length; k++) {
							kinds[k] = Game.lotteryTable[itemNum][2][k];
							Game.player.addItem(kinds[k], 1);
						}
						items = Database.buildItems(0, kinds);
						break;
					}
					case 2: {
						short kinds[] = new short[Game.lotteryTable[itemNum][2].length];
						itemNums = new short[Game.lotteryTable[itemNum][3].length];
						for (int k = 0; k < Game.lotteryTable[itemNum][2].length; k++) {
							kinds[k] = Game.lotteryTable[itemNum][2][k];
							itemNums[k] = Game.lotteryTable[itemNum][3][k];
							Game.player.addItemCount(kinds[k], itemNums[k]);
						}
						items = Database.buildItems(1, kinds);
						break;
					}
					case 3: {
						Game.bonusFlags[0] = 2;
						Game.bonusAmounts[0] += 10;
						break;
					}
					case 4: {
						Game.bonusFlags[1] = 2;
						Game.bonusAmounts[1] += 10;
						break;
					}
					default:
						break;
				}
				boolean stayInDialog = true;
				while (stayInDialog) {
					Screen.pollInput();
					if (Screen.confirmPressed()) {
						running = false;
						stayInDialog = false;
					} else if (Screen.cancelPressed()) {
						running = false;
						stayInDialog = false;
					}
					Screen.endFrame();
					switch (i) {
						case 0: {
							g.setColor(0x0);
							renderer.drawText(g, "恭喜获得：" + money + "金",
									Screen.originX() + 20, Screen.originY() + 70, 0);
							break;
						}
						case 1: {
							g.setColor(0x0);
							for (int k = 0; k < items.length; k++) {
								String name = "装备：" + items[k].name;
								renderer.drawText(g, "恭喜获得 ：", Screen.originX() + 52, Screen.originY() + 70, 0);
								renderer.drawText(g, name, Screen.originX() + 37, Screen.originY() + 85 + 15 * k, 0);
							}
							break;
						}
						case 2: {
							g.setColor(0x0);
							for (int k = 0; k < items.length; k++) {
								String name = itemNums[k] + "个" + items[k].name;
								renderer.drawText(g, "恭喜获得 ：", Screen.originX() + 52, Screen.originY() + 70, 0);
								renderer.drawText(g, name, Screen.originX() + 47, Screen.originY() + 85 + 15 * k, 0);
							}
							break;
						}
						case 3: {
							g.setColor(0x0);
							renderer.drawText(g, "恭喜获得:", Screen.originX() + 50, Screen.originY() + 70, 0);
							renderer.drawText(g, "10场战斗双倍经验", Screen.originX() + 30, Screen.originY() + 85, 0);
							break;
						}
						case 4: {
							g.setColor(0x0);
							renderer.drawText(g, "恭喜获得:", Screen.originX() + 60, Screen.originY() + 70, 0);
							renderer.drawText(g, "10场战斗双倍金钱", Screen.originX() + 30, Screen.originY() + 85, 0);
							break;
						}
						default:
							break;
					}
					Game.flushFrame();
					renderer.flush();
				}
			}
			Game.flushFrame();
			renderer.flush();
		}
		return true;
	}

	private static void drawGunGrid(int choice, int mode) {
		int row = Screen.originX() + 18;
		int column = Screen.originY() + 123;
		if (Screen.translucent) {
			fillColorRect(Screen.originX() + 18, Screen.originY() + 123, 139, 60, -870795312);
		} else {
			Game.gfx.setColor(1619920);
			Game.gfx.fillRect(row, Screen.originY() + 123, 139, 60);
		}
		drawFrame(Game.gfx, (row - Screen.originX()), (column - Screen.originY()), 139, 60);
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 2; j++) {
				row = Screen.originX() + (28) + (i * 72);
				column = Screen.originY() + (34) + (j * 46);
				if (Screen.translucent) {
					fillColorRect(row, column, 52, 40, -870213167);
				} else {
					Game.gfx.setColor(2202065);
					Game.gfx.fillRect(row, column, 52, 40);
				}
				drawFrame(Game.gfx, (row - Screen.originX()), (column - Screen.originY()), 52, 40);
			}
		}
		Image weaponImg1 = Game.loadImage("/ui/m26.png");
		Image weaponImg2 = Game.loadImage("/ui/m30.png");
		Image weaponImg3 = Game.loadImage("/ui/qiang01.png");
		Image weaponImg4 = Game.loadImage("/ui/qiang02.png");
		Image weaponImg5 = Game.loadImage("/ui/qiang03.png");
		Image weaponImg6 = Game.loadImage("/ui/qiang04.png");
		renderer.drawImage(weaponImg3, Screen.originX() + (28), Screen.originY() + (34), 0, 0);
		renderer.drawImage(weaponImg4, Screen.originX() + (28 + 72), Screen.originY() + (34), 0, 0);
		renderer.drawImage(weaponImg5, Screen.originX() + (28), Screen.originY() + (34 + 46), 0, 0);
		renderer.drawImage(weaponImg6, Screen.originX() + (28 + 72), Screen.originY() + (34 + 46), 0, 0);
		for (int i = 0; i < characterNames.length; i++) {
			if (i == choice) {
				if (choice == 0) {
					renderer.drawRegion(weaponImg1, 0, 0, weaponImg1.getWidth(), weaponImg1.getHeight(), 0,
							Screen.originX() + (18), Screen.originY() + (80 - 30), 0);
					renderer.drawText(Game.gfx, Game.descLineA[choice], Screen.originX() + (20),
							Screen.originY() + (100 + 30), 0);
					renderer.drawText(Game.gfx, Game.descLineB[choice], Screen.originX() + (20),
							Screen.originY() + (100 + 50), 0);
				} else if (choice == 1) {
					renderer.drawRegion(weaponImg1, 0, 0, weaponImg1.getWidth(), weaponImg1.getHeight(), 0,
							Screen.originX() + (18 + 72), Screen.originY() + (80 - 30), 0);
					renderer.drawText(Game.gfx, Game.descLineA[choice], Screen.originX() + (20),
							Screen.originY() + (100 + 30), 0);
					renderer.drawText(Game.gfx, Game.descLineB[choice], Screen.originX() + (20),
							Screen.originY() + (100 + 50), 0);
				} else if (choice == 2) {
					renderer.drawRegion(weaponImg1, 0, 0, weaponImg1.getWidth(), weaponImg1.getHeight(), 0,
							Screen.originX() + (18), Screen.originY() + (80 - 30 + 46), 0);
					renderer.drawText(Game.gfx, Game.descLineA[choice], Screen.originX() + (20),
							Screen.originY() + (100 + 30), 0);
					renderer.drawText(Game.gfx, Game.descLineB[choice], Screen.originX() + (20),
							Screen.originY() + (100 + 50), 0);
				} else if (choice == 3) {
					renderer.drawRegion(weaponImg1, 0, 0, weaponImg1.getWidth(), weaponImg1.getHeight(), 0,
							Screen.originX() + (18 + 72), Screen.originY() + (80 - 30 + 46), 0);
					renderer.drawText(Game.gfx, Game.descLineA[choice], Screen.originX() + (20),
							Screen.originY() + (100 + 30), 0);
					renderer.drawText(Game.gfx, Game.descLineB[choice], Screen.originX() + (20),
							Screen.originY() + (100 + 50), 0);
				}

			}
			if (Game.gunUnlocked[0]) {
				renderer.drawImage(weaponImg2, Screen.originX() + (38), Screen.originY() + (80 - 30), 0, 0);
			}
			if (Game.gunUnlocked[1]) {
				renderer.drawImage(weaponImg2, Screen.originX() + (38 + 72), Screen.originY() + (80 - 30), 0, 0);
			}
			if (Game.gunUnlocked[2]) {
				renderer.drawImage(weaponImg2, Screen.originX() + (38), Screen.originY() + (80 + 16), 0, 0);
			}
			if (Game.gunUnlocked[3]) {
				renderer.drawImage(weaponImg2, Screen.originX() + (38 + 72), Screen.originY() + (80 + 16), 0, 0);
			}
		}
		if (mode == 1) {
			if (Screen.translucent) {
				fillColorRect(Screen.originX() + (25), Screen.originY() + (80 - 30), 125, 50, -855703297);
			} else {
				Game.gfx.setColor(0xff00ff);
				Game.gfx.fillRect(Screen.originX() + (25), Screen.originY() + (80 - 30), 125, 50);
			}
			drawFrame(Game.gfx, (25), (80 - 30), 125, 50);
			Game.gfx.setColor(0xffffff);
			Game.gfx.drawString("元宝不足", Screen.originX() + (55), Screen.originY() + (85 - 30), 0);
			Game.gfx.drawString("是否购买元宝", Screen.originX() + (40), Screen.originY() + (105 - 30), 0);
		}
		if (mode == 2) {
			if (Screen.translucent) {
				fillColorRect(Screen.originX() + (25), Screen.originY() + (80 - 30), 125, 50, -855703297);
			} else {
				Game.gfx.setColor(0xff00ff);
				Game.gfx.fillRect(Screen.originX() + (25), Screen.originY() + (80 - 30), 125, 50);
			}
			drawFrame(Game.gfx, (25), (80 - 30), 125, 50);
			Game.gfx.setColor(0xffffff);
			Game.gfx.drawString("是否购买", Screen.originX() + (55), Screen.originY() + (85 - 30), 0);
			Game.gfx.drawString("终极火枪", Screen.originX() + (55), Screen.originY() + (105 - 30), 0);

		}
		Image weaponImg7 = Game.loadImage("/ui/yuanbao.png");
		Image weaponImg8 = Game.loadImage("/ui/m8.png");
		renderer.drawImage(weaponImg8, Screen.originX() + (56), Screen.originY() + (183), 0, 0);
		renderer.drawImage(weaponImg7, Screen.originX() + (56), Screen.originY() + (185), 0, 0);
		drawBagGrid(Game.gfx, 2, 0, measureText(String.valueOf(Game.player.ingots)), Screen.originX() + (75),
				Screen.originY() + Screen.viewHeight() - 21, 0);
	}

	public static boolean runGunUpgradeMenu(Graphics g, int maxGun) {
		boolean gunLeft = false;
		int mode = 0;
		int width = 0;
		while (!gunLeft) {
			Screen.pollInput();
			if (mode == 0) {
				if (Screen.keyPressed(64)) {
					if (width >= 1) {
						if (width == 2) {
						} else {
							width = width - 1;
						}
					}
				} else if (Screen.keyPressed(4)) {
					if (width <= 2) {
						if (width == 1) {
						} else {
							width = width + 1;
						}
					}
				} else if (Screen.keyPressed(1)) {
					if (width >= 2) {
						width = width - 2;
					}
				} else if (Screen.keyPressed(16)) {
					if (width <= 1) {
						width = width + 2;
					}
				} else if (Screen.confirmPressed()) {
					if (mode == 0) {
						if (Game.gunUnlocked[width]) {
							showMessage(g, "该火枪已经升级", 10, 0);
						} else {
							boolean isGun;
							if (width == 0) {
								isGun = true;
							} else {
								isGun = Game.gunUnlocked[width - 1];
							}
							if (width < 3) {
								if (isGun) {
									int arrayLen = showUpgradeMenu(g);
									switch (arrayLen) {
										case 0:
											if (Game.player.ingots >= Game.gunCosts[width]) {
												showMessage(g, "恭喜火枪升级成功", 10, 0);
												Game.gunUnlocked[width] = true;
												Game.player.ingots -= Game.gunCosts[width];
												Game.player.addItem(Game.gunItemIds[width], 1);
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
				} else if (Screen.cancelPressed()) {
					if (mode == 1) {
						mode = 0;
					} else if (mode == 0) {
						if (!Game.gunUnlocked[0]) {
							showMessage(g, "请先完成教学", 10, 0);
						} else {
							gunLeft = true;
						}
					}
				}
			} else if (mode == 1) {
				if (Screen.confirmPressed()) {
					mode = 0;
				} else if (Screen.cancelPressed()) {
					mode = 0;
				}
			}
			Game.dialog.drawBackground(g);
			drawPanelFrame(g, 3);
			drawGunGrid(width, mode);
			drawButton(g, Screen.originX(), Screen.height - Screen.originY(), Screen.width - Screen.originX() * 2, 0,
					true, true, false);
			Screen.endFrame();
			renderer.flush();
			Game.flushFrame();
		}
		return false;
	}

	public static void runSkillUpgradeMenu(Graphics g, int maxLevel) {
		boolean gunLeft = false;
		int mode = 1;
		int width = 0;
		int index = 0;
		Item[] it = null;
		while (!gunLeft) {
			Screen.pollInput();
			if (mode == 0) {
				if (Screen.keyPressed(64)) {
					if (buffList.length >= 3) {
						width = GameUtil.wrapIndex(width - 1, 0, buffList.length - 1 - 1);
					} else {
						width = GameUtil.wrapIndex(width - 1, 0, buffList.length - 1);
					}
				} else if (Screen.keyPressed(4)) {
					if (buffList.length >= 3) {
						width = GameUtil.wrapIndex(width + 1, 0, buffList.length - 1 - 1);
					} else {
						width = GameUtil.wrapIndex(width + 1, 0, buffList.length - 1);
					}
				} else if (Screen.confirmPressed()) {
					mode = 1;
				} else if (Screen.cancelPressed()) {
					if (!Game.tutorialDone[0]) {
						showMessage(g, "请先完成教学", 10, 0);
					} else {
						gunLeft = true;
					}
				}
			} else if (mode == 1) {
				if (Screen.keyPressed(1)) {
					if (index > 0) {
						index = index - 1;
					} else {
						index = 0;
					}
				} else if (Screen.keyPressed(16)) {
					if (index < 2) {
						index = index + 1;
					} else {
						index = 2;
					}

				} else if (Screen.confirmPressed()) {
					int arrayLen = showUpgradeMenuCompact(g);
					switch (arrayLen) {
						case 0:
							// 检查资源，研究武功
							Hero hero = Game.player.heroes[width];
							short skillId = hero.skillIds[index];
							if (Game.skillTable[skillId][1] == -1) {
								showMessage(g, "已经是最高技能了", 10, 0);
								Screen.resetInput();
							} else if (Game.skillTable[skillId][0] > Game.player.ingots) {
								showMessage(g, "元宝不足", 10, 0);
								Screen.resetInput();
							} else {
								hero.learnSkill(Game.skillTable[skillId][1]);
								Game.player.ingots -= Game.skillTable[skillId][0];
								showMessage(g, "技能升级成功", 10, 0);
								Screen.resetInput();
							}
						default:
							break;
					}
				} else if (Screen.cancelPressed()) {
					mode = 0;
				}
			}
			Game.dialog.drawBackground(g);
			drawPanelFrame(g, 4);
			drawOfficePanel(g, width, index, mode, it);
			drawButton(g, Screen.originX(), Screen.height - Screen.originY(), Screen.width - Screen.originX() * 2, 0,
					true, true, false);
			Screen.endFrame();
			renderer.flush();
			Game.flushFrame();
		}
	}

}
