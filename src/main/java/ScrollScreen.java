/*
 * Shows one block of text under the shared heading bar, wrapped to the screen width and, when too
 * tall, scrolled either automatically back and forth or by keys, drag and a side bar.
 * computeTextLayout picks placement and scroll range from the wrapped height, run moves the scroll
 * offset each frame until a key or touch sets finish, and paint draws the clipped text and the
 * bar. onShow repeats the layout when the canvas reports a new size.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScrollScreen extends Screen {

    // Screen lifecycle states
    private static final int IDLE = 1;
    private static final int CLOSED = 2;
    private static final int RUNNING = 3;
    private static final int SHOWING = 4;
    private static final int HIDING = 5;

    private int state;
    private int titleId;
    private String src_text;
    private String wrapped_text;
    private int t_x;
    private int t_y;
    private int anchor;
    private int totalHeight;
    private boolean scrollable;
    private boolean autoScroll;
    private boolean showBar;
    private int scrollRange;
    /**
     * Offset added to t_y; kept between scrollRange and 0, so it is never positive once clamped.
     */
    private int scrollY;
    private int step;
    private int contentWidth;
    private int contentHeight;
    private SpriteSheet bar;
    private int barAnim;
    private int exitType;
    private int rightKeyId;
    private boolean finish;
    private int idleCount;
    private boolean dragging;
    private int dragStartY;
    public boolean quitRequested;

    public ScrollScreen(int titleId, String text,
            boolean scroll, int exitType, int rightKeyId) throws Exception {
        this.state = IDLE;
        this.titleId = titleId;
        this.src_text = text;
        this.autoScroll = scroll;
        this.exitType = exitType;
        this.rightKeyId = rightKeyId;
        this.dragging = false;
        this.bar = new SpriteSheet("va.lmb");
        computeTextLayout();
        this.state = CLOSED;
    }

    private void computeTextLayout() throws Exception {

        TextManager.useFont("fs");
        // Leaves 35 pixels of height and 10 of width for the heading, soft keys, margins and bar;
        // on 176 x 208 the area is 166 wide and 173 high.
        contentHeight = ((MainCanvas.height - 34) - 1);
        contentWidth = (((MainCanvas.width - 1) - 5) - 4);
        wrapped_text = TextManager.wrap(src_text, contentWidth);

        totalHeight = TextManager.getTextHeight(wrapped_text);
        if (totalHeight <= contentHeight) {
            // Text under three quarters of the area, below 129 of 173 pixels, is centred; taller
            // text that still fits starts at the top left.
            if (totalHeight < contentHeight * 3 / 4) {
                t_x = MainCanvas.halfWidth;
                t_y = MainCanvas.halfHeight;
                anchor = Graphics.HCENTER | Graphics.VCENTER;
            } else {
                t_x = 1;
                t_y = 17;
                anchor = Graphics.LEFT | Graphics.TOP;
            }
            scrollable = false;
            showBar = false;
        } else {
            t_y = 17;
            // Negative by the overflow: 173 - 300 = -127, so scrollY runs from 0 down to -127.
            scrollRange = (contentHeight - totalHeight);
            scrollable = true;
            if (autoScroll) {
                t_x = MainCanvas.halfWidth;
                anchor = Graphics.TOP | Graphics.HCENTER;
                showBar = false;
            } else {
                t_x = 1;
                anchor = Graphics.LEFT | Graphics.TOP;
                showBar = true;
            }
        }
    }

    public final void run() throws Exception {
        busy = true;
        this.state = SHOWING;
        new FadeScreen(0).fadeIn();
        idleCount = scrollY = step = 0;
        quitRequested = finish = false;
        this.state = RUNNING;
        do {
            FrameTimer.startFrame();
            if (scrollable) {
                if (autoScroll) {
                    // Waits 20 frames, then moves one pixel per frame, upward first; after passing
                    // either end by one pixel it reverses and waits 20 frames again.
                    if ((++idleCount) > 20) {
                        if (step == 0) {
                            step = -1;
                        }
                        scrollY += step;
                        if (scrollY < scrollRange || scrollY > 0) {
                            step = -step;
                            idleCount = 0;
                        }
                    }
                } else {
                    // Applies the held step and clamps to 0..scrollRange, which also pulls back
                    // any overshoot left by onDrag.
                    if ((scrollY += step) > 0) {
                        scrollY = 0;
                    } else if (scrollY < scrollRange) {
                        scrollY = scrollRange;
                    }
                    // barAnim picks the bar sprite frame: 0 at the top, 1 at the bottom, 2 in
                    // between.
                    if (scrollY == 0) {
                        barAnim = 0;
                    } else if (scrollY == scrollRange) {
                        barAnim = 1;
                    } else {
                        barAnim = 2;
                    }
                }
            }
            this.updateFrame();
            FrameTimer.waitFrame(75);
        } while (!finish);
        this.state = HIDING;
        new FadeScreen(0).fadeOut();
        this.state = CLOSED;
    }

    /**
     * Back to the top, since the old offset may lie outside the new range.
     */
    public final void onShow() throws Exception {
        computeTextLayout();
        scrollY = 0;
    }

    public final void paint(Graphics g) throws Exception {
        if ((this.state == RUNNING) || (this.state == SHOWING)) {
            GameScreen.drawHud(g, titleId, exitType, rightKeyId);
            TextManager.useFont("fs");
            if (wrapped_text != null) {
                if (scrollable) {
                    TextManager.setClip(0, 17, MainCanvas.width, contentHeight);
                }
                TextManager.drawText(g, t_x, t_y + scrollY, anchor, wrapped_text);
                if (scrollable) {
                    TextManager.resetClip();
                }
            }
            if (showBar) {
                // Thumb length is the visible share of the track: with 173 of 300 pixels shown,
                // 127 * 173 / 300 = 73, so the thumb is 100 long, and at scrollY -127 it sits 73
                // pixels down, at the bottom.
                int barLen = contentHeight - (-scrollRange * contentHeight / totalHeight);
                int barPos = ((-scrollY) * (contentHeight - barLen)) / (-scrollRange);
                g.setColor(0xFFFFFF);
                g.drawRect(MainCanvas.width - 5 - 1, 17, 2, contentHeight);
                g.fillRect(MainCanvas.width - 5 - 1, 17 + barPos, 2, barLen);
                bar.draw(g, barAnim, MainCanvas.halfWidth, MainCanvas.height, Graphics.BOTTOM | Graphics.HCENTER, 0);
            }
        }
    }

    public final void onKey(int key) {
        if (this.state == RUNNING) {
            // Holding up gives a positive step that moves text down toward its start, down the
            // reverse; onKeyReleased resets the step to 0. These keys then return below without
            // ending the screen.
            if (scrollable) {
                // 0x3000 is the mapped "up" key
                if (!autoScroll && (key == 0x3000 || key == '2')) {
                    step = TextManager.getScrollStep() / 2;
                }
                // 0x4000 is the mapped "down" key
                if (!autoScroll && (key == 0x4000 || key == '8')) {
                    step = -TextManager.getScrollStep() / 2;
                }
            }
            // 6 is the left soft key, 7 the right soft key, 5 the fire key
            if (key == 6) {
                // Key 6 ends the screen as a quit unless exitType is -1; 7, 5 and the digit 5 end
                // it normally; any other key leaves it running.
                if (exitType != -1) {
                    quitRequested = true;
                } else {
                    return;
                }
            } else if (key != 7 && key != 5 && key != Canvas.KEY_NUM5) {
                return;
            }
            finish = true;
        }
    }

    public final void onKeyReleased() {
        if (this.state == RUNNING) {
            if (scrollable) {
                if (!autoScroll) {
                    step = 0;
                }
            }
        }
    }

    /**
     * Same bottom-strip thirds as the list screen; a press anywhere above starts a drag and stops
     * key scrolling.
     */
    public final void onTouch(int rawx, int rawy) {
        if (rawy > MainCanvas.height - 15) {
            if (rawx < MainCanvas.width / 3) {
                if (exitType == -1) {
                    return;
                }
                quitRequested = true;
            } else if (rawx <= (MainCanvas.width << 1) / 3) {
                return;
            }
            finish = true;
        } else {
            dragging = true;
            dragStartY = rawy;
            step = 0;
        }
    }

    public final void onDrag(int rawx, int rawy) {
        if (dragging && (scrollable) && !autoScroll) {
            // Follows the finger by the change since the last event: dragging from y 100 to 80
            // lowers scrollY by 20 and moves the text up.
            scrollY += rawy - dragStartY;
            dragStartY = rawy;
        }
    }
}
