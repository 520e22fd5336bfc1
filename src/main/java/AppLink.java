/*
 * Starts the game: startApp publishes this MIDlet in midlet, shows MainCanvas and starts one
 * thread whose run plays GameScreen, prints any exception, then ends the MIDlet.
 */
import javax.microedition.midlet.MIDlet;

public final class AppLink extends MIDlet implements Runnable {
    public static AppLink midlet;
    private Thread game;

    public final void startApp() {
        midlet = this;
        MainCanvas.show();
        // Later startApp calls keep the first game thread.
        if (game == null) {
            game = new Thread(this);
            game.start();
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }

    // the game runs on its own thread; the MIDlet ends when it returns
    public final void run() {
        try {
            new GameScreen().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDestroyed();
    }
}
