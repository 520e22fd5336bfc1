/*
 * Base for blocking layers: execute pushes the screen onto MainCanvas, clears busy and runs run to
 * completion, then pops the layer in finally even if run throws. Subclasses supply run, paint and
 * onKey, and every other hook defaults to doing nothing.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Screen {
    public boolean busy;

    public final void execute() throws Exception {
        MainCanvas.pushLayer(this);
        try {
            busy = false;
            run();
        } finally {
            MainCanvas.popLayer();
        }
    }

    public abstract void run() throws Exception;

    public abstract void paint(Graphics gfx) throws Exception;

    public abstract void onKey(int keyCode) throws Exception;

    public void onTouch(int x, int y) throws Exception {
    }

    public void onDrag(int x, int y) throws Exception {
    }

    public void onShow() throws Exception {
    }

    public void onKeyReleased() throws Exception {
    }

    public void onHide() {
    }

    public void onEnd() throws Exception {
    }

    public static void pause() {
        MainCanvas.tick();
    }

    public static void updateFrame() {
        MainCanvas.flush();
    }
}
