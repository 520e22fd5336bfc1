/*
 * Runs either a stage picker (kind 0) or a race against a rival (kinds 1 and 2) as a Screen. run
 * fades in and loops 75 ms frames in which the rival advances once the countdown is over, while
 * onKey, fed by keys and by onTouch, moves the runner or the stage. Either side ends the loop by
 * setting finish and outcome, and run then fades out.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PlayScreen extends Screen {

    // Screen lifecycle states
    private static final int IDLE = 1;
    private static final int CLOSED = 2;
    private static final int RUNNING = 3;
    private static final int SHOWING = 4;
    private static final int HIDING = 5;

    // the track's length, one press's step, and the countdown in frames of 75 ms
    private static final int TRACK = 1000;
    private static final int STEP = 40;
    private static final int COUNTDOWN = 40;
    /**
     * Stages run 0 to LAST_STAGE; the picker clamps to this range and paint draws one box for
     * each.
     */
    private static final int LAST_STAGE = 6;

    private int state;
    private int level;
    private int tries;
    private int kind;
    public int stage;
    /**
     * 0 the runner won or a stage was picked, 1 the rival finished first, 2 quit, 3 false start;
     * tests read it after run returns.
     */
    public int outcome;
    /**
     * Races decrement it every frame, so after the start it goes negative.
     */
    private int countdown;
    private int runner;
    private int rival;
    private boolean finish;

    // kind 0 picks the stage, kinds 1 (a single race) and 2 (a challenge race) race the rival
    public PlayScreen(int level, int tries, int kind, int stage) {
        this.state = IDLE;
        this.level = level;
        this.tries = tries;
        this.kind = kind;
        this.stage = stage;
        this.state = CLOSED;
    }

    public final void run() throws Exception {
        busy = true;
        this.state = SHOWING;
        new FadeScreen(0).fadeIn();
        countdown = COUNTDOWN;
        runner = rival = 0;
        finish = false;
        this.state = RUNNING;
        do {
            FrameTimer.startFrame();
            // after the countdown the rival runs by itself, faster with the level and the stage
            if (kind != 0 && --countdown < 0 && (rival += 13 + 2 * level + stage) >= TRACK && !finish) {
                outcome = 1;
                finish = true;
            }
            this.updateFrame();
            FrameTimer.waitFrame(75);
        } while (!finish);
        // Only won or lost races hold their last frame; quits and false starts fade out at once.
        if (kind != 0 && outcome < 2) {
            // the finish stays on the screen for a moment
            this.updateFrame();
            FrameTimer.sleep(1000);
        }
        this.state = HIDING;
        new FadeScreen(0).fadeOut();
        busy = false;
        this.state = CLOSED;
    }

    public final void paint(Graphics g) throws Exception {
        if ((this.state == RUNNING) || (this.state == SHOWING)) {
            GameScreen.drawHud(g, 77 + GameScreen.selectedStage, 67, kind == 0 ? 65 : -1);
            TextManager.useFont("fb");
            if (kind == 0) {
                TextManager.drawText(g, MainCanvas.halfWidth, MainCanvas.halfHeight, Graphics.BOTTOM | Graphics.HCENTER, String.valueOf(stage + 1));
                for (int i = 0; i <= LAST_STAGE; i++) {
                    // Boxes sit 20 px apart with box 3 centred: at halfWidth 88, box 0 starts at
                    // 21 and box 6 at 141.
                    int boxX = MainCanvas.halfWidth + (i - 3) * 20 - 7;
                    if (i == stage) {
                        g.fillRect(boxX, MainCanvas.halfHeight + 8, 14, 14);
                    } else {
                        g.drawRect(boxX, MainCanvas.halfHeight + 8, 14, 14);
                    }
                }
            } else {
                // A position p is drawn at p * length / TRACK, so a marker at TRACK spans length
                // to length + 8 and reaches the finish line.
                int length = MainCanvas.width - 24;
                g.fillRect(8 + length, 17, 2, MainCanvas.height - 34);
                for (int i = 0; i < tries; i++) {
                    g.fillRect(length - 8 * i, 19, 5, 5);
                }
                if (countdown > 0) {
                    // Shows 3, 2, 1 over the countdown: countdown 40 gives 39 * 3 / 40 + 1 = 3,
                    // and countdown 14 gives 13 * 3 / 40 + 1 = 1.
                    TextManager.drawText(g, MainCanvas.halfWidth, MainCanvas.halfHeight, Graphics.VCENTER | Graphics.HCENTER, String.valueOf((countdown - 1) * 3 / COUNTDOWN + 1));
                }
                g.setColor(0xC00000);
                g.fillRect(rival * length / TRACK, MainCanvas.halfHeight - 40, 8, 16);
                g.setColor(0x00C000);
                g.fillRect(runner * length / TRACK, MainCanvas.halfHeight + 24, 8, 16);
            }
        }
    }

    public final void onKey(int key) {
        // Keys outside RUNNING or after finish are ignored, so a press during the fade or after
        // the line changes nothing.
        if (this.state == RUNNING && !finish) {
            // 6 is the left soft key: quit
            if (key == 6) {
                outcome = 2;
                finish = true;
            } else if (key == 7 || key == 5 || key == Canvas.KEY_NUM5) {
                if (kind == 0) {
                    outcome = 0;
                    finish = true;
                } else if (countdown > 0) {
                    // a false start
                    outcome = 3;
                    finish = true;
                } else if ((runner += STEP) >= TRACK) {
                    outcome = 0;
                    finish = true;
                }
            } else if (kind == 0 && (key == 0x1000 || key == '4')) {
                stage = Math.max(0, stage - 1);
            } else if (kind == 0 && (key == 0x2000 || key == '6')) {
                stage = Math.min(LAST_STAGE, stage + 1);
            }
        }
    }

    public final void onTouch(int rawx, int rawy) {
        // The bottom 15 px act as the soft-key bar: the left third quits, the right third
        // confirms, the middle does nothing.
        if (rawy > MainCanvas.height - 15) {
            if (rawx < MainCanvas.width / 3) {
                onKey(6);
            } else if (rawx > (MainCanvas.width << 1) / 3) {
                onKey(7);
            }
        } else if (kind != 0) {
            onKey(5);
        } else if (rawx < MainCanvas.width / 3) {
            onKey(0x1000);
        } else if (rawx > (MainCanvas.width << 1) / 3) {
            onKey(0x2000);
        }
    }
}
