/*
 * Plays a short full-screen fade to or from a solid colour, as a layer pushed by execute. fadeIn
 * and fadeOut set the direction, run the seven-frame loop in run, then clear mode and the cached
 * strip even when the loop throws. On each frame run rebuilds a 16-pixel strip at the current
 * coverage level and requests a redraw. paint then tiles that strip down the screen, or fills
 * solid colour at the end of the fade that is fully covered.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FadeScreen extends Screen {
    /**
     * 0 is idle, 1 is fade-in and 2 is fade-out; run returns at once on 0, so executing without
     * fadeIn or fadeOut shows nothing.
     */
    private int mode;
    /**
     * Frame counter 0 to 6 read by paint; after the loop it holds 7, where paint draws nothing.
     */
    private int step;
    private int color;
    private boolean alphaSupported;
    private Image gradientImage;
    private FrameTimer timer;

    public FadeScreen(int color) {
        this.color = color;
        alphaSupported = MainCanvas.isAlphaSupported();
        timer = new FrameTimer();
        mode = 0;
    }

    public final void fadeIn() throws Exception {
        runFade(1);
    }

    public final void fadeOut() throws Exception {
        runFade(2);
    }

    private final void runFade(int direction) throws Exception {
        mode = direction;
        try {
            execute();
        } finally {
            mode = 0;
            gradientImage = null;
        }
    }

    @Override
    public final void run() throws Exception {
        if (mode == 0)
            return;
        busy = true;
        step = 0;
        while (step < 7) {
            timer.start();
            if (step != 0 && step != 6) {
                // Coverage rises with step for a fade-out and falls for a fade-in: step 2 gives
                // level 2 when fading out and 4 when fading in. Steps 0 and 6 build no strip
                // because paint either fills solid colour or draws nothing there.
                buildGradient(mode == 2 ? step : 6 - step);
            }
            updateFrame();
            // waitFor counts from start, so each frame lasts at least 50 ms including strip
            // building, and the seven frames take at least about 350 ms.
            timer.waitFor(50L);
            step++;
        }
    }

    // Builds a 16-pixel-high strip: translucent when alpha is supported, otherwise a 4x4 dither pattern
    private void buildGradient(int level) {
        int c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c15, c16 = 0;
        if (alphaSupported) {
            // All 16 cells share one colour with alpha level*255/7, e.g. level 3 gives 109.
            c1 = c2 = c3 = c4 = c5 = c6 = c7 = c8 = c9 = c10 = c11 = c12 = c13 = c14 = c15 = c16 = color
                    | (level * 255 / 7) << 24;
        } else {
            // Forced opaque so the dither cells are solid; cells left at 0 are fully transparent
            // in the RGB image.
            color |= 0xFF000000;
            c1 = c2 = c3 = c4 = c5 = c6 = c7 = c8 = c9 = c10 = c11 = c12 = c13 = c14 = c15 = c16 = 0;
            // Opaque cells per 4x4 tile: level 1 has two, 2 has four, 3 has eight, 4 has twelve
            // and 5 has fourteen.
            switch (level) {
                case 1 -> c16 = c6 = color;
                case 2 -> c16 = c14 = c8 = c6 = color;
                case 3 -> c16 = c14 = c11 = c9 = c8 = c6 = c3 = c1 = color;
                case 4 ->
                    c15 = c13 = c12 = c11 = c10 = c9 = c7 = c5 = c4 = c3 = c2 = c1 = color;
                case 5 ->
                    c15 = c14 = c13 = c12 = c11 = c10 = c9 = c8 = c7 = c5 = c4 = c3 = c2 = c1 = color;
            }
        }
        int width = MainCanvas.width;
        // Rounds up to a multiple of 4 but always adds 1 to 4, e.g. 175 becomes 176 and 176
        // becomes 180, so the strip can be wider than the screen.
        width += 4 - width % 4;
        int[] pixels = new int[width * 16];
        int quarter = width / 4;
        int total = width * 16;
        int pos = 0;
        // Each pass writes four full rows, one per quarter loop, so four passes fill the 16 rows
        // and the 4x4 tile repeats: row 0 is c16 c15 c14 c13 and row 3 is c4 c3 c2 c1.
        while (pos < total) {
            for (int i = quarter; --i >= 0;) {
                pixels[pos++] = c16;
                pixels[pos++] = c15;
                pixels[pos++] = c14;
                pixels[pos++] = c13;
            }
            for (int i = quarter; --i >= 0;) {
                pixels[pos++] = c12;
                pixels[pos++] = c11;
                pixels[pos++] = c10;
                pixels[pos++] = c9;
            }
            for (int i = quarter; --i >= 0;) {
                pixels[pos++] = c8;
                pixels[pos++] = c7;
                pixels[pos++] = c6;
                pixels[pos++] = c5;
            }
            for (int i = quarter; --i >= 0;) {
                pixels[pos++] = c4;
                pixels[pos++] = c3;
                pixels[pos++] = c2;
                pixels[pos++] = c1;
            }
        }
        gradientImage = Image.createRGBImage(pixels, width, 16, true);
    }

    @Override
    public final void paint(Graphics gfx) throws Exception {
        // Steps 1 to 5 show the strip; step 0 of a fade-in and step 6 of a fade-out fill the
        // screen with the solid colour.
        if (step > 0 && step < 6) {
            if (gradientImage != null) {
                for (int y = 0; y < MainCanvas.height; y += 16) {
                    gfx.drawImage(gradientImage, 0, y, Graphics.LEFT | Graphics.TOP);
                }
            }
        } else if ((mode == 1 && step == 0) || (mode == 2 && step == 6)) {
            gfx.setColor(color);
            gfx.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
        }
    }

    /**
     * Keys are ignored while the fade runs.
     */
    @Override
    public final void onKey(int key) throws Exception {
    }
}
