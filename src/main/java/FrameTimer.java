/*
 * Times frames and holds small shared services: a per-instance frame timer, a process-wide clock,
 * random numbers, jar resource loading and MIDI music. A frame begins with start or startFrame,
 * and waitFor or waitFrame then sleeps only the part of the budget not already used.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class FrameTimer {
    /**
     * Shared timer behind startFrame and waitFrame, so callers of these share one start time.
     */
    private static final FrameTimer frameTimer = new FrameTimer();
    private static final Random random = new Random();
    private static long clockStart;
    private static boolean soundEnabled;
    private static boolean musicEnabled;
    private static Player music;
    private long startTime;

    public final void start() {
        startTime = System.currentTimeMillis();
    }

    private int elapsed() {
        return (int) (System.currentTimeMillis() - startTime);
    }

    /**
     * Sleeps millis minus elapsed time, e.g. a 50 ms budget with 20 ms spent sleeps 30; an overrun
     * sleeps nothing. Interruptions are swallowed.
     */
    public final void waitFor(long millis) {
        long remaining = millis - elapsed();
        if (remaining > 0) {
            try {
                Thread.sleep(remaining);
            } catch (Exception e) {
            }
        }
    }

    public static final void startFrame() {
        frameTimer.start();
    }

    public static final void waitFrame(long millis) {
        frameTimer.waitFor(millis);
    }

    public static final void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    public static final void resetClock() {
        clockStart = System.currentTimeMillis();
    }

    /**
     * Counts from the last resetClock; before any call clockStart is 0, so the result is the
     * current epoch time.
     */
    public static final long elapsedMillis() {
        return System.currentTimeMillis() - clockStart;
    }

    // min and max included
    public static final int randomInt(int min, int max) {
        // nextInt needs a positive bound, so max must be at least min; randomInt(0, 6) yields 0 to
        // 6.
        return min + random.nextInt(max - min + 1);
    }

    // a resource at the jar's root
    public static final DataInputStream openStream(String name) throws IOException {
        InputStream stream = FrameTimer.class.getResourceAsStream("/" + name);
        if (stream == null) {
            throw new IOException("Error loading: " + name);
        }
        return new DataInputStream(stream);
    }

    public static final void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public static final void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
    }

    public static final void playMusic(String name, boolean loop) throws Exception {
        // Plays only when both flags are set; the previous player is stopped and closed first.
        if (soundEnabled && musicEnabled) {
            stopMusic();
            music = Manager.createPlayer(openStream(name), "audio/midi");
            // A loop count of -1 repeats until the player is stopped.
            music.setLoopCount(loop ? -1 : 1);
            music.start();
        }
    }

    public static final void stopMusic() {
        if (music != null) {
            try {
                music.stop();
            } catch (Exception e) {
            }
            music.close();
            music = null;
        }
    }
}
