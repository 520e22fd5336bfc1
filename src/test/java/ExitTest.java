/*
 * Checks the Exit question from the main menu: entry 2 starts selected and touches on the rows
 * above it change nothing, DOWN then FIRE returns to the title, and FIRE on entry 2 ends the
 * MIDlet within two seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void noGoesBackToTheTitleAndYesEndsTheMidlet() throws Exception {
        Phone.toTitle();
        Phone.choose(5);
        ChoiceScreen exit = Phone.await(ChoiceScreen.class, 3);
        assertEquals("Exit the game?", ((String[]) Phone.get(exit, "items"))[0]);
        assertEquals(2, exit.selected);
        // the question and the empty line under it are no choices: touching them twice confirms nothing
        Phone.touch(88, 90);
        Phone.touch(88, 90);
        Phone.touch(88, 104);
        Phone.touch(88, 104);
        // The pause gives the touches time to be handled before the checks.
        Thread.sleep(300);
        assertEquals(2, exit.selected);
        assertEquals(exit, Phone.top());
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.awaitTitle();
        Phone.choose(5);
        Phone.await(ChoiceScreen.class, 3);
        Phone.press(Phone.FIRE);
        Thread.sleep(2000);
        assertTrue(Phone.ended());
    }
}
