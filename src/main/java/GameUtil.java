/*
 * Helper routines for a MIDP game, kept as static methods and static state. Palette-based PNG
 * resources are recoloured through a fixed sequence: readResourceBytes loads the bytes,
 * findDataOffset locates the palette and stores its length in the shared chunkLength, applyFilter
 * rewrites the RGB triples, and crc32 with writeInt32BE refreshes the chunk checksum before
 * Image.createImage decodes it. The class also provides table-driven sine and cosine, clamping,
 * wrapping and random ranges, text splitting and measuring that skips inline markup, outlined text
 * drawing and colour ramps, and 9-bit unpacking of short values. MIDI playback goes through one
 * shared Player that playMusic, stopMusic and loadMidiSequence all read and replace.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameUtil implements Runnable {

	/**
	 * Set once when the class initialises, from the value of Screen.deviceType at that moment;
	 * later changes to deviceType do not affect it.
	 */
	public static final boolean flagEnabled = (Screen.deviceType == 128);

	/**
	 * Written by each findDataOffset call and read by applyFilter and loadFilteredImage, so a
	 * filter must run on the same bytes the most recent offset search scanned.
	 */
	public static int chunkLength = 0;

	/**
	 * Ten labels, the same count as the type cases 0 to 9 handled by loadImageByType.
	 */
	public static final String[] filterNames = {"普通", "灰色", "1/3渐白", "2/3渐白", "全白", "1/3渐黑",
			"2/3渐黑", "全黑", "反色", "做旧"};

	/**
	 * Sine of 0, 5, ..., 90 degrees scaled by 256; for example index 6 (30 degrees) holds 127,
	 * close to 0.5 × 256, and index 18 holds the full 256.
	 */
	public static final int[] sineTable = {0, 22, 44, 66, 87, 108, 127, 146, 164,
			181, 196, 209, 221, 232, 240, 247, 252, 255, 256};

	/**
	 * Seeded from the clock when the class loads; randomRange and randomBelow both draw from this
	 * one generator.
	 */
	private static Random random = new Random(System.currentTimeMillis());

	/**
	 * While this is false, playMusic only records the requested track and loop flag and starts
	 * nothing.
	 */
	public static boolean musicOn = false;

	/**
	 * -1 means no track; stopMusic returns immediately in that case.
	 */
	public static int currentMusicId = -1;

	public static boolean musicLoop = true;

	/**
	 * Null until loadMidiSequence creates it, and set back to null when stopMusic closes it;
	 * playMusic reloads it whenever it is null.
	 */
	public static Player musicPlayer;

	/**
	 * 19 entries, the same count as purchaseMessages, purchaseDescriptions and statusMessages.
	 */
	public static final String[] itemCodes = {"01", "01", "06", "01", "01",
			"01", "01", "01", "01", "01", "01", "03", "01", "01", "01", "01",
			"01", "01", "01"};

	public static final byte[] zeroBuffer = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	/**
	 * The final modifier only fixes the array reference, so these elements can still be changed;
	 * defaultStageLevels holds the same 16 starting values.
	 */
	public static final int[] stageLevels = {10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 16, 22, 20, 0, 0};

	public static final int[] defaultStageLevels = {10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 16, 22, 20, 0, 0};

	public static final int[] stageFlags = {0, 2, 0, 0, 1, 0, 0, 0, 0, 0, 0, 4, 0, 3, 0, 0};

	public static final String[] purchaseMessages = {
			"开启双倍经验，战斗中获得经验加倍，并赠送100元宝。永久有效，限购一次。",
			"囊中羞涩怎可抱得美人归，金钱大礼包20000金，并赠送200元宝。",
			"只差些许时间便可将其诛杀，马上满血复活继续战斗，并赠送200元宝。",
			"想让小龙女加入队伍吗？",
			"打开等级上限:",
			"解除怒气限制:",
			"想要开通剧情奖励吗？",
			"驾驶直升机，翻山越岭不用怕，跨海渡江不用愁。并赠送100元宝。",
			"习得妙手空空，尽情的开宝箱，捡金钱，并赠送100元宝。:",
			"购买打折卡:",
			"开启即时存档:",
			"想要开通剧情奖励吗？",
			"想要开通剧情奖励吗？",
			"瞬间秒杀全部敌人。",
			"真缘不给力，怎能飞速提升功力。马上购买50个真缘，并赠送6000金",
			"嚣张的敌人不可一世，全队人员连升5级，便可狂虐一切敌人。",
			"只要累计消费满8元，便可获得终极大礼包，赠送100000金，1000元宝，50个汉堡，50瓶啤酒，50只鲍鱼。",
			"元宝匮乏，寸步难行。购买2000元宝，并赠送200元宝。",
			"拥有最强火力的核弹火箭炮，轰掉一切敌人。购买火箭炮，并赠送200元宝。"
	};

	public static final String[] purchaseDescriptions = {
			"开启双倍经验，战斗中获得经验加倍，并赠送100元宝。永久有效，限购一次。",
			"囊中羞涩怎可抱得美人归，金钱大礼包20000金，并赠送200元宝。",
			"只差些许时间便可将其诛杀，马上满血复活继续战斗，并赠送200元宝。",
			"想让小龙女加入队伍吗？",
			"打开等级上限:",
			"解除怒气限制:",
			"想要开通剧情奖励吗？",
			"驾驶直升机，翻山越岭不用怕，跨海渡江不用愁。并赠送100元宝。",
			"习得妙手空空，尽情的开宝箱，捡金钱，并赠送100元宝。:",
			"购买打折卡:",
			"开启即时存档:",
			"想要开通剧情奖励吗？",
			"想要开通剧情奖励吗？",
			"瞬间秒杀全部敌人。",
			"真缘不给力，怎能飞速提升功力。马上购买50个真缘，并赠送6000金",
			"嚣张的敌人不可一世，全队人员连升5级，便可狂虐一切敌人。",
			"只要累计消费满8元，便可获得终极大礼包，赠送100000金，1000元宝，50个汉堡，50瓶啤酒，50只鲍鱼。",
			"元宝匮乏，寸步难行。购买2000元宝，并赠送200元宝。",
			"拥有最强火力的核弹火箭炮，轰掉一切敌人。购买火箭炮，并赠送200元宝。"

	};

	/**
	 * Element 1 is concatenated once, at class initialisation, so it keeps whatever value
	 * Game.goldReward had at that moment.
	 */
	public static final String[] statusMessages = {
			"已开启多倍经验，无需再次开启。",
			"您获得了金" + Game.goldReward + "|请您注意即时存档",
			"队友全部复活",
			"成功冲破千年束缚随时可以加入战斗",
			"等级限制已经解除",
			"怒气限制已经解除",
			"所有剧情奖励已经开通",
			"直升飞机已开启，无需再次开启。",
			"已学会了妙手空空，无需再次开启。",
			"今后购物将享受五折优惠",
			"即时存档功能已经开启",
			"想要开通剧情奖励吗？",
			"想要开通剧情奖励吗？",
			"成功瞬间秒杀全部敌人！",
			"成功购买2000元宝！",
			"步步高升5级成功！",
			"终极大礼包，赠送100000金，1000元宝，50个汉堡，50瓶啤酒，50只鲍鱼。",
			"成功购买2000元宝！",
			"成功购买核弹火箭炮，无需再次购买。"
	};

	public static String messageText = null;

	public static String channelId = "888";

	public static String serverCode = null;

	public static int stepValue = 1;

	public static int speedLimit = 15;

	public static int startGold = 100;

	public static int score = 0;

	public static boolean paidFlag = false;

	/**
	 * 36 symbols: the ten digits followed by the lowercase letters a to z, so index 10 is 'a' and
	 * index 35 is 'z'.
	 */
	public static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l',
			'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};

	/**
	 * Two entries; verifyAndMark reduces rotationIndex modulo this length, keeping it at 0 or 1.
	 */
	private static final String[] sectionCodes = {"9605", "J 240"};

	private static final String[] smsNumbers = {"106600001", "106600002"};

	public static int rotationIndex = 0;

	public static int messageCount = 0;

	/**
	 * Only run() writes this field, and its constant condition always stores 1.
	 */
	private int runFlag;

	public static int pageIndex = 0;

	public static int frameCount = 0;

	public static boolean initialized = false;

	public static String dateText = null;

	public static boolean gamePaused = false;

	// Walks the PNG chunks and returns the start of the PLTE chunk data; its length goes to chunkLength.
	public static int findDataOffset(byte[] data) {
		// 0x21 is 33: the 8-byte PNG signature plus the 25-byte IHDR chunk (4 length, 4 type, 13
		// data, 4 CRC), so the scan starts at the chunk that follows IHDR.
		int pos = 0x21;
		while (pos < data.length) {
			// Every chunk begins with a 4-byte big-endian length followed by a 4-byte type, so the
			// type field sits at pos+4.
			if (readInt32BE(data[pos + 4], data[pos + 5], data[pos + 6], data[pos + 7]) == 0x504C5445L) {

				chunkLength = (int) readInt32BE(data[pos], data[pos + 1], data[pos + 2], data[pos + 3]);
				return pos + 8;
			}
			// Moves past the length, type and CRC fields (12 bytes) plus the data; a 13-byte chunk
			// at 33 sends the scan to 58.
			pos = (int) (pos + readInt32BE(data[pos], data[pos + 1], data[pos + 2], data[pos + 3]) + 12L);
		}
		// Reached only when the walk runs past the end without finding a match.
		return 0;
	}

	public static long readInt32BE(byte b0, byte b1, byte b2, byte b3) {
		// Each byte is masked with 0xFF to undo sign extension, so 0x00 0x00 0x03 0x00 gives 768.
		// The shifts and sum are done in int before widening, so a first byte of 0x80 or higher
		// produces a negative long.
		return ((b0 & 0xFF) << 24) + ((b1 & 0xFF) << 16) + ((b2 & 0xFF) << 8) + (b3 & 0xFF);
	}

	public static long readInt24BE(byte b0, byte b1, byte b2) {
		// Used by palette modes 8 to 10 to compare a palette entry with a packed 0xRRGGBB value in
		// p1.
		return ((b0 & 0xFF) << 16) + ((b1 & 0xFF) << 8) + (b2 & 0xFF);
	}

	public static byte[] readResourceBytes(String path) {
		byte[] bytes = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// path.getClass() is String.class, so the lookup goes through that class; an absolute
			// path such as "/b3" resolves from the root of the jar.
			InputStream in = path.getClass().getResourceAsStream(path);
			int value;
			// Copies one byte per read call until read returns -1 at end of stream.
			while ((value = in.read()) > -1) {
				out.write(value);
			}
			bytes = out.toByteArray();
			in.close();
			in = null;
			out.close();
			out = null;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bytes;
	}

	// Recolours the PNG palette in place and rewrites the chunk's CRC before decoding.
	public static Image loadFilteredImage(String path, int mode, int p1, int p2, int color) {
		byte[] bytes = readResourceBytes(path);
		int start = findDataOffset(bytes);
		applyFilter(bytes, start, mode, p1, p2, color);
		// The PNG CRC covers the chunk type as well as the data, so it starts 4 bytes before the
		// data and spans chunkLength + 4 bytes.
		long crc = crc32(bytes, start - 4, chunkLength + 4);
		// The CRC field sits directly after the chunk data; writing it keeps the checksum
		// consistent with the recoloured palette.
		writeInt32BE(bytes, start + chunkLength, crc);
		return Image.createImage(bytes, 0, bytes.length);
	}


	/**
	 * Builds the standard reflected CRC-32 table with polynomial 0xEDB88320, the one PNG uses;
	 * each entry is masked into an unsigned 32-bit long because the int c can go negative.
	 */
	private static long[] buildCrcTable() {
		long[] table = new long[256];
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				if ((c & 0x00000001) == 1) {
					c = 0xEDB88320 ^ (c >>> 1);
				} else {
					c >>>= 1;
				}
			}
			table[n] = c & 0xFFFFFFFFL;
		}
		return table;
	}

	public static long crc32(byte[] data, int offset, int length) {
		long crc = 0xFFFFFFFFL;
		long[] table = buildCrcTable();
		for (int k = offset; k < offset + length; k++) {
			// Sign extension of data[k] only touches bits above the low 8, which the 0xFF mask
			// removes; crc stays within 0 to 2^32 - 1, so the signed shift acts as an unsigned
			// one.
			crc = table[(int) ((crc ^ (data[k])) & 0xFFL)] ^ (crc >> 8);
		}
		// The final XOR with all ones completes the standard CRC-32, which starts from all ones.
		return crc ^ 0xFFFFFFFFL;
	}

	/**
	 * Type 0 loads the image unchanged. Types 1, 8 and 9 use filter modes 4, 3 and 12. Types 2 to
	 * 7 use mode 1, blending each palette entry toward white or black by 1/3, 2/3 or 3/3, and type
	 * 3 blends 40/100 toward 0x0000FF. Any other type returns null.
	 */
	public static Image loadImageByType(int type, String path) {
		switch (type) {
			case 0:
				return Game.loadImage(path);
			case 1:
				return loadFilteredImage(path, 4, 0, 0, 0);
			case 2:
				return loadFilteredImage(path, 1, 1, 3, 0xFFFFFF);
			case 3:
				return loadFilteredImage(path, 1, 40, 100, 0xFF);
			case 4:
				return loadFilteredImage(path, 1, 3, 3, 0xFFFFFF);
			case 5:
				return loadFilteredImage(path, 1, 1, 3, 0);
			case 6:
				return loadFilteredImage(path, 1, 2, 3, 0);
			case 7:
				return loadFilteredImage(path, 1, 3, 3, 0);
			case 8:
				return loadFilteredImage(path, 3, 0, 0, 0);
			case 9:
				return loadFilteredImage(path, 12, 0, 0, 0);
		}
		return null;
	}

	/**
	 * Treats the chunkLength bytes at offset as consecutive RGB triples and rewrites them in
	 * place; an unknown mode leaves the data untouched.
	 */
	public static void applyFilter(byte[] data, int offset, int mode, int p1, int p2, int color) {
		switch (mode) {
			case 0:
				// Greys each entry and then maps the grey range 0 to 255 onto the range from the
				// p1 colour up to 255; with p1 = 0x808080, grey 0 becomes 128 and grey 255 stays
				// 255.
				for (int idx = 0; idx < chunkLength; idx += 3) {
					int avg = ((data[offset + idx] & 255) + (data[offset + idx + 1] & 255) + (data[offset + idx + 2] & 255)) / 3;
					int red = (p1 >> 16) & 255;
					int green = (p1 >> 8) & 255;
					int blue = p1 & 255;
					data[offset + idx] = (byte) ((255 - red) * avg / 255 + red);
					data[offset + idx + 1] = (byte) ((255 - green) * avg / 255 + green);
					data[offset + idx + 2] = (byte) ((255 - blue) * avg / 255 + blue);
				}
				break;
			case 1:
				int tintR = (color >> 16) & 255;
				int tintG = (color >> 8) & 255;
				int tintB = color & 255;
				// Moves each channel p1/p2 of the way toward the color channel, so p2 must be
				// nonzero; red 90 toward 255 at 1/3 gives 165 × 1 / 3 + 90 = 145.
				for (int idx = 0; idx < chunkLength; idx += 3) {
					int red = data[offset + idx] & 255;
					int green = data[offset + idx + 1] & 255;
					int blue = data[offset + idx + 2] & 255;
					data[offset + idx] = (byte) ((tintR - red) * p1 / p2 + red);
					data[offset + idx + 1] = (byte) ((tintG - green) * p1 / p2 + green);
					data[offset + idx + 2] = (byte) ((tintB - blue) * p1 / p2 + blue);
				}
				break;
			case 2:
				for (int idx = 0; idx < chunkLength; idx += 3) {
					int red = data[offset + idx] & 255;
					int green = data[offset + idx + 1] & 255;
					int blue = data[offset + idx + 2] & 255;
					// Scales each channel's distance from 128 by ((256 + p1) / 256)², so p1 = 0
					// leaves it unchanged; with p1 = 64, red 200 gives 320 × 320 × 72 >> 16 = 112,
					// plus 128 = 240.
					int newRed = ((256 + p1) * (256 + p1) * (red - 128) >> 16) + 128;
					int newGreen = ((256 + p1) * (256 + p1) * (green - 128) >> 16) + 128;
					int newBlue = ((256 + p1) * (256 + p1) * (blue - 128) >> 16) + 128;
					data[offset + idx] = (byte) clamp(newRed, 0, 255);
					data[offset + idx + 1] = (byte) clamp(newGreen, 0, 255);
					data[offset + idx + 2] = (byte) clamp(newBlue, 0, 255);
				}
				break;
			case 3:
				for (int idx = 0; idx < chunkLength; idx += 3) {
					// XOR with 255 inverts the low 8 bits; the sign extension from the byte read
					// is dropped again by the byte cast.
					int newRed = data[offset + idx] ^ 255;
					int newGreen = data[offset + idx + 1] ^ 255;
					int newBlue = data[offset + idx + 2] ^ 255;
					data[offset + idx] = (byte) newRed;
					data[offset + idx + 1] = (byte) newGreen;
					data[offset + idx + 2] = (byte) newBlue;
				}
				break;
			case 4:
				for (int idx = 0; idx < chunkLength; idx += 3) {
					// Replaces each channel with the integer mean of the three channels.
					int avg = ((data[offset + idx] & 255) + (data[offset + idx + 1] & 255) + (data[offset + idx + 2] & 255)) / 3;
					data[offset + idx] = (byte) avg;
					data[offset + idx + 1] = (byte) avg;
					data[offset + idx + 2] = (byte) avg;
				}
				break;
			case 5:
				for (int idx = 0; idx < chunkLength; idx += 3) {
					// Compares the channel sum (0 to 765) with p1: a sum at or below p1 turns
					// black, anything above turns white.
					if ((data[offset + idx] & 255) + (data[offset + idx + 1] & 255) + (data[offset + idx + 2] & 255) <= p1) {
						data[offset + idx] = 0;
						data[offset + idx + 1] = 0;
						data[offset + idx + 2] = 0;
					} else {
						data[offset + idx] = (byte) 0xFF;
						data[offset + idx + 1] = (byte) 0xFF;
						data[offset + idx + 2] = (byte) 0xFF;
					}
				}
				break;
			case 6:
				for (int idx = 0; idx < chunkLength; idx += 3) {
					int red = data[offset + idx] & 255;
					int green = data[offset + idx + 1] & 255;
					int blue = data[offset + idx + 2] & 255;
					// Only entries whose channel sum is above p1 are greyed; darker entries keep
					// their colour.
					if (red + green + blue > p1) {
						int avg = (red + green + blue) / 3;
						data[offset + idx] = (byte) avg;
						data[offset + idx + 1] = (byte) avg;
						data[offset + idx + 2] = (byte) avg;
					}
				}
				break;
			case 7:
				for (int idx = 0; idx < chunkLength; idx += 3) {
					int red = data[offset + idx] & 255;
					int green = data[offset + idx + 1] & 255;
					int blue = data[offset + idx + 2] & 255;
					// Adds the packed RGB in p1 channel by channel, saturating at 255.
					int addR = (p1 >> 16) & 255;
					int addG = (p1 >> 8) & 255;
					int addB = p1 & 255;
					data[offset + idx] = (byte) clamp(red + addR, 0, 255);
					data[offset + idx + 1] = (byte) clamp(green + addG, 0, 255);
					data[offset + idx + 2] = (byte) clamp(blue + addB, 0, 255);
				}
				break;
			case 8:
				for (int idx = 0; idx < chunkLength; idx += 3) {
					// Replaces every entry that differs from the p1 colour with color, so only
					// exact p1 entries survive.
					if (readInt24BE(data[offset + idx], data[offset + idx + 1], data[offset + idx + 2]) != p1) {
						data[offset + idx] = (byte) ((color >> 16) & 255);
						data[offset + idx + 1] = (byte) ((color >> 8) & 255);
						data[offset + idx + 2] = (byte) (color & 255);
					}
				}
				break;
			case 9:
				for (int idx = 0; idx < chunkLength; idx += 3) {
					// Greys every entry except exact matches of the p1 colour.
					if (readInt24BE(data[offset + idx], data[offset + idx + 1], data[offset + idx + 2]) != p1) {
						int avg = ((data[offset + idx] & 255) + (data[offset + idx + 1] & 255) + (data[offset + idx + 2] & 255)) / 3;
						data[offset + idx] = (byte) avg;
						data[offset + idx + 1] = (byte) avg;
						data[offset + idx + 2] = (byte) avg;
					}
				}
				break;
			case 10:
				for (int idx = 0; idx < chunkLength; idx += 3) {
					if (readInt24BE(data[offset + idx], data[offset + idx + 1], data[offset + idx + 2]) != p1) {
						int red = data[offset + idx] & 255;
						int green = data[offset + idx + 1] & 255;
						int blue = data[offset + idx + 2] & 255;
						// The same p1 serves both as the colour to skip and as the shift count;
						// shifting right and then left clears the low p1 bits, so with p1 = 4,
						// 0x7B becomes 0x70.
						data[offset + idx] = (byte) (red >> p1 << p1);
						data[offset + idx + 1] = (byte) (green >> p1 << p1);
						data[offset + idx + 2] = (byte) (blue >> p1 << p1);
					}
				}
				break;
			case 11:
				for (int idx = 0; idx < chunkLength; idx += 3) {
					int red = data[offset + idx] & 255;
					int green = data[offset + idx + 1] & 255;
					int blue = data[offset + idx + 2] & 255;
					int subR = (p1 >> 16) & 255;
					int subG = (p1 >> 8) & 255;
					int subB = p1 & 255;
					// Subtracts the packed RGB in p1 channel by channel, stopping at 0.
					data[offset + idx] = (byte) clamp(red - subR, 0, 255);
					data[offset + idx + 1] = (byte) clamp(green - subG, 0, 255);
					data[offset + idx + 2] = (byte) clamp(blue - subB, 0, 255);
				}
				break;
			case 12:
				for (int idx = 0; idx < chunkLength; idx += 3) {
					int red = data[offset + idx] & 255;
					int green = data[offset + idx + 1] & 255;
					int blue = data[offset + idx + 2] & 255;
					// Each output channel is a weighted sum divided by 65536; white input gives
					// 344 for red (clamped to 255) and 238 for blue, because the rows' weights
					// have different totals.
					data[offset + idx] = (byte) clamp((25756 * red + 50397 * green + 12386 * blue) >> 16, 0, 255);
					data[offset + idx + 1] = (byte) clamp((22872 * red + 44958 * green + 11010 * blue) >> 16, 0, 255);
					data[offset + idx + 2] = (byte) clamp((17826 * red + 34996 * green + 8585 * blue) >> 16, 0, 255);
				}
				break;
			case 13:
				for (int idx = 0; idx < chunkLength; idx += 3) {
					int red = data[offset + idx] & 255;
					int green = data[offset + idx + 1] & 255;
					int blue = data[offset + idx + 2] & 255;
					// Squaring and dividing by 256 darkens midtones: 128 becomes 64, while 255
					// becomes 254.
					data[offset + idx] = (byte) (red * red / 256);
					data[offset + idx + 1] = (byte) (green * green / 256);
					data[offset + idx + 2] = (byte) (blue * blue / 256);
				}
				break;
			case 14:
				for (int idx = 0; idx < chunkLength; idx += 3) {
					int avg = ((data[offset + idx] & 255) + (data[offset + idx + 1] & 255) + (data[offset + idx + 2] & 255)) / 3;
					// Red and green take the grey mean (255 × avg / 255 is avg), and blue is
					// always set to 255.
					data[offset + idx] = (byte) clamp(255 * avg / 255 + 0, 0, 255);
					data[offset + idx + 1] = (byte) clamp(255 * avg / 255 + 0, 0, 255);
					data[offset + idx + 2] = (byte) clamp(0 * avg / 255 + 255, 0, 255);
				}
				break;
			case 15:
				for (int idx = 0; idx < chunkLength; idx += 3) {
					int red = data[offset + idx] & 255;
					int green = data[offset + idx + 1] & 255;
					int blue = data[offset + idx + 2] & 255;
					// Each channel becomes the product of the other two divided by 256; white
					// 255,255,255 gives 254 in every channel.
					data[offset + idx] = (byte) clamp(green * blue / 256, 0, 255);
					data[offset + idx + 1] = (byte) clamp(red * blue / 256, 0, 255);
					data[offset + idx + 2] = (byte) clamp(red * green / 256, 0, 255);
				}
				break;
			case 16:
				for (int idx = 0; idx < chunkLength; idx += 3) {
					int red = data[offset + idx] & 255;
					int green = data[offset + idx + 1] & 255;
					int blue = data[offset + idx + 2] & 255;
					// Signed squared difference divided by 128, with negatives clamped to 0: green
					// 200 and blue 100 give 78 for red, while swapping them gives 0.
					data[offset + idx] = (byte) clamp(Math.abs(green - blue) * (green - blue) / 128, 0, 255);
					data[offset + idx + 1] = (byte) clamp(Math.abs(red - blue) * (red - blue) / 128, 0, 255);
					data[offset + idx + 2] = (byte) clamp(Math.abs(red - green) * (red - green) / 128, 0, 255);
				}
				break;
		}
	}

	/**
	 * Writes the low 32 bits of value most significant byte first, the byte order PNG uses for
	 * lengths and CRCs.
	 */
	public static void writeInt32BE(byte[] data, int offset, long value) {
		for (int i = 0; i < 4; i++) {
			data[offset + i] = (byte) ((value >> (24 - 8 * i)) & 255L);
		}
	}

	// Angle in 5-degree steps (72 per turn); result scaled by 256.
	public static int sine(int angle) {
		// angle must not be negative, because % keeps the sign and a negative idx would index
		// below zero. The four branches mirror the first quadrant: angle 24 (120°) reads
		// sineTable[12] = 221, and angle 45 (225°) returns -sineTable[9] = -181.
		int idx = angle % 72;
		if (idx <= 18) {
			return sineTable[idx];
		}
		if (idx <= 36) {
			return sineTable[36 - idx];
		}
		if (idx <= 54) {
			return -sineTable[idx - 36];
		}
		return -sineTable[72 - idx];
	}

	public static int cosine(int angle) {
		// 18 steps is 90°, so cosine(0) = sine(18) = 256.
		return sine(angle + 18);
	}

	/**
	 * The bounds may be given in either order; they are swapped so lo ≤ hi.
	 */
	public static int clamp(int value, int lo, int hi) {
		if (lo > hi) {
			int tmp = lo;
			lo = hi;
			hi = tmp;
		}
		if (value > hi) {
			return hi;
		}
		if (value < lo) {
			return lo;
		}
		return value;
	}


	/**
	 * Wraps by a single span only: with lo 0 and hi 3, value 5 becomes 1, but 9 becomes 5, which
	 * is still out of range.
	 */
	public static int wrapIndex(int value, int lo, int hi) {
		if (lo > hi) {
			int tmp = lo;
			lo = hi;
			hi = tmp;
		}
		if (value > hi) {
			return (value - (hi - lo + 1));
		}
		if (value < lo) {
			return (value + (hi - lo + 1));
		}
		return value;
	}

	public static int randomRange(int lo, int hi) {
		if (hi < lo) {
			int tmp = hi;
			hi = lo;
			lo = tmp;
		}
		// Both ends are inclusive: lo 3 and hi 5 give a remainder of 0 to 2, shifted up to 3 to 5.
		return Math.abs(random.nextInt()) % (hi - lo + 1) + lo;
	}

	/**
	 * Sums Screen.smallFont widths until a '|' (124) ends the first line. A '#' (35) is skipped
	 * together with the six characters after it, because the loop's own increment adds one more to
	 * idx += 6.
	 */
	public static int measureText(String text) {
		int width = 0;
		Font font = Screen.smallFont;
		for (int idx = 0; idx < text.length(); idx++) {
			char ch = text.charAt(idx);
			if (ch == 124) {
				break;
			}
			if (ch == 35) {
				idx += 6;
			} else {
				width += font.charWidth(ch);
			}
		}
		return width;
	}

	public static int randomBelow(int bound) {
		// Returns a value from 0 to bound inclusive; bound 0 always yields 0.
		return Math.abs(random.nextInt()) % (bound + 1);
	}

	public static boolean rectsOverlap(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
		// Edges are inclusive, so rectangles that only touch still count as overlapping; each
		// rectangle is given as corners (x1, y1) to (x2, y2) with x1 ≤ x2 and y1 ≤ y2.
		return (ax1 <= bx2) && (ax2 >= bx1) && (ay1 <= by2) && (ay2 >= by1);
	}

	/**
	 * Every character counts as 14 pixels. The first pass counts pieces, starting a new one at
	 * sep, at '\n', or once the width reaches maxWidth; maxWidth 0 turns off wrapping. With
	 * maxWidth 28, "abcde" gives "ab", "cd", "e".
	 */
	public static String[] splitText(String text, char sep, int maxWidth) {
		if (text == null) {
			return null;
		}
		int start = 0;
		int lineWidth = 0;
		int count = 1;
		for (int idx = 0; idx < text.length(); idx++) {
			if ((text.charAt(idx) == sep) || (text.charAt(idx) == '\n') || ((maxWidth != 0) && (lineWidth >= maxWidth))) {
				count++;
				lineWidth = 0;
			}
			lineWidth += 14;
		}
		String[] parts = new String[count];
		// Ensures empty text returns one empty string instead of an array holding null.
		parts[0] = "";
		int part = 0;
		int end = 0;
		int w = 0;
		while (end < text.length()) {
			while ((end < text.length()) && (text.charAt(end) != sep) && (text.charAt(end) != '\n') && ((maxWidth == 0) || ((maxWidth != 0) && (w < maxWidth)))) {
				w += 14;
				end++;
			}
			parts[part] = text.substring(start, end);
			part++;
			w = 0;
			// The separator is consumed here, so it appears in neither neighbouring piece.
			if ((end < text.length()) && ((text.charAt(end) == sep) || (text.charAt(end) == '\n'))) {
				end++;
			}
			start = end;
		}
		// Drops trailing slots the second pass did not fill; parts[0] is never null, so the loop
		// ends.
		while (parts[(parts.length - 1)] == null) {
			String[] shrunk = new String[parts.length - 1];
			arrayCopy(parts, 0, shrunk, 0, shrunk.length);
			parts = shrunk;
		}
		return parts;
	}

	/**
	 * Same two-pass split as splitText, but uses real widths from Screen.smallFont and gives '#'
	 * and '@' zero width; unlike measureText, the characters after '#' are still measured.
	 */
	public static String[] splitTextWidth(String text, char sep, int maxWidth) {
		if (text == null) {
			return null;
		}
		int start = 0;
		int lineWidth = 0;
		int count = 1;
		for (int idx = 0; idx < text.length(); idx++) {
			if ((text.charAt(idx) == sep) || (text.charAt(idx) == '\n') || ((maxWidth != 0) && (lineWidth >= maxWidth))) {
				count++;
				lineWidth = 0;
			}
			if ((text.charAt(idx) != '#') && (text.charAt(idx) != '@')) {
				lineWidth += Screen.smallFont.charWidth(text.charAt(idx));
			}
		}
		String[] parts = new String[count];
		parts[0] = "";
		int part = 0;
		int end = 0;
		int w = 0;
		while (end < text.length()) {
			while ((end < text.length()) && (text.charAt(end) != sep) && (text.charAt(end) != '\n') && ((maxWidth == 0) || ((maxWidth != 0) && (w < maxWidth)))) {
				if ((text.charAt(end) != '#') && (text.charAt(end) != '@')) {
					w += Screen.smallFont.charWidth(text.charAt(end));
				}
				end++;
			}
			parts[part] = text.substring(start, end);
			part++;
			w = 0;
			if ((end < text.length()) && ((text.charAt(end) == sep) || (text.charAt(end) == '\n'))) {
				end++;
			}
			start = end;
		}
		while (parts[(parts.length - 1)] == null) {
			String[] shrunk = new String[parts.length - 1];
			arrayCopy(parts, 0, shrunk, 0, shrunk.length);
			parts = shrunk;
		}
		return parts;
	}

	// Hands the menu's member list back to the party, unless a record loaded from the menu has
	// brought a party of its own meanwhile.
	public static void storeMates(Hero[] mates) {
		// Compares the first member by reference and then copies mates.length entries, so
		// party.members must be at least that long.
		if (mates[0] == Game.party.members[0]) {
			arrayCopy(mates, 0, Game.party.members, 0, mates.length);
		}
	}

	public static void arrayCopy(Object src, int srcPos, Object dst,
								 int dstPos, int len) {
		// The Object parameters accept any array type; mismatched types surface at run time from
		// System.arraycopy as ArrayStoreException.
		System.arraycopy(src, srcPos, dst, dstPos, len);
	}

	public static short[] copyShorts(short[] src) {
		if (src == null) {
			// Null input yields an empty array, so callers never receive null.
			return new short[0];
		}
		short[] copy = new short[src.length];
		arrayCopy(src, 0, copy, 0, src.length);
		return copy;
	}

	/**
	 * Only the elements are cleared; the caller's reference still points at the same array, now
	 * filled with nulls.
	 */
	public static void clearArray(Object[] arr) {
		if (arr != null) {
			for (int idx = 0; idx < arr.length; idx++) {
				arr[idx] = null;
			}
			arr = null;
		}
	}

	/**
	 * Returns the first matching index, or -1 when the value is absent.
	 */
	public static int indexOfInt(int value, int[] values) {
		for (int idx = 0; idx < values.length; idx++) {
			if (value == values[idx]) {
				return idx;
			}
		}
		return -1;
	}

	public static boolean containsShort(short s, short[] arr) {
		for (int idx = 0; idx < arr.length; idx++) {
			if (s == arr[idx]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Exchange-sorts a copy in ascending order, leaving src unchanged. With unique set, it keeps
	 * the first copy of each value, so {3, 1, 3} sorts to {1, 3, 3} and reduces to {1, 3}.
	 */
	public static short[] sortedUnique(short[] src, boolean unique) {
		if (src == null) {
			return new short[0];
		}
		short[] sorted = new short[src.length];
		System.arraycopy(src, 0, sorted, 0, src.length);
		for (int i = 0; i < sorted.length; i++) {
			for (int j = i + 1; j < sorted.length; j++) {
				if (sorted[i] > sorted[j]) {
					short tmp = sorted[i];
					sorted[i] = sorted[j];
					sorted[j] = tmp;
				}
			}
		}
		if (unique) {
			short[] uniq = new short[src.length];
			int count = 0;
			for (int i = 0; i < sorted.length; i++) {
				boolean keep = true;
				for (int k = 0; k < count; k++) {
					if (sorted[i] == uniq[k]) {
						keep = false;
						break;
					}
				}
				if (keep) {
					uniq[count++] = sorted[i];
				}
			}
			sorted = new short[count];
			System.arraycopy(uniq, 0, sorted, 0, count);
		}
		return sorted;
	}

	public static void drawText(Graphics graphics, String text, int x, int y, int color, int anchor) {
		graphics.setColor(color);
		// The colour remains set on graphics after the call.
		Game.screen.drawAlignedString(graphics, text, x, y, anchor);
	}

	/**
	 * Draws the text at the four diagonal one-pixel offsets in the outline colour and then draws
	 * the fill on top; the fill must come last or the outline would cover it.
	 */
	public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int outline, int fill, int anchor) {
		int off = 1;
		graphics.setColor(outline);
		Game.screen.drawAlignedString(graphics, text, x - off, y - off, anchor);
		Game.screen.drawAlignedString(graphics, text, x + off, y - off, anchor);
		Game.screen.drawAlignedString(graphics, text, x - off, y + off, anchor);
		Game.screen.drawAlignedString(graphics, text, x + off, y + off, anchor);
		graphics.setColor(fill);
		Game.screen.drawAlignedString(graphics, text, x, y, anchor);
	}

	/**
	 * Interpolates each channel linearly, so step 0 gives from and step total gives to, and total
	 * must be nonzero; from 0x000000 to 0xFF0000 at step 1 of 4 gives 0x3F0000.
	 */
	public static int blendColor(int step, int total, int from, int to) {
		int fromR = (from >> 16) & 255;
		int fromG = (from >> 8) & 255;
		int fromB = from & 255;
		return ((fromR + (((to >> 16) & 255) - fromR) * step / total) << 16)
				+ ((fromG + (((to >> 8) & 255) - fromG) * step / total) << 8)
				+ (fromB + ((to & 255) - fromB) * step / total);
	}

	/**
	 * Uses steps 0 to count - 1 out of count, so the last entry stops one step short of to.
	 */
	public static int[] blendPalette(int count, int from, int to) {
		int[] palette = new int[count];
		for (int idx = 0; idx < count; idx++) {
			palette[idx] = blendColor(idx, count, from, to);
		}
		return palette;
	}

	public static void vibrate(int ms) {
		Display.getDisplay(GameMIDlet.instance).vibrate(ms);
	}

	// Resource "/b3": track count, offset table, then the MIDI tracks back to back.
	private static void loadMidiSequence(int index) {
		try {
			DataInputStream stream = new DataInputStream("/b3".getClass()
					.getResourceAsStream("/b3"));
			int count = stream.readInt();
			int[] offsets = new int[count];
			for (int idx = 0; idx < count; idx++) {
				offsets[idx] = stream.readInt();
			}
			for (int idx = 0; idx < count; idx++) {
				// Track lengths come from consecutive offsets; offsets 0 and 1200 make track 0
				// 1200 bytes long.
				int len = offsets[(idx + 1)] - offsets[idx];
				if (idx < index) {
					stream.skipBytes(len);
				} else {
					byte[] bytes = new byte[len];
					stream.readFully(bytes);
					InputStream in = new ByteArrayInputStream(bytes);
					musicPlayer = Manager
							.createPlayer(in, "audio/midi");
					in.close();
					musicPlayer.realize();
					musicPlayer.prefetch();
					in = null;
					bytes = null;
					stream.close();
					stream = null;
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The requested id and loop flag are stored even when music is off or the id is -1, so
	 * currentMusicId always reflects the last request.
	 */
	public static void playMusic(int id, boolean loop) {
		if ((!musicOn) || (id == -1)) {
			currentMusicId = id;
			musicLoop = loop;
			return;
		}
		// The same track already playing is left alone and not restarted.
		if ((currentMusicId == id) && (musicPlayer != null)
				&& (musicPlayer.getState() == Player.STARTED)) {
			return;
		}
		try {
			// A different track releases the old player, so the null check below loads the new
			// one; the same id with a stopped player reuses that player.
			if (currentMusicId != id) {
				stopMusic();
			}
			currentMusicId = id;
			musicLoop = loop;
			if (musicPlayer == null) {
				loadMidiSequence(currentMusicId);
			}
			if (musicPlayer.getState() == Player.STARTED) {
				musicPlayer.stop();
			}
			// In MMAPI a loop count of -1 repeats without end, and 1 plays the track once.
			if (loop) {
				musicPlayer.setLoopCount(-1);
			} else {
				musicPlayer.setLoopCount(1);
			}
			// If loading failed and musicPlayer is still null, the resulting exception is caught
			// below and only printed.
			musicPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops, deallocates and closes the player and then clears it. currentMusicId is kept, so a
	 * later playMusic with the same id reloads the track. Exceptions are ignored.
	 */
	public static void stopMusic() {
		if (currentMusicId == -1) {
			return;
		}
		if (musicPlayer == null) {
			return;
		}
		try {
			if (musicPlayer.getState() == Player.STARTED) {
				musicPlayer.stop();
			}
			if (musicPlayer.getState() == Player.PREFETCHED) {
				musicPlayer.deallocate();
			}
			musicPlayer.close();
			musicPlayer = null;
		} catch (Exception e) {
		}
	}

	public static void loadChannelId() {
		// Replaces the default "888" with the application property; getAppProperty returns null
		// when the property is absent.
		channelId = GameMIDlet.instance
				.getAppProperty("Channel-ID");
	}

	public void run() {
		if (1 != 0) {
			runFlag = 1;
		} else {
			runFlag = 0;
		}
	}

	/**
	 * Chooses a key from the current DialogUi.isBusy state and a probe from type, then asks
	 * LicenseVerifier. A success sets isBusy, and for type 11 also sets needsRedraw; the result is
	 * returned unchanged.
	 */
	public static boolean verifyAndMark(int type) {
		int zero = 0;
		rotationIndex %= sectionCodes.length;
		String prefix = "";
		String suffix = "";
		String key;
		// The key is chosen before isBusy can change, so a successful call with isBusy false used
		// the first key and makes later calls use the second.
		if (!DialogUi.isBusy) {
			key = "1065000000000001";
		} else {
			key = "1065000000000002";
		}
		String probe;
		if (type == 11) {
			probe = "040#jag";
		} else {
			probe = "021#jah";
		}
		boolean ok = LicenseVerifier.verify(probe,
				key);
		if ((DialogUi.isBusy == false) && ok) {
			DialogUi.isBusy = true;
		}
		if ((DialogUi.needsRedraw == false) && ok && (type == 11)) {
			DialogUi.needsRedraw = true;
		}
		return ok;
	}

	/**
	 * In MIDP, platformRequest returns true when the MIDlet must exit before the request can be
	 * handled; only then is Game.onPlatformOpened called. Exceptions make the method return false.
	 */
	public static boolean openPlatformUrl(String url, boolean flag) {
		boolean opened = false;
		try {
			opened = GameMIDlet.instance
					.platformRequest(url);
			if (!opened) {
				return opened;
			}
			Game.onPlatformOpened();
			return true;
		} catch (Exception e) {
			return opened;
		}
	}

	/**
	 * Returns fixed text chosen by code; unknown codes return "". Codes 4 and 5 read application
	 * properties and can return null, and code 21 picks its text from channelId.
	 */
	public static String getHelpText(byte code) {
		String text = "";
		switch (code) {
			case 0:
				text = "〖操作说明〗|方向键上（或2键）：菜单|指令向上/角色向上移动|方向键下（或8键）：菜单|指令向下/角色向下移动|方向键左（或4键）：菜单|指令向左/角色向左移动|方向键右（或6键）：菜单|指令向右/角色向右移动|方向键中（或5键）：确定/对话/开启宝箱|7键：剧情提示|9键：驾驶直升机|左软键：确定/游戏中调出锦囊计费菜单|右软键：返回/游戏中调出角色属性菜单";
				return text;
			case 1:
				text = "示例游戏工作室|示例科技有限公司|客服邮箱：service@vendor.example|客服电话：13800000000";
				return text;
			case 2:
				// The switch value is the constant 12, which matches none of the listed cases, so
				// code 2 always returns the default text; the same holds for code 28.
				switch (12) {
					case 0:
						break;
					case 3:
						text = "需支付游戏币2000金";
						return text;
					case 5:
						if (messageCount == 0) {
							text = "信息费2元/条(共2条，合计2元)，不含通信费,客服电话:010-00000000";
						} else {
							text = "信息费2元/条（共1条，合计2元），不含通信费。客服电话:010-00000000";
						}
						return text;
					case 11:
						text = "需支付信息费2元，需发送1条短信，2元/条（不含通信费），合计2元。客服电话010-11111111-000，是否确定？";
						return text;
					default:
						text = "需支付游戏币2000金";
						return text;
				}
				break;
			case 3:
				// The constant 0 always selects the first case.
				switch (0) {
					case 0:
						text = "Nokia";
						return text;
					case 1:
						text = "Motorola";
						return text;
					case 2:
						text = "Sony-Ericsson";
						return text;
					case 3:
						text = "Samsung";
						return text;
				}
				break;
			case 4:
				text = GameMIDlet.instance
						.getAppProperty("MIDlet-Version");
				return text;
			case 5:
				text = GameMIDlet.instance
						.getAppProperty("Channel-ID");
				return text;
			case 6:
				text = "（此处购买将开启所有剧情）。需支付信息费2元，需发送1条短信，2元/条（不含通信费）|【特权说明】超级QQ用户独享免费正版验证特权！";
				return text;
			case 7:
				text = "需花费8000银。";
				return text;
			case 8:
				text = "（此处购买将开启所有剧情）。需支付信息费2元，需发送1条短信，2元/条（不含通信费）|【特权说明】超级QQ用户独享免费正版验证特权！";
				return text;
			case 9:
				text = "（此处购买将开启所有剧情）。需支付信息费4元，需发送2条短信，2元/条（您已经发送过一条,不含通信费）|【特权说明】超级QQ用户独享免费正版验证特权！";
				return text;
			case 20:
				StringBuffer buffer = new StringBuffer();
				buffer.append("http://g.3g.qq.com/g/s?aid=g_cp_adver&series=");
				buffer.append("N73");
				text = buffer.toString();
				return text;
			case 21:
				if ((channelId != null) && (channelId.equals("190"))) {
					text = "http://g.uc.cn/ucgame/wap/provider?id=vendor&ch=vendor";
					return text;
				}
				if ((channelId != null) && (channelId.equals("144"))) {
					text = "http://wap.sjxyx.com/changshang/vendor.asp";
					return text;
				}
				if ((channelId != null) && (channelId.equals("130"))) {
					text = "http://155.cn/com.php?id=17";
					return text;
				}
				text = "http://wap.vendor.example";
				return text;
			case 22:
				buffer = new StringBuffer();
				buffer.append("http://csg13.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=");
				buffer.append("MA2008030400001");
				buffer.append("&chargeMethod=S&feeType=F&brand=");
				buffer.append("Nokia");
				buffer.append("&series=");
				buffer.append("N73");
				text = buffer.toString();
				return text;
			case 23:
				buffer = new StringBuffer();
				buffer.append("http://csg13.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=");
				buffer.append("MA2008092700013");
				buffer.append("&chargeMethod=S&feeType=F&brand=");
				buffer.append("Nokia");
				buffer.append("&series=");
				buffer.append("N73");
				text = buffer.toString();
				return text;
			case 24:
				text = "点击“确定”，短信点播看游戏秘技，";
				return text;
			case 25:
				text = "http://ad.3g.cn/JBAD/jbad.aspx?adid=37023";
				return text;
			case 26:
				text = "http://yx.d.cn/wml/pdcs.jw?act=index&id=50";
				return text;
			case 27:
				text = "http://155.cn/com.php?id=17";
				return text;
			case 28:
				switch (12) {
					case 0:
						break;
					case 3:
						text = "需支付游戏币2000金";
						return text;
					case 5:
						text = "需支付游戏币2000金";
						return text;
					case 11:
						text = "需支付信息费2元，需发送1条短信，2元/条（不含通信费），合计2元。客服电话010-11111111-000，是否确定？";
						return text;
					default:
						text = "需支付信息费4元，需发送1条短信，4元/条（不含通信费）";
						return text;
				}
				break;
			case 29:
				text = "http://g.uc.cn";
				return text;
		}
		return text;
	}

	/**
	 * Produces "M/DD HH:MM" with the month unpadded; Calendar.MONTH is zero-based, hence the +1.
	 * March 5 at 09:07 gives "3/05 09:07".
	 */
	public static String currentTimeText() {
		Date date = new Date();
		StringBuffer buffer = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		buffer.append(calendar.get(Calendar.MONTH) + 1);
		buffer.append("/");
		if (calendar.get(Calendar.DAY_OF_MONTH) <= 9) {
			buffer.append("0");
		}
		buffer.append(calendar.get(Calendar.DAY_OF_MONTH));
		buffer.append(" ");
		if (calendar.get(Calendar.HOUR_OF_DAY) <= 9) {
			buffer.append("0");
		}
		buffer.append(calendar.get(Calendar.HOUR_OF_DAY));
		buffer.append(":");
		if (calendar.get(Calendar.MINUTE) <= 9) {
			buffer.append("0");
		}
		buffer.append(calendar.get(Calendar.MINUTE));
		return buffer.toString();
	}

	// Every ninth byte carries the ninth bit for the eight bytes before it.
	public static short[] decodeBits(byte[] data, int size) {
		String[] bitStrings = new String[data.length];
		short[] out = new short[size];

		int outIdx = 0;
		for (int pos = 0; pos < data.length; pos++) {
			// toBinaryString of a negative byte gives 32 sign-extended digits, of which the last 8
			// are kept; shorter strings are left-padded to 8 digits.
			String byteBits = Integer.toBinaryString(data[pos]);
			if (data[pos] < 0) {
				byteBits = byteBits.substring(byteBits.length() - 8, byteBits.length());
			}
			if (data[pos] == 0) {
				byteBits = "00000000";
			} else if (byteBits.length() < 8) {
				for (; byteBits.length() < 8; ) {
					byteBits = new StringBuffer().append("0").append(byteBits).toString();
				}
			}
			bitStrings[pos] = byteBits;
			// Work happens only at the ninth byte of a group or at the final byte.
			if ((((pos + 1) % 9) != 0) && ((data.length - 1) != pos)) {
				continue;
			}
			// A final partial group uses data.length % 9 - 1 value bytes followed by one extra-bit
			// byte; with 12 bytes, bytes 9 and 10 take their extra bits from positions 2 and 1 of
			// byte 11.
			if ((data.length - 1 == pos)
					&& ((((data.length - 1) != pos) || (((pos + 1) % 9) != 0)))) {
				for (int k = data.length % 9 - 1; k > 0; k--) {
					if (bitStrings[pos - k].equals("11111111")) {
						out[outIdx] = -1;
					} else {
						bitStrings[pos - k] = new StringBuffer()
								.append("0")
								.append(bitStrings[(pos - k)].charAt(0))
								.append(byteBits.charAt(k)).append("000000")
								.append(bitStrings[(pos - k)].substring(1))
								.toString();
						out[outIdx] = (short) Integer.parseInt(
								bitStrings[(pos - k)], 2);
					}
					outIdx++;
				}
			} else {
				for (int k = 8; k > 0; k--) {
					if (bitStrings[pos - k].equals("11111111")) {
						out[outIdx] = -1;
					} else {
						bitStrings[pos - k] = new StringBuffer()
								.append("0")
								.append(bitStrings[(pos - k)].charAt(0))
								.append(byteBits.charAt(k - 1)).append("000000")
								.append(bitStrings[(pos - k)].substring(1))
								.toString();
						out[outIdx] = (short) Integer.parseInt(
								bitStrings[(pos - k)], 2);
					}
					outIdx++;
				}

			}
		}

		return out;
	}


	/**
	 * Fills an array of length size with -1 and stores decoded value i at index keys[i]. Every key
	 * must lie within 0 to size - 1; keys {4, 1} with decoded {7, 9} and size 5 give {-1, 9, -1,
	 * -1, 7}.
	 */
	public static short[] remapValues(short[] keys, byte[] bytes, int size) {
		short[] result = new short[size];
		for (int idx = 0; idx < result.length; idx++) {
			result[idx] = -1;
		}
		short[] decoded = decodeBits(bytes, keys.length);
		for (int idx = 0; idx < decoded.length; idx++) {
			result[keys[idx]] = decoded[idx];
		}
		for (int idx = 0; idx < result.length; idx++) {
			for (int k = 0; k < keys.length; k++) {
				if (idx == keys[k]) {
					result[idx] = decoded[k];
				}
			}
		}
		return result;
	}
}
