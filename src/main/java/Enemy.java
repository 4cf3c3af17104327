/*
 * Battle unit for enemies that extends the shared record with gold, drop tables and per-skill use
 * chances. It scales attack and defense tenfold when bit 0x40 of Config.battleFlags is set. In
 * battle, selectAction rolls through the skill chances and stores the pick in chosenSkillId, which
 * selectSkill then resolves through Database. Once hp has reached zero, onAction hides the main
 * sprite and plays animation 1. If the party was the targeted side, it also has the party grant
 * rewards.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class Enemy extends BattleUnit
{
    public short chosenSkillId;
    public int gold;
    public short dropRate;
    public short[] dropItemIds;
    public short[] dropEquipmentIds;
    public short[] dropItemChances;
    public short[] dropEquipmentChances;
    public short[] skillChances;
    
    {
        this.chosenSkillId = 0;
    }
    
    public Enemy() {
    }
    
    /**
     * Builds a fresh enemy from a template through super(other) and GameUtil.copyShorts.
     * chosenSkillId is not copied and starts at 0 from the instance initializer.
     */
    public Enemy(final Enemy other) {
        super(other);
        this.gold = other.gold;
        this.dropRate = other.dropRate;
        this.dropItemIds = GameUtil.copyShorts(other.dropItemIds);
        this.dropItemChances = GameUtil.copyShorts(other.dropItemChances);
        this.dropEquipmentIds = GameUtil.copyShorts(other.dropEquipmentIds);
        this.dropEquipmentChances = GameUtil.copyShorts(other.dropEquipmentChances);
        this.skillChances = GameUtil.copyShorts(other.skillChances);
    }
    
    @Override
    public void onAction(final Group source, final Group target, final BattleUnit actor) {
        // Only reacts once hp is at or below zero; a living enemy does nothing here.
        if (this.hp > 0) {
            return;
        }
        this.mainSprite.setVisible(false);
        this.playAnimation(1);
        if (target == Game.party) {
            // Rewards are credited to the acting hero when the finishing blow came from one; any
            // other actor passes null.
            if (actor instanceof Hero) {
                Game.party.grantRewards(this, (Hero)actor);
            }
            else {
                Game.party.grantRewards(this, null);
            }
        }
    }
    
    @Override
    public void readFrom(final DataInputStream stream) {
        super.readFrom(stream);
        // Runs after super.readFrom, so the values from the base record are what get multiplied.
        if ((Config.battleFlags & 0x40) != 0x0) {
            this.defense *= 10;
            this.attackPower *= 10;
        }
        // MP and rage are not in the enemy record. MP is level * 20 + 140, so level 5 gets 240,
        // and rage is fixed at 100.
        this.baseMp = this.level * 20 + 140;
        this.baseRage = 100;
        // Each list is a short count followed by that many shorts, and the three trailing shorts
        // are read only to advance the stream. An IOException is swallowed, leaving fields read so
        // far in place and the rest at their defaults.
        try {
            this.gold = stream.readShort();
            this.dropRate = stream.readShort();
            this.dropItemIds = new short[stream.readShort()];
            for (int i = 0; i < this.dropItemIds.length; ++i) {
                this.dropItemIds[i] = stream.readShort();
            }
            this.dropItemChances = new short[stream.readShort()];
            for (int i = 0; i < this.dropItemChances.length; ++i) {
                this.dropItemChances[i] = stream.readShort();
            }
            this.dropEquipmentIds = new short[stream.readShort()];
            for (int i = 0; i < this.dropEquipmentIds.length; ++i) {
                this.dropEquipmentIds[i] = stream.readShort();
            }
            this.dropEquipmentChances = new short[stream.readShort()];
            for (int i = 0; i < this.dropEquipmentChances.length; ++i) {
                this.dropEquipmentChances[i] = stream.readShort();
            }
            this.skillChances = new short[stream.readShort()];
            for (int i = 0; i < this.skillChances.length; ++i) {
                this.skillChances[i] = stream.readShort();
            }
            stream.readShort();
            stream.readShort();
            stream.readShort();
        }
        catch (final IOException ex) {}
    }
    
    @Override
    public void restoreStats() {
        super.restoreStats();
        // Enemies start full: hp, mp and rage are set to their maxima after the base restore.
        this.hp = this.maxHp;
        this.mp = this.maxMp;
        this.rage = this.maxRage;
    }
    
    @Override
    public int selectAction(final boolean auto) {
        if (auto) {
            if (this.skillChances.length > 0) {
                for (int i = 0; i < this.skillChances.length; ++i) {
                    // A confused enemy returns 0 before any roll, but only when it has at least
                    // one skill chance.
                    if (this.confuseTurns > 0) {
                        return 0;
                    }
                    if (GameUtil.randomBelow(99) < this.skillChances[i] || (Config.battleFlags & 0x40) != 0x0) {
                        final Item skill = Database.find(2, this.statusCodes[i]);
                        // A skill that passes its roll but cannot be afforded is passed over and
                        // the next one is tried.
                        if (this.canAfford(2, skill)) {
                            this.chosenSkillId = this.statusCodes[i];
                            return 2;
                        }
                    }
                }
            }
            return 0;
        }
        return 0;
    }
    
    @Override
    public void setAnimation(final int animation) {
        switch (animation) {
            default: {
                this.mainSprite.setState(animation, false, false, false, false, this.mainSprite.posX, this.mainSprite.posY);
                break;
            }
            case 0: {
                this.mainSprite.setState(animation, false, false, true, false, this.screenX, this.screenY);
                break;
            }
            case 2: {
                this.mainSprite.setState(animation, true, false, false, false, this.screenX, this.screenY);
                break;
            }
            case 4:
            case 8: {
                this.mainSprite.setState(0, true, false, false, false, this.mainSprite.posX, this.mainSprite.posY);
                break;
            }
            case 5: {
                this.setAnimation(0);
                break;
            }
            case 7: {
                this.mainSprite.setState(3, false, false, true, false, this.screenX, this.screenY);
                break;
            }
            case 9:
            case 10: {
                if (Game.party.members[0].typeId != 0) {
                    this.mainSprite.setState(9, false, false, false, false, this.mainSprite.posX, this.mainSprite.posY);
                    break;
                }
                this.mainSprite.setState(11, false, false, false, false, this.mainSprite.posX, this.mainSprite.posY);
                break;
            }
        }
    }
    
    @Override
    public Item selectSkill(final boolean auto) {
        return Database.find(2, this.chosenSkillId);
    }
    
    @Override
    public Item selectItem(final Group targetGroup, final boolean autoPick) {
        return null;
    }
}
