/*
 * Keeps the game's texts and fonts in static state and draws text with them. loadStrings turns a
 * UTF-8 resource into an array indexed by text id, setStrings installs it and getText reads it. A
 * font name must go through loadFont before useFont selects it; the selected font then sizes wrap,
 * the height methods and drawText, and setClip limits the next drawText calls until resetClip or
 * beginDraw.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextManager {
    /**
     * Empty until setStrings, so every getText call returns an empty string before that.
     */
    private static String[] strings = new String[0];
    private static final Hashtable fonts = new Hashtable();
    private static Font font = Font.getDefaultFont();
    /**
     * clipWidth 0 means no clip; resetClip and beginDraw set it to 0.
     */
    private static int clipX, clipY, clipWidth, clipHeight;

    // one text a line, UTF-8; line N is text id N
    public static final String[] loadStrings(String name) throws Exception {
        DataInputStream stream = FrameTimer.openStream(name);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        for (int n; (n = stream.read(buffer)) > 0;) {
            data.write(buffer, 0, n);
        }
        stream.close();
        Vector lines = new Vector();
        // Index 0 stays empty, so the file's first line gets id 1.
        lines.addElement("");
        String text = new String(data.toByteArray(), "UTF-8");
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            lines.addElement(text.substring(start, end));
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static final void setStrings(String[] texts) {
        strings = texts;
    }

    public static final String getText(int id) {
        // Out-of-range ids, negative ones included, give an empty string rather than an exception.
        return id >= 0 && id < strings.length ? strings[id] : "";
    }

    // fs small, fb medium bold, fn medium: the phone's own fonts
    public static final void loadFont(String name) {
        int style = name.equals("fb") ? Font.STYLE_BOLD : Font.STYLE_PLAIN;
        int size = name.equals("fs") ? Font.SIZE_SMALL : Font.SIZE_MEDIUM;
        fonts.put(name, Font.getFont(Font.FACE_SYSTEM, style, size));
    }

    public static final void useFont(String name) {
        // A name not passed to loadFont first leaves font null for the calls that follow.
        font = (Font) fonts.get(name);
    }

    public static final int getLineHeight() {
        return font.getHeight();
    }

    public static final int getScrollStep() {
        return getLineHeight();
    }

    // breaks the text into lines no wider than width, at spaces where it can
    public static final String wrap(String text, int width) {
        StringBuffer result = new StringBuffer();
        int lineStart = 0;
        int lineEnd = 0;
        int pos = 0;
        // pos runs one past the end, so the end closes the last line just as a break would.
        while (pos <= text.length()) {
            if (pos == text.length() || text.charAt(pos) == ' ' || text.charAt(pos) == '\n') {
                // When the text up to this break is too wide, the line is cut at the previous
                // break lineEnd; lineEnd > lineStart keeps a lone word wider than width whole on
                // its own line. Worked: "aa bb" with room for "aa" only overflows at pos 5, cuts
                // back at lineEnd 2 and gives "aa\nbb".
                if (font.stringWidth(text.substring(lineStart, pos)) > width && lineEnd > lineStart) {
                    result.append(text.substring(lineStart, lineEnd)).append('\n');
                    lineStart = lineEnd + 1;
                }
                if (pos == text.length() || text.charAt(pos) == '\n') {
                    result.append(text.substring(lineStart, pos));
                    if (pos < text.length()) {
                        result.append('\n');
                    }
                    lineStart = pos + 1;
                }
                lineEnd = pos;
            }
            pos++;
        }
        return result.toString();
    }

    public static final int getTextHeight(String text) {
        // Counts newlines, so text without one, empty text too, is one line high.
        int lines = 1;
        for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
            lines++;
        }
        return lines * font.getHeight();
    }

    public static final void setClip(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public static final void resetClip() {
        clipWidth = 0;
    }

    public static final void beginDraw() {
        resetClip();
    }

    public static final void drawText(Graphics g, int x, int y, int anchor, int id) {
        drawText(g, x, y, anchor, getText(id));
    }

    // any anchor, VCENTER included, and text of several lines
    public static final void drawText(Graphics g, int x, int y, int anchor, String text) {
        if (clipWidth > 0) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        g.setFont(font);
        // Graphics.drawString accepts no VCENTER anchor, so vertical anchoring becomes a top y
        // here: two 15 px lines at y 110 with VCENTER start at 95.
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= getTextHeight(text);
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= getTextHeight(text) / 2;
        }
        // Horizontal anchoring is left to drawString, with LEFT when none is given.
        int horizontal = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
        int start = 0;
        // The <= draws an empty line after a trailing newline, matching the count in
        // getTextHeight.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            g.drawString(text.substring(start, end), x, y, Graphics.TOP | (horizontal == 0 ? Graphics.LEFT : horizontal));
            y += font.getHeight();
            start = end + 1;
        }
        if (clipWidth > 0) {
            g.setClip(0, 0, MainCanvas.width, MainCanvas.height);
        }
    }
}
