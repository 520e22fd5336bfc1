/*
 * Checks ChoiceScreen, TextManager, ScrollScreen and SpriteSheet on a phone started once for the
 * class and waiting at its sound question. The choice screen runs through Phone.run and is driven
 * with keys, while text and sprites are drawn into off-screen images and read back. ink reduces an
 * image to the box of its non-black pixels, and draw renders one text onto black for it; sheet
 * builds a sprite resource in memory, and pixel reads a frame's top row over a fixed colour.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the menus, texts and sprites rest on, run on the phone while the game waits at its sound question.
public class RulesTest {
    @BeforeClass
    public static void startThePhone() throws Exception {
        Phone.start();
        Phone.await(ChoiceScreen.class, 3);
    }

    @Test
    public void choiceScreenWrapsAroundAndSkipsEmptyEntries() throws Exception {
        // The texts in place at construction hold empty entries; tx.stg is reloaded at once so the
        // waiting game keeps its own texts.
        TextManager.setStrings(new String[] {"", "a", "", "c", "d"});
        ChoiceScreen choice = new ChoiceScreen(1, 4, 0, true, "fs", -1, -1, 68);
        TextManager.setStrings(TextManager.loadStrings("tx.stg"));
        Thread thread = Phone.run(choice);
        int[] seen = new int[6];
        int[] keys = {Phone.DOWN, Phone.DOWN, '8', Phone.UP, '2', Phone.UP};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
            seen[i] = choice.selected;
        }
        // Expected: entries a, empty, c, d at 0 to 3; DOWN from 0 skips 1 to 2, then 3, '8' wraps
        // to 0, UP wraps to 3, '2' goes to 2, UP skips 1 to 0.
        assertArrayEquals(new int[] {2, 3, 0, 3, 2, 0}, seen);
        Phone.press(Phone.FIRE);
        thread.join(5000);
        assertEquals(0, choice.selected);
    }

    private static int[] ink(Image image) {
        int[] bounds = {image.getWidth(), image.getHeight(), -1, -1};
        int[] pixel = new int[1];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.getRGB(pixel, 0, 1, x, y, 1, 1);
                if ((pixel[0] & 0xFFFFFF) != 0) {
                    bounds = new int[] {Math.min(bounds[0], x), Math.min(bounds[1], y), Math.max(bounds[2], x), Math.max(bounds[3], y)};
                }
            }
        }
        return bounds;
    }

    private static int[] draw(int x, int y, int anchor, String text) {
        Image image = Image.createImage(176, 220);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        g.setColor(0xFFFFFF);
        TextManager.drawText(g, x, y, anchor, text);
        return ink(image);
    }

    @Test
    public void textManagerWrapsAtSpacesAndDrawsAtEveryAnchor() throws Exception {
        TextManager.useFont("fs");
        String text = "a few short words and one unbreakablewordthatiswiderthanthewidth\nthen a new line";
        String wrapped = TextManager.wrap(text, 60);
        String[] lines = wrapped.split("\n");
        assertTrue(lines.length > 4);
        Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        for (String line : lines) {
            // Only the word that cannot break may exceed 60 px.
            assertTrue(line, line.equals("unbreakablewordthatiswiderthanthewidth") || small.stringWidth(line) <= 60);
        }
        // Wrapping only turns spaces into newlines, so mapping newlines back to spaces restores
        // the text.
        assertEquals(text.replace('\n', ' '), wrapped.replace('\n', ' '));
        assertEquals(lines.length * TextManager.getLineHeight(), TextManager.getTextHeight(wrapped));

        int height = TextManager.getTextHeight("x\nx");
        int[] topLeft = draw(10, 20, Graphics.TOP | Graphics.LEFT, "x\nx");
        // TOP|LEFT ink starts within 4 px right of x 10, at or below y 20, and ends inside the
        // two-line height.
        assertTrue(topLeft[0] >= 10 && topLeft[0] < 14 && topLeft[1] >= 20 && topLeft[3] < 20 + height);
        int[] bottomRight = draw(170, 200, Graphics.BOTTOM | Graphics.RIGHT, "x\nx");
        // BOTTOM|RIGHT ink ends 1 to 5 px left of x 170 and lies inside the height above y 200.
        assertTrue(bottomRight[2] < 170 && bottomRight[2] > 164 && bottomRight[3] < 200 && bottomRight[1] >= 200 - height);
        int[] centre = draw(88, 110, Graphics.VCENTER | Graphics.HCENTER, "x\nx");
        // Left and right ink edges sum to 176 within 2, so the text is centred on x 88, and
        // vertically it stays within half the height of y 110.
        assertTrue(Math.abs(centre[0] + centre[2] - 176) <= 2 && centre[1] >= 110 - height / 2 && centre[3] < 110 + height / 2);
        assertTrue(centre[3] - centre[1] > height / 2);

        TextManager.setClip(0, 0, 176, 25);
        int[] clipped = draw(10, 20, Graphics.TOP | Graphics.LEFT, "x\nx");
        TextManager.resetClip();
        // Worked: the clip ends at row 24, so the first line, starting at y 20, is cut there and
        // the second is not drawn.
        assertEquals(24, clipped[3]);
    }

    @Test
    public void scrollScreenTextThatJustFillsItsAreaNeedsNoBar() throws Exception {
        TextManager.useFont("fs");
        int height = MainCanvas.height;
        // The canvas gets exactly 15 lines plus 35 px while the screen is built, and finally
        // restores the shared MainCanvas.height.
        MainCanvas.height = 15 * TextManager.getLineHeight() + 35;
        ScrollScreen screen;
        try {
            screen = new ScrollScreen(12, "1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n13\n14\n15", false, 67, 65);
        } finally {
            MainCanvas.height = height;
        }
        assertEquals(Phone.get(screen, "contentHeight"), Phone.get(screen, "totalHeight"));
        Field state = ScrollScreen.class.getDeclaredField("state");
        state.setAccessible(true);
        // State 3 is set by reflection so paint draws without running the screen; the test passes
        // if paint throws nothing.
        state.setInt(screen, 3);
        screen.paint(Image.createImage(176, 220).getGraphics());
    }

    private static SpriteSheet sheet(int format, byte[] body) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(format);
        // Header: the format byte, then the frame count as a short, 1 for format 4 and 2 for the
        // others.
        out.writeShort(format == 4 ? 1 : 2);
        out.write(body);
        return new SpriteSheet(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    /**
     * The 0x123456 background shows through transparent pixels, so that colour means nothing was
     * drawn at x.
     */
    private static int pixel(SpriteSheet sheet, int frame, int x) {
        Image image = Image.createImage(8, 8);
        Graphics g = image.getGraphics();
        g.setColor(0x123456);
        g.fillRect(0, 0, 8, 8);
        sheet.draw(g, frame, 0, 0, Graphics.TOP | Graphics.LEFT, 0);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, 0, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void spriteSheetReadsEachFormat() throws Exception {
        // format 1: a byte a pixel; palette index 0xFF is white, 0xC0 transparent
        SpriteSheet bytes = sheet(1, new byte[] {0, 2, 0, 1, 0, 1, 0, 1, (byte) 0xFF, (byte) 0xC0, 0x03});
        // Each frame's width and height come first as two shorts, 2x1 then 1x1, then the pixels
        // 0xFF and 0xC0 of frame 0 and 0x03 of frame 1.
        assertEquals(2, bytes.frameCount);
        assertEquals(2, bytes.getWidth(0));
        assertEquals(1, bytes.getHeight(1));
        assertEquals(0xFFFFFF, pixel(bytes, 0, 0));
        assertEquals(0x123456, pixel(bytes, 0, 1));
        assertEquals(0x0000FF, pixel(bytes, 1, 0));

        // format 2: a 16-entry palette, then two pixels a byte
        byte[] palette16 = new byte[16];
        palette16[1] = (byte) 0xE0;
        palette16[2] = 0x1C;
        byte[] body = new byte[16 + 8 + 2];
        System.arraycopy(palette16, 0, body, 0, 16);
        System.arraycopy(new byte[] {0, 2, 0, 1, 0, 2, 0, 1, 0x12, 0x21}, 0, body, 16, 10);
        SpriteSheet nibbles = sheet(2, body);
        // Frame 0's byte 0x12 gives palette entries 1 then 2, high nibble first; frame 1's 0x21
        // puts entry 1 second.
        assertEquals(0xFF0000, pixel(nibbles, 0, 0));
        assertEquals(0x00FF00, pixel(nibbles, 0, 1));
        assertEquals(0xFF0000, pixel(nibbles, 1, 1));

        // format 3: a 4-entry palette, then four pixels a byte
        SpriteSheet pairs = sheet(3, new byte[] {0, (byte) 0xE0, 0x1C, 0x03, 0, 4, 0, 1, 0, 1, 0, 1, 0x1B, (byte) 0xC0});
        // 0x1B holds the 2-bit entries 0, 1, 2, 3 from the high bits down, so pixel 1 is entry 1
        // and pixel 3 is entry 3.
        assertEquals(0xFF0000, pixel(pairs, 0, 1));
        assertEquals(0x0000FF, pixel(pairs, 0, 3));
        assertEquals(4, pairs.getWidth(0));

        // format 4: PNG images with their sizes first
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3x2 image whose top-left pixel alone is green; the body gives the PNG's byte length as
        // a short before its bytes.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0x00FF00);
        ImageIO.write(image, "png", png);
        ByteArrayOutputStream body4 = new ByteArrayOutputStream();
        new DataOutputStream(body4).writeShort(png.size());
        body4.write(png.toByteArray());
        SpriteSheet pngs = sheet(4, body4.toByteArray());
        assertEquals(3, pngs.getWidth(0));
        assertEquals(2, pngs.getHeight(0));
        assertEquals(0x00FF00, pixel(pngs, 0, 0));
    }
}
