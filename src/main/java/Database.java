/*
 * Holds the game's three tables: 0 equipment, 1 items (consumable, treasure and quest items) and
 * 2 skills. The resource /item holds, for each table in turn, a big-endian short count and then
 * that many records; an entry's id is its index in its table. The bytes stay in memory and every
 * lookup reads its record again, so each caller gets a fresh Item it may change (Party writes
 * itemCount into it). An id outside its table throws ArrayIndexOutOfBoundsException.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class Database {
    /**
     * [id][0] is the name of equipment id (table 0); equipment lives in Party.equipmentIds.
     */
    public static String[][] equipmentNames;
    /**
     * [id][0] is the name of item id (table 1).
     */
    public static String[][] itemNames;
    private static byte[] data;
    /**
     * [table][id] is the position of that record in data.
     */
    private static int[][] offsets;

    /**
     * Returns a new Item read from the record, with itemId set to id and itemCount 0.
     */
    public static Item find(final int table, final int id) {
        final int offset = Database.offsets[table][id];
        final Item item = Database.readItem(new DataInputStream(new ByteArrayInputStream(Database.data, offset, Database.data.length - offset)));
        item.itemId = (short)id;
        return item;
    }

    /**
     * One fresh Item per id, in the order of ids.
     */
    public static Item[] findItems(final int table, final short[] ids) {
        final Item[] items = new Item[ids.length];
        for (int i = 0; i < ids.length; ++i) {
            items[i] = Database.find(table, ids[i]);
        }
        return items;
    }

    /**
     * Like findItems, but skips ids below 0 and keeps only entries whose type is selected by
     * mask: bit 22 + type. Hero passes 0xC00000, the skill types 0 and 1 that can be cast.
     */
    public static Item[] findAll(final int table, final short[] ids, final int mask) {
        final Vector found = new Vector();
        for (int i = 0; i < ids.length; ++i) {
            if (ids[i] > -1) {
                final Item item = Database.find(table, ids[i]);
                if ((mask >> (22 + item.type) & 1) != 0) {
                    found.addElement(item);
                }
            }
        }
        final Item[] items = new Item[found.size()];
        for (int i = 0; i < items.length; ++i) {
            items[i] = (Item)found.elementAt(i);
        }
        return items;
    }

    /**
     * Reads one record, field by field in this order. An IOException is swallowed, leaving the
     * fields not yet read at zero.
     */
    private static Item readItem(final DataInputStream stream) {
        final Item item = new Item();
        try {
            item.name = stream.readUTF();
            item.description = stream.readUTF();
            item.type = stream.readByte();
            item.itemSlot = stream.readByte();
            item.level = stream.readByte();
            item.unitClass = stream.readByte();
            item.tileX = stream.readByte();
            item.tileY = stream.readByte();
            item.gold = stream.readShort();
            item.baseGold = stream.readShort();
            item.special = stream.readBoolean();
            item.groupId = stream.readShort();
            item.hp = stream.readShort();
            item.maxHp = stream.readShort();
            item.maxMp = stream.readShort();
            item.hpPercent = stream.readShort();
            item.mpPercent = stream.readShort();
            item.maxAp = stream.readShort();
            item.attackBonus = stream.readInt();
            item.defenseBonus = stream.readInt();
            item.agilityBonus = stream.readInt();
            item.critRate = stream.readShort();
            item.dodgeRate = stream.readShort();
            item.speed = stream.readByte();
            item.hitRate = stream.readShort();
            item.hpCostFlat = stream.readShort();
            item.hpCostPercent = stream.readShort();
            item.skillCost = stream.readShort();
            item.mpCostPercent = stream.readShort();
            item.rageCostFlat = stream.readShort();
            item.rageCostPercent = stream.readShort();
            item.castAnimId = stream.readByte();
            item.effectId = stream.readByte();
            item.soundId = stream.readByte();
            item.effectType = stream.readByte();
            item.effectPhase = stream.readByte();
            item.skillPower = stream.readShort();
            item.animDelay = stream.readByte();
            item.flashMode = stream.readByte();
            item.tint = stream.readByte();
            item.highlightCaster = stream.readBoolean();
            item.highlightTarget = stream.readBoolean();
            item.resetPlacement = stream.readBoolean();
            item.targetRange = stream.readShort();
            item.targetCount = stream.readByte();
            item.canRevive = stream.readBoolean();
            item.frostChance = stream.readByte();
            item.frostTurns = stream.readByte();
            item.burnChance = stream.readByte();
            item.burnTurns = stream.readByte();
            item.confuseChance = stream.readByte();
            item.confuseTurns = stream.readByte();
            item.healAmount = stream.readShort();
            item.hpRestorePercent = stream.readShort();
            item.mpRestoreFlat = stream.readShort();
            item.mpRestorePercent = stream.readShort();
            item.rageRestoreFlat = stream.readShort();
            item.rageRestorePercent = stream.readShort();
            item.keepsTurn = stream.readBoolean();
            item.escapes = stream.readBoolean();
            item.clearsFreeze = stream.readBoolean();
            item.clearsBurn = stream.readBoolean();
            item.clearsConfusion = stream.readBoolean();
            item.buffTimer = stream.readShort();
            item.dzPercent = stream.readShort();
            item.dxyPercent = stream.readShort();
            item.moveXPercent = stream.readShort();
            item.moveXFlat = stream.readShort();
            item.moveYPercent = stream.readShort();
            item.moveYFlat = stream.readShort();
        }
        catch (IOException ex) {}
        return item;
    }

    static {
        // Walks the three tables once to note where each record starts, then keeps the names
        // of tables 0 and 1 for the reward and chest texts.
        Database.data = GameUtil.readResourceBytes("/item");
        Database.offsets = new int[3][];
        final ByteArrayInputStream input = new ByteArrayInputStream(Database.data);
        final DataInputStream stream = new DataInputStream(input);
        try {
            for (int table = 0; table < Database.offsets.length; ++table) {
                Database.offsets[table] = new int[stream.readShort()];
                for (int i = 0; i < Database.offsets[table].length; ++i) {
                    Database.offsets[table][i] = Database.data.length - input.available();
                    Database.readItem(stream);
                }
            }
        }
        catch (IOException ex) {}
        Database.equipmentNames = new String[Database.offsets[0].length][];
        for (int i = 0; i < Database.equipmentNames.length; ++i) {
            Database.equipmentNames[i] = new String[] { Database.find(0, i).name };
        }
        Database.itemNames = new String[Database.offsets[1].length][];
        for (int i = 0; i < Database.itemNames.length; ++i) {
            Database.itemNames[i] = new String[] { Database.find(1, i).name };
        }
    }
}
