/*
 * Holds the program's single full-screen canvas and a stack of screens drawn on it, with all its
 * state kept in static fields. show creates and displays the canvas once, pushLayer and popLayer
 * manage the stack, and tick or flush ask for a repaint. paint draws an optional offscreen image
 * first and then every busy screen from the bottom of the stack up, while key and pointer events
 * go only to the top screen and only while it is busy. On displays 176 pixels wide or more it also
 * polls for size changes and updates its size fields, buffer and screens.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class MainCanvas extends GameCanvas {

    private static MainCanvas instance;
    public static int rawWidth;
    public static int rawHeight;
    public static int width;
    public static int height;
    public static int halfWidth;
    public static int halfHeight;
    private static boolean forcedLandscape;
    private static Screen[] screenStack;
    private static int stackSize;
    private static boolean backgroundBlanked;
    private static Image imgBuffer;
    private static int deltaX;
    private static int deltaY;
    private static boolean bufferReady;
    private static boolean bufferPending;
    private static boolean rotateRenderTarget;
    private static Image rotateBuffer;
    private static Graphics rotateGraphics;
    private static int rotateHeight;
    private static int rotateWidth;
    private static String consoleText;

    public static final void show() {
        if (instance == null) {
            instance = new MainCanvas();
            instance.setFullScreenMode(true);
            rawWidth = instance.getWidth();
            rawHeight = instance.getHeight();
            setSize(rawWidth, rawHeight);
            // Enables resize polling in tick and paint; a width of exactly 176 already turns it
            // on.
            forcedLandscape = (rawWidth >= 176);
            screenStack = new Screen[10];
            stackSize = 0;
            backgroundBlanked = true;
            imgBuffer = null;
            deltaX = deltaY = 0;
            bufferReady = bufferPending = false;
            rotateRenderTarget = false;
            rotateBuffer = null;
            rotateGraphics = null;
            // Probed once here, since the probe allocates eleven small images.
            alphaSupported = checkAlphaSupport();
        }
        Display.getDisplay(AppLink.midlet).setCurrent(instance);
    }

    /**
     * Integer halves: 176 x 208 gives centres 88 and 104, and an odd width drops the half pixel.
     */
    private static final void setSize(int w, int h) {
        MainCanvas.width = w;
        halfWidth = MainCanvas.width / 2;
        MainCanvas.height = h;
        halfHeight = MainCanvas.height / 2;
    }

    private static void checkResize() {
        // Compared with the last recorded raw size, so the body runs once per change. The
        // replacement canvas is created and shown later on the UI thread through callSerially,
        // while size fields, buffer and screens are updated at once.
        if (rawWidth != instance.getWidth() || rawHeight != instance.getHeight()) {
            Display.getDisplay(AppLink.midlet).callSerially(new Runnable() {

                public final void run() {
                    MainCanvas.setInstance(new MainCanvas());
                    MainCanvas.getInstance().setFullScreenMode(true);
                    MainCanvas.show();
                }
            });

            rawWidth = instance.getWidth();
            rawHeight = instance.getHeight();
            setSize(rawWidth, rawHeight);
            refreshBuffer();
            // Each stacked screen gets onShow from top to bottom to redo its layout; an exception
            // from one is printed and the rest are still notified.
            int i = stackSize;
            while (--i >= 0) {
                try {
                    screenStack[i].onShow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private static boolean alphaSupported;

    public static final boolean isAlphaSupported() {
        return alphaSupported;
    }

    private static boolean checkAlphaSupport() {
        // Needs more than four alpha levels; then writes a half-transparent grey, 0x80 in every
        // channel, into every other pixel of a 15 x 15 image, reads it back and accepts alpha only
        // if the first pixel kept each channel strictly between 0 and 255 and every written pixel
        // reads back identical.
        if (Display.getDisplay(AppLink.midlet).numAlphaLevels() > 4) {
            int[] rgba = new int[15 * 15];

            int value = (int) System.currentTimeMillis();
            int pass = 10;
            // Ten images built from changing values come first; their results are discarded.
            while (--pass >= 0) {
                for (int i = 0; i < rgba.length; i += 2) {
                    rgba[i] = value++;
                }
                Image.createRGBImage(rgba, 15, 15, true);
            }

            for (int i = 0; i < rgba.length; i += 2) {
                rgba[i] = 0x80808080;
            }

            Image buffer = Image.createRGBImage(rgba, 15, 15, true);
            buffer.getRGB(rgba, 0, 15, 0, 0, 15, 15);
            int prevAlpha = (rgba[0] >> 24) & 0xff;
            int prevRed = (rgba[0] >> 16) & 0xff;
            int prevGreen = (rgba[0] >> 8) & 0xff;
            int prevBlue = (rgba[0]) & 0xff;

            if (0 == prevAlpha || 0 == prevRed || 0 == prevGreen || 0 == prevBlue
                    || 255 == prevAlpha || 255 == prevRed || 255 == prevGreen || 255 == prevBlue) {
                return false;
            }

            for (int i = 0; i < rgba.length; i += 2) {
                if (rgba[i] != rgba[0]) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * The stack holds at most ten screens; an eleventh push, or a pop on an empty stack, throws
     * ArrayIndexOutOfBoundsException. Index 0 is the bottom and is painted first.
     */
    public static final void pushLayer(Screen s) {
        screenStack[stackSize++] = s;
    }

    public static final void popLayer() {
        screenStack[--stackSize] = null;
    }

    /**
     * Only requests a repaint and returns; flush also blocks in serviceRepaints until the paint
     * has run. Both drop any exception.
     */
    public static final void tick() {
        try {
            if (forcedLandscape) {
                checkResize();
            }
            instance.repaint();
        } catch (Exception e) {
        }
    }

    public static final void flush() {
        try {
            instance.repaint();
            instance.serviceRepaints();
        } catch (Exception e) {
        }
    }

    /**
     * Collects garbage and waits 250 ms before allocating a screen-sized image, then marks it
     * pending so paint draws it.
     */
    private static final void createBuffer() {
        if (imgBuffer == null) {
            System.gc();
            FrameTimer.sleep(250L);
            imgBuffer = Image.createImage(width, height);
            imgBuffer.getGraphics();
            setBufferDrawn(true);
        }
    }

    private static final void releaseBuffer() {
        clearBufferFlag();
        imgBuffer = null;
        System.gc();
    }

    /**
     * Rebuilds only an existing buffer, so after a resize it gets the new width and height;
     * without one nothing is allocated.
     */
    private static final void refreshBuffer() {
        if (hasBuffer()) {
            releaseBuffer();
            createBuffer();
        }
    }

    private static final boolean hasBuffer() {
        return imgBuffer != null;
    }

    /**
     * True only when a buffer exists and the flag was clear; paint clears the flag right after
     * drawing, so each paint with a pending buffer draws it once.
     */
    private static final boolean takeBufferFlag() {
        if (hasBuffer() && !bufferReady) {
            bufferReady = true;
            return true;
        }
        return false;
    }

    private static final void clearBufferFlag() {
        bufferReady = false;
    }

    private static final void setBufferDrawn(boolean drawn) {
        bufferPending = drawn;
    }

    private MainCanvas() {
        super(false);
    }

    public final void sizeChanged(int w, int h) {
        MainCanvas.setSize(w, h);
    }

    public final void hideNotify() {
        int i = stackSize;
        while (--i >= 0) {
            screenStack[i].onHide();
        }
        backgroundBlanked = true;
    }

    public final void showNotify() {
    }

    /**
     * Synchronized like the key handlers, so a key event never runs in the middle of a paint.
     */
    public final synchronized void paint(Graphics g) {
        try {
            if (forcedLandscape) {
                checkResize();
            }

            Graphics real_g = g;
            // Screens draw into the rotation buffer only when it was made for the current raw
            // size; it is then copied to the real graphics turned 90 degrees.
            if (rotateRenderTarget && rotateHeight == rawHeight && rotateWidth == rawWidth) {
                g = rotateGraphics;
            }

            if (imgBuffer != null && bufferPending && takeBufferFlag()) {
                // The deltaX, deltaY offset holds for one paint only and returns to zero once the
                // buffer is drawn.
                g.drawImage(imgBuffer, deltaX, deltaY, Graphics.LEFT | Graphics.TOP);
                deltaX = deltaY = 0;
                clearBufferFlag();
            }

            // Later-pushed screens draw over earlier ones; screens not busy are skipped but keep
            // their place.
            for (int i = 0; i < stackSize; ++i) {
                if (screenStack[i].busy) {
                    screenStack[i].paint(g);
                }
            }

            if (rotateRenderTarget) {
                real_g.drawRegion(rotateBuffer, 0, 0, rotateBuffer.getWidth(), rotateBuffer.getHeight(), Sprite.TRANS_ROT90, 0, 0, 0);
            }

            // Set true by hideNotify and cleared only after a paint finishes without an exception.
            backgroundBlanked = false;
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Outside the try, so the console bar, black and 25 pixels high with blue text, still
        // appears after a failed paint.
        if (null != consoleText) {
            g.setColor(0);
            g.fillRect(0, 0, rawWidth, 25);
            g.setColor(0xff);
            g.drawString(consoleText, 5, 5, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final synchronized void keyPressed(int keyCode) {
        try {
            // Only the top screen receives keys, and only while busy; a lower busy screen never
            // sees them.
            if (stackSize > 0 && screenStack[stackSize - 1].busy) {
                screenStack[stackSize - 1].onKey(mapKey(keyCode));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized void keyReleased(int keyCode) {
        try {
            if (stackSize > 0 && screenStack[stackSize - 1].busy) {
                mapKey(keyCode);
                screenStack[stackSize - 1].onKeyReleased();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a raw key code to the code the screens expect: digit and other
     * plain keys pass through, directions become 0x3000 (up), 0x1000 (left),
     * 0x2000 (right) and 0x4000 (down), fire and soft keys become 5, 6 and 7.
     */
    private int mapKey(int keyCode) {
        // Negative device codes fold to their magnitude, so -6 matches case 6 and yields 6; an
        // unlisted code reaches the game-action lookup with its original sign.
        int absCode = keyCode < 0 ? -keyCode : keyCode;
        switch (absCode) {
            case 5:
            case 8:
            case Canvas.KEY_POUND:
            case Canvas.KEY_STAR:
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
            case 99:
                return absCode;

            case 6:
            case 7:
                return absCode;
            default:
                int gameAction = getGameAction(keyCode);
                switch (gameAction) {
                    case Canvas.UP:
                        return 0x3000;
                    case Canvas.LEFT:
                        return 0x1000;
                    case Canvas.RIGHT:
                        return 0x2000;
                    case Canvas.DOWN:
                        return 0x4000;
                }
                if (keyCode == -5) {
                    return 5;
                }
                if (keyCode == -6) {
                    return 6;
                }
                if (keyCode == -7) {
                    return 7;
                }
                // Any other key becomes 0, which no screen here reacts to.
                return 0;
        }
    }

    public final void pointerPressed(int rawx, int rawy) {
        try {
            if (stackSize > 0 && screenStack[stackSize - 1].busy) {
                screenStack[stackSize - 1].onTouch(rawx, rawy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Release and drag reach the top screen as onEnd and onDrag; unlike the key handlers these are
     * not synchronized with paint.
     */
    public final void pointerReleased(int rawx, int rawy) {
        try {
            if (stackSize > 0 && screenStack[stackSize - 1].busy) {
                screenStack[stackSize - 1].onEnd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void pointerDragged(int rawx, int rawy) {
        try {
            if (stackSize > 0 && screenStack[stackSize - 1].busy) {
                screenStack[stackSize - 1].onDrag(rawx, rawy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static MainCanvas setInstance(MainCanvas i) {
        instance = i;
        return i;
    }

    public static MainCanvas getInstance() {
        return instance;
    }
}
