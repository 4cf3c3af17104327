/*
 * Starts and joins the program: create makes the canvas, its buffer and the image cache before
 * any other class is touched, and run shows the title, then plays the maps one after another
 * until a scene ends with no next map, which returns to the title. It also holds the session's
 * state (party, heroes, story variables, tables), the frame pacing, the image cache, the scene
 * control that scripts and menus call, the save records and the paid offers.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Game implements Runnable {

    public static Screen screen;
    public static Graphics graphics;
    private static Hashtable images = new Hashtable();
    private static boolean running = true;

    public static Party party;
    public static Hero[] heroes;
    public static GameScene scene;
    public static int mapId;
    public static int exitCode = 0;
    public static int menuMode = 0;
    public static boolean skipFlag = false;
    public static boolean vignette = false;
    public static boolean banner = false;
    public static boolean sparkles = false;
    public static boolean screenFlash = false;

    public static final String[] loadingTexts = {"按7键可以查看剧情提示", "宝箱中常有意外的收获", "记得在存档点存档"};
    public static int loadingIndex = 0;

    // Story-counter gates of the office, skill and gun upgrades.
    public static final int timeThreshold1 = 310;
    public static final int timeThreshold2 = 320;
    public static final int timeThreshold3 = 330;

    // The map that the running scene hands on to; -1 returns to the title.
    private static int nextMap = -1;
    private static int nextX = -1;
    private static int nextY = -1;
    private static int nextDir = -1;

    /* ---- Session state, set afresh by newSession ---- */
    public static int[] variables;
    public static int[] spriteCycleDone;
    public static String[][] mainQuests;
    public static String[][] sideQuests;
    public static boolean[] stageCleared;
    public static boolean[] officeUnlocked;
    public static boolean[] gunUnlocked;
    public static boolean[] tutorialDone;
    public static int[] seenFlags;
    public static int[] rates;
    public static int[] turnCounters;
    public static int[] turnFlags;
    public static String keyHint;
    public static int keyHintIndex;

    /* ---- Status kept across runs (updateStatus) ---- */
    public static int expMultiplier = 1;
    public static boolean hasKey = false;
    public static boolean fastLearnOpened = false;
    public static boolean unlockLevels = false;
    public static boolean hardMode = false;
    public static int priceDivisor = 1;
    public static int paidCost = 0;
    public static int bonusCount = 0;
    public static boolean endingFlag = false;

    /* ---- Battle rules ---- */
    public static int knockbackPercent = 10;
    public static int pushPercent = 10;
    public static int slowPercent = 10;
    public static int rageGain = 10;
    public static int maxDamage = 0;
    public static boolean actionFlag = false;
    public static int turnCount = 0;
    // Bounds of the story counter inside which one hero keeps the plain attack.
    public static int minStat = 0;
    public static int maxStat = 10000;
    public static int levelPenalty = 10;
    public static int expRate = 1;
    public static int goldRate = 1;
    public static int shareRate = 10;
    public static int levelCap = 15;
    public static final int goldReward = 20000;
    public static int divisor = 1;
    public static final int[] expTable = {0, 30, 70, 120, 180, 250, 330, 420, 520, 630, 750, 880, 1020,
            1170, 1330, 1500, 1680, 1870, 2070, 2280, 2500};
    // The skill each hero type learns on reaching a level; -1 none.
    public static final short[][] levelSkills = {
            {-1, -1, -1, 3, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
            {-1, -1, -1, 4, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
            {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
            {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
    public static final short[] maleBannedIds = {};
    // Items and equipment of a new party.
    public static final short[] defaultItemIds = {0, 1, 2};
    public static final short[] defaultItemCounts = {3, 2, 1};
    public static final short[] defaultEquipmentIds = {0, 1};
    public static final short[] defaultEquipmentCounts = {1, 1};
    // [0][1]: the consumable the battle shop sells.
    public static final short[][] itemTable = {{1, 0}};

    /* ---- Shops, offers and upgrades ---- */
    // Per shop: {{table}, {ids}}; table 1 items, 0 equipment.
    public static final short[][][] shopData = {{{1}, {0, 1, 2}}, {{0}, {0, 1}}};
    // Per prize: {{chance %}, {kind: 0 gold, 1 equipment, 2 items, 3 double exp, 4 double gold},
    // {gold or ids}, {counts}}.
    public static final short[][][] lotteryTable = {
            {{40}, {0}, {300}, {0}},
            {{20}, {1}, {0}, {1}},
            {{20}, {2}, {0, 1}, {2, 1}},
            {{10}, {3}, {0}, {0}},
            {{10}, {4}, {0}, {0}}};
    // Gold paid and 元宝 received by the exchange.
    public static final int[] prices = {1000, 5000, 10000};
    public static final int[] rewards = {10, 60, 130};
    public static final int[] gunCosts = {50, 100, 200};
    public static final short[] gunItemIds = {4, 5, 6};
    public static final String[] descLineA = {"火枪：射程近", "连发火枪：连射两发", "神机火枪：威力巨大", "核弹火箭炮："};
    public static final String[] descLineB = {"攻击单个敌人", "攻击单个敌人", "攻击全体敌人", "轰掉一切敌人"};
    public static final String[] messageTexts = {"购买元宝|用于升官、火枪与技能", "驾驶直升机|按9键飞行",
            "开启多倍经验", "全队连升5级", "学会妙手空空|开启上锁宝箱"};
    // [skill id] = {元宝 cost, the skill it becomes or -1}.
    public static final int[][] skillTable = new int[45][];
    // 知县 ... 大学士: 元宝 cost and what the leader gains.
    public static final int[] officeCosts = {20, 40, 80, 160, 320};
    public static final int[] hpBonus = {50, 100, 150, 200, 300};
    public static final int[] mpBonus = {20, 40, 60, 80, 100};
    public static final int[] attackBonus = {10, 20, 30, 40, 60};
    public static final int[] defenseBonus = {10, 20, 30, 40, 60};
    public static final int[] luckBonus = {100, 200, 300, 400, 500};
    public static final int[] agilityBonus = {5, 10, 15, 20, 30};
    public static final int[] spiritBonus = {100, 200, 300, 400, 500};
    public static final int[] itemCounts = {0, 0, 0, 0, 0};
    // Jade realm stages: 真缘 (item 8) cost and what each member gains.
    public static final int[] stageCost = {1, 1, 2, 2, 3, 3, 4, 4, 5};
    public static final int[] hpGains = {50, 60, 70, 80, 90, 100, 120, 140, 160};
    public static final int[] mpGains = {20, 25, 30, 35, 40, 45, 50, 55, 60};
    public static final int[] attackGains = {5, 6, 7, 8, 9, 10, 12, 14, 16};
    public static final int[] defenseGains = {5, 6, 7, 8, 9, 10, 12, 14, 16};
    public static final int[] agilityGains = {2, 2, 3, 3, 4, 4, 5, 5, 6};
    public static final int[] luckGains = {50, 60, 70, 80, 90, 100, 110, 120, 130};
    public static final int[] spiritGains = {50, 60, 70, 80, 90, 100, 110, 120, 130};

    static {
        for (int i = 0; i < skillTable.length; i++) {
            skillTable[i] = new int[] {0, -1};
        }
        skillTable[2] = new int[] {50, 5};
        skillTable[6] = new int[] {60, 7};
        skillTable[8] = new int[] {80, 9};
    }

    public static final int SLOT_COUNT = 3;
    public static int lastRecordIndex = 0;

    public static Game create() {
        screen = new Screen();
        graphics = screen.getBufferGraphics();
        readStatus();
        return new Game();
    }

    public void run() {
        while (running) {
            DialogUi.runMainMenu(graphics);
            menuMode = 1;
            while (running && nextMap >= 0) {
                mapId = nextMap;
                nextMap = -1;
                scene = GameScene.load(mapId, Screen.screenWidth, Screen.screenHeight);
                if (nextX >= 0) {
                    scene.placeSprite(scene.selectedActor, nextDir, nextX, nextY);
                }
                exitCode = 0;
                scene.runLoop();
            }
            menuMode = 0;
            GameUtil.stopMusic();
        }
    }

    /* ---- Title ---- */

    // New game: the party from the party template, story variables cleared, the first map.
    public static void newGame() {
        newSession();
        heroes = readHeroes();
        party = new Party();
        try {
            DataInputStream in = new DataInputStream("/party".getClass().getResourceAsStream("/party"));
            party.loadTemplate(in);
            in.close();
        } catch (IOException e) {
            logError("newGame", e);
        }
        party.members = new Hero[party.indexes.length];
        for (int i = 0; i < party.members.length; i++) {
            party.members[i] = heroes[party.indexes[i]];
            party.members[i].refreshStats();
            party.members[i].startTurn();
        }
        // The leader is the one member who fights at the start.
        party.members[0].active = true;
        // The template hands out the default lists themselves; the party changes its own copies.
        party.itemIds = GameUtil.copyShorts(party.itemIds);
        party.itemCounts = GameUtil.copyShorts(party.itemCounts);
        party.equipmentIds = GameUtil.copyShorts(party.equipmentIds);
        party.equipmentCounts = GameUtil.copyShorts(party.equipmentCounts);
        nextMap = 0;
        nextX = -1;
    }

    // Settings: music on or off, kept in the status record.
    public static void openSettings() {
        DialogUi.showMusicToggle(graphics);
        updateStatus(2);
    }

    public static void exitGame() {
        running = false;
        GameMIDlet.instance.destroyApp(true);
    }

    public static void onPlatformOpened() {
        GameUtil.stopMusic();
    }

    /* ---- Paid offers: reached only after the billing check has answered paid ---- */

    // Gives what GameUtil.purchaseMessages / statusMessages promise for offer idx.
    public static void applyPurchase(int idx) {
        switch (idx) {
            case 0:
                expMultiplier = 4;
                goldRate = 2;
                party.score += 100;
                break;
            case 1:
                party.gold += goldReward;
                party.score += 200;
                break;
            case 2:
                // The battle revives the party itself once the offer is paid.
                party.score += 200;
                break;
            case 3:
                party.recruit(party.members[party.memberCount].typeId);
                break;
            case 4:
                unlockLevels = true;
                break;
            case 5:
                hardMode = true;
                break;
            case 6:
                applyStoryPayment(idx);
                break;
            case 7:
                fastLearnOpened = true;
                party.score += 100;
                break;
            case 8:
                hasKey = true;
                party.score += 100;
                break;
            case 9:
                priceDivisor = 2;
                break;
            case 10:
                archive(lastRecordIndex);
                break;
            case 13:
                Config.instance.enemySide.retaliate();
                break;
            case 14:
                party.addItem(8, 50);
                party.gold += 6000;
                break;
            case 15:
                for (int i = 0; i < party.memberCount; i++) {
                    party.members[i].growByFive();
                    party.members[i].level += 5;
                    party.members[i].refreshStats();
                }
                break;
            case 16:
                party.gold += 100000;
                party.score += 1000;
                party.addItem(0, 50);
                party.addItem(1, 50);
                party.addItem(7, 50);
                break;
            case 17:
                party.score += 2200;
                break;
            case 18:
                gunUnlocked[3] = true;
                party.score += 200;
                break;
            default:
                break;
        }
        updateStatus(2);
    }

    // The story payment of script op 42: later payments of the story pass at once.
    public static void applyStoryPayment(int idx) {
        paidCost = 2;
        bonusCount += 4;
        updateStatus(2);
    }

    /* ---- Frame pacing ---- */

    // Waits about one frame, and longer while the canvas is hidden; it never repaints.
    public static void flushFrame() {
        do {
            pause(60);
        } while (Screen.paused);
    }

    public static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /* ---- Images ---- */

    public static Image loadImage(String path) {
        Image image = (Image) images.get(path);
        if (image == null) {
            try {
                image = Image.createImage(path);
                images.put(path, image);
            } catch (IOException e) {
                logError(path, e);
            }
        }
        return image;
    }

    // group is the palette filter of GameUtil.loadImageByType; 0 or less is the plain image.
    public static Image loadImage(String path, int group) {
        if (group <= 0) {
            return loadImage(path);
        }
        Image image = (Image) images.get(path + "#" + group);
        if (image == null) {
            image = GameUtil.loadImageByType(group, path);
            images.put(path + "#" + group, image);
        }
        return image;
    }

    // Sprites that share an animation release it once each; after the first its path is null.
    public static void releaseImage(String path, int group) {
        if (path != null) {
            images.remove(group <= 0 ? path : path + "#" + group);
        }
    }

    // Drops the cached images after a screen that loaded large ones.
    public static void unloadStage(int stage) {
        images.clear();
        System.gc();
    }

    public static void freeMemory(int level) {
        System.gc();
    }

    public static void logError(String tag, Exception e) {
        System.out.println(tag + " " + e);
        e.printStackTrace();
    }

    /* ---- Scene control ---- */

    // Ends the running scene and hands on to map at (x, y) facing dir; x < 0 keeps the map's own
    // placing, and (0, -1, -1, -1) returns to the title.
    public static void changeScene(int map, int x, int y, int dir) {
        nextMap = (map == 0 && x < 0) ? -1 : map;
        nextX = x;
        nextY = y;
        nextDir = dir;
        closeScene();
    }

    public static void closeScene() {
        exitCode = 1;
        if (scene != null) {
            scene.sceneActive = false;
        }
    }

    public static void openMenu() {
        DialogUi.showMainMenu(graphics, scene);
    }

    public static void clearSound() {
        GameUtil.stopMusic();
    }

    /* ---- Units ---- */

    private static Hero[] readHeroes() {
        Hero[] list = null;
        try {
            DataInputStream in = new DataInputStream("/hero".getClass().getResourceAsStream("/hero"));
            list = new Hero[in.readShort()];
            for (int i = 0; i < list.length; i++) {
                list[i] = new Hero();
                list[i].readFrom(in);
            }
            in.close();
        } catch (IOException e) {
            logError("readHeroes", e);
        }
        return list;
    }

    // ids are sorted and unique; the result is indexed by enemy id.
    public static Enemy[] loadEnemies(short[] ids) {
        Enemy[] enemies = new Enemy[ids[ids.length - 1] + 1];
        try {
            DataInputStream in = new DataInputStream("/enemy".getClass().getResourceAsStream("/enemy"));
            in.readShort();
            for (int i = 0; i < enemies.length; i++) {
                Enemy enemy = new Enemy();
                enemy.readFrom(in);
                if (GameUtil.containsShort((short) i, ids)) {
                    enemies[i] = enemy;
                }
            }
            in.close();
        } catch (IOException e) {
            logError("loadEnemies", e);
        }
        return enemies;
    }

    /* ---- Save and load ---- */

    private static byte[] readRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeRecord(String name, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(1, data, 0, data.length);
        }
        store.closeRecordStore();
    }

    // Asks for a slot and saves there; -1 when the player backs out.
    public static int saveToSlot(int mode) {
        int slot = selectSlot(false);
        if (slot >= 0) {
            archive(slot);
        }
        return slot;
    }

    // Asks for a slot and loads it; the map loop then goes to the saved map and place.
    public static boolean loadFromSlot() {
        int slot = selectSlot(true);
        if (slot < 0) {
            return false;
        }
        try {
            byte[] data = readRecord("slot" + slot);
            readGame(new DataInputStream(new ByteArrayInputStream(data)));
            lastRecordIndex = slot;
            return true;
        } catch (IOException e) {
            logError("loadFromSlot", e);
            return false;
        }
    }

    private static int selectSlot(boolean isLoad) {
        boolean[] isEmpty = new boolean[SLOT_COUNT];
        String[] headers = new String[SLOT_COUNT];
        String[] names = new String[SLOT_COUNT];
        for (int i = 0; i < SLOT_COUNT; i++) {
            names[i] = "记录" + (i + 1);
            byte[] data = readRecord("slot" + i);
            isEmpty[i] = data == null;
            try {
                headers[i] = isEmpty[i] ? "空" : new DataInputStream(new ByteArrayInputStream(data)).readUTF();
            } catch (IOException e) {
                headers[i] = "空";
            }
        }
        return DialogUi.selectRecord(isLoad, isEmpty, headers, names);
    }

    // Saves the whole game to a slot.
    public static void archive(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(GameUtil.currentTimeText() + " " + GameScene.title);
            party.save(out);
            out.writeShort(mapId);
            out.writeShort(scene.selectedActor.posX);
            out.writeShort(scene.selectedActor.posY);
            out.writeShort(scene.selectedActor.animIndex);
            writeInts(out, variables);
            writeInts(out, spriteCycleDone);
            out.writeInt(party.score);
            for (int i = 0; i < mainQuests.length; i++) {
                out.writeUTF(mainQuests[i][2]);
            }
            for (int i = 0; i < sideQuests.length; i++) {
                out.writeUTF(sideQuests[i][2]);
            }
            writeFlags(out, stageCleared);
            writeFlags(out, officeUnlocked);
            writeFlags(out, gunUnlocked);
            writeFlags(out, tutorialDone);
            writeInts(out, seenFlags);
            out.writeUTF(keyHint);
            out.writeShort(keyHintIndex);
            writeInts(out, rates);
            writeInts(out, turnCounters);
            writeRecord("slot" + slot, bytes.toByteArray());
            lastRecordIndex = slot;
        } catch (Exception e) {
            logError("archive", e);
        }
    }

    private static void readGame(DataInputStream in) throws IOException {
        in.readUTF();
        newSession();
        heroes = readHeroes();
        party = new Party();
        party.load(in);
        nextMap = in.readShort();
        nextX = in.readShort();
        nextY = in.readShort();
        nextDir = in.readShort();
        readInts(in, variables);
        readInts(in, spriteCycleDone);
        party.score = in.readInt();
        for (int i = 0; i < mainQuests.length; i++) {
            mainQuests[i][2] = in.readUTF();
        }
        for (int i = 0; i < sideQuests.length; i++) {
            sideQuests[i][2] = in.readUTF();
        }
        readFlags(in, stageCleared);
        readFlags(in, officeUnlocked);
        readFlags(in, gunUnlocked);
        readFlags(in, tutorialDone);
        readInts(in, seenFlags);
        keyHint = in.readUTF();
        keyHintIndex = in.readShort();
        readInts(in, rates);
        readInts(in, turnCounters);
    }

    private static void writeInts(DataOutputStream out, int[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    private static void readInts(DataInputStream in, int[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
    }

    private static void writeFlags(DataOutputStream out, boolean[] flags) throws IOException {
        for (int i = 0; i < flags.length; i++) {
            out.writeBoolean(flags[i]);
        }
    }

    private static void readFlags(DataInputStream in, boolean[] flags) throws IOException {
        for (int i = 0; i < flags.length; i++) {
            flags[i] = in.readBoolean();
        }
    }

    // Keeps the purchase and status flags, the ending and the music setting across runs.
    public static void updateStatus(int mode) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(expMultiplier);
            out.writeBoolean(hasKey);
            out.writeBoolean(fastLearnOpened);
            out.writeBoolean(unlockLevels);
            out.writeBoolean(hardMode);
            out.writeInt(priceDivisor);
            out.writeInt(paidCost);
            out.writeInt(bonusCount);
            out.writeBoolean(endingFlag);
            out.writeBoolean(GameUtil.musicOn);
            writeRecord("status", bytes.toByteArray());
        } catch (Exception e) {
            logError("updateStatus", e);
        }
    }

    private static void readStatus() {
        byte[] data = readRecord("status");
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            expMultiplier = in.readInt();
            hasKey = in.readBoolean();
            fastLearnOpened = in.readBoolean();
            unlockLevels = in.readBoolean();
            hardMode = in.readBoolean();
            priceDivisor = in.readInt();
            paidCost = in.readInt();
            bonusCount = in.readInt();
            endingFlag = in.readBoolean();
            GameUtil.musicOn = in.readBoolean();
        } catch (IOException e) {
            logError("readStatus", e);
        }
    }

    /* ---- Tables ---- */

    private static void newSession() {
        variables = new int[256];
        spriteCycleDone = new int[16];
        mainQuests = new String[][] {
                {"初入江湖", "与村中众人交谈|了解此地的情形", "1"},
                {"击退山贼", "前往山道|击败拦路的山贼", "0"},
                {"玉境修炼", "请玉境使者|引你进入玉境", "0"}};
        sideQuests = new String[][] {
                {"寻找钥匙", "找到开启上锁宝箱的办法", "0"},
                {"比武切磋", "与山道上的教头|比划比划", "0"},
                {"结伴同行", "请村中侠客|与你同行", "0"}};
        stageCleared = new boolean[9];
        officeUnlocked = new boolean[5];
        gunUnlocked = new boolean[4];
        tutorialDone = new boolean[1];
        seenFlags = new int[16];
        rates = new int[] {1, 1};
        turnCounters = new int[2];
        turnFlags = new int[2];
        keyHint = "";
        keyHintIndex = 0;
    }
}
