/*
 * Holds the player's party: the hero roster, gold, and the item and equipment inventories, each
 * kept as a pair of parallel id and count arrays. During a battle, placeUnits clears the loot
 * gathered so far, and grantRewards is called once for each defeated enemy to add up drops, gold
 * and experience. showRewards then displays all of it and applies it at once. The inventory add
 * and remove methods grow or shrink the arrays by one entry, and save and load handle the same
 * fields in the same order, so the two must change together.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Party extends Group {

    /**
     * Skill ids dropped during the current battle.
     */
    public short[] dropEquipment;

    /**
     * Item ids dropped during the current battle.
     */
    public short[] dropItems;

    /**
     * Gold won in the current battle. grantRewards adds to it, placeUnits sets it to zero and
     * showRewards moves it into gold.
     */
    public short pendingGold;

    public int score = 0;

    public int gold = 0;

    public int tokenCount;

    /**
     * Roster slots. The first memberCount entries are the recruited party; later slots hold heroes
     * that recruit swaps in and removeMember moves out. load always builds four slots.
     */
    public Hero[] members;

    public int memberCount;

    public short firstQuickItemId;

    public short secondQuickItemId;
    public short chosenItemId;

    /**
     * Parallel to itemCounts: entry i is the count held of id itemIds[i]. addItem keeps each count
     * within 0 to 999, and removeItem drops an entry once its count reaches zero or below.
     */
    public short[] itemIds;
    public short[] itemCounts;

    /**
     * Parallel arrays kept the same way as itemIds and itemCounts, through addEquipment and
     * removeEquipment.
     */
    public short[] equipmentIds;
    public short[] equipmentCounts;

    /**
     * Besides placing units through Group, resets the loot accumulators so that grantRewards
     * starts each battle from empty.
     */
    public void placeUnits(int[][] data) {
        super.placeUnits(data);
        this.pendingGold = 0;
        this.dropItems = null;
        this.dropEquipment = null;
    }

    /**
     * Drops, gold and experience pile up across calls until showRewards applies them. Each drop
     * roll compares GameUtil.randomBelow(99) with the enemy's chance for that slot. Experience is
     * held in each hero's actionsLeft until showRewards passes it to addExp.
     */
    public void grantRewards(Enemy enemy, Hero finisher) {
        if (this.dropItems == null) {
            this.dropItems = new short[0];
        }
        // Sized for the case where every drop succeeds, then trimmed below. Example: 2 items
        // already dropped and the enemy offers 3, of which one succeeds; merged has 5 slots and
        // dropItems becomes 3 long.
        short[] mergedItems = new short[this.dropItems.length + enemy.dropItemIds.length];
        GameUtil.arrayCopy(this.dropItems, 0, mergedItems, 0, this.dropItems.length);
        short droppedItems = 0;
        for (int i = 0; i < enemy.dropItemIds.length; i++) {
            if (GameUtil.randomBelow(99) < enemy.dropItemChances[i]) {
                mergedItems[this.dropItems.length + droppedItems] = enemy.dropItemIds[i];
                droppedItems++;
            }
        }
        int itemLength = this.dropItems.length + droppedItems;
        this.dropItems = new short[itemLength];
        GameUtil.arrayCopy(mergedItems, 0, this.dropItems, 0, itemLength);

        if (this.dropEquipment == null) {
            this.dropEquipment = new short[0];
        }
        // Same merge-and-trim as for items, applied to equipment drops.
        short[] mergedEquipment = new short[this.dropEquipment.length + enemy.dropEquipmentIds.length];
        GameUtil.arrayCopy(this.dropEquipment, 0, mergedEquipment, 0, this.dropEquipment.length);
        short droppedEquipment = 0;
        for (int i = 0; i < enemy.dropEquipmentIds.length; i++) {
            if (GameUtil.randomBelow(99) < enemy.dropEquipmentChances[i]) {
                mergedEquipment[this.dropEquipment.length + droppedEquipment] = enemy.dropEquipmentIds[i];
                droppedEquipment++;
            }
        }
        int equipmentLength = this.dropEquipment.length + droppedEquipment;
        this.dropEquipment = new short[equipmentLength];
        GameUtil.arrayCopy(mergedEquipment, 0, this.dropEquipment, 0, equipmentLength);

        // Reward shrinks when the party outlevels the enemy
        int reward = enemy.gold;
        // Example: enemy gold 100, averageLevel 12, enemy level 10, levelPenalty 20 gives reward =
        // 100 - 100*2*20/100 = 60. There is no reduction when the party is at or below the enemy's
        // level.
        if (this.averageLevel > enemy.level) {
            reward -= enemy.gold * (this.averageLevel - enemy.level) * Game.levelPenalty / 100;
        }

        // The scaled gold is added into the short pendingGold; showRewards later raises a negative
        // total to 1.
        int goldGain = reward * (Game.expRate * Game.rates[1]);
        this.pendingGold += goldGain;
        Hero[] active = this.getActiveMembers(true);
        int share = enemy.exp * Game.goldRate * Game.rates[0];
        // The finisher first takes shareRate percent, and the rest is split evenly among living
        // active heroes, the finisher included. Example: share 300 and shareRate 20 give the
        // finisher 60, then 240/3 = 80 each for three heroes, so the finisher ends with 140.
        // Integer division drops any remainder.
        if (finisher != null) {
            int bonus = share * Game.shareRate / 100;
            finisher.actionsLeft += bonus;
            share -= bonus;
        }

        int each = share / active.length;

        for (int i = 0; i < active.length; ++i) {
            active[i].actionsLeft += each;
        }

    }

    /**
     * Shows, then applies, everything grantRewards gathered: experience first in one dialog, then
     * gold, equipment and items in a second. It does not clear dropItems or dropEquipment;
     * placeUnits does that before the next battle.
     */
    public void showRewards() {
        StringBuffer result;
        // Null arrays mean grantRewards never ran this battle, and they are treated as empty.
        if (this.dropEquipment == null) {
            this.dropEquipment = new short[0];
        }

        if (this.dropItems == null) {
            this.dropItems = new short[0];
        }

        Hero[] active = this.getActiveMembers(true);
        result = new StringBuffer();

        for (int i = 0; i < active.length; i++) {
            result.append(active[i].displayName);
            result.append("获得:");
            result.append(active[i].actionsLeft);
            result.append('|');
        }
        DialogUi.showScrollList(Game.graphics, "战斗获得经验", result.toString(), true);
        DialogUi.renderFrames(1);
        // Experience is applied only after its dialog is shown. actionsLeft is then zeroed so the
        // same experience is not granted twice.
        for (int i = 0; i < active.length; ++i) {
            active[i].addExp(active[i].actionsLeft);
            active[i].actionsLeft = 0;
        }

        result = new StringBuffer();
        // A negative total is raised to 1 so the player still gains gold; a total of zero shows no
        // gold line.
        if (this.pendingGold < 0) {
            this.pendingGold = 1;
        }

        if (this.pendingGold > 0) {
            this.gold += this.pendingGold;
            result.append("获得金钱:");
            result.append(this.pendingGold);
            result.append('|');
        }

        // counts[j] ends as the number of entries in all that equal unique[j]. Example: all =
        // 3,5,5 and unique = 3,5 give counts 1,2, shown as one line per id with 'X' and its count,
        // then added through addEquipment.
        short[] all = GameUtil.sortedUnique(this.dropEquipment, false);
        short[] unique = GameUtil.sortedUnique(this.dropEquipment, true);
        short[] counts = new short[unique.length];

        for (int i = 0; i < all.length; ++i) {
            for (int j = 0; j < unique.length; ++j) {
                if (all[i] == unique[j]) {
                    ++counts[j];
                }
            }
        }

        for (int i = 0; i < unique.length; ++i) {
            result.append("获得:");
            result.append(Database.equipmentNames[unique[i]][0]);
            result.append('X');
            result.append(counts[i]);
            result.append('|');
            this.addEquipment(unique[i], counts[i]);
        }

        // Same tally for items; each id is then added through addItem, which caps counts at 999.
        all = GameUtil.sortedUnique(this.dropItems, false);
        unique = GameUtil.sortedUnique(this.dropItems, true);
        counts = new short[unique.length];

        for (int i = 0; i < all.length; ++i) {
            for (int j = 0; j < unique.length; ++j) {
                if (all[i] == unique[j]) {
                    ++counts[j];
                }
            }
        }

        for (int i = 0; i < unique.length; ++i) {
            result.append("获得:");
            result.append(Database.itemNames[unique[i]][0]);
            result.append('X');
            result.append(counts[i]);
            result.append('|');
            this.addItem(unique[i], counts[i]);
        }

        // The second dialog appears only if gold, equipment or items were gained.
        if (result.length() > 0) {
            DialogUi.showScrollList(Game.graphics, "战斗奖励", result.toString(), true);
        }

        DialogUi.renderFrames(1);
    }

    /**
     * Scans the first memberCount heroes of Game.party's roster and keeps those flagged active
     * and, when aliveOnly is set, also alive. As a side effect it sets unitCount to the number
     * returned, so every call changes it.
     */
    public Hero[] getActiveMembers(boolean aliveOnly) {
        Vector found = new Vector(4);
        for (int i = 0; i < this.memberCount; i++) {
            if (Game.party.members[i].active && (!aliveOnly || Game.party.members[i].alive)) {
                found.addElement(Game.party.members[i]);
            }
        }

        Hero[] heroes = new Hero[found.size()];

        for (int i = 0; i < found.size(); ++i) {
            heroes[i] = (Hero) found.elementAt(i);
        }

        this.unitCount = (short) heroes.length;
        return heroes;
    }

    /**
     * units becomes every active hero, dead ones included.
     */
    public void refreshActive() {
        this.units = this.getActiveMembers(false);
    }

    /**
     * Reads the Group data, then one short, then four lists, each stored as a short count followed
     * by that many shorts and skipped as count*2 bytes. The inventories are instead assigned
     * Game's default arrays (not copies), and the party starts with one member. A read error is
     * printed and leaves the fields set up to that point.
     */
    public void loadTemplate(DataInputStream stream) {
        super.readFrom(stream);

        try {
            stream.readShort();
            stream.skipBytes(stream.readShort() * 2);
            stream.skipBytes(stream.readShort() * 2);
            this.itemIds = Game.defaultItemIds;
            this.itemCounts = Game.defaultItemCounts;
            stream.skipBytes(stream.readShort() * 2);
            stream.skipBytes(stream.readShort() * 2);
            this.equipmentIds = Game.defaultEquipmentIds;
            this.equipmentCounts = Game.defaultEquipmentCounts;
            this.memberCount = 1;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers the units that have not finished their turn and can use the given action, and returns
     * the one the player selects. Returns null when none qualify, or when the selection comes back
     * null or empty.
     */
    public BattleUnit findUnit(int action) {
        Vector candidates = new Vector(4);
        for (int i = 0; i < this.units.length; ++i) {
            if (!this.units[i].turnDone && this.units[i].canUseAction(action)) {
                this.units[i].statCounters[i]++;
                candidates.addElement(this.units[i]);
            }
        }
        BattleUnit[] choices = new BattleUnit[candidates.size()];
        for (int i = 0; i < candidates.size(); ++i) {
            choices[i] = (BattleUnit) candidates.elementAt(i);
        }
        if (candidates.size() <= 0) {
            return null;
        } else {
            DialogUi.setHintText("选择出手人物");
            BattleUnit[] selected = DialogUi.selectEntries(choices, 1, false);
            if (selected == null) {
                return null;
            } else {
                if (selected.length > 0) {
                    return selected[0];
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Non-positive amounts are ignored. A held id has its count raised and capped at 999, so 995 +
     * 10 gives 999. A new id is appended at the end, with its amount capped the same way.
     */
    public void addItem(int itemId, int amount) {
        if (amount <= 0) {
            return;
        }

        int i;
        for (i = 0; i < this.itemIds.length; ++i) {
            if (itemId == this.itemIds[i]) {
                this.itemCounts[i] += amount;
                this.itemCounts[i] = (short) GameUtil.clamp(this.itemCounts[i], 0, 999);
                return;
            }
        }

        short[] ids = new short[this.itemIds.length + 1];
        short[] counts = new short[ids.length];
        GameUtil.arrayCopy(this.itemCounts, 0, counts, 0, this.itemCounts.length);
        counts[ids.length - 1] = (short) amount;
        counts[ids.length - 1] = (short) GameUtil.clamp(counts[ids.length - 1], 0, 999);
        GameUtil.arrayCopy(this.itemIds, 0, ids, 0, this.itemIds.length);
        ids[ids.length - 1] = (short) itemId;
        this.itemIds = ids;
        this.itemCounts = counts;
    }

    /**
     * Subtracts amount from the first matching entry. An id that is not held leaves everything
     * unchanged.
     */
    public void removeItem(int itemId, int amount) {
        for (int i = 0; i < this.itemIds.length; i++) {
            if (itemId == this.itemIds[i]) {
                this.itemCounts[i] = (short) (this.itemCounts[i] - amount);
                // At zero or below, the entry is removed: later entries shift left one place, and
                // both arrays are copied into arrays shorter by one, which keeps them parallel.
                if (this.itemCounts[i] <= 0) {
                    for (int j = i; j < this.itemIds.length - 1; ++j) {
                        this.itemIds[j] = this.itemIds[j + 1];
                        this.itemCounts[j] = this.itemCounts[j + 1];
                    }

                    short[] ids = new short[this.itemIds.length - 1];
                    short[] counts = new short[ids.length];
                    GameUtil.arrayCopy(this.itemCounts, 0, counts, 0, counts.length);
                    GameUtil.arrayCopy(this.itemIds, 0, ids, 0, ids.length);
                    this.itemCounts = counts;
                    this.itemIds = ids;
                }

                return;
            }
        }

    }

    /**
     * Works like addItem, but also ignores negative ids.
     */
    public void addEquipment(int equipmentId, int amount) {
        if (amount > 0 && equipmentId >= 0) {
            for (int i = 0; i < this.equipmentIds.length; ++i) {
                if (equipmentId == this.equipmentIds[i]) {
                    this.equipmentCounts[i] += amount;
                    this.equipmentCounts[i] = (short) GameUtil.clamp(this.equipmentCounts[i], 0, 999);
                    return;
                }
            }

            short[] ids = new short[this.equipmentIds.length + 1];
            short[] counts = new short[ids.length];
            GameUtil.arrayCopy(this.equipmentCounts, 0, counts, 0, this.equipmentCounts.length);
            counts[ids.length - 1] = (short) amount;
            counts[ids.length - 1] = (short) GameUtil.clamp(counts[ids.length - 1], 0, 999);
            GameUtil.arrayCopy(this.equipmentIds, 0, ids, 0, this.equipmentIds.length);
            ids[ids.length - 1] = (short) equipmentId;
            this.equipmentIds = ids;
            this.equipmentCounts = counts;
        }

    }

    /**
     * Works like removeItem, on the equipment arrays.
     */
    public void removeEquipment(int equipmentId, int amount) {
        for (int i = 0; i < this.equipmentIds.length; i++) {
            if (equipmentId == this.equipmentIds[i]) {
                this.equipmentCounts[i] = (short) (this.equipmentCounts[i] - amount);
                if (this.equipmentCounts[i] <= 0) {
                    for (int j = i; j < this.equipmentIds.length - 1; ++j) {
                        this.equipmentIds[j] = this.equipmentIds[j + 1];
                        this.equipmentCounts[j] = this.equipmentCounts[j + 1];
                    }

                    short[] ids = new short[this.equipmentIds.length - 1];
                    short[] counts = new short[ids.length];
                    GameUtil.arrayCopy(this.equipmentCounts, 0, counts, 0, counts.length);
                    GameUtil.arrayCopy(this.equipmentIds, 0, ids, 0, ids.length);
                    this.equipmentCounts = counts;
                    this.equipmentIds = ids;
                }

                return;
            }
        }

    }

    /**
     * Type 0 looks in equipment and type 1 in items. Any other type, or an id that is not held,
     * gives 0.
     */
    public int getCount(int type, int id) {
        int i;
        if (type == 0) {
            for (i = 0; i < this.equipmentIds.length; ++i) {
                if (this.equipmentIds[i] == id) {
                    return this.equipmentCounts[i];
                }
            }
        } else if (type == 1) {
            for (i = 0; i < this.itemIds.length; ++i) {
                if (this.itemIds[i] == id) {
                    return this.itemCounts[i];
                }
            }
        }

        return 0;
    }

    /**
     * Returns the held amount, or the room left up to 999 when {@code current} is false.
     */
    public int getAmount(int id, int type, boolean current) {
        short value;
        // Example with current false: a held count of 250 gives 749, and an id that is not held
        // gives 999. Type 0 searches equipment and type 1 items; other types count as not held.
        switch (type) {
            case 0:
                for (int i = 0; i < this.equipmentIds.length; ++i) {
                    if (id == this.equipmentIds[i]) {
                        value = this.equipmentCounts[i];
                        return current ? value : 999 - value;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < this.itemIds.length; ++i) {
                    if (id == this.itemIds[i]) {
                        value = this.itemCounts[i];
                        return current ? value : 999 - value;
                    }
                }
        }

        value = 0;
        return current ? value : 999 - value;
    }

    /**
     * Writes items as a short count then id/count short pairs, equipment the same way, gold as an
     * int, memberCount as a byte, one typeId byte per roster slot, then each slot's state, with
     * the first hero's ultimateCharge after its state. load reads this order back, so the two must
     * stay in step. An IOException stops writing silently.
     */
    public void save(DataOutputStream stream) {
        try {
            stream.writeShort(this.itemIds.length);

            int i;
            for (i = 0; i < this.itemIds.length; ++i) {
                stream.writeShort(this.itemIds[i]);
                stream.writeShort(this.itemCounts[i]);
            }

            stream.writeShort(this.equipmentIds.length);

            for (i = 0; i < this.equipmentIds.length; ++i) {
                stream.writeShort(this.equipmentIds[i]);
                stream.writeShort(this.equipmentCounts[i]);
            }

            stream.writeInt(this.gold);
            stream.writeByte(this.memberCount);

            for (i = 0; i < this.members.length; ++i) {
                stream.writeByte(this.members[i].typeId);
            }

            for (i = 0; i < this.members.length; ++i) {
                this.members[i].writeState(stream);
                if (i == 0) {
                    stream.writeInt(this.members[i].ultimateCharge);
                }
            }

        } catch (IOException e) {
        }

    }

    /**
     * Reads the save layout in order. It always reads four typeId bytes and four hero states, and
     * takes each hero object from Game.heroes by its id, so the loaded roster refers to those
     * shared Hero objects.
     */
    public void load(DataInputStream stream) throws IOException {
        this.itemIds = new short[stream.readShort()];
        this.itemCounts = new short[this.itemIds.length];

        int i;
        for (i = 0; i < this.itemIds.length; ++i) {
            this.itemIds[i] = stream.readShort();
            this.itemCounts[i] = stream.readShort();
        }

        this.equipmentIds = new short[stream.readShort()];
        this.equipmentCounts = new short[this.equipmentIds.length];

        for (i = 0; i < this.equipmentIds.length; ++i) {
            this.equipmentIds[i] = stream.readShort();
            this.equipmentCounts[i] = stream.readShort();
        }

        this.gold = stream.readInt();
        this.memberCount = stream.readByte();
        short[] heroIds = new short[4];

        for (i = 0; i < heroIds.length; ++i) {
            heroIds[i] = stream.readByte();
        }

        this.members = new Hero[4];

        for (i = 0; i < this.members.length; ++i) {
            this.members[i] = Game.heroes[heroIds[i]];
            this.members[i].readFullState(stream);
            if (i == 0) {
                this.members[i].ultimateCharge = stream.readInt();
            }
        }
    }

    /**
     * Does nothing if the hero is already among the first memberCount. Otherwise the loop looks
     * from slot memberCount onward for that typeId and swaps it into slot memberCount, unless it
     * is already there. The count then grows by one, and the hero is made active only while fewer
     * than four active heroes are counted.
     */
    public void recruit(int heroId) {
        for (int i = 0; i < this.memberCount; ++i) {
            if (this.members[i].typeId == heroId) {
                return;
            }
        }

        int swap = heroId;
        if (heroId != this.members[this.memberCount].typeId) {
            for (int i = this.memberCount; i < this.members.length; ++i) {
                if (heroId == this.members[i].typeId) {
                    swap = (byte) i;
                    break;
                }
            }

            Hero hero = this.members[this.memberCount];
            this.members[this.memberCount] = this.members[swap];
            this.members[swap] = hero;
        }

        ++this.memberCount;
        if (this.getActiveMembers(false).length < 4) {
            Game.heroes[heroId].active = true;
        } else {
            Game.heroes[heroId].active = false;
        }

    }

    /**
     * Example: members A,B,C,D with memberCount 4, removing B. C and D shift left and B goes to
     * the last slot, giving A,C,D,B with memberCount 3. The slot check keeps i+1 inside the array
     * when the party is full.
     */
    public void removeMember(short heroId) {
        int index = this.indexOfMember(heroId);
        if (index < 0) {
            return;
        }

        Hero hero = this.members[index];
        int i = index;

        for (; i < this.memberCount; ++i) {
            if (i != this.members.length - 1) {
                this.members[i] = this.members[i + 1];
            }
        }
        this.members[Math.min(this.memberCount, this.members.length - 1)] = hero;
        --this.memberCount;

    }

    /**
     * Searches only the recruited part of the roster and returns -1 when the hero is not there.
     */
    public int indexOfMember(short heroId) {
        int index = -1;

        for (int i = 0; i < this.memberCount; i++) {
            if (this.members[i].typeId == heroId) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * For each held equipment, takes the Item from Database.find(0, id), sets its itemCount to the
     * held count, and keeps it if its itemSlot is listed in slots. Results stay in inventory
     * order.
     */
    public Item[] getEquipmentBySlot(int[] slots) {
        Vector found = new Vector();

        int j;
        for (int i = 0; i < this.equipmentIds.length; i++) {
            Item equipment = Database.find(0, this.equipmentIds[i]);
            equipment.itemCount = this.equipmentCounts[i];

            for (j = 0; j < slots.length; j++) {
                if (slots[j] == equipment.itemSlot) {
                    found.addElement(equipment);
                    break;
                }
            }
        }

        Item[] result = new Item[found.size()];

        for (j = 0; j < result.length; ++j) {
            result[j] = (Item) found.elementAt(j);
        }
        return result;
    }

    /**
     * Same as getEquipmentBySlot, but the item's type must also equal type. The non-short-circuit
     * & evaluates both sides and gives the same result as &&.
     */
    public Item[] getEquipmentBySlotAndType(int[] slots, int type) {
        Vector found = new Vector();

        int j;
        for (int i = 0; i < this.equipmentIds.length; ++i) {
            Item equipment = Database.find(0, this.equipmentIds[i]);
            equipment.itemCount = this.equipmentCounts[i];

            for (j = 0; j < slots.length; ++j) {
                if ((slots[j] == equipment.itemSlot) & (type == equipment.type)) {
                    found.addElement(equipment);
                    break;
                }
            }
        }

        Item[] result = new Item[found.size()];

        for (j = 0; j < result.length; ++j) {
            result[j] = (Item) found.elementAt(j);
        }

        return result;
    }

    /**
     * An item passes the first test when includeAll is set, when its type is not 0, 1 or 2, or
     * when it is special; && binds tighter than ||, so special alone is enough. Passing items get
     * itemCount set and are kept if their type appears in categories.
     */
    public Item[] getItemsMatching(int[] categories, boolean includeAll) {
        Vector found = new Vector();

        int i;
        for (i = 0; i < this.itemIds.length; ++i) {
            Item item = Database.find(1, this.itemIds[i]);
            if (includeAll || (item.type != 0) && item.type != 1 && item.type != 2 || item.special) {
                item.itemCount = this.itemCounts[i];
                if (GameUtil.indexOfInt(item.type, categories) >= 0) {
                    found.addElement(item);
                }
            }
        }

        Item[] result = new Item[found.size()];

        for (i = 0; i < result.length; ++i) {
            result[i] = (Item) found.elementAt(i);
        }

        return result;
    }
}
