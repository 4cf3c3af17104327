/*
 * Loads sprite animations from binary resources and draws one frame sequence at a time by cutting
 * rectangles out of a shared sheet image. Records come either one per file through the name
 * constructor or from the packed "/b2" resource through loadAll, where a bitmask picks which of
 * the 133 records to parse. Records from loadAll get their image later through loadImage. Each
 * record holds part data, an image path, frame sequences and a rectangle table. draw resolves each
 * sequence entry against the rectangle table and clips to both the rectangle and the screen, and
 * unloadImage and release hand the image back through Game.releaseImage.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation
{
    public int id;
    public int imageGroup;
    public String imagePath;
    public Image image;
    public short imageWidth;
    public short imageHeight;
    public boolean looping;
    /**
     * Four shorts per rectangle (x, y, width, height), so rectangle n starts at index n * 4.
     */
    private short[] frameRects;
    /**
     * One array per sequence with four shorts per piece: rectangle index, flip flags, x offset, y
     * offset.
     */
    private short[][] frameSequences;
    public short[][] partFrames;
    public byte[] partOffsets;
    
    public Animation() {
    }
    
    /**
     * Reads one record from its own file. A name without a leading slash gets "/ani/" prefixed and
     * one with a slash gets "/ani", so "hero" and "/hero" both open "/ani/hero.bin". Unlike
     * readAnimation, this layout has no looping flag between sequences and rectangles, and ".png"
     * is appended to the image name.
     */
    public Animation(final String name, final int group, final boolean withImage) throws Exception {
        final StringBuffer buffer = new StringBuffer();
        if (!name.startsWith("/")) {
            buffer.append("/ani/");
        }
        else {
            buffer.append("/ani");
        }
        buffer.append(name);
        buffer.append(".bin");
        final DataInputStream stream = new DataInputStream(buffer.toString().getClass().getResourceAsStream(buffer.toString()));
        // Sections are read in file order: parts, image name, sequences, rectangles. Reordering
        // these calls misparses the rest of the stream.
        this.readParts(stream);
        final StringBuffer pngBuffer = new StringBuffer();
        pngBuffer.append(stream.readUTF());
        pngBuffer.append(".png");
        this.imageGroup = group;
        this.imagePath = "/ani" + pngBuffer.toString();
        // Without the image, imageWidth and imageHeight stay 0 until loadImage runs, and draw
        // trims every rectangle against them.
        if (withImage) {
            this.image = Game.loadImage(this.imagePath, this.imageGroup);
            this.imageWidth = (short)this.image.getWidth();
            this.imageHeight = (short)this.image.getHeight();
        }
        this.readSequences(stream);
        this.readRects(stream);
        stream.close();
    }
    
    /**
     * Each record is preceded by its byte size so unwanted ones can be skipped. Bit i % 64 of
     * flags[i / 64] selects record i, so index 70 tests bit 6 of flags[1], and flags needs at
     * least three entries. Unselected slots stay null, and imageGroup keeps its default because
     * readAnimation does not set it.
     */
    public static Animation[] loadAll(final long[] flags) throws Exception {
        final Animation[] anims = new Animation[133];
        final DataInputStream stream = new DataInputStream("/b2".getClass().getResourceAsStream("/b2"));
        for (int i = 0; i < 133; ++i) {
            final long mask = flags[i / 64];
            final int bit = i % 64;
            final short size = stream.readShort();
            if ((1L << bit & mask) != 0x0L) {
                anims[i] = new Animation();
                anims[i].id = i;
                // readAnimation does not use size, so a selected record must parse to exactly size
                // bytes for the next size prefix to line up.
                anims[i].readAnimation(stream);
            }
            else {
                stream.skipBytes(size);
            }
        }
        stream.close();
        return anims;
    }
    
    public void readRects(final DataInputStream stream) throws Exception {
        // The count and each coordinate are stored as ints and narrowed to short.
        final int count = stream.readInt();
        this.frameRects = new short[count * 4];
        for (int i = 0; i < count; ++i) {
            this.frameRects[i * 4] = (short)stream.readInt();
            this.frameRects[i * 4 + 1] = (short)stream.readInt();
            this.frameRects[i * 4 + 2] = (short)stream.readInt();
            this.frameRects[i * 4 + 3] = (short)stream.readInt();
        }
    }
    
    public void readSequences(final DataInputStream stream) throws Exception {
        final int count = stream.readUnsignedByte();
        this.frameSequences = new short[count][];
        for (int i = 0; i < count; ++i) {
            // Two header bytes per sequence are skipped before its piece count.
            stream.skipBytes(2);
            final int frames = stream.readUnsignedByte();
            this.frameSequences[i] = new short[frames * 4];
            for (int j = 0; j < frames * 4; ++j) {
                // Each value is stored unsigned but cast to short, so values above 32767 come back
                // negative. draw masks the index and flags back to unsigned but uses the offsets
                // as signed values.
                this.frameSequences[i][j] = (short)stream.readUnsignedShort();
            }
        }
    }
    
    public void readParts(final DataInputStream stream) throws Exception {
        final int count = stream.readUnsignedByte();
        this.partFrames = new short[count][];
        this.partOffsets = new byte[count * 2];
        for (int i = 0; i < count; ++i) {
            // One byte per part is skipped before its frame count.
            stream.skipBytes(1);
            final int partFrameCount = stream.readUnsignedByte();
            this.partFrames[i] = new short[partFrameCount];
            for (int j = 0; j < partFrameCount; ++j) {
                // Frame values are little-endian: bytes 0x34 then 0x12 give 0x1234.
                final int lowByte = stream.readUnsignedByte();
                final int highByte = stream.readUnsignedByte();
                this.partFrames[i][j] = (short)((highByte << 8) + lowByte);
            }
            // Only the high byte of each 16-bit value is kept, as a signed byte: 0x0500 gives 5
            // and 0xFB00 gives -5.
            this.partOffsets[i * 2] = (byte)(stream.readShort() >> 8);
            this.partOffsets[i * 2 + 1] = (byte)(stream.readShort() >> 8);
        }
    }
    
    /**
     * This is the packed-record layout read by loadAll. Unlike the file layout, the image path
     * gets no ".png" appended, and a looping flag sits between sequences and rectangles.
     */
    public void readAnimation(final DataInputStream stream) throws Exception {
        this.readParts(stream);
        this.imagePath = stream.readUTF();
        this.imagePath = "/ani" + this.imagePath;
        this.readSequences(stream);
        this.looping = stream.readBoolean();
        this.readRects(stream);
    }
    
    /**
     * Must run before draw for records from loadAll, since draw trims each rectangle to imageWidth
     * and imageHeight.
     */
    public void loadImage() {
        this.image = Game.loadImage(this.imagePath, this.imageGroup);
        this.imageWidth = (short)this.image.getWidth();
        this.imageHeight = (short)this.image.getHeight();
    }
    
    public void unloadImage() {
        Game.releaseImage(this.imagePath, this.imageGroup);
        this.image = null;
    }
    
    /**
     * Drops the image through unloadImage and clears every parsed table, so draw cannot be used on
     * this object afterwards.
     */
    public void release() {
        this.unloadImage();
        this.imagePath = null;
        this.frameRects = null;
        if (this.frameSequences != null) {
            for (int i = 0; i < this.frameSequences.length; ++i) {
                this.frameSequences[i] = null;
            }
            this.frameSequences = null;
        }
        if (this.partFrames != null) {
            for (int i = 0; i < this.partFrames.length; ++i) {
                this.partFrames[i] = null;
            }
            this.partFrames = null;
        }
        this.partOffsets = null;
    }
    
    /**
     * Draws every piece of one sequence. Each piece's rectangle is trimmed to the sheet and
     * positioned from (x, y) plus the piece's offset. It is then drawn by setting a clip around
     * the rectangle and drawing the whole sheet shifted so the rectangle lands inside that clip.
     */
    public void draw(final Graphics graphics, final int x, final int y, final boolean flipX, final boolean flipY, final int sequence) {
        final short[] seq = this.frameSequences[sequence];
        for (int index = 0; index < seq.length; index += 4) {
            final int rectBase = (seq[index] & 0xFFFF) << 2;
            final int flags = seq[index + 1] & 0xFFFF;
            short rx = this.frameRects[rectBase];
            short ry = this.frameRects[rectBase + 1];
            short rw = this.frameRects[rectBase + 2];
            short rh = this.frameRects[rectBase + 3];
            // Trims rectangles that run off the sheet; a piece left with no area is skipped.
            if (rx + rw > this.imageWidth) {
                rw = (short)(this.imageWidth - rx);
            }
            if (ry + rh > this.imageHeight) {
                rh = (short)(this.imageHeight - ry);
            }
            if (rw <= 0 || rh <= 0) {
                continue;
            }
            // Per-piece flip bits (bit 0 horizontal, bit 1 vertical) are XORed with the caller's
            // flips, so a piece already mirrored in data is shown unmirrored when the whole sprite
            // is flipped.
            final boolean fx = flipX ^ (flags & 0x1) != 0x0;
            final boolean fy = flipY ^ (flags & 0x2) != 0x0;
            int drawX;
            // A flipped sprite mirrors offsets around (x, y). The piece's own resulting flip then
            // decides whether its width is subtracted, so the piece extends leftward from the
            // anchor.
            if (flipX) {
                drawX = x - seq[index + 2];
            }
            else {
                drawX = x + seq[index + 2];
            }
            int drawY;
            if (flipY) {
                drawY = y - seq[index + 3];
            }
            else {
                drawY = y + seq[index + 3];
            }
            if (fx) {
                drawX -= rw;
            }
            if (fy) {
                drawY -= rh;
            }
            int clipX = drawX;
            int clipY = drawY;
            int clipWidth = rw;
            int clipHeight = rh;
            final int transform = Screen.combineFlags(fx, fy);
            // Pieces entirely off the left or right edge are skipped. Vertical clipping keeps only
            // rows between Screen.clipTop and Screen.canvasHeight.
            if (clipX + clipWidth < 0 || clipX >= Screen.screenWidth) {
                continue;
            }
            if (clipY < Screen.clipTop) {
                clipHeight += clipY - Screen.clipTop;
                clipY = Screen.clipTop;
            }
            if (clipY + clipHeight > Screen.canvasHeight) {
                clipHeight = Screen.canvasHeight - clipY;
            }
            if (clipX < 0) {
                clipWidth += clipX;
                clipX = 0;
            }
            if (clipX + clipWidth > Screen.screenWidth) {
                clipWidth = Screen.screenWidth - clipX;
            }
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
            // The sheet is drawn whole, so its origin is shifted back by the rectangle's position
            // in the sheet as drawn. When mirrored, the rectangle sits at imageWidth - rx - rw:
            // width 100, rx 10 and rw 20 put it at 70, giving dstX = drawX - 70 instead of drawX -
            // 10.
            final int dstX = drawX - (fx ? (this.imageWidth - rx - rw) : rx);
            final int dstY = drawY - (fy ? (this.imageHeight - ry - rh) : ry);
            if (transform == 0) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                graphics.drawImage(this.image, dstX, dstY, 20);
            }
            else {
                graphics.drawRegion(this.image, 0, 0, this.imageWidth, this.imageHeight, transform, dstX, dstY, 0);
            }
        }
        // Restores a full-screen clip so later drawing is not confined to the last piece's
        // rectangle.
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.clipRect(0, 0, Screen.screenWidth, Screen.screenHeight);
    }
}
