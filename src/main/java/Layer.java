import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One layer of a TileLayer, read from its /b0 entry. Type 2 holds tile words drawn from a tileset
 * image, type 3 the collision codes that Sprite reads; other types hold nothing and draw nothing.
 */
public class Layer {

    public TileLayer owner;
    public int type;
    /**
     * Type 2: one word per cell, row by row. -1 is empty, bit 14 flips X, bit 13 flips Y and the
     * low 12 bits index the tileset image, tiles counted left to right, then top to bottom.
     */
    public short[] tiles;
    /**
     * Type 3: one collision code per cell, row by row.
     */
    public byte[] tileCodes;
    public String imagePath;
    public Image image;

    public Layer(TileLayer owner) {
        this.owner = owner;
    }

    /**
     * Type 2 stores the image path, the indexes of the cells that hold a tile and their words in
     * the nine-bit packing of GameUtil.decodeBits; type 3 stores one byte per cell.
     */
    public void readFrom(DataInputStream stream) throws Exception {
        int cellCount = this.owner.columns * this.owner.rows;
        this.type = stream.readByte();
        if (this.type == 2) {
            this.imagePath = stream.readUTF();
            short[] cells = new short[stream.readShort()];
            for (int i = 0; i < cells.length; ++i) {
                cells[i] = stream.readShort();
            }
            byte[] packed = new byte[stream.readShort()];
            stream.readFully(packed);
            this.tiles = GameUtil.remapValues(cells, packed, cellCount);
        } else if (this.type == 3) {
            this.tileCodes = new byte[cellCount];
            stream.readFully(this.tileCodes);
        }
    }

    public void prepare() {
        if (this.type == 2) {
            this.image = Game.loadImage(this.imagePath, 0);
        }
    }

    public void release() {
        if (this.type == 2) {
            Game.releaseImage(this.imagePath, 0);
        }
        this.image = null;
    }

    public void destroy() {
        this.release();
        this.tiles = null;
        this.tileCodes = null;
        this.imagePath = null;
        this.owner = null;
    }

    /**
     * Tiles do not animate, so there is nothing to advance.
     */
    public void tick() {
    }

    /**
     * Draws the visible tiles straight to g, with the view's top-left corner at map point (viewX,
     * viewY).
     */
    public void draw(Graphics g, int viewX, int viewY) {
        if (this.type != 2) {
            return;
        }
        int tileWidth = this.owner.tileWidth;
        int tileHeight = this.owner.tileHeight;
        int tilesPerRow = this.image.getWidth() / tileWidth;
        int endCol = (viewX + this.owner.viewWidth) / tileWidth;
        int endRow = (viewY + this.owner.viewHeight) / tileHeight;
        for (int row = viewY / tileHeight; row <= endRow; ++row) {
            if (row < this.owner.rows) {
                for (int col = viewX / tileWidth; col <= endCol; ++col) {
                    if (col < this.owner.columns) {
                        short tile = this.tiles[row * this.owner.columns + col];
                        if (tile != -1) {
                            int transform = Screen.combineFlags((tile & 16384) != 0, (tile & 8192) != 0);
                            int tileIndex = tile & 4095;
                            g.drawRegion(this.image, tileIndex % tilesPerRow * tileWidth, tileIndex / tilesPerRow * tileHeight,
                                    tileWidth, tileHeight, transform, col * tileWidth - viewX, row * tileHeight - viewY, 20);
                        }
                    }
                }
            }
        }
    }
}
