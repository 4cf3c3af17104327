/*
 * The enemy side of one battle. The resource /group holds a big-endian short count and then the
 * group records Group.readFrom reads (id, count, that many enemy ids); load reads record n, the
 * n-th from 0, and sizes units for its enemies, which Config then fills with Enemy copies. The
 * enemy side always plays automatically, so findUnit takes the first free unit.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class LevelLoader extends Group {
    private int groupIndex;

    public LevelLoader(final int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public void load() {
        try {
            final DataInputStream stream = new DataInputStream("/group".getClass().getResourceAsStream("/group"));
            stream.readShort();
            for (int i = 0; i <= this.groupIndex; ++i) {
                this.readFrom(stream);
            }
            stream.close();
        }
        catch (IOException ex) {}
        this.units = new BattleUnit[this.unitCount];
    }

    public BattleUnit findUnit(final int action) {
        return this.findFreeUnit(action);
    }
}
