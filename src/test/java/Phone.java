import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

// Starts AppLink in MicroEmulator's headless device and plays it through MainCanvas, as the phone's keys and screen would.
final class Phone {
    /**
     * Raw codes given to MainCanvas's key handlers.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static void start() throws Exception {
        // The system class loader makes the MIDlet use the same static classes the tests read,
        // such as TextManager and MainCanvas.
        Headless.main(new String[] {"--usesystemclassloader", "AppLink"});
    }

    static void press(int... keys) throws Exception {
        sent();
        for (int key : keys) {
            MainCanvas.getInstance().keyPressed(key);
            MainCanvas.getInstance().keyReleased(key);
            // 30 ms between keys.
            Thread.sleep(30);
        }
    }

    static void touch(int x, int y) throws Exception {
        sent();
        MainCanvas.getInstance().pointerPressed(x, y);
        MainCanvas.getInstance().pointerReleased(x, y);
    }

    static Object get(Object owner, String name) throws Exception {
        // A Class as owner reads a static field.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        // Walks up the superclasses; a name found nowhere ends in a NullPointerException once the
        // search passes Object.
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }

    static Screen top() throws Exception {
        int size = (Integer) get(MainCanvas.class, "stackSize");
        return size > 0 ? ((Screen[]) get(MainCanvas.class, "screenStack"))[size - 1] : null;
    }

    private static Screen last;
    private static int lastState;

    static int state(Screen screen) throws Exception {
        // A FadeScreen is counted as state 0, since no state is read from it.
        return screen == null || screen instanceof FadeScreen ? 0 : (Integer) get(screen, "state");
    }

    // the screen on top when a key or touch is sent: the next await waits for it to leave the state it is in
    private static void sent() throws Exception {
        last = top();
        lastState = state(last);
    }

    // waits for a screen of that class on top of the stack, in that state (3: running, for the menus, lists and races)
    static <T extends Screen> T await(Class<T> type, int state) throws Exception {
        // Gives up after 30 s, polling every 20 ms.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Screen screen = top();
            // The first change of top screen or state clears last for good, so later polls need
            // only match.
            if (screen != last || state(screen) != lastState) {
                last = null;
            }
            if (last == null && type.isInstance(screen) && state(screen) == state) {
                // 150 ms for the screen to settle before keys are sent to it.
                Thread.sleep(150);
                return type.cast(screen);
            }
        }
        fail("no " + type.getName() + " in state " + state + " on top, but " + top());
        return null;
    }

    static GameScreen awaitTitle() throws Exception {
        // The title is a GameScreen in state 2.
        return await(GameScreen.class, 2);
    }

    // starts the game, answers "Sound off" and waits for the title
    static void toTitle() throws Exception {
        start();
        await(ChoiceScreen.class, 3);
        press(DOWN, FIRE);
        awaitTitle();
    }

    // from the title: any key, then the main menu's choice (0 Play, 1 Challenge, 2 Help, 3 Sound, 4 About, 5 Exit)
    static void choose(int choice) throws Exception {
        awaitTitle();
        press('7');
        await(ChoiceScreen.class, 3);
        for (int i = 0; i < choice; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    static boolean ended() throws Exception {
        // destroyed is found by walking up from AppLink to MIDlet's own class.
        return (Boolean) get(AppLink.midlet, "destroyed");
    }

    // runs a screen on its own thread, on top of the game's, as the game would, and waits for it to run
    static Thread run(Screen screen) throws Exception {
        Thread thread = new Thread(() -> {
            try {
                screen.execute();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        for (long end = System.currentTimeMillis() + 5000; top() != screen || state(screen) != 3; Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail(screen + " does not run");
            }
        }
        Thread.sleep(150);
        return thread;
    }
}
