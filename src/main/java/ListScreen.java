/*
 * Shows a full-screen picker over the frames of one sprite sheet, each optionally captioned, and
 * lets the user step between frames until they confirm or back out. The constructor loads sheet
 * and captions, run fades in and loops at a fixed frame period until a key or touch handler sets
 * finish, and paint draws only while SHOWING or RUNNING. Afterwards currentIndex holds the chosen
 * frame and quitRequested marks a left-soft-key exit.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ListScreen extends Screen {

    // Screen lifecycle states
    private static final int IDLE = 1;
    private static final int CLOSED = 2;
    private static final int RUNNING = 3;
    private static final int SHOWING = 4;
    private static final int HIDING = 5;

    /**
     * Goes IDLE to CLOSED in the constructor, then SHOWING, RUNNING, HIDING and back to CLOSED
     * within each run; onKey acts only while RUNNING.
     */
    private int state;
    private SpriteSheet sprite;
    private String[] list;
    public int currentIndex;
    /**
     * One less than the frame count, so a three-frame sheet allows indexes 0 to 2.
     */
    private int maxIndex;
    private SpriteSheet arrows;
    public boolean quitRequested;
    private int gameFrame;
    private boolean finish;
    private int titleId;
    private int rightKeyId;
    private int exitType;

    public ListScreen(String res, int stringStart, int titleId, int exitType, int rightKeyId) throws Exception {
        this.state = IDLE;
        sprite = new SpriteSheet(res);
        this.maxIndex = this.sprite.frameCount - 1;
        // A stringStart of -1 leaves list null and paint skips the caption; otherwise frame i gets
        // text id stringStart + i.
        if (stringStart != -1) {
            this.list = new String[this.maxIndex + 1];
            for (int i = 0; i <= this.maxIndex; i++) {
                this.list[i] = TextManager.getText(stringStart + i);
            }
        }
        this.titleId = titleId;
        this.exitType = exitType;
        this.rightKeyId = rightKeyId;
        arrows = new SpriteSheet("ha.lmb");
        this.state = CLOSED;
    }

    /**
     * Every call restarts at the first frame. busy stays true for the whole loop, which makes the
     * canvas paint this screen and route input to it.
     */
    public final void run() throws Exception {
        busy = true;
        this.state = SHOWING;
        new FadeScreen(0).fadeIn();
        quitRequested = false;
        currentIndex = 0;
        finish = false;
        this.state = RUNNING;
        do {
            FrameTimer.startFrame();
            gameFrame++;
            this.updateFrame();
            FrameTimer.waitFrame(75);
        } while (!finish);
        this.state = HIDING;
        new FadeScreen(0).fadeOut();
        busy = false;
        this.state = CLOSED;
    }

    public final void paint(Graphics g) throws Exception {
        if ((this.state == RUNNING) || (this.state == SHOWING)) {
            GameScreen.drawHud(g, this.titleId, this.exitType, this.rightKeyId);

            this.sprite.draw(g, currentIndex, MainCanvas.halfWidth, MainCanvas.halfHeight, Graphics.HCENTER | Graphics.VCENTER, 0);
            if (list != null) {
                TextManager.useFont("fb");
                TextManager.drawText(g, MainCanvas.halfWidth, MainCanvas.height - 17, Graphics.BOTTOM | Graphics.HCENTER, list[currentIndex]);
            }
            // gameFrame % 5 is 2, 3 or 4 on three frames of five, so the arrows blink; each
            // appears only when a frame lies that way.
            if ((gameFrame % 5) > 1) {
                if (currentIndex > 0) {
                    arrows.draw(g, 0, 0, MainCanvas.halfHeight, Graphics.LEFT | Graphics.VCENTER, 0);
                }
                if (currentIndex < maxIndex) {
                    arrows.draw(g, 1, MainCanvas.width, MainCanvas.halfHeight, Graphics.RIGHT | Graphics.VCENTER, 0);
                }
            }
        }
    }

    public final void onKey(int key) {
        if (this.state == RUNNING) {
            // 7 is the right soft key, 5 the fire key
            if (key == 7 || key == 5 || key == Canvas.KEY_NUM5) {
                finish = true;
            }
            // 6 is the left soft key
            if (key == 6) {
                // With exitType -1 the left soft key does nothing.
                if (this.exitType != -1) {
                    quitRequested = true;
                    finish = true;
                } else {
                    return;
                }
            }
            // 0x1000 is the mapped "left" key
            if (key == 0x1000 || key == '4') {
                // Clamped, not wrapped. '4' and '6' match because the canvas passes digit codes
                // through unchanged.
                currentIndex--;
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
            }
            // 0x2000 is the mapped "right" key
            if (key == 0x2000 || key == '6') {
                currentIndex++;
                if (currentIndex > maxIndex) {
                    currentIndex = maxIndex;
                }
            }
        }
    }

    /**
     * Along the bottom 15 pixels, with width 240, x < 80 quits (unless exitType is -1), 80 to 160
     * is ignored and above 160 confirms; higher taps step left or right by the same thirds.
     */
    public final void onTouch(int rawx, int rawy) {
        if (rawy > MainCanvas.height - 15) {
            if (rawx < MainCanvas.width / 3) {
                if (this.exitType == -1) {
                    return;
                }
                quitRequested = true;
            } else if (rawx <= (MainCanvas.width << 1) / 3) {
                return;
            }
            finish = true;
        } else if (rawx < MainCanvas.width / 3) {
            currentIndex--;
            if (currentIndex < 0) {
                currentIndex = 0;
            }
        } else if (rawx > (MainCanvas.width << 1) / 3) {
            currentIndex++;
            if (currentIndex > maxIndex) {
                currentIndex = maxIndex;
            }
        }
    }
}
