/*
 * Player character unit that holds per-level growth values, permanent bonuses, equipment slots and
 * learned skill ids in statusCodes, where -1 marks a forgotten skill. addExp walks the level
 * table, growing stats, learning level skills and showing level-up dialogs. Derived stats come
 * from snapshotStats, which adds bonuses, equipped items and type-2 skills on top of the base
 * snapshot. writeState and readFullState save and restore the same fields in the same order.
 * canAfford gates equipment, items and skills and leaves the reason for a refusal in failText.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Hero extends BattleUnit
{
    public boolean active;
    public short scriptValue;
    private short gender;
    public short growthHp;
    public short growthMp;
    public short growthRage;
    public short growthAttack;
    public short growthDefense;
    public short growthAgility;
    public short growthLuck;
    public short growthSpirit;
    public final int formatVersion = 1;
    public int bonusHp;
    public int bonusMp;
    public int bonusRage;
    public int bonusAttack;
    public int bonusDefense;
    public int bonusAgility;
    public int bonusLuck;
    public int bonusSpirit;
    /**
     * Reset to 0 on every startTurn.
     */
    public int actionsLeft;
    /**
     * Item id per equipment slot, -1 when the slot is empty.
     */
    public short[] equipped;
    public short equipSlot;
    public int counter2;
    
    public Hero() {
        this.bonusHp = 0;
        this.bonusMp = 0;
        this.bonusRage = 0;
        this.bonusAttack = 0;
        this.bonusDefense = 0;
        this.bonusAgility = 0;
        this.bonusLuck = 0;
        this.bonusSpirit = 0;
        this.actionsLeft = 0;
        this.equipSlot = 0;
    }
    
    @Override
    public void onAction(final Group source, final Group target, final BattleUnit actor) {
        if (this.hp > 0) {
            return;
        }
        this.setAnimation(6);
    }
    
    /**
     * Adds experience, then levels up while exp covers the cost of the current level, spending
     * that cost each time. At level 3 with expTable[3] = 100 and 250 exp, the hero reaches level 4
     * with 150 left, then checks expTable[4]. Dead heroes and heroes at the last table index gain
     * nothing.
     */
    public void addExp(final int amount) {
        if (!super.alive || this.level >= Game.expTable.length - 1) {
            return;
        }
        this.exp += amount;
        final StringBuffer buffer = new StringBuffer();
        final int[] before = this.getStats();
        final int oldLevel = this.level;
        while (this.exp >= Game.expTable[this.level]) {
            // At the level cap without unlockLevels, the purchase dialog is shown. The loop
            // continues only if levelCap has meanwhile risen past the current level; otherwise exp
            // is kept and leveling stops.
            if ((this.level >= Game.levelCap & !Game.unlockLevels)) {
                DialogUi.purchaseItem(Game.graphics, 4);
                if (this.level >= Game.levelCap) {
                    break;
                }
                continue;
            }
            else {
                this.exp -= Game.expTable[this.level];
                ++this.level;
                // Reaching the last table index pins exp to the final entry and stops before
                // growth is applied for that level.
                if (this.level >= Game.expTable.length - 1) {
                    this.exp = Game.expTable[Game.expTable.length - 1];
                    break;
                }
                // Growth comes before refreshStats so the new base values feed the derived stats.
                this.applyGrowth();
                this.refreshStats();
                this.startTurn();
                // levelSkills[typeId][level] holds the skill taught at that level, or -1 for none.
                // Each learned skill's failText message is collected with '|' separators for the
                // level-up dialog.
                final short skillId = Game.levelSkills[this.typeId][this.level];
                if (skillId == -1) {
                    continue;
                }
                this.learnSkill(skillId);
                buffer.append(this.failText);
                buffer.append('|');
            }
        }
        // Runs only when at least one level was gained. It plays music 2, lists the old and new
        // level with the collected messages, then shows stat changes as getStats after minus
        // before.
        if (this.level > oldLevel) {
            GameUtil.playMusic(2, false);
            DialogUi.showScrollList(Game.graphics, new StringBuffer().append(this.displayName).append("\u5347\u7ea7\u4e86").toString(), new StringBuffer().append(oldLevel).append("\u7ea7->").append(this.level).append("\u7ea7|").append(buffer.toString()).toString(), true);
            DialogUi.renderFrames(1);
            final int[] after = this.getStats();
            for (int idx = 0; idx < after.length; ++idx) {
                after[idx] -= before[idx];
            }
            DialogUi.showAttributeDialog(Game.graphics, after, true, this.typeId, true, true, this);
        }
        DialogUi.renderFrames(1);
    }
    
    public void applyGrowth() {
        // HP gain varies by GameUtil.randomRange(-1, 1) each level; the other stats grow by
        // exactly their growth values.
        this.baseHp += this.growthHp + GameUtil.randomRange(-1, 1);
        this.baseMp += this.growthMp;
        this.baseRage += this.growthRage;
        this.attackPower += this.growthAttack;
        this.defense += this.growthDefense;
        this.agility += this.growthAgility;
        this.luck += this.growthLuck;
        this.spirit += this.growthSpirit;
    }
    
    public void growByFive() {
        this.baseHp += 5 * this.growthHp;
        this.baseMp += 5 * this.growthMp;
        this.baseRage += 5 * this.growthRage;
        this.attackPower += 5 * this.growthAttack;
        this.defense += 5 * this.growthDefense;
        this.agility += 5 * this.growthAgility;
        this.luck += 5 * this.growthLuck;
        this.spirit += 5 * this.growthSpirit;
    }
    
    /**
     * Multi-level form of applyGrowth with no random HP term; growByFive gives the same result as
     * growBy(5).
     */
    public void growBy(final int times) {
        this.baseHp += times * this.growthHp;
        this.baseMp += times * this.growthMp;
        this.baseRage += times * this.growthRage;
        this.attackPower += times * this.growthAttack;
        this.defense += times * this.growthDefense;
        this.agility += times * this.growthAgility;
        this.luck += times * this.growthLuck;
        this.spirit += times * this.growthSpirit;
    }
    
    /**
     * Adds flat and percentage bonuses from one item. Percentages apply to base HP and MP with
     * integer division, so baseHp 500, hpPercent 10 and maxHp 20 add 70. Speed gains both the
     * item's speed and its hitRate.
     */
    private void applyItemBonus(final Item item) {
        this.maxHp += item.maxHp + item.hpPercent * this.baseHp / 100;
        this.maxMp += item.maxMp + item.mpPercent * this.baseMp / 100;
        this.maxRage += item.maxAp;
        this.baseX += item.attackBonus;
        this.baseY += item.defenseBonus;
        this.baseZ += item.agilityBonus;
        this.baseDepth += item.dodgeRate;
        this.baseSpirit += item.critRate;
        this.speed += item.speed + item.hitRate;
    }
    
    @Override
    public void snapshotStats() {
        super.snapshotStats();
        this.maxHp += this.bonusHp;
        this.maxMp += this.bonusMp;
        this.maxRage += this.bonusRage;
        this.baseX += this.bonusAttack;
        this.baseY += this.bonusDefense;
        this.baseZ += this.bonusAgility;
        this.baseDepth += this.bonusLuck;
        this.baseSpirit += this.bonusSpirit;
        // Integer division: baseArmor 50, attackRatio 3 and level 25 give 50 + 75 / 10 = 57.
        this.armor = (short)(this.baseArmor + this.attackRatio * this.level / 10);
        for (int i = 0; i < this.equipped.length; ++i) {
            if (this.equipped[i] > -1) {
                this.applyItemBonus(Database.find(0, this.equipped[i]));
            }
        }
        for (int i = 0; i < this.statusCodes.length; ++i) {
            if (this.statusCodes[i] > -1) {
                final Item item = Database.find(2, this.statusCodes[i]);
                if (item.type == 2) {
                    this.applyItemBonus(item);
                }
            }
        }
    }
    
    @Override
    public void startTurn() {
        super.startTurn();
        this.actionsLeft = 0;
    }
    
    @Override
    public void readFrom(final DataInputStream stream) {
        super.readFrom(stream);
        try {
            this.baseMp = stream.readShort();
            this.baseRage = stream.readShort();
            // Only the low byte of the stored short is kept, sign-extended.
            this.gender = (short)(byte)stream.readShort();
            this.scriptValue = stream.readShort();
            this.growthMp = stream.readShort();
            this.growthRage = stream.readShort();
            this.growthAttack = stream.readShort();
            this.growthDefense = stream.readShort();
            this.growthAgility = stream.readShort();
            this.growthLuck = stream.readShort();
            this.growthSpirit = stream.readShort();
            this.growthHp = stream.readShort();
            final short size = stream.readShort();
            for (int i = 0; i < size; ++i) {
                stream.readShort();
            }
            this.equipped = new short[16];
            for (int i = 0; i < this.equipped.length; ++i) {
                this.equipped[i] = -1;
            }
            final short[] counts = new short[this.equipped.length];
            for (int i = 0; i < counts.length; ++i) {
                counts[i] = 0;
            }
            final int[] skillSizes = new int[stream.readShort()];
            for (int i = 0; i < skillSizes.length; ++i) {
                skillSizes[i] = stream.readShort();
            }
            stream.readUTF();
        }
        catch (final IOException ex) {}
    }
    
    /**
     * Writes the save format that readFullState reads back in the same order. Array lengths and
     * level are single bytes and the stats are 16-bit, so values must fit those widths. An
     * IOException is swallowed.
     */
    public void writeState(final DataOutputStream stream) {
        try {
            stream.writeByte(this.equipped.length);
            for (int i = 0; i < this.equipped.length; ++i) {
                stream.writeShort(this.equipped[i]);
            }
            stream.writeByte(this.statusCodes.length);
            for (int i = 0; i < this.statusCodes.length; ++i) {
                stream.writeShort(this.statusCodes[i]);
            }
            stream.writeByte(this.level);
            stream.writeInt(this.exp);
            stream.writeShort(this.bonusAttack);
            stream.writeShort(this.bonusDefense);
            stream.writeShort(this.bonusAgility);
            stream.writeShort(this.bonusSpirit);
            stream.writeShort(this.bonusLuck);
            stream.writeShort(this.bonusHp);
            stream.writeShort(this.bonusMp);
            stream.writeShort(this.bonusRage);
            stream.writeShort(this.baseHp);
            stream.writeShort(this.baseMp);
            stream.writeShort(this.baseRage);
            stream.writeShort(this.attackPower);
            stream.writeShort(this.defense);
            stream.writeShort(this.agility);
            stream.writeShort(this.luck);
            stream.writeShort(this.spirit);
            stream.writeShort(this.hp);
            stream.writeShort(this.mp);
            stream.writeShort(this.rage);
            stream.writeBoolean(this.active);
        }
        catch (final IOException ex) {}
    }
    
    /**
     * Restores what writeState wrote, field for field in the same order; reordering either side
     * shifts every later field.
     */
    public void readFullState(final DataInputStream stream) throws IOException {
        this.equipped = new short[stream.readByte()];
        for (int i = 0; i < this.equipped.length; ++i) {
            this.equipped[i] = stream.readShort();
        }
        this.statusCodes = new short[stream.readByte()];
        for (int i = 0; i < this.statusCodes.length; ++i) {
            this.statusCodes[i] = stream.readShort();
        }
        this.level = stream.readByte();
        this.growBy(this.level - this.baseLevel);
        this.exp = stream.readInt();
        this.bonusAttack = stream.readShort();
        this.bonusDefense = stream.readShort();
        this.bonusAgility = stream.readShort();
        this.bonusSpirit = stream.readShort();
        this.bonusLuck = stream.readShort();
        this.bonusHp = stream.readShort();
        this.bonusMp = stream.readShort();
        this.bonusRage = stream.readShort();
        this.baseHp = stream.readShort();
        this.baseMp = stream.readShort();
        this.baseRage = stream.readShort();
        this.attackPower = stream.readShort();
        this.defense = stream.readShort();
        this.agility = stream.readShort();
        this.luck = stream.readShort();
        this.spirit = stream.readShort();
        // Stats are refreshed before hp, mp and rage are assigned, so the saved values replace
        // whatever refreshStats and startTurn set for them.
        this.refreshStats();
        this.startTurn();
        this.hp = stream.readShort();
        this.mp = stream.readShort();
        this.rage = stream.readShort();
        // A saved hp of 0 marks the hero dead.
        if (this.hp == 0) {
            super.alive = false;
        }
        this.active = stream.readBoolean();
    }
    
    @Override
    public int selectAction(final boolean auto) {
        if (auto) {
            return 0;
        }
        return DialogUi.runItemInfo(this);
    }
    
    @Override
    public void setAnimation(int animation) {
        // A dead hero always shows animation 6, whatever code was asked for.
        if (!super.alive) {
            animation = 6;
        }
        switch (animation) {
            case 0: {
                this.mainSprite.setState(animation, false, false, true, false, this.screenX, this.screenY);
                // Below a third of maxHp, the idle state switches to 5; with maxHp 300 that means
                // hp under 100.
                if (this.hp < this.maxHp / 3) {
                    this.mainSprite.setState(5, false, false, true, false, this.screenX, this.screenY);
                    break;
                }
                break;
            }
            case 9:
            case 10:
            case 11: {
                this.mainSprite.setState(animation, false, false, true, false, this.mainSprite.posX, this.mainSprite.posY);
                break;
            }
            default: {
                this.mainSprite.setState(animation, false, false, true, false, this.mainSprite.posX, this.mainSprite.posY);
                break;
            }
        }
    }
    
    /**
     * Has three outcomes, each leaving a message in failText for addExp. An already known id
     * changes nothing. A slot holding the skill's groupId is overwritten, upgrading that skill in
     * place. Otherwise the id is appended and statusCodes grows by one; slots set to -1 are not
     * reused.
     */
    public void learnSkill(final int skillId) {
        final Item skill = Database.find(2, skillId);
        if (GameUtil.containsShort((short)skillId, this.statusCodes)) {
            this.failText = new StringBuffer().append("\u5df2\u7ecf\u9886\u609f").append(skill.name).toString();
            return;
        }
        for (int idx = 0; idx < this.statusCodes.length; ++idx) {
            if (this.statusCodes[idx] > -1 && this.statusCodes[idx] == skill.groupId) {
                this.failText = new StringBuffer().append(skill.name).append("\u7b49\u7ea7\u63d0\u5347").toString();
                this.statusCodes[idx] = (short)skillId;
                return;
            }
        }
        this.failText = new StringBuffer().append("\u4e60\u5f97").append(skill.name).toString();
        final short[] grown = new short[this.statusCodes.length + 1];
        GameUtil.arrayCopy(this.statusCodes, 0, grown, 0, this.statusCodes.length);
        grown[this.statusCodes.length] = (short)skillId;
        this.statusCodes = grown;
    }
    
    /**
     * Marks every matching slot -1 instead of removing it, so the array length and the other
     * skills' positions stay the same.
     */
    public void forgetSkill(final int skillId) {
        Database.find(2, skillId);
        for (int idx = 0; idx < this.statusCodes.length; ++idx) {
            if (this.statusCodes[idx] == skillId) {
                this.statusCodes[idx] = -1;
            }
        }
    }
    
    @Override
    public Item selectSkill(final boolean autoPick) {
        final Item[] skills = Database.findAll(2, this.statusCodes, 12582912);
        // autoPick ignores the filtered list and returns skill 0; otherwise the player picks from
        // the skills findAll matched.
        if (autoPick) {
            return Database.find(2, 0);
        }
        return DialogUi.selectItem(skills, this, 2);
    }
    
    @Override
    public Item selectItem(final Group targetGroup, final boolean autoPick) {
        final Item[] candidates = Game.party.getItemsMatching(new int[] { 0, 4, 5 }, true);
        // Offers party items of types 0, 4 and 5. Auto mode picks one at random, but with none
        // available it falls through to the dialog.
        if (autoPick && candidates.length > 0) {
            return candidates[GameUtil.randomRange(0, candidates.length - 1)];
        }
        return DialogUi.selectItem(candidates, this, 1);
    }
    
    /**
     * Item ids 7 to 12 raise base stats permanently before the shared effect; id 11, for example,
     * adds 80 attack and 80 defense. refreshStats then recomputes the derived values.
     */
    public void applyItemEffect(final Party targetParty, final Item item) {
        if (item.itemId == 7) {
            this.baseHp += 100;
        }
        if (item.itemId == 8) {
            this.baseMp += 80;
        }
        if (item.itemId == 9) {
            this.luck += 200;
        }
        if (item.itemId == 10) {
            this.spirit += 200;
        }
        if (item.itemId == 11) {
            this.attackPower += 80;
            this.defense += 80;
        }
        if (item.itemId == 12) {
            this.agility += 30;
        }
        super.applyEffect(targetParty, item);
        this.refreshStats();
    }
    
    public int[] getStats() {
        // The order matters because addExp and equipItem subtract two of these arrays index by
        // index and pass the result to DialogUi.showAttributeDialog. Index 3 is the negated
        // attackRatio * baseZ, and index 7 is baseSpirit divided by 100.
        return new int[] { this.baseY, this.baseX, this.baseZ, -this.attackRatio * this.baseZ, this.maxHp, this.maxMp, this.baseY, this.baseSpirit / 100, this.baseDepth };
    }
    
    public Item getEquipped(final int slot) {
        if (this.equipped[slot] == -1) {
            return null;
        }
        return Database.find(0, this.equipped[slot]);
    }
    
    /**
     * Returns the stat changes (after minus before), or null when canAfford refuses the item,
     * leaving the slot unchanged. Passing null unequips and returns the old item to the party.
     * Otherwise one copy of the new item leaves party stock, and any previous item goes back.
     */
    public int[] equipItem(final int slot, final Item item) {
        final int[] before = this.getStats();
        final short previous = this.equipped[slot];
        if (item == null) {
            if (previous > -1) {
                Game.party.addEquipment(previous, 1);
            }
            this.equipped[slot] = -1;
        }
        else {
            if (!this.canAfford(0, item)) {
                this.equipped[slot] = previous;
                return null;
            }
            this.equipped[slot] = item.itemId;
            Game.party.removeEquipment(item.itemId, 1);
            if (previous > -1) {
                Game.party.addEquipment(previous, 1);
            }
        }
        this.refreshStats();
        final int[] after = this.getStats();
        for (int idx = 0; idx < before.length; ++idx) {
            after[idx] -= before[idx];
        }
        return after;
    }
    
    @Override
    public boolean canAfford(final int type, final Item item) {
        if (item == null) {
            return false;
        }
        if (!super.canAfford(type, item)) {
            return false;
        }
        if (type == 0) {
            if (item.unitClass != 4 && item.unitClass != this.typeId) {
                this.failText = "\u4e0d\u80fd\u4f7f\u7528";
                return false;
            }
        }
        else if (type == 1) {
            for (int k = 0; k < Game.maleBannedIds.length; ++k) {
                if (item.itemId == Game.maleBannedIds[k] && this.gender == 0) {
                    DialogUi.showMessage(Game.graphics, "\u8be5\u836f\u54c1\u4e0d\u53ef\u5bf9\u7537\u6027\u89d2\u8272\u4f7f\u7528", 10, 1);
                    return false;
                }
            }
        }
        if (!super.alive && !item.canRevive) {
            this.failText = "\u89d2\u8272\u5df2\u7ecf\u6b7b\u4ea1";
            return false;
        }
        if (this.level < item.level) {
            this.failText = "\u4f7f\u7528\u7ea7\u522b\u4e0d\u591f";
            return false;
        }
        return true;
    }
    
    /**
     * Returns learned skills whose type is in types, in statusCodes order, skipping forgotten -1
     * slots.
     */
    public Item[] getItemsMatching(final int[] types) {
        final Vector vector = new Vector<Item>();
        for (int i = 0; i < this.statusCodes.length; ++i) {
            if (this.statusCodes[i] > -1) {
                final Item item = Database.find(2, this.statusCodes[i]);
                if (GameUtil.indexOfInt(item.type, types) >= 0) {
                    vector.addElement(item);
                }
            }
        }
        final Item[] result = new Item[vector.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = (Item)vector.elementAt(i);
        }
        return result;
    }
}
