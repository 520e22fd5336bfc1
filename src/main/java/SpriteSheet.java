/*
 * Loads sprite frames from a packed .lmb stream or a single image resource and draws them by frame
 * index. readFrames picks a storage form from a format byte. 8-bit indexed pixels and encoded
 * image data become Images at load time. 4-bit and 2-bit packed pixels stay as bytes and are
 * expanded through a per-sheet palette into a shared scratch buffer on every draw. Every indexed
 * colour passes through one fixed 256-entry palette.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    /**
     * Index is r*32 + g*4 + b, e.g. 255 is (7, 7, 3), opaque white 0xFFFFFFFF, and 192 is (6, 0,
     * 0), the transparent entry.
     */
    private static final int[] palette = new int[256];
    /**
     * One decode buffer for all sheets; it only grows, to the largest frame any packed sheet has
     * loaded.
     */
    private static int[] scratch;
    private int format;
    public int frameCount;
    private Image[] images = null;
    private byte[][] packedPixels = null;
    private short[] widths = null;
    private short[] heights = null;
    private int[] indexedPalette = null;
    private int[] rawPalette = null;

    // 8-8-4 level RGB palette; the entry for (6, 0, 0) is fully transparent
    static {
        int index = 0;
        for (int r = 0; r < 8; r++)
            for (int g = 0; g < 8; g++)
                for (int b = 0; b < 4; b++)
                    palette[index++] = r == 6 && g == 0 && b == 0 ? 0
                            : 0xFF000000 | (r * 255 / 7) << 16 | (g * 255 / 7) << 8 | b * 255 / 3;
    }

    private static void ensureScratch(int size) {
        if (scratch == null || size > scratch.length) {
            scratch = new int[size];
        }
    }

    /**
     * A .lmb name is parsed as frames; any other name loads that image resource as a single format
     * 4 frame. Any failure is rethrown as a new Exception naming the file.
     */
    public SpriteSheet(String name) throws Exception {
        try {
            if (name.endsWith(".lmb")) {
                DataInputStream stream = FrameTimer.openStream(name);
                readFrames(stream, null);
                stream.close();
            } else {
                format = 4;
                frameCount = 1;
                images = new Image[1];
                images[0] = Image.createImage("/" + name);
                widths = new short[1];
                widths[0] = (short) images[0].getWidth();
                heights = new short[1];
                heights[0] = (short) images[0].getHeight();
            }
        } catch (Exception e) {
            throw new Exception("Error loading: " + name);
        }
    }

    public SpriteSheet(DataInputStream stream) throws Exception {
        readFrames(stream, null);
    }

    /**
     * Stream layout is a format byte, a frame count short, then a per-format block. When loadMask
     * is given, frames whose entry is false are skipped in the stream and their image or pixel
     * slot stays null.
     */
    private void readFrames(DataInputStream stream, boolean[] loadMask) throws Exception {
        format = stream.readByte();
        frameCount = stream.readShort();
        widths = new short[frameCount];
        heights = new short[frameCount];

        switch (format) {
            // Format 1 stores all sizes first, then width*height bytes per frame, each byte an
            // index into the fixed palette.
            case 1 -> {
                int i;
                for (i = 0; i < frameCount; i++) {
                    widths[i] = stream.readShort();
                    heights[i] = stream.readShort();
                }
                images = new Image[frameCount];
                for (i = 0; i < frameCount; i++) {
                    if (loadMask != null && !loadMask[i]) {
                        stream.skip(widths[i] * heights[i]);
                    } else {
                        byte[] data = new byte[widths[i] * heights[i]];
                        int[] pixels = new int[data.length];
                        stream.readFully(data);
                        int j = data.length;
                        while (--j >= 0)
                            pixels[j] = palette[data[j] & 0xFF];
                        images[i] = Image.createRGBImage(pixels, widths[i], heights[i], true);
                    }
                }
            }
            case 2, 3 -> {
                // 4bpp (format 2) / 2bpp (format 3) indexed formats
                byte[] paletteData = new byte[format == 2 ? 16 : 4];
                // The sheet's palette bytes are indexes into the fixed palette, giving 16 or 4
                // ARGB colours.
                rawPalette = new int[paletteData.length];
                stream.readFully(paletteData);
                int i = rawPalette.length;
                while (--i >= 0)
                    rawPalette[i] = palette[paletteData[i] & 0xFF];
                buildPalette(rawPalette);
                for (i = 0; i < frameCount; i++) {
                    widths[i] = stream.readShort();
                    heights[i] = stream.readShort();
                }
                packedPixels = new byte[frameCount][];
                int elementsPerByte = format == 2 ? 2 : 4;
                int maxElementCount = 0;
                for (i = 0; i < frameCount; i++) {
                    int elementCount = widths[i] * heights[i];
                    // Bytes per frame round up: a 5x3 frame in format 3 has 15 pixels, which is 3
                    // full bytes plus one, so 4 bytes.
                    int byteCount = elementCount / elementsPerByte + (elementCount % elementsPerByte == 0 ? 0 : 1);
                    if (loadMask != null && !loadMask[i]) {
                        stream.skip(byteCount);
                    } else {
                        // Sized by whole bytes because draw unpacks every pixel of each byte; the
                        // 5x3 example needs 16 scratch entries.
                        if (byteCount * elementsPerByte > maxElementCount) {
                            maxElementCount = byteCount * elementsPerByte;
                        }
                        packedPixels[i] = new byte[byteCount];
                        stream.readFully(packedPixels[i]);
                    }
                }
                // Runs after all frames are read, so scratch fits the largest loaded frame of this
                // sheet.
                ensureScratch(maxElementCount);
            }
            case 4 -> {
                // Format 4 stores a size per frame, then that many bytes of encoded image data,
                // decoded with Image.createImage; widths and heights come from the decoded image.
                int pngSize[] = new int[frameCount];
                for (int i = 0; i < frameCount; i++)
                    pngSize[i] = stream.readShort();
                images = new Image[frameCount];
                for (int i = 0; i < frameCount; i++) {
                    if (loadMask != null && !loadMask[i]) {
                        stream.skip(pngSize[i]);
                        continue;
                    }
                    byte[] imageData = new byte[pngSize[i]];
                    for (int j = 0; j < imageData.length; j++)
                        imageData[j] = stream.readByte();
                    images[i] = Image.createImage(imageData, 0, imageData.length);
                    widths[i] = (short) images[i].getWidth();
                    heights[i] = (short) images[i].getHeight();
                }
            }
        }
    }

    private SpriteSheet(DataInputStream stream, boolean[] loadMask) throws Exception {
        readFrames(stream, loadMask);
    }

    private void buildPalette(int[] rawPalette) {
        // Copies only for packed formats; other formats leave indexedPalette null.
        if (format == 3 || format == 2) {
            indexedPalette = new int[format == 2 ? 16 : 4];
            int j = rawPalette.length;
            while (--j >= 0)
                indexedPalette[j] = rawPalette[j];
        }
    }

    public final int getWidth(int frame) {
        return widths[frame];
    }

    public final int getHeight(int frame) {
        return heights[frame];
    }

    public final void draw(Graphics gc, int frame, int x, int y, int anchor, int transform) {
        Image img;
        // Packed frames are rebuilt into an Image on each call, overwriting scratch; only its
        // first width*height entries are used.
        if (format == 2 || format == 3) {
            byte[] row = packedPixels[frame];
            int[] decoded = scratch;
            if (format == 2) {
                int i = row.length;
                int idx = i * 2;
                // Walks backwards from the last byte; byte i fills pixel 2i from the high nibble
                // and pixel 2i+1 from the low nibble.
                while (--i >= 0) {
                    decoded[--idx] = indexedPalette[row[i] & 0xF];
                    decoded[--idx] = indexedPalette[(row[i] >> 4) & 0xF];
                }
            } else {
                int i = row.length;
                int idx = i * 4;
                // Byte i fills pixels 4i to 4i+3 from the top bit pair down, e.g. 0x1B (00 01 10
                // 11) gives palette indexes 0, 1, 2, 3.
                while (--i >= 0) {
                    decoded[--idx] = indexedPalette[row[i] & 3];
                    decoded[--idx] = indexedPalette[(row[i] >> 2) & 3];
                    decoded[--idx] = indexedPalette[(row[i] >> 4) & 3];
                    decoded[--idx] = indexedPalette[(row[i] >> 6) & 3];
                }
            }
            img = Image.createRGBImage(decoded, widths[frame], heights[frame], true);
        } else {
            img = images[frame];
        }
        // Transform 0 draws directly; any other value goes to drawRegion over the whole frame with
        // that transform.
        if (transform == 0) {
            gc.drawImage(img, x, y, anchor);
        } else {
            gc.drawRegion(img, 0, 0, widths[frame], heights[frame], transform, x, y, anchor);
        }
    }
}
