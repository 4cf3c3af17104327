/*
 * Loads one map entry from the /b0 resource into a set of Layer objects and paints it. When cached
 * is set, paint draws type 2 layers through a static off-screen buffer slightly larger than the
 * view, which wraps around on both axes so that scrolling redraws only newly exposed tile columns
 * and rows. paintLayers instead asks each layer to draw itself. Call loadFromResource, then
 * prepare before painting; setScroll moves the view, tick advances the layers, and release or
 * destroy drop the buffer shared by all instances.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileLayer {

    public byte flags;
    public int backgroundColor;
    public int tileWidth;
    public int tileHeight;
    public int columns;
    public int rows;

    public int layerCount;
    public Layer[] layers;
    /**
     * The layer of type 3.
     */
    public Layer mapLayer;

    /**
     * Size of the painted screen area in pixels; viewX and viewY are the map position of its
     * top-left corner, in pixels.
     */
    public int viewWidth;
    public int viewHeight;
    public int viewX;
    public int viewY;

    /**
     * When set, the whole cached buffer is redrawn on the next paint.
     */
    public boolean dirty = true;
    /**
     * Only when this is set does prepare allocate the buffer and paint draw anything.
     */
    public boolean cached = false;
    public int frameCount = 0;

    /**
     * Static, so one buffer serves every TileLayer. It is a grid of tiles addressed modulo
     * bufferWidth and bufferHeight.
     */
    private static Image buffer;
    private static Graphics bufferGraphics;
    private int bufferWidth;
    private int bufferHeight;
    /**
     * Tile range currently drawn in the buffer; paintTiled compares it with the new range to find
     * what to redraw.
     */
    private int lastStartCol;
    private int lastStartRow;
    private int lastEndCol;
    private int lastEndRow;

    private TileLayer(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * The resource starts with a byte entry count and one short size per entry, and entries before
     * index are skipped by the sum of their sizes. Example: sizes 120, 80, 200 and index 2 skip
     * 200 bytes. Any exception is logged, and the partly filled layer is still returned.
     */
    public static TileLayer loadFromResource(int index, int viewWidth, int viewHeight) {
        TileLayer layer = new TileLayer(viewWidth, viewHeight);

        try {
            String path = "/b0";
            DialogUi.drawLoadingProgress(71);
            DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
            DialogUi.drawLoadingProgress(72);
            int entryCount = stream.readByte();
            DialogUi.drawLoadingProgress(73);
            int[] sizes = new int[entryCount];

            int i;
            for (i = 0; i < entryCount; ++i) {
                sizes[i] = stream.readShort();
            }

            // Skip the entries stored before the requested one
            if (index > 0) {
                int offset = 0;

                for (i = 0; i < index; ++i) {
                    offset += sizes[i];
                }

                stream.skipBytes(offset);
            }

            layer.flags = stream.readByte();
            layer.backgroundColor = stream.readInt();
            // The stored colour is read to keep the stream in position, then the field is set to
            // 0.
            layer.backgroundColor = 0;
            layer.tileWidth = stream.readByte();
            layer.tileHeight = stream.readByte();
            layer.columns = stream.readByte();
            layer.rows = stream.readByte();
            layer.layerCount = stream.readShort();
            layer.layers = new Layer[layer.layerCount];
            for (i = 0; i < layer.layerCount; ++i) {
                layer.layers[i] = new Layer(layer);
                layer.layers[i].readFrom(stream);
                // If several layers have type 3, the last one read becomes mapLayer.
                if (layer.layers[i].type == 3) {
                    layer.mapLayer = layer.layers[i];
                }
            }

            stream.close();
            stream = null;
            DialogUi.drawLoadingProgress(73);
        } catch (Exception e) {
            Game.logError("loadBackground", e);
        }
        return layer;
    }

    /**
     * Buffer size is the view plus two tiles minus one pixel, rounded down to whole tiles: a view
     * of 176 with tile 16 gives (176+31)/16 = 12 tiles, or 192 pixels. The buffer is created only
     * when none exists yet, and dirty forces a full redraw on the next paint.
     */
    public void prepare() {
        if (this.cached) {
            this.dirty = true;
            this.bufferWidth = (this.viewWidth + (this.tileWidth << 1) - 1) / this.tileWidth * this.tileWidth;
            this.bufferHeight = (this.viewHeight + (this.tileHeight << 1) - 1) / this.tileHeight * this.tileHeight;
            if (buffer == null) {
                buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
                if (bufferGraphics == null) {
                    bufferGraphics = buffer.getGraphics();
                }
            }
        }

        for (int i = 0; i < this.layerCount; ++i) {
            this.layers[i].prepare();
        }
    }

    /**
     * Drops the shared buffer; prepare must run again before a cached paint.
     */
    public void release() {
        bufferGraphics = null;
        buffer = null;
        for (int i = 0; i < this.layerCount; ++i) {
            this.layers[i].release();
        }
    }

    public void destroy() {
        for (int i = 0; i < this.layerCount; ++i) {
            this.layers[i].destroy();
            this.layers[i] = null;
        }
        this.layers = null;
        this.mapLayer = null;
        bufferGraphics = null;
        buffer = null;
    }

    public void tick() {
        for (int i = 0; i < this.layerCount; ++i) {
            this.layers[i].tick();
        }
        ++this.frameCount;
    }

    /**
     * A move of more than one tile on either axis marks a full redraw; smaller moves leave
     * paintTiled to draw just the newly exposed edge. Example with 16-pixel tiles: viewX going
     * from 10 to 30 moves 20 and sets dirty.
     */
    public void setScroll(int x, int y) {
        if (Math.abs(x - this.viewX) > this.tileWidth) {
            this.dirty = true;
        }

        if (Math.abs(y - this.viewY) > this.tileHeight) {
            this.dirty = true;
        }

        this.viewX = x;
        this.viewY = y;
    }


    /**
     * Swaps a reversed range, returns if the range starts past the last layer, and clamps its end.
     * Each layer then draws itself at the current scroll.
     */
    public void paintLayers(Graphics g, int from, int to) {
        int i;
        if (to < from) {
            i = from;
            from = to;
            to = i;
        }
        if (from >= this.layerCount) {
            return;
        }
        if (to >= this.layerCount) {
            to = this.layerCount - 1;
        }
        for (i = from; i <= to; ++i) {
            this.layers[i].draw(g, this.viewX, this.viewY);
        }
    }

    /**
     * Range handling matches paintLayers, but nothing is drawn unless cached is set.
     */
    public void paint(Graphics g, int from, int to) {
        int swap;
        if (to < from) {
            swap = from;
            from = to;
            to = swap;
        }

        if (from < this.layerCount) {
            if (this.cached) {
                if (to >= this.layerCount) {
                    to = this.layerCount - 1;
                }
                this.paintTiled(g, from, to, this.viewX, this.viewY);
            }
        }
    }

    /**
     * Updates the wrapping tile buffer for the visible area and copies it to the screen.
     */
    private void paintTiled(Graphics g, int from, int to, int x, int y) {
        // Visible tile range; endCol and endRow include the partly visible tile at the right and
        // bottom edges.
        int startCol = x / this.tileWidth;
        int startRow = y / this.tileHeight;
        int endCol = (x + this.viewWidth) / this.tileWidth;
        int endRow = (y + this.viewHeight) / this.tileHeight;
        int rangeStart;
        int rangeEnd;
        if (this.dirty) {
            this.dirty = false;
            this.renderBufferTiles(from, to, startCol, startRow, endCol, endRow);
            this.lastStartCol = startCol;
            this.lastStartRow = startRow;
            this.lastEndCol = endCol;
            this.lastEndRow = endRow;
        } else {
            // If the range moved left, the new columns run from startCol to lastStartCol-1;
            // otherwise from lastEndCol+1 to endCol. Example: view 176, tile 16, x from 32 to 48
            // turns columns 2..13 into 3..14, so only column 14 is drawn. Columns are done first,
            // and the row pass then uses the new column range.
            if (this.lastStartCol != startCol || this.lastEndCol != endCol) {
                if (this.lastStartCol >= startCol && this.lastEndCol >= endCol) {
                    rangeStart = startCol;
                    rangeEnd = this.lastStartCol - 1;
                } else {
                    rangeStart = this.lastEndCol + 1;
                    rangeEnd = endCol;
                }

                this.renderBufferTiles(from, to, rangeStart, startRow, rangeEnd, endRow);
                this.lastStartCol = startCol;
                this.lastEndCol = endCol;
            }

            if (this.lastStartRow != startRow || this.lastEndRow != endRow) {
                if (this.lastStartRow >= startRow && this.lastEndRow >= endRow) {
                    rangeStart = startRow;
                    rangeEnd = this.lastStartRow - 1;
                } else {
                    rangeStart = this.lastEndRow + 1;
                    rangeEnd = endRow;
                }

                this.renderBufferTiles(from, to, startCol, rangeStart, endCol, rangeEnd);
                this.lastStartRow = startRow;
                this.lastEndRow = endRow;
            }
        }

        // Where wrapX > srcX, the visible span is contiguous in the buffer; otherwise it is split
        // at the buffer edge. Example: bufferWidth 192, x 100, view 176 give srcX 100 and wrapX
        // 84, so buffer 100..191 goes to screen 0..91 and buffer 0..83 to screen 92..175. Wrapping
        // on both axes needs four pieces.
        int srcX = x % this.bufferWidth;
        int srcY = y % this.bufferHeight;
        int wrapX = (x + this.viewWidth) % this.bufferWidth;
        int wrapY = (y + this.viewHeight) % this.bufferHeight;
        g.setClip(0, 0, this.viewWidth, this.viewHeight);
        g.clipRect(0, 0, this.viewWidth, this.viewHeight);
        if (wrapX > srcX) {
            if (wrapY > srcY) {
                this.drawBufferPart(g, srcX, srcY, this.viewWidth, this.viewHeight, 0, 0);
            } else {
                this.drawBufferPart(g, srcX, srcY, this.viewWidth, this.viewHeight - wrapY, 0, 0);
                this.drawBufferPart(g, srcX, 0, this.viewWidth, wrapY, 0, this.viewHeight - wrapY);
            }
        } else if (wrapY > srcY) {
            this.drawBufferPart(g, srcX, srcY, this.viewWidth - wrapX, this.viewHeight, 0, 0);
            this.drawBufferPart(g, 0, srcY, wrapX, this.viewHeight, this.viewWidth - wrapX, 0);
        } else {
            this.drawBufferPart(g, srcX, srcY, this.viewWidth - wrapX, this.viewHeight - wrapY, 0, 0);
            this.drawBufferPart(g, srcX, 0, this.viewWidth - wrapX, wrapY, 0, this.viewHeight - wrapY);
            this.drawBufferPart(g, 0, srcY, wrapX, this.viewHeight - wrapY, this.viewWidth - wrapX, 0);
            this.drawBufferPart(g, 0, 0, wrapX, wrapY, this.viewWidth - wrapX, this.viewHeight - wrapY);
        }

    }

    /**
     * Places the whole buffer on g so that buffer point (srcX, srcY) lands at (destX, destY).
     */
    private void drawBufferPart(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY) {
        bufferGraphics.setClip(destX, destY, width, height);
        bufferGraphics.clipRect(destX, destY, width, height);
        g.drawImage(buffer, destX - srcX, destY - srcY, 0);
    }

    /**
     * Draws the given tile range of every type 2 layer into the buffer, at positions wrapped
     * modulo its size; tiles outside the map are skipped. In a tile value, -1 is empty, bits 14
     * and 13 give the flags passed to Screen.combineFlags, and the low 12 bits give the tileset
     * index.
     */
    private void renderBufferTiles(int from, int to, int startCol, int startRow, int endCol, int endRow) {
        int firstX = startCol * this.tileWidth % this.bufferWidth;

        for (int layer = from; layer <= to; ++layer) {
            if (this.layers[layer].type == 2) {
                for (int row = startRow; row <= endRow; ++row) {
                    if (row < this.rows) {
                        int destX = firstX;
                        int destY = row * this.tileHeight % this.bufferHeight;
                        if (destY >= this.bufferHeight) {
                            destY -= this.bufferHeight;
                        }

                        for (int col = startCol; col <= endCol; ++col) {
                            if (col < this.columns) {
                                short tile = this.layers[layer].tiles[row * this.columns + col];
                                if (tile != -1) {
                                    int transform = Screen.combineFlags((tile & 16384) != 0, (tile & 8192) != 0);
                                    short tileIndex = (short) (tile & 4095);
                                    // The tileset is read row by row: a 128-pixel-wide image with
                                    // 16-pixel tiles holds 8 per row, so index 19 comes from x 48,
                                    // y 32.
                                    int tilesPerRow = this.layers[layer].image.getWidth() / this.tileWidth;
                                    int srcX = tileIndex % tilesPerRow * this.tileWidth;
                                    int srcY = tileIndex / tilesPerRow * this.tileHeight;
                                    // With no transform, the whole tileset image is drawn at an
                                    // offset and clipped to this one cell; anchor 20 is TOP|LEFT.
                                    bufferGraphics.setClip(destX, destY, this.tileWidth, this.tileHeight);
                                    bufferGraphics.clipRect(destX, destY, this.tileWidth, this.tileHeight);
                                    if (transform == 0) {
                                        bufferGraphics.drawImage(this.layers[layer].image, destX - srcX, destY - srcY, 20);
                                    } else {
                                        bufferGraphics.drawRegion(this.layers[layer].image, srcX, srcY, this.tileWidth, this.tileHeight, transform, destX, destY, 0);
                                    }
                                }

                                destX += this.tileWidth;
                                if (destX >= this.bufferWidth) {
                                    destX -= this.bufferWidth;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
