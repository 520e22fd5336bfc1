/*
 * Once the startup sound dialog appears, checks that over six seconds have passed, that the bottom
 * screen is the game screen on frame 3, and that Sound on is preselected.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
    @Test
    public void showsTheLogosThenAsksForSound() throws Exception {
        long start = System.currentTimeMillis();
        Phone.start();
        ChoiceScreen dialog = Phone.await(ChoiceScreen.class, 3);
        // Reads the private screen stack; index 0 holds the bottom screen.
        GameScreen game = (GameScreen) ((Screen[]) Phone.get(MainCanvas.class, "screenStack"))[0];
        assertEquals(3, Phone.get(game, "frameIndex"));
        assertTrue(System.currentTimeMillis() - start > 6000);
        assertArrayEquals(new String[] {"Sound on", "Sound off"}, (String[]) Phone.get(dialog, "items"));
        assertEquals(0, dialog.selected);
    }
}
